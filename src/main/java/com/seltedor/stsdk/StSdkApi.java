/*
 * Static entry point that the main activity calls for its lifecycle events. HandleOnCreate stores
 * the activity and bundle id and starts each helper. Activity results go to AppMiscHelper and
 * permission results go to StSdkPermissionHelper. ApiInit gives UnityMsgSender the game object
 * that receives messages.
 */
package com.seltedor.stsdk;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

public class StSdkApi {

	private static UnityPlayerActivity sMainActivity = null;
	private static String sGameBundleId = null;

	public static void Init(UnityPlayerActivity activity, String gameBundleId) {
	}

	/**
	 * Order matters: AppMiscHelper receives the activity and bundle id before it reads the launch
	 * URL. The WeChat, Alipay and permission helpers start after that.
	 */
	public static void HandleOnCreate(UnityPlayerActivity activity, String gameBundleId, Intent intent) {
		sMainActivity = activity;
		sGameBundleId = gameBundleId;

		AppMiscHelper.Init(sMainActivity, sGameBundleId);
		AppMiscHelper.HandleOnCreate(intent);

		WxSdkApiHelper.Init(sMainActivity, intent);
		AlipaySdkApiHelper.Init(sMainActivity, intent);

		StSdkPermissionHelper.Init(sMainActivity, intent);
	}

	public static void HandleOnActivityResult(int requestCode, int resultCode, Intent data) {
		AppMiscHelper.HandleOnActivityResult(requestCode, resultCode, data);
	}

	public static void ApiInit(String unityGameObjectName) {
		// Names the Unity game object that UnityMsgSender sends later callback messages to.
		UnityMsgSender.Init(unityGameObjectName);
	}

	public static void HandleOnRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		StSdkPermissionHelper.HandleOnRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
