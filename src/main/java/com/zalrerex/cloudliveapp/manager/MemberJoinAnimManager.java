/*
 * Shows joining members one at a time in a layout, loading each avatar with a circle crop and
 * setting the nickname before an enter animation plays. memberJoin queues a member and starts the
 * display only when no animation is running. Each animation's end pulls the next queued member, so
 * the chain runs until the queue empties. release empties and drops the queue, then cancels the
 * running animation.
 */
package com.zalrerex.cloudliveapp.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.anim.EnterAnim;
import com.zalrerex.cloudlivepublish.model.bean.MemberInfoBean;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MemberJoinAnimManager {
    private View view;
    private TextView tvNickname;
    private ImageView ivAvator;
    ConcurrentLinkedQueue<MemberInfoBean> queue = new ConcurrentLinkedQueue<>();
    private AnimatorSet animatorSet;

    public MemberJoinAnimManager (LinearLayout view) {
        this.view = view;
        tvNickname = view.findViewById(R.id.tv_nickname);
        ivAvator = view.findViewById(R.id.iv_avator);
    }

    public void memberJoin(MemberInfoBean infoBean) {
        if(queue != null) {
            queue.add(infoBean);
        }

        // Example: with an empty queue and no animation, A joins, the size is 1, and A is polled
        // and shown at once. If B joins during A's animation, B stays queued until A's end
        // listener polls it.
        if(queue != null && queue.size() <= 2) {
            if(animatorSet == null || !animatorSet.isStarted()) {
                view.setVisibility(View.VISIBLE);
                setValue(queue.poll());
            }
        }
    }

    private void setValue(MemberInfoBean infoBean) {
        if(infoBean == null) {
            return;
        }

        Glide.with(view.getContext()).setDefaultRequestOptions(new RequestOptions().circleCrop()).load(infoBean.avatar).into(ivAvator);
        tvNickname.setText(infoBean.nickname);

        EnterAnim enterAnim = new EnterAnim();

        animatorSet = enterAnim.init(view);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Cancelling an AnimatorSet also fires onAnimationEnd, so release leads here;
                // poll's null check then stops the chain.
                poll();
            }
        });

        animatorSet.start();
    }

    private void poll() {
        if(queue != null && queue.size() > 0) {
            setValue(queue.poll());
        }
    }

    public void release() {
        queue.clear();
        queue = null;
        if(animatorSet != null) {
            animatorSet.cancel();
        }
    }
}
