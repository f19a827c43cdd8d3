package com.telvator.bfglib;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Localized strings are stored under "prefix/key", where the prefix is the file name without its
 * extension.
 */
public class bfgStrings 
{
	private static HashMap<String, String> g_stringMap = new HashMap<String, String>();

	//
	// public interface
	//

	public static void loadStrings(String Filename)
	{
		JSONObject jsonObj = bfgUtils.readJsonFromAsset(Filename);
		String sLanguage = bfgUtils.getDeviceLanguage();
		String sPrefix = Filename;
		int nSeparatorIdx = sPrefix.lastIndexOf(".");
		if (nSeparatorIdx != -1)
		{
			// Example: "bfglib.bfgstrings" gives the prefix "bfglib", so keys are looked up as
			// "bfglib/ratingpopup_yes".
			sPrefix = sPrefix.substring(0, nSeparatorIdx);
		}

		// process if we got valid JSON object from file
		if (jsonObj != null)
		{
			// execute a loop through all the key names
			// for each key name fetch a json object of translations from the object
			// in that object, check for a translation for the user's current language
			// if not available, use english
			Iterator<String> it = jsonObj.keys();
			while (it.hasNext())
			{
				String sKey = it.next();
				String sValue = "";
				try
				{
					JSONObject jsonLangObj = jsonObj.getJSONObject(sKey);
					if (!jsonLangObj.isNull(sLanguage))
					{
						sValue = jsonLangObj.getString(sLanguage);
					}
					else
					{
						// Falls back to the "en" translation; if that is also absent the key maps
						// to an empty string.
						sValue = jsonLangObj.getString("en");
					}
				}
				catch (JSONException e)
				{
				}
				String sFullKey = sPrefix + "/" + sKey;
				g_stringMap.put(sFullKey, sValue);
			}
		}
	}

	public static String stringFromKey(String Key)
	{
		String sValue = "";
		try
		{
			sValue = g_stringMap.get(Key);
		}
		catch (Exception e)
		{
		}
		
		// Unknown keys return an empty string, so callers never receive null.
		if (sValue == null)
		{
			sValue = "";
		}
		
		return sValue;
	}
}
