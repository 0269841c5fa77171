/*
 * Base detail screen that works out its history record from either a "uri" or a "history" extra.
 * It loads the record by link or saves the given one through the subclass's historyDb, then shows
 * the item title and notes the favour and note flags. Subclasses call init(), then the base tab
 * setup with their radio ids, then detailsInit(), which treats the last fragment as the note tab.
 * The favour toggle updates the local and remote history, and onBackPressed reports favour or note
 * changes through result codes. Moving onto the last tab swaps the action button for the add
 * button used to write notes.
 */
package com.dalmebex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dalmebex.R;
import com.dalmebex.db.user.HistoryView;
import com.dalmebex.fragments.FavoriteFragment;
import com.dalmebex.fragments.InfListNoteFragment;
import com.dalmebex.fragments.NoteFragment;
import com.dalmebex.widgets.popMenus.DetailsActionSelector;
import com.dalmebex.widgets.popMenus.NoteEditor;

public abstract class DetailsFragmentActivity extends BaseFragmentActivity {
	Intent intent;
	Bundle history;
	HistoryView historyDb;
	String keywords;
	private String uri, shareTitle, shareContent, hasNote;
	private boolean faved, stateChanged;
	private NoteFragment noteFragment;
	private NoteEditor noteEditor;
	private DetailsActionSelector popMenuAction;

	protected abstract void initHistoryDb();

	@Override
	protected void init() {
		intent = getIntent();
		uri = intent.getStringExtra("uri");
		keywords = intent.getStringExtra("keywords");
		history = intent.getBundleExtra("history");
		// Without either extra there is nothing to show, so the screen closes straight away.
		if (uri == null && history == null) {
			super.onBackPressed();
			overridePendingTransition(R.anim.no_anim, R.anim.slide_out_right);
			return;
		}
		if (uri == null)
			uri = history.getString("link");
		initHistoryDb();
		// Opening by uri loads the stored row by its link, while a passed history bundle is
		// replaced by what save returns.
		if (history == null)
			history = historyDb.fetchOneByField("link", uri);
		else
			history = historyDb.save(history);
		setTitleString(history.getString("item"));
		faved = history.getString("favor").equals("1");
		// A snapshot of the note flag, compared in onBackPressed to find out whether notes
		// changed.
		hasNote = history.getString("has_note");
	}

	void detailsInit() {
		// The note fragment always sits in the last slot, which is where subclasses place it.
		noteFragment = (NoteFragment) fragments[fragments.length - 1];
		Bundle arguments = new Bundle();
		arguments.putBundle("history", history);
		noteFragment.setArguments(arguments);
		// prepare to display
		showActionButton();
		// The "item" extra picks the starting tab and defaults to 0.
		int item = intent.getIntExtra("item", 0);
		setCheckedButton(item);
	}

	private void toggleFavor(boolean toFav) {
		// Favour is stored as "1" or "0", the same values init reads back.
		history.putString("favor", (toFav ? "1" : "0"));
		historyDb.update(history);
		faved = toFav;
		stateChanged = true;
		historyDb.updateRemote(history);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.add_fav:
			toggleFavor(true);
			Toast.makeText(this, "已成功添加到我的收藏", Toast.LENGTH_LONG).show();
			break;
		case R.id.cancel_fav:
			toggleFavor(false);
			Toast.makeText(this, "已成功取消收藏", Toast.LENGTH_LONG).show();
			break;
		case R.id.share:
			share();
			break;
		case R.id.add_note:
			addNote();
			// After opening the editor, the view switches to the last tab, the notes tab.
			setCheckedButton(fragments.length - 1);
			break;
		case R.id.button_save:
			String content = noteEditor.getContent();
			// Empty content is ignored, and the early return also skips closing the popup menu.
			if (content.equals(""))
				return;
			noteFragment.addItem(content);
			break;
		}
		if (popMenuAction != null)
			popMenuAction.close();
	}

	protected void share() {
		// Sharing does nothing until setShareInf has supplied a title.
		if (shareTitle == null)
			return;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		intent.putExtra(Intent.EXTRA_TEXT, shareContent);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, getTitle()));
	}

	public void setShareInf(String title, String content) {
		shareTitle = title;
		shareContent = content;
	}

	@Override
	protected void actionButtonClicked() {
		super.actionButtonClicked();
		if (popMenuAction == null)
			popMenuAction = new DetailsActionSelector(this, this);
		// faved is passed so the menu offers either adding or cancelling the favourite.
		popMenuAction.show(faved);
	}

	@Override
	protected void addButtonClicked() {
		super.addButtonClicked();
		addNote();
	}

	@Override
	public void onBackPressed() {
		// FavoriteFragment.CHANGED marks a favour change and InfListNoteFragment.CHANGED a note change.
		// When both apply, the note change is set last and wins.
		if (stateChanged)
			setResult(FavoriteFragment.CHANGED, new Intent());
		if (!hasNote.equals(history.getString("has_note")))
			setResult(InfListNoteFragment.CHANGED, new Intent());
		super.onBackPressed();
		overridePendingTransition(R.anim.no_anim, R.anim.slide_out_right);
	}

	@Override
	protected void viewPageChanged(int position) {
		super.viewPageChanged(position);
		// The last switch button is the notes tab, where the add button replaces the action
		// button.
		if (position == switchButtons.length - 1) {
			hideActionButton();
			showAddButton();
		} else {
			hideAddButton();
			showActionButton();
		}
	}

	private void addNote() {
		if (noteEditor == null)
			noteEditor = new NoteEditor(this, this);
		noteEditor.show();
	}

}
