package com.melneto.ion.popupwindows;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of a QuickActionBar: a title, an icon and what a tap on it does.
 */
public class ActionItem {
	private String title;
	private Drawable icon;
	private View.OnClickListener clickListener;

	public ActionItem() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
