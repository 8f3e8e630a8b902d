/*
 * Shows one order's details, fetched by order code from the configured order URL, and lets the
 * user trigger one of two header actions on it. onCreate reads the code and status extras and
 * wires the views, then onResume calls loadData. Its success handler passes the reply through
 * Utils.xml2JSON, hands it to parseOrderDetail and caches it as the order's .json file, while its
 * failure handler parses that cached file instead. parseOrderDetail builds an OrderDetail and
 * passes it to showDetail, which fills the text views and links to the comment, attachment and
 * package screens. A detail returned from the comment screen comes back through onActivityResult
 * and is shown again.
 */
package com.renlalio.cloudlib.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.bean.Attachment;
import com.renlalio.cloudlib.bean.Comment;
import com.renlalio.cloudlib.bean.OrderDetail;
import com.renlalio.cloudlib.bean.Package;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements OnClickListener {
	/**
	 * Value views filled by showDetail; ctel and cchecktel also act as dial buttons, and ccomment,
	 * cattachment and cpackage become links once a detail is shown.
	 */
	private TextView cname, ccustomercode, ctel, caddr, cprocuct, cspace, cjfdate, ccolor, ccheckman, cchecktel, ccomment,
			cattachment, cpackage, cprice_ls, cprice_jm, cordertype, clevel, cremark, cissupplement;
	private String TAG = OrderDetailActivity.class.getSimpleName();

	/**
	 * Order code from the launching intent; it is sent as the o parameter of every request and
	 * also names the local cache file.
	 */
	private String code;
	/**
	 * fileName is set in loadData and read again by its failure handler to find the cached copy;
	 * status decides which header action initView offers.
	 */
	private String fileName, status;
	/**
	 * Request code for the comment screen, matched in onActivityResult.
	 */
	private int REQUEST_COMMENT = 1;

	/**
	 * Selects which request confirmDialog sends once the user confirms: BUDAN calls
	 * budanConfrimCommit and CHONGSHEN calls reCheckCommit.
	 */
	enum OPER {
		BUDAN, CHONGSHEN
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		Intent intent = getIntent();
		code = intent.getStringExtra("code");
		status = intent.getStringExtra("status");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads only while the name view is still blank, so returning from the comment, attachment
		// or package screens does not fetch again; a detail whose customer name is empty is
		// fetched again on every resume.
		if (TextUtils.isEmpty(cname.getText().toString())) {
			loadData();
		}
	}

	private void initView() {
		cname = (TextView) findViewById(R.id.cname);
		ccustomercode = (TextView) findViewById(R.id.ccustomercode);
		ctel = (TextView) findViewById(R.id.ctel);
		caddr = (TextView) findViewById(R.id.caddr);
		cprocuct = (TextView) findViewById(R.id.cprocuct);
		cspace = (TextView) findViewById(R.id.cspace);
		cjfdate = (TextView) findViewById(R.id.cjfdate);
		ccolor = (TextView) findViewById(R.id.ccolor);
		ccheckman = (TextView) findViewById(R.id.ccheckman);
		cchecktel = (TextView) findViewById(R.id.cchecktel);
		ccomment = (TextView) findViewById(R.id.ccomment);
		cattachment = (TextView) findViewById(R.id.cattachment);
		cpackage = (TextView) findViewById(R.id.cpackage);
		cprice_ls = (TextView) findViewById(R.id.cprice_ls);
		cprice_jm = (TextView) findViewById(R.id.cprice_jm);
		cordertype = (TextView) findViewById(R.id.cordertype);
		clevel = (TextView) findViewById(R.id.clevel);
		cremark = (TextView) findViewById(R.id.cremark);
		cissupplement = (TextView) findViewById(R.id.cissupplement);
		// The listener set on cattachment here is replaced in showDetail, and onClick below only
		// reacts to the two phone views.
		ctel.setOnClickListener(this);
		cchecktel.setOnClickListener(this);
		cattachment.setOnClickListener(this);
		/* 点击重审 */
		Header header = (Header) findViewById(R.id.header);
		// A status equal to either of the first two resource strings gets the re-check action;
		// otherwise a status containing the third string gets the buConfirm action, and any other
		// status leaves the right header button untouched here.
		if (getString(R.string.OrderDetailActivity_0).equals(status) || getString(R.string.OrderDetailActivity_1).equals(status)) {
			header.setRightVisible(View.VISIBLE);
			header.setRightText(getString(R.string.OrderDetailActivity_2));
			header.setRightListener(reCheckListener);
		} else if (status.contains(getString(R.string.OrderDetailActivity_3))) {
			header.setRightVisible(View.VISIBLE);
			header.setRightText(getString(R.string.OrderDetailActivity_4));
			header.setRightListener(buConfirmListener);
		}
	}

	/**
	 * Asks for confirmation first, then sends the submit request through reCheckCommit.
	 */
	OnClickListener reCheckListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			confirmDialog(getString(R.string.OrderDetailActivity_5), OPER.CHONGSHEN);
		}
	};

	/**
	 * Asks for confirmation first, then sends the request through budanConfrimCommit.
	 */
	OnClickListener buConfirmListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			confirmDialog(getString(R.string.OrderDetailActivity_6), OPER.BUDAN);
		}
	};

	/**
	 * Builds a non-cancelable confirmation dialog, so the user must tap a button to leave it. The
	 * positive button carries the system Cancel label and only closes; the negative button carries
	 * the OK label and runs the request chosen by name.
	 */
	private void confirmDialog(String message, final OPER name) {
		Builder dg = new AlertDialog.Builder(this);
		dg.setTitle(getString(R.string.OrderDetailActivity_7));
		dg.setMessage(message);
		dg.setCancelable(false);
		dg.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dg.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (name == OPER.BUDAN) {
					budanConfrimCommit();
				} else if (name == OPER.CHONGSHEN) {
					reCheckCommit();
				}
			}
		});
		dg.show();
	}

	private void reCheckCommit() {
		l(TAG, getString(R.string.OrderDetailActivity_8));
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Parameters are sent GBK-encoded: n and p carry the stored user name and token, fn picks
		// the server operation (submit here), o carries the order code and from is fixed to yd.
		params.setENCODING("GBK");
		YFConfig config = YFConfig.instance();
		String username = config.get("userName", "");
		String userToken = config.get("userToken", "");
		params.put("n", username);
		params.put("p", userToken);
		params.put("fn", "submit");
		params.put("o", code);
		params.put("from", "yd");
		client.get(config.getString(Key.KEY_URL_ORDER, ""), params, new StringMessageHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				l(TAG, "onSuccess : " + response);
				// The server answers either plain ok or an error wrapped in an err tag; any other
				// reply shows nothing.
				if ("ok".equals(response)) {
					t(getString(R.string.OrderDetailActivity_9));
				} else if (response.contains("<err>")) {

					// Drops the first five characters, the length of <err>, and stops before the
					// last <, so <err>locked</err> shows locked.
					t(response.substring(5, response.lastIndexOf("<")));
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				showWatingDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissWatingDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Also dismissed in onFinish; failures are only logged here, with nothing shown to
				// the user.
				dismissWatingDialog();
				if (error != null) {
					le(TAG, getString(R.string.OrderDetailActivity_10) + error.getLocalizedMessage());
				}
				if (content != null) {
					le(TAG, getString(R.string.OrderDetailActivity_11) + content);
				}
			}

		});
	}

	private void budanConfrimCommit() {
		l(TAG, getString(R.string.OrderDetailActivity_12));
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.setENCODING("GBK");
		YFConfig config = YFConfig.instance();
		String username = config.get("userName", "");
		String userToken = config.get("userToken", "");
		params.put("n", username);
		params.put("p", userToken);
		// Uses the same operation code i as loadData; success only requires that the reply
		// converts to a JSON object, whose content is not read.
		params.put("fn", "i");
		params.put("o", code);
		params.put("from", "yd");
		client.get(config.getString(Key.KEY_URL_ORDER, ""), params, new StringMessageHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				JSONObject obj = Utils.xml2JSON(response);
				if (obj != null) {
					t(getString(R.string.OrderDetailActivity_13));
				} else {
					t(getString(R.string.OrderDetailActivity_14));
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				showWatingDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissWatingDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissWatingDialog();
				if (error != null) {
					le(TAG, getString(R.string.OrderDetailActivity_15) + error.getLocalizedMessage());
				}
				if (content != null) {
					le(TAG, getString(R.string.OrderDetailActivity_16) + content);
				}
			}

		});
	}

	private void loadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.setENCODING("GBK");
		YFConfig config = YFConfig.instance();
		String username = config.get("userName", "");
		String userToken = config.get("userToken", "");
		// Cache file name for this order, e.g. code A100 gives A100.json; it is set before the
		// request so the failure handler can find the file.
		fileName = code + ".json";
		params.put("n", username);
		params.put("p", userToken);
		params.put("fn", "i");
		params.put("o", code);
		params.put("from", "yd");
		client.get(config.getString(Key.KEY_URL_ORDER, ""), params, new StringMessageHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				JSONObject obj = Utils.xml2JSON(response);
				if (obj != null) {
					l(TAG, getString(R.string.OrderDetailActivity_17) + obj.toString());
					// Only a reply with an order element counts as a detail. It is parsed first
					// and cached only if parsing did not throw, so a reply missing a required
					// field is neither shown nor saved.
					if (obj.has("order")) { // 请求成功
						try {
							parseOrderDetail(obj);
							FileUtil.save2Local(obj.toString(), FileUtil.getCuurentUserOrderPath(), fileName, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							// An err value equal to that resource string sends the user to the
							// login screen, and CLEAR_TOP closes the activities above it if it is
							// already in the task.
							if (obj.has("err") && getString(R.string.OrderDetailActivity_18).equals(obj.getString("err"))) {
								Intent intent = new Intent(OrderDetailActivity.this, Global.loginActivity);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				} else {
					// Reached when the reply could not be converted to JSON.
					t(getString(R.string.OrderDetailActivity_19));
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				showWatingDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissWatingDialog();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissWatingDialog();
				if (error != null) {
					le(TAG, getString(R.string.OrderDetailActivity_20) + error.getLocalizedMessage());
				}
				if (content != null) {
					le(TAG, getString(R.string.OrderDetailActivity_21) + content);
				}
				// Offline fallback: parses the last detail that the success path saved for this
				// order; with no cached file a message is shown instead.
				String json = FileUtil.getFromLocal(FileUtil.getCuurentUserOrderPath(), fileName);
				if (!TextUtils.isEmpty(json)) {
					try {
						JSONObject object = new JSONObject(json);
						parseOrderDetail(object);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					t(getString(R.string.OrderDetailActivity_22));
				}
			}

		});
	}

	private void parseOrderDetail(JSONObject obj) throws JSONException {
		// Requires an order object; each getString below throws JSONException when its field is
		// missing, which aborts the whole parse and shows nothing.
		JSONObject jo = obj.getJSONObject("order");
		final OrderDetail detail = new OrderDetail();
		detail.setJf_date(jo.getString("jf_date"));
		detail.setCheck_tel(jo.getString("check_tel"));
		detail.setCustomer_name(jo.getString("customer_name"));
		detail.setCreate_time2(jo.getString("create_time2"));
		detail.setCheck_man(jo.getString("check_man"));
		detail.setCode(jo.getString("code"));
		detail.setCreate_man(jo.getString("create_man"));
		detail.setSpace(jo.getString("space"));
		detail.setCustomer_addr(jo.getString("customer_addr"));
		detail.setColor(jo.getString("color"));
		detail.setCreate_time(jo.getString("create_time"));
		detail.setProduct_info(jo.getString("product_info"));
		detail.setCustomer_id(jo.getString("customer_id"));
		detail.setOrder_type(jo.getString("order_type"));
		detail.setCustomer_tel(jo.getString("customer_tel"));
		// These fields are optional: a missing one is skipped silently, but so is every field
		// after it in this block. A budan of 0 maps to one label and any other number to the
		// other.
		try {
			detail.setLevel(jo.getString("dif_grade"));
			detail.setIssupplement(jo.getInt("budan") == 0 ? getString(R.string.OrderDetailActivity_23) : getString(R.string.OrderDetailActivity_24));
			detail.setRemark(jo.getString("comment"));
			detail.setPrice_ls(jo.getString("price_ls"));
			detail.setPrice_jm(jo.getString("price_jm"));
		} catch (Exception e) {
		}

		// A comments value of an empty string means none; otherwise its comment entry is a single
		// object for one comment or an array for several, and both shapes are collected.
		List<Comment> comments = new ArrayList<Comment>();
		Object comObj = jo.get("comments");
		if (comObj == null || "".equals(comObj)) {
		} else {
			comObj = jo.getJSONObject("comments").get("comment");
			if (comObj instanceof JSONObject) {
				JSONObject cj = (JSONObject) comObj;
				comments.add(mkComment(cj));
			} else if (comObj instanceof JSONArray) {
				JSONArray array = (JSONArray) comObj;
				for (int k = 0; k < array.length(); k++) {
					JSONObject o = array.getJSONObject(k);
					comments.add(mkComment(o));
				}
			}
		}
		detail.setComments(comments);

		// Attachments use the same single-object-or-array handling as comments under the
		// attachment key, and packages below do the same under package.
		List<Attachment> attachments = new ArrayList<Attachment>();
		Object attObj = jo.get("attachments");
		if (attObj == null || "".equals(attObj)) {
		} else {
			attObj = jo.getJSONObject("attachments").get("attachment");
			if (attObj instanceof JSONObject) {
				JSONObject cj = (JSONObject) attObj;
				attachments.add(mkAttachment(cj));
			} else if (attObj instanceof JSONArray) {
				JSONArray array = (JSONArray) attObj;
				for (int p = 0; p < array.length(); p++) {
					JSONObject o = array.getJSONObject(p);
					attachments.add(mkAttachment(o));
				}
			}
		}
		detail.setAttachments(attachments);

		List<Package> packages = new ArrayList<Package>();
		Object paskObj = jo.get("packages");
		if (paskObj == null || "".equals(paskObj)) {
		} else {
			paskObj = jo.getJSONObject("packages").get("package");
			if (paskObj instanceof JSONObject) {
				JSONObject cj = (JSONObject) paskObj;
				packages.add(mkPackage(cj));
			} else if (paskObj instanceof JSONArray) {
				JSONArray array = (JSONArray) paskObj;
				for (int p = 0; p < array.length(); p++) {
					JSONObject o = array.getJSONObject(p);
					packages.add(mkPackage(o));
				}
			}
		}
		detail.setPackages(packages);
		showDetail(detail);
	}

	/**
	 * Returns null when any of the three fields is missing; the caller adds that null to the list
	 * as it is, so it still counts in the totals shown.
	 */
	private Comment mkComment(JSONObject obj) {
		Comment comment = null;
		try {
			comment = new Comment();
			comment.setName(obj.getString("name"));
			comment.setPosttime(obj.getString("posttime"));
			comment.setContent(obj.getString("content"));
		} catch (Exception e) {
			comment = null;
		}
		return comment;
	}

	/**
	 * Returns null when name or fid is missing, and the caller adds it to the list the same way as
	 * a comment.
	 */
	private Attachment mkAttachment(JSONObject obj) {
		Attachment attachment = null;
		try {
			attachment = new Attachment();
			attachment.setName(obj.getString("name"));
			attachment.setFid(obj.getString("fid"));
		} catch (Exception e) {
			attachment = null;
		}
		return attachment;
	}

	/**
	 * Returns null when any of the six fields is missing; OrderPackage reads all six for display.
	 */
	private Package mkPackage(JSONObject obj) {
		Package p = null;
		try {
			p = new Package();
			p.setPkgnum(obj.getString("pkgnum"));
			p.setPkgname(obj.getString("pkgname"));
			p.setBatch(obj.getString("batch"));
			p.setStep(obj.getString("step"));
			p.setRuku(obj.getString("ruku"));
			p.setChucang(obj.getString("chucang"));
		} catch (Exception e) {
			p = null;
		}
		return p;
	}

	/**
	 * Called after parsing and also with the detail returned by the comment screen; each call sets
	 * every text view and registers the three link listeners again with the new detail.
	 */
	private void showDetail(final OrderDetail detail) {
		cname.setText(detail.getCustomer_name());
		ccustomercode.setText(detail.getCustomer_id());
		ctel.setText(detail.getCustomer_tel());
		caddr.setText(detail.getCustomer_addr());
		cprocuct.setText(detail.getProduct_info());
		cspace.setText(detail.getSpace());
		cjfdate.setText(detail.getJf_date());
		ccolor.setText(detail.getColor());
		ccheckman.setText(detail.getCheck_man());
		cchecktel.setText(detail.getCheck_tel());
		cprice_ls.setText(detail.getPrice_ls());
		cprice_jm.setText(detail.getPrice_jm());
		cordertype.setText(detail.getOrder_type());
		clevel.setText(detail.getLevel());
		cremark.setText(detail.getRemark());
		cissupplement.setText(detail.getIssupplement());
		final int commentsCount = detail.getComments().size();
		// Count followed by a suffix string, e.g. 3 comments show 3 and then that resource text.
		ccomment.setText(commentsCount + getString(R.string.OrderDetailActivity_25));
		ccomment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_icon_arrow_right_gray, 0);
		ccomment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this, OrderCommentActivity.class);
				// The whole detail goes to the comment screen, which hands back an updated one
				// under od.
				intent.putExtra("comments", detail);
				startActivityForResult(intent, REQUEST_COMMENT);
			}
		});
		final int attachmentCount = detail.getAttachments().size();
		cattachment.setText(attachmentCount + getString(R.string.OrderDetailActivity_26));
		cattachment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_icon_arrow_right_gray, 0);
		cattachment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this, OrderAttachment.class);
				// Sends the attachment list and the order code as extras.
				intent.putExtra("attachments", (Serializable) detail.getAttachments());
				intent.putExtra("code", code);
				startActivity(intent);
			}
		});

		final int packageCount = detail.getPackages().size();
		cpackage.setText(packageCount + getString(R.string.OrderDetailActivity_27));
		cpackage.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_icon_arrow_right_gray, 0);
		cpackage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An order without packages leaves this link inert, so OrderPackage always
				// receives at least one package.
				if (packageCount > 0) {
					Intent intent = new Intent(OrderDetailActivity.this, OrderPackage.class);
					intent.putExtra("packages", (Serializable) detail.getPackages());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the comment screen redisplays, replacing the shown values and
		// listeners with the returned detail.
		if (resultCode == RESULT_OK && requestCode == REQUEST_COMMENT) {
			OrderDetail od = (OrderDetail) data.getSerializableExtra("od");
			showDetail(od);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cchecktel) {
			String checktel = cchecktel.getText().toString();
			if (!TextUtils.isEmpty(checktel)) {
				// The dial action opens the dialer with the number filled in rather than placing
				// the call; blank numbers are ignored.
				Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + checktel));
				startActivity(phoneIntent);
			}
		} else if (id == R.id.ctel) {
			String tel = ctel.getText().toString();
			if (!TextUtils.isEmpty(tel)) {
				Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + tel));
				startActivity(phoneIntent);
			}
		}
	}

}
