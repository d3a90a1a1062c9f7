/*
 * Builds a remote camera-settings screen at run time from two shared objects. A SupportSetting
 * supplies the allowed values for each setting, and Dashboard.settingInfo holds the current
 * values. Each add…RelativeLayout method adds a title and one button per allowed value, highlights
 * the current value, and wires click listeners that write the choice back into
 * Dashboard.settingInfo and repaint the row. MyHandler drives the flow. Messages 3 and 4 assemble
 * the rows once both data sets pass checkDataRight; otherwise a retry dialog appears. The OK
 * button sends the whole settings object to the camera on a worker thread and reports back through
 * messages 1 and 2. Some rows reach into other rows' button arrays and the shared flags, so
 * builders run in a fixed order and listeners read those arrays only when clicked.
 */
package com.melneto.ion.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.action.wifi.SupportSetting;
import com.action.wifi.WiFiJNI;
import com.melneto.ion.IONTabActivity;
import com.melneto.ion.R;
import com.melneto.ion.Setting;
import com.melneto.ion.asyntask.GetSettingTask;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.dashboard.ScrollViewCustom;
import com.melneto.ion.ion.ION;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.GlobalVariables;
import com.melneto.ion.utils.IonContext;

/**
 * Keeps every option list and its button array in fields, so click listeners, other rows and the
 * handlers can reach the buttons after the builders have returned. The fields context, support,
 * myHandler and the three section layouts are never assigned in this class. They must be set
 * before MyHandler receives message 3 or 4, or before the OK button is pressed.
 */
public class DynamicCreateSettingActivity extends Activity {
    /**
     * Used as the context for dialogs, intents and radio buttons, and cast to Activity in
     * MyHandler case 3 to install the page, so it has to be an Activity.
     */
    protected Context context;
    /**
     * Text colour for the highlighted button in every row. It is loaded in onCreate from
     * R.color.white, so no row can be built before onCreate has run.
     */
    protected ColorStateList csl;
    protected Resources resource;
    /**
     * Text colour for buttons that are not highlighted: the platform black. Every repaint pairs it
     * with csl, one colour per state.
     */
    protected ColorStateList cs2;
    /**
     * Receives the result of the OK button's worker thread as what 1 (success) or 2 (failure),
     * plus the layout-building messages 3 and 4.
     */
    protected MyHandler myHandler;
    protected SaveHandler saveHandler;
    /**
     * Source of the allowed values. MyHandler passes it to every builder, which reads its lists
     * such as getPhotoMode, getTvType or getAutoPowerDown.
     */
    protected SupportSetting support;
    /**
     * Both handlers make this button clickable again when a result message arrives. MyHandler
     * checks it for null first.
     */
    protected Button remote_set;
    /**
     * Target containers for message 4. car_setting gets HD resolution, car photo resolution, video
     * length and sensitivity. general_setting gets TV type, auto power-off, auto rotation and
     * date. dv_setting gets FHD resolution, photo resolution and photo mode.
     */
    protected LinearLayout general_setting;
    protected LinearLayout car_setting;
    protected LinearLayout dv_setting;
    protected String tvSystemValue;
    /**
     * Flags kept in step with the version-15 rows. photoFlag is set when the photo mode is not
     * single. fhdFlag is set when the FHD value contains p60. hdFlag is set when the HD value
     * contains p60 or p120. On a successful send, MyHandler appends IonContext.ion3_msg to the
     * toast if any of them is true.
     */
    private boolean photoFlag=false;
	private boolean fhdFlag=false;
	private boolean hdFlag=false;
    /**
     * Each option array pairs with the button array declared after it by index: button i shows
     * option i, and clicking it stores option i. Both arrays are replaced whenever the row is
     * rebuilt.
     */
    private String[] photoResolution=null;
    private Button[] photoResolutionButton=null;
    /**
     * Fixed to 2MP and 1MP by addCarRelativeLayout. Besides its own listener, the HD resolution
     * listener repaints these buttons when 1080P30 or 720P30 is chosen.
     */
    private String[] carPhotoResolution=null;
    private Button[] carPhotoResolutionButton=null;
    protected  RadioButton time_5s,time_10s,time_30s,time_60s;
    protected RadioGroup timeGroup;
    protected Button photo_mode_single,photo_mode_burst,photo_mode_time;
    /**
     * Code of the interval radio picked in the time-lapse dialog, or -1 if none has been picked.
     * From ION.version 9, codes 3 to 6 stand for 5s to 60s; before that, 2 to 5. Only the radio
     * listeners change it, so it keeps its value after a dialog closes.
     */
    protected int tempFortimeGroup=-1;
    private String[] photoMode=null;
    private Button[] photoModeButton=null;
	/**
	 * Option list from getTvSystem. The TV system listener stores the entry at the clicked
	 * position, so the button order follows this array.
	 */
	private String[] tvSystem=null;
	
	private String[] videoFhdResolution=null;
	private Button[] videoFhdResolutionButton=null;
	private Button[] tvSystemButton=null;
	
	private String[] videoHdResolution=null;
	private Button[] videoHdResolutionButton=null;
	private String[] tvType=null;
	
	/**
	 * Fixed to 3min and 5min by addVideoLengthRelativeLayout. The HD resolution listener also
	 * enables, disables and repaints these buttons.
	 */
	private String[] videoLength = null;
	private Button[] videoLengthButton = null;
	private String[] sensitivity = null;
	private Button[] sensitivityButton = null;
	private Button[] tvTypeButton=null;
	
	/**
	 * Raw values from getAutoPowerDown. A value of 0 is stored as 0; only its button label reads
	 * Off.
	 */
	private String[] autoPowerDown = null;
	private Button[] autoPowerDownButton = null;
	private String[] autoRotate = null;
	private Button[] autoRotateButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The colour lists are read once here. Every builder styles its buttons with csl and cs2,
        // so these must exist before MyHandler builds any row.
        resource = (Resources) getBaseContext().getResources();
        csl = (ColorStateList) resource.getColorStateList(R.color.white);
        cs2=(ColorStateList) resource.getColorStateList(android.R.color.black);
    }

    /**
     * Reports a save result carried as a string under the key flag in the message data. A flag of
     * 1 shows the success text, any other non-null flag the failure text, and a missing flag
     * IonContext.no_ion_wifi.
     */
    class SaveHandler extends Handler {
        public SaveHandler() {
            
        }
        /**
         * This constructor delivers messages on the given Looper's thread. The no-argument one
         * binds to the looper of the thread that creates the handler.
         */
        public SaveHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // getData creates an empty Bundle when the message has none, so it never returns null
            // here. A message sent without data reads a null flag and falls through to the
            // no_ion_wifi text.
            String settingFlag=msg.getData().getString("flag");
            String str=IonContext.no_ion_wifi;
            // The button is re-enabled before the toast in every case, so the user can always try
            // again after any outcome.
            remote_set.setClickable(true);
            if(settingFlag!=null){
                if(settingFlag.equals("1")){
                    str=IonContext.remote_setting_success;
                }else{
                    str=IonContext.remote_setting_failed;
                }
            }
            // The toast uses the application context and is centred on the screen; LENGTH_LONG
            // keeps the result text up longer than the default.
            Toast toast=Toast.makeText(getApplicationContext(), str,Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        };
    };

    /**
     * Adds the closing row with Back and OK. Back leaves the screen. OK sends all of
     * Dashboard.settingInfo in one call, so earlier rows only edit that shared object and nothing
     * reaches the camera until OK is pressed.
     */
    protected void addButtonRelativeLayout(final SupportSetting support,
            final LinearLayout layout) {
        LinearLayout relativeLayout = new LinearLayout(this);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(p);
        relativeLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Decodes the button_c image to measure its width, then uses the left padding to push both
        // buttons toward the right edge. With GlobalVariables.width 1080 and an image 200 wide,
        // the padding is 1080 - 400 - 30 = 650 pixels.
        int width = BitmapFactory.decodeResource(getResources(),
                R.drawable.button_c).getWidth();
        relativeLayout.setPadding(GlobalVariables.width - width * 2 - 30, 40,
                0, 20);
        Button backButton = new Button(this);
        backButton.setText("Back");
        // Ids 90 and 91 are what the RIGHT_OF and ALIGN_BASELINE rules in lp2 refer to.
        backButton.setId(90);
        backButton.setBackgroundResource(R.drawable.button_a);
        Button okButton = new Button(this);
        okButton.setText("OK");
        okButton.setId(91);
        okButton.setBackgroundResource(R.drawable.button_c);

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // copies only the size and margins, not the rules of lp1
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp1);
        lp1.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
        lp2.setMargins(2, 0, 0, 0);
        lp2.addRule(RelativeLayout.RIGHT_OF, backButton.getId());
        lp2.addRule(RelativeLayout.ALIGN_BASELINE, backButton.getId());

        // The container is a horizontal LinearLayout, so Back and OK appear side by side in the
        // order they are added, Back first.
        relativeLayout.addView(backButton, lp1);
        relativeLayout.addView(okButton, lp2);
        // Button onClick
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // When Dashboard.ionTabcontextList has entries, the normal back action is used.
                // When it is empty, ION.tag_activity is set to TAG_SETTING and IONTabActivity is
                // started with FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing
                // instance of it.
                if(Dashboard.ionTabcontextList.size()>0){
                    onBackPressed();
                }else{
                    ION.tag_activity = ION.TAG_SETTING;
                    Intent intent=new Intent(context,IONTabActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // The button stays unclickable while the worker thread runs, so a second send
                // cannot start until the first returns. It is re-enabled through view.post because
                // views may only be changed on the UI thread.
                view.setClickable(false);
                new Thread(new Runnable() {
                    public void run() {
                        WiFiJNI wifi = new WiFiJNI();
                        int rnt;
                        // For every battery name except the one tested here, the video split time
                        // and sensitivity are blanked before sending, so those two values go out
                        // empty for other models.
                        if(!Const.batteryName.equals("iON Adventure")){
                            Dashboard.settingInfo.setVideoSplitTime("");
                            Dashboard.settingInfo.setSensitivity("");
                        }                   
                        // ION.version 15 selects getION3SetSettings and every other version
                        // selects getActionSetSettings. Both receive the whole
                        // Dashboard.settingInfo object and return an int status.
                        if(ION.version==15){
                            rnt = wifi.getION3SetSettings(Dashboard.settingInfo);   
                        }else{
                            rnt = wifi.getActionSetSettings(Dashboard.settingInfo);
                        }                  
                        // A negative status means failure; zero or more means success. The result
                        // reaches myHandler as what 1 or 2, so the toast is shown on the handler's
                        // thread, not this worker thread.
                        if(rnt>=0){
                            myHandler.sendEmptyMessage(1);
                        }else{
                            myHandler.sendEmptyMessage(2);
                        } 
                        view.post(new Runnable() { public void run() { view.setClickable(true); } });
                    }
                }).start();
            }

        });
        // MyHandler case 3 calls this builder last, so the Back and OK row sits below every
        // setting row on that page.
        layout.addView(relativeLayout);
    }
    
    /**
     * Shows the camera's date string as one button. Nothing is added, not even the title, when
     * Dashboard.settingInfo has no date or an empty one.
     */
    protected void addDateRelativeLayout(final SupportSetting support,
            final LinearLayout layout) {
        String temp=Dashboard.settingInfo.getDateStr();     
        RelativeLayout relativeLayout = null;       
        if(temp!=null&&!temp.equals("")){
            TextView labelView = new TextView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            labelView.setLayoutParams(lp);
            labelView.setText("Date & Time ");
            labelView.setPadding(3, 0, 0, 0);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            labelView.setTextColor(Color.WHITE);
            layout.addView(labelView);
            relativeLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);         
            relativeLayout.setLayoutParams(p);
            relativeLayout.setPadding(20, 0, 0, 0);
            Button dateButton = new Button(this);
            dateButton.setText(temp);       
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp1.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
            // There is one button, aligned to the left edge of its RelativeLayout; no id is needed
            // because no other view is positioned against it.
            relativeLayout.addView(dateButton, lp1);         
            //dateButton Button onClick
            dateButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // This activity finishes right after starting DateSettingActivity. The
                    // className extra is CarRemoteSettings for the tested battery name, or for any
                    // name containing 3cg after lower-casing and trimming; it is RemoteSettings
                    // otherwise.
                    Intent intent=new Intent(context,DateSettingActivity.class);
                    Bundle bdl=new Bundle();
                    if(Const.batteryName.equals("iON Adventure")||Const.batteryName.toLowerCase().trim().contains("3cg")){
                        bdl.putString("className", "CarRemoteSettings");
                    }else{
                        bdl.putString("className", "RemoteSettings");
                    }
                    intent.putExtras(bdl);
                    startActivity(intent);
                    finish();
                }
            });
          
        }        
        if(relativeLayout!=null){
            layout.addView(relativeLayout);
        }
    }
    
    /**
     * Builds the auto-rotation row. It appears only when support lists options and a current value
     * is stored. The button whose text equals the current value exactly is highlighted; if none
     * matches, no button is highlighted.
     */
    protected void addAutoRotateRelativeLayout(final SupportSetting support,
            final LinearLayout layout) {
        String temp=Dashboard.settingInfo.getAutoRotate();
        RelativeLayout relativeLayout = null;
        // Kept in the field because each click listener stores autoRotate[position] long after
        // this method returns.
        autoRotate=support.getAutoRotate();
        if(autoRotate!=null&&temp!=null&&!temp.equals("")){
            // Auto Rotation label
            TextView labelView = new TextView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            labelView.setLayoutParams(lp);
            labelView.setText("Auto Rotation");
            labelView.setPadding(3, 0, 0, 0);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            labelView.setTextColor(Color.WHITE);
            layout.addView(labelView);
            
            relativeLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);         
            relativeLayout.setLayoutParams(p);
            relativeLayout.setPadding(20, 0, 0, 0);
            
            int autoRotateLength=autoRotate.length;
            autoRotateButton=new Button[autoRotateLength];
            
            // Shape rule shared by every row: index 0 uses the filterbutton_1 image, the last
            // index filterbutton_3, and all others filterbutton_2. The b variant marks the current
            // value, the a variant the rest. Four options with the third current give 1a, 2a, 2b,
            // 3a.
            if(autoRotateLength>2){
                for(int i=0;i<autoRotateLength;i++){
                    if(i==0){                    
                        Button autoRotateButton1 = new Button(this);
                        autoRotateButton1.setText(autoRotate[i]);
                        if(autoRotate[i].equals(temp)){
                            autoRotateButton1.setBackgroundResource(R.drawable.filterbutton_1b);
                            autoRotateButton1.setTextColor(csl); 
                        }else{
                            autoRotateButton1.setBackgroundResource(R.drawable.filterbutton_1a);
                        }                      
                        // Ids 70 and up are what the RIGHT_OF rules below point at. Buttons that
                        // are not current keep the default text colour until a click repaints them
                        // with cs2.
                        autoRotateButton1.setId(70+i);
                        autoRotateButton[i]=autoRotateButton1;
                    }else if(i==autoRotateLength-1){
                        Button autoRotateButton2 = new Button(this);
                        autoRotateButton2.setText(autoRotate[i]);
                        if(autoRotate[i].equals(temp)){
                            autoRotateButton2.setBackgroundResource(R.drawable.filterbutton_3b);
                            autoRotateButton2.setTextColor(csl); 
                        }else{
                            autoRotateButton2.setBackgroundResource(R.drawable.filterbutton_3a);   
                        }                          
                        autoRotateButton2.setId(70+i);
                        autoRotateButton[i]=autoRotateButton2;
                    }else{
                        Button autoRotateButton3 = new Button(this);
                        autoRotateButton3.setText(autoRotate[i]);
                        if(autoRotate[i].equals(temp)){
                            autoRotateButton3.setBackgroundResource(R.drawable.filterbutton_2b);
                            autoRotateButton3.setTextColor(csl); 
                        }else{
                            autoRotateButton3.setBackgroundResource(R.drawable.filterbutton_2a);
                        }                          
                        autoRotateButton3.setId(70+i);
                        autoRotateButton[i]=autoRotateButton3;
                    }
                }
            }else if(autoRotateLength==2){
                for(int i=0;i<autoRotateLength;i++){
                    if(i==0){                    
                        Button autoRotateButton1 = new Button(this);
                        autoRotateButton1.setText(autoRotate[i]);
                        if(autoRotate[i].equals(temp)){
                            autoRotateButton1.setBackgroundResource(R.drawable.filterbutton_1b);
                            autoRotateButton1.setTextColor(csl); 
                        }else{
                            autoRotateButton1.setBackgroundResource(R.drawable.filterbutton_1a);
                        }
                        autoRotateButton1.setId(70+i);
                        autoRotateButton[i]=autoRotateButton1;
                    }else if(i==autoRotateLength-1){
                        Button autoRotateButton2 = new Button(this);
                        autoRotateButton2.setText(autoRotate[i]);
                        if(autoRotate[i].equals(temp)){
                            autoRotateButton2.setBackgroundResource(R.drawable.filterbutton_3b);
                            autoRotateButton2.setTextColor(csl); 
                        }else{
                            autoRotateButton2.setBackgroundResource(R.drawable.filterbutton_3a);   
                        }                   
                        autoRotateButton2.setId(70+i);
                        autoRotateButton[i]=autoRotateButton2;
                    }
                }
            }else if(autoRotateLength==1){               
                Button autoRotateButton1 = new Button(this);
                autoRotateButton1.setText(autoRotate[0]);
                autoRotateButton1.setTextColor(csl); 
                autoRotateButton1.setBackgroundResource(R.drawable.filterbutton);
                autoRotateButton1.setId(70);
                autoRotateButton[0]=autoRotateButton1;               
            }    
        }
            
        // Places the buttons in a RelativeLayout chain: the first aligned left, each later one to
        // the right of its predecessor and on its baseline, using the ids set above.
        if(autoRotateButton!=null){
            int length=autoRotateButton.length;
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            for(int j=0;j<length;j++){
                if(j== 0){
                    lp1.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
                    relativeLayout.addView(autoRotateButton[j], lp1);
                }else{
                    // copies only the size and margins, not the rules of lp1
                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp1);
                    lp2.setMargins(2, 0, 0, 0);
                    lp2.addRule(RelativeLayout.RIGHT_OF,autoRotateButton[j - 1].getId());
                    lp2.addRule(RelativeLayout.ALIGN_BASELINE,autoRotateButton[j - 1].getId());       
                    relativeLayout.addView(autoRotateButton[j], lp2);
                }   
                // Copied into final locals because the anonymous listener can only capture
                // effectively final variables, while j keeps changing.
                final int position=j; 
                final int count=length;
                
                autoRotateButton[j].setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        
                        // The value is stored from the option array, not from the button text,
                        // before any repainting.
                        Dashboard.settingInfo.setAutoRotate(autoRotate[position]);
                        // With two buttons the pair is swapped directly: the clicked one gets its
                        // b image and white text, the other its a image and black text.
                        if(count==2){
                            switch (position) {
                            case 0:
                                v.setBackgroundResource(R.drawable.filterbutton_1b);
                                ((Button) v).setTextColor(csl);  
                                autoRotateButton[1].setBackgroundResource(R.drawable.filterbutton_3a);
                                autoRotateButton[1].setTextColor(cs2);
                                break;
                            case 1:
                                v.setBackgroundResource(R.drawable.filterbutton_3b);
                                ((Button) v).setTextColor(csl);
                                autoRotateButton[0].setBackgroundResource(R.drawable.filterbutton_1a);
                                autoRotateButton[0].setTextColor(cs2);
                                break;
                            default:
                                break;
                            } 
                        }else if(count>2){
                            for(int i=0;i<count;i++){    
                                if(i==count-1){
                                    if(i==position){
                                        autoRotateButton[i].setBackgroundResource(R.drawable.filterbutton_3b);    
                                        autoRotateButton[i].setTextColor(csl);
                                    }else{
                                        autoRotateButton[i].setBackgroundResource(R.drawable.filterbutton_3a);
                                        autoRotateButton[i].setTextColor(cs2);
                                    }
                                }else{
                                    if(i==0){
                                        if(i==position){
                                            autoRotateButton[i].setBackgroundResource(R.drawable.filterbutton_1b);
                                            autoRotateButton[i].setTextColor(csl);
                                        }else{
                                            autoRotateButton[i].setBackgroundResource(R.drawable.filterbutton_1a);
                                            autoRotateButton[i].setTextColor(cs2);
                                        }
                                    }else{
                                        if(i==position){
                                            autoRotateButton[i].setBackgroundResource(R.drawable.filterbutton_2b);
                                            autoRotateButton[i].setTextColor(csl);
                                        }else{
                                            autoRotateButton[i].setTextColor(cs2);
                                            autoRotateButton[i].setBackgroundResource(R.drawable.filterbutton_2a);                                      
                                        }                       
                                    }
                                }
                            } 
                        }                           
                    }                
                });
            }
        }
        // relativeLayout is null when the row was skipped, so in that case nothing is appended to
        // the container.
        if(relativeLayout!=null){
            layout.addView(relativeLayout);
        }
	}


	/**
	 * Builds the auto power-off row: a title, one button per supported value
	 * styled for the current setting, and click handlers that store the chosen
	 * value and restyle the sibling buttons.
	 */
	protected void addAutoPowerDownRelativeLayout(SupportSetting support, LinearLayout layout) {
		// rlj stays null unless the title and buttons are built, and the final check uses it to
		// decide whether to add the row.
		RelativeLayout rlj = null;
		String temp = Dashboard.settingInfo.getAutoPowerDown();
		// Kept in the field so the listeners can store the raw value by position.
		autoPowerDown = support.getAutoPowerDown();
		if (autoPowerDown != null && temp != null && !temp.equals("")) {
			TextView textview = new TextView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textview.setLayoutParams(lp);
			textview.setText("Auto Power Off");
			textview.setPadding(3, 0, 0, 0);
			textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			textview.setTextColor(Color.WHITE);
			layout.addView(textview);

			rlj = new RelativeLayout(this);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlj.setLayoutParams(rlp);
			rlj.setPadding(20, 0, 0, 0);	
			int size = autoPowerDown.length;
				
			autoPowerDownButton = new Button[size];
			
			// first, middle and last buttons use different background shapes; ids start at 60
			if (size > 2) {
				for (int index = 0; index< size; index++) {
					if (index == 0) {
						Button btn1 = new Button(this);
						// A value of 0 is labelled Off. The listener still stores the raw 0 from
						// autoPowerDown, so only for this entry do the label and the stored value
						// differ.
						if(autoPowerDown[index].equals("0"))btn1.setText("Off");
						else btn1.setText(autoPowerDown[index]);
						
						// The comparison uses the raw value, so a current setting of 0 highlights
						// the Off button.
						if (autoPowerDown[index].equals(temp)) {
							btn1.setBackgroundResource(R.drawable.filterbutton_1b);
							btn1.setTextColor(csl);
						}
						else btn1.setBackgroundResource(R.drawable.filterbutton_1a);
						
						btn1.setId(60 + index);
						autoPowerDownButton[index] = btn1;
					}
					else {
						if (index == size -1) {
							Button btn1 = new Button(this);
							if(autoPowerDown[index].equals("0"))btn1.setText("Off");
							else btn1.setText(autoPowerDown[index]);
							
							if (autoPowerDown[index].equals(temp)) {
								btn1.setBackgroundResource(R.drawable.filterbutton_3b);
								btn1.setTextColor(csl);
							}
							else btn1.setBackgroundResource(R.drawable.filterbutton_3a);
							
							btn1.setId(60 + index);
							autoPowerDownButton[index] = btn1;
						}
						else {
							Button btn1 = new Button(this);
							if(autoPowerDown[index].equals("0"))btn1.setText("Off");
							else btn1.setText(autoPowerDown[index]);
							
							if (autoPowerDown[index].equals(temp)) {
								btn1.setBackgroundResource(R.drawable.filterbutton_2b);
								btn1.setTextColor(csl);
							}
							else btn1.setBackgroundResource(R.drawable.filterbutton_2a);
							
							btn1.setId(60 + index);
							autoPowerDownButton[index] = btn1;
						}
					}
						
				}
			}
			else if (size == 2) {
				for (int index = 0; index< size; index++) {
					if (index == 0) {
						Button btn1 = new Button(this);
						if(autoPowerDown[index].equals("0"))btn1.setText("Off");
						else btn1.setText(autoPowerDown[index]);
						
						if (autoPowerDown[index].equals(temp)) {
							btn1.setBackgroundResource(R.drawable.filterbutton_1b);
							btn1.setTextColor(csl);
						}
						else btn1.setBackgroundResource(R.drawable.filterbutton_1a);
						
						btn1.setId(60 + index);
						autoPowerDownButton[index] = btn1;
					}
					else {
						if (index == size -1) {
							Button btn1 = new Button(this);
							if(autoPowerDown[index].equals("0"))btn1.setText("Off");
							else btn1.setText(autoPowerDown[index]);
							if (autoPowerDown[index].equals(temp)) {
								btn1.setBackgroundResource(R.drawable.filterbutton_3b);
								btn1.setTextColor(csl);
							}
							else btn1.setBackgroundResource(R.drawable.filterbutton_3a);
							
							btn1.setId(60 + index);
							autoPowerDownButton[index] = btn1;
						}
					}
						
				}
			}
			else if (size == 1) {
				Button btn1 = new Button(this);
				if(autoPowerDown[0].equals("0"))btn1.setText("Off");
				else btn1.setText(autoPowerDown[0]);
				btn1.setBackgroundResource(R.drawable.filterbutton);
				btn1.setTextColor(csl);
				btn1.setId(60);
				autoPowerDownButton[0] = btn1;
			}
		}
		
		// Each button gets its own fresh params. The first is aligned left; ALIGN_LEFT with -1
		// equals RelativeLayout.TRUE. Each later button sits right of its predecessor with their
		// bottoms aligned, 2 px apart.
		if (autoPowerDownButton != null) {
			int size = autoPowerDownButton.length;
			RelativeLayout.LayoutParams lp = null;
			
			// lay the buttons out in a row, each right of the previous one
			for (int k = 0 ; k < size; k++) {
				if (k == 0) {
					lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					
					lp.addRule(RelativeLayout.ALIGN_LEFT, -1);
					rlj.addView(autoPowerDownButton[k], lp);
				}
				else {
					lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					
					lp.setMargins(2, 0, 0, 0);
					lp.addRule(RelativeLayout.RIGHT_OF, autoPowerDownButton[k - 1].getId());
					lp.addRule(RelativeLayout.ALIGN_BOTTOM, autoPowerDownButton[k - 1].getId());
					rlj.addView(autoPowerDownButton[k], lp);
				}
			}

			// Listeners are attached in a second pass, after every button is in the array, because
			// each listener may repaint any of them.
			for (int k = 0; k < size; k++) {
				final int position = k;
				final int size1 = size;
				autoPowerDownButton[k].setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						// The raw value goes into Dashboard.settingInfo first; the repaint that
						// follows only changes how the row looks.
						Dashboard.settingInfo.setAutoPowerDown(autoPowerDown[position]);
						if (size1 == 2) {
							switch (position) {
							case 0:
								v.setBackgroundResource(R.drawable.filterbutton_1b);
								((Button)v).setTextColor(csl);
								autoPowerDownButton[1].setBackgroundResource(R.drawable.filterbutton_3a);
								autoPowerDownButton[1].setTextColor(cs2);
								break;
								
							case 1:
								v.setBackgroundResource(R.drawable.filterbutton_3b);
								((Button)v).setTextColor(csl);
								autoPowerDownButton[0].setBackgroundResource(R.drawable.filterbutton_1a);
								autoPowerDownButton[0].setTextColor(cs2);
								break;
							default:
								break;
							}
						}
						else if (size1 > 2) {
							for (int j = 0; j < size1; j++) {
								if (j == size1 - 1) {
									if (j == position) {
										autoPowerDownButton[j].setBackgroundResource(R.drawable.filterbutton_3b);
										autoPowerDownButton[j].setTextColor(csl);
									}	
									else {
										autoPowerDownButton[j].setBackgroundResource(R.drawable.filterbutton_3a);
										autoPowerDownButton[j].setTextColor(cs2);
									}
								}
								else {
									if (j == 0) {
										if (j == position) {
											autoPowerDownButton[j].setBackgroundResource(R.drawable.filterbutton_1b);
											autoPowerDownButton[j].setTextColor(csl);
										}
										else {
											autoPowerDownButton[j].setBackgroundResource(R.drawable.filterbutton_1a);
											autoPowerDownButton[j].setTextColor(cs2);
										}
									}
									else {
										if (j == position) {
											autoPowerDownButton[j].setBackgroundResource(R.drawable.filterbutton_2b);
											autoPowerDownButton[j].setTextColor(csl);
										}
										else {
											autoPowerDownButton[j].setBackgroundResource(R.drawable.filterbutton_2a);
											autoPowerDownButton[j].setTextColor(cs2);
										}
									}
								}
							}
						}
					}
				});
			}
			
		}
		
		if (rlj != null) {
			layout.addView(rlj);
		}
		
	}
	

	/**
	 * Builds the TV type row: a title and a horizontally scrollable strip of
	 * buttons, one per supported type, with click handlers that store the chosen
	 * type and restyle the sibling buttons.
	 */
	protected void addTvTypeRelativeLayout(SupportSetting support, LinearLayout layout) {
		// Builds the TV type row. Unlike the rotation and power-off rows, non-current buttons get
		// black text at build time, so the row looks the same before and after a click.
		RelativeLayout rlj = null;
		ScrollView sv = null;
		ScrollViewCustom scv = null;
		LinearLayout scv_layout = null;
		String temp = Dashboard.settingInfo.getTvType();
		tvType = support.getTvType();
		if (tvType != null && temp != null && !temp.equals("")) {
			TextView textview = new TextView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textview.setLayoutParams(lp);
			textview.setText("TV Type");
			textview.setPadding(3, 0, 0, 0);
			textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			textview.setTextColor(Color.WHITE);
			layout.addView(textview);

			rlj = new RelativeLayout(this);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlj.setLayoutParams(rlp);
			rlj.setPadding(20, 0, 0, 0);
			// Ids here start at 50, for the first, middle and last shape variants alike.
			int size = tvType.length;
			tvTypeButton = new Button[size];
			
			// first, middle and last buttons use different background shapes; ids start at 50
			if (size > 2) {
				for (int index = 0; index < size; index++) {
					if (index == 0) {
						Button btn1 = new Button(this);
						btn1.setText(tvType[index]);
						if (tvType[index].equals(temp)) {
							btn1.setBackgroundResource(R.drawable.filterbutton_1b);
							btn1.setTextColor(csl);
						}
						else {
							btn1.setBackgroundResource(R.drawable.filterbutton_1a);
							// Non-current buttons get cs2 text here, matching what the click
							// repaint applies later.
							btn1.setTextColor(cs2);
						}
						
						btn1.setId(50 + index);
						tvTypeButton[index] = btn1;
					}
					else {
						if (index == size - 1) {
							Button btn1 = new Button(this);
							btn1.setText(tvType[index]);
							if (tvType[index].equals(temp)) {
								btn1.setBackgroundResource(R.drawable.filterbutton_3b);
								btn1.setTextColor(csl);
							}
							else {
								btn1.setBackgroundResource(R.drawable.filterbutton_3a);
								btn1.setTextColor(cs2);
							}
							
							btn1.setId(50 + index);
							tvTypeButton[index] = btn1;
						}
						else {
							Button btn1 = new Button(this);
							btn1.setText(tvType[index]);
							if (tvType[index].equals(temp)) {
								btn1.setBackgroundResource(R.drawable.filterbutton_2b);
								btn1.setTextColor(csl);
							}
							else {
								btn1.setBackgroundResource(R.drawable.filterbutton_2a);
								btn1.setTextColor(cs2);
							}
							
							btn1.setId(50 + index);
							tvTypeButton[index] = btn1;
						}
					}
						
				}
			}
			else if (size == 2) {
				for (int index = 0; index< size; index++) {
					if (index == 0) {
						Button btn1 = new Button(this);
						btn1.setText(tvType[index]);
						if (tvType[index].equals(temp)) {
							btn1.setBackgroundResource(R.drawable.filterbutton_1b);
							btn1.setTextColor(csl);
						}
						else {
							btn1.setBackgroundResource(R.drawable.filterbutton_1a);
							btn1.setTextColor(cs2);
						}
						
						btn1.setId(50 + index);
						tvTypeButton[index] = btn1;
					}
					else {
						if (index == size -1) {
							Button btn1 = new Button(this);
							btn1.setText(tvType[index]);
							if (tvType[index].equals(temp)) {
								btn1.setBackgroundResource(R.drawable.filterbutton_3b);
								btn1.setTextColor(csl);
							}
							else {
								btn1.setBackgroundResource(R.drawable.filterbutton_3a);
								btn1.setTextColor(cs2);
							}
							
							btn1.setId(50 + index);
							tvTypeButton[index] = btn1;
						}
					}
						
				}
			}
			else if (size == 1) {
				Button btn1 = new Button(this);
				btn1.setText(tvType[0]);
				btn1.setTextColor(csl);
				btn1.setBackgroundResource(R.drawable.filterbutton);
				btn1.setId(50);
				tvTypeButton[0] = btn1;
			}
			
		}
		
		// The strip is nested three deep: a ScrollView that fills the width with 20 px right
		// padding, inside it a ScrollViewCustom wrapping its content with the horizontal scrollbar
		// hidden, and inside that a horizontal LinearLayout holding the buttons.
		if (tvTypeButton != null) {
			int size = tvTypeButton.length;
			LinearLayout.LayoutParams LP_FW = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams LP_WW = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			sv = new ScrollView(this);
			sv.setLayoutParams(LP_FW);
			sv.setPadding(0, 0, 20,0);
			scv = new ScrollViewCustom(this, (AttributeSet) null);
			scv.setLayoutParams(LP_WW);
			scv.setHorizontalScrollBarEnabled(false);
			scv_layout = new LinearLayout(this);
			scv_layout.setOrientation(LinearLayout.HORIZONTAL);
			
			
			// Buttons are added in index order, so the strip reads left to right in the same order
			// as the option array.
			for (int k = 0 ; k < size; k++) {
				if (k == 0) {
					tvTypeButton[k].setLayoutParams(LP_WW);
					scv_layout.addView(tvTypeButton[k]);
				}
				else {
					LP_WW.leftMargin = 2;
					tvTypeButton[k].setLayoutParams(LP_WW);
					scv_layout.addView(tvTypeButton[k]);
				}
			}

			// As in the other rows, listeners are set after all buttons exist, and each captures
			// its own position and the row size.
			for (int k = 0; k < size; k++) {
				final int position = k;
				final int size1 = size;
				tvTypeButton[k].setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						// The chosen type is written to Dashboard.settingInfo before the row is
						// repainted.
						Dashboard.settingInfo.setTvType(tvType[position]);
						if (size1 == 2) {
							switch (position) {
							case 0:
								v.setBackgroundResource(R.drawable.filterbutton_1b);
								((Button)v).setTextColor(csl);
								tvTypeButton[1].setBackgroundResource(R.drawable.filterbutton_3a);
								tvTypeButton[1].setTextColor(cs2);
								break;
								
							case 1:
								v.setBackgroundResource(R.drawable.filterbutton_3b);
								((Button)v).setTextColor(csl);
								tvTypeButton[0].setBackgroundResource(R.drawable.filterbutton_1a);
								tvTypeButton[0].setTextColor(cs2);
								break;
							default:
								break;
							}
						}
						else if (size1 > 2) {
							for (int j = 0; j < size1; j++) {
								if (j == size1 - 1) {
									if (j == position) {
										tvTypeButton[j].setBackgroundResource(R.drawable.filterbutton_3b);
										tvTypeButton[j].setTextColor(csl);
									}
										
									else {
										tvTypeButton[j].setBackgroundResource(R.drawable.filterbutton_3a);
										tvTypeButton[j].setTextColor(cs2);
									}
								}
								else {
									if (j == 0) {
										if (j == position) {
											tvTypeButton[j].setBackgroundResource(R.drawable.filterbutton_1b);
											tvTypeButton[j].setTextColor(csl);
										}
											
										else {
											tvTypeButton[j].setBackgroundResource(R.drawable.filterbutton_1a);
											tvTypeButton[j].setTextColor(cs2);
										}
									}
									else {
										if (j == position) {
											tvTypeButton[j].setBackgroundResource(R.drawable.filterbutton_2b);
											tvTypeButton[j].setTextColor(csl);
										}
											
											else {
												tvTypeButton[j].setBackgroundResource(R.drawable.filterbutton_2a);
												tvTypeButton[j].setTextColor(cs2);
											}
									}
								}
							}
						}
					}
				});
			}
			
		}
		
		// The nested views are joined only here, inner first: the button LinearLayout into the
		// ScrollViewCustom, that into the ScrollView, that into rlj, and rlj into the page.
		if (rlj != null) {
			scv.addView(scv_layout);
			sv.addView(scv);
			rlj.addView(sv);
			layout.addView(rlj);
		}
		
	}
		

	/**
	 * Builds the HD resolution row used outside version 15 and by message 4's car section. Its
	 * title is Video Resolution for the tested battery name and HD Resolution otherwise.
	 */
	protected void addVideoHdResolutionRelativeLayout(final SupportSetting support, LinearLayout linearLayout)
	{
		String temp = Dashboard.settingInfo.getVideoHdResolution(); 
		videoHdResolution = support.getVideoHdResolution();
		RelativeLayout relativeLayout = null;
		ScrollView scrollView = null;
		ScrollViewCustom horizontalScrollView = null;
		LinearLayout ln = null;
		if(videoHdResolution!=null)
		{
			if(temp!=null&&!temp.equals(""))
			{
				TextView textView = new TextView(this);
				textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				String titleVlaue = Const.batteryName.trim().equals("iON Adventure")?"Video Resolution":"HD Resolution";
				textView.setText(titleVlaue); 
				textView.setPadding(3, 0, 0, 0);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				textView.setTextColor(Color.WHITE);
				linearLayout.addView(textView);
				
				relativeLayout = new RelativeLayout(this);
				relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				relativeLayout.setPadding(20, 0, 0, 0); 
				int len = videoHdResolution.length;
				videoHdResolutionButton = new Button[len];
				// Same first, middle and last shape rule as the other rows, with ids from 40. The
				// current value is found by exact text match with temp.
				if(len>2)
				{
					for(int i=0;i<len;i++)
					{
						Button btn;
						if(i==0)
						{
							btn = new Button(this);
							btn.setText(videoHdResolution[i]);
							if(videoHdResolution[i].equals(temp)) 
							{
								btn.setBackgroundResource(R.drawable.filterbutton_1b);
								btn.setTextColor(csl);
							}
							else
							{
								btn.setBackgroundResource(R.drawable.filterbutton_1a);
								btn.setTextColor(cs2);
							}
							btn.setId(40+i); 
							videoHdResolutionButton[i] = btn;
						}
						else if(i==len-1)
						{
							btn = new Button(this);
							btn.setText(videoHdResolution[i]);
							if(videoHdResolution[i].equals(temp)) 
							{
								btn.setBackgroundResource(R.drawable.filterbutton_3b);
								btn.setTextColor(csl);
							}
							else
							{
								btn.setBackgroundResource(R.drawable.filterbutton_3a);
								btn.setTextColor(cs2);
							}
							btn.setId(40+i); 
							videoHdResolutionButton[i] = btn;
						}
						else
						{
							btn = new Button(this);
							btn.setText(videoHdResolution[i]);
							if(videoHdResolution[i].equals(temp)) 
							{
								btn.setBackgroundResource(R.drawable.filterbutton_2b);
								btn.setTextColor(csl);
							}
							else
							{
								btn.setBackgroundResource(R.drawable.filterbutton_2a);
								btn.setTextColor(cs2);
							}
							btn.setId(40+i); 
							videoHdResolutionButton[i] = btn;
						}
					}
				}
				else if(len==2)
				{
					for(int i=0;i<len;i++)
					{
						Button btn;
						if(i==0)
						{
							btn = new Button(this);
							btn.setText(videoHdResolution[i]);
							if(videoHdResolution[i].equals(temp)) 
							{
								btn.setBackgroundResource(R.drawable.filterbutton_1b);
								btn.setTextColor(csl);
							}
							else
							{
								btn.setBackgroundResource(R.drawable.filterbutton_1a);
								btn.setTextColor(cs2);
							}
							btn.setId(40+i);  
							videoHdResolutionButton[i] = btn;
						}
						else if(i==len-1)
						{
							btn = new Button(this);
							btn.setText(videoHdResolution[i]);
							if(videoHdResolution[i].equals(temp)) 
							{
								btn.setBackgroundResource(R.drawable.filterbutton_3b);
								btn.setTextColor(csl);
							}
							else
							{
								btn.setBackgroundResource(R.drawable.filterbutton_3a);
								btn.setTextColor(cs2);
							}
							btn.setId(40+i);  
							videoHdResolutionButton[i] = btn;
						}
					}
				}
				else if(len==1)
				{
					// A single resolution is drawn highlighted with the plain image and id 40.
					Button btn = new Button(this);
					btn.setText(videoHdResolution[0]);
					btn.setTextColor(csl);
					btn.setBackgroundResource(R.drawable.filterbutton);
					btn.setId(40); 
					videoHdResolutionButton[0] = btn;
				}
			}
		}
		// The same three-level scroll strip as the TV type row holds these buttons.
		if(videoHdResolutionButton!=null)
		{
			int len = videoHdResolutionButton.length;
			LinearLayout.LayoutParams LP_FW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams LP_WW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			scrollView = new ScrollView(this);
			scrollView.setLayoutParams(LP_FW);
			scrollView.setPadding(0, 0, 20, 0);
			horizontalScrollView = new ScrollViewCustom(this,(AttributeSet)null);  
			horizontalScrollView.setLayoutParams(LP_WW);
			horizontalScrollView.setHorizontalScrollBarEnabled(false);
			ln = new LinearLayout(this);
			ln.setOrientation(LinearLayout.HORIZONTAL);
			for(int i=0;i<len;i++)
			{
				if(i==0)
				{
					videoHdResolutionButton[i].setLayoutParams(LP_WW);
					ln.addView(videoHdResolutionButton[i]);
				}
				else
				{
					LP_WW.leftMargin=2; 
					videoHdResolutionButton[i].setLayoutParams(LP_WW);
					ln.addView(videoHdResolutionButton[i]);
				}
			}
			// Each listener stores the value at its position, applies the model-specific coupling
			// below, and then repaints this row.
			for(int i=0;i<len;i++)
			{
				final int position = i; 
				final int size = len; 
				videoHdResolutionButton[i].setOnClickListener(new View.OnClickListener(){  
					@Override
					public void onClick(View v) {
						// The stored value changes first; the block below then adjusts the photo
						// resolution and video length rows to match.
						Dashboard.settingInfo.setVideoHdResolution(videoHdResolution[position]);
						// iON Adventure: 1080P30 forces 2MP photos and disables the 5min video length
						if(Const.batteryName.equals("iON Adventure"))
						{
							// Both arrays are read when the button is clicked. In message 4 they
							// are filled by addCarRelativeLayout and addVideoLengthRelativeLayout,
							// which run right after this builder, so they exist before any click.
							int recordButtonLen=videoLengthButton.length;
							int photoButtonLen=carPhotoResolutionButton.length;
							// The comparison uses the clicked button's text, that is, the label
							// the user saw, for example 1080P30.
							if(videoHdResolutionButton[position].getText().equals("1080P30")) 
							{
								//photo
								for(int j=0;j<photoButtonLen;j++)
								{
									Button btn = carPhotoResolutionButton[j];
									// These writes repeat on each pass of the loop with the same
									// values. After choosing 1080P30, the stored photo resolution
									// is 2MP and the split time is 3, whatever they were before.
									Dashboard.settingInfo.setPhotoResolution("2MP");
									Dashboard.settingInfo.setVideoSplitTime("3");
									// The 1MP button gets its a image and black text, and every
									// other photo button its b image and white text. With the
									// fixed pair 2MP and 1MP, only 2MP is highlighted.
									if(btn.getText().equals("1MP"))
									{
										if(photoButtonLen>2)
										{
											if(j==photoButtonLen-1)
											{
												btn.setBackgroundResource(R.drawable.filterbutton_3a);
												btn.setTextColor(cs2);
											}
											else if(j==0)
											{
												btn.setBackgroundResource(R.drawable.filterbutton_1a);
												btn.setTextColor(cs2);
											}
											else
											{
												btn.setBackgroundResource(R.drawable.filterbutton_2a);
												btn.setTextColor(cs2);
											}
										}
										else if(photoButtonLen==2)
										{
											switch(j) 
											{
												case 0:
													btn.setBackgroundResource(R.drawable.filterbutton_1a);
													btn.setTextColor(cs2);
													break;
												case 1:
													btn.setBackgroundResource(R.drawable.filterbutton_3a);
													btn.setTextColor(cs2);
													break;
												default:
													break;
											}
										}
									}
									else
									{
										if(photoButtonLen>2)
										{
											if(j==photoButtonLen-1)
											{
												btn.setBackgroundResource(R.drawable.filterbutton_3b);
												btn.setTextColor(csl);
											}
											else if(j==0)
											{
												btn.setBackgroundResource(R.drawable.filterbutton_1b);
												btn.setTextColor(csl);
											}
											else
											{
												btn.setBackgroundResource(R.drawable.filterbutton_2b);
												btn.setTextColor(csl);
											}
										}
										else if(photoButtonLen==2)
										{
											switch(j) 
											{
												case 0:
													btn.setBackgroundResource(R.drawable.filterbutton_1b);
													btn.setTextColor(csl);
													break;
												case 1:
													btn.setBackgroundResource(R.drawable.filterbutton_3b);
													btn.setTextColor(csl);
													break;
												default:
													break;
											}
										}
									}
								}
								//video
								for(int j=0;j<recordButtonLen;j++)
								{
									Button btn = videoLengthButton[j];
									// The 5min button is drawn unselected and disabled, so it
									// cannot be picked with 1080P30. Every other length button is
									// drawn highlighted and enabled. With buttons 3min and 5min,
									// this gives 3min as 1b and 5min as 3a, disabled.
									if(btn.getText().equals("5min"))
									{
										if(recordButtonLen>2)
										{
											if(j==recordButtonLen-1)
											{
												btn.setBackgroundResource(R.drawable.filterbutton_3a);
												btn.setTextColor(cs2);
											}
											else if(j==0)
											{
												btn.setBackgroundResource(R.drawable.filterbutton_1a);
												btn.setTextColor(cs2);
											}
											else
											{
												btn.setBackgroundResource(R.drawable.filterbutton_2a);
												btn.setTextColor(cs2);
											}
										}
										else if(recordButtonLen==2)
										{
											switch(j) 
											{
												case 0:
													btn.setBackgroundResource(R.drawable.filterbutton_1a);
													btn.setTextColor(cs2);
													break;
												case 1:
													btn.setBackgroundResource(R.drawable.filterbutton_3a);
													btn.setTextColor(cs2);
													break;
												default:
													break;
											}
										}
										btn.setEnabled(false); 
									}
									else
									{
										if(recordButtonLen>2)
										{
											if(j==recordButtonLen-1)
											{
												btn.setBackgroundResource(R.drawable.filterbutton_3b);
												btn.setTextColor(csl);
											}
											else if(j==0)
											{
												btn.setBackgroundResource(R.drawable.filterbutton_1b);
												btn.setTextColor(csl);
											}
											else
											{
												btn.setBackgroundResource(R.drawable.filterbutton_2b);
												btn.setTextColor(csl);
											}
										}
										else if(recordButtonLen==2)
										{
											switch(j) 
											{
												case 0:
													btn.setBackgroundResource(R.drawable.filterbutton_1b);
													btn.setTextColor(csl);
													break;
												case 1:
													btn.setBackgroundResource(R.drawable.filterbutton_3b);
													btn.setTextColor(csl);
													break;
												default:
													break;
											}
										}
										btn.setEnabled(true); 
									}
								}
							}
							else if(videoHdResolutionButton[position].getText().equals("720P30"))
							{
								for(int j=0;j<photoButtonLen;j++)
								{
									Button btn = carPhotoResolutionButton[j];
									if(btn.getText().equals("2MP"))
									{
										if(photoButtonLen>2)
										{
											if(j==photoButtonLen-1)
											{
												btn.setBackgroundResource(R.drawable.filterbutton_3a);
												btn.setTextColor(cs2);			
											}
											else if(j==0)
											{
												btn.setBackgroundResource(R.drawable.filterbutton_1a);
												btn.setTextColor(cs2);
											}
											else
											{
												btn.setBackgroundResource(R.drawable.filterbutton_2a);
												btn.setTextColor(cs2);
											}
										}
										else if(photoButtonLen==2)
										{
											switch(j) 
											{
												case 0:
													btn.setBackgroundResource(R.drawable.filterbutton_1a);
													btn.setTextColor(cs2);
													break;
												case 1:
													btn.setBackgroundResource(R.drawable.filterbutton_3a);
													btn.setTextColor(cs2);
													break;
												default:
													break;
											}
										}
									}
									else
									{
										if(photoButtonLen>2)
										{
											if(j==photoButtonLen-1)
											{
												btn.setBackgroundResource(R.drawable.filterbutton_3b);
												btn.setTextColor(csl);			
											}
											else if(j==0)
											{
												btn.setBackgroundResource(R.drawable.filterbutton_1b);
												btn.setTextColor(csl);
											}
											else
											{
												btn.setBackgroundResource(R.drawable.filterbutton_2b);
												btn.setTextColor(csl);
											}
										}
										else if(photoButtonLen==2)
										{
											switch(j) 
											{
												case 0:
													btn.setBackgroundResource(R.drawable.filterbutton_1b);
													btn.setTextColor(csl);
													break;
												case 1:
													btn.setBackgroundResource(R.drawable.filterbutton_3b);
													btn.setTextColor(csl);
													break;
												default:
													break;
											}
										}
									}
								}
								// Every length button is enabled again, undoing the lock that
								// 1080P30 placed on 5min; their highlight stays as it was.
								for(int j=0;j<recordButtonLen;j++)
								{
									Button btn = videoLengthButton[j];
									btn.setEnabled(true); 
								}
							}
						}
						// The row's own repaint follows the same rule as every other row: a direct
						// swap for two buttons, a full pass for more.
						if(size==2){
							switch(position) {
								case 0:
									v.setBackgroundResource(R.drawable.filterbutton_1b);
									((Button)v).setTextColor(csl);	
									videoHdResolutionButton[1].setBackgroundResource(R.drawable.filterbutton_3a);
									videoHdResolutionButton[1].setTextColor(cs2);	
									break;
								case 1:
									v.setBackgroundResource(R.drawable.filterbutton_3b);
									((Button)v).setTextColor(csl);	
									videoHdResolutionButton[0].setBackgroundResource(R.drawable.filterbutton_1a);
									videoHdResolutionButton[0].setTextColor(cs2);	
									break;
								default:
									break;
							}
						}
						else if(size>2){
							for(int i=0;i<size;i++) {
								if(i==size-1) {
									if(i==position) {
										videoHdResolutionButton[i].setBackgroundResource(R.drawable.filterbutton_3b);
										videoHdResolutionButton[i].setTextColor(csl);	
									}
									else {		
										videoHdResolutionButton[i].setBackgroundResource(R.drawable.filterbutton_3a);
										videoHdResolutionButton[i].setTextColor(cs2);	
									}		
								}
								else if(i==0) {
									if(i==position) {
										videoHdResolutionButton[i].setBackgroundResource(R.drawable.filterbutton_1b);
										videoHdResolutionButton[i].setTextColor(csl);	
									}
									else {		
										videoHdResolutionButton[i].setBackgroundResource(R.drawable.filterbutton_1a);
										videoHdResolutionButton[i].setTextColor(cs2);	
									}		
								}
								else {
									if(i==position) {
										videoHdResolutionButton[i].setBackgroundResource(R.drawable.filterbutton_2b);
										videoHdResolutionButton[i].setTextColor(csl);	
									}
									else {		
										videoHdResolutionButton[i].setBackgroundResource(R.drawable.filterbutton_2a);
										videoHdResolutionButton[i].setTextColor(cs2);	
									}		
								}
							}
						}  
					}});
			}
		}
		// relativeLayout is non-null only when the title was added, and then the strip views exist
		// as well, so they are joined inner first and the row is appended.
		if(relativeLayout!=null)
		{
			horizontalScrollView.addView(ln);
			scrollView.addView(horizontalScrollView);  
			relativeLayout.addView(scrollView);
			linearLayout.addView(relativeLayout);
		}
	} 


    // Builds the FHD video resolution row: its title, its buttons and their click handling.
    protected void addVideoFhdResolutionRelativeLayoutION3(SupportSetting settingString, LinearLayout linearLayout) {
        String[] videoFhdResolutionTemp = null;
        RelativeLayout myLayout = null;
        String temp = null;

        // toLowerCase runs on the stored FHD value directly, so Dashboard.settingInfo must hold
        // one. fhdFlag starts true for a value containing p60, such as 1080P60, and false for
        // values such as 1080P50.
        temp = Dashboard.settingInfo.getVideoFhdResolution();
        if (temp.toLowerCase().contains("p60")) {
            fhdFlag = true;
        } else {
            fhdFlag = false;
        }


        // The options follow the stored TV system. NTSC gives 1080P60 and 1080P30, PAL gives
        // 1080P50 and 1080P25, and null uses the support list. Any other value leaves
        // videoFhdResolution as it was.
        String getTvSystem = Dashboard.settingInfo.getTvSystem();
        if (getTvSystem != null && getTvSystem.equals("NTSC")) {
            videoFhdResolution = new String[]{"1080P60", "1080P30"};
        } else if (getTvSystem != null && getTvSystem.equals("PAL")) {
            videoFhdResolution = new String[]{"1080P50", "1080P25"};
        } else if (getTvSystem == null) {
            videoFhdResolution = settingString.getVideoFhdResolution();
        }

        // This local refers to the same array as the field; it is not a copy.
        videoFhdResolutionTemp = videoFhdResolution;

        if (videoFhdResolution != null) {
            if (temp != null && !temp.equals("")) {
                // title for FHD resolution
                TextView title = new TextView(this);
                title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                if (Const.batteryName.trim().equals("iON Adventure")) {
                    title.setText("Video Resolution");
                } else {
                    title.setText("FHD Resolution");
                }
                title.setPadding(3, 0, 0, 0);
                // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so this title is 18 dp like the other
                // titles.
                title.setTextSize(1, 18);
                title.setTextColor(Color.WHITE);
                linearLayout.addView(title);

                // option buttons for FHD resolution
                myLayout = new RelativeLayout(this);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                myLayout.setLayoutParams(layoutParams);
                myLayout.setPadding(20, 0, 0, 0);


                // For NTSC and PAL the list has two entries, so the two-button branch is taken,
                // with ids 30 and 31.
                int length = videoFhdResolutionTemp.length;
                videoFhdResolutionButton = new Button[length];

                if (length > 2) {
                    for (int i = 0; i < length; i++) {
                        if (i == 0) {
                            Button videoFhdResolutionTemp1 = new Button(this);
                            videoFhdResolutionTemp1.setText(videoFhdResolutionTemp[i]);

                            if (videoFhdResolutionTemp[i].equals(temp)) {
                                videoFhdResolutionTemp1.setBackgroundResource(R.drawable.filterbutton_1b);
                                videoFhdResolutionTemp1.setTextColor(csl);
                            } else {
                                videoFhdResolutionTemp1.setBackgroundResource(R.drawable.filterbutton_1a);
                                videoFhdResolutionTemp1.setTextColor(cs2);
                            }
                            videoFhdResolutionTemp1.setId(30 + i);

                            videoFhdResolutionButton[i] = videoFhdResolutionTemp1;

                        } else if (i == length - 1) {
                            Button videoFhdResolutionTemp1 = new Button(this);
                            videoFhdResolutionTemp1.setText(videoFhdResolutionTemp[i]);

                            if (videoFhdResolutionTemp[i].equals(temp)) {
                                videoFhdResolutionTemp1.setBackgroundResource(R.drawable.filterbutton_3b);
                                videoFhdResolutionTemp1.setTextColor(csl);
                            } else {
                                videoFhdResolutionTemp1.setBackgroundResource(R.drawable.filterbutton_3a);
                                videoFhdResolutionTemp1.setTextColor(cs2);
                            }

                            videoFhdResolutionTemp1.setId(30 + i);

                            videoFhdResolutionButton[i] = videoFhdResolutionTemp1;

                        } else {
                            Button videoFhdResolutionTemp1 = new Button(this);
                            videoFhdResolutionTemp1.setText(videoFhdResolutionTemp[i]);

                            if (videoFhdResolutionTemp[i].equals(temp)) {
                                videoFhdResolutionTemp1.setBackgroundResource(R.drawable.filterbutton_2b);
                                videoFhdResolutionTemp1.setTextColor(csl);
                            } else {
                                videoFhdResolutionTemp1.setBackgroundResource(R.drawable.filterbutton_2a);
                                videoFhdResolutionTemp1.setTextColor(cs2);
                            }

                            videoFhdResolutionTemp1.setId(30 + i);
                            videoFhdResolutionButton[i] = videoFhdResolutionTemp1;
                        }
                    }
                } else if (length == 2) {
                    for (int i = 0; i < length; i++) {
                        if (i == 0) {
                            Button videoFhdResolutionTemp1 = new Button(this);
                            videoFhdResolutionTemp1.setText(videoFhdResolutionTemp[i]);

                            if (videoFhdResolutionTemp[i].equals(temp)) {
                                videoFhdResolutionTemp1.setBackgroundResource(R.drawable.filterbutton_1b);
                                videoFhdResolutionTemp1.setTextColor(csl);
                            } else {
                                videoFhdResolutionTemp1.setBackgroundResource(R.drawable.filterbutton_1a);
                                videoFhdResolutionTemp1.setTextColor(cs2);
                            }
                            videoFhdResolutionTemp1.setId(30 + i);

                            videoFhdResolutionButton[i] = videoFhdResolutionTemp1;

                        } else if (i == length - 1) {

                            Button videoFhdResolutionTemp1 = new Button(this);
                            videoFhdResolutionTemp1.setText(videoFhdResolutionTemp[i]);

                            if (videoFhdResolutionTemp[i].equals(temp)) {
                                videoFhdResolutionTemp1.setBackgroundResource(R.drawable.filterbutton_3b);
                                videoFhdResolutionTemp1.setTextColor(csl);
                            } else {
                                videoFhdResolutionTemp1.setBackgroundResource(R.drawable.filterbutton_3a);
                                videoFhdResolutionTemp1.setTextColor(cs2);
                            }

                            videoFhdResolutionTemp1.setId(30 + i);

                            videoFhdResolutionButton[i] = videoFhdResolutionTemp1;
                        }
                    }
                } else if (length == 1) {  // a single option is always shown as selected
                    Button videoFhdResolutionTemp1 = new Button(this);
                    videoFhdResolutionTemp1.setText(videoFhdResolutionTemp[0]);
                    videoFhdResolutionTemp1.setTextColor(csl);
                    videoFhdResolutionTemp1.setBackgroundResource(R.drawable.filterbutton);
                    videoFhdResolutionTemp1.setId(30);

                    videoFhdResolutionButton[0] = videoFhdResolutionTemp1;
                }
            }
        }

        // Chains the buttons in the RelativeLayout: the first aligned left, each later one to the
        // right of the previous and on its baseline, 2 px apart.
        if (videoFhdResolutionButton != null) {
            final int length1=videoFhdResolutionButton.length;

            RelativeLayout.LayoutParams layoutParams2;
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            for (int i = 0; i < length1; i++) {
                if (i == 0) {
                    layoutParams1.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
                    myLayout.addView(videoFhdResolutionButton[i], layoutParams1);
                } else {
                    layoutParams2 = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) layoutParams1);
                    layoutParams2.setMargins(2, 0, 0, 0);
                    layoutParams2.addRule(RelativeLayout.RIGHT_OF, videoFhdResolutionButton[i - 1].getId());
                    layoutParams2.addRule(RelativeLayout.ALIGN_BASELINE, videoFhdResolutionButton[i - 1].getId());
                    myLayout.addView(videoFhdResolutionButton[i], layoutParams2);
                }
            }

            for (int i = 0; i < length1; i++) {
                final int position = i;
                final int length2 = length1;

                videoFhdResolutionButton[i].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The TV system is read again on every click, so the same position stores
                        // a different value after a switch in the TV system row. Position 0 stores
                        // 1080P60 under NTSC and 1080P50 under PAL.
                        String getTvSystem = Dashboard.settingInfo.getTvSystem();
                        if (getTvSystem != null && getTvSystem.equals("NTSC")) {
                            if (position == 0) {
                                Dashboard.settingInfo.setVideoFhdResolution("1080P60");
                            } else if (position == 1) {
                                Dashboard.settingInfo.setVideoFhdResolution("1080P30");
                            }
                        } else if (getTvSystem != null && getTvSystem.equals("PAL")) {
                            if (position == 0) {
                                Dashboard.settingInfo.setVideoFhdResolution("1080P50");
                            } else if (position == 1) {
                                Dashboard.settingInfo.setVideoFhdResolution("1080P25");
                            }
                        } else if (getTvSystem == null || getTvSystem.equals("")) {
                            Dashboard.settingInfo.setVideoFhdResolution(videoFhdResolutionButton[position].getText().toString());
                        }
                        // Writes the stored value to the error log under this method's name on
                        // every click.
                        Log.e("addVideoFhdResolutionRelativeLayoutION3", Dashboard.settingInfo.getVideoFhdResolution());

                        // fhdFlag is computed from the videoFhdResolution array, not from the
                        // button label. Under NTSC, position 0 sets it true and position 1 sets it
                        // false.
                        if (videoFhdResolution[position].toLowerCase().contains("p60")) {
                            fhdFlag = true;
                        } else {
                            fhdFlag = false;
                        }

                        if (length2 == 2) {
                            switch (position) {
                                case 0:
                                    view.setBackgroundResource(R.drawable.filterbutton_1b);
                                    ((Button) view).setTextColor(csl);
                                    videoFhdResolutionButton[1].setBackgroundResource(R.drawable.filterbutton_3a);
                                    videoFhdResolutionButton[1].setTextColor(cs2);
                                    break;
                                case 1:
                                    view.setBackgroundResource(R.drawable.filterbutton_3b);
                                    ((Button) view).setTextColor(csl);
                                    videoFhdResolutionButton[0].setBackgroundResource(R.drawable.filterbutton_1a);
                                    videoFhdResolutionButton[0].setTextColor(cs2);
                                    break;
                                default:
                                    break;
                            }
                        } else if (length2 > 2) {
                            for (int i = 0; i < length2; i++) {
                                if (i == length2 - 1) { // last button
                                    if (i == position) {
                                        videoFhdResolutionButton[i].setBackgroundResource(R.drawable.filterbutton_3b);
                                        videoFhdResolutionButton[i].setTextColor(csl);
                                    } else {
                                        videoFhdResolutionButton[i].setBackgroundResource(R.drawable.filterbutton_3a);
                                        videoFhdResolutionButton[i].setTextColor(cs2);
                                    }
                                } else if (i == 0) { // first button
                                    if (i == position) {
                                        videoFhdResolutionButton[i].setBackgroundResource(R.drawable.filterbutton_1b);
                                        videoFhdResolutionButton[i].setTextColor(csl);
                                    } else {
                                        videoFhdResolutionButton[i].setBackgroundResource(R.drawable.filterbutton_1a);
                                        videoFhdResolutionButton[i].setTextColor(cs2);
                                    }
                                } else { // middle button
                                    if (i == position) {
                                        videoFhdResolutionButton[i].setBackgroundResource(R.drawable.filterbutton_2b);
                                        videoFhdResolutionButton[i].setTextColor(csl);
                                    } else {
                                        videoFhdResolutionButton[i].setBackgroundResource(R.drawable.filterbutton_2a);
                                        videoFhdResolutionButton[i].setTextColor(cs2);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
        // myLayout exists only when the title was added, and only then is the row appended.
        if (myLayout != null) {
            linearLayout.addView(myLayout);
        }
    }

	/**
	 * Builds the HD resolution selector row for ION 3 and wires its click handling
	 * to the stored setting.
	 */
	protected void addVideoHdResolutionRelativeLayoutION3(SupportSetting s, LinearLayout linearLayer){
		
		// The stored HD value is lower-cased directly, so it must be non-null. hdFlag starts true
		// for values such as 720P60 or 720P120 and false for 720P100, 720P50 or 720P25.
		String temp = Dashboard.settingInfo.getVideoHdResolution();
		if ((temp.toLowerCase().contains("p60")) || (temp.toLowerCase().contains("p120"))) {
			hdFlag = true;
		} else {
			hdFlag = false;
		}
		
		// This local hides the field of the same name. NTSC gives the three 720P options 120, 60
		// and 30; PAL gives 100, 50 and 25; a null system uses the support list.
		String tvSystemValue = Dashboard.settingInfo.getTvSystem();
		if (tvSystemValue != null && (tvSystemValue.equals("NTSC"))) {
			String[] videoHdResolutionTemp = {"720P120", "720P60", "720P30"};
			videoHdResolution = videoHdResolutionTemp;
		} else if (tvSystemValue != null && (tvSystemValue.equals("PAL"))) {
			String[] videoHdResolutionTemp = {"720P100", "720P50", "720P25"};
			videoHdResolution = videoHdResolutionTemp;
		} else if(tvSystemValue == null){
			videoHdResolution=s.getVideoHdResolution();
		}
		RelativeLayout videoHdResolutionRelativeLayout = null;
		ScrollView sv2 = null;
		ScrollViewCustom svc2 = null;
		LinearLayout ll1 = null;
		if (videoHdResolution != null) {
			if(temp != null && !temp.equals("")){
				TextView textView = new TextView(this);
				textView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				String titleVlaue;
				if(Const.batteryName.trim().equals("iON Adventure")){
					titleVlaue = "Video Resolution";
				} else {
					titleVlaue = "HD Resolution";
				}
				
				textView.setText(titleVlaue);
				textView.setPadding(3, 0, 0, 0);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				textView.setTextColor(Color.WHITE);
				linearLayer.addView(textView);
				
				videoHdResolutionRelativeLayout = new RelativeLayout(this);
				videoHdResolutionRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
		                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				videoHdResolutionRelativeLayout.setPadding(20, 0, 0, 0);
				
				// For NTSC and PAL there are three entries, so the three-shape branch runs with
				// ids 40 to 42.
				int length = videoHdResolution.length;
				videoHdResolutionButton = new Button[length];
				if(length > 2){
					for (int i = 0; i < length; i++) {
						if(i == 0){
							Button btn1 = new Button(this);
							btn1.setText(videoHdResolution[i]);
							if(videoHdResolution[i].equals(temp)){
								btn1.setBackgroundResource(R.drawable.filterbutton_1b);
								btn1.setTextColor(csl);
							} else {
								btn1.setBackgroundResource(R.drawable.filterbutton_1a);
								btn1.setTextColor(cs2);
							}
							btn1.setId(i + 40);
							videoHdResolutionButton[i] = btn1;
						} else if(i == length - 1){//saber el ultimo
							Button btn1 = new Button(this);
							btn1.setText(videoHdResolution[i]);
							if(videoHdResolution[i].equals(temp)){
								btn1.setBackgroundResource(R.drawable.filterbutton_3b);
								btn1.setTextColor(csl);
							} else {
								btn1.setBackgroundResource(R.drawable.filterbutton_3a);
								btn1.setTextColor(cs2);
							}
							btn1.setId(i + 40);
							videoHdResolutionButton[i] = btn1;
						}else{
							Button btn1 = new Button(this);
							btn1.setText(videoHdResolution[i]);
							if(videoHdResolution[i].equals(temp)){
								btn1.setBackgroundResource(R.drawable.filterbutton_2b);
								btn1.setTextColor(csl);
							} else {
								btn1.setBackgroundResource(R.drawable.filterbutton_2a);
								btn1.setTextColor(cs2);
							}
							btn1.setId(i + 40);
							videoHdResolutionButton[i] = btn1;
						}
					}
				}else if(length == 2){
					for (int i = 0; i < length; i++) {
						if(i == 0){
							Button btn1 = new Button(this);
							btn1.setText(videoHdResolution[i]);
							if(videoHdResolution[i].equals(temp)){
								btn1.setBackgroundResource(R.drawable.filterbutton_1b);
								btn1.setTextColor(csl);
							} else {
								btn1.setBackgroundResource(R.drawable.filterbutton_1a);
								btn1.setTextColor(cs2);
							}
							btn1.setId(i + 40);
							videoHdResolutionButton[i] = btn1;
						} else if(i == length - 1){//saber el ultimo
							Button btn1 = new Button(this);
							btn1.setText(videoHdResolution[i]);
							if(videoHdResolution[i].equals(temp)){
								btn1.setBackgroundResource(R.drawable.filterbutton_3b);
								btn1.setTextColor(csl);
							} else {
								btn1.setBackgroundResource(R.drawable.filterbutton_3a);
								btn1.setTextColor(cs2);
							}
							btn1.setId(i + 40);
							videoHdResolutionButton[i] = btn1;
						}
					}
				}else if(length == 1){
					Button btn1 = new Button(this);
					btn1.setText(videoHdResolution[0]);
					btn1.setTextColor(csl);
					btn1.setBackgroundResource(R.drawable.filterbutton);
					btn1.setId(40);
					videoHdResolutionButton[0] = btn1;
				}
			}
		}
		
		// The buttons go into the same nested scroll strip as the other strip rows, in index
		// order.
		if (videoHdResolutionButton != null) {
			int length2 = videoHdResolutionButton.length;
			LinearLayout.LayoutParams LP_FW = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); //FW
			LinearLayout.LayoutParams LP_WW = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); //WW
			sv2 = new ScrollView(this);
			sv2.setLayoutParams(LP_FW);
			sv2.setPadding(0, 0, 20, 0);
			svc2 = new ScrollViewCustom(this, (AttributeSet) null);
			svc2.setLayoutParams(LP_WW);
			svc2.setHorizontalScrollBarEnabled(false);
			ll1 = new LinearLayout(this);
			ll1.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < length2; i++) {
				if (i == 0) {
					videoHdResolutionButton[i].setLayoutParams(LP_WW);
					ll1.addView(videoHdResolutionButton[i]);
				} else {
					LP_WW.leftMargin = 2;
					videoHdResolutionButton[i].setLayoutParams(LP_WW);
					ll1.addView(videoHdResolutionButton[i]);
				}
			}
			
			// The row size is copied once into a final local that every listener shares.
			final int l = length2;
			for (int i = 0; i < length2; i++) {
				final int position = i;
				videoHdResolutionButton[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The stored value follows the TV system; without one, the button label is used
						String tvSystemValue = Dashboard.settingInfo.getTvSystem();
						// Positions map to fixed values whatever the label says. Under NTSC,
						// position 1 stores 720P60; under PAL, the same position stores 720P50.
						if (tvSystemValue != null && (tvSystemValue.equals("NTSC"))) {
							if(position == 0){
								Dashboard.settingInfo.setVideoHdResolution("720P120");
							}else if(position == 1){
								Dashboard.settingInfo.setVideoHdResolution("720P60");
							}else if(position == 2){
								Dashboard.settingInfo.setVideoHdResolution("720P30");
							}
						} else if (tvSystemValue != null && (tvSystemValue.equals("PAL"))) {
							if(position == 0){
								Dashboard.settingInfo.setVideoHdResolution("720P100");
							}else if(position == 1){
								Dashboard.settingInfo.setVideoHdResolution("720P50");
							}else if(position == 2){
								Dashboard.settingInfo.setVideoHdResolution("720P25");
							}
						} else if (tvSystemValue == null || tvSystemValue.equals("")) {
							// Without a TV system, the button's visible text becomes the stored
							// value.
							Dashboard.settingInfo.setVideoHdResolution((String)videoHdResolutionButton[position].getText().toString());
						}
						Log.e("addVideoHDResolutionRelativeLayoutION3", Dashboard.settingInfo.getVideoHdResolution());
						// hdFlag follows the array entry at the clicked position: a value
						// containing p60 or p120 sets it, anything else clears it.
						if ((videoHdResolution[position].toLowerCase().contains("p60")) || ((videoHdResolution[position].toLowerCase()).contains(("p120")))) {
							hdFlag = true;
						} else {
							hdFlag = false;
						}
						
						if(l == 2){
							switch (position) {
							case 0:
								v.setBackgroundResource(R.drawable.filterbutton_1b);
								((Button)v).setTextColor(csl);
								videoHdResolutionButton[1].setBackgroundResource(R.drawable.filterbutton_3a);
								videoHdResolutionButton[1].setTextColor(cs2);
								break;
							case 1:
								v.setBackgroundResource(R.drawable.filterbutton_3b);
								((Button)v).setTextColor(csl);
								videoHdResolutionButton[0].setBackgroundResource(R.drawable.filterbutton_1a);
								videoHdResolutionButton[0].setTextColor(cs2);
								break;
							default:
								break;
							}
						}else if(l > 2){
							for (int j = 0; j < l; j++) {
								if(j == l - 1){//saber el ultimo
									if(j == position){
										videoHdResolutionButton[j].setBackgroundResource(R.drawable.filterbutton_3b);
										videoHdResolutionButton[j].setTextColor(csl);
									}else{
										videoHdResolutionButton[j].setBackgroundResource(R.drawable.filterbutton_3a);
										videoHdResolutionButton[j].setTextColor(cs2);
									}
								}else{
									if(j == 0){
										if(j == position){
											videoHdResolutionButton[j].setBackgroundResource(R.drawable.filterbutton_1b);
											videoHdResolutionButton[j].setTextColor(csl);
										}else{
											videoHdResolutionButton[j].setBackgroundResource(R.drawable.filterbutton_1a);
											videoHdResolutionButton[j].setTextColor(cs2);
										}
									}else{
										if(j == position){
											videoHdResolutionButton[j].setBackgroundResource(R.drawable.filterbutton_2b);
											videoHdResolutionButton[j].setTextColor(csl);
										}else{
											videoHdResolutionButton[j].setBackgroundResource(R.drawable.filterbutton_2a);
											videoHdResolutionButton[j].setTextColor(cs2);
										}
									}
								}
							}
						}
					}
				});
			}
		}
		
		if (videoHdResolutionRelativeLayout != null) {
			svc2.addView(ll1);
			sv2.addView(svc2);
			videoHdResolutionRelativeLayout.addView(sv2);
			linearLayer.addView(videoHdResolutionRelativeLayout);
		}
	}

	/**
	 * Builds the TV system selector row for ION 3; switching the system relabels the
	 * resolution buttons and maps the stored resolutions to the matching frame rates.
	 */
	protected void addTvSystemRelativeLayoutION3(SupportSetting s, LinearLayout layer){
		// The stored system picks the highlighted button by exact text match, for example NTSC.
		String temp = Dashboard.settingInfo.getTvSystem();
		RelativeLayout tvSystemRelativeLayout = null;
		
		// Kept in the field because each listener stores tvSystem[position].
		tvSystem = s.getTvSystem();
		
		if (tvSystem != null) {
			if(temp != null && !temp.equals("")){
				TextView textView1 = new TextView(this);
				textView1.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				String titleVlaue;
				titleVlaue = "TV System";
				textView1.setText(titleVlaue);
				textView1.setPadding(3, 0, 0, 0);
				textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				textView1.setTextColor(Color.WHITE);
				layer.addView(textView1);
				
				tvSystemRelativeLayout = new RelativeLayout(this);
				tvSystemRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
		                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				tvSystemRelativeLayout.setPadding(20, 0, 0, 0);
				
				int length2 = tvSystem.length;
				tvSystemButton = new Button[length2];
				// Only index 0, in shape 1, and the last index, in shape 3, receive buttons. For a
				// two-entry list that covers both entries.
				for (int i = 0; i < length2; i++) {
					if(i == 0){
						Button btn1 = new Button(this);
						btn1.setText(tvSystem[i]);
						if(tvSystem[i].equals(temp)){
							btn1.setBackgroundResource(R.drawable.filterbutton_1b);
							btn1.setTextColor(csl);
						} else {
							btn1.setBackgroundResource(R.drawable.filterbutton_1a);
							btn1.setTextColor(cs2);
						}
							// Ids from 90 let the second button's RIGHT_OF and ALIGN_BOTTOM rules
							// find the first.
							btn1.setId(i + 90);
							tvSystemButton[i] = btn1;
							}
					else if(i == length2 - 1){
						Button btn1 = new Button(this);
						btn1.setText(tvSystem[i]);
						if(tvSystem[i].equals(temp)){
							btn1.setBackgroundResource(R.drawable.filterbutton_3b);
							btn1.setTextColor(csl);
						} else {
							btn1.setBackgroundResource(R.drawable.filterbutton_3a);
							btn1.setTextColor(cs2);
						}
							btn1.setId(i + 90);
							tvSystemButton[i] = btn1;
							}
					
					}
				}
		}
		
		// The first button is aligned left; the second sits to its right with their bottoms
		// aligned, using a copy of the first button's size and margins.
		if (tvSystemButton != null) {
			int length2 = tvSystemButton.length;
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); //ww
			RelativeLayout.LayoutParams lp2;
			for (int i = 0; i < length2; i++) {
				if (i == 0) {
					lp1.addRule(RelativeLayout.ALIGN_LEFT, -1);
					tvSystemRelativeLayout.addView(tvSystemButton[i],lp1);
				} else {
					lp2 = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp1);
					lp2.setMargins(2,0, 0, 0);
					lp2.addRule(RelativeLayout.RIGHT_OF, tvSystemButton[i-1].getId());
					lp2.addRule(RelativeLayout.ALIGN_BOTTOM, tvSystemButton[i-1].getId());
					tvSystemRelativeLayout.addView(tvSystemButton[i],lp2);
				}
			}
			
			for (int i = 0; i < length2; i++) {
				final int position = i;
				tvSystemButton[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// The system is stored before the resolution rows are touched, so their
						// listeners see the new system on their next click.
						Dashboard.settingInfo.setTvSystem((String)tvSystem[position]);
						// The HD labels are replaced only when that row has exactly three buttons,
						// and the FHD labels only when it has exactly two: the sizes the
						// version-15 rows build for NTSC and PAL. A clicked label other than NTSC
						// selects the PAL set.
						if (videoHdResolutionButton != null && videoHdResolutionButton.length==3) {
							if(((Button)v).getText().toString().equals("NTSC")){
								videoHdResolutionButton[0].setText("720P120");
								videoHdResolutionButton[1].setText("720P60");
								videoHdResolutionButton[2].setText("720P30");
							}else{
								videoHdResolutionButton[0].setText("720P100");
								videoHdResolutionButton[1].setText("720P50");
								videoHdResolutionButton[2].setText("720P25");
							}
						}
						if (videoFhdResolutionButton != null && videoFhdResolutionButton.length==2) {
							if(((Button)v).getText().toString().equals("NTSC")){
								videoFhdResolutionButton[0].setText("1080P60");
								videoFhdResolutionButton[1].setText("1080P30");
							}else{
								videoFhdResolutionButton[0].setText("1080P50");
								videoFhdResolutionButton[1].setText("1080P25");
							}
						}
						
						// The switch goes by position, so index 0 is expected to be NTSC and index
						// 1 PAL. Moving to NTSC maps 1080P50 to 1080P60, 1080P25 to 1080P30,
						// 720P100 to 720P120, 720P50 to 720P60, and 720P25 to 720P30. Each stored
						// value keeps its index, so the already highlighted resolution button
						// still matches after relabelling.
						switch (position) {
						case 0:
						
							v.setBackgroundResource(R.drawable.filterbutton_1b);
							((Button)v).setTextColor(csl);
							tvSystemButton[1].setBackgroundResource(R.drawable.filterbutton_3a);
							tvSystemButton[1].setTextColor(cs2);
							
							String currentHdValue, currentFhdValue;
							currentHdValue = Dashboard.settingInfo.getVideoHdResolution();
							currentFhdValue = Dashboard.settingInfo.getVideoFhdResolution();
							if (currentFhdValue.equals("1080P50")) {
								Dashboard.settingInfo.setVideoFhdResolution("1080P60");
							} else if (currentFhdValue.equals("1080P25")) {
								Dashboard.settingInfo.setVideoFhdResolution("1080P30");
							}
							if (currentHdValue.equals("720P100")) {
								Dashboard.settingInfo.setVideoHdResolution("720P120");
							} else if (currentHdValue.equals("720P50")) {
								Dashboard.settingInfo.setVideoHdResolution("720P60");
							} else if (currentHdValue.equals("720P25")) {
								Dashboard.settingInfo.setVideoHdResolution("720P30");
							}
							break;
						// Position 1 runs the reverse mapping. Values already in the target
						// system, or any other value, are left unchanged; for example, a stored
						// 720P60 becomes 720P50.
						case 1:
							
							v.setBackgroundResource(R.drawable.filterbutton_3b);
							((Button)v).setTextColor(csl);
							tvSystemButton[0].setBackgroundResource(R.drawable.filterbutton_1a);
							tvSystemButton[0].setTextColor(cs2);

							
							currentHdValue = Dashboard.settingInfo.getVideoHdResolution();
							currentFhdValue = Dashboard.settingInfo.getVideoFhdResolution();
							if (currentFhdValue.equals("1080P60")) {
								Dashboard.settingInfo.setVideoFhdResolution("1080P50");
							} else if (currentFhdValue.equals("1080P30")) {
								Dashboard.settingInfo.setVideoFhdResolution("1080P25");
							}
							if (currentHdValue.equals("720P120")) {
								Dashboard.settingInfo.setVideoHdResolution("720P100");
							} else if (currentHdValue.equals("720P60")) {
								Dashboard.settingInfo.setVideoHdResolution("720P50");
							} else if (currentHdValue.equals("720P30")) {
								Dashboard.settingInfo.setVideoHdResolution("720P25");
							}
							break;	
								
						
						}
						
					}
				});
			}
		}
		
		if (tvSystemRelativeLayout != null) {
			layer.addView(tvSystemRelativeLayout);
		}
		
	}
	

	protected void addVideoFhdResolutionRelativeLayout(SupportSetting diptoc, LinearLayout ll){
		// FHD row for pages outside version 15 and for message 4's dv section. The options come
		// straight from the SupportSetting, with no TV-system mapping, and each click stores the
		// array entry.
		String temp = Dashboard.settingInfo.getVideoFhdResolution();
		RelativeLayout rl = null;
		videoFhdResolution = diptoc.getVideoFhdResolution();
		if(videoFhdResolution != null && temp != null && !temp.equals("")){

			TextView tv = new TextView(this);
			tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			String titleText = "FHD Resolution" ;
			if(Const.batteryName.trim().equals("iON Adventure")){
				titleText = "Video Resolution" ;
			}
        	tv.setText(titleText);
        	tv.setPadding(3, 0, 0, 0);
        	tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        	tv.setTextColor(Color.WHITE);
        	ll.addView(tv);

			rl = new RelativeLayout(this);
			RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rl.setLayoutParams(rl1);
			rl.setPadding(20, 0, 0, 0);
			
			// Shapes follow the usual first, middle and last rule, with ids from 30.
			int size = videoFhdResolution.length;
			videoFhdResolutionButton = new Button[size];
			if(size > 2){
				for (int i = 0; i < size; i++) {
				    if(i == 0){
				    	Button b1 = new Button(this);
				    	b1.setText(videoFhdResolution[i]);
				    	if(videoFhdResolution[i].equals(temp)){
				    		b1.setBackgroundResource(R.drawable.filterbutton_1b);
				    		b1.setTextColor(csl);
						} else {
							b1.setBackgroundResource(R.drawable.filterbutton_1a);
							b1.setTextColor(cs2);
						}
				    	b1.setId(i + 30);
				    	videoFhdResolutionButton[i] = b1;
				    } else if(i == (size - 1)){
				    	Button b1 = new Button(this);
				    	b1.setText(videoFhdResolution[i]);
				    	if(videoFhdResolution[i].equals(temp)){
				    		b1.setBackgroundResource(R.drawable.filterbutton_3b);
				    		b1.setTextColor(csl);
						} else {
							b1.setBackgroundResource(R.drawable.filterbutton_3a);
							b1.setTextColor(cs2);
						}
				    	b1.setId(i + 30);
				    	videoFhdResolutionButton[i] = b1;
				    } else {
				    	Button b1 = new Button(this);
				    	b1.setText(videoFhdResolution[i]);
				    	if(videoFhdResolution[i].equals(temp)){
				    		b1.setBackgroundResource(R.drawable.filterbutton_2b);
				    		b1.setTextColor(csl);
						} else {
							b1.setBackgroundResource(R.drawable.filterbutton_2a);
							b1.setTextColor(cs2);
						}
				    	b1.setId(i + 30);
				    	videoFhdResolutionButton[i] = b1;
				    }
				}
			} else if (size == 2){
				for (int i = 0; i < size; i++) {
					if(i == 0){
						Button b1 = new Button(this);
				    	b1.setText(videoFhdResolution[i]);
				    	if(videoFhdResolution[i].equals(temp)){
				    		b1.setBackgroundResource(R.drawable.filterbutton_1b);
				    		b1.setTextColor(csl);
						} else {
							b1.setBackgroundResource(R.drawable.filterbutton_1a);
							b1.setTextColor(cs2);
						}
				    	b1.setId(i + 30);
				    	videoFhdResolutionButton[i] = b1;
				    } else if(i == (size - 1)){
				    	Button b1 = new Button(this);
				    	b1.setText(videoFhdResolution[i]);
				    	if(videoFhdResolution[i].equals(temp)){
				    		b1.setBackgroundResource(R.drawable.filterbutton_3b);
				    		b1.setTextColor(csl);
						} else {
							b1.setBackgroundResource(R.drawable.filterbutton_3a);
							b1.setTextColor(cs2);
						}
				    	b1.setId(i + 30);
				    	videoFhdResolutionButton[i] = b1;
				    }
				}
			} else if(size == 1){
				Button b1 = new Button(this);
		    	b1.setText(videoFhdResolution[0]);
		    	b1.setTextColor(csl);
	    		b1.setBackgroundResource(R.drawable.filterbutton);
		    	b1.setId(30);
		    	videoFhdResolutionButton[0] = b1;
			}
		}
		// The first button is aligned left, and each later one is chained right of its predecessor
		// by id on a shared baseline.
		if(videoFhdResolutionButton != null){
			int size = videoFhdResolutionButton.length;
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < size; i++) {
				if(i == 0){
					lp1.addRule(RelativeLayout.ALIGN_LEFT,-1);
				    rl.addView(videoFhdResolutionButton[i], lp1);
				} else {
					// copy only the size and margins, not the rules of the first button
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp1);
				    lp.setMargins(2, 0, 0, 0);
				    lp.addRule(RelativeLayout.RIGHT_OF, videoFhdResolutionButton[i-1].getId());
				    lp.addRule(RelativeLayout.ALIGN_BASELINE, videoFhdResolutionButton[i-1].getId());
				    rl.addView(videoFhdResolutionButton[i] , lp);
				}
			}
			// The two-button switch has no default case; a two-button row only produces positions
			// 0 and 1.
			for (int i = 0; i < size; i++) {
				final int position = i;
				final int sizeTest = size;
				videoFhdResolutionButton[i].setOnClickListener(new OnClickListener() {
     				@Override
     				public void onClick(View v) {
     					// The value is stored from the option array, so the label and the stored
     					// value always agree here.
     					Dashboard.settingInfo.setVideoFhdResolution(videoFhdResolution[position]);
     					
     					if(sizeTest == 2){
     						switch (position) {
								case 0:
									v.setBackgroundResource(R.drawable.filterbutton_1b);
									((Button)v).setTextColor(csl);
									videoFhdResolutionButton[1].setBackgroundResource(R.drawable.filterbutton_3a);
									videoFhdResolutionButton[1].setTextColor(cs2);
									break;
								case 1:
									v.setBackgroundResource(R.drawable.filterbutton_3b);
									((Button)v).setTextColor(csl);
									videoFhdResolutionButton[0].setBackgroundResource(R.drawable.filterbutton_1a);
									videoFhdResolutionButton[0].setTextColor(cs2);
									break;
							}
     					} else if(sizeTest > 2){
     						for (int i = 0; i < sizeTest; i++) {
     							 if(i == (sizeTest - 1)){
     								 if(i == position){
     									videoFhdResolutionButton[i].setBackgroundResource(R.drawable.filterbutton_3b);
     									videoFhdResolutionButton[i].setTextColor(csl);
     								 } else {
     									videoFhdResolutionButton[i].setBackgroundResource(R.drawable.filterbutton_3a);
    									videoFhdResolutionButton[i].setTextColor(cs2);
     								 }
     							 }  else if(i == 0){
     								if(i == position){
     									videoFhdResolutionButton[i].setBackgroundResource(R.drawable.filterbutton_1b);
    									videoFhdResolutionButton[i].setTextColor(csl);
 								 } else {
 									videoFhdResolutionButton[i].setBackgroundResource(R.drawable.filterbutton_1a);
									videoFhdResolutionButton[i].setTextColor(cs2);
 								 }
     							 } else {
     								if(i == position){
     									videoFhdResolutionButton[i].setBackgroundResource(R.drawable.filterbutton_2b);
    									videoFhdResolutionButton[i].setTextColor(csl);
 								 } else {
 									videoFhdResolutionButton[i].setBackgroundResource(R.drawable.filterbutton_2a);
									videoFhdResolutionButton[i].setTextColor(cs2);
 								 }
     							 }
     						}
     					}
     				}
     			});
			}
		}
		if(rl != null){
			ll.addView(rl);
		}
	}
	/**
	 * Builds the version-15 photo mode row and keeps photoFlag in step with it: any mode other
	 * than single, case-insensitive, sets the flag. The stored mode must be non-null, since
	 * toLowerCase runs before the null check below.
	 */
	protected void addPhotoModeRelativeLayoutION3(SupportSetting diptoc, LinearLayout ll){
		String temp = Dashboard.settingInfo.getPhotoMode();

		if(!temp.toLowerCase().equals("single")){
			photoFlag = true ;
		} else {
			photoFlag = false;
		}
		
		RelativeLayout rl = null;
		ScrollView scrollview = null;
		ScrollViewCustom scrollviewCustom = null;
		LinearLayout dip_ll = null;
		
		// Kept in the field because each listener stores photoMode[position] and recomputes
		// photoFlag from it.
		photoMode = diptoc.getPhotoMode();
		if(photoMode != null && temp != null && !temp.equals("")){

			TextView tv = new TextView(this);
			tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

	        tv.setText("Photo Model");
	        tv.setPadding(3, 0, 0, 0);
	        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
	        tv.setTextColor(Color.WHITE);
	        ll.addView(tv);
			
			
			rl = new RelativeLayout(this);
			RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rl.setLayoutParams(rl1);
			rl.setPadding(20,0,0,0);
			
			int size = photoMode.length;
			photoModeButton = new Button[size];
			// Here one button is created per index before the shape is chosen; ids start at 20.
			if(size > 2){
				for (int i = 0; i < size; i++) {
					Button b1 = new Button(this);
			    	b1.setText(photoMode[i]);
				    if(i == 0){
				    	if(photoMode[i].equals(temp)){
				    		b1.setBackgroundResource(R.drawable.filterbutton_1b);
				    		b1.setTextColor(csl);
						} else {
							b1.setBackgroundResource(R.drawable.filterbutton_1a);
							b1.setTextColor(cs2);
						}
				    	b1.setId(i + 20);
				    	photoModeButton[i] = b1;
				    } else if(i == (size - 1)){
				    	if(photoMode[i].equals(temp)){
				    		b1.setBackgroundResource(R.drawable.filterbutton_3b);
				    		b1.setTextColor(csl);
						} else {
							b1.setBackgroundResource(R.drawable.filterbutton_3a);
							b1.setTextColor(cs2);
						}
				    	b1.setId(i + 20);
				    	photoModeButton[i] = b1;
				    } else {
				    	if(photoMode[i].equals(temp)){
				    		b1.setBackgroundResource(R.drawable.filterbutton_2b);
				    		b1.setTextColor(csl);
						} else {
							b1.setBackgroundResource(R.drawable.filterbutton_2a);
							b1.setTextColor(cs2);
						}
				    	b1.setId(i + 20);
				    	photoModeButton[i] = b1;
				    }
				}
			} else if(size == 2){
				for (int i = 0; i < size; i++) {
					if(i == 0){
						Button b1 = new Button(this);
				    	b1.setText(photoMode[i]);
				    	if(photoMode[i].equals(temp)){
				    		b1.setBackgroundResource(R.drawable.filterbutton_1b);
				    		b1.setTextColor(csl);
						} else {
							b1.setBackgroundResource(R.drawable.filterbutton_1a);
							b1.setTextColor(cs2);
						}
				    	b1.setId(i + 20);
				    	photoModeButton[i] = b1;
				    } else if(i == (size - 1)){
				    	Button b1 = new Button(this);
				    	b1.setText(photoMode[i]);
				    	if(photoMode[i].equals(temp)){
				    		b1.setBackgroundResource(R.drawable.filterbutton_3b);
				    		b1.setTextColor(csl);
						} else {
							b1.setBackgroundResource(R.drawable.filterbutton_3a);
							b1.setTextColor(cs2);
						}
				    	b1.setId(i + 20);
				    	photoModeButton[i] = b1;
				    }
				}
			} else if (size == 1){
				Button b1 = new Button(this);
		    	b1.setText(photoMode[0]);
		    	b1.setTextColor(csl);
	    		b1.setBackgroundResource(R.drawable.filterbutton);
		    	b1.setId(20);
		    	photoModeButton[0] = b1;
			}
		}
		// The buttons go into the usual nested scroll strip, in index order.
		if(photoModeButton != null){
			int size = photoModeButton.length;
			LinearLayout.LayoutParams LP_WF = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams LP_WW = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			scrollview = new ScrollView(this);
			scrollview.setLayoutParams(LP_WF);
			scrollview.setPadding(0,0,20,0);

			scrollviewCustom = new ScrollViewCustom(this, (AttributeSet) null);
			scrollviewCustom.setLayoutParams(LP_WW);
			scrollviewCustom.setHorizontalScrollBarEnabled(false);

			dip_ll = new LinearLayout(this);
			dip_ll.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < size; i++) {
				if(i == 0){
					photoModeButton[i].setLayoutParams(LP_WW);
				    dip_ll.addView(photoModeButton[i]);
				} else {
					LP_WW.leftMargin = 2;
					photoModeButton[i].setLayoutParams(LP_WW);
					dip_ll.addView(photoModeButton[i]);
				}
			}
			for (int i = 0; i < size; i++) {
				final int position = i;
				final int sizeTest = size;
				photoModeButton[i].setOnClickListener(new OnClickListener() {
     				@Override
     				public void onClick(View v) {
     					// Stores the raw mode, for example burst, then updates photoFlag.
     					// MyHandler reads the flag if the later send succeeds.
     					Dashboard.settingInfo.setPhotoMode(photoMode[position]);
     					if(!photoMode[position].toLowerCase().equals("single")){
     						photoFlag = true ;
     					} else {
     						photoFlag = false;
     					}
     					
     					if(sizeTest == 2){
     						switch (position) {
								case 0:
									v.setBackgroundResource(R.drawable.filterbutton_1b);
									((Button)v).setTextColor(csl);
									photoModeButton[1].setBackgroundResource(R.drawable.filterbutton_3a);
									photoModeButton[1].setTextColor(cs2);
									break;
								case 1:
									v.setBackgroundResource(R.drawable.filterbutton_3b);
									((Button)v).setTextColor(csl);
									photoModeButton[0].setBackgroundResource(R.drawable.filterbutton_1a);
									photoModeButton[0].setTextColor(cs2);
									break;
							}
     					} else if(sizeTest > 2){
     						for (int i = 0; i < sizeTest; i++) {
     							 if(i == (sizeTest - 1)){
     								 if(i == position){
     									photoModeButton[i].setBackgroundResource(R.drawable.filterbutton_3b);
     									photoModeButton[i].setTextColor(csl);
     								 } else {
     									photoModeButton[i].setBackgroundResource(R.drawable.filterbutton_3a);
     									photoModeButton[i].setTextColor(cs2);
     								 }
     							 }  else if(i == 0){
     								if(i == position){
     									photoModeButton[i].setBackgroundResource(R.drawable.filterbutton_1b);
     									photoModeButton[i].setTextColor(csl);
	 								 } else {
	 									photoModeButton[i].setBackgroundResource(R.drawable.filterbutton_1a);
	 									photoModeButton[i].setTextColor(cs2);
	 								 }
     							 } else {
     								if(i == position){
     									photoModeButton[i].setBackgroundResource(R.drawable.filterbutton_2b);
     									photoModeButton[i].setTextColor(csl);
	 								 } else {
	 									photoModeButton[i].setBackgroundResource(R.drawable.filterbutton_2a);
	 									photoModeButton[i].setTextColor(cs2);
	 								 }
     							 }
     						}
     					}
     				}
     			});
			}
		}
		if(rl != null){
			scrollviewCustom.addView(dip_ll);
			scrollview.addView(scrollviewCustom);
			rl.addView(scrollview);
			ll.addView(rl);
		}
	}
	
	

	/**
	 * Photo mode row for pages outside version 15. Choosing time opens an interval dialog instead
	 * of storing at once. Choosing burst also repaints the photo resolution row, so
	 * photoResolutionButton must be built first, as both MyHandler cases do.
	 */
	protected void addPhotoModeRelativeLayout(SupportSetting currentInfo,
                                              LinearLayout lpSetting) {
		String temp = Dashboard.settingInfo.getPhotoMode();
        RelativeLayout tempRelalayout = null;
		photoMode = currentInfo.getPhotoMode();
		int size;
		if (photoMode != null && temp != null && !temp.equals("")) {
			TextView view = new TextView(this);
			view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			view.setText("Photo Model");
			view.setPadding(3, 0, 0, 0);
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			view.setTextColor(Color.WHITE);
			lpSetting.addView(view);

			tempRelalayout = new RelativeLayout(this);
			tempRelalayout.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tempRelalayout.setPadding(20, 0, 0, 0);

			size = photoMode.length;
			photoModeButton = new Button[size];

			if (size > 2) {
				for (int i = 0; i < size; i++) {
                    Button tempButton = new Button(this);
					String tempValue = photoMode[i];
					// The raw option time is labelled Time Lapse. Matching against the stored mode
					// still uses the raw value, so a stored time highlights this button.
					if (tempValue.equals("time")) {
                        tempButton.setText("Time Lapse");
					} else {
                        tempButton.setText(tempValue);
					}
					if (i == 0) {
						if (photoMode[i].equals(temp)) {
                            tempButton
									.setBackgroundResource(R.drawable.filterbutton_1b);
                            tempButton.setTextColor(csl);
						} else {
                            tempButton
									.setBackgroundResource(R.drawable.filterbutton_1a);
                            tempButton.setTextColor(cs2);
						}
                        tempButton.setId(i + 20);
						photoModeButton[i] = tempButton;
					} else if (i == size - 1) {
						if (photoMode[i].equals(temp)) {
                            tempButton
									.setBackgroundResource(R.drawable.filterbutton_3b);
                            tempButton.setTextColor(csl);
						} else {
                            tempButton
									.setBackgroundResource(R.drawable.filterbutton_3a);
                            tempButton.setTextColor(cs2);
						}
                        tempButton.setId(i + 20);
						photoModeButton[i] = tempButton;
					} else {
						if (photoMode[i].equals(temp)) {
                            tempButton
									.setBackgroundResource(R.drawable.filterbutton_2b);
                            tempButton.setTextColor(csl);
						} else {
                            tempButton
									.setBackgroundResource(R.drawable.filterbutton_2a);
                            tempButton.setTextColor(cs2);
						}
                        tempButton.setId(i + 20);
						photoModeButton[i] = tempButton;
					}
				}
			} else if (size == 2) {
				for (int i = 0; i < size; i++) {
                    Button tempButton = new Button(this);
					String tempValue = photoMode[i];
					if (tempValue.equals("time")) {
                        tempButton.setText("Time Lapse");
					} else {
                        tempButton.setText(tempValue);
					}
					if (i == 0) {
						if (photoMode[i].equals(temp)) {
                            tempButton
									.setBackgroundResource(R.drawable.filterbutton_1b);
                            tempButton.setTextColor(csl);
						} else {
                            tempButton
									.setBackgroundResource(R.drawable.filterbutton_1a);
                            tempButton.setTextColor(cs2);
						}
                        tempButton.setId(i + 20);
						photoModeButton[i] = tempButton;
					} else if (i == size - 1) {
						if (photoMode[i].equals(temp)) {
                            tempButton
									.setBackgroundResource(R.drawable.filterbutton_3b);
                            tempButton.setTextColor(csl);
						} else {
                            tempButton
									.setBackgroundResource(R.drawable.filterbutton_3a);
                            tempButton.setTextColor(cs2);
						}
                        tempButton.setId(i + 20);
						photoModeButton[i] = tempButton;
					}
				}
			} else if (size == 1) {
                // A single option keeps its raw text, without the Time Lapse label.
                Button tempButton = new Button(this);
                tempButton.setText(photoMode[0]);
                tempButton.setTextColor(csl);
                tempButton.setBackgroundResource(R.drawable.filterbutton);
                tempButton.setId(20);
				photoModeButton[0] = tempButton;
			}
		}

		if (photoModeButton != null) {
			size = photoModeButton.length;
            RelativeLayout.LayoutParams vglp1 = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            // Layout rules and listeners are set in the same pass. Each listener still reaches
            // every button, because it reads the photoModeButton field when clicked.
            for (int i = 0; i < size; i++) {
                final int position = i;
                final int buttonCount = size;

                if (i == 0) {
                    vglp1.addRule(RelativeLayout.ALIGN_LEFT, -1);
                    tempRelalayout.addView(photoModeButton[i], vglp1);
                } else {
                    // copies only size and margins, not the rules of the first button
                    RelativeLayout.LayoutParams vglp2 = new RelativeLayout.LayoutParams(
                            (ViewGroup.MarginLayoutParams) vglp1);
                    vglp2.setMargins(2, 0, 0, 0);
                    vglp2.addRule(RelativeLayout.RIGHT_OF, photoModeButton[i - 1].getId());
                    vglp2.addRule(RelativeLayout.ALIGN_BOTTOM, photoModeButton[i - 1].getId());
                    tempRelalayout.addView(photoModeButton[i], vglp2);
                }

                photoModeButton[i].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View photoModeView) {
                        // Choosing time stores nothing yet. The dialog holds initTimeGroup's
                        // radios, and only OK writes a value. show() returns immediately, so the
                        // repaint at the end of this listener already highlights the time button
                        // while the dialog is open.
                        if (photoMode[position].equals("time")) {

                            AlertDialog.Builder tempdialog = new AlertDialog.Builder(context);
                            tempdialog.setTitle("Selection");

                            LinearLayout.LayoutParams tempLp = new LinearLayout.LayoutParams(
                                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                            LinearLayout lpSetting = new LinearLayout(context);
                            lpSetting.setLayoutParams(tempLp);
                            // initTimeGroup adds a new RadioGroup to this LinearLayout and
                            // replaces timeGroup and the time_* fields with fresh radios.
                            initTimeGroup(lpSetting);
                            tempdialog.setView(lpSetting);

                            tempdialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // When no interval has ever been picked, OK changes nothing.
                                    // From ION.version 9 with ION.hostFlag above 0, the mode is
                                    // set to time and the code becomes an interval: 3 gives 5, 4
                                    // gives 10, 5 gives 30, 6 gives 60. Otherwise the code goes
                                    // into Setting.photo_mode.
                                    if (tempFortimeGroup != -1) {
                                        if (ION.version >= 9 && ION.hostFlag > 0) {
                                            Dashboard.settingInfo.setPhotoMode("time");
                                            switch (tempFortimeGroup) {
                                                case 3:
                                                    Dashboard.settingInfo.setPhotoIntervalTime("5");
                                                    break;
                                                case 4:
                                                    Dashboard.settingInfo.setPhotoIntervalTime("10");
                                                    break;
                                                case 5:
                                                    Dashboard.settingInfo.setPhotoIntervalTime("30");
                                                    break;
                                                case 6:
                                                    Dashboard.settingInfo.setPhotoIntervalTime("60");
                                                    break;
                                            }

                                        } else {
                                            Setting.photo_mode = tempFortimeGroup;
                                        }
                                    }
                                }
                            });

                            tempdialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel repaints only when no interval was ever picked,
                                    // drawing each button highlighted or not by comparing its text
                                    // with the stored mode. This undoes the early highlight from
                                    // the click. For buttons single, burst and Time Lapse with
                                    // single stored, the result is 1b, 2a, 3a.
                                    if (tempFortimeGroup == -1) {
                                        int photoModeSize = photoModeButton.length;
                                        String photoModeTemp = Dashboard.settingInfo
                                                .getPhotoMode();
                                        Button tempButton;
                                        if (photoModeSize > 2) {
                                            for (int i = 0; i < photoModeSize; i++) {
                                                tempButton = photoModeButton[i];

                                                if (i == photoModeSize - 1) {
                                                    if (tempButton.getText().equals(photoModeTemp)) {
                                                        tempButton
                                                                .setBackgroundResource(R.drawable.filterbutton_3b);
                                                        tempButton.setTextColor(csl);
                                                    } else {
                                                        tempButton
                                                                .setBackgroundResource(R.drawable.filterbutton_3a);
                                                        tempButton.setTextColor(cs2);
                                                    }
                                                } else if (i == 0) {
                                                    if (tempButton.getText().equals(photoModeTemp)) {
                                                        tempButton
                                                                .setBackgroundResource(R.drawable.filterbutton_1b);
                                                        tempButton.setTextColor(csl);
                                                    } else {
                                                        tempButton
                                                                .setBackgroundResource(R.drawable.filterbutton_1a);
                                                        tempButton.setTextColor(cs2);
                                                    }
                                                } else {
                                                    if (tempButton.getText().equals(photoModeTemp)) {
                                                        tempButton
                                                                .setBackgroundResource(R.drawable.filterbutton_2b);
                                                        tempButton.setTextColor(csl);
                                                    } else {
                                                        tempButton
                                                                .setBackgroundResource(R.drawable.filterbutton_2a);
                                                        tempButton.setTextColor(cs2);
                                                    }
                                                }
                                            }
                                        } else if (photoModeSize == 2) {
                                            for (int i = 0; i < photoModeSize; i++) {
                                                tempButton = photoModeButton[i];

                                                switch (i) {
                                                    case 0:
                                                        if (tempButton.getText().equals(photoModeTemp)) {
                                                            tempButton
                                                                    .setBackgroundResource(R.drawable.filterbutton_1b);
                                                            tempButton.setTextColor(csl);
                                                        } else {
                                                            tempButton
                                                                    .setBackgroundResource(R.drawable.filterbutton_1a);
                                                            tempButton.setTextColor(cs2);
                                                        }
                                                        break;
                                                    case 1:
                                                        if (tempButton.getText().equals(photoModeTemp)) {
                                                            tempButton
                                                                    .setBackgroundResource(R.drawable.filterbutton_3b);
                                                            tempButton.setTextColor(csl);
                                                        } else {
                                                            tempButton
                                                                    .setBackgroundResource(R.drawable.filterbutton_3a);
                                                            tempButton.setTextColor(cs2);
                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                }
                            });

                            tempdialog.create().show();
                        } else if (photoMode[position].equals("burst")) {
                            Dashboard.settingInfo.setPhotoMode(photoMode[position]);
                            int photoResolutionButtonSize = photoResolutionButton.length;
                            Button tempButton;
                            for (int i = 0; i < photoResolutionButtonSize; i++) {
                                tempButton = photoResolutionButton[i];
                                String tempString;
                                // The resolution shown is 5MP for one tested battery name and 3MP
                                // for all others. Only the look changes; the photo resolution
                                // listener ignores clicks while the stored mode is burst.
                                if (Const.batteryName.equals("iON Air Pro2")) {
                                    tempString = "5MP";
                                } else {
                                    tempString = "3MP";
                                }
                                if (tempButton.getText().equals(tempString)) {
                                    if (photoResolutionButtonSize > 2) {
                                        if (i == photoResolutionButtonSize - 1) {
                                            tempButton.setBackgroundResource(R.drawable.filterbutton_3b);
                                            tempButton.setTextColor(csl);
                                        } else if (i == 0) {
                                            tempButton.setBackgroundResource(R.drawable.filterbutton_1b);
                                            tempButton.setTextColor(csl);
                                        } else {
                                            tempButton.setBackgroundResource(R.drawable.filterbutton_2b);
                                            tempButton.setTextColor(csl);
                                        }

                                    } else if (photoResolutionButtonSize == 2) {
                                        switch (i) {
                                            case 0:
                                                tempButton.setBackgroundResource(R.drawable.filterbutton_1b);
                                                tempButton.setTextColor(csl);
                                                break;

                                            case 1:
                                                tempButton.setBackgroundResource(R.drawable.filterbutton_3b);
                                                tempButton.setTextColor(csl);
                                                break;
                                        }
                                    }

                                } else {
                                    if (photoResolutionButtonSize > 2) {
                                        if (i == photoResolutionButtonSize - 1) {
                                            tempButton.setBackgroundResource(R.drawable.filterbutton_3a);
                                            tempButton.setTextColor(cs2);
                                        } else if (i == 0) {
                                            tempButton.setBackgroundResource(R.drawable.filterbutton_1a);
                                            tempButton.setTextColor(cs2);
                                        } else {
                                            tempButton.setBackgroundResource(R.drawable.filterbutton_2a);
                                            tempButton.setTextColor(cs2);
                                        }

                                    } else if (photoResolutionButtonSize == 2) {
                                        switch (i) {
                                            case 0:
                                                tempButton.setBackgroundResource(R.drawable.filterbutton_1a);
                                                tempButton.setTextColor(cs2);
                                                break;

                                            case 1:
                                                tempButton.setBackgroundResource(R.drawable.filterbutton_3a);
                                                tempButton.setTextColor(cs2);
                                                break;
                                        }
                                    }
                                }
                            }

                        } else {
                            // Every other mode, such as single, is stored directly with no side
                            // effects on other rows.
                            Dashboard.settingInfo.setPhotoMode(photoMode[position]);
                        }

                        // Repaints this row around the clicked position with the usual shape rule.
                        // For time this happens while the dialog is still open.
                        if (buttonCount == 2) {
                            switch (position) {
                                case 0:
                                    photoModeView
                                            .setBackgroundResource(R.drawable.filterbutton_1b);
                                    ((Button) photoModeView).setTextColor(csl);
                                    photoModeButton[1]
                                            .setBackgroundResource(R.drawable.filterbutton_3a);
                                    photoModeButton[1].setTextColor(cs2);

                                    break;
                                case 1:
                                    photoModeView
                                            .setBackgroundResource(R.drawable.filterbutton_3b);
                                    ((Button) photoModeView).setTextColor(csl);
                                    photoModeButton[0]
                                            .setBackgroundResource(R.drawable.filterbutton_1a);
                                    photoModeButton[0].setTextColor(cs2);
                                    break;
                            }
                        } else if (buttonCount > 2) {
                            for (int i = 0; i < buttonCount; i++) {
                                if (i == buttonCount - 1) {
                                    if (i == position) {
                                        photoModeButton[i]
                                                .setBackgroundResource(R.drawable.filterbutton_3b);
                                        photoModeButton[i].setTextColor(csl);
                                    } else {
                                        photoModeButton[i]
                                                .setBackgroundResource(R.drawable.filterbutton_3a);
                                        photoModeButton[i].setTextColor(cs2);
                                    }

                                } else if (i == 0) {
                                    if (i == position) {
                                        photoModeButton[i]
                                                .setBackgroundResource(R.drawable.filterbutton_1b);
                                        photoModeButton[i].setTextColor(csl);
                                    } else {
                                        photoModeButton[i]
                                                .setBackgroundResource(R.drawable.filterbutton_1a);
                                        photoModeButton[i].setTextColor(cs2);

                                    }
                                } else {
                                    if (i == position) {
                                        photoModeButton[i]
                                                .setBackgroundResource(R.drawable.filterbutton_2b);
                                        photoModeButton[i].setTextColor(csl);
                                    } else {
                                        photoModeButton[i]
                                                .setBackgroundResource(R.drawable.filterbutton_2a);
                                        photoModeButton[i].setTextColor(cs2);
                                    }
                                }
                            }

                        }
                    }
                });
            }
		}
		if (tempRelalayout != null) {
			lpSetting.addView(tempRelalayout);
		}
		
	}


	/**
	 * Builds the photo resolution row with ids from 10. Its listener does nothing while the stored
	 * photo mode is burst, so in burst only the photo mode row's repaint moves the highlight.
	 */
	protected void addRelativeLayout(SupportSetting supportSetting,
			LinearLayout linearLayout) {
		int i;
		int size;
		TextView textView = null;
		Button button1;
		RelativeLayout relativeLayout = null;

		// The current resolution picks the highlighted button by exact text match.
		String temp = Dashboard.settingInfo.getPhotoResolution();
		this.photoResolution = supportSetting.getPhotoResolution();
		if ((photoResolution != null) && (temp != null)
				&& (!temp.equals(""))) {
			textView = new TextView(this);
			LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(LP);
			textView.setText("Photo Resolution");
			textView.setPadding(3, 0, 0, 0);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			textView.setTextColor(Color.WHITE);
			linearLayout.addView(textView);

			relativeLayout = new RelativeLayout(this);
			relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			relativeLayout.setPadding(20, 0, 0, 0);

			size = photoResolution.length;
			photoResolutionButton = new Button[size];
			if (size > 2) {
				for (i = 0; i < size; i++) {
					if (i == 0) {
						button1 = new Button(this);
						button1.setText(photoResolution[i]);
						if(photoResolution[i].equals(temp)) {
							button1.setBackgroundResource(R.drawable.filterbutton_1b);
							button1.setTextColor(csl);
						} else {
							button1.setBackgroundResource(R.drawable.filterbutton_1a);
							button1.setTextColor(cs2);
						}

						button1.setId(i + 10);
						photoResolutionButton[i] = button1;
					} else if (i == size - 1) {
						button1 = new Button(this);
						button1.setText(photoResolution[i]);
						if(photoResolution[i].equals(temp)) {
							button1.setBackgroundResource(R.drawable.filterbutton_3b);
							button1.setTextColor(csl);
						} else {
							button1.setBackgroundResource(R.drawable.filterbutton_3a);
							button1.setTextColor(cs2);
						}

						button1.setId(i + 10);
						photoResolutionButton[i] = button1;
					} else {
						button1 = new Button(this);
						button1.setText(photoResolution[i]);
						if(photoResolution[i].equals(temp)) {
							button1.setBackgroundResource(R.drawable.filterbutton_2b);
							button1.setTextColor(csl);
						} else {
							button1.setBackgroundResource(R.drawable.filterbutton_2a);
							button1.setTextColor(cs2);
						}

						button1.setId(i + 10);
						photoResolutionButton[i] = button1;
					}
				}
			} else if (size == 2) {
				for (i = 0; i < size; i++) {
					if (i == 0) {
						button1 = new Button(this);
						button1.setText(photoResolution[i]);
						if(photoResolution[i].equals(temp)) {
							button1.setBackgroundResource(R.drawable.filterbutton_1b);
							button1.setTextColor(csl);
						} else {
							button1.setBackgroundResource(R.drawable.filterbutton_1a);
							button1.setTextColor(cs2);
						}

						button1.setId(i + 10);
						photoResolutionButton[i] = button1;
					} else if (i == size - 1) {
						button1 = new Button(this);
						button1.setText(photoResolution[i]);
						if(photoResolution[i].equals(temp)) {
							button1.setBackgroundResource(R.drawable.filterbutton_3b);
							button1.setTextColor(csl);
						} else {
							button1.setBackgroundResource(R.drawable.filterbutton_3a);
							button1.setTextColor(cs2);
						}

						button1.setId(i + 10);
						photoResolutionButton[i] = button1;
					}
				}
			} else if (size == 1) {
				button1 = new Button(this);
				button1.setText(photoResolution[0]);
				button1.setTextColor(csl);
				button1.setBackgroundResource(R.drawable.filterbutton);

				button1.setId(10);
				photoResolutionButton[0] = button1;
			}
		}

		// The first button is aligned left with -1, which is RelativeLayout.TRUE. Later buttons
		// follow by id on a shared baseline.
		if (photoResolutionButton != null) {
			size = photoResolutionButton.length;
			RelativeLayout.LayoutParams LP_0 = null;
			RelativeLayout.LayoutParams LP_1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			for (i = 0; i < size; i++) {
				if (i == 0) {
					LP_1.addRule(RelativeLayout.ALIGN_LEFT, -1);
					relativeLayout.addView(photoResolutionButton[i], LP_1);
				} else {
					// copy only the size and margins, not the rules of the first button
					LP_0 = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) LP_1);
					LP_0.setMargins(2, 0, 0, 0);
					LP_0.addRule(RelativeLayout.RIGHT_OF,
							photoResolutionButton[i - 1].getId());
					LP_0.addRule(RelativeLayout.ALIGN_BASELINE,
							photoResolutionButton[i - 1].getId());
					relativeLayout.addView(photoResolutionButton[i], LP_0);
				}
			}

			size = photoResolutionButton.length;
			for (i = 0; i < size; i++) {
				final int position = i;
				final int i1 = size;
				photoResolutionButton[i]
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The mode is read at click time, so choosing burst in the photo
								// mode row locks this row immediately. getPhotoMode must not
								// return null here.
								if (!Dashboard.settingInfo.getPhotoMode()
										.equals("burst")) {
									Dashboard.settingInfo
											.setPhotoResolution(photoResolution[position]);
									if (i1 == 2) {
										switch (position) {
										case 0:
											v.setBackgroundResource(R.drawable.filterbutton_1b);
											((Button)v).setTextColor(csl);
											photoResolutionButton[1].setBackgroundResource(R.drawable.filterbutton_3a);
											photoResolutionButton[1].setTextColor(cs2);
											break;
										case 1:
											v.setBackgroundResource(R.drawable.filterbutton_3b);
											((Button)v).setTextColor(csl);
											photoResolutionButton[0].setBackgroundResource(R.drawable.filterbutton_1a);
											photoResolutionButton[0].setTextColor(cs2);
											break;
										}
									} else if (i1 > 2) {
										for(int j=0; j<i1; j++) {
											if(j == i1 - 1) {
												if(j == position) {
													photoResolutionButton[j].setBackgroundResource(R.drawable.filterbutton_3b);
													photoResolutionButton[j].setTextColor(csl);
												} else {
													photoResolutionButton[j].setBackgroundResource(R.drawable.filterbutton_3a);
													photoResolutionButton[j].setTextColor(cs2);
												}
											} else if(j == 0) {
												if(j == position) {
													photoResolutionButton[j].setBackgroundResource(R.drawable.filterbutton_1b);
													photoResolutionButton[j].setTextColor(csl);
												} else {
													photoResolutionButton[j].setBackgroundResource(R.drawable.filterbutton_1a);
													photoResolutionButton[j].setTextColor(cs2);
												}
											} else {
												if(j == position) {
													photoResolutionButton[j].setBackgroundResource(R.drawable.filterbutton_2b);
													photoResolutionButton[j].setTextColor(csl);
												} else {
													photoResolutionButton[j].setBackgroundResource(R.drawable.filterbutton_2a);
													photoResolutionButton[j].setTextColor(cs2);
												}
											}
										}
									}
								}
							}
						});
			}
		}

		if (relativeLayout != null) {
			linearLayout.addView(relativeLayout);
		}
	}

	/**
	 * Builds the video length row for the car section. Its highlight comes from the stored HD
	 * resolution and split time rather than from a stored length.
	 */
	protected void addVideoLengthRelativeLayout(
			SupportSetting supportSetting, LinearLayout layoutDialog) {
		TextView textView = null;
		int i;
		int size;
		Button button1;
		RelativeLayout relativeLayout = null;
		LinearLayout linearLayout = null;
		ScrollViewCustom hsv = null;
		ScrollView sv = null;
		LinearLayout.LayoutParams LP_WW;
		LinearLayout.LayoutParams LP_FW;

		// temp is compared with equals directly, so a stored HD resolution must exist.
		String temp = Dashboard.settingInfo.getVideoHdResolution();
		// The list is fixed at two entries, so only the size == 2 branch below is reached; ids are
		// 100 and 101.
		this.videoLength = new String[] { "3min", "5min" };

		if (videoLength != null) {
			textView = new TextView(this);
			LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(LP);
			textView.setText("Video Length");
			textView.setPadding(3, 0, 0, 0);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			textView.setTextColor(Color.WHITE);
			layoutDialog.addView(textView);

			relativeLayout = new RelativeLayout(this);
			relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			relativeLayout.setPadding(20, 0, 0, 0);

			size = videoLength.length;
			videoLengthButton = new Button[size];
			if (size > 2) {
				for (i = 0; i < size; i++) {
					if (i == 0) {
						button1 = new Button(this);
						button1.setText(videoLength[i]);
						if (temp.equals("1080P30")) {
							if (videoLength[i].equals("3min")) {
								button1.setBackgroundResource(R.drawable.filterbutton_1b);
								button1.setTextColor(csl);
							} else {
								button1.setBackgroundResource(R.drawable.filterbutton_1a);
								button1.setTextColor(cs2);
							}
						} else if (temp.equals("720P30")) {
							if (videoLength[i].equals("5min")) {
								button1.setBackgroundResource(R.drawable.filterbutton_1b);
								button1.setTextColor(csl);
							} else {
								button1.setBackgroundResource(R.drawable.filterbutton_1a);
								button1.setTextColor(cs2);
							}
						}

						button1.setId(i + 100);
						videoLengthButton[i] = button1;
					} else if (i == size - 1) {
						button1 = new Button(this);
						button1.setText(videoLength[i]);
						if (temp.equals("1080P30")) {
							if (videoLength[i].equals("3min")) {
								button1.setBackgroundResource(R.drawable.filterbutton_3b);
								button1.setTextColor(csl);
							} else {
								button1.setBackgroundResource(R.drawable.filterbutton_3a);
								button1.setTextColor(cs2);
							}
						} else if (temp.equals("720P30")) {
							if (videoLength[i].equals("5min")) {
								button1.setBackgroundResource(R.drawable.filterbutton_3b);
								button1.setTextColor(csl);
							} else {
								button1.setBackgroundResource(R.drawable.filterbutton_3a);
								button1.setTextColor(cs2);
							}
						}

						button1.setId(i + 100);
						videoLengthButton[i] = button1;
					} else {
						button1 = new Button(this);
						button1.setText(videoLength[i]);
						if (temp.equals("1080P30")) {
							if (videoLength[i].equals("3min")) {
								button1.setBackgroundResource(R.drawable.filterbutton_2b);
								button1.setTextColor(csl);
							} else {
								button1.setBackgroundResource(R.drawable.filterbutton_2a);
								button1.setTextColor(cs2);
							}
						} else if (temp.equals("720P30")) {
							if (videoLength[i].equals("5min")) {
								button1.setBackgroundResource(R.drawable.filterbutton_2b);
								button1.setTextColor(csl);
							} else {
								button1.setBackgroundResource(R.drawable.filterbutton_2a);
								button1.setTextColor(cs2);
							}
						}

						button1.setId(i + 100);
						videoLengthButton[i] = button1;
					}
				}
			} else if (size == 2) {
				// Each button gets its id before styling. Only 1080P30 and 720P30 are handled;
				// with any other HD value both buttons keep the default look.
				for (i = 0; i < size; i++) {
					if (i == 0) {
						button1 = new Button(this);
						button1.setText(videoLength[i]);
						button1.setId(i + 100);
						// With 1080P30, 3min is highlighted and 5min is drawn unselected and
						// disabled, matching what the HD resolution listener does when 1080P30 is
						// chosen.
						if (temp.equals("1080P30")) {
							if (videoLength[i].equals("3min")) {
								button1.setBackgroundResource(R.drawable.filterbutton_1b);
								button1.setTextColor(csl);
							} else {
								button1.setBackgroundResource(R.drawable.filterbutton_1a);
								button1.setTextColor(cs2);
								button1.setEnabled(false);
							}
						} else if (temp.equals("720P30")) {
							// With 720P30, 3min is highlighted when the stored split time is 3,
							// and 5min otherwise, so exactly one is highlighted. A split time of 5
							// gives 3min as 1a and 5min as 3b. getVideoSplitTime must be non-null
							// here.
							if (Dashboard.settingInfo.getVideoSplitTime()
									.equals("3")) {
								button1.setBackgroundResource(R.drawable.filterbutton_1b);
								button1.setTextColor(csl);
							} else {
								button1.setBackgroundResource(R.drawable.filterbutton_1a);
								button1.setTextColor(cs2);
							}
						}

						videoLengthButton[i] = button1;
					} else if (i == size - 1) {
						button1 = new Button(this);
						button1.setText(videoLength[i]);
						button1.setId(i + 100);
						if (temp.equals("1080P30")) {
							if (videoLength[i].equals("3min")) {
								button1.setBackgroundResource(R.drawable.filterbutton_3b);
								button1.setTextColor(csl);
							} else {
								button1.setBackgroundResource(R.drawable.filterbutton_3a);
								button1.setTextColor(cs2);
								button1.setEnabled(false);
							}
						} else if (temp.equals("720P30")) {
							if (videoLength[i].equals("5min")) {
								if (Dashboard.settingInfo.getVideoSplitTime()
										.equals("3")) {
									button1.setBackgroundResource(R.drawable.filterbutton_3a);
									button1.setTextColor(cs2);
								} else {
									button1.setBackgroundResource(R.drawable.filterbutton_3b);
									button1.setTextColor(csl);
								}
							} else {
								button1.setBackgroundResource(R.drawable.filterbutton_3a);
								button1.setTextColor(cs2);
							}

						}

						videoLengthButton[i] = button1;
					}
				}
			} else if (size == 1) {
				button1 = new Button(this);
				button1.setText(videoLength[0]);
				button1.setTextColor(csl);
				button1.setBackgroundResource(R.drawable.filterbutton);

				button1.setId(100);
				videoLengthButton[0] = button1;
			}
		}

		// The buttons go into the nested scroll strip used by the TV type and sensitivity rows.
		if (videoLengthButton != null) {
			size = videoLengthButton.length;
			LP_FW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			LP_WW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			sv = new ScrollView(this);
			sv.setLayoutParams(LP_FW);
			sv.setPadding(0, 0, 20, 0);

			hsv = new ScrollViewCustom(this, (AttributeSet) null);
			hsv.setLayoutParams(LP_WW);
			hsv.setHorizontalScrollBarEnabled(false);

			linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);

			for (i = 0; i < size; i++) {
				if (i == 0) {
					videoLengthButton[i].setLayoutParams(LP_WW);
					linearLayout.addView(videoLengthButton[i]);
				} else {
					LP_WW.leftMargin = 2;
					videoLengthButton[i].setLayoutParams(LP_WW);
					linearLayout.addView(videoLengthButton[i]);
				}
			}

			size = videoLengthButton.length;
			for (i = 0; i < size; i++) {
				final int index = i;
				final int i1 = size;
				videoLengthButton[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the first character of the label is stored: 3min stores 3 and 5min
						// stores 5. This works because both labels start with a single digit.
						Dashboard.settingInfo
								.setVideoSplitTime(videoLength[index].substring(
										0, 1));
						if (i1 == 2) {
							switch (index) {
							case 0:
								v.setBackgroundResource(R.drawable.filterbutton_1b);
								((Button)v).setTextColor(csl);
								videoLengthButton[1].setBackgroundResource(R.drawable.filterbutton_3a);
								videoLengthButton[1].setTextColor(cs2);
								break;
							case 1:
								v.setBackgroundResource(R.drawable.filterbutton_3b);
								((Button)v).setTextColor(csl);
								videoLengthButton[0].setBackgroundResource(R.drawable.filterbutton_1a);
								videoLengthButton[0].setTextColor(cs2);
								break;
							}
						} else if (i1 > 2) {
							for(int j=0; j<i1; j++) {
								if(j == i1 - 1) {
									if(j == index) {
										videoLengthButton[j].setBackgroundResource(R.drawable.filterbutton_3b);
										videoLengthButton[j].setTextColor(csl);
									} else {
										videoLengthButton[j].setBackgroundResource(R.drawable.filterbutton_3a);
										videoLengthButton[j].setTextColor(cs2);
									}
								} else if(j == 0) {
									if(j == index) {
										videoLengthButton[j].setBackgroundResource(R.drawable.filterbutton_1b);
										videoLengthButton[j].setTextColor(csl);
									} else {
										videoLengthButton[j].setBackgroundResource(R.drawable.filterbutton_1a);
										videoLengthButton[j].setTextColor(cs2);
									}
								} else {
									if(j == index) {
										videoLengthButton[j].setBackgroundResource(R.drawable.filterbutton_2b);
										videoLengthButton[j].setTextColor(csl);
									} else {
										videoLengthButton[j].setBackgroundResource(R.drawable.filterbutton_2a);
										videoLengthButton[j].setTextColor(cs2);
									}
								}
							}
						}
					}
				});
			}
		}

		if (relativeLayout != null) {
			hsv.addView(linearLayout);
			sv.addView(hsv);
			relativeLayout.addView(sv);
			layoutDialog.addView(relativeLayout);
		}
	}


	/**
	 * Builds the car photo resolution row from the fixed pair 2MP and 1MP. The highlight follows
	 * the stored HD resolution, and the HD resolution listener moves it later.
	 */
	protected void addCarRelativeLayout(SupportSetting setting,LinearLayout mLinearLayoutMain){
		// temp must be non-null. 1080P30 highlights 2MP, 720P30 highlights 1MP, and any other
		// value leaves both buttons with the default look.
		String temp = Dashboard.settingInfo.getVideoHdResolution();
		// With two fixed entries, the size == 2 branch builds the buttons, with ids 110 and 111.
		carPhotoResolution = new String[]{"2MP","1MP"};

		if(carPhotoResolution!=null){
			
			TextView mTextView = new TextView(this);
			LinearLayout.LayoutParams LP_WW = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mTextView.setLayoutParams(LP_WW);
			mTextView.setText("Photo Resolution");
			mTextView.setPadding(3, 0, 0, 0);
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			mTextView.setTextColor(Color.WHITE);
			mLinearLayoutMain.addView(mTextView);
			
			RelativeLayout mRelativeLayoutsub = new RelativeLayout(this);
			RelativeLayout.LayoutParams RP_WW = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mRelativeLayoutsub.setLayoutParams(RP_WW);
			mRelativeLayoutsub.setPadding(20, 0, 0, 0);
			
			final int size = carPhotoResolution.length;
			carPhotoResolutionButton = new Button[size];
			
			if(size>2){			
				for(int i=0; i<size; i++){	
					if(i==0){
						Button mb = new Button(this);
						mb.setClickable(false);
						mb.setText(carPhotoResolution[i]);
						if(temp.equals("1080P30")){
							if(carPhotoResolution[i].equals("2MP")){
								mb.setBackgroundResource(R.drawable.filterbutton_1b);
								mb.setTextColor(csl);
							}else{
								mb.setBackgroundResource(R.drawable.filterbutton_1a);
								mb.setTextColor(cs2);
							}
						}else if(temp.equals("720P30")){
							if(carPhotoResolution[i].equals("1MP")){
								mb.setBackgroundResource(R.drawable.filterbutton_1b);
								mb.setTextColor(csl);
							}else{
								mb.setBackgroundResource(R.drawable.filterbutton_1a);
								mb.setTextColor(cs2);
							}
						}
						
						mb.setId(i+110);
						carPhotoResolutionButton[i] = mb;
					}else if(i==(size-1)){
						Button mb = new Button(this);
						mb.setClickable(false);
						mb.setText(carPhotoResolution[i]);
						if(temp.equals("1080P30")){
							if(carPhotoResolution[i].equals("2MP")){
								mb.setBackgroundResource(R.drawable.filterbutton_3b);
								mb.setTextColor(csl);
							}else{
								mb.setBackgroundResource(R.drawable.filterbutton_3a);
								mb.setTextColor(cs2);
							}
						}else if(temp.equals("720P30")){
							if(carPhotoResolution[i].equals("1MP")){
								mb.setBackgroundResource(R.drawable.filterbutton_3b);
								mb.setTextColor(csl);
							}else{
								mb.setBackgroundResource(R.drawable.filterbutton_3a);
								mb.setTextColor(cs2);
							}
						}
						mb.setId(i+110);
						carPhotoResolutionButton[i] = mb;
					}else{
						Button mb = new Button(this);
						mb.setClickable(false);
						mb.setText(carPhotoResolution[i]);
						if(temp.equals("1080P30")){
							if(carPhotoResolution[i].equals("2MP")){
								mb.setBackgroundResource(R.drawable.filterbutton_2b);
								mb.setTextColor(csl);
							}else{
								mb.setBackgroundResource(R.drawable.filterbutton_2a);
								mb.setTextColor(cs2);
								mb.setClickable(false);
							}
						}else if(temp.equals("720P30")){
							if(carPhotoResolution[i].equals("1MP")){
								mb.setBackgroundResource(R.drawable.filterbutton_2b);
								mb.setTextColor(csl);
							}else{
								mb.setBackgroundResource(R.drawable.filterbutton_2a);
								mb.setTextColor(cs2);
								mb.setClickable(false);
							}
						}
						mb.setId(i+110);
						carPhotoResolutionButton[i] = mb;
					}
				}
			}else if(size==2){
				for(int i=0; i<size; i++){	
					if(i==0){
						Button mb = new Button(this);
						mb.setText(carPhotoResolution[i]);
						if(temp.equals("1080P30")){
							if(carPhotoResolution[i].equals("2MP")){
								mb.setBackgroundResource(R.drawable.filterbutton_1b);
								mb.setTextColor(csl);
							}else{
								mb.setBackgroundResource(R.drawable.filterbutton_1a);
								mb.setTextColor(cs2);
							}
						}else if(temp.equals("720P30")){
							if(carPhotoResolution[i].equals("1MP")){
								mb.setBackgroundResource(R.drawable.filterbutton_1b);
								mb.setTextColor(csl);
							}else{
								mb.setBackgroundResource(R.drawable.filterbutton_1a);
								mb.setTextColor(cs2);
							}
						}
						mb.setId(i+110);
						// Both buttons are disabled, so the user cannot choose here. A disabled
						// view does not deliver clicks to its listener, so only the HD resolution
						// row changes what these buttons show.
						mb.setEnabled(false);
						carPhotoResolutionButton[i] = mb;
					}else if(i==(size-1)){
						Button mb = new Button(this);
						mb.setText(carPhotoResolution[i]);
						if(temp.equals("1080P30")){
							if(carPhotoResolution[i].equals("2MP")){
								mb.setBackgroundResource(R.drawable.filterbutton_3b);
								mb.setTextColor(csl);
							}else{
								mb.setBackgroundResource(R.drawable.filterbutton_3a);
								mb.setTextColor(cs2);
							}
						}else if(temp.equals("720P30")){
							if(carPhotoResolution[i].equals("1MP")){
								mb.setBackgroundResource(R.drawable.filterbutton_3b);
								mb.setTextColor(csl);
							}else{
								mb.setBackgroundResource(R.drawable.filterbutton_3a);
								mb.setTextColor(cs2);
							}
						}
						mb.setId(i+110);
						mb.setEnabled(false);
						carPhotoResolutionButton[i]  = mb;
					}
				}
			}else if(size==1){
				Button mb = new Button(this);
				mb.setClickable(false);
				mb.setText(carPhotoResolution[0]);
				mb.setTextColor(csl);
				mb.setBackgroundResource(R.drawable.filterbutton);
				mb.setId(110);
				carPhotoResolutionButton[0]  = mb;
			}

		// Add CarPhotoResolution Button		
		if(carPhotoResolutionButton!=null){
			// The first button is aligned left and the second chained to its right on the same
			// baseline, using a copy of the first button's size and margins.
			final int length=carPhotoResolutionButton.length;
			
			RelativeLayout.LayoutParams RP_WW_B = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);			
			
			for(int k=0; k<length; k++){
				if(k==0){
					RP_WW_B.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);	
					mRelativeLayoutsub.addView(carPhotoResolutionButton[k],RP_WW_B);
				}else{
					RelativeLayout.LayoutParams RP_WW_M = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) RP_WW_B);
					RP_WW_M.setMargins(2, 0, 0, 0);
					RP_WW_M.addRule(RelativeLayout.RIGHT_OF, carPhotoResolutionButton[k-1].getId());
					RP_WW_M.addRule(RelativeLayout.ALIGN_BASELINE, carPhotoResolutionButton[k-1].getId());
					mRelativeLayoutsub.addView(carPhotoResolutionButton[k],RP_WW_M);
				}
				
			}
			
			for (int j =0;j<length;j++){
							
				//set button clicklistener
				final int position = j;
				final int count = length;
				carPhotoResolutionButton[j].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stores the pair entry at the clicked position before repainting. The
						// disabled buttons never reach this while they stay disabled.
						Dashboard.settingInfo.setPhotoResolution(carPhotoResolution[position]);
						if(count==2){
							switch (position) {
							case 0:
								v.setBackgroundResource(R.drawable.filterbutton_1b);
								((Button) v).setTextColor(csl);
								carPhotoResolutionButton[1].setBackgroundResource(R.drawable.filterbutton_3a);
								carPhotoResolutionButton[1].setTextColor(cs2);
								break;
							case 1:
								v.setBackgroundResource(R.drawable.filterbutton_3b);
								((Button) v).setTextColor(csl);
								carPhotoResolutionButton[0].setBackgroundResource(R.drawable.filterbutton_1a);
								carPhotoResolutionButton[0].setTextColor(cs2);
								break;
							}
						}else if(count>2){
						for (int k = 0; k < count; k++) {
							if(k==(count-1)){
								if(k==position){
									carPhotoResolutionButton[k].setBackgroundResource(R.drawable.filterbutton_3b);
									carPhotoResolutionButton[k].setTextColor(csl);
								}else{
									carPhotoResolutionButton[k].setBackgroundResource(R.drawable.filterbutton_3a);
									carPhotoResolutionButton[k].setTextColor(cs2);
								}
							}else if(k==0){
								if(k==position){
									carPhotoResolutionButton[k].setBackgroundResource(R.drawable.filterbutton_1b);
									carPhotoResolutionButton[k].setTextColor(csl);
								}else{
									carPhotoResolutionButton[k].setBackgroundResource(R.drawable.filterbutton_1a);
									carPhotoResolutionButton[k].setTextColor(cs2);
								}
							}else{
								if(k==position){
									carPhotoResolutionButton[k].setBackgroundResource(R.drawable.filterbutton_2b);
									carPhotoResolutionButton[k].setTextColor(csl);
								}else{
									carPhotoResolutionButton[k].setBackgroundResource(R.drawable.filterbutton_2a);
									carPhotoResolutionButton[k].setTextColor(cs2);
								}
							}
						}
						
						}
					}
				});
			}
		}
		// The row is added inside the block that built it; the fixed array is never null, so the
		// row is always added.
		mLinearLayoutMain.addView(mRelativeLayoutsub);
		}
		
	}

	/**
	 * Builds the sensitivity row from the fixed options Low, Medium and High. It is shown only
	 * when a sensitivity is stored, and each click stores the option at its position.
	 */
	protected void addSensitivityRelativeLayout(SupportSetting setting,LinearLayout mLinearLayoutMain){
		// With three fixed entries, the size > 2 branch runs: shapes 1, 2 and 3, with ids 100 to
		// 102.
		String temp = Dashboard.settingInfo.getSensitivity();
		sensitivity = new String[]{"Low", "Medium", "High"};
		RelativeLayout mRelativeLayoutsub = null;
		if(sensitivity!=null && temp!=null && !temp.equals("")){
			
			TextView mTextView = new TextView(this);
			LinearLayout.LayoutParams LP_WW = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mTextView.setLayoutParams(LP_WW);
			mTextView.setText("Sensitivity");
			mTextView.setPadding(3, 0, 0, 0);
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			mTextView.setTextColor(Color.WHITE);
			mLinearLayoutMain.addView(mTextView);
			
			mRelativeLayoutsub = new RelativeLayout(this);
			RelativeLayout.LayoutParams RP_WW = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mRelativeLayoutsub.setLayoutParams(RP_WW);
			mRelativeLayoutsub.setPadding(20, 0, 0, 0);
			
			final int size = sensitivity.length;
			sensitivityButton = new Button[size];
			if(size>2){			
				for(int i=0; i<size; i++){	
					if(i==0){
						Button mb = new Button(this);
						mb.setText(sensitivity[i]);
						// Matching is exact and case-sensitive. A stored low would leave all three
						// buttons unselected.
						if(temp.equals((sensitivity[i]))){
							mb.setBackgroundResource(R.drawable.filterbutton_1b);
							mb.setTextColor(csl);
						}else{
							mb.setBackgroundResource(R.drawable.filterbutton_1a);
							mb.setTextColor(cs2);
						}
						mb.setId(i+100);
						sensitivityButton[i] = mb;
					}else if(i==(size-1)){
						Button mb = new Button(this);
						mb.setText(sensitivity[i]);
						if(temp.equals((sensitivity[i]))){
							mb.setBackgroundResource(R.drawable.filterbutton_3b);
							mb.setTextColor(csl);
						}else{
							mb.setBackgroundResource(R.drawable.filterbutton_3a);
							mb.setTextColor(cs2);
						}
						mb.setId(i+100);
						sensitivityButton[i] = mb;
					}else{
						Button mb = new Button(this);
						mb.setText(sensitivity[i]);
						if(temp.equals((sensitivity[i]))){
							mb.setBackgroundResource(R.drawable.filterbutton_2b);
							mb.setTextColor(csl);
						}else{
							mb.setBackgroundResource(R.drawable.filterbutton_2a);
							mb.setTextColor(cs2);
						}
						mb.setId(i+100);
						sensitivityButton[i] = mb;
					}
				}
			}else if(size==2){
				for(int i=0; i<size; i++){	
					if(i==0){
						Button mb = new Button(this);
						mb.setText(sensitivity[i]);
						if(temp.equals((sensitivity[i]))){
							mb.setBackgroundResource(R.drawable.filterbutton_1b);
							mb.setTextColor(csl);
						}else{
							mb.setBackgroundResource(R.drawable.filterbutton_1a);
							mb.setTextColor(cs2);
						}
						mb.setId(i+100);
						sensitivityButton[i] = mb;
					}else if(i==(size-1)){
						Button mb = new Button(this);
						mb.setText(sensitivity[i]);
						if(temp.equals((sensitivity[i]))){
							mb.setBackgroundResource(R.drawable.filterbutton_3b);
							mb.setTextColor(csl);
						}else{
							mb.setBackgroundResource(R.drawable.filterbutton_3a);
							mb.setTextColor(cs2);
						}
						mb.setId(i+100);
						sensitivityButton[i]  = mb;
					}
				}
			}else if(size==1){
				Button mb = new Button(this);
				mb.setText(sensitivity[0]);
				mb.setTextColor(csl);
				mb.setBackgroundResource(R.drawable.filterbutton);
				mb.setId(100);
				sensitivityButton[0]  = mb;
			}

		}
		// Add Sensitivity Button
		ScrollView ScrollViewParent = null;
		// This local is a ScrollViewCustom named ScrollView. From here on, the simple name
		// ScrollView means the variable, yet new ScrollView(this) below still creates the platform
		// class, because a class instance creation expression needs a type name.
		ScrollViewCustom ScrollView = null;
		LinearLayout mLinearLayout = null;
		if(sensitivityButton!=null){
			
			final int length=sensitivityButton.length;
			
			LinearLayout.LayoutParams LP_FW = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams LP_WW = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ScrollViewParent = new ScrollView(this);
			ScrollViewParent.setLayoutParams(LP_FW);
			ScrollViewParent.setPadding(0, 0, 20, 0);
			ScrollView = new ScrollViewCustom(this,(AttributeSet) null);
			ScrollView.setLayoutParams(LP_WW);
			ScrollView.setHorizontalScrollBarEnabled(false);
			mLinearLayout = new LinearLayout(this);
			mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			// Buttons are added to the horizontal LinearLayout in index order, Low to High.
			for(int k=0; k<length; k++){
				if(k==0){
					sensitivityButton[k].setLayoutParams(LP_WW);
					mLinearLayout.addView(sensitivityButton[k]);
				}else{
					LP_WW.leftMargin = 2;
					sensitivityButton[k].setLayoutParams(LP_WW);
					mLinearLayout.addView(sensitivityButton[k]);
				}
				
			}
			for (int j =0;j<length;j++){
				
				//set button clicklistener
				final int position = j;
				final int count =length;
				sensitivityButton[j].setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View v) {
						// The chosen option is stored, then the three buttons are repainted with
						// the full pass for rows larger than two.
						Dashboard.settingInfo.setSensitivity(sensitivity[position]);
						if(count==2){
						switch (position) {
						case 0:
							v.setBackgroundResource(R.drawable.filterbutton_1b);
							((Button) v).setTextColor(csl);
				    		sensitivityButton[1].setBackgroundResource(R.drawable.filterbutton_3a);
				    		sensitivityButton[1].setTextColor(cs2);
							break;
						case 1:
							v.setBackgroundResource(R.drawable.filterbutton_3b);
							((Button) v).setTextColor(csl);
				    		sensitivityButton[0].setBackgroundResource(R.drawable.filterbutton_1a);
				    		sensitivityButton[0].setTextColor(cs2);
							break;
						}
						}else if(count>2){
						for (int k = 0; k < count; k++) {
							if(k==(count-1)){
								if(k==position){
									sensitivityButton[k].setBackgroundResource(R.drawable.filterbutton_3b);
									sensitivityButton[k].setTextColor(csl);
								}else{
									sensitivityButton[k].setBackgroundResource(R.drawable.filterbutton_3a);
									sensitivityButton[k].setTextColor(cs2);
								}
							}else if(k==0){
								if(k==position){
									sensitivityButton[k].setBackgroundResource(R.drawable.filterbutton_1b);
									sensitivityButton[k].setTextColor(csl);
								}else{
									sensitivityButton[k].setBackgroundResource(R.drawable.filterbutton_1a);
									sensitivityButton[k].setTextColor(cs2);
								}
							}else{
								if(k==position){
									sensitivityButton[k].setBackgroundResource(R.drawable.filterbutton_2b);
									sensitivityButton[k].setTextColor(csl);
								}else{
									sensitivityButton[k].setBackgroundResource(R.drawable.filterbutton_2a);
									sensitivityButton[k].setTextColor(cs2);
								}
							}
						}
						
						}
					}
				});
			}
		}
		
		if(mRelativeLayoutsub!=null){
			ScrollView.addView(mLinearLayout);
			ScrollViewParent.addView(ScrollView);
			mRelativeLayoutsub.addView(ScrollViewParent);
			mLinearLayoutMain.addView(mRelativeLayoutsub);
		}
	}
	

	/**
	 * Fills the time-lapse dialog with one radio per interval the camera reports and checks the
	 * stored interval. timeGroup and the time_* fields are replaced on every call.
	 */
	protected void initTimeGroup(LinearLayout settingForm) {
		timeGroup = new RadioGroup(context);
		settingForm.addView(timeGroup);
		// The supported intervals arrive as one space-separated string; 5 10 30, for example,
		// gives three radios. Tokens other than 5, 10, 30 and 60 are skipped, and radios appear in
		// the string's order.
		String[] intervalTimes = Dashboard.supportSettingInfo.getPhotoIntervalTime().split(" ");
		String value = "";
		// A stored interval counts only while the stored mode is time; otherwise value stays empty
		// and nothing is checked.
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
		// An empty or non-numeric value makes parseInt throw, and the catch leaves every radio
		// unchecked. A stored mode of time with interval 10 checks the 10s radio.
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
		// The listener only records a code in tempFortimeGroup; the dialog's OK button applies it.
		// From ION.version 9 the codes are 3, 4, 5 and 6 for 5s, 10s, 30s and 60s, whatever
		// ION.hostFlag is; before version 9 each is one lower. Each radio field is null-checked
		// because a radio exists only if its interval was listed.
		timeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				 if(ION.version >= 9){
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
						   if (time_5s != null && time_5s.getId() == checkedId) {
								tempFortimeGroup = 3;
								time_5s.setChecked(true);
							} else if (time_10s != null && time_10s.getId() == checkedId) {
								tempFortimeGroup = 4;
								time_10s.setChecked(true);
							}else if(time_30s != null && time_30s.getId() == checkedId){
								tempFortimeGroup = 5;
								time_30s.setChecked(true);
							}
							else if(time_60s != null && time_60s.getId() == checkedId){
								tempFortimeGroup = 6;
								time_60s.setChecked(true);
							}
					   }
				 }else{
					if (time_5s != null && time_5s.getId() == checkedId) {
					tempFortimeGroup = 2;
					time_5s.setChecked(true);
				} else if (time_10s != null && time_10s.getId() == checkedId) {
					tempFortimeGroup = 3;
					time_10s.setChecked(true);
				}
                else if(time_30s != null && time_30s.getId() == checkedId){
                	tempFortimeGroup = 4;
					time_30s.setChecked(true);
				}
				else if(time_60s != null && time_60s.getId() == checkedId){
					tempFortimeGroup = 5;
					time_60s.setChecked(true);
				}
				 }
				
			}
		});

	}
	/**
	 * Binds the buttons from the layout, so all four exist, and uses initTimeGroup's codes: 3..6 from
	 * version 9 on, 2..5 before.
	 */
	protected void initStaticTimeGroup(LinearLayout settingForm) {
		// Looks up the group and its radios by resource id in settingForm, so the form must
		// contain all five views.
		timeGroup = (RadioGroup) settingForm.findViewById(R.id.timeGroup);
		time_5s = (RadioButton)  settingForm.findViewById(R.id.time_5s);
		time_10s = (RadioButton)  settingForm.findViewById(R.id.time_10s);
		time_30s = (RadioButton)  settingForm.findViewById(R.id.time_30s);
		time_60s = (RadioButton)  settingForm.findViewById(R.id.time_60s);
		// With ION.version 8, shift is 1. A Setting.photo_mode of 4 becomes 5 and checks 30s;
		// clicking 30s later records 5 - 1 = 4.
		final int shift = ION.version >= 9 ? 0 : 1;
		// photo_mode 3..6 (2..5 below version 9) selects 5s..60s; any other value leaves no button checked.
		switch (Setting.photo_mode + shift) {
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
		// Unlike initTimeGroup's listener, this one only records the code and never calls
		// setChecked.
		timeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (time_5s.getId() == checkedId) {
					tempFortimeGroup = 3 - shift;
				} else if (time_10s.getId() == checkedId) {
					tempFortimeGroup = 4 - shift;
				}
                else if(time_30s.getId() == checkedId){
                	tempFortimeGroup = 5 - shift;
				}
				else if(time_60s.getId() == checkedId){
					tempFortimeGroup = 6 - shift;
				}
				
				
				
			}
		});

	}
	/**
	 * Main handler. Messages 1 and 2 report the OK button's send, 3 builds a single scrolling
	 * page, and 4 fills the three prepared section layouts. After the switch, every message also
	 * passes through the flag check at the end.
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
				// On version 15 the success toast adds IonContext.ion3_msg when any flag is set:
				// an FHD value with p60, an HD value with p60 or p120, or a photo mode other than
				// single.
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

			// Failure from the worker thread, that is, a negative status from the JNI call.
			case 2:
				 toast = Toast.makeText(getApplicationContext(), IonContext.remote_setting_failed ,Toast.LENGTH_LONG);
				 toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
				break;
			case 3:
				// Both data sets must pass checkDataRight before any row is built. Otherwise the
				// retry dialog appears and the screen stays as it was.
				if (Dashboard.settingInfo.checkDataRight()&&Dashboard.supportSettingInfo.checkDataRight()) {
					 // The page is a ScrollView around one vertical LinearLayout. It replaces the
					 // activity's content through setContentView on context, so context must be
					 // this Activity.
					 ScrollView sv = new ScrollView(context);
			            LayoutParams LP_FW = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			            sv.setLayoutParams(LP_FW);
			            LinearLayout layout = new LinearLayout(context);
			            layout.setOrientation(LinearLayout.VERTICAL);
			            layout.setBackgroundResource(R.drawable.bg1);
			            // The photo resolution row comes first, so photoResolutionButton exists
			            // when the photo mode row's burst choice repaints it. On version 15, the
			            // dedicated photo mode, TV system, FHD and HD builders replace the generic
			            // ones.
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
						// The Back and OK row is added last, then the page is installed in one
						// step.
						addButtonRelativeLayout(support,layout);
	                    sv.addView(layout);
	                    ((Activity) context).setContentView(sv);
				}else {
					 showSettingRemoteDialog();
				}
				break;
				
			case 4:
				if (Dashboard.settingInfo.checkDataRight()&&Dashboard.supportSettingInfo.checkDataRight()) {
					// The HD resolution row is built first in the car section. Its listener uses
					// carPhotoResolutionButton and videoLengthButton, which the next two calls
					// create before any click can happen.
					addVideoHdResolutionRelativeLayout(support, car_setting);
					addCarRelativeLayout(support, car_setting);
					addVideoLengthRelativeLayout(support, car_setting);
					addSensitivityRelativeLayout(support, car_setting);
					
					addTvTypeRelativeLayout(support, general_setting);
					addAutoPowerDownRelativeLayout(support, general_setting);
					addAutoRotateRelativeLayout(support, general_setting);
					addDateRelativeLayout(support, general_setting);
					
					// Photo resolution is built just before photo mode, whose burst choice
					// repaints photoResolutionButton.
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
			
			
			// Every message reaches this point, including 1 to 4. Messages sent without data have
			// an empty Bundle, so the flag is null; only remote_set is re-enabled and no second
			// toast appears.
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String settingFlag = b.getString("flag");
			String str = IonContext.no_ion_wifi;
			if (remote_set != null) {
				remote_set.setClickable(true);
			}
			// A flag of 1 shows the success text and returns. A flag of 2 shows the failure text,
			// and any other non-null value shows the no-Wi-Fi text.
			if (settingFlag != null) {
				if (settingFlag.equals("1")) {
					 str = IonContext.remote_setting_success;
					 toast = Toast.makeText(getApplicationContext(), str,Toast.LENGTH_LONG);
					 toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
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
	 * Offers a retry when the camera data fails checkDataRight. The dialog is built on this
	 * activity and shown at once.
	 */
	private void showSettingRemoteDialog() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	        builder.setTitle("Setting");  
	        builder.setMessage("Failed to read camera setting data.");  
	          
	        // Try again starts a new GetSettingTask on context with three null arguments; the new
	        // result arrives through that task, not through this dialog.
	        builder.setPositiveButton("Try again",  
	                new DialogInterface.OnClickListener() {  
	                      
	                    @Override  
	                    public void onClick(DialogInterface dialog, int which) {  
	                    	new GetSettingTask(context).execute(null,null,null);
	                    }  
	                });  
	          
	        // Cancel finishes this activity, dropping any edits held only by this screen's
	        // buttons.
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
