/*
 * Loads images from URLs into ImageViews, decoding them off the main thread and keeping decoded
 * bitmaps in an in-memory LRU cache keyed by URL. loadBitmap first checks the view's pending load,
 * then either shows a cached bitmap directly or installs an AsyncDrawable placeholder that points
 * to a new BitmapLoadTask. The task decodes the image, caches it and, when it finishes, sets it on
 * the view if the view still exists. The placeholder lets a later call on the same view find and
 * cancel the earlier task.
 */
package com.renlalio.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.LruCache;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class LpfImageLoader {
    private LruCache<String, Bitmap> memoryCache;
    private Context context;

    public LpfImageLoader(Context context) {
        this.context = context;
        initCache();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void initCache() {
        // Maximum heap size in KB.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = memClass / 8;
        // The limit and sizeOf share the KB unit: a heap maximum of 64 MB gives 65536 KB, so the
        // cache budget is 65536 / 8 = 8192 KB.
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return calculateSize(key, bitmap);
            }

            protected int calculateSize(String key, Bitmap bitmap) {
                // Dividing the byte count by 1024 keeps each entry in the same KB unit as the
                // cache limit.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void putBitmapToCache(String key, Bitmap value) {
        // The first bitmap stored for a URL is kept, and a later decode of the same URL does not
        // replace it.
        if (getBitmapFromCache(key) == null)
            memoryCache.put(key, value);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private Bitmap getBitmapFromCache(String key) {
        return memoryCache.get(key);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void loadBitmap(String url, ImageView imageView) {
        // A false return means the view's current task is already loading this URL, so nothing is
        // started.
        if (cancelPotentialLoad(url, imageView)) {
            Bitmap bitmap = memoryCache.get(url);
            if (bitmap == null) {
                final BitmapLoadTask task = new BitmapLoadTask(imageView);
                // The placeholder has no bitmap. It exists so that getBitmapLoadTask can reach
                // this task through the view's drawable.
                AsyncDrawable drawable = new AsyncDrawable(context.getResources(), null, task);
                imageView.setImageDrawable(drawable);
                task.execute(url);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    private class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
        private String url = "";
        /**
         * A weak reference lets the view be collected while the decode runs; showBitmap then skips
         * it.
         */
        private final WeakReference<ImageView> imageViewRef;

        public BitmapLoadTask(ImageView imageView) {
            imageViewRef = new WeakReference<ImageView>(imageView);
        }

        // Decode image in background.
        protected Bitmap fetchBitmap(String... args) {
            // The URL is recorded when the background work starts, and cancelPotentialLoad
            // compares against it.
            url = args[0];
            Bitmap bmp = BitmapUtil.decodeSampledBitmapFromUrl(url, 400, 300);
            // A null decode result is neither cached nor shown.
            if (bmp != null)
                putBitmapToCache(String.valueOf(args[0]), bmp);
            return bmp;
        }

        protected void showBitmap(Bitmap bitmap) {
            // The image is set only when decoding succeeded and the view is still reachable.
            if (imageViewRef != null && bitmap != null) {
                ImageView imageView = imageViewRef.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return fetchBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }
    }

    private static class AsyncDrawable extends BitmapDrawable {
        /**
         * A weak reference keeps the drawable from holding the task alive after it finishes.
         */
        private final WeakReference<BitmapLoadTask> taskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapLoadTask task) {
            super(res, bitmap);
            taskReference =
                    new WeakReference<BitmapLoadTask>(task);
        }

        public BitmapLoadTask getTask() {
            // Returns null once the task has been collected, which callers treat as no pending
            // load.
            return taskReference.get();
        }
    }

    private static boolean cancelPotentialLoad(String url, ImageView imageView) {
        BitmapLoadTask bitmapLoadTask = getBitmapLoadTask(imageView);

        if (bitmapLoadTask != null) {
            if (bitmapLoadTask.url == url) {
                return false;
            } else {
                // cancel(true) may interrupt the decode. A cancelled AsyncTask gets onCancelled
                // instead of onPostExecute, so its result never reaches the view.
                bitmapLoadTask.cancel(true);
            }
        }
        return true;
    }

    private static BitmapLoadTask getBitmapLoadTask(ImageView imageView) {
        // A null view or any drawable other than an AsyncDrawable yields null, meaning no load is
        // pending.
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }
}
