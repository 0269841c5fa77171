/*
 * Keeps the local cover images in step with the server. checkAds fetches the ad info, and when its
 * version differs from the stored ad_version it downloads images 0 to amount one after another
 * through download. Only after the last image are the new version and amount stored, so an
 * interrupted run keeps the old version and the next check fetches everything again. getAmount
 * reads the stored count, and resetVersion forces the next check to download.
 */
package com.dalmebex.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.dalmebex.R;
import com.dalmebex.db.remote.ByteArrayOutputStreamRemoteData;
import com.dalmebex.db.remote.DefaultRemoteData;
import com.dalmebex.db.remote.RemoteData;

import java.io.File;

/**
 * The cover images under AD_PATH: 0.jpg is the cover, 1.jpg to N.jpg the ad pages. A new version
 * on the server downloads them all again.
 */
public class AdCover {
	/**
	 * Static and reassigned by every constructor, so it holds a path only once an AdCover has been
	 * created.
	 */
	public static String AD_PATH;
	private Context context;
	private SharedPreferences prefs;
	/**
	 * These carry the server's version and amount from checkAds to the end of the download chain.
	 */
	private String version;
	private int amount;

	public AdCover(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		AD_PATH = Utils.getSDCardPath(context) + "/ad/";
		Utils.initDataPath(context, AD_PATH);
	}

	public int getAmount() {
		return prefs.getInt("ad_amount", 0);
	}

	public void resetVersion() {
		prefs.edit().remove("ad_version").apply();
	}

	public void checkAds() {
		RemoteData remoteData = new DefaultRemoteData(context.getString(R.string.uri_ad_cover_inf));
		remoteData.setOnDataReadyHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.what == RemoteData.DATA_READY ? Utils.jsonString2Bundle((String) msg.obj) : null;
				// A failed call, an unreadable reply or a version equal to the stored one ends the
				// check here.
				if (b == null || b.getString("version", "").equals(prefs.getString("ad_version", "")))
					return;
				version = b.getString("version");
				// A missing amount means 0, so only 0.jpg is fetched; a non-numeric amount throws
				// NumberFormatException.
				amount = Integer.parseInt(b.getString("amount", "0"));
				download(0);
			}
		});
		remoteData.fetch();
	}

	/** Fetches image i, then the next; the version is stored once all are there. */
	private void download(final int i) {
		// The bound is inclusive: with amount 3 the chain fetches 0.jpg to 3.jpg, four files, and
		// stores the version when i reaches 4.
		if (i > amount) {
			prefs.edit().putString("ad_version", version).putInt("ad_amount", amount).apply();
			return;
		}
		RemoteData image = new ByteArrayOutputStreamRemoteData(context.getString(R.string.uri_ad_cover_path) + i + ".jpg");
		image.setOnDataReadyHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Utils.saveDownload(msg, new File(AD_PATH + i + ".jpg"));
				// The next image is requested whatever saveDownload returned, so one failed file
				// does not stop the chain.
				download(i + 1);
			}
		});
		image.fetch();
	}
}
