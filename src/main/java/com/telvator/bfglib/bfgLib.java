package com.telvator.bfglib;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;

/**
 * Static facade that starts, stops, pauses and resumes every module and holds the activity,
 * application context and asset manager they all read through bfgLib.getActivity(),
 * getAppContext() and getAssetManager().
 */
public class bfgLib 
{
	private static Activity 		g_Activity = null;
	private static Context 			g_AppContext = null;
	private static AssetManager 	g_AssetManager = null;
	
	//
	// bfgLib.start()
	//
	// called to initialize the object and its sub-objects
	//
	public static void start(Activity activity)
	{
		HashMap<String, String> paramMap = new HashMap<String, String>();

		// These must be set before any module starts, because bfgSettings, bfgReporting and
		// bfgReachability reach the activity and context through the getters during their own
		// start.
		g_Activity 		= activity;
		g_AppContext 	= activity.getApplicationContext();
		g_AssetManager 	= activity.getAssets();
		
		// load the strings data
		bfgStrings.loadStrings("bfglib.bfgstrings");

		// start the general utils module
		bfgUtils.start();

		// start the connectivity testing module
		bfgReachability.start();

		// start the UDID tracking module
		udidTracker.start();

		// start the reporting module
		bfgReporting.start();

		// start the rating module
		bfgRating.start();

		// start the splash module
		bfgSplash.start();
		
		// start the advertising module
		bfgAds.start();

		// report screen size, sdk version and device manufacturer/model info
		Display display 		= ((WindowManager)g_AppContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Display.getWidth and getHeight report the default display size in pixels as it stands at
		// startup, so a later rotation is not reflected in the reported values.
		Integer nDisplayWidth 	= display.getWidth();
		Integer nDisplayHeight 	= display.getHeight();
		Integer nSdkVersion		= Build.VERSION.SDK_INT;
		paramMap.put("screen_width", nDisplayWidth.toString());
		paramMap.put("screen_height", nDisplayHeight.toString());
		paramMap.put("sdk_version", nSdkVersion.toString());
		paramMap.put("device_manufacturer", Build.MANUFACTURER);
		paramMap.put("device_model", Build.MODEL);
		paramMap.put("device_product", Build.PRODUCT);
		// This is the first reported event; bfgReporting.start() has already opened the session,
		// so the event lands inside it.
		bfgReporting.reportEventWithParams("game_started", paramMap);
    }

	//
	// bfgLib.stop
	//
	// called to stop the object and its sub-objects
	//
	public static void stop()
	{
		// Modules are stopped in the reverse of their start order, so each one stops before the
		// modules it depends on.
		bfgAds.stop();
		bfgSplash.stop();
		bfgRating.stop();
		bfgReporting.stop();
		udidTracker.stop();
		bfgReachability.stop();
		bfgUtils.stop();
    }

	//
	// bfgLib.pause()
	//
	// called to pause the object and its sub-objects
	//
	public static void pause()
	{
		// Pause runs in the same reverse order as stop, so ads and splash pause before the modules
		// beneath them.
		bfgAds.pause();
		bfgSplash.pause();
		bfgRating.pause();
		bfgReporting.pause();
		udidTracker.pause();
		bfgReachability.pause();
		bfgUtils.pause();
	}

	//
	// bfgLib.resume()
	//
	// called to resume the object and its sub-objects
	//
	public static void resume()
	{
		// Resume runs in start order, so reachability re-registers its receiver before the modules
		// that react to network changes resume.
		bfgUtils.resume();
		bfgReachability.resume();
		udidTracker.resume();
		bfgReporting.resume();
		bfgRating.resume();
		bfgSplash.resume();
		bfgAds.resume();
	}

	public static Activity getActivity()
	{
		return g_Activity;
	}

	public static Context getAppContext()
	{
		return g_AppContext;
	}
	
	public static AssetManager getAssetManager()
	{
		return g_AssetManager;
	}
}
