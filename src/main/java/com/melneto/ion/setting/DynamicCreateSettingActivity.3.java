package com.melneto.ion.setting;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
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
 * Builds the HD resolution setting row at run time. Drawable suffix 1, 2 or 3 marks the first,
 * middle or last segment of a button row. Suffix b with csl marks the selected value, and suffix a
 * with cs2 an unselected one.
 */
public class DynamicCreateSettingActivity extends Activity{
	private Button[] carPhotoResolutionButton = null;
	private String[] videoHdResolution = null;
	private Button[] videoHdResolutionButton = null;
	private Button[] videoLengthButton = null;
	protected ColorStateList csl;
	protected ColorStateList cs2;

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
			// With a null or empty current value no buttons are built, relativeLayout stays null,
			// and nothing is added to linearLayout.
			if(temp!=null&&!temp.equals(""))
			{
				TextView textView = new TextView(this);
				textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// The row title depends on the trimmed battery name.
				String titleVlaue = Const.batteryName.trim().equals("iON Adventure")?"Video Resolution":"HD Resolution";
				textView.setText(titleVlaue); 
				textView.setPadding(3, 0, 0, 0);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				textView.setTextColor(Color.WHITE);
				linearLayout.addView(textView);
				
				relativeLayout = new RelativeLayout(this);
				relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				relativeLayout.setPadding(20, 0, 0, 0); 
				// An empty resolution list gives a zero-length array, so an empty scrolling row is
				// still attached further down.
				int len = videoHdResolution.length;
				videoHdResolutionButton = new Button[len];
				if(len>2)
				{
					for(int i=0;i<len;i++)
					{
						Button btn;
						if(i==0)
						{
							btn = new Button(this);
							btn.setText(videoHdResolution[i]);
							// The button matches only if its text equals the stored value exactly,
							// case included. If no entry matches, every button is drawn
							// unselected.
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
							// Ids run from 40 upward by position; three resolutions get ids 40, 41
							// and 42.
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
					Button btn = new Button(this);
					btn.setText(videoHdResolution[0]);
					// A lone option is always drawn as selected, even if it differs from the
					// stored value.
					btn.setTextColor(csl);
					btn.setBackgroundResource(R.drawable.filterbutton);
					btn.setId(40); 
					videoHdResolutionButton[0] = btn;
				}
			}
		}
		if(videoHdResolutionButton!=null)
		{
			int len = videoHdResolutionButton.length;
			LinearLayout.LayoutParams LP_FW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams LP_WW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			scrollView = new ScrollView(this);
			scrollView.setLayoutParams(LP_FW);
			scrollView.setPadding(0, 0, 20, 0);
			// Casting null to AttributeSet picks the two-argument (Context, AttributeSet)
			// constructor.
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
			for(int i=0;i<len;i++)
			{
				// Final copies are needed so the anonymous listener can capture the loop values.
				final int position = i; 
				final int size = len; 
				videoHdResolutionButton[i].setOnClickListener(new View.OnClickListener(){  
					@Override
					public void onClick(View v) {
						// The setting is stored first, then the rows are redrawn to match it.
						Dashboard.settingInfo.setVideoHdResolution(videoHdResolution[position]);
						// iON Adventure: 1080P30 forces 2MP photos and disables the 5min video length
						if(Const.batteryName.equals("iON Adventure"))
						{
							// For iON Adventure, videoLengthButton and carPhotoResolutionButton
							// must both be filled before any click here; their lengths are read
							// unguarded, so a null array throws NullPointerException.
							int recordButtonLen=videoLengthButton.length;
							int photoButtonLen=carPhotoResolutionButton.length;
							if(videoHdResolutionButton[position].getText().equals("1080P30")) 
							{
								//photo
								for(int j=0;j<photoButtonLen;j++)
								{
									Button btn = carPhotoResolutionButton[j];
									// These two settings are written inside the photo loop, so
									// they are stored only when the photo row has at least one
									// button.
									Dashboard.settingInfo.setPhotoResolution("2MP");
									Dashboard.settingInfo.setVideoSplitTime("3");
									// This assumes the photo row offers 1MP against 2MP. Only 1MP
									// is drawn unselected; every other button, whatever its text,
									// is drawn selected.
									if(btn.getText().equals("1MP"))
									{
										// A photo row with a single button matches neither branch
										// and keeps its old look.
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
										// Disabling stops 5min being picked under 1080P30. Only
										// the 720P30 branch turns it back on.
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
								// This branch only redraws the photo row: 2MP looks unselected and
								// the rest look selected. The stored photo resolution and split
								// time are left as they are.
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
								// The video length buttons are enabled again, but their
								// backgrounds and colours stay as the last 1080P30 click left
								// them.
								for(int j=0;j<recordButtonLen;j++)
								{
									Button btn = videoLengthButton[j];
									btn.setEnabled(true); 
								}
							}
						}
						// With a single button neither branch runs, and that button keeps the
						// selected look it was built with.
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
							// Only the clicked index gets the b look. For four buttons with
							// position 2, the row becomes 1a, 2a, 2b, 3a.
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
		// relativeLayout is non-null only when the buttons, ln and both scroll views were built in
		// the same call. The views are nested from the inside out.
		if(relativeLayout!=null)
		{
			horizontalScrollView.addView(ln);
			scrollView.addView(horizontalScrollView);  
			relativeLayout.addView(scrollView);
			linearLayout.addView(relativeLayout);
		}
	} 

}
