/*
 * Stores a member's search customisation in tables of the shared customize database and mirrors
 * each create, update and delete to a server through RemoteData. A server reply of 0 marks the row
 * uploaded by saving it again through Base.update, which skips this class's push. syncRemote works
 * the other way, replacing the local table with the server copy when one is sent.
 */
package com.dalmebex.db.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.dalmebex.R;
import com.dalmebex.db.remote.DefaultRemoteData;
import com.dalmebex.db.remote.RemoteData;
import com.dalmebex.db.sys.CommonList;
import com.dalmebex.db.sys.Region;
import com.dalmebex.misc.Utils;

import java.util.List;

public abstract class Customize extends Base {
	public final static String REGION = "region";
	public final static String PERIOD = "search_period";
	public final static String POSITION = "search_position";
	public final static String PUSH_CONTENT = "push_content";
	public final static String MAIL_BOX = "mail_box";
	public final static String MAIL_BOX_PUSH = "mail_box_push";
	public final static String KEYWORDS_INCLUDE = "kws_inc";
	public final static String REGION_TEXT = REGION + "_text";
	public final static String PERIOD_TEXT = PERIOD + "_text";
	public final static String POSITION_TEXT = POSITION + "_text";
	public final static String PUSH_CONTENT_TEXT = PUSH_CONTENT + "_text";
	public final static String UPLOADED = "uploaded";

	public abstract String getItemFieldName();
	protected abstract void initRemoteData(); 
	RemoteData remoteData;

	public Customize(Context ctx) {
		super(ctx);
	}

	@Override
	protected void init() {
		dbName = "customize";
	}

	@Override
	public Bundle newRecord() {
		Region region = new Region(context);
		Bundle bd = super.newRecord();
		// Region text comes from Region because region codes need province prefixes, so the loop
		// below skips fields starting with region.
		bd.putString(REGION_TEXT, region.getRegionString(bd.getString(REGION)));
		for(String field: fields) {
			if (!field.startsWith("region") && field.endsWith("_text")) {
				// Stripping _text gives the list table name; for example, search_period_text reads
				// CommonList over search_periods to name the default id.
				String name = CommonList.getName(context, bd, field.substring(0, field.indexOf("_text")));
				bd.putString(field, name);
			}
		}
		return bd;
	}

	@Override
	public boolean delete(Bundle bd) {
		open();
		// Clears every row of the table regardless of bd, then sends bd to the server flagged as
		// deleted, with no reply handler.
		boolean b = db.delete(table, null, null) > 0;
		close();
		updateRemote(bd, true);
		return b;
	}

	@Override
	public boolean update(final Bundle bd) {
		// The row is marked unsent before saving, so it stays 0 until the reply handler sets it to
		// 1.
		bd.putString(UPLOADED, "0");
		updateRemote(bd);
		return super.update(bd);
	}

	@Override
	public long create(Bundle bd) {
		// super.create runs first so the new _id is already in bd when it is sent.
		long ret = super.create(bd);
		updateRemote(bd);
		return ret;
	}
	
	public void updateRemote(final Bundle bd) {
		updateRemote(bd, false);
	}
	
	private void updateRemote(final Bundle bd, boolean isDelete) {
		initRemoteData();
		remoteData.appendParams(bd);
		if (!isDelete) {
			remoteData.appendParam("deleted", "0");
			remoteData.setOnDataReadyHandler(new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					if (msg.what == RemoteData.DATA_READY) {
						if(((String)msg.obj).equals("0")) {
							bd.putString(UPLOADED, "1");
							// Customize.super.update calls Base.update directly; going through
							// this class's update would reset uploaded to 0 and push again.
							Customize.super.update(bd);
						}
					}
					super.handleMessage(msg);
				}
			});
		} else {
			remoteData.appendParam("deleted", "1");
		}
		remoteData.fetch();
	}

	private String getModified() {
		List<Bundle> list = fetchAll();
		// With no local row, a fixed early timestamp is sent in place of one.
		if (list.isEmpty()) return "1900.01.01 00:00:00";
		return list.get(0).getString(Customize.MODIFIED);
	}

	public void syncRemote() {
		RemoteData remoteData = new DefaultRemoteData(context.getString(R.string.uri_customize_get).replace("$1", table));
		remoteData.appendParam("modified", getModified());
		remoteData.setOnDataReadyHandler(new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == RemoteData.DATA_READY) {
					String ms = (String) msg.obj;
					if(ms.equals("0")) return;
					Bundle bd = Utils.jsonString2Bundle(ms);
					if (bd != null) {
						Bundle newbd = new Bundle();
						newbd.putString(UPLOADED, "1");
						String txt;
						for(String field: fields) {
							txt = bd.getString(field);
							// Only keys that are columns of this table are copied, and uploaded is
							// 1 because the data came from the server.
							if (txt != null) newbd.putString(field, txt);
						}
						Customize.this.empty();
						// The table is emptied first so it holds only the server's row;
						// Base.create is used so the copy is not pushed back.
						Customize.super.create(newbd);
					}
				}
				super.handleMessage(msg);
			}
		});
		remoteData.fetch();
	}

}
