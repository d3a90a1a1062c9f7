package com.melneto.ion.setting;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.action.wifi.SupportSetting;
import com.melneto.ion.R;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.dashboard.ScrollViewCustom;

public class DynamicCreateSettingActivity extends Activity{

	/**
	 * Text colors for the selected (csl) and unselected (cs2) states. Both must be assigned before
	 * the builders run, because TextView.setTextColor(ColorStateList) rejects null.
	 */
	protected ColorStateList csl,cs2;
	
	private String[] carPhotoResolution = null;	
	private Button[] carPhotoResolutionButton = null;
	
	private String[] sensitivity = null;	
	private Button[] sensitivityButton = null;
	
	/**
	 * Builds the "Photo Resolution" label and a segmented button row. The highlight starts from
	 * the current video resolution, and a click saves the chosen label.
	 */
	protected void addCarRelativeLayout(SupportSetting setting,LinearLayout mLinearLayoutMain){
		// The photo highlight follows the video HD resolution. "1080P30" marks 2MP, "720P30" marks
		// 1MP, and any other value leaves both buttons with their default background. The value
		// must be non-null because equals is called on it directly.
		String temp = Dashboard.settingInfo.getVideoHdResolution();
		// The list is fixed at two entries, so the null check always passes and only the size==2
		// branch below runs.
		carPhotoResolution = new String[]{"2MP","1MP"};

		if(carPhotoResolution!=null){
			
			TextView mTextView = new TextView(this);
			LinearLayout.LayoutParams LP_WW = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mTextView.setLayoutParams(LP_WW);
			mTextView.setText("Photo Resolution");
			mTextView.setPadding(3, 0, 0, 0);
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			mTextView.setTextColor(Color.WHITE);
			// The label is added to the main layout before the row, so it precedes the buttons.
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
								// Drawable suffixes 1, 2 and 3 mark the left, middle and right
								// segment. "b" is the selected look and "a" the unselected one.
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
						// Photo ids start at 110 and sensitivity ids at 100. For example, three
						// sensitivity entries use 100 to 102, and the two ranges stay apart only
						// while sensitivity has fewer than ten entries.
						mb.setId(i+110);
						// A disabled button delivers no clicks, so while both photo buttons stay
						// disabled the listener attached below never runs and only the initial
						// highlight is shown.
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
				// A lone option uses the plain filterbutton drawable and is always shown as
				// selected.
				mb.setBackgroundResource(R.drawable.filterbutton);
				mb.setId(110);
				carPhotoResolutionButton[0]  = mb;
			}

		// Add CarPhotoResolution Button		
		if(carPhotoResolutionButton!=null){
			final int length=carPhotoResolutionButton.length;
			
			// The first button's params also serve as the template for the other buttons' size and
			// margins.
			RelativeLayout.LayoutParams RP_WW_B = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);			
			
			for(int k=0; k<length; k++){
				if(k==0){
					RP_WW_B.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);	
					mRelativeLayoutsub.addView(carPhotoResolutionButton[k],RP_WW_B);
				}else{
					// The MarginLayoutParams cast selects the constructor that copies size and
					// margins but not rules, so later buttons do not inherit the ALIGN_LEFT rule
					// of the first.
					RelativeLayout.LayoutParams RP_WW_M = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) RP_WW_B);
					RP_WW_M.setMargins(2, 0, 0, 0);
					// Each button is placed right of its predecessor by id, so ids must be set
					// before this point and be unique within the row.
					RP_WW_M.addRule(RelativeLayout.RIGHT_OF, carPhotoResolutionButton[k-1].getId());
					RP_WW_M.addRule(RelativeLayout.ALIGN_BASELINE, carPhotoResolutionButton[k-1].getId());
					mRelativeLayoutsub.addView(carPhotoResolutionButton[k],RP_WW_M);
				}
				
			}
			
			for (int j =0;j<length;j++){
							
				//set button clicklistener
				final int position = j;
				final int count = length;
				// setOnClickListener also makes the button clickable, so the setClickable(false)
				// calls above do not stop this listener from firing.
				carPhotoResolutionButton[j].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The setting stores the button label itself, so the labels must match the
						// values the setting expects.
						Dashboard.settingInfo.setPhotoResolution(carPhotoResolution[position]);
						// With two buttons only the other one is repainted. With more, every
						// button is repainted according to its segment position. A single button
						// only saves the setting.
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
		mLinearLayoutMain.addView(mRelativeLayoutsub);
		}
		
	}

	/**
	 * Builds the "Sensitivity" label and a row of segmented buttons inside nested scroll views.
	 * Clicking a button saves its label and moves the highlight.
	 */
	protected void addSensitivityRelativeLayout(SupportSetting setting,LinearLayout mLinearLayoutMain){
		// No label or row is built when the stored sensitivity is null or empty.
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
						// Matching is exact and case-sensitive against "Low", "Medium" and "High".
						// A stored value outside these highlights no button.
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
				// Each listener captures the array size at the time it is created and uses it for
				// the repaint logic.
				final int count =length;
				sensitivityButton[j].setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View v) {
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
		
		// A non-null row means the buttons and both scroll views were created above, so none of
		// the nested adds sees null.
		if(mRelativeLayoutsub!=null){
			// The nesting order is button strip, inner custom scroll view, outer ScrollView, then
			// the row.
			ScrollView.addView(mLinearLayout);
			ScrollViewParent.addView(ScrollView);
			mRelativeLayoutsub.addView(ScrollViewParent);
			mLinearLayoutMain.addView(mRelativeLayoutsub);
		}
	}
	
}
