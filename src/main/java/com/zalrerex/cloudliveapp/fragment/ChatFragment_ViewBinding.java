/*
 * Wires ChatFragment's view fields and its click handler to views found by id in the inflated
 * layout, and undoes this on unbind. The constructor runs when ButterKnife.bind is called in
 * onCreateView. Each lookup throws with the field name if the id is missing or the view has the
 * wrong type. unbind clears the fields and the click listener and can run only once.
 */
package com.zalrerex.cloudliveapp.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.view.CustomLayout;

public class ChatFragment_ViewBinding<T extends ChatFragment> implements Unbinder {
    /**
     * Null after unbind; a second unbind then throws IllegalStateException.
     */
    protected T target;

    /**
     * Holds the online member view so unbind can remove its listener.
     */
    private View view2131231147;

    public ChatFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", RelativeLayout.class);
        target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", FrameLayout.class);
        target.rvSimpleChat = Utils.findRequiredViewAsType(source, R.id.rv_simple_chat, "field 'rvSimpleChat'", RecyclerView.class);
        target.rvChat = Utils.findRequiredViewAsType(source, R.id.rv_chat, "field 'rvChat'", RecyclerView.class);
        View view = Utils.findRequiredView(source, R.id.tv_online_member, "field 'tvOnlineMember' and method 'onClick'");
        target.tvOnlineMember = Utils.castView(view, R.id.tv_online_member, "field 'tvOnlineMember'", TextView.class);
        view2131231147 = view;
        // Forwards clicks to ChatFragment.onClick through ButterKnife's debouncing listener, which
        // drops rapid repeat clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.simpleChatLayout = Utils.findRequiredViewAsType(source, R.id.simple_chat_layout, "field 'simpleChatLayout'", CustomLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.contentLayout = null;
        target.videoLayout = null;
        target.rvSimpleChat = null;
        target.rvChat = null;
        target.tvOnlineMember = null;
        target.simpleChatLayout = null;

        // The listener is removed before the reference is dropped, so the view no longer holds the
        // fragment.
        view2131231147.setOnClickListener(null);
        view2131231147 = null;

        this.target = null;
    }
}
