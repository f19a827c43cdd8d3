// Stand-in for the device-ID server that udidTracker posts to (it can't be reached here): an HTTP
// server on a loopback port that takes GET /device_id_check.php with udid, id, platform and misc,
// keeps each post's parameters under its package (id), and answers 200, or 400 where udid or id is
// missing. Point udidTracker at it with the system property bfglib.device_id_url = getUrl().
package com.gamevendor.services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceIdServer implements HttpHandler
{
	private final HttpServer m_Server;
	private final Map<String, List<Map<String, String>>> m_PostsByPackage = new HashMap<String, List<Map<String, String>>>();

	public DeviceIdServer() throws IOException
	{
		m_Server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_Server.createContext("/device_id_check.php", this);
		m_Server.start();
	}

	public String getUrl()
	{
		return "http://" + m_Server.getAddress().getAddress().getHostAddress() + ":" + m_Server.getAddress().getPort() + "/device_id_check.php";
	}

	/** The parameters of each post that was taken for the package, oldest first. */
	public synchronized List<Map<String, String>> getPosts(String sPackageId)
	{
		List<Map<String, String>> posts = m_PostsByPackage.get(sPackageId);
		return (posts != null) ? new ArrayList<Map<String, String>>(posts) : new ArrayList<Map<String, String>>();
	}

	public void stop()
	{
		m_Server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> params = new HashMap<String, String>();
		String sQuery = exchange.getRequestURI().getRawQuery();
		if (sQuery != null)
		{
			for (String sPair : sQuery.split("&"))
			{
				int nSeparatorIdx = sPair.indexOf('=');
				if (nSeparatorIdx > 0)
					params.put(URLDecoder.decode(sPair.substring(0, nSeparatorIdx), "UTF-8"), URLDecoder.decode(sPair.substring(nSeparatorIdx + 1), "UTF-8"));
			}
		}

		int nStatusCode = 400;
		if (exchange.getRequestMethod().equals("GET") && params.containsKey("udid") && params.containsKey("id"))
		{
			synchronized (this)
			{
				List<Map<String, String>> posts = m_PostsByPackage.get(params.get("id"));
				if (posts == null)
				{
					posts = new ArrayList<Map<String, String>>();
					m_PostsByPackage.put(params.get("id"), posts);
				}
				posts.add(params);
			}
			nStatusCode = 200;
		}
		exchange.sendResponseHeaders(nStatusCode, -1);
		exchange.close();
	}
}
