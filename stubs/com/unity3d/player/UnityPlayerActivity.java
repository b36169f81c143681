// Stand-in for the Unity engine's activity, which is not here: a plain Activity that the game's
// main activity extends. The engine itself, its view and its player loop are not rebuilt.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
