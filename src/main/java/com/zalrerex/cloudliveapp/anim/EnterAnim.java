/*
 * Builds one sequential animator set for a view without starting it: a 500 ms slide in, a 1500 ms
 * hold, a 500 ms fade, then an instant return to full opacity, 2500 ms in all.
 */
package com.zalrerex.cloudliveapp.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * A member's entry: the tip slides in from the left, stays a moment and fades out.
 */
public class EnterAnim {

    public AnimatorSet init(View view) {
        // Starts at least half a screen to the left: a 300 px view on a 1080 px screen starts at
        // -540, and so does an unmeasured view of width 0.
        float from = -Math.max(view.getWidth(), view.getResources().getDisplayMetrics().widthPixels / 2f);
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(view, "translationX", from, 0);
        slideIn.setDuration(500);
        ObjectAnimator show = ObjectAnimator.ofFloat(view, "alpha", 1f, 1f);
        show.setDuration(1500);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        fadeOut.setDuration(500);
        ObjectAnimator reset = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        reset.setDuration(0);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(slideIn, show, fadeOut, reset);
        return set;
    }
}
