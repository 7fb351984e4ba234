package com.iconnect.packet.pts;

import java.util.HashMap;

/**
 * What the app asks the content server: the server type it asks about and named parameters
 * ("req" names the request, the others are its arguments).
 */
public class Request {
	public String serverType;
	/**
	 * Created empty with each Request, so callers can put into it straight away.
	 */
	public HashMap<String, String> params = new HashMap<String, String>();

	public Request(String serverType) {
		this.serverType = serverType;
	}
}
