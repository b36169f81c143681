/*
 * Runs the game's Java side the way the Unity host would: it launches SFishMainActivity with a
 * deep link, names the message receiver, then calls the static API and prints each answer and each
 * OnStSdkRecvMsg message that reached Unity. It asserts nothing. It shows the order of calls a
 * host keeps: activity first, ApiInit second, then API calls.
 */
package com.seltedor.battlefish;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.seltedor.stsdk.AlipaySdkApiHelper;
import com.seltedor.stsdk.AppMiscHelper;
import com.seltedor.stsdk.CallbackFuncIds;
import com.seltedor.stsdk.StSdkApi;
import com.seltedor.stsdk.StSdkPermissionHelper;
import com.seltedor.stsdk.UnityMessages;
import com.seltedor.stsdk.WxSdkApiHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the Unity engine's part, which is not here: Android launches the game, then the game's
 * scripts call the static API. Run with: mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() throws Exception {
		Robolectric.buildActivity(SFishMainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("battlefish://room?id=7"))).setup();
		// Comes after the activity exists and before the calls whose replies should reach Unity.
		StSdkApi.ApiInit(UnityMessages.RECEIVER);

		System.out.println("ApiGetLaunchOptionsUrl -> " + AppMiscHelper.ApiGetLaunchOptionsUrl());
		System.out.println("GetPhoneModel -> " + AppMiscHelper.GetPhoneModel());
		System.out.println("GetNetworkName -> " + AppMiscHelper.GetNetworkName());
		WxSdkApiHelper.Login(1, "login-state");
		System.out.println("WxSdkApiHelper.Login called (no WeChat app is installed here)");
		StSdkPermissionHelper.RequestPermissions("android.permission.READ_PHONE_STATE", 2);
		// The permission request is only made once the main looper is drained, as the permission
		// tests also show.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("RequestPermissions called: Android asks the user");

		// Alipay's SDK answers "repeat request" in the first seconds of Robolectric's clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		AlipaySdkApiHelper.Pay(3, "app_id=2021000000000000&biz_content=%7B%7D&sign=x");
		// The Alipay reply comes later: each round sleeps 100 ms of real time and drains the main
		// looper, stopping at the first AlipayPayResp or after 100 rounds, about 10 seconds.
		for (int i = 0; i < 100 && UnityMessages.received(CallbackFuncIds.AlipayPayResp).isEmpty(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}

		for (String msg : UnityMessages.sent("OnStSdkRecvMsg")) {
			System.out.println("OnStSdkRecvMsg <- " + msg);
		}
		// Clears the receiver so later tests in the same run start without one.
		StSdkApi.ApiInit(null);
	}
}
