/*
 * Shows the user's favorites in three tabbed lists, each with its own FavoriteAdapter, plus a
 * popup that filters every list by favorite type and a long-press popup that moves a row to
 * another type or removes it. A tab change sets checkedIndex, swaps the list's adapter and calls
 * getData. getData reloads only when that tab's needGetData flag is set. listDataChanged sets
 * every flag, so each tab reloads with the current filter the next time it is shown. init builds
 * the views and adapters that the other methods use.
 */
package com.dalmebex.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.activities.FavTypeEditActivity;
import com.dalmebex.adapters.FavTypeAdapter;
import com.dalmebex.adapters.FavTypeChangeAdapter;
import com.dalmebex.adapters.FavoriteAdapter;
import com.dalmebex.adapters.FavoriteNoticeAdapter;
import com.dalmebex.adapters.FavoriteProjectAdapter;
import com.dalmebex.adapters.FavoriteResultAdapter;
import com.dalmebex.adapters.MyBaseAdapter;
import com.dalmebex.misc.DisplayUtils;
import com.dalmebex.misc.MyAnimation;

public class FavoriteFragment extends BaseFragment implements View.OnLongClickListener, MyBaseAdapter.OnItemRemovedListener{
	final int BUTTONS = 3;
	RadioButton[] buttons = new RadioButton[BUTTONS];
	/**
	 * Radio ids in tab order; index i here, in buttons and in adapters all mean the same tab.
	 */
	int[] radioId = new int[] {R.id.radioZbxx, R.id.radioZhongbxx, R.id.radioXmxx};
	/**
	 * Read from the first button in init and reapplied to every button on each tab switch.
	 */
	float buttonTextSize;
	int buttonPadding;

	int checkedIndex = 0;
	ListView infList;
	View loading;
	ImageView loadingImage;
	TextView titleBarMenu;
	PopupWindow popFavTypeFilter;
	PopupWindow popFavTypeChange;
	FavTypeAdapter favTypeAdapter;
	FavTypeChangeAdapter favTypeChangeAdapter;
	View cancelFav;
	/**
	 * Type id handed to the adapters on each load; starts as "0" and becomes the _id picked in the
	 * left-menu popup.
	 */
	String typeFilter = "0";
	/**
	 * Per-tab reload flags: listDataChanged sets all of them, and loaded clears the one for the
	 * tab shown.
	 */
	boolean[] needGetData = new boolean[BUTTONS];
	FavoriteAdapter[] adapters = new FavoriteAdapter[BUTTONS];
	
	ListView changeFavTypeList;
	TextView changeFavTypeBackGround;
	int changeFavTypeItemHeight;
	int popFavTypeChangeWidth;
	int whole;
	View inner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.favorite, container, false);
		init();

		return view;
	}

	@Override
	public void onBeCurrent() {
		super.onBeCurrent();
		// Catches up on a reload that was skipped because the fragment was not visible.
		getData();
	}

	protected void init() {
		super.init();
		titleBarMenu = (TextView) activity.findViewById(R.id.titleBarMenu);
		for (int i = 0; i < BUTTONS; i++) {
			buttons[i] = (RadioButton) view.findViewById(radioId[i]);
		}

		loading = view.findViewById(R.id.loading);
		loadingImage = (ImageView) view.findViewById(R.id.refreshingImage);

		// Captured before any background change so that switchRadioButton can restore these
		// metrics.
		buttonPadding = buttons[0].getPaddingLeft();
		buttonTextSize = buttons[0].getTextSize();
		((RadioGroup) view.findViewById(R.id.switchInfoType))
		.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setCheckedItem(checkedId);
			}
		});

		infList = (ListView) view.findViewById(R.id.inf_list);
		adapters[0] = new FavoriteNoticeAdapter(activity);
		adapters[1] = new FavoriteResultAdapter(activity);
		adapters[2] = new FavoriteProjectAdapter(activity);
		infList.setAdapter(adapters[0]);
		for (int i = 0; i < adapters.length; i++) {
			// The fragment takes long presses on rows of every tab and is told when an item is
			// removed.
			adapters[i].setOnLongClickListener(this);
			adapters[i].setOnItemRemoveListener(this);
		}
		listDataChanged();
	}
	
	public void listDataChanged() {
		for (int i = 0; i < needGetData.length; i++) {
			needGetData[i] = true;
		}
		getData();
	}


	private void getData() {
		// Skips the load when the shown tab is fresh, the fragment is hidden or init has not
		// finished.
		if (needGetData[checkedIndex] & isVisible && inited) {
			loading();
			// After 500 ms the filter is applied, the adapter refreshed and a message sent that
			// ends the loading state. checkedIndex is read when the runnable runs, so a tab switch
			// during the delay loads the new tab.
			handler.postDelayed(new Runnable() {
				public void run() {
					adapters[checkedIndex].setFavType(typeFilter);
					adapters[checkedIndex].notifyDataSetChanged();
					handler.sendEmptyMessage(0);
				}
			}, 500);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loaded();
			super.handleMessage(msg);
		}
	};

	private void loading() {
		infList.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		loadingImage.setAnimation(MyAnimation.getLoadingAnimation(activity));
	}

	private void loaded() {
		loadingImage.clearAnimation();
		loading.setVisibility(View.GONE);
		infList.setVisibility(View.VISIBLE);
		// Marks the tab shown now as fresh; revisiting it skips the reload until listDataChanged
		// runs.
		needGetData[checkedIndex] = false;
	}

	private void getCheckedIndex(int checkedId) {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].getId() == checkedId) {
				checkedIndex = i;
				break;
			}
		}
	}

	/**
	 * The index must be updated first, since both the styling and the adapter swap read it.
	 */
	private void setCheckedItem(int checkedId) {
		getCheckedIndex(checkedId);
		switchRadioButton();
		setAdapter();
	}

	private void setAdapter() {
		infList.setAdapter(adapters[checkedIndex]);
		getData();
	}

	private void switchRadioButton() {
		int drawableId;
		// Button 0 gets the left-edge background, 2 the right-edge one and 1 the middle one, each
		// in its checked form for the shown tab.
		for (int i = 0; i < BUTTONS; i++) {
			switch(i) {
			case 0:
				drawableId = i == checkedIndex ? R.drawable.top_tool_bar_left_checked : R.drawable.top_tool_bar_left;
				break;
			case 2:
				drawableId = i == checkedIndex ? R.drawable.top_tool_bar_right_checked : R.drawable.top_tool_bar_right;
				break;
			default:
				drawableId = i == checkedIndex ? R.drawable.top_tool_bar_mid_checked : R.drawable.top_tool_bar_mid;
			}

			buttons[i].setBackground(getResources().getDrawable(drawableId));
			buttons[i].setTextColor(Color.parseColor(i == checkedIndex ? "#216ACC" : "#FFFFFF"));
			// Pixels, because getTextSize returned pixels.
			buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
			// A new background drawable can replace a view's padding, so the saved padding is set
			// again.
			buttons[i].setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
		}
	}

	@Override
	public void showLeftMenu(View v) {
		// Built on first use and kept; onActivityResult refreshes its type list.
		if (popFavTypeFilter == null) {
			View view = LayoutInflater.from(activity).inflate(R.layout.fav_type_select, null);
			ListView favTypeList = (ListView) view.findViewById(R.id.favTypeSelector);
			favTypeAdapter = new FavTypeAdapter(activity);
			favTypeList.setAdapter(favTypeAdapter);
			favTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each type item is a Bundle whose "name" goes to the title bar and whose
					// "_id" becomes the filter.
					Bundle b = (Bundle) favTypeAdapter.getItem(position);
					titleBarMenu.setText(b.getString("name"));
					typeFilter = b.getString("_id");
					listDataChanged();
					popFavTypeFilter.dismiss();
				}
			});
			popFavTypeFilter = new PopupWindow(view, dp1 * 150, ViewGroup.LayoutParams.WRAP_CONTENT);
			popFavTypeFilter.setOutsideTouchable(true);
			popFavTypeFilter.setFocusable(true);
			popFavTypeFilter.setBackgroundDrawable(new ColorDrawable());
		}
		popFavTypeFilter.showAsDropDown(v, dp1 * 5, 0);

	}

	/**
	 * Shows a popup beside the long-pressed row v that lists the types to move it to, plus a
	 * cancel-favorite row.
	 */
	private void changeFavType(final View v) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		if (popFavTypeChange == null) {
			popFavTypeChangeWidth = dp1 * 150;
			whole = DisplayUtils.getDisplayMetrics(activity).heightPixels;
			View view = inflater.inflate(R.layout.fav_type_change, null);
			TextView itemView = (TextView) inflater.inflate(R.layout.fav_type_change_item, null);
			inner = view.findViewById(R.id.favTypeChangeInner);
			changeFavTypeList = (ListView) view.findViewById(R.id.favTypeList);
			// Example: text size 42.0 px, dp1 3 and divider 2 give 42 + 60 + 2 = 104.
			changeFavTypeItemHeight = Math.round(itemView.getTextSize()) + dp1 * 20 + changeFavTypeList.getDividerHeight();
			changeFavTypeBackGround = (TextView) view.findViewById(R.id.background);
			cancelFav = view.findViewById(R.id.cancel_fav);
			favTypeChangeAdapter = new FavTypeChangeAdapter(activity);
			changeFavTypeList.setAdapter(favTypeChangeAdapter);
			popFavTypeChange = new PopupWindow(view, popFavTypeChangeWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			popFavTypeChange.setOutsideTouchable(true);
			popFavTypeChange.setFocusable(true);
			popFavTypeChange.setBackgroundDrawable(new ColorDrawable());
		}
		// The popup is reused, but these listeners capture the current row v, so they are replaced
		// on every call. Dismissal undoes the highlight from onLongClick.
		popFavTypeChange.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				v.setBackgroundColor(Color.WHITE);
			}
		});
		changeFavTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's tag under R.id.tag_object must hold its position as an Integer.
				int pos = (Integer) v.getTag(R.id.tag_object);
				adapters[checkedIndex].changeType(pos, 
						((Bundle) favTypeChangeAdapter.getItem(position)).getString("_id"));
				popFavTypeChange.dismiss();
			}
		});

		cancelFav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v1) {
				int pos = (Integer) v.getTag(R.id.tag_object);
				// Removal goes through the adapter's confirmation, and onItemRemoved then
				// dismisses this popup.
				adapters[checkedIndex].confirmRemoveItem(v, "确定取消收藏?", pos);
			}
		});
		
		final int count = favTypeChangeAdapter.getCount(); 
		ViewGroup.LayoutParams listLP = changeFavTypeList.getLayoutParams();
		// More than three types makes the list scroll within three rows; fewer take their own
		// height. Setting the params each time measures the list for the current types.
		listLP.height = count > 3 ? changeFavTypeItemHeight * 3 : ViewGroup.LayoutParams.WRAP_CONTENT;
		changeFavTypeList.setLayoutParams(listLP);
		// Sized for the list's rows (three at most) and the cancel row, plus 15 dp. Example: three
		// or more types, item 104, dp1 3 gives 416 + 45 = 461.
		int height = Math.round(changeFavTypeItemHeight * (Math.min(count, 3) + 1)) + dp1 * 15;
		
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		int bottom = loc[1] + v.getHeight();
		
		// Open above the item when the popup would run past the bottom of the screen
		int yOffset;
		FrameLayout.LayoutParams backgroundLP = (FrameLayout.LayoutParams) changeFavTypeBackGround.getLayoutParams();
		FrameLayout.LayoutParams innerLP = (FrameLayout.LayoutParams) inner.getLayoutParams();
		// Example, dp1 3, a row 150 tall and height 461: opening above gives -150 - 461 + 30 =
		// -581, so the popup's bottom lands 10 dp below the row's top. Opening below gives -30,
		// which overlaps the row by 10 dp.
		if (bottom + height > whole) {
			// Opening above puts the background's 10-dp margin at its bottom and drops inner's
			// bottom margin; opening below mirrors both to the top.
			backgroundLP.setMargins(0, 0, 0, dp1 * 10);
			innerLP.setMargins(dp1, dp1, dp1, 0);
			yOffset = 0 - v.getHeight() - height + dp1 * 10;
		}
		else {
			backgroundLP.setMargins(0, dp1 * 10, 0, 0);
			innerLP.setMargins(dp1, 0, dp1, dp1);
			yOffset = 0 - dp1 * 10;
		}
		changeFavTypeBackGround.setLayoutParams(backgroundLP);
		inner.setLayoutParams(innerLP);
		
		// The x offset counts from the row's left edge. Example: width 1080, dp1 3 gives 1080 - 60
		// - 450 = 570, so a row starting at the screen's left leaves the popup 20 dp from the
		// right edge.
		popFavTypeChange.showAsDropDown(v, DisplayUtils.getDisplayMetrics(activity).widthPixels - dp1 * 20 - popFavTypeChangeWidth, yOffset);

	}

	@Override
	public void showRightMenu(View v) {
		Intent intent = new Intent(activity, FavTypeEditActivity.class);
		startActivityForResult(intent, 0);
		activity.overridePendingTransition(R.anim.slide_in_top, R.anim.no_anim);
	}
	
	public static final int CHANGED = 3;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			boolean dataChanged = data.getBooleanExtra("dataChanged", false);
			
			if (dataChanged) {
				if (favTypeAdapter != null) {
					favTypeAdapter.notifyDataSetChanged();
				}
				
				if (favTypeChangeAdapter != null) {
					favTypeChangeAdapter.notifyDataSetChanged();
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onLongClick(View v) {
		// The highlight stays until the change-type popup is dismissed.
		v.setBackgroundColor(Color.parseColor("#FFFFE0"));
		changeFavType(v);
		return true;
	}

	/**
	 * Covers a removal made before the popup was ever built.
	 */
	public void onItemRemoved() {
		if (popFavTypeChange != null) {
			popFavTypeChange.dismiss();
		}
	}
	
}
