/*
 * Gives subclasses a header, a progress bar, a title indicator and a pager, all wired up, plus a
 * fragment list built once in onCreate. The pager adapter reads that list directly. Fragments and
 * titles are added in step, so index i of each names the same page. Every page selection,
 * including the first one forced in onCreate, stores its index in config and moves the indicator.
 * Subclasses supply doLoadData.
 */
package com.renlalio.cloudlib.activity.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.cloudlib.view.TitleIndicator;
import com.renlalio.common.YFConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 页签+翻页的客户管理界面: 临时、量房、设计、生产四页（CLIENT_STAGE 小于 3 时没有临时页，不为 4 时没有生产页）。
 * 当前页记在配置项 mCurrentTab 中，启动时翻到 extra "tab" 给出的页
 */
public abstract class IndicatorFragmentActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	protected Header header;
	protected View task_progressbar;
	protected TitleIndicator mIndicator;
	protected ViewPager mPager;
	protected boolean produced;
	protected List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);
		header = (Header) findViewById(R.id.header);
		task_progressbar = findViewById(R.id.task_progressbar);
		mIndicator = (TitleIndicator) findViewById(R.id.pagerindicator);
		mPager = (ViewPager) findViewById(R.id.pager);

		// A missing setting defaults to 4, which gives all four pages. Stage 2 gives only scale
		// and design; stage 3 adds temp in front.
		int nStage = YFConfig.instance().getInt("CLIENT_STAGE", 4);
		// Kept so subclasses can tell whether the produce page exists.
		produced = nStage == 4;
		List<String> titles = new ArrayList<String>();
		if (nStage >= 3) {
			fragments.add(new FragmentTemp());
			titles.add(getString(R.string.task_tab_temp));
		}
		fragments.add(new FragmentScale());
		titles.add(getString(R.string.task_tab_scale));
		fragments.add(new FragmentDesign());
		titles.add(getString(R.string.task_tab_design));
		if (produced) {
			fragments.add(new FragmentProduce());
			titles.add(getString(R.string.task_tab_produce));
		}

		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		// A limit equal to the page count keeps every page alive once it is created, so switching
		// tabs does not rebuild fragments.
		mPager.setOffscreenPageLimit(fragments.size());
		mPager.addOnPageChangeListener(this);
		mIndicator.init(titles, mPager);

		// The "tab" extra is an index into the pages built here, so its meaning shifts with the
		// stage: 0 is temp at stage 3 or 4 but scale below 3.
		int tab = getIntent().getIntExtra("tab", 0);
		// An index out of range falls back to the first page. For example, tab 3 with only scale
		// and design (size 2) becomes 0.
		if (tab < 0 || tab >= fragments.size())
			tab = 0;
		mPager.setCurrentItem(tab);
		// Called directly so the start page is stored and shown even when setCurrentItem reports
		// no change, as it does for tab 0.
		onPageSelected(tab);
	}

	/** 载入各页的数据 */
	public abstract void doLoadData();

	@Override
	public void onPageSelected(int position) {
		// The index is written on every selection, so the config value always holds the last page
		// shown.
		YFConfig.instance().putInt("mCurrentTab", position);
		mIndicator.onSwitched(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
