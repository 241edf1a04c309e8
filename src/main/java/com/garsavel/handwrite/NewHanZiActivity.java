/*
 * Shows the saved characters read from a content provider as a checkable list, lets the user pick
 * some and open one of two writing screens with that selection, and in a manage mode deletes the
 * picked characters from the provider after a confirmation dialog. Nothing is loaded until the
 * platform signature check reports success; otherwise a notice is shown and the screen closes. The
 * full list, the selected subset, each Hanzi's reStudy flag, the select-all box and a one-shot
 * flag are shared by the select-all listener, the row listeners and the delete handler, and each
 * of them keeps them in step.
 */
package com.garsavel.handwrite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.garsavel.handwrite.view.UITextView;

import java.util.ArrayList;

public class NewHanZiActivity extends BaseActivity {
    private ListView mListView;
    private PlatSignatureWrapper mPlatformSignature;
    Button manager, done,jqtx,zybtx,removeHanzi;
    /**
     * One-shot flag read by the select-all listener: when false, the next unticking of all_check
     * only resets it to true and leaves the current selection alone.
     */
    boolean isClick = true;
    TextView choosecount;
    /**
     * Mode switch: 0 is normal mode with the two writing buttons, 1 is manage mode with the remove
     * button; manager() only acts from 0 and done() always returns to 0.
     */
    int type;
    CheckBox all_check;
    /**
     * Selected subset holding the same Hanzi objects as dataList, which lets the delete handler
     * remove them from dataList.
     */
    private ArrayList<Hanzi> reStudyHanzi;
    ResultAdapter adapter;
    View nodata, content;
    private ArrayList<Hanzi> dataList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newhanzi);
        mListView = findViewById(R.id.list);
        manager = findViewById(R.id.manager);
        done = findViewById(R.id.wc);
        nodata = findViewById(R.id.nodata);
        content = findViewById(R.id.content);
        jqtx=findViewById(R.id.jqtx);
        zybtx=findViewById(R.id.zybtx);
        choosecount=findViewById(R.id.choosecount);
        removeHanzi= findViewById(R.id.removeHanzi);
        all_check = findViewById(R.id.all_check);


        mPlatformSignature = new PlatSignatureWrapper(this);
        // The lists, the adapter and the select-all listener are only created in the success
        // branch of this callback, so until it reports success they stay null.
        mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
            @Override
            public void onError(boolean isSuccess) {
                if (isSuccess) {
                    // Stays as the empty list when getData finds no rows, so the adapter still
                    // reports a count of 0.
                    dataList = new ArrayList<Hanzi>();
                    reStudyHanzi=new ArrayList<Hanzi>();
                    // Must run before the adapter is built, because the adapter reads dataList on
                    // every call.
                    getData();
                    adapter=new ResultAdapter();
                    mListView.setAdapter(adapter);
                    choosecount.setText(getString(R.string.newhanzi,reStudyHanzi.size()));
                    all_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The selection is cleared first and then refilled from every row, so
                            // rows already picked are not added twice; with 5 rows and 2 picked,
                            // the list ends with exactly 5.
                            if (isChecked){
                                reStudyHanzi.clear();
                                for(int i=0;i<dataList.size();i++){
                                    dataList.get(i).setReStudy(true);
                                    reStudyHanzi.add(dataList.get(i));
                                }
                                if (reStudyHanzi.size()==0){
                                    jqtx.setEnabled(false);
                                    zybtx.setEnabled(false);
                                    removeHanzi.setEnabled(false);
                                }else {
                                    jqtx.setEnabled(true);
                                    zybtx.setEnabled(true);
                                    removeHanzi.setEnabled(true);
                                }

                            }else {
                                // True means the box itself was unticked, so every row is
                                // deselected; false means a row listener unticked it, and only the
                                // flag is reset.
                                if (isClick){
                                    for(int i=0;i<dataList.size();i++){
                                        dataList.get(i).setReStudy(false);
                                    }
                                    reStudyHanzi.clear();
                                    jqtx.setEnabled(false);
                                    zybtx.setEnabled(false);
                                    removeHanzi.setEnabled(false);
                                }else {
                                    isClick=true;
                                }
                            }
                            choosecount.setText(getString(R.string.newhanzi,reStudyHanzi.size()));
                            // Redraws the rows so each checkbox matches its Hanzi's reStudy flag.
                            adapter.notifyDataSetChanged();

                        }
                    });
                } else {
                    PlatSignatureWrapper.showDialog(NewHanZiActivity.this, "提示", "系统未注册授权，请注册正版软件", "确定", new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }

            }
        });
    }

    /**
     * Builds one Hanzi per provider row from the text, pyn, pindun, zucin and source columns, with
     * source stored as the path. It also sets the layout: list and manage button when rows exist,
     * otherwise the empty view with both mode buttons hidden.
     */
    public void getData() {
        Cursor c = getContentResolver().query(MyContentProvider.TABLE_EN, null, null, null, null);
        if (c != null && c.getCount()!=0){
            done.setVisibility(View.GONE);
            manager.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            // Replaces the list set up by the caller; the selection list is not touched here.
            dataList = new ArrayList<Hanzi>();
            while (c.moveToNext()) {
                String text = c.getString(c.getColumnIndex("text"));
                int pyn = c.getInt(c.getColumnIndex("pyn"));
                int pindun = c.getInt(c.getColumnIndex("pindun"));
                int zucin = c.getInt(c.getColumnIndex("zucin"));
                String source = c.getString(c.getColumnIndex("source"));
                Hanzi hanzi = new Hanzi();
                hanzi.setPath(source);
                hanzi.setText(text);
                hanzi.setPyn(pyn);
                hanzi.setPindun(pindun);
                hanzi.setZucin(zucin);
                dataList.add(hanzi);
            }
            c.close();
        }else {
            // A cursor with zero rows is still closed before the empty view is shown.
            if (c != null) c.close();
            content.setVisibility(View.GONE);
            done.setVisibility(View.GONE);
            manager.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
        }


    }

    public void moveBack(View v) {
        finish();
    }

    /**
     * Opens HandleWriteActivity with the current selection under the "hanzis" key; the listeners
     * keep this button disabled while the selection is empty.
     */
    public void jqtx(View v){
        Intent intent=new Intent(NewHanZiActivity.this,HandleWriteActivity.class);
        intent.putExtra("hanzis",reStudyHanzi);
        startActivity(intent);
    }

    /**
     * Same as jqtx, but opens WorkBookWriteActivity.
     */
    public void zybtx(View v){
        Intent intent=new Intent(NewHanZiActivity.this,WorkBookWriteActivity.class);
        intent.putExtra("hanzis",reStudyHanzi);
        startActivity(intent);
    }

    public void removeHanzi(View v){
        showDelDialog();
    }

    /**
     * Opens MyKBActivity and closes this screen, so going back does not return here.
     */
    public void goStudy(View v){
        startActivity(new Intent(NewHanZiActivity.this,MyKBActivity.class));
        finish();
    }

    /**
     * Enters manage mode by hiding the tapped button and both writing buttons and showing done and
     * remove; the type check makes a second call do nothing.
     */
    public void manager(View v) {
        if (type == 0) {
            type = 1;
            v.setVisibility(View.GONE);
            jqtx.setVisibility(View.GONE);
            zybtx.setVisibility(View.GONE);
            done.setVisibility(View.VISIBLE);
            removeHanzi.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Leaves manage mode with no check of the current type, restoring the normal button set.
     */
    public void done(View v) {
        type = 0;
        manager.setVisibility(View.VISIBLE);
        done.setVisibility(View.GONE);
        removeHanzi.setVisibility(View.GONE);
        jqtx.setVisibility(View.VISIBLE);
        zybtx.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Confirmation dialog with a custom layout: cancel just closes it, and confirm deletes every
     * selected character.
     */
    private void showDelDialog() {
        final AlertDialog delDialog = new AlertDialog.Builder(NewHanZiActivity.this, R.style.Theme_Transparent).create();
        View dg_view = LayoutInflater.from(NewHanZiActivity.this).inflate(R.layout.dialog_newhanzi_del, null);
        View btn_can = dg_view.findViewById(R.id.cancel);
        View btn_set = dg_view.findViewById(R.id.set);
        btn_can.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delDialog.cancel();
            }
        });

        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each selected character's rows are deleted from the provider by exact text
                // match, then the object is dropped from dataList through ArrayList.remove, which
                // removes the first element equal to it.
                for (int i=0;i<reStudyHanzi.size();i++){
                    // quotes in the text are doubled so they stay inside the SQL literal
                    getContentResolver().delete(MyContentProvider.TABLE_EN,"text = '"+String.valueOf(reStudyHanzi.get(i).getText()).replace("'","''")+"'",null);
                    dataList.remove(reStudyHanzi.get(i));
                }
                // Cleared only after the loop, because the loop indexes into this list.
                reStudyHanzi.clear();
                adapter.notifyDataSetChanged();
                zybtx.setEnabled(false);
                jqtx.setEnabled(false);
                removeHanzi.setEnabled(false);
                choosecount.setText(getString(R.string.newhanzi,reStudyHanzi.size()));
                // An emptied list gets the same layout as getData's no-data branch; otherwise the
                // manage-mode buttons stay as they are.
                if (dataList.size()==0){
                    content.setVisibility(View.GONE);
                    done.setVisibility(View.GONE);
                    manager.setVisibility(View.GONE);
                    nodata.setVisibility(View.VISIBLE);
                }else {
                    nodata.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                }
                delDialog.cancel();
            }
        });
        delDialog.setView(dg_view);
        // Together with the next line, this lets the dialog close only through its own two
        // buttons.
        delDialog.setCancelable(false);
        delDialog.setCanceledOnTouchOutside(false);
        delDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes only the search key; other keys get default handling,
                // and back cannot dismiss because the dialog is not cancelable.
                return keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
        delDialog.show();
    }


    /**
     * Row adapter backed directly by dataList, using the row position as the item id.
     */
    class ResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row's holder from its tag, so findViewById runs only when a row is
            // first inflated.
            ViewHold holder = null;
            View view = convertView;
            if (view == null) {
                holder = new ViewHold();
                view = LayoutInflater.from(NewHanZiActivity.this).inflate(R.layout.newhanzi_item, parent, false);
                holder.menu_check = view.findViewById(R.id.menu_check);
                holder.add_new_hanzi = view.findViewById(R.id.add_new_hanzi);
                holder.right_text= view.findViewById(R.id.right_text);
                holder.num=view.findViewById(R.id.num);
                view.setTag(holder);
            } else {
                holder = (ViewHold) view.getTag();
            }
            final Hanzi bean = dataList.get(position);
            // Shows a 1-based row number: position 0 is shown as "1".
            holder.num.setText((position+1)+"");

            // The old listener is detached before setting the state, or the recycled view's
            // listener would fire for the previous row's bean and change the selection.
            holder.menu_check.setOnCheckedChangeListener(null);
            holder.menu_check.setChecked(bean.isReStudy());
            holder.menu_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    bean.setReStudy(isChecked);
                    if (isChecked) {
                        reStudyHanzi.add(bean);
                        // Ticking the last unpicked row ticks all_check, whose listener rebuilds
                        // the selection from every row with the same result.
                        if (dataList.size()==reStudyHanzi.size()){
                            all_check.setChecked(true);
                        }
                    } else {
                        reStudyHanzi.remove(bean);
                        // This is cleared before all_check is unticked, so the all_check listener
                        // keeps the rows that are still selected instead of clearing them. With
                        // all_check already off no change comes, so the flag stays set.
                        isClick=!all_check.isChecked();
                        all_check.setChecked(false);
                    }
                    if (reStudyHanzi.size()==0){
                        jqtx.setEnabled(false);
                        zybtx.setEnabled(false);
                        removeHanzi.setEnabled(false);
                    }else {
                        jqtx.setEnabled(true);
                        zybtx.setEnabled(true);
                        removeHanzi.setEnabled(true);
                    }
                    choosecount.setText(getString(R.string.newhanzi,reStudyHanzi.size()));
                }
            });
            holder.right_text.setText(bean.getText());

            final ViewHold finalHolder = holder;
            // A tap anywhere on the row toggles its checkbox, so it goes through the same checkbox
            // listener.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalHolder.menu_check.setChecked(!finalHolder.menu_check.isChecked());
                }
            });

            return view;
        }

        class ViewHold {
            CheckBox menu_check;
            UITextView add_new_hanzi;
            TextView right_text;
            TextView num;
        }
    }

}
