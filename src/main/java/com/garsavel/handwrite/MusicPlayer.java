/*
 * Wraps one ClickReadPlayer. Each build call plays a raw sound through it with a single shared
 * completion hook, which forwards to whichever listener was set last, so the listener can be
 * swapped between sounds.
 */
package com.garsavel.handwrite;

import android.content.Context;
import android.media.MediaPlayer;

import com.garsavel.engine.ClickReadPlayer;

/**
 * Plays the right and wrong answer sounds of the dictation screen and reports when one ends.
 */
public class MusicPlayer {
    public interface OnCompletionListener {
        void onCompletion();
    }

    private final ClickReadPlayer mPlayer;
    private OnCompletionListener mListener;

    /**
     * One hook serves both sounds and reads mListener only when a sound ends, so a null listener
     * just drops the event.
     */
    private final MediaPlayer.OnCompletionListener mCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mListener != null) {
                mListener.onCompletion();
            }
        }
    };

    public MusicPlayer(Context context) {
        mPlayer = new ClickReadPlayer(context);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mListener = listener;
    }

    public void buildRightMediaSource() {
        mPlayer.playResVoice(R.raw.right, mCompletion);
    }

    public void buildWrongMediaSource() {
        mPlayer.playResVoice(R.raw.wrong, mCompletion);
    }

    public void release() {
        mPlayer.release();
    }
}
