/*
 * Tests UnityMsgSender and util.Log together: with no receiver named nothing reaches Unity, and
 * once ApiInit names one, messages carry their callback id and log lines go to Android, Unity or
 * both by two static flags.
 */
package com.seltedor.stsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seltedor.stsdk.util.Log;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityMsgSenderTest {

	@After
	public void tearDown() {
		// The receiver and both flags are static, so each is reset for the next test.
		StSdkApi.ApiInit(null);
		Log.isLogAndroid = true;
		Log.isLogToUnity = true;
	}

	@Test
	public void messagesCarryIdsOnlyOnceReceiverIsNamed() throws Exception {
		// Sent before any receiver is named, this message and the log line below are dropped.
		UnityMsgSender.SendMsg(CallbackFuncIds.WXPayResp, 3, new JSONObject());
		Log.d("Tag", "dropped");
		assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());

		StSdkApi.ApiInit(UnityMessages.RECEIVER);
		UnityMsgSender.SendMsg(CallbackFuncIds.WXPayResp, 3, new JSONObject());
		JSONObject msg = UnityMessages.received(CallbackFuncIds.WXPayResp).get(0);
		assertEquals(3, msg.getInt("stsdkcbid"));
	}

	@Test
	public void logLinesGoToAndroidAndUnityByFlag() {
		StSdkApi.ApiInit(UnityMessages.RECEIVER);
		Log.d("Tag", "one");
		Log.e(null, null);
		// Unity lines read "java:<level>/<tag>:<msg>", with a null tag or message written as
		// <null>.
		assertEquals(Arrays.asList("java:D/Tag:one", "java:E/<null>:<null>"), UnityMessages.sent("OnJavaLog"));
		assertEquals("one", ShadowLog.getLogsForTag("Tag").get(0).msg);

		Log.isLogToUnity = false;
		Log.w("Tag", "android only");
		Log.isLogToUnity = true;
		Log.isLogAndroid = false;
		Log.w("Tag", "unity only");
		assertEquals("java:W/Tag:unity only", UnityMessages.sent("OnJavaLog").get(2));
		// Unity has three lines: one, the null pair and unity only; Android has one and android
		// only under Tag.
		assertEquals(3, UnityMessages.sent("OnJavaLog").size());
		assertEquals(2, ShadowLog.getLogsForTag("Tag").size());
	}
}
