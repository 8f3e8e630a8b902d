/*
 * Runs the home-page carousel: start stores the image names or fallback resource ids, builds the
 * dots, and begins a handler loop that advances the selection every interval. With two or more
 * images the adapter reports an endless count and maps positions by modulo, so paging never
 * reaches an end. Each image loads on a background thread and is shown on the main thread only if
 * its view still wants that name.
 */
package com.renlalio.cloudlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlalio.cloudlib.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页的轮播图: 按间隔自动翻页，下方的圆点标出当前页。
 * 图片以网址给出时下载到推荐图片目录（以网址中的文件名保存），以文件名给出时从该目录读取。
 */
@SuppressWarnings("deprecation")
public class DynamicGallery extends Gallery {

	/**
	 * Names take precedence over imageResIds whenever the list is non-empty.
	 */
	private List<String> images = new ArrayList<String>();
	private int[] imageResIds;
	private LinearLayout dotLayout;
	private int dotFocused, dotNormal;
	private int interval;
	private YFGalleryOnItemClickListener yfListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Reposts itself after each run, so it keeps running until start or onDetachedFromWindow
	 * removes it; with fewer than two images it ticks without moving.
	 */
	private final Runnable turnPage = new Runnable() {
		@Override
		public void run() {
			if (getImageSize() > 1) {
				setSelection(getSelectedItemPosition() + 1, true);
			}
			handler.postDelayed(this, interval);
		}
	};

	public DynamicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showDot(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions run past the image count because the adapter is endless: position 7 of
				// 3 images reports index 1.
				if (yfListener != null && getImageSize() > 0)
					yfListener.onItemClick(position % getImageSize());
			}
		});
	}

	/**
	 * @param imageNames 图片网址或推荐目录下的文件名
	 * @param imageResIds 没有图片名时使用的本地图片资源
	 * @param dotCount 圆点个数
	 * @param intervalMs 自动翻页的间隔
	 */
	public void start(Context context, List<String> imageNames, int[] imageResIds, int dotCount, int intervalMs,
			LinearLayout dotLayout, int dotFocusedRes, int dotNormalRes) {
		// The caller's list is kept, not copied, so later changes to it show up in getImageSize.
		this.images = imageNames == null ? new ArrayList<String>() : imageNames;
		this.imageResIds = imageResIds;
		this.interval = intervalMs;
		this.dotLayout = dotLayout;
		this.dotFocused = dotFocusedRes;
		this.dotNormal = dotNormalRes;
		if (dotLayout != null) {
			// Old dots are removed so a second call to start adds no duplicates. The dot count is
			// separate from the image count.
			dotLayout.removeAllViews();
			for (int i = 0; i < dotCount; i++) {
				ImageView dot = new ImageView(context);
				dot.setImageResource(dotNormal);
				dot.setPadding(4, 4, 4, 4);
				dotLayout.addView(dot);
			}
		}
		setAdapter(new ImageAdapter());
		// Removing the old task first keeps two page-turn loops from running together.
		handler.removeCallbacks(turnPage);
		handler.postDelayed(turnPage, interval);
	}

	public int getImageSize() {
		if (images.size() > 0)
			return images.size();
		return imageResIds == null ? 0 : imageResIds.length;
	}

	public void setYFOnItemClickListener(YFGalleryOnItemClickListener listener) {
		this.yfListener = listener;
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(turnPage);
		super.onDetachedFromWindow();
	}

	private void showDot(int position) {
		if (dotLayout == null || dotLayout.getChildCount() == 0)
			return;
		// For example, position 5 with 3 dots lights the third dot.
		int cur = position % dotLayout.getChildCount();
		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			((ImageView) dotLayout.getChildAt(i)).setImageResource(i == cur ? dotFocused : dotNormal);
		}
	}

	private void loadImage(final ImageView iv, final String name) {
		final boolean remote = name.startsWith("http://") || name.startsWith("https://");
		// The file is named after the text past the last '/', so URLs ending in the same name
		// share one cached file.
		final File file = new File(FileUtil.getCuurentUserRemmendPath(), name.substring(name.lastIndexOf('/') + 1));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Downloads only when nothing is cached. Writing to a .tmp file and renaming
					// it keeps a partial download from being read as a complete image.
					if (remote && !file.exists()) {
						file.getParentFile().mkdirs();
						InputStream in = new URL(name).openStream();
						File tmp = new File(file.getPath() + ".tmp");
						OutputStream out = new FileOutputStream(tmp);
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) > 0)
							out.write(buf, 0, n);
						out.close();
						in.close();
						tmp.renameTo(file);
					}
					final Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (bm != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The tag check drops the bitmap if the recycled view now shows
								// another name.
								if (name.equals(iv.getTag()))
									iv.setImageBitmap(bm);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Integer.MAX_VALUE lets the gallery scroll forward without end; a single image gives
			// 1 item and no scrolling.
			return getImageSize() > 1 ? Integer.MAX_VALUE : getImageSize();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
			iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			int index = position % getImageSize();
			if (images.size() > 0) {
				String name = images.get(index);
				iv.setTag(name);
				// Clears a recycled view's old picture until the new one arrives.
				iv.setImageDrawable(null);
				loadImage(iv, name);
			} else {
				iv.setImageResource(imageResIds[index]);
			}
			return iv;
		}
	}

	public static interface YFGalleryOnItemClickListener {
		public void onItemClick(int curIndex);
	}
}
