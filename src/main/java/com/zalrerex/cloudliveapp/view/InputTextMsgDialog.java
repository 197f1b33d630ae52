/*
 * A bottom-docked input dialog that reports the current text after every edit and sends the
 * trimmed message on the send button or the keyboard's send action. After a send, the field is
 * cleared and the dialog is dismissed.
 */
package com.zalrerex.cloudliveapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrerex.cloudliveapp.R;

/**
 * The chat input at the bottom of the screen: the listener hears the text as it changes and
 * each message sent (send button or the keyboard's send key); empty text is not sent.
 */
public class InputTextMsgDialog extends Dialog {
    private EditText etInput;
    private OnTextSendListener onTextSendListener;

    public InputTextMsgDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The content is set in the constructor, so the views below can be found before the dialog
        // is ever shown.
        setContentView(R.layout.dialog_input_text_msg);
        etInput = findViewById(R.id.et_input_message);
        findViewById(R.id.btn_send_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's send action is handled; any other action returns false and
                // keeps its default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    send();
                    return true;
                }
                return false;
            }
        });
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is reported, including clearMsg's setText(""), so the listener also
                // hears an empty string after each send.
                if (onTextSendListener != null) {
                    onTextSendListener.onChatMessage(s.toString());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is set to full width and pinned to the bottom of the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public void setOnTextSendListener(OnTextSendListener listener) {
        onTextSendListener = listener;
    }

    public void clearMsg() {
        etInput.setText("");
    }

    private void send() {
        // Whitespace-only input is not sent, and the listener receives the trimmed text.
        String msg = etInput.getText().toString().trim();
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (onTextSendListener != null) {
            onTextSendListener.onChatMessageSend(msg);
        }
        // Clearing the field fires onChatMessage with "" before the dialog closes.
        clearMsg();
        dismiss();
    }

    public interface OnTextSendListener {
        void onChatMessageSend(String msg);

        void onChatMessage(String text);
    }
}
