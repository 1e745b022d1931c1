package com.daldavel.peppermint;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.engine.Engine;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PeppermintTest
{
	private Engine engine;
	private Peppermint peppermint;
	private final Replies replies = new Replies();

	@Before
	public void start() throws Exception
	{
		engine = Engine.start();
		peppermint = new Peppermint(engine.activity);
		assertEquals(0, peppermint.initializeEx("app.peppermint.test", 2));
	}

	private JSONObject request(String path, JSONObject json) throws Exception
	{
		assertEquals(0, peppermint.asyncRequest(path, json, replies));
		return replies.next();
	}

	private String signIn() throws Exception
	{
		assertEquals(0, peppermint.auth(replies));
		JSONObject reply = replies.next();
		return reply.has("guest_uid") ? reply.getString("guest_uid") : reply.getString("uid");
	}

	@Test
	public void initializeExPicksTheServerOfEachType() throws Exception
	{
		String[] hosts = { "api.vendor.example", "sandbox-api.vendor.example", "test-api.vendor.example" };
		for (int type = 0; type < 3; type++) {
			assertEquals(0, peppermint.initializeEx("app.peppermint.test", type));
			assertEquals("wall/write", request("wall/write", null).getString("type"));
			assertEquals(hosts[type], StubServer.last("/wall/write").host);
		}
		assertEquals(-1, peppermint.initializeEx("app.peppermint.test", 3));
		assertEquals(-1, new Peppermint(engine.activity).asyncRequest("wall/write", null, replies));
	}

	@Test
	public void logoutEndsTheSession() throws Exception
	{
		String guest = signIn();
		assertEquals(0, peppermint.logout(replies));
		assertEquals("logout", replies.next().getString("type"));
		assertEquals(-1, peppermint.logout(replies));
		assertEquals(guest, signIn());
	}

	@Test
	public void guestBindMovesTheSessionToTheUser() throws Exception
	{
		String guest = signIn();
		assertEquals(0, peppermint.guestBind(guest, "12345678", replies));
		JSONObject reply = replies.next();
		assertEquals("guest/bind", reply.getString("type"));
		assertEquals("12345678", reply.getString("uid"));
		assertEquals("12345678", signIn());
		assertEquals(-1, peppermint.guestBind(null, "12345678", replies));
	}

	@Test
	public void userRequestsGoToTheProfileApi() throws Exception
	{
		String me = signIn();
		JSONObject user = request("user/me", null);
		assertEquals("user/me", user.getString("type"));
		assertEquals(me, user.getString("uid"));
		assertNotNull(StubServer.last("/v2/user/me"));

		assertEquals("555", request("user/555", null).getString("uid"));

		JSONObject users = request("users", new JSONObject().put("uid_list", new JSONArray().put("11").put("22")));
		assertEquals("users", users.getString("type"));
		assertEquals("22", users.getJSONArray("user_list").getJSONObject(1).getString("uid"));
	}

	private JSONObject social(String service, String action) throws Exception
	{
		assertEquals(0, peppermint.socialRequest(service, action, null, replies));
		JSONObject reply = replies.next();
		assertEquals(action, reply.getString("type"));
		assertEquals(service, reply.getString("service"));
		return reply;
	}

	@Test
	public void socialRequestsGoThroughTheQQPlugin() throws Exception
	{
		signIn();
		assertEquals(0, social("qq", "social/connect").getInt("error_code"));
		assertEquals(0, social("qq", "social/connect").getInt("error_code"));
		assertEquals(1, social("qq", "social/is_authorized").getInt("is_authorized"));
		JSONObject token = social("qq", "social/request_user_token");
		assertEquals(0, token.getInt("error_code"));
		social("qq", "social/request_user_profile");
		assertTrue(StubServer.last("/social/request_user_profile").body.contains(token.getString("token")));
		social("qq", "social/request_friends");
		social("qq", "social/request_invitation_list");
		assertEquals(0, social("qq", "social/logout").getInt("error_code"));
		assertEquals(0, social("qq", "social/is_authorized").getInt("is_authorized"));

		// an action asked while the sign-in for another is under way is answered after it
		assertEquals(0, peppermint.socialRequest("qq", "social/connect", null, replies));
		assertEquals(0, peppermint.socialRequest("qq", "social/request_user_token", null, replies));
		assertEquals("social/connect", replies.next().getString("type"));
		assertEquals(0, replies.next().getInt("error_code"));
	}

	@Test
	public void socialRequestForAServiceWithoutPluginIsAnError() throws Exception
	{
		JSONObject reply = social("twitter", "social/is_authorized");
		assertEquals(2000, reply.getInt("error_code"));
		assertEquals(2000, social("qq", "social/unknown").getInt("error_code"));
	}
}
