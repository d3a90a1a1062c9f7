package com.melneto.ion.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Sideways-scrolling strip for a row of option buttons that can be wider than the screen. The
 * setting screens put it inside a vertical ScrollView, so the row scrolls left and right while the
 * page scrolls up and down.
 */
public class ScrollViewCustom extends HorizontalScrollView {

    public ScrollViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
