/*
 * Adds pull-to-refresh and pull-up-to-load-more to an expandable list, using an XListViewHeader as
 * its first header row and an XListViewFooter as a footer row. onTouchEvent turns vertical drags
 * into header height at the top or footer bottom margin at the end, each divided by OFFSET_RATIO.
 * On release it decides whether to start a refresh or a load through OnRefreshLoadListener. A
 * shared Scroller then animates the header or footer back, and scrollTarget tells computeScroll
 * which one to drive. The list listens to its own scroll events, forwards them to the listener
 * given through setOnScrollListener, and keeps totalItemCount for the bottom check; callers end
 * work with stopRefresh and stopLoadMore.
 */
package com.renlalio.cloudlibrary.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.renlalio.res.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class XExpandableListView extends ExpandableListView implements
		AbsListView.OnScrollListener {

	/**
	 * Raw Y of the previous touch event; -1 means no gesture is being tracked, so the next event
	 * seeds it before any delta is taken.
	 */
	private float lastTouchY = -1;

	// drag distance is divided by this to give a resistance feel
	private final static float OFFSET_RATIO = 1.8f;

	private Scroller scroller;

	private OnScrollListener scrollListener;

	private OnRefreshLoadListener refreshListener;

	private boolean pullLoadEnabled;

	private boolean pullRefreshEnabled = true;

	/**
	 * True from startLoadMore until stopLoadMore or re-enabling loading; while set, footer drags
	 * no longer switch between normal and ready.
	 */
	private boolean loadingMore;

	private XListViewFooter footerView;

	private XListViewHeader headerView;

	private RelativeLayout headerContent;
	private TextView headerTime;
	/**
	 * Height of the header content once laid out; dragging the header past it arms a refresh, and
	 * while refreshing the header settles back to it.
	 */
	private int headerHeight;

	/**
	 * Set on release when a refresh starts and cleared by stopRefresh; while set, dragging does
	 * not change the header state.
	 */
	private boolean refreshing = false;

	private boolean footerAdded = false;

	/**
	 * Item count last reported by onScroll, header and footer rows included; used to tell when the
	 * last row is visible.
	 */
	private int totalItemCount;

	private final static int SCROLL_TO_HEADER = 0;

	private final static int SCROLL_TO_FOOTER = 1;

	private final static int SCROLL_DURATION = 400;

	/**
	 * Footer bottom margin, in pixels, that must be exceeded for a release to start loading more.
	 */
	private final static int FOOTER_TRIGGER_HEIGHT = 50;

	/**
	 * SCROLL_TO_HEADER or SCROLL_TO_FOOTER; selects which view computeScroll updates from the
	 * shared scroller.
	 */
	private int scrollTarget;

	public XExpandableListView(Context context) {
		super(context);
		initView(context);
	}

	public XExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// The list is its own scroll listener; the overridden setOnScrollListener only stores
		// outside listeners, which then receive the forwarded calls.
		super.setOnScrollListener(this);

		headerView = new XListViewHeader(context);
		headerContent = (RelativeLayout) headerView
				.findViewById(R.id.xlistview_header_content);
		headerTime = (TextView) headerView
				.findViewById(R.id.xlistview_header_time);

		addHeaderView(headerView);

		footerView = new XListViewFooter(context);

		// the header content height is only known after the first layout pass
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// Removed after the first call, so the content height is read only once.
						headerHeight = headerContent.getHeight();
						getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
					}
				});

	}

	@Override
	public void setAdapter(ListAdapter adapter) {

		// The flag keeps the footer from being added twice when an adapter is set again through
		// either overload.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;

		// Only the content is hidden; the header can still be dragged open, but no refresh is
		// armed because the drag and release code test pullRefreshEnabled.
		if (!pullRefreshEnabled) {
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		if (!pullLoadEnabled) {
			// Collapsing sets the footer content height to zero, so it takes no room, and clicks
			// no longer load.
			footerView.collapse();
			footerView.setOnClickListener(null);
		} else {
			loadingMore = false;
			footerView.expand();
			footerView.setState(XListViewFooter.STATE_NORMAL);
			footerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void stopRefresh() {
		if (refreshing == true) {
			refreshing = false;
			// With refreshing now false, resetHeaderHeight animates the header all the way to
			// zero.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (loadingMore == true) {
			loadingMore = false;
			footerView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void setRefreshTime(long time) {
		// Formats milliseconds since the epoch as two-digit year, month, day, hour and minute in
		// the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm");
		headerTime.setText(sdf.format(new Date(time)));
	}

	private void notifyHeaderScrolled() {
		// Only scroll listeners that also implement HeaderScrollListener hear about header height
		// changes.
		if (scrollListener instanceof HeaderScrollListener) {
			((HeaderScrollListener) scrollListener).onHeaderScroll(this);
		}
	}

	private void updateHeaderHeight(float delta) {
		// delta is already scaled by OFFSET_RATIO; setVisiableHeight clamps the sum at zero, so
		// dragging up can only close the header.
		headerView.setVisiableHeight((int) delta
				+ headerView.getVisiableHeight());

		if (pullRefreshEnabled && !refreshing) {
			if (headerView.getVisiableHeight() > headerHeight) {
				headerView.setState(XListViewHeader.STATE_READY);
			} else {
				headerView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		// Keeps the list at its first row so the growing header stays in view.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = headerView.getVisiableHeight();
		if (height == 0)
			return;
		// A refreshing header that is no taller than its content is left where it is.
		if (refreshing && height <= headerHeight)
			return;
		int finalHeight = 0;
		// Example: content height 60 and visible height 100 while refreshing scrolls from 100 by
		// -40 to 60; when not refreshing it scrolls by -100 to 0.
		if (refreshing && height > headerHeight) {
			finalHeight = headerHeight;
		}

		scrollTarget = SCROLL_TO_HEADER;
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterMargin(float delta) {
		int bottomMargin = footerView.getBottomMargin();
		bottomMargin += (int) delta;

		if (pullLoadEnabled && !loadingMore) {
			if (bottomMargin > FOOTER_TRIGGER_HEIGHT) {
				footerView.setState(XListViewFooter.STATE_READY);
			} else {
				footerView.setState(XListViewFooter.STATE_NORMAL);
			}
		}

		// setBottomMargin ignores negative values, so with margin 5 and delta -10 the margin stays
		// at 5.
		footerView.setBottomMargin(bottomMargin);
	}

	private void resetFooterMargin() {
		int bottomMargin = footerView.getBottomMargin();
		if (bottomMargin > 0) {
			scrollTarget = SCROLL_TO_FOOTER;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin,
					SCROLL_DURATION);
			invalidate();
		}
	}

	/**
	 * Reached on a release past the trigger or a footer click; the footer shows progress until
	 * stopLoadMore.
	 */
	private void startLoadMore() {
		loadingMore = true;
		footerView.setState(XListViewFooter.STATE_LOADING);
		if (refreshListener != null) {
			refreshListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the position when this view did not see the down event.
		if (lastTouchY == -1) {
			lastTouchY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a 90 px drag down at the top grows the header by 50 px.
			final float deltaY = ev.getRawY() - lastTouchY;
			lastTouchY = ev.getRawY();
			// The header takes the drag when the first row is visible and the header is open or
			// the finger moves down; otherwise the footer takes it at the last row when its margin
			// is open or the finger moves up.
			if (getFirstVisiblePosition() == 0
					&& (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
				notifyHeaderScrolled();
			} else if (getLastVisiblePosition() == totalItemCount - 1
					&& (footerView.getBottomMargin() > 0 || deltaY < 0)) {
				// Negated so moving the finger up enlarges the footer margin.
				updateFooterMargin(-deltaY / OFFSET_RATIO);
			}
			break;
		// Any action other than down or move, including up and cancel, ends the gesture.
		default:
			lastTouchY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (pullRefreshEnabled
						&& headerView.getVisiableHeight() > headerHeight) {
					// A refresh starts only if the header was pulled past its content height;
					// resetHeaderHeight then settles it at that height instead of closing it.
					refreshing = true;
					headerView.setState(XListViewHeader.STATE_REFRESHING);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				}
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == totalItemCount - 1) {
				if (pullLoadEnabled
						&& footerView.getBottomMargin() > FOOTER_TRIGGER_HEIGHT) {
					startLoadMore();
				}
				resetFooterMargin();
			}
			break;
		}
		// The parent still handles every event, so ordinary list scrolling goes on alongside the
		// header and footer changes.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Each frame applies the scroller's current value and schedules another draw until the
		// scroll finishes.
		if (scroller.computeScrollOffset()) {
			if (scrollTarget == SCROLL_TO_HEADER) {
				headerView.setVisiableHeight(scroller.getCurrY());
			} else {
				footerView.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyHeaderScrolled();
		}
		super.computeScroll();

	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	public void setXListViewListener(OnRefreshLoadListener l) {
		refreshListener = l;
	}

	/**
	 * Host callbacks: onRefresh after a pull-down release, onLoadMore after a pull-up release or a
	 * footer click.
	 */
	public interface OnRefreshLoadListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * A scroll listener implementing this is also called whenever the header height changes during
	 * a drag or its settle animation.
	 */
	public static interface HeaderScrollListener extends OnScrollListener {
		public void onHeaderScroll(View view);
	}
}
