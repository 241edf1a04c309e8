/*
 * Wraps a native library that opens a package file into a handle and reads items by classify name
 * and index, as raw bytes or parsed JSON. Item reads go through the one eager singleton, so
 * whichever package was opened last serves all of them. It also plays a chain of mp3 items for a
 * Hanzi: the pyn clip, then pindun, then zucin, then back to pyn. Rounds repeat until repeat
 * reaches count, and each next step is posted on the caller's Handler. stopVoice pauses the player
 * and drops the waiting step; starVoice resumes.
 */
package com.garsavel.engine;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.garsavel.handwrite.bean.Hanzi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class JwarEngine {
	static {
        // Runs at class load, so the natives must be present before any member is used.
        System.loadLibrary("JwarEngineJNI");
    }
	public static final String TOP_CLASSIFY_WORD = "word";
    public static final String TOP_CLASSIFY_ZICI = "zici";
    public static final String TOP_CLASSIFY_KWLD = "kwld";
    public static final String TOP_CLASSIFY_MP3 = "mp3 ";
    public static final String TOP_CLASSIFY_ENGMP3 = "peng";
    
    /**
     * Holds only the zici and mp3 classify names.
     */
    public  static final String[] TOP_CLASSIFY_LIST = new String[]{TOP_CLASSIFY_ZICI, TOP_CLASSIFY_MP3};
    
    private static final String ACCESS_PASSWORD = "ACCESS_PASSWORD_PLACEHOLDER";
    
    private static JwarEngine mJwarEngine = new JwarEngine();
    public static JwarEngine getInstance(){
    	return mJwarEngine;
    }
    
    /**
     * Zero means that open failed or was never called.
     */
    private long mHandle = 0L;
    
    /**
     * Replaces the handle without closing the previous one; playVoice calls close before
     * reopening.
     */
    public boolean open(String gtfPath){
    	mHandle = nativeOpen(gtfPath, ACCESS_PASSWORD);
    	return (mHandle != 0L);
    }
    
    public void close(){
    	nativeClose(mHandle);
    }
    
    
	/**
	 * Keeps the low four bits of the zici attribute; for example, 0x25 gives 0x5.
	 */
	public int getPageOddEvenAttr(){
		int attr = nativeItemAttr(mHandle, TOP_CLASSIFY_ZICI);
		attr &= 0x0F;
		
		return attr;
	}
  
    public int getItemTotal(String top) {
        return nativeItemTotal(mHandle, top);
    }

    public byte[] getItemData(String top, int index){
        return nativeItemContent(mHandle, top, index);
    }
    
    public JSONObject getItemObject(String top, int index){
        byte[] data = nativeItemContent(mHandle, top, index);
        if(data == null){
            return null;
        }
        
        // Decoded with the platform default charset. Bad JSON is printed, and null is returned.
        String jsonStr = new String(data);
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return jsonObj;
    }
    
    private MediaPlayer mMediaPlayer = null;
    // The handler and the step of the chain that is waiting on it, so stopVoice can hold it.
    private Handler mVoiceHandler = null;
    private Runnable mNextVoice = null;
    /*context:上下文，type：mp3 zici等，index：取mp3文件里面的第几条声音，repeat：重复几次，waittime重复播放间隔时长*/
	public int count = 3;
    public void playVoice(final Context context, final Handler handler, final String type, final Hanzi hanzi, final int index, final int repeat, final long waittime) {
    	Log.e("debug", "type="+type+"，count="+count+"，index="+index);
    	if(count < 1){
    		return;
    	}
    	// Index 0 means no clip, matching the getPindun() == 0 and getZucin() == 0 checks in the
    	// chain below.
    	if(index == 0){
    		return;
    	}
    	// Kept so stopVoice can remove the step posted on this handler.
    	mVoiceHandler = handler;
    	
    	// Created once; its prepared listener starts each clip as soon as prepareAsync completes.
    	if (mMediaPlayer == null) {
    		mMediaPlayer = new MediaPlayer();
    		 mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
   				@Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                }
    		 });
		}
    	// When the Hanzi has a path, the package is reopened on every call, including each chained
    	// step.
    	if(!TextUtils.isEmpty(hanzi.getPath())){
    		close();
    		open(hanzi.getPath());
    	}
    	// Only the first call uses the caller's type; every chained step passes TOP_CLASSIFY_MP3.
    	byte[] mp3SoundByteArray = getItemData(type, index);
    	Log.e("debug", "mp3SoundByteArray="+mp3SoundByteArray);
    	if (mp3SoundByteArray == null) {
            return ;
        }
        
        try {
        	// create a temp file to play sound
            File tempMp3 = File.createTempFile("artmp", "mp3", context.getExternalCacheDir());
            tempMp3.deleteOnExit();
            
            FileOutputStream fos = new FileOutputStream(tempMp3);
            fos.write(mp3SoundByteArray);
            fos.close();
            
            FileInputStream fis = new FileInputStream(tempMp3);
            mMediaPlayer.reset();
            // chain pinyin -> pindun -> zuci, repeating up to count times
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            	@Override
            	public void onCompletion(MediaPlayer mp) {
            		// The first matching branch wins if indices coincide. Trace with pyn=3,
            		// pindun=4, zucin=5, count=3, starting repeat=1: 3, 4, 5, then after waittime
            		// 3, 4, 5 with repeat 2, and again with repeat 3, then stop. If zucin were 0,
            		// the sequence would be 3, 4, then 4 twice more.
            		if(index == hanzi.getPyn()){
            			if(hanzi.getPindun() == 0){
            				if(repeat < count){
            					// No pindun clip, so the pyn clip replays on the next round.
            					// mNextVoice always holds the latest posted step.
            					handler.postDelayed(mNextVoice = new Runnable() {
            						@Override
            						public void run() {
            							playVoice(context, handler, JwarEngine.TOP_CLASSIFY_MP3, hanzi, index, repeat+1, waittime);
            						}
            					}, waittime);
            				}
            			}else{
            				// A fixed 100 ms gap joins the parts of one round; waittime separates
            				// rounds.
            				handler.postDelayed(mNextVoice = new Runnable() {
            					
            					@Override
            					public void run() {
            						playVoice(context, handler, JwarEngine.TOP_CLASSIFY_MP3, hanzi, hanzi.getPindun(), repeat, waittime);
            					}
            				}, 100);
            			}
            		}else if(index == hanzi.getPindun()){
            			if(hanzi.getZucin() == 0){
            				if(repeat < count){
            					handler.postDelayed(mNextVoice = new Runnable() {
            						@Override
            						public void run() {
            							playVoice(context, handler, JwarEngine.TOP_CLASSIFY_MP3, hanzi, index, repeat+1, waittime);
            						}
            					}, waittime);
            				}
            			}else{
            				handler.postDelayed(mNextVoice = new Runnable() {
            					@Override
            					public void run() {
            						playVoice(context, handler, JwarEngine.TOP_CLASSIFY_MP3, hanzi, hanzi.getZucin(), repeat, waittime);
            					}
            				}, 100);
            			}
            		}else if(index == hanzi.getZucin()){
            			// The end of a round restarts the chain at pyn with the next round number.
            			if(repeat < count){
		   					 handler.postDelayed(mNextVoice = new Runnable() {
								@Override
								public void run() {
									playVoice(context, handler, JwarEngine.TOP_CLASSIFY_MP3, hanzi, hanzi.getPyn(), repeat+1, waittime);
								}
		   					 }, waittime);
		   				}
            		}
            	}
            });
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
    
    public void stopVoice(){
		if (mMediaPlayer != null) {
			// This pauses rather than stops, so starVoice() can resume from the same point. A step
			// of the chain that is still waiting is dropped; starVoice() restarts the finished clip,
			// whose completion carries the chain on.
			mMediaPlayer.pause();
		}
		if (mVoiceHandler != null) {
			mVoiceHandler.removeCallbacks(mNextVoice);
		}
	}
    
    /**
     * Resumes a paused clip, or restarts a finished one, whose completion then posts the next
     * step.
     */
    public void starVoice(){
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}
    
    /**
     * Leaves the field null, so the next playVoice builds a fresh player.
     */
    public void release(){
		if(mMediaPlayer != null){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

    private native int nativeItemAttr(long handle, String top);
    private native int nativeItemTotal(long handle, String top);
    private native byte[] nativeItemContent(long handle, String top, int index);
   
    private native long nativeOpen(String gtfPath, String password);
    private native void nativeClose(long handle);
}
