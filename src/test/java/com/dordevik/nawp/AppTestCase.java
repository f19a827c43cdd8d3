/*
 * Base for the app's test classes: one device-ID server for each class, a reset of the library's
 * statics before each test, and helpers that launch the activity, find the ad view, move the main
 * looper, read the log, seed settings and send Wi-Fi broadcasts. newProcess runs before every test
 * and must come before launch, because launch starts the library on the statics and the URL
 * property set there. Subclasses keep m_Controller for later lifecycle steps and m_Activity for
 * the game's calls.
 */
package com.dordevik.nawp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.gamevendor.services.DeviceIdServer;
import com.telvator.bfglib.bfgAds;
import com.telvator.bfglib.bfgReporting;
import com.telvator.bfglib.udidTracker;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Launches NAWPActivity as Android and the engine would, in a process of its own for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase
{
	/**
	 * One server serves all tests of a class, so posts from earlier tests stay on it; DeviceIdTest
	 * picks out its own by UDID.
	 */
	protected static DeviceIdServer g_Server;
	/**
	 * Null until launch runs.
	 */
	protected ActivityController<NAWPActivity> m_Controller;
	protected NAWPActivity m_Activity;

	@BeforeClass
	public static void startDeviceIdServer() throws IOException
	{
		g_Server = new DeviceIdServer();
	}

	@AfterClass
	public static void stopDeviceIdServer()
	{
		g_Server.stop();
	}

	@Before
	public void newProcess() throws Exception
	{
		// Robolectric keeps the library's static fields from test to test; a new process starts
		// with them as the class declares them.
		setStatic(udidTracker.class, "g_Singleton", null);
		setStatic(bfgReporting.class, "g_bStarted", false);
		setStatic(bfgAds.class, "m_Singleton", null);
		setStatic(bfgAds.class, "m_bShowingAds", false);
		setStatic(bfgAds.class, "m_nCurAdIndex", -1);
		Field adStatus = bfgAds.class.getDeclaredField("m_adStatus");
		// The enum type of m_adStatus is taken from the field itself, and its IDLE constant is
		// looked up by name; Enum.valueOf throws if there is none.
		setStatic(bfgAds.class, "m_adStatus", Enum.valueOf((Class) adStatus.getType(), "IDLE"));
		// Purchases fail until a test sets this to true.
		PurchasingManager.setPaidForTesting(false);
		// Tests may point the library elsewhere after this, as DeviceIdTest does with unusedUrl.
		System.setProperty("bfglib.device_id_url", g_Server.getUrl());
		// the user granted the phone permission when installing the game
		shadowOf(application()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** Android creates, starts and resumes the activity; the engine focuses its player view. */
	protected NAWPActivity launch()
	{
		// setup takes the activity through create, start and resume and makes it visible.
		m_Controller = Robolectric.buildActivity(NAWPActivity.class).setup();
		m_Activity = m_Controller.get();
		// Child 0 of the content view is the player view; adView counts on the ad being child 1.
		shadowOf(m_Activity).setCurrentFocus(content().getChildAt(0));
		idle();
		return m_Activity;
	}

	protected static Application application()
	{
		return RuntimeEnvironment.getApplication();
	}

	protected ViewGroup content()
	{
		return m_Activity.findViewById(android.R.id.content);
	}

	/** The ad on screen, or null. */
	protected ImageView adView()
	{
		// Any second child is cast to ImageView, so some other added view would raise
		// ClassCastException here.
		return (content().getChildCount() > 1) ? (ImageView) content().getChildAt(1) : null;
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long nMillis)
	{
		// The main looper's clock moves ahead by nMillis and every task that comes due on the way
		// runs, while background threads keep real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(nMillis));
	}

	/** Runs the main looper until the condition holds, giving background threads time between. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// At most 500 rounds of 10 ms, about 5 s, then the assert fails the test if the condition
		// still does not hold.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	protected static List<String> logs(String sTag)
	{
		List<String> messages = new ArrayList<String>();
		// Messages come in the order they were logged, so lastLog returns the newest, or null when
		// the tag has none.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(sTag))
			messages.add(item.msg);
		return messages;
	}

	protected static String lastLog(String sTag)
	{
		List<String> messages = logs(sTag);
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	protected static void settingBeforeStart(String sKey, String sValue)
	{
		// commit writes at once, so the value is stored before launch reads it.
		application().getSharedPreferences("bfglib_settings", Context.MODE_PRIVATE).edit().putString(sKey, sValue).commit();
	}

	protected static String unusedUrl() throws IOException
	{
		// Port 0 lets the system choose a free port; the socket closes on return, leaving a port
		// with nothing listening on it.
		try (ServerSocket socket = new ServerSocket(0))
		{
			return "http://127.0.0.1:" + socket.getLocalPort() + "/device_id_check.php";
		}
	}

	protected void broadcastWifi(boolean bAvailable)
	{
		// One flag sets the detailed state, availability and connected state together, so the info
		// is never half up.
		NetworkInfo info = ShadowNetworkInfo.newInstance(bAvailable ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, bAvailable, bAvailable ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// The broadcast goes through the activity, so only receivers registered right now get it;
		// idle delivers it.
		m_Activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
		idle();
	}

	private static void setStatic(Class<?> c, String sName, Object value) throws Exception
	{
		// The field must be declared on c itself, and field.set with null works only for a static
		// field.
		Field field = c.getDeclaredField(sName);
		field.setAccessible(true);
		field.set(null, value);
	}
}
