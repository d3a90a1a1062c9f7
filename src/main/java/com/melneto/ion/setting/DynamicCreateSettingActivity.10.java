package com.melneto.ion.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.Toast;

import com.action.wifi.SupportSetting;
import com.melneto.ion.R;
import com.melneto.ion.Setting;
import com.melneto.ion.asyntask.GetSettingTask;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.ion.ION;
import com.melneto.ion.utils.IonContext;

/**
 * Settings screen whose rows are built at run time from the camera's reported settings and
 * supported options, or bound to a fixed layout by initStaticTimeGroup.
 */
public class DynamicCreateSettingActivity extends Activity{
	protected Context context;
	protected LinearLayout general_setting;
	protected LinearLayout car_setting;
	protected LinearLayout dv_setting;
	protected RadioButton time_5s;
	protected RadioButton time_10s;

	protected RadioButton time_30s;
	protected RadioButton time_60s;
	protected RadioGroup timeGroup;
	protected Button remote_set;
	protected SupportSetting support;
	/**
	 * Stays -1 until the user picks an interval; it then holds the interval code for the button
	 * chosen.
	 */
	protected int tempFortimeGroup = -1;

	/**
	 * Adds one radio button for each interval in the space-separated supported list, so any of the
	 * four buttons may stay null.
	 */
	protected void initTimeGroup(LinearLayout settingForm) {
		timeGroup = new RadioGroup(context);
		settingForm.addView(timeGroup);
		// Only the tokens "5", "10", "30" and "60" create buttons; other tokens are skipped.
		String[] intervalTimes = Dashboard.supportSettingInfo.getPhotoIntervalTime().split(" ");
		String value = "";
		// The current interval is preselected only in "time" photo mode; otherwise value stays "".
		if (Dashboard.settingInfo.getPhotoMode().equals("time")) {
			if (Dashboard.settingInfo.getPhotoIntervalTime() == null){
				value = "";
			}else{  
				
			value = Dashboard.settingInfo.getPhotoIntervalTime();
			}
		}
		for (String interval : intervalTimes) {
			if (interval.equals("5")) {
				time_5s = new RadioButton(context);
				time_5s.setText("5s");
				timeGroup.addView(time_5s);
			} else if (interval.equals("10")) {
				time_10s = new RadioButton(context);
				time_10s.setText("10s");
				timeGroup.addView(time_10s);
			}
            else if(interval.equals("30")){
					time_30s = new RadioButton(context);
					time_30s.setText("30s");
					timeGroup.addView(time_30s);
				
			}
			else if(interval.equals("60")){
				time_60s = new RadioButton(context);
				time_60s.setText("60s");
				timeGroup.addView(time_60s);
			}
		}
		// An empty or non-numeric value makes parseInt throw, which is caught so no button is
		// checked. A number other than 5, 10, 30 or 60 also leaves none checked.
		try {
			int key = Integer.parseInt(value);
			switch (key) {
			case 5:
				time_5s.setChecked(true);
				break;
			case 10:
				time_10s.setChecked(true);
				break;
			case 30:
				time_30s.setChecked(true);
				break;
			case 60:
				time_60s.setChecked(true);
				break;
			
                       
			default:
				break;
			}
		} catch (NumberFormatException e) {
		}
		// The code stored depends on the version. From version 9 on, 5s/10s/30s/60s map to
		// 3/4/5/6. Before that they map to 2/3/4/5. For example, 10s gives 4 on version 9 and 3 on
		// version 8.
		timeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				 if(ION.version >= 9){
					   // This branch checks each button for null because a button exists only when
					   // the camera lists that interval.
					   if(ION.hostFlag>0){
						   if (time_5s != null &&time_5s.getId() == checkedId) {
								tempFortimeGroup = 3;
								time_5s.setChecked(true);
							} else if (time_10s != null&&time_10s.getId() == checkedId) {
								tempFortimeGroup = 4;
								time_10s.setChecked(true);
							}else if(time_30s != null&&time_30s.getId() == checkedId){
									tempFortimeGroup = 5;
									time_30s.setChecked(true);
							}
							else if(time_60s != null&&time_60s.getId() == checkedId){
								tempFortimeGroup = 6;
								time_60s.setChecked(true);
							}
						 
					   }
					   else{
						   if (time_5s.getId() == checkedId) {
								tempFortimeGroup = 3;
								time_5s.setChecked(true);
							} else if (time_10s.getId() == checkedId) {
								tempFortimeGroup = 4;
								time_10s.setChecked(true);
							}else if(time_30s.getId() == checkedId){
								tempFortimeGroup = 5;
								time_30s.setChecked(true);
							}
							else if(time_60s.getId() == checkedId){
								tempFortimeGroup = 6;
								time_60s.setChecked(true);
							}
					   }
				 }else{
					if (time_5s.getId() == checkedId) {
					tempFortimeGroup = 2;
					time_5s.setChecked(true);
				} else if (time_10s.getId() == checkedId) {
					tempFortimeGroup = 3;
					time_10s.setChecked(true);
				}
                else if(time_30s.getId() == checkedId){
                	tempFortimeGroup = 4;
					time_30s.setChecked(true);
				}
				else if(time_60s.getId() == checkedId){
					tempFortimeGroup = 5;
					time_60s.setChecked(true);
				}
				 }
				
			}
		});

	}
	/**
	 * Binds the buttons from the layout, so all four exist, and always uses the 3..6 codes.
	 */
	protected void initStaticTimeGroup(LinearLayout settingForm) {
		timeGroup = (RadioGroup) settingForm.findViewById(R.id.timeGroup);
		time_5s = (RadioButton)  settingForm.findViewById(R.id.time_5s);
		time_10s = (RadioButton)  settingForm.findViewById(R.id.time_10s);
		time_30s = (RadioButton)  settingForm.findViewById(R.id.time_30s);
		time_60s = (RadioButton)  settingForm.findViewById(R.id.time_60s);
		// photo_mode 3..6 selects 5s..60s; any other value leaves no button checked.
		switch (Setting.photo_mode) {
		case 3:
			time_5s.setChecked(true);
			break;

		case 4:
			time_10s.setChecked(true);
			break;
		
		case 5:
			time_30s.setChecked(true);
			break;
		case 6:
			time_60s.setChecked(true);
			break;
		default:
			break;
		}
		timeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (time_5s.getId() == checkedId) {
					tempFortimeGroup = 3;
				} else if (time_10s.getId() == checkedId) {
					tempFortimeGroup = 4;
				}
                else if(time_30s.getId() == checkedId){
                	tempFortimeGroup = 5;
				}
				else if(time_60s.getId() == checkedId){
					tempFortimeGroup = 6;
				}
				
				
				
			}
		});

	}
	private boolean photoFlag = false;
	private boolean fhdFlag = false;
	private boolean hdFlag = false;
	/**
	 * Handles results on the thread of the Looper it is given. The "what" value picks the action,
	 * and the "flag" in the data bundle is handled afterward for every message.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			Toast toast ;
			switch (msg.what) {
			case 1:
				// On version 15 the success toast adds an extra line when any of the fhd, hd or
				// photo flags is set.
				if(ION.version == 15){
						if (fhdFlag || hdFlag || photoFlag) {
							toast = Toast.makeText(getApplicationContext(), IonContext.remote_setting_success
									 + "\n" + IonContext.ion3_msg,Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
	                        toast.show();
						}else{
						 toast = Toast.makeText(getApplicationContext(), IonContext.remote_setting_success ,Toast.LENGTH_LONG);
						 toast.setGravity(Gravity.CENTER, 0, 0);
		                  toast.show();
					}
				}else{
				 toast = Toast.makeText(getApplicationContext(), IonContext.remote_setting_success ,Toast.LENGTH_LONG);
				 toast.setGravity(Gravity.CENTER, 0, 0);
                  toast.show();
				}
				
				break;

			case 2:
				 toast = Toast.makeText(getApplicationContext(), IonContext.remote_setting_failed ,Toast.LENGTH_LONG);
				 toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
				break;
			// Builds the whole screen in a ScrollView and replaces the content view. Rows appear
			// in the order they are added.
			case 3:
				// The screen is built only when both the current settings and the supported
				// options pass checkDataRight. Otherwise the retry dialog is shown.
				if (Dashboard.settingInfo.checkDataRight()&&Dashboard.supportSettingInfo.checkDataRight()) {
					 ScrollView sv = new ScrollView(context);
			            LayoutParams LP_FW = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			            sv.setLayoutParams(LP_FW);
			            LinearLayout layout = new LinearLayout(context);
			            layout.setOrientation(LinearLayout.VERTICAL);
			            layout.setBackgroundResource(R.drawable.bg1);
			            addRelativeLayout(support,layout);
						if(ION.version == 15){
							addPhotoModeRelativeLayoutION3(support, layout);
							addTvSystemRelativeLayoutION3(support, layout);
							addVideoFhdResolutionRelativeLayoutION3(support, layout);
							addVideoHdResolutionRelativeLayoutION3(support, layout);
						}else{
							addPhotoModeRelativeLayout(support, layout);
							addVideoFhdResolutionRelativeLayout(support, layout);
							addVideoHdResolutionRelativeLayout(support, layout);
						}
						
						addTvTypeRelativeLayout(support, layout);
						addAutoPowerDownRelativeLayout(support, layout);
						addAutoRotateRelativeLayout(support, layout);
						addDateRelativeLayout(support, layout);
						addButtonRelativeLayout(support,layout);
	                    sv.addView(layout);
	                    ((Activity) context).setContentView(sv);
				}else {
					 showSettingRemoteDialog();
				}
				break;
				
			// Fills the three existing section layouts rather than replacing the screen. The call
			// order sets the row order within each section.
			case 4:
				if (Dashboard.settingInfo.checkDataRight()&&Dashboard.supportSettingInfo.checkDataRight()) {
					addVideoHdResolutionRelativeLayout(support, car_setting);
					addCarRelativeLayout(support, car_setting);
					addVideoLengthRelativeLayout(support, car_setting);
					addSensitivityRelativeLayout(support, car_setting);
					
					addTvTypeRelativeLayout(support, general_setting);
					addAutoPowerDownRelativeLayout(support, general_setting);
					addAutoRotateRelativeLayout(support, general_setting);
					addDateRelativeLayout(support, general_setting);
					
					addVideoFhdResolutionRelativeLayout(support,dv_setting);
					addRelativeLayout(support,dv_setting);
					addPhotoModeRelativeLayout(support,dv_setting);
				}else {
					 showSettingRemoteDialog();
				} 
				break;
			default:
				break;
			}
			
			
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String settingFlag = b.getString("flag");
			// A non-null flag other than "1" or "2" shows the no-wifi text. A null flag shows
			// nothing here.
			String str = IonContext.no_ion_wifi;
			// Re-enables the remote button after any message, whatever the outcome.
			if (remote_set != null) {
				remote_set.setClickable(true);
			}
			if (settingFlag != null) {
				if (settingFlag.equals("1")) {
					 str = IonContext.remote_setting_success;
					 toast = Toast.makeText(getApplicationContext(), str,Toast.LENGTH_LONG);
					 toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
				} else if (settingFlag.equals("2")) {
					 str = IonContext.remote_setting_failed;
				}
				 toast = Toast.makeText(getApplicationContext(), str,Toast.LENGTH_LONG);
				 toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

			}
		}
	}

	/**
	 * Reports the result of a save. A null flag shows the no-wifi text, "1" shows success and any
	 * other value shows failure.
	 */
	class SaveHandler extends Handler {
		public SaveHandler() {
		}

		public SaveHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String settingFlag = b.getString("flag");
			String str = IonContext.no_ion_wifi;
			// Unlike MyHandler, this does no null check, so remote_set must be set before a save
			// message arrives.
			remote_set.setClickable(true);
			if (settingFlag != null) {
				if (settingFlag.equals("1")) {
					 str = IonContext.remote_setting_success;
				} else {
					 str = IonContext.remote_setting_failed;
				}
			}
			Toast toast = Toast.makeText(getApplicationContext(), str,Toast.LENGTH_LONG);
			 toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
		
		}

	}
	/**
	 * Offers a retry, which runs GetSettingTask again, or Cancel, which closes this activity.
	 */
	private void showSettingRemoteDialog() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	        builder.setTitle("Setting");  
	        builder.setMessage("Failed to read camera setting data.");  
	          
	        builder.setPositiveButton("Try again",  
	                new DialogInterface.OnClickListener() {  
	                      
	                    @Override  
	                    public void onClick(DialogInterface dialog, int which) {  
	                    	new GetSettingTask(context).execute(null,null,null);
	                    }  
	                });  
	          
	        builder.setNegativeButton("Cancel",  
	                new DialogInterface.OnClickListener() {  
	                      
	                    @Override  
	                    public void onClick(DialogInterface dialog, int which) {  
	                        finish();
	                    }  
	                });  
	          
	        AlertDialog dialog = builder.create();  
	          
	        dialog.show();  

		
	}
	
}
