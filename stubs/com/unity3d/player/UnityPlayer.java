// A plain stand-in for the Unity engine's UnityPlayer, so that the plug-in builds and runs here.
// It holds only what UnityCallAndroid calls; the game's Unity brings the real class.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
    public static Activity currentActivity;

    // Prints what Unity would hand to the GameObject's method, for example
    // DataObject.SavePicToGalleryMsg("File not exist.").
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println(gameObject + "." + methodName + "(\"" + message + "\")");
    }
}
