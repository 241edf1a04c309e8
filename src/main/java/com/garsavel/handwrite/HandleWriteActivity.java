/*
 * Runs a timed dictation drill over the Hanzi list passed in the intent. For the word at index poi
 * it plays audio through JwarEngine and starts a per-second countdown on mHandler. The user fills
 * up to four answer slots by writing on ExamStrokeViewRoot and tapping one of five recognised
 * candidates. A word is graded when the countdown reaches zero or submit is tapped. isRight
 * colours the slots, stores the answer on the Hanzi and the right or wrong count is bumped. Next
 * loads the following word through fillData, and done hands list and counts to ResultActivity.
 */
package com.garsavel.handwrite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garsavel.engine.JwarEngine;
import com.garsavel.handwrite.bean.Hanzi;
import com.garsavel.handwrite.util.CommonUtil;
import com.garsavel.handwrite.util.Logger;
import com.garsavel.handwrite.view.ExamStrokeViewRoot;
import com.garsavel.handwrite.view.UITextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jxw.ime.handlewrite.HandleWriteGetStrCallBack;

/**
 * Receives recogniser results from the handwriting pad, slot changes from the radio group and
 * completion events from MusicPlayer.
 */
public class HandleWriteActivity extends BaseActivity implements HandleWriteGetStrCallBack, RadioGroup.OnCheckedChangeListener, MusicPlayer.OnCompletionListener {
    ExamStrokeViewRoot examStrokeViewRoot;
    private ImageView result;
    private TextView right_tip;
    /**
     * Row of five recogniser candidates; getStrCallBack fills them and tapping one copies its text
     * into the selected answer slot.
     */
    private TextView[] results = new TextView[5];
    /**
     * Answer slots, one per character of the current word; only the first max are visible and
     * graded.
     */
    private RadioButton[] texts = new RadioButton[4];
    private TextView title, pageNum;
    UITextView next, submit, clear, mode, interval, done;
    /**
     * Words in the current dictation order; random mode shuffles this list in place.
     */
    private ArrayList<Hanzi> hanZis;
    /**
     * Copy of the order received in the intent, used to restore sequential order after a shuffle.
     */
    private ArrayList<Hanzi> basehanZis;
    /**
     * Countdown ticks left for the current word; each message 0 removes one, roughly once a
     * second.
     */
    int djs;
    private ProgressBar time;
    /**
     * max is the character count of the current word, reset in fillData; maxTime is the starting
     * value of djs and the progress bar's maximum.
     */
    private int right_count = 0, wrong_count = 0, maxTime, max = 4;
    UITextView clear_one;
    ImageButton speak;
    private MusicPlayer musicPlayer;
    SharedPreferences sp;
    /**
     * Index of the answer slot that receives the next tapped candidate.
     */
    private int choosePoi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the drill, since a screen-off event pauses the countdown.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_handwrite);
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            hanZis = intent.getParcelableArrayListExtra("hanzis");
            basehanZis = new ArrayList<>(hanZis);
            title.setText("机器听写");
            isPlay = true;
            // The engine's count is set to 3 whenever a word is about to be dictated, and to 0 on
            // submit and in onStop.
            JwarEngine.getInstance().count = 3;
        }
        // Must follow reading the list, because fillData indexes hanZis at poi.
        initData();

        /**
         * 注册屏幕解锁，锁屏服务
         */
        screenStatusReceiver = new ScreenStatusReceiver(this);
        // Screen-off pauses the countdown through message 1; unlocking resumes audio and countdown
        // only if the drill was running and this activity is on top.
        screenStatusReceiver.begin(new ScreenStatusReceiver.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                Log.e("屏幕亮屏", "--");
            }

            @Override
            public void onScreenOff() {
                Log.e("屏幕息屏", "--");
                mHandler.sendEmptyMessage(1);   //停止播读
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onUserPresent() {
                Log.e("屏幕解锁", "--");
                if (CommonUtil.isFastClick() && CommonUtil.isTopActivity(HandleWriteActivity.this, "HandleWriteActivity")) {
                    if (isPlay) {
                        isPlay = true;
                        speak.setBackgroundResource(R.drawable.icon_stop);
                        JwarEngine.getInstance().starVoice();
                        mHandler.removeMessages(0);
                        // The countdown resumes after 600 ms without resetting djs, so it
                        // continues from where it paused.
                        mHandler.sendEmptyMessageDelayed(0, 600);
                    }
                }
            }
        });
    }

    /**
     * Static, so one reference is shared by every instance and replaced on each onCreate;
     * onDestroy unregisters its listener.
     */
    public static ScreenStatusReceiver screenStatusReceiver;

    /**
     * Resets position and both counters, then loads the first word; used at start and when the
     * mode dialog restarts the drill.
     */
    private void initData() {
        poi = 0;
        right_count = 0;
        wrong_count = 0;
        fillData();
    }

    private void initView() {
        examStrokeViewRoot = findViewById(R.id.handview);
        result = findViewById(R.id.result);
        right_tip = findViewById(R.id.right_tip);
        results[0] = findViewById(R.id.result1);
        results[1] = findViewById(R.id.result2);
        results[2] = findViewById(R.id.result3);
        results[3] = findViewById(R.id.result4);
        results[4] = findViewById(R.id.result5);
        title = findViewById(R.id.title);
        next = findViewById(R.id.next);
        submit = findViewById(R.id.submit);
        clear = findViewById(R.id.clear);
        interval = findViewById(R.id.interval);
        done = findViewById(R.id.done);
        mode = findViewById(R.id.mode);
        pageNum = findViewById(R.id.page);
        time = findViewById(R.id.time);
        speak = findViewById(R.id.speak);
        clear_one = findViewById(R.id.clear_one);
        // Speak stays unclickable for the first 1600 ms after the views are set up.
        speak.setClickable(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                speak.setClickable(true);
            }
        }, 1600);
        ((RadioGroup) findViewById(R.id.choose)).setOnCheckedChangeListener(this);
        texts[0] = findViewById(R.id.one);
        texts[1] = findViewById(R.id.two);
        texts[2] = findViewById(R.id.three);
        texts[3] = findViewById(R.id.four);
        // Recogniser results from the handwriting pad arrive through getStrCallBack and reStart.
        examStrokeViewRoot.setHandleWriteGetStrCallBack(this);
        musicPlayer = new MusicPlayer(this);
        musicPlayer.setOnCompletionListener(this);
        sp = getSharedPreferences("record", MODE_PRIVATE);
    }

    private int poi;

    /**
     * Prepares the word at poi: selects slot 0, starts its audio with the current waitTime and
     * restarts the countdown; poi must be set first.
     */
    private void fillData() {
        choosePoi = 0;
        texts[choosePoi].setChecked(true);
        pageNum.setText((poi + 1) + "/" + hanZis.size());
        if (hanZis.size() > 0) {
            Hanzi hanzi = hanZis.get(poi);
            // The word length decides how many slots are shown and graded.
            max = hanzi.getText().length();
            JwarEngine.getInstance().playVoice(this, mHandler, JwarEngine.TOP_CLASSIFY_MP3, hanzi, hanzi.getPyn(), 1, waitTime);
        }
        // Any tick still pending from the previous word is dropped before the new countdown
        // begins.
        mHandler.removeMessages(0);
        if (max > 1) {
            // waitTime / 1000 is integer division on a long. With the default 3000 ms a
            // multi-character word gets (3 + 6) * 4 = 36 ticks and a single character (3 + 6) * 3
            // = 27; at 5000 ms it is 44 or 33.
            djs = (int) (waitTime / 1000 + 6) * 4;
            clear_one.setVisibility(View.GONE);
        } else {
            djs = (int) (waitTime / 1000 + 6) * 3;
            clear_one.setVisibility(View.GONE);
        }
        maxTime = djs;
        Logger.getLogger().d("maxTime=" + maxTime);
        time.setMax(maxTime);
        isPlay = true;
        speak.setBackgroundResource(R.drawable.icon_stop);
        // The first tick is sent at once, so djs drops by one immediately and then once every
        // second.
        mHandler.sendEmptyMessage(0);
        for (int i = 0; i < max; i++) {
            texts[i].setVisibility(View.VISIBLE);
            texts[i].setTextColor(Color.BLACK);
        }
        // Slots past the word length are hidden, e.g. a two-character word shows only slots 0 and
        // 1.
        if (max < 4) {
            for (int i = max; i < 4; i++) {
                texts[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Message 0 is one countdown tick that reschedules itself every 1000 ms until djs falls below
     * 1; message 1 only cancels pending ticks.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                djs--;
                // On time-out the answer is graded as on submit, except the correct text appears
                // only when wrong and candidate taps stay enabled.
                if (djs < 1) {
                    mHandler.removeMessages(0);
                    result.setVisibility(View.VISIBLE);
                    next.setVisibility(View.VISIBLE);
                    submit.setVisibility(View.GONE);
                    clear.setVisibility(View.GONE);
                    clear_one.setVisibility(View.GONE);
                    if (isRight()) {
                        right_count++;
                        musicPlayer.buildRightMediaSource();
                        result.setBackgroundResource(R.drawable.right);
                    } else {
                        wrong_count++;
                        musicPlayer.buildWrongMediaSource();
                        result.setBackgroundResource(R.drawable.wrong);
                        right_tip.setVisibility(View.VISIBLE);
                        right_tip.setText(Html.fromHtml(String.format(getString(R.string.right_tip), hanZis.get(poi).getText())));
                    }
                    // On the last word done replaces next.
                    if (poi == hanZis.size() - 1) {
                        done.setVisibility(View.VISIBLE);
                        submit.setVisibility(View.GONE);
                        next.setVisibility(View.GONE);
                    }
                    isPlay = false;
                    speak.setBackgroundResource(R.drawable.icon_piay);
                } else {
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
                // Progress counts elapsed ticks: with maxTime 36 and djs 35 after the first tick
                // the bar shows 1.
                time.setProgress(maxTime - djs);
            } else if (msg.what == 1) {     //关闭发音
                mHandler.removeMessages(0);
            }
        }
    };

    /**
     * Layout click handler for the back control; it asks for the same confirmation as the back
     * key.
     */
    public void moveBack(View view) {
        showExitDialog();
    }

    /**
     * Click handler for the layout's controls; each action runs only when CommonUtil.isFastClick
     * returns true.
     */
    public void onClick(View v) {
        int i = v.getId();
        if (CommonUtil.isFastClick()) {
            // Tapping a candidate writes it into the selected slot and moves to the next slot,
            // staying on the last visible one (max - 1). Checking a different slot fires
            // onCheckedChanged, which clears the pad and the candidate row for the next character.
            if (i == R.id.result1) {
                texts[choosePoi].setText(results[0].getText());
                if (choosePoi != max - 1) {
                    choosePoi++;
                }
                texts[choosePoi].setChecked(true);
            } else if (i == R.id.result2) {
                texts[choosePoi].setText(results[1].getText());
                if (choosePoi != max - 1) {
                    choosePoi++;
                }
                texts[choosePoi].setChecked(true);
            } else if (i == R.id.result3) {
                texts[choosePoi].setText(results[2].getText());
                if (choosePoi != max - 1) {
                    choosePoi++;
                }
                texts[choosePoi].setChecked(true);
            } else if (i == R.id.result4) {
                texts[choosePoi].setText(results[3].getText());
                if (choosePoi != max - 1) {
                    choosePoi++;
                }
                texts[choosePoi].setChecked(true);
            } else if (i == R.id.result5) {
                texts[choosePoi].setText(results[4].getText());
                if (choosePoi != max - 1) {
                    choosePoi++;
                }
                texts[choosePoi].setChecked(true);
            } else if (i == R.id.clear) {
                clearAll();
            } else if (i == R.id.clear_one) {
                deleteOne();
            } else if (i == R.id.done) {
                // Sends the whole list, whose Hanzi now carry the answers stored by isRight,
                // together with both counts.
                Intent intent = new Intent(this, ResultActivity.class);
                intent.putExtra("result", hanZis);
                intent.putExtra("right", right_count);
                intent.putExtra("wrong", wrong_count);
                startActivity(intent);
                finish();
            } else if (i == R.id.submit) {   //提交
                // Audio and countdown stop before grading so a pending tick cannot grade the same
                // word a second time.
                JwarEngine.getInstance().stopVoice();
                mHandler.removeMessages(0);
                isPlay = false;
                speak.setBackgroundResource(R.drawable.icon_piay);
                result.setVisibility(View.VISIBLE);
                next.setVisibility(View.VISIBLE);
                submit.setVisibility(View.GONE);
                clear.setVisibility(View.GONE);
                clear_one.setVisibility(View.GONE);
                if (isRight()) {
                    right_count++;
                    musicPlayer.buildRightMediaSource();
                    result.setBackgroundResource(R.drawable.right);
                } else {
                    wrong_count++;
                    musicPlayer.buildWrongMediaSource();
                    result.setBackgroundResource(R.drawable.wrong);
                }
                // Unlike the time-out path, the correct text is shown whether or not the answer
                // was right.
                right_tip.setVisibility(View.VISIBLE);
                right_tip.setText(Html.fromHtml(String.format(getString(R.string.right_tip), hanZis.get(poi).getText())));
                if (poi == hanZis.size() - 1) {
                    done.setVisibility(View.VISIBLE);
                    submit.setVisibility(View.GONE);
                    next.setVisibility(View.GONE);
                }
                JwarEngine.getInstance().stopVoice();
                JwarEngine.getInstance().count = 0;
                mHandler.removeMessages(0);
                // Candidate taps stay disabled until clearAll re-enables them on next or restart,
                // so a graded answer cannot be edited.
                for (int j = 0; j < results.length; j++) {
                    results[j].setClickable(false);
                }
            } else if (i == R.id.next) {     //下一题
                clearAll();
                JwarEngine.getInstance().count = 3;
                right_tip.setVisibility(View.GONE);
                result.setVisibility(View.GONE);
                next.setVisibility(View.GONE);
                submit.setVisibility(View.VISIBLE);
                clear.setVisibility(View.VISIBLE);
                // poi is clamped to the last index, so next on the final word reloads it instead
                // of running past the list.
                poi++;
                if (poi == hanZis.size()) {
                    poi = hanZis.size() - 1;
                }
                fillData();
            } else if (i == R.id.speak) {
                Log.e("gz_voice", isPlay + "");
                // Toggles playback: while running, stops audio and countdown; while stopped,
                // resumes only if the word is still unanswered (submit shown), after 600 ms and
                // without resetting djs.
                if (isPlay) {   //播放中
                    isPlay = false;
                    speak.setBackgroundResource(R.drawable.icon_piay);
                    JwarEngine.getInstance().stopVoice();
                    mHandler.removeMessages(0);
                } else if (submit.isShown()) {      //停止中
                    isPlay = true;
                    speak.setBackgroundResource(R.drawable.icon_stop);
                    JwarEngine.getInstance().starVoice();
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessageDelayed(0, 600);
                }
            } else if (i == R.id.interval) {  //间隔时间
                // Cycles 3S to 5S to 2S and back to 3S; the new waitTime takes effect at the next
                // fillData, where both the audio call and djs read it.
                String inter = interval.getText().toString();
                if ("3S".equals(inter)) {
                    interval.setText("5S");
                    waitTime = 5000;
                } else if ("5S".equals(inter)) {
                    interval.setText("2S");
                    waitTime = 2000;
                } else if ("2S".equals(inter)) {
                    interval.setText("3S");
                    waitTime = 3000;
                }
            } else if (i == R.id.mode) {
                // The current mode label tells the dialog which way to switch.
                showModeDialog(mode.getText().toString());
            }
        }
    }

    /**
     * Milliseconds passed to playVoice and used in the countdown formula; only 2000, 3000 and 5000
     * are set here.
     */
    long waitTime = 3000;
    /**
     * True while audio and countdown are running; the speak icon shows stop when true and play
     * when false.
     */
    boolean isPlay = true;

    @Override
    protected void onStart() {
        super.onStart();
        // Restored to 3 on each start; onStop sets it to 0.
        JwarEngine.getInstance().count = 3;
    }

    @Override
    protected void onStop() {
        Log.e("onStop", "---");
        super.onStop();
        JwarEngine.getInstance().count = 0;
    }

    @Override
    protected void onPause() {
        Log.e("onPause", "---");
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation instead of closing, and the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showGroup(View view) {

    }

    /**
     * Builds the answer from the first max slots and colours each slot green when it equals the
     * character at the same index, red otherwise. For the word 中国 with slots 中 and 口 the answer is
     * 中口, slot 0 turns green, slot 1 red, and false is returned. Empty slots add nothing, so a
     * half-filled answer is shorter than the word and never equal. The answer is stored on the
     * Hanzi before returning.
     */
    private boolean isRight() {
        String answer = "";
        Hanzi hanzi = hanZis.get(poi);
        String text = hanzi.getText();
        for (int i = 0; i < max; i++) {
            answer += texts[i].getText().toString();
            String curr = text.substring(i, i + 1);
            if (curr.equals(texts[i].getText().toString())) {
                texts[i].setTextColor(Color.parseColor("#00E15F"));
            } else {
                texts[i].setTextColor(Color.parseColor("#FF3E2A"));
            }
        }
        hanzi.setyAnswer(answer);
        return answer.equals(text);
    }

    @Override
    public void getStrCallBack(List<String> str) {
        // A null list means the recogniser failed; the candidates already shown stay as they are.
        if (str == null) {      //错误结果，直接返回
            return;
        }
        Log.d("zzj", "getStrCallBack: " + str.size());
        // Only the first five candidates are shown, one per entry of results; later ones are
        // dropped.
        for (int i = 0; i < str.size(); i++) {
            if (i > 4) {
                return;
            }
            results[i].setText(str.get(i));
        }
    }

    @Override
    public void reStart() {
        clearResult();
    }

    /**
     * Returns the answer area to its initial state: slot 0 selected, slots and candidates empty,
     * pad cleared and candidate taps enabled again after a submit.
     */
    private void clearAll() {
        choosePoi = 0;
        texts[choosePoi].setChecked(true);
        clearText();
        clearResult();
        examStrokeViewRoot.clear();
        for (int i = 0; i < results.length; i++) {
            results[i].setClickable(true);
        }
    }

    private void clearResult() {
        for (int i = 0; i < results.length; i++) {
            results[i].setText("");
        }
    }

    private void clearText() {
        for (int i = 0; i < texts.length; i++) {
            texts[i].setText("");
        }
    }

    /**
     * If the selected slot has text, clears it and the candidate at the same index, clears the pad
     * and steps choosePoi back one without changing the checked button. If it is empty, first
     * steps back (not below 0), checks that slot and clears it.
     */
    private void deleteOne() {
        if (texts[choosePoi].getText().length() > 0) {
            texts[choosePoi].setChecked(true);
            results[choosePoi].setText("");
            texts[choosePoi].setText("");
            results[choosePoi].setClickable(true);
            examStrokeViewRoot.clear();
            choosePoi--;
        } else {
            if (choosePoi > 0) {
                choosePoi--;
            }
            texts[choosePoi].setChecked(true);
            results[choosePoi].setText("");
            texts[choosePoi].setText("");
            results[choosePoi].setClickable(true);
            examStrokeViewRoot.clear();
        }
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.one:
                choosePoi = 0;
                break;
            case R.id.two:
                choosePoi = 1;
                break;
            case R.id.three:
                choosePoi = 2;
                break;
            case R.id.four:
                choosePoi = 3;
                break;
        }
        examStrokeViewRoot.clear();
        clearResult();
    }

    /**
     * Showing the dialog pauses audio and countdown. Exit finishes the activity, and continue
     * resumes both after 600 ms only while the word is unanswered. Outside taps and back cannot
     * dismiss it, and the search key is swallowed.
     */
    private void showExitDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.Theme_Transparent).create();
        View dv = LayoutInflater.from(this).inflate(R.layout.dialog_newhanzi_del, null);
        ((TextView) dv.findViewById(R.id.text2)).setText("是否退出听写？");
        alertDialog.setView(dv);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        Button cancel = dv.findViewById(R.id.cancel);
        cancel.setText("退出听写");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                finish();
            }
        });
        Button set = dv.findViewById(R.id.set);
        set.setText("继续听写");
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (submit.isShown()) {
                    isPlay = true;
                    speak.setBackgroundResource(R.drawable.icon_stop);
                    JwarEngine.getInstance().starVoice();
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessageDelayed(0, 600);
                }
                alertDialog.cancel();
            }
        });
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Nothing is shown or paused once the activity is destroyed.
        if (!isDestroyed()) {
            alertDialog.show();
            isPlay = false;
            speak.setBackgroundResource(R.drawable.icon_piay);
            JwarEngine.getInstance().stopVoice();
            mHandler.removeMessages(0);
        }
    }

    /**
     * text is the current mode label: 顺序 switches to random by shuffling hanZis in place, anything
     * else rebuilds hanZis from basehanZis. Either way the drill restarts at the first word with
     * zeroed counts and the answer controls reset.
     */
    private void showModeDialog(final String text) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.Theme_Transparent).create();
        View dv = LayoutInflater.from(this).inflate(R.layout.dialog_newhanzi_del, null);
        ((TextView) dv.findViewById(R.id.text2)).setText("若更改听写顺序需要重新开始，确认更改吗？");
        alertDialog.setView(dv);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        Button cancel = dv.findViewById(R.id.cancel);
        cancel.setText("继续听写");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        TextView set = dv.findViewById(R.id.set);
        set.setText("重新开始");
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (text.equals("顺序")) {
                    mode.setText("随机");
                    Collections.shuffle(hanZis);
                } else {
                    mode.setText("顺序");
                    hanZis.clear();
                    hanZis = new ArrayList<>(basehanZis);
                }
                JwarEngine.getInstance().count = 3;
                // initData reloads the first word and restarts its countdown, then clearAll
                // empties the answer area.
                initData();
                clearAll();
                right_tip.setVisibility(View.GONE);
                result.setVisibility(View.GONE);
                next.setVisibility(View.GONE);
                done.setVisibility(View.GONE);
                submit.setVisibility(View.VISIBLE);
                clear.setVisibility(View.VISIBLE);
            }
        });
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        if (!isDestroyed()) {
            alertDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        musicPlayer.release();
        JwarEngine.getInstance().stopVoice();
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        screenStatusReceiver.unregisterListener();
    }
}
