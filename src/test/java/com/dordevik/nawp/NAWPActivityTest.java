/*
 * Checks what NAWPActivity does for each of the game's calls and lifecycle steps: the analytics
 * session opened at start and closed at stop, the Wi-Fi receiver active only while resumed, event
 * reporting, the two purchase paths, the app link and the storage path. Replies to the game are
 * read from the log under the game's tag, and analytics under the analytics tag.
 * purchaseScreenResult plays the part of Android for the purchase screen, so it must follow each
 * ShowBillingRevolution call.
 */
package com.dordevik.nawp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.telvator.bfglib.bfgReachability;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class NAWPActivityTest extends AppTestCase
{
	@Test
	public void startOpensTheAnalyticsSessionAndStopClosesIt()
	{
		launch();
		// Launch alone logs two analytics lines: the session start, then game_started with
		// Robolectric's build fields and the 320x470 display.
		assertEquals(Arrays.asList("session started with API key NAWP0FLURRY0KEY",
				"event game_started {device_manufacturer=robolectric, device_model=robolectric, device_product=robolectric, screen_height=470, screen_width=320, sdk_version=35}"),
				logs("Flurry"));
		// The empty tag picks up lines logged with no tag, where the purchase observer reports its
		// mode.
		assertTrue(logs("").contains("isSandboxMode: true"));

		m_Controller.pause().stop();
		assertEquals("session ended with API key NAWP0FLURRY0KEY", lastLog("Flurry"));
	}

	@Test
	public void connectivityReceiverListensOnlyWhileResumed()
	{
		launch();
		broadcastWifi(true);
		assertTrue(bfgReachability.isWifiAvailable());

		m_Controller.pause();
		broadcastWifi(false);
		// While paused the receiver is off, so the disconnect is missed and Wi-Fi still reads as
		// available.
		assertTrue(bfgReachability.isWifiAvailable());

		m_Controller.resume();
		broadcastWifi(false);
		assertFalse(bfgReachability.isWifiAvailable());
	}

	@Test
	public void eventsReachTheAnalyticsSessionAndAnOddParamsListIsRefused()
	{
		launch();
		m_Activity.bfgReportEvent("menu_opened");
		assertEquals("event menu_opened {}", lastLog("Flurry"));
		m_Activity.bfgReportEventWithParams("level_done", "level,3,score,120");
		assertEquals("event level_done {level=3, score=120}", lastLog("Flurry"));

		// Three items can't be paired into keys and values, so the call is refused: the last
		// analytics line stays the level_done event and only an error is logged.
		m_Activity.bfgReportEventWithParams("level_lost", "a,b,c");
		assertEquals("event level_done {level=3, score=120}", lastLog("Flurry"));
		assertEquals("ERROR: Non-even-length params string passed in: a,b,c", lastLog("bfgReportEventWithParams"));
	}

	@Test
	public void amazonPurchaseAnswersTheGameOnlyWhenPaid()
	{
		launch();
		m_Activity.ShowAmazon("gems_100", "Store", "OnPurchase");
		idle();
		// Unless paid is set, the purchase fails and the game gets no message.
		assertTrue(lastLog("PurchaseResult").startsWith("purchaseRequestStatus: FAILED"));
		assertTrue(logs("Unity").isEmpty());

		PurchasingManager.setPaidForTesting(true);
		m_Activity.ShowAmazon("gems_100", "Store", "OnPurchase");
		idle();
		// The reply goes to the object and method the game named, Store and OnPurchase, with
		// "purchased" as the argument.
		assertEquals(Arrays.asList("Store.OnPurchase(\"purchased\")"), logs("Unity"));
		assertTrue(lastLog("PurchaseResult").contains("[sku: \"gems_100\""));
	}

	@Test
	public void billingRevolutionResultGoesToTheGameUnlessNoCallbackIsNamed()
	{
		TelephonyManager telephony = (TelephonyManager) application().getSystemService(Context.TELEPHONY_SERVICE);
		// The phone's device ID must be set before launch; it reaches the purchase request as the
		// cua extra.
		shadowOf(telephony).setDeviceId("356938035643809");
		launch();

		m_Activity.ShowBillingRevolution("B42", "sandbox", "0001234", "Gold Pack", "Store", "OnBilling");
		Intent request = purchaseScreenResult();
		assertEquals(br_purchase_activity.class.getName(), request.getComponent().getClassName());
		assertEquals("B42", request.getStringExtra("bid"));
		assertEquals("sandbox", request.getStringExtra("service_env"));
		assertEquals("0001234", request.getStringExtra("upc"));
		assertEquals("Gold Pack", request.getStringExtra("product_title"));
		assertEquals("356938035643809", request.getStringExtra("cua"));
		// The purchase screen, run with no user input, gives DECLINED, which is passed to the
		// named object and method.
		assertEquals(Arrays.asList("Store.OnBilling(\"DECLINED\")"), logs("Unity"));

		// With an empty object name the result is dropped, so the game's log still holds one
		// message.
		m_Activity.ShowBillingRevolution("B42", "sandbox", "0001234", "Gold Pack", "", "OnBilling");
		purchaseScreenResult();
		assertEquals(1, logs("Unity").size());
	}

	/** Runs the purchase screen that the activity started and hands its result back, as Android would. */
	private Intent purchaseScreenResult()
	{
		// Taking the recorded start consumes it, so each call sees only the latest request.
		ShadowActivity.IntentForResult started = shadowOf(m_Activity).getNextStartedActivityForResult();
		Activity screen = Robolectric.buildActivity(br_purchase_activity.class, started.intent).setup().get();
		// The screen's result code and data go back to the activity's result handler, as Android
		// does when a screen finishes.
		shadowOf(m_Activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return started.intent;
	}

	@Test
	public void vcastOpensTheAppOrSaysItIsNotInstalled()
	{
		launch();
		m_Activity.ShowVCast(42);
		// Without activity checks, the start is just recorded, and the intent carries the app link
		// built from the ID 42.
		assertEquals("vzw://id/42", shadowOf(m_Activity).getNextStartedActivity().getDataString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With checks on, a start that nothing can handle throws, and the activity answers with an
		// error dialog.
		shadowOf(application()).checkActivities(true);
		m_Activity.ShowVCast(42);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error", shadowOf(dialog).getTitle().toString());
		assertEquals("V-Cast is not installed on this device.", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void externalStoragePathIsTheDevicesOwn()
	{
		launch();
		assertEquals(Environment.getExternalStorageDirectory().getPath(), m_Activity.GetExternalStoragePath());
	}
}
