/*
 * Shows a list of album images as swipeable pages, each inflated from a layout holding a
 * MatrixImageView and a progress text, with images loaded asynchronously through the shared
 * ImageLoader instance. The pager is the moving listener of every page's image view, and those
 * calls to disablePaging and enablePaging switch a lock that only stops the pager from
 * intercepting touches. The single-tap listener in place when a page is instantiated is passed to
 * that page's image view. Load callbacks reveal the image view and raise it above its siblings,
 * and progress callbacks write a percentage into the page's text.
 */
package com.renlalio.cloudlibrary.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.renlalio.cloudlibrary.businessutil.AlbumManager;
import com.renlalio.common.utils.BitmapUtil;
import com.renlalio.res.R;

import java.util.ArrayList;
import java.util.List;


public class AlbumViewPager extends ViewPager implements MatrixImageView.OnMovingEventListener {

    public static final String TAG = "AlbumViewPager";
    DisplayImageOptions imageOptions = null;
    /**
     * While true, onInterceptTouchEvent returns false, so touches stay with the page's content
     * instead of starting a swipe.
     */
    private boolean pagingLocked = false;
    private MatrixImageView.OnSingleTapListener singleTapListener;
    /**
     * One listener serves every page; the view it receives is the image view that was wrapped in
     * ImageViewAware.
     */
    private ImageLoadingListener loadingListener =  new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            // With no view there is nothing to reveal, so the callback ends.
            if (view == null) {
                return;
            }
            view.setVisibility(View.VISIBLE);
            ViewParent parentView = view.getParent();
            parentView.bringChildToFront(view);
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            // On failure a placeholder drawable replaces the image, and the view is then revealed
            // and raised just as on success.
            Bitmap mBitmap = BitmapUtil.loadBitmap(getContext(), R.drawable.picture_empty);
            ((ImageView) view).setImageBitmap(mBitmap);

            view.setVisibility(View.VISIBLE);
            ViewParent parentView = view.getParent();
            parentView.bringChildToFront(view);
        }
    };
    /**
     * Images are cached in memory only and decoded as RGB_565, which uses two bytes per pixel
     * instead of four.
     */
    DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .displayer(new SimpleBitmapDisplayer())
            .build();

    public AlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (pagingLocked)
            return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void disablePaging() {
        pagingLocked = true;
    }

    @Override
    public void enablePaging() {
        pagingLocked = false;
    }

    public void setOnSingleTapListener(MatrixImageView.OnSingleTapListener listener) {
        singleTapListener = listener;
    }

    /**
     * Each call builds a new adapter that keeps the given list by reference, so all pages are
     * rebuilt from it.
     */
    public void setLocalFileAdapter(List<AlbumManager.AlbumItem> files) {
        AlbumPagerAdapter adapter = new AlbumPagerAdapter(files);
        setAdapter(adapter);
    }

    /**
     * Only the path is set on each wrapped item before the list is paged.
     */
    public void setStringAdapter(List<String> files) {
        List<AlbumManager.AlbumItem> aList = new ArrayList<AlbumManager.AlbumItem>();
        for (String file : files) {
            AlbumManager.AlbumItem item = new AlbumManager.AlbumItem();
            item.setPath(file);
            aList.add(item);
        }
        AlbumPagerAdapter adapter = new AlbumPagerAdapter(aList);
        setAdapter(adapter);
    }

    private class AlbumPagerAdapter extends PagerAdapter {


        private List<AlbumManager.AlbumItem> pageItems;

        public AlbumPagerAdapter(List<AlbumManager.AlbumItem> pageItems) {
            this.pageItems = pageItems;
        }

        @Override
        public int getCount() {
            return pageItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without a parent and added to the container before loading
            // starts; the returned view is also the key that isViewFromObject compares.
            View item = View.inflate(getContext(), R.layout.item_album_pager, null);
            container.addView(item);

            assert (item) != null;
            MatrixImageView imageView = (MatrixImageView) item.findViewById(R.id.image);
            imageView.setOnMovingListener(AlbumViewPager.this);
            imageView.setOnSingleTapListener(singleTapListener);

            AlbumManager.AlbumItem file = pageItems.get(position);

            // The item's own load option goes alongside the shared options, and a progress
            // listener bound to this page writes into this page's text.
            ImageLoader.getInstance().displayImage(
                    file.getUri(),
                    new ImageViewAware(imageView),
                    defaultOptions,
                    file.getLoadOption(),
                    loadingListener,
                    new ImageProgressListener(item)
            );

            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so all pages are destroyed and built again.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    private class ImageProgressListener implements ImageLoadingProgressListener {
        private View targetView = null;

        public ImageProgressListener(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public void onProgressUpdate(String s, View view, int i, int i1) {
            TextView textView = (TextView) targetView.findViewById(R.id.current_procress);
            // The share of bytes loaded is computed in integer maths, which truncates; 512 of 2048
            // gives "25%".
            String das = String.valueOf(i * 100 / i1) + "%";
            textView.setText(das);
            textView.bringToFront();
        }
    }
}
