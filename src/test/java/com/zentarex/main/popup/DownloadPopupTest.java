/*
 * Tests DownloadPopup on a plain BaseActivity, with a listener that records the last event and its
 * data. download and downloadMp3 show the popup, then alternate looper idling with real sleeps
 * until the listener fires, a toast appears or 400 rounds pass, and then idle 200 ms more so
 * progress and closing settle. Theme items come from a raw "detail" packet sent through
 * PTSSession, so fileSize and serverType are what the server holds. Tests check saved files
 * against ContentServer.file, the progress views, toasts and whether BottomPopup still shows. The
 * @After clears SessionHolder.ACCOUNT_INFO so a sign-in does not carry into the next test.
 */
package com.zentarex.main.popup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iconnect.packet.pts.Packet;
import com.iconnect.packet.pts.Request;
import com.iconnect.packet.pts.Result;
import com.iconnect.packet.pts.ThemeItem;
import com.zentarex.main.BaseActivity;
import com.zentarex.main.R;
import com.zentarex.network.PTSSession;
import com.zentarex.network.ServerList;
import com.zentarex.network.SessionHolder;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stubs.ContentServer;

/** DownloadPopup asks the server, streams the theme with progress and reports how it ended. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPopupTest {
	private ContentServer mServer;
	private BaseActivity mActivity;
	/**
	 * Reset to null before each run, so null afterwards means the popup reported no event.
	 */
	private Integer mEvent;
	/**
	 * Holds the saved file's absolute path on success, or a result code such as
	 * DOWNLOAD_RESULT_POINT_ERROR.
	 */
	private String mData;

	private final DownloadPopup.OnDownLoadPopupListener mListener = new DownloadPopup.OnDownLoadPopupListener() {
		@Override
		public void onDownloadPopupEvent(int event, String data) {
			mEvent = event;
			mData = data;
		}

		@Override
		public void onRequestVip() {
		}
	};

	@Before
	public void setUp() throws Exception {
		mServer = ContentServer.shared();
		mActivity = Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	@After
	public void signOut() {
		SessionHolder.ACCOUNT_INFO = null;
	}

	/** The theme as the detail screen has it from the server. */
	private static ThemeItem theme(String serverType, int id) throws Exception {
		// Sends req=detail with the id to the URL for the server type and keeps only the themeItem
		// of the answer.
		Request req = new Request(serverType);
		req.params.put("req", "detail");
		req.params.put("id", String.valueOf(id));
		return ((Result.ThemeDetailInfo) PTSSession.sendPacket(ServerList.getUrlByServerType(serverType),
				new Packet<Request>(req)).getData()).themeItem;
	}

	/** Shows the popup as CommonDetailActivity does and runs the app until it reports or closes. */
	private void download(ThemeItem item, boolean hd) throws Exception {
		mEvent = null;
		ShadowToast.reset();
		// The path is relative; the success test finds the file under external storage at this
		// path. Of the flags, only hd varies between tests.
		new DownloadPopup().showPopup(mActivity, DownloadPopup.DOWNLOAD_SUCCESS, item, item.serverType,
				"data/" + mActivity.getPackageName() + "/apk_download", false, hd, false, false, 0, mListener);
		// Stops at the first event or first toast, after at most 400 rounds of about 75 ms.
		for (int i = 0; i < 400 && mEvent == null && ShadowToast.shownToastCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Shows the mp3 popup and downloads url, the way downloadMp3AndDoAction's callers name it; runs as download does. */
	private void downloadMp3(String url, String title, boolean isAction) throws Exception {
		mEvent = null;
		ShadowToast.reset();
		// The mp3 is saved under external storage, so the state is set to mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownloadPopup popup = new DownloadPopup();
		// The popup is shown in DOWNLOAD_MP3 mode with an empty ThemeItem, then
		// downloadMp3AndDoAction fetches the url on that popup.
		popup.showPopup(mActivity, DownloadPopup.DOWNLOAD_MP3, new ThemeItem(), "theme_mp3", null, false, false, false, false, 0, mListener);
		popup.downloadMp3AndDoAction(mActivity, 1, title, url, 0, isAction);
		for (int i = 0; i < 400 && mEvent == null && ShadowToast.shownToastCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void anMp3IsSavedUnderAnUndottedNameAndAFailedOneIsNotReportedDone() throws Exception {
		// Any served body works; the page ends up at mp3/faq, a name with no dot.
		downloadMp3(mServer.base() + "/page/faq", "Faq", false);
		assertEquals(Integer.valueOf(DownloadPopup.DOWNLOAD_MP3), mEvent);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "data/" + mActivity.getPackageName() + "/mp3/faq").length() > 0);

		// A missing file gives no event, the network_unstable toast and a closed popup.
		downloadMp3(mServer.base() + "/img/no_such_song.mp3", "Song", true);
		assertNull(mEvent);
		assertEquals(mActivity.getString(R.string.network_unstable), ShadowToast.getTextOfLatestToast());
		assertFalse(BottomPopup.isShowing());
	}

	@Test
	public void downloadsWithProgressAndReusesAFileOfTheRightSize() throws Exception {
		ThemeItem clock = theme("pts_clock", 17);
		download(clock, false);

		assertEquals(Integer.valueOf(DownloadPopup.DOWNLOAD_SUCCESS), mEvent);
		File saved = new File(Environment.getExternalStorageDirectory(),
				"data/" + mActivity.getPackageName() + "/apk_download/theme_17.zip");
		assertEquals(saved.getAbsolutePath(), mData);
		assertArrayEquals(mServer.file("clock_analog"), FileUtils.readFileToByteArray(saved));
		// After a full download, the bar stands at 100 and the label reads "100%".
		assertEquals(100, ((ProgressBar) mActivity.findViewById(R.id.progressBar)).getProgress());
		assertEquals("100%", ((TextView) mActivity.findViewById(R.id.download_state)).getText().toString());
		assertTrue(BottomPopup.isShowing());

		// a file already there with the theme's size is handed back as it is
		byte[] same = new byte[(int) clock.fileSize];
		FileUtils.writeByteArrayToFile(saved, same);
		download(clock, false);
		assertEquals(saved.getAbsolutePath(), mData);
		assertArrayEquals(same, FileUtils.readFileToByteArray(saved));

		// one of another size is downloaded again
		FileUtils.writeByteArrayToFile(saved, new byte[10]);
		download(clock, false);
		assertArrayEquals(mServer.file("clock_analog"), FileUtils.readFileToByteArray(saved));
	}

	@Test
	public void refusalsEndAsTheCodeSays() throws Exception {
		ThemeItem paid = theme("hola_launcher", 12);

		// 400: a paid theme without a session
		download(paid, false);
		// No event, the session_expired toast and a closed popup.
		assertNull(mEvent);
		assertEquals(mActivity.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
		assertFalse(BottomPopup.isShowing());

		// -1: nothing to download (the theme has no HD file)
		download(theme("hola_launcher", 11), true);
		assertNull(mEvent);
		assertEquals(mActivity.getString(R.string.network_unstable), ShadowToast.getTextOfLatestToast());
		assertFalse(BottomPopup.isShowing());

		// 2001: signed in, but the points are spent; the popup stays for the listener
		assertTrue(SessionHolder.login("tester", "secret"));
		// At most five purchases, stopping at the first refusal, so the account's points are spent
		// before the real download.
		for (int i = 0; i < 5 && spend(paid); i++) {
		}
		download(paid, false);
		// The refusal reaches the listener as DOWNLOAD_NOT_ENOUGH_POINT with
		// DOWNLOAD_RESULT_POINT_ERROR as data, and the popup stays open.
		assertEquals(Integer.valueOf(DownloadPopup.DOWNLOAD_NOT_ENOUGH_POINT), mEvent);
		assertEquals(DownloadPopup.DOWNLOAD_RESULT_POINT_ERROR, mData);
		assertEquals(mActivity.getString(R.string.not_enough_point), ShadowToast.getTextOfLatestToast());
		assertTrue(BottomPopup.isShowing());
	}

	/** Buys the theme once more; false when the server refuses. */
	private static boolean spend(ThemeItem item) throws Exception {
		Request req = new Request(item.serverType);
		req.params.put("req", "download_item");
		req.params.put("id", String.valueOf(item.id));
		// Needs a signed-in session; with ACCOUNT_INFO null this line throws.
		req.params.put("sid", SessionHolder.ACCOUNT_INFO.sessionId);
		Packet<?> answer = PTSSession.sendPacket(ServerList.getUrlByServerType(item.serverType), new Packet<Request>(req));
		// The server answers "0" when the purchase goes through.
		return "0".equals(((com.iconnect.packet.pts.DownloadItem) answer.getData()).result);
	}
}
