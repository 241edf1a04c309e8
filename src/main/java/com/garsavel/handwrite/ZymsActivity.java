/*
 * Shows the units of a book file as an expandable list where the user picks characters and words,
 * then hands the picked entries to one of two writing screens. After the platform signature check
 * passes, the path from the launch intent is opened with JwarEngine. Each unit's entries are
 * sorted into three Catalog lists by their type string. MenuAdapter draws one row per unit with a
 * grid per list, and HanZiAdapter draws one checkbox per entry. Both adapters and every checkbox
 * listener share checkedHanzis, mTotalCount, the count text and the two action buttons. The
 * storage permission flow may open the book a second time once access is granted.
 */
package com.garsavel.handwrite;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jht.engine.platsign.PlatSignatureWrapper;
import com.garsavel.engine.JwarEngine;
import com.garsavel.handwrite.bean.Catalog;
import com.garsavel.handwrite.bean.Hanzi;
import com.garsavel.handwrite.util.CommonUtil;
import com.garsavel.handwrite.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * ZymsActivityPermissionsDispatcher calls the methods annotated below for the
 * READ_EXTERNAL_STORAGE permission.
 */
@RuntimePermissions
public class ZymsActivity extends BaseActivity {
    private ListView mListView;
    MenuAdapter menuAdapter;
    /**
     * Entries the user has selected across all units, in selection order. The contains checks
     * before each add keep it free of duplicates, as judged by Hanzi equality through
     * List.contains. It is passed as is to the writing screens.
     */
    private ArrayList<Hanzi> checkedHanzis;
    /**
     * One Catalog per unit, rebuilt by openJwar. While it is empty, onCreateAction treats the book
     * as not yet read.
     */
    List<Catalog> catalogList;
    /**
     * Number of entries of the three kept types over all units, shown as the second number of the
     * count text.
     */
    int mTotalCount;
    TextView title;
    /**
     * Book path taken from the "StartArgs" extra. It stays null until the signature check has
     * passed.
     */
    private String mPath;
    private PlatSignatureWrapper mPlatformSignature;
    /**
     * Each selection change enables both action buttons when checkedHanzis has entries and
     * disables them when it is empty.
     */
    Button jqtx;
    Button zybtx;
    TextView checkcount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zyms);
        mListView = findViewById(R.id.list);
        title = findViewById(R.id.title);
        jqtx = findViewById(R.id.jqtx);
        zybtx = findViewById(R.id.zybtx);
        checkcount = findViewById(R.id.checkcount);
        catalogList = new ArrayList<>();
        checkedHanzis = new ArrayList<>();
        menuAdapter = new MenuAdapter();
        mPlatformSignature = new PlatSignatureWrapper(this);
        // The callback's argument decides the flow: true reads the path and opens the book, and
        // false shows a dialog whose button closes this screen.
        mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
            @Override
            public void onError(boolean b) {
                if (b) {
                    mPath = getIntent().getStringExtra("StartArgs");
                    openJwar();
                } else {
                    PlatSignatureWrapper.showDialog(ZymsActivity.this, "提示", "系统未注册授权，请注册正版软件", "确定", new Runnable() {
                        @Override
                        public void run() {
                            ZymsActivity.this.finish();
                        }
                    });
                }
            }
        });
        // The storage permission request runs alongside the verification callback. openJwar does
        // not wait for its result; onCreateAction opens the book again once it is granted.
        ZymsActivityPermissionsDispatcher.onCreateActionWithPermissionCheck(ZymsActivity.this);

    }

    /***
     * 获取运行时权限成功
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    void onCreateAction() {
        // A book that was opened before the grant could not be read then: it is read again now.
        if (mPath != null && catalogList.isEmpty()) {
            // If openJwar found no unit index before the grant, catalogList is still empty, so
            // this retry runs.
            openJwar();
        }
    }

    /**
     * No action is taken on a refusal, whether permanent or one-time; the list stays as openJwar
     * left it.
     */
    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE)
    void onPermissionNeverAskAgain() {
    }

    /**
     * Same as the permanent refusal: nothing is shown.
     */
    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE)
    void onPermissionDenied() {
    }


    /**
     * Reads the book at mPath and rebuilds catalogList, then updates the list, the count text and
     * the title. Item 0 of the ZICI class is the unit index; its "list" gives each unit's name and
     * page number "pn". Each page number is turned into the item index of that unit's entry list.
     * Nothing changes when JwarEngine.open returns false.
     */
    private void openJwar() {
        JwarEngine jwarEngine = JwarEngine.getInstance();
        Log.e("zzj","path="+mPath);
        if (jwarEngine.open(mPath)) {
            int zicisize = jwarEngine.getItemTotal(JwarEngine.TOP_CLASSIFY_ZICI);
            int pageOddEvenAttr = jwarEngine.getPageOddEvenAttr();
            // Page attribute 1 marks a book whose pages start on an odd number; it changes how a
            // page number maps to an item index below.
            boolean isOddStart= pageOddEvenAttr==1;
            catalogList.clear();
            JSONObject unitsObject = jwarEngine.getItemObject(JwarEngine.TOP_CLASSIFY_ZICI, 0);
            Log.e("zzj","unitsObject="+unitsObject+",size="+zicisize);
            if (unitsObject != null) {
                JSONArray units = unitsObject.optJSONArray("list");
                for (int i = 0; i < units.length(); i++) {
                    Catalog catalog = new Catalog();
                    JSONObject jsonObject = units.optJSONObject(i);
                    catalog.setUnit(jsonObject.optString("name"));

                    int unitItem;
                    // Worked numbers: with an odd start, pn 5 and pn 6 both give (pn+1)/2 = 3.
                    // Otherwise pn 5 gives 5/2+1 = 3 and pn 6 gives 4. Integer division maps two
                    // pages to one item.
                    if(isOddStart){
                        unitItem = (jsonObject.optInt("pn") + 1) / 2;
                    }else{
                        unitItem = (jsonObject.optInt("pn")) / 2 + 1;
                    }
                    List<Hanzi> recoghanzis = new ArrayList<>();
                    List<Hanzi> writehanzis = new ArrayList<>();
                    List<Hanzi> ciyuhanzis = new ArrayList<>();
                    JSONObject unitObject = jwarEngine.getItemObject(JwarEngine.TOP_CLASSIFY_ZICI,unitItem);
                    // A unit whose entry item is missing still gets a Catalog, with three empty
                    // lists.
                    if (unitObject != null) {
                        JSONArray jsonArray = unitObject.optJSONArray("list");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject entryObject = jsonArray.optJSONObject(j);
                            String type = entryObject.optString("type");
                            Hanzi hanzi = new Hanzi();
                            String text = entryObject.optString("text");
                            int pyn = entryObject.optInt("pyn");
                            int pindun = entryObject.optInt("pindun");
                            int zucin = entryObject.optInt("zucin");
                            hanzi.setPindun(pindun);
                            hanzi.setPyn(pyn);
                            hanzi.setZucin(zucin);
                            hanzi.setText(text);
                            hanzi.setType(type);
                            hanzi.setPath(mPath);
                            // Entries are filed by their type string. An entry of any other type
                            // is dropped and is not counted in mTotalCount.
                            if ("识字".equals(type)) {
                                recoghanzis.add(hanzi);
                                mTotalCount = mTotalCount + 1;
                            } else if ("写字".equals(type)) {
                                writehanzis.add(hanzi);
                                mTotalCount = mTotalCount + 1;
                            }
                            if ("词语".equals(type)) {
                                ciyuhanzis.add(hanzi);
                                mTotalCount = mTotalCount + 1;
                            }
                        }
                    }
                    catalog.setCiyuHanzis(ciyuhanzis);
                    catalog.setRecogHanzis(recoghanzis);
                    catalog.setWriteHanzis(writehanzis);
                    // Only the first unit starts expanded.
                    if (i == 0) {
                        catalog.setExpand(true);
                    }
                    catalogList.add(catalog);
                }
            }
            // The view updates are posted with runOnUiThread, so they run on the main thread
            // whichever thread openJwar is called on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A fresh load starts with an empty selection, so the count text reads 0 of
                    // the total.
                    checkedHanzis.clear();
                    checkcount.setText(getString(R.string.checkedcount, 0, mTotalCount));
                    mListView.setAdapter(menuAdapter);
                    // The title is built from the file name alone; File.getName drops the
                    // directory part.
                    File file = new File(mPath);
                    String name = file.getName();
                    int indexOf = name.indexOf("JWAR");
                    int isbnindexOf = name.indexOf("_ISBN");
                    // The title is cut at whichever marker comes first, as long as "_ISBN" is
                    // present. For example, "Math_ISBN978JWAR.x" gives "Math" and "MathJWAR.x"
                    // gives "Math". A name without "JWAR" is cut at "_ISBN" or kept whole.
                    if (indexOf == -1) indexOf = name.length();
                    indexOf = indexOf>isbnindexOf && isbnindexOf!=-1?isbnindexOf:indexOf;
                    title.setText(name.substring(0, indexOf));
                }
            });

        }
    }

    /**
     * Draws one row per Catalog: the unit name, the unit and category checkboxes, the expand
     * state, and up to three grids of entries. Rows are recycled, so every box, grid and listener
     * is reset from the Catalog on each bind.
     */
    class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return catalogList.size();
        }

        @Override
        public Object getItem(int position) {
            return catalogList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MenuAdapter.ViewHold holder;
            // View lookups run once per inflated row and are kept in the row's tag for reuse.
            if (null == convertView) {
                holder = new MenuAdapter.ViewHold();

                convertView = LayoutInflater.from(ZymsActivity.this).inflate(R.layout.menu_layout, parent, false);

                holder.menu_check = convertView.findViewById(R.id.menu_check);
                holder.details_recog_check = convertView.findViewById(R.id.details_recog_check);
                holder.details_write_check = convertView.findViewById(R.id.details_write_check);
                holder.details_ciyu_check = convertView.findViewById(R.id.details_ciyu_check);

                holder.details_ciyu_grid = convertView.findViewById(R.id.details_ciyu_grid);
                holder.details_write_grid = convertView.findViewById(R.id.details_write_grid);
                holder.details_recog_grid = convertView.findViewById(R.id.details_recog_grid);

                holder.folder = convertView.findViewById(R.id.folder);
                holder.unit_folder = convertView.findViewById(R.id.unit_folder);
                holder.details = convertView.findViewById(R.id.details);
                holder.details_recog = convertView.findViewById(R.id.details_recog);
                holder.details_write = convertView.findViewById(R.id.details_write);
                holder.details_ciyu = convertView.findViewById(R.id.details_ciyu);

                holder.unit = convertView.findViewById(R.id.unit);
                holder.menu = convertView.findViewById(R.id.menu);
                convertView.setTag(holder);
            } else {
                holder = (MenuAdapter.ViewHold) convertView.getTag();
            }//end else
            // The listeners set below capture this row's catalog and holder, so they act on the
            // unit bound to the row most recently.
            final Catalog catalog = catalogList.get(position);
            Logger.getLogger().d("Catalog:" + catalog);

            holder.unit.setText(catalog.getUnit());
            // Listeners are detached before the boxes are set from the Catalog. Otherwise, setting
            // a recycled row's boxes would fire the previous unit's listeners and change
            // checkedHanzis.
            holder.menu_check.setOnCheckedChangeListener(null);
            holder.details_recog_check.setOnCheckedChangeListener(null);
            holder.details_write_check.setOnCheckedChangeListener(null);
            holder.details_ciyu_check.setOnCheckedChangeListener(null);
            holder.menu_check.setChecked(catalog.isAllCheck());
            holder.details_recog_check.setChecked(catalog.isAllRecogCheck());
            holder.details_write_check.setChecked(catalog.isAllWriteCheck());
            holder.details_ciyu_check.setChecked(catalog.isAllCiyuCheck());
            // The expand state is kept in the Catalog, not the row, so a recycled row shows the
            // state of the unit it now draws.
            if (catalog.isExpand()) {
                holder.folder.setBackgroundResource(R.drawable.icon_xiala1);
                holder.details.setVisibility(View.VISIBLE);
            } else {
                holder.folder.setBackgroundResource(R.drawable.icon_xiala);
                holder.details.setVisibility(View.GONE);
            }

            //识字 字符
            if (catalog.getRecogHanzis().size()>0) {
                holder.details_recog.setVisibility(View.VISIBLE);

                // The grid height is set from the entry count at 14 entries per row. For example,
                // 20 entries give 20/14+1 = 2 rows of the y48 dimension, and 14 entries also give
                // 2 rows.
                ViewGroup.LayoutParams params = holder.details_recog_grid.getLayoutParams();
                //设置控件的高度
                params.height = (catalog.getRecogHanzis().size()/14+1)*getResources().getDimensionPixelOffset(R.dimen.y48);
                holder.details_recog_grid.setLayoutParams(params);

                // A new HanZiAdapter is made on every bind. Its last argument (0, 1 or 2 for the
                // three lists) tells it which category flag to clear when an entry is unchecked.
                holder.details_recog_grid.setAdapter(new HanZiAdapter(catalog.getRecogHanzis(), false, catalog, 0));
            } else {
                holder.details_recog.setVisibility(View.GONE);
            }

            //写字 字符
            if (catalog.getWriteHanzis().size() > 0) {
                holder.details_write.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = holder.details_write_grid.getLayoutParams();
                //设置控件的高度
                params.height = (catalog.getWriteHanzis().size()/14+1)*getResources().getDimensionPixelOffset(R.dimen.y48);
                holder.details_write_grid.setLayoutParams(params);
                holder.details_write_grid.setAdapter(new HanZiAdapter(catalog.getWriteHanzis(), false, catalog, 1));
            } else {
                holder.details_write.setVisibility(View.GONE);
            }

            //词语
            if (catalog.getCiyuHanzis().size() > 0) {
                holder.details_ciyu.setVisibility(View.VISIBLE);

                // Word grids use 7 entries per row of the y40 dimension: 7 words give 7/7+1 = 2
                // rows, and 6 words give 1.
                ViewGroup.LayoutParams params = holder.details_ciyu_grid.getLayoutParams();
                //设置控件的高度
                params.height = (catalog.getCiyuHanzis().size()/7+1)*getResources().getDimensionPixelOffset(R.dimen.y40);
                holder.details_ciyu_grid.setLayoutParams(params);

                holder.details_ciyu_grid.setAdapter(new HanZiAdapter(catalog.getCiyuHanzis(), true, catalog, 2));
            } else {
                holder.details_ciyu.setVisibility(View.GONE);
            }

            // Checking the unit box sets all four Catalog flags, then sets the three category
            // boxes. Their listeners, attached below, update each entry and checkedHanzis. A
            // category box already in the target state does not fire, so its entries keep their
            // current state.
            holder.menu_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    Logger.getLogger().d("menu_check:" + b + position);
                    //单元全选框
                    catalog.setAllCheck(b);
                    catalog.setAllRecogCheck(b);
                    catalog.setAllWriteCheck(b);
                    catalog.setAllCiyuCheck(b);
                    if (b) {
                        holder.details_recog_check.setChecked(true);
                        holder.details_write_check.setChecked(true);
                        holder.details_ciyu_check.setChecked(true);
                    } else {
                        holder.details_recog_check.setChecked(false);
                        holder.details_write_check.setChecked(false);
                        holder.details_ciyu_check.setChecked(false);
                    }
                }
            });

            // Checking a category box checks all of its entries and adds the missing ones to
            // checkedHanzis. Unchecking removes them and also unchecks the unit box; the unit
            // box's listener then runs if that box was checked.
            holder.details_recog_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    Logger.getLogger().d("recog_check:" + b);
                    catalog.setAllRecogCheck(b);
                    if (!b) {
                        holder.menu_check.setChecked(false);
                    }
                    List<Hanzi> recoghanzis = catalog.getRecogHanzis();
                    for (int i = 0; i < recoghanzis.size(); i++) {
                        Hanzi hanzi = recoghanzis.get(i);
                        hanzi.setChecked(b);
                        if (b) {
                            if (!checkedHanzis.contains(hanzi)) {
                                checkedHanzis.add(hanzi);
                            }
                        } else {
                            checkedHanzis.remove(hanzi);
                        }
                    }
                    if (checkedHanzis.size() > 0) {
                        jqtx.setEnabled(true);
                        zybtx.setEnabled(true);
                    } else {
                        jqtx.setEnabled(false);
                        zybtx.setEnabled(false);
                    }
                    checkcount.setText(getString(R.string.checkedcount, checkedHanzis.size(), mTotalCount));
                    // The grid adapter is refreshed so the entry boxes show the new state. A
                    // failure here is only printed.
                    try {
                        HanZiAdapter adapter = (HanZiAdapter) holder.details_recog_grid.getAdapter();

                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Same steps as the box above, applied to the write list and its grid.
            holder.details_write_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    Logger.getLogger().d("write_check:" + b);
                    catalog.setAllWriteCheck(b);
                    if (!b) {
                        holder.menu_check.setChecked(false);
                    }
                    List<Hanzi> writehanzis = catalog.getWriteHanzis();
                    for (int i = 0; i < writehanzis.size(); i++) {
                        Hanzi hanzi = writehanzis.get(i);
                        hanzi.setChecked(b);
                        if (b) {
                            if (!checkedHanzis.contains(hanzi)) {
                                checkedHanzis.add(hanzi);
                            }
                        } else {
                            checkedHanzis.remove(hanzi);
                        }
                    }
                    if (checkedHanzis.size() > 0) {
                        jqtx.setEnabled(true);
                        zybtx.setEnabled(true);
                    } else {
                        jqtx.setEnabled(false);
                        zybtx.setEnabled(false);
                    }
                    checkcount.setText(getString(R.string.checkedcount, checkedHanzis.size(), mTotalCount));
                    try {
                        HanZiAdapter adapter = (HanZiAdapter) holder.details_write_grid.getAdapter();
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Same steps again, applied to the word list and its grid.
            holder.details_ciyu_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    Logger.getLogger().d("ciyu_check:" + b);
                    catalog.setAllCiyuCheck(b);
                    if (!b) {
                        holder.menu_check.setChecked(false);
                    }
                    List<Hanzi> ciyuhanzis = catalog.getCiyuHanzis();
                    for (int i = 0; i < ciyuhanzis.size(); i++) {
                        Hanzi hanzi = ciyuhanzis.get(i);
                        hanzi.setChecked(b);
                        if (b) {
                            if (!checkedHanzis.contains(hanzi)) {
                                checkedHanzis.add(hanzi);
                            }
                        } else {
                            checkedHanzis.remove(hanzi);
                        }
                    }
                    if (checkedHanzis.size() > 0) {
                        jqtx.setEnabled(true);
                        zybtx.setEnabled(true);
                    } else {
                        jqtx.setEnabled(false);
                        zybtx.setEnabled(false);
                    }
                    checkcount.setText(getString(R.string.checkedcount, checkedHanzis.size(), mTotalCount));
                    try {
                        HanZiAdapter adapter = (HanZiAdapter) holder.details_ciyu_grid.getAdapter();
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Tapping the unit header flips its expand state. Opening also scrolls the list to
            // this unit's row.
            holder.unit_folder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (catalog.isExpand()) {
                        holder.folder.setBackgroundResource(R.drawable.icon_xiala);
                        holder.details.setVisibility(View.GONE);
                        catalog.setExpand(false);
                    } else {
                        holder.folder.setBackgroundResource(R.drawable.icon_xiala1);
                        holder.details.setVisibility(View.VISIBLE);
                        catalog.setExpand(true);
                        // Rebinds the rows: grids bound while their unit was closed were never laid out.
                        menuAdapter.notifyDataSetChanged();
                        mListView.setSelection(position);
                    }
                }
            });

            return convertView;
        }//end getView()

        class ViewHold {
            TextView unit;
            CheckBox menu_check;
            CheckBox details_recog_check;
            CheckBox details_write_check;
            CheckBox details_ciyu_check;
            GridView details_recog_grid;
            GridView details_write_grid;
            GridView details_ciyu_grid;
            View folder;
            View unit_folder;
            View details;
            View details_recog;
            View details_write;
            View details_ciyu;
            View menu;
        }
    }

    /**
     * Draws one checkbox per entry of one list. It inflates the word layout when isCiyu is true
     * and the character layout otherwise. Catalog and type let an unchecked entry clear the
     * matching unit and category flags.
     */
    class HanZiAdapter extends BaseAdapter {
        List<Hanzi> hanZiList;
        boolean isCiyu;
        Catalog catalog;
        int type;

        public HanZiAdapter(List<Hanzi> hanZiList, boolean isCiyu, Catalog catalog, int type) {
            this.hanZiList = hanZiList;
            this.isCiyu = isCiyu;
            this.catalog = catalog;
            this.type = type;
        }

        @Override
        public int getCount() {
            return hanZiList.size();
        }

        @Override
        public Object getItem(int position) {
            return hanZiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHold holder;
            if (null == convertView) {
                holder = new ViewHold();
                // Recycled cells come from the same grid, whose adapter always has the same
                // isCiyu, so the layout chosen here stays correct.
                if (isCiyu) {
                    convertView = LayoutInflater.from(ZymsActivity.this).inflate(R.layout.grid_ciyu_item, parent, false);
                } else {
                    convertView = LayoutInflater.from(ZymsActivity.this).inflate(R.layout.grid_zi_item, parent, false);
                }

                holder.checkhanzi = convertView.findViewById(R.id.checkhanzi);
                convertView.setTag(holder);
            } else {
                holder = (ViewHold) convertView.getTag();
            }//end else

            final Hanzi hanzi = hanZiList.get(position);
            holder.checkhanzi.setText(hanzi.getText());
            // The previous listener is detached first. On a recycled cell, it belongs to another
            // entry and would fire here.
            holder.checkhanzi.setOnCheckedChangeListener(null);
            holder.checkhanzi.setChecked(hanzi.isChecked());
            // Checking adds the entry to checkedHanzis once. Unchecking removes it, clears the
            // unit flag and the category flag chosen by type, and rebinds the unit rows so their
            // boxes show unchecked. Checking every entry one by one does not set those flags back
            // to true.
            holder.checkhanzi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    hanzi.setChecked(b);
                    if (b) {
                        if (!checkedHanzis.contains(hanzi)) {
                            checkedHanzis.add(hanzi);
                        }
                    } else {
                        checkedHanzis.remove(hanzi);
                        catalog.setAllCheck(false);
                        switch (type) {
                            case 0:
                                catalog.setAllRecogCheck(false);
                                break;
                            case 1:
                                catalog.setAllWriteCheck(false);
                                break;
                            case 2:
                                catalog.setAllCiyuCheck(false);
                                break;
                        }
                        // Rebinding resets the unit and category boxes with their listeners
                        // detached, so those listeners do not run and undo the selection.
                        menuAdapter.notifyDataSetChanged();
                    }
                    if (checkedHanzis.size() > 0) {
                        jqtx.setEnabled(true);
                        zybtx.setEnabled(true);
                    } else {
                        jqtx.setEnabled(false);
                        zybtx.setEnabled(false);
                    }
                    checkcount.setText(getString(R.string.checkedcount, checkedHanzis.size(), mTotalCount));
                }
            });
            return convertView;
        }

        class ViewHold {
            CheckBox checkhanzi;
        }
    }


    /**
     * Starts HandleWriteActivity with the selected entries, only when CommonUtil.isFastClick
     * returns true. The ArrayList goes into the intent as a Serializable extra under "hanzis".
     */
    public void jqtx(View view) {
        if (CommonUtil.isFastClick()) {
            Intent intent = new Intent(ZymsActivity.this,HandleWriteActivity.class);
            intent.putExtra("hanzis",checkedHanzis);
            startActivity(intent);
        }
    }

    /**
     * Same as jqtx, but opens WorkBookWriteActivity.
     */
    public void zybtx(View view) {
        if (CommonUtil.isFastClick()) {
            Intent intent = new Intent(ZymsActivity.this,WorkBookWriteActivity.class);
            intent.putExtra("hanzis",checkedHanzis);
            startActivity(intent);
        }
    }
    /**
     * Forwards the result to the dispatcher, so a grant reaches onCreateAction and a refusal
     * reaches one of the two refusal methods.
     */
    @SuppressLint("NeedOnRequestPermissionsResult")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ZymsActivityPermissionsDispatcher.onRequestPermissionsResult(ZymsActivity.this, requestCode, grantResults);
    }

    public void moveBack(View view) {
        finish();
    }
}
