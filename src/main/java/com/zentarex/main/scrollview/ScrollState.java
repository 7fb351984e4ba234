package com.zentarex.main.scrollview;

/**
 * Direction of the last drag when the finger is lifted.
 */
public enum ScrollState {
	/**
	 * UP means the scroll position grew. STOP means it has not changed since the down.
	 */
	STOP, UP, DOWN
}
