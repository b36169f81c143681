/*
 * Unity player activity that passes its creation, activity results and permission results to
 * StSdkApi, which hands them on to the SDK helpers.
 */
package com.seltedor.battlefish;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.seltedor.stsdk.StSdkApi;
import com.unity3d.player.UnityPlayerActivity;

public class SFishMainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fixed string becomes the bundle id that AppMiscHelper appends to download paths and
        // uses for permission checks. The launch intent supplies the launch URL.
        StSdkApi.HandleOnCreate(this, "com.seltedor.battlefish", getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StSdkApi.HandleOnActivityResult(requestCode, resultCode, data);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        StSdkApi.HandleOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
