package com.dalmebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.dalmebex.activities.CoverActivity;
import com.dalmebex.activities.MainActivity;
import com.dalmebex.activities.UpgradeActivity;
import com.dalmebex.activities.WelcomActivity;
import com.dalmebex.db.remote.RemoteData;
import com.dalmebex.db.user.FavType;
import com.dalmebex.misc.Audio;
import com.dalmebex.misc.Huodong;
import com.dalmebex.misc.Profile;
import com.dalmebex.stub.StubServer;
import com.dalmebex.widgets.MessageNotification;
import com.dalmebex.widgets.MessageSystemNotification;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as Android starts it, from its launcher activity, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;

	/** Each test is a new start of the app: what it keeps for its process starts anew. */
	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		server.reset();
		Profile.clear();
		RemoteData.clearCookie();
		// the message pollers' handlers, flags and times, all static
		for (Class<?> c : new Class<?>[] {MessageNotification.class, MessageSystemNotification.class})
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()))
					field(c, f.getName()).set(null, f.getType() == boolean.class ? false : null);
		field(FavType.class, "list").set(null, null);
		field(Audio.class, "instance").set(null, null);
		field(Huodong.class, "info").set(null, null);
		// as a device's installer does, the host grants the manifest's normal permission
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
	}

	protected static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Runs what is due on the main thread, letting frames and short delays pass. */
	protected void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Lets the app's network threads and the main thread work until the condition holds. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Whether every thread that a request of the app started has ended, its answer given. */
	protected boolean requestThreadsEnded() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().startsWith(RemoteData.class.getName()))
					return false;
		return true;
	}

	protected CoverActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dalmebex");
		return Robolectric.buildActivity(CoverActivity.class, launcher).setup().get();
	}

	/** Starts the activity that the given one started last, as Android would. */
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, next).setup().get();
		idle();
		return activity;
	}

	/** From the launcher through the privacy panel, the cover and the upgrade step. */
	protected WelcomActivity welcome() {
		CoverActivity cover = launch();
		View agree = cover.findViewById(R.id.button_agree);
		if (agree.isShown())
			agree.performClick();
		idle();
		// past any ad pages to the cover, the last page, whose tap goes on
		ViewPager pages = cover.findViewById(R.id.view_pager);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		idle();
		cover.findViewById(R.id.cover).performClick();
		UpgradeActivity upgrade = follow(cover, UpgradeActivity.class);
		Dialog offer = ShadowDialog.getLatestDialog();
		if (offer != null && offer.isShowing()) {
			// a newer version was found last time: not now
			((AlertDialog) offer).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
		}
		return follow(upgrade, WelcomActivity.class);
	}

	protected void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	protected String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Fills the sign-in tab and taps its button. */
	protected void enterSignIn(WelcomActivity welcome, String account, String password) {
		View form = welcome.findViewById(R.id.signInMain);
		type(form, R.id.account, account);
		type(form, R.id.passwd, password);
		form.findViewById(R.id.button_sign_in).performClick();
	}

	/** Signs in from the launcher and opens the main screen. */
	protected MainActivity signIn(String account, String password) {
		final WelcomActivity welcome = welcome();
		enterSignIn(welcome, account, password);
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		return follow(welcome, MainActivity.class);
	}
}
