/*
 * Tests that drive SFishMainActivity through Robolectric and check what AppMiscHelper reports
 * afterwards: the launch URL and the referrer's package taken from the starting intent, a restart
 * intent, and the AppMiscAwake messages sent from activity results. Messages reach Unity only
 * after StSdkApi.ApiInit names a receiver, and UnityMessages reads them back from the log.
 */
package com.seltedor.battlefish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.seltedor.stsdk.AppMiscHelper;
import com.seltedor.stsdk.CallbackFuncIds;
import com.seltedor.stsdk.StSdkApi;
import com.seltedor.stsdk.UnityMessages;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SFishMainActivityTest {

	@After
	public void tearDown() {
		// Clears the receiver again, so the next test starts with no messages going to Unity.
		StSdkApi.ApiInit(null);
	}

	@Test
	public void launchKeepsUrlAndLogsReachUnity() {
		String url = "battlefish://room?id=7";
		Robolectric.buildActivity(SFishMainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
		// Named after setup, so only log lines written from here on reach Unity, such as the one
		// from the call below.
		StSdkApi.ApiInit(UnityMessages.RECEIVER);

		assertEquals(url, AppMiscHelper.ApiGetLaunchOptionsUrl());
		// The expected line is level, tag, method name, sLaunchUrl and the URL run together,
		// exactly as the helper logs it.
		assertTrue(UnityMessages.sent("OnJavaLog").contains(
				"java:D/StSdk:AppMiscHelper.ApiGetLaunchOptionsUrl: sLaunchUrl" + url));
	}

	@Test
	public void sourceAppIsTheReferrersPackage() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// The referrer arrives as an android-app URI; the helper reports only its host part, the
		// package name.
		intent.putExtra(Intent.EXTRA_REFERRER_NAME, "android-app://com.tencent.mm");
		Robolectric.buildActivity(SFishMainActivity.class, intent).setup();

		assertEquals("com.tencent.mm", AppMiscHelper.ApiGetLaunchOptionsSourceApp());
	}

	@Test
	public void restartStartsOwnLauncherActivity() {
		SFishMainActivity activity = Robolectric.buildActivity(SFishMainActivity.class).setup().get();

		AppMiscHelper.RestartActivitySelf();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SFishMainActivity.class.getName(), started.getComponent().getClassName());
		// Besides naming the game's own activity, the restart intent must carry
		// FLAG_ACTIVITY_CLEAR_TOP.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void activityResultSendsAwakeWithItsUrl() throws Exception {
		SFishMainActivity activity = Robolectric.buildActivity(SFishMainActivity.class).setup().get();
		StSdkApi.ApiInit(UnityMessages.RECEIVER);

		// Each result sends AppMiscAwake whatever its request and result code; this one carries
		// its data URI as "url".
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent(Intent.ACTION_VIEW, Uri.parse("battlefish://back")));
		activity.onActivityResult(2, Activity.RESULT_CANCELED, null);

		List<JSONObject> msgs = UnityMessages.received(CallbackFuncIds.AppMiscAwake);
		assertEquals(2, msgs.size());
		assertEquals("battlefish://back", msgs.get(0).getString("url"));
		// A result with no intent still sends the message, only without a "url" key.
		assertFalse(msgs.get(1).has("url"));
	}
}
