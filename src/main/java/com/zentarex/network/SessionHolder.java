package com.zentarex.network;

import android.content.Context;

import com.iconnect.packet.pts.Packet;
import com.iconnect.packet.pts.Request;

/**
 * Stand-in for the sign-in service: there is no stored or automatic sign-in here, so there is
 * no session until login() is called (only tests call it) with an account the content server
 * stand-in knows. Paid downloads need that session.
 */
public class SessionHolder {

	public static class AccountInfo {
		public String account;
		public String sessionId;
	}

	/**
	 * Stays null until a login succeeds; hasSession checks both the object and its sessionId.
	 */
	public static AccountInfo ACCOUNT_INFO;

	/** Would sign in with saved credentials when auto sign-in is ticked; none are kept here. */
	public static void loginIfAutoChecked(Context context) {
	}

	public static boolean hasSession() {
		return ACCOUNT_INFO != null && ACCOUNT_INFO.sessionId != null;
	}

	/** Asks the server for a session; true when it gave one. */
	public static boolean login(String account, String password) {
		try {
			// A null server type sends the login to the "common" path.
			Request req = new Request(null);
			req.params.put("req", "login");
			req.params.put("account", account);
			req.params.put("pw", password);
			String sid = (String) PTSSession.sendPacket(ServerList.getUrlByServerType(null), new Packet<Request>(req)).getData();
			// A null answer means the server gave no session; any earlier ACCOUNT_INFO stays as it
			// was.
			if (sid == null) {
				return false;
			}
			ACCOUNT_INFO = new AccountInfo();
			ACCOUNT_INFO.account = account;
			ACCOUNT_INFO.sessionId = sid;
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
