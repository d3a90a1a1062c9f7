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
import com.melneto.ion.utils.Const;

/**
 * Activity base that builds settings rows at runtime as a strip of segmented buttons. The first
 * button uses the filterbutton_1 drawables, middle ones use _2, and the last uses _3. The "b"
 * drawable with csl marks the selected option; the "a" drawable with cs2 marks the others.
 */
public class DynamicCreateSettingActivity extends Activity {
	
	protected ColorStateList csl,cs2;
	
	/**
	 * True whenever the chosen photo mode is anything other than "single", compared
	 * case-insensitively.
	 */
	private boolean photoFlag = false;
	
	private String videoFhdResolution[] = null ,
				photoMode[] = null;
	private Button videoFhdResolutionButton[] = null,
					photoModeButton[] = null;
	
	
	/**
	 * Adds a title and a row of buttons for the FHD resolutions in diptoc. The button whose text
	 * equals the current Dashboard value starts selected. If the list is null or the current value
	 * is empty, no row is built.
	 */
	protected void addVideoFhdResolutionRelativeLayout(SupportSetting diptoc, LinearLayout ll){
		String temp = Dashboard.settingInfo.getVideoFhdResolution();
		RelativeLayout rl = null;
		videoFhdResolution = diptoc.getVideoFhdResolution();
		if(videoFhdResolution != null && temp != null && !temp.equals("")){

			TextView tv = new TextView(this);
			tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			String titleText = "FHD Resolution" ;
			// The exact match is case-sensitive and made after trimming, so a name with other
			// casing keeps the default title.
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
			
			// With 2 options there is no middle segment; a lone option uses the plain filterbutton
			// drawable and is always shown selected.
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
				    	// Ids are offset by 30 so the RIGHT_OF rules below can find each button;
				    	// three resolutions get ids 30, 31 and 32.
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
		// An empty option list leaves a zero-length array, so both loops are skipped and an empty
		// row is added.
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
				    // Leaves a 2-pixel gap between neighbouring segments.
				    lp.setMargins(2, 0, 0, 0);
				    // Each button is anchored to the previous one, so buttons must be added in
				    // index order and every id must be set before this loop.
				    lp.addRule(RelativeLayout.RIGHT_OF, videoFhdResolutionButton[i-1].getId());
				    lp.addRule(RelativeLayout.ALIGN_BASELINE, videoFhdResolutionButton[i-1].getId());
				    rl.addView(videoFhdResolutionButton[i] , lp);
				}
			}
			for (int i = 0; i < size; i++) {
				// These are final copies so the anonymous listener can capture the index and the
				// count.
				final int position = i;
				final int sizeTest = size;
				videoFhdResolutionButton[i].setOnClickListener(new OnClickListener() {
     				@Override
     				public void onClick(View v) {
     					// The new value is stored before the buttons are restyled. With one option
     					// the store is the only effect, because neither branch below matches.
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
     						// Every button is repainted, so exactly one button ends up selected,
     						// whatever was selected before.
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
	 * Builds the photo mode row inside a scroll container so that many modes can overflow
	 * horizontally. It also refreshes photoFlag from the current mode.
	 */
	protected void addPhotoModeRelativeLayoutION3(SupportSetting diptoc, LinearLayout ll){
		String temp = Dashboard.settingInfo.getPhotoMode();

		// photoFlag is recomputed here from the stored mode before any buttons exist.
		if(!temp.toLowerCase().equals("single")){
			photoFlag = true ;
		} else {
			photoFlag = false;
		}
		
		RelativeLayout rl = null;
		ScrollView scrollview = null;
		ScrollViewCustom scrollviewCustom = null;
		LinearLayout dip_ll = null;
		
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
				    	// Photo mode ids start at 20; the buttons are placed in a LinearLayout, so
				    	// they need no RIGHT_OF chain.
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
		if(photoModeButton != null){
			int size = photoModeButton.length;
			// The outer ScrollView fills the parent width, while the inner container wraps its
			// content.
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
			// Buttons are added in index order, so their on-screen order matches the order of
			// diptoc.getPhotoMode().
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
     					Dashboard.settingInfo.setPhotoMode(photoMode[position]);
     					// Keeps photoFlag in step with the clicked mode, using the same
     					// case-insensitive "single" test as on entry.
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
		// When rl is non-null, the same block also created photoModeButton, so the scroll
		// containers and dip_ll exist. Nesting order is buttons, then the custom scroll view, then
		// ScrollView, then rl, then ll.
		if(rl != null){
			scrollviewCustom.addView(dip_ll);
			scrollview.addView(scrollviewCustom);
			rl.addView(scrollview);
			ll.addView(rl);
		}
	}
	
	
}
