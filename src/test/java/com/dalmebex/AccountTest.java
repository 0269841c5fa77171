/*
 * Robolectric tests that drive the account screens against a stub server: sign-in, signing in by
 * itself at the next start, registering, binding a mobile, the forgotten-password hotline,
 * changing the password, signing out and the upgrade notice. Requests answer asynchronously, so
 * each step that talks to the server is followed by a waitFor on a visible result before the test
 * asserts. The stub server records calls, sessions and accounts, so the tests check both what the
 * screens show and what reached the server.
 */
package com.dalmebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalmebex.activities.BindMobileActivity;
import com.dalmebex.activities.ChangePasswordActivity;
import com.dalmebex.activities.MainActivity;
import com.dalmebex.activities.ProfileActivity;
import com.dalmebex.activities.WelcomActivity;
import com.dalmebex.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppTest {
	/**
	 * The button is given as a DialogInterface.BUTTON_ constant; idle runs the posted work so the
	 * click's effects happen before the next step.
	 */
	private void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	/**
	 * These are the default preferences of the test application, the same store the screens read
	 * and write.
	 */
	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
	}

	@Test
	public void signingInOpensTheMainTabsWithTheProfile() {
		MainActivity main = signIn("demo", "demo123");
		assertTrue(server.hasSession("demo"));
		// Page 4 is the tab whose views include real_name, account_site, profile, change_passwd
		// and button_sign_out.
		main.switchToPage(4);
		idle();
		assertEquals("张三", ((TextView) main.findViewById(R.id.real_name)).getText().toString());
		assertEquals("demo", ((TextView) main.findViewById(R.id.account_site)).getText().toString());
		main.findViewById(R.id.profile).performClick();
		follow(main, ProfileActivity.class);
		// Waits for the profile screen's requests to end so that none outlives the test.
		waitFor(this::requestThreadsEnded);
	}

	@Test
	public void theNextStartSignsInByItself() {
		// The first sign-in leaves what the next start needs, so the second welcome screen goes on
		// to MainActivity with no input.
		signIn("demo", "demo123");
		final WelcomActivity welcome = welcome();
		// peek leaves the intent in place so that follow can still take it.
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		follow(welcome, MainActivity.class);
	}

	@Test
	public void withoutRememberTheNextStartWaitsWithEmptyFields() {
		WelcomActivity first = welcome();
		((CheckBox) first.findViewById(R.id.remember)).setChecked(false);
		// Unchecking remember before submitting is what makes the next start wait.
		enterSignIn(first, "demo", "demo123");
		// get consumes the intent, and waiting for it means the first sign-in ended before the
		// second screen opens.
		waitFor(() -> shadowOf(first).getNextStartedActivity() != null);
		WelcomActivity welcome = welcome();
		idle();
		// No started intent after idle shows that the second screen did not sign in by itself.
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertEquals("", ((TextView) welcome.findViewById(R.id.account)).getText().toString());
	}

	@Test
	public void aWrongPasswordShowsTheStatusAndStays() {
		WelcomActivity welcome = welcome();
		enterSignIn(welcome, "demo", "wrong1");
		waitFor(() -> latestToast() != null);
		assertEquals("用户名或密码错误，请重新输入(1)", latestToast());
		assertNull(shadowOf(welcome).getNextStartedActivity());
		// The default of true makes this assertion fail unless signedIn was actually written as
		// false.
		assertFalse(prefs().getBoolean("signedIn", true));
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAnyCall() {
		WelcomActivity welcome = welcome();
		enterSignIn(welcome, " ", "demo123");
		assertEquals("请先输入导航网账号", latestToast());
		enterSignIn(welcome, "demo", "");
		assertEquals("请输入密码", latestToast());
		// Both refusals happen before any request, and the account made only of a space is refused
		// as empty, so the account field is trimmed.
		assertTrue(server.calls("/app/sign_in").isEmpty());
	}

	@Test
	public void withoutTheServerSigningInSaysSo() {
		WelcomActivity welcome = welcome();
		// The server is stopped after the screen exists, so only the sign-in call fails to
		// connect.
		StubServer.stop();
		enterSignIn(welcome, "demo", "demo123");
		waitFor(() -> latestToast() != null);
		assertEquals("无法连接到服务器，请检查网络连接", latestToast());
		assertNull(shadowOf(welcome).getNextStartedActivity());
		// the loading popup closes, so the user can try again
		assertFalse(shadowOf(welcome.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void registeringCreatesTheAccountAndSignsItIn() {
		final WelcomActivity welcome = welcome();
		// Page 1 of the welcome screen holds the registerMain form.
		welcome.switchToPage(1);
		idle();
		View form = welcome.findViewById(R.id.registerMain);
		form.findViewById(R.id.get_verify_code).performClick();
		// The captcha code exists only once the get_verify_code request has reached the server, so
		// the test waits before typing it.
		waitFor(() -> server.captchaCode() != null);
		type(form, R.id.company, "测试建设有限公司");
		type(form, R.id.contact, "李四");
		type(form, R.id.mobile, "13700001111");
		type(form, R.id.passwd, "abc123");
		type(form, R.id.verify_code, server.captchaCode());
		form.findViewById(R.id.button_register).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// The server already holds the new account zb2001 by the time the result dialog shows.
		assertTrue(server.accountExists("zb2001"));
		// The positive answer goes on to sign in with the new account.
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		follow(welcome, MainActivity.class);
		assertTrue(server.hasSession("zb2001"));
	}

	@Test
	public void anInternalAccountBindsAMobileAndThenSignsIn() {
		final WelcomActivity welcome = welcome();
		enterSignIn(welcome, "staff", "staff123");
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		// The request intent is kept so that the result can be handed back to the welcome screen
		// with receiveResult, because Robolectric does not deliver results between activities by
		// itself.
		Intent request = shadowOf(welcome).peekNextStartedActivity();
		final BindMobileActivity bind = follow(welcome, BindMobileActivity.class);
		type(bind.getWindow().getDecorView(), R.id.mobile, "13600002222");
		bind.findViewById(R.id.get_verify_code).performClick();
		waitFor(() -> "验证码已发送,请稍后检查您的手机短信".equals(latestToast()));
		type(bind.getWindow().getDecorView(), R.id.verify_code, server.smsCode("13600002222"));
		bind.findViewById(R.id.button_bind).performClick();
		// isFinishing turns true once the checked code leads to finish, which also sets result 9.
		waitFor(bind::isFinishing);
		assertEquals(9, shadowOf(bind).getResultCode());
		// Receiving 9 makes the welcome screen sign in again, and this time it reaches the main
		// screen.
		shadowOf(welcome).receiveResult(request, 9, null);
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		follow(welcome, MainActivity.class);
		// The server account now carries the bound mobile.
		assertEquals("13600002222", server.account("staff").get("mobile"));
	}

	@Test
	public void forgettingThePasswordOffersToDialTheHotline() {
		WelcomActivity welcome = welcome();
		welcome.findViewById(R.id.forget_passwd).performClick();
		// The positive answer starts ACTION_DIAL, which opens the dialer with the hotline instead
		// of placing the call.
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent dial = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + welcome.getString(R.string.hotline), dial.getDataString());
	}

	/**
	 * Signs in, opens tab 4, taps change_passwd and returns the opened ChangePasswordActivity.
	 */
	private ChangePasswordActivity changePassword() {
		MainActivity main = signIn("demo", "demo123");
		main.switchToPage(4);
		idle();
		main.findViewById(R.id.change_passwd).performClick();
		return follow(main, ChangePasswordActivity.class);
	}

	@Test
	public void changingThePasswordSwapsWhichOneSignsIn() {
		final ChangePasswordActivity change = changePassword();
		type(change.getWindow().getDecorView(), R.id.old_passwd, "demo123");
		type(change.getWindow().getDecorView(), R.id.new_passwd, "new456");
		type(change.getWindow().getDecorView(), R.id.new_passwd_again, "new456");
		change.findViewById(R.id.button_save).performClick();
		waitFor(change::isFinishing);
		// The new password replaces the stored one used for the next sign-in.
		assertEquals("new456", prefs().getString("password", ""));

		WelcomActivity welcome = welcome();
		// The old password is now refused by the server.
		enterSignIn(welcome, "demo", "demo123");
		waitFor(() -> latestToast() != null && latestToast().startsWith("用户名或密码错误"));
		// The new password signs in.
		signIn("demo", "new456");
	}

	@Test
	public void aNewPasswordFollowsTheRegisterRules() {
		ChangePasswordActivity change = changePassword();
		View form = change.getWindow().getDecorView();
		type(form, R.id.old_passwd, "demo123");
		// "a-1234" is 6 long but contains a hyphen, so the pattern rule fails before the empty
		// repeat is compared.
		type(form, R.id.new_passwd, "a-1234");
		change.findViewById(R.id.button_save).performClick();
		assertEquals("密码应该设置为6-15位字母或数字", latestToast());
		// "abc1234" passes the pattern, so the mismatch with "abc1235" is reported next.
		type(form, R.id.new_passwd, "abc1234");
		type(form, R.id.new_passwd_again, "abc1235");
		change.findViewById(R.id.button_save).performClick();
		assertEquals("两次输入的新密码不一致", latestToast());
		// With the repeat still mismatched, the empty old password is reported, which shows that
		// the old-password rule is checked first.
		type(form, R.id.old_passwd, "");
		change.findViewById(R.id.button_save).performClick();
		assertEquals("请输入原密码", latestToast());
		// None of the three refusals sent a request.
		assertTrue(server.calls("/app/update_passwd").isEmpty());
	}

	@Test
	public void signingOutEndsTheSessionAndReturnsToWelcome() {
		MainActivity main = signIn("demo", "demo123");
		main.switchToPage(4);
		idle();
		main.findViewById(R.id.button_sign_out).performClick();
		// Confirms the sign-out dialog.
		answer(DialogInterface.BUTTON_POSITIVE);
		follow(main, WelcomActivity.class);
		// The session ends after the welcome screen is already shown, so the test waits for it.
		waitFor(() -> !server.hasSession("demo"));
		// Both flags are read with a default of true, so they must have been written as false.
		assertFalse(prefs().getBoolean("signedIn", true));
		assertFalse(prefs().getBoolean("doSignIn", true));
	}

	@Test
	public void aNewerVersionPutsTheUpgradeTextOnTheMessagesTab() {
		// The stub announces a newer client, version 2 named "2.0".
		server.setClientVersion(2, "2.0");
		MainActivity main = signIn("demo", "demo123");
		// The upgrade text arrives some time after sign-in, so the test waits for the preference
		// before opening tab 2.
		waitFor(() -> !prefs().getString("upgrade", "").isEmpty());
		main.switchToPage(2);
		idle();
		TextView info = main.findViewById(R.id.upgrade_info);
		assertTrue(info.isShown());
		assertTrue(info.getText().toString().contains("2.0"));
		// a tap downloads the new client over an encrypted connection
		info.performClick();
		assertEquals("https", shadowOf(main).getNextStartedActivity().getData().getScheme());

		// Going back to version 1 and starting again clears the stored text. getString with a null
		// default would throw on isEmpty if the key were removed, so the test passes only when the
		// key stays as an empty string.
		server.setClientVersion(1, "1.0");
		welcome();
		waitFor(() -> prefs().getString("upgrade", null).isEmpty());
	}
}
