/*
 * Whiteboard image element that is parsed from a "|"-separated instruction, loaded asynchronously,
 * drawn through an affine matrix and re-encoded. create splits the instruction into id, url, a
 * show flag and six matrix numbers. It loads the image through ImageLoader and, in the success
 * callback, fills a new CBitmap with the bitmap, the target size, the matrix and the values that
 * encode writes. The callback's special x/y pairs control placement: -1,-1 centres the image on
 * the board, and -2,-2 fits it to the board and then centres it. draw rebuilds the Android Matrix
 * from matrixValue and the inherited scaleRatio on every call.
 */
package com.zalrerex.whiteboard.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.Target;
import com.zalrerex.whiteboard.config.WBConfig;
import com.zalrerex.whiteboard.presenter.watch.ImageLoader;
import com.zalrerex.whiteboard.util.StringUtil;

public class CBitmap extends CDrawable {

    private Bitmap bitmap;
    /**
     * Target pixel size that draw scales the bitmap to before applying the matrix; for -2,-2 this
     * holds the fitted size.
     */
    private int width;
    private int height;
    /**
     * Uniform scale that encode writes in both scale slots; it is independent of the scale held in
     * matrixValue.
     */
    private float bitmapScaleRadio;
    /**
     * Image address that create receives and encode writes back out.
     */
    private String url;
    /**
     * Translation that encode writes, set by create's load callback; the bitmap constructors leave
     * it at 0.
     */
    private float translateX;
    private float translateY;
    /**
     * Six affine entries in Android Matrix order: scaleX, skewX, transX, skewY, scaleY, transY.
     */
    private float[] matrixValue;
    // 存放图片matrix 取值
    private Matrix matrix;

    /**
     * All six entries, translation included, are multiplied by the inherited scaleRatio, so
     * position and size scale together; the bottom row is fixed at 0,0,1. matrixValue must already
     * be set, and the no-arg constructor leaves it null.
     */
    public void updateMatrix() {
        if (matrix == null) {
            matrix = new Matrix();
        }
        float[] value = new float[]{
                matrixValue[0] * scaleRatio, matrixValue[1] * scaleRatio, matrixValue[2] * scaleRatio,
                matrixValue[3] * scaleRatio, matrixValue[4] * scaleRatio, matrixValue[5] * scaleRatio,
                0, 0, 1.0f
        };
        matrix.setValues(value);
    }

    /**
     * 构造方法
     */
    public CBitmap() {

        // 初始化画笔
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setColor(Color.RED);

        // 设置command type 类型
        setDrawType(7);
    }

    /**
     * 构造方法
     *
     * @param bitmap 图片文件
     * @param xcoord x坐标
     * @param ycoord y坐标
     */
    public CBitmap(Bitmap bitmap, int xcoord, int ycoord) {
        // Delegates with a null paint.
        this(bitmap, xcoord, ycoord, null);
    }

    /**
     * 构造方法
     *
     * @param bitmap 图片文件
     * @param xcoord x坐标
     * @param ycoord y坐标
     * @param paint  画笔指令
     */
    public CBitmap(Bitmap bitmap, int xcoord, int ycoord, Paint paint) {
        this();
        this.bitmap = bitmap;
        // Drawn at its own size, unscaled, at the coordinates.
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        matrixValue = new float[]{1, 0, xcoord, 0, 1, ycoord};
        // 坐标
        setXcoords(xcoord);
        setYcoords(ycoord);
        // 设置画笔属性
        setPaint(paint);
    }

    /**
     * 绘制方法
     */
    @Override
    public void draw(Canvas canvas) {
        updateMatrix();
        // The bitmap is first resized to width x height, and only then transformed by the matrix.
        canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true), matrix, mPaint);

    }

    /**
     * 解析Bitmap
     */
    public static void create(final Context context, String inst, final OnBitmapLoadListener listener) {
        // Needs at least five fields: id, url, the show flag, a fourth field, and the matrix;
        // shorter input returns without calling the listener.
        String[] strs = inst.split("\\|");

        if (strs == null || strs.length < 5) {
            return;
        }

        final float[] matrixValue;

        final CBitmap command = new CBitmap();
        final String id = strs[0];
        final String url = strs[1];
        final int isShow = StringUtil.getInt(strs[2]);

        command.setId(id);
        command.setUrl(url);
        command.setIsShow(isShow == 1);

        // A hidden element completes at once without its matrix being parsed or its image loaded;
        // any flag other than 0 or 1 marks it hidden but still goes on to load.
        if (isShow == 0) {// 不显示时不需要加载图片
            if (listener != null) {
                listener.complete(command);
            }
            return;
        }

        // The input order is scaleX, skewY, skewX, scaleY, x, y, so it is reordered to Android's
        // row layout below.
        String[] matrixStrs = strs[4].split(",");

        float scaleX = StringUtil.getFloat(matrixStrs[0]);
        float scaleY = StringUtil.getFloat(matrixStrs[3]);
        float skewY = StringUtil.getFloat(matrixStrs[1]);

        float skewX = StringUtil.getFloat(matrixStrs[2]);
        // Coordinates are truncated to whole numbers, so "12.7" becomes 12.0; that makes the -1
        // and -2 sentinel comparisons exact.
        float x = (int) Float.parseFloat(matrixStrs[4]);
        float y = (int) Float.parseFloat(matrixStrs[5]);
        matrixValue = new float[]{scaleX, skewX, x, skewY, scaleY, y};

        ImageLoader.loadImage(context, url, WBConfig.hostGroup, new ImageLoader.OnImageLoaderListener() {
            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                int tempWidth = bitmap.getWidth();
                int tempHeight = bitmap.getHeight();
                // On this return the listener is never called.
                if (tempWidth < 0 || tempHeight < 0) return;
                // 计算图片显示位置（800x600 画板居中）
                if (x == -1 && y == -1) {
                    // The image's own, unscaled size is used. For example, a 200x100 image on a
                    // board 800 wide gets x = 300, and an image wider than the board is clamped to
                    // x = 0.
                    float newBitmapCoordinateX = (WBConfig.BOARD_WIDTH - tempWidth) / 2.0F;
                    float newBitmapCoordinateY = (WBConfig.BOARD_HEIGHT - tempHeight) / 2.0F;

                    if (newBitmapCoordinateX < 0) {
                        newBitmapCoordinateX = 0;
                    }

                    if (newBitmapCoordinateY < 0) {
                        newBitmapCoordinateY = 0;
                    }

                    matrixValue[2] = newBitmapCoordinateX;
                    matrixValue[5] = newBitmapCoordinateY;
                }

                // Encode writes the placement's scale and translation; the fit below replaces them.
                command.setBitmapScaleRadio(matrixValue[0]);
                command.setTranslateX(matrixValue[2]);
                command.setTranslateY(matrixValue[5]);

                // 计算图片显示比例
                if (x == -2 && y == -2) {
                    float ratio;
                    float newBitmapCoordinateX;
                    float newBitmapCoordinateY;
                    // The longer side decides the ratio. For example, on an 800x600 board a
                    // 1600x900 image gets ratio 0.5 and becomes 800x450. A 500x1000 image gets
                    // ratio 0.6 and becomes 300x600.
                    if (tempWidth > tempHeight) {
                        ratio = (float) WBConfig.BOARD_WIDTH / tempWidth;
                    } else {
                        ratio = (float) WBConfig.BOARD_HEIGHT / tempHeight;
                    }
                    // The fit is applied through width and height, which draw uses for
                    // createScaledBitmap; the scale entries in matrixValue keep their parsed
                    // values.
                    tempWidth = (int) (tempWidth * ratio);
                    tempHeight = (int) (tempHeight * ratio);
                    // The fitted scale ratio and translation replace the placement's for encode.
                    command.setBitmapScaleRadio(ratio);

                    newBitmapCoordinateX = (WBConfig.BOARD_WIDTH - tempWidth) / 2.0F;
                    newBitmapCoordinateY = (WBConfig.BOARD_HEIGHT - tempHeight) / 2.0F;

                    // Only one side was fitted, so the other side can exceed the board, and its
                    // negative offset is clamped to 0.
                    if (newBitmapCoordinateX < 0) {
                        newBitmapCoordinateX = 0;
                    }

                    if (newBitmapCoordinateY < 0) {
                        newBitmapCoordinateY = 0;
                    }

                    //保存图片的位置
                    command.setTranslateX(newBitmapCoordinateX);
                    command.setTranslateY(newBitmapCoordinateY);

                    matrixValue[2] = newBitmapCoordinateX;
                    matrixValue[5] = newBitmapCoordinateY;
                }

                command.setBitmap(bitmap);
                command.setWidth(tempWidth);
                command.setHeight(tempHeight);
                // The shared matrixValue array holds the centred translation for both the -1 and
                // the -2 case.
                command.setMatrixValue(matrixValue);
                command.setPaint(new Paint());

                if (listener != null) {
                    listener.complete(command);
                }
            }

            @Override
            public void onLoad(Target target) {

            }

            @Override
            public void onLoadItemFail(String url, String tag) {
            }

            // Only a whole-load failure is forwarded; onLoadItemFail and onLoad do nothing.
            @Override
            public void onLoadFail(String url, String tag, Drawable e) {
                if (listener != null) {
                    listener.failure(url, tag);
                }
            }
        });
    }

    /**
     * 编码方法
     */
    @Override
    public String encode() {

        // Bitmap Matrix:p{id}|url|1|1|imgScalex,0,0,imgScaley,x,y
        StringBuilder sb = new StringBuilder();
        // Always writes show flags of 1 and zero skew, so a decoded skew is not round-tripped; the
        // scale and translation come from bitmapScaleRadio and translateX/translateY, not from
        // matrixValue.
        sb.append("p")
                .append(id)
                .append("|")
                .append(url)
                .append("|")
                .append("1")
                .append("|")
                .append("1")
                .append("|")
                .append(bitmapScaleRadio)
                .append(",")
                .append(0)
                .append(",")
                .append(0)
                .append(",")
                .append(bitmapScaleRadio)
                .append(",")
                .append(translateX)
                .append(",")
                .append(translateY);
        return sb.toString();
    }

    /**
     * 命令解析方法
     */
    @Override
    public void decode(String inst) throws IllegalArgumentException {

    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setBitmapScaleRadio(float scaleRadio) {
        this.bitmapScaleRadio = scaleRadio;
    }

    public float getBitmapScaleRadio() {
        return bitmapScaleRadio;
    }

    public void setYcoords(int ycoords) {
    }

    public void setXcoords(int xcoords) {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public float getTranslateX() {
        return translateX;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    public float[] getMatrixValue() {
        return matrixValue;
    }

    public void setMatrixValue(float[] matrixValue) {
        this.matrixValue = matrixValue;
    }

    public interface OnBitmapLoadListener {
        void complete(CBitmap command);

        void failure(String url, String tag);
    }
}
