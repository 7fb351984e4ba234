package com.zentarex.main.interfaces;

/**
 * Receives the event code a popup reports (e.g. the share target FriendSharePopup's user chose).
 */
public interface IEventListener {
	/**
	 * event is a code the reporting popup defines.
	 */
	public void onIEvent(int event);
}
