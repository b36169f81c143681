/*
 * Tests AppMiscHelper's device queries against Robolectric's shadow services: SIM carrier, network
 * name and availability, low memory, permissions, clipboard, storage room, directories and APK
 * install. Each test builds SFishMainActivity first, and the helper answers through it. After
 * Destroy the queries give fixed defaults instead. Shadow state is changed between queries within
 * one test, which shows the helper reads it again on every call.
 */
package com.seltedor.stsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StrictMode;
import android.telephony.TelephonyManager;

import com.seltedor.battlefish.SFishMainActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppMiscHelperTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private SFishMainActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(SFishMainActivity.class).setup().get();
		// Granted up front so the helper's phone-state reads are allowed in every test.
		shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
	}

	private ShadowTelephonyManager telephony() {
		return shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
	}

	private void setNetwork(int type) {
		// Builds a connected network of the given type and makes it the active one on the shadow
		// ConnectivityManager.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	@Test
	public void simProviderBySubscriberIdThenSimOperator() {
		// The subscriber id is checked first: a known one gives the carrier's name, an unknown one
		// 未知.
		telephony().setSubscriberId("460011234567890");
		assertEquals("中国联通", AppMiscHelper.GetSimProvider());
		telephony().setSubscriberId("310260000000000");
		assertEquals("未知", AppMiscHelper.GetSimProvider());

		// With no subscriber id the helper falls back to the SIM operator code; the SIM is set
		// ready here.
		telephony().setSubscriberId(null);
		telephony().setSimState(TelephonyManager.SIM_STATE_READY);
		telephony().setSimOperator("46003");
		assertEquals("中国电信", AppMiscHelper.GetSimProvider());
		// From Android 10 on, the subscriber id is refused; the SIM operator still names the carrier.
		telephony().setReadPhoneStatePermission(false);
		telephony().setSimOperator("46001");
		assertEquals("中国联通", AppMiscHelper.GetSimProvider());
	}

	@Test
	public void networkNameAndAvailability() {
		setNetwork(ConnectivityManager.TYPE_WIFI);
		assertEquals("wifi", AppMiscHelper.GetNetworkName());
		assertTrue(AppMiscHelper.IsNetworkAvailable());

		setNetwork(ConnectivityManager.TYPE_MOBILE);
		// On mobile the name comes from the telephony network type: LTE gives 4G, UMTS 3G, EDGE
		// 2G.
		telephony().setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals("4G", AppMiscHelper.GetNetworkName());
		telephony().setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		assertEquals("3G", AppMiscHelper.GetNetworkName());
		telephony().setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		assertEquals("2G", AppMiscHelper.GetNetworkName());

		// No active network gives "unknown" and makes the network count as unavailable.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("unknown", AppMiscHelper.GetNetworkName());
		assertFalse(AppMiscHelper.IsNetworkAvailable());
	}

	@Test
	public void lowMemoryAndPermissions() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.lowMemory = true;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		// The helper reports the lowMemory flag of the MemoryInfo the activity manager fills in.
		assertTrue(AppMiscHelper.lowMemory());

		// Answers by the app's own permission state: INTERNET comes out granted, CAMERA not.
		assertTrue(AppMiscHelper.CheckPermission("android.permission.INTERNET"));
		assertFalse(AppMiscHelper.CheckPermission("android.permission.CAMERA"));
	}

	@Test
	public void fallbacksBeforeSetUp() {
		// After Destroy each query returns its default instead of failing.
		AppMiscHelper.Destroy();
		assertEquals("未知", AppMiscHelper.GetSimProvider());
		assertEquals("unknown", AppMiscHelper.GetNetworkName());
		assertFalse(AppMiscHelper.IsNetworkAvailable());
		assertFalse(AppMiscHelper.lowMemory());
	}

	@Test
	public void clipboardGetsTrimmedText() {
		// Leading and trailing whitespace, the newline included, is trimmed before the text goes
		// on the clipboard.
		AppMiscHelper.SetClipboard("  code-123 \n");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void downloadPathNeedsRoom() {
		File files = activity.getExternalFilesDirs(null)[0];
		// registerStats takes total, free and available block counts: the app's external files dir
		// gets 10 available blocks, the shared external and data dirs none.
		ShadowStatFs.registerStats(files, 100, 10, 10);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0);
		long room = 10L * ShadowStatFs.BLOCK_SIZE;

		// Exactly 10 blocks' worth fits, so the files dir is returned; one byte more fits nowhere
		// and gives "".
		assertEquals(files.getAbsolutePath(), AppMiscHelper.GetDownloadPathByNeedSize(room));
		assertEquals("", AppMiscHelper.GetDownloadPathByNeedSize(room + 1));
		// The directory check follows the same rule: a need up to the available bytes passes.
		assertTrue(AppMiscHelper.DirectoryHasAvailableSize(files.getPath(), room));
		assertFalse(AppMiscHelper.DirectoryHasAvailableSize(files.getPath(), room + 1));
	}

	@Test
	public void directories() throws Exception {
		String created = new File(temp.getRoot(), "a/b").getPath();
		// Missing parents are made too, and a second call on the existing directory still returns
		// true.
		assertTrue(AppMiscHelper.CreateDirectory(created));
		assertTrue(new File(created).isDirectory());
		assertTrue(AppMiscHelper.CreateDirectory(created));

		assertTrue(AppMiscHelper.DirectoryCanRead(created));
		assertTrue(AppMiscHelper.DirectoryCanWrite(created));
		String missing = new File(temp.getRoot(), "missing").getPath();
		// A path that does not exist is neither readable nor writable.
		assertFalse(AppMiscHelper.DirectoryCanRead(missing));
		assertFalse(AppMiscHelper.DirectoryCanWrite(missing));
	}

	@Test
	public void installApkOpensInstallerForExistingFile() throws Exception {
		// A missing file starts no activity.
		AppMiscHelper.InstallApk(new File(temp.getRoot(), "missing.apk").getPath());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// As on Android 7 and newer for apps that target it, a file URI handed to another app throws.
		ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
		File apk = new File(activity.getExternalFilesDir(null), "game.apk");
		assertTrue(apk.createNewFile());
		AppMiscHelper.InstallApk(apk.getPath());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// The URI comes from the app's FileProvider authority; the new-task and read-grant flags
		// let the installer open it from outside the app.
		assertEquals("com.seltedor.battlefish.fileprovider", intent.getData().getAuthority());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}
}
