// Stand-in for the Unity engine's UnityPlayer: the Activity the Unity game runs in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
