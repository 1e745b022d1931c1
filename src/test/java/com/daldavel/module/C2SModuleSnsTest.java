package com.daldavel.module;

import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daldavel.module.activeuser.ActiveUser;
import com.daldavel.module.activeuser.ActiveUserData;
import com.daldavel.module.internal.sns.hub.C2SModuleSnsHub;
import com.daldavel.module.internal.sns.hub.C2SModuleSnsHubDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.engine.Engine;
import stubs.server.StubServer;

import static com.daldavel.module.Bridge.assertHas;
import static com.daldavel.module.Bridge.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The Sns bridge with the Hub backend, played as the engine plays it, on the staging login center. */
@RunWith(RobolectricTestRunner.class)
public class C2SModuleSnsTest {
	private Engine engine;

	private Engine initialized() throws Exception {
		engine = Bridge.start();
		Bridge.initialize(engine, ",\"HiveIAP\":{},\"HivePromotion\":{}");
		return engine;
	}

	private String play(String method, String json, int handler) throws Exception {
		return engine.play("C2SModuleSns." + method + " " + json(json) + " " + handler);
	}

	private static String find(String output, String regex) {
		Matcher m = Pattern.compile(regex).matcher(output);
		if (!m.find())
			throw new AssertionError(regex + " not in:\n" + output);
		return m.group(1);
	}

	/** Logs in with the Hub account (the first auth makes the Hub's guest, the second signs it in); returns its vid. */
	private String accountLogin() throws Exception {
		assertHas(play("Login", "{}", 40), "JNIComplete(40, {\"vid\":");
		String output = play("Login", "{}", 41);
		assertHas(output, "\"uidSession\":");
		return find(output, "JNIComplete\\(41, \\{\"vid\":\"(\\d+)\",\"uid\":\"\\d+\".*, 0, null\\)");
	}

	@Test
	public void guestLoginOnTheStagingLoginCenter() throws Exception {
		initialized();
		String output = play("Login", "{\"type\":\"guest\"}", 12);
		String token = find(output, "JNIComplete\\(12, \\{\"vid\":\"\\d+\",\"sessionToken\":\"(\\w+)\",\"type\":\"guest\"\\}, 0, null\\)");
		assertHas(output, "JNIResultDelegate(1, " + C2SModuleApi.SnsSession.ordinal() + ", {\"sessionToken\":\"" + token + "\"}, 0, null)");
		assertEquals("test-login.gateway.example", StubServer.last("/api/guestLogin").host);
		assertHas(engine.play("C2SModuleSns.GetLoginType"), "= guest");
		assertHas(play("Session", "{}", 13), "JNIComplete(13, {\"sessionToken\":\"" + token + "\"}, 0, null)");
	}

	@Test
	public void accountLoginThroughTheHub() throws Exception {
		initialized();
		accountLogin();
		assertEquals("test-login.gateway.example", StubServer.last("/api/login").host);
		assertHas(engine.play("C2SModuleSns.GetLoginType"), "= platform");
		assertHas(engine.play("C2SModuleSns.GetIsPGS"), "= 1");
	}

	@Test
	public void pgsLoginProcAnswersItsHandler() throws Exception {
		initialized();
		String output = play("PGSLoginProc", "{}", 24);
		assertHas(output, "JNIComplete(24, {\"autoLoginType\":\"platform\"}, 0, null)");
		assertFalse(output, output.contains("JNIResultDelegate(1, " + C2SModuleApi.SocialInitialize.ordinal() + ","));
	}

	@Test
	public void socialServicesSignInTheirLocalUser() throws Exception {
		initialized();
		accountLogin();
		assertHas(play("Connect", "{\"service\":\"googleplus\"}", 23), "JNIComplete(23, {\"service\":\"googleplus\",\"type\":\"connect\"}, 0, null)");
		assertHas(play("Session", "{\"service\":\"facebook\"}", 24), "JNIComplete(24, {\"isAuthorized\":false,\"service\":\"facebook\"}, 0, null)");
		// an action of a service not signed in signs its user in first
		assertHas(play("Friends", "{\"service\":\"facebook\",\"type\":\"friendsList\"}", 25),
			"JNIComplete(25, {\"service\":\"facebook\",\"type\":\"friendsList\",\"list\":[");
		assertHas(play("Session", "{\"service\":\"facebook\"}", 26), "JNIComplete(26, {\"isAuthorized\":true,\"service\":\"facebook\"}, 0, null)");
		assertHas(play("Message", "{\"googleplusId\":\"g1\",\"message\":\"join\"}", 27),
			"JNIComplete(27, {\"service\":\"googleplus\",\"facebookId\":[\"g1\"]}, 0, null)");
		String post = "{\"service\":\"sinaweibo\",\"title\":\"t\",\"image\":\"aGk=\",\"appLinkURL\":\"http://game.example/app\",\"message\":\"w\"}";
		assertHas(play("Post", post, 28), "JNIComplete(28, {\"service\":\"sinaweibo\"}, 0, null)");
		assertHas(StubServer.last("/social/share_app_activity").body, "\\/upload\\/");
		assertHas(play("Logout", "{\"service\":\"facebook\"}", 29), "JNIComplete(29, {\"result\":true,\"service\":\"facebook\"}, 0, null)");
		assertHas(play("Session", "{\"service\":\"facebook\"}", 30), "{\"isAuthorized\":false,");
	}

	@Test
	public void logoutEndsTheAccountSession() throws Exception {
		initialized();
		accountLogin();
		assertHas(play("Logout", "{}", 31), "JNIComplete(31, {\"type\":\"logout\",\"error_code\":0}, 0, null)");
		assertEquals("test-login.gateway.example", StubServer.last("/api/logout").host);
		assertHas(engine.play("C2SModuleSns.GetLoginType"), "= authorized");
		assertHas(play("User", "{}", 32), "= User need HIVE Login. : NeedLogin");
	}

	@Test
	public void anAccountThatHadAnotherVidOpensTheSelectPage() throws Exception {
		initialized();
		final String used = accountLogin();
		play("Logout", "{}", 31);
		String guest = find(play("Login", "{\"type\":\"guest\"}", 12), "JNIComplete\\(12, \\{\"vid\":\"(\\d+)\"");
		assertHas(play("Login", "{}", 40), "JNIComplete(40, {\"vid\":");
		assertHas(play("Login", "{}", 41), "JNIComplete(41, {\"usedVid\":\"" + used + "\",\"type\":\"select\",\"currentVid\":\"" + guest + "\"}, 0, null)");
		String select = "{\"type\":\"select\",\"currentVidData\":{\"vid\":\"" + guest + "\"},\"usedVidData\":{\"vid\":\"" + used + "\"}}";
		play("Login", select, 42);
		String accounts = "{\"guest_account\":{\"vid\":\"" + guest + "\"},\"official_account\":{\"vid\":\"" + used + "\"}}";
		String html = post("http://test-login.gateway.example/select", null, accounts); // what the web view shows
		assertHas(html, "\"c2s://logincenter?vid=" + guest + "\"");
		assertHas(html, "\"c2s://logincenter?vid=" + used + "\"");
		// the select page loads (as a web view would: Robolectric's has no web engine), and the player keeps the account's vid
		Field view = C2SModuleSns.class.getDeclaredField("_webView");
		view.setAccessible(true);
		final WebView page = (WebView) view.get(C2SModule.sns);
		final WebViewClient client = shadowOf(page).getWebViewClient();
		final String url = "http://test-login.gateway.example/select";
		assertHas(engine.act(() -> { client.onLoadResource(page, url); client.onPageFinished(page, url); }), "dialog android.app.Dialog");
		Bridge.after(engine, () -> client.shouldOverrideUrlLoading(page, "c2s://logincenter?vid=" + used), "JNIComplete(42, {\"vid\":\"" + used + "\"");
		assertEquals("test-login.gateway.example", StubServer.last("/api/update").host);
	}

	/** An account login, then a guest's, so that the next login is the select between their vids; returns its argument. */
	private String selectLogin() throws Exception {
		initialized();
		final String used = accountLogin();
		play("Logout", "{}", 31);
		String guest = find(play("Login", "{\"type\":\"guest\"}", 12), "JNIComplete\\(12, \\{\"vid\":\"(\\d+)\"");
		play("Login", "{}", 40);
		assertHas(play("Login", "{}", 41), "\"type\":\"select\"");
		return "{\"type\":\"select\",\"currentVidData\":{\"vid\":\"" + guest + "\"},\"usedVidData\":{\"vid\":\"" + used + "\"}}";
	}

	@Test
	public void aSelectPageCancelledWhileLoadingEndsTheLogin() throws Exception {
		String select = selectLogin();
		play("Login", select, 42);
		Field view = C2SModuleSns.class.getDeclaredField("_webView");
		view.setAccessible(true);
		final WebView page = (WebView) view.get(C2SModule.sns);
		engine.act(() -> shadowOf(page).getWebViewClient().onLoadResource(page, "http://test-login.gateway.example/select"));
		Bridge.after(engine, () -> ShadowDialog.getLatestDialog().cancel(), "-2, webView select error(select : null))");
	}

	@Test
	public void aSelectLoginTheHubRefusesEndsWithItsError() throws Exception {
		String select = selectLogin();
		String key = engine.activity.getSharedPreferences("peppermint", 0).getString("sessionkey", null);
		post("http://test-api.vendor.example/logout", "hub_session=" + key, "{}");
		assertHas(play("Login", select, 42), "JNIComplete(42, null, -3, select user error(1001))");
	}

	@Test
	public void aSessionTheHubEndedIsDroppedSoTheNextLoginSignsIn() throws Exception {
		initialized();
		accountLogin();
		String key = engine.activity.getSharedPreferences("peppermint", 0).getString("sessionkey", null);
		post("http://test-api.vendor.example/logout", "hub_session=" + key, "{}"); // the session is ended elsewhere
		assertHas(play("Login", "{}", 50), "JNIComplete(50, null, -3, hub error(1001))");
		accountLogin();
	}

	/** Signs the player and Facebook out, and the next login is another player's, on a device of that id and did. */
	private void onDevice(String androidId, String did) throws Exception {
		play("Logout", "{}", 51);
		play("Logout", "{\"service\":\"facebook\"}", 52);
		Settings.Secure.putString(engine.activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		ActiveUserData.set(ActiveUserData.DATA_INDEX.DID, did);
	}

	@Test
	public void facebookFriendsInvitationsAndPicturesAreTheOtherPlayers() throws Exception {
		initialized();
		String device = Settings.Secure.getString(engine.activity.getContentResolver(), Settings.Secure.ANDROID_ID), did = ActiveUser.getDID();
		String first = accountLogin();
		play("Friends", "{\"service\":\"facebook\",\"type\":\"friendsList\"}", 53); // the Hub meets the player's Facebook id
		onDevice("second-device", "22222");
		accountLogin();
		assertHas(play("Friends", "{\"service\":\"facebook\",\"type\":\"friendsList\"}", 54), "{\"vid\":\"" + first + "\",");
		String firstId = find(play("Friends", "{\"service\":\"facebook\"}", 55), "\"facebookId\":\"(\\w+)\"");
		assertHas(play("User", "{\"facebookId\":\"" + firstId + "\"}", 56), "\"url\":\"http://facebook.stub.example/" + firstId + ".png\"}, 0, null)");
		assertHas(play("Message", "{\"facebookId\":\"" + firstId + "\",\"message\":\"join me\"}", 57), "\"facebookId\":[\"" + firstId + "\"]}, 0, null)");
		onDevice(device, did);
		accountLogin();
		assertHas(play("Friends", "{\"service\":\"facebook\",\"type\":\"receivedInvite\"}", 58), "\"message\":\"join me\"}],\"service\":\"facebook\"");
	}

	/** Posts to a server as a web page or another client of the player's session would; returns the answer. */
	private static String post(String url, String cookie, String body) throws Exception {
		java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		if (cookie != null)
			connection.setRequestProperty("Cookie", cookie);
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.getBytes("UTF-8"));
		return new String(connection.getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void maintenanceOpensItsDialog() throws Exception {
		initialized();
		System.setProperty("stub.maintenance", "2");
		try {
			assertHas(play("Login", "{\"type\":\"guest\"}", 12), "dialog " + C2SModuleSnsHubDialog.class.getName());
		} finally {
			System.clearProperty("stub.maintenance");
		}
		final View button = ShadowDialog.getLatestDialog().findViewById(id("auth_maintenance_dialog_3button_2_center"));
		Bridge.after(engine, button::performClick, "JNIComplete(12, {\"type\":\"guest\"}, -3, logincenter error(guestlogin maintenance))");
	}

	private int id(String name) {
		return engine.activity.getResources().getIdentifier(name, "id", engine.activity.getPackageName());
	}

	@Test
	public void unregisterIsNotSupportedByTheHub() throws Exception {
		initialized();
		assertHas(play("Unregister", "{}", 27), "= deprecated : NotSupported");
	}

	@Test
	public void userByVidAndTheLoggedInUser() throws Exception {
		initialized();
		String vid = accountLogin();
		String output = play("User", "{\"vid\":\"" + vid + "\"}", 16);
		String uid = find(output, "JNIComplete\\(16, \\{\"list\":\\[\\{\"vid\":\"" + vid + "\",\"uid\":\"(\\d+)\",.*\\}\\]\\}, 0, null\\)");
		assertHas(output, "\"nickName\":\"user" + uid + "\"");
		assertHas(play("User", "{}", 17), "\"newMessageCount\":0");
	}

	@Test
	public void friendsAreListedWithTheirVids() throws Exception {
		initialized();
		accountLogin();
		find(play("Friends", "{}", 18), "JNIComplete\\(18, \\{\"game\":\\[(.*)\\],\"other\":\\[.*\\]\\}, 0, null\\)");
	}

	@Test
	public void messageToAVidReachesItsUser() throws Exception {
		initialized();
		String vid = accountLogin();
		String output = play("Message", "{\"vid\":\"" + vid + "\",\"message\":\"hello\"}", 19);
		String uid = find(output, "JNIComplete\\(19, \\{\"vid\":\\[\"" + vid + "\"\\],\"uid\":\\[\"(\\d+)\"\\]\\}, 0, null\\)");
		assertHas(play("User", "{\"type\":\"message\"}", 20), "JNIComplete(20, {\"messageCount\":1,\"type\":\"message\"}, 0, null)");
		assertHas(play("Friends", "{\"type\":\"getInvitations\"}", 21),
			"JNIComplete(21, {\"messages\":[{\"uid\":\"" + uid + "\",\"message\":\"hello\"}],\"type\":\"getInvitations\"}, 0, null)");
	}

	@Test
	public void postWritesOnTheWall() throws Exception {
		initialized();
		accountLogin();
		assertHas(play("Post", "{\"message\":\"my score\"}", 22), "JNIComplete(22, null, 0, null)");
		assertHas(StubServer.last("/wall/write").body, "my score");
	}

	@Test
	public void showCompletesWhenTheHubPageCloses() throws Exception {
		initialized();
		String output = play("Show", "{\"type\":\"message\"}", 25);
		assertHas(output, "dialog android.app.Dialog");
		assertFalse(output, output.contains("JNIComplete(25"));
		assertHas(play("Show", "{\"type\":\"message\"}", 26), "= show proceed : OperationPending");
		ShadowDialog.getLatestDialog().dismiss();
		assertHas(engine.play("C2SModuleSns.GetIsPGS"), "JNIComplete(25, null, 0, null)");
	}

	@Test
	public void setGuestUserInfoKeepsAndRemovesTheGuest() throws Exception {
		initialized();
		assertHas(play("SetGuestUserInfo", "{\"guestVid\":\"777\",\"guestSessionToken\":\"t7\"}", 28), "=  : Success");
		assertEquals("777", engine.activity.getPreferences(0).getString(C2SModuleSnsHub.getGuestVidKey(), null));
		assertEquals("t7", engine.activity.getPreferences(0).getString(C2SModuleSnsHub.getGuestVidSessionKey(), null));
		assertHas(play("SetGuestUserInfo", "{\"type\":\"remove\"}", 29), "=  : Success");
		assertNull(engine.activity.getPreferences(0).getString(C2SModuleSnsHub.getGuestVidKey(), null));
	}

	@Test
	public void saveDataComesBackThroughLoadData() throws Exception {
		initialized();
		accountLogin();
		engine.play("saved = org.json.JSONObject.new " + json("{\"data\":\"level 7\",\"hash\":\"h7\"}"));
		engine.play("arg = C2SModuleArgument.new saved");
		assertHas(engine.play("C2SModuleSns.SaveData arg 29"), "JNIComplete(29, null, 0, null)");
		engine.play("none = C2SModuleArgument.new");
		assertHas(engine.play("C2SModuleSns.LoadData none 30"), "JNIComplete(30, {\"data\":\"level 7\",\"hash\":\"h7\"}, 0, null)");
	}

	@Test
	public void badJsonIsInvalidJsonFormat() throws Exception {
		engine = Bridge.start();
		String[] methods = { "PGSLoginProc", "Session", "Connect", "Login", "Logout", "Unregister", "User",
			"Friends", "Message", "Post", "Show", "SetGuestUserInfo" };
		for (String method : methods) {
			assertHas(engine.play("C2SModuleSns." + method + " " + json("{\"type\":") + " 1"), ": InvalidJsonFormat");
			assertHas(engine.play("C2SModuleSns." + method + " " + json("{\"type\":")), ": InvalidJsonFormat");
		}
	}

	@Test
	public void callsBeforeLoginNeedLogin() throws Exception {
		// a player of another app id: its Hub account has had no vid of that app
		engine = Bridge.start();
		Bridge.initialize(engine, ",\"appId\":\"com.example.other\",\"HiveIAP\":{},\"HivePromotion\":{}");
		assertHas(play("Session", "{}", 13), "= session token is missing : NeedLogin");
		play("Login", "{\"type\":\"guest\"}", 12);
		assertHas(play("User", "{}", 14), "= User need HIVE Login. : NeedLogin");
		accountLogin();
		// a guest login after the account's is refused, on the handler and as the return value
		String output = play("Login", "{\"type\":\"guest\"}", 15);
		assertHas(output, "JNIComplete(15, {\"type\":\"guest\"}, -200, logincenter error(need auth login))");
		assertHas(output, "= logincenter error(need auth login) : NeedLogin");
	}

	@Test
	public void missingArgumentsAreInvalidArg() throws Exception {
		initialized();
		assertHas(play("SetGuestUserInfo", "{\"guestVid\":\"777\"}", 1), "= invalid arg : InvalidArg");
		assertHas(play("Show", "{}", 2), "= invalid type : InvalidArg");
		assertHas(play("Message", "{\"uid\":\"123\"}", 3), "= invalid argument : InvalidArg");
		assertHas(play("Friends", "{\"type\":\"nearby\"}", 4), "= invalid type : InvalidArg");
		engine.play("nohash = org.json.JSONObject.new " + json("{\"data\":\"level 7\"}"));
		engine.play("arg = C2SModuleArgument.new nohash");
		assertHas(engine.play("C2SModuleSns.SaveData arg 5"), "= invalid arg : InvalidArg");
		assertHas(engine.play("C2SModuleSns.LoadData arg null"), "= invalid arg : InvalidArg");
	}
}
