/*
 * Shows and edits the camera's settings in one of two forms, chosen by ION.hostFlag. Above zero,
 * values go through WiFiJNI and Dashboard.settingInfo: the dynamic layout is shown and control
 * passes to myHandler with message 4. Otherwise the static layout is filled from the Setting
 * statics, and each button click rewrites one integer code there. onCreate either reads the camera
 * on a worker thread or uses what is already loaded; both paths end in handler message 0, which
 * builds the view on the main thread. Saving runs on a worker thread and reports a flag string to
 * saveHandler. A selected button shows a "b" drawable with csl text, and the buttons not chosen
 * show an "a" drawable with cs2 text.
 */
package com.melneto.ion.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.action.wifi.SupportSetting;
import com.action.wifi.WiFiJNI;
import com.melneto.ion.IONTabActivity;
import com.melneto.ion.R;
import com.melneto.ion.Setting;
import com.melneto.ion.asyntask.CameraWifiChangeTask;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.ion.ION;
import com.melneto.ion.utils.IonUtil;
import com.melneto.ion.utils.WifiUtil;

import java.net.SocketTimeoutException;

/**
 * One instance is the click listener for every static-layout button, and onClick tells them apart
 * by object identity, so a view that matches no branch is ignored. The dynamic layout in
 * refreshView uses anonymous listeners instead.
 */
public class CarRemoteSettings extends DynamicCreateSettingActivity implements View.OnClickListener
{
	/**
	 * Id for onCreateDialog. Only this id yields a dialog; any other id returns null.
	 */
	private static final int DIALOG_PROGRESS = 0;
	private ProgressDialog mProgressDialog;

	private TextView mode, dv_resolution, date_time, car_resolution;

	private Button btn_car_setting, btn_dv_setting, btn_general_setting;
	private Button sensitivity_low, sensitivity_medium, sensitivity_high;
	private Button video_length_3min, video_length_5min, video_length_10min;
	private Button car_fhd_resolution_1080p, car_fhd_resolution_720p;
	private Button dv_hd_resolution_1080p30, dv_hd_resolution_720p30,  dv_hd_resolution_720p60;
	private Button photo_mode_single, photo_mode_burst, photo_mode_time, photo_resolution_8mp, photo_resolution_3mp;
	private Button tv_type_pal, tv_type_ntsc, date_time_value;	
	private Button auto_power_down_off,auto_power_down_1m,auto_power_down_3m;
	private Button rotate_on,rotate_off;
	private Button remote_back;
	private Resources resource;
	private RadioGroup timeGroup;
	private RadioButton time_5s, time_10s, time_30s, time_60s;
	
	/**
	 * Created as a field initializer while the activity is built on the main thread, so its
	 * messages run there and worker threads can post to it before touching views. Code 0 builds
	 * the view, code 1 offers a reconnect after a switch time-out, and code 2 reloads the option
	 * lists.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
		 	switch(msg.what)
	    	{
	    		case 0:
	    			// Both a known SSID and the camera connection flag are required. If either
	    			// check fails, the message is dropped and the screen stays as it was; nothing
	    			// here retries.
	    			if(new WifiUtil(context).getSSID() != null && ION.isConnectionIONCamera)
					{
	    				refreshView();
					}
	    			break;
	    			
	    		case 1:
	    			// The question goes through showAlertDialog, so answering Yes restarts the
	    			// Wi-Fi switch and No leaves the screen unchanged.
	    			showAlertDialog("Switch to \"Camera/Internet\" time out. Do you want reconnect again?");
	    			
	    			break;
	    			
				case 2 :
					// GetSettingTask has read the option lists again: rebuild the arrays from them.
					support = new SupportSetting();
					// Message 4 is the same hand-off made at the end of refreshView's dynamic
					// branch, so whatever myHandler does for it sees the newly created
					// SupportSetting.
					myHandler.sendEmptyMessage(4);
			    	
					break;
	    	}
	    	
	    	super.handleMessage(msg);
		}
	};
	
	
	
	/**
	 * Both handlers are created before anything is posted. The read thread and the later save
	 * threads post to handler and saveHandler, so creating them any later could leave a worker
	 * sending to a null field.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// context is used by handler message 0 to build WifiUtil and by the back buttons to start
		// the tab activity, so it must be set before either can run.
		context = CarRemoteSettings.this;
		Intent intent = getIntent();
		saveHandler = new SaveHandler();
		myHandler = new MyHandler();
		Bundle b = intent.getExtras();		
        if(b != null){	        	
        	
 			// With extras present, no camera read happens here. A change value of "1" only renews
 			// SupportSetting and builds the view from values already held; any other value posts
 			// nothing, and the screen is left unbuilt.
 			if(b.getString("change").equals("1")){
 				support = new SupportSetting();
				handler.sendEmptyMessage(0);
				
			}
		}else{	
			
			// The camera requests go over sockets and so cannot run on the main thread. This
			// thread performs them one after another, then posts message 0.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
			IonUtil request = new IonUtil();
			try
			{
				// A time-out is only logged. The branch below still runs, using whatever value
				// ION.hostFlag holds at that moment.
				request.getVersion();
			} catch (SocketTimeoutException e)
			{
				e.printStackTrace();
			}
			// When hostFlag is above zero, the WiFiJNI path runs: supported options are read
			// first, SupportSetting is created, then current values are read into
			// Dashboard.settingInfo. Otherwise the two IonUtil SPI requests are used instead.
			if(ION.hostFlag>0)
			{
				WiFiJNI wp = new WiFiJNI();
				wp.getActionSupportSettings(Dashboard.supportSettingInfo);
				support = new SupportSetting();
				wp.getActionGetSettings(Dashboard.settingInfo);				
			
			}else
			{
				request.cameraSettingsInfoSPI();
				request.getBatterySPI();						
			}
			// The view is built through the handler queue rather than directly, so refreshView
			// runs on the main thread after the reads above finish.
			handler.sendEmptyMessage(0);
				}
			}).start();
		}
        
                
	}
	
	/**
	 * Clicks only restyle buttons and write codes into Setting. Nothing is sent to the camera
	 * until the remote_set branch starts a save, so several changes can be made before a single
	 * save.
	 */
	@Override
	public void onClick(View v)
	{
		
		//8mp 
		if(v == photo_resolution_8mp)
		{
			
				// Burst mode (photo_mode 2) allows only 3mp. An 8mp tap during burst is turned
				// into a 3mp selection and explained with a toast rather than being silently
				// ignored.
				if(Setting.photo_mode == 2)//BURST
				{
					Setting.photo_resolution = 3;
					photo_resolution_8mp.setBackgroundResource(R.drawable.filterbutton_1a);
					photo_resolution_8mp.setTextColor(cs2);
					
					photo_resolution_3mp.setBackgroundResource(R.drawable.filterbutton_3b);
					photo_resolution_3mp.setTextColor(csl);
					
					Toast toast = Toast.makeText(getApplicationContext(), "burst only use 3mp", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else
				{
					photo_resolution_8mp.setBackgroundResource(R.drawable.filterbutton_1b);
					photo_resolution_8mp.setTextColor(csl);
					
					photo_resolution_3mp.setBackgroundResource(R.drawable.filterbutton_3a);
					photo_resolution_3mp.setTextColor(cs2);
					
					// In Setting.photo_resolution, code 5 means 8mp and code 3 means 3mp;
					// refreshView switches on the same two values.
					Setting.photo_resolution = 5;
				}
					
					
			
		}
		//3mp
		else if(v == photo_resolution_3mp)
		{
			photo_resolution_8mp.setBackgroundResource(R.drawable.filterbutton_1a);
			photo_resolution_8mp.setTextColor(cs2);
			
			photo_resolution_3mp.setBackgroundResource(R.drawable.filterbutton_3b);
			photo_resolution_3mp.setTextColor(csl);
		
			Setting.photo_resolution = 3;
		}
		//c1_low
		else if(v == sensitivity_low)
		{
			// Sensitivity codes run 1 for low, 2 for medium and 3 for high. Each branch redraws
			// all three buttons, so exactly one stays highlighted.
			sensitivity_low.setBackgroundResource(R.drawable.filterbutton_1b);
			sensitivity_low.setTextColor(csl);
			
			sensitivity_medium.setBackgroundResource(R.drawable.filterbutton_2a);
			sensitivity_high.setBackgroundResource(R.drawable.filterbutton_3a);
			sensitivity_medium.setTextColor(cs2);
			sensitivity_high.setTextColor(cs2);
			
			Setting.gsensor_sensitivity = 1;
		}
		//c1_medium
		else if(v == sensitivity_medium)
		{
			sensitivity_low.setBackgroundResource(R.drawable.filterbutton_1a);
			sensitivity_low.setTextColor(cs2);
			
			sensitivity_medium.setBackgroundResource(R.drawable.filterbutton_2b);
			sensitivity_high.setBackgroundResource(R.drawable.filterbutton_3a);
			sensitivity_medium.setTextColor(csl);
			sensitivity_high.setTextColor(cs2);
			
			Setting.gsensor_sensitivity = 2;
		}
		//c1_high
		else if(v == sensitivity_high)
		{
			sensitivity_low.setBackgroundResource(R.drawable.filterbutton_1a);
			sensitivity_low.setTextColor(cs2);
			
			sensitivity_medium.setBackgroundResource(R.drawable.filterbutton_2a);
			sensitivity_high.setBackgroundResource(R.drawable.filterbutton_3b);
			sensitivity_medium.setTextColor(cs2);
			sensitivity_high.setTextColor(csl);
			
			Setting.gsensor_sensitivity = 3;
		}
		//c1_3min
		else if(v == video_length_3min)
		{
			// Codes 6 and 7 select the car 1080p mode. The car 1080p button sets code 6, and in
			// that mode the 5min button is hidden. So only 3min is restyled, and it gets the plain
			// filterbutton background instead of the paired style.
			if(Setting.video_hd_resolution == 6 || Setting.video_hd_resolution == 7)
			{
				video_length_3min.setBackgroundResource(R.drawable.filterbutton);
				video_length_3min.setTextColor(csl);
			}
			else
			{
				video_length_3min.setBackgroundResource(R.drawable.filterbutton_1b);
				video_length_3min.setTextColor(csl);
				
				video_length_5min.setBackgroundResource(R.drawable.filterbutton_3a);
				video_length_5min.setTextColor(cs2);
			}
			
			
			// Video length codes: 1 is 3min, 2 is 5min and 3 is 10min.
			Setting.video_length = 1;
		}
		//c1_5min
		else if(v == video_length_5min)
		{
			video_length_3min.setBackgroundResource(R.drawable.filterbutton_1a);
			video_length_3min.setTextColor(cs2);
			
			video_length_5min.setBackgroundResource(R.drawable.filterbutton_3b);
			video_length_5min.setTextColor(csl);
			Setting.video_length = 2;
		}
		//c1_10min
		else if(v == video_length_10min)
		{
			video_length_3min.setBackgroundResource(R.drawable.filterbutton_1a);
			video_length_3min.setTextColor(cs2);
			
			video_length_5min.setBackgroundResource(R.drawable.filterbutton_2a);
			video_length_10min.setBackgroundResource(R.drawable.filterbutton_3b);
			video_length_5min.setTextColor(cs2);
			video_length_10min.setTextColor(csl);
			Setting.video_length = 3;
		}
		//1080p30
		else if(v == dv_hd_resolution_1080p30)
		{
			// Camera resolution codes are 1 for 1080p30, 4 for 720p30 and 5 for 720p60.
			// refreshView highlights from the same three values; any other value shows none lit.
			dv_hd_resolution_1080p30.setBackgroundResource(R.drawable.filterbutton_1b);
			dv_hd_resolution_1080p30.setTextColor(csl);
			
			dv_hd_resolution_720p30.setBackgroundResource(R.drawable.filterbutton_3a);
			dv_hd_resolution_720p30.setTextColor(cs2);
			
			dv_hd_resolution_720p60.setBackgroundResource(R.drawable.filterbutton_2a);
			dv_hd_resolution_720p60.setTextColor(cs2);
			
			Setting.video_fhd_resolution = 1;
		}
		//720p30 / 720p60
		else if(v == dv_hd_resolution_720p30 || v == dv_hd_resolution_720p60)
		{
			// Both 720p buttons share this step, which clears 1080p30. The inner test then decides
			// which of the two 720p buttons becomes selected.
			dv_hd_resolution_1080p30.setBackgroundResource(R.drawable.filterbutton_1a);
			dv_hd_resolution_1080p30.setTextColor(cs2);
			
			if(v == dv_hd_resolution_720p30)
			{
				dv_hd_resolution_720p30.setBackgroundResource(R.drawable.filterbutton_3b);
				dv_hd_resolution_720p30.setTextColor(csl);
				
				dv_hd_resolution_720p60.setBackgroundResource(R.drawable.filterbutton_2a);
				dv_hd_resolution_720p60.setTextColor(cs2);
				
				Setting.video_fhd_resolution = 4;	
			}
			else if(v == dv_hd_resolution_720p60)
			{
				dv_hd_resolution_720p30.setBackgroundResource(R.drawable.filterbutton_3a);
				dv_hd_resolution_720p30.setTextColor(cs2);
				
				dv_hd_resolution_720p60.setBackgroundResource(R.drawable.filterbutton_2b);
				dv_hd_resolution_720p60.setTextColor(csl);
				
				Setting.video_fhd_resolution = 5;
			}
		}
		//car_fhd_resolution_1080p
		else if(v == car_fhd_resolution_1080p)
		{
			car_fhd_resolution_1080p.setBackgroundResource(R.drawable.filterbutton_1b);
			car_fhd_resolution_1080p.setTextColor(csl);
			
			car_fhd_resolution_720p.setBackgroundResource(R.drawable.filterbutton_3a);
			car_fhd_resolution_720p.setTextColor(cs2);
			
			// The label next to the car resolution follows the choice: 2MP for 1080p and 1MP for
			// 720p. refreshView sets the same text from the stored code.
			car_resolution.setText("Photo Resolution:2MP");
			
			// Choosing 1080p forces 3min. The 5min button is hidden and reset, and video_length is
			// set to 1, so a value that can no longer be seen does not stay selected.
			video_length_5min.setVisibility(View.GONE);
			video_length_5min.setBackgroundResource(R.drawable.filterbutton_3a);
			video_length_5min.setTextColor(cs2);

			video_length_3min.setBackgroundResource(R.drawable.filterbutton);
			video_length_3min.setTextColor(csl);			

			Setting.video_hd_resolution = 6;
			
			
			Setting.video_length = 1;
		}	
		//car_fhd_resolution_720p
		else if(v == car_fhd_resolution_720p)
		{			
			car_fhd_resolution_1080p.setBackgroundResource(R.drawable.filterbutton_1a);
			car_fhd_resolution_1080p.setTextColor(cs2);
			
			car_fhd_resolution_720p.setBackgroundResource(R.drawable.filterbutton_3b);
			car_fhd_resolution_720p.setTextColor(csl);
			
			// 720p is code 2. The 5min button is shown again and selected, and video_length
			// becomes 2, so switching away from 1080p always lands on 5min.
			Setting.video_hd_resolution = 2;			
			
			video_length_5min.setVisibility(View.VISIBLE);
			video_length_5min.setBackgroundResource(R.drawable.filterbutton_3b);
			video_length_5min.setTextColor(csl);
			
			video_length_3min.setBackgroundResource(R.drawable.filterbutton_1a);
			video_length_3min.setTextColor(cs2);
			
			Setting.video_length = 2;
			
			car_resolution.setText("Photo Resolution:1MP");
		}	
		else if(v == photo_mode_single)
		{
			photo_mode_single.setBackgroundResource(R.drawable.filterbutton_1b);
			photo_mode_single.setTextColor(csl);
			
			photo_mode_burst.setBackgroundResource(R.drawable.filterbutton_2a);
			photo_mode_burst.setTextColor(cs2);
			
			photo_mode_time.setBackgroundResource(R.drawable.filterbutton_3a);
			photo_mode_time.setTextColor(cs2);
			
			Setting.photo_mode = 1;
		}
		else if(v == photo_mode_burst)
		{
			photo_mode_single.setBackgroundResource(R.drawable.filterbutton_1a);
			photo_mode_single.setTextColor(cs2);
			
			photo_mode_burst.setBackgroundResource(R.drawable.filterbutton_2b);
			photo_mode_burst.setTextColor(csl);
			
			photo_mode_time.setBackgroundResource(R.drawable.filterbutton_3a);
			photo_mode_time.setTextColor(cs2);
			
			Setting.photo_mode = 2;
			// Choosing burst drops an 8mp choice to 3mp and says so in a toast. If 3mp was already
			// set, only the mode buttons change.
			if(Setting.photo_resolution != 3)
			{
				Setting.photo_resolution = 3;		
								
				photo_resolution_8mp.setBackgroundResource(R.drawable.filterbutton_1a);
				photo_resolution_8mp.setTextColor(cs2);
				
				photo_resolution_3mp.setBackgroundResource(R.drawable.filterbutton_3b);
				photo_resolution_3mp.setTextColor(csl);
				
				Toast toast = Toast.makeText(getApplicationContext(), "burst only use 3mp", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		
		else if(v == photo_mode_time)
		{
			photo_mode_single.setBackgroundResource(R.drawable.filterbutton_1a);
			photo_mode_single.setTextColor(cs2);
			
			photo_mode_burst.setBackgroundResource(R.drawable.filterbutton_2a);
			photo_mode_burst.setTextColor(cs2);
			
			photo_mode_time.setBackgroundResource(R.drawable.filterbutton_3b);
			// The time button is highlighted before the dialog opens. The radio group in the
			// inflated mode_time layout is prepared by initStaticTimeGroup, and OK reads the pick
			// from tempFortimeGroup.
			photo_mode_time.setTextColor(csl);

			AlertDialog.Builder choseTimeDialog = new AlertDialog.Builder(this);
			choseTimeDialog.setTitle("Selection");
			
			LayoutInflater inflater = this.getLayoutInflater();
			LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.mode_time, null); 
			//RAdiogroup
			initStaticTimeGroup(layout);
			
			choseTimeDialog.setView(layout);
			choseTimeDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
				 public void onClick(DialogInterface dialog,int which) {
					 // A value of -1 means nothing was picked, so photo_mode keeps its old value.
					 // Only modes 1 and 2 restyle the buttons; any other mode keeps the time
					 // highlight set before the dialog opened.
					 if(tempFortimeGroup != -1)
						 Setting.photo_mode = tempFortimeGroup;
					 switch(Setting.photo_mode)
				    	{
					 		case 1:
					 			photo_mode_single.setBackgroundResource(R.drawable.filterbutton_1b);
					 			photo_mode_single.setTextColor(csl);
					 			
					 			photo_mode_burst.setBackgroundResource(R.drawable.filterbutton_2a);
					 			photo_mode_burst.setTextColor(cs2);
					 			
					 			photo_mode_time.setBackgroundResource(R.drawable.filterbutton_3a);
					 			photo_mode_time.setTextColor(cs2);
					 			
					 			break;				 		
					 			
					 		case 2:
					 			photo_mode_single.setBackgroundResource(R.drawable.filterbutton_1a);
					 			photo_mode_single.setTextColor(cs2);
					 			
					 			photo_mode_burst.setBackgroundResource(R.drawable.filterbutton_2b);
					 			photo_mode_burst.setTextColor(csl);
					 			
					 			photo_mode_time.setBackgroundResource(R.drawable.filterbutton_3a);
					 			photo_mode_time.setTextColor(cs2);
					 			
					 			break;
				    	}				     
				 }
				});
				choseTimeDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which){
						
						// Cancel leaves photo_mode unchanged. If the mode was single or burst, its
						// highlight is restored; if it was already a time mode, the time highlight
						// drawn before the dialog is already correct.
						switch(Setting.photo_mode)
				    	{
					 		case 1:
					 			photo_mode_single.setBackgroundResource(R.drawable.filterbutton_1b);
					 			photo_mode_single.setTextColor(csl);
					 			
					 			photo_mode_burst.setBackgroundResource(R.drawable.filterbutton_2a);
					 			photo_mode_burst.setTextColor(cs2);
					 			
					 			photo_mode_time.setBackgroundResource(R.drawable.filterbutton_3a);
					 			photo_mode_time.setTextColor(cs2);
					 			
					 			break;				 		
					 			
					 		case 2:
					 			photo_mode_single.setBackgroundResource(R.drawable.filterbutton_1a);
					 			photo_mode_single.setTextColor(cs2);
					 			
					 			photo_mode_burst.setBackgroundResource(R.drawable.filterbutton_2b);
					 			photo_mode_burst.setTextColor(csl);
					 			
					 			photo_mode_time.setBackgroundResource(R.drawable.filterbutton_3a);
					 			photo_mode_time.setTextColor(cs2);
					 			
					 			break;
				    	}
					}
				});
				choseTimeDialog.create().show();
		
		}
		
		else if(v == tv_type_pal)
		{
			tv_type_pal.setBackgroundResource(R.drawable.filterbutton_1b);
			tv_type_pal.setTextColor(csl);
			
			tv_type_ntsc.setBackgroundResource(R.drawable.filterbutton_3a);
			tv_type_ntsc.setTextColor(cs2);
			
			// TV type codes are 1 for PAL and 2 for NTSC.
			Setting.general_tv_type = 1;
		}
		else if(v == tv_type_ntsc)
		{
			tv_type_pal.setBackgroundResource(R.drawable.filterbutton_1a);
			tv_type_pal.setTextColor(cs2);;
			
			tv_type_ntsc.setBackgroundResource(R.drawable.filterbutton_3b);
			tv_type_ntsc.setTextColor(csl);
		
			Setting.general_tv_type = 2;
		}
		else if(v == auto_power_down_off)
		{
			auto_power_down_off.setBackgroundResource(R.drawable.filterbutton_1b);
			auto_power_down_off.setTextColor(csl);
			
			auto_power_down_1m.setBackgroundResource(R.drawable.filterbutton_2a);
			auto_power_down_3m.setBackgroundResource(R.drawable.filterbutton_3a);
			auto_power_down_1m.setTextColor(cs2);
			auto_power_down_3m.setTextColor(cs2);
		
			// Power-down codes do not follow button order: 3 is off, 1 is 1m and 2 is 3m.
			// refreshView reads the same mapping.
			Setting.auto_power_down = 3;
		}
		else if(v == auto_power_down_1m)
		{
			auto_power_down_off.setBackgroundResource(R.drawable.filterbutton_1a);
			auto_power_down_off.setTextColor(cs2);
			
			auto_power_down_1m.setBackgroundResource(R.drawable.filterbutton_2b);
			auto_power_down_1m.setTextColor(csl);
			
			auto_power_down_3m.setBackgroundResource(R.drawable.filterbutton_3a);
			auto_power_down_3m.setTextColor(cs2);
		
			Setting.auto_power_down = 1;
		}
		else if(v == auto_power_down_3m)
		{
			auto_power_down_off.setBackgroundResource(R.drawable.filterbutton_1a);

			
			auto_power_down_1m.setBackgroundResource(R.drawable.filterbutton_2a);
			auto_power_down_off.setTextColor(cs2);
			auto_power_down_1m.setTextColor(cs2);
			
			auto_power_down_3m.setBackgroundResource(R.drawable.filterbutton_3b);
			auto_power_down_3m.setTextColor(csl);
		
			Setting.auto_power_down = 2;
		}
		else if(v == rotate_on)
		{
			// Rotate codes are 2 for on and 1 for off.
			Setting.auto_rotate = 2;
			rotate_on.setBackgroundResource(R.drawable.filterbutton_1b);
			rotate_on.setTextColor(csl);
			rotate_off.setBackgroundResource(R.drawable.filterbutton_3a);
			rotate_off.setTextColor(cs2);
		
			
		}
		else if(v == rotate_off)
		{
			Setting.auto_rotate = 1;
			rotate_on.setBackgroundResource(R.drawable.filterbutton_1a);
			rotate_on.setTextColor(cs2);
			rotate_off.setBackgroundResource(R.drawable.filterbutton_3b);
			rotate_off.setTextColor(csl);
		
			
		}
		else if(v == date_time_value)
		{
			Intent intent = new Intent(CarRemoteSettings.this, DateSettingActivity.class);
			Bundle b = new Bundle();
			// The className extra tells the date screen which class it came from. This instance
			// then finishes, so it does not stay beneath the date screen.
			b.putString("className", "CarRemoteSettings");
			intent.putExtras(b);
			startActivity(intent);
			finish();
		}
		else if(v == btn_car_setting)
		{
			// Exactly one of the three panels is visible at a time. Its tab gets button_c, and the
			// other two get button_a.
			car_setting.setVisibility(View.VISIBLE);
			btn_car_setting.setBackgroundResource(R.drawable.button_c);
			
			dv_setting.setVisibility(View.GONE);
			btn_dv_setting.setBackgroundResource(R.drawable.button_a);
			
			general_setting.setVisibility(View.GONE);
			btn_general_setting.setBackgroundResource(R.drawable.button_a);
		}
		else if(v == btn_dv_setting)
		{
			car_setting.setVisibility(View.GONE);
			btn_car_setting.setBackgroundResource(R.drawable.button_a);
			
			dv_setting.setVisibility(View.VISIBLE);
			btn_dv_setting.setBackgroundResource(R.drawable.button_c);
			
			general_setting.setVisibility(View.GONE);
			btn_general_setting.setBackgroundResource(R.drawable.button_a);						
		}
		else if(v == btn_general_setting)
		{
			car_setting.setVisibility(View.GONE);
			btn_car_setting.setBackgroundResource(R.drawable.button_a);
			
			dv_setting.setVisibility(View.GONE);
			btn_dv_setting.setBackgroundResource(R.drawable.button_a);
			
			general_setting.setVisibility(View.VISIBLE);
			btn_general_setting.setBackgroundResource(R.drawable.button_c);
		}
		else if(v == remote_set)
		{
		
			// The save button is disabled before the thread starts, so a second tap cannot launch
			// a parallel save. Nothing in this method enables it again.
			remote_set.setClickable(false);		
			
			Thread thread = new Thread(new Runnable()
			{							
				@Override
				public void run()
				{
				
					Message msg = new Message();
					Bundle b = new Bundle();	
					
					IonUtil cgi = new IonUtil();
					// ION.version 9 or higher uses the SPI save, and older versions use
					// cameraSettingsSave. Either result string goes to saveHandler under the key
					// flag, because this worker thread must not touch views.
					if(ION.version >= 9)
					{	
						b.putString("flag", cgi.cameraSettingsSaveSPI());
					}
					else
					{
						b.putString("flag", cgi.cameraSettingsSave());
					}
					msg.setData(b);		
					
					saveHandler.sendMessage(msg);
				}
			});
			thread.start();
		
		}
		else if(v == remote_back)
		{
			// When tab contexts are recorded, ordinary back navigation is used. Otherwise the tab
			// activity is started with the setting tag, and CLEAR_TOP removes any activities above
			// an existing instance of it.
			if(Dashboard.ionTabcontextList.size() > 0){
				onBackPressed();
			}else
			{
		        ION.tag_activity = ION.TAG_SETTING;		        
		        Intent intent = new Intent(context, IONTabActivity.class);									
		             
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		
		switch(id)
		{
			case DIALOG_PROGRESS: 
				
				// Builds the spinner for DIALOG_PROGRESS. A touch outside the dialog does not
				// dismiss it.
				mProgressDialog = new ProgressDialog(this);

				mProgressDialog.setMessage("Loading");
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setCanceledOnTouchOutside(false);
				return mProgressDialog;

			default:
				return null;
		}
	}
	
	/**
	 * Builds the static layout and wires each button to onClick. refreshView calls it before its
	 * switches, which read these fields. At this point the DV tab is drawn active and the 3min and
	 * 5min buttons get their unselected look; the stored choice is highlighted afterwards.
	 */
	private void init()
	{
		setContentView(R.layout.car_remote_settings);
		
		car_setting = (LinearLayout)findViewById(R.id.car_setting);
		dv_setting = (LinearLayout)findViewById(R.id.dv_setting);
		general_setting = (LinearLayout)findViewById(R.id.general_setting);
				
		btn_car_setting = (Button)findViewById(R.id.btn_car_setting);
		btn_dv_setting = (Button)findViewById(R.id.btn_dv_setting);
		
		btn_dv_setting.setBackgroundResource(R.drawable.button_c);
		btn_general_setting = (Button)findViewById(R.id.btn_general_setting);
		
		sensitivity_low = (Button)findViewById(R.id.sensitivity_low);
		sensitivity_medium = (Button)findViewById(R.id.sensitivity_medium);
		sensitivity_high = (Button)findViewById(R.id.sensitivity_high);
		
		sensitivity_low.setOnClickListener(this);
		sensitivity_medium.setOnClickListener(this);
		sensitivity_high.setOnClickListener(this);
		
		video_length_3min = (Button)findViewById(R.id.video_length_3min);
		video_length_5min = (Button)findViewById(R.id.video_length_5min);
		video_length_10min = (Button)findViewById(R.id.video_length_10min);
		
		video_length_3min.setBackgroundResource(R.drawable.filterbutton_1a);
		video_length_5min.setBackgroundResource(R.drawable.filterbutton_3a);				

		video_length_3min.setOnClickListener(this);
		video_length_5min.setOnClickListener(this);
		video_length_10min.setOnClickListener(this);
				
		btn_car_setting.setOnClickListener(this);
		btn_dv_setting.setOnClickListener(this);
		btn_general_setting.setOnClickListener(this);
		
		// resource is only assigned here.
		resource = (Resources)getBaseContext().getResources();
		remote_set = (Button)findViewById(R.id.remote_set);
		
		dv_resolution = (TextView)findViewById(R.id.photo_title);
		dv_resolution.setText("Photo Resolution");
		
		car_resolution = (TextView)findViewById(R.id.car_resolution);
		photo_resolution_8mp = (Button)findViewById(R.id.photo_resolution_8mp);	
		photo_resolution_3mp = (Button)findViewById(R.id.photo_resolution_3mp);
		photo_resolution_8mp.setOnClickListener(this);
		photo_resolution_3mp.setOnClickListener(this);
		
		photo_mode_single = (Button)findViewById(R.id.photo_mode_single);
		photo_mode_burst = (Button)findViewById(R.id.photo_mode_burst);
		mode = (TextView)findViewById(R.id.mode);
		mode.setText("Photo Mode");
		photo_mode_single.setOnClickListener(this);
		photo_mode_burst.setOnClickListener(this);

		photo_mode_time = (Button)findViewById(R.id.photo_mode_time);
		photo_mode_time.setOnClickListener(this);
		
		car_fhd_resolution_1080p = (Button)findViewById(R.id.car_fhd_resolution_1080p);
		car_fhd_resolution_720p = (Button)findViewById(R.id.car_fhd_resolution_720p);
		car_fhd_resolution_1080p.setOnClickListener(this);
		car_fhd_resolution_720p.setOnClickListener(this);
		
		dv_hd_resolution_1080p30 = (Button)findViewById(R.id.dv_hd_resolution_1080p30);
		dv_hd_resolution_720p30 = (Button)findViewById(R.id.dv_hd_resolution_720p30);
		dv_hd_resolution_720p60 = (Button)findViewById(R.id.dv_hd_resolution_720p60);
		dv_hd_resolution_1080p30.setOnClickListener(this);
		dv_hd_resolution_720p30.setOnClickListener(this);
		dv_hd_resolution_720p60.setOnClickListener(this);
		
		tv_type_pal = (Button)findViewById(R.id.tv_type_pal);
		tv_type_ntsc = (Button)findViewById(R.id.tv_type_ntsc);
		tv_type_pal.setOnClickListener(this);
		tv_type_ntsc.setOnClickListener(this);
		
		auto_power_down_off = (Button)findViewById(R.id.auto_power_down_off);
		auto_power_down_1m = (Button)findViewById(R.id.auto_power_down_1m);
		auto_power_down_3m = (Button)findViewById(R.id.auto_power_down_3m);
		auto_power_down_off.setOnClickListener(this);
		auto_power_down_1m.setOnClickListener(this);
		auto_power_down_3m.setOnClickListener(this);
		
		date_time = (TextView)findViewById(R.id.date_time);
		date_time.setText("Date & Time ");

		rotate_on = (Button)findViewById(R.id.rotate_on);
		rotate_off = (Button)findViewById(R.id.rotate_off);		
		
		date_time_value = (Button)findViewById(R.id.date_time_value);
		date_time_value.setOnClickListener(this);
		
		remote_set.setOnClickListener(this);
		rotate_on.setOnClickListener(this);
		rotate_off.setOnClickListener(this);	
		
		remote_back = (Button)findViewById(R.id.remote_back);
		remote_back.setOnClickListener(this);
	}
	
	/**
	 * Called from handler message 0, so it runs on the main thread. Each call runs setContentView
	 * again and rebinds every view field, so views and listeners from an earlier call are dropped.
	 */
	private void refreshView()
	{	
		if(ION.hostFlag > 0)
		{
			// In this mode the static buttons are not used. The dynamic layout is wired here with
			// anonymous listeners for the three tabs, save and back, and the general tab starts
			// open.
			setContentView(R.layout.dynamic_car_remote_settings);
			
			car_setting = (LinearLayout)findViewById(R.id.car_setting);
			dv_setting = (LinearLayout)findViewById(R.id.dv_setting);
			general_setting = (LinearLayout)findViewById(R.id.general_setting);						
			btn_car_setting = (Button)findViewById(R.id.btn_car_setting);
			btn_dv_setting = (Button)findViewById(R.id.btn_dv_setting);		
			btn_general_setting = (Button)findViewById(R.id.btn_general_setting);
			
			general_setting.setVisibility(View.VISIBLE);	
						
			remote_set = (Button)findViewById(R.id.remote_set);
			remote_back = (Button)findViewById(R.id.remote_back);
			
			remote_set.setOnClickListener(new android.view.View.OnClickListener()
			{						
				@Override
				public void onClick(View arg0)				
				{
					// The save runs off the main thread, and its outcome is reported to
					// saveHandler as a flag string, just like the static save.
					Thread thread = new Thread(new Runnable()
					{
							
						@Override
						public void run()
						{
									
							Message msg = new Message();
							Bundle b = new Bundle();										
										
							IonUtil cgi = new IonUtil();
							Dashboard.settingInfo.getVideoSplitTime();		
									
							
							if(ION.version >= 9)
							{													
								// Inside this branch hostFlag is already above zero, so with
								// version 9 or higher the WiFiJNI save is taken. A non-negative
								// result is reported as "1" and a negative result as "2".
								if(ION.hostFlag > 0)
								{
									WiFiJNI wp = new WiFiJNI();
									b.putString("flag", wp.getActionSetSettings(Dashboard.settingInfo) >= 0  ? "1":"2");
								}
								else
								{
									b.putString("flag", cgi.cameraSettingsSaveSPI());						
								}	
										
							}
							else
							{
								b.putString("flag", cgi.cameraSettingsSave());
							}									
							msg.setData(b);
									
							saveHandler.sendMessage(msg);
						}
					});
							
					thread.start();
				}
			});//onSave
			
			remote_back.setOnClickListener(new android.view.View.OnClickListener()
			{						
				@Override
				public void onClick(View arg0)
				{
					// Uses the same back rule as the static remote_back branch in onClick.
					if(Dashboard.ionTabcontextList.size() > 0){
						onBackPressed();
					}else
					{
				        ION.tag_activity = ION.TAG_SETTING;		        
						Intent intent = new Intent(context, IONTabActivity.class);									
						
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
					}
				}
			});//onBack
			
			btn_general_setting.setBackgroundResource(R.drawable.button_c);	
					
			btn_car_setting.setOnClickListener(new android.view.View.OnClickListener()
			{						
				@Override
				public void onClick(View arg0)
				{							
					car_setting.setVisibility(View.VISIBLE);
					btn_car_setting.setBackgroundResource(R.drawable.button_c);
					
					dv_setting.setVisibility(View.GONE);
					btn_dv_setting.setBackgroundResource(R.drawable.button_a);

					general_setting.setVisibility(View.GONE);
					btn_general_setting.setBackgroundResource(R.drawable.button_a);
				}
			});//button_car
			
			btn_dv_setting.setOnClickListener(new android.view.View.OnClickListener()
			{						
				@Override
				public void onClick(View arg0)
				{							
					car_setting.setVisibility(View.GONE);
					btn_car_setting.setBackgroundResource(R.drawable.button_a);
					
					dv_setting.setVisibility(View.VISIBLE);
					btn_dv_setting.setBackgroundResource(R.drawable.button_c);
					
					general_setting.setVisibility(View.GONE);
					btn_general_setting.setBackgroundResource(R.drawable.button_a);			
				}
			});//button_dv
			
			btn_general_setting.setOnClickListener(new android.view.View.OnClickListener()
			{						
				@Override
				public void onClick(View arg0)
				{		
					
					car_setting.setVisibility(View.GONE);
					btn_car_setting.setBackgroundResource(R.drawable.button_a);					
					
					dv_setting.setVisibility(View.GONE);
					btn_dv_setting.setBackgroundResource(R.drawable.button_a);
					
					general_setting.setVisibility(View.VISIBLE);
					btn_general_setting.setBackgroundResource(R.drawable.button_c);
				}
			});//button_general
			
			// A new MyHandler replaces the one created in onCreate before message 4 is sent, so
			// any message still queued on the old one is not handled by the new one.
			myHandler = new MyHandler();		
			myHandler.sendEmptyMessage(4);
			
		}
		else
		{
			// Static path. init leaves every group with no selection, and each switch below then
			// highlights the stored code. A code that matches no case leaves its group with
			// nothing selected.
			init();
			
			// The burst rule is applied before drawing, so 8mp is never shown together with burst
			// mode.
			if(Setting.photo_mode == 2)
			{
				Setting.photo_resolution = 3;
			}
			

			switch(Setting.photo_resolution)
			{
				case 3:
					photo_resolution_3mp.setBackgroundResource(R.drawable.filterbutton_3b);
					photo_resolution_3mp.setTextColor(csl);
					break;
								
				case 5:	
					photo_resolution_8mp.setBackgroundResource(R.drawable.filterbutton_1b);
					photo_resolution_8mp.setTextColor(csl);
					break;				
			}
			
			switch(Setting.video_length)
			{
				case 1://3min
					video_length_3min.setTextColor(csl);
									
					// Under car codes 6 or 7, only 3min is allowed, so 5min is hidden and 3min
					// uses the plain background, as in onClick.
					if(Setting.video_hd_resolution == 6 || Setting.video_hd_resolution == 7)
					{
						video_length_3min.setBackgroundResource(R.drawable.filterbutton);
						video_length_5min.setVisibility(View.GONE);
					}
					else
					{
						video_length_3min.setBackgroundResource(R.drawable.filterbutton_1b);
					}			
					break;
				
				case 2://5mitnes
					video_length_5min.setTextColor(csl);
					
					video_length_5min.setBackgroundResource(R.drawable.filterbutton_3b);
					break;
				
				case 3://10minutes
					video_length_10min.setBackgroundResource(R.drawable.filterbutton_3b);
					video_length_10min.setTextColor(csl);
					break;
			}

			switch(Setting.gsensor_sensitivity)
			{
				case 1:
					sensitivity_low.setBackgroundResource(R.drawable.filterbutton_1b);
					sensitivity_low.setTextColor(csl);
					break;
				
				case 2:
					sensitivity_medium.setBackgroundResource(R.drawable.filterbutton_2b);
					sensitivity_medium.setTextColor(csl);
					break;
				
				case 3:
					sensitivity_high.setBackgroundResource(R.drawable.filterbutton_3b);
					sensitivity_high.setTextColor(csl);
					break;
			}
			
			switch(Setting.photo_mode)
			{
				case 1:
					photo_mode_single.setBackgroundResource(R.drawable.filterbutton_1b);
					photo_mode_single.setTextColor(csl);
					break;
				
				case 2:
					photo_mode_burst.setBackgroundResource(R.drawable.filterbutton_2b);
					photo_mode_burst.setTextColor(csl);
					break;
				
				// Codes 3 to 6 are all shown on the single time button.
				case 3:
					photo_mode_time.setBackgroundResource(R.drawable.filterbutton_3b);
					photo_mode_time.setTextColor(csl);
					break;
					
				case 4:
					photo_mode_time.setBackgroundResource(R.drawable.filterbutton_3b);
					photo_mode_time.setTextColor(csl);
					break;
					
				case 5:
					photo_mode_time.setBackgroundResource(R.drawable.filterbutton_3b);
					photo_mode_time.setTextColor(csl);
					break;
					
				case 6:
					photo_mode_time.setBackgroundResource(R.drawable.filterbutton_3b);
					photo_mode_time.setTextColor(csl);
					break;
			}
			
			switch(Setting.video_hd_resolution)
			{	
				case 2:
					car_fhd_resolution_720p.setBackgroundResource(R.drawable.filterbutton_3b);
					car_fhd_resolution_720p.setTextColor(csl);
					
					car_resolution.setText("Photo Resolution:1MP");
					break;
				
				// Code 6 also hides 5min. Code 7 has no case here, so neither car button is lit
				// for it, although the video length switch above still hides 5min when the length
				// is 1.
				case 6:
					car_fhd_resolution_1080p.setBackgroundResource(R.drawable.filterbutton_1b);
					car_fhd_resolution_1080p.setTextColor(csl);
									
					car_resolution.setText("Photo Resolution:2MP");
					
					video_length_5min.setVisibility(View.GONE);
					break;

			}
			
			switch(Setting.video_fhd_resolution)
			{
				case 1:
					dv_hd_resolution_1080p30.setBackgroundResource(R.drawable.filterbutton_1b);
					dv_hd_resolution_1080p30.setTextColor(csl);
					break;
					
				case 4:
					dv_hd_resolution_720p30.setBackgroundResource(R.drawable.filterbutton_3b);
					dv_hd_resolution_720p30.setTextColor(csl);
					break;
					
				case 5:
					dv_hd_resolution_720p60.setBackgroundResource(R.drawable.filterbutton_2b);
					dv_hd_resolution_720p60.setTextColor(csl);
					break;
			}
			
			switch(Setting.general_tv_type)
			{
				case 1:
					tv_type_pal.setBackgroundResource(R.drawable.filterbutton_1b);
					tv_type_pal.setTextColor(csl);
					break;
				
				case 2:
					tv_type_ntsc.setBackgroundResource(R.drawable.filterbutton_3b);
					tv_type_ntsc.setTextColor(csl);
					break;
			}
			
			switch(Setting.auto_power_down)
			{
				case 1:
					auto_power_down_1m.setBackgroundResource(R.drawable.filterbutton_2b);
					auto_power_down_1m.setTextColor(csl);
					break;
				
				case 2:
					auto_power_down_3m.setBackgroundResource(R.drawable.filterbutton_3b);
					auto_power_down_3m.setTextColor(csl);
					break;
				
				case 3:
					auto_power_down_off.setBackgroundResource(R.drawable.filterbutton_1b);
					auto_power_down_off.setTextColor(csl);
					break;
			}
			
			switch(Setting.auto_rotate)
			{
				case 1:
					rotate_off.setBackgroundResource(R.drawable.filterbutton_3b);
					rotate_off.setTextColor(csl);
					break;	
				
				case 2:
					rotate_on.setBackgroundResource(R.drawable.filterbutton_1b);
					rotate_on.setTextColor(csl);
					break;
			}
			
			// Setting stores the year as an offset from 1970, and the month and day counted from
			// zero, so each is shifted before printing. Padding tests the stored value: month 8
			// prints as 09, and month 9 prints as 10. Hour, minute and second print as stored,
			// padded below 10; hour 7 gives 07 and minute 12 stays 12.
			date_time_value.setText((new StringBuilder().append(Setting.year+1970).append("-")			
			.append((Setting.month >= 9) ? (Setting.month + 1) : "0" + (Setting.month + 1))
			.append("-")
			.append((Setting.day >= 9) ? (Setting.day + 1) : "0" + (Setting.day + 1))
			.append(" ")
			.append((Setting.hour > 9) ? Setting.hour : "0" + Setting.hour)
			.append(":")
			.append((Setting.min > 9) ? Setting.min : "0" + Setting.min)
			.append(":")
			.append((Setting.sec > 9) ? Setting.sec : "0" + Setting.sec)).toString());
		}
	}
	
	/**
	 * Shows the message as the dialog title. Yes starts CameraWifiChangeTask with this activity,
	 * true, and this class name. No only closes the dialog.
	 */
	private void showAlertDialog(String message)
	{
		AlertDialog.Builder alert_config = new AlertDialog.Builder(this);
		alert_config.setTitle(message);
								   		         		
		alert_config.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
		  	public void onClick(DialogInterface dialog, int whichButton)
		  	{					  		
		  		CameraWifiChangeTask cwf = new CameraWifiChangeTask(CarRemoteSettings.this, true, "CarRemoteSettings");					
				cwf.execute(new Void[]{(Void) null, (Void) null, (Void) null});				
		  	}
		});
		alert_config.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
		  	public void onClick(DialogInterface dialog, int whichButton) 
		  	{
			  	
		  	}
		});																	  							
		alert_config.create().show();			
	}
}
