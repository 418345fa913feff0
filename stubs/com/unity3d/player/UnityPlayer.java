// Stand-in for Unity's player class, which no registry serves: it holds only the activity that
// the plug-in reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
    public static Activity currentActivity;
}
