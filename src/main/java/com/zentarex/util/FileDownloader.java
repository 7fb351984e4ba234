package com.zentarex.util;

import android.content.Context;

import com.iconnect.packet.pts.Packet;
import com.iconnect.packet.pts.Request;
import com.iconnect.packet.pts.ThemeItem;
import com.zentarex.network.PTSSession;
import com.zentarex.network.ServerList;

public class FileDownloader {

	/**
	 * Tells the content server, on a thread of its own, that item was downloaded (its download
	 * count goes up).
	 */
	public static void updateDownloadCount(final Context context, final ThemeItem item) {
		// A null item sends nothing.
		if (item == null) {
			return;
		}
		// Runs off the caller's thread so a slow server never blocks it. A failure is only passed
		// to handleException, with no retry.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Request req = new Request(item.serverType);
					req.params.put("req", "download_count");
					req.params.put("id", String.valueOf(item.id));
					PTSSession.sendPacket(ServerList.getUrlByServerType(item.serverType), new Packet<Request>(req));
				} catch (Exception e) {
					PTSSession.handleException(context, e);
				}
			}
		}).start();
	}
}
