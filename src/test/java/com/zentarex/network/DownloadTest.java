/*
 * Runs downloads against the shared ContentServer in the order DownloadPopup uses. ask sends a
 * download_item request for a server type and id, with the session id added when signed in. stream
 * then fetches the granted path from the returned url into the cache. The first test follows
 * sign-in and point rules on a paid theme; the second installs clock and sticker archives with
 * ThemePath and reads them back. signOut clears the static SessionHolder.ACCOUNT_INFO after each
 * test so a login does not carry into the next one.
 */
package com.zentarex.network;

import static org.junit.Assert.*;

import com.iconnect.packet.pts.DownloadItem;
import com.iconnect.packet.pts.Packet;
import com.iconnect.packet.pts.Request;
import com.iconnect.packet.pts.ThemePath;
import com.zentarex.clock.ClockThemeManager;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.ContentServer;

/** The download as DownloadPopup asks for it: the grant, then the stream; then the install helpers. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private static ContentServer sServer;

	@BeforeClass
	public static void server() throws Exception {
		// Kept to compare downloaded bytes with the files it serves.
		sServer = ContentServer.shared();
	}

	@After
	public void signOut() {
		SessionHolder.ACCOUNT_INFO = null;
	}

	private static DownloadItem ask(String serverType, int id) throws Exception {
		Request request = new Request(serverType);
		request.params.put("req", "download_item");
		request.params.put("id", String.valueOf(id));
		// Without an account or a session id the request goes out unsigned, which the first test
		// shows getting result 400 for a paid item.
		if (SessionHolder.ACCOUNT_INFO != null && SessionHolder.ACCOUNT_INFO.sessionId != null) {
			request.params.put("sid", SessionHolder.ACCOUNT_INFO.sessionId);
		}
		// Posted to the URL that ServerList gives for the type; the reply's data is cast to
		// DownloadItem.
		return (DownloadItem) PTSSession.sendPacket(ServerList.getUrlByServerType(serverType), new Packet<DownloadItem>(request)).getData();
	}

	private static File stream(DownloadItem res, String name) throws Exception {
		Request download = new Request(null);
		download.params.put("path", res.path);
		// The granted path is sent to res.url, and the whole body is read before the connection is
		// closed.
		PTSSession.PTSStream stream = PTSSession.sendPacketForStream(res.url, new Packet<DownloadItem>(download));
		File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileUtils.writeByteArrayToFile(out, IOUtils.toByteArray(stream.conn.getInputStream()));
		stream.conn.disconnect();
		return out;
	}

	@Test
	public void paidThemeNeedsSessionAndPoints() throws Exception {
		SessionHolder.loginIfAutoChecked(RuntimeEnvironment.getApplication());
		// Auto sign-in leaves no session here, so the first asks go out unsigned.
		assertFalse(SessionHolder.hasSession());
		assertEquals("400", ask("hola_launcher", 12).result);
		assertNull(ask("hola_launcher", 12).path);

		assertFalse(SessionHolder.login("tester", "wrong"));
		assertTrue(SessionHolder.login("tester", "secret"));
		DownloadItem res = ask("hola_launcher", 12);
		assertEquals("0", res.result);
		// The price comes back as a string: 50 points per download.
		assertEquals("50", res.point);
		assertArrayEquals(sServer.file("launcher"), FileUtils.readFileToByteArray(stream(res, "mono.apk")));
		// 100 points paid for two: the third is refused
		assertEquals("0", ask("hola_launcher", 12).result);
		// The refusal comes back as result 2001.
		assertEquals("2001", ask("hola_launcher", 12).result);
		// a theme with nothing to download
		assertEquals("-1", ask("bg", 1).result);
	}

	@Test
	public void clockAndStickerDownloadsInstallWhereTheAppReadsThem() throws Exception {
		DownloadItem res = ask("pts_clock", 17);
		assertEquals("0", res.result);
		// A free item has no point value.
		assertNull(res.point);
		File zip = stream(res, "clock_analog.zip");
		assertArrayEquals(sServer.file("clock_analog"), FileUtils.readFileToByteArray(zip));

		// as CommonDetailActivity installs a clock theme
		String copy = ThemePath.copyFile(zip.getPath(), ThemePath.THEME_PATH_PTS_CLOCK);
		assertTrue(ThemePath.unZipTheme("pts_clock", copy));
		ClockThemeManager manager = new ClockThemeManager(RuntimeEnvironment.getApplication());
		manager.setThemeFolder(ThemePath.getOnlyFileName(zip.getPath()));
		// The title and the widget type are read from the settings that loadIni loaded from the
		// unzipped theme.
		assertTrue(manager.loadIni());
		assertEquals("Slate", manager.getThemeTitle());
		assertEquals(0, manager.getClockThemeItem().widgetType);

		ThemePath.unZipSticker("pts_sticker", stream(ask("pts_sticker", 19), "fruit.zip").getPath());
		// Applying a second sticker theme replaces the first: 3 files after fruit and 2 after
		// space, not 5.
		assertEquals(3, new File(ThemePath.THEME_PATH_STICKER_APPLY).list().length);
		ThemePath.unZipSticker("pts_sticker", stream(ask("pts_sticker", 20), "space.zip").getPath());
		assertEquals(2, new File(ThemePath.THEME_PATH_STICKER_APPLY).list().length);
	}
}
