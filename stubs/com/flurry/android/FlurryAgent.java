// Stand-in for the Flurry analytics SDK (its service can't be reached here): it keeps the open
// session and its API key, and writes the session's start and end, and each event with its
// parameters, to the Android log under the tag "Flurry".
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent
{
	private static final String TAG = "Flurry";
	private static Context g_SessionContext = null;
	private static String g_sApiKey = null;

	public static void onStartSession(Context context, String apiKey)
	{
		g_SessionContext = context;
		g_sApiKey = apiKey;
		Log.i(TAG, "session started with API key " + apiKey);
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "session ended with API key " + g_sApiKey);
		g_SessionContext = null;
		g_sApiKey = null;
	}

	public static void onEvent(String eventId)
	{
		onEvent(eventId, new TreeMap<String, String>());
	}

	public static void onEvent(String eventId, Map<String, String> parameters)
	{
		// sorted, so that the same parameters always read the same
		String sSession = (g_SessionContext != null) ? "" : " (no session open)";
		Log.i(TAG, "event " + eventId + " " + new TreeMap<String, String>(parameters) + sSession);
	}
}
