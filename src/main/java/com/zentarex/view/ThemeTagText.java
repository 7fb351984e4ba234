/*
 * A single-line text view styled as a tag chip, which shows its tag with a leading "#".
 */
package com.zentarex.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentarex.main.R;
import com.zentarex.util.DisplayHelper;

/**
 * One tag of a theme ("#name") in the detail screens' tag row.
 */
public class ThemeTagText extends TextView {

	public ThemeTagText(Context context) {
		super(context);
		int h = DisplayHelper.PxFromDp(context, 10);
		int v = DisplayHelper.PxFromDp(context, 4);
		setPadding(h, v, h, v);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		setTextColor(0xff555555);
		setBackgroundResource(R.drawable.bg_theme_tag);
		setSingleLine(true);
		// LinearLayout params with a right margin equal to the 4dp vertical padding, which spaces
		// chips apart in a LinearLayout row.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = v;
		setLayoutParams(lp);
	}

	public void setTextTag(String tagName) {
		// For example, "summer" shows as "#summer", and a null tagName shows "#null".
		setText("#" + tagName);
	}
}
