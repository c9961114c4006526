// Stand-in for the Unity player's UnityPlayerActivity (a host program, not rebuilt here): a plain
// Activity that the app's Unity bridge extends.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
