package com.zentarex.network;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.iconnect.packet.pts.Packet;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the content server: a Packet's Gson JSON is POSTed to a URL, the answer is a Packet's
 * JSON (or, for a stream, the file's bytes).
 */
public class PTSSession {

	public static class PTSStream {
		public HttpURLConnection conn;
	}

	/** Sends the packet and returns the server's answer; throws IOException when none came. */
	public static Packet<?> sendPacket(String url, Packet<?> packet) throws IOException {
		HttpURLConnection conn = post(url, packet);
		try {
			String json = IOUtils.toString(conn.getInputStream(), "UTF-8");
			return Packet.toPacket(json);
		} catch (IOException e) {
			// Rethrown as is, so only a failure to parse the answer is wrapped.
			throw e;
		} catch (Exception e) {
			throw new IOException("bad answer from " + url, e);
		} finally {
			// Runs whether or not the answer was read.
			conn.disconnect();
		}
	}

	/** Sends the packet and leaves the answer's body open in the returned stream's conn. */
	public static PTSStream sendPacketForStream(String url, Packet<?> packet) throws IOException {
		// The caller reads stream.conn's input stream and must disconnect it.
		PTSStream stream = new PTSStream();
		stream.conn = post(url, packet);
		return stream;
	}

	private static HttpURLConnection post(String url, Packet<?> packet) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 10 s to connect, 30 s for each read.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream os = conn.getOutputStream();
		try {
			os.write(new Gson().toJson(packet).getBytes("UTF-8"));
		} finally {
			os.close();
		}
		// Anything but 200 ends the connection and throws, so callers only get connections with a
		// 200 answer.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
		}
		return conn;
	}

	public static void handleException(Context context, Exception e) {
		Log.w("PTSSession", "error: " + e);
	}
}
