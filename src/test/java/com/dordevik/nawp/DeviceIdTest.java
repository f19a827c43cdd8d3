/*
 * Checks the device ID the library makes at launch: it is posted once to the test server, kept
 * across a simulated restart, and posted again after a failed post when Wi-Fi comes back. Posts
 * are matched by UDID because the server is shared by the whole class.
 */
package com.dordevik.nawp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.udidTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DeviceIdTest extends AppTestCase
{
	@Test
	public void deviceIdIsPostedOnceAndKeptAcrossStarts() throws Exception
	{
		launch();
		final String sUDID = udidTracker.getUDID();
		// display 320x470 and SDK 35 in the leading bits, then the UUID
		assertTrue(sUDID, sUDID.startsWith("221d513f") && sUDID.length() > 8);
		// udid_sent only turns to "1" after a post, so the server is read after this wait.
		waitFor(() -> "1".equals(bfgSettings.getValue("udid_sent")));
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("udid", sUDID);
		expected.put("id", "com.dordevik.nawp");
		expected.put("platform", "Android");
		expected.put("misc", "start.game");
		assertEquals(List.of(expected), postsOf(sUDID));
		m_Controller.pause().stop();

		// the game is started again in a new process
		newProcess();
		launch();
		assertEquals(sUDID, udidTracker.getUDID());
		// The sleep gives a second post time to arrive, so the count of one means none was sent.
		Thread.sleep(100);
		assertEquals(1, postsOf(sUDID).size());
	}

	@Test
	public void failedPostIsRetriedWhenTheNetworkComesBack() throws Exception
	{
		System.setProperty("bfglib.device_id_url", unusedUrl());
		launch();
		// The post fails at a port with nothing listening, and udid_sent stays unset.
		waitFor(() -> lastLog("udidTracker").startsWith("error posting to server"));
		assertNull(bfgSettings.getValue("udid_sent"));

		System.setProperty("bfglib.device_id_url", g_Server.getUrl());
		// The activity is resumed, so its receiver gets the broadcast and posts again to the
		// restored URL.
		broadcastWifi(true);
		waitFor(() -> "1".equals(bfgSettings.getValue("udid_sent")));
		assertEquals(1, postsOf(udidTracker.getUDID()).size());
	}

	private static List<Map<String, String>> postsOf(String sUDID)
	{
		List<Map<String, String>> posts = new ArrayList<Map<String, String>>();
		for (Map<String, String> post : g_Server.getPosts("com.dordevik.nawp"))
		{
			if (sUDID.equals(post.get("udid")))
				posts.add(post);
		}
		return posts;
	}
}
