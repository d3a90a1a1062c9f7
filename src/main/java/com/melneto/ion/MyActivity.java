package com.melneto.ion;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base activity for the app's own screens (setting/WiFiChangeSetting). It keeps the screen's
 * Context and the MyApplication at hand for inner classes and tasks.
 */
public class MyActivity extends Activity {
	protected Context context;
	protected MyApplication application;
	/**
	 * Set by a subclass around a programmatic back: 0 while it steps back itself, 1 otherwise.
	 */
	protected int status = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		application = (MyApplication) getApplication();
	}
}
