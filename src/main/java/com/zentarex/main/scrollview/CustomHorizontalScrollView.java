/*
 * Adds nothing to HorizontalScrollView; its two constructors pass through so it can be built in
 * code or inflated from layout XML.
 */
package com.zentarex.main.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The detail screen's horizontal preview strip.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

	public CustomHorizontalScrollView(Context context) {
		super(context);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
