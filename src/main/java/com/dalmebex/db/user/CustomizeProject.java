/*
 * Customisation record for project searches, stored in table project of the customize database;
 * unlike notices it has category and stage lists and no search method or excluded keywords.
 */
package com.dalmebex.db.user;

import android.content.Context;

import com.dalmebex.R;
import com.dalmebex.db.remote.DefaultRemoteData;

public class CustomizeProject extends Customize {

	public final static String ITEM = "project_items";
	public final static String ITEM_TEXT = ITEM + "_text";
	/**
	 * Also the name of the CommonList table that newRecord reads for CATEGORY_TEXT, since it
	 * already ends in s.
	 */
	public final static String CATEGORY = "project_categories";
	public final static String CATEGORY_TEXT = CATEGORY + "_text";
	public final static String STAGE = "project_stages";
	public final static String STAGE_TEXT = STAGE + "_text";

	static String[][] FIELDS = {
		{ITEM, "0"},
		{ITEM_TEXT, ""},
		{REGION, ""},
		{REGION_TEXT, ""},
		{POSITION, "0"},
		{POSITION_TEXT, ""},
		{CATEGORY, "0"},
		{CATEGORY_TEXT, ""},
		{PERIOD, "0"},
		{PERIOD_TEXT, ""},
		{STAGE, "0"},
		{STAGE_TEXT, ""},
		{MAIL_BOX_PUSH, "1"},
		{MAIL_BOX, ""},
		{PUSH_CONTENT, "0"},
		{PUSH_CONTENT_TEXT, ""},
		{KEYWORDS_INCLUDE, ""},
		{UPLOADED, "0"}
	};

	public CustomizeProject(Context ctx) {
		super(ctx);
	}

	protected void init() {
		super.init();
		table = "project";
		fieldsWithDefault = FIELDS;
		version = 6;
	}

	@Override
	protected void initRemoteData() {
		// Created lazily like the notice variant, but with the project update address.
		if (remoteData == null) remoteData = new DefaultRemoteData(context.getString(R.string.uri_customize_update_project));
	}

	@Override
	public String getItemFieldName() {
		return CustomizeProject.ITEM;
	}
	
}
