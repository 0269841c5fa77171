/*
 * Project detail screen with three tabs, content, contact and note, backed by the project history
 * database; it also forwards the "cate" extra to the content fragment.
 */
package com.dalmebex.activities;

import android.os.Bundle;

import com.dalmebex.R;
import com.dalmebex.db.user.HistoryViewProject;
import com.dalmebex.fragments.DetailsContactProjectFragment;
import com.dalmebex.fragments.DetailsContentProjectFragment;
import com.dalmebex.fragments.NoteProjectFragment;

public class DetailsProjectFragmentActivity extends DetailsFragmentActivity{
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_project);
		init();
	}

	@Override
	protected void init(){
		super.init();
		// The note radio id comes last, which matches detailsInit taking the last fragment as the
		// note tab.
		super.init(new int[] { R.id.radioContent, R.id.radioContact, R.id.radioNote });
		detailsInit();
	}

	@Override
	protected void initHistoryDb(){
		historyDb = new HistoryViewProject(this);
	}

	@Override
	protected void initFragments(){
		fragments[0] = new DetailsContentProjectFragment();
		fragments[1] = new DetailsContactProjectFragment();
		fragments[2] = new NoteProjectFragment();
		Bundle arguments = new Bundle();
		arguments.putBundle("history", history);
		// "cate" comes from the launching intent and is passed to the content fragment only.
		arguments.putString("cate", intent.getStringExtra("cate"));
		arguments.putString("keywords", keywords);
		fragments[0].setArguments(arguments);
	}

	/**
	 * Passes contact HTML to the contact fragment at index 1, the middle tab.
	 */
	public void setContact(String html){
		((DetailsContactProjectFragment) fragments[1]).setContact(html);
	}
}
