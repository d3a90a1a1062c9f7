package com.melneto.ion.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.wifi.SupportSetting;
import com.action.wifi.WiFiJNI;
import com.melneto.ion.IONTabActivity;
import com.melneto.ion.R;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.ion.ION;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.GlobalVariables;
import com.melneto.ion.utils.IonContext;

/**
 * Base activity that builds settings rows in code from a SupportSetting option list and the
 * current values in Dashboard.settingInfo. A choice is stored in settingInfo at once and reaches
 * the camera only when OK runs the save. The fields context, myHandler and remote_set are not
 * assigned here and must be set before the listeners that use them run.
 */
public class DynamicCreateSettingActivity extends Activity {
    protected Context context;
    protected ColorStateList csl;
    protected Resources resource;
    protected ColorStateList cs2;
    protected MyHandler myHandler;
    protected SaveHandler saveHandler;
    protected SupportSetting support;
    protected Button remote_set;
    protected LinearLayout general_setting;
    protected LinearLayout car_setting;
    protected LinearLayout dv_setting;
    protected String tvSystemValue;
    private boolean photoFlag=false;
	private boolean fhdFlag=false;
	private boolean hdFlag=false;
    private String[] photoResolution=null;
    private Button[] photoResolutionButton=null;
    private String[] carPhotoResolution=null;
    private Button[] carPhotoResolutionButton=null;
    protected  RadioButton time_5s,time_10s,time_30s,time_60s;
    protected RadioGroup timeGroup;
    protected Button photo_mode_single,photo_mode_burst,photo_mode_time;
    protected int tempFortimeGroup=-1;
    private String[] photoMode=null;
    private Button[] photoModeButton=null;
	private String[] tvSystem=null;
	
	private String[] videoFhdResolution=null;
	private Button[] videoFhdResolutionButton=null;
	private Button[] tvSystemButton=null;
	
	private String[] videoHdResolution=null;
	private Button[] videoHdResolutionButton=null;
	private String[] tvType=null;
	
	private String[] videoLength = null;
	private Button[] videoLengthButton = null;
	private String[] sensitivity = null;
	private Button[] sensitivityButton = null;
	private Button[] tvTypeButton=null;
	
	private String[] autoPowerDown = null;
	private Button[] autoPowerDownButton = null;
	private String[] autoRotate = null;
	private Button[] autoRotateButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resource = (Resources) getBaseContext().getResources();
        // csl is the text colour of a selected option button and cs2 that of an unselected one.
        csl = (ColorStateList) resource.getColorStateList(R.color.white);
        cs2=(ColorStateList) resource.getColorStateList(android.R.color.black);
    }

    /**
     * Turns a save result into a long, centred toast and makes remote_set clickable again. The
     * "flag" entry picks the text: "1" means success, any other value means failure, and no entry
     * gives the no-wifi message.
     */
    class SaveHandler extends Handler {
        /**
         * This form binds to the looper of the creating thread, and the other form to the given
         * looper.
         */
        public SaveHandler() {
            
        }
        public SaveHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String settingFlag=msg.getData().getString("flag");
            String str=IonContext.no_ion_wifi;
            remote_set.setClickable(true);
            if(settingFlag!=null){
                if(settingFlag.equals("1")){
                    str=IonContext.remote_setting_success;
                }else{
                    str=IonContext.remote_setting_failed;
                }
            }
            Toast toast=Toast.makeText(getApplicationContext(), str,Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        };
    };

    /**
     * Adds the Back and OK row to layout. The support argument is not read.
     */
    protected void addButtonRelativeLayout(final SupportSetting support,
            final LinearLayout layout) {
        LinearLayout relativeLayout = new LinearLayout(this);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(p);
        relativeLayout.setOrientation(LinearLayout.HORIZONTAL);
        int width = BitmapFactory.decodeResource(getResources(),
                R.drawable.button_c).getWidth();
        // Left padding pushes the two buttons toward the right edge: GlobalVariables.width minus
        // two widths of the button_c bitmap minus 30. With 480 and a 100-pixel bitmap, 480 - 200 -
        // 30 = 250. The bitmap is decoded only to measure it, and Back is taken to be as wide as
        // OK.
        relativeLayout.setPadding(GlobalVariables.width - width * 2 - 30, 40,
                0, 20);
        Button backButton = new Button(this);
        backButton.setText("Back");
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

        // The parent is a horizontal LinearLayout, so Back and OK sit side by side in the order
        // they are added. Only the sizes and margins of lp1 and lp2 carry over there, not their
        // RelativeLayout rules.
        relativeLayout.addView(backButton, lp1);
        relativeLayout.addView(okButton, lp2);
        // Button onClick
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // If any tab contexts are on record, Back behaves normally. If none are,
                // IONTabActivity is started with CLEAR_TOP, after ION.tag_activity is set to the
                // setting tab.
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
                // OK stays unclickable while the save thread runs, so a second tap cannot start a
                // parallel send of the same settings.
                view.setClickable(false);
                new Thread(new Runnable() {
                    public void run() {
                        WiFiJNI wifi = new WiFiJNI();
                        int rnt;
                        // Every camera except "iON Adventure" has split time and sensitivity
                        // blanked before the send. The blanks are written into the shared
                        // Dashboard.settingInfo, so they stay there after the save.
                        if(!Const.batteryName.equals("iON Adventure")){
                            Dashboard.settingInfo.setVideoSplitTime("");
                            Dashboard.settingInfo.setSensitivity("");
                        }                   
                        // Version 15 goes through getION3SetSettings and every other version
                        // through getActionSetSettings. Both take the whole shared settingInfo.
                        if(ION.version==15){
                            rnt = wifi.getION3SetSettings(Dashboard.settingInfo);   
                        }else{
                            rnt = wifi.getActionSetSettings(Dashboard.settingInfo);
                        }                  
                        // A negative result counts as failure and sends message 2. Zero or more
                        // counts as success and sends message 1.
                        if(rnt>=0){
                            myHandler.sendEmptyMessage(1);
                        }else{
                            myHandler.sendEmptyMessage(2);
                        } 
                        view.setClickable(true);                      
                    }
                }).start();
            }

        });
        layout.addView(relativeLayout);
    }
    
    /**
     * Adds a "Date & Time" label and a button showing the camera's date string. Nothing is added
     * when that string is null or empty.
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
            relativeLayout.addView(dateButton, lp1);         
            //dateButton Button onClick
            dateButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent=new Intent(context,DateSettingActivity.class);
                    Bundle bdl=new Bundle();
                    // The className extra is CarRemoteSettings for "iON Adventure" or any name
                    // whose trimmed lower-case form contains "3cg", and RemoteSettings for all
                    // others. This screen then finishes rather than staying beneath the date
                    // screen.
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
     * Adds the Auto Rotation label and one button per option from support.getAutoRotate(),
     * highlighting the option equal to the current value. Nothing is added when the option list is
     * null or the current value is null or empty.
     */
    protected void addAutoRotateRelativeLayout(final SupportSetting support,
            final LinearLayout layout) {
        String temp=Dashboard.settingInfo.getAutoRotate();
        RelativeLayout relativeLayout = null;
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
            
            // The background shape depends on position: the first button uses filterbutton_1, the
            // last uses filterbutton_3 and any middle one uses filterbutton_2. The b variant with
            // csl text marks the selected option and the a variant an unselected one. If the
            // current value matches no option, none is highlighted.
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
                        // Ids 70, 71, 72 and so on let each later button be placed RIGHT_OF the
                        // one before it.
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
            
        // An empty option list still adds an empty row below the label.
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
                    // Each button after the first sits 2 pixels to the right of the previous one
                    // and shares its baseline, so the options read left to right in list order.
                    lp2.addRule(RelativeLayout.RIGHT_OF,autoRotateButton[j - 1].getId());
                    lp2.addRule(RelativeLayout.ALIGN_BASELINE,autoRotateButton[j - 1].getId());       
                    relativeLayout.addView(autoRotateButton[j], lp2);
                }   
                final int position=j; 
                final int count=length;
                
                autoRotateButton[j].setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        
                        // Only the shared settingInfo changes here. The camera gets the value once
                        // OK runs the save.
                        Dashboard.settingInfo.setAutoRotate(autoRotate[position]);
                        // With two options, the other button is simply the one at the opposite
                        // index.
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
        if(relativeLayout!=null){
            layout.addView(relativeLayout);
        }
	}


}
