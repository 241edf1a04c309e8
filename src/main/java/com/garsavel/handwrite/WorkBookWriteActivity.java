/*
 * Runs a timed dictation of the Hanzi list passed in the launching Intent. After a three-second
 * lead-in, each item is played through JwarEngine and given a countdown, and the activity then
 * moves to the next item or, on the last one, shows the submit button. One Handler drives the
 * timing: message 1 ticks the lead-in, message 0 ticks the per-item countdown and advances poi,
 * and message 2 resets the play icon. fillData loads the item at poi, sets the navigation buttons
 * and restarts the countdown, so changes of poi, order or interval take effect when it next runs.
 * The pause button, screen unlock, interval and order buttons, and submit all act on this shared
 * state.
 */
package com.garsavel.handwrite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsavel.engine.JwarEngine;
import com.garsavel.handwrite.bean.Hanzi;
import com.garsavel.handwrite.util.CommonUtil;
import com.garsavel.handwrite.util.Logger;
import com.garsavel.handwrite.view.UITextView;

import java.util.ArrayList;
import java.util.Collections;

public class WorkBookWriteActivity extends BaseActivity {
    /**
     * Items in the current dictation order; shuffled in place or replaced by the order dialog, and
     * passed to the result screen on submit.
     */
    private ArrayList<Hanzi> hanZis;
    /**
     * Separate copy of the list as received, used to restore the original order after shuffling.
     */
    private ArrayList<Hanzi> basehanZis;
    private TextView title;
    private TextView pageNum;
    private TextView countdown;
    private ProgressBar time;
    private int choosePoi;
    /**
     * Index into hanZis of the item being dictated; moved by the countdown and by the prev and
     * next buttons.
     */
    private int poi;

    /**
     * Set from the current item's text length in fillData; a value over 1 selects the longer
     * countdown.
     */
    private int max = 4;//当前词语的字数

    int djs;//当前字剩余的倒计时秒数

    /**
     * Lead-in seconds before the first item; decremented by message 1.
     */
    int countDown = 3;

    /**
     * Full length of the current countdown and the progress bar maximum, so progress is maxTime -
     * djs.
     */
    private int maxTime;

    /**
     * Whether the speak button is in its playing state; toggled by the speak button and set true
     * whenever an item loads.
     */
    boolean isPlay;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick takes a second off djs and reschedules itself. When it runs out, the last
            // item stops and reveals submit without submitting, and any other item advances poi
            // and reloads through fillData, which starts a fresh countdown.
            if (msg.what == 0) {
                djs--;
                if (djs < 1) {
                    mHandler.removeMessages(0);
                    if (poi == hanZis.size() - 1) {//最后一位
                        next.setVisibility(View.GONE);
                        submit.setVisibility(View.VISIBLE);
                        mHandler.sendEmptyMessage(2);
                    } else {
                        next.setVisibility(View.VISIBLE);
                        submit.setVisibility(View.GONE);
                        poi++;
                        fillData();
                    }
                } else {
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
                // With maxTime 36 and the first tick sent immediately from fillData, djs drops to
                // 35 and the bar shows 1 at once; it reaches 36 when djs hits 0.
                time.setProgress(maxTime - djs);
            } else if (msg.what == 1) {
                countDown--;
                if (countDown < 1) {
                    tips.setVisibility(View.GONE);
                    initData();
                } else {
                    countdown.setText("" + countDown);
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                }
            } else if (msg.what == 2) {
                Log.e("进度", time.getProgress() + "--" + (time.getMax() == maxTime));
                // The icon is only reset when the bar's maximum still matches the current
                // countdown length.
                if (time.getMax() == maxTime) {
                    //如果完了把播放按钮置后
                    speak.setBackgroundResource(R.drawable.icon_piay);
                }
            }
        }
    };
    View tips;
    Button submit;
    Button next;
    Button prev;
    /**
     * Interval passed to JwarEngine.playVoice and used to size each countdown; changed by the
     * interval button.
     */
    long waitTime = 3 * 1000;//默认3秒
    UITextView interval;
    UITextView mode;
    ImageButton speak;

    SharedPreferences sp;

    /**
     * Static, so it holds the receiver from the most recent onCreate; unregistered in onDestroy.
     */
    public static ScreenStatusReceiver screenStatusReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handwrite_workbook);
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            hanZis = intent.getParcelableArrayListExtra("hanzis");
            basehanZis = new ArrayList<Hanzi>(hanZis);
            title.setText("作业本听写");
            isPlay = true;
            // The first item is not loaded here; it waits for the lead-in handled by message 1.
            JwarEngine.getInstance().count = 3;
            countDown = 3;
            mHandler.sendEmptyMessageDelayed(1, 1000);
        }
        screenStatusReceiver = new ScreenStatusReceiver(this);
        //注册监听事件
        screenStatusReceiver.begin(new ScreenStatusReceiver.ScreenStateListener() {
            @Override
            public void onScreenOn() {

                Log.e("屏幕亮屏", "--");
            }

            @Override
            public void onScreenOff() {
                Log.e("屏幕息屏", "--");
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onUserPresent() {
                Log.e("屏幕解锁", "--");
                // On unlock, if the guard passes and this screen is on top, playback and the
                // countdown resume as with the speak button, even if the user had paused before
                // locking.
                if (CommonUtil.isFastClick()) {
                    if (CommonUtil.isTopActivity(WorkBookWriteActivity.this, "WorkBookWriteActivity")) {
                        isPlay = true;
                        speak.setBackgroundResource(R.drawable.icon_stop);
                        JwarEngine.getInstance().starVoice();
                        mHandler.removeMessages(0);
                        mHandler.sendEmptyMessageDelayed(0, 600);
                    }
                }
            }
        });

    }

    /**
     * Restarts from the first item; used after the lead-in and after the order changes.
     */
    private void initData() {
        poi = 0;
        fillData();
    }

    private void initView() {
        title = findViewById(R.id.title);
        tips = findViewById(R.id.tips);
        countdown = findViewById(R.id.countdown);
        next = findViewById(R.id.next);
        prev = findViewById(R.id.prev);
        submit = findViewById(R.id.submit);
        prev.setEnabled(false);
        interval = findViewById(R.id.interval);
        mode = findViewById(R.id.mode);
        pageNum = findViewById(R.id.page);
        time = findViewById(R.id.time);
        speak = findViewById(R.id.speak);
        sp = getSharedPreferences("record", Context.MODE_PRIVATE);
    }


    /**
     * Loads the item at poi: updates the page label, enables prev only past the first item, swaps
     * next for submit on the last, plays the item's audio and resets the countdown. The handler is
     * also handed to playVoice.
     */
    private void fillData() {
        choosePoi = 0;
        pageNum.setText((poi + 1) + "/" + hanZis.size());
        if (hanZis.size() > 0) {
            Hanzi hanzi = hanZis.get(poi);
            if (poi <= 0) {
                poi = 0;
                prev.setEnabled(false);
            } else {
                prev.setEnabled(true);
            }
            if (poi >= hanZis.size() - 1) {
                poi = hanZis.size() - 1;
                next.setVisibility(View.GONE);
                submit.setVisibility(View.VISIBLE);
            } else {
                next.setEnabled(true);
                next.setVisibility(View.VISIBLE);
                submit.setVisibility(View.GONE);
            }
            max = hanzi.getText().length();

            JwarEngine.getInstance().playVoice(this, mHandler, JwarEngine.TOP_CLASSIFY_MP3, hanzi, hanzi.getPyn(), 1, waitTime);
        }

        // Dropping pending ticks before the new countdown keeps a single tick chain running.
        mHandler.removeMessages(0);
        //多字词语的倒计时更长
        if (max > 1) {
            // With the default 3 s interval a word gets (3 + 6) * 4 = 36 seconds and a single
            // character (3 + 6) * 3 = 27; with 5 s a word gets 44.
            djs = ((((int) (waitTime / 1000)) + 6) * 4);
        } else {
            djs = ((((int) (waitTime / 1000)) + 6) * 3);
        }

        maxTime = djs;
        Logger.getLogger().d("maxTime=" + maxTime);
        time.setMax(maxTime);

        isPlay = true;
        speak.setBackgroundResource(R.drawable.icon_stop);
        // Sent without delay, so the first tick lands right after loading.
        mHandler.sendEmptyMessage(0);
    }

    /**
     * 点击顶部返回键的方法
     */
    public void moveBack(View view) {
        showExitDialog();
    }

    public void onClick(View v) {
        int id = v.getId();
        // Clicks act only when CommonUtil.isFastClick() returns true.
        if (CommonUtil.isFastClick()) {
            if (id == R.id.submit) {

                //先停掉本地播放
                JwarEngine.getInstance().stopVoice();
                //倒计时
                mHandler.removeMessages(0);
                isPlay = false;
                speak.setBackgroundResource(R.drawable.icon_piay);

                Intent intent = new Intent(this, WorkBookResultActivity.class);
                // The list goes in its current order, shuffled or not.
                intent.putExtra("result", hanZis);
                startActivity(intent);
                finish();
            } else if (id == R.id.prev) {
                // fillData sets the button states for the new index: prev is disabled on the first
                // item and next is hidden on the last.
                poi--;
                fillData();
            } else if (id == R.id.next) {
                poi++;
                fillData();
            } else if (id == R.id.speak) {
                // Pausing stops the voice and drops pending ticks so djs freezes; resuming
                // restarts the engine and the tick chain after 600 ms, continuing from the
                // remaining djs.
                if (isPlay) {
                    isPlay = false;
                    speak.setBackgroundResource(R.drawable.icon_piay);
                    JwarEngine.getInstance().stopVoice();
                    mHandler.removeMessages(0);
                } else {
                    isPlay = true;
                    speak.setBackgroundResource(R.drawable.icon_stop);
                    mHandler.removeMessages(0);
                    JwarEngine.getInstance().starVoice();
                    mHandler.sendEmptyMessageDelayed(0, 600);
                }
            } else if (id == R.id.interval) {
                // Cycles 3S to 5S to 2S and back. The new waitTime is only read at the next
                // fillData, so the current item keeps its countdown.
                String inter = interval.getText().toString();
                if ("3S".equals(inter)) {
                    interval.setText("5S");
                    waitTime = 5 * 1000;
                } else if ("5S".equals(inter)) {
                    interval.setText("2S");
                    waitTime = 2 * 1000;
                } else if ("2S".equals(inter)) {
                    interval.setText("3S");
                    waitTime = 3 * 1000;
                }
            } else if (id == R.id.mode) {
                showModeDialog(mode.getText().toString());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set to 3 here and in onCreate, and to 0 in onStop.
        JwarEngine.getInstance().count = 3;
    }

    //Called when you are no longer visible to the user.
    @Override
    protected void onStop() {
        super.onStop();
        JwarEngine.getInstance().stopVoice();
        JwarEngine.getInstance().count = 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to the same confirmation as the top back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //退出对话框
    private void showExitDialog() {

        // Non-cancellable dialog: the cancel-id button is relabelled to quit and finishes the
        // activity, while the set-id button only dismisses it and dictation keeps running.
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.Theme_Transparent).create();

        View root = LayoutInflater.from(this).inflate(R.layout.dialog_newhanzi_del, null);
        TextView text2 = root.findViewById(R.id.text2);
        text2.setText("听写还未结束，确认退出听写吗？");
        alertDialog.setView(root);

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        Button cancel = root.findViewById(R.id.cancel);
        cancel.setText("退出听写");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                finish();
            }
        });
        Button set = root.findViewById(R.id.set);
        set.setText("继续听写");
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The search key is consumed so it cannot act while the dialog is open.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        // Showing a dialog on a destroyed activity fails, so it is skipped in that case.
        if (!isDestroyed()) {
            alertDialog.show();
        }

    }

    //顺序随机对话框
    private void showModeDialog(final String text) {

        // Same layout as the exit dialog, but here the cancel-id button continues, and the set-id
        // button changes the order and restarts from the first item.
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.Theme_Transparent).create();

        View root = LayoutInflater.from(this).inflate(R.layout.dialog_newhanzi_del, null);
        TextView text2 = root.findViewById(R.id.text2);
        text2.setText("若更改听写顺序需要重新开始，确认更改吗？");
        alertDialog.setView(root);

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        Button cancel = root.findViewById(R.id.cancel);
        cancel.setText("继续听写");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        TextView set = root.findViewById(R.id.set);
        set.setText("重新开始");
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                // text is the mode label at the time the dialog opened. "顺序" shuffles hanZis in
                // place; any other value rebuilds it from basehanZis in the original order.
                if (text.equals("顺序")) {
                    mode.setText("随机");
                    Collections.shuffle(hanZis);
                } else {
                    mode.setText("顺序");
                    // Clearing affects only the list hanZis currently refers to, which is never
                    // basehanZis, so the saved order survives.
                    hanZis.clear();
                    hanZis = new ArrayList<Hanzi>(basehanZis);
                }
                // initData reloads item 0 with a fresh countdown in the new order.
                initData();
            }
        });

        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        if (!isDestroyed()) {
            alertDialog.show();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears all three message kinds so no tick or lead-in reaches the handler after
        // destruction, then detaches the screen listener.
        JwarEngine.getInstance().stopVoice();
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        screenStatusReceiver.unregisterListener();
    }
}
