/*
 * Tests WxSdkApiHelper against WeChat's open SDK, with the WeChat app faked in Robolectric's
 * package manager. Each outgoing call is read back from the next activity the game starts and
 * parsed with the SDK's own request types. Replies go through MMessageActV2 into WXEntryActivity
 * or WXPayEntryActivity, which turn them into messages to Unity. ApiInit runs in setUp, so every
 * reply in a test reaches Unity.
 */
package com.seltedor.stsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.seltedor.battlefish.SFishMainActivity;
import com.seltedor.battlefish.wxapi.WXEntryActivity;
import com.seltedor.battlefish.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The test plays the WeChat app: it reads each request that the SDK sends it and answers through
 * the SDK's own message channel into the game's entry activities.
 */
@RunWith(RobolectricTestRunner.class)
public class WxSdkApiHelperTest {
	private static final String WECHAT = "com.tencent.mm";
	/**
	 * The game's main activity; the SDK's requests and the test's replies are both started from
	 * it.
	 */
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(SFishMainActivity.class).setup().get();
		StSdkApi.ApiInit(UnityMessages.RECEIVER);
	}

	@After
	public void tearDown() {
		StSdkApi.ApiInit(null);
	}

	private void installWeChat() {
		// Registers WeChat as installed: its package with the pay entry class in metadata, plus a
		// launcher activity, which is what lets IsWXAppInstalled and OpenWXApp succeed below.
		PackageInfo info = new PackageInfo();
		info.packageName = WECHAT;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = WECHAT;
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
				"com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
		shadowOf(activity.getPackageManager()).installPackage(info);
		ComponentName launcher = new ComponentName(WECHAT, WECHAT + ".ui.LauncherUI");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
	}

	/** The extras of the next request that reached WeChat. */
	private Bundle sentToWeChat() {
		// Each SDK call starts an activity in WeChat's package, with the request in its extras.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(WECHAT, intent.getComponent().getPackageName());
		return intent.getExtras();
	}

	/** WeChat's reply, delivered to an entry activity that then stops as Android stops it. */
	private Activity reply(BaseResp resp, Class<? extends Activity> entry) {
		Bundle bundle = new Bundle();
		// The reply is written into a bundle in the SDK's format and addressed to the game's entry
		// class, as WeChat would send it.
		resp.toBundle(bundle);
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = "com.seltedor.battlefish";
		args.targetClassName = entry.getName();
		args.bundle = bundle;
		MMessageActV2.send(activity, args);
		// send only starts an activity; the test takes that intent and builds the entry activity
		// from it, adding the token key extra before setup.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(entry, intent).setup();
		// An entry activity finishes itself once it has handled a reply.
		assertTrue(controller.get().isFinishing());
		controller.pause().stop();
		return controller.get();
	}

	@Test
	public void loginReplyReachesUnity() throws Exception {
		installWeChat();
		WxSdkApiHelper.Login(7, "state-7");
		SendAuth.Req req = new SendAuth.Req();
		req.fromBundle(sentToWeChat());
		// Login asks for the snsapi_userinfo scope and passes the caller's state on unchanged.
		assertEquals("snsapi_userinfo", req.scope);
		assertEquals("state-7", req.state);

		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = "auth-code";
		resp.state = "state-7";
		reply(resp, WXEntryActivity.class);

		List<JSONObject> msgs = UnityMessages.received(CallbackFuncIds.WXAuthResp);
		assertEquals(1, msgs.size());
		// The reply's errCode, code and state reach Unity as fields of a single WXAuthResp
		// message.
		assertEquals(0, msgs.get(0).getInt("errCode"));
		assertEquals("auth-code", msgs.get(0).getString("code"));
		assertEquals("state-7", msgs.get(0).getString("state"));
	}

	private static byte[] jpeg(int width, int height) {
		// Test images are blank bitmaps run through the helper's own encoder.
		return WxSdkApiHelper.BitmapToBytes(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void sharesCarryCallbackIdSceneAndThumbnail() throws Exception {
		installWeChat();
		SendMessageToWX.Req req = new SendMessageToWX.Req();

		WxSdkApiHelper.ShareText(5, 0, "hello", "text");
		req.fromBundle(sentToWeChat());
		// The callback id travels as the transaction string; scene 0 gives the timeline and scene
		// 1 a chat session.
		assertEquals("5", req.transaction);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);

		WxSdkApiHelper.ShareUrl(6, 1, "https://example.com/", "title", "url", null);
		req.fromBundle(sentToWeChat());
		assertEquals("6", req.transaction);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);

		WxSdkApiHelper.SharePic(8, 1, "big", "pic", jpeg(300, 200));
		req.fromBundle(sentToWeChat());
		Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
		// The 300×200 picture becomes a 128-wide thumbnail with its aspect kept: 200×128/300 is
		// 85.3, stored as 85.
		assertEquals(128, thumb.getWidth());
		assertEquals(85, thumb.getHeight());

		byte[] small = jpeg(64, 32);
		WxSdkApiHelper.SharePic(9, 1, "small", "pic", small);
		req.fromBundle(sentToWeChat());
		// A 64×32 picture is small enough to go as its own bytes, unscaled.
		assertArrayEquals(small, req.message.thumbData);
	}

	@Test
	public void shareReplyGivesCallbackIdFromTransaction() throws Exception {
		// No WeChat install is needed here, as replies come in through the entry activity alone.
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.transaction = "5";
		reply(resp, WXEntryActivity.class);
		resp.transaction = "not-a-number";
		// A transaction that is not a number gives callback id -1.
		reply(resp, WXEntryActivity.class);

		List<JSONObject> msgs = UnityMessages.received(CallbackFuncIds.WXShareResp);
		assertEquals(2, msgs.size());
		assertEquals(5, msgs.get(0).getInt("stsdkcbid"));
		assertEquals(-1, msgs.get(1).getInt("stsdkcbid"));
	}

	@Test
	public void payCarriesExtraDataThereAndBack() throws Exception {
		installWeChat();
		WxSdkApiHelper.Pay(4, "partner", "prepay", "Sign=WXPay", "nonce", "1700000000", "signature", "order-42");
		PayReq req = new PayReq();
		req.fromBundle(sentToWeChat());
		// appId is filled from GenWxAppId; the other seven arguments map in order onto PayReq
		// fields, extData last.
		assertEquals(WxSdkApiHelper.GenWxAppId(), req.appId);
		assertEquals("partner", req.partnerId);
		assertEquals("prepay", req.prepayId);
		assertEquals("Sign=WXPay", req.packageValue);
		assertEquals("nonce", req.nonceStr);
		assertEquals("1700000000", req.timeStamp);
		assertEquals("signature", req.sign);
		assertEquals("order-42", req.extData);

		PayResp resp = new PayResp();
		resp.prepayId = "prepay";
		resp.extData = "order-42";
		reply(resp, WXPayEntryActivity.class);
		// A reply of another type only closes the pay entry.
		reply(new SendAuth.Resp(), WXPayEntryActivity.class);

		// Only the PayResp produces a message, and its extData comes back as it was sent.
		List<JSONObject> msgs = UnityMessages.received(CallbackFuncIds.WXPayResp);
		assertEquals(1, msgs.size());
		assertEquals("order-42", msgs.get(0).getString("extData"));
		assertTrue(UnityMessages.received(CallbackFuncIds.WXAuthResp).isEmpty());
	}

	@Test
	public void installedAndOpenFollowWeChatPackage() {
		// Without the package both checks fail; after installWeChat both succeed.
		assertFalse(WxSdkApiHelper.IsWXAppInstalled());
		assertFalse(WxSdkApiHelper.OpenWXApp());
		installWeChat();
		assertTrue(WxSdkApiHelper.IsWXAppInstalled());
		assertTrue(WxSdkApiHelper.OpenWXApp());

		// The refresh-token URL carries the app id and the given refresh token as query
		// parameters.
		String url = WxSdkApiHelper.GetRefreshTokenUrl("refresh-1");
		assertTrue(url.contains("appid=" + WxSdkApiHelper.GenWxAppId()));
		assertTrue(url.contains("refresh_token=refresh-1"));
	}
}
