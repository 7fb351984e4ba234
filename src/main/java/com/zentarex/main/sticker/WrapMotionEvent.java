package com.zentarex.main.sticker;

import android.view.MotionEvent;

/**
 * Multi-touch access to a MotionEvent, as ProfileCropActivity reads it: the action and the
 * position of the first or of a given pointer.
 */
public class WrapMotionEvent {

	private final MotionEvent mEvent;

	private WrapMotionEvent(MotionEvent event) {
		mEvent = event;
	}

	public static WrapMotionEvent wrap(MotionEvent event) {
		return new WrapMotionEvent(event);
	}

	public int getAction() {
		// This is the raw action, with the pointer index bits not masked off.
		return mEvent.getAction();
	}

	public float getX() {
		return mEvent.getX();
	}

	public float getY() {
		return mEvent.getY();
	}

	/**
	 * pointerIndex is an index below the event's pointer count, not a pointer id.
	 */
	public float getX(int pointerIndex) {
		return mEvent.getX(pointerIndex);
	}

	public float getY(int pointerIndex) {
		return mEvent.getY(pointerIndex);
	}
}
