/*
 * Shows the firmware_update layout as a static screen with no behavior of its own.
 */
package com.melneto.ion.setting;

import android.app.Activity;
import android.os.Bundle;

import com.melneto.ion.R;

/**
 * 固件更新页面
 */
public class FirweareUpdate extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firmware_update);
	}

}
