/*
 * Builds a pop with one ColorView per entry of COLORS and keeps the board's pen colour and the
 * checked swatch in step. The constructor marks the presenter's current colour. A swatch tap goes
 * through pick, which sets the colour on the presenter, rechecks the swatches, posts the event and
 * then dismisses the pop.
 */
package com.zalrerex.cloudliveapp.manager;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.entity.Event;
import com.zalrerex.cloudliveapp.utils.EventBusUtil;
import com.zalrerex.cloudlivepublish.interfaces.IWhiteBoard;
import com.zalrerex.common.utils.DensityUtils;
import com.zalrerex.widget.ColorView;
import com.zalrerex.widget.PopView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The pen sector's colour pop: a row of swatches. A pick sets the board's pen colour, closes the
 * pop and posts the colour (Integer) under R.color.abc_hint_foreground_material_light, as it
 * does with the pen's colour once built.
 */
public class ColorViewPopManager extends BaseManager {
    /**
     * Seven opaque ARGB colours; swatches are added in this order, so swatches.get(i) shows
     * COLORS[i].
     */
    private static final int[] COLORS = {0xfff34747, 0xffffea38, 0xff10e329, 0xff1188ff, 0xff81511c, 0xffffffff, 0xff000000};
    private final IWhiteBoard.WhiteBoardPresenter presenter;
    private final List<ColorView> swatches = new ArrayList<>();

    public ColorViewPopManager(Context context, IWhiteBoard.WhiteBoardPresenter presenter) {
        this.presenter = presenter;
        contextWeakReference = new WeakReference<>(context);
        // 32 dp swatches with 6 dp gaps, converted to pixels for this context's density.
        int size = (int) DensityUtils.dip2px(context, 32);
        int gap = (int) DensityUtils.dip2px(context, 6);
        LinearLayout row = new LinearLayout(context);
        row.setBackgroundResource(R.color.rtc_pop_bg);
        row.setPadding(gap, gap, gap, gap);
        for (final int color : COLORS) {
            ColorView swatch = new ColorView(context);
            swatch.setColor(color);
            swatch.setBorderColor(Color.GRAY);
            swatch.setCheckedRingColor(Color.parseColor("#b4cce4"));
            swatch.setCheckedBorderColor(Color.parseColor("#b4cce4"));
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own colour from the loop.
                    pick(color);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(gap, 0, gap, 0);
            row.addView(swatch, params);
            swatches.add(swatch);
        }
        basePopView = new PopView(context).setContentView(row).setFocusable(false).setFocusAndOutsideEnable(true).createPopup();
        // If the current colour is not one of the seven, no swatch is checked, yet the event is
        // still posted with that colour.
        showChosen(presenter.getPaintColor());
    }

    private void pick(int color) {
        presenter.setPaintColor(color);
        showChosen(color);
        dismiss();
    }

    private void showChosen(int color) {
        for (int i = 0; i < COLORS.length; i++) {
            // Exact int match: picking 0xff1188ff checks only swatch 3 and unchecks the other six.
            swatches.get(i).setChecked(COLORS[i] == color);
        }
        EventBusUtil.postEvent(new Event<>(R.color.abc_hint_foreground_material_light, color));
    }
}
