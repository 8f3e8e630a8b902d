/*
 * Shows one cloud plan: a header row with title, tags, star rating, sales, price and intro,
 * followed by one full-width row per detail image. The plan comes from saved state or the
 * launching intent in initData. handleIntent builds the row list and appends a signature to
 * buyUrl. Tapping the price fetches coupon data and shows it in a confirmation dialog; on confirm,
 * a buy request is sent whose URL ends with a signature from buildSign. That signature is the
 * URL-encoded user name and plan id, XOR-combined with a decoded key, written as numbers joined by
 * '|', then Base64-encoded.
 */
package com.renlalio.cloudlibrary.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renlalio.cloudlibrary.customview.YfHeader;
import com.renlalio.cloudlibrary.entity.CloudPlanBean;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.async.HttpCallback;
import com.renlalio.common.async.HttpClient;
import com.renlalio.common.utils.FileSizeFormatter;
import com.renlalio.common.utils.json.JsonUtils;
import com.renlalio.res.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CloudPlanDetailActivity extends BaseActivity {

    private YfHeader header;
    private ListView listView;

    /**
     * The plan on screen. Every view and both requests read it, and handleIntent needs it to be
     * non-null.
     */
    private CloudPlanBean plan;

    /**
     * Read once when the activity object is built; it is used in the coupon URL path and in the
     * signature.
     */
    private String userName = PreferenceManager.getInstance().getString("userName", "");
    /**
     * Coupon endpoint. The click handler appends cid/, the user name, /sid/ and the plan id.
     */
    private String couponsUrl = "http://z.planstore.example/index.php?s=/Api/access/pad_coupons/";
    /**
     * Buy endpoint. It ends with a slash so that a signature from buildSign can follow as the last
     * path segment.
     */
    private String buyUrl = "http://z.planstore.example/index.php?s=/Api/access/pad_buy/from/101/s/";

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cloudplan_detail);
        header = (YfHeader) findViewById(R.id.yfHeader);
        header.setTitle(getString(R.string.CloudPlanActivity_cloud_plan));
        listView = (ListView) findViewById(R.id.listView_cloud_plan_detail_picture);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if (savedInstanceState != null) {
            // The bean is restored from the bundle under the same key that CloudPlanActivity uses
            // when it starts this screen.
            plan = (CloudPlanBean) savedInstanceState.getSerializable("cloudPlanBean");
        } else {
            plan = (CloudPlanBean) getIntent().getSerializableExtra("cloudPlanBean");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cloudPlanBean", plan);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // plan.getImages() must not be null, because Arrays.asList throws a NullPointerException
        // on a null array.
        List<String> imageData = Arrays.asList(plan.getImages());
        List<String> datas = new ArrayList<String>();
        // Position 0 holds this placeholder so that DetailAdapter can draw the header there and
        // images from position 1 on. For example, three images give four rows.
        datas.add("title");     // 占位
        datas.addAll(imageData);
        listView.setAdapter(new DetailAdapter(datas));
        buyUrl += buildSign(userName, plan.getId());
    }


    /**
     * Returns the signature path segment. The user name is URL-encoded, joined with pid as
     * name_pid_, and lengthened with '0' characters. xorEncode then combines it with the key
     * decoded by FileSizeFormatter, and the result is Base64-encoded.
     */
    private String buildSign(String userName, String pid) {
        String key = FileSizeFormatter.decode("2*)%1d3#s1@36s$!d3u}sl");
        try {
            userName = URLEncoder.encode(userName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // For example, user bob and plan 7 give bob_7_ (six characters).
        String str = userName + "_" + pid + "_";
        // 分长度,补0
        if (key.length() > str.length()) {
            int length = 32 - str.length();
            for (int i = 0; i < length; i++) {
                str += "0";
            }
        } else {
            // 限定32位
            int length = str.length() - 32;
            for (int i = 0; i < length - 1; i++) {
                key += "0";
            }
        }

        // xorEncode walks only the length of str, so key characters beyond it are never used.
        String sign = xorEncode(str, key);

        // The sign holds only digits and '|', so its bytes are plain ASCII. NO_WRAP keeps the
        // Base64 output on one line so it can be appended to the URL.
        return Base64.encodeToString(sign.getBytes(), Base64.NO_WRAP);
    }


    /**
     * XORs s1 with s2 character by character over the length of s1, using 0 for any position past
     * the end of s2. The codes are returned as decimal numbers joined by '|'. For example, s1 "ab"
     * and s2 "a" give 97^97=0 and 98^0=98, so the result is "0|98".
     */
    private String xorEncode(String s1, String s2) {
        int[] codes = new int[s1.length()];
        for (int i = 0; i < s1.length(); i++) {
            int c1, c2;
            // 超出字符串时补0
            if (s1.length() - 1 < i) {
                c1 = 0;
            } else {
                c1 = s1.charAt(i);
            }
            if (s2.length() - 1 < i) {
                c2 = 0;
            } else {
                c2 = s2.charAt(i);
            }
            codes[i] = c1 ^ c2;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < codes.length; i++) {
            builder.append(codes[i]);
            builder.append("|");
        }
        // buildSign always passes a non-empty s1 (it contains '_'), so there is always a trailing
        // '|' to remove.
        builder.deleteCharAt(builder.length() - 1); // 删除最后一个|
        return builder.toString();
    }


    /**
     * Draws row 0 as the plan header and every other row as an image. Both builders create new
     * views, so rows are never recycled.
     */
    private class DetailAdapter extends ArrayAdapter<String> {

        // UIL 配置
        private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        public DetailAdapter(List<String> datas) {
            super(CloudPlanDetailActivity.this, 0, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Position 0 is the placeholder row added in handleIntent.
            if (position == 0) {
                return buildTitleView(position, convertView, parent);
            }
            return buildImageView(position, convertView, parent);
        }

        private View buildTitleView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored and a new header is inflated on every call, so its texts and
            // click listener always belong to the current plan.
            convertView = getLayoutInflater().inflate(R.layout.cloudplan_detail_title,
                    parent, false);
            TextView title = (TextView) convertView.findViewById(R.id.textView_title);
            LinearLayout tagLayout = (LinearLayout) convertView
                    .findViewById(R.id.LinearLayout_tag);
            ImageView good = (ImageView) convertView.findViewById(R.id.imageView_good);
            TextView sales = (TextView) convertView.findViewById(R.id.textView_sales_m);
            final Button price = (Button) convertView.findViewById(R.id.textView_price);
            TextView intro = (TextView) convertView.findViewById(R.id.editText_plan_introduce);

            title.setText(plan.getTitle());
            title.requestFocus();
            // 设置标签
            if (plan.getTags() != null) {
                // Tag i fills child i of LinearLayout_tag, so the header layout needs at least as
                // many TextView children as the plan has tags.
                for (int i = 0; i < plan.getTags().length; i++) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(plan.getTags()[i]);
                    BackgroundColorSpan bcs = new BackgroundColorSpan(Color
                            .parseColor("#e9e9e9"));
                    builder.setSpan(bcs, 0, plan.getTags()[i].length(),
                            SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    TextView tag = (TextView) tagLayout.getChildAt(i);
                    // 设置颜色
                    tag.setText(builder);
                }
            }


            // 设置星级
            int[] iconArr = new int[]{R.drawable.star0, R.drawable.star1, R.drawable.star2,
                    R.drawable.star3, R.drawable.star4, R.drawable.star5};

            // 打分取整
            long l = Math.round(Double.parseDouble(plan.getGood()));
            // Uses the same rounding as the grid cell. For example, "4.4" becomes 4 and picks
            // star4; the rating must round into 0..5.
            int i = iconArr[(int) l];
            good.setBackgroundResource(i);

            // 设置销量
            sales.setText("(" + plan.getSales() + ")");


            // A bought plan shows the bought text; an unbought plan shows its price followed by
            // the credit-unit string.
            if (plan.getBought() == 1) {
                price.setText(getString(R.string.CloudPlanActivity_bought));
                price.setClickable(false);
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(plan.getPrice()).append(getString(R.string.CloudPlanActivity_credit));
                price.setText(sb.toString());

            }

            intro.setText(plan.getIntro());

            // 点击购买
            price.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The client is final so that the dialog's confirm handler can reuse it for
                    // the buy request.
                    final HttpClient httpClient = new HttpClient();
                    // The coupon URL is couponsUrl + cid/<user name>/sid/<plan id>. Here the user
                    // name is appended without the URL encoding that buildSign applies.
                    httpClient.get(new StringBuilder(couponsUrl).append("cid/")
                            .append(userName).append("/sid/")
                            .append(plan.getId()).toString(), new HttpCallback() {

                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            // 解析json数据
                            Map<String, String> extraData = JsonUtils.fromJson(result,
                                    new TypeToken<Map<String, String>>() {
                                    });
                            // The reply is parsed as a flat map of strings; buildBuyMessage turns
                            // a null map into an empty message.
                            String message = buildBuyMessage(extraData);
                            // The dialog is skipped if the activity is finishing, because the
                            // reply can arrive after the user has left the screen.
                            if (!isFinishing()) {
                                new AlertDialog.Builder(CloudPlanDetailActivity.this)
                                        .setTitle(
                                                getString(R.string.CloudPlanDetailActivity_buy_assembly))
                                        .setMessage(message)
                                        .setPositiveButton(
                                                getString(R.string.CloudPlanDetailActivity_buy),
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {

                                                        // Confirm sends the buy request through the same
                                                        // client that fetched the coupons.
                                                        httpClient.get(
                                                                buyUrl
                                                                        + buildSign(userName,
                                                                        plan.getId()),
                                                                new HttpCallback() {
                                                                    @Override
                                                                    public void onSuccess(
                                                                            String result) {
                                                                        // Only a body of exactly "1" counts as success, and
                                                                        // the button text then changes to bought. Any other
                                                                        // body, including "1" with surrounding whitespace,
                                                                        // opens the failure dialog.
                                                                        if ("1"
                                                                                .equals(result)) {
                                                                            price.setText(getString(R.string.CloudPlanActivity_bought));
                                                                        } else {
                                                                            new AlertDialog.Builder(
                                                                                    CloudPlanDetailActivity.this)
                                                                                    .setTitle(
                                                                                            getString(R.string.common_tip_message))
                                                                                    .setMessage(
                                                                                            getString(R.string.CloudPlanDetailActivity_buy_fail))
                                                                                    .setPositiveButton(
                                                                                            getString(R.string.common_comfirm),
                                                                                            new DialogInterface.OnClickListener() {

                                                                                                @Override
                                                                                                public void onClick(
                                                                                                        DialogInterface dialog,
                                                                                                        int which) {
                                                                                                    dialog.dismiss();
                                                                                                }
                                                                                            })
                                                                                    .create()
                                                                                    .show();
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                }).setNegativeButton(
                                        getString(R.string.common_cancel), null).create()
                                        .show();
                            }
                        }
                    });
                }
            });
            return convertView;
        }

        /**
         * Each image row is a new ImageView whose height is set after its bitmap arrives, so the
         * image fills the screen width at its own aspect ratio.
         */
        private View buildImageView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(CloudPlanDetailActivity.this);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            String imgUrl = getItem(position);
            // 下载详情图片,重设大小
            ImageLoader.getInstance().displayImage(imgUrl, imageView, imageOptions,
                    new ImageLoadingListener() {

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
                            if (view == null) {
                                return;
                            }
                            // 重设View大小
                            int originW = loadedImage.getWidth(); // 原始宽高
                            int originH = loadedImage.getHeight();

                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);

                            // The row height is screen width × original height ÷ original width.
                            // For example, an 800×600 bitmap on a 1080-pixel-wide screen gives
                            // 0.75 × 1080 = 810 pixels.
                            double c = originH / (double) originW;
                            int height = (int) (c * dm.widthPixels);
                            // AbsListView.LayoutParams are used because the ImageView is a direct
                            // child row of the ListView.
                            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(dm.widthPixels, height);
                            view.setLayoutParams(lp);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
            return imageView;
        }
    }

    /**
     * 构造购买信息
     *
     * @param extraData 额外数据
     * @return 购买信息
     */
    private String buildBuyMessage(Map<String, String> extraData) {
        // A null map gives an empty message, and the confirmation dialog still opens with that
        // empty text.
        if (extraData == null) {
            return "";
        }
        String message;
        String buyStatus = extraData.get("status");
        // Status "0" shows the message with price. Any other status, including a missing one,
        // shows the message built from the ten, five and my values.
        if ("0".equals(buyStatus)) {
            message = getString(R.string.CloudPlanDetailActivity_buy_message1,
                    extraData.get("price"));
        } else {
            message = String.format(
                    getString(R.string.CloudPlanDetailActivity_buy_message2),
                    extraData.get("ten"), extraData.get("five"), extraData.get("my"));
        }
        return message;
    }
}
