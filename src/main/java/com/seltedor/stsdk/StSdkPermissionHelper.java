/*
 * Bridges runtime permission requests from the game side to the Android activity, and reports
 * results back as JSON through UnityMsgSender. Init must run first. It stores the activity and
 * creates a Handler bound to the calling thread, so RequestPermissions only posts a message that
 * HandleActionMessage later turns into Activity.requestPermissions on that thread. The activity
 * must forward its permission-result callback to HandleOnRequestPermissionsResult, which maps each
 * grant result to a state code and sends it, with the request code serving as the callback id.
 * Below API 23 no request is made and only a result code is sent.
 */
package com.seltedor.stsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.seltedor.stsdk.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StSdkPermissionHelper {
	
	private static Activity s_mainActivity = null;
	private static Handler s_handler = null;
	/**
	 * Message.what value that HandleActionMessage dispatches on.
	 */
	private static final int ACTION_REQ_PERMISSION_FLAG = 1;
	/**
	 * Values for the "res" field of the callback JSON; RES_VerLt23 reports a device below API 23,
	 * where no runtime request is made.
	 */
	private static final int RES_OK = 0;
	private static final int RES_ERROR = 1;
	private static final int RES_VerLt23 = 2;

    public static void Init(Activity activity, Intent intent)
    {
    	s_mainActivity = activity;
    	
    	/** 动作通过此Handler投递到调用Init的线程上执行 */ 
    	s_handler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			HandleActionMessage(msg);
    		}
    	};
    }
    
    public static void Destroy() {
    	s_handler = null;
		s_mainActivity = null;
    }
	
	public static void HandleOnRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
		_HandleOnRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	public static void RequestPermissions(String permissionNames, int callbackId) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			SendPermissionCallback(RES_VerLt23, null, null, callbackId);
		} else {
			// Names arrive as one ';'-separated string, so "A;B" becomes two entries; the callback
			// id is reused as the request code.
			_RequestPermissions(permissionNames.split(";"), callbackId);
		}
	}
	
	///////////// 权限请求动作 ////////////////////////////////////////////
	
	private static void _RequestPermissions(String[] permissions, int callbackId) {
		ReqPermissionsArgs args = new ReqPermissionsArgs();
		args.permissions = permissions;
		args.callbackId = callbackId;
        Message msg = new Message();
        msg.what = ACTION_REQ_PERMISSION_FLAG;
        msg.obj = args;
        // Throws NullPointerException if Init was never called or Destroy has run.
        s_handler.sendMessage(msg);
	}
	
	private static void _DoAction_RequestPermissions(ReqPermissionsArgs args) {
		// Passing callbackId as requestCode lets the result handler hand it back as the callback
		// id.
		s_mainActivity.requestPermissions(args.permissions, args.callbackId);
	}
	
	private static void _HandleOnRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
		try {
			Log.e("StSdk", "HandleOnRequestPermissionsResult permissions.length=" + permissions.length);
			// grantResults 0:成功 -1:失败
			int[] states = new int[permissions.length];
			for (int i = 0; i < grantResults.length; i++) {
				// Pairs grantResults[i] with permissions[i] by index.
				states[i] = GetPermissionState(grantResults[i], permissions[i]);
			}
			SendPermissionCallback(RES_OK, permissions, states, requestCode);
			
		} catch (Exception e) {
			// Any failure is only logged, so the receiver gets no callback for that request.
			Log.e("StSdk", e.getLocalizedMessage());
		}
	}
	
	// 0: 已授权; 1: 被拒绝, 可再显示说明; 2: 被拒绝, 不再显示说明
	private static int GetPermissionState(int grantResult, String permissionName) {
		if (grantResult == PackageManager.PERMISSION_GRANTED) {
			return 0;
		}
		if (s_mainActivity.shouldShowRequestPermissionRationale(permissionName))
	    {
			return 1;
	    }
		return 2;
	}
	
	static class ReqPermissionsArgs {
		public String[] permissions;
		public int callbackId;
	}

	
	/**
	 * Builds {"res":..,"permissions":[..],"states":[..]}, leaving out each array that is null, as
	 * on the below-23 path.
	 */
	static void SendPermissionCallback(int res, String[] permissions, int[] states, int callbackId) {
		try {
			JSONObject jsonInfo = new JSONObject();
			jsonInfo.put("res", res);
			if (permissions != null) {
				JSONArray permissionArr = new JSONArray();
				for (int i = 0; i < permissions.length; i++) {
					permissionArr.put(permissions[i]);
				}
				jsonInfo.put("permissions", permissionArr);
			}
			if (states != null) {
				JSONArray arr = new JSONArray();
				for (int i = 0; i < states.length; i++) {
					arr.put(states[i]);
				}
				jsonInfo.put("states", arr);
			}
			
			UnityMsgSender.SendMsg(CallbackFuncIds.CheckPermission, callbackId, jsonInfo);
			
		} catch (JSONException e) {
			Log.e("StSdk", e.getLocalizedMessage());
		}
	}
	
	///////////// action处理 ////////////////////////////////////////////
	
	static void HandleActionMessage(Message msg)
    {
		// Unknown what values are silently ignored.
		switch (msg.what)
    	{
    	case ACTION_REQ_PERMISSION_FLAG:
    		_DoAction_RequestPermissions((ReqPermissionsArgs)msg.obj);
    		break;
    	}
    }
	

}
