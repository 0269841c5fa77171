/*
 * Notice detail screen with two tabs, content and note, backed by the notice history database.
 */
package com.dalmebex.activities;

import android.os.Bundle;

import com.dalmebex.R;
import com.dalmebex.db.user.HistoryViewNotice;
import com.dalmebex.fragments.DetailsContentNoticeFragment;
import com.dalmebex.fragments.NoteNoticeFragment;

public class DetailsNoticeFragmentActivity extends DetailsFragmentActivity{
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_notice);
		init();
	}

	@Override
	protected void init(){
		// super.init() runs first so that history and keywords are set before initFragments and
		// detailsInit read them.
		super.init();
		super.init(new int[] { R.id.radioContent, R.id.radioNote });
		detailsInit();
	}

	@Override
	protected void initHistoryDb(){
		historyDb = new HistoryViewNotice(this);
	}

	@Override
	protected void initFragments(){
		fragments[0] = new DetailsContentNoticeFragment();
		fragments[1] = new NoteNoticeFragment();
		Bundle arguments = new Bundle();
		arguments.putBundle("history", history);
		arguments.putString("keywords", keywords);
		// Only the content fragment receives arguments here; detailsInit gives the note fragment
		// its history.
		fragments[0].setArguments(arguments);
	}
}
