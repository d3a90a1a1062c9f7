package com.melneto.ion.setting;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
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

/**
 * Builds rows of segmented toggle buttons for camera settings. csl and cs2 must be set before
 * either builder runs, because they are the text colours for selected and unselected buttons.
 */
public class DynamicCreateSettingActivity extends Activity {

	private String[] photoResolution = null;
	private String[] videoLength = null;

	private Button[] photoResolutionButton = null;
	private Button[] videoLengthButton = null;

	/**
	 * Text colour of the selected button. cs2 is the colour of every unselected one.
	 */
	protected ColorStateList csl;
	protected ColorStateList cs2;

	/**
	 * Adds a "Photo Resolution" header and a row with one button per supported resolution. Nothing
	 * is added when the list is null or no resolution is currently set.
	 */
	protected void addRelativeLayout(SupportSetting supportSetting,
			LinearLayout linearLayout) {
		int i;
		int size;
		TextView textView = null;
		Button button1;
		RelativeLayout relativeLayout = null;

		// The current resolution picks the highlighted button by exact string match. If no option
		// matches, every button shows unselected.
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
			// Drawable suffix 1 is the left end, 2 a middle segment and 3 the right end. b means
			// selected and a means unselected. A lone button uses the plain rounded drawable
			// instead.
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

						// Ids start at 10 and must stay unique inside relativeLayout, because each
						// later button is placed RIGHT_OF its predecessor's id.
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

		// An empty resolution list still yields a header and an empty row, since the loops below
		// do nothing for size 0.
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
					// Chaining each button to the previous one's id keeps the row left to right in
					// array order, on a shared baseline.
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
				// Captures the button count so the listener can restyle the whole group and leave
				// exactly one button selected.
				final int i1 = size;
				photoResolutionButton[i]
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// In burst mode, clicks are ignored: neither the stored resolution
								// nor the highlight changes.
								if (!Dashboard.settingInfo.getPhotoMode()
										.equals("burst")) {
									Dashboard.settingInfo
											.setPhotoResolution(photoResolution[position]);
									// With two buttons only the pair is swapped. With one button
									// no restyling happens, because it is always drawn as
									// selected.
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
										// Restyles every button, not just the old and new
										// selection, so the stored state never needs to be known
										// here.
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

		// The row exists only when the header was built, so both appear together or not at all.
		if (relativeLayout != null) {
			linearLayout.addView(relativeLayout);
		}
	}

	/**
	 * Adds a "Video Length" header and a horizontally scrollable row of length buttons. Their
	 * highlight depends on the current HD resolution and the stored split time.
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

		String temp = Dashboard.settingInfo.getVideoHdResolution();
		// The choices are fixed to two entries, so the two-button branch below is the one that
		// builds them.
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
						// Only "1080P30" and "720P30" choose a highlight. Any other resolution
						// leaves the buttons with their default look.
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

						// Ids start at 100, clear of the photo row's range starting at 10.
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
				for (i = 0; i < size; i++) {
					if (i == 0) {
						button1 = new Button(this);
						button1.setText(videoLength[i]);
						button1.setId(i + 100);
						if (temp.equals("1080P30")) {
							if (videoLength[i].equals("3min")) {
								button1.setBackgroundResource(R.drawable.filterbutton_1b);
								button1.setTextColor(csl);
							} else {
								button1.setBackgroundResource(R.drawable.filterbutton_1a);
								button1.setTextColor(cs2);
								// At 1080P30 only "3min" may be chosen: the other button is drawn
								// unselected and disabled, so it takes no clicks.
								button1.setEnabled(false);
							}
						} else if (temp.equals("720P30")) {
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

		if (videoLengthButton != null) {
			size = videoLengthButton.length;
			// LP_WW is one object shared by hsv and every button. Changing a field on it changes
			// it for all of them.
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
					// Because LP_WW is shared, this margin of 2 also reaches the first button and
					// hsv once any second button is added.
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
						// Stores only the first character of the label: "3min" gives "3" and
						// "5min" gives "5". A two-digit label such as "10min" would store "1".
						Dashboard.settingInfo
								.setVideoSplitTime(videoLength[index].substring(
										0, 1));
						// Mirrors the photo listener, but has no mode guard: a click always
						// updates the split time and the highlight.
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

		// Nesting order is buttons, then linearLayout, then hsv, then sv, then relativeLayout. A
		// ScrollView holds a single child, so the buttons must be wrapped in linearLayout first.
		if (relativeLayout != null) {
			hsv.addView(linearLayout);
			sv.addView(hsv);
			relativeLayout.addView(sv);
			layoutDialog.addView(relativeLayout);
		}
	}

}
