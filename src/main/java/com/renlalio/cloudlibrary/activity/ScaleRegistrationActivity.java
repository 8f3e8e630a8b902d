/*
 * Collects a measurement registration for one customer (time, room layout texts, area, notes and
 * measuring method), writes it as a single XML element to a file, and posts that file's text to a
 * server URL built from stored preferences. The customer comes from saved state or the launching
 * intent, and a shared Calendar holds the chosen time, which the date/time dialog updates and the
 * time field shows as "yyyy-MM-dd HH:mm". On commit, submitRegistration fills a ScaleRegister,
 * saves the XML and, only if saving worked, calls uploadRegistration. A "SUCCESS" retcode stores
 * the customer's finished status through CustomerDao, sets RESULT_OK and closes the screen.
 */
package com.renlalio.cloudlibrary.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.renlalio.res.R;
import com.renlalio.cloudlibrary.businessutil.AccountUtil;
import com.renlalio.cloudlibrary.AppConstants;
import com.renlalio.cloudlibrary.dao.CustomerDao;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlibrary.entity.ScaleRegister;
import com.renlalio.common.async.HttpCallback;
import com.renlalio.common.async.HttpClient;
import com.renlalio.common.utils.EncodeUtil;
import com.renlalio.common.utils.JsonUtils;
import com.renlalio.common.PreferenceManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * 量测登记Activity
 */
public class ScaleRegistrationActivity extends BaseActivity {

	/**
	 * 时间显示框，单击弹出时间日期Dialog
	 */
	private EditText	timeEdit;
	
	/**
	 * 用户选择的时间
	 */
	private Calendar calendar = Calendar.getInstance(Locale.CHINA);
	
	/**
	 * 房型布局 Edit
	 */
	private EditText	roomStyleEdit;
	/**
	 * 活厅布局 Edit
	 */
	private EditText	livingStyleEdit;
	/**
	 * 卫生间布局 Edit
	 */
	private EditText	baseStyleEdit;
	/**
	 * 厨房布局 Edit
	 */
	private EditText	kicStyleEdit;
	/**
	 * 其他布局 Edit
	 */
	private EditText	otherStyleEdit;
	/**
	 * 户型面积 Edit
	 */
	private EditText	areaEdit;
	/**
	 * 其它说明 Edit
	 */
	private EditText	destrEdit;
	/**
	 * 量测方式 Spinner
	 */
	private Spinner		waySpinner;
	/**
	 * 提交 Button
	 */
	private Button		commitButton;
	
	/**
	 * 客户
	 */
	private Customer	customer;
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_lcdj_layout);
		timeEdit = (EditText)findViewById(R.id.et_lcdj_time);
		roomStyleEdit = (EditText)findViewById(R.id.et_room_style);
		livingStyleEdit = (EditText)findViewById(R.id.et_living_style);
		baseStyleEdit = (EditText)findViewById(R.id.et_base_style);
		kicStyleEdit = (EditText)findViewById(R.id.et_kic_style);
		otherStyleEdit = (EditText)findViewById(R.id.et_other_style);
		areaEdit = (EditText)findViewById(R.id.et_area);
		destrEdit = (EditText)findViewById(R.id.et_destr);
		waySpinner = (Spinner)findViewById(R.id.sp_way);
		commitButton = (Button)findViewById(R.id.commit_lcdj_btn);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// Saved state wins over the intent extra, so a recreated screen keeps the same customer.
		// submitRegistration calls customer.getCid(), so one of the two sources must hold it.
		if (savedInstanceState != null) {
			customer = (Customer)savedInstanceState.getSerializable("customer");
		} else {
			customer = (Customer)getIntent().getSerializableExtra("customer");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same "customer" key that initData reads back after recreation.
		outState.putSerializable("customer", customer);
	}

	@Override
	protected void handleIntent(Intent savedInstanceState) {
		super.handleIntent(savedInstanceState);
		
		// The field starts at the Calendar's creation-time value, in the same pattern as
		// refreshTimeText. submitRegistration cuts this exact layout by fixed character offsets.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
		timeEdit.setText(sdf.format(calendar.getTime()));
		
		// Two measuring methods, free and deposit. The selected label text itself is sent as lcxz,
		// not its index.
		List<String> dataList = new ArrayList<String>();
		dataList.add(getString(R.string.ScaleRegistrationActivity_free_measure));
		dataList.add(getString(R.string.ScaleRegistrationActivity_deposit_measure));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,dataList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		waySpinner.setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		
		timeEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateTimeDialog();
			}
		});
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitRegistration();
			}
		});
	}
	
	/**
	 * 显示时间日期弹出Dialog
	 */
	private void showDateTimeDialog() {
		View timeDateView = LayoutInflater.from(this).inflate(R.layout.dialog_datetimerpicker,null);
		
		final DatePicker	datePicker = (DatePicker) timeDateView.findViewById(R.id.datePicker);
		final TimePicker	timePicker = (TimePicker) timeDateView.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		// Each picker change is written into calendar at once. Changes made before Cancel
		// therefore stay in calendar and reappear the next time the dialog opens, while timeEdit
		// keeps its old text until a confirm.
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
			}
		});
		
		DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}
		};
		// Seeds the pickers from calendar so the dialog opens at the last chosen time. Calendar
		// and DatePicker both count months from 0, so the month passes through unchanged.
		datePicker.init(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH),
				dateChangedListener);
		
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.ScaleRegistrationActivity_date_setting))
			.setView(timeDateView)
			.setPositiveButton(getString(R.string.common_comfirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clearing focus makes the pickers take in any value typed into their fields
					// before the values are read below.
					datePicker.clearFocus();
					timePicker.clearFocus();
					
					// All five values are read again from the pickers on confirm, so the result
					// does not depend on the change listeners having fired.
					calendar.set(Calendar.YEAR, datePicker.getYear());
					calendar.set(Calendar.MONTH, datePicker.getMonth());
					calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
					calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
					calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
					
					refreshTimeText();
				}
			})
			.setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
			.show();
	}
	
	/**
	 * 根据用户选择的时间更新需要显示的文字
	 */
	private void refreshTimeText(){
		if (timeEdit == null) return ;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
		timeEdit.setText(sdf.format(calendar.getTime()));
	}

	/**
	 * 上传用户录入的信息到服务器
	 * @param xmlFileUrl 　联网的链接
	 * @param xmlFilePath 　xml文件所在的地方
	 */
	private void uploadRegistration(String xmlFileUrl, final String xmlFilePath) {
		// Reads back the file that saveRegisterXml wrote. Empty content means nothing is posted
		// and no message is shown.
		String xmlString = EncodeUtil.readFileContent(xmlFilePath);

		if (!TextUtils.isEmpty(xmlString)) {//如果xml文件中字符串不为空

			final HttpClient httputil = new HttpClient();
			StringEntity entity = null;
			try {
				entity = new StringEntity(xmlString, "UTF-8");
			} catch (UnsupportedCharsetException e1) {
			}
			// Posts the raw XML as text/xml. The callback shows a waiting dialog from onStart
			// until onFinish.
			httputil.post("RoomListActivity", xmlFileUrl, entity,
					"text/xml;charset=utf-8", new HttpCallback() {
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
						public void onSuccess(String t) {
							super.onSuccess(t);
							try {
								// Success needs mobileapi.retcode equal to "SUCCESS". A retcode
								// with any other value, such as {"mobileapi":{"retcode":"FAIL"}},
								// shows register_fail. A missing mobileapi or retcode, such as
								// {"mobileapi":{}}, or a parse exception, falls through to
								// register_error.
								JSONObject root = JsonUtils.parse(t);
								if (root != null && root.has("mobileapi")) {
									JSONObject mobileapi = root.getJSONObject("mobileapi");
									if(mobileapi.has("retcode")){
										if("SUCCESS".equals(mobileapi.get("retcode"))){
											// Marks the customer with the measure-finished status
											// string and persists it. RESULT_OK then tells the
											// caller that the registration went through.
											customer.setCstatus(getString(R.string.common_measure_finish));
											CustomerDao.update(customer);
											showToast(R.string.ScaleRegistrationActivity_register_successfully,Toast.LENGTH_LONG);
											setResult(RESULT_OK);
											finish();
										}else{
											showToast(R.string.ScaleRegistrationActivity_register_fail,Toast.LENGTH_LONG);
										}
										// Skips the generic error toast below for both the success
										// and the fail outcome.
										return;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							showToast(R.string.ScaleRegistrationActivity_register_error,Toast.LENGTH_LONG);
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							// A throwable whose message is exactly "Unauthorized" is handed to
							// AccountUtil. Every other failure only shows the network error toast.
							if("Unauthorized".equals(t.getLocalizedMessage())){
								AccountUtil.handleUnauthorized((Context) ScaleRegistrationActivity.this);
							}else{
								showToast(R.string.ScaleRegistrationActivity_network_error,Toast.LENGTH_LONG);
							}
						}

					});
		}
	}
	
	/**
	 * 生成xml文件并上传
	 */
	private void submitRegistration() {
		PreferenceManager pref = PreferenceManager.getInstance();
		String userToken = pref.getString("userToken", "");
		String userName = pref.getString("userName", "");
		String xmlFileUrl_format = pref.getString(AppConstants.KEY_SCALE_REGISTER_URL, "");
		// The URL template from preferences is filled with userName, userToken and customer id, in
		// that order. Missing preference keys give empty strings.
		String xmlFileUrl = String.format(xmlFileUrl_format, userName,userToken, customer.getCid());
		
		ScaleRegister sr = new ScaleRegister();
		sr.setId(customer.getCid());
		sr.setArea(areaEdit.getText().toString());
		sr.setHxf(roomStyleEdit.getText().toString());
		sr.setHxt(livingStyleEdit.getText().toString());
		sr.setHxw(baseStyleEdit.getText().toString());
		sr.setHxc(kicStyleEdit.getText().toString());
		sr.setHxOther(otherStyleEdit.getText().toString());
		sr.setCmt(destrEdit.getText().toString());
		sr.setLcxz(waySpinner.getSelectedItem().toString());
		// Offsets follow "yyyy-MM-dd HH:mm": characters 0–9 are the date, 10 is the space, 11–12
		// the hour, 13 the colon and 14–15 the minute. So LC1 is the 10-character date, LC2 the
		// two-digit hour and LC3 the two-digit minute.
		String timeString = timeEdit.getText().toString();
		sr.setLC1(timeString.substring(0, 10));
		sr.setLC2(timeString.substring(11, 13));
		sr.setLC3(timeString.substring(14, 16));
		
		/* 创建xml文件 */
		String xmlFileName = StoragePaths.getXmlDir() + File.separator + customer.getCid() + "_register.xml";// 写入的文件名
		boolean isCreateSuccess = saveRegisterXml(sr, xmlFileName);
		
		// When the XML write fails, nothing is uploaded and the user sees no message.
		if (isCreateSuccess)
			uploadRegistration(xmlFileUrl, xmlFileName);
	}
	
	/**
	 * 生成xml文件
	 * @param sr 录入的信息
	 * @param xmlFile 需要生成的文件名
	 * @return 是否生成成功
	 */
	private boolean saveRegisterXml(ScaleRegister sr, String xmlFile) {
		// Writes one empty lcregister element that carries every field as an attribute, encoded as
		// UTF-8. Any exception during writing returns false.
		try {
			File f = new File(xmlFile);
			FileOutputStream fos = new FileOutputStream(f);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			BufferedWriter bw = new BufferedWriter(osw);
			XmlSerializer serializer = Xml.newSerializer();

			// we set the UTF-8 BufferedWriter as output for the serializer
			serializer.setOutput(bw);

			// Declares UTF-8 with standalone="yes", matching the writer's encoding.
			serializer.startDocument("utf-8", true);// standalone
			serializer.startTag(null, "lcregister");

			serializer.attribute(null, "id", sr.getId());
			serializer.attribute(null, "LC1", sr.getLC1());
			serializer.attribute(null, "LC2", sr.getLC2());
			serializer.attribute(null, "LC3", sr.getLC3());
			serializer.attribute(null, "area", sr.getArea());
			serializer.attribute(null, "hxf", sr.getHxf());
			serializer.attribute(null, "hxt", sr.getHxt());
			serializer.attribute(null, "hxw", sr.getHxw());
			serializer.attribute(null, "hxc", sr.getHxc());
			serializer.attribute(null, "hxother", sr.getHxOther());
			serializer.attribute(null, "lcxz", sr.getLcxz());
			serializer.attribute(null, "cmt", sr.getCmt());

			serializer.endTag(null, "lcregister");
			serializer.endDocument();// 结束该xml文档的标记

			// Flushing and closing push the buffered text to disk before uploadRegistration reads
			// the file back.
			bw.flush();
			bw.close();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
