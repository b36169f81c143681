// Stand-in for the Unity engine's player, which is not here. UnitySendMessage would hand the
// message to a game object's C# method; here each call is logged under tag "Unity" as
// "<gameObject>.<method>: <message>", so the host and tests can read what reached the engine.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
