/*
 * A full-width popup panel for whiteboard drawing settings, with rows of single-choice items for
 * shape type, stroke size, text size and color. Each row is a selectable adapter attached to a
 * LinearLayout from the bound layout. A selection maps the item's position through a parallel
 * value list and forwards the value to the IWhiteboardOperater. Undo and redo icons take their
 * selected state from listeners registered on that same operator. Button actions in the layout go
 * through an EventHandler bound as a data-binding variable, which holds the operator and this
 * popup only weakly.
 */
package com.zalrerex.cloudliveapp.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalrerex.cloudliveapp.BR;
import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.databinding.LayoutDrawControllPanelBinding;
import com.zalrerex.cloudliveapp.interfaces.IWhiteboardOperater;
import com.zalrerex.common.utils.DensityUtils;
import com.zalrerex.common.utils.TintDrawableUtils;
import com.zalrerex.whiteboard.listener.OnRedoableEditListener;
import com.zalrerex.whiteboard.listener.OnUndoableEditListener;
import com.zalrerex.widget.ColorView;
import com.zalrerex.widget.ViewAdapteWrapper;
import com.zalrerex.widget.adapter.SelectableAdapter;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class DrawControllPanel extends PopupWindow {

    private List<Integer> drawTypeList;
    private List<Integer> drawTypeDrawableList;

    private List<Integer> colorList;

    private List<Integer> strokeSizeList;
    private List<Integer> strokeDrawableList;

    private List<Integer> textSizeList;
    private List<Integer> textSizeDrawableList;

    private IWhiteboardOperater mWhiteboardOperater;

    LayoutDrawControllPanelBinding mDataBing;

    private ViewAdapteWrapper drawTypeLayoutWrapper;
    private ViewAdapteWrapper colorLayouWrapper;
    private ViewAdapteWrapper strokeLayoutWrapper;
    private ViewAdapteWrapper textSizeLayoutWrapper;

    public DrawControllPanel(Context context, IWhiteboardOperater whiteboardOperater) {
        super(context);
        // Parallel to drawTypeDrawableList by index. For example, position 2 shows panel_arrow and
        // sends draw type 4.
        drawTypeList = Arrays.asList(0, 1, 4, 3, 2, 5);
        drawTypeDrawableList = Arrays.asList(R.drawable.panel_path,
                R.drawable.panel_line, R.drawable.panel_arrow,
                R.drawable.panel_oval,R.drawable.panel_rectangle,
                R.drawable.panel_text);

        // Parsed once here; list order is the order the swatches appear and the index the color
        // listener reads.
        colorList = Arrays.asList(Color.parseColor(ColorValue.RED), Color.parseColor(ColorValue.YELLOW),
                Color.parseColor(ColorValue.GREEN), Color.parseColor(ColorValue.BLUE),
                Color.parseColor(ColorValue.BROWN), Color.parseColor(ColorValue.WHITE),
                Color.parseColor(ColorValue.BLACK));

        // Stroke values 2, 5 and 8 pair with the small, middle and big drawables by index.
        strokeSizeList = Arrays.asList(StrokeSize.SMALLSIZE, StrokeSize.MIDDLESIZE, StrokeSize.BIGSIZE);
        strokeDrawableList = Arrays.asList(R.drawable.panel_stroke_small, R.drawable.panel_stroke_middle, R.drawable.panel_stroke_big);

        // Text sizes 15, 20 and 25, paired with their drawables by index.
        textSizeList = Arrays.asList(TextSize.SMALLSIZE, TextSize.MIDDLESIZE, TextSize.BIGSIZE);
        textSizeDrawableList = Arrays.asList(R.drawable.panel_text_small, R.drawable.panel_text_middle, R.drawable.panel_text_big);

        // Must be assigned before init, which registers listeners on it. A null operator fails
        // there.
        mWhiteboardOperater = whiteboardOperater;
        init(context);
    }

    private void init(Context context){
        // Inflated without a parent, so the root has no layout params until the popup hosts it.
        mDataBing = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.layout_draw_controll_panel, null, false);

        setContentView(mDataBing.getRoot());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(false);
        setFocusable(true);

        ImageAdpater drawTypeAdapter = new ImageAdpater(drawTypeDrawableList);
        // Single selection. Position 0 (freehand path) starts selected, and a later pick forwards
        // the mapped type through setDrawPaintType.
        drawTypeAdapter.setSelectMax(1).setOnItemSelectListener(new SelectableAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                int drawType = drawTypeList.get(position);
                setDrawPaintType(drawType);
            }
        }).setSelectPosition(0);

        ImageAdpater strokeAdapter = new ImageAdpater(strokeDrawableList);
        strokeAdapter.setSelectMax(1).setOnItemSelectListener(new SelectableAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                int strokeSize = strokeSizeList.get(position);
                setDrawPaintStroke(strokeSize);
            }
        }).setSelectPosition(1);

        ImageAdpater textSizeAdapter = new ImageAdpater(textSizeDrawableList);
        textSizeAdapter.setSelectMax(1).setOnItemSelectListener(new SelectableAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                int textSize = textSizeList.get(position);
                setTextSize(textSize);
            }
        }).setSelectPosition(1);

        ColorAdpater colorAdapter = new ColorAdpater(colorList);
        colorAdapter.setSelectMax(1).setOnItemSelectListener(new SelectableAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                int color = colorList.get(position);
                setDrawPaintColor(color);
            }
        }).setSelectPosition(0);

        // Each wrapper fills its row with views from the adapter's onCreateView and onBindView.
        drawTypeLayoutWrapper = new ViewAdapteWrapper(mDataBing.llDrawType);
        drawTypeLayoutWrapper.setAdapter(drawTypeAdapter);

        strokeLayoutWrapper = new ViewAdapteWrapper(mDataBing.llStrokeSize);
        strokeLayoutWrapper.setAdapter(strokeAdapter);

        textSizeLayoutWrapper = new ViewAdapteWrapper(mDataBing.llTextSize);
        textSizeLayoutWrapper.setAdapter(textSizeAdapter);

        colorLayouWrapper = new ViewAdapteWrapper(mDataBing.llColor);
        colorLayouWrapper.setAdapter(colorAdapter);
        // Tinted with a color state list so that setSelected on the icon, driven by the listeners
        // below, changes its tint.
        mDataBing.ivUndoCmd.setImageDrawable(TintDrawableUtils.tintDrawable(context.getResources().getDrawable(R.mipmap.undo_icon),
                context.getResources().getColorStateList(R.color.undo_bg_selected)));
        mDataBing.ivRedoCmd.setImageDrawable(TintDrawableUtils.tintDrawable(context.getResources().getDrawable(R.mipmap.redo_icon),
                context.getResources().getColorStateList(R.color.undo_bg_selected)));

        //绑点击事件处理器（绑定变量 2：事件处理器，3：画笔类型）
        mDataBing.setVariable(BR.handlers, new EventHandler(mWhiteboardOperater,this));
        // Seeds the bound drawType with the first type, matching the draw-type adapter's initial
        // selection before any click.
        mDataBing.setVariable(BR.drawType, drawTypeList.get(0));
        // Marks the undo icon selected whenever the operator reports an undo is possible.
        mWhiteboardOperater.setOnUndoableEditListener(new OnUndoableEditListener() {
            @Override
            public void onUndoableChange(boolean undoable) {
                mDataBing.ivUndoCmd.setSelected(undoable);
            }
        });

        mWhiteboardOperater.setOnRedoableEditListener(new OnRedoableEditListener() {
            @Override
            public void onRedoableChange(boolean redoable) {
                mDataBing.ivRedoCmd.setSelected(redoable);
            }
        });
    }

    /**
     * Updates the bound variable as well as the operator, so layout expressions on drawType follow
     * the chosen type.
     */
    private void setDrawPaintType(int drawType){
        mDataBing.setVariable(BR.drawType, drawType);
        mWhiteboardOperater.setDrawType(drawType);
    }

    private void setDrawPaintColor(int color){
        mWhiteboardOperater.setPaintColor(color);
    }

    private void setDrawPaintStroke(int strokeSize){
        mWhiteboardOperater.setStrokeSize(strokeSize);
    }

    private void setTextSize(int textSize){
        mWhiteboardOperater.setTextSize(textSize);
    }

    /**
     * Hex strings read only by the colorList constructor code; their order here has no effect.
     */
    static class ColorValue{
        private static final String RED = "#f34747";        //红
        private static final String YELLOW = "#ffea38";     //黄
        private static final String GREEN = "#10e329";      //绿
        private static final String BLUE = "#1188ff";       //蓝
        private static final String BROWN = "#81511c";      //咖啡色
        private static final String WHITE = "#ffffff";      //白色
        private static final String BLACK = "#000000";      //黑色
    }

    /**
     * Raw widths passed as-is to setStrokeSize.
     */
    static class StrokeSize{
        private static final int SMALLSIZE = 2;
        private static final int MIDDLESIZE = 5;
        private static final int BIGSIZE = 8;
    }

    /**
     * Raw sizes passed as-is to setTextSize.
     */
    static class TextSize{
        private static final int SMALLSIZE = 15;
        private static final int MIDDLESIZE = 20;
        private static final int BIGSIZE = 25;
    }

    /**
     * Bound to the layout as the handlers variable. Each method reads its weak reference and does
     * nothing once the referent has been collected.
     */
    public static class EventHandler{
        /**
         * Background color given to every whiteboard added through onAddWhiteboardHandler.
         */
        private static int DEFAULT_WHITBOARD_COLOR = Color.parseColor("#024e5c");      //白板背景颜色
        private WeakReference<IWhiteboardOperater> wrWhiteboardOperater;
        private WeakReference<PopupWindow> wrPopupWindow;

        public EventHandler(IWhiteboardOperater whiteboardOperater, PopupWindow popupWindow){
            wrWhiteboardOperater = new WeakReference<IWhiteboardOperater>(whiteboardOperater);
            wrPopupWindow = new WeakReference<PopupWindow>(popupWindow);
        }

        public void onRedoHandler(){
            IWhiteboardOperater whiteboardOperater = wrWhiteboardOperater.get();
            if(whiteboardOperater!=null){
                whiteboardOperater.redoDrawable();
            }
        }

        public void onUndoHandler(){
            IWhiteboardOperater whiteboardOperater = wrWhiteboardOperater.get();
            if(whiteboardOperater!=null){
                whiteboardOperater.undoDrawable();
            }
        }

        public void onAddWhiteboardHandler(){
            IWhiteboardOperater whiteboardOperater = wrWhiteboardOperater.get();
            if(whiteboardOperater!=null){
                whiteboardOperater.addWhiteBoard(DEFAULT_WHITBOARD_COLOR);
            }
        }

        public void onDissmiss(){
            PopupWindow popupWindowp = wrPopupWindow.get();
            if(popupWindowp != null){
                popupWindowp.dismiss();
            }
        }
    }

    /**
     * Shows one drawable resource per position and marks the current choice through the view's
     * selected state.
     */
    private static class ImageAdpater extends SelectableAdapter<Integer> {
        public ImageAdpater(List<Integer> drawableList){
            this.mDatas = drawableList;
        }

        @Override
        public View onCreateView(ViewGroup parent) {
            Context context = parent.getContext();

            ImageView imageView = new ImageView(context);
            // Zero width with weight 1 makes the items share the row's width equally.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            imageView.setLayoutParams(layoutParams);
            return imageView;
        }

        @Override
        public void onBindView(final int position, View v) {
            ImageView imageView = (ImageView) v;

            imageView.setImageResource(mDatas.get(position));

            imageView.setSelected(isSelectedItem(position));

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click on the already-selected item does nothing. Otherwise, if
                    // doSelectItem accepts the choice, a full rebind refreshes every item's
                    // selected state.
                    if(!isSelectedItem(position) && doSelectItem(position))
                        notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Draws each color as a rectangular ColorView, 22dp tall, sharing row width by weight.
     */
    private static class ColorAdpater extends SelectableAdapter<Integer> {

        public ColorAdpater(List<Integer> colorList){
            this.mDatas = colorList;
        }

        @Override
        public View onCreateView(ViewGroup parent) {
            Context context = parent.getContext();
            ColorView colorView = new ColorView(context);
            int dip22 = (int) DensityUtils.dip2px(context, 22);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, dip22);
            layoutParams.weight = 1;
            colorView.setLayoutParams(layoutParams);
            colorView.setShapeType(ColorView.SHAPE_RECT);
            // The checked border and ring use a fixed light blue and a 2dp ring, whatever the
            // swatch color.
            colorView.setCheckedBorderColor(Color.parseColor("#b4cce4"));
            colorView.setCheckedRingColor(Color.parseColor("#b4cce4"));
            int intDpi2px = (int) DensityUtils.dip2px(parent.getContext(), 2);
            colorView.setCheckedRingWidth(intDpi2px);

            return colorView;
        }

        @Override
        public void onBindView(final int position, View v) {
            ColorView colorView = (ColorView) v;

            colorView.setColor(mDatas.get(position));
            // The unchecked border matches the fill, so only the checked colors set in
            // onCreateView stand out.
            colorView.setBorderColor(mDatas.get(position));

            colorView.setChecked(isSelectedItem(position));

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same rule as the image rows: only a new, accepted selection triggers a
                    // rebind.
                    if(!isSelectedItem(position) && doSelectItem(position))
                        notifyDataSetChanged();
                }
            });
        }
    }
}
