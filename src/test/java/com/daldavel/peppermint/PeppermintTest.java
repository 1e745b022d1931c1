package com.daldavel.peppermint;

import android.app.Dialog;

import com.daldavel.module.activeuser.ActiveUserData;
import com.daldavel.peppermint.util.PeppermintWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.engine.Engine;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
		assertEquals(1001, request("user/me", null).getInt("error_code"));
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
	public void userRequestsGetTheProfileNamesAndPictures() throws Exception
	{
		String me = signIn();
		JSONObject user = request("user/me", null);
		assertEquals("user/me", user.getString("type"));
		assertEquals(me, user.getString("uid"));
		assertEquals("Player " + me, user.getString("name"));
		assertTrue(user.getString("picture").endsWith("/profile/" + me + ".png"));
		assertNotNull(StubServer.last("/v2/user/me"));

		assertEquals("Player 555", request("user/555", null).getString("name"));

		JSONObject users = request("users", new JSONObject().put("uid_list", new JSONArray().put("11").put("22")));
		assertEquals("users", users.getString("type"));
		assertEquals("Player 22", users.getJSONArray("user_list").getJSONObject(1).getString("name"));
	}

	@Test
	public void friendsAreTheOtherUsersWithProfiles() throws Exception
	{
		String guest = signIn();
		peppermint.guestBind(guest, "87654321", replies);
		replies.next();
		JSONObject friends = request("friends", null);
		assertEquals("friends", friends.getString("type"));
		JSONArray list = friends.getJSONArray("friend_list");
		boolean found = false;
		for (int i = 0; i < list.length(); i++) {
			JSONObject friend = list.getJSONObject(i);
			assertNotEquals("87654321", friend.getString("uid"));
			assertEquals("Player " + friend.getString("uid"), friend.getString("name"));
			found |= friend.getString("uid").equals(guest);
		}
		assertTrue(found);
	}

	@Test
	public void messagesAreWrittenCountedAndListed() throws Exception
	{
		String me = signIn();
		JSONObject written = request("message/write", new JSONObject().put("uid", me).put("text", "hello"));
		assertEquals(me, written.getString("uid"));
		assertEquals(1, request("message/noticount", null).getJSONObject("data").getInt("messages_count"));
		JSONObject invitations = request("message/get_invitations", null);
		assertEquals("message/get_invitations", invitations.getString("type"));
		assertEquals("hello", invitations.getJSONArray("messages").getJSONObject(0).getString("message"));
	}

	@Test
	public void wallPostAndImageUpload() throws Exception
	{
		signIn();
		JSONObject wall = request("wall/write", new JSONObject().put("message", "my score"));
		assertEquals(0, wall.getInt("error_code"));
		assertTrue(StubServer.last("/wall/write").body.contains("my score"));
		JSONObject upload = request("upload/image_with_json", new JSONObject().put("image", "aW1hZ2U="));
		assertEquals("upload/image_with_json", upload.getString("type"));
		assertTrue(upload.getString("img_url").endsWith(".png"));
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
		assertEquals(0, social("qq", "social/connect").getInt("error_code"));
		assertEquals(0, social("qq", "social/connect").getInt("error_code"));
		assertEquals(1, social("qq", "social/is_authorized").getInt("is_authorized"));
		JSONObject token = social("qq", "social/request_user_token");
		assertEquals(0, token.getInt("error_code"));
		String openId = token.getString("openId");
		assertEquals(openId, social("qq", "social/request_user_profile").getString("uid"));
		assertTrue(StubServer.last("/social/request_user_profile").body.contains(token.getString("token")));
		assertEquals(0, social("qq", "social/request_friends").getJSONArray("friends").length());
		assertEquals(0, social("qq", "social/request_invitation_list").getJSONArray("users").length());
		assertEquals(0, social("qq", "social/logout").getInt("error_code"));
		assertEquals(0, social("qq", "social/is_authorized").getInt("is_authorized"));
	}

	@Test
	public void socialRequestForAServiceWithoutPluginIsAnError() throws Exception
	{
		JSONObject reply = social("twitter", "social/is_authorized");
		assertEquals(2000, reply.getInt("error_code"));
		assertEquals(2000, social("qq", "social/unknown").getInt("error_code"));
	}

	@Test
	public void showDialogShowsTheHubPageUntilClosed() throws Exception
	{
		ActiveUserData.set(ActiveUserData.DATA_INDEX.GAME_LANGUAGE, "en");
		assertEquals(0, peppermint.showDialog("message/view/555", replies));
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		Dialog dialog = (Dialog) peppermint.getDialog();
		assertTrue(dialog.isShowing());
		assertEquals(-1, peppermint.showDialog("message", replies));
		android.view.ViewGroup layout = (android.view.ViewGroup) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Back to Game", ((android.widget.TextView) layout.getChildAt(0)).getText().toString());
		PeppermintWebView webView = (PeppermintWebView) layout.getChildAt(1);
		assertEquals("http://test-hub.vendor.example/message/view/555", Shadows.shadowOf(webView).getLastLoadedUrl());
		dialog.dismiss();
		JSONObject reply = replies.next();
		assertEquals("message/view/555", reply.getString("type"));
		assertNull(peppermint.getDialog());
	}
}
