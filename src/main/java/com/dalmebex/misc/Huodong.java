package com.dalmebex.misc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalmebex.R;
import com.dalmebex.db.remote.ByteArrayOutputStreamRemoteData;
import com.dalmebex.db.remote.DefaultRemoteData;
import com.dalmebex.db.remote.RemoteData;

import java.io.File;

/**
 * Settings of the promotion overlay and of the audit mode, with the overlay's images under PATH.
 */
public class Huodong {
	public static String PATH;
	private static Bundle info;

	/** Never null: until the settings arrive, the promotion is closed and audit mode is off. */
	public static Bundle getInfo() {
		if (info == null) {
			info = new Bundle();
			info.putString("open", "false");
			info.putString("audit", "false");
		}
		return info;
	}

	/** Loads the settings and the images main.png and button.png into PATH. */
	public static void update(final Context context) {
		PATH = Utils.getSDCardPath(context) + "/huodong/";
		Utils.initDataPath(context, PATH);
		final String uri = context.getString(R.string.uri_huodong);
		RemoteData remoteData = new DefaultRemoteData(uri);
		remoteData.setOnDataReadyHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.what == RemoteData.DATA_READY ? Utils.jsonString2Bundle((String) msg.obj) : null;
				if (b == null)
					return;
				info = b;
				String base = uri.substring(0, uri.lastIndexOf('/') + 1);
				download(base, "main.png");
				download(base, "button.png");
			}
		});
		remoteData.fetch();
	}

	private static void download(String base, final String name) {
		RemoteData image = new ByteArrayOutputStreamRemoteData(base + name);
		image.setOnDataReadyHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Utils.saveDownload(msg, new File(PATH + name));
			}
		});
		image.fetch();
	}
}
