/*
 * Shows a bottom popup that downloads a theme file or an mp3 into external storage and reports the
 * outcome to a listener. The argument form of showPopup stores the settings, then the no-argument
 * form builds the view and acts on the type: it starts downloadTheme at once, or it runs a wait
 * bar that later sends DOWNLOAD_READY. downloadTheme picks a file name and folder, asks the server
 * for a download descriptor, streams the file and turns each outcome into a toast or a listener
 * event. downloadMp3AndDoAction streams straight from a URL into an mp3 folder under a name not
 * yet taken. The static mTask and the mDownloadCancelRequested flag let cancel and dismiss stop
 * whichever task is running.
 */
package com.zentarex.main.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentarex.main.R;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.zentarex.network.PTSSession;
import com.zentarex.network.ServerList;
import com.zentarex.network.SessionHolder;
import com.zentarex.util.BrowserUtil;
import com.zentarex.util.DisplayHelper;
import com.zentarex.util.FadeImageView;
import com.zentarex.util.FileDownloader;
import com.zentarex.util.FilenameCleaner;
import com.zentarex.util.Pref;
import com.zentarex.util.RecycleUtils;
import com.iconnect.packet.pts.DownloadItem;
import com.iconnect.packet.pts.Packet;
import com.iconnect.packet.pts.Request;
import com.iconnect.packet.pts.ThemeItem;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadPopup {

	/**
	 * onDownloadPopupEvent gets one of the event constants with either a file path, a result
	 * string or null, depending on the event; onRequestVip is called when img_kong_banner is
	 * tapped.
	 */
	public interface OnDownLoadPopupListener {
		public void onDownloadPopupEvent(int event, String data);
		public void onRequestVip();
	}

	/**
	 * Static, so it is shared by every instance and holds only the most recently started task;
	 * cancelRequest cancels that one.
	 */
	public static AsyncTask<?, ?, ?> mTask;

	/**
	 * These values serve both as the popup type given to showPopup and as the event code passed to
	 * the listener.
	 */
	public static final int DOWNLOAD_SUCCESS = 0;
	public static final int DOWNLOAD_READY = 2;
	public static final int DOWNLOAD_MP3 = 4;
	public static final int DOWNLOAD_NOT_ENOUGH_POINT = 5;

	public static final int DOWNLOAD_KTM = 6;

	/**
	 * doInBackground returns these strings in place of a file path, and onPostExecute compares the
	 * result against them before it treats the result as a path.
	 */
	public static final String DOWNLOAD_RESULT_POINT_ERROR = "point_download";

	public static final String DOWNLOAD_RESULT_IO_ERROR = "io_error";

	public static final String DOWNLOAD_RESULT_FAILD = "faild";

	public static final String DOWNLOAD_RESULT_SESSION_EXPIRED = "sesion_expired";

	/**
	 * Relative to the external storage directory; custom themes and apk files are saved here
	 * instead of mTargetSdcardPath.
	 */
	public static String DEFAULT_PATH = "data/com.zentarex.main/apk_download";

	private Activity mActivity;
	private OnDownLoadPopupListener onDownLoadPopupListener;

	private ThemeItem mThemeItem;
	private String mNumber;
	private int mType;
	private TextView downloadText;
	private TextView downloadState;
	private ProgressBar mProgressBar;
	/**
	 * Total expected bytes, set through setTotalFileSize before a task starts; both progress
	 * handlers divide the received byte count by it.
	 */
	private long mMax = 0;
	private int mProgress = 0;
	private int mReadyProgress = 0;
	private String mServerType;

	private RelativeLayout mBanner;
	private FadeImageView mBannerImage;

	private boolean mIsCancel = false;
	private String mTargetSdcardPath;
	private boolean mIsHDtheme;

	/**
	 * Keeps the wait-bar thread running; the banner tap handlers clear it, so the thread stops and
	 * DOWNLOAD_READY is not sent.
	 */
	private boolean isRun = false;
	private LinearLayout mLayoutDownloadWait;
	private LinearLayout mLayoutdownloading;
	private ImageView mIvDownloadLoading;

	private ImageView img_kong_banner;
	private AnimationDrawable mAnimationDrawable;
	private boolean mIsWebDownload;
	private String mDownloadKey;
	private boolean mIsCustomTheme;

	private int mAdHeight = 0;

	/**
	 * Set by the popup's cancel and dismiss listeners and by the mp3 task's onCancelled; the copy
	 * loops and the theme result handler check it.
	 */
	private boolean mDownloadCancelRequested = false;

	/**
	 * Minimum time in milliseconds a theme download lasts before its result is handled.
	 */
	private static final int DOWNLOAD_PROGRESS_SLEEP_TIME = 3000;

	/**
	 * Must be called before the no-argument showPopup, which reads mActivity, mType and the other
	 * fields set here.
	 */
	public void showPopup(Activity activity, int type, ThemeItem themeItem, String serverType,
			String targetDirExcludeSdcardPath, boolean isNeedDialog, boolean isHdtheme, boolean isWebDownload,
			boolean isCustomTheme, int adHeight, OnDownLoadPopupListener listener) {
		mActivity = activity;
		mType = type;
		mThemeItem = themeItem;
		mServerType = serverType;
		mIsHDtheme = isHdtheme;
		onDownLoadPopupListener = listener;
		mTargetSdcardPath = targetDirExcludeSdcardPath;
		mIsWebDownload = isWebDownload;
		mIsCustomTheme = isCustomTheme;
		mAdHeight = adHeight;
		showPopup();
	}

	public void showPopup() {
		// Cleared so that a cancel left over from an earlier popup does not stop this download.
		this.mDownloadCancelRequested = false;
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View view = inflater.inflate(R.layout.popup_theme_download_layout, null);

		downloadText = (TextView) view.findViewById(R.id.download_text);
		downloadState = (TextView) view.findViewById(R.id.download_state);
		downloadState.setVisibility(View.GONE);

		mBanner = (RelativeLayout) view.findViewById(R.id.download_banner);

		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		mLayoutDownloadWait = (LinearLayout) view.findViewById(R.id.layout_download_wait);
		mLayoutdownloading = (LinearLayout) view.findViewById(R.id.layout_downloading);
		mLayoutdownloading.setVisibility(View.GONE);
		mIvDownloadLoading = (ImageView) view.findViewById(R.id.img_kong_loading);

		img_kong_banner = (ImageView) view.findViewById(R.id.img_kong_banner);

		// Cancels the running task and stops the wait thread before asking the listener for VIP,
		// so no download result or DOWNLOAD_READY follows.
		img_kong_banner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelRequest();
				isRun = false;
				if (onDownLoadPopupListener != null) {
					onDownLoadPopupListener.onRequestVip();
				}
				closePopup();
			}
		});

		mBannerImage = (FadeImageView) view.findViewById(R.id.img_download);

		// The view's tag holds a URL; it opens in the browser only when the tag is not null.
		mBannerImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelRequest();
				isRun = false;
				String url = (String) v.getTag();

				if (url != null) {
					BrowserUtil.openBrowser(mActivity, url);
				}
				closePopup();
			}
		});

		// The banner width is the screen width minus 40 dp of margin, and its height keeps a
		// 633:920 ratio. If the width works out to 960 px, h = 960 * 633 / 920 ≈ 660.5, which the
		// int cast makes 660.
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		float w = dm.widthPixels - DisplayHelper.PxFromDp(mActivity, 40);

		float h = w * 633 / 920;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) w, (int) h);
		lp.setMargins(DisplayHelper.PxFromDp(mActivity, 20), DisplayHelper.PxFromDp(mActivity, 10),
				DisplayHelper.PxFromDp(mActivity, 20), DisplayHelper.PxFromDp(mActivity, 10));

		mBanner.setLayoutParams(lp);

		// DOWNLOAD_SUCCESS starts the download now, DOWNLOAD_MP3 only sets isRun, and
		// DOWNLOAD_READY fills a wait bar first.
		if (mType == DOWNLOAD_SUCCESS) {
			downloadTheme();
		} else if (mType == DOWNLOAD_MP3) {
			if (!isRun) {
				isRun = true;
			}
		} else if (mType == DOWNLOAD_READY) {
			downloadText.setText(R.string.download_wait);
			if (!isRun) {
				isRun = true;
				mReadyProgress = 0;
				mProgressBar.setProgressDrawable(mActivity.getResources().getDrawable(R.drawable.progress_bar_wait));
				// Raises the bar from 0 to 100 every 50 ms, about five seconds in all, then sends
				// DOWNLOAD_READY from this background thread if isRun is still set.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							while (mReadyProgress < 101 && isRun) {
								mProgressBar.setProgress(mReadyProgress);

								mReadyProgress++;
								try {
									Thread.sleep(50);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {

						}

						try {
							if (isRun && onDownLoadPopupListener != null) {
								onDownLoadPopupListener.onDownloadPopupEvent(DOWNLOAD_READY, null);
							}
						} catch (Exception e) {

						}

					}
				}).start();
			}
		}

		// The cancel and dismiss listeners do the same thing: they cancel the task and raise the
		// flag that the copy loops check.
		BottomPopup.showPopup(view, mAdHeight, new OnCancelListener() {

			@Override
			public void onCancel(DialogPlus dialog) {
				cancelRequest();
				mDownloadCancelRequested = true;
			}
		}, new OnDismissListener() {

			@Override
			public void onDismiss(DialogPlus dialog) {
				cancelRequest();
				mDownloadCancelRequested = true;
			}
		});
	}

	private void showAD() {
	}

	/**
	 * cancel(true) may interrupt the worker thread. It acts only on the static mTask, so only the
	 * last task started is cancelled.
	 */
	public void cancelRequest() {
		if (mTask != null) {
			mTask.cancel(true);
		}
	}

	/**
	 * Opens the URL held in msg.obj. Handler(Callback) binds to the looper of the thread that
	 * builds this object, so the popup must be created on a thread that has one.
	 */
	private Handler openBrowserHandler = new Handler(new Handler.Callback() { 
		@Override
		public boolean handleMessage(Message msg) {
			String url = (String) msg.obj;
			BrowserUtil.openBrowser(mActivity, url);
			return false;
		}
	});

	public void setTotalFileSize(long size) {
		mMax = size;
	}

	/**
	 * Switches the view into the downloading state, then builds the task, picks the file name and
	 * runs the task. Synchronized on this instance.
	 */
	public synchronized void downloadTheme() {
		img_kong_banner.setVisibility(View.GONE);

		// Cancels the earlier task before mTask is replaced.
		cancelRequest();

		downloadState.setVisibility(View.VISIBLE);
		downloadText.setText(R.string.downloading);
		mProgressBar.setProgress(0);
		mProgressBar.setProgressDrawable(mActivity.getResources().getDrawable(R.drawable.progress_bar_download));

		mLayoutDownloadWait.setVisibility(View.GONE);
		mLayoutdownloading.setVisibility(View.VISIBLE);

		mIvDownloadLoading.setBackgroundResource(R.drawable.download_loading_animation);
		mAnimationDrawable = (AnimationDrawable) mIvDownloadLoading.getBackground();
		mAnimationDrawable.start();

		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
			private long mDownloadStartTime;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The HD size is fileSize2, otherwise fileSize, and fileSize3 overrides both for
				// custom themes. Web downloads leave mMax unchanged.
				if (!mIsWebDownload) {

					if (mIsHDtheme) {
						setTotalFileSize(mThemeItem.fileSize2);
					} else {
						setTotalFileSize(mThemeItem.fileSize);
					}
					
					if(mIsCustomTheme)
					{
						setTotalFileSize(mThemeItem.fileSize3);
					}
				}
			}

			@Override
			protected String doInBackground(String... params) {
				String outFileStr = null;
				if (mIsWebDownload) {
					return outFileStr;
				} else {

					if (mDownloadCancelRequested) {
						return outFileStr;
					}

					mDownloadStartTime = SystemClock.uptimeMillis();
					File sdDir = Environment.getExternalStorageDirectory();
					File outPath = new File(sdDir, mTargetSdcardPath);

					if (!outPath.exists()) {
						outPath.mkdirs();
					}

					// Uses the same size choice as onPreExecute. A file already present with
					// exactly this length is returned without downloading, and a length of 0 turns
					// that shortcut off.
					long length = mIsHDtheme ? mThemeItem.fileSize2 : mThemeItem.fileSize;
					if(mIsCustomTheme)
					{
						length = mThemeItem.fileSize3;
					}

					// If no file name was chosen, params[0] is null and the File constructor
					// throws NullPointerException; the outer catch takes it, and the task returns
					// null.
					try {
						// 파일이 있으면 다시 받을 필요가 없겠죠?
						File outFile = new File(outPath, params[0]);

						// Compares canonical paths, so a name such as "../x" that resolves outside
						// outPath ends the task as DOWNLOAD_RESULT_FAILD.
						if (!isInsideDir(outPath, outFile)) {
							return DOWNLOAD_RESULT_FAILD;
						}

						if (outFile.exists() && length > 0 && outFile.length() == length) {
							return outFile.getAbsolutePath();
						}

						PTSSession.PTSStream stream = null;
						InputStream is = null;
						FileOutputStream fos = null;
						try {
							// "req" picks a custom, HD or normal item, "id" names the item, and
							// "sid" is added only when a session id exists.
							Request request = new Request(mServerType);
							if(mIsCustomTheme)
							{
								Log.d("tag", "커스텀 테마 임~~");
								request.params.put("req", "download_custom_item");	
							}
							else
							{
								request.params.put("req", mIsHDtheme == true ? "download_hd_item" : "download_item");
							}
							
							request.params.put("id", String.valueOf(mThemeItem.id));

							if (SessionHolder.ACCOUNT_INFO != null && SessionHolder.ACCOUNT_INFO.sessionId != null) {
								request.params.put("sid", SessionHolder.ACCOUNT_INFO.sessionId);
							}

							// A null reply ends the task as DOWNLOAD_RESULT_IO_ERROR.
							DownloadItem res = (DownloadItem) PTSSession.sendPacket(
									ServerList.getUrlByServerType(mServerType), new Packet<DownloadItem>(request))
									.getData();

							if (res == null) {
								Log.d("tag", "다운로드 데이터 못 받음");
								return DOWNLOAD_RESULT_IO_ERROR;
							}

							// Three server result codes map to the result constants; any other
							// code goes on to streaming.
							if (res.result.equals("2001")) {
								return DOWNLOAD_RESULT_POINT_ERROR;
							} else if (res.result.equals("400")) {
								return DOWNLOAD_RESULT_SESSION_EXPIRED;
							} else if (res.result.equals("-1")) {
								return DOWNLOAD_RESULT_FAILD;
							}

							// For an item with a point cost, shows the points from the reply on
							// the UI thread, unless the popup was cancelled or the reply has no
							// point value.
							if (mThemeItem.point > 0) {

								mActivity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (!mDownloadCancelRequested && res.point != null) {
											String msg = mActivity.getString(R.string.used_x_point, res.point);
											Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
										}
									}
								});
							}

							// The second request carries res.path and goes to res.url, which
							// returns the byte stream.
							Request download = new Request(mServerType);
							download.params.put("path", res.path);

							stream = PTSSession
									.sendPacketForStream(res.url, new Packet<DownloadItem>(download));

							outFile.createNewFile();
							fos = new FileOutputStream(outFile);
							int sum = 0;

							byte[] buffer = new byte[4096];

							is = stream.conn.getInputStream();
							int readLen = 0;
							// Publishes the running byte total after each chunk of up to 4096
							// bytes. The cancel flag and isCancelled are checked only after a
							// chunk is written, so the loop stops after that chunk.
							while ((readLen = is.read(buffer)) != -1) {
								fos.write(buffer, 0, readLen);
								sum += readLen;
								publishProgress(sum);

								if (mDownloadCancelRequested || isCancelled()) {
									break;
								}
							}
							try {
								is.close();
								stream.conn.disconnect();
							} catch (Exception e) {
								// ignore
							}

							try {
								fos.close();
							} catch (Exception e) {
								// ignore
							}

							// Pads short downloads to DOWNLOAD_PROGRESS_SLEEP_TIME: a download
							// that took 1,200 ms sleeps another 1,800 ms.
							try {
								long endTime = SystemClock.uptimeMillis();
								long passedTime = endTime - mDownloadStartTime;
								if (passedTime < DOWNLOAD_PROGRESS_SLEEP_TIME) {
									Thread.sleep(DOWNLOAD_PROGRESS_SLEEP_TIME - passedTime);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} catch (IOException e) {
							return DOWNLOAD_RESULT_IO_ERROR;
						} catch (Exception e) {
							e.printStackTrace();
							return DOWNLOAD_RESULT_FAILD;
						} finally {
							IOUtils.closeQuietly(is);
							IOUtils.closeQuietly(fos);
							try {
								stream.conn.disconnect();
							} catch (Exception e) {
								// ignore
							}
						}
						// A non-IO exception in the inner block ends the task as
						// DOWNLOAD_RESULT_FAILD, so the path is returned only after the download ran.
						outFileStr = outFile.getAbsolutePath();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return outFileStr;
			}

			@Override
			protected void onCancelled() {

				if (mAnimationDrawable != null) {
					mAnimationDrawable.stop();
					mAnimationDrawable.selectDrawable(0);
				}

				super.onCancelled();
			}

			@Override
			protected void onPostExecute(final String result) {
				super.onPostExecute(result);
				if (!mDownloadCancelRequested) {

					Log.d("tag", "cancel true");
					mAnimationDrawable.stop();
					mAnimationDrawable.selectDrawable(0);
					if (mIsWebDownload) {

						FileDownloader.updateDownloadCount(mActivity, mThemeItem);
						Toast.makeText(mActivity, R.string.can_download_at_web, Toast.LENGTH_SHORT).show();
						if ("kt30".equals(mThemeItem.serverType)) {
							Pref.save(mActivity, "pref_bool_standby_kakao_run", true);
						}
						
						if(!mDownloadCancelRequested)
						{
							// A stored delay of 0 opens the browser at once; any other value is a
							// delay in milliseconds applied through openBrowserHandler.
							int pref_int_cauly_ad_delay = (Integer) Pref.load(mActivity, "pref_int_cauly_ad_delay");

							if (pref_int_cauly_ad_delay == 0) {
								BrowserUtil.openBrowser(mActivity, mThemeItem.stringExtra1);
							} else {
								Message msg = new Message();
								msg.obj = mThemeItem.stringExtra1;
								openBrowserHandler.sendMessageDelayed(msg, pref_int_cauly_ad_delay);
							}
	
							closePopup();	
						}
						else
						{
							Log.d("tag", "ttttttt");
						}
						 
					} else {
						if (result != null && !mDownloadCancelRequested) {
							if (result.equals(DOWNLOAD_RESULT_IO_ERROR)) {
								Toast.makeText(mActivity, R.string.sdcard_not_found, Toast.LENGTH_SHORT).show();
								closePopup();
								return;
							} else if (result.equals(DOWNLOAD_RESULT_POINT_ERROR)) {
								// With a listener, the popup stays open and the listener gets
								// DOWNLOAD_NOT_ENOUGH_POINT; without one, the popup just closes.
								if (onDownLoadPopupListener != null) {
									Toast.makeText(mActivity, R.string.not_enough_point, Toast.LENGTH_SHORT).show();
									onDownLoadPopupListener.onDownloadPopupEvent(DOWNLOAD_NOT_ENOUGH_POINT, result);
									return;
								} else {
									closePopup();
									return;
								}
							} else if (result.equals(DOWNLOAD_RESULT_SESSION_EXPIRED)) {
								Toast.makeText(mActivity, R.string.session_expired, Toast.LENGTH_SHORT).show();
								closePopup();
								return;
							} else if (result.equals(DOWNLOAD_RESULT_FAILD)) {
								Toast.makeText(mActivity, R.string.network_unstable, Toast.LENGTH_SHORT).show();
								closePopup();
								return;
							}

							// On success the popup is not closed here; the listener gets the file
							// path 100 ms later.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (onDownLoadPopupListener != null) {
										onDownLoadPopupListener.onDownloadPopupEvent(DOWNLOAD_SUCCESS, result);

									}
								}
							}, 100);

						} else {
							// Reached when doInBackground returned null, for example when no file
							// name was chosen.
							Toast.makeText(mActivity, R.string.not_exist_file, Toast.LENGTH_SHORT).show();
							closePopup();
						}
					}					
				}
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
				super.onProgressUpdate(progress);
				if (progress != null) {
					// Percentage of mMax, capped at 100 in case more bytes arrive than expected.
					// For example, 2,048 of 8,192 bytes gives 25.
					int pTemp = (int) (progress[0] * 100.0f / mMax);

					if (pTemp >= 100) {
						pTemp = 100;
					}
					mProgressBar.setProgress(pTemp);
					downloadState.setText(pTemp + "%");
				}
			}
		};

		// Stored before execute so that cancelRequest and the next downloadTheme can reach this
		// task.
		mTask = task;

		String filename = null;

		// Custom themes go to DEFAULT_PATH and get a name only for one server type; otherwise the
		// name stays null. For the listed server types, fileName "abc.apk" with pkgName "com.a.b"
		// gives "com.a.b.apk" under DEFAULT_PATH. Other server types keep fileName. Without a
		// fileName, an HD theme becomes theme_<serverType>_<id>.apk, and any other case stays
		// null.
		if(mIsCustomTheme)
		{
			mTargetSdcardPath = DEFAULT_PATH;
			if("kt30".equals(mThemeItem.serverType)){
				filename = "custom_" + mThemeItem.serverType + "_" + mThemeItem.id + ".zip";
			}
		}
		else
		{
			if (mThemeItem.fileName != null) {
				if ("ptskeyboard".equals(mThemeItem.serverType) || "ptsdday".equals(mThemeItem.serverType) || 
						"ptslocker".equals(mThemeItem.serverType)  
						|| "ptsflash".equals(mThemeItem.serverType) || "pts_clock".equals(mThemeItem.serverType)
						|| "dodol".equals(mThemeItem.serverType) || "theme_mp3".equals(mThemeItem.serverType)) {
					String ext = getExtension(mThemeItem.fileName);

					if (ext.contains("apk")) {
						mTargetSdcardPath = DEFAULT_PATH;
					}

					if (mThemeItem.pkgName != null && mThemeItem.pkgName.length() > 3) {
						filename = mThemeItem.pkgName + "." + ext;
					} else {
						filename = "theme_" + mThemeItem.id + "." + ext;
					}
				} else {
					filename = mThemeItem.fileName;
				}
			} else if (mIsHDtheme) {
				filename = "theme_" + mThemeItem.serverType + "_" + mThemeItem.id + ".apk";
			} 
		}
		
		task.execute(filename);
	}

	/**
	 * Names the file from the last URL segment, or from title plus ".mp3" when isAction is set,
	 * then picks a free name and streams the URL into the app's mp3 folder.
	 */
	public void downloadMp3AndDoAction(final Context context, int id, String title, String url,
			final int contentLength, final boolean isAction) {
		String filename = url.substring(url.lastIndexOf("/") + 1, url.length());
		if (isAction) {
			filename = title + ".mp3";
		}

		// Without mounted external storage, no task starts; only a toast is shown.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			File sdDir = Environment.getExternalStorageDirectory();

			File mp3SaveDir = new File(sdDir, "data/" + context.getPackageName() + "/mp3");

			if (mp3SaveDir != null && mp3SaveDir.exists()) {
				mp3SaveDir.mkdirs();
			}

			String parentdir = mp3SaveDir.getAbsolutePath();

			// Splits the name at the last '.'; a name with no '.' has an empty extension. The
			// extension is then cut off the end of the name.
			String extension = filename.lastIndexOf('.') < 0 ? "" : filename.substring(filename.lastIndexOf('.'), filename.length());
			filename = filename.substring(0, filename.length() - extension.length());

			// Tries the plain name, then "-1" up to "-99": if song.mp3 exists, the file becomes
			// song-1.mp3. If all 100 names exist, no break happens and filename keeps the name
			// without its extension.
			for (int i = 0; i < 100; i++) {
				String testPath = null;
				if (i > 0) {
					testPath = parentdir + "/" + filename + "-" + i + extension;
				} else {
					testPath = parentdir + "/" + filename + extension;
				}

				File f = new File(testPath);
				if (!f.exists()) {
					if (i > 0) {
						filename = filename + "-" + i + extension;
					} else {
						filename = filename + extension;
					}
					break;
				}
			}

			AsyncTask<String, Integer, File> mpTask = new AsyncTask<String, Integer, File>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();

					setTotalFileSize(contentLength);
				}

				@Override
				protected File doInBackground(String... params) {
					File outFile = null;

					if (mDownloadCancelRequested) {
						return outFile;
					}

					HttpURLConnection conn = null;
					InputStream is = null;
					FileOutputStream fos = null;

					File sdDir = Environment.getExternalStorageDirectory();

					File outPath = new File(sdDir, "data/" + context.getPackageName() + "/mp3");

					if (!outPath.exists()) {
						outPath.mkdirs();
					}

					int length = contentLength;

					// The name goes through FilenameCleaner, and an existing file whose length is
					// exactly contentLength is returned without downloading.
					try {
						// 파일이 있으면 다시 받을 필요가 없겠죠?
						outFile = new File(outPath, FilenameCleaner.cleanFileName(params[0]));

						if (outFile.exists()) {
							if (length > 0 && outFile.length() == length) {
								return outFile;
							}
						}

						// Fetches the URL with a plain HttpURLConnection, without the server
						// descriptor step used for themes.
						URL u = new URL(url);
						conn = (HttpURLConnection) u.openConnection();
						conn.setDoInput(true);

						outFile.createNewFile();
						is = conn.getInputStream();
						fos = new FileOutputStream(outFile);
						int sum = 0;

						byte[] buffer = new byte[4096];

						int readLen = 0;
						while ((readLen = is.read(buffer)) != -1) {
							fos.write(buffer, 0, readLen);
							sum += readLen;
							publishProgress(sum);

							// Only the cancel flag is checked here, not isCancelled.
							if (mDownloadCancelRequested) {
								break;
							}
						}

						is.close();
						fos.close();
					} catch (Exception e) {
						// Any failure returns null, which onPostExecute reports as an unstable
						// network unless the popup was cancelled.
						e.printStackTrace();
						outFile = null;
					} finally {
						IOUtils.closeQuietly(is);
						IOUtils.closeQuietly(fos);
						try {
							conn.disconnect();
						} catch (Exception e) {
						}
					}
					return outFile;
				}

				@Override
				protected void onPostExecute(final File result) {
					super.onPostExecute(result);

					// Every other case, including a partial file after cancel, sends DOWNLOAD_MP3
					// after 100 ms and closes the popup.
					if (result == null && !mDownloadCancelRequested) {
						Toast.makeText(context, R.string.network_unstable, Toast.LENGTH_SHORT).show();
						closePopup();
						return;
					}

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (onDownLoadPopupListener != null) {
								onDownLoadPopupListener.onDownloadPopupEvent(DOWNLOAD_MP3, null);
							}

							try {
								closePopup();
							} catch (Exception e) {

							}
						}
					}, 100);
				}

				@Override
				protected void onProgressUpdate(Integer... progress) {
					super.onProgressUpdate(progress);
					if (progress != null) {
						// Percentage of contentLength, capped at 100. For example, 1,800 of 3,600
						// bytes gives 50.
						int pTemp = (int) (progress[0] * 100.0f / mMax);
						if (pTemp >= 100) {
							pTemp = 100;
						}

						mProgressBar.setProgress(pTemp);
					}
				}

				@Override
				protected void onCancelled() {
					super.onCancelled();
					if (mAnimationDrawable != null) {
						mAnimationDrawable.stop();
						mAnimationDrawable.selectDrawable(0);
					}
					mDownloadCancelRequested = true;
					Toast.makeText(context, R.string.canceled, Toast.LENGTH_SHORT).show();
				}
			};

			mTask = mpTask;
			mpTask.execute(filename);

		} else {
			Toast.makeText(context, R.string.sdcard_not_found, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Frees the banner image, sets the field to null and asks for garbage collection, ignoring any
	 * exception; showPopup looks the view up again.
	 */
	private void recycle() {
		try {
			if (mBannerImage != null) {
				RecycleUtils.recursiveRecycle(mBannerImage);
				mBannerImage = null;
			}
			System.gc();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the text after the last '.'; with no dot, lastIndexOf gives -1, so the whole string
	 * is returned. For example, "a.b.apk" gives "apk".
	 */
	public String getExtension(String fileStr) {
		return fileStr.substring(fileStr.lastIndexOf(".") + 1, fileStr.length());
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator keeps a sibling folder with the same prefix, such as "/x/apk2"
		// next to "/x/apk", from passing the check.
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Frees the banner image before hiding the shared bottom popup.
	 */
	public void closePopup() {
		recycle();
		BottomPopup.hidePopup();
	}

}
