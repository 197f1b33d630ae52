/*
 * Tests WhiteBoardPresenterImpl driving a CloudWhiteBoardView that is laid out at 400x300 px in a
 * plain activity, with touch events dispatched straight to the view. setUp records every undo and
 * redo flag and every page change the presenter reports; checks read the last flag or the whole
 * list of pages. Drawing is checked on a bitmap drawn from the view, pixel by pixel with a
 * tolerance per colour channel, and some of these bitmaps are saved as PNGs. The last test
 * connects SocketManager to the TestServer, lets a Students client join, and checks which board
 * commands are sent between startSendOperateCommand and stopSendOperateCommand.
 */
package com.zalrerex.cloudlivepublish.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalrerex.cloudliveapp.Screens;
import com.zalrerex.cloudliveapp.Students;
import com.zalrerex.cloudliveapp.TestServer;
import com.zalrerex.cloudliveapp.view.HorizontalScrollListView;
import com.zalrerex.cloudlivepublish.model.bean.UserBean;
import com.zalrerex.cloudlivepublish.presenter.SocketManager;
import com.zalrerex.whiteboard.drawable.CBitmap;
import com.zalrerex.whiteboard.model.PageBean;
import com.zalrerex.whiteboard.model.PageDetailsBean;
import com.zalrerex.whiteboard.view.CloudWhiteBoardView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The board as both live screens join it: a CloudWhiteBoardView of 400x300 px (the 800x600 board
 * at half size) driven by a WhiteBoardPresenterImpl. Pictures of it go to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class WhiteBoardTest {
    /**
     * Set in setUp; JUnit makes a new test object for each test, so nothing carries over.
     */
    private Activity activity;
    private CloudWhiteBoardView board;
    private final WhiteBoardPresenterImpl presenter = new WhiteBoardPresenterImpl();
    /**
     * Every value the presenter reports, in order; the last one is the current state.
     */
    private final List<Boolean> undoable = new ArrayList<>();
    private final List<Boolean> redoable = new ArrayList<>();
    private final List<PageDetailsBean> changes = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.get();
    }

    @Before
    public void setUp() {
        // A plain Activity, so the board is added in code at a fixed size.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        board = new CloudWhiteBoardView(activity, null);
        root.addView(board, new LinearLayout.LayoutParams(400, 300));
        activity.setContentView(root);
        presenter.setWhiteboardView(board);
        presenter.setOnUndoableEditListener(undoable::add);
        presenter.setOnRedoableEditListener(redoable::add);
        presenter.setOnPageChangeListener(changes::add);
        // Runs layout so the board has its size before anything is drawn.
        idle();
    }

    @Test
    public void drawsWithEachToolColourAndSize() {
        presenter.addWhiteBoard(Color.WHITE, true);
        draw(0, 0xff10e329, 8, 20, 30, 380, 30);
        draw(1, 0xff1188ff, 2, 20, 70.5f, 380, 70.5f);
        draw(2, 0xfff34747, 5, 20, 100, 180, 160);
        draw(3, 0xff81511c, 5, 220, 100, 380, 160);
        draw(4, 0xff000000, 5, 20, 200, 300, 200);
        presenter.setTextSize(25);
        // Type 5 opens a dialog with a text field at the touched point; the text is typed and
        // confirmed below.
        draw(5, 0xff1188ff, 5, 30, 250, 30, 250);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Hi");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Bitmap shot = shot("board-tools");
        // Triples of x, y and colour: points on each stroke, plus points that must stay white,
        // such as just beside the 2 px line at y 70.5 and the middle of the shape drawn from
        // (20,100) to (180,160).
        assertPixels(shot, 200, 31, 0xff10e329, 200, 70, 0xff1188ff, 200, 72, Color.WHITE, 100, 100, 0xfff34747,
                100, 130, Color.WHITE, 300, 100, 0xff81511c, 220, 130, 0xff81511c, 150, 200, Color.BLACK, 292, 204, Color.BLACK);
        // Counts blue pixels in the 30x20 box from the text's start point; more than 10 shows text
        // was drawn without relying on the font.
        int text = 0;
        for (int x = 30; x < 60; x++) {
            for (int y = 250; y < 270; y++) {
                text += near(0xff1188ff, shot.getPixel(x, y)) ? 1 : 0;
            }
        }
        assertTrue(text > 10);
        assertEquals(true, undoable.get(undoable.size() - 1));

        // The eraser clears the strokes it crosses but not the page beneath.
        presenter.setEraser(true);
        // The drag at x 200 from y 10 to 90 crosses the lines at y 30 and 70.5; at x 100 the first
        // line is untouched.
        drag(200, 10, 200, 90);
        assertPixels(shot("board-eraser"), 200, 31, Color.WHITE, 200, 70, Color.WHITE, 100, 31, 0xff10e329);
    }

    @Test
    public void undoesAndRedoesPerPage() {
        presenter.addWhiteBoard(Color.WHITE, true);
        draw(0, Color.RED, 8, 20, 50, 380, 50);
        draw(0, Color.BLUE, 8, 20, 150, 380, 150);
        presenter.undoDrawable();
        // After one undo both flags are true and only the red line is left.
        assertEditable(true, true);
        assertPixels(shot(null), 200, 150, Color.WHITE, 200, 50, Color.RED);
        presenter.redoDrawable();
        assertEditable(true, false);
        assertPixels(shot(null), 200, 150, Color.BLUE);

        // A new drawing drops what was undone; another page has its own history.
        presenter.undoDrawable();
        draw(0, Color.BLACK, 8, 20, 250, 380, 250);
        // The blue line was dropped, so the history holds red and black; the third undo finds
        // nothing left and both flags stay as after the second.
        assertEditable(true, false);
        for (int i = 0; i < 3; i++) {
            presenter.undoDrawable();
        }
        assertEditable(false, true);
        assertPixels(shot(null), 200, 50, Color.WHITE);
        presenter.addWhiteBoard(Color.WHITE, true);
        // The new page starts with empty history; going back to the first page reports its flags
        // again.
        assertEditable(false, false);
        presenter.prePage();
        assertEditable(false, true);
    }

    @Test
    public void addsBoardsAndCleansPage() {
        presenter.addWhiteBoard(0xff024e5c);
        draw(0, Color.RED, 8, 20, 50, 380, 50);
        // With false the board is added but the current page stays 0; with true the board moves to
        // the new page.
        presenter.addWhiteBoard(0xffeeeeee, false);
        assertEquals(0, presenter.getCurrentPage());
        presenter.addWhiteBoard(0xffeeeeee, true);
        assertEquals(3, presenter.getTotalPage());
        assertPixels(shot(null), 200, 50, 0xffeeeeee);

        presenter.gotoPage(0);
        // Reported pages: 0 for the first board, 2 for the third, 0 for gotoPage; the board added
        // with false reported nothing.
        assertEquals(Arrays.asList(0, 2, 0), pages());
        assertPixels(shot(null), 200, 50, Color.RED);
        presenter.cleanPage();
        // Only the drawing goes; the page's own colour remains, and the history is emptied.
        assertPixels(shot("board-clean"), 200, 50, 0xff024e5c);
        assertEditable(false, false);
    }

    @Test
    public void tapIsClickOnlyWhenNothingIsDrawn() {
        int[] clicks = new int[1];
        board.setOnClickListener(v -> clicks[0]++);
        presenter.addWhiteBoard(Color.WHITE);
        // A tap with no movement counts as a click; the 200 px drag draws a line and is not one.
        drag(100, 100, 100, 100);
        drag(100, 100, 300, 100);
        assertEquals(1, clicks[0]);
        presenter.setScrollable(true);
        // With scrolling on, the drag draws nothing (200,200 stays white) and is no click, while
        // the tap still is, so two clicks in all.
        drag(100, 200, 300, 200);
        drag(100, 100, 100, 100);
        assertEquals(2, clicks[0]);
        assertEditable(true, false);
        assertPixels(shot(null), 200, 200, Color.WHITE);
    }

    @Test
    public void pagesThroughPicturePages() throws Exception {
        presenter.addPageDatas(Arrays.asList(new PageBean(picture("red", 60, Color.RED), "t1", "one", -1),
                new PageBean(picture("tall", 120, Color.BLUE), "t2", "two", -1)), true);
        // Pictures load in the background, so the test polls for the upper half's colour.
        waitForPixel(200, 100, Color.RED);

        // The thumbnail strip picks a page as both screens join it.
        HorizontalScrollListView strip = new HorizontalScrollListView(activity, null);
        ((LinearLayout) board.getParent()).addView(strip, new LinearLayout.LayoutParams(400, 60));
        strip.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("one", "two")));
        strip.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                presenter.gotoPage(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        idle();
        View second = strip.getChildAt(1);
        // Taps 5 px inside the second item's left edge; the strip's selection calls gotoPage(1).
        touch(strip, MotionEvent.ACTION_DOWN, second.getLeft() + 5, 30);
        touch(strip, MotionEvent.ACTION_UP, second.getLeft() + 5, 30);
        waitForPixel(200, 100, Color.BLUE);
        assertEquals("two", changes.get(changes.size() - 1).getPageBean().getTitle());

        // A picture taller than the view scrolls; the ends and bad indexes keep the page.
        presenter.scrollUp();
        // The tall picture's green lower half comes into view at y 200 after scrolling.
        assertPixels(shot("board-picture"), 200, 200, Color.GREEN);
        assertFalse(presenter.nextPage());
        // Index 5 is past the two pages and leaves page 1 shown, so one prePage succeeds and the
        // next fails on page 0.
        presenter.gotoPage(5);
        assertTrue(presenter.prePage());
        assertFalse(presenter.prePage());
        waitForPixel(200, 100, Color.RED);

        // Pages inserted before the shown one leave it shown.
        presenter.nextPage();
        presenter.addPageDatas(0, Collections.singletonList(new PageBean(null, null, "new", Color.BLACK)));
        // The shown page was 1; with one page inserted at 0 it is now 2.
        assertEquals(2, presenter.getCurrentPage());
        assertEquals("new", presenter.getPageInfoList().get(0).getTitle());
        // Changes reported: 0 at start, 1 from the strip, 0 from prePage, 1 from nextPage; the
        // failed calls, the bad index and the insertion reported none.
        assertEquals(Arrays.asList(0, 1, 0, 1), pages());
    }

    @Test
    public void picturesDrawWhereTheyArePlacedAlsoAfterEncoding() throws Exception {
        Bitmap page = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        new CBitmap(red, 100, 50).draw(new Canvas(page));
        // The 40x40 picture at (100,50) covers x 100..139 and y 50..89.
        assertPixels(page, 120, 70, Color.RED, 90, 70, Color.WHITE);

        // An 80x40 picture at twice its size at (100, 50), read back from its own command.
        String placed = "p1|" + picture("placed", 40, Color.RED).get(0) + "|1|1|2,0,0,2,100,50";
        String encoded = loadPicture(placed).encode();
        page.eraseColor(Color.WHITE);
        loadPicture(encoded.substring(1)).draw(new Canvas(page));
        // At twice its size the 80x40 picture covers x 100..259, red for y 50..89 and green for y
        // 90..129; left of x 100 stays white.
        assertPixels(page, 180, 60, Color.RED, 180, 120, Color.GREEN, 90, 60, Color.WHITE);
    }

    @Test
    public void studentReceivesCommandsWhileSendingIsOn() throws Exception {
        UserBean teacher = TestServer.login("teacher", "123456");
        // The login reply lists the websocket hosts as a JSON array; the first one is used.
        JSONArray hosts = new JSONArray(teacher.websocket);
        SocketManager.getInstance().init(Collections.singletonList(hosts.getString(0)), teacher.accessToken);
        SocketManager.getInstance().conntect();
        assertTrue(Screens.waitUntil(() -> SocketManager.getInstance().isConnected(), 10000));
        Students students = new Students(WhiteBoardPresenterImpl.OPERATE_EVENT);
        students.join("Tom", "user");
        try {
            presenter.addWhiteBoard(Color.WHITE, true);
            // Drawn before sending starts, so it is not among the sent commands.
            draw(0, Color.RED, 5, 20, 50, 380, 50);
            presenter.startSendOperateCommand();
            draw(1, 0xff1188ff, 2, 20, 100, 380, 100);
            presenter.undoDrawable();
            presenter.redoDrawable();
            presenter.addWhiteBoard(0xffeeeeee, true);
            presenter.cleanPage();
            presenter.stopSendOperateCommand();
            // Called after sending stops, so it is not among them either.
            presenter.prePage();

            assertTrue(Screens.waitUntil(() -> students.heard().size() >= 5, 10000));
            // The extra 200 ms lets a sixth command arrive, so the count of 5 is exact.
            Thread.sleep(200);
            List<JSONObject> sent = new ArrayList<>();
            for (String line : students.heard()) {
                // Each heard line is text up to the first space, then the command as JSON.
                sent.add(new JSONObject(line.substring(line.indexOf(' ') + 1)));
            }
            assertEquals(5, sent.size());
            String line = sent.get(0).getString("c");
            // The second draw, with points at twice the view's coordinates: (20,100) becomes
            // 40.0,200.0 and (380,100) becomes 760.0,200.0, as on the 800x600 board.
            assertTrue(line, line.matches("l\\w+\\|#ff1188ff\\|2\\.0\\|40\\.0,200\\.0,760\\.0,200\\.0"));
            // Pairs of t and c: the line with 1; undo with 2 and the line's id between its first
            // letter and the first '|'; redo with 3 and the line; the new board with 5; the clean
            // with 4.
            String[] expected = {"1", line, "2", line.substring(1, line.indexOf('|')), "3", line,
                    "5", "1|2|#ffeeeeee", "4", "1"};
            for (int i = 0; i < sent.size(); i++) {
                assertEquals(expected[2 * i], sent.get(i).getString("t"));
                assertEquals(expected[2 * i + 1], sent.get(i).getString("c"));
            }
        } finally {
            // In finally so a failed check still disconnects the student and the socket.
            students.leave();
            SocketManager.getInstance().destroy();
        }
    }

    private void draw(int type, int color, int stroke, float x1, float y1, float x2, float y2) {
        presenter.setDrawType(type);
        presenter.setPaintColor(color);
        presenter.setStrokeSize(stroke);
        drag(x1, y1, x2, y2);
    }

    private void drag(float x1, float y1, float x2, float y2) {
        touch(board, MotionEvent.ACTION_DOWN, x1, y1);
        // Ten evenly spaced moves end exactly on the end point; equal points make a tap.
        for (int i = 1; i <= 10; i++) {
            touch(board, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        touch(board, MotionEvent.ACTION_UP, x2, y2);
    }

    private void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are 0; the idle lets work posted by each event run
        // before the next.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Integer> pages() {
        List<Integer> pages = new ArrayList<>();
        for (PageDetailsBean change : changes) {
            pages.add(change.getPage());
        }
        return pages;
    }

    /**
     * The board as drawn now; with a name, also saved as target/screens/NAME.png.
     */
    private Bitmap shot(String name) {
        idle();
        // Drawn at the view's own size, 400x300.
        Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(bitmap));
        if (name != null) {
            new File("target/screens").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return bitmap;
    }

    private void waitForPixel(int x, int y, int color) throws InterruptedException {
        // Polls every 20 ms for up to 10 s; on timeout the final assertPixels fails and reports
        // the colour found.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (near(color, shot(null).getPixel(x, y))) {
                return;
            }
        }
        assertPixels(shot(null), x, y, color);
    }

    /**
     * The picture of a board command "id|url|shown|1|matrix", once loaded.
     */
    private CBitmap loadPicture(String inst) throws InterruptedException {
        CBitmap[] loaded = new CBitmap[1];
        CBitmap.create(activity, inst, new CBitmap.OnBitmapLoadListener() {
            @Override
            public void complete(CBitmap command) {
                loaded[0] = command;
            }

            @Override
            public void failure(String url, String tag) {
                // Thrown from the load callback, so a missing picture fails the test.
                throw new AssertionError("no picture at " + url);
            }
        });
        assertTrue(Screens.waitUntil(() -> loaded[0] != null, 10000));
        return loaded[0];
    }

    /**
     * A picture 80 px wide, its upper half in the colour and its lower half green, as a file.
     */
    private static List<String> picture(String name, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(80, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        // The lower half is green from height / 2, e.g. rows 30..59 of a 60 px picture.
        new Canvas(bitmap).drawRect(0, height / 2f, 80, height, green);
        File file = new File("target/board-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A one-path list, the form PageBean takes.
        return Collections.singletonList(file.getAbsolutePath());
    }

    private void assertEditable(boolean canUndo, boolean canRedo) {
        assertEquals(canUndo, undoable.get(undoable.size() - 1));
        assertEquals(canRedo, redoable.get(redoable.size() - 1));
    }

    /**
     * Checks (x, y, colour) triples, allowing for anti-aliasing.
     */
    private static void assertPixels(Bitmap shot, int... xyColours) {
        // Walks the values three at a time; a length that is not a multiple of 3 would read past
        // the end.
        for (int i = 0; i < xyColours.length; i += 3) {
            int actual = shot.getPixel(xyColours[i], xyColours[i + 1]);
            assertTrue(String.format("(%d,%d): expected #%08x, was #%08x", xyColours[i], xyColours[i + 1],
                    xyColours[i + 2], actual), near(xyColours[i + 2], actual));
        }
    }

    private static boolean near(int expected, int actual) {
        // Each channel may differ by up to 59 and alpha is ignored; e.g. 0xff1188ff and 0xff1590f8
        // match.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 60
                && Math.abs(Color.green(expected) - Color.green(actual)) < 60
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 60;
    }
}
