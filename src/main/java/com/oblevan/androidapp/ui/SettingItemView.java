/*
 * A compound settings row inflates its layout into this RelativeLayout and configures it from
 * custom XML attributes. The row can show an icon, a title with an optional trailing badge, an
 * info line, a checkbox, a guide arrow, a status icon and a status text. The constructor reads
 * every attribute first, then inflates and shows or hides each child by whether its value was
 * supplied. Most setters update both the stored field and the child view, then redraw and
 * re-layout, because visibility changes alter the row's size.
 */
package com.oblevan.androidapp.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblevan.androidapp.R;

public class SettingItemView extends RelativeLayout {

	private static final String TAG = SettingItemView.class
			.getSimpleName();
	private int iconRes;
	String titleText;
	String itemInfoText;
	String keyTipText;
	String keyCheckboxText;
	boolean isShowGuideArrow;
	boolean isShowCheckbox;
	boolean checkboxValue;
	String statusText;
	int statusRes;
	int tipRes;
	
	TextView title;
	TextView itemInfo;
	CheckBox checkbox;
	TextView status;
	
	public SettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.i(TAG, "Create a setting item view");
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SettingItemView, 0, 0);
		// The finally block recycles the TypedArray even if a read throws, so no attribute may be
		// read after it.
		try {
			// Resource attributes default to 0, which the later "> 0" checks treat as absent.
			iconRes = a.getResourceId(R.styleable.SettingItemView_item_icon, 0);
			titleText = a
					.getString(R.styleable.SettingItemView_item_title);
			itemInfoText = a
					.getString(R.styleable.SettingItemView_item_info);
			isShowGuideArrow = a.getBoolean(
					R.styleable.SettingItemView_show_guide_arrow, false);
			isShowCheckbox = a.getBoolean(
					R.styleable.SettingItemView_show_checkbox, false);
			keyCheckboxText = a
					.getString(R.styleable.SettingItemView_key_checkbox);
			checkboxValue = a.getBoolean(
					R.styleable.SettingItemView_key_checkbox_default_value, false);
			statusText = a.getString(R.styleable.SettingItemView_item_status_text);
			statusRes = a.getResourceId(
					R.styleable.SettingItemView_item_status_icon, 0);
			tipRes = a.getResourceId(R.styleable.SettingItemView_tag_new_icon, 0);
			keyTipText = a.getString(R.styleable.SettingItemView_key_tag_new);
		} finally {
			a.recycle();
		}

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true makes the inflated children part of this view, so the findViewById
		// calls below find them.
		layoutInflater.inflate(R.layout.view_setting_item, this, true);

		ImageView icon = (ImageView) findViewById(R.id.settingitem_icon);
		if (iconRes > 0) {
			icon.setImageResource(iconRes);
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}
		
		title = (TextView) findViewById(R.id.settingitem_title);
		if (titleText != null) {
			title.setText(titleText);
			title.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
		}
		// The badge drawable goes on the title's right side, and 0 everywhere clears any compound
		// drawables.
		if(tipRes > 0){
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0, tipRes, 0);
		} else {
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		// Keys from XML are kept as tags on the title here and on the checkbox below; a missing
		// key leaves the tag unset.
		if (keyTipText != null) {
			title.setTag(keyTipText);
		}

		itemInfo = (TextView) findViewById(R.id.settingitem_info);
		if (itemInfoText != null) {
			itemInfo.setText(itemInfoText);
			itemInfo.setVisibility(View.VISIBLE);
		} else {
			itemInfo.setVisibility(View.GONE);
		}

		checkbox = (CheckBox) findViewById(R.id.settingitem_check_box);
		if (keyCheckboxText != null) {
			checkbox.setTag(keyCheckboxText);
		}
		if (isShowCheckbox) {
			checkbox.setVisibility(View.VISIBLE);
		} else {
			checkbox.setVisibility(View.GONE);
		}
		// The default checked state is applied whether or not the checkbox is visible.
		checkbox.setChecked(checkboxValue);

		ImageView guideArrow = (ImageView) findViewById(R.id.settingitem_guide_arrow);
		if (isShowGuideArrow) {
			guideArrow.setVisibility(View.VISIBLE);
		} else {
			guideArrow.setVisibility(View.GONE);
		}

		ImageView statusImage = (ImageView) findViewById(R.id.settingitem_status_image);
		if (statusRes > 0) {
			statusImage.setImageResource(statusRes);
			statusImage.setVisibility(View.VISIBLE);
		} else {
			statusImage.setVisibility(View.GONE);
		}
		
		status = (TextView) findViewById(R.id.settingitem_status_text);
		if (statusText != null) {
			status.setText(statusText);
			status.setVisibility(View.VISIBLE);
		} else {
			status.setVisibility(View.GONE);
		}
	}
	
	/**
	 * null hides the info line; invalidate plus requestLayout redraws and re-measures because the
	 * row height may change.
	 */
	public void setItemInfoText(String itemInfoText) {
		this.itemInfoText = itemInfoText;
		itemInfo.setText(itemInfoText);
		itemInfo.setVisibility(itemInfoText != null ? View.VISIBLE : View.GONE);
		invalidate();
		requestLayout();
	}

	/**
	 * Passing 0 hides the icon; setImageResource(0) also clears the image.
	 */
	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
		ImageView icon = (ImageView) findViewById(R.id.settingitem_icon);
		icon.setImageResource(iconRes);
		icon.setVisibility(iconRes > 0 ? View.VISIBLE : View.GONE);
		invalidate();
		requestLayout();
	}

	/**
	 * null hides the title, but any badge drawable set in the constructor stays on it.
	 */
	public void setTitleText(String titleText) {
		this.titleText = titleText;
		title.setText(titleText);
		title.setVisibility(titleText != null ? View.VISIBLE : View.GONE);
		invalidate();
		requestLayout();
	}

	public void setShowGuideArrow(boolean isShowGuideArrow) {
		this.isShowGuideArrow = isShowGuideArrow;
		findViewById(R.id.settingitem_guide_arrow).setVisibility(isShowGuideArrow ? View.VISIBLE : View.GONE);
		invalidate();
		requestLayout();
	}

	public void setShowCheckbox(boolean isShowCheckbox) {
		this.isShowCheckbox = isShowCheckbox;
		checkbox.setVisibility(isShowCheckbox ? View.VISIBLE : View.GONE);
		invalidate();
		requestLayout();
	}

	/**
	 * Only the displayed text changes. The statusText field and the view's visibility stay as they
	 * were, so a status hidden at construction stays hidden.
	 */
	public void setStatusText(String statusText) {
		status.setText(statusText);
	}

	public void setStatusRes(int statusRes) {
		this.statusRes = statusRes;
		ImageView statusImage = (ImageView) findViewById(R.id.settingitem_status_image);
		statusImage.setImageResource(statusRes);
		statusImage.setVisibility(statusRes > 0 ? View.VISIBLE : View.GONE);
		invalidate();
		requestLayout();
	}

	/**
	 * The listener goes on the checkbox itself, not the row, so taps elsewhere on the row do not
	 * reach it.
	 */
	public void setOnCheckboxClickListener(View.OnClickListener listener) {
		findViewById(R.id.settingitem_check_box).setOnClickListener(listener);
	}

	/**
	 * setChecked changes state without a click, so a listener from setOnCheckboxClickListener is
	 * not called.
	 */
	public void setCheckboxValue(boolean value) {
		checkboxValue = value;
		CheckBox checkbox = (CheckBox) findViewById(R.id.settingitem_check_box);
		checkbox.setChecked(value);
	}
	
	/**
	 * This disables the row and its title, checkbox, status text and info line. The icon, guide
	 * arrow and status image are left unchanged.
	 */
	public void setEnable(boolean value){
		setClickable(value);
		setEnabled(value);
		title.setEnabled(value);
		checkbox.setEnabled(value);
		status.setEnabled(value);
		itemInfo.setEnabled(value);
	}
}
