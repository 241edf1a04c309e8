/*
 * Static Java front to a native handwriting recognizer, plus the integer codes that its native
 * calls take. The static block loads the JNI library when the class loads. If loading fails, only
 * a log line is written, and later native calls then throw UnsatisfiedLinkError. init(Context)
 * hands the native side a descriptor, offset and length within an app asset. setParam takes an
 * iHCR_PARAM_ ID with a value, and recognize takes a flat int array and returns chars.
 * HandleWriteView calls init, setParam, recognize and then free for each recognition.
 */
package jxw.ime.handlewrite;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;

public class HandleWriteDecoder {
	
	public static final int iHCR_RECOGNITION_CONFIG_FLAG = 0xF000;
		
	public static final int iHCR_ACTION_Recognition = 0;
	public static final int iHCR_ACTION_Trad2Simp = 1;
	public static final int iHCR_ACTION_Simp2Trad = 2;
	public static final int iHCR_ACTION_Homophone = 3;
	public static final int iHCR_ACTION_Adaptation = 4; 
	public static final int iHCR_ACTION_Reset = 5;	
	
	public static final int iHCR_LANGUAGE_NONE = 0;
	/**
	 * Language codes are bit flags, so ORing the two English case flags makes
	 * iHCR_LANGUAGE_English equal to 0x3.
	 */
	public static final int iHCR_LANGUAGE_English_LowerCase = 0x00000001;
	public static final int iHCR_LANGUAGE_English_UpperCase = 0x00000002;
	public static final int iHCR_LANGUAGE_English = (iHCR_LANGUAGE_English_LowerCase|iHCR_LANGUAGE_English_UpperCase);
	public static final int iHCR_LANGUAGE_Symbols = 0x00000004;
	public static final int iHCR_LANGUAGE_Numerals = 0x00000008;
	public static final int iHCR_LANGUAGE_Gestures = 0x00000010; 
	
	/**
	 * These codes carry the iHCR_LANGUAGE_REGION_EastAsian value 0x80000000 plus one script bit;
	 * for example, GB is 0x80000000 | 0x200.
	 */
	public static final int iHCR_LANGUAGE_Chinese_GB = 0x80000200;
	public static final int iHCR_LANGUAGE_Chinese_Big5 = 0x80000400;
	public static final int iHCR_LANGUAGE_Chinese_GBK = 0x80000100;
	public static final int iHCR_LANGUAGE_Chinese_Symbols = 0x80000800;
	
	public static final int iHCR_LANGUAGE_Japanese_Hiragana = 0x80008000;
	public static final int iHCR_LANGUAGE_Japanese_Katagana = 0x80010000;
	public static final int iHCR_LANGUAGE_Japanese_Kanji = 0x80020000;
	
	public static final int iHCR_LANGUAGE_Hangul = 0x80004000;
	

	// the region mask
	public static final int iHCR_LANGUAGE_REGION_Mask = 0xF0000000;


	public static final int iHCR_LANGUAGE_REGION_EastAsian = 0x80000000;
	public static final int iHCR_LANGUAGE_REGION_CentralAsian = 0x90000000;
	public static final int iHCR_LANGUAGE_REGION_AncientAsian = 0xA0000000;
	
	public static final int iHCR_LANGUAGE_REGION_European = 0x10000000;
	public static final int iHCR_LANGUAGE_REGION_MiddleEastern = 0x30000000;
	
	public static final int iHCR_LANGUAGE_REGION_African = 0x20000000;
	
	public static final int iHCR_LANGUAGE_REGION_American = 0x40000000;
	
	public static final int iHCR_LANGUAGE_REGION_Indic = 0x50000000;
	public static final int iHCR_LANGUAGE_REGION_Philippine = 0x60000000;
	public static final int iHCR_LANGUAGE_REGION_SouthEastAsian = 0x70000000;
	
	public static final int iHCR_LANGUAGE_REGION_Other  = 0xB0000000;

	/**
	 * Each European code is the region value ORed with its own bit from 0x100 upward, so ORing two
	 * of them keeps the region nibble intact.
	 */
	public static final int  iHCR_LANGUAGE_German = iHCR_LANGUAGE_REGION_European | 0x00000100;
	public static final int  iHCR_LANGUAGE_Spanish = iHCR_LANGUAGE_REGION_European | 0x00000800;
	public static final int  iHCR_LANGUAGE_Portuguese = iHCR_LANGUAGE_REGION_European | 0x00001000;	
	public static final int  iHCR_LANGUAGE_French = iHCR_LANGUAGE_REGION_European | 0x00000200;	
	public static final int  iHCR_LANGUAGE_Polish = iHCR_LANGUAGE_REGION_European | 0x00002000;
	public static final int iHCR_LANGUAGE_Italy = iHCR_LANGUAGE_REGION_European | 0x00000400;

	public static final int iHCR_LANGUAGE_Czech    = iHCR_LANGUAGE_REGION_European | 0x00008000;
	public static final int iHCR_LANGUAGE_Hungarian   = iHCR_LANGUAGE_REGION_European | 0x00010000;
	public static final int iHCR_LANGUAGE_Danish    = iHCR_LANGUAGE_REGION_European | 0x00020000;
	public static final int iHCR_LANGUAGE_Finnish   = iHCR_LANGUAGE_REGION_European | 0x00040000;
	public static final int iHCR_LANGUAGE_Norwegian   = iHCR_LANGUAGE_REGION_European | 0x00100000;
	public static final int iHCR_LANGUAGE_Swedish   = iHCR_LANGUAGE_REGION_European | 0x00200000;
	public static final int iHCR_LANGUAGE_Icelandic   = iHCR_LANGUAGE_REGION_European | 0x00080000;	
	public static final int iHCR_LANGUAGE_Serbian  = iHCR_LANGUAGE_REGION_European | 0x01000000;    
	public static final int iHCR_LANGUAGE_Macedonian  = iHCR_LANGUAGE_REGION_European | 0x04000000;
	public static final int iHCR_LANGUAGE_Russian  = iHCR_LANGUAGE_REGION_European | 0x00800000;
	public static final int iHCR_LANGUAGE_Greek  = iHCR_LANGUAGE_REGION_European | 0x02000000;
	public static final int iHCR_LANGUAGE_Turkish  = iHCR_LANGUAGE_REGION_European | 0x00400000;		
	public static final int iHCR_LANGUAGE_Dutch = iHCR_LANGUAGE_REGION_European | 0x00004000;
	

		
	/**
	 * Middle Eastern and South East Asian codes reuse the low bits 0x100 and 0x200, so only the
	 * region nibble tells Arabic from Thai.
	 */
	public static final int iHCR_LANGUAGE_Arabic  = iHCR_LANGUAGE_REGION_MiddleEastern | 0x00000100;	  
	public static final int iHCR_LANGUAGE_Hebrew  = iHCR_LANGUAGE_REGION_MiddleEastern | 0x00000200;


	public static final int iHCR_LANGUAGE_Thai  = iHCR_LANGUAGE_REGION_SouthEastAsian | 0x00000100;
	public static final int iHCR_LANGUAGE_Vietnamese = iHCR_LANGUAGE_REGION_SouthEastAsian | 0x00000200;


	/**
	 * These are IDs for setParam's first argument; the view passes iHCR_PARAM_RECOGMODE with
	 * iHCR_RECOGNITION_SENT_LINE.
	 */
	public static final int iHCR_PARAM_LANGUAGE = 0;
	public static final int iHCR_PARAM_RECOGMODE = 1;
	public static final int iHCR_PARAM_RECOGMANNER = 2;
	public static final int iHCR_PARAM_MAXCANDNUM = 3;

	/**
	 * 0x1000 is single-character mode. The sentence modes share the 0x2000 bit and number LINE, FS
	 * and OVLP 1 to 3 in the low bits.
	 */
	public static final int iHCR_RECOGNITION_CHAR = 0x1000;
	public static final int iHCR_RECOGNITION_SENT_MASK = 0x2000;
	public static final int iHCR_RECOGNITION_SENT_LINE = 0x2001;
	public static final int iHCR_RECOGNITION_SENT_FS =  0x2002;
	public static final int iHCR_RECOGNITION_SENT_OVLP = 0x2003;

	public static final int iHCR_USERWORD_SIZE = 8*1024;
	public static final int iHCR_USERDICT_SIZE =  96*1024;
		


	/**
	 * Each manner flag is 1 shifted left. CURSIVE is shifted by 0 and so equals DEFAULT, followed
	 * by SLANT 2, DISORDERED 4 and ROTATION 8.
	 */
	public static final int iHCR_RECOGNITION_DEFAULT = (1);
	public static final int iHCR_RECOGNITION_CURSIVE = (iHCR_RECOGNITION_DEFAULT<<0);	
	public static final int iHCR_RECOGNITION_SLANT = (iHCR_RECOGNITION_DEFAULT<<1);	
	public static final int iHCR_RECOGNITION_DISORDERED = (iHCR_RECOGNITION_DEFAULT<<2);
	public static final int iHCR_RECOGNITION_ROTATION = (iHCR_RECOGNITION_DEFAULT<<3);

	static
	{
		try
		{
			System.loadLibrary("VanhonHandleWriteJNI");
		}
		catch(UnsatisfiedLinkError e)
		{
			Log.e("HandleWriteDecoder", "WARNING: Could not load VanhonHandleWriteJNI natives");
		}
	}

	public static boolean init(Context context)
	{
		try
		{
			// openFd yields the descriptor with the asset's start offset and length, and all three
			// go to native init. The AssetFileDescriptor is closed after init returns.
			AssetFileDescriptor afd = context.getAssets().openFd("handwrite/aiwrite.mp3");
			boolean init = init(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			return init;
		} catch (IOException e) 
		{
			e.printStackTrace();
			return false;
		}
	}

	private static native boolean init(FileDescriptor fd, long iStartOffset, long iLen);
	
	public static native boolean setParam( int iParamID, long iValue );
	
	/**
	 * Takes the flat x,y int array built by HandleWriteView, which treats a null return as no
	 * result.
	 */
	public static native char[] recognize(int[] EventList) ;
	
	public static native void free();
}
