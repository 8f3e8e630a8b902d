/*
 * Shows a grid of seed groups and downloads each group's images to local storage when asked. The
 * list comes from a saved JSON file or the bundled asset. Each seed map holds a "description",
 * which names its download folder and keys its running task, and a "data" list of items whose
 * "images" map flags each image URL as downloaded or not. The adapter draws progress from those
 * flags through countImages, and the download button starts or stops one DownloadTask at a time
 * through downloadTasks. Seeds are written back when a task ends and on destroy, and a fully
 * downloaded cell opens GoutongbaoSeedActivity with its seed.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renlalio.cloudlibrary.adapter.BaseListAdapter;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.common.utils.BitmapUtil;
import com.renlalio.common.utils.FileNameUtils;
import com.renlalio.common.utils.StreamUtils;
import com.renlalio.common.utils.json.JsonUtils;
import com.renlalio.res.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoutongbaoActivity extends BaseActivity {

    /**
     * Seed list shown by the grid; restored from the "seedsList" JSON in saved state or loaded by
     * loadSeeds, and persisted by saveSeeds.
     */
    private List<Map<String, Object>> seeds;
    private GoutongbaoAdapter adapter;
    private GridView gridView;

    /**
     * Running tasks keyed by seed description, touched by click handlers on the UI thread and by
     * tasks finishing on background threads, hence the synchronized wrapper. A task is put here
     * only when the map is empty, so it holds at most one entry.
     */
    private Map<String, DownloadTask> downloadTasks = Collections.synchronizedMap(new HashMap<String, DownloadTask>());

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_gtb);
        gridView = (GridView) findViewById(R.id.cloud_plan_gridview);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        adapter = new GoutongbaoAdapter(this, seeds);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if (savedInstanceState != null) {
            // A recreated activity restores the list from the JSON written in onSaveInstanceState
            // instead of rereading files.
            seeds = JsonUtils.fromJson(savedInstanceState.getString("seedsList"), new TypeToken<List<Map<String, Object>>>() {
            });
        } else {
            loadSeeds();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("seedsList", JsonUtils.toJson(seeds));
    }

    /**
     * load the saved seeds; the asset seeds replace them when their version is newer
     */
    private void loadSeeds() {
        // A missing or unreadable saved file falls into the IOException branch, and the asset list
        // is used instead.
        try {
            seeds = JsonUtils.fromJson(StreamUtils.readFileToString(StoragePaths.getSeedsFilePath(this), "UTF-8"), new TypeToken<List<Map<String, Object>>>() {
            });
            String seedsVersion = versionOf(seeds);
            List<Map<String, Object>> newSeeds = loadAssetSeeds();
            String newSeedsVersion = versionOf(newSeeds);
            // Versions compare as strings, character by character. A saved list with version "" is
            // replaced by any asset with a non-empty version, while a saved "9" against an asset
            // "10" is kept because '9' sorts after '1'.
            if (seedsVersion.compareTo(newSeedsVersion) < 0) {
                seeds = newSeeds;
            }
        } catch (IOException e) {
            seeds = loadAssetSeeds();
        }
    }

    /**
     * Only the first seed's "version" is read; a null or empty list, or a first seed without a
     * version, gives "".
     */
    private String versionOf(List<Map<String, Object>> seeds) {
        String versionStr = "";
        if (seeds != null && seeds.size() > 0) {
            Object objVersion = seeds.get(0).get("version");
            if (objVersion != null) {
                versionStr = objVersion.toString();
            }
        }
        return versionStr;
    }

    /**
     * Parses the bundled goutongbao.json asset; if it cannot be opened or read, the catch returns
     * an empty list rather than null.
     */
    private List<Map<String, Object>> loadAssetSeeds() {
        List<Map<String, Object>> noAssetSeeds;
        try {
            noAssetSeeds = JsonUtils.fromJson(StreamUtils.readStreamToString(getAssets().open("goutongbao.json"), "UTF-8"),
                    new TypeToken<List<Map<String, Object>>>() {
                    });
        } catch (IOException e) {
            noAssetSeeds = new ArrayList<Map<String, Object>>();
        }
        return noAssetSeeds;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 销毁之前停止所有未完成的下载任务
        // 该操作有可能导致正在下载图片丢失
        for (Map.Entry<String, DownloadTask> downloadTaskEntry : downloadTasks.entrySet()) {
            // stop only raises the task's flag, and the background loop checks it between images,
            // so an image already being copied still finishes.
            downloadTaskEntry.getValue().stop();
        }
        downloadTasks.clear();
        // Saving after the tasks are stopped persists whatever flags they have set so far.
        saveSeeds();
    }

    /**
     * Overwrites the seeds file with the current list as UTF-8 JSON; a write failure is only
     * printed and not shown to the user.
     */
    private void saveSeeds() {
        try {
            String dest = StoragePaths.getSeedsFilePath(this);
            StreamUtils.writeStringToStream(JsonUtils.toJson(seeds), new FileOutputStream(dest), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class GoutongbaoAdapter extends BaseListAdapter<Map<String, Object>> {

        /**
         * Icons are picked by grid position, not by seed content, so the seed order has to match
         * this fixed list of eight drawables.
         */
        private int[] iconIds = new int[]{R.drawable.zwf, R.drawable.kwf, R.drawable.etf, R.drawable.sf,
                R.drawable.kct, R.drawable.ymj, R.drawable.mt, R.drawable.yt};

        public GoutongbaoAdapter(Context context, List<Map<String, Object>> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final Map<String, Object> seed = getItem(position);
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.goutongbao_grid_item, parent, false);
                holder = new ViewHolder();
                holder.photo = (ImageView) convertView.findViewById(R.id.goutongbao_grid_item_photo);
                holder.description = (TextView) convertView.findViewById(R.id.goutongbao_grid_item_description);
                holder.progress = (ProgressBar) convertView.findViewById(R.id.pg_download);
                holder.downloadButton = (ImageButton) convertView.findViewById(R.id.imagbtn_download);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Records which seed this possibly recycled holder now shows; DownloadTask compares it
            // before updating the views.
            holder.tag = seed.get("description");
            holder.photo.setImageBitmap(BitmapUtil.loadBitmap(GoutongbaoActivity.this, iconIds[position]));
            holder.description.setText(seed.get("description").toString());

            Map<String, Integer> imagesCount = countImages((List<Map<String, Object>>) seed.get("data"));
            int imgesDownload = imagesCount.get("imgesDownload");
            int imagesTotal = imagesCount.get("imagesTotal");
            // Integer percentage of downloaded images: 3 of 8 gives 37.5, cast to 37. With 0
            // images the division gives NaN, which casts to 0.
            holder.progress.setProgress((int) ((imgesDownload * 1.0 / imagesTotal) * 100));

            // Nothing left to fetch, so the button is removed, while INVISIBLE keeps the bar's
            // space in the layout.
            if (imagesTotal == 0 || imgesDownload == imagesTotal) {
                holder.downloadButton.setVisibility(View.GONE);
                holder.progress.setVisibility(View.INVISIBLE);

            } else {
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.VISIBLE);
            }

            final ViewHolder capturedHolder = holder;

            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadTask downloadTask = downloadTasks.get(seed.get("description"));
                    if (downloadTask == null) {
                        // Only one download runs at a time; while another seed's task is
                        // registered, a click just shows a toast.
                        if (downloadTasks.entrySet().size() == 0) {
                            capturedHolder.downloadButton.setBackgroundResource(R.drawable.gtb_stop_download);
                            downloadTask = new DownloadTask(seed, capturedHolder);
                            downloadTask.execute();
                            downloadTasks.put((String) seed.get("description"), downloadTask);
                            showToast(R.string.GoutongbaoActivity_task_start);
                        } else {
                            showToast(R.string.GoutongbaoActivity_task_downloading);
                        }
                    } else {
                        // A second click on a running seed stops and unregisters its task and
                        // restores the download icon.
                        capturedHolder.downloadButton.setBackgroundResource(R.drawable.gtb_download);
                        downloadTask.stop();
                        downloadTasks.remove(seed.get("description"));
                        showToast(R.string.GoutongbaoActivity_task_stop);
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, Integer> imagesCount = countImages((List<Map<String, Object>>) seed.get("data"));
                    // Cells with missing images ignore taps; a seed with no images counts as
                    // complete because 0 equals 0, so it opens.
                    if (imagesCount.get("imgesDownload").intValue() != imagesCount.get("imagesTotal").intValue()) {
                        return;
                    }
                    Intent intent = new Intent();
                    // GoutongbaoSeedActivity reads this map back from the "seeds" extra.
                    intent.putExtra("seeds", (Serializable) seed);
                    startActivityByClassName("com.renlalio.cloudlibrary.activity.GoutongbaoSeedActivity", intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Fetches a seed's unflagged images on a background thread into
     * imageRoot/description/itemId/fileName. It reports through publishProgress: "1" means one
     * image done, "0" means a network failure, and any other string is a message to show.
     */
    private class DownloadTask extends AsyncTask<Void, String, Void> {

        private Map<String, Object> seed;
        private List<Map<String, Object>> seedImages;
        /**
         * Raised by stop(), by onPreExecute when there is no "data" or the folder cannot be made,
         * and by a network failure; checked before each item and each image.
         */
        private boolean cancelled;
        /**
         * Both counts are taken from the flags at start; doneCount then grows by one with each "1"
         * update.
         */
        private int totalCount;
        private int doneCount;
        /**
         * Holder of the cell that started the task; since grid views are recycled, it may later
         * show another seed.
         */
        private ViewHolder holder;

        private String targetDir;

        public DownloadTask(Map<String, Object> seed, ViewHolder holder) {
            this.seed = seed;
            this.holder = holder;
        }

        public void stop() {
            this.cancelled = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.seedImages = (List<Map<String, Object>>) this.seed.get("data");
            // A seed without "data" cancels the task, so doInBackground goes straight to
            // unregistering it.
            if (this.seedImages != null) {
                Map<String, Integer> countImages = countImages(this.seedImages);
                totalCount = countImages.get("imagesTotal");
                doneCount = countImages.get("imgesDownload");
                holder.progress.setVisibility(View.VISIBLE);
                holder.progress.setProgress((int) (doneCount * 1.0 / totalCount * 100));
                targetDir = StoragePaths.getImageRootDir(GoutongbaoActivity.this) + "/" + seed.get("description");

                File targetDirFile = new File(targetDir);
                if (!(targetDirFile.exists() || targetDirFile.mkdirs())) {
                    this.cancelled = true;
                }
            } else {
                this.cancelled = true;
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            //1 download progress
            if ("1".equals(values[0])) {
                doneCount++;
                int progress = (int) ((doneCount * 1.0 / totalCount) * 100);
                // Views are updated only while the recycled holder still shows this seed;
                // otherwise another cell's bar would move.
                if (holder.tag != null && holder.tag.toString().equals(seed.get("description").toString())) {
                    holder.progress.setProgress(progress);
                    // At 100 the cell takes the completed look that getView gives fully downloaded
                    // seeds.
                    if (progress == 100) {
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.progress.setVisibility(View.INVISIBLE);
                    }
                }
            }
            //0 network error
            else if ("0".equals(values[0])) {
                showToast(getString(R.string.GoutongbaoActivity_no_network));
            } else {
                showToast(values[0]);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!this.cancelled) {
                for (int i = 0; i < seedImages.size() && !this.cancelled; i++) {
                    Map<String, Object> seedImage = seedImages.get(i);

                    String seedImageId = seedImage.get("id").toString();
                    Map<String, Boolean> images = (Map) seedImage.get("images");
                    if (images == null) {
                        continue;
                    }

                    String itemDir = targetDir + "/" + seedImageId;

                    File itemDirFile = new File(itemDir);
                    // Each item gets its own subfolder named by its "id".
                    if (itemDirFile.exists() || itemDirFile.mkdirs()) {
                        for (Map.Entry<String, Boolean> imageEntry : images.entrySet()) {
                            if (this.cancelled) {
                                break;
                            }
                            String imageUrl = imageEntry.getKey();
                            Boolean downloaded = imageEntry.getValue();
                            // Only unflagged URLs are fetched, so a restarted task resumes from
                            // the saved flags.
                            if (!downloaded) {
                                HttpURLConnection urlConnection = null;
                                try {
                                    urlConnection = (HttpURLConnection) new URL(imageUrl).openConnection();
                                    urlConnection.setConnectTimeout(5000);// 设置超时
                                    urlConnection.setRequestMethod("GET");

                                    urlConnection.setRequestProperty(
                                            "Accept",
                                            "image/gif, image/jpeg, image/pjpeg, image/pjpeg, " +
                                                    "application/x-shockwave-flash, application/xaml+xml, " +
                                                    "application/vnd.ms-xpsdocument, application/x-ms-xbap, " +
                                                    "application/x-ms-application, application/vnd.ms-excel, " +
                                                    "application/vnd.ms-powerpoint, application/msword, */*");
                                    urlConnection.setRequestProperty("Accept-Language", "zh-CN");
                                    urlConnection.setRequestProperty("Charset", "UTF-8");
                                    InputStream inputStream = urlConnection.getInputStream();

                                    // fileName from url.
                                    String fileName = FileNameUtils.getFileName(imageUrl, true);
                                    // The file name is taken from the URL, and
                                    // GoutongbaoSeedActivity derives it the same way to find the
                                    // file.
                                    StreamUtils.copyStream(inputStream, new FileOutputStream(new File(itemDir, fileName)));
                                    publishProgress("1");
                                    // The flag is set only after the copy returns, so a copy that
                                    // throws leaves it unset for a later try.
                                    imageEntry.setValue(true);
                                } catch (FileNotFoundException e) {
                                    // Caught before the general IOException: this covers a URL the
                                    // server reports as missing (HttpURLConnection signals 404
                                    // this way) or an output file that cannot be opened. The image
                                    // is counted as done, so it is not requested again.
                                    imageEntry.setValue(true);
                                    publishProgress("1");
                                } catch (IOException e) {
                                    imageEntry.setValue(false);
                                    // Any other I/O failure ends the whole task and reports "0".
                                    this.cancelled = true;
                                    publishProgress("0");
                                }

                            }
                        }
                    } else {
                        // A folder that cannot be created is reported as toast text and ends the
                        // task at once.
                        publishProgress(getString(R.string.GoutongbaoActivity_file_create_fail));
                        return null;
                    }
                }
            }

            // A synchronizedMap locks on itself, so holding that lock makes the check and the
            // remove one step. Removing only while the entry is still this task leaves a newer
            // task for the same seed registered.
            synchronized (downloadTasks) {
                if (downloadTasks.get(seed.get("description")) == this) {
                    downloadTasks.remove(seed.get("description"));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after the background work and saves the flags the download
            // changed.
            saveSeeds();
        }
    }

    /**
     * Totals the images across a seed's items and counts those flagged true; items without
     * "images" add nothing. For example, items with 3 and 2 images, four of them flagged, give
     * imagesTotal 5 and imgesDownload 4. Callers must use the keys exactly as spelled here.
     */
    private Map<String, Integer> countImages(List<Map<String, Object>> seedImages) {
        Map<String, Integer> imagesCount = new HashMap<String, Integer>();
        int imgesDownload = 0;
        int imagesTotal = 0;
        for (Map<String, Object> seedImage : seedImages) {
            Map<String, Boolean> images = (Map) seedImage.get("images");
            int imagesEntrySize = 0;
            if (images != null) {
                imagesEntrySize = images.entrySet().size();
                for (Map.Entry<String, Boolean> image : images.entrySet()) {
                    Boolean downloaded = image.getValue();
                    if (downloaded) {
                        imgesDownload++;
                    }
                }
            }
            imagesTotal += imagesEntrySize;
        }
        imagesCount.put("imagesTotal", imagesTotal);
        imagesCount.put("imgesDownload", imgesDownload);
        return imagesCount;
    }

    private class ViewHolder {

        /**
         * Description of the seed last bound to this holder, used as the match key in
         * onProgressUpdate.
         */
        Object tag;
        ImageView photo;
        TextView description;
        ProgressBar progress;
        ImageButton downloadButton;
    }

}
