/*
 * Shows an order's comment thread and posts new comments to a configured endpoint. The OrderDetail
 * arrives under the "comments" extra or saved-state key. handleIntent inflates one row per
 * existing comment, and a successful post adds a row and appends the new comment to the same
 * OrderDetail. Both the header's left button and Back return that OrderDetail under "od" with
 * RESULT_OK, so the caller receives any comments added here. Long-pressing a row copies its text
 * into the input.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalio.res.R;
import com.renlalio.cloudlibrary.AppConstants;
import com.renlalio.cloudlibrary.customview.YfHeader;
import com.renlalio.cloudlib.bean.Comment;
import com.renlalio.cloudlibrary.entity.OrderDetail;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.async.HttpCallback;
import com.renlalio.common.async.HttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.utils.TimeUtil;

/**
 * 订单交流本界面
 */
public class OrderCommentActivity extends BaseActivity {

	private EditText commentEdit;
	private Button submitButton;
	private LinearLayout commentsContainer;

	private OrderDetail orderDetail;

	private String tag = OrderCommentActivity.class.getSimpleName();

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_comment);
		commentEdit = (EditText) findViewById(R.id.order_comment_et);
		submitButton = (Button) findViewById(R.id.order_comment_btn);
		commentsContainer = (LinearLayout) findViewById(R.id.order_comments_root);

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		if (savedInstanceState != null) {
			orderDetail = (OrderDetail) savedInstanceState
					.getSerializable("comments");
		} else {
			orderDetail = (OrderDetail) getIntent().getSerializableExtra(
					"comments");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("comments", orderDetail);
	}

	@Override
	protected void handleIntent(Intent intent) {
		super.handleIntent(intent);

		LayoutInflater inflater = getLayoutInflater();
		// Rows are added to the container in the order of the comment list.
		for (final Comment c : orderDetail.getComments()) {

			final LinearLayout contentView = (LinearLayout) inflater.inflate(
					R.layout.item_comment_content, null);

			TextView sourceTV = (TextView) contentView
					.findViewById(R.id.item_order_comment_source);
			TextView posttimeTV = (TextView) contentView
					.findViewById(R.id.item_order_comment_posttime);
			final TextView contentTV = (TextView) contentView
					.findViewById(R.id.item_order_comment_content);

			sourceTV.setText(c.getName());
			posttimeTV.setText(c.getPosttime());
			contentTV.setText(c.getContent());

			commentsContainer.addView(contentView);
			contentView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (contentTV.getText() != null) {
						// Only the text after the first full-width colon "：" is copied; for
						// example, "Designer：ok" appends "ok". Without that colon, the whole text
						// is appended. The copy is added to any existing input rather than
						// replacing it.
						int index = contentTV.getText().toString().indexOf("：");
						if (index > -1) {
							String str = contentTV.getText().toString().substring(index+1);
							commentEdit.setText(commentEdit.getText() + str);
						} else {
							commentEdit.setText(commentEdit.getText()
									+ contentTV.getText().toString());
						}
	
						if (commentEdit != null && commentEdit.getText() != null) {
							// Moves the cursor to the end of the combined text.
							commentEdit.setSelection(commentEdit.getText()
									.toString().length());
						}
					}
					// Returning true consumes the long press.
					return true;
				}
			});
		}

	}

	@Override
	protected void initListeners() {
		super.initListeners();
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (validateInput()) {
					submitComment();
				}
			}
		});

		YfHeader header = (YfHeader) findViewById(R.id.yfHeader);
		header.setleftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("od", orderDetail);
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Gives the same result as the header's left button, so leaving either way delivers the
		// updated order to the caller.
		Intent i = new Intent();
		i.putExtra("od", orderDetail);
		setResult(RESULT_OK, i);
		finish();
	}

	protected void submitComment() {
		final String comment = commentEdit.getText().toString();
		HttpClient client = new HttpClient();
		RequestParams params = new RequestParams();
		// The form is sent with the GBK charset.
		params.setCharset("GBK");
		PreferenceManager pm = PreferenceManager.getInstance();
		String userName = pm.getString("userName", "");
		String userToken = pm.getString("userToken", "");
		// n and p carry the stored user name and token, o the order code and c the comment; fn and
		// from are fixed values.
		params.put("n", userName);
		params.put("p", userToken);
		params.put("o", orderDetail.getCode());
		params.put("c", comment);
		params.put("fn","bbs2");

		params.put("from","yd");

		String key_url_order_comment = pm.getConfigString(AppConstants.KEY_URL_ORDER_COMMENT, "");
		client.post(key_url_order_comment, params, new HttpCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// Only a body of exactly "ok" counts as success; any other body produces no toast,
				// adds no row and leaves the input unchanged.
				if ("ok".equals(t)) {
					showToast(R.string.OrderCommentActivity_reply_success);
					LayoutInflater inflater = getLayoutInflater();
					final LinearLayout contentView = (LinearLayout) inflater
							.inflate(R.layout.item_comment_content, null);

					TextView sourceTV = (TextView) contentView
							.findViewById(R.id.item_order_comment_source);
					TextView posttimeTV = (TextView) contentView
							.findViewById(R.id.item_order_comment_posttime);
					TextView contentTV = (TextView) contentView
							.findViewById(R.id.item_order_comment_content);

					// The new comment is built locally, with the "me" name resource and the
					// device's current time rather than data read back from the server. It is
					// added to the OrderDetail returned on exit.
					Comment c = new Comment();
					c.setName(getString(R.string.xml_me));
					c.setContent(comment);
					c.setPosttime(TimeUtil.getCurrentTime());
					orderDetail.getComments().add(c);
					sourceTV.setText(c.getName());
					posttimeTV.setText(c.getPosttime());
					contentTV.setText(c.getContent());

					commentsContainer.addView(contentView);

					// The input is cleared only after success, so text from a post that did not
					// return "ok" stays for another try.
					commentEdit.setText("");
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
			}

		});
	}

	private boolean validateInput() {
		String comment = commentEdit.getText().toString();
		// Blank input, including whitespace only, shows an error on the field and keeps focus
		// there instead of posting.
		if (comment == null || comment.trim().length() <= 0) {
			commentEdit.setError(getString(R.string.OrderCommentActivity_reply_cannot_empty));
			commentEdit.requestFocus();
			return false;
		}
		return true;
	}
}
