/*
 * Tests StSdkPermissionHelper.RequestPermissions: a semicolon-separated list goes to the system as
 * one request under the callback id, and onRequestPermissionsResult sends one CheckPermission
 * message to Unity. Below API 23 it answers at once without asking. The request is made on the
 * main looper, so each test drains it before looking.
 */
package com.seltedor.stsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.seltedor.battlefish.SFishMainActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StSdkPermissionHelperTest {
	private static final String PHONE = "android.permission.READ_PHONE_STATE";
	private static final String CAMERA = "android.permission.CAMERA";
	private static final String CONTACTS = "android.permission.READ_CONTACTS";
	private SFishMainActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(SFishMainActivity.class).setup().get();
		StSdkApi.ApiInit(UnityMessages.RECEIVER);
	}

	@After
	public void tearDown() {
		StSdkApi.ApiInit(null);
	}

	@Test
	public void requestAsksAndReplySendsStates() throws Exception {
		// The list is split on ";" in order, and 11 serves as both the request code and the
		// callback id.
		StSdkPermissionHelper.RequestPermissions(PHONE + ";" + CAMERA + ";" + CONTACTS, 11);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(11, asked.requestCode);
		assertArrayEquals(new String[] {PHONE, CAMERA, CONTACTS}, asked.requestedPermissions);

		// Only CAMERA shows a rationale, which sets the two denials apart in the reply.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
		activity.onRequestPermissionsResult(11, asked.requestedPermissions, new int[] {
				PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

		List<JSONObject> msgs = UnityMessages.received(CallbackFuncIds.CheckPermission);
		assertEquals(1, msgs.size());
		JSONObject msg = msgs.get(0);
		// res 0 marks a real answer; states map granted to 0, denied with rationale to 1 and
		// denied without it to 2, giving [0,1,2] here.
		assertEquals(0, msg.getInt("res"));
		assertEquals(11, msg.getInt("stsdkcbid"));
		assertEquals(CONTACTS, msg.getJSONArray("permissions").getString(2));
		assertEquals("[0,1,2]", msg.getJSONArray("states").toString());
	}

	@Test
	public void belowApi23AnswersAtOnceWithoutAsking() throws Exception {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is faked only around the call and restored in finally, so other tests see the
		// real value; the version is therefore checked during the call itself.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
		try {
			StSdkPermissionHelper.RequestPermissions(PHONE, 12);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		shadowOf(Looper.getMainLooper()).idle();

		JSONObject msg = UnityMessages.received(CallbackFuncIds.CheckPermission).get(0);
		// res 2 comes with no states, and no system request is made.
		assertEquals(2, msg.getInt("res"));
		assertEquals(12, msg.getInt("stsdkcbid"));
		assertFalse(msg.has("states"));
		assertEquals(null, shadowOf(activity).getLastRequestedPermission());
	}
}
