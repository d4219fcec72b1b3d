/*
 * A full-width popup wraps a supplied content view and places itself at an anchor view, above or
 * below it depending on which half of the screen the anchor's top lies in. The constructor sets
 * size, focus and outside-touch behaviour. show measures the content to work out the vertical
 * offset. dismiss forwards to the base class only while the popup is showing.
 */
package com.oblevan.androidapp.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.oblevan.androidapp.R;

public class QuickActionBar extends PopupWindow {
	private Context mContext;

	public QuickActionBar(Context context, View view) {
		super(view);
		mContext = context;

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable because PopupWindow needs a
		// background to close on outside touches on older platform versions.
		setBackgroundDrawable(new BitmapDrawable());
	}
	public void show(View anchor) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displaymetrics);
		final int screenHeight = displaymetrics.heightPixels;

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int anchorTop = location[1];
		int anchorHeight = anchor.getHeight();
		getContentView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The content must be measured before showing, because the upward offset used for
		// lower-half anchors depends on its height.
		getContentView().measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int height = getContentView().getMeasuredHeight();
		// In the lower half the bar is lifted by its own height plus half the anchor. For content
		// 200px and anchor 80px, yOffset is 240, so its bottom edge lands on the anchor's
		// midpoint.
		if (anchorTop > screenHeight / 2) {
			getContentView().findViewById(R.id.qab_scroll).setBackgroundResource(R.drawable.quick_action_bar_background_up);
			int yOffset = height + anchorHeight / 2;
			super.showAsDropDown(anchor, 0, -yOffset);
		} else {
			// In the upper half the bar drops down but is pulled up by half the anchor height, so
			// its top sits at the anchor's midpoint.
			super.showAsDropDown(anchor, 0, -anchorHeight / 2 );
		}
	}
	@Override
	public void dismiss() {
		if (isShowing()) {
			super.dismiss();
		}
	}
}
