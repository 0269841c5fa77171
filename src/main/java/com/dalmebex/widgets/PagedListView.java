/*
 * Adds paging to a ListView: tapping the footer's load-more text moves to the next page, and a
 * pull-down on the header moves back one page, each reported to OnPageChangeListener. Callers call
 * waitForData to show a spinner and then update the adapter, whose data-set-changed callback hides
 * the spinner and decides which ends stay. Scroll and touch callbacks drive the pull state, and a
 * worker thread with a handler shrinks the header after release.
 */
package com.dalmebex.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalmebex.R;
import com.dalmebex.adapters.MyBaseAdapter;
import com.dalmebex.misc.MyAnimation;

public class PagedListView implements AbsListView.OnScrollListener, View.OnTouchListener, View.OnClickListener {

	public interface OnPageChangeListener {
		void onPageChange(int page);
	}
	
	/**
	 * The first four are pull states; LOADING_VIEW_HEIGHT is the header bottom, in pixels, at
	 * which a pull counts as past the threshold.
	 */
	private static final int 
	NONE_PULL_REFRESH	= 0,
	ENTER_PULL_REFRESH	= 1,
	OVER_PULL_REFRESH	= 2,
	EXIT_PULL_REFRESH	= 3,
	LOADING_VIEW_HEIGHT = 100,
	DEFAULT_ROWS_PER_PAGE  = 40;

	Context context;
	ListView listView;
	MyBaseAdapter adapter;
	OnPageChangeListener onPageChangedListener;

	View footView, headerView;

	View loadingPanel, loadingPanelFoot;
	View loadingImage, loadingImageFoot;
	View loadMoreTextFoot;
	private int currentScrollState;
	private float downY;
	private float moveY;
	private int pullRefreshState = NONE_PULL_REFRESH;

	/**
	 * page is the current page and lastPage holds the page before the last change, so lastPage <
	 * page means the footer is loading and otherwise the header is.
	 */
	int page = 1;
	int lastPage = 1;
	int rowsPerPage = DEFAULT_ROWS_PER_PAGE;
	private boolean hasError;

	private MyBaseAdapter.OnDataSetChangedListener onDataSetChangedListener =
			new MyBaseAdapter.OnDataSetChangedListener() {
		@Override
		public void onDataSetChanged() {
			// restore footView or headerView
			if (lastPage < page) {
				restoreFootView();
			} else {
				restoreHeaderView();
			}
			
			// footView show/hide logic
			if (hasError) {
				removeHeaderView();
				removeFootView();
				hasError = false;
				
			} else if (adapter.getCount() < rowsPerPage) {
				// A page shorter than rowsPerPage is treated as the last one, so the footer is
				// hidden, and on page 1 the header is removed too; with 40 per page and 25 rows,
				// no footer appears.
				removeFootView();
				// headerView show/hide logic
				if (page == 1) {
					removeHeaderView();
				}
			} else {
				addFootView();
			}
		}
	};

	public PagedListView(ListView listView) {
		this.listView = listView;
		this.context = listView.getContext();
		
		init();
	}

	public void setOnPageChangedListener(OnPageChangeListener listener) {
		onPageChangedListener = listener;
	}
	
	public void setAdapter(MyBaseAdapter adapter) {
		this.adapter = adapter;
		adapter.setOnDataSetChangedListener(onDataSetChangedListener);
		listView.setAdapter(adapter);
	}
	
	public void setRowsPerPage(int rowsPerPage) {
		this.rowsPerPage = rowsPerPage;
	}

	private void init() {
		LayoutInflater li = LayoutInflater.from(context);
		
		footView = li.inflate(R.layout.loading_foot_view, null);
		loadingImageFoot = footView.findViewById(R.id.refreshingImage);
		loadingPanelFoot = footView.findViewById(R.id.refreshingPanelBottom);
		loadMoreTextFoot = footView.findViewById(R.id.loadMoreTextFoot);
		loadMoreTextFoot.setOnClickListener(this);

		headerView = li.inflate(R.layout.loading_header_view, null);
		loadingPanel = headerView.findViewById(R.id.refreshingPanel);
		loadingImage = headerView.findViewById(R.id.refreshingImage);
		// Attached now, the header is position 0 and the first row is position 1, which the
		// setSelection(1) calls rely on.
		addHeaderView();

		listView.setOnScrollListener(this);
		listView.setOnTouchListener(this);
	}
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		currentScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// During a finger drag at the top with the header partly shown (bottom between 0 and 100
		// pixels), the state becomes ENTER; EXIT is left alone so a running refresh is not
		// restarted.
		if (currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				&& firstVisibleItem == 0
				&& headerView.getBottom() >= 0
				&& headerView.getBottom() < LOADING_VIEW_HEIGHT) {
			
			if (pullRefreshState == NONE_PULL_REFRESH
					|| pullRefreshState == OVER_PULL_REFRESH) {
				pullRefreshState = ENTER_PULL_REFRESH;
			}
			
		} else if (currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				&& firstVisibleItem == 0
				&& headerView.getBottom() >= LOADING_VIEW_HEIGHT) {
			
			// Past the threshold the state becomes OVER, and downY is set to the latest move
			// position, so header padding grows from zero from here on.
			if (pullRefreshState == ENTER_PULL_REFRESH
					|| pullRefreshState == NONE_PULL_REFRESH) {
				pullRefreshState = OVER_PULL_REFRESH;
				downY = moveY;
			}
			
		} else if (currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				&& firstVisibleItem != 0) {
			
			if (pullRefreshState == ENTER_PULL_REFRESH) {
				pullRefreshState = NONE_PULL_REFRESH;
			}
			
		} else if (currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
				&& firstVisibleItem == 0
				&& pullRefreshState == NONE_PULL_REFRESH) {
			
			// A fling that reaches the top without a pull skips past the header to the first row.
			listView.setSelection(1);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {

		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downY = motionEvent.getY();
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				moveY = motionEvent.getY();
	
				if (pullRefreshState == OVER_PULL_REFRESH) {
					// Padding is a third of the drag past the threshold, so 300 pixels of drag
					// gives 100 pixels of padding.
					headerView.setPadding(0, (int)(moveY - downY)/3, 0, 0);
				}
	
				break;
			}
	
			case MotionEvent.ACTION_UP: {
	
				if (pullRefreshState == OVER_PULL_REFRESH
						|| pullRefreshState == ENTER_PULL_REFRESH) {
	
					// A worker thread posts shrink requests every 5 ms until the padding is at or
					// below 1, then asks the handler to refresh (OVER) or just restore (ENTER).
					new Thread() {
						@Override
						public void run() {
							while (headerView.getPaddingTop() > 1) {
								Message message = handler.obtainMessage();
								message.what = 0;
								handler.sendMessage(message);
								try {
									sleep(5);
								} catch (Exception exception) {
								}
							}
	
							Message message = handler.obtainMessage();
							if (pullRefreshState == OVER_PULL_REFRESH) {
								message.what = 1;
							} else {
								message.what = 2;
							}
							handler.sendMessage(message);
						}
					}.start();
				}
			}
		}

		return false;
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
				case 0: {
					// Each step keeps 75% of the padding, truncated: 100, 75, 56, 42, 31 and so on
					// down to 1.
					headerView.setPadding(0, (int)(headerView.getPaddingTop()*0.75f), 0, 0);
					break;
				}
	
				case 1: {
					// lastPage takes the old page and page drops by one; EXIT blocks further pull
					// transitions until restoreHeaderView resets the state.
					lastPage = page--;
					pullRefreshState = EXIT_PULL_REFRESH;
					pageChanged();
					break;
				}
	
				case 2: {
					restoreHeaderView();
					break;
				}
			}
			super.handleMessage(message);
		}
	};
	
	public void waitForData() {
		// show headerView or footView
		if (lastPage < page) {
			showFootViewLoading();
		} else {
			showHeaderViewLoading();
		}
	}
	
	private void addFootView() {
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footView);
		}
		
		footView.setVisibility(View.VISIBLE);
	}
	
	private void addHeaderView() {
		if (listView.getHeaderViewsCount() == 0) {
			listView.addHeaderView(headerView);
		}
		
		headerView.setVisibility(View.VISIBLE);
	}

	private void removeFootView() {
		footView.setVisibility(View.GONE);
		loadingImageFoot.clearAnimation();
		loadingPanelFoot.setVisibility(View.GONE);
		loadMoreTextFoot.setVisibility(View.VISIBLE);
	}

	private void removeHeaderView() {
		listView.removeHeaderView(headerView);
		setListViewSelection(0);
	}

	public void showHeaderViewLoading() {
		addHeaderView();
		setListViewSelection(0);
		loadingPanel.setVisibility(View.VISIBLE);
		loadingImage.setAnimation(MyAnimation.getLoadingAnimation(context));
	}
	
	private void setListViewSelection(final int position) {
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(position);
			}
		});
	}

	private void restoreHeaderView() {
		loadingImage.clearAnimation();
		loadingPanel.setVisibility(View.GONE);
		headerView.setPadding(0, 0, 0, 0);
		setListViewSelection(1);
		pullRefreshState = NONE_PULL_REFRESH;
	}
	
	private void showFootViewLoading() {
		addFootView();
		loadMoreTextFoot.setVisibility(View.GONE);
		loadingImageFoot.setAnimation(MyAnimation.getLoadingAnimation(context));
		loadingPanelFoot.setVisibility(View.VISIBLE);
	}
	
	private void restoreFootView() {
		setListViewSelection(1);
		loadingImageFoot.clearAnimation();
		loadingPanelFoot.setVisibility(View.GONE);
		loadMoreTextFoot.setVisibility(View.VISIBLE);
	}
	
	public void notifyError() {
		hasError = true;
		adapter.notifyDataSetChanged();
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	
	private void pageChanged() {
		// A pull on page 1 gives page 0, which is clamped back to 1, so the listener is asked to
		// reload page 1.
		if (page == 0) {
			page = 1;
		}
		onPageChangedListener.onPageChange(page);
	}
	
	public int getCurrentPage() {
		return page;
	}
	
	public void onClick(View view) {
		// lastPage keeps the old page, for example 1, while page becomes 2, so waitForData then
		// shows the footer spinner.
		lastPage = page++;
		pageChanged();
	}

}
