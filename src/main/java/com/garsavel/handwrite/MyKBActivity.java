/*
 * Lists the textbook files kept in the "jwar" folder on external storage and lets the user open or
 * delete them. getKBData scans the folder and keeps only files ending in "jwar" whose name
 * contains "语文". It sorts them newest first, puts an empty "add textbook" entry in front and lays
 * them out in rows of five. The type field is shared by every method: in normal mode a tap opens
 * the book in ZymsActivity, while in edit mode delete buttons appear and a tap leads to a confirm
 * dialog. Every mode change or deletion rebuilds the whole list, and onResume triggers the first
 * build after a short delay.
 */
package com.garsavel.handwrite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsavel.handwrite.bean.JdfUserInfo;
import com.garsavel.handwrite.bean.JwarBean;
import com.garsavel.handwrite.util.JdfReceiverUtil;
import com.garsavel.handwrite.util.Logger;
import com.garsavel.handwrite.util.UserDBUtil;
import com.garsavel.handwrite.util.UserInfoBean;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;
import me.jessyan.autosize.utils.AutoSizeUtils;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.base.Log;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;

/**
 * Implements CancelAdapt so the AutoSize library leaves this screen's dimensions unscaled; dp
 * values are converted by hand below instead.
 */
public class MyKBActivity extends BaseActivity implements CancelAdapt {
    LinearLayout kb_layout;
    private View manager;//管理按钮
    private View done;//完成按钮
    private View back;//返回按钮
    private int type = 0;// 0正常模式   1编辑模式
    /**
     * Grade handed to TBYWKBActivity when the add entry is tapped; it starts as the intent extra
     * and may be replaced by the last stored user record.
     */
    private String grade = "";
    /**
     * Preferences file "share_pre", read here as a map from a textbook file name to the download
     * URL it came from.
     */
    SharedPreferences sp;
    /**
     * Rebuilt on each getKBData call; index 0 is always the add entry and the books follow it,
     * newest first.
     */
    private List<JwarBean> jwarBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbyy_kb);
        // The list must exist before onResume posts its delayed refresh.
        jwarBeans = new ArrayList<>();

        initViews();
        sp = getSharedPreferences("share_pre", Context.MODE_PRIVATE);
        // Keeps the empty default when the extra is absent, so grade is never null at this point.
        if (getIntent().getStringExtra("grade") != null) grade = getIntent().getStringExtra("grade");
    }

    private void initViews() {
        kb_layout = findViewById(R.id.kb_layout);
        manager = findViewById(R.id.manager);
        done = findViewById(R.id.wc);
        back = findViewById(R.id.back);
    }

    @Override
    public void onResume() {
        // The list is not built in onCreate; this delayed refresh is the first render and also
        // re-reads the folder on every return to this screen, for example after adding a book.
        super.onResume();
        //延迟刷新课本列表
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                getKBData();
                return false;
            }
        });
        handler.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * Click handler for the book slots kb1 to kb5, each tagged with its JwarBean in getKBData.
     */
    public void onClick(View v) {
        JwarBean jwarBean = (JwarBean) v.getTag();
        // TextUtils.isEmpty is true for both null and "", which singles out the leading add entry,
        // the one bean built without a name.
        if (TextUtils.isEmpty(jwarBean.name)) {
            // Leaving for the add screen also drops edit mode, so the list is back in normal mode
            // on return.
            type = 0;
            manager.setVisibility(View.VISIBLE);
            done.setVisibility(View.GONE);
            getKBData();
            Intent bk = new Intent(MyKBActivity.this, TBYWKBActivity.class);
            // Picks the grade source by the custom ISBN value: the last receiver record for
            // "jdfyy", otherwise the user database. If no record has a grade, the previous value
            // is sent unchanged.
            if (CustomIsbn.contains("jdfyy")) {
                JdfUserInfo userInfo = JdfReceiverUtil.getLastRecord();
                if (userInfo != null) {
                    Logger.getLogger().e("user:" + userInfo.toString());
                    grade = userInfo.getGrade();
                }
            } else {
                if (UserDBUtil.hasLastRecord()) {
                    UserInfoBean userInfoRecord = UserDBUtil.getUserInfoRecord();
                    if (userInfoRecord != null && !TextUtils.isEmpty(userInfoRecord.getGrade())) {
                        grade = userInfoRecord.getGrade();
                    }
                }
            }
            bk.putExtra("grade", grade);
            startActivity(bk);
        } else {
            // A tap on a book opens it in ZymsActivity, with the file's absolute path passed as
            // "StartArgs".
            if (type == 0) {//正常模式直接跳转
                Intent intent = new Intent(MyKBActivity.this, ZymsActivity.class);
                intent.putExtra("StartArgs", jwarBean.path);
                startActivity(intent);
            } else {//编辑模式弹出是否删除对话框
                // In edit mode, tapping the book itself offers deletion, the same as its delete
                // button.
                File jwarFile = new File(jwarBean.path);
                showDelDialog(jwarFile);
            }
        }
    }

    //管理
    public void manager(View v) {
        if (type == 0) {
            type = 1;
            v.setVisibility(View.GONE);
            done.setVisibility(View.VISIBLE);
            getKBData();
        }
    }

    //完成
    public void done(View v) {
        type = 0;
        manager.setVisibility(View.VISIBLE);
        done.setVisibility(View.GONE);
        getKBData();
    }

    //删除指定课本
    public void onDel(View v) {
        String filePath = (String) v.getTag();
        File jwarFile = new File(filePath);
        showDelDialog(jwarFile);
    }

    /**
     * Builds a confirm dialog from dialog_del: "cancel" only closes it, while "set" removes the
     * download record, the file, and refreshes the list.
     */
    private void showDelDialog(final File file) {
        final AlertDialog delDialog = new AlertDialog.Builder(MyKBActivity.this, R.style.Theme_Transparent).create();
        View delView = LayoutInflater.from(MyKBActivity.this).inflate(R.layout.dialog_del, null);
        delView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delDialog.cancel();
            }
        });
        delView.findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("file", file.getName());
                // Download URLs are stored under the bare file name, so a book with no stored URL
                // skips the downloader step and only the file is deleted.
                String url = sp.getString(file.getName(), "");
                if (url.length() > 0) {

                    // The listener only logs. The deletion result is not awaited, so the code
                    // below runs at once whatever the outcome.
                    FileDownloader.delete(url, true, new OnDeleteDownloadFileListener() {
                        @Override
                        public void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileInfo) {
                            Log.e("del_1", "onDeleteDownloadFilePrepared");
                        }

                        @Override
                        public void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileInfo) {
                            Log.e("del_1", "onDeleteDownloadFileSuccess");
                        }

                        @Override
                        public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason) {
                            Log.e("del_1", "onDeleteDownloadFileFailed:" + failReason);
                        }
                    });


                }

                // The boolean result is ignored; the rebuild that follows shows whatever is left
                // in the folder.
                file.delete();
                getKBData();
                delDialog.cancel();
            }
        });
        delDialog.setView(delView);
        // With cancel and outside-touch dismissal off, the back key and taps outside leave the
        // dialog open.
        delDialog.setCancelable(false);
        delDialog.setCanceledOnTouchOutside(false);
        delDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The search key is consumed here and every other key falls through. The dialog
                // is not cancelable, so only its two buttons close it.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        delDialog.show();
    }

    //返回
    public void moveBack(View view) {
        // Bound from the layout's back button; it closes this screen without changing anything on
        // disk.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates, so every key gets the default Activity handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Accepts names ending in ".mov" or ".jpg" in any letter case, since the name is lowercased
     * before the test.
     */
    public FileFilter fileFilter = new FileFilter() {
        public boolean accept(File file) {
            String tmp = file.getName().toLowerCase();
            if (tmp.endsWith(".mov") || tmp.endsWith(".jpg")) {
                return true;
            }
            return false;
        }
    };

    /**
     * Clears the views and the list, then rebuilds both from the folder. Callers rely on it to
     * show the current type, so it must run after each mode change.
     */
    private void getKBData() {
        //清除页面
        kb_layout.removeAllViews();
        jwarBeans.clear();

        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String jwardir = sdPath + "/jwar";
        File jwarPath = new File(jwardir);
        // Creating the folder up front means a fresh install shows just the add entry, with no
        // error.
        if (!jwarPath.exists()) {
            jwarPath.mkdirs();
        }
        if (new File(jwardir).exists()) {
            File[] jwarFiles = new File(jwardir).listFiles();
            // listFiles returns null when the path is not a readable directory; then only the add
            // entry is shown.
            if (jwarFiles != null) {
                for (int i = 0; i < jwarFiles.length; i++) {
                    String jwarName = jwarFiles[i].getName();
                    // The test is on the lowercased name and does not require a dot, so "a.JWAR"
                    // and "a.jwar" both pass.
                    if (jwarName.toLowerCase().endsWith("jwar")) {
                        //只显示语文课本
                        if (jwarName.contains("语文")) {
                            JwarBean b = new JwarBean();
                            b.path = jwarFiles[i].getAbsolutePath();
                            // The ".JWAR" ending, in any letter case, is swapped for ".jpg".
                            b.picPath = jwarFiles[i].getAbsolutePath().replaceAll("(?i)\\.JWAR$", ".jpg");
                            b.name = jwarFiles[i].getName();
                            b.lastModified = jwarFiles[i].lastModified();
                            jwarBeans.add(b);
                            Logger.getLogger().e(b.toString());
                        }
                    }

                }

                // Sorting runs before the add entry is inserted, so that entry stays at index 0
                // whatever the file times are.
                if (jwarBeans.size() > 1)
                    Collections.sort(jwarBeans, new MyKBActivity.FileComparator());
            }
        }
        //第一项是添加课本
        jwarBeans.add(0, new JwarBean());
        int size = jwarBeans.size();
        // Each inflated row has five slots, and slot n shows list index i+n-1. For example, seven
        // books give size 8: the first row shows indexes 0 to 4 and the second row shows 5 to 7,
        // leaving slots 4 and 5 unfilled.
        for (int i = 0; i < size; i += 5) {
            //创建一个View,换下一组
            View child = LayoutInflater.from(this).inflate(R.layout.mykb_items, null);


            TextView kb1_text = child.findViewById(R.id.kb1_text);
            ImageView kb1_image = child.findViewById(R.id.kb1_image);
            JwarBean jwarBean1 = jwarBeans.get(i);
            View del1 = child.findViewById(R.id.del1);
            View kb1Layout = child.findViewById(R.id.kb1);
            kb1Layout.setTag(jwarBean1);
            // Only the first row's first slot holds the add entry, so it gets the add icon and
            // label and never a delete button.
            if (i == 0) {
                kb1_image.setLayoutParams(kb1_image.getLayoutParams());
                kb1_image.setImageDrawable(getResources().getDrawable(R.drawable.addbk));
                kb1_text.setText("添加课本");
            } else {
                //普通模式下不显示删除按钮
                if (type == 1) {
                    del1.setVisibility(View.VISIBLE);
                    del1.setTag(jwarBean1.path);
                } else {
                    del1.setVisibility(View.INVISIBLE);
                }

                // The label is cut at "_ISBN", so "语文一上_ISBN123.JWAR" shows "语文一上". Otherwise only
                // an upper-case ".JWAR" is removed, so "语文.jwar" is shown in full.
                String text = jwarBean1.name;
                if (text.contains("_ISBN")) {
                    text = text.substring(0, text.indexOf("_ISBN"));
                } else {
                    text = text.replace(".JWAR", "");
                }

                kb1_text.setText(text);
                // The "gmyd" and "tmjlzdxt" ISBN values use fixed drawables as the background, and
                // any other value loads the cover file into the image.
                if (mPlatSignatureWrapper.getCustomIsbn().contains("gmyd")) {
                    kb1_image.setBackground(getResources().getDrawable(R.drawable.icon_keben_default));
                } else if (mPlatSignatureWrapper.getCustomIsbn().contains("tmjlzdxt")) {
                    kb1_image.setBackground(getResources().getDrawable(R.drawable.yuwen));
                } else {
                    Picasso.get().load("file://" + jwarBean1.picPath)
                            .into(kb1_image);
                }
            }
            // Slots 2 to 5 repeat slot 1's steps for book entries. Each one is made visible only
            // when its index is inside the list.
            int index = i + 1;
            if (index < size) {
                JwarBean jwarBean = jwarBeans.get(index);
                TextView kb2_text = child.findViewById(R.id.kb2_text);
                ImageView kb2_image = child.findViewById(R.id.kb2_image);
                View kb_layout2 = child.findViewById(R.id.kb2);
                View del2 = child.findViewById(R.id.del2);
                if (type == 1) {
                    del2.setVisibility(View.VISIBLE);
                    del2.setTag(jwarBean.path);
                } else {
                    del2.setVisibility(View.INVISIBLE);
                }
                kb_layout2.setVisibility(View.VISIBLE);
                String texts = jwarBean.name;
                if (texts.contains("_ISBN")) {
                    texts = texts.substring(0, texts.indexOf("_ISBN"));
                } else {
                    texts = texts.replace(".JWAR", "");
                }
                // The tag is what onClick reads, so without it a tap on this slot would fail on a
                // null bean.
                kb_layout2.setTag(jwarBean);
                kb2_text.setText(texts);
                if (mPlatSignatureWrapper.getCustomIsbn().contains("gmyd")) {
                    kb2_image.setBackground(getResources().getDrawable(R.drawable.icon_keben_default));
                } else if (mPlatSignatureWrapper.getCustomIsbn().contains("tmjlzdxt")) {
                    kb2_image.setBackground(getResources().getDrawable(R.drawable.yuwen));
                } else {
                    Picasso.get().load("file://" + jwarBean.picPath)
                            .into(kb2_image);
                }
            }
            int j = i + 2;
            if (j < size) {
                JwarBean jwarBean = jwarBeans.get(j);
                TextView kb3_text = child.findViewById(R.id.kb3_text);
                ImageView kb3_image = child.findViewById(R.id.kb3_image);
                View kb3_layout = child.findViewById(R.id.kb3);
                View del3 = child.findViewById(R.id.del3);
                if (type == 1) {
                    del3.setVisibility(View.VISIBLE);
                    del3.setTag(jwarBean.path);
                } else {
                    del3.setVisibility(View.INVISIBLE);
                }
                kb3_layout.setVisibility(View.VISIBLE);
                String texts = jwarBean.name;
                if (texts.contains("_ISBN")) {
                    texts = texts.substring(0, texts.indexOf("_ISBN"));
                } else {
                    texts = texts.replace(".JWAR", "");
                }
                kb3_layout.setTag(jwarBean);
                kb3_text.setText(texts);
                if (mPlatSignatureWrapper.getCustomIsbn().contains("gmyd")) {
                    kb3_image.setBackground(getResources().getDrawable(R.drawable.icon_keben_default));
                } else if (mPlatSignatureWrapper.getCustomIsbn().contains("tmjlzdxt")) {
                    kb3_image.setBackground(getResources().getDrawable(R.drawable.yuwen));
                } else {
                    Picasso.get().load("file://" + jwarBean.picPath)
                            .into(kb3_image);
                }
            }
            int k = i + 3;
            if (k < size) {
                JwarBean jwarBean = jwarBeans.get(k);
                TextView kb4_text = child.findViewById(R.id.kb4_text);
                ImageView kb4_image = child.findViewById(R.id.kb4_image);
                View kb4_layout = child.findViewById(R.id.kb4);
                View del4 = child.findViewById(R.id.del4);
                if (type == 1) {
                    del4.setVisibility(View.VISIBLE);
                    del4.setTag(jwarBean.path);
                } else {
                    del4.setVisibility(View.INVISIBLE);
                }
                kb4_layout.setVisibility(View.VISIBLE);
                String texts = jwarBean.name;
                if (texts.contains("_ISBN")) {
                    texts = texts.substring(0, texts.indexOf("_ISBN"));
                } else {
                    texts = texts.replace(".JWAR", "");
                }
                kb4_layout.setTag(jwarBean);
                kb4_text.setText(texts);
                if (mPlatSignatureWrapper.getCustomIsbn().contains("gmyd")) {
                    kb4_image.setBackground(getResources().getDrawable(R.drawable.icon_keben_default));
                } else if (mPlatSignatureWrapper.getCustomIsbn().contains("tmjlzdxt")) {
                    kb4_image.setBackground(getResources().getDrawable(R.drawable.yuwen));
                } else {
                    Picasso.get().load("file://" + jwarBean.picPath)
                            .into(kb4_image);
                }
            }
            int p = i + 4;
            if (p < size) {
                JwarBean jwarBean = jwarBeans.get(p);
                TextView kb5_text = child.findViewById(R.id.kb5_text);
                ImageView kb5_image = child.findViewById(R.id.kb5_image);
                View kb5_layout = child.findViewById(R.id.kb5);
                View del5 = child.findViewById(R.id.del5);
                if (type == 1) {
                    del5.setVisibility(View.VISIBLE);
                    del5.setTag(jwarBean.path);
                } else {
                    del5.setVisibility(View.INVISIBLE);
                }
                kb5_layout.setVisibility(View.VISIBLE);
                String texts = jwarBean.name;
                if (texts.contains("_ISBN")) {
                    texts = texts.substring(0, texts.indexOf("_ISBN"));
                } else {
                    texts = texts.replace(".JWAR", "");
                }
                kb5_layout.setTag(jwarBean);
                kb5_text.setText(texts);
                if (mPlatSignatureWrapper.getCustomIsbn().contains("gmyd")) {
                    kb5_image.setBackground(getResources().getDrawable(R.drawable.icon_keben_default));
                } else if (mPlatSignatureWrapper.getCustomIsbn().contains("tmjlzdxt")) {
                    kb5_image.setBackground(getResources().getDrawable(R.drawable.yuwen));
                } else {
                    Picasso.get().load("file://" + jwarBean.picPath)
                            .into(kb5_image);
                }
            }
            // The row must be added before its layout params are read, so they are LinearLayout
            // params when cast below.
            kb_layout.addView(child);
            //设置Margintop
            if (i != 0) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                lp.topMargin = AutoSizeUtils.dp2px(this, 26);
                child.setLayoutParams(lp);
            }
        }
    }

    /**
     * Orders by lastModified, newest first. For example, with 2000 and 1000 it returns -1, so the
     * 2000 file comes first. It compares instead of subtracting, so a long difference is never cut
     * down to an int.
     */
    public class FileComparator implements Comparator<JwarBean> {

        @Override
        public int compare(JwarBean e1, JwarBean e2) {
            //按修改时间倒序，新的在前
            if (e1.lastModified < e2.lastModified) return 1;
            else if (e1.lastModified > e2.lastModified) return -1;
            else return 0;

        }
    }

}
