/*
 * Customisation record for notice searches, stored in table notice of the customize database and
 * pushed to the address in uri_customize_update_notice.
 */
package com.dalmebex.db.user;

import android.content.Context;

import com.dalmebex.R;
import com.dalmebex.db.remote.DefaultRemoteData;

public class CustomizeNotice extends Customize {

	public final static String ITEM = "notice_items";
	public final static String ITEM_TEXT = ITEM + "_text";
	public final static String METHOD = "search_method";
	public final static String KEYWORDS_EXCLUDE = "kws_exc";
	public final static String METHOD_TEXT = METHOD + "_text";

	/**
	 * Column name and default pairs, in column order after _id, created and modified; each x_text
	 * entry holds the display name newRecord derives from x, and list fields defaulting to 0 are
	 * named through CommonList.
	 */
	static String[][] FIELDS = {
		{ITEM, "0"},
		{ITEM_TEXT, ""},
		{REGION, ""},
		{REGION_TEXT, ""},
		{POSITION, "0"},
		{POSITION_TEXT, ""},
		{METHOD, "0"},
		{METHOD_TEXT, ""},
		{PERIOD, "0"},
		{PERIOD_TEXT, ""},
		{MAIL_BOX_PUSH, "1"},
		{MAIL_BOX, ""},
		{PUSH_CONTENT, "0"},
		{PUSH_CONTENT_TEXT, ""},
		{KEYWORDS_INCLUDE, ""},
		{KEYWORDS_EXCLUDE, ""},
		{UPLOADED, "0"}
	};

	public CustomizeNotice(Context ctx) {
		super(ctx);
	}

	protected void init() {
		super.init();
		table = "notice";
		fieldsWithDefault = FIELDS;
		version = 6;
	}

	@Override
	protected void initRemoteData() {
		// Built on the first push and reused for later ones on this instance.
		if (remoteData == null) remoteData = new DefaultRemoteData(context.getString(R.string.uri_customize_update_notice));
	}

	@Override
	public String getItemFieldName() {
		return CustomizeNotice.ITEM;
	}

}
