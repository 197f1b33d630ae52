/*
 * Turns a single-finger touch sequence into a freehand CPath stroke. On ACTION_DOWN, startPath
 * creates the path at the start point, and moves within the touch slop of that start are ignored.
 * Later moves add quadratic segments through the midpoints between successive points. Once the
 * finger leaves the view, the stroke is closed at an edge point and stops growing. On ACTION_UP,
 * finishPath adds the last point and rebuilds the path's draw list as labelled M/C/L tokens. The
 * path field lives only from DOWN to UP; it shares startX, lastX, endX and the related values with
 * DrawTool.
 */
package com.zalrerex.whiteboard.tool;

import android.graphics.Paint;
import android.view.MotionEvent;

import com.zalrerex.whiteboard.config.WBConfig;
import com.zalrerex.whiteboard.drawable.CDrawable;
import com.zalrerex.whiteboard.drawable.CPath;

import java.util.Arrays;
import java.util.List;

/**
 * 自由绘制路径工具
 */
public final class FreehandTool extends DrawTool {
    /**
     * Becomes true the first time a move leaves the view. After that, moves add no more segments
     * and finishPath skips its final lineTo, so the stroke ends at the edge point.
     */
    private boolean outOfBounds;
    // 临时Path
    private CPath path;

    /**
     * 构造器
     *
     * @param paint 画笔
     */
    public FreehandTool(Paint paint) {
        super(paint);
    }

    /**
     * 开始画路径
     *
     * @param event 事件
     */
    @Override
    protected final void startPath(MotionEvent event) {
        // Reset on each new stroke, so a previous stroke that left the view does not block this
        // one.
        outOfBounds = false;

        // 新建一个Path
        path = new CPath();
        path.setIsClear(true);

        initDrawable(path, event);

        // 第一个点
        path.moveTo(toDrawCoordinate(startX), toDrawCoordinate(startY));
    }

    /**
     * 结束画路径
     */
    @Override
    protected final void finishPath() {
        // 最后一个点
        if (!outOfBounds) {
            // When the stroke left the view, its end was already drawn to the edge point during
            // the move.
            path.lineTo(toDrawCoordinate(endX), toDrawCoordinate(endY));
        }
        List<String> originDrawList = path.getOriginalDrawList();
        List<String> drawList = null;
        if (originDrawList != null && originDrawList.size() != 0) {
            StringBuilder tempStringBuffer = new StringBuilder();
            for (int i = 0; i < originDrawList.size(); i++) {
                // Each original entry is one comma-separated point record: the first and last
                // entries use two numbers, the middle ones four.
                String[] tempPath = originDrawList.get(i).split(",");
                StringBuilder tempPathWithLabel = new StringBuilder();
                if (i == 0) {
                    //第一个点，命令m
                    tempPathWithLabel.append("M,");
                    // Float.parseFloat normalises each number, so "1" is written as "1.0"; a
                    // non-numeric entry throws NumberFormatException.
                    tempPathWithLabel.append(Float.parseFloat(tempPath[0]));
                    tempPathWithLabel.append(",");
                    tempPathWithLabel.append(Float.parseFloat(tempPath[1]));
                } else if (i == originDrawList.size() - 1) {
                    //最后一个点，命令l
                    tempPathWithLabel.append(",L,");
                    tempPathWithLabel.append(Float.parseFloat(tempPath[0]));
                    tempPathWithLabel.append(",");
                    tempPathWithLabel.append(Float.parseFloat(tempPath[1]));
                } else {
                    //其他都是命令c，有三个点
                    tempPathWithLabel.append(",C,");
                    tempPathWithLabel.append(Float.parseFloat(tempPath[0]));
                    tempPathWithLabel.append(",");
                    tempPathWithLabel.append(Float.parseFloat(tempPath[1]));
                    tempPathWithLabel.append(",");
                    tempPathWithLabel.append(Float.parseFloat(tempPath[2]));
                    tempPathWithLabel.append(",");
                    tempPathWithLabel.append(Float.parseFloat(tempPath[3]));
                }
                tempStringBuffer.append(tempPathWithLabel.toString());
            }
            // For example, the entries "1,2", "3,4,5,6" and "7,8" become
            // "M,1.0,2.0,C,3.0,4.0,5.0,6.0,L,7.0,8.0", which is split into single tokens. A list
            // with one entry yields only the M command.
            drawList = Arrays.asList(tempStringBuffer.toString().split(","));
        }
        // A null or empty original list leaves the draw list null.
        path.setDrawList(drawList);
        // Cleared so that the next stroke starts from a fresh path on ACTION_DOWN.
        path = null;
    }

    /**
     * 触摸画板代理
     *
     * @param commandList 命令集
     * @param event       事件
     * @return true: 需要重绘
     */
    @Override
    public final boolean handleTouch(List<CDrawable> commandList,
                                     MotionEvent event) {
        // Masking drops the pointer-index bits so that actions compare equal regardless of which
        // pointer caused them.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        final float x = event.getX();
        final float y = event.getY();

        if (action == MotionEvent.ACTION_DOWN) {
            startPath(event);
            // 同时触发down 与 move 事件。不进行绘制
            needRedraw = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // lastX and lastY are not updated here, so the first segment past the slop starts from
            // the previous recorded point.
            if (isWithinTouchSlop(startX, startY, x, y)) {
                needRedraw = false;
                return needRedraw;
            }
            // 生成path
            needRedraw = true;
            addDrawable(commandList, path);
            // Leaving the board is x <= 0, x >= width, y <= 0 or y >= height.
            if (x <= 0 || x >= WBConfig.fabricViewWidth || y <= 0 || y >= WBConfig.fabricViewHeight) {
                if (!outOfBounds) {
                    // The line goes to endX/endY as left by computeEdgePoint, and this happens
                    // only once per stroke.
                    computeEdgePoint(event);
                    path.lineTo(toDrawCoordinate(endX), toDrawCoordinate(endY));
                }
                outOfBounds = true;
            } else {
                if (!outOfBounds) {
                    // The previous point is the control point and the midpoint is the end. For
                    // example, with last (10,10) and current (20,30), the curve runs to (15,20).
                    path.quadTo(toDrawCoordinate(lastX),
                            toDrawCoordinate(lastY),
                            toDrawCoordinate((x + lastX) / 2),
                            toDrawCoordinate((y + lastY) / 2));
                }
            }

            lastX = x;
            lastY = y;
        } else if (action == MotionEvent.ACTION_UP) {
            endX = x;
            endY = y;

            //如果在缺省值矩形内且矩形内根据画笔大小点点觉得不应该取画线绘制，取消绘制路径
            if (isWithinTouchSlop(startX, startY, endX, endY)) {
                if (path != null && path.rectIsLessTouch()) {
                    needRedraw = false;
                    return needRedraw;
                }
            }
            //结束Path
            finishPath();
            needRedraw = true;
        }
        return needRedraw;
    }

    /**
     * 得到绘制指令类型: freehand
     *
     * @return d
     */
    @Override
    protected final String getDrawType() {
        return "d";
    }
}
