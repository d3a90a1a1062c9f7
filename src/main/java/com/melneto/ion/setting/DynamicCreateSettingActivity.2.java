package com.melneto.ion.setting;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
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

/**
 * Activity that builds setting rows at runtime: a title plus one button per supported value, where
 * the button matching the stored setting is drawn selected. csl colours selected text and cs2
 * unselected text.
 */
public class DynamicCreateSettingActivity extends Activity {

    private String[] tvType = null;
    private Button[] tvTypeButton = null;

    private String[] autoPowerDown = null;
    private Button[] autoPowerDownButton = null;
    

    
	protected ColorStateList csl;

	protected ColorStateList cs2;


	/**
	 * Builds the auto power-off row: a title, one button per supported value
	 * styled for the current setting, and click handlers that store the chosen
	 * value and restyle the sibling buttons.
	 */
	protected void addAutoPowerDownRelativeLayout(SupportSetting support, LinearLayout layout) {
		RelativeLayout rlj = null;
		// Current stored value. The row is built only when the supported list is non-null and this
		// value is non-empty; otherwise nothing is added to the layout.
		String temp = Dashboard.settingInfo.getAutoPowerDown();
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
			// An empty supported list gives a zero-length button array, so an empty row is still
			// added.
			int size = autoPowerDown.length;
				
			// Ids run from 60 upward, e.g. four values give ids 60, 61, 62 and 63. The layout loop
			// below anchors each button to the previous one by id.
			autoPowerDownButton = new Button[size];
			
			// first, middle and last buttons use different background shapes; ids start at 60
			if (size > 2) {
				for (int index = 0; index< size; index++) {
					if (index == 0) {
						Button btn1 = new Button(this);
						if(autoPowerDown[index].equals("0"))btn1.setText("Off");
						else btn1.setText(autoPowerDown[index]);
						
						// Drawables ending in "b" are paired with the selected state and csl, and
						// those ending in "a" with the unselected state. 1, 2 and 3 mark the
						// first, middle and last positions.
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
							btn1.setText(autoPowerDown[index]);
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
				// A single value is always drawn with the plain selected style, whatever the
				// stored setting is.
				if(autoPowerDown[0].equals("0"))btn1.setText("Off");
				else btn1.setText(autoPowerDown[0]);
				btn1.setBackgroundResource(R.drawable.filterbutton);
				btn1.setTextColor(csl);
				btn1.setId(60);
				autoPowerDownButton[0] = btn1;
			}
		}
		
		if (autoPowerDownButton != null) {
			int size = autoPowerDownButton.length;
			RelativeLayout.LayoutParams lp = null;
			
			// lay the buttons out in a row, each right of the previous one
			for (int k = 0 ; k < size; k++) {
				if (k == 0) {
					lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					
					// The first button has no sibling to anchor to. Every later button is
					// positioned relative to the one before it.
					lp.addRule(RelativeLayout.ALIGN_LEFT, -1);
					rlj.addView(autoPowerDownButton[k], lp);
				}
				else {
					lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					
					lp.setMargins(2, 0, 0, 0);
					// RIGHT_OF and ALIGN_BOTTOM resolve ids among siblings in rlj, so ids only
					// have to be unique within this row. For example, button 62 sits right of 61.
					lp.addRule(RelativeLayout.RIGHT_OF, autoPowerDownButton[k - 1].getId());
					lp.addRule(RelativeLayout.ALIGN_BOTTOM, autoPowerDownButton[k - 1].getId());
					rlj.addView(autoPowerDownButton[k], lp);
				}
			}

			for (int k = 0; k < size; k++) {
				// Final copies so the anonymous listener can capture the loop index and the row
				// size.
				final int position = k;
				final int size1 = size;
				autoPowerDownButton[k].setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						// Stores the chosen value into the shared Dashboard settings. The field
						// array is read at click time, so reassigning autoPowerDown later changes
						// which value is stored.
						Dashboard.settingInfo.setAutoPowerDown(autoPowerDown[position]);
						// A single-button row has nothing to restyle, so only sizes 2 and up
						// change appearance.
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
							// Every button is restyled so that exactly one shows the selected
							// drawable. Each button's drawable still depends on its position, e.g.
							// with four buttons and position 1: ids 60 and 63 get 1a and 3a, and
							// 61 gets 2b.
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
		RelativeLayout rlj = null;
		ScrollView sv = null;
		ScrollViewCustom scv = null;
		LinearLayout scv_layout = null;
		// Current stored TV type. As in the power-off row, the row is skipped when the supported
		// list is null or this value is empty.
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
			int size = tvType.length;
			// Ids run from 50 upward. Here the buttons sit in a LinearLayout, so the ids are not
			// used for positioning.
			tvTypeButton = new Button[size];
			
			// first, middle and last buttons use different background shapes; ids start at 50
			if (size > 2) {
				for (int index = 0; index < size; index++) {
					if (index == 0) {
						Button btn1 = new Button(this);
						btn1.setText(tvType[index]);
						// Unlike the power-off row, unselected buttons are also given cs2 text
						// here.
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
				// A single type is always shown as selected, with the plain drawable.
				btn1.setTextColor(csl);
				btn1.setBackgroundResource(R.drawable.filterbutton);
				btn1.setId(50);
				tvTypeButton[0] = btn1;
			}
			
		}
		
		if (tvTypeButton != null) {
			int size = tvTypeButton.length;
			// The same LP_WW instance is handed to the scroll container and to every button.
			LinearLayout.LayoutParams LP_FW = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams LP_WW = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			sv = new ScrollView(this);
			sv.setLayoutParams(LP_FW);
			sv.setPadding(0, 0, 20,0);
			// The horizontal strip lets more types than fit on screen scroll sideways.
			scv = new ScrollViewCustom(this, (AttributeSet) null);
			scv.setLayoutParams(LP_WW);
			scv.setHorizontalScrollBarEnabled(false);
			scv_layout = new LinearLayout(this);
			scv_layout.setOrientation(LinearLayout.HORIZONTAL);
			
			
			for (int k = 0 ; k < size; k++) {
				if (k == 0) {
					tvTypeButton[k].setLayoutParams(LP_WW);
					scv_layout.addView(tvTypeButton[k]);
				}
				else {
					// Gap of 2 between neighbouring buttons.
					LP_WW.leftMargin = 2;
					tvTypeButton[k].setLayoutParams(LP_WW);
					scv_layout.addView(tvTypeButton[k]);
				}
			}

			for (int k = 0; k < size; k++) {
				final int position = k;
				final int size1 = size;
				tvTypeButton[k].setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						// Stores the chosen type into the shared Dashboard settings. The tvType
						// field is read at click time.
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
							// Restyles all buttons so that only the clicked one shows the selected
							// drawable and csl.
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
		
		// rlj is non-null only when the guard above passed. In that case tvTypeButton was just
		// assigned, so sv, scv and scv_layout exist. Nesting order: buttons, then scv_layout, then
		// scv, then sv, then rlj, then layout.
		if (rlj != null) {
			scv.addView(scv_layout);
			sv.addView(scv);
			rlj.addView(sv);
			layout.addView(rlj);
		}
		
	}
		
}
