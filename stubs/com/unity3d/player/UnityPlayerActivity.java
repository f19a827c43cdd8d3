// Stand-in for the Unity engine's activity (not the engine): as the engine's does, it creates the
// player view in onCreate, sets it as the content and gives it focus.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.setFocusable(true);
		mUnityPlayer.requestFocus();
	}
}
