/*
 * Shows a grid of cloud plans for one room, fetched by a POST whose fields come from the room
 * type, stored preferences and the room's saved label file. The room identity (cid, roomId,
 * roomName, roomType, xoc, isTemp) is read in initData from saved state or the launching intent,
 * and is written back in onSaveInstanceState. handleIntent needs cid, roomId and isTemp already
 * set: it derives the label file path and makes the first request. Tapping the header title
 * reloads, the right header button opens the tag screen for a result, and an OK result reloads
 * with the labels read again from the file. Each response replaces planList, which shows either
 * the grid or the no-data text; tapping a cell opens the detail screen with that plan.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renlalio.cloudlibrary.adapter.BaseListAdapter;
import com.renlalio.cloudlibrary.businessutil.PaintFactory;
import com.renlalio.cloudlibrary.customview.YfHeader;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlibrary.entity.CloudPlanBean;
import com.renlalio.cloudlibrary.entity.RoomLabel;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.async.HttpCallback;
import com.renlalio.common.async.HttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.utils.json.JsonUtils;
import com.renlalio.res.R;

import java.io.File;
import java.util.List;

public class CloudPlanActivity extends BaseActivity {

    private YfHeader header;    // 标题栏
    private GridView gridView;

    /**
     * Last parsed server response. A null or empty list shows the no-data text instead of the
     * grid, and a failed request sets it back to null.
     */
    private List<CloudPlanBean> planList;

    private String cid;
    private String roomId;
    private String roomName;
    private String roomType;
    private String xoc;
    /**
     * Passed with cid to StoragePaths.getCustomerDir to choose the customer directory. It is saved
     * and read under the key bIsTemp, but the tag screen receives it under isTemp.
     */
    private boolean isTemp;

    /**
     * Read once when the activity object is built, so a URL changed in preferences later is only
     * seen by a new instance.
     */
    private String cloudPlanUrl = PreferenceManager.getInstance().getString("key_url_cloudplan", "");  // 请求云方案的URL
    /**
     * Path of the room's label XML. It is set in handleIntent and read by buildRequestParams, so
     * it must be set before any request is built.
     */
    private String tagFilePath;

    private final int requestKind = 1;
    /**
     * Only chooses which failure text onFailure shows. It keeps the value set by the last reload
     * trigger.
     */
    private int requestMode = 1;  // 请求类型,1是默认请求,2是刷新请求

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cloudplan_list);
        header = (YfHeader) findViewById(R.id.yfHeader);
        header.setTitle(getString(R.string.CloudPlanActivity_cloud_plan));
        header.setRightText(getString(R.string.CloudPlanActivity_filtrate));

        // Tapping the title is the manual refresh. Mode 2 makes a failure show the refresh-failed
        // text instead of the request-failed text.
        header.setTitleListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 重新加载云方案
                requestMode = 2;
                loadPlans(cloudPlanUrl, buildRequestParams());
            }
        });

        // Opens the tag filter screen with request code 1 and the full room identity.
        // onActivityResult reloads only when that code comes back with RESULT_OK.
        header.setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.putExtra("cid", cid);
                intent.putExtra("roomId", roomId);
                intent.putExtra("roomType", roomType);
                intent.putExtra("roomName", roomName);
                intent.putExtra("xoc", xoc);
                intent.putExtra("isTemp", isTemp);
                intent.putExtra("isFromCloudPlanActivity", true);
                startActivityByClassNameForResult("com.renlalio.cloudlibrary.activity.RoomTagActivity",
                        intent, 1);
            }
        });
        gridView = (GridView) findViewById(R.id.cloud_plan_gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The item comes from the PlanAdapter set in showPlans, so it is a CloudPlanBean.
                // It travels as a serializable extra under cloudPlanBean, the key
                // CloudPlanDetailActivity reads back.
                CloudPlanBean plan = (CloudPlanBean) gridView.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.putExtra("cloudPlanBean", plan);
                startActivityByClassName(
                        "com.renlalio.cloudlibrary.activity.CloudPlanDetailActivity",
                        intent);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // A restored bundle takes priority over the launching intent. Its keys match those written
        // in onSaveInstanceState, including bIsTemp for isTemp.
        if (savedInstanceState != null) {
            cid = savedInstanceState.getString("cid");
            roomId = savedInstanceState.getString("roomId");
            roomName = savedInstanceState.getString("roomName");
            roomType = savedInstanceState.getString("roomType");
            xoc = savedInstanceState.getString("xoc");
            isTemp = savedInstanceState.getBoolean("bIsTemp", false);
        } else {
            Intent intent = getIntent();
            cid = intent.getStringExtra("cid");
            roomId = intent.getStringExtra("roomId");
            roomName = intent.getStringExtra("roomName");
            roomType = intent.getStringExtra("roomType");
            xoc = intent.getStringExtra("xoc");
            isTemp = intent.getBooleanExtra("bIsTemp", false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cid", cid);
        outState.putString("roomId", roomId);
        outState.putString("roomName", roomName);
        outState.putString("roomType", roomType);
        outState.putString("xoc", xoc);
        outState.putBoolean("bIsTemp", isTemp);
    }


    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // The label file is the customer directory plus a separator and roomId followed by
        // tag.xml; for example, roomId 12 gives a file named 12tag.xml.
        tagFilePath = StoragePaths.getCustomerDir(cid, isTemp) + File.separator + roomId + "tag.xml";

        // The first load uses the default requestMode of 1.
        loadPlans(cloudPlanUrl, buildRequestParams());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed return from the tag screen triggers a reload. Nothing is read from the
        // result Intent; buildRequestParams reads the label file again.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Resets the mode so that a failure after filtering shows the request-failed text, not
            // the refresh-failed text.
            requestMode = 1;
            loadPlans(cloudPlanUrl, buildRequestParams());
        }
    }

    /**
     * Posts params to url and routes the reply into the grid. Each call creates a new HttpClient;
     * the waiting dialog opens in onStart and closes in onFinish.
     */
    private void loadPlans(String url, RequestParams params) {
        HttpClient client = new HttpClient();
        client.post(url, params, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // The body is parsed as a JSON array of CloudPlanBean. A null result and an empty
                // list both take the no-data branch.
                planList = JsonUtils.fromJson(result, new TypeToken<List<CloudPlanBean>>() {
                });
                if (planList != null && planList.size() != 0) {
                    findViewById(R.id.cloud_plan_gridview).setVisibility(View.VISIBLE);
                    findViewById(R.id.textView_nodata).setVisibility(View.GONE);
                    showPlans();
                } else {
                    findViewById(R.id.cloud_plan_gridview).setVisibility(View.GONE);
                    findViewById(R.id.textView_nodata).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitingDialog();
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                dismissWaitingDialog();
                TextView noData = (TextView) findViewById(R.id.textView_nodata);
                noData.setVisibility(View.VISIBLE);
                // Mode 1 (first load or after filtering) shows the request-failed text; mode 2
                // (title tap) shows the refresh-failed text.
                if (requestMode == 1) {
                    noData.setText(getString(R.string.common_request_fail));
                } else if (requestMode == 2) {
                    noData.setText(getString(R.string.common_refresh_fail));
                }
                findViewById(R.id.cloud_plan_gridview).setVisibility(View.GONE);
                // Clearing both the list and the adapter empties the grid, so no plans from an
                // earlier success stay on screen.
                planList = null;
                gridView.setAdapter(null);
            }
        });
    }


    /**
     * Builds the POST fields: type is always 2, uid is the stored user name, rm is the room type
     * when set, brand is a brand code, and up to four more fields come from the room label. Label
     * values that are null are left out, so the server receives only the filters that exist.
     */
    private RequestParams buildRequestParams() {
        RequestParams params = new RequestParams();
        params.put("type", "2");
        params.put("uid", PreferenceManager.getInstance().getString("userName", ""));
        if (roomType != null) {
            params.put("rm", roomType);
        }
        String brand = PreferenceManager.getInstance().getString("userBrand", "sp");   // 品牌
        // A stored brand of wy in any letter case gives 2. Anything else, including the default
        // sp, gives 1.
        params.put("brand", ("wy".equalsIgnoreCase(brand)) ? "2" : "1");

        // 标签
        RoomLabel label = PaintFactory.readRoomLabel(this, tagFilePath);
        // When the label is null, the request is sent without s3, pt, mtr or cls.
        if (label != null) {
            if (label.getTag_s() != null) {
                params.put("s3", label.getTag_s());
            }
            if (label.getTag_r() != null) {
                // Only the first entry of tag_r is sent, as pt. An empty list or a null first
                // entry sends no pt, and later entries are never sent.
                if (label.getTag_r().size() > 0) {
                    if (label.getTag_r().get(0) != null) {
                        params.put("pt", label.getTag_r().get(0));
                    }
                }
            }
            if (label.getTag_m() != null) {
                params.put("mtr", label.getTag_m());
            }
            if (label.getTag_p() != null) {
                params.put("cls", label.getTag_p());
            }
        }
        return params;
    }


    /**
     * Builds a new adapter on every call instead of updating the old one; a null list clears the
     * grid.
     */
    private void showPlans() {
        if (planList != null) {
            PlanAdapter adapter = new PlanAdapter(planList);
            gridView.setAdapter(adapter);
        } else {
            gridView.setAdapter(null);
        }
    }

    /**
     * Binds each CloudPlanBean to one grid cell. Cells are recycled through a ViewHolder kept in
     * the view's tag.
     */
    private class PlanAdapter extends BaseListAdapter<CloudPlanBean> {

        // UIL 配置
        private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();


        public PlanAdapter(List<CloudPlanBean> datas) {
            super(CloudPlanActivity.this, datas);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Inflation and child lookups happen only for new cells; a recycled cell reuses the
            // holder stored with setTag.
            if (view == null) {
                view = inflater.inflate(R.layout.cloudmatch_grid_item, parent, false);
                holder = new ViewHolder();
                holder.cover = (ImageView) view.findViewById(R.id.imageView_cloudmath);
                holder.title = (TextView) view.findViewById(R.id.textView_title);
                holder.tagLayout = (LinearLayout) view.findViewById(R.id.textView_tag);
                holder.goodIcon = (ImageView) view.findViewById(R.id.imageView_good);
                holder.price = (TextView) view.findViewById(R.id.textView_price);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            CloudPlanBean plan = getItem(position);

            holder.title.setText(plan.getTitle());  // 设置标题

            // 设置标签
            for (int j = 0; j < holder.tagLayout.getChildCount(); j++) {
                ((TextView) holder.tagLayout.getChildAt(j)).setText("");
            }
            // Every tag slot was blanked just above because a recycled cell may still show another
            // plan's tags. Tag i goes into child i of the tag layout, so the layout needs at least
            // as many TextView children as the plan has tags.
            if (plan.getTags() != null) {
                for (int i = 0; i < plan.getTags().length; i++) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(plan.getTags()[i]);
                    BackgroundColorSpan bcs = new BackgroundColorSpan(Color
                            .parseColor("#e9e9e9"));
                    builder.setSpan(bcs, 0, plan.getTags()[i].length(),
                            SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    TextView tag = (TextView) holder.tagLayout.getChildAt(i);
                    // 设置颜色
                    tag.setText(builder);
                }
            }

            // 设置星级
            int[] iconArr = new int[]{R.drawable.star0, R.drawable.star1, R.drawable.star2,
                    R.drawable.star3, R.drawable.star4, R.drawable.star5};

            // 打分取整
            long l = Math.round(Double.parseDouble(plan.getGood()));
            // The rating string is rounded to the nearest whole number and used as an index into
            // the six star images, so it must round into 0..5. For example, "3.6" rounds to 4 and
            // shows star4, and "2.5" rounds to 3.
            int i = iconArr[(int) l];
            holder.goodIcon.setBackgroundResource(i);

            // 设置价格,是否已购买
            if (plan.getBought() == 1) {
                holder.price.setText(getString(R.string.CloudPlanActivity_bought));
            } else {
                // An unbought plan shows its price followed by the credit-unit string; a plan with
                // getBought() equal to 1 shows the bought text instead.
                StringBuilder sb = new StringBuilder();
                sb.append(plan.getPrice()).append(getString(R.string.CloudPlanActivity_credit));
                holder.price.setText(sb.toString());
            }

            // 下载cover
            ImageLoader.getInstance().displayImage(plan.getCover(), holder.cover,
                    imageOptions, new ImageLoadingListener() {

                        // Shows the placeholder background while the cover loads. A null view gets
                        // nothing.
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            if (view == null) {
                                return;
                            }
                            view.setBackgroundResource(R.drawable.picture_empty);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            // The bitmap is placed on the cover ImageView here by the listener.
                            if (view == null) {
                                return;
                            }
                            ((ImageView) view).setImageBitmap(loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
            return view;
        }

        /**
         * Holds the five child views of one cell, so a recycled cell skips the findViewById
         * lookups.
         */
        private class ViewHolder {
            private ImageView cover;
            private TextView title;
            private LinearLayout tagLayout;
            private ImageView goodIcon;
            private TextView price;
        }
    }
}
