/*
 * Passes debug, info, error, verbose and warning messages to android.util.Log only while one
 * static switch is on, so all app logging can be silenced at once.
 */
package org.garvelio.utils;

import android.util.Log;

public class DSLog {
	
	/**
	 * Starts on and is process-wide; setLogging or a direct write changes it for every caller.
	 */
	public static boolean mShouldLog = true;
	
	public static void setLogging(boolean value) {
		mShouldLog = value;
	}
	
	public static void d(String tag, String msg) {
    	if(mShouldLog) Log.d(tag, msg);
    }
    
    public static void i(String tag, String msg) {
    	if(mShouldLog) Log.i(tag, msg);
    }
    
    public static void e(String tag, String msg, Exception e) {
    	if(mShouldLog) Log.e(tag, msg, e);
    }
    
    public static void v(String tag, String msg) {
    	if(mShouldLog) Log.v(tag, msg);
    }
    
    public static void w(String tag, String msg) {
    	if(mShouldLog) Log.w(tag, msg);
    }

}
