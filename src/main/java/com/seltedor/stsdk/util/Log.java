/*
 * Mirrors log calls to two outputs: each level method writes to android.util.Log when isLogAndroid
 * is set, then to Unity through UnityMsgSender.SendLog when isLogToUnity is set. These static
 * flags are shared by all callers.
 */
package com.seltedor.stsdk.util;

import com.seltedor.stsdk.UnityMsgSender;

/*
 * 路径调用优先级 Android -> Unity
 * 		可单独控制路径是否生效，isLogAndroid,isLogToUnity
 */
public class Log
{
	//控制路径,true说明选取此路径
	public static boolean isLogAndroid = true;
	public static boolean isLogToUnity = true;
	
	static void UnityLog(String level, String tag, String msg){
		// A null tag or msg becomes <null> in the Unity line only, while android.util.Log receives
		// the original values.
		if(tag == null)tag = "<null>";
		if(msg == null)msg = "<null>";
		// With level W, tag Net and msg timeout, this sends java:W/Net:timeout.
		UnityMsgSender.SendLog("java:"+level+"/"+tag+":"+msg);
	}
	
    public static void v(String tag, String msg) {
    	if(isLogAndroid)
    		android.util.Log.v(tag, msg);
    	if(isLogToUnity)
    		UnityLog("V",tag,msg);
    }

    public static void d(String tag, String msg) {
    	if(isLogAndroid)
    		android.util.Log.d(tag, msg);
    	if(isLogToUnity)
    		UnityLog("D",tag,msg);
    }

    public static void i(String tag, String msg) {
    	if(isLogAndroid)
    		android.util.Log.i(tag, msg);
    	if(isLogToUnity)
    		UnityLog("I",tag,msg);
    }

 
    public static void w(String tag, String msg) {
    	if(isLogAndroid)
    		android.util.Log.w(tag, msg);
    	if(isLogToUnity)
    		UnityLog("W",tag,msg);
    }

    public static void e(String tag, String msg) {
    	if(isLogAndroid)
    		android.util.Log.e(tag, msg);
    	if(isLogToUnity)
    		UnityLog("E",tag,msg);
    }
    
}
