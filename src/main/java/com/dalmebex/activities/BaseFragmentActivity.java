package com.dalmebex.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalmebex.R;
import com.dalmebex.fragments.BaseFragment;

/**
 * A title-bar screen whose fragments sit in a ViewPager, one per switch button. The buttons and
 * the pages stay in step whichever of them the user moves.
 */
public class BaseFragmentActivity extends BaseActivity {
	BaseFragment[] fragments;
	RadioButton[] switchButtons;
	int switchButtonSelectedIndex;
	ViewPager viewPager;
	View switchButtonGroup;

	/**
	 * Sets up the buttons and the pager without selecting a page: subclasses call
	 * setCheckedButton afterwards.
	 */
	protected void init(int[] switchButtonIds) {
		initTitleBar();
		fragments = new BaseFragment[switchButtonIds.length];
		initFragments();
		switchButtons = new RadioButton[switchButtonIds.length];
		for (int i = 0; i < switchButtonIds.length; i++)
			switchButtons[i] = findViewById(switchButtonIds[i]);
		switchButtonGroup = (View) switchButtons[0].getParent();
		if (switchButtonGroup instanceof RadioGroup)
			((RadioGroup) switchButtonGroup).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switchButtonChanged(checkedId);
				}
			});
		viewPager = findViewById(R.id.view_pager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				viewPageChanged(position);
			}
		});
	}

	/** Gives every fragment without arguments an empty "params" bundle for its list filters. */
	protected void initFragments() {
		for (BaseFragment fragment : fragments) {
			if (fragment != null && fragment.getArguments() == null) {
				Bundle args = new Bundle();
				args.putBundle("params", new Bundle());
				fragment.setArguments(args);
			}
		}
	}

	/** Restyles the switch buttons after a change of page. */
	protected void switchRadioButton() {
	}

	protected void switchButtonChanged(int checkedId) {
		for (int i = 0; i < switchButtons.length; i++) {
			if (switchButtons[i].getId() == checkedId && i != switchButtonSelectedIndex)
				switchToPage(i);
		}
	}

	protected void viewPageChanged(int position) {
		if (position != switchButtonSelectedIndex)
			switchToPage(position);
	}

	void setCheckedButton(int index) {
		switchToPage(index);
	}

	public void switchToPage(int index) {
		int old = switchButtonSelectedIndex;
		switchButtonSelectedIndex = index;
		if (!switchButtons[index].isChecked())
			switchButtons[index].setChecked(true);
		if (viewPager.getCurrentItem() != index)
			viewPager.setCurrentItem(index);
		switchRadioButton();
		if (old != index)
			fragments[old].onHide();
		fragments[index].onBeCurrent();
	}
}
