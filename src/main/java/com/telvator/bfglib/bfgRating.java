package com.telvator.bfglib;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Tracks significant events and offers a rating popup once the configured count is reached; state
 * persists in bfgSettings under rating_current_events, rating_done, rating_postpone_time and
 * rating_refused.
 */
public class bfgRating 
{
	private static Runnable m_RatingRunnable				= null;					// runnable to execute when rating ad is tapped
	
	//
	// public interface
	//
	
	public static void setRatingAdCallback(Runnable CompletionHandler)
	{
		m_RatingRunnable = CompletionHandler;
	}

	public static void userDidSignificantEvent()
	{
		try
		{
			Integer nCurEventCount;
			Integer nMaxEventCount;
			String sMaxEventCount;
			
			// get the number of significant events that have occurred
			String sCurEventCount = bfgSettings.getValue("rating_current_events");
			// A missing count is taken as zero, so the first call starts counting from 0.
			if (sCurEventCount == null || sCurEventCount.length() <= 0)
			{
				sCurEventCount = "0";
			}
			nCurEventCount = Integer.parseInt(sCurEventCount);

			// get the maximum number of significant events for showing the rating box
			sMaxEventCount = bfgSettings.getConfig("rating_significant_events");
			// A missing threshold becomes 0, which makes the popup eligible on every call.
			if (sMaxEventCount == null || sMaxEventCount.length() <= 0)
			{
				sMaxEventCount = "0";
			}
			Log.v("bfgRating", "significant rating event " + sCurEventCount + " of " + sMaxEventCount);

			// report event to the event tracking mechanism
			bfgReporting.reportEvent("rating_significant_event");
			
			// check for maximum event count that warrants showing the popup
			nMaxEventCount = Integer.parseInt(sMaxEventCount);
			// The counter stops rising once it reaches the threshold; with a threshold of 3 the
			// counts stored are 1, 2, 3, and the fourth call shows the popup.
			if (nCurEventCount >= nMaxEventCount)
			{
				String sRatingDone = bfgSettings.getValue("rating_done");
				if (sRatingDone == null || !sRatingDone.equals("1"))
				{
					// show the rating popup in its own thread because it has a modal dialog
					Thread t = new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							showRatingPopup();
						}
					});
					// The popup runs on its own thread because showQuestionPopup blocks until the
					// user answers.
					t.start();
				}
			}
			else
			{
				// increment the current event count
				bfgSettings.setValue("rating_current_events", (Integer.valueOf(nCurEventCount + 1)).toString());
			}
		}
		catch (NumberFormatException e)
		{
		}
	}
	
	public static void rateGameImmediately()
	{
		String sRatingUrl = bfgSettings.getConfig("ratingaction");
		if (sRatingUrl != null && sRatingUrl.length() > 0)
		{
			// check connectivity
			if (bfgReachability.isInternetReachable())
			{
				// user wants to rate the game in the app store
				bfgSettings.setValue("rating_postpone_time", "");
				// Once rating_done is set the popup is never offered again, on either the event
				// path or the resume path.
				bfgSettings.setValue("rating_done", "1");
				Log.v("bfgRating", "game rated");
				bfgReporting.reportEvent("rating_yes");
				try
				{
					// fire the intent to open the rating site
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sRatingUrl));
					bfgLib.getActivity().startActivity(i);
				}
				catch (Exception e)
				{
					Log.v("bfgRating", "exception while executing rating intent: " + e.toString());
				}
			}
			else
			{
				// no connectivity, post explanation
				Log.v("bfgRating", "game rating requested, but no connectivity available");
				bfgReporting.reportEvent("rating_yes_no_connectivity");
				// Without connectivity rating_done stays unset, so the popup can be offered again
				// later.
				bfgUtils.showAlertPopup(bfgStrings.stringFromKey("bfglib/no_connectivity_caption"), bfgStrings.stringFromKey("bfglib/no_connectivity_body"));
			}
		}
	}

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
		// check to see if a rating box is currently postponed
		String sCurPostponeTime = bfgSettings.getValue("rating_postpone_time");
		// Only a non-empty postpone time triggers this; showRatingPopup still checks whether that
		// time has expired.
		if (sCurPostponeTime != null && sCurPostponeTime.length() > 0)
		{
			// show the rating popup in its own thread because it has a modal dialog
			Log.v("bfgRating", "showing postponed rating popup on resume");
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// sleep for 1 second to allow the OS to fully give us focus
					try
					{
						// A failed sleep is ignored and the popup is shown anyway.
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
					}

					// show the popup
					showRatingPopup();
				}
			});
			t.start();
		}
	}
	
	protected static void ratingAdTapped()
	{
		// Nothing runs until a callback has been set through setRatingAdCallback.
		if (m_RatingRunnable != null)
		{
			// call the completion handler that was passed into setRatingAdCallback
			m_RatingRunnable.run();
		}
	}

	//
	// internal implementation
	//

	public static void showRatingPopup()
	{
		// check for rating status
		String sRatingDone = bfgSettings.getValue("rating_done");
		if (sRatingDone == null || !sRatingDone.equals("1"))
		{
			// initialize the popup with the 3 buttons
			final String sBtnTextYes = bfgStrings.stringFromKey("bfglib/ratingpopup_yes");
			final String sBtnTextLater = bfgStrings.stringFromKey("bfglib/ratingpopup_later");
			final String sBtnTextNo = bfgStrings.stringFromKey("bfglib/ratingpopup_no");
			final String sBtnText[] = { sBtnTextYes, sBtnTextLater, sBtnTextNo };
			
			// check to see if we can currently display the rating popup (i.e. is the postpone timer set and if so has it expired)
			String sCurPostponeTime = bfgSettings.getValue("rating_postpone_time");
			Long nPostponeTime = (long) 0;
			// A value that does not parse leaves the time at 0, which counts as no postponement.
			if (sCurPostponeTime != null && sCurPostponeTime.length() > 0)
			{
				// convert string to numeric
				try
				{
					nPostponeTime = (Long.parseLong(sCurPostponeTime));
				}
				catch (NumberFormatException e)
				{
				}
			}
			
			// check to see if timer is turned off or if it has expired
			if (nPostponeTime == 0 || System.currentTimeMillis() >= nPostponeTime)
			{
				// now show the popup
				int nResult = bfgUtils.showQuestionPopup(bfgStrings.stringFromKey("bfglib/ratingpopup_caption"), sBtnText);
				
				// handle the result of the popup
				switch (nResult)
				{
					// Result 0, 1 and 2 follow the order of sBtnText: yes, later, no; any other
					// result does nothing.
					case 0:
					{
						// user wants to rate the game in the app store
						rateGameImmediately();
					}
					break;
					
					case 1:
					{
						// user chose to postpone rating for a little while, reset the postpone timer
						Log.v("bfgRating", "game rating postponed");
						// Postpones by 20 minutes: 1000 ms * 60 * 20 = 1,200,000 ms.
						Long nNextTime = System.currentTimeMillis() + (1000 * 60 * 20);
						bfgSettings.setValue("rating_postpone_time", nNextTime.toString());
					}
					break;
					
					case 2:
					{
						// user refused the rating, set rating refused flag
						bfgSettings.setValue("rating_postpone_time", "");
						bfgSettings.setValue("rating_done", "1");
						bfgSettings.setValue("rating_refused", "1");
						Log.v("bfgRating", "game rating refused");
						bfgReporting.reportEvent("rating_no");
					}
					break;
				}
			}
		}
	}
}
