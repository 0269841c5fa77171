/*
 * Favorite categories in table types of the per-member favorite database, where each row holds
 * only a name. Plain fetchAll also refreshes a static id-to-name Bundle shared by all instances,
 * and getName reads from it.
 */
package com.dalmebex.db.user;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FavType extends Base {

	public final static String NAME = "name";

	static String[][] FIELDS = { { NAME, "" } };

	@Override
	protected void init() {
		dbName = "favorite";
		table = "types";
		fieldsWithDefault = FIELDS;
	}

	public FavType(Context ctx) {
		super(ctx);
	}

	static Bundle list;

	@Override
	public List<Bundle> fetchAll(int num) {
		// num is ignored: the list is a synthetic id 0 entry followed by every row, and
		// super.fetchAll() dispatches to this class's override, so the name cache is refreshed
		// too.
		List<Bundle> list = new ArrayList<Bundle>();
		Bundle bd = new Bundle();
		bd.putString(ID, "0");
		bd.putString(NAME, "全部");
		list.add(bd);
		list.addAll(super.fetchAll());
		return list;
	}

	@Override
	public List<Bundle> fetchAll() {
		List<Bundle> result = super.fetchAll();
		initList(result);
		return result;
	}

	public String getName(String id) {
		if (list == null) fetchAll();
		return list.getString(id);
	}

	private void initList(List<Bundle> result) {
		if (list == null) list = new Bundle();
		for(Bundle bd: result) {
			// Entries are added or overwritten, never removed.
			list.putString(bd.getString(ID), bd.getString(NAME));
		}
	}

}
