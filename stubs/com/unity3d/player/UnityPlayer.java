// Stand-in for the Unity engine's player (not the engine): a plain view standing for the game's
// surface, and UnitySendMessage, which hands a message to the game's scripts by writing it to the
// Android log under the tag "Unity".
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
	public UnityPlayer(Context context)
	{
		super(context);
	}

	public static void UnitySendMessage(String gameObject, String methodName, String message)
	{
		Log.i("Unity", gameObject + "." + methodName + "(\"" + message + "\")");
	}
}
