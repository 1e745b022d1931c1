package com.daldavel.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.daldavel.module.hivepromotion.base.Resource;
import com.daldavel.module.hivepromotion.Promotion;
import com.daldavel.module.hivepromotion.base.Property;
import com.daldavel.module.hivepromotion.base.UrlManager;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionDialog;
import com.daldavel.module.hivepromotion.impl.promotion.PromotionView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import stubs.engine.Engine;
import stubs.server.StubServer;

import static com.daldavel.module.Bridge.assertHas;
import static com.daldavel.module.Bridge.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The HivePromotion bridge (Initialize with "HivePromotion"), played as the engine plays it, on the staging promotion server. */
@RunWith(RobolectricTestRunner.class)
public class C2SModuleHivePromotionTest {
	private Engine engine;

	static Engine initialized(String modules) throws Exception {
		Engine engine = Bridge.start();
		Bridge.initialize(engine, modules);
		return engine;
	}

	private String after(Engine.Action action, String expected) throws Exception {
		return Bridge.after(engine, action, expected);
	}

	private void loggedIn() throws Exception {
		engine = initialized(",\"HiveIAP\":{},\"HivePromotion\":{}");
		assertHas(engine.play("C2SModuleSns.Login " + json("{\"type\":\"guest\"}") + " 12"), "JNIComplete(12, {\"vid\":");
	}

	private String play(String method, String json, int handler) throws Exception {
		return engine.play("C2SModuleHivePromotion." + method + " " + json(json) + " " + handler);
	}

	/** Follows a link of the shown promotion page, as a tap on it does. */
	private static void link(String url) {
		PromotionView view = (PromotionView) ((PromotionDialog) ShadowDialog.getLatestDialog()).mMainLayout.getChildAt(0);
		shadowOf(view.getWebView()).getWebViewClient().shouldOverrideUrlLoading(view.getWebView(), url);
	}

	private static void tap(String button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(Resource.getViewId(dialog.getContext(), button)).performClick();
	}

	@Test
	public void getOfferwallStateGivesTheStateFromInitialize() throws Exception {
		engine = initialized(",\"HiveIAP\":{},\"HivePromotion\":{}");
		assertHas(play("GetOfferwallState", "{}", 20), "JNIComplete(20, {\"offerwallState\":-14}, 0, null)");
	}

	@Test
	public void infoBadgeListsTheKindsNotShownSinceTheirPromotionStarted() throws Exception {
		loggedIn();
		for (Promotion.PromotionBadgeTarget target : Promotion.PromotionBadgeTarget.values())
			Property.getInstance().setValue(target.getPromotionKey(), "0"); // none shown yet
		assertHas(play("Info", "{\"type\":\"badge\"}", 21), "{\\\"target\\\":\\\"NEWS\\\"");
		play("Show", "{\"type\":\"news\",\"forced\":true}", 22);
		after(() -> link("hivepromotion://close"), "JNIComplete(22, {\"state\":\"close\",\"type\":\"news\"}, 0, null)");
		String output = play("Info", "{\"type\":\"badge\"}", 23);
		assertHas(output, "{\\\"target\\\":\\\"NOTICE\\\"");
		assertFalse(output, output.contains("\\\"NEWS\\\""));
	}

	@Test
	public void infoOfCustomContentsGivesTheirPages() throws Exception {
		loggedIn();
		String[][] cases = {{"customView", "custom_view"}, {"customBoard", "custom_board"}, {"spot", "spot"}, {"direct", "direct"}};
		for (String[] c : cases) {
			String output = play("Info", "{\"type\":\"" + c[0] + "\",\"contentKey\":\"k7\"}", 22);
			assertHas(output, "JNIComplete(22, {\"data\":\"[{\\\"url\\\":\\\"http:\\\\/\\\\/test-promotion.platform.example\\\\/promotion\\\\/" + c[1] + "\\\\/k7\\\",");
			assertHas(output, "\"type\":\"" + c[0] + "\"}, 0, null)");
		}
	}

	@Test
	public void showNewsNoticeAndBannerOpenAndClose() throws Exception {
		loggedIn();
		for (String type : new String[] {"news", "notice", "banner"}) {
			assertHas(play("Show", "{\"type\":\"" + type + "\",\"forced\":true}", 23), "JNIComplete(23, {\"state\":\"open\",\"type\":\"" + type + "\"}, 0, null)");
			after(() -> link("hivepromotion://close"), "JNIComplete(23, {\"state\":\"close\",\"type\":\"" + type + "\"}, 0, null)");
		}
	}

	@Test
	public void showCustomContentsOpenAndClose() throws Exception {
		loggedIn();
		for (String type : new String[] {"customView", "customBoard", "spot", "direct"}) {
			assertHas(play("Show", "{\"type\":\"" + type + "\",\"contentKey\":\"k8\"}", 24), "JNIComplete(24, {\"state\":\"open\",\"type\":\"" + type + "\"}, 0, null)");
			after(() -> link("hivepromotion://close"), "JNIComplete(24, {\"state\":\"close\",\"type\":\"" + type + "\"}, 0, null)");
		}
	}

	@Test
	public void playbackOfAPromotionVideoGoesToTheDelegate() throws Exception {
		loggedIn();
		play("Show", "{\"type\":\"news\",\"forced\":true}", 25);
		int playback = C2SModuleApi.HivePromotionPlayback.ordinal();
		after(() -> link("hivepromotion://videoplay?501|5|30|https://youtu.be/abc123"), "JNIResultDelegate(1, " + playback + ", {\"state\":\"start\"}, 0, null)");
		Intent video = engine.lastStartedForResult();
		Intent watched = new Intent().putExtra("result", 0).putExtra("pid", "501");
		after(() -> shadowOf(engine.activity).receiveResult(video, Activity.RESULT_OK, watched), "JNIResultDelegate(1, " + playback + ", {\"state\":\"finish\"}, 0, null)");
		after(() -> link("hivepromotion://close"), "JNIComplete(25, {\"state\":\"close\",\"type\":\"news\"}, 0, null)");
	}

	@Test
	public void showReviewMoreGamesAndOfferwall() throws Exception {
		loggedIn();
		assertHas(play("Show", "{\"type\":\"review\"}", 26), "JNIComplete(26, {\"state\":\"open\",\"type\":\"review\"}, 0, null)");
		after(() -> tap("promotion_popup_dialog_3button_3_right"), "JNIComplete(26, {\"state\":\"close\",\"type\":\"review\"}, 0, null)");

		assertHas(play("Show", "{\"type\":\"moreGames\"}", 27), "JNIComplete(27, {\"state\":\"open\",\"type\":\"moreGames\"}, 0, null)");
		after(() -> tap("promotion_popup_dialog_3button_1_left"), "JNIComplete(27, {\"state\":\"exit\",\"type\":\"moreGames\"}, 0, null)");

		assertHas(play("Show", "{\"type\":\"offerwall\"}", 28), "JNIComplete(28, {\"state\":\"open\",\"type\":\"offerwall\"}, 0, null)");
		after(() -> link("hivepromotion://close"), "JNIComplete(28, {\"state\":\"close\",\"type\":\"offerwall\"}, 0, null)");
	}

	@Test
	public void showReviewExOpensTheReviewDialog() throws Exception {
		loggedIn();
		String output = play("Show", "{\"type\":\"reviewEx\"}", 29);
		assertHas(output, "=  : Success");
		assertHas(output, "dialog com.daldavel.module.hivepromotion.impl.promotion.PromotionPopupDialog");
		Dialog dialog = ShadowDialog.getLatestDialog();
		tap("promotion_popup_dialog_3button_2_center");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void thePlayersVidAndAdditionalInfoGoWithThePromotionRequests() throws Exception {
		loggedIn();
		assertHas(play("SetAdditionalInfo", "{\"additionalInfo\":\"{\\\"stage\\\":12}\"}", 30), "=  : Success");
		play("Info", "{\"type\":\"badge\"}", 31);
		JSONObject request = new JSONObject(StubServer.last("/api/init").body);
		assertEquals("{\"stage\":12}", request.getJSONObject("game").getString("additionalinfo"));
		assertEquals(C2SModule.social.vid, request.getJSONObject("user").getString("vid"));
	}

	@Test
	public void badJsonMissingLoginAndMissingArgumentsAreRefused() throws Exception {
		engine = initialized(",\"HiveIAP\":{},\"HivePromotion\":{}");
		for (String method : new String[] {"GetOfferwallState", "Info", "Show", "SetAdditionalInfo"})
			assertHas(play(method, "{bad", 40), ": InvalidJsonFormat");
		assertHas(play("Info", "{\"type\":\"badge\"}", 41), "= virtual id is missing : NeedLogin");
		assertHas(play("Show", "{\"type\":\"news\"}", 42), "= virtual id is missing : NeedLogin");

		assertHas(engine.play("C2SModuleSns.Login " + json("{\"type\":\"guest\"}") + " 12"), "JNIComplete(12, {\"vid\":");
		assertHas(play("Info", "{}", 43), "= type is missing. : InvalidArg");
		assertHas(play("Info", "{\"type\":\"spot\"}", 44), "= no content key. : InvalidArg");
		assertHas(play("Info", "{\"type\":\"news\"}", 45), "= no info type. : InvalidArg");
		assertHas(play("Show", "{}", 46), "= type is missing. : InvalidArg");
		assertHas(play("Show", "{\"type\":\"customBoard\"}", 47), "= no content key. : InvalidArg");
		assertHas(play("Show", "{\"type\":\"badge\"}", 48), "= no view type. : InvalidArg");
		assertHas(play("SetAdditionalInfo", "{}", 49), "= no addtionalInfo : InvalidArg");
	}

	@Test
	public void failedServerReplyComesBackAsTheError() throws Exception {
		loggedIn();
		String base = UrlManager.getInstance().getUrl(UrlManager.UrlKeys.NEW_PROMOTION);
		UrlManager.getInstance().setUrl(UrlManager.UrlKeys.NEW_PROMOTION, base + "/gone");
		try {
			assertHas(play("Show", "{\"type\":\"review\"}", 50), "JNIComplete(50, null, " + C2SModuleError.Code.FailOperation.getValue() + ", UNKNOWN)");
		} finally {
			UrlManager.getInstance().setUrl(UrlManager.UrlKeys.NEW_PROMOTION, base);
		}
	}
}
