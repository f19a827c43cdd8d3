/*
 * Handles a tap on the newsletter ad; the lifecycle methods do nothing. When isInternetReachable
 * finds an address, it opens an email chooser with the configured recipient, a localized subject
 * and a body that ends with the package name and UDID, then stores a subscribed flag. Otherwise it
 * reports the event and shows a no-connectivity alert.
 */
package com.telvator.bfglib;

import android.content.Intent;
import android.text.Html;
import android.util.Log;

public class bfgSplash 
{
	//
	// protected interface
	//

	protected static void start()
	{
	}

	protected static void stop()
	{
	}
	
	protected static void pause()
	{
	}
	
	protected static void resume()
	{
	}
	
	protected static void newsletterAdTapped()
	{
		// check connectivity
		if (bfgReachability.isInternetReachable())
		{
			// user wants to subscribe to the newsletter... compose and fire the intent to send the email
			Intent 	emailIntent 	= new Intent(android.content.Intent.ACTION_SEND);
			// One recipient, read from config key "newsletter_email"; getConfig gives an empty
			// string if the key is missing.
			String[] asToEmail 		= { bfgSettings.getConfig("newsletter_email") };
			String 	sBody 			= bfgStrings.stringFromKey("bfglib/newsletter_body");

			bfgReporting.reportEvent("newsletter");
			// The "<br>" separators are HTML line breaks, turned into text by Html.fromHtml below.
			sBody += bfgLib.getActivity().getPackageName() + "<br>";
			sBody += udidTracker.getUDID() + "<br>";
			
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, 	asToEmail);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,	bfgStrings.stringFromKey("bfglib/newsletter_subject"));
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, 	Html.fromHtml(sBody));        
			bfgLib.getActivity().startActivity(Intent.createChooser(emailIntent, "Send email"));
			// Set as soon as the chooser starts; nothing here waits for the email to be sent.
			bfgSettings.setValue("newsletter_subscribed", "1");
		}
		else
		{
			// no connectivity, post explanation
			Log.v("bfgSplash", "newsletter subscription requested, but no connectivity available");
			bfgReporting.reportEvent("newsletter_no_connectivity");
			bfgUtils.showAlertPopup(bfgStrings.stringFromKey("bfglib/no_connectivity_caption"), bfgStrings.stringFromKey("bfglib/no_connectivity_body"));
		}
	}
}
