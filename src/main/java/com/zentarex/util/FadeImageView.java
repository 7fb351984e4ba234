/*
 * Each non-null bitmap given to setImageBitmap is animated from fully transparent to opaque over
 * 300 ms; a null bitmap clears the view without animating, and the other setImage methods do not
 * fade.
 */
package com.zentarex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * An ImageView that fades a newly set bitmap in.
 */
public class FadeImageView extends ImageView {
	private static final int FADE_DURATION = 300;

	public FadeImageView(Context context) {
		super(context);
	}

	public FadeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (bm != null) {
			AlphaAnimation fade = new AlphaAnimation(0f, 1f);
			fade.setDuration(FADE_DURATION);
			startAnimation(fade);
		}
	}
}
