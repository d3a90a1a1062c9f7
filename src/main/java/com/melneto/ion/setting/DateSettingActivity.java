/*
 * Edits a device's date and time with a DatePicker and a TimePicker. The start values come from
 * the Dashboard.settingInfo date string when ION.version is 15, or above 9 with ION.hostFlag > 0;
 * in every other case they come from the static Setting fields. If the year is outside 2013–2037,
 * the phone's clock is used instead. The picker listeners keep the year…minute fields current. The
 * set button writes them back using the same version rules, shows a toast, reopens a settings
 * screen with "change" = "1", and finishes.
 */
package com.melneto.ion.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melneto.ion.R;
import com.melneto.ion.Setting;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.ion.ION;
import com.melneto.ion.utils.IonContext;

import java.util.Calendar;

/**
 * 
 * @Title(标题)：DateSettingActivity.java
 * @Description(描述)：系統时间设置  	
 */
public class DateSettingActivity extends Activity {

	private DatePicker date;
	
	private TimePicker time;
	
	private Button set_btn, synchronise;       
	
	/**
	 * These hold a full year, a 0-based month as Calendar uses, a 1-based day and a 24-hour hour.
	 */
	private int year, month, day, hour, minute;
	
	private final int DATE_DIALOG = 1;
	
	private final int TIME_DIALOG = 2;

	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.date_setting);
		
		date = (DatePicker) this.findViewById(R.id.date);
		
		time = (TimePicker) this.findViewById(R.id.time);
		
		set_btn = (Button) this.findViewById(R.id.date_btn);
		
		synchronise = (Button) this.findViewById(R.id.synchronise);
		
		if(ION.version > 9){
			if (ION.version == 15) {
				String date = Dashboard.settingInfo.getDate();

				// The string is two-digit fields: year offset from 1970, 1-based month, day, hour,
				// minute. For example, "4306151230" parses to 2013, month 5 (June), day 15, 12:30.
				year = Integer.parseInt(date.substring(0, 2).toString()) + 1970;
				month = Integer.parseInt(date.substring(2, 4).toString()) - 1;
				day = Integer.parseInt(date.substring(4, 6).toString());
				hour = Integer.parseInt(date.substring(6, 8).toString());
				minute = Integer.parseInt(date.substring(8, 10).toString());
			} else {
				if (ION.hostFlag > 0) {
					String date = Dashboard.settingInfo.getDate();

					year = Integer.parseInt(date.substring(0, 2).toString()) + 1970;
					month = Integer.parseInt(date.substring(2, 4).toString()) - 1;
					day = Integer.parseInt(date.substring(4, 6).toString());
					hour = Integer.parseInt(date.substring(6, 8).toString());
					minute = Integer.parseInt(date.substring(8, 10).toString());
				} else {
					// Setting keeps the year as an offset from 1970 and the day 0-based; for
					// example, year 44 and day 9 give 2014, day 10.
					year = Setting.year + 1970;
					month = Setting.month;
					day = Setting.day + 1;
					hour = Setting.hour;
					minute = Setting.min;
				}
			}
		}else{
			year = Setting.year + 1970;
			month = Setting.month;
			day = Setting.day + 1;
			hour = Setting.hour;
			minute = Setting.min;
		}
		// A value outside 2013–2037 is treated as unset, and the phone's current date and time are
		// used.
		if (year<2013||year>2037) {
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
		}
		
		time.setIs24HourView(true);
		time.setCurrentHour(hour);
		time.setCurrentMinute(minute);

		// Picking a year before 2013 re-inits the picker to 2013 with the same month and day;
		// passing this keeps the listener attached.
		date.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int y, int m, int d) {
				if (y<2013) {
					year = 2013;
					month = m;
					day = d;
					date.init(year, m, d, this);
				} else {
					year = y;
					month = m;
					day = d;
				}
				
			}
		});

		time.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int h, int m) {
				hour = h;
				minute = m;
			}
		});
		
		set_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ION.version > 9){
					if(ION.version == 15){
						StringBuffer sb = new StringBuffer();

						// The offset is not padded. For years 1980–2069 it has two digits, which
						// matches substring(0, 2) in onCreate. For example, 2014-06-03 09:07
						// builds "440603090700".
						sb.append(year - 1970);
						sb.append((month + 1) >= 10? (month + 1) : "0" + (month + 1));
						sb.append(day >= 10? day : "0" + day);
						sb.append(hour >= 10? hour : "0" + hour);
						sb.append(minute >= 10? minute : "0" + minute);
						sb.append("00");
						Dashboard.settingInfo.setDate(sb.toString());
						Toast toast = Toast.makeText(getApplicationContext(), IonContext.dateTime_setting_success, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						
						Bundle data = new Bundle();
						data.putString("change", "1");
						Intent intent = new Intent(DateSettingActivity.this, RemoteSettings.class);
						intent.putExtras(data);
						startActivity(intent);
					}else{
						// This converts back to Setting's convention (0-based day). getDateStr
						// then adds 1 to month and day, so the stored string has the same layout
						// as the version-15 branch.
						Setting.year = year - 1970;
						Setting.month = month;
						Setting.day = day - 1;
						Setting.hour = hour;
						Setting.min = minute;
						Dashboard.settingInfo.setDate(getDateStr(Setting.year, Setting.month, Setting.day, Setting.hour, Setting.min));
						Toast toast = Toast.makeText(getApplicationContext(), IonContext.dateTime_setting_success,Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						Intent intentTemp = getIntent();
						if (intentTemp != null) {
							// This assumes the caller put a "className" extra. A name other than
							// the two checked opens no screen, but the activity still finishes.
							String className = intentTemp.getExtras().getString("className");
							Bundle data = new Bundle();
							data.putString("change", "1");
							Intent intent = null;
							if (className.equals("CarRemoteSettings")) {
								intent = new Intent(DateSettingActivity.this, CarRemoteSettings.class);
							} else if (className.equals("RemoteSettings")) {
								intent = new Intent(DateSettingActivity.this, RemoteSettings.class);
							} 
							if (intent != null) {
								intent.putExtras(data);
								startActivity(intent);
							}
						}
					}
					DateSettingActivity.this.finish();
				}else{
					// On version 9 or lower only the Setting fields are written; no date string is
					// built.
					Setting.year = year - 1970;
					Setting.month = month;
					Setting.day = day - 1;
					Setting.hour = hour;
					Setting.min = minute;
					Toast toast = Toast.makeText(getApplicationContext(), IonContext.dateTime_setting_success,Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					Intent intentTemp = getIntent();
					if (intentTemp != null) {
						String className = intentTemp.getExtras().getString("className");
						Bundle data = new Bundle();
						data.putString("change", "1");
						Intent intent = null;
						if (className.equals("CarRemoteSettings")) {
							intent = new Intent(DateSettingActivity.this, CarRemoteSettings.class);
						} else if (className.equals("RemoteSettings")) {
							intent = new Intent(DateSettingActivity.this, RemoteSettings.class);
						} 
						if (intent != null) {
							intent.putExtras(data);
							startActivity(intent);
						}
					}
					DateSettingActivity.this.finish();
				}
			}
		});
		
		synchronise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// updateDate and setCurrentHour/Minute fire the listeners above when a value
				// changes, so the fields follow the phone's clock without extra code.
				Calendar c = Calendar.getInstance();
				date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				time.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
				time.setCurrentMinute(c.get(Calendar.MINUTE));
			}
		});


	}
	
	/**
	 * Expects Setting's convention of 0-based month and day plus the 1970 year offset. For
	 * example, (44, 5, 2, 9, 7) gives "440603090700". Any value under 10 is zero-padded.
	 */
	public String getDateStr(int year,int month,int day,int hour,int minute){
		StringBuffer sb=new StringBuffer(year+"");
		month+=1;
		day+=1;
		if (month<10)
			sb.append("0"+month);
		else
			sb.append(month+"");
		if (day<10)
			sb.append("0"+day);
		else
			sb.append(day+"");
		if (hour<10)
			sb.append("0"+hour);
		else
			sb.append(hour+"");
		if (minute<10)
			sb.append("0"+minute);
		else
			sb.append(minute+"");
		sb.append("00");
		return sb.toString();
	}
}
