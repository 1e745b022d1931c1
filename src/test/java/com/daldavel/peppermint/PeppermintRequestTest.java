package com.daldavel.peppermint;

import com.daldavel.module.manager.NetworkTimeChecker;
import com.daldavel.module.manager.NetworkTimeoutProperties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import stubs.engine.Engine;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PeppermintRequestTest
{
	private final Replies replies = new Replies();

	@Before
	public void start() throws Exception
	{
		Engine engine = Engine.start();
		Peppermint peppermint = new Peppermint(engine.activity);
		peppermint.initializeEx("app.peppermint.test", 2);
		peppermint.auth(replies);
		replies.next();
	}

	@Test
	public void v2ListsGetTheirProfilesInChunksOf300() throws Exception
	{
		JSONArray uids = new JSONArray();
		for (int i = 0; i < 650; i++)
			uids.put(String.valueOf(1000 + i));
		int before = profileRequests().size();
		new PeppermintRequest().requestInnerSync(PeppermintURL.PEPPERMINT_API_URL, "v2/users", new JSONObject().put("uid_list", uids), replies);
		JSONObject reply = replies.next();

		assertEquals("users", reply.getString("type"));
		JSONArray list = reply.getJSONArray("user_list");
		assertEquals(650, list.length());
		for (int i = 0; i < 650; i++)
			assertEquals("Player " + (1000 + i), list.getJSONObject(i).getString("name"));
		List<StubServer.Request> chunks = profileRequests().subList(before, before + 3);
		assertEquals(3, profileRequests().size() - before);
		int[] sizes = { 300, 300, 50 };
		for (int i = 0; i < 3; i++)
			assertEquals(sizes[i], new JSONObject(chunks.get(i).body).getJSONArray("user_id").length());
	}

	private static List<StubServer.Request> profileRequests()
	{
		List<StubServer.Request> found = new ArrayList<StubServer.Request>();
		for (StubServer.Request request : StubServer.requests())
			if (request.path.equals("/profile/get-user"))
				found.add(request);
		return found;
	}

	@Test
	public void aGuestKeyReplyWithoutKeyIsAnError() throws Exception
	{
		// the server's user API answers this path, with no public_key
		new PeppermintRequest().requestInnerSync(PeppermintURL.PEPPERMINT_API_URL + "user/", "guest/key", null, replies);
		JSONObject reply = replies.next();
		assertEquals("guest/create", reply.getString("type"));
		assertEquals(2000, reply.getInt("error_code"));
		assertEquals("can not find key", reply.getString("error_msg"));
	}

	@Test
	public void connectTimeoutsAreRetriedThenReported() throws Exception
	{
		// a server whose queue is full: connections to it time out
		ServerSocket full = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		List<Socket> queued = new ArrayList<Socket>();
		try {
			for (int i = 0; i < 2; i++) {
				Socket socket = new Socket();
				socket.connect(new InetSocketAddress(full.getInetAddress(), full.getLocalPort()), 1000);
				queued.add(socket);
			}
			NetworkTimeChecker.setMinTime(200);
			NetworkTimeoutProperties.setProperty("peppermint_rq", "200");
			NetworkTimeoutProperties.storeProperties();
			long started = System.currentTimeMillis();
			new PeppermintRequest().request("http://127.0.0.1:" + full.getLocalPort() + "/", "user/me", null, replies);
			JSONObject reply = replies.next();
			assertEquals(2100, reply.getInt("error_code"));
			assertEquals("user/me", reply.getString("type"));
			// three tries, each waiting twice as long as the one before: 200 + 400 + 800 ms
			assertTrue(System.currentTimeMillis() - started >= 1400);
			// a server that takes the request and never answers: its reads time out the same way
			ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
			new PeppermintRequest().request("http://127.0.0.1:" + silent.getLocalPort() + "/", "user/me", null, replies);
			assertEquals(2100, replies.next().getInt("error_code"));
			silent.close();
		} finally {
			NetworkTimeChecker.setMinTime(5000);
			for (Socket socket : queued)
				socket.close();
			full.close();
		}
	}

	@Test
	public void failuresAndBadRepliesAreErrorReplies() throws Exception
	{
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		new PeppermintRequest().request("http://127.0.0.1:" + closed.getLocalPort() + "/", "wall/write", null, replies);
		JSONObject refused = replies.next();
		assertEquals(2000, refused.getInt("error_code"));
		assertEquals("wall/write", refused.getString("type"));

		new PeppermintRequest().request("http://cdn.stub.example/", "no/such/api", null, replies);
		JSONObject bad = replies.next();
		assertEquals(2101, bad.getInt("error_code"));
		assertEquals("Invalid JSON Format", bad.getString("error_msg"));
	}
}
