package com.nordano.fixcar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.nordano.common.BaseActivity;
import com.nordano.common.LogUtil;
import com.nordano.widget.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date and time and returns it as the "datetime" extra. Type 1 returns result code 10,
 * type 2 returns 20 and type 3 returns 30. The picked value is checked against the current time
 * and against the other type's value stored in the statics below.
 */
public class DateTimePickActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout button_back;
	private Button button;
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	private String dateString;
	private String timeString;
	private String dateAndTimeString;
	private final String TAG = "DateTimePickActivity";
	private Context context;
	private int type = -1;
	/** Picker type (1 or 2) that last stored a value; -1 if none yet. */
	public static int from = -1;
	/**
	 * Hold the last accepted value of type 1 (the start) and of type 2 (the end) in
	 * "yyyy-MM-dd HH:mm:ss" form, "" until one is picked. They are static, so they are shared
	 * across instances and parsed when the other type is picked.
	 */
	public static String saveTimeString="", saveEndTimeString="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datetimepick);
		context = this;
		type = getIntent().getIntExtra("type", -1);
		initView();
	}

	private void initView() {
		button_back = (LinearLayout) findViewById(R.id.datetimepick_backlayout);
		button = (Button) findViewById(R.id.datetimepick_button1);
		mDatePicker = (DatePicker) findViewById(R.id.datetimepick_datePicker1);
		mTimePicker = (TimePicker) findViewById(R.id.datetimepick_timePicker1);

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		mDatePicker.init(year, monthOfYear, dayOfMonth,
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The month from the picker starts at 0, hence +1. There is no zero
						// padding, so March 5 gives "-3-5". Parsing with "MM" and "dd" still
						// accepts single digits.
						dateString = year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth;
						LogUtil.e(TAG, "日期" + dateString);
					}
				});
		dateString = mDatePicker.getYear() + "-" + (mDatePicker.getMonth() + 1)
				+ "-" + mDatePicker.getDayOfMonth();

		mTimePicker.setIs24HourView(true);
		mTimePicker.setCurrentHour(hour);
		mTimePicker.setCurrentMinute(minute);
		mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				String minString;
				String hourString;
				// Pads each field to two digits, so 9:05 gives "09:05".
				if (minute < 10 && hourOfDay < 10) {
					minString = "0" + minute;
					hourString = "0" + hourOfDay;
					timeString = hourString + ":" + minString;
				} else if (minute < 10) {
					minString = "0" + minute;
					timeString = hourOfDay + ":" + minString;
				} else if (hourOfDay < 10) {
					hourString = "0" + hourOfDay;
					timeString = hourString + ":" + minute;
				} else {
					timeString = hourOfDay + ":" + minute;
				}
				LogUtil.e(TAG, "时间" + timeString);
			}
		});
		// The initial value pads only the minute, so 9:05 gives "9:05". Parsing with "HH" accepts
		// this.
		if (mTimePicker.getCurrentMinute() < 10) {
			timeString = mTimePicker.getCurrentHour() + ":0"
					+ mTimePicker.getCurrentMinute();
		} else {
			timeString = mTimePicker.getCurrentHour() + ":"
					+ mTimePicker.getCurrentMinute();
		}

		button_back.setOnClickListener(this);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.datetimepick_backlayout:
			DateTimePickActivity.this.finish();
			break;
		case R.id.datetimepick_button1:
			dateAndTimeString = dateString + " " + timeString;
			Intent intent = new Intent();
			intent.putExtra("datetime", dateAndTimeString);
			try {
				// Adds ":00" seconds so the string matches the "yyyy-MM-dd HH:mm:ss" pattern.
				String selectTimeString=dateAndTimeString+":00";
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = format.parse(selectTimeString);
				Date date2=new Date();
				long selectTime=date.getTime();
				long currentTime=date2.getTime();
				
				// Type 1 must be before now, and also before the stored end if there is one.
				// Type 2 must be before now, and also strictly after the stored start if there is
				// one. Type 3 must be at or after now and stores nothing.
				switch (type) {
				case 1:
					if (saveEndTimeString.equals("")) {
						if (selectTime<currentTime) {
							setResult(10, intent);
							finish();
							// finish() does not return from this method, so the static state is
							// still updated after it.
							saveTimeString=selectTimeString;
							from=1;
						}else {
							ToastUtil.showL(context, "请选择小于当前时间", true);
						}
						
					}else {
						// This parses the value stored by the other type. If parsing fails, the
						// catch below only prints the error and the screen stays open.
						Date date3=format.parse(saveEndTimeString);
						long saveTime=date3.getTime();
						if (selectTime<saveTime) {
							setResult(10, intent);
							finish();
							saveTimeString=selectTimeString;
							from=1;
						}else {
							ToastUtil.showL(context, "请选择小于结束时间", true);
						}
					}
					
					break;
				case 2:
					if (saveTimeString.equals("")) {
						if (selectTime<currentTime) {
							setResult(20, intent);
							finish();
							saveEndTimeString=selectTimeString;
							from=2;
						}else {
							ToastUtil.showL(context, "请选择小于当前时间", true);
						}
						
					}else {
						Date date3=format.parse(saveTimeString);
						long saveTime=date3.getTime();
						if (selectTime>saveTime&&selectTime<currentTime) {
							setResult(20, intent);
							finish();
							saveEndTimeString=selectTimeString;
							from=2;
						}else {
							ToastUtil.showL(context, "请选择大于开始时间小于当前时间", true);
						}
					}
					
					break;
				case 3:
					if (selectTime>=currentTime) {
						setResult(30, intent);
						finish();
					}else {
						ToastUtil.showL(context, "请选择大于当前时间", true);
					}
					break;	
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
