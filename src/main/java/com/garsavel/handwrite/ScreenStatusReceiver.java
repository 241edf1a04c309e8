/*
 * Reports screen on, screen off and unlock broadcasts to one ScreenStateListener. begin stores the
 * listener, registers the inner receiver on the given context, and at once reports the current
 * screen state, so the listener gets an on or off call without waiting for a broadcast.
 * unregisterListener on the same object stops delivery.
 */
package com.garsavel.handwrite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

public class ScreenStatusReceiver {

    private ScreenBroadcastReceiver mScreenReceiver;
    private Context mContext;
    private ScreenStateListener mScreenStateListener;

    /**
     * True between registerListener and unregisterListener, so unregisterReceiver, which throws
     * for a receiver that isn't registered, is called only once per registration.
     */
    private boolean mReceiverTag = false;   //广播接受者标识

    /**
     * screen状态广播接收者
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {          //开屏
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {   //锁屏
                mScreenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) { //解锁
                mScreenStateListener.onUserPresent();
            }
        }

    }

    public ScreenStatusReceiver(Context context) {
        mContext = context;
        mScreenReceiver = new ScreenBroadcastReceiver();
    }

    /**
     * screen状态监听
     */
    public interface ScreenStateListener {
        void onScreenOn();
        void onScreenOff();
        void onUserPresent();
    }
    /**
     * 开始监听screen状态
     */
    public void begin(ScreenStateListener listener) {
        mScreenStateListener = listener;
        registerListener();
        getScreenState();
    }

    /**
     * 获取screen状态
     */
    private void getScreenState(){
        // Reports only on or off from PowerManager; onUserPresent comes only from the unlock
        // broadcast.
        PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (manager.isScreenOn()) {
            if (mScreenStateListener != null) {
                mScreenStateListener.onScreenOn();
            }
        } else {
            if (mScreenStateListener != null) {
                mScreenStateListener.onScreenOff();
            }
        }
    }

    /**
     * 停止screen状态监听
     */
    public void unregisterListener(){
        if(mReceiverTag){
            mReceiverTag = false;
            mContext.unregisterReceiver(mScreenReceiver);
        }
    }

    /**
     * 启动screen状态广播接收器
     */
    private void registerListener() {
        mReceiverTag = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mScreenReceiver, filter);
    }
}
