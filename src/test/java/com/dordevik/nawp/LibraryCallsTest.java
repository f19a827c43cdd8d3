/*
 * Checks library calls the game makes after launch: a settings round trip, string lookup with an
 * empty string for an unknown key, postRunnable running its work on the main looper, and
 * showAlertPopup holding its caller until the dialog is answered.
 */
package com.dordevik.nawp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgStrings;
import com.telvator.bfglib.bfgUtils;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LibraryCallsTest extends AppTestCase
{
	@Test
	public void settingsStringsAndPostedRunnables()
	{
		launch();
		assertNull(bfgSettings.getValue("best_score"));
		bfgSettings.setValue("best_score", "1200");
		assertEquals("1200", bfgSettings.getValue("best_score"));

		assertEquals("Rate it now", bfgStrings.stringFromKey("bfglib/ratingpopup_yes"));
		assertEquals("", bfgStrings.stringFromKey("bfglib/no_such_string"));

		final AtomicReference<Thread> ranOn = new AtomicReference<Thread>();
		bfgUtils.postRunnable(() -> ranOn.set(Thread.currentThread()));
		// The runnable runs only when the main looper is idled, and on the looper's own thread.
		idle();
		assertSame(Looper.getMainLooper().getThread(), ranOn.get());
	}

	@Test
	public void alertPopupBlocksTheCallingThreadUntilAnswered() throws Exception
	{
		launch();
		// The popup is called from a thread of its own because it blocks; on the test thread
		// nothing could click the button.
		Thread alert = new Thread(() -> bfgUtils.showAlertPopup("Saved", "Your game was saved."));
		alert.start();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your game was saved.", shadowOf(dialog).getMessage().toString());
		assertTrue(alert.isAlive());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		// join is bounded at 5 s so a thread that stays blocked fails the assert below, not the
		// whole run.
		alert.join(5000);
		assertFalse(alert.isAlive());
	}
}
