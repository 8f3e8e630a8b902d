/*
 * Lists the comments of the OrderDetail passed as the serializable "comments" extra and lets the
 * user post a new one. onCreate calls initViews before initData because initData needs the
 * inflater and container set up there. A long press on a comment appends its text to the input
 * box. On an "ok" reply, doPostComment adds a local Comment to both the view and od's comment
 * list. The back key and the header's left button both return od as "od" with RESULT_OK.
 */
package com.renlalio.cloudlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.Comment;
import com.renlalio.cloudlib.bean.OrderDetail;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;

public class OrderCommentActivity extends BaseActivity {
	
	private String TAG = OrderCommentActivity.class.getSimpleName();
	private LinearLayout order_comments_root;
	private EditText order_comment_et;
	private Button order_comment_btn;
	/**
	 * The same object is returned to the caller, so comments added by doPostComment through
	 * getComments() reach the caller.
	 */
	private OrderDetail od;
	private LayoutInflater li;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_comment);
		initViews();
		initData();
	}

	private void initData() {
		// The caller must supply an OrderDetail under "comments"; its comment list is read
		// directly, one row per comment in list order.
		od = (OrderDetail) getIntent().getSerializableExtra("comments");
		for (Comment c : od.getComments()) {
			LinearLayout ll = (LinearLayout) li.inflate(R.layout.item_comment_content, null);
			TextView source = (TextView) ll.findViewById(R.id.item_order_comment_source);
			TextView posttime = (TextView) ll.findViewById(R.id.item_order_comment_posttime);
			final TextView content = (TextView) ll.findViewById(R.id.item_order_comment_content);
			source.setText(c.getName());
			posttime.setText(c.getPosttime());
			content.setText(c.getContent());
			order_comments_root.addView(ll);
			
			ll.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if(content.getText() != null){
						// If the separator string resource is found, copying starts one character
						// after its start; for example, a separator at index 4 makes copying start
						// at index 5. Without a separator the whole text is copied. Either way the
						// text is added after what is already typed.
						int index = content.getText().toString().indexOf(getString(R.string.OrderCommentActivity_0));
						//找到分隔符时只复制其后的内容
						if(index > -1){
							String copyContent = content.getText().toString().substring(index + 1);
							order_comment_et.setText(order_comment_et.getText() + copyContent);
						}else{
							order_comment_et.setText(order_comment_et.getText() + content.getText().toString());
						}
						// Moves the cursor to the end of the combined text.
						if(order_comment_et != null && order_comment_et.getText() != null)
							order_comment_et.setSelection(order_comment_et.getText().toString().length());
					}
					return true;
				}
			});
		}
	}

	private void initViews() {
		order_comment_et = (EditText) findViewById(R.id.order_comment_et);
		order_comment_btn = (Button) findViewById(R.id.order_comment_btn);
		order_comments_root = (LinearLayout) findViewById(R.id.order_comments_root);
		li = LayoutInflater.from(this);
		
		order_comment_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Posts only when check() accepts the input.
				if(check()){
					doPostComment();
				}
			}

		});
		
		Header header = (Header) findViewById(R.id.header);
		header.setLeftListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same as onBackPressed, so both ways out report the updated od.
				Intent data = new Intent();  
		        data.putExtra("od", od);
		        setResult(RESULT_OK, data); 
		        finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		Intent data = new Intent();  
        data.putExtra("od", od);
        setResult(RESULT_OK, data); 
        finish();
	}

	protected void doPostComment() {
		// Captured before the request, so the local comment shows exactly what was sent.
		final String postContent = order_comment_et.getText().toString();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.setENCODING("GBK");
		YFConfig config = YFConfig.instance();
		String username = config.get("userName", "");
		String userToken = config.get("userToken", "");
		params.put("n", username);
		params.put("p", userToken);
		// Sends the order code as o and the text as c, along with n and p from the stored userName
		// and userToken and fixed fn and from values.
		params.put("o", od.getCode());
		params.put("c", postContent);
		params.put("fn", "bbs2");
		params.put("from", "yd");
		String url = config.getString(Key.KEY_URL_ORDER_COMMENT, "");
		client.post(url, params, new StringMessageHandler() {

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				l(TAG, getString(R.string.OrderCommentActivity_1) + response);
				// Only a body of exactly "ok" counts as success; any other reply adds nothing and
				// keeps the typed text.
				if("ok".equals(response)){
					t(getString(R.string.OrderCommentActivity_2));
					LinearLayout ll = (LinearLayout) li.inflate(R.layout.item_comment_content, null);
					TextView source = (TextView) ll.findViewById(R.id.item_order_comment_source);
					TextView posttime = (TextView) ll.findViewById(R.id.item_order_comment_posttime);
					TextView content = (TextView) ll.findViewById(R.id.item_order_comment_content);
					Comment c = new Comment();
					// The local comment takes its name from a string resource and its time from
					// the device via Util.getCurrentTime.
					c.setName(getString(R.string.OrderCommentActivity_3));
					c.setContent(postContent);
					c.setPosttime(Util.getCurrentTime());
					od.getComments().add(c);
					source.setText(c.getName());
					posttime.setText(c.getPosttime());
					content.setText(c.getContent());
					order_comments_root.addView(ll);
					// The input is cleared only after a successful post.
					order_comment_et.setText("");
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
				// On failure the error is logged and the typed text stays in the box for another
				// try.
				dismissWatingDialog();
				if (error != null) {
					l(TAG, getString(R.string.OrderCommentActivity_4) + error.getLocalizedMessage());
				}
				if (content != null) {
					l(TAG, getString(R.string.OrderCommentActivity_5) + content);
				}
			}
		});
	}
	
	/**
	 * 参数非空验证(是否为空，是否全部由空格构成)
	 */
	private boolean check() {
		boolean flag = true;
		String temp = order_comment_et.getText().toString();
		// trim() makes whitespace-only input fail too; the field then shows the error message and
		// takes focus.
		if (temp == null || temp.trim().length() <= 0) {
			order_comment_et.setError(getString(R.string.OrderCommentActivity_6));
			order_comment_et.requestFocus();
			flag = false;
		}
		return flag;
	}

}
