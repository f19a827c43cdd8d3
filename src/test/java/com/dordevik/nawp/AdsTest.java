/*
 * Tests the ad banner that bfgStartAds adds to the content view as its second child: where it
 * sits, how it slides in, its size per display, its timing in the rotation, hiding, taps, and
 * which ads the rotation skips. Each test launches the activity through the base class, moves the
 * main looper with idle and idleFor, and polls with waitFor, because ad images are read on a
 * background loader. installAdsPackage swaps in its own rules and points the ads_package setting
 * at them, so it must run before startAds or launch. The base class resets the bfgAds statics
 * before every test, so no test sees another's rotation.
 */
package com.dordevik.nawp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telvator.bfglib.bfgAds;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.udidTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HexFormat;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class AdsTest extends AppTestCase
{
	@Test
	public void adsSlideInAtTheBottomAndRotate() throws Exception
	{
		ImageView ad = startAds();
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity);
		assertTrue(ad.getAnimation() instanceof TranslateAnimation);
		// the phone banner, 320x50, scaled to an eighth of the 470 px display's height
		assertEquals(371, bitmapWidth(ad));
		Drawable firstBanner = ad.getDrawable();

		// display_length is 10 s, time_between_ads 5 s
		idleFor(9900);
		// At 9.9 s the ad is still attached, and by 10.1 s it has left the content view; the gap
		// then runs, so the view is still empty at 14.9 s.
		assertNotNull(adView());
		idleFor(200);
		assertNull(adView());
		idleFor(4800);
		assertNull(adView());
		idleFor(200);
		// At 15.1 s the next ad is due, but its image is read off the main thread, so the test
		// polls instead of asserting at once.
		waitFor(() -> adView() != null);
		// The drawable must be a different object, so putting the first image back would fail this
		// check.
		assertNotSame(firstBanner, adView().getDrawable());

		// Stopping removes the ad after one idle pass, with no wait for display_length.
		m_Activity.bfgStopAds();
		idle();
		assertNull(adView());
	}

	/**
	 * The qualifiers give a 1024x768 display, which by the test's name and assertion takes the
	 * tablet banner rather than the phone one.
	 */
	@Test
	@Config(qualifiers = "w1024dp-h768dp")
	public void aDisplay1024PixelsWideTakesTheTabletRules() throws Exception
	{
		// the tablet banner, 728x90, scaled to an eighth of the 768 px display's height
		assertEquals(776, bitmapWidth(startAds()));
	}

	@Test
	public void hiddenAdsComeBackWhenShown() throws Exception
	{
		startAds();
		// hideAds takes the view off on the next idle pass; showAds brings an ad back through the
		// loader, hence the poll.
		bfgAds.hideAds();
		idle();
		assertNull(adView());

		bfgAds.showAds();
		waitFor(() -> adView() != null);
	}

	@Test
	public void tapsOnTheRatingAndNewsletterAdsAskForARatingAndASubscription() throws Exception
	{
		// With the bundled package the first ad is the rating one, and a tap asks the game for the
		// rating prompt with an empty argument.
		tap(startAds());
		assertEquals("bfgController.ShowRatingPrompt(\"\")", lastLog("Unity"));

		// past display_length, the slide out and time_between_ads
		idleFor(17000);
		waitFor(() -> adView() != null);
		// The second ad is the newsletter one: a tap starts a chooser that wraps an email intent,
		// and sets newsletter_subscribed to "1" at once.
		tap(adView());
		Intent chooser = shadowOf(m_Activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "newsletter@dordevik.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		String sBody = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The body is passed as the failure message, so a missing package name or device ID shows
		// the whole text.
		assertTrue(sBody, sBody.contains("com.dordevik.nawp") && sBody.contains(udidTracker.getUDID()));
		assertEquals("1", bfgSettings.getValue("newsletter_subscribed"));
	}

	@Test
	public void rotationSkipsRatedSubscribedAndNotYetStartedAds() throws Exception
	{
		// Trace of the rotation: rate_us is skipped because rating_done is "1", newsletter because
		// newsletter_subscribed is "1", sequel because its 2100 start lies ahead, so more_games
		// (from 2012) is shown first.
		installAdsPackage("{\"rate_us\": " + ad("rating", "2011-11-01", null) + ", \"newsletter\": " + ad("newsletter", "2011-11-01", null)
				+ ", \"sequel\": " + ad("crosspromo", "2100-01-01", "market://details?id=sequel")
				+ ", \"more_games\": " + ad("crosspromo", "2012-01-01", "market://search?q=pub:Dordevik") + "}");
		// These go to shared preferences before launch, since the library reads its settings when
		// it starts.
		settingBeforeStart("rating_done", "1");
		settingBeforeStart("newsletter_subscribed", "1");
		tap(startAds());
		assertEquals("event ad_tapped {identifier=more_games}", lastLog("Flurry"));
		// Both store keys of the action hold the same link, so this check can't tell which key was
		// picked.
		assertEquals("market://search?q=pub:Dordevik", shadowOf(m_Activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void noAdIsShownWhenEveryAdIsSkipped() throws Exception
	{
		installAdsPackage("{\"rate_us\": " + ad("rating", "2011-11-01", null) + ", \"sequel\": " + ad("crosspromo", "2100-01-01", "market://details?id=sequel") + "}");
		settingBeforeStart("rating_done", "1");
		launch();
		m_Activity.bfgStartAds();
		idle();
		// The sleep gives the loader thread time to go through both entries before the last idle.
		Thread.sleep(100);
		idle();
		assertNull(adView());
	}

	@Test
	public void anAdLoadedDuringTheGapStaysForItsDisplayLength() throws Exception
	{
		launch();
		m_Activity.bfgStartAds();
		// Only the first queued main-looper task runs, so the first ad is not yet shown when the
		// loader is held up.
		shadowOf(Looper.getMainLooper()).runOneTask();
		// the loader is slow: the next ad's image is read only after the first ad has gone
		CountDownLatch slowLoad = new CountDownLatch(1);
		// m_Singleton is static, so null is its owner; m_loaderThread is then read from that
		// instance, and both must be declared on bfgAds itself.
		Object loader = field(field(null, "m_Singleton"), "m_loaderThread");
		Method postRunnable = loader.getClass().getDeclaredMethod("postRunnable", Runnable.class);
		postRunnable.setAccessible(true);
		// The posted runnable waits on slowLoad, holding up the library's loader until the latch
		// is counted down.
		postRunnable.invoke(loader, (Runnable) () -> { try { slowLoad.await(); } catch (InterruptedException e) {} });
		waitForSlideIn();
		// 11 s is past the 10 s display_length, so the first ad is gone while the next is still
		// held up.
		idleFor(11000);
		assertNull(adView());

		slowLoad.countDown();
		waitFor(() -> adView() != null);
		// past the 5 s of time_between_ads, within the 10 s of display_length
		idleFor(6000);
		// Six seconds after it appeared, the late ad is still shown, so its display time counts
		// from when it appeared, not from the end of the gap.
		assertNotNull(adView());
	}

	@Test
	public void rulesLongerThanOneReadAreReadWhole() throws Exception
	{
		// hex digits of random bytes, which compress to no less than half their size
		byte[] random = new byte[100 * 1024];
		new Random(1).nextBytes(random);
		// 100 KiB of random bytes give 204,800 hex characters, which compress to at least 100 KiB,
		// so the rules file cannot be read in one read; substring(1) drops the brace that ad()
		// opens with, so the notes key joins that same object.
		installAdsPackage("{\"more_games\": {\"notes\": \"" + HexFormat.of().formatHex(random) + "\", "
				+ ad("crosspromo", "2011-11-01", "market://search?q=pub:Dordevik").substring(1) + "}");
		assertNotNull(startAds());
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp")
	public void aPackageWithoutTheDisplaysRulesShowsNoAds() throws Exception
	{
		// a package with phone rules alone, on a tablet
		installAdsPackage("{}");
		launch();
		m_Activity.bfgStartAds();
		idle();
		assertNull(adView());
	}

	private ImageView startAds() throws Exception
	{
		// Any installAdsPackage or settingBeforeStart call must come before this, since launch
		// starts the library.
		launch();
		m_Activity.bfgStartAds();
		waitForSlideIn();
		return adView();
	}

	/** display_length counts from the end of the slide in, which the looper may not have reached yet. */
	private void waitForSlideIn() throws InterruptedException
	{
		// The check waits for the animation to end as well as for the view to appear.
		waitFor(() -> adView() != null && adView().getAnimation().hasEnded());
	}

	/** A field of bfgAds, static where the owner is null. */
	private static Object field(Object owner, String sName) throws Exception
	{
		// getDeclaredField looks only at bfgAds, not at its superclasses.
		Field field = bfgAds.class.getDeclaredField(sName);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static int bitmapWidth(ImageView view)
	{
		// This is the pixel width of the bitmap, not of the view, and the cast fails if the
		// drawable is not a BitmapDrawable.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	private static void tap(ImageView view)
	{
		// Only a down event at (1, 1) is sent, with no up, so the tests rely on the ad acting on
		// the down alone.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static String ad(String sType, String sStartDate, String sAction)
	{
		// Example: ad("rating", "2011-11-01", null) gives type "rating", a start at midnight UTC
		// on that date, the same English image as every other ad, and a null action.
		return "{\"type\": \"" + sType + "\", \"start_datetime\": \"" + sStartDate + " 00:00:00.000+0000\", \"image\": {\"en\": \"rate_us_phone.png\"}, \"action\": "
				+ (sAction == null ? "null" : "{\"google\": \"" + sAction + "\", \"amazon\": \"" + sAction + "\"}") + "}";
	}

	/** The bundled package's images with other phone rules, in place of the bundled package. */
	private static void installAdsPackage(String sAds) throws Exception
	{
		// The file sits in the app's files directory and is rewritten on each call.
		File zip = new File(application().getFilesDir(), "test-ads.zip");
		try (InputStream bundled = application().getAssets().open("bfgads.zip");
				ZipInputStream in = new ZipInputStream(bundled);
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry())
			{
				// Only the PNG entries are copied, so every bundled rules file is dropped and the
				// one written below is the only rules.
				if (entry.getName().endsWith(".png"))
				{
					out.putNextEntry(new ZipEntry(entry.getName()));
					// transferTo stops at the end of the current entry, since ZipInputStream
					// reports end of stream there.
					in.transferTo(out);
				}
			}
			out.putNextEntry(new ZipEntry("rules-phone.json"));
			// Fixed timing for every package: 10 s shown, 5 s between ads, 0.5 s transition, with
			// sAds as the ad map.
			out.write(("{\"display_length\": 10, \"time_between_ads\": 5, \"transition_time\": 0.5, \"ads\": " + sAds + "}").getBytes("UTF-8"));
		}
		// The path is stored after the try has closed the zip, so the library finds a complete
		// file.
		settingBeforeStart("ads_package", zip.getPath());
	}
}
