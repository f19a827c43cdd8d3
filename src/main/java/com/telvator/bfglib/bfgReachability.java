/*
 * Tracks connectivity in two ways. isInternetReachable scans the local network interfaces on each
 * call for a non-loopback IPv4 address. start records the availability of each network type into a
 * shared map and a wifi flag, then builds the broadcast receiver, each guarded by a null check so
 * it is built once. resume registers that receiver and pause unregisters it, so start must run
 * before resume. On each connectivity broadcast the receiver refreshes the map and the flag, then
 * tells udidTracker and bfgAds whether any network type is available.
 */
package com.telvator.bfglib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;

public class bfgReachability 
{
	/**
	 * Built in start and passed to registerReceiver in resume, so it stays null until start has
	 * run.
	 */
	private static IntentFilter 		m_NetworkStateChangedFilter 	= null;		// intent filter to locate network state updates
	private static BroadcastReceiver 	m_NetworkStateIntentReceiver 	= null;		// broadcast receiver for network state updates
	private static boolean				m_bWifiAvailable 				= false; 	// true if wifi connectivity is available
	/**
	 * Keyed by network type name, so a later report for the same type overwrites the earlier one
	 * and the map holds the latest state per type.
	 */
	private static HashMap<String, Boolean> m_AvailableNetworks = new HashMap<String, Boolean>();
	
	public static boolean isInternetReachable()
	{
		String ip = null;
		try
		{
			// check local IP Address to determine if internet connectivity is available
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); ip == null && en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
                    // IPv6 and loopback addresses are skipped, so a device with only a loopback
                    // interface yields false.
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress())
                    {
                        ip = inetAddress.getHostAddress();
                    }
                }
            }
        }
        catch (SocketException ex)
        {
        	// On SocketException ip stays null and the method returns false.
        	Log.v("bfgReachability", "error, permissions android.permission.INTERNET and android.permission.ACCESS_NETWORK_STATE are missing from the manifest");
        }
        
        return (ip != null && ip.length() > 0);
	}
	
	public static boolean isWifiAvailable()
	{
		return m_bWifiAvailable;
	}
	
	//
	// protected interface
	//
	
	protected static void start()
	{
		// The null check means a repeated start call neither rebuilds the filter nor takes a new
		// snapshot.
		if (m_NetworkStateChangedFilter == null)
		{
			// set up intent receiver for determining network state changes
	        m_NetworkStateChangedFilter = new IntentFilter();
	        m_NetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	        
	        // record the availability of each network
	        ConnectivityManager connectivityManager = (ConnectivityManager) bfgLib.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    	NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
	    	for (int i = 0; i < networkInfo.length; i++)
	    	{
	    		String 		sNetworkType 	= networkInfo[i].getTypeName();
	    		boolean 	bAvailable 		= networkInfo[i].isAvailable();
	    		
	    		// Only TYPE_WIFI entries touch the flag; if several exist, the last one in the
	    		// array decides.
	    		if (networkInfo[i].getType() == ConnectivityManager.TYPE_WIFI)
	    		{
	    			m_bWifiAvailable = bAvailable;
	    		}
	    		
	    		try
	    		{
	    			m_AvailableNetworks.put(sNetworkType, bAvailable);
	    		} catch (Exception ex) {};

	    		Log.v("bfgReachability", sNetworkType + " network is " + ((bAvailable)?"available":"disconnected"));
	    	}
		}
		
		if (m_NetworkStateIntentReceiver == null)
		{
	        // Now create a new broadcast receiver to listen in on network events
	        m_NetworkStateIntentReceiver = new BroadcastReceiver() 
	        {
	            @Override 
	            public void onReceive(Context context, Intent intent)
	            {
	                // we should receive a NetworkInfo object within this Intent
	                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
	                {
	                    NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
	    	    		String 		sNetworkType 	= networkInfo.getTypeName();
	    	    		boolean 	bAvailable 		= networkInfo.isAvailable();

	    	    		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
	    	    		{
	    	    			m_bWifiAvailable = bAvailable;
	    	    		}
	    	    		
	    	    		try
	    	    		{
	    	    			m_AvailableNetworks.put(sNetworkType, bAvailable);
	    	    		} catch (Exception ex) {};

	    	    		Log.v("bfgReachability", sNetworkType + " network is now " + ((bAvailable)?"available":"disconnected"));
	    	    		
	    				// Listeners receive the overall reachability: whether any network is available.
	    				boolean bReachable = m_AvailableNetworks.containsValue(true);
	    				// For a map of WIFI=false and MOBILE=true the value is still true; both
	    				// listeners get the same value, udidTracker first.
	    				udidTracker.networkStateChanged(bReachable);
	    				bfgAds.networkStateChanged(bReachable);
	                }
	            }
	        };
		}
	}
	
	protected static void stop()
	{
	}
	
	protected static void pause()
	{
    	// Paired with resume, so broadcasts reach the receiver only between resume and pause.
    	bfgLib.getActivity().unregisterReceiver(m_NetworkStateIntentReceiver);
	}
	
	protected static void resume()
	{
	    bfgLib.getActivity().registerReceiver(m_NetworkStateIntentReceiver, m_NetworkStateChangedFilter);
	}
}
