/*
 * Builds a pop holding two icon rows, one per kind of choice, and shows one row at a time. The
 * constructor builds both rows, wraps them in the pop, then marks the presenter's current tool and
 * stroke and opens on the tool row. An icon tap sets the value on the presenter, marks that icon,
 * posts the event and dismisses the pop; the rows share the arrays below by index.
 */
package com.zalrerex.cloudliveapp.manager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.entity.Event;
import com.zalrerex.cloudliveapp.utils.EventBusUtil;
import com.zalrerex.cloudlivepublish.interfaces.IWhiteBoard;
import com.zalrerex.common.utils.DensityUtils;
import com.zalrerex.widget.PopView;

import java.lang.ref.WeakReference;

/**
 * The pen sector's tool and stroke pop: show type 0 offers the drawing tools, 1 the stroke
 * sizes. A pick sets it on the board, closes the pop and posts it, as is done for the board's
 * tool and stroke once built: the tool's icon (Integer drawable) under
 * R.color.abc_input_method_navigation_guard, the stroke's share of the largest swatch (Float, 0 to
 * 1) under R.color.abc_primary_text_disable_only_material_dark.
 */
public class DrawAndStrokePopManager extends BaseManager {
    /**
     * Draw types in the order shown: freehand, line, arrow, oval, rectangle, text.
     */
    private static final int[] TOOLS = {0, 1, 4, 3, 2, 5};
    /**
     * Parallel to TOOLS: icon i belongs to draw type TOOLS[i].
     */
    private static final int[] TOOL_ICONS = {R.drawable.panel_path, R.drawable.panel_line, R.drawable.panel_arrow,
            R.drawable.panel_oval, R.drawable.panel_rectangle, R.drawable.panel_text};
    /**
     * Stroke sizes, parallel to STROKE_ICONS by index.
     */
    private static final int[] STROKES = {2, 5, 8};
    private static final int[] STROKE_ICONS = {R.drawable.panel_stroke_small, R.drawable.panel_stroke_middle, R.drawable.panel_stroke_big};
    private final IWhiteBoard.WhiteBoardPresenter presenter;
    private final LinearLayout toolRow;
    private final LinearLayout strokeRow;

    public DrawAndStrokePopManager(Context context, IWhiteBoard.WhiteBoardPresenter presenter) {
        this.presenter = presenter;
        contextWeakReference = new WeakReference<>(context);
        LinearLayout content = new LinearLayout(context);
        content.setBackgroundResource(R.color.rtc_pop_bg);
        // Both rows must exist before the selection loops below, because showTool and showStroke
        // select children of these fields.
        toolRow = row(context, TOOL_ICONS, true);
        strokeRow = row(context, STROKE_ICONS, false);
        content.addView(toolRow);
        content.addView(strokeRow);
        basePopView = new PopView(context).setContentView(content).setFocusable(false).setFocusAndOutsideEnable(true).createPopup();
        for (int i = 0; i < TOOLS.length; i++) {
            // When the presenter's draw type matches no entry, nothing is selected and no tool
            // event is posted; the stroke loop behaves the same way.
            if (TOOLS[i] == presenter.getDrawType()) showTool(i);
        }
        for (int i = 0; i < STROKES.length; i++) {
            if (STROKES[i] == presenter.getStrokeSize()) showStroke(i);
        }
        setShowType(0);
    }

    /**
     * 0 shows the tools, 1 the stroke sizes.
     */
    public void setShowType(int type) {
        // Any value other than 0 or 1 hides both rows.
        toolRow.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        strokeRow.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
    }

    public void setEraser(boolean eraser) {
        presenter.setEraser(eraser);
    }

    private LinearLayout row(Context context, int[] icons, final boolean tools) {
        int size = (int) DensityUtils.dip2px(context, 36);
        int gap = (int) DensityUtils.dip2px(context, 6);
        LinearLayout row = new LinearLayout(context);
        row.setPadding(gap, gap, gap, gap);
        // One 36 dp icon per entry, so child i of the row is entry i, which select relies on.
        for (int i = 0; i < icons.length; i++) {
            final int index = i;
            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER);
            icon.setImageResource(icons[i]);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag fixed at build time picks the arrays: a tap on tool index 2 sets
                    // draw type 4 and posts R.drawable.panel_arrow.
                    if (tools) {
                        presenter.setDrawType(TOOLS[index]);
                        showTool(index);
                    } else {
                        presenter.setStrokeSize(STROKES[index]);
                        showStroke(index);
                    }
                    dismiss();
                }
            });
            row.addView(icon, new LinearLayout.LayoutParams(size, size));
        }
        return row;
    }

    private void showTool(int index) {
        select(toolRow, index);
        EventBusUtil.postEvent(new Event<>(R.color.abc_input_method_navigation_guard, TOOL_ICONS[index]));
    }

    private void showStroke(int index) {
        select(strokeRow, index);
        // Divides the size by 10: sizes 2, 5 and 8 post 0.2, 0.5 and 0.8.
        EventBusUtil.postEvent(new Event<>(R.color.abc_primary_text_disable_only_material_dark, STROKES[index] / 10f));
    }

    private static void select(LinearLayout row, int index) {
        for (int i = 0; i < row.getChildCount(); i++) {
            // Selects only the child at index and deselects the rest; an index past the row's end
            // deselects all of them.
            row.getChildAt(i).setSelected(i == index);
        }
    }
}
