package com.renlalio.cloudlibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlalio.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the images of the "images" extra (addresses or local paths), one per page, with
 * the page number shown; a tap closes it.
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
		List<String> extra = (List<String>) getIntent().getSerializableExtra("images");
		if (extra != null) {
			for (String image : extra) {
				// a bare path is a local file
				images.add(image.startsWith("/") ? "file://" + image : image);
			}
		}
		pager.setAdapter(new ImagePagerAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		showIndex(0);
	}

	private void showIndex(int position) {
		indexText.setText(images.size() == 0 ? "" : (position + 1) + "/" + images.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImageBrowserActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView);
			ImageLoader.getInstance().displayImage(images.get(position), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
