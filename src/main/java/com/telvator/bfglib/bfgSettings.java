package com.telvator.bfglib;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Config values come read-only from the bfgconfig.json asset; mutable values live in the
 * bfglib_settings preferences.
 */
public class bfgSettings 
{
	private static JSONObject g_jsonObject = null;

	//
	// public interface
	//

	//
	// bfgSettings_getConfig
	//
	// fetch a key value from the config asset file
	//
	static String getConfig(String Key)
	{
		// A missing key or an unreadable file yields an empty string, never null.
		String jsonValue = "";

		if (g_jsonObject == null)
		{
			// A null result is retried on every call, because the field stays null.
			g_jsonObject = bfgUtils.readJsonFromAsset("bfgconfig.json");
		}

		if (g_jsonObject != null)
		{
			try
			{
				jsonValue = g_jsonObject.getString(Key);
				if (jsonValue == null)
				{
					jsonValue = "";
				}
			}
			catch (JSONException e)
			{
			}
		}

		return jsonValue;
	}

	//
	// bfgSettings_getValue
	//
	// fetch a key value from the preferences mechanism
	//
	public static synchronized String getValue(String Key)
	{
		SharedPreferences SharedPrefs = bfgLib.getAppContext().getSharedPreferences("bfglib_settings", Context.MODE_PRIVATE);
        // Returns null for a key that was never set, which is why callers check for null.
        return SharedPrefs.getString(Key, null);
	}
	
	//
	// bfgSettings_setValue
	//
	// set a key value in the preferences mechanism
	//
	public static synchronized void setValue(String Key, String Value)
	{
		SharedPreferences SharedPrefs = bfgLib.getAppContext().getSharedPreferences("bfglib_settings", Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is persisted before the call returns.
		SharedPrefs.edit().putString(Key, Value).commit();
	}
}
