/*
 * Exercises the document features against the shared test server, driving the presenters and
 * screens from the app's Robolectric environment: importing a file into the library, reading the
 * library's list and a document's pages, downloading page files into the cache, uploading
 * pictures, scanning the device for documents and uploading them, and choosing a picture album.
 * Each presenter call is asynchronous, so every helper collects its callbacks into a small list or
 * array and blocks in until() for at most ten seconds until the answer arrives. The server is
 * fetched once per class, and each test logs in again before it runs.
 */
package com.zalrerex.cloudliveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrerex.cloudliveapp.activity.SelectPictureAlbumActivity;
import com.zalrerex.cloudliveapp.activity.UploadLocalDocActivity;
import com.zalrerex.cloudliveapp.view.CircleProgressView;
import com.zalrerex.cloudliveapp.view.ImportDocPopupWindow;
import com.zalrerex.cloudlivepublish.configs.VODConfig;
import com.zalrerex.cloudlivepublish.http.ApiService;
import com.zalrerex.cloudlivepublish.interfaces.IDocument;
import com.zalrerex.cloudlivepublish.interfaces.IFileTransfer;
import com.zalrerex.cloudlivepublish.interfaces.IImportDoc;
import com.zalrerex.cloudlivepublish.model.DevicePictureManager;
import com.zalrerex.cloudlivepublish.model.bean.DevicePictureBucket;
import com.zalrerex.cloudlivepublish.model.bean.DocDataBean;
import com.zalrerex.cloudlivepublish.model.bean.DocDetailBean;
import com.zalrerex.cloudlivepublish.model.bean.LocalDocInfoBean;
import com.zalrerex.cloudlivepublish.model.bean.PicturesBean;
import com.zalrerex.cloudlivepublish.model.bean.UploadDocDataBean;
import com.zalrerex.cloudlivepublish.presenter.DocumentPresenterImpl;
import com.zalrerex.cloudlivepublish.presenter.FileTransferPresenterImpl;
import com.zalrerex.cloudlivepublish.presenter.ImportDocPresenterImpl;
import com.zalrerex.stubserver.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * Documents against the stand-in server: a shared file imported into the library, the library's
 * list and pages, page files and pictures for the board, the device's documents uploaded and
 * converted, and the album picker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentsTest {
    /**
     * Shared by every test in the class; failuresReachTheScreens points ApiService elsewhere and
     * then back at this server's URL.
     */
    private static StubServer server;
    private Context app;

    @BeforeClass
    public static void startServer() throws IOException {
        server = TestServer.get();
    }

    /**
     * Logging in before each test gives the presenters a current user, so a test never depends on
     * what an earlier test left behind.
     */
    @Before
    public void login() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServer.login("teacher", "123456");
    }

    /**
     * The import reports float percentages; the last one must be exactly 100, and the popup fed
     * with every report must show the matching label.
     */
    @Test
    public void importShowsProgressAndPutsTheDocumentIntoTheLibrary() throws Exception {
        ImportDocPopupWindow popup = new ImportDocPopupWindow(app);
        List<Float> progress = new ArrayList<>();
        assertTrue(importDoc(write(app.getCacheDir(), "shared.pdf", pdf(2)), progress, popup));
        assertEquals(100f, progress.get(progress.size() - 1), 0);
        assertEquals("正在导入… 100%", ((TextView) popup.getContentView().findViewById(R.id.tv_import_progress)).getText().toString());
        assertTrue(names(documents()).contains("shared.pdf"));
    }

    /**
     * Three pages should make six progress steps, each 100*k/6 rounded down: 16, 33, 50, 66, 83,
     * 100. Every page file must then decode 800 pixels wide and its first thumbnail 160 pixels
     * wide. A second load reports no progress at all, because everything is already in the cache.
     */
    @Test
    public void libraryPagesDownloadIntoTheCacheOnce() throws Exception {
        importDoc(write(app.getCacheDir(), "pages.pdf", pdf(3)), new ArrayList<>(), null);
        DocDetailBean detail = detail(find(documents(), "pages.pdf"));
        assertEquals(3, detail.pictures.size());
        assertEquals("pages.pdf 2/3", detail.pictures.get(1).title);

        List<Integer> progress = loadDocRes(detail);
        assertEquals(Arrays.asList(16, 33, 50, 66, 83, 100), progress);
        for (PicturesBean page : detail.pictures) {
            assertEquals(800, BitmapFactory.decodeFile(page.getPicturePath()).getWidth());
            assertEquals(160, BitmapFactory.decodeFile(VODConfig.getLocalCacheFile(page.thumbnailUrls.get(0)).getPath()).getWidth());
        }
        assertEquals(new ArrayList<>(), loadDocRes(detail));
    }

    /**
     * The 1600x1200 picture comes back from its origin URL 800 wide, and the 400x300 one must
     * already be in the local cache. Two pictures give the steps 50 and 100. Uploading the same
     * pictures again must return the same origin URL with only the final 100, so a picture is not
     * sent twice.
     */
    @Test
    public void picturesAreScaledUploadedOnceAndComeBackAsPages() throws Exception {
        List<String> pictures = Arrays.asList(picture("big.png", 1600, 1200, 0xFFE53935), picture("small.png", 400, 300, 0xFF1E88E5));
        List<Integer> progress = new ArrayList<>();
        List<UploadDocDataBean> pages = uploadImages(pictures, progress);
        assertEquals(Arrays.asList(50, 100), progress);
        assertEquals(Arrays.asList("big.png", "small.png"), Arrays.asList(pages.get(0).name, pages.get(1).name));
        try (InputStream in = new URL(pages.get(0).origin).openStream()) {
            assertEquals(800, BitmapFactory.decodeStream(in).getWidth());
        }
        assertTrue(VODConfig.getLocalCacheFile(pages.get(1).origin).exists());

        progress.clear();
        assertEquals(pages.get(0).origin, uploadImages(pictures, progress).get(0).origin);
        assertEquals(Arrays.asList(100), progress);
    }

    @Test
    public void deviceDocumentsAreFoundUploadedAndConvertedAndLeavingStopsAfterConfirmation() throws Exception {
        // External storage is redirected to a folder under the app's files directory, and it is
        // marked mounted so the scan runs at all.
        File sdcard = new File(app.getFilesDir(), "sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        write(new File(sdcard, "Download"), "lesson.pdf", pdf(2));
        // Over two million bytes of seeded random content gives the presentation a size well above
        // that of the small PDFs.
        write(sdcard, "deck.pptx", random(2_100_000));
        // Neither the .txt file nor the file inside the dot-named folder may appear, which leaves
        // exactly two rows: lesson.pdf and deck.pptx.
        write(sdcard, "notes.txt", pdf(1));
        write(new File(sdcard, ".trash"), "old.pdf", pdf(1));

        UploadLocalDocActivity screen = Robolectric.buildActivity(UploadLocalDocActivity.class).setup().get();
        TextView info = screen.findViewById(R.id.tv_scan_info);
        until(() -> "扫描完成".equals(info.getText().toString()));
        ListView list = screen.findViewById(R.id.lv_doc_list);
        assertEquals(2, list.getAdapter().getCount());
        // A progress report of an odd count is not drawn, so the list lays out as it was.
        screen.onScanning(Arrays.asList((LocalDocInfoBean) list.getAdapter().getItem(0)));
        // Forcing a layout and draining the main looper makes the list rebind, so the count check
        // below sees the state after that report.
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());

        // Tapping a row's status view starts its upload; the row must reach the completed state,
        // and the document must show up in the library.
        row(list, "lesson.pdf").findViewById(R.id.cpv_status_view).performClick();
        until(() -> state(row(list, "lesson.pdf")) == CircleProgressView.STATE_COMPLETED);
        assertTrue(names(documents()).contains("lesson.pdf"));
        Screens.save(screen, "upload_local_doc");

        // The second upload is left running until its step label reads the processing text.
        // Confirming the exit dialog must finish the screen and put that row back in the idle
        // state.
        row(list, "deck.pptx").findViewById(R.id.cpv_status_view).performClick();
        until(() -> "处理中".equals(((TextView) row(list, "deck.pptx").findViewById(R.id.tv_step)).getText().toString()));
        screen.onBackPressed();
        until(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(screen::isFinishing);
        assertEquals(CircleProgressView.STATE_IDLE, state(row(list, "deck.pptx")));
    }

    /**
     * The provider answers with three pictures in two buckets, and the picker must show one row
     * per bucket. The index it returns must name the same bucket in the list that
     * DocumentPresenterImpl hands back.
     */
    @Test
    public void albumPickerReturnsTheIndexOfTheFolderTheDocTabHolds() throws Exception {
        Robolectric.setupContentProvider(Pictures.class, "media");
        SelectPictureAlbumActivity picker = Robolectric.buildActivity(SelectPictureAlbumActivity.class).setup().get();
        RecyclerView albums = picker.findViewById(R.id.rv_album);
        until(() -> albums.getChildCount() == 2);
        // Position 1 is the Screenshots bucket, whose single picture gives the count shown in its
        // label.
        View second = albums.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Screenshots（1）", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
        second.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        int index = shadowOf(picker).getResultIntent().getIntExtra(SelectPictureAlbumActivity.SELECTED_INDEX, -1);

        final List<DevicePictureBucket> held = new ArrayList<>();
        new DocumentPresenterImpl(app).getPictureBucketList(buckets -> held.addAll(buckets));
        assertEquals("Screenshots", held.get(index).bucketName);
    }

    @Test
    public void albumQueryFindingNoPicturesIsClosed() throws Exception {
        // Whatever DevicePictureManager holds is dropped first, so that the query below reaches
        // NoPictures.
        DevicePictureManager.destroy();
        Robolectric.setupContentProvider(NoPictures.class, "media");
        final boolean[] answered = {false};
        new DocumentPresenterImpl(app).getPictureBucketList(buckets -> answered[0] = true);
        until(() -> answered[0]);
        // The cursor NoPictures kept must have been closed even though it held no rows.
        assertTrue(NoPictures.answer.isClosed());
    }

    @Test
    public void failuresReachTheScreens() throws Exception {
        // A zero-byte PDF must end in onImportFail, which makes importDoc return false.
        assertFalse(importDoc(write(app.getCacheDir(), "empty.pdf", new byte[0]), new ArrayList<>(), null));
        // A server started on a free port and stopped at once leaves a URL where nothing answers,
        // so every request made through ApiService fails.
        StubServer down = new StubServer(0);
        down.stop();
        ApiService.init(down.getUrl());
        try {
            List<Object> replies = new ArrayList<>();
            DocumentPresenterImpl presenter = new DocumentPresenterImpl(app);
            presenter.getDocumentList(replies::add);
            until(() -> replies.size() == 1);
            // A failed list request still calls back exactly once, and it passes null instead of a
            // list.
            assertNull(replies.get(0));
            presenter.loadDocument(new DocDataBean(), new IDocument.LoadDocumentDetailCallback() {
                @Override
                public void onLoadDocumentDetailSuccess(DocDetailBean detail) {
                    fail();
                }

                @Override
                public void onLoadDocumentDetailFail(int code, String msg) {
                    replies.add(code);
                }
            });
            until(() -> replies.size() == 2);
            // The detail request must fail with code -10001; a success callback would fail the
            // test.
            assertEquals(-10001, replies.get(1));
        } finally {
            // Restoring the shared server's URL in finally keeps a failed assertion here from
            // breaking every later test.
            ApiService.init(server.getUrl());
        }
    }

    /**
     * Two picture folders of the device as MediaStore answers the album query.
     */
    public static class Pictures extends ContentProvider {
        /**
         * The column names are MediaStore's. Both Camera rows share bucket_id 10 but are not next
         * to each other, so the picker must group by bucket id rather than by adjacent rows to end
         * up with exactly two albums.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_id", "bucket_id", "bucket_display_name"});
            cursor.addRow(new Object[]{"/sdcard/DCIM/1.jpg", 1, 10, "Camera"});
            cursor.addRow(new Object[]{"/sdcard/Pictures/s.png", 2, 20, "Screenshots"});
            cursor.addRow(new Object[]{"/sdcard/DCIM/2.jpg", 3, 10, "Camera"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A device without pictures, keeping its answer to the album query.
     */
    public static class NoPictures extends Pictures {
        /**
         * Static, so the test can check the cursor after the query has returned it; each query
         * overwrites it.
         */
        static Cursor answer;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            answer = new MatrixCursor(new String[]{"_data", "_id", "bucket_id", "bucket_display_name"});
            return answer;
        }
    }

    /**
     * result[0] stays null until one of the callbacks fires, and until() waits for that. Every
     * progress report is recorded and, when a popup is given, forwarded to it as well.
     */
    private static boolean importDoc(File file, List<Float> progress, ImportDocPopupWindow popup) throws Exception {
        final Boolean[] result = {null};
        new ImportDocPresenterImpl().importDoc(file.getPath(), new IImportDoc.ImportDocCallback() {
            @Override
            public void onImportSuccess() {
                result[0] = true;
            }

            @Override
            public void onImportFail() {
                result[0] = false;
            }

            @Override
            public void onImportProgress(float percent) {
                progress.add(percent);
                if (popup != null) {
                    popup.updateProgress(percent);
                }
            }
        });
        until(() -> result[0] != null);
        return result[0];
    }

    /**
     * getDocumentList's callback is passed in as a method reference; the list it receives, or null
     * on failure, becomes the single element of reply.
     */
    private List<DocDataBean> documents() throws Exception {
        final List<List<DocDataBean>> reply = new ArrayList<>();
        new DocumentPresenterImpl(app).getDocumentList(reply::add);
        until(() -> reply.size() == 1);
        return reply.get(0);
    }

    /**
     * A failed detail load fails the test with the server's message instead of waiting out the
     * timeout.
     */
    private DocDetailBean detail(DocDataBean doc) throws Exception {
        final List<DocDetailBean> reply = new ArrayList<>();
        new DocumentPresenterImpl(app).loadDocument(doc, new IDocument.LoadDocumentDetailCallback() {
            @Override
            public void onLoadDocumentDetailSuccess(DocDetailBean detail) {
                reply.add(detail);
            }

            @Override
            public void onLoadDocumentDetailFail(int code, String msg) {
                fail(msg);
            }
        });
        until(() -> reply.size() == 1);
        return reply.get(0);
    }

    /**
     * The progress list is returned only after onLoadDocDataSuccess; a failure callback fails the
     * test immediately.
     */
    private static List<Integer> loadDocRes(DocDetailBean detail) throws Exception {
        final List<Integer> progress = new ArrayList<>();
        final boolean[] done = {false};
        new FileTransferPresenterImpl().loadDocRes(detail, new IFileTransfer.LoadDocDataCallback() {
            @Override
            public void onLoadDocDataProgress(int percent) {
                progress.add(percent);
            }

            @Override
            public void onLoadDocDataSuccess(DocDetailBean docDetail) {
                done[0] = true;
            }

            @Override
            public void onLoadDocDataFail(String msg) {
                fail(msg);
            }
        });
        until(() -> done[0]);
        return progress;
    }

    /**
     * Progress goes into the caller's list, so a test can clear it between runs and compare what
     * each run reported.
     */
    private static List<UploadDocDataBean> uploadImages(List<String> pictures, final List<Integer> progress) throws Exception {
        final List<UploadDocDataBean> pages = new ArrayList<>();
        final boolean[] done = {false};
        new FileTransferPresenterImpl().uploadImages(pictures, new IFileTransfer.UpdateImageCallback() {
            @Override
            public void onUploadImageProgress(int percent) {
                progress.add(percent);
            }

            @Override
            public void onUploadImageFail(String msg) {
                fail(msg);
            }

            @Override
            public void onUploadImageSuccess(List<UploadDocDataBean> uploaded) {
                pages.addAll(uploaded);
                done[0] = true;
            }
        });
        until(() -> done[0]);
        return pages;
    }

    /**
     * Matches by exact name and returns the first match; if none matches it throws AssertionError,
     * so a missing document fails the test with its name.
     */
    private static DocDataBean find(List<DocDataBean> docs, String name) {
        for (DocDataBean doc : docs) {
            if (doc.name.equals(name)) {
                return doc;
            }
        }
        throw new AssertionError(name + " not in the library");
    }

    private static List<String> names(List<DocDataBean> docs) {
        List<String> names = new ArrayList<>();
        for (DocDataBean doc : docs) {
            names.add(doc.name);
        }
        return names;
    }

    /**
     * Only the views the ListView currently has laid out are searched, not every adapter item. A
     * name whose row is scrolled out of view ends in AssertionError.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_doc_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(name + " not shown");
    }

    /**
     * Reads the row's CircleProgressView state, which the tests compare against its STATE_
     * constants.
     */
    private static int state(View row) {
        return ((CircleProgressView) row.findViewById(R.id.cpv_status_view)).getState();
    }

    /**
     * A PDF of the pages, its content new each time.
     */
    private static byte[] pdf(int pages) {
        // The nanoTime comment line makes the bytes differ between two calls, even with the same
        // page count. The page objects are written one per line after a page tree that declares
        // the same count.
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n%" + System.nanoTime() + "\n<< /Type /Pages /Count " + pages + " >>\n");
        for (int i = 0; i < pages; i++) {
            pdf.append("<< /Type /Page /Parent 1 0 R >>\n");
        }
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] random(int size) {
        byte[] bytes = new byte[size];
        // Seeding Random with the size makes the content the same on every run for a given size.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    private static File write(File dir, String name, byte[] bytes) throws IOException {
        // The parent folders are created first, so nested paths such as Download or .trash work on
        // a fresh directory.
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Writes a solid-colour PNG of the given size into the app's files directory and returns its
     * path. That path is what uploadImages sends.
     */
    private String picture(String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        // A condition still false after 10000 ms fails the test through assertTrue rather than
        // hanging it.
        assertTrue(Screens.waitUntil(condition, 10000));
    }
}
