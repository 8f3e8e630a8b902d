/*
 * Shows one of several server-configured web pages in a WebView, picked by the "to" intent extra,
 * with each address built by filling a YFConfig format template with stored user values. A header
 * offers back and a drop-down menu. The menu popup either reloads the page or, unless Global.isYF
 * is set, posts the current URL and user details as XML to a share endpoint and passes the reply
 * to Frontia's WeChat share. The progress bar pb is shared by page loads and the share request.
 * The failedUrl field links the error callback to the refresh item, and noback, set only by the
 * "lcck" route, changes hardware back handling.
 */
package com.renlalio.cloudlib.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.StringMessageHandler;

import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class WebAppActivity extends BaseActivity {


    /**
     * Set true only by the fallback branch of onCreate.
     */
    boolean isShejidao = false;

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webapp);
        isSlideFinish = false;

        webView = (WebView) findViewById(R.id.webview_webapp);

        ImageView more = (ImageView) findViewById(R.id.wx_head_more);
        ImageView back = (ImageView) findViewById(R.id.wx_head_back);
        TextView title = (TextView) findViewById(R.id.web_title);

        pb = (ProgressBar) findViewById(R.id.wx_header_progressbar);

        more.setOnClickListener(HeaderOnClick);
        back.setOnClickListener(HeaderOnClick);
        // LOAD_DEFAULT lets the WebView use a cached resource while it is still valid and go to
        // the network otherwise; the app cache lives under the path FileUtil supplies.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCachePath(FileUtil.getCurentUserCachePath());

        // The client and download listener are attached before any loadUrl below, so the very
        // first load already drives pb and the error page.
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setDownloadListener(new MyWebViewDownLoadListener());

        // userId and userName both read the "userName" key and so hold the same value; userId and
        // userBrand are kept in fields, and the fallback branch may overwrite userBrand.
        YFConfig config = YFConfig.instance();
        userId = config.get("userName", "");
        String userAlis = config.get("usernm", "");
        userBrand = config.get("userBrand", "");
        String userToken = config.get("userToken", "");
        String version = Util.getVersionName(this);
        String userName = config.get("userName", "");


        // A null or unrecognised "to" falls through to the last branch; the title extra is shown
        // as given, even when null.
        String to = getIntent().getStringExtra("to");
        String banner_title = getIntent().getStringExtra("title");
        title.setText(banner_title);

        if (to != null && "xiaoguo".equals(to)) {
            // The %s placeholders in each template are filled in argument order, here userId,
            // userAlis, userBrand, userToken, version. A template with fewer placeholders ignores
            // the extra values, while one with more throws MissingFormatArgumentException.
            String xiaoguoUrl = String.format(config.getString(Key.KEY_URL_XIAOGUO, ""), userId, userAlis, userBrand, userToken, version);
            webView.loadUrl(xiaoguoUrl);
            // Counts one "pageCenter" event for this user in the statistics service.
            StatService.onEvent(this, "pageCenter", userId, 1);
        } else if (to != null && "blhd".equals(to)) {
            String tribeUrl = String.format(config.getString(Key.KEY_URL_HOME_TRIBE_ACTIVITY, ""), userId, userBrand);
            webView.loadUrl(tribeUrl);
        } else if (to != null && "qr".equals(to)) {
            String qrURL = String.format(config.get(Key.KEY_URL_QRCODE, ""), userId, userBrand, version);
            webView.loadUrl(qrURL);
        } else if (to != null && "xy".equals(to)) {
            String xy = String.format(config.getString(Key.KEY_URL_SJSXY, ""), userId, userBrand);
            webView.loadUrl(xy);
        } else if (to != null && "good".equals(to)) {
            String good = String.format(config.getString(Key.KEY_URL_GOOD, ""), userId, userBrand);
            webView.loadUrl(good);
        } else if (to != null && "lcck".equals(to)) {// 楼层看看

            String cid = getIntent().getStringExtra("cid");
            String caddr = getIntent().getStringExtra("caddr");
            String house = getIntent().getStringExtra("loupan");

            // With noback set, onKeyDown ignores the hardware BACK key for this page.
            noback = true;
            // Only caddr is URL-encoded before it is placed into the template; cid and loupan are
            // inserted as they arrive. UTF-8 is always supported, so the catch is not reached in
            // practice.
            try {
                caddr = URLEncoder.encode(caddr, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String good = String.format(config.getString(Key.KEY_URL_LCCK, ""), userId, cid, caddr, house, userBrand, version);
            l(good);
            webView.loadUrl(good);


        } else if (to != null && "wdzp".equals(to)) {
            // Same field order as the first route, but with userName in the first slot; it holds
            // the same value as userId.
            String wdzp = String.format(config.get(Key.KEY_URL_WDZP, ""), userName, userAlis, userBrand, userToken, version);
            webView.loadUrl(wdzp);
        } else {

            // The brand codes "SP" and "WY", in any letter case, are swapped for localised strings
            // before formatting. The swap also overwrites the userBrand field for the rest of the
            // activity.
            if ("SP".equalsIgnoreCase(userBrand)) {
                userBrand = getString(R.string.WebAppActivity_0);
            } else if ("WY".equalsIgnoreCase(userBrand)) {
                userBrand = getString(R.string.WebAppActivity_1);
            }
            String jifenUrl = String.format(config.get(Key.KEY_URL_JIFEN, ""), userId, userBrand);
            webView.loadUrl(jifenUrl);
            isShejidao = true;

            StatService.onEvent(this, "island", userId, 1);
        }

    }

    WebView webView;
    /**
     * The address whose load failed last, so refresh can try it again instead of the error page.
     */
    String failedUrl;

    ProgressBar pb;
    //弹出菜单
    WXHeaderSelPopWindow popWindow;


    /**
     * Handed to the popup constructor; closes the popup on click.
     */
    View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            popWindow.dismiss();
        }
    };
    // 微信Header的监听事件
    View.OnClickListener HeaderOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.wx_head_more) {
                showOpitions();// 右边更多按钮的监听事件
            } else if (v.getId() == R.id.wx_head_back) {
                onBackPressed();// 左边的返回按钮的监听事件
            }
        }
    };

    // 更多选项的监听事件的显示
    private void showOpitions() {
        // A new popup is built on every press. Example: on a 1080 px screen the popup is 1080/2+50
        // = 590 px wide; with a 1080 px header, xoffInPixels = 590-1080+10 = -480, so the popup is
        // shifted 480 px right and its right edge sits 10 px inside the header's right edge.
        popWindow = new WXHeaderSelPopWindow(WebAppActivity.this, itemsOnClick);
        View view = this.findViewById(R.id.relative_wx_head);
        int xoffInPixels = popWindow.getWidth() - view.getWidth() + 10;

        popWindow.showAsDropDown(view, -xoffInPixels, 0);

    }

    boolean noback = false;

    /**
     * Going back in page history needs both a history entry and a network connection; otherwise
     * BACK closes the activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !noback) {
            if (webView.canGoBack() && Util.isNetworkConnected(WebAppActivity.this)) {
                webView.goBack();
            } else {
                finish();
            }
        }
        // BACK is always consumed; other keys go to the default handling. When noback is set,
        // BACK does nothing at all and the page cannot be left with the hardware key.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps every link inside this WebView rather than handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pb.setVisibility(View.INVISIBLE);

        }

        /**
         * The failing address is saved before the bundled error page replaces it, so the refresh
         * item can retry the real page instead of reloading the error page.
         */
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            pb.setVisibility(View.INVISIBLE);
            failedUrl = failingUrl;
            view.loadUrl("file:///android_asset/showerror.html");
        }
    }

    String userId;
    String userBrand;

    /**
     * Hands each download URL to whatever app handles ACTION_VIEW for it; if none exists,
     * startActivity throws ActivityNotFoundException.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(
                String url,
                String userAgent,
                String contentDisposition,
                String mimetype,
                long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    class WXHeaderSelPopWindow extends PopupWindow {

        // 自定义的外套View
        private View mMenuView;

        private LinearLayout share_friends;

        private LinearLayout refresh;

        @SuppressWarnings("deprecation")
        public WXHeaderSelPopWindow(Activity context, View.OnClickListener itemsOnClick) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The same Global.isYF test decides the layout and whether share_friends is looked up.
            // In YF mode that field stays null, so each later use must check the flag the same
            // way.
            if (Global.isYF) {
                mMenuView = inflater.inflate(R.layout.menu_wxheader_pop2, null);
            } else {
                mMenuView = inflater.inflate(R.layout.menu_wxheader_pop, null);
            }


            // Popup width is half the screen width plus 50 px, e.g. 1080 gives 590.
            int w = context.getWindowManager().getDefaultDisplay().getWidth();

            // 分享按钮的初始化（logo，还有文字）
            if (!Global.isYF) {
                share_friends = (LinearLayout) mMenuView.findViewById(R.id.share_friends);
            }

            refresh = (LinearLayout) mMenuView.findViewById(R.id.wx_refresh);


            OptionListener listener = new OptionListener(context);
            if (!Global.isYF) {
                share_friends.setOnClickListener(listener);
            }

            refresh.setOnClickListener(listener);

            this.setContentView(mMenuView);
            this.setWidth(w / 2 + 50);

            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setFocusable(true);
            this.setAnimationStyle(R.style.wx_head_in_out);
            // A background drawable, here fully transparent, lets the focusable popup close on
            // outside touches and on the back key.
            ColorDrawable dw = new ColorDrawable(0);
            this.setBackgroundDrawable(dw);
            // 触摸事件，一旦popwindow活动，脱离屏幕自动关闭
            mMenuView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // On release, a touch above the top edge of pop_layout closes the popup.
                    // Example: with that top at 40 px, releasing at y=20 dismisses and releasing
                    // at y=60 does not. Returning true consumes every touch on the menu view.
                    int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });

        }

        class OptionListener implements View.OnClickListener {
            Activity activity;

            public OptionListener(Activity activity) {
                super();
                this.activity = activity;
            }

            @Override
            public void onClick(View v) {
                // The popup is closed before the chosen action runs.
                dismiss();
                int id = v.getId();
                if (id == R.id.share_friends) {// 分享到微信的点击事件

                    share2WXfriend(this.activity);

                } else if (id == R.id.wx_refresh) {
                    // After a failed load the WebView shows the error page, so reload() would only
                    // reload that page. Instead the saved address is loaded once and cleared, and
                    // later refreshes use reload().
                    if (failedUrl != null) {
                        String url = failedUrl;
                        failedUrl = null;
                        webView.loadUrl(url);
                    } else {
                        webView.reload();
                    }
                }

            }


        }

        // 分享到微信通讯好友
        private void share2WXfriend(final Activity context) {
            // Builds an XML request from the current page URL and stored user values, posts it,
            // and on a successful reply opens the WeChat share with the returned title, content,
            // link and image.
            AsyncHttpClient client = new AsyncHttpClient();
            YFConfig config = YFConfig.instance();
            String username = config.getString("userName", "");
            String brand = config.getString("userBrand", "");
            String realname = config.getString("usernm", "");
            String version = Util.getVersionName(WebAppActivity.this);
            // The URL and user values are XML-escaped, so characters such as & or < in the URL or
            // name do not break the body.
            String xmlParam = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                    "<mobileapi>" +
                    "<interface>" + TextUtils.htmlEncode(String.valueOf(webView.getUrl())) + "</interface>" +
                    "<username>" + TextUtils.htmlEncode(username) + "</username>" +
                    "<brand>" + TextUtils.htmlEncode(brand) + "</brand>" +
                    "<name>" + TextUtils.htmlEncode(realname) + "</name>" +
                    "<version>" + version + "</version>" +
                    "<os>" + "0</os>" +
                    "</mobileapi>";
            System.out.println("xmlParam = " + xmlParam);
            HttpEntity entity = null;
            // If the charset were rejected, entity would stay null and the post would go out
            // without a body.
            try {
                entity = new StringEntity(xmlParam, "UTF-8");
            } catch (UnsupportedCharsetException e1) {
            }
            client.post("WebAppActivity", config.get(Key.KEY_URL_SHARE1, ""), entity, "text/xml;charset=utf-8", new StringMessageHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    System.out.println(content);
                    // The reply is converted to JSON and must contain mobileapi/retcode/status
                    // equal to 1 before mobileapi/interface is read. getString throws on any
                    // missing key, and the catch below then ends the handler with no share and no
                    // message.
                    JSONObject jo = Utils.xml2JSON(content);
                    System.out.println(jo.toString());
                    try {
                        if (jo.has("mobileapi")) {
                            JSONObject root = jo.getJSONObject("mobileapi");
                            if (root.has("retcode")) {
                                if (root.getJSONObject("retcode").getInt("status") == 1) {
                                    JSONObject data = root.getJSONObject("interface");
                                    String title = data.getString("title");
                                    String content1 = data.getString("content");
                                    String url = data.getString("url");
                                    String image = data.getString("image");

                                    FrontiaSocialShareContent sharecontent = new FrontiaSocialShareContent();

                                    // 分享类型
                                    sharecontent.setWXMediaObjectType(2);

                                    // With neither an image nor a link there is nothing to share,
                                    // so the returned title is only shown as a toast.
                                    if (TextUtils.isEmpty(image) && TextUtils.isEmpty(url)) {
                                        Toast.makeText(WebAppActivity.this, title, Toast.LENGTH_LONG).show();
                                    } else {
                                        if (TextUtils.isEmpty(image)) {
                                            sharecontent.setWXMediaObjectType(5);
                                        } else {
                                            sharecontent.setImageUri(Uri.parse(image));
                                        }
                                        // Blank title, content and link are normalised to empty
                                        // strings before they are set on the share content.
                                        if (TextUtils.isEmpty(title)) {
                                            title = "";
                                        }
                                        sharecontent.setTitle(title);
                                        if (TextUtils.isEmpty(content1)) {
                                            content1 = "";
                                        }
                                        sharecontent.setContent(content1);
                                        if (TextUtils.isEmpty(url)) {
                                            url = "";
                                        }
                                        sharecontent.setLinkUrl(url);

                                        //微信分享的APP ID
                                        FrontiaSocialShare socialshare = Frontia.getSocialShare();
                                        // The WeChat client id is read from config on every share
                                        // and registered before share() is called; the share view
                                        // is attached to the activity's decor view.
                                        String wxkey = YFConfig.instance().getString("WEIXIN_APP_KEY", "");
                                        socialshare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), wxkey);
                                        socialshare.setParentView(context.getWindow().getDecorView());
                                        socialshare.share(sharecontent, FrontiaAuthorization.MediaType.WEIXIN.toString(), new ShareListener(context), true);
                                        StatService.onEvent(WebAppActivity.this, "shareWeixin", username, 1);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }


                }


                @Override
                public void onStart() {
                    super.onStart();
                    // The same bar used for page loads shows while the share request runs;
                    // onFinish and onFailure both hide it again.
                    pb.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    pb.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    pb.setVisibility(View.INVISIBLE);
                    // A failed request only shows a toast; nothing is retried.
                    Toast.makeText(WebAppActivity.this, getString(R.string.WebAppActivity_2), Toast.LENGTH_SHORT).show();
                }
            });

        }

    }


    /**
     * Reports the outcome of the WeChat share as a short toast for success, failure or cancel,
     * ignoring the error code and message.
     */
    private class ShareListener implements FrontiaSocialShareListener {

        Activity context;

        public ShareListener(Activity context) {
            super();
            this.context = context;
        }

        @Override
        public void onSuccess() {
            Toast.makeText(context, getString(R.string.WebAppActivity_3), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            Toast.makeText(context, getString(R.string.WebAppActivity_4), Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel() {
            Toast.makeText(context, getString(R.string.WebAppActivity_5), Toast.LENGTH_SHORT).show();

        }

    }
}
