/*
 * Checks the app's first start under Robolectric: the cover screen's privacy panel, the agreement
 * it stores so a second launch skips the panel, the skip button's path through the upgrade screen
 * to the welcome screen's sign-in, the policy text screen, and the deny dialog whose negative
 * button finishes the cover.
 */
package com.dalmebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.dalmebex.activities.CoverActivity;
import com.dalmebex.activities.PrivacyActivity;
import com.dalmebex.activities.UpgradeActivity;
import com.dalmebex.activities.WelcomActivity;
import com.dalmebex.misc.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {
	@Test
	public void agreeingShowsTheCoverWhoseSkipLeadsToSignIn() {
		CoverActivity cover = launch();
		assertTrue(cover.findViewById(R.id.privacy).isShown());
		cover.findViewById(R.id.button_agree).performClick();
		idle();
		// The flag is read with false as its default, so it is true only once the agree tap has
		// stored it.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(cover).getBoolean("agreePrivacy", false));
		assertFalse(cover.findViewById(R.id.privacy).isShown());

		cover.findViewById(R.id.home_button).performClick();
		UpgradeActivity upgrade = follow(cover, UpgradeActivity.class);
		// Skipping passes through the upgrade screen before the welcome screen opens.
		WelcomActivity welcome = follow(upgrade, WelcomActivity.class);
		assertTrue(welcome.findViewById(R.id.button_sign_in).isShown());

		// a second start goes straight to the cover pages
		CoverActivity again = launch();
		assertFalse(again.findViewById(R.id.privacy).isShown());
		idle();
		assertTrue(again.findViewById(R.id.home_button).isShown());
	}

	@Test
	public void thePrivacyScreenShowsThePolicyText() {
		WelcomActivity welcome = welcome();
		welcome.findViewById(R.id.buttonPrivacy).performClick();
		PrivacyActivity privacy = follow(welcome, PrivacyActivity.class);
		String text = ((TextView) privacy.findViewById(R.id.privacyText)).getText().toString();
		assertTrue(text.startsWith("隐私政策"));
		// The screen shows exactly the text Utils.getPrivacy returns, which starts with the
		// heading 隐私政策.
		assertEquals(Utils.getPrivacy(privacy), text);
	}

	@Test
	public void denyingAsksAndItsQuitButtonEndsTheCover() {
		CoverActivity cover = launch();
		cover.findViewById(R.id.button_deny).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The negative button quits: the cover finishes with its privacy panel still visible.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(cover.isFinishing());
		assertEquals(View.VISIBLE, cover.findViewById(R.id.privacy).getVisibility());
	}
}
