/*
 * Checks the rating flow: bfgShowRating opens the store page and marks the game rated, the popup
 * appears once the count of significant events passes its limit, and each of its three answers is
 * stored in settings. The popup is put up from a thread of the library, so popup() waits for a
 * dialog newer than the last one. The postpone test moves the stored time into the past by hand
 * and resumes the activity to get the popup again.
 */
package com.dordevik.nawp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.telvator.bfglib.bfgRating;
import com.telvator.bfglib.bfgSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class RatingTest extends AppTestCase
{
	@Test
	public void showRatingOpensTheStoreAndMarksTheGameRated()
	{
		launch();
		m_Activity.bfgShowRating();
		// Taking the started intent consumes it, so a later check sees only newer starts.
		Intent rating = shadowOf(m_Activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rating.getAction());
		assertEquals("market://details?id=com.dordevik.nawp", rating.getDataString());
		assertEquals("1", bfgSettings.getValue("rating_done"));
		assertEquals("event rating_yes {}", lastLog("Flurry"));
	}

	@Test
	public void thePopupComesAfterTheSignificantEventsAndNoRefusesIt() throws Exception
	{
		launch();
		// rating_significant_events is 3
		for (int i = 1; i <= 3; i++)
		{
			bfgRating.userDidSignificantEvent();
			// The count is kept as a string in settings, one more for each event.
			assertEquals(Integer.toString(i), bfgSettings.getValue("rating_current_events"));
		}
		Thread.sleep(100);
		idle();
		// Three events are not yet past the limit, so no popup appears even after the wait and
		// idle; the fourth call below brings it up.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		bfgRating.userDidSignificantEvent();
		AlertDialog popup = popup();
		assertEquals("Enjoying the game? Please rate it!", shadowOf(popup).getTitle().toString());
		assertArrayEquals(new CharSequence[] { "Rate it now", "Remind me later", "No, thanks" }, shadowOf(popup).getItems());
		// Item 2 is the refusal: it sets rating_refused and rating_done to "1" and clears the
		// postpone time to an empty string.
		shadowOf(popup).clickOnItem(2);
		waitFor(() -> "1".equals(bfgSettings.getValue("rating_refused")));
		assertEquals("1", bfgSettings.getValue("rating_done"));
		assertEquals("", bfgSettings.getValue("rating_postpone_time"));
	}

	@Test
	public void laterPostponesThePopupTwentyMinutesUntilAResumeAfterThat() throws Exception
	{
		// Starting the count at 3 means the one event below is enough for the popup.
		settingBeforeStart("rating_current_events", "3");
		launch();
		bfgRating.userDidSignificantEvent();
		long nBefore = System.currentTimeMillis();
		shadowOf(popup()).clickOnItem(1);
		waitFor(() -> bfgSettings.getValue("rating_postpone_time") != null);
		long nPostponeTime = Long.parseLong(bfgSettings.getValue("rating_postpone_time"));
		// Twenty minutes is 1,200,000 ms, so the stored time must lie between the click's earliest
		// and latest times plus that.
		assertTrue(nPostponeTime >= nBefore + 20 * 60 * 1000 && nPostponeTime <= System.currentTimeMillis() + 20 * 60 * 1000);

		// twenty minutes later the game comes back to the front, and the user says yes
		bfgSettings.setValue("rating_postpone_time", Long.toString(System.currentTimeMillis() - 1));
		// The postpone time is already 1 ms past, so the resume puts the popup up again, and item
		// 0 opens the store.
		m_Controller.pause().resume();
		shadowOf(popup()).clickOnItem(0);
		waitFor(() -> shadowOf(m_Activity).peekNextStartedActivity() != null);
		assertEquals("1", bfgSettings.getValue("rating_done"));
		assertEquals("market://details?id=com.dordevik.nawp", shadowOf(m_Activity).getNextStartedActivity().getDataString());
	}

	/** The rating popup, once its thread has put it up. */
	private static AlertDialog popup() throws Exception
	{
		// The earlier dialog is kept so the wait ends only when a new one appears, not on the
		// popup from before.
		final AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
