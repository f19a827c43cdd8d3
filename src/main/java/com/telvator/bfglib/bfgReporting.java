/*
 * Forwards analytics events to FlurryAgent and logs each one. Each report method calls start
 * first, so a session opens lazily even if an event comes before bfgLib.start. stop ends the
 * session and clears the flag, so the next report opens a new one with the configured
 * "flurryapikey".
 */
package com.telvator.bfglib;

import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class bfgReporting 
{
	private static boolean	g_bStarted = false;		// session started flag
	
	//
	// public interface
	//
	
	public static void reportEvent(String sEventName)
	{
		start();
		Log.v("bfgReporting", "report event: " + sEventName);
		FlurryAgent.onEvent(sEventName);
	}
	
	public static void reportEventWithParams(String sEventName, HashMap<String, String> ParamsMap)
	{
	    // Builds the log line, e.g. game_started with sdk_version=19 gives "report event:
	    // game_started with param sdk_version=19", in HashMap iteration order.
	    Iterator<Map.Entry<String, String>> it 	= ParamsMap.entrySet().iterator();
	    String sReportStr 						= "report event: " + sEventName;
	    while (it.hasNext())
	    {
	        Map.Entry<String, String> pairs = it.next();
	        sReportStr += " with param " + pairs.getKey() + "=" + pairs.getValue();
	    }
		start();
		Log.v("bfgReporting", sReportStr);
		FlurryAgent.onEvent(sEventName, ParamsMap);
	}
	
	//
	// protected interface
	//
	
	protected static void start()
	{
		if (g_bStarted == false)
		{
			g_bStarted = true;
			Log.v("bfgReporting", "start Flurry session");
			FlurryAgent.onStartSession(bfgLib.getActivity(), bfgSettings.getConfig("flurryapikey"));
		}
	}
	
	protected static void stop()
	{
		if (g_bStarted == true)
		{
			g_bStarted = false;
			Log.v("bfgReporting", "stop Flurry session");
			FlurryAgent.onEndSession(bfgLib.getActivity());
		}
	}
	
	protected static void pause()
	{
	}
	
	protected static void resume()
	{
	}
}
