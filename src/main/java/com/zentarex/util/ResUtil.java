/*
 * Builds a state-list drawable that shows a bitmap drawable as it is, and a darkened copy of it
 * while the view is pressed.
 */
package com.zentarex.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ResUtil {

	/**
	 * The image, drawn darker while pressed.
	 */
	public static Drawable makeClickReactionDrawable(BitmapDrawable drawable) {
		// The copy comes from the shared constant state and is mutated, so the colour filter below
		// stays off the original and off any other drawable sharing that state.
		Drawable pressed = drawable.getConstantState().newDrawable().mutate();
		// MULTIPLY scales each channel by 0x99/0xff, about 60%, so white 0xff becomes 0x99.
		pressed.setColorFilter(0xff999999, PorterDuff.Mode.MULTIPLY);
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		// The empty state set matches every state. Because the first matching entry wins, it must
		// come after the pressed entry.
		states.addState(new int[0], drawable);
		return states;
	}
}
