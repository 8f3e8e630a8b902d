/*
 * Builds a plain PagerAdapter of inflated intro pages, each labeled with its number and the total
 * through R.string.introduce_page. The start button is shown only on the last page. Pressing it
 * returns RESULT_OK to the caller and finishes this screen.
 */
package com.renlalio.cloudlibrary.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renlalio.res.R;

/**
 * The intro shown at a version's first launch: as many pages as the "count" extra names; the last
 * page's button closes it, and the launch screen goes on.
 */
public class IntroduceActrivity extends BaseActivity {

	private ViewPager pager;
	private Button startButton;
	private int count;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_introduce);
		pager = (ViewPager) findViewById(R.id.intro_pager);
		startButton = (Button) findViewById(R.id.intro_start);
	}

	@Override
	protected void handleIntent(android.content.Intent intent) {
		try {
			// The count arrives as a string. A missing or non-numeric value throws
			// NumberFormatException and gives one page. Zero or a negative number is raised to 1,
			// so "0" also gives one page.
			count = Math.max(1, Integer.parseInt(intent.getStringExtra("count")));
		} catch (NumberFormatException e) {
			count = 1;
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return count;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so a view matches its key only by
				// identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = LayoutInflater.from(IntroduceActrivity.this)
						.inflate(R.layout.item_introduce_page, container, false);
				((TextView) page.findViewById(R.id.intro_page_text))
						.setText(getString(R.string.introduce_page, position + 1, count));
				// The adapter must add the page to the container itself before returning it;
				// destroyItem removes the same view.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// onPageSelected does not fire for the first page, so the button is set for page 0 here;
		// with a count of 1 it is visible at once.
		showStartButton(0);
	}

	@Override
	protected void initListeners() {
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showStartButton(position);
			}
		});
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private void showStartButton(int position) {
		// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
		// between pages.
		startButton.setVisibility(position == count - 1 ? View.VISIBLE : View.INVISIBLE);
	}
}
