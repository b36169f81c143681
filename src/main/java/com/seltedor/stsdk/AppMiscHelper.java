/*
 * Static device, storage, clipboard, install and launch-URL helpers for the Unity game. Init
 * stores the main activity and bundle id that most methods read. The system-service queries log
 * and return a fallback when no activity is set, while the install, permission, restart and
 * newer-system path calls need Init to have run. HandleOnCreate records the launch URL for
 * ApiGetLaunchOptionsUrl, and HandleOnActivityResult sends an awake message to Unity.
 */
package com.seltedor.stsdk;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import androidx.core.content.FileProvider;

import com.seltedor.stsdk.util.Log;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMiscHelper {

    /**
     * Set by Init and cleared by Destroy; while it is null, the guarded queries return their
     * fallback values.
     */
    private static UnityPlayerActivity sMainActivity = null;
    /**
     * Package id used as the suffix for download directories and as the package that
     * CheckPermission checks.
     */
    private static String sGameBundleId = null;
    /**
     * Data URI of the launch intent. It stays until the next HandleOnCreate call with a non-null
     * intent.
     */
    private static String sLaunchUrl = null;

    public static void Init(UnityPlayerActivity activity, String bundleId) {
        sMainActivity = activity;
        sGameBundleId = bundleId;
    }

    public static void Destroy() {
        sMainActivity = null;
    }

    static void LogErr(String msg) {
        Log.e("StSdk", msg);
    }

    // 取得运营商名字
    public static String GetSimProvider() {
        if (sMainActivity == null) {
            LogErr("Failed @AppMiscHelper.GetSimProvider(): sCurrentActivity == null");
            return "未知";
        }

        TelephonyManager iPhoneManager = (TelephonyManager) sMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if (iPhoneManager != null) {
            String IMSI = null;
            try {
                IMSI = iPhoneManager.getSubscriberId();
            } catch (SecurityException e) {
                // Android 10 and newer, or a refused phone permission, keep the subscriber id
                // from the app, so it counts as missing.
            }
            if (IMSI == null) {
                if (TelephonyManager.SIM_STATE_READY == iPhoneManager.getSimState()) {
                    String operator = iPhoneManager.getSimOperator();
                    if (operator != null) {
                        // These are exact comparisons, so an operator code longer than five digits
                        // matches none of them and falls through to the fallback label.
                        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                            return "中国移动";
                        } else if (operator.equals("46001")) {
                            return "中国联通";
                        } else if (operator.equals("46003")) {
                            return "中国电信";
                        }
                    }
                }
                return "未知";
            } else if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
                return "中国移动";
            } else if (IMSI.startsWith("46001")) {
                return "中国联通";
            } else if (IMSI.startsWith("46003")) {
                return "中国电信";
            }
        }
        return "未知";
    }

    // 获得网络运营商类型
    public static String GetNetworkName() {
        if (sMainActivity == null) {
            LogErr("Failed @AppMiscHelper.GetNetworkName(): sCurrentActivity == null");
            return "unknown";
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) sMainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active_network_info = connectivityManager.getActiveNetworkInfo();
        if (active_network_info != null) {
            if (active_network_info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            } else if (active_network_info.getType() == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager tm = (TelephonyManager) sMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
                switch (tm.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                }
            }
        }

        return "unknown";
    }

    // 判断当前系统是否处于低内存
    public static boolean lowMemory() {
        if (sMainActivity == null) {
            LogErr("Failed @AppMiscHelper.lowMemory(): sCurrentActivity == null");
            return false;
        }

        ActivityManager am = (ActivityManager) sMainActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.lowMemory;
    }

    public static String s_text;

    public static void SetClipboard(final String text) {
        if (sMainActivity == null) {
            LogErr("Failed @AppMiscHelper.SetClipboard(): sCurrentActivity == null");
            return;
        }
        s_text = text;
        // The clipboard is set on the UI thread. The runnable reads s_text when it runs, not when
        // it was queued, so it copies whatever text is stored at that moment.
        sMainActivity.runOnUiThread(new Runnable() {
            public void run() {
                ClipboardManager m_clipboardManager = (ClipboardManager) sMainActivity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // The text is trimmed, so leading and trailing whitespace never reaches the
                // clipboard. The null label leaves the clip without a label.
                ClipData m_clipData = ClipData.newPlainText(null, s_text.trim());
                m_clipboardManager.setPrimaryClip(m_clipData);
                if (m_clipboardManager.hasPrimaryClip()) {
                    ClipData clipData = m_clipboardManager.getPrimaryClip();
                    ClipData.Item item = clipData.getItemAt(0);
                    item.getText();
                }
            }
        });
    }

    // 判断网络
    public static boolean IsNetworkAvailable() {
        if (sMainActivity == null) {
            LogErr("Failed @AppMiscHelper.IsNetworkAvailable(): sCurrentActivity == null");
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) sMainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo info = cm.getActiveNetworkInfo();
            return ((info != null) && (info.isAvailable()));
        }
    }

    // Install apk
    public static void InstallApk(String path) {
        File apk = new File(path);
        if (apk.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(apk);
            // Below Android 7 the file URI from fromFile is sent as is. From 7 on, the authority
            // (package name plus ".fileprovider") must match a provider that this app declares, or
            // getUriForFile fails.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android 7 on, the installer may read the file only through a content URI
                // that this app's FileProvider grants.
                uri = FileProvider.getUriForFile(sMainActivity, sMainActivity.getPackageName() + ".fileprovider", apk);
                // Lets the installer read the content URI created above.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            sMainActivity.startActivity(intent);
        }
    }

    public static String GetPhoneModel() {
        return Build.MODEL;
    }

    /**
     * Returns the first writable location with at least need_size free bytes. Below Android 4.4 it
     * scans the colon-separated SECONDARY_STORAGE entries. From 4.4 on it scans the app's external
     * files directories and returns a match without the bundle id. Both then fall back to primary
     * external storage and then the data directory, each with the bundle id appended. If nothing
     * fits, the result is an empty string.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String GetDownloadPathByNeedSize(long need_size) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String extSd = System.getenv("SECONDARY_STORAGE");
            if (extSd != null) {
                Log.d("sdcard", extSd);
                String[] paths = extSd.split(":");
                if (paths != null && paths.length > 0) {
                    Log.d("sdcard length", "length " + paths.length);
                    for (String one : paths) {
                        Log.d("sdcard one", one);
                        File pathDir = new File(one);
                        if (pathDir != null && pathDir.canWrite() && hasAvailableSize(pathDir, need_size)) {
                            Log.d("sdcard getAbsolutePath", pathDir.getAbsolutePath());
                            return pathDir.getAbsolutePath() + "/" + sGameBundleId;
                        }
                    }
                }
            }
        } else {
            Context appcontext = sMainActivity.getBaseContext();
            if (appcontext != null) {
                // An entry can be null for a volume that is not mounted, so each one is checked;
                // the primary directory comes first.
                File[] files = appcontext.getExternalFilesDirs(null);
                if (files != null) {
                    for (File file : files) {
                        if (file != null && file.canWrite() && hasAvailableSize(file, need_size)) {
                            Log.d("sdcard 19 getAbsolutePath", file.getAbsolutePath());
                            return file.getAbsolutePath();
                        }
                    }
                }
            }
        }

        File externalStorage = Environment.getExternalStorageDirectory();
        if (externalStorage != null && externalStorage.canWrite() && hasAvailableSize(externalStorage, need_size)) {
            return externalStorage.getAbsolutePath() + "/" + sGameBundleId;
        } else {
            // both sd card nor ex-sd card not exist or no available size
            // useing the phone internal storage
            File internalStorage = Environment.getDataDirectory();
            if (internalStorage != null && internalStorage.canWrite() && hasAvailableSize(internalStorage, need_size)) {
                return internalStorage.getAbsolutePath() + "/" + sGameBundleId;
            } else {
                return "";
            }
        }
    }

    /**
     * Free bytes are available blocks times block size, both as longs. For example, 1000 blocks of
     * 4096 bytes give 4,096,000 bytes, so a need of 5,000,000 returns false. Only space usable by
     * apps is counted, and a need of zero or less always passes.
     */
    private static boolean hasAvailableSize(File pathDir, long need_size) {
        StatFs sf = new StatFs(pathDir.getPath());
        long availBlockCount = sf.getAvailableBlocksLong();
        long blockSize = sf.getBlockSizeLong();
        return (availBlockCount * blockSize >= need_size);

    }

    /**
     * Applies the same test to any path. A path StatFs cannot read raises IllegalArgumentException
     * instead of returning false.
     */
    public static boolean DirectoryHasAvailableSize(String strpath, long need_size) {
        return hasAvailableSize(new File(strpath), need_size);
    }

    /**
     * Returns true when the path already exists, or when mkdirs creates the directory together
     * with every missing parent.
     */
    public static boolean CreateDirectory(String strpath) {
        Log.d("CreateDirectory", strpath);
        File fpath = new File(strpath);
        if (fpath.exists()) {
            return true;
        }
        return fpath.mkdirs();
    }

    public static boolean DirectoryCanRead(String strpath) {
        return new File(strpath).canRead();
    }

    public static boolean DirectoryCanWrite(String strpath) {
        return new File(strpath).canWrite();
    }

    /**
     * Checks the permission for the package named by the bundle id given to Init. That is the
     * running app only when the id is its package name.
     */
    public static boolean CheckPermission(String permName) {
        PackageManager pm = sMainActivity.getPackageManager();
        if (pm != null) {
            return pm.checkPermission(permName, sGameBundleId) == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    /**
     * Stores the intent's data URI as the launch URL for Unity to read later. A null intent keeps
     * the previous value.
     */
    public static void HandleOnCreate(Intent intent) {
        RetrieveLaunchUrl(intent);
        Log.d("StSdk", "AppMiscHelper.HandleOnCreate: sLaunchUrl" + (sLaunchUrl == null ? "<null>" : sLaunchUrl));
    }

    /**
     * Sends the result's data URI to Unity as an awake message with no source app. requestCode and
     * resultCode are unused, and a null data intent gives a message without a url key.
     */
    public static void HandleOnActivityResult(int requestCode, int resultCode, Intent data) {
        SendMessageAwake(data != null ? data.getDataString() : null, null);
    }

    private static void RetrieveLaunchUrl(Intent intent) {
        if (intent != null) {
            sLaunchUrl = intent.getDataString();
        }
    }

    /**
     * Returns the URL recorded at creation, or null when the launch intent had no data.
     */
    public static String ApiGetLaunchOptionsUrl() {
        Log.d("StSdk", "AppMiscHelper.ApiGetLaunchOptionsUrl: sLaunchUrl" + (sLaunchUrl == null ? "<null>" : sLaunchUrl));
        return sLaunchUrl;
    }

    /**
     * The package of the app that launched the main activity (its referrer), or null.
     */
    public static String ApiGetLaunchOptionsSourceApp() {
        // getReferrer needs API 22, so below that, or before Init, the result is null. The host is
        // the package name when the referrer is an android-app URI.
        Uri referrer = (sMainActivity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                ? sMainActivity.getReferrer() : null;
        return referrer != null ? referrer.getHost() : null;
    }

    /**
     * Sent with callback id 0 under AppMiscAwake. A null url or app leaves that key out, because
     * JSONObject.put with a null value removes the name.
     */
    private static void SendMessageAwake(String awakeUrl, String sourceApp) {
        JSONObject jawake = new JSONObject();
        try {
            jawake.put("url", awakeUrl);
            jawake.put("app", sourceApp);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        UnityMsgSender.SendMsg(CallbackFuncIds.AppMiscAwake, 0, jawake);
    }

    /**
     * Relaunches the launcher activity of the app's own package. FLAG_ACTIVITY_CLEAR_TOP removes
     * activities above an existing instance.
     */
    public static void RestartActivitySelf() {
        String packageName = sMainActivity.getPackageName();// 包名
        Log.d("RestartActivitySelf，PackageName:", packageName);
        Intent intent = sMainActivity.getPackageManager().getLaunchIntentForPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sMainActivity.startActivity(intent);
    }

}
