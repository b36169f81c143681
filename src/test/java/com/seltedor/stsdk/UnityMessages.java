package com.seltedor.stsdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

/**
 * Reads what reached the Unity stand-in, which logs each UnitySendMessage under tag "Unity".
 */
public final class UnityMessages {
	public static final String RECEIVER = "GameRoot";

	/** The messages of one method of the receiver, in order. */
	public static List<String> sent(String method) {
		String prefix = RECEIVER + "." + method + ": ";
		List<String> found = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith(prefix)) {
				found.add(item.msg.substring(prefix.length()));
			}
		}
		return found;
	}

	/** The OnStSdkRecvMsg messages whose sdsdkfuncid is func. */
	public static List<JSONObject> received(int func) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		for (String msg : sent("OnStSdkRecvMsg")) {
			JSONObject json = new JSONObject(msg);
			if (json.getInt("sdsdkfuncid") == func) {
				found.add(json);
			}
		}
		return found;
	}
}
