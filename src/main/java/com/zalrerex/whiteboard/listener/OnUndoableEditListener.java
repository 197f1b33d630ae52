package com.zalrerex.whiteboard.listener;

/**
 * Told whether the current page has a drawing to undo, after every change and page switch.
 */
public interface OnUndoableEditListener {
    void onUndoableChange(boolean undoable);
}
