/*
 * Shows the characters from a workbook round, received in the "result" extra, as a list where the
 * user picks rows to practise again and can add characters to the TABLE_EN table of
 * MyContentProvider. Setup waits for PlatSignatureWrapper to report granted; only then are
 * allHanzis and reStudyHanzi assigned and the adapter attached. The header all_check box and each
 * row checkbox share reStudyHanzi and each Hanzi's isReStudy flag, and reStudy hands the picks to
 * WorkBookWriteActivity. Adding is one-way: once a character is saved, its row's add button stays
 * disabled.
 */
package com.garsavel.handwrite;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jht.engine.platsign.PlatSignatureWrapper;
import com.garsavel.handwrite.bean.Hanzi;
import com.garsavel.handwrite.db.MyContentProvider;
import com.garsavel.handwrite.util.ToastUtil;
import com.garsavel.handwrite.view.UIImageView;

import java.util.ArrayList;

public class WorkBookResultActivity extends BaseActivity {
    private ListView mListView;
    Button reStudy;
    /**
     * Backing data of ResultAdapter in intent order; isReStudy and isAddNew on each Hanzi drive
     * its checkbox and add button.
     */
    private ArrayList<Hanzi> allHanzis;
    /**
     * Rows picked for another round, kept in step with the isReStudy flags by the header and row
     * listeners.
     */
    private ArrayList<Hanzi> reStudyHanzi;
    private PlatSignatureWrapper mPlatformSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workbook_result);
        mListView = findViewById(R.id.list);
        final ResultAdapter adapter = new ResultAdapter();
        reStudy = findViewById(R.id.restudy);
        // Kept local because the row listeners never touch the header: picking or unpicking rows
        // one by one leaves it as it was.
        CheckBox all_check = findViewById(R.id.all_check);
        if (null != all_check) {
            all_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking the header rebuilds the selection from scratch so each row appears
                    // once in list order; with 4 rows and 1 picked, the list is cleared and
                    // refilled to 4 and the label shows 4.
                    if (isChecked) {
                        reStudyHanzi.clear();
                        for (int i = 0; i < allHanzis.size(); i++) {
                            allHanzis.get(i).setReStudy(true);
                            reStudyHanzi.add(allHanzis.get(i));
                        }
                        // An empty result list leaves the button disabled even though the header
                        // is checked.
                        if (reStudyHanzi.size() == 0) {
                            reStudy.setEnabled(false);
                        } else {
                            reStudy.setEnabled(true);
                        }
                        reStudy.setText(getString(R.string.reStudycount, reStudyHanzi.size()));
                    } else {
                        // Unchecking the header always clears every pick and resets the button.
                        for (int i = 0; i < allHanzis.size(); i++) {
                            allHanzis.get(i).setReStudy(false);
                        }
                        reStudyHanzi.clear();
                        reStudy.setEnabled(false);
                        reStudy.setText(getString(R.string.reStudy));
                    }
                    // Rows redraw from the new flags; their listeners are detached while the box
                    // is set, so reStudyHanzi isn't changed again.
                    adapter.notifyDataSetChanged();
                }

            });
        }
        mPlatformSignature = new PlatSignatureWrapper(this);
        // The lists and the adapter are set up only when the OnVerify callback reports granted;
        // otherwise a dialog is shown with a Runnable that finishes the activity.
        mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
            @Override
            public void onError(boolean granted) {
                if (granted) {
                    Intent intent = getIntent();
                    allHanzis = intent.getParcelableArrayListExtra("result");
                    // Marks each Hanzi by whether TABLE_EN already has a row with the same text,
                    // one query per character; a null cursor counts as not added.
                    for (int i = 0; i < allHanzis.size(); i++) {
                        Cursor cursor = getContentResolver().query(MyContentProvider.TABLE_EN, new String[]{"text"}, "text = ?", new String[]{String.valueOf(allHanzis.get(i).getText())}, null);
                        if (cursor != null) {
                            if (cursor.getCount() >= 1) {
                                allHanzis.get(i).setAddNew(true);
                                cursor.close();
                            } else {
                                allHanzis.get(i).setAddNew(false);
                                cursor.close();
                            }
                        } else {
                            allHanzis.get(i).setAddNew(false);
                        }
                    }
                    // Starts empty, so the restudy selection begins with no picks.
                    reStudyHanzi = new ArrayList<Hanzi>();
                    mListView.setAdapter(adapter);

                } else {
                    PlatSignatureWrapper.showDialog(WorkBookResultActivity.this, "提示", "系统未注册授权，请注册正版软件", "确定", new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }

            }
        });
    }

    public void moveBack(View v){
        finish();
    }

    /**
     * Sends the picked Hanzi as the "hanzis" extra to WorkBookWriteActivity and finishes this
     * screen.
     */
    public void reStudy(View view) {
        Intent intent = new Intent(WorkBookResultActivity.this, WorkBookWriteActivity.class);
        intent.putExtra("hanzis", reStudyHanzi);
        startActivity(intent);
        finish();
    }

    /**
     * Adapter over allHanzis; each row shows its 1-based number, the correct character, a restudy
     * checkbox and an add button.
     */
    class ResultAdapter extends BaseAdapter {
        class ViewHold {
            CheckBox menu_check;
            TextView right_text;
            UIImageView add_new_hanzi;
            TextView num;
        }

        @Override
        public int getCount() {
            return allHanzis.size();
        }

        @Override
        public Object getItem(int position) {
            return allHanzis.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold hold;
            final Hanzi bean;
            if (convertView == null) {
                hold = new ViewHold();
                convertView = LayoutInflater.from(WorkBookResultActivity.this).inflate(R.layout.workbook_result_item, parent, false);
                hold.menu_check = convertView.findViewById(R.id.menu_check);
                hold.add_new_hanzi = convertView.findViewById(R.id.add_new_hanzi);
                hold.right_text = convertView.findViewById(R.id.right_text);
                hold.num = convertView.findViewById(R.id.num);
                convertView.setTag(hold);
            } else {
                hold = (ViewHold) convertView.getTag();
            }
            bean = allHanzis.get(position);
            hold.num.setText("" + (position + 1));
            // Detaching the recycled view's old listener first keeps setChecked from firing it
            // with this row's state.
            hold.menu_check.setOnCheckedChangeListener(null);
            hold.menu_check.setChecked(bean.isReStudy());
            hold.menu_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Keeps the flag and the list in step; unlike the header listener, this one
                    // never clears or refills the whole selection.
                    bean.setReStudy(isChecked);
                    if (isChecked) {
                        reStudyHanzi.add(bean);
                    } else {
                        reStudyHanzi.remove(bean);
                    }
                    // Disabled with the plain label at 0 picks, enabled with the count otherwise.
                    if (reStudyHanzi.size() == 0) {
                        reStudy.setText(getString(R.string.reStudy));
                        reStudy.setEnabled(false);
                    } else {
                        reStudy.setEnabled(true);
                        reStudy.setText(getString(R.string.reStudycount, reStudyHanzi.size()));
                    }
                }
            });
            hold.right_text.setText(Html.fromHtml(String.format(getString(R.string.right_answer), bean.getText())));
            // The add button is enabled only while the character isn't saved; there is no remove
            // action on this screen.
            if (!bean.isAddNew()) {
                hold.add_new_hanzi.setEnabled(true);
            } else {
                hold.add_new_hanzi.setEnabled(false);
            }
            final ViewHold viewHold = hold;
            // Tapping anywhere on the row flips its checkbox, which runs the check listener above.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    viewHold.menu_check.setChecked(!viewHold.menu_check.isChecked());
                }
            });
            hold.add_new_hanzi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Disables the button right away, then inserts only when no row with this text
                    // exists; a found row just shows a toast.
                    Cursor cursor = getContentResolver().query(MyContentProvider.TABLE_EN, new String[]{"text"}, "text = ?", new String[]{String.valueOf(bean.getText())}, null);
                    v.setEnabled(false);
                    if (cursor != null) {
                        if (cursor.getCount() >= 1) {
                            cursor.close();
                            ToastUtil.showTextToast(WorkBookResultActivity.this, "已添加过生词本");
                        } else {
                            cursor.close();
                            // Six columns are copied from the Hanzi, with source holding
                            // getPath().
                            ContentValues values = new ContentValues();
                            values.put("text",bean.getText());
                            values.put("yAnswer",bean.getyAnswer());
                            values.put("pyn",bean.getPyn());
                            values.put("pindun",bean.getPindun());
                            values.put("zucin",bean.getZucin());
                            values.put("source",bean.getPath());
                            getContentResolver().insert(MyContentProvider.TABLE_EN, values);

                            ToastUtil.showTextToast(WorkBookResultActivity.this, "添加生词本成功");
                        }

                    } else {
                        // With no cursor from the lookup, the insert happens without the duplicate
                        // check.
                        ContentValues values = new ContentValues();
                        values.put("text",bean.getText());
                        values.put("yAnswer",bean.getyAnswer());
                        values.put("pyn",bean.getPyn());
                        values.put("pindun",bean.getPindun());
                        values.put("zucin",bean.getZucin());
                        values.put("source",bean.getPath());
                        getContentResolver().insert(MyContentProvider.TABLE_EN, values);
                        ToastUtil.showTextToast(WorkBookResultActivity.this, "添加生词本成功");
                    }
                    // Keeps the button disabled when this row is redrawn or its view is recycled.
                    bean.setAddNew(true);
                }
            });
            return convertView;
        }
    }

}
