/*
 * Bridges a Unity game to native Android services. Unity code calls the public methods to start
 * purchases, ads, ratings, event reports, an app link and a storage-path lookup, and results
 * return through UnityPlayer.UnitySendMessage. Lifecycle callbacks start, pause, resume and stop
 * bfgLib, and onStart also installs the rating callback and registers the purchasing observer.
 * Both purchase flows share the callback object and method fields, so whichever of ShowAmazon or
 * ShowBillingRevolution ran last decides where a result is delivered. The billing flow launches a
 * child activity and reads its reply in onActivityResult, while the Amazon flow is answered by the
 * inner observer.
 */
package com.dordevik.nawp;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.telvator.bfglib.bfgAds;
import com.telvator.bfglib.bfgLib;
import com.telvator.bfglib.bfgRating;
import com.telvator.bfglib.bfgReporting;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;

public class NAWPActivity extends UnityPlayerActivity 		{
	
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult to recognise
	 * the purchase activity's reply.
	 */
	private final int BR_PURCHASE_ACTIVITY = 0;
	/**
	 * Device ID fetched again on each billing purchase and sent to the purchase activity as the
	 * cua extra.
	 */
	private String br_cua = "";
	/**
	 * These result fields are reset to empty before each billing purchase and filled from the
	 * returned extras; only the transaction status is forwarded to Unity.
	 */
	private String BR_LicenseTokenRAW = "";
	private String BR_TransactionStateRAW = "";
	private String BR_Transaction_ID = "";
	private String BR_GoogleCheckout_T_ID = "";
	private String BR_GoogleCheckoutTID = "";
	
	/**
	 * Unity GameObject and method that receive purchase results. Every ShowAmazon or
	 * ShowBillingRevolution call overwrites them, and onActivityResult sends nothing while either
	 * one is null or empty.
	 */
	private String strCallbackObjectName = "";
	private String strCallbackMethodName = "";
	
	/**
	 * The callback target is stored before the request starts because the answer arrives later in
	 * AmazonPurchasingObserver.onPurchaseResponse, which reads these fields.
	 */
	public void ShowAmazon(String SKU, String callbackObjectName, String callbackMethodName) 		{
		strCallbackObjectName = callbackObjectName;
		strCallbackMethodName = callbackMethodName;
		
		Log.d("", "ShowAmazon(" + SKU + ")");
		PurchasingManager.initiatePurchaseRequest(SKU);
	}
	
	protected void onStart() 		{
		super.onStart();
		// A new observer is created and registered on each start; ShowAmazon needs a registered
		// observer to receive its purchase response.
		Log.d("", "onStart");
		
		// BigFish stuff
		bfgLib.start(this);
		
		// set the callback function for App Rating
		bfgRating.setRatingAdCallback(new RatingRunnable());
		
		// Amazon
		PurchasingManager.registerObserver(new AmazonPurchasingObserver());
	}
	
	protected void onStop() 		{
		super.onStop();
		Log.d("", "onStop");
		bfgLib.stop();
	}
	
	protected void onPause() 		{
		super.onPause();
		Log.d("", "onPause");
		bfgLib.pause();
	}
	
	protected void onResume() 		{
		super.onResume();
		Log.d("", "onResume");
		bfgLib.resume();
	}
	
	public void bfgShowRating() {
		Log.d("bfgShowRating", "about to show rating");
		bfgRating.rateGameImmediately();
	}
	
	public void bfgStartAds() 		{
		Log.d("bfgStartAds", "about to show ads");
		// Ads are placed at the bottom of the screen until bfgStopAds ends them.
		bfgAds.beginAds(bfgAds.Position.BOTTOM);
	}
	
	public void bfgStopAds() 		{
		Log.d("bfgHideAds", "about to hide ads");
		bfgAds.endAds();
	}
	
	public void bfgReportEvent(String evtTitle) 		{
		Log.d("bfgReportEvent", evtTitle);
		bfgReporting.reportEvent(evtTitle);
	}
	
	public void bfgReportEventWithParams(String evtTitle, String keyVals) 		{
		HashMap<String, String> paramHashMap = new HashMap<String, String>();
		
		String[] keyValArray = keyVals.split(",");
		
		// The string is read as alternating key,value items, so an odd count cannot pair up.
		// "level,3,mode,hard" gives four parts and the map {level=3, mode=hard}, while
		// "level,3,mode" gives three parts and only logs an error, reporting nothing. String.split
		// drops trailing empty parts, so "level," counts as one part and also fails.
		if (0 == (keyValArray.length % 2)) 		{
			for (int i = 0; i < keyValArray.length; i+=2) 		{
				Log.d("bfgReportEventWithParams", "found key: " + keyValArray[i] + ", found val: " + keyValArray[i+1]);
				// A repeated key keeps its last value, since put replaces the earlier entry.
				paramHashMap.put(keyValArray[i], keyValArray[i+1]);
			}
			
			bfgReporting.reportEventWithParams(evtTitle, paramHashMap);
		} 		else 		{
			Log.d("bfgReportEventWithParams", "ERROR: Non-even-length params string passed in: " + keyVals);
		}
	}
	
	///  Code to lauch an app 
	public void ShowVCast(long appID) 
	{ 
	    try 
	    { 
	       Intent intent = new Intent(Intent.ACTION_VIEW); 
	       intent.setData(Uri.parse("vzw://id/" + appID)); 
	       startActivity(intent); 
	    } 
	    catch (Exception e) 
	    { 
	       final AlertDialog alertDialog = new AlertDialog.Builder(this).create(); 
	       alertDialog.setTitle("Error"); 
	       alertDialog.setMessage("V-Cast is not installed on this device."); 
	       alertDialog.show();
	    } 	
	} 
	
	/// Code to get External Storage Path 
	public String GetExternalStoragePath() 
	{ 
	    // Returns the external storage directory's path, or null if obtaining it throws.
	    String path = null; 
	    try
	    {
	    	path = Environment.getExternalStorageDirectory().getPath();
	     	
	  	   	return path;
	    } 
	   catch(Exception e)
	   {
	      //No ext sdcard
		   return path;
	   }
	} 

	public void ShowBillingRevolution(String businessID, String envID, String upc, String productTitle, String callbackObjectName, String callbackMethodName) 		{
		strCallbackObjectName = callbackObjectName;
		strCallbackMethodName = callbackMethodName;

		// The currently focused view supplies the context for the purchase intent, so some view
		// must have focus when this is called.
		BR_Purchase_Activity_Main(this.getCurrentFocus(), businessID, envID, upc, productTitle);
	}
	
	private void BR_Purchase_Activity_Main(View myView, String businessID, String envID, String upc, String productTitle) {
		
		  // Results of any earlier purchase are cleared before the new one starts.
		  br_cua = app_GetDeviceID();
		  BR_LicenseTokenRAW = "";
		  BR_TransactionStateRAW = "";
		  BR_Transaction_ID = "";
		  
		  Intent BR_PurchaseIntent = new Intent(myView.getContext(), br_purchase_activity.class);

		  BR_PurchaseIntent.putExtra("service_env", envID);
		  BR_PurchaseIntent.putExtra("bid", businessID);
		  BR_PurchaseIntent.putExtra("upc", upc);
		  BR_PurchaseIntent.putExtra("cua", br_cua);
		  BR_PurchaseIntent.putExtra("product_title", productTitle);	  

		  // The reply comes back to onActivityResult under request code BR_PURCHASE_ACTIVITY.
		  startActivityForResult(BR_PurchaseIntent, BR_PURCHASE_ACTIVITY);
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	    // See which child activity is calling us back.
	    switch (requestCode) 
	    {
	      case BR_PURCHASE_ACTIVITY: {
	  
	        // Reads the three result extras set by the purchase activity; the returned intent and
	        // its extras must be present for these reads.
	        Bundle BR_ReturnPurchaseExtras = data.getExtras();
	        // Store return values
	        BR_LicenseTokenRAW = BR_ReturnPurchaseExtras.getString("br_licensetoken");
	        BR_TransactionStateRAW = BR_ReturnPurchaseExtras.getString("br_transaction_status");
	        BR_Transaction_ID = BR_ReturnPurchaseExtras.getString("br_transaction_id");
	        
	        // Only the transaction status string goes to Unity, and only when both a callback
	        // object and a callback method were set.
	        if(null != strCallbackObjectName && !strCallbackObjectName.equals("") 
	        		&& null != strCallbackMethodName && !strCallbackMethodName.equals("")) 
	        	{ UnityPlayer.UnitySendMessage(strCallbackObjectName, strCallbackMethodName, BR_TransactionStateRAW) ; }
	        
	        break;
	      }
	  
	      default:
	        break;
	    }
	  }
	
	/**
	 * Returns TelephonyManager.getDeviceId(), which becomes the purchase's cua value.
	 */
	private String app_GetDeviceID() {
	  
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return mTelephonyMgr.getDeviceId();
	}
	
	  // This is the observer that will be asked to handle the purchase events.
	  private class AmazonPurchasingObserver extends BasePurchasingObserver {

	    public AmazonPurchasingObserver() {
	      // The base observer is built with the outer activity as its context.
	      super(NAWPActivity.this);
	      Log.d("", "AmazonPurchasingObserver() done ");
	    }

	    @Override
	    public void onSdkAvailable(final boolean isSandboxMode) {
	      Log.d("", "isSandboxMode: " + isSandboxMode);
	    }

	    @Override
	    public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
	      String logEntry =
	          "itemDataRequestStatus: " + itemDataResponse.getItemDataRequestStatus();
	      logEntry += "\nunavailableSkus: " + itemDataResponse.getUnavailableSkus();
	      logEntry += "\nitems:";
	      // Item details are only logged; nothing is sent to Unity.
	      for (final Item item : itemDataResponse.getItemData().values()) {
	        logEntry +=
	            "\n   [sku: \"" + item.getSku() + "\" itemType: " + item.getItemType()
	                + ", title: \"" + item.getTitle() + "\", price: \"" + item.getPrice()
	                + "\", desc: \"" + item.getDescription() + "\", icon: \""
	                + item.getSmallIconUrl() + "\"]";
	      }
	      Log.d("ItemData", logEntry);
	    }

	    @Override
	    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
	      String logEntry =
	          "purchaseRequestStatus: " + purchaseResponse.getPurchaseRequestStatus();
	      logEntry += "\nreceipt: ";
	      Receipt r = purchaseResponse.getReceipt();
	      // A non-null receipt is taken as a completed purchase and sends "purchased" to the
	      // stored callback before the receipt is logged. Without a receipt, Unity gets no
	      // message.
	      if (r != null) {
	    	  
	        UnityPlayer.UnitySendMessage(strCallbackObjectName, strCallbackMethodName, "purchased") ;
	        
	        logEntry +=
	            "\n   [sku: \"" + r.getSku() + "\" itemType: " + r.getItemType()
	                + " token: \"" + r.getPurchaseToken() + "\"";
	        // Subscription dates are appended only for receipts that carry a subscription period.
	        final SubscriptionPeriod sp = r.getSubscriptionPeriod();
	        if (sp != null) {
	          logEntry +=
	              ", subscriptionPeriod: " + sp.getStartDate() + " - " + sp.getEndDate();
	        }
	        logEntry += "]";
	      }
	      logEntry += "\nuserId: " + purchaseResponse.getUserId();
	      Log.d("PurchaseResult", logEntry);
	    }

	    @Override
	    public void onPurchaseUpdatesResponse(
	        final PurchaseUpdatesResponse purchaseUpdatesResponse) {
	      String logEntry =
	          "purchaseUpdatesRequestStatus: "
	              + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus();
	      logEntry += "\nreceipts: ";
	      // Receipts, revoked SKUs and paging data from an updates response are only logged; none
	      // of them reaches Unity.
	      for (final Receipt r : purchaseUpdatesResponse.getReceipts()) {
	        logEntry +=
	            "\n   [sku: \"" + r.getSku() + "\" itemType: " + r.getItemType()
	                + " token: \"" + r.getPurchaseToken() + "\"";
	        if (r.getSubscriptionPeriod() != null) {
	          logEntry +=
	              ", subscriptionPeriod: " + r.getSubscriptionPeriod().getStartDate() + " - "
	                  + r.getSubscriptionPeriod().getEndDate();
	        }
	        logEntry += "]";
	      }
	      logEntry += "\nrevokedSkus: " + purchaseUpdatesResponse.getRevokedSkus().toString();
	      logEntry += "\nisMore: " + purchaseUpdatesResponse.isMore();
	      logEntry += "\noffset: " + purchaseUpdatesResponse.getOffset().toString();
	      logEntry += "\nuserId: " + purchaseUpdatesResponse.getUserId();
	      Log.d("PurchaseUpdate", logEntry);
	    }
	  }
	  
	  /**
	   * Installed in onStart as the bfgRating callback. When run, it asks the Unity object
	   * bfgController to show its rating prompt.
	   */
	  protected class RatingRunnable implements Runnable
	  {
		  public void run()
		  {
			  Log.d("RatingRunnable.run()", "about to call \"ShowRatingPrompt\" on Unity object \"bfgController\"");
			  UnityPlayer.UnitySendMessage("bfgController", "ShowRatingPrompt", "");
		  }
	  }
}
