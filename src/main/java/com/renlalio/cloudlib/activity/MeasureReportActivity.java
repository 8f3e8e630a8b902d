/*
 * Builds an editable measurement report for one customer and stores it with that customer's room
 * list. Customer details come from the launching intent, the designer name from YFConfig, and the
 * text either from a report already saved through RoomController or, when none is saved, from a
 * template with one line per room read from that room's tag XML file. A popup on the header's
 * right button can share the current text to WeChat through Frontia, hand it to QQ with an
 * explicit send intent, or regenerate it. Whatever is in the text box is written back to the room
 * list when the activity is destroyed.
 */
package com.renlalio.cloudlib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.RoomLabel;
import com.renlalio.cloudlib.utils.CloudLibUtil;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.view.ActionItem;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.cloudlib.view.TitlePopup;
import com.renlalio.common.YFConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeasureReportActivity extends BaseActivity {

	private EditText contentEditText; // 量房报告内容
	private String cid; // 客户id
	/**
	 * Chooses the temporary root instead of the current user's room folder for tag files, and is
	 * passed on to RoomController.
	 */
	private boolean isTemp;
	private String designerChineseName;// 设计师姓名
	private String customerName; // 客户姓名
	private String customerTel; // 客户手机号
	private String customerAddress; // 客户地址
	/**
	 * Room list for cid: read for the saved report and the room entries, and written back in
	 * onDestroy.
	 */
	private RoomController roomController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lc_report);
		initViews();
		initData();
	}

	private void initViews() {
		initHeader();
		contentEditText = (EditText) findViewById(R.id.et_content);
	}

	private void initHeader() {
		Header header = (Header) findViewById(R.id.header);
		header.setRightBackground(R.drawable.room_list_btn_more_bg);
		header.setRightVisible(View.VISIBLE);
		header.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh popup with three items is built on each press.
				TitlePopup titlePopup = new TitlePopup(MeasureReportActivity.this);
				titlePopup.addAction(new ActionItem(MeasureReportActivity.this, getString(R.string.MeasureReportActivity_0), R.drawable.pop_info));
				titlePopup.addAction(new ActionItem(MeasureReportActivity.this, getString(R.string.MeasureReportActivity_1), R.drawable.pop_info));
				titlePopup.addAction(new ActionItem(MeasureReportActivity.this, getString(R.string.MeasureReportActivity_2), R.drawable.pop_info));
				titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
					@Override
					public void onItemClick(ActionItem item, int position) {
						// The chosen item is identified by its title, compared with the
						// MeasureReportActivity_3 (WeChat), _5 (QQ) and _6 (regenerate) strings.
						if (TextUtils.equals(item.mTitle, getString(R.string.MeasureReportActivity_3))) {
							//微信
							FrontiaSocialShareContent sharecontent = new FrontiaSocialShareContent();
							sharecontent.setTitle(getString(R.string.MeasureReportActivity_4));
							sharecontent.setContent(contentEditText.getText().toString());
							sharecontent.setLinkUrl("yf");
							FrontiaSocialShare socialshare = Frontia.getSocialShare();
							socialshare.setContext(MeasureReportActivity.this);
							socialshare.setParentView(getWindow().getDecorView());
							//设置微信分享内容类型
							sharecontent.setWXMediaObjectType(1);
							
							String wxkey=YFConfig.instance().getString("WEIXIN_APP_KEY", "");
							// The WeChat app key comes from YFConfig under WEIXIN_APP_KEY with an
							// empty default; the share goes to WeChat friends and its outcome is
							// reported by ShareListener.
							socialshare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), wxkey);
							//share到微信好友
							socialshare.share(sharecontent,FrontiaAuthorization.MediaType.WEIXIN_FRIEND.toString(),new ShareListener(MeasureReportActivity.this), true);
							
						} else if (TextUtils.equals(item.mTitle, getString(R.string.MeasureReportActivity_5))) {
							shareQQ(MeasureReportActivity.this, contentEditText.getText().toString());
						} else if (TextUtils.equals(item.mTitle, getString(R.string.MeasureReportActivity_6))) {
							// Regenerating replaces any edits in the box and moves the cursor to
							// the end.
							String measureReport = generateMeasureReport();
							contentEditText.setText(measureReport);
							contentEditText.setSelection(measureReport.length());
						}
					}
				});
				titlePopup.show(header.getRightButton());
			}
		});
	}

	private void initData() {
		designerChineseName = YFConfig.instance().get("usernm", "");
		customerName = getIntent().getStringExtra("cname");
		String loupan = getIntent().getStringExtra("loupan");
		// The building name (loupan) is used as the address unless it is empty or equals the
		// MeasureReportActivity_7 string, in which case the addr extra is used instead.
		if (TextUtils.isEmpty(loupan) || (getString(R.string.MeasureReportActivity_7).equals(loupan))) {
			customerAddress = getIntent().getStringExtra("addr");
		} else {
			customerAddress = loupan;
		}
		customerTel = getIntent().getStringExtra("mobile");
		cid = getIntent().getStringExtra("cid");
		isTemp = getIntent().getBooleanExtra("isTemp", false);

		roomController = new RoomController(cid, isTemp);

		// A previously saved report takes precedence; only a null or empty one is regenerated from
		// the room tags.
		String measureReport = roomController.getRooms().report;
		if (measureReport == null || "".equals(measureReport)) {
			measureReport = generateMeasureReport();
		}

		contentEditText.setText(measureReport);
		contentEditText.requestFocus();
	}

	/**
	 * Looks up a display name in two parallel arrays, data[type] for names and data[type + "_id"]
	 * for their ids at the same positions. With ids {"1","2"}, names {"A","B"} and value "2" it
	 * returns "B"; it returns null when no id matches or the name array is missing or empty.
	 */
	private String getTagName(HashMap<String, String[]> data, String type, String value) {
		String[] nameArr = data.get(type);
		String[] iDArr = data.get(type + "_id");
		if (nameArr != null && nameArr.length > 0) {
			for (int i = 0; i < nameArr.length; i++) {
				if (iDArr[i].equals(value)) {
					return nameArr[i];
				}
			}
		}
		return null;
	}

	private void shareQQ(Context mContext, String content) {
		Intent sendIntent = new Intent();
		sendIntent.setAction("android.intent.action.SEND");
		sendIntent.putExtra("android.intent.extra.TEXT", content);
		sendIntent.setType("text/plain");
		try {
			// Explicit intent aimed at the QQ app; if that activity cannot be started, the
			// exception is caught and a toast shown instead.
			sendIntent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
			mContext.startActivity(sendIntent);
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.MeasureReportActivity_11), Toast.LENGTH_SHORT).show();
		}

	}

	private String generateMeasureReport() {
		List<String> measureNeed = new ArrayList<String>();
		// Tag files sit under the user's room path, or the temp root when isTemp, then the
		// customer id: with cid "c1" and room_id "r2" the file read is base/c1/r2/r2tag.xml.
		StringBuffer tagPath = new StringBuffer(FileUtil.getCuurentUserRoomPath());
		if (isTemp) {
			tagPath = new StringBuffer(FileUtil.getTempRootPath());
		}
		tagPath.append("/").append(cid);

		RoomController.Rooms rooms = roomController.getRooms();
		if (rooms.nRooms != null && rooms.nRooms.size() > 0) {
			for (RoomController.Rooms.NRoom nr : rooms.nRooms) {
				// Only rooms with status "0" and a type other than "80" get a report line.
				if (!nr.room_type.equals("80") && "0".equals(nr.room_status)) {
					RoomLabel rl = CloudLibUtil.getTag(tagPath+"/"+nr.room_id+"/"+nr.room_id+"tag.xml");
					if (rl != null) {
						// room_type is parsed as an int to pick the tag table for that kind of
						// room.
						HashMap<String, String[]> tagArray = CloudLibUtil.getTagArray(this, Integer.parseInt(nr.room_type));
						String comment = rl.getTag_comment();
						// Only the first r tag is used; missing r, s and m values become empty
						// strings so they print as blanks between the commas.
						String s = "";
						if(rl.getTag_r()!=null&&rl.getTag_r().size()>0){
							s = rl.getTag_r().get(0);
						}
						String s1 = getTagName(tagArray, "s", rl.getTag_s());
						String m = getTagName(tagArray, "m", rl.getTag_m());
						if (s == null) {
							s = "";
						}
						if (s1 == null) {
							s1 = "";
						}
						if(m==null){
							m= "";
						}
						// Each line is two spaces, the room name, " : ", then the comment and the
						// three tag values separated by commas.
						String roomNeed = "  "+nr.room_name + " : " +comment + "," + s + "," + s1 + "," + m;
						measureNeed.add(roomNeed);
					} else {
						// A room whose tag file yields nothing still gets a line, with its name
						// only.
						String roomNeed =  "  "+nr.room_name + " : ";
						measureNeed.add(roomNeed);
					}
				}
			}
		}

		// Layout: designer, customer, address and phone lines, a section heading, the room lines,
		// then three fixed closing lines from string resources.
		String content = "";
		content += getString(R.string.MeasureReportActivity_12) + designerChineseName + "\n";
		content += getString(R.string.MeasureReportActivity_13) + customerName + "\n";
		content += getString(R.string.MeasureReportActivity_14) + customerAddress + "\n";
		content += getString(R.string.MeasureReportActivity_15) + customerTel + "\n";
		content += getString(R.string.MeasureReportActivity_16)+"\n";
		for (String need : measureNeed) {
			content += need + "\n";
		}
		content += getString(R.string.MeasureReportActivity_17) + "\n";
		content += getString(R.string.MeasureReportActivity_18) + "\n";
		content += getString(R.string.MeasureReportActivity_19) + "\n";
		return content;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saving the box's text here means the next visit shows these edits, because initData
		// prefers a saved report over regenerating.
		RoomController.Rooms rooms = roomController.getRooms();
		rooms.report = contentEditText.getText().toString();
		roomController.saveRoomList(rooms);
	}
	
	//************************************* 微信分享Listener *************************************
	private class ShareListener implements FrontiaSocialShareListener {

		Activity context;

		public ShareListener(Activity context) {
			this.context = context;
		}

		/**
		 * Each callback only shows a short toast with the matching MeasureReportActivity string.
		 */
		public void onSuccess() {
			Toast.makeText(context, getString(R.string.MeasureReportActivity_8), Toast.LENGTH_SHORT).show();
		}

		public void onFailure(int errCode, String errMsg) {
			Toast.makeText(context, getString(R.string.MeasureReportActivity_9), Toast.LENGTH_SHORT).show();
		}

		public void onCancel() {
			Toast.makeText(context, getString(R.string.MeasureReportActivity_10)	, Toast.LENGTH_SHORT).show();
		}
	}

}
