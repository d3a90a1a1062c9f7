package com.melneto.ion.popupwindows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A small popup under its anchor view that shows the added ActionItems in a row, each as its
 * icon over its title. A tap on an item runs the item's click listener (the listeners dismiss the
 * popup themselves through {@link #window}); a tap outside dismisses it.
 */
public class QuickActionBar {
	public PopupWindow window;
	private View anchor;
	private Context context;
	private LinearLayout tracks;
	private ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();

	public QuickActionBar(View anchor) {
		this.anchor = anchor;
		this.context = anchor.getContext();
		tracks = new LinearLayout(context);
		tracks.setOrientation(LinearLayout.HORIZONTAL);
		tracks.setBackgroundColor(0xE0303030);
		int pad = dip(4);
		tracks.setPadding(pad, pad, pad, pad);
		window = new PopupWindow(tracks, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is needed for touches outside the popup to dismiss it.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
		window.setFocusable(true);
	}

	public void addActionItem(ActionItem action) {
		actionItems.add(action);
	}

	public void setFocusable(boolean focusable) {
		window.setFocusable(focusable);
	}

	/**
	 * Builds the row from the added items and shows it below the anchor.
	 */
	public void show() {
		tracks.removeAllViews();
		for (ActionItem item : actionItems) {
			tracks.addView(createItemView(item));
		}
		window.showAsDropDown(anchor);
	}

	private View createItemView(ActionItem item) {
		LinearLayout itemView = new LinearLayout(context);
		itemView.setOrientation(LinearLayout.VERTICAL);
		itemView.setGravity(Gravity.CENTER);
		int pad = dip(8);
		itemView.setPadding(pad, pad, pad, pad);
		if (item.getIcon() != null) {
			ImageView icon = new ImageView(context);
			icon.setImageDrawable(item.getIcon());
			itemView.addView(icon);
		}
		if (item.getTitle() != null) {
			TextView title = new TextView(context);
			title.setText(item.getTitle());
			title.setTextColor(Color.WHITE);
			title.setGravity(Gravity.CENTER);
			itemView.addView(title);
		}
		itemView.setClickable(true);
		itemView.setOnClickListener(item.getClickListener());
		return itemView;
	}

	private int dip(int value) {
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
