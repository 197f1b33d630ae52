package com.zalrerex.whiteboard.listener;

/**
 * Told whether the current page has an undone drawing to redo, after every change and page
 * switch.
 */
public interface OnRedoableEditListener {
    void onRedoableChange(boolean redoable);
}
