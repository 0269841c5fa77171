/*
 * Reads project categories from the packaged lookup database as a two-level tree, where top-level
 * rows have pid 0.
 */
package com.dalmebex.db.sys;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

public class CategoryProject extends Helper {

	final static String ID = "id";
	final static String[] FIELDS = {ID, "name"};

	public CategoryProject(Context ctx) {
		super(ctx);
		table = "project_categories";
		fields = FIELDS;
		idField = ID;
	}

	public List<Bundle> getParents() {
		return fetchAll("pid = 0");
	}

	/**
	 * pid is compared as a number, so passing 12 gives the condition pid = 12.
	 */
	public List<Bundle> getChildren(String pid) {
		return fetchAll("pid = " + pid);
	}
}
