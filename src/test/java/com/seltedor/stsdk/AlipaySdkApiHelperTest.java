/*
 * Checks that AlipaySdkApiHelper.Pay hands its order string to the Alipay SDK and that the SDK's
 * answer comes back to Unity as a single AlipayPayResp message tagged with the caller's callback
 * id.
 */
package com.seltedor.stsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.seltedor.battlefish.SFishMainActivity;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlipaySdkApiHelperTest {

	@After
	public void tearDown() {
		StSdkApi.ApiInit(null);
	}

	@Test
	public void payResultReachesUnity() throws Exception {
		Robolectric.buildActivity(SFishMainActivity.class).setup();
		StSdkApi.ApiInit(UnityMessages.RECEIVER);
		// In its first seconds on Robolectric's paused clock the SDK answers "repeat request".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		AlipaySdkApiHelper.Pay(12, "app_id=2021000000000000&biz_content=%7B%7D&sign=x");
		List<JSONObject> replies = UnityMessages.received(CallbackFuncIds.AlipayPayResp);
		// Polls up to 100 rounds of 100 ms real sleep plus a drained main looper, reading the
		// replies again each round.
		for (int i = 0; i < 100 && replies.isEmpty(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			replies = UnityMessages.received(CallbackFuncIds.AlipayPayResp);
		}

		assertEquals(1, replies.size());
		// Without a network the SDK's own answer is unpaid.
		assertEquals("4000", replies.get(0).getString("resultStatus"));
		// The callback id passed to Pay comes back as stsdkcbid.
		assertEquals(12, replies.get(0).getInt("stsdkcbid"));
		assertFalse(replies.get(0).getString("memo").isEmpty());
	}
}
