/*
 * Hosts four fragments in a ViewPager and keeps four tab TextViews, the shown page, and each
 * page's shown or hidden state in step. Tab clicks jump the pager without animation. The
 * page-change listener and handleIntent both go through showPage, which tells the previous page it
 * was hidden and the new one that it is shown. Down touches and the pager's scroll state are
 * forwarded to the current page. When customer data changes, either through a page's callback or
 * after a refresh, the adapter rebuilds all four fragments from CustomerDao and the pager swaps
 * them in.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renlalio.cloudlibrary.businessutil.CustomerUploadUtil;
import com.renlalio.cloudlibrary.dao.CustomerDao;
import com.renlalio.cloudlibrary.fragment.BaseCustomerListFragment;
import com.renlalio.cloudlibrary.fragment.DiscoveryFragment;
import com.renlalio.cloudlibrary.fragment.MeFragment;
import com.renlalio.cloudlibrary.fragment.MeasureFragment;
import com.renlalio.cloudlibrary.fragment.ViewPagerFrament;
import com.renlalio.res.R;

/**
 * Program A's homepage: its four pages (measuring, customers, discovery, me) in a pager with a tab
 * bar. The "currentPage" extra picks the page it opens on.
 */
public class HomepageActivity extends BaseActivity implements ViewPagerFrament.ViewPagerCallback {

	private ViewPager pager;
	private PagesAdapter adapter;
	private TextView[] tabs;
	/**
	 * -1 means no page has been shown yet, so the first showPage always notifies; pageAt(-1)
	 * returns null, so there is then no page to hide.
	 */
	private int shownPage = -1;

	/** Message 0 of CustomerUploadUtil.refreshCustomers: the customers were fetched. */
	private final Handler refreshHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// A what of 0 means success; any other value first shows the failure toast. The pages
			// are rebuilt in both cases.
			if (msg.what == 0) {
				onDataChanged();
			} else {
				showToast(R.string.common_request_failed);
				onDataChanged();
			}
			return true;
		}
	});

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_homepage);
		pager = (ViewPager) findViewById(R.id.home_pager);
		tabs = new TextView[] {(TextView) findViewById(R.id.home_tab_measure),
				(TextView) findViewById(R.id.home_tab_customer),
				(TextView) findViewById(R.id.home_tab_discovery),
				(TextView) findViewById(R.id.home_tab_me)};
		// A limit of four pages on each side keeps all four pages created while the user switches
		// between them.
		pager.setOffscreenPageLimit(tabs.length);
		adapter = new PagesAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		for (int i = 0; i < tabs.length; i++) {
			final int page = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// false jumps straight to the page without the sliding animation.
					pager.setCurrentItem(page, false);
				}
			});
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The current page gets true while the pager is being dragged or is settling, and
				// false once it is idle.
				ViewPagerFrament page = currentPage();
				if (page != null) {
					page.setPagingEnabled(state != ViewPager.SCROLL_STATE_IDLE);
				}
			}
		});
	}

	@Override
	protected void handleIntent(Intent intent) {
		int page = intent.getIntExtra("currentPage", 0);
		// showPage is also called directly because setCurrentItem fires no onPageSelected when the
		// pager is already at that page, for example page 0 at the first launch; showPage's own
		// check stops a double notification when both paths run.
		pager.setCurrentItem(page, false);
		showPage(page);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the intent lets later getIntent calls see the new extras; only an intent that
		// names a page moves the pager, so other new intents keep the current page.
		setIntent(intent);
		if (intent.hasExtra("currentPage")) {
			handleIntent(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewPagerFrament page = currentPage();
		// isAdded skips a page whose fragment is not attached yet.
		if (page != null && page.isAdded()) {
			page.onPageShown();
		}
	}

	private void showPage(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == position);
		}
		// Tab highlighting is refreshed every time, but the hide and show callbacks run only when
		// the page really changes, so a repeated selection does not notify twice.
		if (shownPage == position) {
			return;
		}
		ViewPagerFrament hidden = adapter.pageAt(shownPage);
		if (hidden != null) {
			hidden.onPageHidden();
		}
		shownPage = position;
		ViewPagerFrament shown = adapter.pageAt(position);
		if (shown != null && shown.isAdded()) {
			shown.onPageShown();
		}
	}

	private ViewPagerFrament currentPage() {
		// Null while the adapter is not yet set.
		return adapter == null ? null : adapter.pageAt(pager.getCurrentItem());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the ACTION_DOWN of each gesture goes to the page; the event then continues through
		// normal dispatch unchanged.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			ViewPagerFrament page = currentPage();
			if (page != null && page.isAdded()) {
				page.handleTouchEvent(ev);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Fetches the user's customers from the backend; the pages then show them. */
	public void refreshCustomers() {
		CustomerUploadUtil.refreshCustomers(this, refreshHandler);
	}

	/** A page changed the stored customers: every page is built again from them. */
	@Override
	public void onDataChanged() {
		// Replaces all four fragments with new ones built from the stored customers.
		adapter.reload();
	}

	private static class PagesAdapter extends FragmentStatePagerAdapter {

		private final ViewPagerFrament[] pages = new ViewPagerFrament[4];

		PagesAdapter(FragmentManager fm) {
			// Only the current page's fragment reaches the resumed state; the other pages stay
			// started.
			super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
			reload();
		}

		/**
		 * Reads the recent, temporary and stage customer lists from CustomerDao again on every
		 * call; stages 0, 1 and 2 fill the customer page's three stage lists.
		 */
		void reload() {
			pages[0] = MeasureFragment.newInstance(CustomerDao.getRecentCustomers(true),
					CustomerDao.getRecentCustomers(false));
			pages[1] = BaseCustomerListFragment.newInstance(CustomerDao.getTempCustomers(),
					CustomerDao.getStageCustomers(0), CustomerDao.getStageCustomers(1),
					CustomerDao.getStageCustomers(2));
			pages[2] = DiscoveryFragment.newInstance();
			pages[3] = MeFragment.newInstance();
			notifyDataSetChanged();
		}

		ViewPagerFrament pageAt(int position) {
			// Positions outside 0 to 3, including shownPage's -1, give null instead of throwing.
			return position >= 0 && position < pages.length ? pages[position] : null;
		}

		@Override
		public Fragment getItem(int position) {
			return pages[position];
		}

		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every fragment as gone makes notifyDataSetChanged drop and recreate all
			// pages, so the new instances from reload are shown.
			return PagerAdapter.POSITION_NONE;
		}
	}
}
