package com.zalrerex.cloudlivepublish.interfaces;

import com.zalrerex.cloudlivepublish.model.bean.DocDetailBean;
import com.zalrerex.whiteboard.listener.OnPageChangeListener;
import com.zalrerex.whiteboard.listener.OnRedoableEditListener;
import com.zalrerex.whiteboard.listener.OnUndoableEditListener;
import com.zalrerex.whiteboard.model.PageBean;
import com.zalrerex.whiteboard.view.CloudWhiteBoardView;

import java.util.List;

/**
 * Contract between the screens that show a whiteboard and the code that keeps its pages.
 */
public interface IWhiteBoard {

    /**
     * Keeps the board's pages, each with its own drawings and undo history, drives the board view
     * and, while sending is on, sends every drawing, undo, redo, clear and page change to the
     * live room. Pages are numbered from 0.
     */
    interface WhiteBoardPresenter {

        void setWhiteboardView(CloudWhiteBoardView view);

        void setOnPageChangeListener(OnPageChangeListener listener);

        /**
         * True: touches scroll the page; false: they draw.
         */
        void setScrollable(boolean scrollable);

        /**
         * Appends a blank board of that colour and shows it.
         */
        void addWhiteBoard(int bgColor);

        /**
         * Appends a blank board of that colour, showing it if gotoPage.
         */
        void addWhiteBoard(int bgColor, boolean gotoPage);

        /**
         * Adds a page for each of the document's pictures.
         *
         * @param gotoFirst show the first added page
         * @param replace   drop the pages there were first
         */
        void addPageDatas(DocDetailBean doc, boolean gotoFirst, boolean replace);

        /**
         * Appends the pages, showing the first of them if gotoFirst.
         */
        void addPageDatas(List<PageBean> pages, boolean gotoFirst);

        /**
         * Inserts the pages at index; the shown page stays.
         */
        void addPageDatas(int index, List<PageBean> pages);

        /**
         * A copy of the page list.
         */
        List<PageBean> getPageInfoList();

        int getCurrentPage();

        int getTotalPage();

        /**
         * @return false on the last page
         */
        boolean nextPage();

        /**
         * @return false on the first page
         */
        boolean prePage();

        /**
         * Shows that page; an index out of range is ignored.
         */
        void gotoPage(int page);

        /**
         * Removes every drawing from the current page.
         */
        void cleanPage();

        void setPaintColor(int color);

        int getPaintColor();

        void setStrokeSize(int strokeSize);

        int getStrokeSize();

        void setTextSize(int textSize);

        int getTextSize();

        /**
         * 0 freehand, 1 line, 2 rectangle, 3 oval, 4 arrow, 5 text.
         */
        void setDrawType(int drawType);

        int getDrawType();

        /**
         * While on, strokes erase drawings instead of drawing with the draw type.
         */
        void setEraser(boolean eraser);

        void scrollUp();

        void scrollDown();

        void undoDrawable();

        void redoDrawable();

        void setOnUndoableEditListener(OnUndoableEditListener listener);

        void setOnRedoableEditListener(OnRedoableEditListener listener);

        void startSendOperateCommand();

        void stopSendOperateCommand();
    }
}
