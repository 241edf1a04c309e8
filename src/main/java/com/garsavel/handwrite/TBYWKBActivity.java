/*
 * Asks the book server on a worker thread for a JSON array of books for one grade, turns it into
 * JwarBean rows and inflates one tappable item per book on the main thread. A tap starts a
 * two-step FileDownloader chain. The cover is saved beside the book under the book's base name
 * with .jpg, and only when that step ends, either way, is the book fetched. The downloading set
 * keeps one chain per book name, and share_pre gains name -> url only after the book completes.
 */
package com.garsavel.handwrite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsavel.handwrite.bean.JwarBean;
import com.garsavel.handwrite.util.Logger;
import com.garsavel.handwrite.util.ToastUtil;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 同步语文课本: lists the 语文 books that the book server (R.string.book_server) offers for the
 * "grade" extra (all of them when it is empty); a tap downloads the book's cover and then the book
 * into <external storage>/jwar through FileDownloader and records file name -> url in share_pre,
 * where the shelf's delete finds the url to drop the download record by.
 */
public class TBYWKBActivity extends BaseActivity {
    private LinearLayout bookList;
    private SharedPreferences sp;
    /**
     * The worker thread in loadBooks posts through this handler to get its result back onto the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Books being downloaded: a second tap on one of them does nothing. */
    private final Set<String> downloading = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbywkb);
        bookList = findViewById(R.id.book_list);
        // The key is the book's file name, so downloading the same name again overwrites its url.
        sp = getSharedPreferences("share_pre", Context.MODE_PRIVATE);
        String grade = getIntent().getStringExtra("grade");
        // A missing extra becomes the empty grade, so the server is asked with grade= and nothing
        // after it.
        loadBooks(grade == null ? "" : grade);
    }

    public void moveBack(View view) {
        finish();
    }

    /** Asks the server for the list off the main thread and shows it on the main thread. */
    private void loadBooks(final String grade) {
        final String listUrl;
        try {
            // The grade is percent-encoded, so non-ASCII grades and characters such as & or spaces
            // survive in the query string.
            listUrl = getString(R.string.book_server) + "books?grade=" + URLEncoder.encode(grade, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        // Network access stays off the main thread. Any failure, whether HTTP, I/O or JSON, leaves
        // books null instead of escaping the thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<JwarBean> books = null;
                try {
                    books = parseBooks(fetch(listUrl));
                } catch (Exception e) {
                    Logger.getLogger().e("book list " + listUrl + ": " + e);
                }
                final List<JwarBean> result = books;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The reply can arrive after the user has left the screen, so views and
                        // toasts of a finished activity are not touched.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // Null means the fetch or the parse failed. An empty array is not a
                        // failure and just leaves the list empty.
                        if (result == null) {
                            ToastUtil.showTextToast(TBYWKBActivity.this, "获取课本列表失败");
                        } else {
                            showBooks(result);
                        }
                    }
                });
            }
        }).start();
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // These limits keep the worker from waiting indefinitely: 15 s to connect, then 30 s
            // for each read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any code other than 200 is thrown as an IOException carrying the code, which
            // loadBooks logs.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                // Copies 8 KB at a time until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Expects a top-level array of objects. A non-array body or a non-object element throws
     * JSONException, which fails the whole list. A missing field becomes the empty string through
     * optString, so name is never null.
     */
    private static List<JwarBean> parseBooks(String json) throws Exception {
        JSONArray array = new JSONArray(json);
        List<JwarBean> books = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            JwarBean b = new JwarBean();
            b.id = o.optString("id");
            b.name = o.optString("name");
            b.urlpath = o.optString("urlpath");
            b.urlPicpath = o.optString("urlPicpath");
            b.path = o.optString("path");
            b.picPath = o.optString("picPath");
            books.add(b);
        }
        return books;
    }

    private void showBooks(List<JwarBean> books) {
        // Clearing first keeps the list from doubling if showBooks runs again.
        bookList.removeAllViews();
        for (final JwarBean book : books) {
            View item = LayoutInflater.from(this).inflate(R.layout.tbywkb_item, bookList, false);
            // Labelled as the shelf labels it: cut at "_ISBN", or without ".JWAR".
            int isbn = book.name.indexOf("_ISBN");
            ((TextView) item.findViewById(R.id.book_name)).setText(isbn >= 0 ? book.name.substring(0, isbn) : book.name.replace(".JWAR", ""));
            // A book with no cover url gets no Picasso load at all.
            if (!TextUtils.isEmpty(book.urlPicpath)) {
                Picasso.get().load(book.urlPicpath).into((ImageView) item.findViewById(R.id.book_cover));
            }
            item.setTag(book);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    download(book);
                }
            });
            bookList.addView(item);
        }
    }

    /** The cover first (so the shelf finds it with the book), then the book, which is recorded. */
    private void download(final JwarBean book) {
        // Set.add returns false for a name already present, so a second tap on a book still
        // downloading stops here. The name is removed again only in the book's completed or failed
        // callback.
        if (!downloading.add(book.name)) {
            return;
        }
        final String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jwar";
        // Example: 语文一年级上册_ISBN9787107000001.JWAR gives 语文一年级上册_ISBN9787107000001.jpg. A name with
        // no dot, or whose only dot is its first character, keeps the whole name and gets .jpg
        // appended.
        int dot = book.name.lastIndexOf('.');
        String coverName = (dot > 0 ? book.name.substring(0, dot) : book.name) + ".jpg";
        ToastUtil.showTextToast(this, "开始下载：" + book.name);
        // Kept as a runnable so the book step can run straight away when there is no cover url, or
        // from either cover callback.
        final Runnable downloadBook = new Runnable() {
            @Override
            public void run() {
                FileDownloader.createAndStart(book.urlpath, dir, book.name, new OnFileDownloadStatusListener() {
                    @Override
                    public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
                        downloading.remove(book.name);
                        // Written only on success, so a failed book leaves no entry for the
                        // shelf's delete to use.
                        sp.edit().putString(book.name, book.urlpath).apply();
                        ToastUtil.showTextToast(TBYWKBActivity.this, "下载完成：" + book.name);
                    }

                    @Override
                    public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
                        downloading.remove(book.name);
                        Logger.getLogger().e("download " + url + ": " + failReason);
                        ToastUtil.showTextToast(TBYWKBActivity.this, "下载失败：" + book.name);
                    }
                });
            }
        };
        if (TextUtils.isEmpty(book.urlPicpath)) {
            downloadBook.run();
            return;
        }
        // Both downloads go to the same jwar directory, so the cover ends up beside its book.
        FileDownloader.createAndStart(book.urlPicpath, dir, coverName, new OnFileDownloadStatusListener() {
            @Override
            public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
                downloadBook.run();
            }

            @Override
            public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
                // Without its cover the book still goes onto the shelf.
                Logger.getLogger().e("cover " + url + ": " + failReason);
                downloadBook.run();
            }
        });
    }
}
