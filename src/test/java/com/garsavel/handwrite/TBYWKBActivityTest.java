/*
 * Tests adding a textbook from a local book server. The shelf's add tile opens TBYWKBActivity with
 * a grade; that screen lists the server's Chinese books for the grade, and a tap downloads the
 * book and its cover into jwar. Before each test, three books with .jpg covers are written to a
 * temporary folder and BookServer serves them on the port from R.string.book_server; after each
 * test the server is stopped. Listing and downloading run on real threads, so await polls while
 * running the main looper. FileDownloader's records are checked through a delete attempt.
 */
package com.garsavel.handwrite;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavel.handwrite.util.JdfReceiverUtil;
import com.garsavel.handwrite.util.UserDBUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5 (add a textbook) against the stub book server, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class TBYWKBActivityTest {
    /**
     * Both names carry an ISBN suffix that is dropped from the shown book name.
     */
    private static final String BOOK3 = "语文三年级上册_ISBN9787100000001.JWAR";
    private static final String BOOK4 = "语文四年级上册_ISBN9787100000002.JWAR";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File books;
    private BookServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Downloads land in this folder, and the shelf also reads its books from here.
     */
    private final File jwar = new File(Environment.getExternalStorageDirectory(), "jwar");

    @Before
    public void startServer() throws Exception {
        TestSupport.startPicasso();
        books = tmp.newFolder("books");
        // The maths book is served as well, so the tests can see that only Chinese books are
        // offered.
        for (String name : new String[]{BOOK3, BOOK4, "数学三年级上册.JWAR"}) {
            write(new File(books, name), "book " + name);
            write(new File(books, name.replace(".JWAR", ".jpg")), "cover " + name);
        }
        // The server listens on the port of the book_server address the app itself uses, so the
        // app reaches it unchanged.
        server = BookServer.start(books, Uri.parse(context.getString(R.string.book_server)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void addTileShowsGradeBooksDownloadsOneAndShelfRemovesItsRecord() throws Exception {
        // A single user row with grade 三年级 makes the add tile pass that grade, so only 语文三年级上册 is
        // listed.
        writeUserDb("三年级");
        ActivityController<MyKBActivity> shelf = Robolectric.buildActivity(MyKBActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        TestSupport.tap(shelfRow(shelf.get()).findViewById(R.id.kb1));
        Intent add = shadowOf(shelf.get()).getNextStartedActivity();
        assertEquals(TBYWKBActivity.class.getName(), add.getComponent().getClassName());

        ViewGroup list = bookList(Robolectric.buildActivity(TBYWKBActivity.class, add).setup().get());
        assertEquals(1, list.getChildCount());
        assertEquals("语文三年级上册", text(list.getChildAt(0), R.id.book_name));
        TestSupport.tap(list.getChildAt(0));
        SharedPreferences sp = context.getSharedPreferences("share_pre", Context.MODE_PRIVATE);
        // The download stores the book's URL in the share_pre preferences, keyed by file name, and
        // the test waits for that entry.
        await(() -> sp.contains(BOOK3));
        String url = sp.getString(BOOK3, "");
        // The URL is the server's /files/ path with the file name percent-encoded by Uri.encode.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/files/" + Uri.encode(BOOK3), url);
        assertEquals("book " + BOOK3, read(new File(jwar, BOOK3)));
        assertEquals("cover " + BOOK3, read(new File(jwar, BOOK3.replace(".JWAR", ".jpg"))));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载完成"));

        // The shelf is paused and resumed so it lists the folder again and the downloaded book
        // shows in kb2.
        shelf.pause().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("语文三年级上册", text(shelfRow(shelf.get()), R.id.kb2_text));
        TestSupport.tap(shelf.get().findViewById(R.id.manager));
        TestSupport.tap(shelfRow(shelf.get()).findViewById(R.id.del2));
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.set));
        // Deleting from the shelf removes both the file and FileDownloader's record of its URL.
        assertFalse(new File(jwar, BOOK3).exists());
        assertNoDownloadRecord(url);
    }

    @Test
    public void gradeComesFromTheUserRecordOrOnJdfyyDevicesTheJdfRecordElseFromTheExtra() throws Exception {
        Intent fromMain = new Intent(context, MyKBActivity.class).putExtra("grade", "二年级");
        // With no user database and no device setting, the grade comes from the intent extra.
        assertEquals("二年级", gradePassedOn(fromMain));
        writeUserDb("一年级", "三年级");
        // The user database wins over the extra, and of its two rows the one inserted last, 三年级,
        // is used.
        assertEquals("三年级", gradePassedOn(fromMain));

        Settings.System.putString(context.getContentResolver(), "custom_isbn", "jdfyy");
        // With custom_isbn set to jdfyy the user database is ignored, and with no record file yet
        // the extra is used again.
        assertEquals("二年级", gradePassedOn(fromMain));
        write(new File(Environment.getExternalStorageDirectory(), JdfReceiverUtil.RECORD_PATH),
                "{\"id\":7,\"nickName\":\"小明\",\"grade\":\"五年级\"}");
        // Once the record file exists at JdfReceiverUtil.RECORD_PATH, its grade field, 五年级, is
        // passed on.
        assertEquals("五年级", gradePassedOn(fromMain));
    }

    @Test
    public void withoutGradeEveryChineseBookIsOffered() throws Exception {
        ViewGroup list = bookList(Robolectric.buildActivity(TBYWKBActivity.class,
                new Intent(context, TBYWKBActivity.class).putExtra("grade", "")).setup().get());
        // An empty grade lists both Chinese books, 三年级 then 四年级, and still leaves out the maths
        // book.
        assertEquals(2, list.getChildCount());
        assertEquals("语文三年级上册", text(list.getChildAt(0), R.id.book_name));
        assertEquals("语文四年级上册", text(list.getChildAt(1), R.id.book_name));
    }

    @Test
    public void failedDownloadIsReportedAndLeavesNoRecord() throws Exception {
        ViewGroup list = bookList(Robolectric.buildActivity(TBYWKBActivity.class,
                new Intent(context, TBYWKBActivity.class).putExtra("grade", "四年级")).setup().get());
        // The book is deleted from the served folder after the list has loaded, so the download
        // started by the tap gets an error.
        assertTrue(new File(books, BOOK4).delete());
        TestSupport.tap(list.getChildAt(0));
        // String.valueOf turns the null returned before any toast into "null", so startsWith can
        // run while waiting.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载失败"));
        assertFalse(context.getSharedPreferences("share_pre", Context.MODE_PRIVATE).contains(BOOK4));
        assertFalse(new File(jwar, BOOK4).exists());
        // Neither the book nor its .temp file is left in jwar after the failure.
        assertFalse(new File(jwar, BOOK4 + ".temp").exists());
        assertNoDownloadRecord("http://127.0.0.1:" + server.getPort() + "/files/" + Uri.encode(BOOK4));
    }

    /** Taps the add tile of a new shelf started with intent and returns the grade it passes on. */
    private String gradePassedOn(Intent intent) {
        // Each call builds a new shelf, so the grade is worked out again from the records as they
        // stand now.
        MyKBActivity shelf = Robolectric.buildActivity(MyKBActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        TestSupport.tap(shelfRow(shelf).findViewById(R.id.kb1));
        return shadowOf(shelf).getNextStartedActivity().getStringExtra("grade");
    }

    private static View shelfRow(Activity shelf) {
        return ((ViewGroup) shelf.findViewById(R.id.kb_layout)).getChildAt(0);
    }

    private static ViewGroup bookList(Activity screen) throws Exception {
        ViewGroup list = screen.findViewById(R.id.book_list);
        // The list fills only once the server answers, so the test waits for at least one row.
        await(() -> list.getChildCount() > 0);
        return list;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The user centre's database with one row per grade, the last one newest. */
    private static void writeUserDb(String... grades) {
        // The database goes at UserDBUtil.DB_PATH under external storage, holding only the columns
        // these tests need.
        File file = new File(Environment.getExternalStorageDirectory(), UserDBUtil.DB_PATH);
        file.getParentFile().mkdirs();
        // openOrCreateDatabase opens any existing file, and the table is created only if missing,
        // so repeated calls in one test add rows rather than replace them.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + UserDBUtil.TABLE
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, grade TEXT)");
        for (String grade : grades) {
            ContentValues row = new ContentValues();
            row.put("name", "学生");
            row.put("grade", grade);
            db.insert(UserDBUtil.TABLE, null, row);
        }
        db.close();
    }

    /** FileDownloader keeps no record of url: a delete of it fails for want of one. */
    private static void assertNoDownloadRecord(String url) {
        List<String> reasons = new ArrayList<>();
        // The listener records every callback it gets, and the check passes only if the sole one
        // is a failure of type TYPE_FILE_RECORD_IS_NOT_EXIST.
        FileDownloader.delete(url, false, new OnDeleteDownloadFileListener() {
            @Override
            public void onDeleteDownloadFilePrepared(DownloadFileInfo info) {
                reasons.add("prepared");
            }

            @Override
            public void onDeleteDownloadFileSuccess(DownloadFileInfo info) {
                reasons.add("success");
            }

            @Override
            public void onDeleteDownloadFileFailed(DownloadFileInfo info, DeleteDownloadFileFailReason reason) {
                reasons.add(reason.getType());
            }
        });
        // Idling the main looper lets callbacks posted there run before the list is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(OnDeleteDownloadFileListener.DeleteDownloadFileFailReason.TYPE_FILE_RECORD_IS_NOT_EXIST), reasons);
    }

    /** Waits for work on real threads (the server, the downloader), running the main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times with 10 ms sleeps, about 10 seconds in all, and runs main-looper
        // work each time so results from the worker threads arrive. The final assert fails if the
        // condition never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void write(File file, String text) throws Exception {
        // Parent folders are created so that files in both the temporary book folder and the
        // device record path can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
