/*
 * Start-up screen that starts the promotion-settings fetch and then reads the stored upgrade text.
 * With no text it moves straight on; otherwise a dialog shows the text. Yes opens the download
 * address in a viewer and then continues, while no just continues, so each branch ends in
 * toWelcome.
 */
package com.dalmebex.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dalmebex.R;
import com.dalmebex.misc.Huodong;
import com.dalmebex.misc.Version;

/**
 * Start-up step after the cover: offers the new version that the last check found, loads the
 * promotion settings, then goes on to WelcomActivity.
 */
public class UpgradeActivity extends TopActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade);
		// update only starts a request, so this screen never waits for the settings.
		Huodong.update(this);
		String upgrade = PreferenceManager.getDefaultSharedPreferences(this).getString("upgrade", "");
		if (upgrade.equals("")) {
			toWelcome();
			return;
		}
		// setCancelable(false) leaves the two buttons as the only way out of the dialog, and both
		// of them lead on.
		new AlertDialog.Builder(this).setTitle(R.string.confirmUpgrade).setMessage(upgrade)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Version.APK_URI)));
						toWelcome();
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toWelcome();
					}
				}).setCancelable(false).show();
	}

	/**
	 * finish drops this screen, so going back from the welcome screen does not return here.
	 */
	private void toWelcome() {
		startActivity(new Intent(this, WelcomActivity.class));
		finish();
	}
}
