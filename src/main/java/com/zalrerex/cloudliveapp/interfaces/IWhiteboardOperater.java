/*
 * Declares the operations a whiteboard controller offers. They cover undo and redo, clearing a
 * page, moving to the next, previous or a given page, and adding a page with a background colour.
 * Callers can read the page count and current page, get or set the paint colour, stroke size, text
 * size and draw type, scroll up or down, and register undo and redo edit listeners.
 */
package com.zalrerex.cloudliveapp.interfaces;

import com.zalrerex.whiteboard.listener.OnRedoableEditListener;
import com.zalrerex.whiteboard.listener.OnUndoableEditListener;

public interface IWhiteboardOperater {
    void undoDrawable();

    void redoDrawable();

    void cleanPage();

    void nextPage();

    void prePage();

    void addWhiteBoard(int bgColor);

    void gotoPage(int index);

    int getTotalPage();

    int getCurrentPage();

    int getPaintColor();

    void setPaintColor(int paintColor);

    int getStrokeSize();

    void setStrokeSize(int strokeSize);

    int getTextSize();

    void setTextSize(int textSize);

    int getDrawType();

    void setDrawType(int drawType);

    void scrollDown();

    void scrollUp();

    void setOnUndoableEditListener(OnUndoableEditListener listener);

    void setOnRedoableEditListener(OnRedoableEditListener listener);

}
