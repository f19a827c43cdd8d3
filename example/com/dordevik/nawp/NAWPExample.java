// The README's start: Android (here Robolectric) runs NAWPActivity through create, start, resume,
// pause and stop, while this example does the game's part: it makes each of the game's calls in turn
// and prints what comes back, the Unity messages, the reported events and the device ID.
// Run: mvn -q test -Dtest=NAWPExample
package com.dordevik.nawp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.gamevendor.services.DeviceIdServer;
import com.telvator.bfglib.udidTracker;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NAWPExample
{
	/**
	 * Only messages under these tags are printed; everything else the app and library log is
	 * skipped.
	 */
	private static final List<String> SHOWN_TAGS = Arrays.asList("Unity", "Flurry", "PurchaseResult", "br_purchase_activity");
	/**
	 * Index in ShadowLog's list of the first message not yet printed, so each show prints only
	 * what was logged since the one before.
	 */
	private int m_nLogsShown = 0;

	@Test
	public void run() throws Exception
	{
		DeviceIdServer server = new DeviceIdServer();
		// Set before the activity is built, since setup() runs create, start and resume.
		System.setProperty("bfglib.device_id_url", server.getUrl());

		// the device: the phone permission was granted on install, and the phone has an IMEI
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");

		ActivityController<NAWPActivity> controller = Robolectric.buildActivity(NAWPActivity.class).setup();
		NAWPActivity activity = controller.get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// the engine focuses its player view
		shadowOf(activity).setCurrentFocus(content.getChildAt(0));
		idle();
		show("create, start, resume");

		activity.bfgReportEventWithParams("level_done", "level,3,score,120");
		show("bfgReportEventWithParams(\"level_done\", \"level,3,score,120\")");

		activity.bfgStartAds();
		// Up to 500 rounds of 10 ms, about 5 s of real time for the background loader, running the
		// main looper after each; child 1 beside the player view is the ad.
		for (int i = 0; i < 500 && content.getChildCount() < 2; i++)
		{
			Thread.sleep(10);
			idle();
		}
		// getChildAt gives null past the last child, so a missing ad prints "no ad" rather than
		// failing.
		View ad = content.getChildAt(1);
		show("bfgStartAds()", (ad == null) ? "no ad" : "an ad of " + ad.getWidth() + "x" + ad.getHeight() + " px slid in at the bottom, "
				+ ad.getTop() + " to " + ad.getBottom() + " of " + content.getHeight() + " px");

		activity.bfgShowRating();
		show("bfgShowRating()", "opens " + shadowOf(activity).getNextStartedActivity().getDataString());

		activity.ShowAmazon("gems_100", "Store", "OnPurchase");
		idle();
		show("ShowAmazon(\"gems_100\", \"Store\", \"OnPurchase\")");

		activity.ShowBillingRevolution("B42", "sandbox", "0001234", "Gold Pack", "Store", "OnBilling");
		// Android runs the purchase screen and hands its result back
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		Activity screen = Robolectric.buildActivity(br_purchase_activity.class, started.intent).setup().get();
		shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		show("ShowBillingRevolution(\"B42\", \"sandbox\", \"0001234\", \"Gold Pack\", \"Store\", \"OnBilling\")");

		activity.ShowVCast(42);
		show("ShowVCast(42)", "opens " + shadowOf(activity).getNextStartedActivity().getDataString());

		show("GetExternalStoragePath()", activity.GetExternalStoragePath());

		activity.bfgStopAds();
		idle();
		show("bfgStopAds()", (content.getChildCount() > 1) ? "the ad is still shown" : "the ad is gone");

		// Waits up to about 5 s for the background post; if none came, the count prints 0.
		for (int i = 0; i < 500 && server.getPosts(activity.getPackageName()).isEmpty(); i++)
			Thread.sleep(10);
		show("device ID", udidTracker.getUDID() + ", posted " + server.getPosts(activity.getPackageName()).size() + " time(s) to the device-ID server");

		// Stop ends the analytics session, which the next show prints.
		controller.pause().stop();
		show("pause, stop");
		server.stop();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Prints the call, its result, and what the app logged to the game and the stand-ins since. */
	private void show(String sCall, String... results)
	{
		System.out.println(sCall);
		for (String sResult : results)
			System.out.println("  -> " + sResult);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		// The index moves past every message, printed or not, so none is looked at twice.
		for (; m_nLogsShown < logs.size(); m_nLogsShown++)
		{
			ShadowLog.LogItem item = logs.get(m_nLogsShown);
			if (SHOWN_TAGS.contains(item.tag))
				System.out.println("  " + item.tag + ": " + item.msg.replace("\n", " "));
		}
	}
}
