/*
 * Shows the outcome of a handwriting round as a list of Hanzi from the "result" extra, with right,
 * wrong and total counts. The user can pick rows to practise again, and can add or remove each
 * character in the TABLE_EN table of MyContentProvider. Nothing is loaded until
 * PlatSignatureWrapper reports granted; only then are allHanzis and reStudyHanzi assigned and the
 * adapter attached. The header all_check box, each row checkbox and the restudy button all share
 * reStudyHanzi and each Hanzi's isReStudy flag, with isClick coordinating the row and header
 * listeners.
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

public class ResultActivity extends BaseActivity {
    private ListView mListView;
    /**
     * Header counters, filled once in the granted callback from the intent extras and the list
     * size.
     */
    TextView count_all;
    TextView count_right;
    TextView count_wrong;
    /**
     * The check listeners enable this button only while reStudyHanzi is non-empty, and then show
     * the selection count in its label.
     */
    Button reStudy;
    TextView add_count;
    CheckBox all_check;
    /**
     * Backing data of ResultAdapter in intent order; each Hanzi's isReStudy and isAddNew flags
     * decide how its row is drawn.
     */
    private ArrayList<Hanzi> allHanzis;
    /**
     * Rows picked for another round, kept in step with the isReStudy flags by both the header and
     * the row check listeners.
     */
    private ArrayList<Hanzi> reStudyHanzi;
    /**
     * True by default; a row's uncheck sets it to false just before clearing all_check, and the
     * header listener then sets it back to true instead of clearing every pick.
     */
    boolean isClick = true;
    /**
     * Scratch result of the lookup in the add button's click handler, reset to false on every
     * click.
     */
    boolean isAdded = false;
    private PlatSignatureWrapper mPlatformSignature;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        mListView = findViewById(R.id.list);
        final ResultAdapter adapter = new ResultAdapter();
        count_all = findViewById(R.id.count_all);
        count_right = findViewById(R.id.count_right);
        count_wrong = findViewById(R.id.count_wrong);
        reStudy = findViewById(R.id.restudy);
        add_count = findViewById(R.id.add_count);
        all_check = findViewById(R.id.all_check);
        if (null != all_check) {
            all_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking the header rebuilds the selection from scratch, so it holds every
                    // row exactly once in list order; with 5 rows and 2 already picked, the list
                    // is cleared and refilled to 5 and the button label shows 5.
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
                        // Only a direct uncheck of the header clears every row; when a row's
                        // uncheck caused it, isClick is false here and the remaining picks stay.
                        if (isClick) {
                            for (int i = 0; i < allHanzis.size(); i++) {
                                allHanzis.get(i).setReStudy(false);
                            }
                            reStudyHanzi.clear();
                            reStudy.setEnabled(false);
                            reStudy.setText(getString(R.string.reStudy));
                        } else {
                            isClick = true;
                        }
                    }
                    // Rows redraw from the updated isReStudy flags; getView detaches each row
                    // listener before setting the box, so the redraw doesn't change reStudyHanzi
                    // again.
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
                    // Both counts come from the sender and default to 0; the total below is the
                    // list size, not their sum.
                    int right = intent.getIntExtra("right", 0);
                    int wrong = intent.getIntExtra("wrong", 0);
                    // Marks each Hanzi by whether TABLE_EN already holds a row with the same text,
                    // so the row icon starts in the matching state. It runs one query per
                    // character and closes the cursor in both branches; a null cursor counts as
                    // not added.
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
                    count_right.setText(right + "");
                    count_wrong.setText(wrong + "");
                    count_all.setText(allHanzis.size() + "");
                    // Starts empty, so the restudy selection begins with no picks.
                    reStudyHanzi = new ArrayList<Hanzi>();
                    mListView.setAdapter(adapter);
                } else {
                    PlatSignatureWrapper.showDialog(ResultActivity.this, "提示", "系统未注册授权，请注册正版软件", "确定", new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }

            }
        });
    }

    public void moveBack(View v) {
        finish();
    }

    /**
     * Sends the picked Hanzi as the "hanzis" extra to HandleWriteActivity and finishes, so going
     * back from there skips this screen.
     */
    public void reStudy(View view) {
        Intent intent = new Intent(ResultActivity.this, HandleWriteActivity.class);
        intent.putExtra("hanzis", reStudyHanzi);
        startActivity(intent);
        finish();
    }

    /**
     * Adapter over allHanzis; each row shows its 1-based number, the correct character, the user's
     * answer, a restudy checkbox and an add/remove icon.
     */
    class ResultAdapter extends BaseAdapter {
        /**
         * Holder cached in the row view's tag so recycled rows skip the findViewById lookups.
         */
        class ViewHold {
            CheckBox menu_check;
            TextView right_text;
            TextView your_text;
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
                convertView = LayoutInflater.from(ResultActivity.this).inflate(R.layout.result_item, parent, false);
                hold.menu_check = convertView.findViewById(R.id.menu_check);
                hold.add_new_hanzi = convertView.findViewById(R.id.add_new_hanzi);
                hold.right_text = convertView.findViewById(R.id.right_text);
                hold.num = convertView.findViewById(R.id.num);
                hold.your_text = convertView.findViewById(R.id.your_text);
                convertView.setTag(hold);
            } else {
                hold = (ViewHold) convertView.getTag();
            }
            bean = allHanzis.get(position);
            hold.num.setText("" + (position + 1));
            // A recycled view still carries the previous row's listener; detaching it before
            // setChecked keeps that listener from firing with this row's state and changing the
            // selection.
            hold.menu_check.setOnCheckedChangeListener(null);
            hold.menu_check.setChecked(bean.isReStudy());
            hold.menu_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    bean.setReStudy(isChecked);
                    // Picking the last unpicked row checks the header, whose listener then
                    // rebuilds reStudyHanzi with all rows; with 3 rows and 2 picked, adding the
                    // third makes both sizes 3.
                    if (isChecked) {
                        reStudyHanzi.add(bean);
                        if (allHanzis.size() == reStudyHanzi.size()) {
                            all_check.setChecked(true);
                        }
                    } else {
                        reStudyHanzi.remove(bean);
                        // Marks the coming all_check change as caused by a row, so its listener
                        // keeps the other selections. With all_check already off no change comes,
                        // so the flag stays set.
                        isClick = !all_check.isChecked();
                        all_check.setChecked(false);
                    }
                    // Button state follows the list size after every toggle: disabled with the
                    // plain label at 0, enabled with the count otherwise.
                    if (reStudyHanzi.size() == 0) {
                        reStudy.setText(getString(R.string.reStudy));
                        reStudy.setEnabled(false);
                    } else {
                        reStudy.setEnabled(true);
                        reStudy.setText(getString(R.string.reStudycount, reStudyHanzi.size()));
                    }
                }
            });
            // Resource format strings are filled with the character and rendered as HTML.
            hold.right_text.setText(Html.fromHtml(String.format(getString(R.string.right_answer), bean.getText())));
            // A missing answer is stored back into the Hanzi as an empty string, so the equals
            // check below and the formatted text both work on a string.
            if(bean.getyAnswer()==null){
                bean.setyAnswer("");
            }
            // your_answer2 is used when the answer equals the character, your_answer1 otherwise.
            if (bean.getText().equals(bean.getyAnswer())) {
                hold.your_text.setText(Html.fromHtml(String.format(getString(R.string.your_answer2), bean.getyAnswer())));
            } else {
                hold.your_text.setText(Html.fromHtml(String.format(getString(R.string.your_answer1), bean.getyAnswer())));
            }

            if (!bean.isAddNew()) {
                hold.add_new_hanzi.setBackground(getResources().getDrawable(R.drawable.but_jrscb));
            } else {
                hold.add_new_hanzi.setBackground(getResources().getDrawable(R.drawable.icon_yjr));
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
                    // The handler re-queries TABLE_EN instead of relying on isAddNew, then
                    // toggles: an existing row is deleted, a missing one is inserted.
                    final Cursor cursor = getContentResolver().query(MyContentProvider.TABLE_EN, new String[]{"text"}, "text = ?", new String[]{String.valueOf(bean.getText())}, null);
                    isAdded = false;
                    while (cursor.moveToNext()) {
                        isAdded = true;
                    }
                    cursor.close();
                    if (isAdded) {
                        // Deletes every row with this text, then shows the not-added icon and
                        // clears isAddNew so a redraw keeps that state.
                        getContentResolver().delete(MyContentProvider.TABLE_EN, "text = ?", new String[]{String.valueOf(bean.getText())});
                        v.setBackground(getResources().getDrawable(R.drawable.but_jrscb));
                        bean.setAddNew(false);
                        ToastUtil.showTextToast(ResultActivity.this, "移出生词本成功");
                    } else {
                        // A second lookup before inserting: if a row is found it only shows a
                        // toast, otherwise it inserts six columns taken from the Hanzi, with
                        // source holding getPath(). The added icon is set in either case.
                        Cursor cursor1 = getContentResolver().query(MyContentProvider.TABLE_EN, new String[]{"text"}, "text = ?", new String[]{String.valueOf(bean.getText())}, null);
                        v.setBackground(getResources().getDrawable(R.drawable.icon_yjr));
                        if (cursor1 != null) {
                            if (cursor1.getCount() >= 1) {
                                cursor1.close();
                                ToastUtil.showTextToast(ResultActivity.this, "已添加过生词本");
                            } else {
                                cursor1.close();
                                ContentValues values = new ContentValues();
                                values.put("text",bean.getText());
                                values.put("yAnswer",bean.getyAnswer());
                                values.put("pyn",bean.getPyn());
                                values.put("pindun",bean.getPindun());
                                values.put("zucin",bean.getZucin());
                                values.put("source",bean.getPath());
                                getContentResolver().insert(MyContentProvider.TABLE_EN, values);
                                ToastUtil.showTextToast(ResultActivity.this, "添加生词本成功");
                            }

                        } else {
                            // With no cursor from the lookup, the insert happens without the
                            // duplicate check.
                            ContentValues values = new ContentValues();
                            values.put("text",bean.getText());
                            values.put("yAnswer",bean.getyAnswer());
                            values.put("pyn",bean.getPyn());
                            values.put("pindun",bean.getPindun());
                            values.put("zucin",bean.getZucin());
                            values.put("source",bean.getPath());
                            getContentResolver().insert(MyContentProvider.TABLE_EN, values);
                            ToastUtil.showTextToast(ResultActivity.this, "添加生词本成功");
                        }
                        // Keeps the added icon when this row is redrawn or its view is recycled.
                        bean.setAddNew(true);
                    }
                }
            });
            return convertView;
        }
    }

}
