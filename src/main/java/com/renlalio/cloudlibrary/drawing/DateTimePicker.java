/*
 * A button that shows a date and time and, when clicked, opens a dialog to edit it. showDialog
 * inflates a date picker, a time picker and a text field, seeds them from date, and updates date
 * live as either picker changes, echoing it in the text field. Because edits change date
 * immediately, a copy is first kept in originalDate. Cancel or back puts that copy back, while OK
 * keeps the edited value. Every way out ends in setDate(null), which redraws the button text from
 * date.
 */
package com.renlalio.cloudlibrary.drawing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.res.R;

import java.util.Calendar;
import java.util.Date;

public class DateTimePicker extends Button {

	protected static final int DEFAULT_VALUE = 0;
	/**
	 * The current value, starting at creation time. The date listener replaces this object, while
	 * the time listener changes it in place.
	 */
	private Date date = new Date();
	private Date originalDate = null;
	private Context context = null;
	private EditText timeEditText = null;
	private DatePicker datePicker = null;
	private TimePicker timePicker = null;

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}

	public void showDialog() {
		// The value is cloned because the time listener mutates date in place; a plain reference
		// would change along with it, and cancel could not restore the earlier value.
		originalDate = (Date) date.clone();
		AlertDialog.Builder builder = null;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.common_datetimepicker, null);
		datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		timeEditText = (EditText) view.findViewById(R.id.timeEt);
		// Follows the system 12/24-hour setting: only an explicit "24" gives a 24-hour picker, and
		// unset (null) or any other value gives 12-hour.
		String timeFormat = Settings.System.getString(context.getContentResolver(), 
				android.provider.Settings.System.TIME_12_24);
		if(timeFormat == null){
			timePicker.setIs24HourView(false);
		}else if(timeFormat.equals("24")){
			timePicker.setIs24HourView(true);
		}else{
			timePicker.setIs24HourView(false);
		}
		
		builder = new AlertDialog.Builder(context);
		builder.setView(view);

		builder.setTitle(R.string.common_select_date_time);
		// This calendar is shared with the date listener below, which reuses it on every change.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		timeEditText.setText(DrawUtil.date2StringL(getContext(), date));
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
			                int monthOfYear, int dayOfMonth) {
						// The calendar is first synced with date so the chosen hour and minute
						// are kept; only year, month and day are then set.
						calendar.setTime(date);
						// Calendar months are 0-based, like DatePicker's monthOfYear, so the value
						// passes straight through.
						calendar.set(year, monthOfYear, dayOfMonth);
						date = calendar.getTime();
						timeEditText.setText(DrawUtil.date2StringL(getContext(), date));
					}
				});

		// getHours is 0 to 23 in local time, which is the range setCurrentHour takes whatever the
		// 12/24-hour display.
		timePicker.setCurrentHour(date.getHours());
		timePicker.setCurrentMinute(date.getMinutes());
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				// Only the hour and minute change; the day and seconds are kept.
				date.setHours(hourOfDay);
				date.setMinutes(minute);
				timeEditText.setText(DrawUtil.date2StringL(getContext(), date));
			}
		});
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						datePicker.clearFocus();
						timePicker.clearFocus();

						setDate(null);
					}
				});

		// A neutral button is used for cancel; the back key puts back the snapshot the same way.
		builder.setNeutralButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The snapshot object itself is assigned back, so date and originalDate
						// share one object until the next showDialog clones it again.
						date = originalDate;
						setDate(null);
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						date = originalDate;
						setDate(null);
					}
				});
		builder.show();
	}

	/**
	 * A null argument keeps the current date and only refreshes the button text, which is how the
	 * dialog buttons redraw it.
	 */
	public void setDate(Date date) {
		if (date != null) {
			this.date = date;
		}
		this.setText(DrawUtil.date2StringL(getContext(), this.date));
	}

	public Date getDate() {
		return this.date;
	}

}
