/*
 * Robolectric tests drive the app's chat, system messages, account manager, promotion overlay,
 * account deletion and ad cover against the test server that AppTest provides. Each test signs in,
 * moves between activities with follow, and then checks both the views on screen and the requests
 * the server recorded. The helpers reach chat rows by adapter position, answer the latest dialog,
 * and advance the main looper's clock. Because the clock is advanced, timed polls, recordings and
 * playback run without real waiting. Before each test, every media clip is set to last two
 * seconds, so idling past that point ends playback.
 */
package com.dalmebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmebex.activities.CoverActivity;
import com.dalmebex.activities.MainActivity;
import com.dalmebex.activities.MessageServiceActivity;
import com.dalmebex.activities.MessageSettingActivity;
import com.dalmebex.activities.ServiceProfileActivity;
import com.dalmebex.activities.UpgradeActivity;
import com.dalmebex.activities.WelcomActivity;
import com.dalmebex.misc.AdCover;
import com.dalmebex.misc.Audio;
import com.dalmebex.misc.Huodong;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class MessagesTest extends AppTest {
	/**
	 * The same bytes serve as the service's stored clip and as what the recorder's output file is
	 * filled with, so uploads and fetches always carry a known body.
	 */
	private static final byte[] CLIP = "#!AMR\n clip".getBytes();

	@Before
	public void clipsPlayTwoSeconds() {
		// MediaInfo takes a duration of 2000 ms and a preparation delay of 0, so a tap plays at
		// once, and idling three seconds always runs past the clip's end.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Advancing the main looper's clock runs every delayed post that falls due within it, so
	 * timers such as polls and recording limits fire without wall-clock time passing.
	 */
	private void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Waits while the polls run, a second of their time a step. */
	private void waitPolled(BooleanSupplier condition) {
		// The clock is moved before each check, so a poll scheduled a second or more ahead gets
		// its turn before the condition is read again.
		waitFor(() -> {
			idleFor(1);
			return condition.getAsBoolean();
		});
	}

	/**
	 * The button is one of the DialogInterface.BUTTON_* constants; idling afterwards lets the
	 * click's handler and anything it posts run before the next assertion.
	 */
	private void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	private String dialogTitle() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
	}

	/** Signs in once the start has loaded what ready waits for. */
	private MainActivity signInWhen(BooleanSupplier ready) {
		final WelcomActivity welcome = welcome();
		// Sign-in runs asynchronously, so the next activity is followed only once the welcome
		// screen has actually started one.
		waitFor(ready);
		enterSignIn(welcome, "demo", "demo123");
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		return follow(welcome, MainActivity.class);
	}

	/** A new start that signs in by itself. */
	private MainActivity restart() {
		// No credentials are typed: the sign-in saved by an earlier step makes the welcome screen
		// move on by itself.
		final WelcomActivity welcome = welcome();
		// an earlier chat's request for the microphone may still lie under the screen started next
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null
				&& shadowOf(welcome).peekNextStartedActivity().getComponent() != null);
		return follow(welcome, MainActivity.class);
	}

	private MessageServiceActivity chat(MainActivity main) {
		// Page index 2 holds the message tabs, and its radioService button opens the chat with the
		// service.
		main.switchToPage(2);
		idle();
		main.findViewById(R.id.radioService).performClick();
		return follow(main, MessageServiceActivity.class);
	}

	private ListView list(MessageServiceActivity chat) {
		idle();
		return chat.findViewById(R.id.message_list_service);
	}

	private View row(MessageServiceActivity chat, int i) {
		ListView list = list(chat);
		// A ListView's children are only the rows on screen, so adapter position i maps to child i
		// minus the first visible position; with position 1 and the first visible at 0 this gives
		// child 1. A row that is scrolled off gives null.
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	private int shown(MessageServiceActivity chat, int i, int id) {
		return row(chat, i).findViewById(id).getVisibility();
	}

	private void send(MessageServiceActivity chat, String text) {
		type(chat.getWindow().getDecorView(), R.id.textMessage, text);
		chat.findViewById(R.id.buttonSendText).performClick();
	}

	private void touch(View v, int action) {
		// The event's down time and event time are both now, it lands at (1,1) with no meta state,
		// and it goes through dispatchTouchEvent so the view's own touch listener handles it.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	@Test
	public void aTextIsSentMarkedSentAndDeleted() {
		final MessageServiceActivity chat = chat(signIn("demo", "demo123"));
		// Text made only of spaces is not sent, so the list stays empty.
		send(chat, "  ");
		assertEquals(0, list(chat).getCount());
		// the stand-in answers nothing while the test holds it
		synchronized (server) {
			send(chat, "你好");
			// While the server's monitor is held, the add request stays pending, so the row shows
			// its sending icon and a long press on it opens no dialog.
			assertEquals(View.VISIBLE, shown(chat, 0, R.id.sendingImage));
			row(chat, 0).findViewById(R.id.message_body).performLongClick();
			assertNull(ShadowDialog.getLatestDialog());
		}
		waitFor(() -> shown(chat, 0, R.id.sendingImage) == View.GONE);
		assertEquals(View.GONE, shown(chat, 0, R.id.alertImage));
		assertEquals("你好", ((TextView) row(chat, 0).findViewById(R.id.message_text)).getText().toString());
		assertEquals("你好", server.calls("/app/message/add").get(0).get("msg"));

		// Once the message has been sent, a long press offers deletion; confirming it calls the
		// server's delete and removes the row.
		row(chat, 0).findViewById(R.id.message_body).performLongClick();
		assertEquals("确定要删除该信息?", dialogTitle());
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> list(chat).getCount() == 0);
		assertEquals(1, server.calls("/app/message/delete").size());
	}

	@Test
	public void aFailedMessageIsResentOrDeletedFromItsMenu() {
		MessageServiceActivity chat = chat(signIn("demo", "demo123"));
		server.reset(); // the session ends on the server: it takes no message
		// Both sends fail, and the later row, at position 1, shows the alert icon.
		send(chat, "一");
		send(chat, "二");
		waitFor(() -> server.calls("/app/message/add").size() == 2);
		assertEquals(View.VISIBLE, shown(chat, 1, R.id.alertImage));

		// After a new start the failed messages are loaded again, still marked with the alert, and
		// the resend from the popup menu clears both icons.
		final MessageServiceActivity again = chat(restart());
		assertEquals(View.VISIBLE, shown(again, 0, R.id.alertImage));
		row(again, 0).findViewById(R.id.message_body).performLongClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.menu_item_resend).performClick();
		waitFor(() -> shown(again, 0, R.id.alertImage) == View.GONE && shown(again, 0, R.id.sendingImage) == View.GONE);
		assertEquals("一", server.calls("/app/message/add").get(0).get("msg"));

		// The same popup instance is reused for the second row, whose delete also needs a
		// confirmation before the list drops to one row.
		row(again, 1).findViewById(R.id.message_body).performLongClick();
		menu.getContentView().findViewById(R.id.menu_item_delete).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> list(again).getCount() == 1);
	}

	@Test
	public void aHeldVoiceIsSentAndATapPlaysIt() throws Exception {
		// With the permission granted in advance, pressing the speak button records at once
		// instead of asking for the microphone.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// The service's clip gives the chat one row at position 0 before anything is recorded.
		server.addServiceAudio("demo", CLIP, 4);
		final MessageServiceActivity chat = chat(signIn("demo", "demo123"));
		waitFor(() -> list(chat).getCount() == 1);
		chat.findViewById(R.id.buttonVoice).performClick();
		View speak = chat.findViewById(R.id.toggleSpeakButton);
		assertTrue(speak.isShown());

		// under a second: dropped
		touch(speak, MotionEvent.ACTION_DOWN);
		idle();
		touch(speak, MotionEvent.ACTION_UP);
		idleFor(1);
		assertEquals(1, list(chat).getCount());
		// a gesture that the system cancels ends the recording as a release does
		touch(speak, MotionEvent.ACTION_DOWN);
		idle();
		touch(speak, MotionEvent.ACTION_CANCEL);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		// The recorder is read from Audio's private field through reflection, because the test has
		// to write the file that the recording would otherwise produce.
		touch(speak, MotionEvent.ACTION_DOWN);
		// the device's microphone fills the recorder's file
		MediaRecorder recorder = (MediaRecorder) field(Audio.class, "recorder").get(Audio.getInstance(chat));
		Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), CLIP);
		// 3500 ms of recording is shown as 3" and sent as audio_len 3, so the length is kept in
		// whole seconds with the fraction dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		touch(speak, MotionEvent.ACTION_UP);
		waitFor(() -> list(chat).getCount() == 2 && shown(chat, 1, R.id.sendingImage) == View.GONE);
		assertEquals(View.GONE, shown(chat, 1, R.id.alertImage));
		assertEquals("3\"", ((TextView) row(chat, 1).findViewById(R.id.voice_message_length)).getText().toString());
		Map<String, String> sent = server.calls("/app/message/add").get(0);
		assertEquals("3", sent.get("audio_len"));
		assertEquals(1, server.calls("/app/message/upload_audio").size());
		assertNull(latestToast()); // the dropped one was not tried
		// Waiting for the request threads lets the upload and add finish, so the clip fetch
		// started next is the first get_audio call.
		waitFor(this::requestThreadsEnded);

		// the service's clip is fetched, then played until it ends
		row(chat, 0).findViewById(R.id.message_body).performClick();
		waitFor(() -> shown(chat, 0, R.id.voice_message_playing) == View.VISIBLE);
		assertEquals("1", server.calls("/app/message/get_audio").get(0).get("json"));
		// Three seconds pass the two-second clip, so the completion handler has already hidden the
		// playing mark.
		idleFor(3);
		assertEquals(View.GONE, shown(chat, 0, R.id.voice_message_playing));
		send(chat, "好");
		waitFor(() -> list(chat).getCount() == 3);
		row(chat, 1).findViewById(R.id.message_body).performClick();
		assertEquals(View.VISIBLE, shown(chat, 1, R.id.voice_message_playing));
		// the playing row, recycled for the text, shows no clip
		View recycled = list(chat).getAdapter().getView(2, row(chat, 1), list(chat));
		assertEquals(View.GONE, recycled.findViewById(R.id.voice_message_playing).getVisibility());
	}

	@Test
	public void aReplyOfTheServiceIsNotifiedOrShownInTheOpenChat() throws Exception {
		MainActivity main = signIn("demo", "demo123");
		// Waiting for the first poll means the reply added next can only arrive through a later
		// poll.
		waitFor(() -> server.calls("/app/message/get_new").size() >= 1);
		server.addServiceMessage("demo", "您好，有什么可以帮您？");
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Outside the chat the reply raises a single notification whose title counts one new
		// message.
		waitPolled(() -> shadowOf(nm).size() == 1);
		assertEquals("您有1条新消息", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle().toString());

		final MessageServiceActivity chat = chat(main);
		assertEquals(1, list(chat).getCount());
		Thread.sleep(1000); // a later second than the first reply
		server.addServiceMessage("demo", "电话13912345678");
		waitPolled(() -> list(chat).getCount() == 2);
		// A reply that arrives while the chat is open is added to the list and leaves no
		// notification.
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void withPushOffNoReplyIsFetched() {
		MessageServiceActivity chat = chat(signIn("demo", "demo123"));
		waitFor(() -> server.calls("/app/message/get_new").size() >= 1);
		chat.findViewById(R.id.titleBarSetting).performClick();
		MessageSettingActivity setting = follow(chat, MessageSettingActivity.class);
		TextView push = setting.findViewById(R.id.switchMessagePush);
		push.performClick();
		// Turning push off stores message_push_enable as false; thirty seconds of idling then add
		// no get_new call, and turning it back on resumes polling.
		assertFalse(prefs().getBoolean("message_push_enable", true));
		int polls = server.calls("/app/message/get_new").size();
		idleFor(30);
		assertEquals(polls, server.calls("/app/message/get_new").size());
		push.performClick();
		waitPolled(() -> server.calls("/app/message/get_new").size() > polls);
	}

	@Test
	public void systemMessagesAreListedAndATapTogglesTheBody() {
		MainActivity main = signIn("demo", "demo123");
		main.switchToPage(2);
		idle();
		// The placeholder for an empty list stays shown until the first system message arrives by
		// polling.
		View none = main.findViewById(R.id.no_system_message);
		waitFor(() -> server.calls("/app/message/system_get_new").size() >= 1);
		assertTrue(none.isShown());

		server.addSystemMessage(null, "系统维护通知", "今晚22点系统维护。");
		final ListView list = main.findViewById(R.id.systemMessageList);
		waitPolled(() -> list.getChildCount() == 1);
		assertFalse(none.isShown());
		View row = list.getChildAt(0);
		assertEquals("系统维护通知", ((TextView) row.findViewById(R.id.system_message_title)).getText().toString());
		View body = row.findViewById(R.id.system_message_content);
		assertEquals(View.GONE, body.getVisibility());
		// Each tap on a row flips its body between GONE and VISIBLE.
		row.performClick();
		assertEquals(View.VISIBLE, body.getVisibility());
		row.performClick();
		assertEquals(View.GONE, body.getVisibility());
	}

	@Test
	public void theAccountManagerCallsAndOpensTheChat() {
		MainActivity main = signIn("demo", "demo123");
		main.switchToPage(1);
		idle();
		// On page 1 the view tagged 32 opens the account manager's profile, whose call button
		// dials the hotline string with ACTION_CALL.
		main.getWindow().getDecorView().findViewWithTag(32).performClick();
		ServiceProfileActivity manager = follow(main, ServiceProfileActivity.class);
		manager.findViewById(R.id.button_call).performClick();
		Intent call = shadowOf(manager).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + main.getString(R.string.hotline), call.getDataString());
		manager.findViewById(R.id.button_message).performClick();
		MessageServiceActivity chat = follow(manager, MessageServiceActivity.class);
		// A chat opened from the profile hides the switch between message types; page 4's contact
		// button reaches the same profile.
		assertEquals(View.GONE, chat.findViewById(R.id.switchMessageType).getVisibility());

		main.switchToPage(4);
		idle();
		main.findViewById(R.id.contactToService).performClick();
		follow(main, ServiceProfileActivity.class);
	}

	private boolean promotionLoaded() {
		// The promotion counts as loaded only when its info says open is "true" and both images
		// are present under Huodong.PATH.
		return "true".equals(Huodong.getInfo().getString("open")) && new File(Huodong.PATH, "main.png").exists()
				&& new File(Huodong.PATH, "button.png").exists();
	}

	@Test
	public void aSignUpForThePromotionReachesTheServer() throws Exception {
		// Signing in only after the promotion has loaded makes the overlay appear on the main
		// screen.
		MainActivity main = signInWhen(this::promotionLoaded);
		View overlay = main.findViewById(R.id.huodongView);
		assertTrue(overlay.isShown());
		type(overlay, R.id.mobile, "13012345678");
		main.findViewById(R.id.huodongImageButton).performClick();
		assertEquals("感谢支持!", dialogTitle());
		assertFalse(overlay.isShown());
		waitFor(() -> server.calls("/app/huodong/register").size() == 1);
		Map<String, String> p = server.calls("/app/huodong/register").get(0);
		assertEquals("demo", p.get("huodong_account"));
		StringBuilder sign = new StringBuilder();
		// The expected signature is the SHA-256 of the fixed prefix, the sent ts and the mobile
		// number, written as lowercase hex with two digits per byte.
		for (byte b : MessageDigest.getInstance("SHA-256").digest(("HD20215" + p.get("ts") + "13012345678").getBytes()))
			sign.append(String.format("%02x", b));
		assertEquals(sign.toString(), p.get("sign"));
	}

	@Test
	public void thePromotionFormChecksEachFieldAndCloses() {
		MainActivity main = signInWhen(this::promotionLoaded);
		View form = main.findViewById(R.id.huodongView), button = main.findViewById(R.id.huodongImageButton);
		// Each case holds company, contact, mobile and the dialog title that is expected; the
		// assertion message joins the three inputs so a failure names its case.
		String[][] cases = {
				{"某某建设", "张三", "13912345678", "请填写正确的公司名称"},
				{"有限责任公司", "张三", "13912345678", "请填写正确的公司名称"},
				{"某某有限公司", "123", "13912345678", "请填写正确的联系人名称"},
				{"某某有限公司", "张", "13912345678", "请填写正确的联系人名称"},
				{"某某有限公司", "张三", "12012345678", "请填写正确的手机号码"}};
		for (String[] c : cases) {
			type(form, R.id.company, c[0]);
			type(form, R.id.contact, c[1]);
			type(form, R.id.mobile, c[2]);
			button.performClick();
			assertEquals(c[0] + c[1] + c[2], c[3], dialogTitle());
		}
		main.findViewById(R.id.huodongClose).performClick();
		assertFalse(form.isShown());
		// Closing the overlay after only invalid input leaves the register endpoint uncalled.
		assertTrue(server.calls("/app/huodong/register").isEmpty());
	}

	@Test
	public void auditModeHidesTheOffersAndDeletesTheAccount() {
		server.setHuodong("audit", "true");
		// With audit on, the overlay and the service recommendations stay hidden.
		MainActivity main = signInWhen(() -> promotionLoaded() && "true".equals(Huodong.getInfo().getString("audit")));
		assertFalse(main.findViewById(R.id.huodongView).isShown());
		assertEquals(View.GONE, main.findViewById(R.id.serviceRecommends).getVisibility());
		main.switchToPage(4);
		idle();
		// while the server doesn't delete it, the account stays signed in
		server.reset();
		main.findViewById(R.id.button_remove_account).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// Deletion asks for two confirmations; when the server fails it, a toast appears, no
		// activity starts, and the saved sign-in and the account remain.
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> latestToast() != null);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(prefs().getBoolean("signedIn", false) && server.accountExists("demo"));

		// The audit flag is set again before the restart, so the second start also runs in audit
		// mode.
		server.setHuodong("audit", "true");
		final MainActivity again = restart();
		again.switchToPage(4);
		idle();
		again.findViewById(R.id.button_remove_account).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		WelcomActivity welcome = follow(again, WelcomActivity.class);
		// A successful deletion returns to the welcome screen and removes both saved keys, after
		// which the old credentials are refused.
		assertFalse(prefs().contains("account") || prefs().contains("signedIn"));
		waitFor(() -> !server.accountExists("demo"));
		enterSignIn(welcome, "demo", "demo123");
		waitFor(() -> latestToast().startsWith("用户名或密码错误"));
	}

	private boolean adsLoaded() {
		// The ads count as loaded once the saved ad_version equals the version the server hands
		// out.
		return prefs().getString("ad_version", "").equals("20210109");
	}

	@Test
	public void theAdsOfTheLastStartShowBeforeTheCover() {
		signIn("demo", "demo123");
		waitFor(this::adsLoaded);
		CoverActivity cover = launch();
		idle();
		ViewPager pages = cover.findViewById(R.id.view_pager);
		// The three ads saved at the last start are shown as pages ahead of the cover; on the last
		// page, index 2, the home button is invisible.
		assertEquals(3, pages.getAdapter().getCount());
		pages.setCurrentItem(2);
		idle();
		assertEquals(View.INVISIBLE, cover.findViewById(R.id.home_button).getVisibility());
		cover.findViewById(R.id.cover).performClick();
		follow(cover, UpgradeActivity.class);
	}

	@Test
	public void aMissingAdIsDownloadedAgain() {
		signIn("demo", "demo123");
		waitFor(this::adsLoaded);
		File ad = new File(AdCover.AD_PATH + "1.jpg");
		// With one ad file missing, the cover shows only the two that remain and drops ad_version,
		// so the next start downloads the set again.
		assertTrue(ad.delete());
		CoverActivity cover = launch();
		idle();
		assertEquals(2, ((ViewPager) cover.findViewById(R.id.view_pager)).getAdapter().getCount());
		assertFalse(prefs().contains("ad_version"));
		restart();
		waitFor(this::adsLoaded);
		assertTrue(ad.exists());
	}
}
