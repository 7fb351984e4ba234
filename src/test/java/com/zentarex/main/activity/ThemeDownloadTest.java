package com.zentarex.main.activity;

import static com.zentarex.main.activity.ThemeDetailTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.iconnect.packet.pts.DownloadItem;
import com.iconnect.packet.pts.Packet;
import com.iconnect.packet.pts.Request;
import com.iconnect.packet.pts.ThemeItem;
import com.iconnect.packet.pts.ThemePath;
import com.zentarex.clock.ClockThemeSettingActivity;
import com.zentarex.main.R;
import com.zentarex.main.popup.BottomPopup;
import com.zentarex.network.PTSSession;
import com.zentarex.network.ServerList;
import com.zentarex.network.SessionHolder;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stubs.ContentServer;

/** Download and apply from the theme detail; what follows a download depends on the theme's type. */
@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadTest {

	@After
	public void signOut() {
		// SessionHolder.ACCOUNT_INFO is static. Clearing it keeps the next test signed out, which
		// the sign-in prompt check relies on.
		SessionHolder.ACCOUNT_INFO = null;
	}

	/** Taps the detail's download button. */
	private static CommonDetailActivity download(String type, int id) throws Exception {
		CommonDetailActivity d = open(type, id);
		// Toasts from opening the screen are dropped, so later checks see only those the download
		// raised.
		ShadowToast.reset();
		d.findViewById(R.id.download_button).performClick();
		return d;
	}

	/** Waits for the popup saying msg, then taps its choice at index. */
	private static void choose(Activity a, int msg, int index) throws Exception {
		// The popup may not exist yet, hence the null check. Matching the message picks the right
		// popup when one leads to another.
		waitFor(() -> a.findViewById(R.id.popup_message) != null && a.getString(msg).equals(text(a, R.id.popup_message)));
		((ViewGroup) a.findViewById(R.id.popup_choices)).getChildAt(index).performClick();
	}

	private static Intent started(Activity a) throws Exception {
		// peek waits without consuming; get then takes the intent so the next call sees the
		// following start.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** The installer was started with the file the server streams for folder. */
	private static File installer(Activity a, String folder) throws Exception {
		Intent i = started(a);
		assertEquals("application/vnd.android.package-archive", i.getType());
		File f = new File(i.getData().getPath());
		assertArrayEquals(ContentServer.shared().file(folder), FileUtils.readFileToByteArray(f));
		return f;
	}

	@Test
	public void eachTypeEndsItsOwnWay() throws Exception {
		// apk: the installer; back from it, the apply step (for a launcher: share the app)
		install("com.hola.launcher");
		CommonDetailActivity d = download("hola_launcher", 11);
		Intent inst = started(d);
		assertArrayEquals(ContentServer.shared().file("launcher"), FileUtils.readFileToByteArray(new File(inst.getData().getPath())));
		// Returning RESULT_OK from the installer starts the apply step. 300 ms of looper time lets
		// it show the share title.
		shadowOf(d).receiveResult(inst, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(d.getString(R.string.friend_shared_theme), text(d, R.id.share_title));

		// zip: unpacked where its type keeps them, then asked to open its app
		d = download("ptslocker", 24);
		// Choice 0 answers yes to opening the locker app.
		choose(d, R.string.ask_run_pts_locker, 0);
		assertTrue(new File(Environment.getExternalStorageDirectory(), ThemePath.THEME_PATH_PTS_LOCK + "/theme_24/theme.txt").isFile());
		assertEquals("com.iconnect.app.lockscreen", started(d).getComponent().getPackageName());

		// clock: unpacked among the clock themes, its setting screen opens on it; no widget yet: how to add one
		d = download("pts_clock", 17);
		Intent setting = started(d);
		assertEquals(ClockThemeSettingActivity.class.getName(), setting.getComponent().getClassName());
		assertEquals("theme_17", setting.getStringExtra("folderName"));
		// This path is used as it stands, not under the external storage directory.
		assertTrue(new File(ThemePath.THEME_PATH_PTS_CLOCK, "theme_17/theme.ini").isFile());
		// The no_widget extra in the setting screen's result is what makes the detail ask how to
		// add a clock widget.
		shadowOf(d).receiveResult(setting, Activity.RESULT_OK, new Intent().putExtra("no_widget", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(d.getString(R.string.popup_add_clock_widget), text(d, R.id.popup_message));

		// icon style: the icons to the gallery
		CommonDetailActivity icons = download("pts_iconstyle", 23);
		// Choice 1 saves the icons to the gallery under Pictures/iconstyle_round.
		choose(icons, R.string.popup_choose_icons, 1);
		waitFor(() -> icons.getString(R.string.save_success_message).equals(ShadowToast.getTextOfLatestToast()));
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		assertTrue(new File(pictures, "iconstyle_round/icon_phone.png").isFile());
		assertTrue(new File(pictures, "iconstyle_round/icon_camera.png").isFile());
	}

	@Test
	public void checksAndChoicesBeforeTheDownload() throws Exception {
		// a missing launcher: asked to get it first, then its page
		CommonDetailActivity d = download("qihu_launcher", 13);
		choose(d, R.string.ask_check_need_app, 0);
		// Without com.qihoo360.launcher installed, choice 0 opens URL_QIHU instead of downloading.
		assertEquals(ServerList.URL_QIHU, started(d).getDataString());

		// a file and a web page: the page, or the file
		install("com.qihoo360.launcher");
		d = download("qihu_launcher", 13);
		choose(d, R.string.popup_file_or_web, 0);
		assertEquals(ServerList.URL_TUTORIAL_QIHU_LAUNCHER, started(d).getDataString());
		assertEquals(d.getString(R.string.can_download_at_web), ShadowToast.getTextOfLatestToast());
		// Choosing the web page does not end the download path; tapping again offers the same
		// choice.
		d.findViewById(R.id.download_button).performClick();
		choose(d, R.string.popup_file_or_web, 1);
		installer(d, "launcher");

		// only a web page
		d = download("qihu_launcher", 14);
		// Theme 14 has only a web page, so no choice is offered and the tutorial opens directly.
		assertEquals(ServerList.URL_TUTORIAL_QIHU_LAUNCHER, started(d).getDataString());
		// a blank file name is no file either: the full preview opens the page without asking
		ThemeItem jade = listed("qihu_launcher", 14);
		// An empty fileName is treated like no file at all.
		jade.fileName = "";
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CommonDetailPreviewActivity.class)
			.putExtra("THEME_ITEM", jade).putExtra("IMAGE_URL", new String[] { jade.image1Url });
		CommonDetailPreviewActivity p = Robolectric.buildActivity(CommonDetailPreviewActivity.class, i).setup().get();
		p.findViewById(R.id.btn_download).performClick();
		assertEquals(ServerList.URL_TUTORIAL_QIHU_LAUNCHER, started(p).getDataString());

		// VIP and HD: the HD file
		install("com.lionmobi.omniswipe");
		d = open("omiswipe", 16);
		assertTrue(d.findViewById(R.id.vip_icon).isShown() && d.findViewById(R.id.hd_icon).isShown());
		d.findViewById(R.id.download_button).performClick();
		choose(d, R.string.popup_choose_version, 0);
		installer(d, "launcher_hd");

		// custom: the custom file, named as DownloadPopup names it
		d = download("kt30", 22);
		assertTrue(d.findViewById(R.id.custom_theme_icon).isShown());
		choose(d, R.string.popup_choose_version, 0);
		// The file is named custom_<type>_<id>.zip, so kt30 and 22 give custom_kt30_22.zip.
		assertEquals("custom_kt30_22.zip", installer(d, "launcher").getName());
	}

	@Test
	public void paidThemesNeedASessionAndPointsAndFailuresSaySo() throws Exception {
		// no session: the sign-in prompt, and nothing more
		install("com.hola.launcher");
		CommonDetailActivity d = download("hola_launcher", 12);
		assertEquals("50", text(d, R.id.txt_price));
		assertTrue(d.findViewById(R.id.kongal_icon).isShown());
		// Choice 0 on the sign-in prompt leaves no bottom popup and starts nothing.
		choose(d, R.string.ask_move_to_login, 0);
		assertFalse(BottomPopup.isShowing());
		assertNull(shadowOf(d).getNextStartedActivity());

		// signed in with the points spent: asked to spend, the server refuses (2001); the popup stays
		assertTrue(SessionHolder.login("tester", "secret"));
		// Buys until refused, so the points are spent whatever earlier tests left.
		while (spend(12)) {
		}
		final CommonDetailActivity paid = download("hola_launcher", 12);
		waitFor(() -> paid.findViewById(R.id.popup_title) != null && paid.getString(R.string.purchase).equals(text(paid, R.id.popup_title)));
		((ViewGroup) paid.findViewById(R.id.popup_choices)).getChildAt(0).performClick();
		// Refusal 2001 shows not_enough_point and keeps the popup open.
		waitFor(() -> paid.getString(R.string.not_enough_point).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(BottomPopup.isShowing());
		assertNull(shadowOf(paid).getNextStartedActivity());

		// the server gone: I/O failure
		final CommonDetailActivity free = open("hola_launcher", 11);
		// An unreachable server during the download surfaces as the sdcard_not_found toast. The
		// finally block restores the property even if the wait fails, so later tests reach the
		// live server.
		System.setProperty(ServerList.PROP_SERVER, "http://127.0.0.1:1");
		try {
			free.findViewById(R.id.download_button).performClick();
			waitFor(() -> free.getString(R.string.sdcard_not_found).equals(ShadowToast.getTextOfLatestToast()));
			// Extra looper time lets any late popup or start appear before the absence checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		} finally {
			System.setProperty(ServerList.PROP_SERVER, ContentServer.shared().base());
		}
		assertFalse(BottomPopup.isShowing());
		assertNull(shadowOf(free).getNextStartedActivity());
	}

	/** Buys the theme once more; false when the server refuses. */
	private static boolean spend(int id) throws Exception {
		Request req = new Request("hola_launcher");
		req.params.put("req", "download_item");
		req.params.put("id", String.valueOf(id));
		req.params.put("sid", SessionHolder.ACCOUNT_INFO.sessionId);
		// Result "0" means the purchase was accepted; any other value is a refusal.
		return "0".equals(((DownloadItem) PTSSession.sendPacket(ServerList.getUrlByServerType("hola_launcher"), new Packet<Request>(req)).getData()).result);
	}
}
