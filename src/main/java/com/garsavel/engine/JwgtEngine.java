package com.garsavel.engine;

import android.util.Log;

import org.json.JSONObject;

public class JwgtEngine {
	static {
        System.loadLibrary("JwgtEngineJNI");
    }
	
	private static final String ACCESS_PASSWORD = "ACCESS_PASSWORD_PLACEHOLDER";
	public static JwgtEngine jwgtEngine;
	public static JwgtEngine getInstance(){
		if (jwgtEngine == null) {
			jwgtEngine = new JwgtEngine();
		}
		return jwgtEngine;
	}
	
	private long mHandle = 0L;
	
    public boolean open(String gtfPath){
    	mHandle = nativeOpen(gtfPath, ACCESS_PASSWORD);
    	
    	return (mHandle != 0L);
    }
    
    public void close(){
    	nativeClose(mHandle);
    }
    
    public String readMenuXml(){
    	return readXml("xml/menu.xml");
    }
    
    public String readXml(String relativePath){
    	// Only paths starting with "xml/" are read; any other path returns null without a native
    	// call.
    	if(null == relativePath || false == relativePath.startsWith("xml/")){
    		return null;
    	}
    	
    	byte[] data = nativeRead(mHandle, relativePath);
    	if(null == data){
    		return null;
    	}
    	return new String(data);
    }
    
    public JSONObject readMenuJson(){
    	return readJson("json/menu.json");
    }
    
    /**
     * Unlike readXml, any non-null path is accepted. A parse failure is printed, and null is
     * returned.
     */
    public JSONObject readJson(String relativePath){
    	if (relativePath == null) {
            return null;
        }
        
        byte[] data = nativeRead(mHandle, relativePath);  
        if(null == data){
        	return null;
        }
        
        String jsonStr = new String(data);
        JSONObject jsonObj = null;
        try {
        	jsonObj = new JSONObject(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return jsonObj;
    }
    
    public byte[] getItemData(String relativePath){
    	if(null == relativePath){
    		return null;
    	}
    	Log.e("debug", "path ==" +relativePath);
    	return nativeRead(mHandle, relativePath);
    }
    
    public String readJsonString(String relativePath){
    	Log.e("debug", "readJsonString ==" +relativePath);
    	String str;
    	if(null == relativePath){
    		return null;
    	}
    	
    	byte[] c = nativeRead(mHandle, relativePath);
    	Log.e("debug", "c ==" +c);
    	if (null == c) {
    		return null;
    	}
    	
    	str = new String(c);
    	if (null != str) {
    		str = unicodeToCn(str);
    	}
    	Log.e("debug", "str ==" +str);
    	return str;
    	
    }
    
    private static String unicodeToCn(String unicode) {  
        /** 以 \ u 分割，因为java注释也能识别unicode，因此中间加了一个空格*/  
        String[] strs = unicode.split("\\\\u");  
        String returnStr = strs[0];  
        for (int i = 1; i < strs.length; i++) {  
            returnStr += (char) Integer.valueOf(strs[i].substring(0, 4), 16).intValue() + strs[i].substring(4, strs[i].length());  
        }  
        return returnStr ; 
    }
    
    /**
     * read cover image
     */
    public byte[] readCover(){
    	// Reads the fixed entry name cover.jpg from the open package.
    	return nativeRead(mHandle, "cover.jpg");
    }
    
    public byte[] readData(String relativePath){
    	return nativeRead(mHandle, relativePath);
    }
    
	
	private native long nativeOpen(String gtfPath, String password);
	private native void nativeClose(long handle);
    private native byte[] nativeRead(long handle, String relativePath);
}
