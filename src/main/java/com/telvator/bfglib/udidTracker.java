/*
 * Builds a device ID once, stores it in bfgSettings under "device_id_str", and reports it by HTTP
 * GET until the server answers 200, after which the stored "udid_sent" flag stops further posts.
 * One lazily made instance holds the ID and a one-permit semaphore. submitUDID is called from
 * start and when the network returns. It runs send, which checks the stored flag and reachability
 * before posting on a new thread. Making the instance reads bfgLib's activity and app context, so
 * both must be available on the first call.
 */
package com.telvator.bfglib;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/** udidTracker - generates a device ID and reports it to the server once */
public class udidTracker
{
	// Singleton
	private static udidTracker g_Singleton = null;

	/**
	 * Creates the instance on the first call; every call then tries a send, which does nothing
	 * once the ID has been reported.
	 */
	public static void submitUDID()
	{
		if (g_Singleton == null)
			g_Singleton = new udidTracker();
		g_Singleton.send();
	}
	
	/**
	 * Goes through submitUDID so the instance and ID exist before reading, so a call may also
	 * start a post.
	 */
	public static String getUDID()
	{
		submitUDID();
		return g_Singleton.m_sDeviceID;
	}

	// Lifecycle
	protected static void start() { submitUDID(); }
	protected static void stop() {}
	protected static void pause() {}
	protected static void resume() {}
	/**
	 * A regained network is the retry point for a post that was skipped as unreachable or that
	 * failed.
	 */
	protected static void networkStateChanged(boolean bAvailable) 
	{
		if (bAvailable)
			submitUDID();
	}

	// Device ID
	private String m_sDeviceID = "";
	private String m_sPackageID = "";
	private Semaphore m_Sem = null;
	/**
	 * Set only after a confirmed post or a stored "1" flag; nothing here clears it.
	 */
	boolean m_bIDSent = false;
	
	private udidTracker()
	{
		m_Sem = new Semaphore(1);
		m_sDeviceID = getDeviceID();
		m_sPackageID = bfgLib.getActivity().getPackageName();
	}
	
	private void send()
	{
		if (!m_bIDSent)
		{
			// The stored flag carries success across app runs, so a later launch makes no network
			// request.
			String sIDSent = bfgSettings.getValue("udid_sent");
			if (sIDSent != null && sIDSent.equals("1"))
			{
				m_bIDSent = true;
			}
			else if (bfgReachability.isInternetReachable())
			{
				// Several calls may each start a thread before one succeeds.
				Thread postThread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							// The single permit lets one thread post at a time, and the flag
							// recheck under it lets waiting threads skip once another has
							// succeeded. An interrupt while waiting drops that attempt.
							m_Sem.acquire();
							if (!m_bIDSent)
							{
								Log.v("udidTracker", "posting device ID " + m_sDeviceID + " for package ID " + m_sPackageID);
								boolean bSuccess = postDeviceID(m_sDeviceID, m_sPackageID);
								if (bSuccess)
								{
									bfgSettings.setValue("udid_sent", "1");
									m_bIDSent = true;
								}
							}
							m_Sem.release();
						}
						catch (InterruptedException e) {{}}					
					}
				});
				postThread.start();
			}
			else
			{
				Log.v("udidTracker", "network is unreachable, delaying post");
			}
		}
	}
	
	private String getDeviceID()
	{
		// A stored ID is returned as is, so later display or SDK changes do not alter it.
		String id = bfgSettings.getValue("device_id_str");
		if (id != null)
		{
			Log.v("udidTracker", "device ID: read from preferences");
		}
		else
		{
			UUID uuid;
			Context context = bfgLib.getAppContext();
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();  
			int nDisplayWidth = display.getWidth();  
			int nDisplayHeight = display.getHeight();
			
			int nSdkVersion = android.os.Build.VERSION.SDK_INT;

			Log.v("udidTracker", "device ID: ANDROID_ID=" + androidId);

			try
			{
				// With a usable ANDROID_ID, nameUUIDFromBytes yields the same UUID each time. When
				// it is null or equals the value tested here, the UUID is random, and only the
				// stored copy keeps the ID stable.
				if (androidId != null && !"9774d56d682e549c".equals(androidId))
				{
					Log.v("udidTracker", "device ID: use ANDROID_ID");
					uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
				}
				else
				{
					Log.v("udidTracker", "device ID: use random number");
					uuid = UUID.randomUUID();
				}
			}
			catch (UnsupportedEncodingException e)
			{
				Log.v("udidTracker", "device ID: exception, using random number");
				uuid = UUID.randomUUID();
			}
			
			// Clamping keeps width and height to 12 bits each (0..4095 after subtracting 1) and
			// the SDK to 8 bits (0..255), so the packed fields cannot overlap.
			if (nDisplayWidth < 1) nDisplayWidth = 1;
			if (nDisplayHeight < 1) nDisplayHeight = 1;
			if (nDisplayWidth > 4096) nDisplayWidth = 4096;
			if (nDisplayHeight > 4096) nDisplayHeight = 4096;
			if (nSdkVersion < 1) nSdkVersion = 1;
			if (nSdkVersion > 256) nSdkVersion = 256;
			
			// Pack display width, height and SDK version into the leading bits of the ID
			long nDeviceBits = ((nDisplayWidth-1) | (((long)(nDisplayHeight-1)) << 12) | (((long)(nSdkVersion-1)) << 24));
			
			// Example: 1080x1920 on SDK 30 packs to 1079 | 1919<<12 | 29<<24 = 0x1d77f437. Each
			// UUID half is a long, and %08x only sets a minimum width, so a half can print as up
			// to 16 hex digits.
			id = String.format("%08x%08x%08x", nDeviceBits, uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
			bfgSettings.setValue("device_id_str", id);
		}
		
		return id;
	}

    private boolean postDeviceID(String deviceId, String packageId) 
    {
    	boolean bSuccess = false;
        try
        {
        	// The system property bfglib.device_id_url points the post at another server.
        	String host = System.getProperty("bfglib.device_id_url", "http://services.gamevendor.example/device_id_check.php");
        	// Each name and value is URL-encoded in UTF-8 and joined as a query string. Any
        	// exception, such as a bad URI or network error, is logged and returns false, as does
        	// any status other than 200.
        	String data = URLEncoder.encode("udid", "UTF-8") + "=" + URLEncoder.encode(deviceId, "UTF-8");
        	data = data + "&" + URLEncoder.encode("id", "UTF-8") + "=" + URLEncoder.encode(packageId, "UTF-8");
        	data = data + "&" + URLEncoder.encode("platform", "UTF-8") + "=" + URLEncoder.encode("Android", "UTF-8");
        	data = data + "&" + URLEncoder.encode("misc", "UTF-8") + "=" + URLEncoder.encode("start.game", "UTF-8");
        	String url = host + "?" + data;
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(new URI(url));
            HttpResponse response = httpClient.execute(httpGet);
            int nStatusCode = response.getStatusLine().getStatusCode();
            if (nStatusCode == HttpStatus.SC_OK)
            {
            	bSuccess = true;
            	Log.v("udidTracker", "ID successfully posted");
            }
            else
            {
            	Log.v("udidTracker", "error posting to " + url + ", status code: " + nStatusCode);
            }
        }
        catch (Exception e)
        {
        	Log.v("udidTracker", "error posting to server: " + e.toString());
        }
		return bSuccess;
    }
	
}
