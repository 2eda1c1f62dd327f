// Stand-in for Unity's player activity (the host program, not rebuilt): the game's activity that a
// notification opens.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
