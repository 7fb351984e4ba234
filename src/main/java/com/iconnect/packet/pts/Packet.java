package com.iconnect.packet.pts;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * One message between the app and the content server, and the form Pref stores typed keys in.
 * It carries its data's class name next to the data, so that the JSON that plain Gson writes for
 * it can be turned back into the typed data (a BannerItem[], a Request, a Result.ThemeDetailInfo ...).
 */
public class Packet<T> {

	private String type;
	private Object data;

	public Packet(Object data) {
		this.data = data;
		// The class name is kept so toPacket can rebuild the exact type; null data leaves type
		// null.
		this.type = data == null ? null : data.getClass().getName();
	}

	public Object getData() {
		return data;
	}

	/**
	 * Rebuilds a packet from its JSON; the data comes back as the class the JSON names.
	 */
	public static Packet<Object> toPacket(String json) throws Exception {
		JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
		JsonElement type = obj.get("type");
		JsonElement data = obj.get("data");
		// A missing or JSON-null type or data gives an empty packet, not an error.
		if (type == null || type.isJsonNull() || data == null || data.isJsonNull()) {
			return new Packet<Object>(null);
		}
		// The named class must exist in this app, or ClassNotFoundException propagates.
		return new Packet<Object>(new Gson().fromJson(data, Class.forName(type.getAsString())));
	}
}
