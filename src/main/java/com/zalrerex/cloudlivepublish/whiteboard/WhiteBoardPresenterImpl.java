/*
 * Keeps an ordered list of pages, each with its drawings and the drawings undone from it, plus the
 * index of the page shown. The attached view gets the current page's bean and its drawing list
 * itself, while onDrawableAdded never adds to that list; it only clears redo history, refreshes
 * and sends. Page moves, clears, undos and redos change these lists here, refresh the view and
 * report whether undo and redo are possible. Only between startSendOperateCommand and
 * stopSendOperateCommand does each such change also go out as a room command. Pages, pen settings
 * and the view can be set in any order, since setWhiteboardView applies whatever is already held.
 */
package com.zalrerex.cloudlivepublish.whiteboard;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.zalrerex.cloudlivepublish.http.ApiService;
import com.zalrerex.cloudlivepublish.interfaces.IWhiteBoard;
import com.zalrerex.cloudlivepublish.model.bean.DocDetailBean;
import com.zalrerex.cloudlivepublish.model.bean.PicturesBean;
import com.zalrerex.cloudlivepublish.presenter.SocketManager;
import com.zalrerex.whiteboard.config.WBConfig;
import com.zalrerex.whiteboard.drawable.CDrawable;
import com.zalrerex.whiteboard.listener.OnDrawListener;
import com.zalrerex.whiteboard.listener.OnPageChangeListener;
import com.zalrerex.whiteboard.listener.OnRedoableEditListener;
import com.zalrerex.whiteboard.listener.OnUndoableEditListener;
import com.zalrerex.whiteboard.model.PageBean;
import com.zalrerex.whiteboard.model.PageDetailsBean;
import com.zalrerex.whiteboard.tool.ArrowTool;
import com.zalrerex.whiteboard.tool.DrawTool;
import com.zalrerex.whiteboard.tool.FreehandTool;
import com.zalrerex.whiteboard.tool.LineTool;
import com.zalrerex.whiteboard.tool.OvalTool;
import com.zalrerex.whiteboard.tool.RectangleTool;
import com.zalrerex.whiteboard.tool.TextTool;
import com.zalrerex.whiteboard.view.CloudWhiteBoardView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The whiteboard's pages and pen for both live screens. Room commands go out as the event
 * OPERATE_EVENT with {"t": command type, "c": content}.
 */
public class WhiteBoardPresenterImpl implements IWhiteBoard.WhiteBoardPresenter {
    public static final String OPERATE_EVENT = "whiteboard:operate";
    /**
     * A new drawing on the current page; c is its command (CDrawable.encode).
     */
    public static final int CMD_DRAW = 1;
    /**
     * The current page's last drawing was undone; c is its id.
     */
    public static final int CMD_UNDO = 2;
    /**
     * An undone drawing is back; c is its command.
     */
    public static final int CMD_REDO = 3;
    /**
     * The page was cleared; c is its index.
     */
    public static final int CMD_CLEAN = 4;
    /**
     * Another page is shown; c is "index|page count|picture URL", or the board's "#colour" in
     * place of the URL.
     */
    public static final int CMD_PAGE = 5;
    /**
     * A document was loaded; c is "address|index of its first page". The room keeps it, with later
     * pages counted within the document, as the step a board recovery (WhiteboardRecover) loads.
     */
    public static final int CMD_DOC = 51;

    /**
     * The list order is the page order shown and the index carried by CMD_PAGE and CMD_CLEAN.
     */
    private final List<Page> pages = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index into pages of the page shown; it stays 0 while the board is empty.
     */
    private int currentPage;
    /**
     * 1 line, 2 rectangle, 3 oval, 4 arrow, 5 text, any other value freehand; the eraser flag
     * takes precedence over it.
     */
    private int drawType;
    private boolean eraser;
    /**
     * Kept here so that a view attached later is given the same setting.
     */
    private boolean scrollable;
    /**
     * Gates send; while false, edits change only local state and nothing goes to the room.
     */
    private boolean sending;
    private CloudWhiteBoardView view;
    private OnPageChangeListener onPageChangeListener;
    private OnUndoableEditListener onUndoableEditListener;
    private OnRedoableEditListener onRedoableEditListener;

    private final OnDrawListener drawListener = new OnDrawListener() {
        @Override
        public void onDrawableAdded(CDrawable drawable) {
            // A new drawing drops the page's undone drawings, so redo is no longer possible after
            // drawing.
            pages.get(currentPage).undone.clear();
            invalidate();
            notifyEditable();
            send(CMD_DRAW, drawable.encode());
        }
    };

    public WhiteBoardPresenterImpl() {
        for (Paint pen : new Paint[]{paint, eraserPaint}) {
            pen.setStyle(Paint.Style.STROKE);
            pen.setStrokeCap(Paint.Cap.ROUND);
            pen.setStrokeJoin(Paint.Join.ROUND);
        }
        // The drawing panel starts on red, the middle stroke and the middle text size.
        paint.setColor(Color.parseColor("#f34747"));
        eraserPaint.setColor(Color.TRANSPARENT);
        // CLEAR mode makes eraser strokes wipe the pixels under them rather than paint transparent
        // over them.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Sets both pens, so the eraser starts 20 wide for the pen's 5.
        setStrokeSize(5);
        setTextSize(20);
        // Without a base URL, WBConfig keeps whatever host group it already had.
        if (ApiService.getBaseUrl() != null) {
            WBConfig.hostGroup = new String[]{ApiService.getBaseUrl()};
        }
    }

    @Override
    public void setWhiteboardView(CloudWhiteBoardView view) {
        this.view = view;
        view.setOnDrawListener(drawListener);
        view.setScrollable(scrollable);
        updateTool();
        // An empty board gives the view a null page and null drawings; otherwise the view picks up
        // the page that is already current.
        if (pages.isEmpty()) {
            view.setPage(null, null);
        } else {
            Page page = pages.get(currentPage);
            view.setPage(page.bean, page.drawables);
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    @Override
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
        if (view != null) {
            view.setScrollable(scrollable);
        }
    }

    @Override
    public void addWhiteBoard(int bgColor) {
        addWhiteBoard(bgColor, true);
    }

    @Override
    public void addWhiteBoard(int bgColor, boolean gotoPage) {
        List<PageBean> board = new ArrayList<>();
        // A page with no picture, only a background colour; CMD_PAGE reports such pages by that
        // colour.
        board.add(new PageBean(null, null, null, bgColor));
        addPageDatas(board, gotoPage);
    }

    @Override
    public void addPageDatas(DocDetailBean doc, boolean gotoFirst, boolean replace) {
        List<PageBean> list = new ArrayList<>();
        for (PicturesBean picture : doc.pictures) {
            // The thumbnail is the last URL in thumbnailUrls, or null when that list is null or
            // empty.
            String thumb = picture.thumbnailUrls == null || picture.thumbnailUrls.isEmpty() ? null
                    : picture.thumbnailUrls.get(picture.thumbnailUrls.size() - 1);
            // Document pages carry colour -1 and their picture URLs instead.
            list.add(new PageBean(picture.urls, thumb, picture.title, -1));
        }
        // Replacing drops every held page together with its drawings, and shows from index 0
        // again.
        if (replace) {
            pages.clear();
            currentPage = 0;
        }
        // Taken before adding, so with 3 pages already held and replace false, CMD_DOC carries
        // "address|3".
        int first = pages.size();
        addPageDatas(list, gotoFirst);
        // The recovery address is updated only while sending, in step with the command.
        if (sending && doc.url != null) {
            FabicRecoverManager.setDocUrl(doc.url);
            send(CMD_DOC, doc.url + "|" + first);
        }
    }

    /**
     * The first pages added to an empty board are shown whatever gotoFirst says.
     */
    @Override
    public void addPageDatas(List<PageBean> list, boolean gotoFirst) {
        int first = pages.size();
        for (PageBean bean : list) {
            pages.add(new Page(bean));
        }
        // Four pages added to an empty board with gotoFirst false still show page 0, which also
        // sends CMD_PAGE.
        if (!list.isEmpty() && (gotoFirst || first == 0)) {
            showPage(first);
        }
    }

    @Override
    public void addPageDatas(int index, List<PageBean> list) {
        // The index is clamped to 0..size, so -2 inserts at the front and 99 appends.
        index = Math.max(0, Math.min(index, pages.size()));
        for (int i = 0; i < list.size(); i++) {
            pages.add(index + i, new Page(list.get(i)));
        }
        // Equal sizes mean the board was empty, so the first inserted page is shown.
        if (pages.size() == list.size() && !list.isEmpty()) {
            showPage(0);
        } else if (index <= currentPage) {
            // Keeps the same page on screen by shifting the index: current 2, three pages inserted
            // at 1, gives 5. No CMD_PAGE is sent and the view is not reset here.
            currentPage += list.size();
        }
    }

    @Override
    public List<PageBean> getPageInfoList() {
        List<PageBean> list = new ArrayList<>();
        for (Page page : pages) {
            list.add(page.bean);
        }
        return list;
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public int getTotalPage() {
        return pages.size();
    }

    @Override
    public boolean nextPage() {
        // At the last page it returns false and sends nothing.
        if (currentPage + 1 >= pages.size()) {
            return false;
        }
        showPage(currentPage + 1);
        return true;
    }

    @Override
    public boolean prePage() {
        if (currentPage <= 0) {
            return false;
        }
        showPage(currentPage - 1);
        return true;
    }

    @Override
    public void gotoPage(int page) {
        // Out-of-range requests are ignored without any notice.
        if (page >= 0 && page < pages.size()) {
            showPage(page);
        }
    }

    @Override
    public void cleanPage() {
        if (pages.isEmpty()) {
            return;
        }
        Page page = pages.get(currentPage);
        page.drawables.clear();
        // Undone drawings are dropped too, so a clean cannot be undone or followed by redo.
        page.undone.clear();
        invalidate();
        notifyEditable();
        send(CMD_CLEAN, String.valueOf(currentPage));
    }

    @Override
    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    @Override
    public int getPaintColor() {
        return paint.getColor();
    }

    /**
     * Sizes are in board units, so strokes keep their look on any view size; the eraser is four
     * times as wide as the pen.
     */
    @Override
    public void setStrokeSize(int strokeSize) {
        paint.setStrokeWidth(strokeSize);
        // Four times the pen width, set at the same time as the pen.
        eraserPaint.setStrokeWidth(strokeSize * 4);
    }

    @Override
    public int getStrokeSize() {
        // Truncates to an int; widths set through setStrokeSize are whole numbers already.
        return (int) paint.getStrokeWidth();
    }

    @Override
    public void setTextSize(int textSize) {
        paint.setTextSize(textSize);
    }

    @Override
    public int getTextSize() {
        return (int) paint.getTextSize();
    }

    @Override
    public void setDrawType(int drawType) {
        this.drawType = drawType;
        updateTool();
    }

    @Override
    public int getDrawType() {
        return drawType;
    }

    @Override
    public void setEraser(boolean eraser) {
        this.eraser = eraser;
        updateTool();
    }

    @Override
    public void scrollUp() {
        if (view != null) {
            view.scrollUp();
        }
    }

    @Override
    public void scrollDown() {
        if (view != null) {
            view.scrollDown();
        }
    }

    @Override
    public void undoDrawable() {
        CDrawable drawable = moveNewest(true);
        if (drawable != null) {
            // An undo sends only the drawing's id, since the drawing already went out with
            // CMD_DRAW.
            send(CMD_UNDO, drawable.getId());
        }
    }

    @Override
    public void redoDrawable() {
        CDrawable drawable = moveNewest(false);
        if (drawable != null) {
            // A redo sends the full encoded drawing, as CMD_DRAW does, rather than its id.
            send(CMD_REDO, drawable.encode());
        }
    }

    /**
     * Moves the current page's newest drawing to the undone ones (undo) or the newest undone one
     * back; null when there is none.
     */
    private CDrawable moveNewest(boolean undo) {
        if (pages.isEmpty()) {
            return null;
        }
        Page page = pages.get(currentPage);
        List<CDrawable> from = undo ? page.drawables : page.undone;
        if (from.isEmpty()) {
            return null;
        }
        // Takes the newest from one list and appends it to the other: with A, B, C drawn, two
        // undos leave A and undone C, B; one redo then restores A, B.
        CDrawable drawable = from.remove(from.size() - 1);
        (undo ? page.undone : page.drawables).add(drawable);
        invalidate();
        notifyEditable();
        return drawable;
    }

    @Override
    public void setOnUndoableEditListener(OnUndoableEditListener listener) {
        onUndoableEditListener = listener;
        // Reports the current state at once, so a newly set listener does not wait for the next
        // edit.
        notifyEditable();
    }

    @Override
    public void setOnRedoableEditListener(OnRedoableEditListener listener) {
        onRedoableEditListener = listener;
        notifyEditable();
    }

    @Override
    public void startSendOperateCommand() {
        sending = true;
    }

    @Override
    public void stopSendOperateCommand() {
        sending = false;
    }

    private void showPage(int index) {
        // Set before anything is notified, so notifyEditable and the listener see the new page.
        currentPage = index;
        Page page = pages.get(index);
        if (view != null) {
            view.setPage(page.bean, page.drawables);
        }
        notifyEditable();
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChange(new PageDetailsBean(index, pages.size(), page.bean));
        }
        // Picture pages send their picture URL; colour pages send eight hex digits, so opaque
        // white gives "#ffffffff".
        String background = page.bean.getType() == PageBean.Type.PPT ? page.bean.getPictureUrl()
                : String.format("#%08x", page.bean.getColor());
        // For example "2|5|#ffffffff": page index 2 of 5 pages on a white board page.
        send(CMD_PAGE, index + "|" + pages.size() + "|" + background);
    }

    private void updateTool() {
        if (view == null) {
            return;
        }
        DrawTool tool;
        if (eraser) {
            // The eraser is a freehand stroke drawn with the eraser paint, whatever drawType is
            // set.
            tool = new FreehandTool(eraserPaint);
        } else if (drawType == 1) {
            tool = new LineTool(paint);
        } else if (drawType == 2) {
            tool = new RectangleTool(paint);
        } else if (drawType == 3) {
            tool = new OvalTool(paint);
        } else if (drawType == 4) {
            tool = new ArrowTool(paint);
        } else if (drawType == 5) {
            // The text tool reports finished text through drawListener, the same path the view
            // uses for other drawings.
            tool = new TextTool(paint, view.getContext(), drawListener);
        } else {
            tool = new FreehandTool(paint);
        }
        view.setDrawTool(tool);
    }

    private void invalidate() {
        if (view != null) {
            view.invalidate();
        }
    }

    private void notifyEditable() {
        // With no pages, both listeners are told false.
        Page page = pages.isEmpty() ? null : pages.get(currentPage);
        if (onUndoableEditListener != null) {
            onUndoableEditListener.onUndoableChange(page != null && !page.drawables.isEmpty());
        }
        if (onRedoableEditListener != null) {
            onRedoableEditListener.onRedoableChange(page != null && !page.undone.isEmpty());
        }
    }

    private void send(int type, String content) {
        if (!sending) {
            return;
        }
        JSONObject command = new JSONObject();
        try {
            command.put("t", type);
            command.put("c", content);
        } catch (JSONException e) {
            // The keys are fixed and the values are an int and a string.
            throw new IllegalStateException(e);
        }
        // The command goes to the room as the OPERATE_EVENT event, carrying this JSON object.
        SocketManager.getInstance().emit(OPERATE_EVENT, command);
    }

    /**
     * A page with its drawings and the ones undone, newest last.
     */
    private static class Page {
        /**
         * getPageInfoList hands out these same bean objects, not copies.
         */
        final PageBean bean;
        final List<CDrawable> drawables = new ArrayList<>();
        /**
         * Drawings taken off by undo, newest last; cleared by a new drawing or a clean.
         */
        final List<CDrawable> undone = new ArrayList<>();

        Page(PageBean bean) {
            this.bean = bean;
        }
    }
}
