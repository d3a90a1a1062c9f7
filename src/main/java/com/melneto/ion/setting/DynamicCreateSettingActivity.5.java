package com.melneto.ion.setting;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.action.wifi.SupportSetting;
import com.melneto.ion.R;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.dashboard.ScrollViewCustom;
import com.melneto.ion.utils.Const;

/**
 * Settings screen whose selector rows are built in code. Each row is a set of buttons, and the one
 * matching the stored value is highlighted.
 */
public class DynamicCreateSettingActivity extends Activity {
	private Button[] videoFhdResolutionButton = null;
	private Button[] tvSystemButton = null;
	private String[] tvSystem = null;
	
	private Button[] videoHdResolutionButton = null;
	private String[] videoHdResolution = null;
	
	/**
	 * True while the chosen HD resolution is a 60 or 120 frame-rate mode.
	 */
	private boolean hdFlag = false;
	
	/**
	 * Text colour for the selected button. cs2 is used for the others.
	 */
	protected ColorStateList csl;
	protected ColorStateList cs2;

	/**
	 * Builds the HD resolution selector row for ION 3 and wires its click handling
	 * to the stored setting.
	 */
	protected void addVideoHdResolutionRelativeLayoutION3(SupportSetting s, LinearLayout linearLayer){
		
		String temp = Dashboard.settingInfo.getVideoHdResolution();
		// Matching is on the lowercased text, so "720P60" and "720P120" set the flag while
		// "720P100", "720P50" and "720P30" clear it.
		if ((temp.toLowerCase().contains("p60")) || (temp.toLowerCase().contains("p120"))) {
			hdFlag = true;
		} else {
			hdFlag = false;
		}
		
		String tvSystemValue = Dashboard.settingInfo.getTvSystem();
		// The choices follow the stored TV system. A non-null value other than "NTSC" or "PAL",
		// including "", leaves videoHdResolution holding whatever it held before.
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
			// Nothing is added to the screen unless a resolution is already stored.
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
				
				int length = videoHdResolution.length;
				videoHdResolutionButton = new Button[length];
				// The first button uses the _1 drawable, inner ones _2 and the last _3. The b
				// variant with csl marks the stored value, and the a variant with cs2 the rest.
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
							// Ids run from 40, so three choices get 40, 41 and 42.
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
					// The first button gets no left margin.
					videoHdResolutionButton[i].setLayoutParams(LP_WW);
					ll1.addView(videoHdResolutionButton[i]);
				} else {
					LP_WW.leftMargin = 2;
					videoHdResolutionButton[i].setLayoutParams(LP_WW);
					ll1.addView(videoHdResolutionButton[i]);
				}
			}
			
			// The final copy lets each listener pick the two-button or multi-button redraw.
			final int l = length2;
			for (int i = 0; i < length2; i++) {
				final int position = i;
				videoHdResolutionButton[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The stored value follows the TV system; without one, the button label is used
						String tvSystemValue = Dashboard.settingInfo.getTvSystem();
						if (tvSystemValue != null && (tvSystemValue.equals("NTSC"))) {
							// Positions follow the fixed order of the lists built for each TV
							// system, so reordering those lists must be mirrored here.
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
							// Without a TV system, the stored value is the button's own label.
							Dashboard.settingInfo.setVideoHdResolution((String)videoHdResolutionButton[position].getText().toString());
						}
						Log.e("addVideoHDResolutionRelativeLayoutION3", Dashboard.settingInfo.getVideoHdResolution());
						// The flag is recomputed from the list entry at the tapped position.
						if ((videoHdResolution[position].toLowerCase().contains("p60")) || ((videoHdResolution[position].toLowerCase()).contains(("p120")))) {
							hdFlag = true;
						} else {
							hdFlag = false;
						}
						
						// With two buttons only the pair swaps styles. With more, every button is
						// redrawn so that exactly one shows as selected.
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
		
		// The buttons row sits in a ScrollViewCustom inside a ScrollView. The whole row is
		// attached only when the title and layout above were built.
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
		String temp = Dashboard.settingInfo.getTvSystem();
		RelativeLayout tvSystemRelativeLayout = null;
		
		// The available TV systems come from s, while the current choice comes from the stored
		// settings.
		tvSystem = s.getTvSystem();
		
		if (tvSystem != null) {
			// The row is built only when a TV system is already stored.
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
							// Ids run from 90 and are referenced by the RIGHT_OF rule when the row
							// is laid out.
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
					// The cast selects the constructor that copies only size and margins, so lp1's
					// ALIGN_LEFT rule is not carried over to the later buttons.
					lp2 = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) lp1);
					lp2.setMargins(2,0, 0, 0);
					// Each button after the first sits to the right of the previous one, found by
					// its id, so every button needs its own id.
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
						
						// The stored value is taken from the source array, not from the button
						// label.
						Dashboard.settingInfo.setTvSystem((String)tvSystem[position]);
						// Relabelling happens only when exactly three HD or two FHD buttons exist.
						// The label order must match the lists above and the position mapping in
						// the HD click handler.
						if (videoHdResolutionButton != null && videoHdResolutionButton.length==3) {
							// Any label other than "NTSC" gets the 50-family labels.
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
						
						// Position 0 moves stored rates to the 60/30 family and position 1 to the
						// 50/25 family, so the order of s.getTvSystem() must match that mapping.
						switch (position) {
						case 0:
						
							v.setBackgroundResource(R.drawable.filterbutton_1b);
							((Button)v).setTextColor(csl);
							tvSystemButton[1].setBackgroundResource(R.drawable.filterbutton_3a);
							tvSystemButton[1].setTextColor(cs2);
							
							String currentHdValue, currentFhdValue;
							currentHdValue = Dashboard.settingInfo.getVideoHdResolution();
							currentFhdValue = Dashboard.settingInfo.getVideoFhdResolution();
							// For example, 1080P50 becomes 1080P60 and 720P100 becomes 720P120.
							// Values already in this family, or unknown values, are left
							// unchanged.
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
						case 1:
							
							v.setBackgroundResource(R.drawable.filterbutton_3b);
							((Button)v).setTextColor(csl);
							tvSystemButton[0].setBackgroundResource(R.drawable.filterbutton_1a);
							tvSystemButton[0].setTextColor(cs2);

							
							currentHdValue = Dashboard.settingInfo.getVideoHdResolution();
							currentFhdValue = Dashboard.settingInfo.getVideoFhdResolution();
							// For example, 1080P60 becomes 1080P50 and 720P120 becomes 720P100.
							// Other values are kept.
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
		
		// The row is attached only when a TV system was stored and a title was added.
		if (tvSystemRelativeLayout != null) {
			layer.addView(tvSystemRelativeLayout);
		}
		
	}
	
}
