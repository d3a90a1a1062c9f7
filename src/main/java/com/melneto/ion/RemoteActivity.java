package com.melneto.ion;

import com.melneto.ion.ftp.ConnectState;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.action.wifi.WiFiJNI;
import com.melneto.ion.asyntask.CameraWifiChangeTask;
import com.melneto.ion.asyntask.GetSettingTask;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.dashboard.DashboardActivity;
import com.melneto.ion.ion.DownThreadPool;
import com.melneto.ion.ion.ION;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.GlobalVariables;
import com.melneto.ion.utils.ImageSurfaceView;
import com.melneto.ion.utils.IonContext;
import com.melneto.ion.utils.IonUtil;
import com.melneto.ion.utils.MyBitmap;
import com.melneto.ion.utils.Utils;
import com.melneto.ion.utils.WiFiOldOrNew;
import com.melneto.ion.utils.WifiUtil;
import com.skylight.actionplus.LiveStream;
import com.skylight.actionplus.MySurfaceView;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

/**
 * The annotation only silences the lint warning that the anonymous Handler fields below, being
 * inner classes, hold a reference to this activity while their messages wait in the queue.
 */
@SuppressLint("HandlerLeak") 
public class RemoteActivity extends Activity implements OnClickListener{

/* Button*/	
	private Button cameraButton;
	private Button videoButton;
	private Button action;
	private Button videoStop;
	private Button videoStart;
	private Button takPhoto;
	private TextView camera_size;
	private ImageView cameraImageButton;
	private ImageView car_remote_start;
	private ImageView first_view;
	private ImageView surfaceView;
	private ImageButton remote_pg;
	private TextView tvAvailRecord;
	private TextView video_tv;
/* LAYOUT*/	
	private RelativeLayout close_layout,video_layout;
	public static boolean isLoadRadioChecked=true;
	/**
	 * Shared by isFastDoubleClick and the stop paths. The videoStop branch of onClick zeroes it,
	 * and VideoStopTask later stamps it with the current time when it finishes, so the photo
	 * button is refused for the next 3 seconds.
	 */
	private static long lastClickTime;
	private LinearLayout  surfaceLayout;
	private RelativeLayout cameraPhotoControls;
	private RelativeLayout cameraVideoControls;
	private LinearLayout cameraPhotoSettingLayout;
	private LinearLayout cameraVideoSettingLayout;
	RadioGroup videoResolutionOptions;
	MySurfaceView mSurfaceView = null;
	/**
	 * 1 selects the photo tab and 2 the video tab of the dv_stream layout. It is static, so the
	 * chosen tab survives the activity being rebuilt, and onResume restores the matching controls
	 * from it.
	 */
	private static int mode=1;
	Bitmap bmp = null;
	ImageView imageView = null;
	public Handler tempHandler = new Handler();
	/**
	 * Armed by the first "Yes" in the exit dialog on the host/Real_Time path; backPressHandler
	 * clears it 5 seconds later, so only a second "Yes" inside that window actually exits.
	 */
	private boolean backFirstPressed = false;
	private Handler backPressHandler = new Handler();
	private boolean isTimerTextView = false;
	private boolean videoSuccess = false;
	public boolean firstStart = true;
	public boolean firstEnd = false;
	/**
	 * Set when the user presses Cancel in the Wi-Fi setup dialog. onResume consumes it once, so
	 * the dialog is not reopened on the very next resume after the user turned it down.
	 */
	private boolean connectWiFiCancelFlag = false;
	private boolean threadFlag = false;
	
	private Spinner mySpinner;
	private ArrayAdapter<String> adapter;
	/**
	 * Holds the Wi-Fi setup dialog once Connect has been pressed. While it is non-null,
	 * refreshHandler case 18 does not replace the screen, and closeDialog() dismisses it and
	 * clears it after a successful connection.
	 */
	private DialogInterface closeDialog;
	private Context context = this;
	MyApplication application;
	SharedPreferences sp;
	public MyHandler myHandler;
/* DIALOG*/	
	private ProgressDialog mProgressDialog;
	/**
	 * The only id onCreateDialog understands. Every showDialog(DIALOG_PROGRESS) is paired with
	 * removeDialog, so a fresh spinner dialog is built each time.
	 */
	private static final int DIALOG_PROGRESS = 0;
	/**
	 * GetDataTask and GetION3DataTask only show the progress dialog while this is false; MyHandler
	 * sets it back to false when their result arrives.
	 */
	private boolean showDialog = false;
	LayoutInflater inflater;
	LiveStream actionPlus;
	public Timer timer;
	private Chronometer mChronometer;
	private LinearLayout layout_stop;
	
	/**
	 * Computed in onResume for version 15 only: true when the camera's photo mode is anything but
	 * "single". CameraInfoTask then appends IonContext.ion3_msg to the "Photo captured" toast.
	 */
	private boolean photoFlag = false;
	/**
	 * hdFlag is true when the HD resolution string contains "p60" or "p120", and fhdFlag is true
	 * when the FHD string contains "p60". If either is set on version 15, a successful video start
	 * shows the ion3_msg toast.
	 */
	private boolean hdFlag = false;//Ion3 HD 60 120帧
	private boolean fhdFlag = false;
	MediaPlayer mPlayer;
	int flags = 1;
	/**
	 * Camera mode read in onResume for the camera names that support it. 1 selects the car_stream
	 * layout and is handed to ConnectStreamTask as its status.
	 */
	int model = 0;
	Resources resource = null ;
	ColorStateList cs1 = null;
	ColorStateList cs2 = null;
	/**
	 * Shared native bridge used by most calls here. Several methods create their own local WiFiJNI
	 * instead, which shadows this field inside them.
	 */
	public WiFiJNI jni = new WiFiJNI();
	long lastUpdatedTime = 0;
	/**
	 * The three static temp values hold the option-menu selection while a menu is open.
	 * onVideoMenuButton compares them with Dashboard.settingInfo when the menu is closed and sends
	 * only what changed.
	 */
	public static String tempPhotoResolution = "";
	public static String tempPhotoMode = "";
	public static String tempVideoResolution = "";
	/**
	 * Either "HD Resolution" or "FHD Resolution", chosen in onVideoMenuButton from the camera
	 * mode. The commit thread tests contains("FHD") before contains("HD") because "FHD Resolution"
	 * also contains "HD".
	 */
	private String recordModelStr;	
	/**
	 * These instance flags are separate from Remote.videoStartFlag. They block a second tap on the
	 * start or stop button while one is being handled, and each button's background thread clears
	 * the other button's flag.
	 */
	boolean videoStartFlag = false;
	boolean videoStopFlag = false;

	/**
	 * Only message 1 is handled: it makes the action (shutter) button clickable again. Any other
	 * code falls through to the default handling.
	 */
	public Handler buttonEnable = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				action.setClickable( true );
				break;
			}
			super.handleMessage( msg );
		}
	};

	/**
	 * The activity registers itself as the only entry in Remote.contextList and with the
	 * application's activity stack. No layout is set here: onResume builds the screen. Both
	 * branches call super.onCreate; only the non-host branch, and versions up to 9, set
	 * ION.tag_activity to TAG_REMOTE.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Remote.contextList.clear();
		Remote.contextList.add(this);
		application = (MyApplication) getApplication();
		application.getActivityManager().pushActivity(this);
		
		// For version 15 the camera settings are loaded into Dashboard.settingInfo synchronously,
		// before any screen exists, so the menus and the flag checks in onResume read current
		// values.
		if(ION.version==15){
			WiFiJNI jni = new WiFiJNI();
			jni.getActionGetSettings(Dashboard.settingInfo);
		}
		
		if( ION.version > 9 && ION.hostFlag > 0 ){		
			super.onCreate( savedInstanceState );
		}else{
			ION.tag_activity=ION.TAG_REMOTE;
			super.onCreate( savedInstanceState );
		}
	}
	
	/**
	 * Builds the R.layout.remote screen from scratch, so every view field bound here is replaced
	 * each time. This method and the tasks it leads to expect Remote.modelFlag to be "0" or "1".
	 * It also creates myHandler, which GetDataTask, GetRestartDataTask and GetION3DataTask post
	 * their result to.
	 */
	public void refreshView(){
		setContentView(R.layout.remote);
		video_layout = ( RelativeLayout ) findViewById(R.id.video_layout);
		close_layout = ( RelativeLayout ) findViewById(R.id.close_layout );
		remote_pg = ( ImageButton ) findViewById( R.id.remote_pg);
		
		cameraButton = ( Button ) findViewById( R.id.btn_play_camera );
		videoButton = ( Button ) findViewById( R.id.btn_play_video );
		action = ( Button ) findViewById( R.id.action );
		videoStop = ( Button ) findViewById( R.id.stop );
		videoStart = ( Button ) findViewById( R.id.start );
		
		layout_stop = (LinearLayout) findViewById(R.id.layout_stop);
		// Alpha 155 out of 255 makes the stop bar a half-transparent green over the preview.
		layout_stop.setBackgroundColor(Color.argb(155, 0, 255, 0));
		
		// The drawables mark which of the photo and video toggles is selected: "1" shows video as
		// chosen and "0" shows photo as chosen. For any other value both keep the layout's own
		// backgrounds.
		if( Remote.modelFlag.equals("1") && videoButton!=null && cameraButton!=null && action!=null ){	
			videoButton.setBackgroundDrawable(this.getResources().getDrawable( R.drawable.togglebu_remote_2b ));
			cameraButton.setBackgroundDrawable(this.getResources().getDrawable( R.drawable.togglebu_remote_1a ));
		}
		if( Remote.modelFlag.equals("0") && videoButton!=null && cameraButton!=null && action!=null){	
			cameraButton.setBackgroundDrawable(this.getResources().getDrawable( R.drawable.togglebu_remote_1b ));
			videoButton.setBackgroundDrawable(this.getResources().getDrawable( R.drawable.togglebu_remote_2a ));
		}		
		cameraImageButton = ( ImageView ) findViewById( R.id.remote_start );
		surfaceLayout = (LinearLayout) findViewById(R.id.surface_layout);
		
		Bitmap shoot = MyBitmap.readBitMap(context, R.drawable.btn_remote_shoot, Bitmap.Config.RGB_565);
		// scale the preview area by the smaller of the width/height ratios
		if( ION.version == 15 ){
			// Worked example on a 1080x1920 screen: wScake = 1080/848 ≈ 1.27 and hScake = 1920/480
			// = 4. Both become 1.27, so the layout height is 480 × 1.27 ≈ 611 px plus half the
			// shoot button's bitmap height.
			float wScake = GlobalVariables.width  / 848f;
			float hScake = GlobalVariables.height / 480f;
			if( wScake > hScake )
				wScake = hScake;
			else if( wScake < hScake){
				hScake = wScake;
			}else{
				wScake = hScake;
			}
			FrameLayout.LayoutParams  ff =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (480f * hScake + shoot.getHeight() / 2)		);
			video_layout.setLayoutParams(ff);
		}else{
			// Same rule for the other cameras, with a 320x240 base: on 1080x1920, 1080/320 = 3.375
			// is smaller than 8, so the height is 240 × 3.375 = 810 px plus half the shoot bitmap
			// height.
			float wScake = GlobalVariables.width  / 320f;
			float hScake = GlobalVariables.height / 240f;
			if( wScake > hScake )
				wScake = hScake;
			else if( wScake < hScake){
				hScake = wScake;
			}else{
				wScake = hScake;
			}
			FrameLayout.LayoutParams  ff =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (240f * hScake + shoot.getHeight() / 2)		);
			video_layout.setLayoutParams(ff);
		}
		surfaceView = (ImageView) findViewById( R.id.remote_surface );
		// myHandler is assigned only here, so the UVC-opening tasks must not finish before
		// refreshView() has run at least once.
		myHandler = new MyHandler();
		camera_size = (TextView) findViewById( R.id.camera_size );
		Remote.getSurfaceView = false;
		// On this layout the activity's own onClick handles every button. In the dv_stream layout,
		// init() installs separate listeners instead.
		cameraButton.setOnClickListener( this );
		videoButton.setOnClickListener( this );
		action.setOnClickListener( this );
		videoStop.setOnClickListener( this );
		videoStart.setOnClickListener( this );
		cameraImageButton.setOnClickListener( this );
	}	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		case DIALOG_PROGRESS: {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCanceledOnTouchOutside(false);
			return mProgressDialog;
		}
		}
		return null;
	}
    
	/**
	 * Rebuilds the photo resolution and photo mode radio groups from space-separated option
	 * strings supplied by Dashboard.supportSettingInfo, and checks the current values. The
	 * videoResolutionOptions field is pointed at the photo resolution group here, because the mode
	 * listener below has to disable and enable its buttons.
	 */
	private void toggleShowPhotoOptionMenu(String modes,String currMode,String resolutions,String currResolution,String intervalTime ) {
		videoResolutionOptions = ((RadioGroup) findViewById( R.id.photo_resolution_options ));
		videoResolutionOptions.removeAllViews();
		// The menu opens on the current values: closing it without a choice changes nothing.
		tempPhotoResolution = currResolution;
		tempPhotoMode = currMode;
		String[] resolution = null;
		LayoutInflater inflater = this.getLayoutInflater();
		if( resolutions != null ){
			// Example: "12MP 8MP 5MP" becomes three radio buttons. A null list leaves the group
			// empty, and nothing gets checked.
			resolution = resolutions.split(" ");
				
			for(String reso : resolution){
				RadioButton radioButton = (RadioButton) inflater
						.inflate(R.layout.camera_option_radio_button, null);
				radioButton.setText(reso);
				videoResolutionOptions.addView(radioButton);
			}
			
			for (int i = 0; i < videoResolutionOptions.getChildCount(); i++) {
				
				View child = videoResolutionOptions.getChildAt(i);
				
				if (child instanceof RadioButton) {
					// The check ignores case, so a current value of "8mp" still selects the "8MP"
					// button.
					if (((RadioButton) child).getText().toString().equalsIgnoreCase(currResolution)){				
						((RadioButton) child).setChecked(true);
					}
				}
			}
		}
		videoResolutionOptions
		.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked button is looked up through the activity by id; this works because
				// the inflated buttons get ids once they are added to the group.
				RadioButton radioButton = (RadioButton) findViewById(group
						.getCheckedRadioButtonId());
				// tempPhotoResolution is static and is only read when the menu closes.
				tempPhotoResolution = radioButton.getText().toString();
			}
		});
		RadioGroup photoModeOptions = ((RadioGroup) findViewById( R.id.photo_mode_options ));
		photoModeOptions.removeAllViews();
		inflater = this.getLayoutInflater();
		if( modes != null ){
			String[] modesArray = modes.split(" ");
			String[] intervalTimes = null; 
			for(String mode:modesArray){
				// Mode "time" is not shown as one option: it is expanded into one button per
				// interval. For example, intervalTime "3 5 10" yields "time lapse 3s", "time lapse
				// 5s" and "time lapse 10s", so intervalTime must be non-null whenever "time" is
				// listed.
				if("time".equalsIgnoreCase( mode )){

					intervalTimes = intervalTime.split( " " );
					for(String interval : intervalTimes){
						RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.camera_option_radio_button_time, null);
						radioButton.setText( "time lapse "+interval+"s" );
						photoModeOptions.addView(radioButton);
					}					
				}else{
					RadioButton radioButton = (RadioButton) inflater
							.inflate(R.layout.camera_option_radio_button, null);
					radioButton.setText(mode);
					photoModeOptions.addView(radioButton);
				}
			}
			// For a time-lapse mode the button to check is found by rebuilding its label from the
			// current interval. Example: interval "5" matches "time lapse 5s".
			String timeLapse = "";
			if(currMode.equals("time")){
				timeLapse = Dashboard.settingInfo.getPhotoIntervalTime();
			}
			for (int i = 0; i < photoModeOptions.getChildCount(); i++) {
				
				View child = photoModeOptions.getChildAt(i);
				if (child instanceof RadioButton) {
					String value = ((RadioButton) child).getText().toString();
					if( currMode.contains("time") ){				
						if ( value.equals("time lapse "+timeLapse+"s")) {
							((RadioButton) child).setChecked(true);
						}						
					}else
						if ( value.equals(currMode)) {
							((RadioButton) child).setChecked(true);
						}
				}
			}
			// When the menu opens in burst mode, every resolution button is disabled, the checked
			// one included, so the user cannot change resolution until another mode is chosen.
			if( currMode.equals( "burst" ) ){
				int i = videoResolutionOptions.getChildCount();
				for( int j = 0 ; j<i ; j++ ){
					RadioButton child = ( RadioButton ) videoResolutionOptions.getChildAt( j );
					child.setEnabled(false);
				}
			}
		}
		
		
		photoModeOptions
		.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radioButton = (RadioButton) findViewById(group
						.getCheckedRadioButtonId());
				tempPhotoMode = radioButton.getText().toString();
				// Choosing burst forces a single resolution: for the camera whose name is matched
				// below it is "5MP", otherwise "3MP". That button is checked and copied into
				// tempPhotoResolution, and all others are disabled. If no button has that label,
				// all are disabled and tempPhotoResolution keeps its previous value.
				if (tempPhotoMode.equals("burst")) {
					// burst only allows one resolution, the others are disabled
					int i = videoResolutionOptions.getChildCount();
					System.out.println("i==="+i );
					for ( int j=0; j<i; j++ ) {
						RadioButton child = (RadioButton) videoResolutionOptions.getChildAt( j ); 
						if( Const.batteryName.equals("iON Air Pro2") ){
							if( child instanceof RadioButton && ((RadioButton)child).getText().equals( "5MP" ) ){	
								((RadioButton)child).setChecked(true);
								tempPhotoResolution = "5MP";
							}else
								child.setEnabled(false);
						}else{
							if (child instanceof RadioButton && ((RadioButton)child).getText().equals( "3MP" ) ) {	
								((RadioButton)child).setChecked(true);
								tempPhotoResolution = "3MP";
							}else
								child.setEnabled(false);
						}						
					}
				} else {
					// Any non-burst mode enables every resolution button again but keeps the
					// current selection.
					int i = videoResolutionOptions.getChildCount();
					for ( int j=0; j<i; j++ ) {
						RadioButton child = (RadioButton) videoResolutionOptions
								.getChildAt( j );
						child.setEnabled(true);
					}
				}
			}
		});
	}
	
	/**
	 * Video counterpart of the photo menu. The local RadioGroup shadows the field of the same
	 * name, and video_tv exists only after the dv_stream layout has been bound in onResume.
	 */
	private void toggleShowVideoOptionMenu(String resolutions,String currResolution) {
		
		RadioGroup videoResolutionOptions = ((RadioGroup) findViewById( R.id.video_resolution_options ));
		videoResolutionOptions.removeAllViews();
		// Starting tempVideoResolution at the current value means closing the menu without a
		// choice leaves the camera untouched, because the commit step compares it with settingInfo
		// first.
		tempVideoResolution = currResolution;
		String[] resolution = null;
		LayoutInflater inflater = this.getLayoutInflater();
		video_tv.setText( recordModelStr+" ");	
		
		if(resolutions!=null){
			resolution = resolutions.split( " " );
				
			for(String reso : resolution){
				RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.camera_option_radio_button, null);
				radioButton.setText(reso);
				videoResolutionOptions.addView(radioButton);
			}
			for (int i = 0; i < videoResolutionOptions.getChildCount(); i++) {
				
				View child = videoResolutionOptions.getChildAt(i);
				if (child instanceof RadioButton) {
					if (((RadioButton) child).getText().toString().equalsIgnoreCase(currResolution)){			
						((RadioButton) child).setChecked(true);
					}
				}
			}
		}
		
		videoResolutionOptions.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radioButton = (RadioButton) findViewById(group.getCheckedRadioButtonId());
				tempVideoResolution = radioButton.getText().toString();
			}
		});
	}
    
	/**
	 * Runs the shot through TakePhotoTask, so the JNI call happens off the UI thread and
	 * cameraWorkingHandler shows the result.
	 */
	public synchronized void onTakePhotoButtonClick(View v) {
		new TakePhotoTask().execute(new Void[] { null, null, null }); 
	}
	
	public void onStartVideoButtonClick(View v) {
		// A return of 0 or more means recording started. On failure the code is forwarded as arg1
		// of message 1002 to cameraWorkingHandler, which turns -1 to -4 into a toast.
		final int ret = jni.sendVideoStart();
		if (ret >= 0) {
			Remote.videoStartFlag = "1";
			chronometerInit();
			videoStop.setVisibility(View.VISIBLE);
			videoStart.setVisibility(View.GONE);
			cameraButton.setClickable( false );
			// Dashboard's first registered tab handler gets message 1, the same notice the other
			// start paths send after recording begins.
			if(Dashboard.ionTabcontextList.size()>0){
				Message m = new Message();
				m.what = 1;	
				Dashboard.ionTabcontextList.get(0).handler.sendMessage( m );
			}
			// keep the stop button locked for a few seconds after starting
			new Thread(new Runnable() {
				@Override
				public void run() {					
						try {
							videoStop.setClickable( false );
							Thread.sleep(3000);
							videoStop.setClickable( true );
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				}
			}).start();
		}else{
			Message msg = new Message();
			msg.what = 1002;
			msg.arg1 = ret;
			cameraWorkingHandler.sendMessage(msg);
		}
	}
    
	public void onStopVideoButtonClick(View v) {
		// Stopping goes through TakeVideoTask, which calls jni.sendVideoStop in the background and
		// switches the buttons back only if the stop succeeded.
		new TakeVideoTask().execute( new Void[]{null,null,null} );
	}
	/**
	 * Shown when the cached camera settings fail their checkDataRight test. "Try again" reruns
	 * GetSettingTask with this activity as its context, and "Cancel" only closes the dialog.
	 */
	private void showSettingRemoteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle( "Setting" );
		builder.setMessage( "Failed to read camera setting data." );
		builder.setPositiveButton( "Try again", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				new GetSettingTask(context).execute(new Void[] { null, null, null });
			}
		} );
		builder.setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				
			}
		} );
		AlertDialog log_alert = builder.create();
		log_alert.show();
	}
	/**
	 * The menu button toggles the option panel: the first press fills and opens it, and the second
	 * press closes it and sends any change to the camera on a background thread. While video mode
	 * is recording, the press does nothing. Results come back as message 14 (success) or 15
	 * (failure) on refreshHandler.
	 */
	public void onVideoMenuButton(View v) {
		String videoResolutions = null;
		String videoCurrResolution = null;
		if( Remote.modelFlag.equals("1") && Remote.videoStartFlag.equals("1") ){
			
		}else{
			
			if( mode == 1 ){
				// In photo mode the menu refuses to open on invalid cached settings and offers a
				// reload instead.
				if( !Dashboard.settingInfo.checkDataRight() ||  !Dashboard.supportSettingInfo.checkDataRight() ){
					showSettingRemoteDialog();
					return;

				}
			}else if( mode == 2 ){
				// Camera mode 1 means the HD list and value are used; any other mode uses the FHD
				// list and value. recordModelStr records which one was used so the commit step
				// writes the same field back.
				int recordModel = jni.getActionCameraMode();
				if( recordModel == 1 ){
					videoResolutions = Dashboard.supportSettingInfo.getVideoHdResolution();
					videoCurrResolution = Dashboard.settingInfo.getVideoHdResolution();
					recordModelStr = "HD Resolution";
				}else{
					videoResolutions = Dashboard.supportSettingInfo.getVideoFhdResolution();
					videoCurrResolution = Dashboard.settingInfo.getVideoFhdResolution();
					recordModelStr = "FHD Resolution";
				}
				if( !Dashboard.settingInfo.checkDataRight() ||  !Dashboard.supportSettingInfo.checkDataRight() ){
					showSettingRemoteDialog();
					return;

				}
			}
			// car_stream has no photo/video switch and no video options.
			if( cameraButton != null ){
				cameraButton.setClickable(false);
				videoButton.setClickable( false );
			}
			String photoModes = Dashboard.supportSettingInfo.getPhotoMode();
			String photoCurrMode = Dashboard.settingInfo.getPhotoMode();
			String photoResolutions = Dashboard.supportSettingInfo.getPhotoResolution();
			String photoCurrResolution = Dashboard.settingInfo.getPhotoResolution();
			String intervalTime = Dashboard.supportSettingInfo.getPhotoIntervalTime();
			if( mode ==2 ){
				// A GONE panel means this press opens the menu; a visible panel means this press
				// commits and closes it.
				if (cameraVideoSettingLayout.getVisibility() == View.GONE) {
					toggleShowVideoOptionMenu(videoResolutions,videoCurrResolution);
					cameraVideoSettingLayout.setVisibility(View.VISIBLE);
				} else {
					// closing the menu applies the chosen resolution
					new Thread( new Runnable() {				
						@Override
						public void run() {
							cameraButton.setClickable(true);
							videoButton.setClickable( false );
							if( recordModelStr.contains("FHD") ){
								// A change is sent only if the chosen resolution differs from the
								// cached one. Before sending, for every camera name except the one
								// tested here, VideoSplitTime and Sensitivity are blanked in
								// settingInfo, and then the whole settingInfo goes out through
								// getActionSetSettings.
								if(!tempVideoResolution.equals(Dashboard.settingInfo.getVideoFhdResolution()) ){
									Dashboard.settingInfo.setVideoFhdResolution(tempVideoResolution);
									
									if(!Const.batteryName.equals("iON Adventure")){
										Dashboard.settingInfo.setVideoSplitTime("");
										Dashboard.settingInfo.setSensitivity("");
									}
									if(jni.getActionSetSettings(Dashboard.settingInfo)>=0){
										refreshHandler.sendEmptyMessage(14);
									}else{
										refreshHandler.sendEmptyMessage(15);
									}
								}
								
							}else if( recordModelStr.contains("HD") ){
								if(!tempVideoResolution.equals(Dashboard.settingInfo.getVideoHdResolution()) ){
									Dashboard.settingInfo.setVideoHdResolution(tempVideoResolution);
									if(!Const.batteryName.equals("iON Adventure")){
										Dashboard.settingInfo.setVideoSplitTime("");
										Dashboard.settingInfo.setSensitivity("");
									}
									if(jni.getActionSetSettings(Dashboard.settingInfo)>=0){	
										refreshHandler.sendEmptyMessage(14);
									}else{
										refreshHandler.sendEmptyMessage(15);
									}
								}
							}
							
						}
					}).start();
					// Both panels are hidden straight away on the UI thread, while the commit
					// thread may still be talking to the camera.
					cameraPhotoSettingLayout.setVisibility(View.GONE);
					cameraVideoSettingLayout.setVisibility(View.GONE);
				}
			}else{
				if (cameraPhotoSettingLayout.getVisibility() == View.GONE) {
					toggleShowPhotoOptionMenu(photoModes, photoCurrMode,photoResolutions,photoCurrResolution,intervalTime);
					cameraPhotoSettingLayout.setVisibility(View.VISIBLE);
				} else {
					// closing the menu applies the chosen photo mode and resolution
					new Thread(new Runnable() {
						@Override
						public void run() {
							boolean tempPhotoModeFlag = false;
							boolean tempPhotoResolutionFlag = false;
							if(tempPhotoMode.contains("time lapse")) {							
								// The radio label is turned back into a bare interval. Example:
								// "time lapse 5s" → " 5s" → " 5" → "5". A changed interval also
								// forces the photo mode to "time".
								tempPhotoMode = (tempPhotoMode.replace("time lapse", "")).replace("s", "").trim();
								if(!tempPhotoMode.equals(Dashboard.settingInfo.getPhotoIntervalTime())){
									tempPhotoModeFlag = true;
									Dashboard.settingInfo.setPhotoMode("time");
									Dashboard.settingInfo.setPhotoIntervalTime(tempPhotoMode);
								}
							}else{
								if(!tempPhotoMode.equals(Dashboard.settingInfo.getPhotoMode())){
									tempPhotoModeFlag = true;
									Dashboard.settingInfo.setPhotoMode(tempPhotoMode);
								}
							}

							// The resolution is compared on its own, so changing only the
							// resolution, only the mode, or both, each leads to exactly one
							// settings write.
							if(!tempPhotoResolution.equals(Dashboard.settingInfo.getPhotoResolution())){
								tempPhotoResolutionFlag = true;
								Dashboard.settingInfo.setPhotoResolution(tempPhotoResolution);
							}
							// These two fields are blanked in the cached settings even when
							// nothing changed and no write is sent.
							if(!Const.batteryName.equals("iON Adventure")){
								Dashboard.settingInfo.setVideoSplitTime("");
								Dashboard.settingInfo.setSensitivity("");
							}
							if( tempPhotoModeFlag || tempPhotoResolutionFlag ){
								if(jni.getActionSetSettings(Dashboard.settingInfo)>=0){	
									refreshHandler.sendEmptyMessage(14);
								}else{
									refreshHandler.sendEmptyMessage(15);
								}
							}							
							if( cameraButton != null ){
								cameraButton.setClickable( false );
								videoButton.setClickable( true );
							}
						}
					}).start();
					cameraPhotoSettingLayout.setVisibility(View.GONE);
					if( cameraVideoSettingLayout != null )
						cameraVideoSettingLayout.setVisibility(View.GONE);
				}
			}
		}	
	}

	/**
	 * Installs the dv_stream listeners, which replace the activity's onClick for these buttons.
	 * The photo tab sets mode 1 and Remote.modelFlag "0"; the video tab sets mode 2 and "1". Each
	 * disables its own toggle and enables the other.
	 */
	private void init(){
		cameraButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				cameraButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.togglebu_remote_1b));
				videoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.togglebu_remote_2a));
				cameraButton.setClickable(false);
				mode = 1;
				Remote.modelFlag = "0";
				cameraPhotoControls.setVisibility(View.VISIBLE);
				cameraVideoControls.setVisibility(View.GONE);
				videoButton.setClickable(true);
				videoStop.setVisibility(View.GONE);
				videoStart.setVisibility(View.GONE);
				takPhoto.setVisibility(View.VISIBLE);			
			}
		});
		videoButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				cameraButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.togglebu_remote_1a));
				videoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.togglebu_remote_2b));
				mode = 2;
				Remote.modelFlag = "1";
				cameraPhotoControls.setVisibility( View.GONE );
				cameraVideoControls.setVisibility( View.VISIBLE );
				videoButton.setClickable(false);
				cameraButton.setClickable( true );
				videoStop.setVisibility(View.GONE);
				videoStart.setVisibility(View.VISIBLE);
				takPhoto.setVisibility(View.GONE);
			}
		});
		cameraImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The image is made clickable again right after execute() returns, not when
				// ConnectStreamTask finishes, so this only blocks re-entry within the same click.
				v.setClickable(false); 
				new ConnectStreamTask().execute(new Void[] { null, null, null });			
				
				v.setClickable(true);				
			}
 		});
	}
	
	@Override
	public void onBackPressed() {
		if( Remote.modelFlag.equals("1") && Remote.videoStartFlag.equals("1")
				&& ION.isConnectionIONCamera && ION.isConnectionWifi ){
			Toast toast = Toast.makeText(getApplicationContext(),
					"you are start video ,please close",
					Toast.LENGTH_LONG);
			toast.setGravity( Gravity.BOTTOM, 0, 0 );
			toast.show();		
		}else{
			AlertDialog.Builder dialog;
			dialog = new AlertDialog.Builder(this);
			dialog.setTitle("Are you sure exit?");
			dialog.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MyApplication myApp = (MyApplication) getApplication();
							// stopApplication runs on every "Yes". Only on the host path with
							// Real_Time status does a second "Yes" within 5 seconds also stop the
							// ffmpeg stream, send a video stop if isTimerTextView is set, and end
							// the process with System.exit(0).
							myApp.stopApplication();
							if( ION.version > 9 && ION.hostFlag > 0 && Dashboard.supportSettingInfo.getStatus().contains("Real_Time") ){
								if(backFirstPressed){
									if(LiveStream.isFfmpegRunning() == 1)
										actionPlus.stopRealtimeStream();
									if(isTimerTextView){
										jni.sendVideoStop();
									}
									System.exit(0);
								}else{
									// a second confirmation within 5 seconds exits
									backFirstPressed = true;
									backPressHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											backFirstPressed = false;
										}
									}, 5000);
								}
							}
						}
					});
			dialog.setNegativeButton("No",	new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});				
			AlertDialog log_alert = dialog.create();
			log_alert.show();			
		}
		return;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only the non-host or old-version path reacts here. If a recording is running, message 11
		// stops it through JNI or the port 6667 socket and resets the record controls.
		if( ION.hostFlag <= 0 || ION.version <= 9 ){
			if(Remote.videoStartFlag.equals("1")){
				Log.e("录像中", "按下home");
				if(Remote.remoteScreenOFF){
					Remote.remoteScreenOFF = false;
				}
				// stop recording when leaving the screen
				refreshHandler.sendEmptyMessage(11);
			}else{
				Log.e("其它方式下", "按下home");
			}
		}
	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// On the host/Real_Time path the live stream is stopped if ffmpeg reports running. A
		// video-mode recording is stopped with a fresh WiFiJNI, and Dashboard is told with message
		// 2.
		if( ION.version > 9 && ION.hostFlag > 0&& Dashboard.supportSettingInfo.getStatus().contains("Real_Time") ){
			if(LiveStream.isFfmpegRunning() == 1)
				actionPlus.stopRealtimeStream();
			if( Remote.modelFlag.equals("1") && Remote.videoStartFlag.equals("1") ){
				WiFiJNI jni = new WiFiJNI();
				jni.sendVideoStop();
				
				Remote.videoStartFlag = "0";
				if(Dashboard.ionTabcontextList.size()>0){
					Dashboard.ionTabcontextList.get( 0 ).handler.sendEmptyMessage( 2 );
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Runs for versions up to 9, for version 15, or when there is no host, but never while
		// video mode is recording. It stops the frame loop and hands the camera back: on versions
		// above 9 through openUSB (Remote.uvc becomes 2 on success), otherwise through an HTTP
		// request to the camera URL with a 100 ms connect timeout.
		if( (ION.version <= 9 || ION.version == 15 || ION.hostFlag <= 0) && !( Remote.modelFlag.equals("1") && Remote.videoStartFlag.equals("1") ) ){
			streamHandler.removeCallbacks( streamThread );
			if( ION.version > 9 ){
				WiFiJNI jni = new WiFiJNI();
				int info = jni.openUSB();	
				if( info >= 0 )
					Remote.uvc = 2;
			}else{
				HttpURLConnection conn = null;
				try{
					IonUtil util = new IonUtil();
					String url = util.getCameraUrl(Const.batteryName);			
			    	URL myFileURL = new URL(url);
			    	conn = (HttpURLConnection) myFileURL.openConnection();
			    	conn.setConnectTimeout(100);
			    	conn.setDoInput(true);
			    	conn.setUseCaches(false);
			    	if (conn.getResponseCode() == 200) {
			    		System.out.println("退出关闭uvc");
			    		Remote.stop = 2;
			    	}			    	
				}catch(Exception ex){
					ex.getStackTrace();
				}finally{
					if( conn != null )
						conn.disconnect();
				}
			}
			// Remote.stop ends up 2 whichever way the request went; the views are then reset to
			// the closed state, and the null checks cover a pause before any layout was bound.
			Remote.stop = 2;
			if (close_layout != null) {
				close_layout.setVisibility(View.VISIBLE);
			}
			if (video_layout != null) {
				video_layout.setVisibility( View.GONE );
			}
			if(mChronometer != null){
				mChronometer.setVisibility(View.GONE);
			}
			Remote.getSurfaceView = false;
		}
	}
	
	/**
	 * Confirming with OK posts message 13, which tears the preview down and restarts the USB side
	 * through jni.openUSB or IonUtil.reStartUSB.
	 */
	private void showRestartDialog(){
		LinearLayout loginForm = (LinearLayout) getLayoutInflater().inflate(R.layout.connect_error, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView message = (TextView) loginForm.findViewById(R.id.because);
		message.setText("Failed to get live streaming!");
		builder.setView( loginForm );
		builder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {	
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				refreshHandler.sendEmptyMessage(13);
			}
		} );
		builder.create().show();
	}
	
	/**
	 * Same failure message as showRestartDialog but with no button, so the dialog can only be
	 * dismissed by the user without triggering any restart.
	 */
	private void showCarStreamErrorDialog(){
		LinearLayout loginForm = (LinearLayout) getLayoutInflater().inflate(R.layout.connect_error, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		TextView message = (TextView) loginForm.findViewById(R.id.because);
		message.setText("Failed to get live streaming!");
		builder.setView( loginForm );
		builder.create().show();
	}
	
	/**
	 * Calls show() once a second for `second` seconds and then cancels, keeping a Toast up longer
	 * than LENGTH_LONG. Example: second = 5 gives five show() calls over about 5 s; 0 or less
	 * cancels at once.
	 */
	private void showToast( final Toast toast, final int second ){
		new Thread( new Runnable() {
			private int tempSecond = 0;
			
			@Override
			public void run() {
				while( tempSecond < second ){
					toast.show();
					try {
						Thread.sleep( 1000 );
					} catch ( InterruptedException e ) {
					}
					tempSecond++;
				}
				toast.cancel();
			}
		} ).start();
	}
	
	/**
	 * Does nothing unless flag is true and Remote.uvc is 1. If both the Wi-Fi and camera
	 * connection flags are down, the screen returns to its closed state with a reconnect toast;
	 * otherwise only the start image is disabled.
	 */
	private void shiftStop( boolean flag ){		
		if( flag ){
			Remote.getSurfaceView = false;
			if( Remote.uvc == 1 ){
				if( !ION.isConnectionWifi && !ION.isConnectionIONCamera ){
					video_layout.setVisibility( View.GONE );
					close_layout.setVisibility( View.VISIBLE );
					cameraImageButton.setClickable( true );
					Toast toast = Toast.makeText(getApplicationContext(),
									"Please connect to iON Camera",
									Toast.LENGTH_LONG);
					toast.setGravity( Gravity.BOTTOM, 0, 0 );
					toast.show();
				}else{
					cameraImageButton.setClickable( false );
				}
			}
		}
	}
	
	/**
	 * Shows and starts the recording timer, padded to hh:mm:ss.
	 */
	public void chronometerInit() {
		mChronometer = (Chronometer) findViewById( R.id.chronometer );
		// Resetting the base to the current elapsed time makes each recording start counting from
		// zero.
		mChronometer.setBase( SystemClock.elapsedRealtime() );
		mChronometer.setOnChronometerTickListener( new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick( Chronometer chronometer ) {
				CharSequence text = chronometer.getText();
				// Chronometer prints "MM:SS" (5 characters) below an hour and "H:MM:SS" (7
				// characters) after it. Example: "04:07" becomes "00:04:07" and "1:02:03" becomes
				// "01:02:03".
				if( text.length() == 5 ){
					chronometer.setText( "00:"+text );
				}else if( text.length() == 7 ){
					chronometer.setText( "0"+text );
				}
			}
		} );
		mChronometer.setVisibility( View.VISIBLE );
		System.out.println("chronometerInit===mChronometer VISIBLE");
		mChronometer.start();
	}
	
	/**
	 * Returns one lowercase two-digit string per byte. The 0xFF mask turns signed bytes into 0 to
	 * 255 first, so byte -1 gives "ff" and byte 10 gives "0a". An empty array gives an empty
	 * result.
	 */
	public static String[] bytes2HexString(byte[] b) {
        // byte转化为hex
        String[] receive = new String[b.length];
        for (int i = 0; i < b.length; i++) {
        	String hex = Integer.toHexString( b[i] & 0xFF );
        	if ( hex.length() == 1 ) {
        		hex = '0' + hex;
        	}
        	receive[i] = hex;
        }
        return receive;
    }
	
	@Override
	public void onClick( View v ) {
		if ( v == videoButton ) {
			if( Remote.uvc != 1 || !Remote.modelFlag.equals("1") || !Remote.videoStartFlag.equals("1")){
					action.setVisibility( View.GONE );
					videoStop.setVisibility( View.GONE );
					videoStart.setVisibility( View.VISIBLE );
					Remote.modelFlag = "1";
					Remote.videoStartFlag = "0";
					videoButton.setBackgroundDrawable( this.getResources().getDrawable(R.drawable.togglebu_remote_2b) );
					cameraButton.setBackgroundDrawable( this.getResources().getDrawable(R.drawable.togglebu_remote_1a) );	
					camera_size.setVisibility( View.GONE );		
			}
		} else if ( v == cameraButton ) {
			if( Remote.uvc != 1 || !Remote.modelFlag.equals("1") || !Remote.videoStartFlag.equals("1")){
				action.setVisibility( View.VISIBLE );
				videoStop.setVisibility( View.GONE );
				videoStart.setVisibility( View.GONE );
				Remote.modelFlag = "0";
				cameraButton.setBackgroundDrawable( this.getResources().getDrawable(R.drawable.togglebu_remote_1b ) );	
				videoButton.setBackgroundDrawable( this.getResources().getDrawable(R.drawable.togglebu_remote_2a ) );	
				// The remaining photo count is shown only when a previous shot stored a positive
				// Remote.camera_size.
				if( Remote.camera_size > 0 && Remote.modelFlag.equals("0") ){
					camera_size.setText( Remote.camera_size+"" );
					camera_size.setVisibility( View.VISIBLE );
				}
			}
		} else if ( v == cameraImageButton ) {
			cameraImageButton.setClickable( false );
			if ( Remote.modelFlag.equals("0") ) {
				action.setVisibility( View.VISIBLE );
				videoStop.setVisibility( View.GONE );
				videoStart.setVisibility( View.GONE );
			} else {
				action.setVisibility( View.GONE );
				videoStop.setVisibility( View.GONE );
				videoStart.setVisibility( View.VISIBLE );
			}
			// If Dashboard is downloading, its progress bar is cleared before the preview takes
			// the camera.
			ActivityManager.getScreenManager();
			Activity acitivity = ActivityManager.getActivity("DashboardActivity");
			if(acitivity != null ){
				if( Dashboard.downFlag ){
					((DashboardActivity)acitivity).clearProgressBar();
				}
			}
			if (ION.isConnectionWifi && ION.isConnectionIONCamera) {
				// Version 15 opens the preview through GetION3DataTask and every other version
				// through GetDataTask; both post "uvcOpen" to myHandler.
				if( ION.version == 15 ){
					new GetION3DataTask().execute(new Void[] { null, null, null });
				}else{
					new GetDataTask().execute(new Void[] { null, null, null });
				}
			} else {		
				Toast toast = Toast.makeText(getApplicationContext(), "Please connect to iON Camera",
						Toast.LENGTH_LONG);
				toast.setGravity( Gravity.BOTTOM, 0, 0 );
				toast.show();
				cameraImageButton.setClickable(true);
			}
		} else if ( v == videoStop ) {
			// videoStopFlag blocks repeated stop taps until the start button's thread clears it
			// again.
			if(videoStopFlag){
				System.out.println("stop44444444444444444444");
			}else{
				System.out.println("stop33333333333333333333333333");
				videoStopFlag = true;
				videoStop.setClickable(false);
				new Thread(new Runnable() {						
					@Override
					public void run() {
						videoStartFlag = false;
						videoStart.setClickable(true);
					}
				}).start();
				String info = "";
				if(Dashboard.ionTabcontextList.size()>0){
					Dashboard.ionTabcontextList.get(0).handler.sendEmptyMessage(2);
				}
				if( ION.version > 9){
					WiFiJNI jni = new WiFiJNI();
					// On version 15 and on the host path, stop errors come back as negative codes:
					// -2 card full, -3 no card, -4 card error, any other negative a generic error.
					// Non-negative codes leave info empty.
					if( ION.version == 15 ){
						int temp = jni.sendVideoStop();
						if(temp<0){	
							if( temp == -2 ){
								info = IonContext.remote_card_full;
							}else if(temp == -3){
								info = IonContext.remote_no_card;
							}else if(temp == -4){
								info = IonContext.remote_card_error;
							}else{
								info = IonContext.remote_error;
							}	
						}
						videoEndV10();						
					}else if( ION.hostFlag > 0 ){
						int temp = jni.sendVideoStop();
						if(temp<0){	
							if( temp == -2 ){
								info = IonContext.remote_card_full;
							}else if(temp == -3){
								info = IonContext.remote_no_card;
							}else if(temp == -4){
								info = IonContext.remote_card_error;
							}else{
								info = IonContext.remote_error;
							}	
						}
						videoEndV10();
					}else{
						// The non-host SPI path returns 128 to 131 for the four errors; any other
						// non-negative value counts as success and marks a new file with
						// Remote.isAdd. The recording UI is reset before the code is even checked.
						IonUtil util = new IonUtil();
						int temp = util.cameraStopVideoSPI();
						Remote.videoStartFlag = "0";
						mChronometer.stop();
						mChronometer.setVisibility(View.GONE);
						if(temp > -1){
							if(temp == 128){
								info = IonContext.remote_error;
							}else if(temp == 129){
								info = IonContext.remote_card_full;									
							}else if(temp == 130){
								info = IonContext.remote_no_card;
							}else if(temp == 131){
								info = IonContext.remote_card_error;
							}else{
								videoSuccess = true;
								Remote.isAdd = true;
							}
						}
					}
				}else{
					// Versions up to 9 stop through the port 6667 socket in videoEndV8, which
					// blocks this UI-thread click for at least 200 ms plus the socket round trip.
					firstEnd = false;
					Dashboard.ionTabcontextList.get(0).handler.sendEmptyMessage(2);
					info = videoEndV8();
				}
				// VideoStopTask runs after every stop attempt, successful or not, to reopen the
				// UVC preview.
				new VideoStopTask().execute( new Void[]{null,null,null} );
				if(!info.equals("")){
					Log.e("22222222", "+======");
					Toast toast = Toast.makeText(getApplicationContext(),
							info,
							Toast.LENGTH_LONG);
					toast.setGravity( Gravity.BOTTOM, 0, 0 );
					toast.show();
				}
				videoStop.setVisibility( View.GONE );
				videoStart.setVisibility( View.VISIBLE );
				videoStop.setClickable( true );
				// The zero here is replaced by the current time when VideoStopTask finishes,
				// starting a 3-second photo lockout.
				lastClickTime = 0;
			}
		} else if ( v == videoStart ) {
			if(videoStartFlag){
				System.out.println("44444444444444444444");
			}else{
				System.out.println("33333333333333333333333333");
				videoStartFlag = true;
				new Thread(new Runnable() {						
					@Override
					public void run() {
						videoStopFlag = false;
						videoStop.setClickable(true);
					}
				}).start();
				videoStart.setClickable(false);
				String info = "";
				if( ION.version > 9 ){
					WiFiJNI jni = new WiFiJNI();
					// Version 15 reports start results as non-negative codes (0 success, 1 card
					// full, 2 no card, 3 card error), while the host path uses 0 or more for
					// success and -2/-3/-4 for the errors, so the two branches decode them
					// differently.
					if( ION.version == 15 ){
						int temp = jni.sendVideoStart();
						if(temp == 0){
							videoStartV10();
						}else{
							if( temp == 1 ){
								info = IonContext.remote_card_full;
							}else if(temp == 2){
								info = IonContext.remote_no_card;
							}else if(temp == 3){
								info = IonContext.remote_card_error;
							}else{
								info = IonContext.remote_error;
							}
						}
					}else if( ION.hostFlag > 0 ){
						int temp = jni.sendVideoStart();
						if(temp >= 0){
							videoStartV10();
						}else{
							if( temp == -2 ){
								info = IonContext.remote_card_full;
							}else if(temp == -3){
								info = IonContext.remote_no_card;
							}else if(temp == -4){
								info = IonContext.remote_card_error;
							}else{
								info = IonContext.remote_error;
							}
						}							
					}else{
						IonUtil util = new IonUtil();
						int temp = util.cameraStartVideoSPI();
						// The SPI start uses the same 128 to 131 error codes as the stop. Any
						// other non-negative code starts the chronometer and notifies Dashboard; a
						// negative code leaves info empty and does neither.
						if(temp > -1){
							if(temp == 128){
								info = IonContext.remote_error;
							}else if(temp == 129){
								info = IonContext.remote_card_full;									
							}else if(temp == 130){
								info = IonContext.remote_no_card;
							}else if(temp == 131){
								info = IonContext.remote_card_error;
							}else{
								Remote.stop = 2;
								chronometerInit();
								Remote.videoStartFlag = "1";
								if(Dashboard.ionTabcontextList.size()>0){
									Message m = new Message();
									m.what = 1;
									Dashboard.ionTabcontextList.get(0).handler.sendMessage( m );
								}
							}
						}
					}
				}else{
					// Versions up to 9 start through the socket in videoStartV8; an empty result
					// means the reply raised no error message.
					info = videoStartV8();
					if(info.equals("")){
						firstStart = false;
						videoSuccess = false;					
					}
				}
				// On failure the toast is shown here, and message 20 then shows the same text
				// again and closes the preview.
				if(!info.equals("")){
					Log.e("11111111111", "------------------------");
					Toast toast = Toast.makeText(getApplicationContext(),info,Toast.LENGTH_LONG);
					toast.setGravity( Gravity.BOTTOM, 0, 0 );
					toast.show();
					videoStartFlag = false;
					videoStart.setClickable(true);
					Message msg = new Message();
					msg.what = 20;
					msg.obj = info;
					refreshHandler.sendMessage(msg);
				}else{
					if( (hdFlag || fhdFlag) && ION.version == 15 ){
						Toast toast = Toast.makeText( getApplicationContext(),IonContext.ion3_msg,Toast.LENGTH_LONG );
						toast.setGravity( Gravity.BOTTOM, 0, 0 );
						toast.show();	
					}
					videoStop.setVisibility( View.VISIBLE );
					videoStart.setVisibility( View.GONE );
				}
			}
		} else if ( v == action && !isFastDoubleClick()) {
			action.setClickable( false );
			if ( ION.isConnectionWifi && ION.isConnectionIONCamera && Remote.modelFlag.equals("0") ) {
				streamHandler.removeCallbacks( streamThread );
				// Certain Setting.photo_mode ranges are refused with a not-supported toast: 2 to 5
				// below version 9, and 3 to 6 from version 9. Other modes run CameraInfoTask.
				if( ION.version < 9 ){
					if(Setting.photo_mode>1 && Setting.photo_mode<6 ){
						action.setClickable(true);
						Toast toast = Toast.makeText(getApplicationContext(),
								IonContext.remote_not_support,
								Toast.LENGTH_LONG);
						toast.setGravity( Gravity.BOTTOM, 0, 0 );
						toast.show();
					}else{
						new CameraInfoTask().execute(new Void[] { null, null, null });
					}
				} else if ( ION.version >= 9 ) {
					if(Setting.photo_mode>2&&Setting.photo_mode<=6){
						action.setClickable(true);
						Toast toast = Toast.makeText(getApplicationContext(),	IonContext.remote_not_support,
								Toast.LENGTH_LONG);
						toast.setGravity( Gravity.BOTTOM, 0, 0 );
						toast.show();
					}else{
						new CameraInfoTask().execute(new Void[] { null, null, null });
					}
				}
			}
		}
	}
	/*       
	 * Watches the live stream and reports when ffmpeg stops
	 */
	Runnable streamIsRun = new Runnable() {
		@Override
		public void run() {
			timer = new Timer();
			timer.schedule( new TimerTask() {
				
				@Override
				public void run() {
					 if( LiveStream.isFfmpegRunning() == -1 || LiveStream.isFfmpegRunning() == 0 ){
						 timer.cancel();					 
							if( LiveStream.isFfmpegRunning() == -1 ){
								actionPlus.stopRealtimeStream();
								int livestreamError = jni.startRealtimeStream();
								Message msg = new Message();
								msg.what = 17;
								msg.arg1 = livestreamError;
								refreshHandler.sendMessage(msg);
							}else{
								System.out.println("ereeeeeeeee=======");
							}
					 }
					
				}
			},1000,10);
		}
	};
	
	
	
	Handler liveStreamHandler = new Handler(); 
	/**
	 * Main UI message switch for screen rebuilds, error resets and recording teardown. The cases
	 * that call Dashboard.ionTabcontextList.get(0) without a size check need Dashboard to have
	 * registered its tab first.
	 */
	public  Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 0 always rebuilds; 1 rebuilds only when the camera is not reachable; 2 rebuilds only
			// when it is.
			case 0:
				System.out.println("refsher=============");
				refreshView();
				break;
			case 1:
				if (ION.isConnectionWifi && ION.isConnectionIONCamera) {
					break;
				}
				refreshView();
				break;
			case 2:
				if (ION.isConnectionWifi && ION.isConnectionIONCamera) {
					refreshView();
				}
				break;
			case 18:
				// While the Wi-Fi dialog is pending after Connect, the screen is left as it is, so
				// a connection attempt in progress is not covered by the failure layout.
				if(closeDialog == null){
					Log.e("refreshHandler", "closeDialog==null");
					setContentView(R.layout.connect_fail);
					TextView tvConnection = (TextView)findViewById(R.id.tv_connection_state);
					if(ION.isConnectionWifi){
				    	showSettingDialog();
				    	tvConnection.setText("Please connect to iON Camera");
					}else{
						tvConnection.setText("No Wi-Fi connection");
				    }
				}else{
					Log.e("refreshHandler", "closeDialog!=null");
				}
				break;
			case 19:
				// Card-full stop during a recording: all record flags and controls are reset so a
				// new recording or photo can start.
				Toast toast = Toast.makeText(getApplicationContext(), IonContext.remote_card_full, Toast.LENGTH_LONG);
				toast.setGravity( Gravity.BOTTOM, 0, 0 );
				toast.show();	
				
				Dashboard.ionTabcontextList.get( 0 ).handler.sendEmptyMessage( 2 );
				firstEnd = false;
				videoSuccess = true;
				videoStartFlag = false;
				firstStart = true;
				Remote.videoStartFlag = "0";
				mChronometer.stop();
				mChronometer.setVisibility( View.GONE );
				Remote.getSurfaceView = false;

				videoStart.setVisibility( View.VISIBLE );
				videoStart.setClickable(true);
				videoStop.setVisibility( View.GONE );
				videoStop.setClickable(true);
				cameraImageButton.setClickable( true);
				cameraButton.setClickable( true);
				break;
			case 20:
				// msg.obj carries the error text. Besides the toast, the frame loop stops, the
				// closed layout is shown and the stored photo count is cleared.
				Toast toast1 = Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG);
				toast1.setGravity( Gravity.BOTTOM, 0, 0 );
				toast1.show();
				Dashboard.ionTabcontextList.get( 0 ).handler.sendEmptyMessage( 2 );
				streamHandler.removeCallbacks( streamThread );
				close_layout.setVisibility(View.VISIBLE);
				video_layout.setVisibility(View.GONE);
				cameraImageButton.setClickable(true);
				cameraButton.setClickable( true);
				Remote.camera_size = 0;
				break;
			case 9:
				showSettingDialog();
				break;
			case 10:
				// Full teardown: the stream is stopped and actionPlus is detached and dropped, so
				// the next ConnectStreamTask builds a new LiveStream. A NullPointerException from
				// a missing actionPlus is caught, and the button resets below still run.
				if (close_layout != null) {
					close_layout.setVisibility( View.VISIBLE );
					if (video_layout != null) {
						video_layout.setVisibility( View.GONE );
					}
					if( mChronometer != null && mChronometer.getVisibility() == View.VISIBLE ){
						mChronometer.stop();
						mChronometer.setVisibility( View.GONE );
					}
					if (cameraImageButton != null) {
						cameraImageButton.setClickable(true);
					}
					Remote.videoStartFlag = "0";
					try {
						if (LiveStream.isFfmpegRunning() == 1)
							actionPlus.stopRealtimeStream();
						if (actionPlus != null) {
							actionPlus.setmSurfaceView( null );
							actionPlus = null;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					if( cameraButton != null )
						cameraButton.setClickable( true );
					if( videoButton != null )
						videoButton.setClickable( true );
					Message m = new Message();
					m.what = 2;
					Dashboard.ionTabcontextList.get( 0 ).handler.sendMessage( m );
				}
				break;
			case 11: {
				Message m = new Message();
				m.what = 2;
				Dashboard.ionTabcontextList.get(0).handler.sendMessage( m );
				firstEnd = false;
				videoSuccess = true;
				firstStart = true;
				Remote.videoStartFlag = "0";
				mChronometer.stop();
				mChronometer.setVisibility( View.GONE );
				Remote.getSurfaceView = false;
				
				videoStart.setVisibility( View.VISIBLE );
				videoStop.setVisibility( View.GONE );
				cameraImageButton.setClickable( true);
				
				// On version 15 and on the host path the stop goes through JNI, and the camera is
				// handed back with openUSB. Every other version falls through to the socket below.
				if( ION.version > 9 ){
					streamHandler.removeCallbacks( streamThread );
					WiFiJNI jni = new WiFiJNI();
					if( ION.version == 15 ){
						jni.sendVideoStop();
						jni.openUSB();
						break;
					}else if(ION.hostFlag > 0){
						jni.sendVideoStop();
						jni.openUSB();
						break;
					}
				}
				// send the stop-record command over the camera socket
				Socket socket = null;
				try {
					socket = new Socket();
					SocketAddress remoteAddr = new InetSocketAddress(ConnectState.hostName, 6667);
					socket.connect(remoteAddr, 20000);
					// The reply's status byte is checked, but only a success reply has any effect
					// here, by marking a new file with Remote.isAdd; error replies change nothing
					// more.
					String[] hexString = connectionIONUVC(socket,18);
					int length= hexString == null ? 0 : hexString.length;
					videoSuccess = true;
					if(length>0 && length ==5)	{
						if(hexString[0].toLowerCase().equals("e1")){
							String result = hexString[4];
							if (result.equals("80")) {
								String remote_error = IonContext.remote_error;
							}else if(result.equals("81")){
								String remote_card_full = IonContext.remote_card_full;								
							}else if(result.equals("82")){
								String remote_no_card = IonContext.remote_no_card;
							}else if(result.equals("83")){
								String remote_card_error = IonContext.remote_card_error;
							}else{
								System.out.println("结束摄影");
								Remote.isAdd = true;
							}
						}				
					}		
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					if(socket!=null){
						try {
							socket.close();
							socket = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
			case 12:	
				// Same record reset as case 19, without the toast and the Dashboard notice.
				firstEnd = false;
				videoSuccess = true;
				firstStart = true;
				Remote.videoStartFlag = "0";
				mChronometer.stop();
				mChronometer.setVisibility( View.GONE );
				Remote.getSurfaceView = false;

				videoStart.setVisibility( View.VISIBLE );
				videoStart.setClickable(true);
				videoStop.setVisibility( View.GONE );
				videoStop.setClickable(true);
				cameraImageButton.setClickable( true );
				cameraButton.setClickable( true);
				break;
			case 13:
				// Like case 10, but it also restarts the USB side instead of releasing actionPlus:
				// jni.openUSB on the host path, and IonUtil.reStartUSB otherwise.
				if (close_layout != null) {
					close_layout.setVisibility( View.VISIBLE );
					video_layout.setVisibility( View.GONE );
					if( mChronometer != null && mChronometer.getVisibility() == View.VISIBLE ){
						mChronometer.stop();
						mChronometer.setVisibility( View.GONE );
					}
												
					cameraImageButton.setClickable(true);
					Remote.videoStartFlag = "0";
					if (LiveStream.isFfmpegRunning() == 1)
						actionPlus.stopRealtimeStream();
					cameraButton.setClickable( true );
					videoButton.setClickable( true );
					Message m1 = new Message();
					m1.what = 2;
					Dashboard.ionTabcontextList.get( 0 ).handler.sendMessage( m1 );
					if ( ION.hostFlag > 0 && ION.version > 9 ){
						jni.openUSB();
					} else {
						IonUtil util = new IonUtil();
						util.reStartUSB();
					}
				}
				break;
			case 14:
				Toast.makeText( context, "Settings Changed Successfully", Toast.LENGTH_LONG ).show();
				break;
			case 15:
				Toast.makeText( context, "Settings Change Failed", Toast.LENGTH_LONG ).show();
				break;
			case 16:
				// Screen reset only: the stream is not stopped. onResume posts this to the
				// registered RemoteActivity before it rebuilds the non-host screen.
				if (close_layout != null) {
					close_layout.setVisibility( View.VISIBLE );
					if (video_layout != null) {
						video_layout.setVisibility( View.GONE );
					}
					if( mChronometer != null && mChronometer.getVisibility() == View.VISIBLE ){
						mChronometer.stop();
						mChronometer.setVisibility( View.GONE );
					}
					
					if (cameraImageButton != null) {
						cameraImageButton.setClickable(true);
						Remote.videoStartFlag = "0";
						cameraButton.setClickable( true );
						videoButton.setClickable( true );
						Message m1 = new Message();
						m1.what = 2;
						Dashboard.ionTabcontextList.get( 0 ).handler.sendMessage( m1 );
					}			
				}
				break;
			case 17:
				// Restart code from streamIsRun: 1 shows card full and 2 shows no card; any other
				// code closes the preview without a message.
				int livestreamError = msg.arg1;
				if(livestreamError == 1){
					Toast.makeText( context,IonContext.remote_card_full,Toast.LENGTH_LONG ).show();
				}else if(livestreamError == 2){
					Toast.makeText( context,IonContext.remote_no_card,Toast.LENGTH_LONG ).show();
				}
				if (close_layout != null) {
					close_layout.setVisibility( View.VISIBLE );
					if (video_layout != null) {
						video_layout.setVisibility( View.GONE );
					}
					if( mChronometer != null && mChronometer.getVisibility() == View.VISIBLE ){
						mChronometer.stop();
						mChronometer.setVisibility( View.GONE );
					}
					
					if (cameraImageButton != null) {
						cameraImageButton.setClickable(true);
						Remote.videoStartFlag = "0";
						cameraButton.setClickable( true );
						videoButton.setClickable( true );
						Message m1 = new Message();
						m1.what = 2;
						Dashboard.ionTabcontextList.get( 0 ).handler.sendMessage( m1 );
					}			
				}
				break;
			}
			super.handleMessage( msg );
		}
	};
	
	public  Handler streamHandler = new Handler();
	/**
	 * Shows one frame per pass while the camera flag is set, then posts itself again with no
	 * delay, so it runs on every pass of the main looper until removeCallbacks(streamThread) or a
	 * dropped connection ends it.
	 */
	public  Runnable streamThread = new Runnable() {
		@Override
		public void run() {
			if(ION.isConnectionIONCamera){
				ImageSurfaceView imageSurfaceView = new ImageSurfaceView();
				Bitmap bitmap = imageSurfaceView.drawImg();
				if( bitmap != null)
					surfaceView.setImageBitmap( imageSurfaceView.drawImg() );
				streamHandler.post( this );
			}
		}
	};
	
	/**
	 * Shares its name with the refreshView() method; Java keeps fields and methods apart, so
	 * refreshView.sendEmptyMessage always means this handler.
	 */
	public  Handler refreshView = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 3:
				Toast.makeText( context, IonContext.remote_card_full, Toast.LENGTH_LONG ).show();
				break;
			case 4:
				Toast.makeText( context, IonContext.remote_no_card, Toast.LENGTH_LONG ).show();
				break;
			// Message 5 comes from runnable ab when the stream fails during a recording: the
			// chronometer stops, the new file is marked and the preview closes with a card-full
			// toast.
			case 5:
				mChronometer.stop();
				cameraButton.setClickable( true );
				if(Dashboard.ionTabcontextList.size()>0){
					Dashboard.ionTabcontextList.get( 0 ).handler.sendEmptyMessage( 2 );
				}
				mChronometer.setVisibility( View.GONE );
				videoSuccess = true;
				Remote.isAdd = true;
				if (close_layout != null) {
					close_layout.setVisibility( View.VISIBLE );
				}
				if (video_layout != null) {
					video_layout.setVisibility( View.GONE );
				}
				Toast.makeText( context, IonContext.remote_card_full, Toast.LENGTH_LONG ).show();
		 		break;
			}
			super.handleMessage( msg );
		};
	};

	/**
	 * Opens a new socket to port 6667 for every message, on the thread this handler runs on.
	 * Message 1 sends command 17 and, on a success reply, starts the chronometer and sets
	 * Remote.videoStartFlag to "1"; message 2 sends command 18 and resets the recording state.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Socket socket = null;
			String info = "";
			action.setClickable( false );
			boolean videoFlag = true;
			try {
				socket = new Socket();
				SocketAddress remoteAddr = new InetSocketAddress( ConnectState.hostName, 6667 );
				socket.connect( remoteAddr, 20000 );
				String[] hexString;
				int length;
				switch (msg.what) {
				case 1:
					videoSuccess = false;
					hexString = connectionIONUVC( socket, 17 );
					length = hexString == null ? 0 : hexString.length;
					// Reply rules used across this file: 5 bytes whose first is "e1" carry a
					// status in the last byte. 80 to 83 map to error, card full, no card and card
					// error, and anything else is success. Another first byte gives "Loading….
					// Please Wait", and a null reply gives "Connection failed".
					if( length > 0 && length == 5 ){
						if( hexString[0].toLowerCase().equals("e1") ){
							String result = hexString[4];
							if( result.equals("80") ){
								info = IonContext.remote_error;
							}else if( result.equals("81") ){
								info = IonContext.remote_card_full;
							}else if( result.equals("82") ){
								info = IonContext.remote_no_card;
							}else if( result.equals("83") ){
								info = IonContext.remote_card_error;
							}else{
								Remote.stop = 2;
								chronometerInit();
								Remote.videoStartFlag = "1";
								action.setClickable( true );
								videoFlag = false;
							}
						}else{
							info = "Loading…. Please Wait";
						}
					}else{
						info = "Connection failed";
					}
					break;
				case 2:
					action.setClickable( false );
					hexString = connectionIONUVC( socket, 18 );
					Remote.videoStartFlag = "0";
					mChronometer.stop();
					mChronometer.setVisibility( View.GONE );
					length = hexString == null ? 0 : hexString.length;
					if( length > 0 && length == 5 ){
						if( hexString[0].toLowerCase().equals("e1") ){
							String result = hexString[4];
							if( result.equals("80") ){
								info = IonContext.remote_error;
							}else if( result.equals("81") ){
								info = IonContext.remote_card_full;
							}else if( result.equals("82") ){
								info = IonContext.remote_no_card;
							}else if( result.equals("83") ){
								info = IonContext.remote_card_error;
							}else{
								System.out.println("结束摄影");
								videoSuccess = true;
								action.setClickable( true );
								Remote.isAdd = true;
							}
						}else{
							info = "Loading…. Please Wait";
						}
					}else{
						info = "Connection failed";
					}
					break;
				default:
					break;
				}
				// videoFlag stays true unless a start succeeded, so every stop and every failure
				// ends in shiftStop(true).
				if( videoFlag ){
					System.out.println("ttttttttttt====");
					action.setClickable( true );
					shiftStop( true );
				}
				if( !info.equals("") ){
					Toast toast = Toast.makeText( getApplicationContext(), info, Toast.LENGTH_LONG );
					toast.setGravity( Gravity.BOTTOM, 0, 0 );
					toast.show();
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if( socket != null ){
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			super.handleMessage( msg );
		}
	};

	public Runnable ab = new Runnable() {
		@Override
		public void run() {
			// Acts only when the camera's interface mode is 3. A stream request returning -1 on
			// Wi-Fi either stops a running recording and reports through message 5, or just shows
			// the closed layout; -2 raises the no-card toast. Other return codes change nothing.
			if( jni.getActionIntMode() == 3 ){
				int ret = jni.startRealtimeStream();
				if( ret == -1 ){
					if( ION.isConnectionWifi ){
						if( Remote.videoStartFlag.equals("1") ){
							jni.sendVideoStop();
							if( LiveStream.isFfmpegRunning() == 1 )
								actionPlus.stopRealtimeStream();
							jni.openUSB();
							Remote.videoStartFlag = "0";
							Remote.isAdd = true;
							refreshView.sendEmptyMessage( 5 );
						}else{
							if( close_layout != null ){
								close_layout.setVisibility( View.VISIBLE );
							}
							if( video_layout != null ){
								video_layout.setVisibility( View.GONE );
							}
						}
					}
				}else if( ret == -2 ){
					refreshView.sendEmptyMessage( 4 );
				}
			}
		}
	};

	Handler cameraWorkingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Photo result from TakePhotoTask: arg1 0 means success, with the free count in arg2.
			// Then a 30 ms fade flashes the overlay and the shutter sound plays when it ends. The
			// MediaPlayer is created once and reused for later shots.
			if (msg.what == TAKE_PHOTO_DELAY_N_SECONDS) {
				if (msg.arg1 == 0) {
					Remote.isAdd = true;
					if(tvAvailRecord!=null){
						tvAvailRecord.setText( msg.arg2+"" );
					}
					// flash the screen and play the shutter sound
					final ImageView ivTakePhotoLight = (ImageView) findViewById( R.id.iv_take_photo_light );
					ivTakePhotoLight.setVisibility( View.VISIBLE );
					AlphaAnimation takePhotoLight = new AlphaAnimation( 1.0f, 0.0f );
					takePhotoLight.setDuration( 30 );
					ivTakePhotoLight.setAnimation( takePhotoLight );
					takePhotoLight.setAnimationListener( new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {	}

						@Override
						public void onAnimationRepeat(Animation animation) {	}

						@Override
						public void onAnimationEnd(Animation animation) {
							if(mPlayer == null){
								mPlayer = MediaPlayer.create(context, R.raw.camera_click);
							}		
							mPlayer.start();
							ivTakePhotoLight.setVisibility( View.GONE );
						}
					} );
				} else {
					String info;
					int temp = msg.arg1;
					// Failure codes 1, 2 and 3 mean card full, no card and not supported; any
					// other value falls back to the generic error.
					if(temp == 1){
						info = IonContext.remote_card_full;
					}else if(temp == 2){
						info = IonContext.remote_no_card;
					}else if(temp == 3){
						info = IonContext.remote_not_support;
					}else{
						info = IonContext.remote_error;
					}
					if (!info.equals("")) {
						Toast toast = Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG);
						toast.setGravity( Gravity.BOTTOM, 0, 0 );
						toast.show();
					}
				}
			} else if (msg.what == REFRESH_VIDEO_TIMER_TEXTVIEW) {
				String info;
				int temp = msg.arg1;
				if(temp == -1){
					info = IonContext.remote_error;
				}else if(temp == -2){
					info = IonContext.remote_card_full;
				}else if(temp == -3){
					info = IonContext.remote_no_card;
				}else if(temp == -4){
					info = IonContext.remote_card_error;
				}else{
					info = IonContext.remote_error;
				}
				if (!info.equals("")) {
					Toast toast = Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG);
					toast.setGravity( Gravity.BOTTOM, 0, 0 );
					toast.show();
				}
			}
		}
	};	
	private final int TAKE_PHOTO_DELAY_N_SECONDS = 1001;
	private final int REFRESH_VIDEO_TIMER_TEXTVIEW = 1002;
	private int startVideoSecondsTimer = 0;
	/**
	 * Shows the spinner, shoots and reads the free count off the UI thread, and hands both to
	 * cameraWorkingHandler. The spinner is removed in onPostExecute whatever the result.
	 */
	public class TakePhotoTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			showDialog( DIALOG_PROGRESS );
		}
		@Override
		protected Void doInBackground(Void... params) {
			int ret = jni.sendCameraShot();
			int free = jni.getActionFreeCount();
			Message msg = new Message();
			msg.what = TAKE_PHOTO_DELAY_N_SECONDS;
			msg.arg1 = ret;
			msg.arg2 = free;
			cameraWorkingHandler.sendMessage( msg );
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			removeDialog( DIALOG_PROGRESS );
		}
	}
	/**
	 * Receives the "uvcOpen" result of GetDataTask, GetRestartDataTask and GetION3DataTask; a
	 * message without that key is ignored. "1" is still confirmed with Utils.checkOpenUvc before
	 * the frame loop starts. If that check fails without a Wi-Fi change, GetRestartDataTask runs
	 * and reports back here again.
	 */
	class MyHandler extends Handler{ 
		 public MyHandler() { 
		 } 
		 public MyHandler(Looper L) { 
		  super(L);
		 } 
		 @Override 
		 public void handleMessage(Message msg) {
			System.out.println("进入handler");
		  	super.handleMessage(msg); 
		  	String uvcOpen = msg.getData().getString("uvcOpen");
		  	System.out.println("uvcOpen===="+uvcOpen);
		  	if(uvcOpen != null){
		  		removeDialog( DIALOG_PROGRESS );
		  		showDialog = false;
		  		// "0" ends the attempt with the restart dialog. "1" with a failed check and
		  		// ION.wifiHasChange set closes the preview through shiftStop(true), without a
		  		// retry.
		  		if(uvcOpen.equals("1")){
		  			if(Utils.checkOpenUvc()){
		  				Remote.uvc = Remote.OPEN_UVC;
		  				Remote.usbStart = false;
						Remote.cameraRestart = false;
						streamHandler.post( streamThread );
						video_layout.setVisibility( View.VISIBLE );	
						close_layout.setVisibility( View.GONE );
						if( Remote.camera_size > 0 && Remote.modelFlag.equals("0") ){
							camera_size.setText( Remote.camera_size+"" );
							camera_size.setVisibility( View.VISIBLE );
						}else{
							camera_size.setVisibility( View.GONE );
						}
					}else if(ION.wifiHasChange){
						shiftStop( true );
					}else{
						cameraImageButton.setClickable( true );
						Toast toast = Toast.makeText(RemoteActivity.this , "Loading…. Please Wait", Toast.LENGTH_LONG);
						toast.setGravity( Gravity.BOTTOM, 0, 0 );
						toast.show();
						shiftStop( false );
						new GetRestartDataTask().execute(new Void[] { null, null, null });
					}					
		  		}else{
		  			showRestartDialog();
		  			cameraImageButton.setClickable( true );
		  		}
		  	}
		  }
    }
	/**
	 * Stops the download pool before taking the camera: shutdown() and a 300 ms poll until
	 * terminated, then a fresh single-thread executor, with ION.stop set only while the old pool
	 * drains. Then it opens UVC by the route that matches the version and reports the result to
	 * myHandler.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, Void> {
		boolean flag = false;
		HttpURLConnection conn = null;  
		@Override
		protected void onPreExecute() {
			System.out.println("GetDataTask====");
			if( showDialog == false )
				showDialog( DIALOG_PROGRESS );
		}
		@Override
		protected Void doInBackground(Void... params) {
			// stop the download pool before switching the camera to UVC
			ION.stop = true;
			DownThreadPool.pool.shutdown();	
			while ( !DownThreadPool.pool.isTerminated() ) {
				try {
					System.out.println("开始弑线程");
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			DownThreadPool.pool = Executors.newSingleThreadExecutor();
			ION.stop = false;
			Remote.stop = 0;
			if(ION.version > 9){
				// Version 15 reports true either way; MyHandler's own checkOpenUvc then decides
				// whether the preview starts.
				if( ION.version == 15 ){
					if( Utils.checkOpenUvc() )
						flag = true;
					else{
						flag = true;
					}
				}else
				if(ION.hostFlag > 0){
					WiFiJNI jni = new WiFiJNI();
					jni.getBatteryStatus();
					// Host path: interface mode 2 counts as already open. Otherwise, after openUVC
					// succeeds and the battery status reads 0 or more, mode 2 is polled once a
					// second with count running 0 to 6, about 7 s at most, and then given 2 s more
					// to settle. A negative battery status counts as success without waiting.
					if( jni.getActionIntMode() == 2 ){
						flag = true;
					}else if( jni.openUVC() >= 0 ){
						int count = 0;
						if( jni.getBatteryStatus() >= 0 ){
							while( jni.getActionIntMode() != 2 && count <= 6 ){
								try {
									Thread.sleep(1000);
									count++;
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							if(jni.getActionIntMode() == 2){
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								flag = true;
							}
						}else{
							flag = true;
						}
					}else{
						// If openUVC fails, the only test left is whether UVC is already open.
						if(Utils.checkOpenUvc())
							flag = true;
						else
							flag = false;
					}
				}else{
					if(Utils.checkOpenUvc())
						flag = true;
					else{
						flag = openUVCV8();
					}
				}
			}else{
				// Versions up to 9, and the non-host path once its check fails, use openUVCV8,
				// which blocks for 2 to 10 seconds.
				flag = openUVCV8();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("uvcOpen", flag?"1":"0");
			System.out.println("flag==="+flag);
			msg.setData(b );
			myHandler.sendMessage(msg); 
		}
	}

	/**
	 * Restarts UVC after a failed open. Each pass sends command 20 over a new socket, fires the
	 * HTTP UVC request, waits 7 s and then checks whether UVC is open. It keeps going for 5
	 * passes, or longer while ION.wifiHasChange is set, as long as both connection flags hold and
	 * ION.stop is clear.
	 */
	public class GetRestartDataTask extends AsyncTask<Void, Void, Void> {
		boolean flag = false;
		HttpURLConnection conn = null;  
		@Override
		protected void onPreExecute() {
			System.out.println("GetDataTask123====");
			showDialog( DIALOG_PROGRESS );
		}
		@Override
		protected Void doInBackground(Void... params) {

			Remote.stop = 0;
			int count = 0;
			while( (count < 5 || ION.wifiHasChange ) && ION.isConnectionWifi && ION.isConnectionIONCamera && !ION.stop){
				System.out.println("Remote wifiHasChange==="+ION.wifiHasChange);
				if(count > 0){
					try {
						Thread.sleep( 1000 );
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				Socket socket = new Socket();
				SocketAddress remoteAddr = new InetSocketAddress(ConnectState.hostName, 6667);
				try {
					// A failed connect is only logged; remoteUvcDebug then sees an unconnected
					// socket and returns null, so the pass is counted and skipped.
					socket.connect(remoteAddr, 20000);
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				// ask the camera to restart uvc
				String[] hexString = remoteUvcDebug(socket,20);
					try {
						socket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				if( hexString == null ){
					System.out.println("remoteUvcDebug 返回null");
					count++;
					continue;
				}
				int length = hexString.length;
				// A reply starting with "e1" is followed by a 14-second wait before the HTTP
				// request. A pass with such a reply can therefore take about 22 s, plus up to 20 s
				// of connect timeout.
				if( length > 0 && hexString[0].toLowerCase().equals("e1") ){
					System.out.println("重启uvc"+count+"次成功===========");
					try {
						Thread.sleep( 14000 );
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The request runs on its own thread and stores its connection in the task's conn
				// field. The loop below disconnects whatever conn holds after 7 s, so a request
				// still pending at that point is cut off.
				new Thread( new Runnable() {
					@Override
					public void run() {									
						try{
							URL myFileURL = new URL( "http://" + ConnectState.hostName + "/cgi-bin/UVC" );
							conn = (HttpURLConnection) myFileURL.openConnection();
							System.out.println("多线程打开uvc:"+System.currentTimeMillis());
							conn.setConnectTimeout( 4000 );
							conn.setDoInput( true );
							conn.setUseCaches( false );
							int responseState = conn.getResponseCode();
							if( responseState == 200 ){
								System.out.println("good打开uvc122");
							}
						}catch(Exception ex){
							ex.getStackTrace();
						}
					}
				} ).start();
				try {
					Thread.sleep( 7000 );
					System.out.println("good主线程休眠4秒后关闭uvc连接:"+System.currentTimeMillis());
					if( conn != null )
						conn.disconnect();
					conn = null;
				}catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Success ends the loop at once with flag true. Running out of passes leaves flag
				// false, and MyHandler then shows the restart dialog.
				if ( Utils.checkOpenUvc() ) {
					flag = true;
					break;
				}
				count++;
			}
			if(ION.wifiHasChange){
				System.out.println("wif已经改变");
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("uvcOpen", flag?"1":"0");
			msg.setData(b );
			myHandler.sendMessage(msg); 
		}
	}
	
	/**
	 * Version 15 variant of GetDataTask: same download-pool drain, then openION3UVC. Any
	 * non-negative return counts as success whether or not checkOpenUvc agrees; a negative return
	 * reports "0".
	 */
	public class GetION3DataTask extends AsyncTask<Void, Void, Void> {
		boolean flag = false;
		HttpURLConnection conn = null;
		@Override
		protected void onPreExecute() {
			if( showDialog == false )
				showDialog( DIALOG_PROGRESS );
		}
		@Override
		protected Void doInBackground(Void... params) {
			ION.stop = true;
			DownThreadPool.pool.shutdown();	
			while ( !DownThreadPool.pool.isTerminated() ) {
				try {
					System.out.println("开始弑线程");
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			DownThreadPool.pool = Executors.newSingleThreadExecutor();
			ION.stop = false;
			WiFiJNI jni = new WiFiJNI();
			if( jni.openION3UVC() >= 0 ){
				Remote.stop = 0;
				if(Utils.checkOpenUvc())
					flag = true;
				else{
					flag = true;
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("uvcOpen", flag?"1":"0");
			System.out.println("flag==="+flag);
			msg.setData(b );
			myHandler.sendMessage(msg); 
		}
	}
	
	/**
	 * Blocks the calling thread, so it is only called from doInBackground. The HTTP request runs
	 * in the background with a 500 ms connect timeout and its result is ignored. After 2 s,
	 * checkOpenUvc is polled up to 16 times 500 ms apart, about 10 s in all. The logged count is
	 * the number of failed checks: 2 means the third check succeeded, and 16 means UVC never
	 * opened.
	 */
	private boolean openUVCV8(){
		boolean flag = false;
		// a request to the UVC endpoint wakes the camera's uvc mode
		new Thread( new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;  
				try{
					URL myFileURL = new URL( "http://" + ConnectState.hostName + "/cgi-bin/UVC" );
					conn = (HttpURLConnection) myFileURL.openConnection();
					System.out.println("多线程打开uvc:"+System.currentTimeMillis());
					conn.setConnectTimeout( 500 );
					conn.setDoInput( true );
					conn.setUseCaches( false );
					conn.getResponseCode();
				}catch(Exception ex){
					ex.getStackTrace();
				}finally{
					if( conn != null )
						conn.disconnect();
				}
			}
		} ).start();
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		int count = 0;
		while( count < 16 ){
			if( Utils.checkOpenUvc() ){
				flag = true;
				break;
			}else{					
				try {
					Thread.sleep( 500 );
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			count++;
		}
		Log.e("start uvc", "count==="+count);
		return flag;			
	}
	
	/**
	 * Runs after every video stop to get the preview back. flag starts true, so an already-open
	 * UVC counts as success, and only a needed openUVCV8 can make it false.
	 */
	public class VideoStopTask extends AsyncTask<Void, Void, Void> {
		boolean flag = true;
		@Override
		protected void onPreExecute() {
			showDialog( DIALOG_PROGRESS );
		}
		@Override
		protected Void doInBackground(Void... params) {
			if (!Utils.checkOpenUvc()) {
				flag = openUVCV8();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			removeDialog( DIALOG_PROGRESS );
			// Stamping lastClickTime here makes isFastDoubleClick refuse the photo button for 3
			// seconds after a stop finishes.
			lastClickTime = System.currentTimeMillis();
			action.setClickable( true );
			// Both connection flags down returns the screen to its closed state with a reconnect
			// toast, whatever flag is; otherwise flag decides between restarting the frame loop
			// and closing the preview.
			if(!ION.isConnectionWifi && !ION.isConnectionIONCamera){
				video_layout.setVisibility(View.GONE);
				close_layout.setVisibility(View.VISIBLE);
				cameraImageButton.setClickable(true);
				Toast toast = Toast.makeText(getApplicationContext() , "Please connect to iON Camera", Toast.LENGTH_LONG);
				toast.setGravity( Gravity.BOTTOM, 0, 0 );
				toast.show();
			}else if(flag){
				streamHandler.post( streamThread );
				Remote.usbStart = false;
				Remote.cameraRestart = false;
			}else{
				video_layout.setVisibility(View.GONE);
				close_layout.setVisibility(View.VISIBLE);
				cameraImageButton.setClickable(true);
			}
		}
	}
	
	/**
	 * Stop used by onStopVideoButtonClick. A non-negative jni.sendVideoStop return clears the
	 * recording flag, marks a new file and notifies Dashboard. On failure only the spinner is
	 * removed, and the screen stays in its recording state.
	 */
	public class TakeVideoTask extends AsyncTask<Void, Void, Void> {
		boolean flag = false;
		@Override
		protected void onPreExecute() {
			showDialog( DIALOG_PROGRESS );
		}
		@Override
		protected Void doInBackground(Void... params) {
			int ret = jni.sendVideoStop();
			if(ret >= 0){
				flag = true;
				Remote.videoStartFlag = "0";
				Remote.isAdd = true;
				mChronometer.stop();
				cameraButton.setClickable( true );
				if(Dashboard.ionTabcontextList.size()>0){
					Dashboard.ionTabcontextList.get(0).handler.sendEmptyMessage( 2 );
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if( flag ){
				mChronometer.setVisibility( View.GONE );
				videoStop.setVisibility( View.GONE );
				videoStart.setVisibility( View.VISIBLE );
			}
			removeDialog( DIALOG_PROGRESS );
		}
	}
	
	/**
	 * Sends a 6-byte command to the camera and returns its 5-byte reply as hex strings.
	 */
	private String[] connectionIONUVC(Socket socket,int type){
		String[] hexString = null;
		try {
			DataOutputStream out = new DataOutputStream(	new BufferedOutputStream( socket.getOutputStream() ) );
			if ( socket.isConnected() ) {
				if (!socket.isOutputShutdown()) {
					out.writeByte( 0x5A );
					out.writeByte( 6 );
					out.writeByte( 0 );
					out.writeByte( 0 );
					out.writeByte( 0 );
					out.writeByte( type );
					out.flush();
				}
				Thread.sleep(100);
				DataInputStream input   
                	= new DataInputStream(socket.getInputStream());
				byte[] buffer = new byte[5];
				input.read(buffer);
				hexString = bytes2HexString( buffer );
				// Closing these socket streams also closes the socket itself, which is why the
				// callers' own close in finally only runs on an already-closed socket.
				out.close();
				input.close();
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return hexString;
	}
	/**
	 * Same 6-byte frame as connectionIONUVC, written unbuffered with no pause before the read. The
	 * read blocks until the camera answers, because no read timeout is set on the socket. Only an
	 * IOException is caught, and it gives a null result.
	 */
	private String[] remoteUvcDebug(Socket socket, int type ){
		String[] hexString = null;
		try {
			DataOutputStream out = new DataOutputStream(
					socket.getOutputStream());
			if (socket.isConnected()) {
				if (!socket.isOutputShutdown()) {
					out.writeByte(0x5A);
					out.writeByte(6);
					out.writeByte(0);
					out.writeByte(0);
					out.writeByte(0);
					out.writeByte(type);
				}
				DataInputStream input   
                	= new DataInputStream(socket.getInputStream());
				byte[] buffer = new byte[5];
				input.read(buffer);
				hexString = bytes2HexString( buffer );
				out.close();
				input.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return hexString;
	}
    @Override
    protected void onResume() {
	super.onResume();
	if ( Remote.modelFlag.equals("1") && Remote.videoStartFlag.equals("1") ){
			
	}else{	
		if ( ION.version > 9 && ION.version != 15 && ION.hostFlag > 0 ){
			if( Dashboard.supportSettingInfo != null && Dashboard.supportSettingInfo.getStatus().contains("Real_Time") ){
				int intMode = jni.getActionIntMode();
				// Interface mode 3 leaves the current screen as it is. Only the camera names
				// tested below read the camera mode, so for all other cameras model keeps its
				// earlier value, 0 by default.
				if( intMode != 3 ){
					if(Const.batteryName.equals("iON Adventure")||Const.batteryName.toLowerCase().trim().contains("3cg")){
						WiFiJNI jni = new WiFiJNI();
						model = jni.getActionCameraMode();
					}
					if (model == 1) {
						// The car_stream layout is bound only once, while mSurfaceView is still
						// null; later resumes in mode 1 reuse the views already set.
						if(mSurfaceView==null){
							setContentView(R.layout.car_stream);
							cameraPhotoControls = ( RelativeLayout ) findViewById( R.id.camera_photo_controls );
							takPhoto = ( Button ) findViewById( R.id.action );
							car_remote_start = ( ImageView ) findViewById( R.id.car_remote_start );
							car_remote_start.setOnClickListener( new OnClickListener() {
								@Override
								public void onClick(View v) {
									v.setClickable(false); 
									new ConnectStreamTask(model).execute(new Void[] { null, null, null });					
									v.setClickable(true);				
								}
							} );
							first_view = ( ImageView ) findViewById( R.id.first_view );
							mSurfaceView = ( MySurfaceView ) findViewById( R.id.mSurfaceView );
							// The live view keeps a 432:240 shape across the full screen width.
							// Example: width 1080 gives 1080 × 240 / 432 = 600 px high.
							RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams( GlobalVariables.width, GlobalVariables.width*240/432 );
							mSurfaceView.setLayoutParams( param );
							close_layout = ( RelativeLayout ) findViewById( R.id.close_layout );
							cameraPhotoSettingLayout = (LinearLayout) findViewById(R.id.camera_photo_widgets);
						}
					}else{
						setContentView(R.layout.dv_stream);
						cameraVideoSettingLayout = (LinearLayout) findViewById(R.id.camera_video_widgets);
						cameraPhotoControls = ( RelativeLayout ) findViewById( R.id.camera_photo_controls );
						cameraVideoControls = ( RelativeLayout ) findViewById( R.id.camera_video_controls );
						cameraButton = ( Button ) findViewById( R.id.btn_play_camera );
						videoButton = ( Button ) findViewById( R.id.btn_play_video );
						videoStart = ( Button ) findViewById( R.id.start );
						videoStop = ( Button ) findViewById( R.id.stop );	
						takPhoto = ( Button ) findViewById( R.id.action );

						video_layout = ( RelativeLayout ) findViewById( R.id.video_layout );
						close_layout = ( RelativeLayout ) findViewById( R.id.close_layout );
						video_tv = ( TextView ) findViewById( R.id.video_tv );
						cameraImageButton = ( ImageView ) findViewById( R.id.remote_start );
						tvAvailRecord = (TextView) findViewById( R.id.tv_avail_record );
						mSurfaceView = ( MySurfaceView ) findViewById( R.id.mSurfaceView );
						RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams( GlobalVariables.width, GlobalVariables.width*240/432 );
						mSurfaceView.setLayoutParams( param );
						cameraPhotoSettingLayout = (LinearLayout) findViewById(R.id.camera_photo_widgets);
						// The dv_stream layout is rebuilt on every resume, so init() must run
						// again to attach listeners to the new views before the tab state is
						// restored from mode.
						init();
						if (mode == 1) {
							cameraButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.togglebu_remote_1b));
							videoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.togglebu_remote_2a));
							cameraButton.setClickable(false);
							cameraPhotoControls.setVisibility(View.VISIBLE);
							cameraVideoControls.setVisibility(View.GONE);
							videoButton.setClickable(true);
							videoStop.setVisibility(View.GONE);
							videoStart.setVisibility(View.GONE);
							takPhoto.setVisibility(View.VISIBLE);
						} else {
							cameraButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.togglebu_remote_1a));
							videoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.togglebu_remote_2b));
							mode = 2;
							cameraPhotoControls.setVisibility(View.GONE);
							cameraVideoControls.setVisibility(View.VISIBLE);
							videoButton.setClickable(false);
							cameraButton.setClickable(true);
							videoStop.setVisibility(View.GONE);
							videoStart.setVisibility(View.VISIBLE);
							takPhoto.setVisibility(View.GONE);
						}
					}					
				}
			}else{
				// Missing settings or a status without "Real_Time" means no live view is possible,
				// so only the host failure layout is shown.
				setContentView(R.layout.host_connect_fail);
			}
		}else{
			Activity activity = ActivityManager.getActivity("RemoteActivity");
			if(activity!=null){
				((RemoteActivity)activity).refreshHandler.sendEmptyMessage( 16 );				
			}
			// This local model shadows the field and is read over SPI for the car-capable camera
			// names only; a ConnectException leaves it 0, which selects the normal screen.
			int model = 0;
			if( Const.batteryName.equals("iON Adventure") || Const.batteryName.toLowerCase().trim().contains("3cg") ){
				try {
					model = IonUtil.spi3CGModel();
				} catch (ConnectException e) {
					e.printStackTrace();
				}
			}
			if ( model == 1 ){
				setContentView(R.layout.car_model);
			}else{
				if(Dashboard.ionTabcontextList.size()>0){
					Dashboard.ionTabcontextList.get(0).handler.sendEmptyMessage(3);
				}
				if (ION.isConnectionWifi && ION.isConnectionIONCamera) {
					// A resume right after the screen was turned off only clears that flag and
					// keeps the current screen.
					if( Remote.remoteScreenOFF ){
						Remote.remoteScreenOFF = false;
					}else if( ( Const.remote_ssid !=null && !Const.remote_ssid.equals("") ) || ION.version > 0 ){
						if( Remote.modelFlag.equals("1") && Remote.videoStartFlag.equals("1") ){							
						}else{
							// For version 15 the high-frame-rate and non-single photo flags are
							// refreshed from the cached settings before the screen is rebuilt. The
							// resolution and mode strings must be non-null here.
							if(ION.version == 15){
								String temp = Dashboard.settingInfo.getVideoHdResolution();
								if( temp.toLowerCase().contains("p60") || temp.toLowerCase().contains("p120") ){
									hdFlag = true;
								}else{
									hdFlag = false;
								}
								temp = Dashboard.settingInfo.getVideoFhdResolution();
								if( temp.toLowerCase().contains("p60") ){
									fhdFlag = true;
								}else{
									fhdFlag = false;
								}
								temp = Dashboard.settingInfo.getPhotoMode();
								if( !temp.toLowerCase().equals("single") ){
									photoFlag = true;
								}else{
									photoFlag = false;
								}
							}
							refreshView();
						}
					}else{
						setContentView(R.layout.connect_fail);
						TextView tvConnection = (TextView)findViewById(R.id.tv_connection_state);
						ColorStateList cs2 = getBaseContext().getResources().getColorStateList(android.R.color.black);
						tvConnection.setTextColor(cs2);
						tvConnection.setText("Please connect to iON Camera");
						showSettingDialog();
					}
				} else {
					setContentView(R.layout.connect_fail);
					TextView tvConnection = (TextView)findViewById(R.id.tv_connection_state);
					if(ION.isConnectionWifi){
				    	if(!ION.isConnectionIONCamera){
							tvConnection.setText("Please connect to iON Camera");
						}else{
							tvConnection.setText("Please connect to iON Camera");
						}
					}else{
						tvConnection.setText("No Wi-Fi connection");
				    }
					// Offline with a saved camera SSID visible in the scan: CameraWifiChangeTask
					// reconnects to it automatically. Otherwise the setup dialog opens, unless the
					// user has just cancelled it.
					if( Const.remote_ssid !=null && !Const.remote_ssid.equals("") ){
						WifiUtil util = new WifiUtil( context );
						boolean flag = util.checkWifiSSID( Const.remote_ssid );
						if( flag ){
							new CameraWifiChangeTask( this,"RemoteActivity" ).execute(new Void[] { null, null, null });
						}else{
							if( connectWiFiCancelFlag )
								connectWiFiCancelFlag = false;
							else
								showSettingDialog();
						}
					}else{
						if( connectWiFiCancelFlag )
							connectWiFiCancelFlag = false;
						else
							showSettingDialog();
					}
				}
			}				
		}
	}	
    }
    
    /**
     * Runs on the caller's thread, including the UI thread from onClick: a 200 ms pause, then
     * command 18 over port 6667. The recording state is reset afterwards whatever the reply, so
     * the returned text is only for the toast; "" means no error message.
     */
    private String videoEndV8(){
    	String info = "";
    	Socket socket = null;
		try{
			Thread.sleep( 200 );
			socket = new Socket();
			SocketAddress remoteAddr = new InetSocketAddress(ConnectState.hostName, 6667);
			socket.connect(remoteAddr, 20000);   
			firstEnd = false;
			Dashboard.ionTabcontextList.get(0).handler.sendEmptyMessage( 2 );
			String[] hexString = connectionIONUVC(socket,18);
			int length= hexString == null ? 0 : hexString.length;
			if(length>0 && length ==5)	{
				if(hexString[0].toLowerCase().equals("e1")){
					String result = hexString[4];
					if (result.equals("80")) {
						info = IonContext.remote_error;
					}else if(result.equals("81")){
						info = IonContext.remote_card_full;								
					}else if(result.equals("82")){
						info = IonContext.remote_no_card;
					}else if(result.equals("83")){
						info = IonContext.remote_card_error;
					}else{
						System.out.println("结束摄影");
					}
				}else{
					info = "Loading…. Please Wait";
				}
			}else{
				info = "Connection failed";
			}
		}catch (InterruptedException e) {
			e.printStackTrace();
		}catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(socket!=null){
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}	
		Remote.videoStartFlag = "0";
		mChronometer.stop();
		mChronometer.setVisibility( View.GONE );
		videoSuccess = true;
		firstStart = true;
		Remote.isAdd = true;
		return info;
    }
    /**
     * Success bookkeeping shared by the version 15 and host start paths; the caller has already
     * checked the JNI return code.
     */
    private void videoStartV10(){
		firstStart = false;
		videoSuccess = false;
		Remote.stop = 2;
		chronometerInit();
		Remote.videoStartFlag = "1";
		if(Dashboard.ionTabcontextList.size()>0){
			Message m = new Message();
			m.what = 1;
			Dashboard.ionTabcontextList.get(0).handler.sendMessage( m );
		}
    }
    /**
     * The start button is shown here, but hiding the stop button is left to the caller in onClick.
     */
    private void videoEndV10(){
		Remote.videoStartFlag = "0";
		mChronometer.stop();
		mChronometer.setVisibility( View.GONE );
		videoSuccess = true;
		Remote.isAdd = true;
		videoStart.setVisibility( View.VISIBLE );
    }
    /**
     * Sends command 17 on the caller's thread after a 200 ms pause. A success reply starts the
     * chronometer at once; one second later a background thread notifies Dashboard with message 1
     * and sets firstEnd.
     */
    private String videoStartV8(){
    	String info = "";
		Socket socket = null;
		try{
			Thread.sleep( 200 );
			socket = new Socket();
			SocketAddress remoteAddr = new InetSocketAddress( ConnectState.hostName, 6667 );
			socket.connect( remoteAddr, 20000 );
			String[] hexString = connectionIONUVC(socket,17);
			if(hexString!=null){	
				int length= hexString.length;
				if(length>0 && length ==5)	{
					if(hexString[0].toLowerCase().equals("e1")){
						String result = hexString[4];
						if (result.equals("80")) {
							info = IonContext.remote_error;
						}else if(result.equals("81")){
							info = IonContext.remote_card_full;								
						}else if(result.equals("82")){
							info = IonContext.remote_no_card;
						}else if(result.equals("83")){
							info = IonContext.remote_card_error;
						}else{
							Remote.stop = 2;
							chronometerInit();
							Remote.videoStartFlag = "1";
							new Thread( new Runnable() {									
								@Override
								public void run() {
									try {
										Thread.sleep(1000);
										Dashboard.ionTabcontextList.get(0).handler.sendEmptyMessage(1);
										firstEnd = true;
									} catch ( InterruptedException e ) {
										e.printStackTrace();
									}															
								}
							}).start();
						}
					}else{
						info = "Loading…. Please Wait";
					}
				}else{
					info = "Connection failed";
				}						
			}			
		}catch( InterruptedException e ){						
			e.printStackTrace();
		}catch ( UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(socket!=null){
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return info;
    }
    
	/**
	 * Refuses a click that comes less than 3000 ms after the previous one, and records the time
	 * even when refusing. Example: taps at 0, 2000 and 4500 ms are refused at 2000 (2000 ms gap)
	 * and again at 4500 (2500 ms since the refused tap).
	 */
	public static boolean isFastDoubleClick() {
	    boolean flag = false;
	    long time = System.currentTimeMillis();   
	    if ( time - lastClickTime < 3000) {
	    	Log.e("time - lastClickTime===", ( time - lastClickTime ) + "" );
	    	flag = true;
	    }
	    lastClickTime = time;   
	    return flag;   
	}
	
	public void closeDialog(){
		if(closeDialog!=null){
			try {
				// let the dialog close again before dismissing it
				Field field1 = closeDialog.getClass( ).getSuperclass( ).getDeclaredField( "mShowing" );
				field1.setAccessible( true );
				field1.set( closeDialog, true );	
				closeDialog.dismiss();
				closeDialog = null;
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Takes a photo by the route that matches the version, then brings the preview back. info ends
	 * up as "Photo captured", an error text, or "" (for an SPI error code outside 128 to 131, or
	 * an exception). camera_size receives the remaining count when the route reports one.
	 */
	public class CameraInfoTask extends AsyncTask<Void, Void, Void> {
		Socket socket = null;
		String info = "";
		boolean flag = true;
		@Override
		protected void onPreExecute() {
			showDialog( DIALOG_PROGRESS );
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				videoSuccess = false;
				Remote.stop = 2;
					// Version 15 uses 0 for success and 1/2/3 for the errors, while the host path
					// uses 0 or more for success and -2/-3/-4 for the errors, matching the video
					// start codes.
					if (ION.version > 9) {
						if (ION.version == 15) {
							WiFiJNI jni = new WiFiJNI();
							int temp = jni.sendCameraShot();
							if (temp == 0) {
								info = "Photo captured";
								Remote.isAdd = true;
								Remote.camera_size = jni.getActionFreeCount();
							} else {
								if (temp == 1) {
									info = IonContext.remote_card_full;
								} else if (temp == 2) {
									info = IonContext.remote_no_card;
								} else if (temp == 3) {
									info = IonContext.remote_card_error;
								} else {
									info = IonContext.remote_error;
								}
							}
						}else if (ION.hostFlag > 0) {
							WiFiJNI jni = new WiFiJNI();
							int temp = jni.sendCameraShot();
							if (temp >= 0) {
								info = "Photo captured";
								Remote.isAdd = true;
								Remote.camera_size = jni.getActionFreeCount();
							} else {
								if (temp == -2) {
									info = IonContext.remote_card_full;
								} else if (temp == -3) {
									info = IonContext.remote_no_card;
								} else if (temp == -4) {
									info = IonContext.remote_card_error;
								} else {
									info = IonContext.remote_error;
								}
							}
						} else {
							IonUtil util = new IonUtil();
							int[] result = util.cameraShotSPI();
							// The SPI result is a pair: result[0] 1 means success, with the
							// remaining count in result[1]; result[0] 0 means an error code from
							// 128 to 131 in result[1].
							if (result[0] == 0) {
								int temp = result[1];
								if (temp == 128) {
									info = IonContext.remote_error;
								} else if (temp == 129) {
									info = IonContext.remote_card_full;
								} else if (temp == 130) {
									info = IonContext.remote_no_card;
								} else if (temp == 131) {
									info = IonContext.remote_card_error;
								}
							} else if (result[0] == 1) {				
								Remote.camera_size = result[1];
								info = "Photo captured";
								Remote.isAdd = true;
							}
						}
					} else if (ION.version == 9) {
						IonUtil util = new IonUtil();
						int[] result = util.cameraShotSPI();
						if (result[0] == 0) {
							int temp = result[1];
							if (temp == 128) {
								info = IonContext.remote_error;
							} else if (temp == 129) {
								info = IonContext.remote_card_full;
							} else if (temp == 130) {
								info = IonContext.remote_no_card;
							} else if (temp == 131) {
								info = IonContext.remote_card_error;
							}
						} else if (result[0] == 1) {				
							Remote.camera_size = result[1];
							info = "Photo captured";
							Remote.isAdd = true;
						}
					} else {
						socket = new Socket();
						SocketAddress remoteAddr = new InetSocketAddress(ConnectState.hostName, 6667);
						socket.connect(remoteAddr, 20000);
						String[] hexString = connectionIONUVC(socket,19);
						if (hexString != null) {
							int length = hexString.length;
							if (length > 0 && length == 5) {
								if (hexString[0].toLowerCase().equals("e1")) {
									String result = hexString[4];
									if (result.equals("80")) {
										info = IonContext.remote_error;
									} else if (result.equals("81")) {
										info = IonContext.remote_card_full;
									} else if (result.equals("82")) {
										info = IonContext.remote_no_card;
									} else if (result.equals("83")) {
										info = IonContext.remote_card_error;
									} else {
										// bytes 1-4 hold the remaining photo count
										int temp;
										// The four bytes after the status header form a big-endian
										// number. Example: a reply e1 00 00 01 2c gives 0x0000012c
										// = 300 photos left.
										temp = (Integer.parseInt(hexString[1], 16) << 24 | 
												Integer.parseInt(hexString[2], 16) << 16
												| Integer.parseInt(hexString[3],16) << 8 | Integer.parseInt(hexString[4], 16));
										Remote.camera_size = temp;
										info = "Photo captured";
										Remote.isAdd = true;
									}
								} else {
									info = "Unknown error";
								}
							}else{
								info = "Connection failed";
							} 
						} else {
							info = "Remote network error";
						}
					}
			}catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					if(socket!=null){
						socket.close();
						socket = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// One second after the shot, UVC is reopened: for camera names containing "game" on
			// versions above 9, the USB side is restarted and given 3 s, then openUVCV8 is tried.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			flag = false;
			if( Utils.checkOpenUvc() ){
				flag = true;
			}else{	
				if(Const.batteryName.contains("game") && ION.version > 9 && !flag){
					IonUtil util = new IonUtil();
					util.reStartUSB();
					try {
						Thread.sleep( 3000 );
					} catch ( InterruptedException e ) {
						e.printStackTrace();
					}
				}
				flag = openUVCV8();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			removeDialog( DIALOG_PROGRESS );
			action.setClickable(true);
			if(flag){
				Remote.usbStart = false;
				Remote.cameraRestart = false;
				if( Remote.camera_size > 0 && Remote.modelFlag.equals("0") ){
					camera_size.setText( Remote.camera_size+"" );
					camera_size.setVisibility( View.VISIBLE );
				}else{
					camera_size.setVisibility( View.GONE );
				}
				streamHandler.post( streamThread );
			}else{
				video_layout.setVisibility( View.GONE );
				close_layout.setVisibility( View.VISIBLE );
				cameraImageButton.setClickable( true );
			}
			// Success is only toasted, with ion3_msg appended on version 15 when photoFlag is set.
			// Any other non-empty text goes through message 20, which also closes the preview.
			if ( !info.equals("") ){
				if((ION.version == 15) && photoFlag && info.equals("Photo captured")){
					Toast toast = Toast.makeText( getApplicationContext() , info + "\n" + IonContext.ion3_msg, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM, 0, 0);
					toast.show();
				}else if( info.equals("Photo captured") ){
					Toast toast = Toast.makeText( getApplicationContext() , info, Toast.LENGTH_LONG );
					toast.setGravity(Gravity.BOTTOM, 0, 0);
					toast.show();
				}else{
					Message msg = new Message();
					msg.what = 20;
					msg.obj = info;
					refreshHandler.sendMessage( msg );
				}
			}
		}
	}

	/**
	 * Starts the live stream. status is 1 only when built by the car_stream button with camera
	 * mode 1, and it changes both the success handling and whether a failed start is retried.
	 */
	public class ConnectStreamTask extends AsyncTask<Void, Void, Void> {
		private int streamStatus = 0;
		private boolean startFlag = false;
		private int livestreamError = -1;
		private int status;
		
		public ConnectStreamTask() {
			super();
		}

		public ConnectStreamTask(int model) {
			status = model;
		}

		@Override
		protected void onPreExecute() {
			showDialog( DIALOG_PROGRESS );
		}
		@Override
		protected Void doInBackground(Void... params) {
			// startFlag is set before requestRealtimeStream is called, so the 20 ms wait below
			// ends once the LiveStream object is ready, not when the request returns. A LiveStream
			// created here is kept in actionPlus for later starts.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(actionPlus==null)
						actionPlus = new LiveStream();
					if(actionPlus.getmSurfaceView() == null)
						actionPlus.setmSurfaceView( mSurfaceView );
					startFlag = true;
					actionPlus.requestRealtimeStream();
				}
			}).start();
			while( !startFlag ){
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			livestreamError = jni.startRealtimeStream();
			// Remote.uvc becomes 1 (live stream in use) when the camera reports interface mode 3
			// or when this is the car screen.
			if(jni.getActionIntMode() == 3 || status == 1)
				Remote.uvc = 1;
			// wait up to 10 seconds for ffmpeg to start
			int countSize = 0;
			// The wait allows 500 checks 20 ms apart, 10 s at most, while isFfmpegRunning stays 0.
			// A result of -1 ends it early.
			while( LiveStream.isFfmpegRunning() == 0 && countSize < 500 ){
				try {
					Thread.sleep( 20 );
					countSize ++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			int ffmpegStatus = LiveStream.isFfmpegRunning();
			if( ffmpegStatus == 1 ){
				streamStatus = 1;
				// Once ffmpeg runs, streamIsRun is posted one second later to watch for the stream
				// stopping.
				liveStreamHandler.postDelayed( streamIsRun, 1000 );
			}else{
				// The normal screen gets one more startRealtimeStream, and its code replaces the
				// first one for the error toast in onPostExecute.
				if(status != 1){
					livestreamError = jni.startRealtimeStream();
					if( livestreamError != 0){
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			removeDialog(DIALOG_PROGRESS);
			// The car screen only distinguishes success, which hides the closed layout and starts
			// the blinking REC indicator, from failure. The normal screen maps codes 1, 2 and 3 to
			// card messages and everything else to uvc_open_failed.
			if( status == 1 ){
				if( streamStatus < 1 ){
					Toast.makeText( context, "Failed to get live streaming!", Toast.LENGTH_LONG ).show();					
				}else{		
					if(close_layout!=null){
						close_layout.setVisibility( View.GONE );
					}
					recHandler.post( recThread );
				}
			}else{
				if( streamStatus == 1){
					Remote.uvc = 1;
					if(close_layout!=null){
						close_layout.setVisibility( View.GONE );
					}
					if(video_layout!=null){
						video_layout.setVisibility( View.VISIBLE );
					}	
				} else if (livestreamError == 1) {
					Toast.makeText(context,IonContext.remote_card_full,Toast.LENGTH_LONG).show();
				} else if(livestreamError == 2){
					Toast.makeText( context,IonContext.remote_no_card,Toast.LENGTH_LONG ).show();
				}else if(livestreamError == 3){
					Toast.makeText( context, IonContext.remote_card_error, Toast.LENGTH_LONG ).show();
				}else{
					Toast.makeText( context, IonContext.uvc_open_failed, Toast.LENGTH_LONG ).show();
				}
			}
		}
	}

	public Handler recHandler = new Handler();
	private boolean recFlag = false;
	// blinks the recording indicator every 500 ms
	public Runnable recThread = new Runnable() {
		@Override
		public void run() {
			if (ION.isConnectionIONCamera) {
				recHandler.postDelayed( this, 500 );
				recFlag = recFlag?false:true;
				first_view.setBackgroundResource(recFlag?R.drawable.rec_r:R.drawable.rec_g);
			} else {
				recHandler.removeCallbacks( this );
				recFlag = false;
			}
		}
	};
	
	/**
	 * Read by ConfigTask on its background thread, so they must stay bound to the dialog that
	 * started it.
	 */
	private Spinner configSsid;
	private EditText configPwd;
	/**
	 * Lets the user choose the camera network and enter its password. If Wi-Fi reports no SSID, it
	 * is switched on and the calling thread sleeps 3 s before scanning. The spinner preselects the
	 * first scanned SSID equal to Const.remote_ssid.
	 */
	private void showSettingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Config iON Wi-Fi");
		LinearLayout settingForm = (LinearLayout) getLayoutInflater().inflate(R.layout.wifisetting_login, null);
		configSsid = (Spinner) settingForm.findViewById( R.id.ssid );
		WifiUtil wifiUtil = new WifiUtil(this);
		ArrayList<String> list = new ArrayList<String>();
		int position=-1;
		if(wifiUtil.getSSID()==null){
			wifiUtil.OpenWifi();
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		wifiUtil.StartScan();
		List<ScanResult> wifiList = wifiUtil.GetWifiList();
		for(int i=0; i<wifiList.size(); i++){
			ScanResult scanResult=wifiList.get(i);
			String ssid=scanResult.SSID;
			list.add( ssid );			
			if(position==-1 ){
				if(ssid != null && ssid.equals( Const.remote_ssid )){
					position=i;
				}
			}
		}
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		configSsid.setAdapter(adapter);
		if(position>-1){
			configSsid.setSelection(position);
		}
		configSsid.setOnItemSelectedListener(new OnItemSelectedListener() {		
			@Override
			public void onItemSelected(AdapterView arg0, View arg1, int arg2,	long arg3) {	
			}
			@Override
			public void onNothingSelected(AdapterView arg0) {		
			}
		});
		configSsid.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		configSsid.setOnFocusChangeListener(new OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				v.setVisibility( View.VISIBLE );
			}
		});
		configPwd = ( EditText ) settingForm.findViewById( R.id.password );
		builder.setView(settingForm);
		builder.setPositiveButton( "Connect", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// closeDialog keeps this dialog so ConfigTask can dismiss it after a successful
				// connection, and so refreshHandler case 18 leaves the screen alone meanwhile.
				closeDialog = dialog;				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(configPwd.getWindowToken(), 0);
			    try {
			    	// keep the dialog open while connecting
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty or blank password only shows a toast, and the dialog stays open. With
				// no SSID selected, nothing happens at all.
				if( configPwd.getText().toString().trim().equals( "" ) ){
					Toast.makeText( context, IonContext.wifi_pwd__not_setting, 10 ).show();
				}else if( configSsid.getSelectedItem() != null ){
					new ConfigTask().execute(new Void[] { null, null, null });
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// mShowing is set back to true so this button's automatic dismissal really closes
				// a dialog that an earlier Connect press marked as hidden. The flag stops the next
				// onResume from reopening it, and the user is sent to IONTabActivity with the
				// dashboard tag.
				connectWiFiCancelFlag = true;
				try {
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			      
				ION.tag_activity = ION.TAG_DASHBOARD;
				Intent intent = new Intent( RemoteActivity.this, IONTabActivity.class );				 
				intent.setAction("android.intent.action.VIEW");
				RemoteActivity.this.startActivity( intent );
			}
		});
		AlertDialog log_alert = builder.create();
		log_alert.show();
	}
	
	
	/**
	 * Runs chap off the UI thread. On a camera connection it starts the application's battery
	 * polling once, closes the Wi-Fi dialog and calls onResume() directly to rebuild the screen.
	 * On failure the dialog stays up.
	 */
	public class ConfigTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			showDialog( DIALOG_PROGRESS );
		}
		@Override
		protected Void doInBackground(Void... params) {
			chap( configSsid.getSelectedItem().toString(), configPwd.getText().toString() );
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			removeDialog( DIALOG_PROGRESS );

			if( ION.isConnectionIONCamera ){
				if( !application.batteryRunFlag ){
					application.batteryRunFlag = true;
					application.batteryHandler.post(application.batteryThread);
				}
				closeDialog();
				onResume();
			}
		}
	}
	
	/**
	 * Blocks the calling thread while connecting. Success sets the Wi-Fi flag; if the version is
	 * still -1 (unknown) it is fetched, and the camera flag becomes true only once a version of 0
	 * or more is known. Failure restarts Wi-Fi and retries once if the SSID is visible; otherwise
	 * the Wi-Fi flag is taken from whether any SSID is current, and the camera flag is cleared.
	 */
	private void chap( String NetSsid, String NetPass ){
		WifiUtil wifi = new WifiUtil( this );
		boolean flag = wifi.connectWifi( this, NetSsid, NetPass, null );
		if(flag){
			ION.isConnectionWifi = true;
			IonUtil util = new IonUtil();
			if(ION.version == -1){				
				try {
					util.getVersion();
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
				}
			}
			if(ION.version>-1){
				ION.isConnectionIONCamera = true;
			} else{	
				ION.isConnectionIONCamera = false;
			}
		}else{
			// retry once after restarting Wi-Fi
			wifi.closeWifi();
			wifi.openWifi();
			boolean flagSSID = wifi.checkWifiSSID( NetSsid );
			if( flagSSID ){
				flag = wifi.connectWifi( this, NetSsid, NetPass, null );
				if ( flag ) {
					ION.isConnectionWifi = true;
					IonUtil util = new IonUtil();
					if( ION.version == -1 ){
						try {
							util.getVersion();
						} catch (SocketTimeoutException e) {
							e.printStackTrace();
						}
					}
					if( ION.version > -1 ) {
						ION.isConnectionIONCamera = true;
					} else{	
						ION.isConnectionIONCamera = false;
					}
				} else {
					wifi = new WifiUtil( this );
					Dashboard.currentSSID = wifi.getSSID();
					if( Dashboard.currentSSID != null && !Dashboard.currentSSID.equals("") ){
						ION.isConnectionWifi = true;
					} else {
						ION.isConnectionWifi = false;
					}
					ION.isConnectionIONCamera = false;		
				}
			} else {
				wifi = new WifiUtil( this );
				Dashboard.currentSSID = wifi.getSSID();
				if( Dashboard.currentSSID != null && !Dashboard.currentSSID.equals("") ){
					ION.isConnectionWifi = true;
				} else {
					ION.isConnectionWifi = false;
				}
				ION.isConnectionIONCamera = false;
			}
		}
		if ( ION.isConnectionIONCamera && ION.isConnectionWifi ) {
			// With both flags set, the SSID and password are kept in the "wifi1" preferences and
			// in Const, so onResume and WifiChangeTask can reconnect later.
			SharedPreferences sharedPrefrences 					= getSharedPreferences("wifi1", MODE_PRIVATE);
			SharedPreferences.Editor editor 					= sharedPrefrences.edit();
			editor.putString("remote_ssid" , NetSsid );
			editor.putString("remote_pwd" , NetPass );
			editor.commit();
			Const.remote_ssid = NetSsid;
			Const.remote_pwd = NetPass;
			// Device info loading follows the same version split as the rest of the screen:
			// version 15 or a host uses the V10 reader, other versions above 9 and version 9 use
			// V9, and older versions use V8.
			if ( ION.version > 9 ) {
				if( ION.version == 15 ){
					WiFiOldOrNew.getInfoWithV10();
				}else if ( ION.hostFlag > 0 ) {
					WiFiOldOrNew.getInfoWithV10();
				} else{
					WiFiOldOrNew.getInfoWithV9();
				}
			} else if ( ION.version == 9 ) {
				WiFiOldOrNew.getInfoWithV9();
			} else {
				WiFiOldOrNew.getInfoWithV8();
			}			
			// ION is torn down and re-initialised with its temporary download folder emptied, and
			// the adapter type is reset to car or dv from the camera name along with its sync
			// state, so the new camera is synced from scratch.
			if ( ION.version > -1 ) {	
				ION.destroyION();
				IonUtil util = new IonUtil();
				util.deleteDirectory("/mnt/sdcard/iON/ftptmp/");
				ION.initION();
			}
			if ( Const.batteryName.equals("iON Adventure")
					|| Const.batteryName.toLowerCase().trim().contains("3cg") ) {
				ION.adapterType = "car";
				ION.isCarSynandInited = Const.SYNANDINITED_DEFAULT;
			} else {
				ION.adapterType = "dv";
				ION.isSynandInited = Const.SYNANDINITED_DEFAULT;
			}
			ActivityManager.getScreenManager();
			Activity acitivity = ActivityManager.getActivity("DashboardActivity");
			if( acitivity != null ){
				if( Dashboard.downFlag ){
					((DashboardActivity)acitivity).popHandler.sendEmptyMessage( 2 );
				}
			}
		}
	}
	
	/**
	 * which 1 stops the car download and 2 the dv download; any other value, or an adapter not in
	 * the INIT state, does nothing. It asks the FTP side to stop, polls up to 10 times 100 ms
	 * apart (about 1 s) for it to report stopped, then resets both flags to default whether it
	 * stopped or not.
	 */
	public void sendStopDownCommend( int which ){
		int count = 0;
		switch ( which ) {
			case 1:
				if ( ION.isCarSynandInited == Const.SYNANDINITED_INIT.intValue() ) {
					Const.sent_car_down = Const.DOWN_STOP;
					while ( count < 10 &&  Const.ftp_car_downing != Const.FTP_DOWN_STOP.intValue() ) {
						try {
							Thread.sleep(100);
							count += 1;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					Const.sent_car_down = Const.DOWN_DEFAULT;
					Const.ftp_car_downing = Const.FTP_DOWN_DEFAULT;
				}
				break;
			case 2:
				if ( ION.isSynandInited == Const.SYNANDINITED_INIT.intValue() ) {
					Const.sent_ion_down = Const.DOWN_STOP;
					while ( count < 10 && Const.ftp_ion_downing != Const.FTP_DOWN_STOP.intValue() ) {
						try {
							Thread.sleep(100);
							count += 1;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					Const.sent_ion_down = Const.DOWN_DEFAULT;
					Const.ftp_ion_downing = Const.FTP_DOWN_DEFAULT;
				}
				break;
		}
	}

	/**
	 * Reconnects to the saved camera network on a background thread. Both connection flags end up
	 * true only if the current SSID equals Const.remote_ssid, so that field must be non-null.
	 */
	public class WifiChangeTask extends AsyncTask<Void, Void, Void> {
		String ssid = "";
		@Override
		protected void onPreExecute() {
			showDialog( DIALOG_PROGRESS );
		}
		@Override
		protected Void doInBackground(Void... params) {
			WifiUtil wifiUtil = new WifiUtil( RemoteActivity.this );
			boolean wifiEnabled = wifiUtil.OpenWifi();
			if( wifiEnabled ){
				boolean flag = wifiUtil.conectionWifi( RemoteActivity.this, Const.remote_ssid, Const.remote_pwd );
				WifiUtil wifiUtil1 = new WifiUtil( RemoteActivity.this );
				ssid = wifiUtil1.getSSID();
				int count = 0;
				if( flag ){
					// wait up to about 10 seconds for the saved network
					while( !Const.remote_ssid.equals( ssid ) && count <= 10 ){
						count++;
						try {
							Thread.sleep( 1000 );
							wifiUtil1 = new WifiUtil( RemoteActivity.this );
							ssid = wifiUtil1.getSSID();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if( !Const.remote_ssid.equals( ssid ) ){
						boolean ssidFlag = wifiUtil1.checkWifiSSID( Const.remote_ssid );
						if( ssidFlag ){
							wifiUtil1.openWifiAgain();
							flag = wifiUtil1.conectionWifi( RemoteActivity.this, Const.remote_ssid, Const.remote_pwd );
							WifiUtil wifiUtil2 = new WifiUtil( RemoteActivity.this );
							ssid = wifiUtil2.getSSID();
							if( flag ){
								count = 0;
								while( !Const.remote_ssid.equals( ssid ) && count <= 10 ){
									count++;
									try {
										Thread.sleep( 1000 );
										WifiUtil wifiUtil3 = new WifiUtil( RemoteActivity.this );
										ssid = wifiUtil3.getSSID();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			}
			// If Wi-Fi could not be enabled, ssid keeps its initial value and nothing was
			// attempted; the flags are then decided by the same comparison.
			if( Const.remote_ssid.equals( ssid ) ){
				ION.isConnectionWifi = true;
				ION.isConnectionIONCamera = true;
			}else{
				ION.isConnectionWifi = false;
				ION.isConnectionIONCamera = false;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			removeDialog( DIALOG_PROGRESS );
		}
	}

}
