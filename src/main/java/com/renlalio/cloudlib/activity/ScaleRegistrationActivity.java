/*
 * Collects a registration form (date and time, area, four room-count fields, a description and a
 * two-choice spinner) for the record whose id arrives as the "cid" intent extra. On commit,
 * postContentToWeb copies the fields into a ScaleRegister and writexml saves it as a one-element
 * XML file named after cid. LCDJAsyncTask then reads that file back and posts it as text/xml to a
 * URL built from a YFConfig template. It reports RESULT_OK and finishes only when the reply's
 * mobileapi.retcode is "SUCCESS". The Calendar `time` is shared by the picker listeners, the
 * dialog's OK button and updateLabel, so the text in et_time always comes from it.
 */
package com.renlalio.cloudlib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.bean.ScaleRegister;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.view.WatingDialog;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.StringMessageHandler;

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

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class ScaleRegistrationActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private Spinner mSpinner;
	private ArrayAdapter<String> adapter;
	private DatePicker datePicker;
	private TimePicker timePicker;
	/**
	 * Single source of the chosen moment: both picker listeners and the dialog's OK button write
	 * into it, and updateLabel formats it into et_time.
	 */
	Calendar time = Calendar.getInstance(Locale.CHINA);
	/**
	 * Always yields 16 characters at fixed positions; postContentToWeb slices et_time by those
	 * positions, so changing the pattern changes what is uploaded.
	 */
	final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private Button commit;
	private EditText et_time, et_room, et_living, et_base, et_kic, et_destr, et_area;
	private ImageView iv_back;
	private WatingDialog dialog;
	private AlertDialog timeDialog;
	/**
	 * Both are read from the intent in onCreate; cid goes into the URL, the XML id attribute and
	 * the file name.
	 */
	private String cid = null;private String caddr = null;
	/**
	 * Folder path with a trailing slash; postContentToWeb appends cid and ".xml" to it.
	 */
	private String xmlFile = FileUtil.getCuurentUserCustomerPath()+"/";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lcdj_layout);
		// intiView runs before cid and caddr are read, so nothing it sets up can use them yet.
		intiView();
		cid = getIntent().getStringExtra("cid");
		caddr = getIntent().getStringExtra("caddr");
	}

	public void showWatingDialog() {
		if (dialog != null) {
			// Shows the dialog only if it is not already visible; once dismissWatingDialog has
			// nulled the field this does nothing.
			if (!dialog.isShowing() && dialog.getContext() != null) {
				dialog.show();
			}
		}
	}

	public void dismissWatingDialog() {
		if (dialog != null) {
			if (dialog.isShowing() && dialog.getContext() != null) {
				dialog.dismiss();
				// Clearing the reference means this activity instance cannot show the waiting
				// dialog again.
				dialog = null;
			}
		}
	}
	private void intiView() {
		dialog = new WatingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		et_time = (EditText) findViewById(R.id.et_lcdj_time);
		et_room = (EditText) findViewById(R.id.et_room_style);
		et_living = (EditText) findViewById(R.id.et_living_style);
		et_base = (EditText) findViewById(R.id.et_base_style);
		et_kic = (EditText) findViewById(R.id.et_kic_style);
		et_area = (EditText) findViewById(R.id.et_area);
		et_destr = (EditText) findViewById(R.id.et_destr);
		iv_back = (ImageView) findViewById(R.id.iv_lcdj_back);
		mSpinner = (Spinner) findViewById(R.id.sp_way);
		commit = (Button) findViewById(R.id.commit_lcdj_btn);
		
		iv_back.setOnClickListener(this);
		et_time.setOnClickListener(this);
		commit.setOnClickListener(this);
		// Seeds the label with the moment `time` was created, so a commit without opening the
		// picker sends that value.
		et_time.setText(format.format(time.getTime()));

		List<String> data_list = new ArrayList<String>();
		data_list.add(getString(R.string.ScaleRegistrationActivity_0));
        data_list.add(getString(R.string.ScaleRegistrationActivity_1));
		// The two resource strings are the only spinner choices; the selected item's text is sent
		// as lcxz.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		mSpinner.setOnItemSelectedListener(this);
	}

	/**
	 * Left empty because the spinner is read directly at commit time.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Each call inflates a fresh picker layout seeded from `time` and shows it at once; picker
	 * changes write into `time` as they happen, and OK re-reads both pickers before refreshing the
	 * label.
	 */
	public AlertDialog dateTimePickerDialog() {
		LinearLayout dateTimeLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_datetimerpicker,
				null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datePicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);

		TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				time.set(Calendar.HOUR_OF_DAY, hourOfDay);
				time.set(Calendar.MINUTE, minute);
			}
		};
		timePicker.setOnTimeChangedListener(timeListener);

		DatePicker.OnDateChangedListener dateListener = new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				time.set(Calendar.YEAR, year);
				time.set(Calendar.MONTH, monthOfYear);
				time.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			}
		};
		// init both seeds the date picker from `time` and attaches the listener in one step.
		datePicker.init(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH), dateListener);
		timePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(time.get(Calendar.MINUTE));

		timeDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.ScaleRegistrationActivity_2)).setView(dateTimeLayout)
				.setPositiveButton(getString(R.string.ScaleRegistrationActivity_3), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing focus commits a value still being typed into a picker field
						// before the getters read it.
						datePicker.clearFocus();
						timePicker.clearFocus();
						time.set(Calendar.YEAR, datePicker.getYear());
						time.set(Calendar.MONTH, datePicker.getMonth());
						time.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
						time.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
						time.set(Calendar.MINUTE, timePicker.getCurrentMinute());
						updateLabel();
					}
				}).setNegativeButton(getString(R.string.ScaleRegistrationActivity_4), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
		return timeDialog;
	}

	public void updateLabel() {
		if (et_time != null) {
			et_time.setText(format.format(time.getTime()));
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.iv_lcdj_back) {
			// The back icon reports a cancelled result to the caller.
			setResult(RESULT_CANCELED);
			finish();
		} else if (viewId == R.id.et_lcdj_time) {
			dateTimePickerDialog();
		} else if (viewId == R.id.commit_lcdj_btn) {
			postContentToWeb();
		}

	}

	@Override
	public void onBackPressed() {
		// Closes the waiting dialog, if showing, before the back key finishes the activity with
		// RESULT_CANCELED.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
		setResult(RESULT_CANCELED);
		super.onBackPressed();

	}
	
	private void postContentToWeb(){
		 YFConfig config = YFConfig.instance();
	     String token = config.get("userToken", "");
	     String n = config.get("userName", "");
	     String url = config.get(Key.KEY_URL_LCDJ,"");
	     // String.format fills the template's specifiers in order with user name, token and cid;
	     // extra arguments are ignored if the template has fewer specifiers.
	     url = String.format(url, n, token, cid);
		
	     ScaleRegister sc = new ScaleRegister();
	     sc.setId(cid);
	     sc.setArea(et_area.getText().toString());
	     sc.setHxf(et_room.getText().toString());
	     sc.setHxt(et_living.getText().toString());
	     sc.setHxw(et_base.getText().toString());
	     sc.setHxc(et_kic.getText().toString());
	     sc.setCmt(et_destr.getText().toString());
	     sc.setLcxz(mSpinner.getSelectedItem().toString());
	     
	     // For text in the form yyyy-MM-dd HH:mm ending in "09:30", LC1 gets characters 0 to 9
	     // (the date part), LC2 gets "09" and LC3 gets "30".
	     String srTime = et_time.getText().toString();
	     sc.setLC1(srTime.substring(0, 10));
	     sc.setLC2(srTime.substring(11, 13));
	     sc.setLC3(srTime.substring(14, 16));
	     
	     //make xml file for net upload
	     xmlFile = xmlFile + cid + ".xml";
	     // The upload starts only if the file was written; on a write failure the stack trace is
	     // printed and the user sees nothing.
	     boolean xmlCreat = writexml(sc, xmlFile);
	     if(xmlCreat){
	    	 LCDJAsyncTask task = new LCDJAsyncTask(url, xmlFile);
	    	 task.execute();
	     }

	}
	/**
	 * Writes an XML declaration and one empty lcregister element whose attributes carry every
	 * ScaleRegister field. It returns true unless any step throws, in which case the exception is
	 * printed and false is returned.
	 */
	private boolean writexml(ScaleRegister sc, String temp_xml){
		boolean ok = true;
		try {
			File tyFile = new File(temp_xml); 
			FileOutputStream outStream = new FileOutputStream(tyFile);
			OutputStreamWriter outStreamWriter = new OutputStreamWriter(outStream,"UTF-8");
			BufferedWriter writer = new BufferedWriter(outStreamWriter);
			
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "lcregister");
			serializer.attribute(null, "id", sc.getId());
			
			serializer.attribute(null, "LC1", sc.getLC1());
			serializer.attribute(null, "LC2", sc.getLC2());
			serializer.attribute(null, "LC3", sc.getLC3());
			serializer.attribute(null, "area", sc.getArea());
			serializer.attribute(null, "hxf", sc.getHxf());
			serializer.attribute(null, "hxt", sc.getHxt());
			serializer.attribute(null, "hxw", sc.getHxw());
			serializer.attribute(null, "hxc", sc.getHxc());
			serializer.attribute(null, "lcxz", sc.getLcxz());
			serializer.attribute(null, "cmt", sc.getCmt());
			serializer.endTag(null, "lcregister");
			serializer.endDocument();
			// Flushing pushes the buffered text to the file; closing the BufferedWriter also
			// closes the wrapped streams.
			writer.flush();
			writer.close();
		} catch (Exception e) {			
			ok = false;
			e.printStackTrace();
		}
		return ok;
	}

	
	/**
	 * Reads the saved XML and starts the HTTP post off the main thread; the String result is
	 * always null.
	 */
	class LCDJAsyncTask extends AsyncTask<String, String, String>{
		private String url;
		private String xmlFilePath;
		public LCDJAsyncTask(String url, String xmlFilePath) {
			this.url = url;
			this.xmlFilePath = xmlFilePath;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread once doInBackground returns, which is after the post has been
			// issued, not after the reply.
			showWatingDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String xmlContent = FileUtil.getFromLocal(xmlFilePath);
        	// An empty or unreadable file means no request is sent at all.
        	if(!TextUtils.isEmpty(xmlContent)){
        		AsyncHttpClient client = new AsyncHttpClient();
        		HttpEntity entity = null;
				try {
					entity = new StringEntity(xmlContent, "UTF-8");
				} catch (UnsupportedCharsetException e1) {
				}

				// The file's XML is the request body, sent with a UTF-8 text/xml content type.
				client.post("RoomListActivity", url, entity, "text/xml;charset=utf-8", new StringMessageHandler() {
							@Override
							public void onSuccess(String response) {
								super.onSuccess(response);
								try {
									// The reply is expected to be XML that converts to JSON with a
									// mobileapi object holding retcode.
									JSONObject json = Utils.xml2JSON(response);
									System.out.println(json.toString());
									if(json.has("mobileapi")){
										JSONObject api = json.getJSONObject("mobileapi");
										if(api.has("retcode")){
											// Only the exact string "SUCCESS" sets RESULT_OK and
											// finishes; any other retcode falls through to the
											// toast below.
											if("SUCCESS".equals(api.get("retcode"))){
												setResult(Activity.RESULT_OK);
												finish();
											}
										}else{
											// Logs a fixed message followed by the JSON when
											// retcode is absent.
											System.out.println("\u91cf\u5c3a\u767b\u8bb0json\u8fd4\u56de\u5931\u8d25\uff1a"+json.toString());
										}
									}else{
										// Logs a fixed message followed by the JSON when the
										// top-level mobileapi key is absent.
										System.out.println("\u91cf\u5c3a\u767b\u8bb0json\u8fd4\u56dexml\u683c\u5f0f\u4e0d\u6b63\u786e\uff1a"+json.toString());
									}
								} catch (Exception e) {
									// A conversion or lookup error cancels the result, but the
									// toast below is still shown.
									setResult(RESULT_CANCELED);
									e.printStackTrace();
								}
								// Runs after every success callback whatever the retcode,
								// dismissing the waiting dialog and showing a message.
								runOnUiThread(new Runnable() {
									public void run() {
										dismissWatingDialog();
										Toast.makeText(ScaleRegistrationActivity.this, getString(R.string.ScaleRegistrationActivity_5), Toast.LENGTH_LONG).show();
									}
								});
							}

							@Override
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);
								dismissWatingDialog();
								final String errorInfo = error.getLocalizedMessage();
								// The failure callback may run on a thread with no Looper, so the
								// token handler and Toast are posted to the main thread.
								runOnUiThread(new Runnable() {
									public void run() {
										// An "Unauthorized" error message is passed to
										// Global.autokenInvalible; any other failure cancels the
										// result and shows a message.
										if ("Unauthorized".equals(errorInfo)) {
											Global.autokenInvalible(ScaleRegistrationActivity.this);
										} else {
											setResult(RESULT_CANCELED);
											Toast.makeText(ScaleRegistrationActivity.this, getString(R.string.ScaleRegistrationActivity_6), Toast.LENGTH_LONG).show();
										}
									}
								});
							}
						});
        	}
			return null;
		}
	}

}
