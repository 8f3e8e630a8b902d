/*
 * Shows the details of one order identified by a code and status passed in the launching Intent.
 * `loadOrderDetail` fetches the order from the order URL and flattens its `order` object into an
 * `OrderDetail` through `parseOrder`. It writes the raw JSON to a per-order cache file and reads
 * that file back if the request fails. `bindOrder` fills the text rows and wires the comment,
 * attachment and package rows to their own screens. The header's right-hand action depends on the
 * order status and, after a confirm dialog, posts either a resubmit-for-audit request or a
 * supplement-order confirmation.
 */
package com.renlalio.cloudlibrary.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlalio.cloudlib.bean.Attachment;
import com.renlalio.cloudlib.bean.Comment;
import com.renlalio.cloudlibrary.AppConstants;
import com.renlalio.cloudlibrary.businessutil.AccountUtil;
import com.renlalio.cloudlibrary.customview.YfHeader;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlibrary.entity.OrderDetail;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.async.HttpCallback;
import com.renlalio.common.async.HttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.utils.EncodeUtil;
import com.renlalio.common.utils.JsonUtils;
import com.renlalio.res.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters here: `initViews` must run before `handleIntent` and `initListeners`,
 * which use `header`, `telView` and `checkTelView`. `initData` must set `orderStatus` before
 * `handleIntent` reads it.
 */
public class OrderDetailActivity extends BaseActivity {
    private YfHeader header;
    private TextView nameView;              //姓名
    private TextView customerCodeView;       //客户编码
    private TextView telView;               //联系电话
    private TextView addrView;              //地址
    private TextView productView;           //产品信息
    private TextView spaceView;             //空间
    private TextView jfDateView;
    private TextView colorView;             //颜色
    private TextView checkManView;          //验收人
    private TextView checkTelView;          //验收人电话
    private TextView priceLsView;          //零售价
    private TextView priceJmView;
    private TextView orderTypeView;         //订单类型
    private TextView levelView;             //等级
    private TextView remarkView;            //备注
    private TextView supplementView;        //是否补单
    private TextView commentView;           //处理记录
    private TextView attachmentView;          //附件信息
    private TextView packageView;           //包裹信息

    /**
     * Order key sent as parameter `o` in every request and used to name the cache file. It is
     * restored from the saved state or read from the Intent extra `code`.
     */
    private String orderCode;
    /**
     * Status text that `handleIntent` compares against fixed Chinese status strings to pick the
     * header action.
     */
    private String orderStatus;
    /**
     * Cache file name, set to `orderCode + ".json"` in `loadOrderDetail` before the request starts
     * so `onFailure` can find it; for code `A1` the file is `A1.json`.
     */
    private String jsonFileName;

    /**
     * Request code for the comment screen; `onActivityResult` rebinds only when the returned code
     * equals this value.
     */
    private int requestCode = 1;

    /**
     * Selects which request the confirm dialog sends once the user accepts.
     */
    enum OrderAction {
        BUDAN, //补单操作
        CHONGSHEN //订单重审操作
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The layout must be inflated before any `findViewById` call, or every lookup returns
        // null.
        setContentView(R.layout.activity_order_detail);
        header = (YfHeader) findViewById(R.id.yfHeader);
        nameView = (TextView) findViewById(R.id.cname);
        customerCodeView = (TextView) findViewById(R.id.ccustomercode);
        telView = (TextView) findViewById(R.id.ctel);
        addrView = (TextView) findViewById(R.id.caddr);
        productView = (TextView) findViewById(R.id.cprocuct);
        spaceView = (TextView) findViewById(R.id.cspace);
        jfDateView = (TextView) findViewById(R.id.cjfdate);
        colorView = (TextView) findViewById(R.id.ccolor);
        checkManView = (TextView) findViewById(R.id.ccheckman);
        checkTelView = (TextView) findViewById(R.id.cchecktel);
        commentView = (TextView) findViewById(R.id.ccomment);
        attachmentView = (TextView) findViewById(R.id.cattachment);
        packageView = (TextView) findViewById(R.id.cpackage);
        // The layout is shared with program B, whose rows name themselves; here the rows show their names.
        for (View row : new View[]{commentView, attachmentView, packageView}) {
            ((ViewGroup) row.getParent()).getChildAt(0).setVisibility(View.VISIBLE);
        }
        priceLsView = (TextView) findViewById(R.id.cprice_ls);
        priceJmView = (TextView) findViewById(R.id.cprice_jm);
        orderTypeView = (TextView)findViewById(R.id.cordertype);
        levelView = (TextView)findViewById(R.id.clevel);
        remarkView = (TextView)findViewById(R.id.cremark);
        supplementView = (TextView)findViewById(R.id.cissupplement);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // A saved bundle is preferred over the Intent, so a recreated activity keeps the same
        // order without relying on the Intent again. `onSaveInstanceState` writes the same `code`
        // and `status` keys.
        if (savedInstanceState!=null) {
            orderCode = savedInstanceState.getString("code");
            orderStatus = savedInstanceState.getString("status");
        }else {
            Intent intent = this.getIntent();
            orderCode = intent.getStringExtra("code");
            orderStatus = intent.getStringExtra("status");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match the ones `initData` reads back.
        outState.putString("code",orderCode);
        outState.putString("status",orderStatus);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Status "审核退回" or "建单中" offers resubmission for audit (CHONGSHEN). Any status containing
        // "补单" offers supplement-order confirmation (BUDAN). Every other status leaves the header
        // without a right-hand action.
        if("审核退回".equals(orderStatus)||"建单中".equals(orderStatus)){
            header.setRightText(getString(R.string.OrderDetailActivity_submit_audit));
            header.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showConfirmDialog(getString(R.string.OrderDetailActivity_sure_to_submit), OrderAction.CHONGSHEN);
                }
            });
        }else if(orderStatus.contains("补单")){
            header.setRightText(getString(R.string.OrderDetailActivity_budan_confirm));
            header.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showConfirmDialog(getString(R.string.OrderDetailActivity_sure_to_confirm_budan),OrderAction.BUDAN);
                }
            });
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        //使用电话app拨打电话
        telView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is read from the displayed text, so it is whatever `bindOrder` last
                // set. Before the data arrives the text is empty and a tap does nothing.
                final String num = telView.getText().toString();
                if (!TextUtils.isEmpty(num)) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call.
                    Intent data = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
                    OrderDetailActivity.this.startActivity(data);
                }
            }
        });

        checkTelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String num = checkTelView.getText().toString();
                if (!TextUtils.isEmpty(num)) {
                    Intent data = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
                    OrderDetailActivity.this.startActivity(data);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The name row is used as a "loaded" flag. Returning from the comment, attachment or
        // package screens finds it filled, so the order is not fetched again. A first resume, or
        // one after a fetch that bound nothing, triggers a load.
        if (TextUtils.isEmpty(nameView.getText().toString())) {
            loadOrderDetail();
        }
    }
    /**
     * 订不同差异确认提示框
     *
     * @param message
     * @param action 补单确认或订单重审
     */
    private void showConfirmDialog(final String message, final OrderAction action) {
        // Not cancelable, so the user must press one of the two buttons to close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.common_tip));
        builder.setMessage(message);
        builder.setCancelable(false);
        // The positive slot carries the Cancel label and does nothing. The request is sent from
        // the negative slot, which carries the OK label.
        builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The enum value captured when the dialog was built picks the request: BUDAN calls
                // `reissueOrder`, CHONGSHEN calls `submitOrder`.
                if (action==OrderAction.BUDAN) {
                    reissueOrder();
                }else if(action==OrderAction.CHONGSHEN){
                    submitOrder();
                }
            }
        });
        builder.show();
    }

    /**
     * 订单重审
     */
    private void submitOrder(){
        HttpClient httpClient = new HttpClient();
        RequestParams params = new RequestParams();
        // Parameters are encoded as GBK, as in the other two requests in this class.
        params.setCharset("GBK");
        PreferenceManager pm = PreferenceManager.getInstance();
        // Credentials come from stored preferences and fall back to empty strings when absent;
        // they are sent as `n` and `p`.
        String login = pm.getString("userName", "");
        String pwd = pm.getString("userToken", "");
        params.put("n", login);
        params.put("p", pwd);
        params.put("fn", "submit");
        params.put("o", orderCode);
        params.put("from", "yd");
        String url = pm.getUrl(AppConstants.KEY_ORDER_URL, "");
        httpClient.request(url, params, new HttpCallback(){
            @Override
            public void onSuccess(String strResult) {
                super.onSuccess(strResult);
                // A bare `ok` body means success. An error body such as `<err>msg</err>` is cut
                // from index 5, just past the five-character `<err>` tag, to the last `<`, which
                // leaves `msg` for the toast. Any other body shows nothing.
                if("ok".equals(strResult)){
                    showToast(R.string.OrderDetailActivity_submit_success);
                }else if (strResult.contains("<err>")) {
                    showToast(strResult.substring(5, strResult.lastIndexOf("<")));
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // The waiting dialog opened here is closed in `onFinish`, and also in `onFailure`.
                showWaitingDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitingDialog();
            }

            @Override
            public void onFailure(Throwable error, String message) {
                super.onFailure(error, message);
                dismissWaitingDialog();
            }
        });
    }

    /**
     * 补单确认
     */
    private void reissueOrder() {
        HttpClient httpClient = new HttpClient();
        RequestParams params = new RequestParams();
        params.setCharset("GBK");
        PreferenceManager pm = PreferenceManager.getInstance();
        String login = pm.getString("userName", "");
        String pwd = pm.getString("userToken", "");
        params.put("n", login);
        params.put("p", pwd);
        params.put("fn", "i");
        params.put("o", orderCode);
        params.put("from", "yd");
        String url = pm.getUrl(AppConstants.KEY_ORDER_URL, "");
        httpClient.request(url, params, new HttpCallback(){
            @Override
            public void onSuccess(String strResult) {
                super.onSuccess(strResult);
                // Any body that parses as a JSON object counts as success; its contents are not
                // inspected.
                JSONObject jo = JsonUtils.parseObject(strResult);
                if (jo != null) {
                    showToast(R.string.OrderDetailActivity_budan_success);
                } else {
                    showToast(R.string.common_data_parse_error);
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
            public void onFailure(Throwable error, String message) {
                super.onFailure(error, message);
                dismissWaitingDialog();
            }
        });

    }

    private void loadOrderDetail() {
        HttpClient httpClient = new HttpClient();
        RequestParams params = new RequestParams();
        params.setCharset("GBK");
        PreferenceManager pm = PreferenceManager.getInstance();
        String login = pm.getString("userName", "");
        String pwd = pm.getString("userToken", "");
        // The cache file name is fixed here, before the request, so the failure callback can
        // locate the same file.
        jsonFileName = orderCode+".json";
        params.put("n", login);
        params.put("p", pwd);
        params.put("fn", "i");
        params.put("o", orderCode);
        params.put("from", "yd");
        String url = pm.getUrl(AppConstants.KEY_ORDER_URL, "");
        // On success the order is parsed and cached; on failure the last cached copy of this order
        // is shown instead.
        httpClient.request(url, params, new HttpCallback() {
            @Override
            public void onSuccess(String files) {
                super.onSuccess(files);
                //解析json，生成本地缓存
                JSONObject jo = JsonUtils.parseObject(files);
                if (jo != null) {
                    // Only a body with an `order` key is parsed and cached. Parsing runs before
                    // the write, so a body that fails to parse leaves the old cache file in place.
                    if (jo.has("order")){
                        try {
                            parseOrder(jo);
                            //写入本地缓存文件
                            EncodeUtil.writeFile(jo.toString(), StoragePaths.getCacheDir(),jsonFileName,null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        try {
                            // A body without `order` whose `err` is exactly "身份验证错误" is handed to
                            // `AccountUtil.handleAuthError`. Any other error body is ignored
                            // without a message.
                            if (jo.has("err") && "身份验证错误".equals(jo.getString("err"))) {
                                AccountUtil.handleAuthError((Context) OrderDetailActivity.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The body could not be parsed as a JSON object at all.
                    showToast(R.string.common_data_parse_error);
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
            public void onFailure(Throwable error, String message) {
                super.onFailure(error, message);
                dismissWaitingDialog();
                // The cached file from the last successful load of this order code is the offline
                // fallback. If it is missing or empty, only a no-data toast appears.
                String content = EncodeUtil.readFile(StoragePaths.getCacheDir(),jsonFileName,null);
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject jo = new JSONObject(content);
                        parseOrder(jo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(R.string.xml_no_data);
                }
            }
        });
    }

    private void parseOrder(JSONObject jsonObject) throws JSONException {
        // The required fields below use `getString`, which throws JSONException when a key is
        // absent. That aborts the whole parse, so nothing is bound.
        JSONObject jsonOrder = jsonObject.getJSONObject("order");
        final OrderDetail od = new OrderDetail();

        od.setJf_date(jsonOrder.getString("jf_date"));
        od.setCheck_tel(jsonOrder.getString("check_tel"));
        od.setCustomer_name(jsonOrder.getString("customer_name"));
        od.setCreate_time2(jsonOrder.getString("create_time2"));
        od.setCheck_man(jsonOrder.getString("check_man"));
        od.setCode(jsonOrder.getString("code"));
        od.setCreate_man(jsonOrder.getString("create_man"));
        od.setSpace(jsonOrder.getString("space"));
        od.setCustomer_addr(jsonOrder.getString("customer_addr"));
        od.setColor(jsonOrder.getString("color"));
        od.setCreate_time(jsonOrder.getString("create_time"));
        od.setProduct_info(jsonOrder.getString("product_info"));
        od.setCustomer_id(jsonOrder.getString("customer_id"));
        od.setOrder_type(jsonOrder.getString("order_type"));
        od.setCustomer_tel(jsonOrder.getString("customer_tel"));
        // The optional fields run in order inside one try. The first missing one ends the block,
        // and every field after it stays unset. `budan` is an int where 0 shows "否" and any other
        // value shows "是".
        try{
            //这些字段可能不存在
            od.setLevel(jsonOrder.getString("dif_grade"));
            od.setIssupplement(jsonOrder.getInt("budan")==0?"否":"是");
            od.setRemark(jsonOrder.getString("comment"));
            od.setPrice_ls(jsonOrder.getString("price_ls"));
            od.setPrice_jm(jsonOrder.getString("price_jm"));
        }catch(Exception e){}

        List<Comment> comments = new ArrayList<Comment>();
        // The `comments`, `attachments` and `packages` sections share one shape. An empty string
        // means none. Otherwise an object holds a single child entry, which is either one object
        // or an array of objects, so both forms are handled.
        Object comObj = jsonOrder.get("comments");
        if (comObj == null || "".equals(comObj)) {
            //解析结束
        }else{
            JSONObject coms = jsonOrder.getJSONObject("comments");
            Object comsObj = coms.get("comment");
            // A lone JSONObject becomes a one-element list; an array is read element by element.
            if(comsObj instanceof JSONObject) {
                JSONObject comObject = (JSONObject)comsObj;
                comments.add(parseComment(comObject));
            }else if(comsObj instanceof JSONArray){
                JSONArray jaComment = (JSONArray) comsObj;
                for(int i=0; i<jaComment.length(); i++){
                    comments.add(parseComment(jaComment.getJSONObject(i)));
                }
            }
        }
        od.setComments(comments);

        List<Attachment> attachments = new ArrayList<Attachment>();
        Object attsObj = jsonOrder.get("attachments");
        if (attsObj == null || "".equals(attsObj)) {
            //解析结束
        }else{
            JSONObject atts = jsonOrder.getJSONObject("attachments");
            Object attObj = atts.get("attachment");
            if(attObj instanceof JSONObject) {
                attachments.add(parseAttachment((JSONObject)attObj));
            }else if(attObj instanceof JSONArray){
                JSONArray jaAttachment = (JSONArray) attObj;
                for(int i=0; i<jaAttachment.length(); i++){
                    attachments.add(parseAttachment(jaAttachment.getJSONObject(i)));
                }
            }
        }
        od.setAttachments(attachments);

        // Fully qualified to use the project's `Package` entity rather than `java.lang.Package`.
        List<com.renlalio.cloudlibrary.entity.Package> packages = new ArrayList<com.renlalio.cloudlibrary.entity.Package>();
        Object pkgsObj = jsonOrder.get("packages");
        if (pkgsObj == null || "".equals(pkgsObj)) {
            //解析结束
        }else{
            JSONObject pkgs = jsonOrder.getJSONObject("packages");
            Object pkgObj = pkgs.get("package");
            if(pkgObj instanceof JSONObject) {
                packages.add(parsePackage((JSONObject)pkgObj));
            }else if(pkgObj instanceof JSONArray){
                JSONArray jaPackages = (JSONArray) pkgObj;
                for(int i=0; i<jaPackages.length(); i++){
                    packages.add(parsePackage(jaPackages.getJSONObject(i)));
                }
            }
        }
        od.setPackages(packages);


        // Binding happens only after all three lists are built, so the row counts match the lists.
        bindOrder(od);
    }

    /**
     * Returns null instead of throwing when `name`, `posttime` or `content` is missing, and the
     * caller adds that null to the list as it is.
     */
    private Comment parseComment(JSONObject jsonComments){
        try{
            Comment comment = new Comment();
            comment.setName(jsonComments.getString("name"));
            comment.setPosttime(jsonComments.getString("posttime"));
            comment.setContent(jsonComments.getString("content"));
            return comment;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Needs both `name` and `fid`; when either is absent it returns null instead of a partial
     * attachment.
     */
    private Attachment parseAttachment(JSONObject jsonAttachments){
        try{
            Attachment attachment = new Attachment();
            attachment.setName(jsonAttachments.getString("name"));
            attachment.setFid(jsonAttachments.getString("fid"));
            return attachment;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Every one of the six package keys is required; if any is missing it returns null.
     */
    private com.renlalio.cloudlibrary.entity.Package parsePackage(JSONObject jsonPackages){
        try{
            com.renlalio.cloudlibrary.entity.Package pkg = new com.renlalio.cloudlibrary.entity.Package();
            pkg.setPkgnum(jsonPackages.getString("pkgnum"));
            pkg.setPkgname(jsonPackages.getString("pkgname"));
            pkg.setBatch(jsonPackages.getString("batch"));
            pkg.setStep(jsonPackages.getString("step"));
            pkg.setRuku(jsonPackages.getString("ruku"));
            pkg.setChucang(jsonPackages.getString("chucang"));
            return pkg;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Also called from `onActivityResult` with an `OrderDetail` returned by the comment screen.
     * Each call re-sets every row and replaces the click listeners.
     */
    private void bindOrder(final OrderDetail orderDetail){
        nameView.setText(orderDetail.getCustomer_name());
        customerCodeView.setText(orderDetail.getCustomer_id());
        telView.setText(orderDetail.getCustomer_tel());
        addrView.setText(orderDetail.getCustomer_addr());
        productView.setText(orderDetail.getProduct_info());
        spaceView.setText(orderDetail.getSpace());
        jfDateView.setText(orderDetail.getJf_date());
        colorView.setText(orderDetail.getColor());
        checkManView.setText(orderDetail.getCheck_man());
        checkTelView.setText(orderDetail.getCheck_tel());
        priceLsView.setText(orderDetail.getPrice_ls());
        priceJmView.setText(orderDetail.getPrice_jm());
        orderTypeView.setText(orderDetail.getOrder_type());
        levelView.setText(orderDetail.getLevel());
        remarkView.setText(orderDetail.getRemark());
        supplementView.setText(orderDetail.getIssupplement());
        
        // Each row's label shows its list size through the same format string; for example, three
        // comments give `R.string.OrderDetailActivity_record_num` formatted with 3.
        final int commnetNum = orderDetail.getComments().size();
        commentView.setText(getString(R.string.OrderDetailActivity_record_num,commnetNum));
        commentView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.common_icon_arrow_right_gray, 0);
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The whole `OrderDetail` is passed, not just the comments, and it is started for
                // a result. `onActivityResult` expects a full `OrderDetail` back under `od`.
                intent.putExtra("comments",orderDetail);
                startActivityByClassNameForResult("com.renlalio.cloudlibrary.activity.OrderCommentActivity",intent,requestCode);
            }
        });

        final int attachmentNum = orderDetail.getAttachments().size();
        attachmentView.setText(getString(R.string.OrderDetailActivity_record_num, attachmentNum));
        attachmentView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.common_icon_arrow_right_gray, 0);
        attachmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The attachment list is passed as a Serializable extra together with the order
                // code, and no result is expected.
                intent.putExtra("attachments",(Serializable)orderDetail.getAttachments());
                intent.putExtra("code", orderCode);
                startActivityByClassName("com.renlalio.cloudlibrary.activity.OrderAttachmentActivity",intent);
            }
        });

        final int packageNum = orderDetail.getPackages().size();
        packageView.setText(getString(R.string.OrderDetailActivity_record_num, packageNum));
        packageView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.common_icon_arrow_right_gray, 0);
        packageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package screen opens only when the order has at least one package. The count
                // is captured at bind time, so a zero count makes the row a no-op.
                if (packageNum > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("packages", (Serializable) orderDetail.getPackages());
                    startActivityByClassName("com.renlalio.cloudlibrary.activity.OrderPackageActivity", intent);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the comment screen's request code is handled. The returned `od`
        // extra replaces the displayed order without another fetch.
        if(resultCode==RESULT_OK&&requestCode==this.requestCode){
            Intent intent = data;
            OrderDetail orderDetail = (OrderDetail)intent.getSerializableExtra("od");
            bindOrder(orderDetail);
        }

    }
}
