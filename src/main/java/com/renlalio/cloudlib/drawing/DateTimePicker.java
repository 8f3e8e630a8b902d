/*
 * A Button that shows a date and opens a dialog for editing it. showDialog backs up date_, builds
 * date and time pickers plus a text preview, and every picker change writes straight into date_
 * and refreshes the preview. OK keeps the edited value, while the cancel button and cancelling the
 * dialog put the backup back. All three end in setDate(null), which only rewrites the button text.
 * getDate hands out the same Date object that the time listener changes in place.
 */
package com.renlalio.cloudlib.drawing;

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

import com.renlalio.cloudlib.R;

import java.util.Calendar;
import java.util.Date;

public class DateTimePicker extends Button {
	private Date date_ = new Date();
	private Date datebak = null;
	protected static final int DIALOG_GETTIME = 0;
	private Context c = null;

	private EditText dateEt = null;

	private DatePicker datePicker = null;

	private TimePicker timePicker = null;

	public DateTimePicker(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		c = context;
		this.setOnClickListener(new DateTimeOnClickListener());
	}

	private class DateTimeOnClickListener implements OnClickListener {
		public DateTimeOnClickListener() {
		}

		@Override
		public void onClick(View arg0) {
			showDialog();
		}
	}

	public void showDialog() {
		// A clone is needed because onTimeChanged changes date_ in place, so keeping the same
		// object would undo nothing.
		datebak = (Date)date_.clone();
		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout1 = inflater.inflate(R.layout.common_datetimepicker, null);

		datePicker = (DatePicker) layout1.findViewById(R.id.datePicker);
		timePicker = (TimePicker) layout1.findViewById(R.id.timePicker);
		dateEt = (EditText) layout1.findViewById(R.id.timeEt);
		final String strTimeFormat = Settings.System
				.getString(c.getContentResolver(),
						Settings.System.TIME_12_24);
		// With no TIME_12_24 setting, or any value other than "24", the picker uses the 12-hour
		// view.
		if (strTimeFormat == null) {
			timePicker.setIs24HourView(false);
		} else {
			if (strTimeFormat.equals("24")) {
				timePicker.setIs24HourView(true);
			} else {
				timePicker.setIs24HourView(false);
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setView(layout1);
		builder.setTitle(R.string.common_s_datetimepicker);

		// calendar is shared with the date listener, which reloads it from date_ before each
		// change.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date_);
		dateEt.setText(DrawUtil.date2StringL(getContext(), date_));
		datePicker.init(calendar.get(Calendar.YEAR), calendar
				.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// keep the time of day already picked
						calendar.setTime(date_);
						calendar.set(year, monthOfYear, dayOfMonth);
						// date_ becomes a new Date here, while the time listener edits the current
						// one.
						date_ = calendar.getTime();
						dateEt.setText(DrawUtil.date2StringL(getContext(), date_));
					}
				});
		timePicker.setCurrentHour(date_.getHours());
		timePicker.setCurrentMinute(date_.getMinutes());
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						date_.setHours(hourOfDay);
						date_.setMinutes(minute);
						dateEt.setText(DrawUtil.date2StringL(getContext(), date_));
					}
				});
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						datePicker.clearFocus();
						timePicker.clearFocus();
						// Passing null keeps date_ as edited and only refreshes the button text.
						setDate(null);
					}
				});
		builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						date_ = datebak;
						setDate(null);
					}
				});
		// Covers cancelling without a button, such as with the back key, and restores the backup
		// just as the cancel button does.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						date_ = datebak;
						setDate(null);
					}
				});
		builder.show();

	}

	public void setDate(Date date) {
		// A null date leaves date_ unchanged; the text is redrawn either way.
		if (date != null) {
			date_ = date;
		}
		setText(DrawUtil.date2StringL(getContext(),date_));
	}

	public Date getDate() {
		return date_;
	}
}
