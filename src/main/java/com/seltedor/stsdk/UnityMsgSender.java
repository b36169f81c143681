/*
 * Delivers strings to a Unity game object through UnityPlayer.UnitySendMessage, using the object
 * name stored by Init; until Init gets a non-null name, every send is dropped. The JSON overload
 * adds a function id and callback id to the payload before serializing it.
 */
package com.seltedor.stsdk;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityMsgSender {
    private static final String kReceiveFunction = "OnStSdkRecvMsg";
    
    /** 接收unity消息的物体名称 */
	private static String sReceiveGameObjectName = null;
	
	public static void Init(String receiveGameObjectName) {
		sReceiveGameObjectName = receiveGameObjectName;
	}
	
	public static void SendMsg(String param) {
		Log.d("StSdk", "UnityMsgSender SendMsg sReceiveGameObjectName=" + ((sReceiveGameObjectName == null) ? "null": sReceiveGameObjectName));
        if (sReceiveGameObjectName != null) {
            UnityPlayer.UnitySendMessage(sReceiveGameObjectName, kReceiveFunction, param);
        }
    }
	
	public static void SendMsg(int func, int cbid, JSONObject pms) {
		Log.d("StSdk", "UnityMsgSender SendMsg A0");
		try {
			// Writes the routing fields into the caller's own object, so the passed JSONObject is
			// modified; on failure nothing is sent.
			pms.put("sdsdkfuncid", func);
			pms.put("stsdkcbid", cbid);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		} 
		
		String param = pms.toString();
		
		Log.d("StSdk", "UnityMsgSender SendMsg A1");
		SendMsg(param);
	}
	
	public static void SendLog(String param) {
        if (sReceiveGameObjectName != null) {
            // Logs go to a separate receiver method, OnJavaLog, on the same object.
            UnityPlayer.UnitySendMessage(sReceiveGameObjectName, "OnJavaLog", param);
        }
    }
}
