/*
 * Stand-in for the Unity engine's UnityPlayerActivity: as the engine does, it makes itself
 * UnityPlayer.currentActivity when created. It renders nothing.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No UnityPlayer view is created or shown, unlike Unity's activity.
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
