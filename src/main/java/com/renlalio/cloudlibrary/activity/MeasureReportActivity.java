/*
 * Shows an editable measurement report for one customer, prefilled from the report saved on the
 * customer's house record or, when that is empty, from text built out of customer fields and
 * per-room label files. handleIntent reads the customer that initData restored, opens a PhotoDao
 * for its id and temp flag, and fills the editor. onDestroy writes the editor text back to the
 * same house record and saves it. Editor listeners keep paragraphs indented: Enter inserts a line
 * break plus indent, and Delete removes that pair in one keystroke. The header's right button can
 * regenerate the text, discarding edits.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renlalio.res.R;
import com.renlalio.cloudlibrary.businessutil.PaintFactory;
import com.renlalio.cloudlibrary.businessutil.ReportDialogUtil;
import com.renlalio.cloudlibrary.customview.YfHeader;
import com.renlalio.cloudlibrary.dao.PhotoDao;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlibrary.entity.HouseBean;
import com.renlalio.cloudlibrary.entity.RoomBean;
import com.renlalio.cloudlibrary.entity.RoomLabel;
import com.renlalio.common.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 量房报告
 */
public class MeasureReportActivity extends BaseActivity {
	private Customer customer;
	private YfHeader header;
	private EditText contentEdit;
	private String designerName;
	private String customerName;
	private String customerAddress;
	private String customerPhone;
	private String customerId;

	/**
	 * The customer's temp flag; it selects both the PhotoDao storage and the temp root used for
	 * room label paths.
	 */
	private boolean temp;
	/**
	 * Null until handleIntent assigns it, and buildReportText and onDestroy both use it.
	 */
	private PhotoDao houseDao;
	/**
	 * Enter inserts lineBreak + indent and the Delete handler matches and removes that same
	 * four-character pair, so changing either value changes both behaviours.
	 */
	private final String lineBreak = "\n";
	private final String indent = "   ";

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_lc_report);
		header = (YfHeader) findViewById(R.id.yfHeader);
		contentEdit = (EditText) findViewById(R.id.et_content);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		if (savedInstanceState != null) {
			customer = (Customer) savedInstanceState.getSerializable("customer");
		} else {
			customer = (Customer) getIntent().getSerializableExtra("customer");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("customer", customer);
	}

	@Override
	protected void handleIntent(Intent intent) {
		super.handleIntent(intent);
		PreferenceManager pm = PreferenceManager.getInstance();
		designerName = pm.getString("usernm", "");

		customerName = customer.getCname();
		String loupan = customer.getLoupan();
		// A non-empty estate name is used as the address, except the literal "其他", which falls
		// back to the customer's address field.
		if (TextUtils.isEmpty(loupan) || "其他".equals(loupan)) {
			customerAddress = customer.getCaddr();
		} else {
			customerAddress = loupan;
		}
		customerPhone = customer.getCtel();
		customerId = customer.getCid();
		temp = customer.isTemp();
		houseDao = new PhotoDao(customerId, temp);
		HouseBean houseBean = houseDao.getHouseBean();
		String report = houseBean.getMeasureReport();
		// A stored report takes precedence; only null or empty triggers a fresh build, so a report
		// the user cleared entirely is rebuilt on the next open.
		if ((report == null) || "".equals(report)) {
			report = buildReportText();
		}
		firstSegment(report);
		contentEdit.requestFocus();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		header.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog receives the current text. Its button callback rebuilds the report
				// from current data, overwriting whatever was typed, and puts the cursor at the
				// end.
				ReportDialogUtil.showReportDialog(MeasureReportActivity.this, contentEdit.getText().toString(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String report = buildReportText();
						firstSegment(report);
						contentEdit.setSelection(report.length());
					}
				});
			}
		});
		contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The selected range is replaced by a line break and indent. For example,
				// "abc|def" with the cursor at 3 becomes "abc\n   def", and the cursor lands at 7,
				// after the indent.
				if (actionId == EditorInfo.IME_NULL) {
					String contentString = contentEdit.getText().toString();
					int selectionStart = contentEdit.getSelectionStart();
					int selectionEnd = contentEdit.getSelectionEnd();
					String first = contentString.substring(0, selectionStart);
					String second = contentString.substring(selectionEnd);
					String newStr = first + lineBreak + indent;
					firstSegment(newStr + second);
					contentEdit.setSelection(newStr.length());
					return true;
				}
				return false;
			}
		});
		contentEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the delete key is handled. The checks run on key down, and the key-up event
				// falls through to default handling.
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					String contentString = contentEdit.getText().toString();
					int selectionStart = contentEdit.getSelectionStart();
					int selectionEnd = contentEdit.getSelectionEnd();
					String first = contentString.substring(0, selectionStart);
					String second = contentString.substring(selectionEnd);
					boolean flag = false;
					if(!first.equals("")){
						// flag marks that the text before the cursor ends in the break-plus-indent
						// pair that Enter inserts.
						if(first.endsWith(lineBreak + indent)){
							flag = true;
						}
					}
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if(flag){
							// Strips the whole four-character pair so one press undoes one Enter:
							// "abc\n   |def" becomes "abc|def" with the cursor at 3. Returning
							// true stops the editor's own single-character delete.
							String newStr = first.substring(0,first.length() - (lineBreak.length()+indent.length()));
							firstSegment(newStr + second);
							contentEdit.setSelection(newStr.length());
							return true;
						} else if(!first.equals("")){
							// When the cursor sits right after a "【" that starts a line, that
							// character is replaced by the indent instead of being deleted; for
							// example, "x\n【|" becomes "x\n   |".
							if(first.endsWith(lineBreak+"【")){
								String newStr = first.substring(0,first.length() - 1)+indent;
								firstSegment(newStr + second);
								contentEdit.setSelection(newStr.length());
								return true;
							}
						}
					}
				} else {
					return false;
				}
				return false;
			}
		});
	}

	/**
	 * Treats data.get(key) and data.get(key + "_id") as parallel arrays and returns the value
	 * whose id at the same index equals vKey. Returns null when the value array is absent or
	 * empty, or when no id matches.
	 */
	private String findLabelValue(HashMap<String, String[]> data, String key, String vKey) {
		String[] values = data.get(key);
		String[] keyid = data.get(key + "_id");
		if (values != null && values.length > 0) {
			for (int i = 0; i < values.length; i++) {
				if (keyid[i].equals(vKey)) {
					return values[i];
				}
			}
		}
		return null;
	}

	private String buildReportText() {
		List<String> contentList = new ArrayList<String>();
		// The customer folder is the regular or temp root plus "/" and the customer id.
		StringBuffer buff = new StringBuffer(StoragePaths.getCustomerRoot());
		if(temp){
			buff = new StringBuffer(StoragePaths.getTempCustomerRoot());
		}
		buff.append("/").append(customerId);
		HouseBean houseBean = houseDao.getHouseBean();
		if (houseBean.roomList != null && houseBean.roomList.size() > 0) {
			for (RoomBean room : houseBean.roomList) {
				if (!room.isDelete()) {
					// Copies the customer folder for each room so that room suffixes don't
					// accumulate; for example, room id 7 gives <root>/<cid>/7/7tag.xml.
					StringBuffer spath = new StringBuffer(buff);
					spath.append("/").append(room.room_id);
					spath.append("/").append(room.room_id).append("tag.xml");
					RoomLabel rlb = PaintFactory.loadRoomLabel(MeasureReportActivity.this, spath.toString());
					if (rlb != null) {
						// Label options depend on the room type, and room_type is parsed with
						// parseInt, which throws if it is not an integer.
						HashMap<String, String[]> data = PaintFactory.loadLabelOptions(MeasureReportActivity.this,
								Integer.parseInt(room.room_type));
						String r = rlb.getTag_comment();
						String plus = "";
						// Only the first entry of the tag_r list is used.
						if (rlb.getTag_r() != null && rlb.getTag_r().size() > 0) {
							plus = rlb.getTag_r().get(0);
						}
						String sh = findLabelValue(data, "s", rlb.getTag_s());
						String yt = findLabelValue(data, "m", rlb.getTag_m());

						if (plus == null) {
							plus = "";
						}
						if (sh == null) {
							sh = "";
						}
						if (yt == null) {
							yt = "";
						}
						// The room line has two leading spaces, the room name, then the comment
						// and the three looked-up values separated by commas. Missing values
						// become empty, so a room with no matches reads like "  Kitchen :
						// note,,,".
						contentList.add("  " + room.room_name + " : " + r + "," + plus + "," + sh + "," + yt);
					} else {
						// A room without a label file still gets a line carrying only its name.
						contentList.add("  " + room.room_name + " : ");
					}
				}
			}
		}

		// Heading lines come from string resources and each ends with a line break; the room lines
		// follow the customer-need heading.
		String content = getString(R.string.MeasureReportActivity_designer) + designerName + lineBreak;
		content += getString(R.string.MeasureReportActivity_customer_name) + customerName + lineBreak;
		content += getString(R.string.MeasureReportActivity_customer_address) + customerAddress + lineBreak;
		content += getString(R.string.MeasureReportActivity_customer_phonenumber) + customerPhone + lineBreak;
		content += getString(R.string.MeasureReportActivity_customer_need) + lineBreak;
		Iterator<String> it = contentList.iterator();
		while (it.hasNext()) {
			String str = it.next();
			content += str + lineBreak;
		}
		content += getString(R.string.MeasureReportActivity_budget) + lineBreak;
		content += getString(R.string.MeasureReportActivity_enter_shop_time) + lineBreak;
		content += getString(R.string.MeasureReportActivity_measure_status) + lineBreak;
		// The trailing indent leaves the report ending on an indented empty line, ready for
		// typing.
		content += indent;

		return content;
	}

	private void firstSegment(String report) {
		contentEdit.setText(report);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The edited report is saved here, from whatever the editor holds, even if the user never
		// changed the text.
		houseDao.getHouseBean().setMeasureReport(contentEdit.getText().toString());
		houseDao.save();
	}
}
