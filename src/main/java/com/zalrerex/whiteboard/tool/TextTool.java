/*
 * Places a CText at a tapped point. The down event fixes the position in board units, and a tap's
 * up opens a dialog with an input box. Its OK button sets the text, adds the drawable to the list
 * kept from that tap and tells the listener.
 */
package com.zalrerex.whiteboard.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zalrerex.whiteboard.drawable.CDrawable;
import com.zalrerex.whiteboard.drawable.CText;
import com.zalrerex.whiteboard.listener.OnDrawListener;

import java.util.List;

/**
 * A tap asks for a line of text and writes it at the tapped point. The text arrives after the
 * touch is over, so the listener is told when it is added.
 */
public class TextTool extends DrawTool {
    private final Context context;
    private final OnDrawListener listener;
    private CText text;
    /**
     * Kept from the tap, since the dialog's OK runs after handleTouch has returned.
     */
    private List<CDrawable> commandList;
    private EditText input;

    public TextTool(Paint paint, Context context, OnDrawListener listener) {
        super(paint);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void startPath(MotionEvent event) {
        text = new CText();
        initDrawable(text, event);
        text.setPosition(toDrawCoordinate(startX), toDrawCoordinate(startY));
    }

    @Override
    protected void finishPath() {
        // Empty input adds nothing, and the listener is not told.
        if (TextUtils.isEmpty(input.getText())) {
            return;
        }
        text.setText(input.getText().toString());
        addDrawable(commandList, text);
        // The board only reports drawables that exist when the touch ends, and this one arrives
        // later, so the tool reports it itself.
        listener.onDrawableAdded(text);
    }

    @Override
    protected String getDrawType() {
        return "t";
    }

    @Override
    public boolean handleTouch(List<CDrawable> commandList, MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            startPath(event);
        } else if (action == MotionEvent.ACTION_UP && isWithinTouchSlop(startX, startY, event.getX(), event.getY())) {
            this.commandList = commandList;
            // A new input box is made for each tap, so the field always refers to the latest
            // dialog's box.
            input = new EditText(context);
            new AlertDialog.Builder(context)
                    .setView(input)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishPath();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            // The tap is taken, so the board does not treat it as a click.
            return true;
        }
        return false;
    }
}
