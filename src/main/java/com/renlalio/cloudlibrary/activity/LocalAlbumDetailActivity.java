/*
 * Lets the user pick photos from one local folder, first as a grid of thumbnails and then, after a
 * tap, as a full-screen pager over the same list. handleIntent loads the folder's AlbumItem list
 * and the selection from the AlbumManager singleton, and initListeners wires the buttons and
 * pager. Every checkbox, in grid cells and in the pager header, reports to onCheckedChanged, which
 * caps the selection at nine items and updates both finish labels. A finish button sets the
 * manager's confirmed flag and pops back to LocalAlbumActivity. Leaving by back without confirming
 * empties the manager's selected list.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renlalio.res.R;
import com.renlalio.cloudlibrary.ActivityStack;
import com.renlalio.cloudlibrary.adapter.BaseListAdapter;
import com.renlalio.cloudlibrary.businessutil.AlbumManager;
import com.renlalio.cloudlibrary.businessutil.AlbumManager.AlbumItem;
import com.renlalio.cloudlibrary.customview.AlbumViewPager;
import com.renlalio.cloudlibrary.customview.FilterTextView;
import com.renlalio.cloudlibrary.customview.MatrixImageView;

import java.util.List;

/**
 * Serves as the checked-change listener for every checkbox it shows, so grid and pager selection
 * go through one method.
 */
public class LocalAlbumDetailActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener
{

    private FilterTextView backView;
    private TextView titleView, finishView, headerFinishView, photoCountView;
    private GridView gridView;
    /**
     * Photos of folderName. Stays null until the load posted in handleIntent returns a list; grid
     * cells and pager pages index into it.
     */
    private List<AlbumItem> albumItems = null;
    /**
     * Taken from the saved "folder" key when the activity is recreated, otherwise from the
     * "local_folder_name" intent extra.
     */
    private String folderName;
    private AlbumManager albumManager = AlbumManager.getInstance();
    /**
     * Selection obtained from AlbumManager in handleIntent. Checkbox tags hold the AlbumItems that
     * are added to it or removed from it.
     */
    private List<AlbumItem> selectedItems;

    // for pager
    private View pagerView, headerBarView;
    private LinearLayout gridModeLayout;
    private AlbumViewPager albumViewPager;
    private CheckBox selectCheckBox;
    private ImageView headerBackView; // pager header back button

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_local_album_detail);
        gridModeLayout = (LinearLayout) findViewById(R.id.ll_grid_mode);
        backView = (FilterTextView) findViewById(R.id.fimgv_album_back);
        titleView = (TextView) findViewById(R.id.tv_album_title);
        finishView = (TextView) findViewById(R.id.tv_album_finish);
        headerFinishView = (TextView) findViewById(R.id.header_finish);
        gridView = (GridView) findViewById(R.id.gridview);
        albumViewPager = (AlbumViewPager) findViewById(R.id.albumviewpager);
        pagerView = findViewById(R.id.pagerview);

        // for view pager header bar
        photoCountView = (TextView) findViewById(R.id.header_bar_photo_count);
        headerBackView = (ImageView) findViewById(R.id.header_bar_photo_back);
        headerBarView = findViewById(R.id.album_item_header_bar);
        selectCheckBox = (CheckBox) findViewById(R.id.checkbox);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if (savedInstanceState != null)
        {
            // On recreation, use the name stored by onSaveInstanceState under "folder".
            folderName = savedInstanceState.getString("folder");
        }
        else
        {
            folderName = getIntent().getStringExtra("local_folder_name");
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("folder", folderName);
    };

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // The worker thread only posts a runnable, so loading the album and building the adapter
        // happen on the UI thread. That runnable reads selectedItems, so the assignment below must
        // have happened before it runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<AlbumItem> ais = albumManager.getAlbumItems(folderName);
                        // A null list from AlbumManager leaves the title, grid and labels as they
                        // were.
                        if (ais != null)
                        {
                            albumItems = ais;
                            LocalAlbumDetailAdapter adapter = new LocalAlbumDetailAdapter(LocalAlbumDetailActivity.this, albumItems);
                            titleView.setText(folderName);
                            gridView.setAdapter(adapter);

                            // Labels reflect a selection already held. For example, 3 items give
                            // the finish-condition text formatted with 3, and both buttons are
                            // enabled.
                            if (selectedItems.size() > 0)
                            {
                                finishView.setText(getString(R.string.LocalAlbumDetailActivity_finish_condition, selectedItems.size()));
                                finishView.setEnabled(true);

                                headerFinishView.setText(getString(R.string.LocalAlbumDetailActivity_finish_condition, selectedItems.size()));
                                headerFinishView.setEnabled(true);
                            }
                            else
                            {
                                finishView.setText(getString(R.string.common_finish));
                                headerFinishView.setText(getString(R.string.common_finish));
                            }
                        }
                    }
                });
            }
        }).start();

        selectedItems = albumManager.getSelectedItems();
        // Each time the screen is entered the confirmed flag is reset, so only a finish tap made
        // here counts as confirmation.
        AlbumManager.getInstance().setConfirmed(false);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an earlier finish tap, backing out discards what was picked.
                if (!AlbumManager.getInstance().isConfirmed())
                {
                    // 如果不点确定，清空已选图片
                    AlbumManager.getInstance().getSelectedItems().clear();
                }
                finish();
            }
        });

        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish keeps the selection: it asks ActivityStack to pop back to
                // LocalAlbumActivity, and sets the confirmed flag so back handlers do not clear
                // the list.
                ActivityStack.getInstance().popTo(LocalAlbumActivity.class);
                AlbumManager.getInstance().setConfirmed(true);
                finish();
            }
        });

        // pager
        albumViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Page index 2 of 12 shows "3/12". The tag is set before setChecked so that, if
                // the state flips, onCheckedChanged sees this page's item. Because the new state
                // equals contains(), nothing is added or removed and only the labels refresh.
                if (albumViewPager.getAdapter() != null)
                {
                    String count = arg0 + 1 + "/" + albumViewPager.getAdapter().getCount();
                    photoCountView.setText(count);
                    selectCheckBox.setTag(albumItems.get(arg0));
                    selectCheckBox.setChecked(selectedItems.contains(albumItems.get(arg0)));
                }
                else
                {
                    photoCountView.setText("0/0");
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        albumViewPager.setOnSingleTapListener(new MatrixImageView.OnSingleTapListener() {
            @Override
            public void onSingleTap() {
                // A single tap toggles the header bar with a 300 ms fade. The bar is set GONE
                // after the fade-out starts, and set VISIBLE before the fade-in so that it is
                // drawn.
                if (headerBarView.getVisibility() == View.VISIBLE)
                {
                    AlphaAnimation aa = new AlphaAnimation(1, 0);
                    aa.setDuration(300);
                    headerBarView.startAnimation(aa);
                    headerBarView.setVisibility(View.GONE);
                }
                else
                {
                    headerBarView.setVisibility(View.VISIBLE);
                    AlphaAnimation aa_reverse = new AlphaAnimation(0, 1);
                    aa_reverse.setDuration(300);
                    headerBarView.startAnimation(aa_reverse);
                }
            }
        });

        selectCheckBox.setOnCheckedChangeListener(this);
        headerBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePager();
            }
        });

        // Behaves like finishView: confirm the selection and return.
        headerFinishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.getInstance().popTo(LocalAlbumActivity.class);
                AlbumManager.getInstance().setConfirmed(true);
                finish();
            }
        });
    }

    /**
     * Opens the pager at pos over the whole album list. For example, pos 4 of 20 shows "5/20".
     */
    private void showPager(int pos) {
        pagerView.setVisibility(View.VISIBLE);
        gridModeLayout.setVisibility(View.GONE);
        albumViewPager.setLocalFileAdapter(albumItems);
        albumViewPager.setCurrentItem(pos);
        photoCountView.setText(pos + 1 + "/" + albumItems.size());
        // Position 0 is set here directly, in case setCurrentItem raises no page change for it.
        // Other positions rely on onPageSelected.
        if (pos == 0)
        {
            selectCheckBox.setTag(albumItems.get(pos));
            selectCheckBox.setChecked(selectedItems.contains(albumItems.get(pos)));
        }
        // Scales from 90% to full size around the pager's centre while fading in from 0.1 alpha.
        // The pivots are pixel coordinates, so a 1080×1920 view scales about (540, 960).
        AnimationSet as = new AnimationSet(true);
        // 中心点不使用xml写死
        ScaleAnimation sa = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, pagerView.getWidth() / 2, pagerView.getHeight() / 2);
        sa.setDuration(300);
        as.addAnimation(sa);
        AlphaAnimation aa = new AlphaAnimation(0.1f, 1);
        aa.setDuration(200);
        as.addAnimation(aa);

        pagerView.startAnimation(as);
    }

    /**
     * Returns to the grid with the reverse scale and fade. It then refreshes the grid adapter so
     * the cell checkboxes pick up choices made in the pager.
     */
    private void hidePager() {
        pagerView.setVisibility(View.GONE);
        gridModeLayout.setVisibility(View.VISIBLE);
        AnimationSet as = new AnimationSet(true);
        // 中心点不使用xml写死
        ScaleAnimation sa = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, pagerView.getWidth() / 2, pagerView.getHeight() / 2);
        sa.setDuration(200);
        as.addAnimation(sa);
        AlphaAnimation aa = new AlphaAnimation(1f, 0);
        aa.setDuration(200);
        as.addAnimation(aa);

        pagerView.startAnimation(as);
        ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back closes the pager first. Only from the grid does it leave the screen, and then it
        // clears an unconfirmed selection.
        if (pagerView.getVisibility() == View.VISIBLE)
        {
            hidePager();
        }
        else
        {
            super.onBackPressed();
            if (!AlbumManager.getInstance().isConfirmed())
            {
                // 如果不点确定，清空已选图片
                AlbumManager.getInstance().getSelectedItems().clear();
            }
        }
    }

    /**
     * Grid adapter over albumItems. Each cell holds a thumbnail that opens the pager at its index
     * and a checkbox bound to its AlbumItem.
     */
    private class LocalAlbumDetailAdapter extends BaseListAdapter<AlbumItem> {

        public LocalAlbumDetailAdapter(Context context, List<AlbumItem> items) {
            super(context, items);

        }

        // 使用RGB_565可以节约bitmap空间，默认值：ARGB_8888
        DisplayImageOptions displayOptions =
                new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(false)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new SimpleBitmapDisplayer())
                        .build();

        /**
         * Reuses cell views through a ViewHolder kept as the view's tag. The shared checked
         * listener is attached only when a cell is inflated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null || convertView.getTag() == null)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.simple_list_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.checkBox.setOnCheckedChangeListener(LocalAlbumDetailActivity.this);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Thumbnails load with the memory-only RGB_565 options and the gray-filter listener
            // below.
            final AlbumItem item = getItem(position);
            ImageLoader.getInstance().displayImage(item.getImageUri(), new ImageViewAware(holder.imageView), displayOptions, item.getLoadParam(),
                    imageLoadingListener, null);
            // The tag must hold the new item before setChecked. On a recycled cell the state
            // change fires onCheckedChanged, which acts on the tag. Since the state equals
            // contains(item), no item is added or removed.
            holder.checkBox.setTag(item);
            holder.checkBox.setChecked(selectedItems.contains(item));

            // position is captured final, so each tap opens the pager at this cell's index.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPager(position);
                }
            });
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private class ViewHolder
        {
            ImageView imageView;
            CheckBox checkBox;
        }

    }

    // 图片加载完成后叠加浅灰色滤镜
    SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
        // Multiplies each colour channel by 0xee/0xff, which dims the thumbnail slightly; a
        // channel of 200 becomes about 187. An empty URI is skipped.
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (TextUtils.isEmpty(imageUri))
            {
                return;
            }
            // A view that is not an ImageView, or has no drawable, throws here. The error is
            // printed and the image stays unfiltered.
            try
            {
                ((ImageView) view).getDrawable().setColorFilter(Color.argb(0xff, 0xee, 0xee, 0xee), PorterDuff.Mode.MULTIPLY);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * The tag of buttonView holds the AlbumItem to add or remove.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
        {
            // The contains() guard keeps duplicates out when setChecked only syncs a box to the
            // current selection.
            if (!selectedItems.contains(buttonView.getTag()))
            {
                // Cap of nine. With 9 selected, checking a tenth shows a tip and unchecks the box,
                // which re-enters this method unchecked. That item is not in the list, so nothing
                // is removed, and the nested call has already updated the labels.
                if (selectedItems.size() >= 9)
                {
                    showToast(R.string.LocalAlbumDetailActivity_pick_picture_tip);
                    buttonView.setChecked(false);
                    return;
                }
                selectedItems.add((AlbumItem) buttonView.getTag());
            }
        }
        else
        {
            if (selectedItems.contains(buttonView.getTag()))
            {
                selectedItems.remove(buttonView.getTag());
            }
        }

        // Labels follow the count: 2 selected gives the finish-condition text with 2. With none
        // selected, the labels show plain finish text and both buttons are disabled.
        if (selectedItems.size() > 0)
        {
            finishView.setText(getString(R.string.LocalAlbumDetailActivity_finish_condition, selectedItems.size()));
            finishView.setEnabled(true);

            headerFinishView.setText(getString(R.string.LocalAlbumDetailActivity_finish_condition, selectedItems.size()));
            headerFinishView.setEnabled(true);
        }
        else
        {
            finishView.setText(getString(R.string.common_finish));
            finishView.setEnabled(false);

            headerFinishView.setText(getString(R.string.common_finish));
            headerFinishView.setEnabled(false);
        }
    }
}
