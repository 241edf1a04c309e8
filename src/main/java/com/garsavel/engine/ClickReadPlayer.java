/*
 * Plays short sound clips through one reused MediaPlayer, either from an app raw resource or from
 * an mp3 read out of the package opened in JwgtEngine. Clip bytes are written to a temp file in
 * the cache directory and prepared asynchronously. On prepare, the clip starts with looping on,
 * and a handler message 80 ms later turns looping off. For clips from playVoice, completion posts
 * a second delayed message, which calls the PlayerListener on the handler's thread. stop drops
 * pending completion messages; after release, only pause and resume keep working, as no-ops.
 */
package com.garsavel.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ClickReadPlayer {
	/**
	 * Called once for each clip started by playVoice, 80 ms after the MediaPlayer reports
	 * completion.
	 */
	public interface PlayerListener {
		public void onCompletion();
	}

	public interface DataProvider {
		public String getPath(String s);
	}

	private static final String TAG = "ClickReadPlayer";

	/**
	 * Milliseconds used twice: before looping is turned off after start, and before a completion
	 * is passed to the listener.
	 */
	private static final long DELAY_LOOP_CANCEL = 80;

	private static final int MSG_STEP_COMPLETE = 1;
	private static final int MSG_ALL_COMPLETE = 2;
	private static final int MSG_STEP_PREV = 5;

	private Context mContext = null;
	private MediaPlayer mMediaPlayer = null;
	private PlayerListener mPlayerListener = null;

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * created this player.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PLAYER_LOOP_CANCEL:
				try {
					// The player travels in msg.obj, so the cancel acts on the instance that was
					// prepared. An exception, for example after release, is printed and dropped.
					MediaPlayer player = (MediaPlayer) msg.obj;
					player.setLooping(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_ALL_COMPLETE:
				// Never null, because setPlayerListener replaces null with a SimplePlayerListener.
				mPlayerListener.onCompletion();
				break;
			default:
				Log.i(TAG, "handleMessage(): =====do not defined work======");
				break;
			}
		}
	};

	/**
	 * Installed only by playVoice; playResVoice uses the caller's listener, so resource clips
	 * never reach the PlayerListener.
	 */
	private MediaPlayer.OnCompletionListener mDefOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			sendMsg(MSG_ALL_COMPLETE);
		}
	};

	private static final int MSG_PLAYER_LOOP_CANCEL = 0x03;
	// start looping briefly, then cancel the loop shortly after playback starts
	private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer player) {
			// While looping is on, the clip restarts at its end instead of completing, so
			// completion can only fire after the cancel message has run.
			player.setLooping(true);
			player.start();

			Message msg = mHandler.obtainMessage();
			msg.what = MSG_PLAYER_LOOP_CANCEL;
			msg.obj = player;
			mHandler.sendMessageDelayed(msg, DELAY_LOOP_CANCEL);
		}
	};

	public ClickReadPlayer(Context context) {
		mContext = context;
		mMediaPlayer = new MediaPlayer();
		setPlayerListener(null);
	}

	public void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * reset returns the player to idle so a new data source can be set. The descriptor is closed
	 * once setDataSource has taken it, and prepareAsync leads on to mOnPreparedListener.
	 */
	public void playResVoice(int res, MediaPlayer.OnCompletionListener listener) {
		mMediaPlayer.reset();
		AssetFileDescriptor fd = mContext.getResources().openRawResourceFd(res);
		mMediaPlayer.setOnCompletionListener(listener);
		mMediaPlayer.setOnPreparedListener(mOnPreparedListener);

		try {
			mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			mMediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setPlayerListener(PlayerListener listener) {
		if (listener == null) {
			mPlayerListener = new SimplePlayerListener();
		} else {
			mPlayerListener = listener;
		}
	}

	/**
	 * Pending messages are removed first, so a clip stopped within 80 ms of finishing reports no
	 * completion. The loop-cancel message is not removed.
	 */
	public void stop() {
		removeMsg();

		mMediaPlayer.stop();
		mMediaPlayer.reset();
	}

	public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

	public void resume() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

	private void removeMsg() {
		mHandler.removeMessages(MSG_STEP_COMPLETE);
		mHandler.removeMessages(MSG_ALL_COMPLETE);
		mHandler.removeMessages(MSG_STEP_PREV);
	}

	/**
	 * Every message sent here waits DELAY_LOOP_CANCEL before handleMessage sees it.
	 */
	private void sendMsg(int what) {
		mHandler.sendEmptyMessageDelayed(what, DELAY_LOOP_CANCEL);
	}

	// =========================================================================
	// inner class
	// =========================================================================
	public class SimplePlayerListener implements PlayerListener {
		@Override
		public void onCompletion() {
			Log.i(TAG, "SimplePlayerListener: onCompletion(): =====in=====");
		}
	}

	// =========================================================================
	// 发音
	// =========================================================================

	/**
	 * 播放声音
	 */
	public void playVoice(String path) {
		// The name maps to "mp3/<path>.mp3" in JwgtEngine's package; for example, "a1" reads
		// "mp3/a1.mp3". JwgtEngine.open must have succeeded beforehand.
		byte[] mp3SoundByteArray = JwgtEngine.getInstance().getItemData("mp3/"+path+".mp3");
		if (mp3SoundByteArray == null) {
			Log.i(TAG, "playListVoice(): path is empty");
			return;
		}

		try {
			// create a temp file to play sound
			File tempMp3 = File.createTempFile("artmp", "mp3", mContext.getCacheDir());
			// Fallback cleanup in case an exception skips the delete below.
			tempMp3.deleteOnExit();

			FileOutputStream fos = new FileOutputStream(tempMp3);
			fos.write(mp3SoundByteArray);
			fos.close();

			FileInputStream fis = new FileInputStream(tempMp3);
			mMediaPlayer.reset();
			mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
			mMediaPlayer.setOnCompletionListener(mDefOnCompletionListener);
			mMediaPlayer.setDataSource(fis.getFD());
			// The player keeps its own copy of the descriptor, so the stream and the file can go.
			fis.close();
			tempMp3.delete();

			mMediaPlayer.prepareAsync();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
