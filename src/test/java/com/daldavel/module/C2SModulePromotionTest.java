package com.daldavel.module;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daldavel.appinfo.ApplicationContextProvider;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.engine.Engine;
import stubs.server.StubServer;

import static com.daldavel.module.Bridge.assertHas;
import static com.daldavel.module.Bridge.json;
import static com.daldavel.module.C2SModuleHivePromotionTest.initialized;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The legacy Promotion bridge (Mercury, Offerwall, user acquisition; Initialize without "HivePromotion"), played as the engine plays it. */
@RunWith(RobolectricTestRunner.class)
public class C2SModulePromotionTest {
	private static final String LEGACY = ",\"HiveIAP\":{},\"Promotion\":{\"useStaging\":true}";
	private static final String QRCODE = hex("stubs/server/files/blank.png");

	private Engine engine;

	private static String hex(String file) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(file)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	private void guest(String modules) throws Exception {
		engine = initialized(modules);
		assertHas(engine.play("C2SModuleSns.Login " + json("{\"type\":\"guest\"}") + " 12"), "JNIComplete(12, {\"vid\":");
	}

	/** Logs in with the Hub account (the first auth makes the Hub's guest, the second signs it in): the player then has a uid. */
	private void account(String modules) throws Exception {
		engine = initialized(modules);
		assertHas(engine.play("C2SModuleSns.Login {} 13"), "JNIComplete(13, {\"vid\":");
		assertHas(engine.play("C2SModuleSns.Login {} 14"), "\"uid\":\"");
	}

	private String play(String method, String json, int handler) throws Exception {
		return engine.play("C2SModulePromotion." + method + " " + json(json) + " " + handler);
	}

	private static <T extends View> T view(View root, Class<T> type) {
		if (type.isInstance(root))
			return type.cast(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = view(((ViewGroup) root).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Closes the shown Mercury or Offerwall page with its close button. */
	private static void close() {
		view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImageButton.class).performClick();
	}

	/** Touches a popup button: down on the button, up on the dialog. */
	private static void tap(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), text).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static TextView find(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			return (TextView) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The text of a QR code picture. */
	private static String qrText(byte[] png) throws Exception {
		BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(png));
		int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
	}

	private static void grantStorage() {
		shadowOf((android.app.Application) ApplicationContextProvider.getContext().getApplicationContext())
			.grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
	}

	@Test
	public void offerwallOpensForAPlayerAndGetOfferwallStateFollows() throws Exception {
		account(LEGACY);
		assertHas(engine.play("C2SModulePromotion.GetOfferwallState"), "= -15");
		assertHas(play("Show", "{\"type\":\"offerwall\"}", 20), "dialog ");
		Bridge.after(engine, C2SModulePromotionTest::close, "JNIComplete(20, {\"offerwallState\":-14,\"type\":\"offerwall\"}, 0, null)");
		assertHas(engine.play("C2SModulePromotion.GetOfferwallState"), "= -14");
	}

	@Test
	public void infoViewAndTheBadgeOfAShownPage() throws Exception {
		guest(LEGACY);
		assertHas(play("Info", "{\"type\":\"view\",\"viewId\":\"notice\"}", 22), "JNIComplete(22, {\"viewId\":\"notice\",\"data\":\"{\\\"result\\\":0,\\\"type\\\":-12,");
		play("Show", "{\"type\":\"notice\"}", 23);
		Bridge.after(engine, C2SModulePromotionTest::close, "\"type\":\"notice\"}, 0, null)");
		assertHas(play("Info", "{\"type\":\"badge\",\"viewId\":\"main\"}", 21), "JNIComplete(21, {\"viewId\":\"main\",\"badgeType\":\"none\",\"type\":\"badge\"}, 0, null)");
	}

	@Test
	public void showMercuryPagesAndTheirClose() throws Exception {
		guest(LEGACY);
		String[][] pages = {{"notice", "{\"type\":\"notice\"}"}, {"event", "{\"type\":\"event\",\"forced\":true}"},
			{"fullBanner", "{\"type\":\"fullBanner\"}"}, {"noticeOnly", "{\"type\":\"noticeOnly\"}"},
			{"customWebview", "{\"type\":\"customWebview\",\"viewId\":5001,\"additionalInfo\":\"{\\\"level\\\":3}\"}"}};
		for (String[] page : pages) {
			assertHas(play("Show", page[1], 23), "dialog android.app.Dialog");
			Bridge.after(engine, C2SModulePromotionTest::close, "\"type\":\"" + page[0] + "\"}, 0, null)");
		}
		assertEquals("{\"level\":3}", new JSONObject(StubServer.last("/show").body).getString("additionalinfo"));
	}

	@Test
	public void aMercuryPagesVideoPlaysAndTheEngineIsTold() throws Exception {
		guest(LEGACY);
		assertHas(play("Show", "{\"type\":\"notice\"}", 23), "dialog android.app.Dialog");
		WebView page = view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		int playback = C2SModuleApi.PromotionPlayback.ordinal();
		String output = Bridge.after(engine, () -> shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mercury://videoplay?videoId=abc123"),
			"JNIResultDelegate(1, " + playback + ", {\"state\":\"start\"}, 0, null)");
		assertHas(output, "/com.daldavel.module.hivepromotion.impl.promotion.PromotionVideoActivity;S.videoId=abc123;end for result 1000000");
		assertHas(engine.play("back", "{\"state\":\"finish\"}"), "JNIResultDelegate(1, " + playback + ", {\"state\":\"finish\"}, 0, null)");
		Bridge.after(engine, C2SModulePromotionTest::close, "\"type\":\"notice\"}, 0, null)");
	}

	@Test
	public void showReviewOpensTheStoreOnOk() throws Exception {
		guest(LEGACY);
		assertHas(play("Show", "{\"type\":\"review\"}", 24), "dialog Tell others what you think of the game.");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertHas(engine.play("C2SModulePromotion.GetOfferwallState"), "started market://details?id=" + engine.activity.getPackageName());
	}

	@Test
	public void showReviewExDrawsTheNativeReviewPopup() throws Exception {
		guest(LEGACY);
		assertHas(play("Show", "{\"type\":\"reviewEx\"}", 25), "dialog com.daldavel.module.mercury.MercuryPopupDialog");
		tap("Later");
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void showMoreGamesReportsQuit() throws Exception {
		guest(LEGACY);
		assertHas(play("Show", "{\"type\":\"moreGames\"}", 26), "dialog com.daldavel.module.mercury.MercuryPopupDialog");
		Bridge.after(engine, () -> tap("Quit"), "\"finishApp\":0");
	}

	@Test
	public void acquisitionSharesTheInviteLink() throws Exception {
		engine = initialized(LEGACY);
		String output = play("Acquisition", "{\"type\":\"linkShare\",\"url\":\"http://invite.example/i\",\"title\":\"Join\",\"message\":\"Play with me\"}", 27);
		assertHas(output, "=  : Success");
		assertHas(output, "started #Intent;action=android.intent.action.SEND;type=text/plain;S.android.intent.extra.SUBJECT=Join;S.android.intent.extra.TEXT=Play%20with%20me%0Ahttp%3A%2F%2Finvite.example%2Fi;end");
	}

	@Test
	public void acquisitionSharesAndSavesTheQrcode() throws Exception {
		engine = initialized(LEGACY);
		grantStorage();
		String output = play("Acquisition", "{\"type\":\"qrcodeShare\",\"data\":\"" + QRCODE + "\",\"title\":\"Join\"}", 28);
		// the image goes with the share as a readable content URI
		String stream = "content://" + engine.activity.getPackageName() + ".provider/pictures/hive_share_qrcode.png";
		assertHas(output, "started #Intent;action=android.intent.action.SEND;type=image/*;launchFlags=0x1;S.android.intent.extra.SUBJECT=Join;end stream " + stream);
		java.io.InputStream shared = engine.activity.getContentResolver().openInputStream(android.net.Uri.parse(stream));
		assertEquals(16, android.graphics.BitmapFactory.decodeStream(shared).getWidth());

		assertHas(play("Acquisition", "{\"type\":\"qrcodeSave\",\"data\":\"" + QRCODE + "\"}", 29), "=  : Success");
		java.io.File saved = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "hive_share_qrcode.png");
		assertEquals(16, android.graphics.BitmapFactory.decodeFile(saved.getPath()).getWidth());
	}

	@Test
	public void acquisitionCompanionRegistersTheDeeplink() throws Exception {
		guest(LEGACY);
		assertHas(play("Acquisition", "{\"type\":\"companion\",\"deeplink\":\"{\\\"tid\\\":\\\"t1\\\",\\\"cid\\\":\\\"c2\\\"}\"}", 30),
			"JNIComplete(30, {\"tid\":\"t1\",\"cid\":\"c2\"}, 0, null)");
		JSONObject promotion = new JSONObject(StubServer.last("/api/init").body).getJSONObject("promotion");
		assertEquals("companion", promotion.getString("type_webview"));
		assertEquals("t1", new JSONObject(promotion.getString("deeplink")).getString("tid"));
	}

	@Test
	public void acquisitionUADataGivesTheInvitesAndCampaigns() throws Exception {
		account(LEGACY);
		String output = play("Acquisition", "{\"type\":\"ua\",\"additionalInfo\":\"{\\\"stage\\\":4}\"}", 31);
		assertHas(output, "JNIComplete(31, {");
		assertHas(output, "\"inviteCommonLink\":\"http://test-promotion.example/ua/invite?appid\\u003d");
		assertHas(output, "\"eachCampaigns\":[{");
		Matcher qrcode = Pattern.compile("\"qrcode\":\"(\\w+)\"").matcher(output);
		assertEquals(true, qrcode.find());
		assertEquals("http://test-promotion.example/ua/invite?appid=" + engine.activity.getPackageName() + "&vid=" + C2SModule.social.vid,
			qrText(C2SModulePromotion.hexToByteArray(qrcode.group(1))));
		assertEquals("{\"stage\":4}", new JSONObject(StubServer.last("/ua/user").body).getString("additionalinfo"));
	}

	@Test
	public void acquisitionSendsHivePromotionsAdditionalInfoWhenHivePromotionIsUsed() throws Exception {
		account(",\"HiveIAP\":{},\"HivePromotion\":{}");
		engine.play("C2SModuleHivePromotion.SetAdditionalInfo " + json("{\"additionalInfo\":\"{\\\"stage\\\":12}\"}") + " 32");
		assertHas(play("Acquisition", "{\"type\":\"ua\"}", 33), "JNIComplete(33, {");
		assertEquals("{\"stage\":12}", new JSONObject(StubServer.last("/ua/user").body).getString("additionalinfo"));
	}

	@Test
	public void badJsonMissingLoginAndMissingArgumentsAreRefused() throws Exception {
		engine = initialized(LEGACY);
		for (String method : new String[] {"Info", "Show", "Acquisition"})
			assertHas(play(method, "{bad", 40), ": InvalidJsonFormat");
		assertHas(play("Info", "{\"type\":\"badge\",\"viewId\":\"main\"}", 41), "= virtual id is missing : NeedLogin");
		assertHas(play("Show", "{\"type\":\"notice\"}", 42), "= virtual id is missing : NeedLogin");
		assertHas(play("Acquisition", "{\"type\":\"companion\"}", 43), "= virtual id is missing : NeedLogin");
		assertHas(play("Acquisition", "{\"type\":\"ua\"}", 44), "= virtual id is missing : NeedLogin");
		assertHas(play("Acquisition", "{\"type\":\"linkShare\"}", 45), "= invite link url is missing : InvalidArg");
		assertHas(play("Acquisition", "{\"type\":\"qrcodeShare\",\"data\":\"" + QRCODE + "\"}", 46), "= permission denied. : PermissionDenied");
		grantStorage();
		assertHas(play("Acquisition", "{\"type\":\"qrcodeSave\"}", 47), "= qrcode data is missing : InvalidArg");

		assertHas(engine.play("C2SModuleSns.Login " + json("{\"type\":\"guest\"}") + " 12"), "JNIComplete(12, {\"vid\":");
		assertHas(play("Info", "{\"type\":\"badge\",\"viewId\":\"shop\"}", 48), "= type is missing : InvalidArg");
		assertHas(play("Info", "{\"type\":\"view\",\"viewId\":\"main\"}", 49), "= type is missing : InvalidArg");
		assertHas(play("Show", "{\"type\":\"shop\"}", 50), "= type is missing : InvalidArg");
		// a guest has no offerwall: its page can't be had
		assertHas(play("Show", "{\"type\":\"offerwall\"}", 51), "JNIComplete(51, null, " + C2SModuleError.Code.FailOperation.getValue() + ", MERCURY_NETWORK_DISCONNECT)");
	}
}
