package com.melneto.ion.setting;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.wifi.SupportSetting;
import com.melneto.ion.R;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.utils.Const;

public class DynamicCreateSettingActivity extends Activity {

    private Button [] videoFhdResolutionButton=null;
    private String[] videoFhdResolution = null;
    private boolean fhdFlag = false; // true when the selected FHD resolution is a p60 one
    protected ColorStateList csl; // text color of the selected button
    protected ColorStateList cs2; // text color of the unselected buttons

    // Builds the FHD video resolution row: its title, its buttons and their click handling.
    protected void addVideoFhdResolutionRelativeLayoutION3(SupportSetting settingString, LinearLayout linearLayout) {
        String[] videoFhdResolutionTemp = null;
        RelativeLayout myLayout = null;
        String temp = null;

        temp = Dashboard.settingInfo.getVideoFhdResolution();
        // The stored resolution is dereferenced here before any null check, so it must be non-null
        // on entry. The empty-string check further down only decides whether the row is built.
        // Lowercasing makes "1080P60" match "p60", which sets fhdFlag true; "1080P50" leaves it
        // false.
        if (temp.toLowerCase().contains("p60")) {
            fhdFlag = true;
        } else {
            fhdFlag = false;
        }


        // NTSC and PAL get fixed two-entry lists, and a null TV system takes the list from
        // settingString. Any other value, including an empty string, leaves videoFhdResolution as
        // it was: null on the first call, or the previous call's list.
        String getTvSystem = Dashboard.settingInfo.getTvSystem();
        if (getTvSystem != null && getTvSystem.equals("NTSC")) {
            videoFhdResolution = new String[]{"1080P60", "1080P30"};
        } else if (getTvSystem != null && getTvSystem.equals("PAL")) {
            videoFhdResolution = new String[]{"1080P50", "1080P25"};
        } else if (getTvSystem == null) {
            videoFhdResolution = settingString.getVideoFhdResolution();
        }

        // This is the same array object, not a copy, so the click handler's reads of
        // videoFhdResolution see the list the buttons were built from.
        videoFhdResolutionTemp = videoFhdResolution;

        if (videoFhdResolution != null) {
            if (temp != null && !temp.equals("")) {
                // title for FHD resolution
                TextView title = new TextView(this);
                title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The product name is trimmed before comparing, so surrounding whitespace in
                // Const.batteryName does not change the title.
                if (Const.batteryName.trim().equals("iON Adventure")) {
                    title.setText("Video Resolution");
                } else {
                    title.setText("FHD Resolution");
                }
                title.setPadding(3, 0, 0, 0);
                // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the title is 18dp.
                title.setTextSize(1, 18);
                title.setTextColor(Color.WHITE);
                linearLayout.addView(title);

                // option buttons for FHD resolution
                myLayout = new RelativeLayout(this);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                myLayout.setLayoutParams(layoutParams);
                myLayout.setPadding(20, 0, 0, 0);


                // Drawable suffixes encode position and state: 1 is first, 2 is middle, 3 is last;
                // b is selected, a is unselected. The selected button is the one whose text equals
                // the stored resolution exactly, case included. If none matches, every button is
                // drawn unselected.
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
                            // Ids 30, 31, 32, ... must be unique inside myLayout, because each
                            // later button is placed with RIGHT_OF and ALIGN_BASELINE against the
                            // previous button's id.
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

        if (videoFhdResolutionButton != null) {
            final int length1=videoFhdResolutionButton.length;

            RelativeLayout.LayoutParams layoutParams2;
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            for (int i = 0; i < length1; i++) {
                if (i == 0) {
                    layoutParams1.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
                    myLayout.addView(videoFhdResolutionButton[i], layoutParams1);
                } else {
                    // The cast selects the MarginLayoutParams copy constructor, which copies the
                    // size but none of the rules. Without it, the first button's ALIGN_LEFT rule
                    // would carry over, and each button gets only its own RIGHT_OF and
                    // ALIGN_BASELINE rules.
                    layoutParams2 = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) layoutParams1);
                    // This leaves a 2-pixel gap between neighbouring buttons.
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
                        // The TV system is read again on every click, not taken from build time.
                        // For NTSC and PAL only positions 0 and 1 map to a value, so any other
                        // position leaves the setting unchanged. A null or empty TV system stores
                        // the clicked button's own text.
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
                        Log.e("addVideoFhdResolutionRelativeLayoutION3", Dashboard.settingInfo.getVideoFhdResolution());

                        // The flag follows the clicked entry of the built list, even when the NTSC
                        // or PAL branch above wrote a fixed string instead.
                        if (videoFhdResolution[position].toLowerCase().contains("p60")) {
                            fhdFlag = true;
                        } else {
                            fhdFlag = false;
                        }

                        // Only the two-button and multi-button rows are restyled. A single button
                        // keeps the selected look it was given when it was created.
                        if (length2 == 2) {
                            switch (position) {
                                case 0:
                                    view.setBackgroundResource(R.drawable.filterbutton_1b);
                                    ((Button) view).setTextColor(csl);
                                    // With two buttons, clicking one always deselects the other,
                                    // so only the opposite button needs resetting.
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
                            // Every button is redrawn so that exactly one shows the selected
                            // style. The last-button check comes before the first-button check,
                            // but with more than two buttons they never refer to the same index.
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
        // myLayout is still null when there was no list or no stored resolution, and in that case
        // only the buttons, if any, are skipped.
        if (myLayout != null) {
            linearLayout.addView(myLayout);
        }
    }
    }
