package com.dalmebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.dalmebex.activities.CoverActivity;
import com.dalmebex.activities.UpgradeActivity;
import com.dalmebex.activities.WelcomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private CoverActivity launch() {
		// as a device's installer does, the host grants the manifest's normal permission
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dalmebex");
		return Robolectric.buildActivity(CoverActivity.class, launcher).setup().get();
	}

	private <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	@Test
	public void agreeingShowsTheCoverWhoseSkipLeadsToSignIn() {
		CoverActivity cover = launch();
		assertTrue(cover.findViewById(R.id.privacy).isShown());
		cover.findViewById(R.id.button_agree).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(cover).getBoolean("agreePrivacy", false));
		assertFalse(cover.findViewById(R.id.privacy).isShown());

		cover.findViewById(R.id.home_button).performClick();
		UpgradeActivity upgrade = follow(cover, UpgradeActivity.class);
		WelcomActivity welcome = follow(upgrade, WelcomActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(welcome.findViewById(R.id.button_sign_in).isShown());

		// a second start goes straight to the cover pages
		CoverActivity again = launch();
		assertFalse(again.findViewById(R.id.privacy).isShown());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(again.findViewById(R.id.home_button).isShown());
	}

	@Test
	public void denyingAsksAndItsQuitButtonEndsTheCover() {
		CoverActivity cover = launch();
		cover.findViewById(R.id.button_deny).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cover.isFinishing());
		assertEquals(View.VISIBLE, cover.findViewById(R.id.privacy).getVisibility());
	}
}
