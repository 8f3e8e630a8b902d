/*
 * Lets the user tag one room of one customer with a free-text comment and four tag groups, and
 * saves the choices as an XML file. handleIntent calls initTagData to build the option arrays in
 * tagOptions and the target xmlPath. It then reads any label already saved at that path through
 * PaintFactory and fills four FlowRadioGroup containers with one CheckBox or RadioButton per
 * option, pre-checked from that label. The header's save action runs saveTags, which reads the
 * checked views back, maps radio labels to ids with lookupId, overwrites the file and finishes
 * with RESULT_OK. customerId, roomId and isTemp, set in initData from the intent or saved state,
 * decide where that file lives.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.baidu.mobstat.StatService;
import com.renlalio.res.R;
import com.renlalio.cloudlibrary.businessutil.PaintFactory;
import com.renlalio.cloudlibrary.customview.FlowRadioGroup;
import com.renlalio.cloudlibrary.customview.YfHeader;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlibrary.entity.RoomLabel;
import com.renlalio.common.PreferenceManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 户型标签
 */
public class RoomTagActivity extends BaseActivity {

	public final String TAG = RoomTagActivity.class.getSimpleName();
	/**
	 * Full path of this room's tag file, set by initTagData and both read from and overwritten by
	 * this screen; it stays null until initTagData runs, so saveTags depends on handleIntent
	 * having run first.
	 */
	private String xmlPath;

	private String customerId;
	private String roomId;
	private int roomType;
	/**
	 * When true the tag file is kept under the temporary storage root rather than the data root.
	 */
	private boolean isTemp;

	private EditText commentEdit;
	private FlowRadioGroup tagContainerR;

	private FlowRadioGroup tagContainerP;
	private FlowRadioGroup tagContainerS;
	private FlowRadioGroup tagContainerM;

	/**
	 * Option arrays keyed "r", "p", "s" and "m" for display names, and "p_id", "s_id" and "m_id"
	 * for the ids stored in the file; a name and its id share the same index in their two arrays.
	 */
	private HashMap<String, String[]> tagOptions = new HashMap<String, String[]>();

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);

		YfHeader header = (YfHeader) findViewById(R.id.yfHeader);
		header.setRightText(getString(R.string.common_save));
		header.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveTags();
			}
		});
		header.setTitle(getString(R.string.xml_room_tag));

		commentEdit = (EditText) findViewById(R.id.et_comment);
		tagContainerR = (FlowRadioGroup) findViewById(R.id.tag_container_r);
		tagContainerP = (FlowRadioGroup) findViewById(R.id.tag_container_p);
		tagContainerS = (FlowRadioGroup) findViewById(R.id.tag_container_s);
		tagContainerM = (FlowRadioGroup) findViewById(R.id.tag_container_m);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);

		// Saved state wins over the intent, so the same customer and room are kept after the
		// activity is recreated.
		if(savedInstanceState != null){
			customerId = savedInstanceState.getString("cid");
			roomId = savedInstanceState.getString("roomId");
			isTemp = savedInstanceState.getBoolean("isTemp", false);
		}else{
			Intent intent = getIntent();
			customerId = intent.getStringExtra("cid");
			roomId = intent.getStringExtra("roomId");
			isTemp = intent.getBooleanExtra("isTemp", false);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("cid", customerId);
		outState.putString("roomId", roomId);
		outState.putBoolean("isTemp", isTemp);
	}

	@Override
	protected void handleIntent(Intent intent) {
		super.handleIntent(intent);

		initTagData(intent);
		RoomLabel roomLabel = PaintFactory.readRoomLabel(this, xmlPath);

		if ((tagOptions == null) || (tagOptions.isEmpty())) {
			return;
		} else {
			if (roomLabel != null) {
				commentEdit.setText(roomLabel.getTag_comment());
			}

			String[] rValues = tagOptions.get("r");

			// The first group is saved by display text, not by id, so a saved entry checks the box
			// whose text equals it; with no options for this room type the group's title is hidden
			// instead.
			if ((rValues != null) && (rValues.length > 0)) {
				for (String rValue : rValues) {
					CheckBox tagView = new CheckBox(this);
					tagView.setTextColor(Color.BLACK);
					tagView.setText(rValue);
					tagContainerR.addView(tagView);

					if ((roomLabel != null) && (roomLabel.getTag_r() != null)) {
						boolean ret = isInList(rValue, roomLabel.getTag_r());
						tagView.setChecked(ret);
					}
				}
			} else {
				findViewById(R.id.tv_customize_space).setVisibility(View.GONE);
			}

			String[] pValues = tagOptions.get("p");
			String[] pIdValues = tagOptions.get("p_id");
			if ((pValues != null) && (pValues.length > 0)) {
				for (int i = 0; i < pValues.length; i++) {
					String pValue = pValues[i];
					RadioButton tagView = new RadioButton(this);
					tagView.setTextColor(Color.BLACK);
					tagView.setText(pValue);
					tagContainerP.addView(tagView);
					if ((roomLabel != null) && (roomLabel.getTag_p() != null)) {
						// Saved ids are matched by position: if pIdValues[2] equals the saved
						// price id, the third button is checked, so the price and price_id arrays
						// must list their items in the same order.
						tagView.setChecked(pIdValues[i].equals(roomLabel.getTag_p()));
					}

				}
			} else {
				findViewById(R.id.tv_price).setVisibility(View.GONE);
			}

			String[] sValues = tagOptions.get("s");
			String[] sIdValues = tagOptions.get("s_id");
			if ((sValues != null) && (sValues.length > 0)) {
				for (int i = 0; i < sValues.length; i++) {
					String sValue = sValues[i];
					RadioButton tagView = new RadioButton(this);
					tagView.setTextColor(Color.BLACK);
					tagView.setText(sValue);
					tagContainerS.addView(tagView);

					if ((roomLabel != null) && (roomLabel.getTag_s() != null)) {
						tagView.setChecked(sIdValues[i].equals(roomLabel.getTag_s()));
					}

				}
			} else {
				findViewById(R.id.tv_style).setVisibility(View.GONE);
			}

			String[] mValues = tagOptions.get("m");
			String[] mIdValues = tagOptions.get("m_id");
			if ((mValues != null) && (mValues.length > 0)) {
				for (int i = 0; i < mValues.length; i++) {
					String mValue = mValues[i];
					RadioButton tagView = new RadioButton(this);
					tagView.setTextColor(Color.BLACK);
					tagView.setText(mValue);
					tagContainerM.addView(tagView);

					if ((roomLabel != null) && (roomLabel.getTag_m() != null)) {
						tagView.setChecked(mIdValues[i].equals(roomLabel.getTag_m()));
					}
				}
			} else {
				findViewById(R.id.tv_material).setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		// From that caller the comment input and its title are hidden, but saveTags still writes
		// whatever text the field holds, including a comment restored from the saved label.
		boolean isFromCloudPlanActivity = getIntent().getBooleanExtra("isFromCloudPlanActivity", false);
		if (isFromCloudPlanActivity) {
			commentEdit.setVisibility(View.GONE);
			findViewById(R.id.tv_comment).setVisibility(View.GONE);
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The event goes to the views first; then on each touch-down the raw screen point is
		// tested against commentEdit's on-screen rectangle.
		boolean ret = super.dispatchTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			double x = ev.getRawX();
			double y = ev.getRawY();
			int[] l = new int[2];
			commentEdit.getLocationOnScreen(l);

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Example: with the field at screen position (40, 300) and 600 by 120 in size, a tap
			// at (100, 350) focuses it, while a tap at (100, 500) hides the soft keyboard of the
			// focused view and drops the field's focus.
			if ((x >= l[0]) && (x <= l[0] + commentEdit.getWidth()) && (y >= l[1]) && (y <= l[1] + commentEdit.getHeight())) {
				commentEdit.requestFocus();
			} else {
				if (getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
				commentEdit.clearFocus();
			}
		}
		return ret;
	}

	protected void saveTags() {
		// 保存标签数据
		StatService.onEvent(RoomTagActivity.this, "roomTag", customerId, 1);
		RoomLabel roomLabel = new RoomLabel();
		// 备注
		roomLabel.setTag_comment(commentEdit.getText() == null ? "" : commentEdit.getText().toString());

		// Every checked box adds its text, so several entries can be saved for this group.
		if (tagContainerR.getChildCount() > 0) {
			String tr;
			for (int i = 0; i < tagContainerR.getChildCount(); i++) {
				CheckBox tagView = (CheckBox) tagContainerR.getChildAt(i);
				if (tagView.isChecked()) {
					tr = tagView.getText().toString();
					roomLabel.getTag_r().add(tr);
				}
			}
		}

		// Only the first checked button is kept, and its text is turned back into an id; text with
		// no match in the options gives an empty id, which later leaves that group out of the
		// file.
		if (tagContainerP.getChildCount() > 0) {
			for (int i = 0; i < tagContainerP.getChildCount(); i++) {
				RadioButton tagView = (RadioButton) tagContainerP.getChildAt(i);
				if (tagView.isChecked()) {
					String tp = tagView.getText().toString();
					roomLabel.setTag_p(lookupId("p", tp));
					break;
				}
			}
		}
		if (tagContainerS.getChildCount() > 0) {
			for (int i = 0; i < tagContainerS.getChildCount(); i++) {
				RadioButton tagView = (RadioButton) tagContainerS.getChildAt(i);
				if (tagView.isChecked()) {
					String ts = tagView.getText().toString();
					roomLabel.setTag_s(lookupId("s", ts));
					break;
				}
			}
		}
		if (tagContainerM.getChildCount() > 0) {
			for (int i = 0; i < tagContainerM.getChildCount(); i++) {
				RadioButton tagView = (RadioButton) tagContainerM.getChildAt(i);
				if (tagView.isChecked()) {
					String tm = tagView.getText().toString();
					roomLabel.setTag_m(lookupId("m", tm));
					break;
				}
			}
		}

		// The file is rewritten from scratch each time, as a query element holding customer_id,
		// room_id, comment and a label element with one named group per non-empty selection, each
		// group holding item children.
		try {
			File file = new File(xmlPath);
			FileOutputStream fos = new FileOutputStream(file);
			OutputStreamWriter out = new OutputStreamWriter(fos, "UTF-8");
			BufferedWriter bfw = new BufferedWriter(out);

			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(bfw);
			serializer.startDocument("utf-8", true);

			serializer.startTag(null, "query");
			serializer.startTag(null, "customer_id");
			serializer.text(customerId);
			serializer.endTag(null, "customer_id");
			serializer.startTag(null, "room_id");
			serializer.text(roomId);
			serializer.endTag(null, "room_id");

			serializer.startTag(null, "comment");
			serializer.text(roomLabel.getTag_comment());
			serializer.endTag(null, "comment");

			serializer.startTag(null, "label");

			// Groups with no selection are left out entirely, so a room with nothing ticked gets
			// an empty label element.
			if (roomLabel.getTag_r().size() > 0) {
				serializer.startTag(null, "group");
				serializer.attribute(null, "name", getString(R.string.common_base));
				for (String r : roomLabel.getTag_r()) {
					serializer.startTag(null, "item");
					serializer.text(r);
					serializer.endTag(null, "item");
				}
				serializer.endTag(null, "group");
			}

			if (!TextUtils.isEmpty(roomLabel.getTag_p())) {
				serializer.startTag(null, "group");
				serializer.attribute(null, "name", getString(R.string.common_price));
				serializer.startTag(null, "item");
				serializer.text(roomLabel.getTag_p());
				serializer.endTag(null, "item");
				serializer.endTag(null, "group");
			}

			if (!TextUtils.isEmpty(roomLabel.getTag_s())) {
				serializer.startTag(null, "group");
				serializer.attribute(null, "name", getString(R.string.common_style));
				serializer.startTag(null, "item");
				serializer.text(roomLabel.getTag_s());
				serializer.endTag(null, "item");
				serializer.endTag(null, "group");
			}

			if (!TextUtils.isEmpty(roomLabel.getTag_m())) {
				serializer.startTag(null, "group");
				serializer.attribute(null, "name", getString(R.string.common_material));
				serializer.startTag(null, "item");
				serializer.text(roomLabel.getTag_m());
				serializer.endTag(null, "item");
				serializer.endTag(null, "group");
			}

			serializer.endTag(null, "label");

			serializer.endTag(null, "query");
			serializer.endDocument();
			bfw.flush();
			bfw.close();
		} catch (Exception e) {
			e.printStackTrace();
			showToast(getString(R.string.common_save_fail));
			return;
		}
		showToast(getString(R.string.common_save_success));
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 根据标签名称, 获取标签id
	 */
	private String lookupId(String key, String value) {
		// Looks up the name array and its id array under key and key + "_id", and returns the id
		// at the first index whose name equals value, or an empty string when no name matches; for
		// instance, if value equals pValues[1], lookupId("p", value) returns pIdValues[1].
		String[] keys = tagOptions.get(key);
		String[] keyIds = tagOptions.get(key + "_id");

		for (int i = 0; i < keys.length; i++) {
			String keyv = keys[i];
			if (keyv.equals(value)) {
				return keyIds[i];
			}
		}
		return "";
	}

	/**
	 * Returns true when list holds a string equal to value; a null or empty list gives false.
	 */
	private boolean isInList(String value, List<String> list) {
		boolean ret = false;

		if ((list == null) || (list.size() <= 0)) {
			return false;
		}

		for (String item : list) {
			if (item.equals(value)) {
				return true;
			}
		}
		return ret;
	}

	private void initTagData(Intent intent) {
		// roomType is read from the activity's own intent as a string extra and parsed to an int.
		roomType = Integer.parseInt(getIntent().getStringExtra("roomType"));

		// xml文件路径
		StringBuffer sb = new StringBuffer(StoragePaths.getDataRoot());
		if (isTemp) {
			sb = new StringBuffer(StoragePaths.getTempRoot());
		}

		// Example: with customerId "c1" and roomId "r9" the directory is <root>/c1/r9 and the file
		// set below becomes <root>/c1/r9/r9tag.xml; the directories are created first so saveTags
		// can open the file for writing.
		sb.append("/").append(customerId).append("/").append(roomId);
		String path = sb.toString();

		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}

		xmlPath = sb.append("/").append(roomId).append("tag.xml").toString();

		String[] rValues = null;
		// Each listed room type picks its own string array; any other value leaves rValues null,
		// which makes handleIntent hide the first group's title and add no boxes.
		switch (roomType) {
		case 65:
			rValues = getResources().getStringArray(R.array.tag_65);
			break;
		case 66:
			rValues = getResources().getStringArray(R.array.tag_66);
			break;
		case 67:
			rValues = getResources().getStringArray(R.array.tag_67);
			break;
		case 68:
			rValues = getResources().getStringArray(R.array.tag_68);
			break;
		case 69:
			rValues = getResources().getStringArray(R.array.tag_69);
			break;
		case 70:
			rValues = getResources().getStringArray(R.array.tag_70);
			break;
		case 73:
			rValues = getResources().getStringArray(R.array.tag_73);
			break;

		}

		tagOptions.put("r", rValues);

		String[] pValues = getResources().getStringArray(R.array.price);
		tagOptions.put("p", pValues);

		String[] pIdValues = getResources().getStringArray(R.array.price_id);
		tagOptions.put("p_id", pIdValues);

		String[] sValues = getResources().getStringArray(R.array.style);
		tagOptions.put("s", sValues);

		String[] sIdValues = getResources().getStringArray(R.array.style_id);
		tagOptions.put("s_id", sIdValues);

		String userBrand = PreferenceManager.getInstance().getString("userBrand", "sp");

		// The material options depend on the stored userBrand: "sp" in any letter case selects the
		// _sp arrays, and any other value selects the _wy arrays.
		if (userBrand.equalsIgnoreCase("sp")) {

			String[] mValues = getResources().getStringArray(R.array.material_sp);
			tagOptions.put("m", mValues);
			String[] mIdValues = getResources().getStringArray(R.array.material_sp_id);
			tagOptions.put("m_id", mIdValues);
		} else {
			String[] mValues = getResources().getStringArray(R.array.material_wy);
			tagOptions.put("m", mValues);

			String[] mIdValues = getResources().getStringArray(R.array.material_wy_id);
			tagOptions.put("m_id", mIdValues);
		}

	}
}
