package com.melneto.ion.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that always scrolls its text (marquee), even without focus. The layout sets
 * ellipsize="marquee" and singleLine on it.
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A marquee runs only in a focused view, so this view always reports focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
