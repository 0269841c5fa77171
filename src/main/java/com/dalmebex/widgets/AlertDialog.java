/*
 * Shows a dialog with the message as its title, an info icon and one button that only closes it.
 */
package com.dalmebex.widgets;

import android.content.Context;

public class AlertDialog {

	public static void create(Context context, String message) {
		new android.app.AlertDialog.Builder(context).
		setTitle(message).
		setIcon(android.R.drawable.ic_dialog_info).
		setPositiveButton("确定", null).
		show();
	}
}
