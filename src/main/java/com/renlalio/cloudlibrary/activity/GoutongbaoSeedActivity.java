package com.renlalio.cloudlibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renlalio.cloudlibrary.adapter.BaseListAdapter;
import com.renlalio.cloudlibrary.customview.RoundImageView;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.common.utils.FileNameUtils;
import com.renlalio.common.utils.json.JsonUtils;
import com.renlalio.res.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoutongbaoSeedActivity extends BaseActivity {

    private GridView gridView;
    private List<Map<String, Object>> seedList;
    private SeedAdapter adapter;
    /**
     * Parent seed, whose "description" names the image folder; the adapter's local item maps are
     * also called seed.
     */
    private Map<String, Object> seed;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_gtb_seed);
        gridView = (GridView) findViewById(R.id.cloud_plan_gridview);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // After recreation the seed is parsed from the JSON saved under "seeds" rather than read
        // from the intent.
        if (savedInstanceState != null) {
            seed = JsonUtils.fromJson(savedInstanceState.getString("seeds"), new TypeToken<Map<String, Object>>() {
            });
        } else {
            seed = (Map<String, Object>) getIntent().getSerializableExtra("seeds");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("seeds", JsonUtils.toJson(seed));
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Stays an empty list when there is no seed, so the adapter is still set.
        seedList = new ArrayList<Map<String, Object>>();
        if (seed != null) {
            seedList = (List<Map<String, Object>>) seed.get("data");
        }
        adapter = new SeedAdapter(this, seedList);
        gridView.setAdapter(adapter);
    }

    private class SeedAdapter extends BaseListAdapter<Map<String, Object>> {

        /**
         * Caches in memory and on disk; RGB_565 uses 2 bytes per pixel instead of 4 and drops
         * alpha.
         */
        private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        public SeedAdapter(Context context, List<Map<String, Object>> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Here seed is one item of the "data" list; the parent seed is reached as
            // GoutongbaoSeedActivity.this.seed.
            final Map<String, Object> seed = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.gtb_seed_grid_item, parent, false);
                holder = new ViewHolder();
                holder.imageView = (RoundImageView) convertView.findViewById(R.id.goutongbao_grid_item_photo);
                holder.titleView = (TextView) convertView.findViewById(R.id.goutongbao_grid_item_description);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pg_download);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleView.setText(seed.get("title").toString());

            Map<String, Boolean> images = (Map<String, Boolean>) seed.get("images");

            int imgeNumber = images.entrySet().size();
            int downloadNumber = 0;
            // Only the first downloaded image in the map's iteration order becomes the thumbnail;
            // this flag stops later ones from being loaded too.
            boolean downloaded = false;
            for (Map.Entry<String, Boolean> imageEntry : images.entrySet()) {
                if (imageEntry.getValue()) {
                    downloadNumber++;

                    if (!downloaded) {
                        String fileName = FileNameUtils.getFileName(imageEntry.getKey(), true);

                        // UIL can recognize the image path
                        String imagePath = "file://" + StoragePaths.getImageRootDir(GoutongbaoSeedActivity.this)
                                + "/" + GoutongbaoSeedActivity.this.seed.get("description")
                                + "/" + seed.get("id") + "/" + fileName;
                        // The listener shows picture_empty as the background while loading, and as
                        // the image on failure or when the bitmap is null.
                        ImageLoader.getInstance().displayImage(imagePath, holder.imageView, displayOptions,
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        if (view == null) {
                                            return;
                                        }
                                        view.setBackgroundResource(R.drawable.picture_empty);
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        if (view == null) {
                                            return;
                                        }
                                        ((ImageView) view).setImageResource(R.drawable.picture_empty);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        if (view == null) {
                                            return;
                                        }
                                        if (loadedImage != null) {
                                            ((ImageView) view).setImageBitmap(loadedImage);
                                        } else {
                                            ((ImageView) view).setImageResource(R.drawable.picture_empty);
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {

                                    }
                                });

                        downloaded = true;
                    }
                }
            }

            // With nothing downloaded, any load still pending for the view's previous item is
            // cancelled so it cannot replace the placeholder.
            if (downloadNumber == 0) {
                ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
                holder.imageView.setImageResource(R.drawable.picture_empty);
            }
            // The bar shows only for partial downloads: 1 of 3 gives 33.3, cast to 33.
            if (downloadNumber == 0 || downloadNumber == imgeNumber) {
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.progressBar.setProgress((int) (downloadNumber * 1.0 / (imgeNumber * 1.0) * 100));
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            // The listener is set on every bind, so a recycled view opens the item it now shows.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImageBrowser(seed);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            RoundImageView imageView;
            TextView titleView;
            ProgressBar progressBar;
        }

    }

    private void openImageBrowser(Map<String, Object> seed) {
        List<String> images = new ArrayList<String>();
        for (Map.Entry<String, Boolean> imageEntry : ((Map<String, Boolean>) seed.get("images")).entrySet()) {
            String imageUrl = imageEntry.getKey();
            boolean isDownloaded = imageEntry.getValue();
            if (isDownloaded) {
                String fileName = FileNameUtils.getFileName(imageUrl, true);
                images.add("file://"
                        + StoragePaths.getImageRootDir(this) + "/"
                        + this.seed.get("description") + "/"
                        + seed.get("id") + "/"
                        + fileName);
            }
        }

        if (images.size() == 0) {
            showToast(getString(R.string.GoutongbaoSeedActivity_no_photo));
        } else {
            Intent intent = new Intent();
            intent.putExtra("images", (Serializable) images);
            startActivityByClassName("com.renlalio.cloudlibrary.activity.ImageBrowserActivity", intent);
        }
    }


}
