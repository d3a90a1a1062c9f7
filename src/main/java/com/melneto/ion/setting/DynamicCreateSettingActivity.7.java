package com.melneto.ion.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.wifi.SupportSetting;
import com.melneto.ion.R;
import com.melneto.ion.Setting;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.ion.ION;
import com.melneto.ion.utils.Const;

public class DynamicCreateSettingActivity extends Activity {
	
	protected Context context;
	/**
	 * Text color for the selected button, always paired with a "b" drawable.
	 */
	protected ColorStateList csl;
	/**
	 * Text color for unselected buttons, always paired with an "a" drawable.
	 */
	protected ColorStateList cs2;
	private Button[] photoResolutionButton = null;
	private String[] photoMode = null;
	private Button[] photoModeButton = null;

	/**
	 * Code of the time-lapse group chosen in the dialog; -1 means none. OK and Cancel both branch
	 * on this value.
	 */
	protected int tempFortimeGroup = -1;


	/**
	 * Adds a "Photo Model" label and a row of mode buttons to lpSetting, one button per entry of
	 * currentInfo.getPhotoMode(). The button matching Dashboard.settingInfo's current mode is
	 * drawn as selected. Clicking a button stores the chosen mode, except "time", which opens a
	 * dialog first.
	 */
	protected void addPhotoModeRelativeLayout(SupportSetting currentInfo,
                                              LinearLayout lpSetting) {
		String temp = Dashboard.settingInfo.getPhotoMode();
        RelativeLayout tempRelalayout = null;
		photoMode = currentInfo.getPhotoMode();
		int size;
		// The row is built only when both the supported list and a non-empty current mode exist.
		// If either is missing, no label, no buttons and no row are added.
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

			// An empty list gives a zero-length array. The label and an empty row are still added.
			size = photoMode.length;
			photoModeButton = new Button[size];

			// Drawable suffix 1 marks the first button, 2 a middle one and 3 the last; "b" means
			// selected and "a" unselected. The click and Cancel handlers keep this same mapping.
			if (size > 2) {
				for (int i = 0; i < size; i++) {
                    Button tempButton = new Button(this);
					String tempValue = photoMode[i];
					// "time" is shown as "Time Lapse", but photoMode keeps the raw value, and the
					// click handler tests that raw value.
					if (tempValue.equals("time")) {
                        tempButton.setText("Time Lapse");
					} else {
                        tempButton.setText(tempValue);
					}
					if (i == 0) {
						// Selection is decided by exact string equality with the stored mode. If
						// nothing matches, every button is drawn unselected.
						if (photoMode[i].equals(temp)) {
                            tempButton
									.setBackgroundResource(R.drawable.filterbutton_1b);
                            tempButton.setTextColor(csl);
						} else {
                            tempButton
									.setBackgroundResource(R.drawable.filterbutton_1a);
                            tempButton.setTextColor(cs2);
						}
                        // The ids 20, 21, ... must be distinct within the row, because the
                        // RIGHT_OF and ALIGN_BOTTOM rules below find the neighbour by id.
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
                // A single button gets the plain filterbutton drawable and is always drawn
                // selected. Its label is not mapped, so "time" shows as "time".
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

            for (int i = 0; i < size; i++) {
                // These captured copies let each listener know its own index and the button count
                // at the time it was added.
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
                    // Each button is placed right of the previous one with a 2-pixel gap and
                    // bottoms aligned, forming one horizontal strip. This depends on the previous
                    // button's id, which was set when the buttons were created.
                    vglp2.addRule(RelativeLayout.RIGHT_OF, photoModeButton[i - 1].getId());
                    vglp2.addRule(RelativeLayout.ALIGN_BOTTOM, photoModeButton[i - 1].getId());
                    tempRelalayout.addView(photoModeButton[i], vglp2);
                }

                photoModeButton[i].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View photoModeView) {
                        // A time-lapse click is only committed in the dialog's OK handler. Every
                        // other mode is stored at once.
                        if (photoMode[position].equals("time")) {

                            // The dialog is built on the context field, not on this, so context
                            // must be set before any click.
                            AlertDialog.Builder tempdialog = new AlertDialog.Builder(context);
                            tempdialog.setTitle("Selection");

                            LinearLayout.LayoutParams tempLp = new LinearLayout.LayoutParams(
                                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                            LinearLayout lpSetting = new LinearLayout(context);
                            lpSetting.setLayoutParams(tempLp);
                            // The dialog content is a fresh layout each time, filled by
                            // initTimeGroup.
                            initTimeGroup(lpSetting);
                            tempdialog.setView(lpSetting);

                            tempdialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // -1 means no choice was recorded, so OK then changes nothing.
                                    if (tempFortimeGroup != -1) {
                                        // On the newer path, only codes 3 to 6 set an interval: 3
                                        // gives "5", 4 gives "10", 5 gives "30" and 6 gives "60".
                                        // Any other code still sets the mode to "time" but leaves
                                        // the interval unchanged.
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
                                            // On the older path, the raw group code itself becomes
                                            // the photo mode, not the string "time".
                                            Setting.photo_mode = tempFortimeGroup;
                                        }
                                    }
                                }
                            });

                            tempdialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel with no recorded choice redraws every button from the
                                    // stored mode, undoing the early highlight above. When a
                                    // choice exists (tempFortimeGroup != -1), the highlight is
                                    // left as it is.
                                    if (tempFortimeGroup == -1) {
                                        int photoModeSize = photoModeButton.length;
                                        String photoModeTemp = Dashboard.settingInfo
                                                .getPhotoMode();
                                        Button tempButton;
                                        if (photoModeSize > 2) {
                                            for (int i = 0; i < photoModeSize; i++) {
                                                tempButton = photoModeButton[i];

                                                if (i == photoModeSize - 1) {
                                                    // The comparison is against the button text, so a
                                                    // button labelled "Time Lapse" never equals the
                                                    // stored "time" and is drawn unselected here.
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
                            // Burst requires photoResolutionButton to be filled in before this
                            // click; otherwise length throws a NullPointerException. This loop
                            // only restyles the resolution buttons and stores no resolution.
                            int photoResolutionButtonSize = photoResolutionButton.length;
                            Button tempButton;
                            for (int i = 0; i < photoResolutionButtonSize; i++) {
                                tempButton = photoResolutionButton[i];
                                String tempString;
                                // The highlighted resolution depends on the battery name: "5MP"
                                // for "iON Air Pro2", otherwise "3MP". Exactly one button whose
                                // label equals that string is shown as selected.
                                if (Const.batteryName.equals("iON Air Pro2")) {
                                    tempString = "5MP";
                                } else {
                                    tempString = "3MP";
                                }
                                if (tempButton.getText().equals(tempString)) {
                                    // With one resolution button neither branch matches, so its
                                    // look is left unchanged.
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
                            // Modes other than "time" and "burst" are stored directly with no
                            // further side effects.
                            Dashboard.settingInfo.setPhotoMode(photoMode[position]);
                        }

                        // show() does not block, so this restyle runs while the "time" dialog is
                        // still open. The time button is therefore already highlighted before OK
                        // or Cancel is pressed.
                        if (buttonCount == 2) {
                            // With two buttons, the clicked one is set to selected and the other
                            // to unselected.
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
                            // With more than two buttons, all of them are restyled by position, so
                            // exactly the clicked one shows as selected. With a single button,
                            // neither branch runs and its look stays the same.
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
		// The row exists only when the list check above passed; otherwise nothing more is added to
		// lpSetting.
		if (tempRelalayout != null) {
			lpSetting.addView(tempRelalayout);
		}
		
	}

}
