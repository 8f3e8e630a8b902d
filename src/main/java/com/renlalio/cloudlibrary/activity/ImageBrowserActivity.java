/*
 * Reads the image list from the intent and turns local paths into file URIs. It then pages through
 * the images, and the FragmentStatePagerAdapter creates one ImageDetailFragment per position. A
 * page-change listener keeps the "n/total" label current.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renlalio.cloudlibrary.fragment.ImageDetailFragment;
import com.renlalio.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the images of the "images" extra (addresses or local paths), one
 * ImageDetailFragment per page, with the page number shown.
 */
public class ImageBrowserActivity extends BaseActivity {

	private ViewPager pager;
	private TextView indexText;
	private List<String> images = new ArrayList<String>();

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_image_browser);
		pager = (ViewPager) findViewById(R.id.image_browser_pager);
		indexText = (TextView) findViewById(R.id.image_browser_index);
	}

	@Override
	protected void handleIntent(Intent intent) {
		super.handleIntent(intent);
		// When the extra is missing the list stays empty, which gives zero pages and an empty
		// label.
		List<String> extra = (List<String>) getIntent().getSerializableExtra("images");
		if (extra != null) {
			for (String image : extra) {
				// a bare path is a local file
				images.add(image.startsWith("/") ? "file://" + image : image);
			}
		}
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Fragment getItem(int position) {
				return ImageDetailFragment.newInstance(images.get(position));
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// onPageSelected does not fire for the first page, so its label is set here.
		showIndex(0);
	}

	private void showIndex(int position) {
		// The label is 1-based: position 0 of 5 images shows "1/5"; with no images it shows
		// nothing.
		indexText.setText(images.size() == 0 ? "" : (position + 1) + "/" + images.size());
	}
}
