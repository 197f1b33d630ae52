/*
 * Binds ChatPopManager's chat list, input field and send button from a source view, and unbinds
 * them again. Both clickable views get debounced listeners that call the same onClick with the
 * tapped view, so the target tells them apart by the view it receives.
 */
package com.zalrerex.cloudliveapp.manager;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalrerex.cloudliveapp.R;

/**
 * Finds the views of ChatPopManager in the inflated adapter_small_room_chat layout and routes
 * clicks on the input field and the send button to onClick.
 */
public class ChatPopManager_ViewBinding<T extends ChatPopManager> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the listeners after the target's fields are cleared.
   */
  private View chatMessageEditRef;

  private View sendMessageBtnRef;

  @UiThread
  public ChatPopManager_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has the wrong type; the description string names the
    // field in that error.
    target.mChatLV = Utils.findRequiredViewAsType(source, R.id.chat_message_list, "field 'mChatLV'", ListView.class);
    view = Utils.findRequiredView(source, R.id.chat_message_edit, "field 'mChatMessageTV' and method 'onClick'");
    target.mChatMessageTV = Utils.castView(view, R.id.chat_message_edit, "field 'mChatMessageTV'", TextView.class);
    chatMessageEditRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_message_btn, "field 'sendMessageBtn' and method 'onClick'");
    target.sendMessageBtn = Utils.castView(view, R.id.send_message_btn, "field 'sendMessageBtn'", Button.class);
    sendMessageBtnRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before anything else, so a second unbind throws at the check above.
    this.target = null;

    target.mChatLV = null;
    target.mChatMessageTV = null;
    target.sendMessageBtn = null;

    // Each anonymous listener holds the target, so removing them stops the views from keeping it
    // reachable.
    chatMessageEditRef.setOnClickListener(null);
    chatMessageEditRef = null;
    sendMessageBtnRef.setOnClickListener(null);
    sendMessageBtnRef = null;
  }
}
