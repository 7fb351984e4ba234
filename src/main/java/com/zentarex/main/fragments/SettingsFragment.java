/*
 * Builds the settings screen: it inflates the layout, fills three status texts (image-cache size,
 * downloaded-APK size and app version), and routes the eight listed rows to onClick. Sizes are
 * measured off the UI thread and written back through runOnUiThread. Deletions run in AsyncTasks
 * that show a progress dialog, delete in the background, then re-measure and update the same text
 * fields. The view fields set in onCreateView are shared by all these callbacks, so onCreateView
 * must run before any of them. Preferences hold the wallpaper-size flag and the stored version
 * used for the update notice.
 */
package com.zentarex.main.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentarex.main.BaseActivity;
import com.zentarex.main.BaseFragment;
import com.zentarex.main.IntroActivity;
import com.zentarex.main.R;
import com.zentarex.main.TitleBar;
import com.zentarex.main.interfaces.IEventListener;
import com.zentarex.main.popup.FriendSharePopup;
import com.zentarex.main.popup.ServerSelectorPopup;
import com.zentarex.network.PTSSession;
import com.zentarex.network.ServerList;
import com.zentarex.util.Analytics;
import com.zentarex.util.ImageManager3;
import com.zentarex.util.Pref;
import com.zentarex.util.ShareApps;

import java.io.File;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Layout inflated by onCreateView; it holds the title container and every settings row looked
	 * up below.
	 */
	private final int resource = R.layout.fragment_mypage_layout;
	private TitleBar mTitleBar;
	private View view;
	/**
	 * Views looked up once in onCreateView and reused by the background callbacks to show their
	 * results.
	 */
	private TextView mCacheStateText;
	private TextView mApkStateText;
	private ImageView mWallpaperSizeCheckbox;
	private TextView mVersionInfoText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(resource, container, false);

		// Each text field is looked up before its refresh call because the refresh writes into
		// that field once its measurement finishes.
		mCacheStateText = (TextView)view.findViewById(R.id.cache_delete_detail_count_text);
		reFreshCacheSize();

		mApkStateText = (TextView)view.findViewById(R.id.apk_delete_detail_text);
		refreshApkSize();

		mVersionInfoText = (TextView)view.findViewById(R.id.version_text);
		versionInfo();

		mWallpaperSizeCheckbox = (ImageView)view.findViewById(R.id.wallpaper_size_checkbox);
		// The checkbox's selected state mirrors the stored boolean; onClick flips it and saves it
		// back under the same key.
		mWallpaperSizeCheckbox.setSelected((Boolean)Pref.load(getActivity(), 
				"pref_set_dimension_hint"));

		view.findViewById(R.id.settings_cache_delete_layout).setOnClickListener(this);
		view.findViewById(R.id.settings_apk_delete_layout).setOnClickListener(this);
		view.findViewById(R.id.settings_useterm_layout).setOnClickListener(this);
		view.findViewById(R.id.settings_FAQ_layout).setOnClickListener(this);
		view.findViewById(R.id.settings_send_email_layout).setOnClickListener(this);
		view.findViewById(R.id.settings_wallpaper_size_layout).setOnClickListener(this);
		view.findViewById(R.id.settings_shared_friend_layout).setOnClickListener(this);
		view.findViewById(R.id.layout_select_server).setOnClickListener(this);

		// initTitle reads the title container from view, so it must run after inflation.
		initTitle();
		serverInfo();

		return view;
	}

	private void initTitle() {

		// The title bar is built in code and inserted into title_layout. Its left button acts as
		// Back and its right action does nothing.
		mTitleBar = new TitleBar(getActivity());
		mTitleBar.setTitleName(getString(R.string.setting));
		mTitleBar.showLine();
		mTitleBar.setLeftBtnImage(R.drawable.img_arrow_left_b);
		mTitleBar.setTitleBarListener(new TitleBar.ITitleBarListener() {
			@Override
			public void onLeftAction() {
				getActivity().onBackPressed();
			}

			@Override
			public void onRightAction() {

			}
		});

		FrameLayout fl = (FrameLayout)view.findViewById(R.id.title_layout);

		fl.addView(mTitleBar);

	}

	private void reFreshCacheSize(){
		final Activity activity = getActivity();
		new Thread(new Runnable(){
			@Override
			public void run() {
				// The size is measured on a plain thread and only the text update goes back to the
				// UI thread. Both use the activity the screen had when it started measuring, so
				// leaving the screen meanwhile only updates the text it no longer shows.
				final long size = ImageManager3.getInstance(activity).getImageCachesSize(activity);
				try{
					activity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							try{
								String summary = activity.getString(R.string.cache_size);
								// Scaling example: 1,572,864 bytes is at least 1,048,576, so it
								// shows "1.5 MB" with one decimal; 2,560 bytes shows "2 KB"
								// because integer division drops the remainder; 1,023 bytes shows
								// "1023 bytes".
								if(size >= 1024 * 1024){
									double reSize = size / (1024.0 * 1024.0);
									String resizeValue = String.format("%.1f", reSize);
									summary = String.format(summary, resizeValue + " MB");
								}else if(size >= 1024){
									long reSize = size / 1024;
									summary = String.format(summary, String.valueOf(reSize) + " KB");
								}else{
									summary = String.format(summary, String.valueOf(size) + " bytes");
								}
								mCacheStateText.setText(summary);
							}catch(Exception e){
								e.printStackTrace();
							}
						}

					});
				}catch(Exception e){
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Clears both the stored image caches and the in-memory cache in the background, then
	 * re-measures and confirms with a toast.
	 */
	private void deleteCache(){
		final Activity activity = getActivity();

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			ProgressDialog mDlg;

			@Override
			protected Void doInBackground(Void... params) {
				ImageManager3.getInstance(activity).deleteCaches(activity);
				ImageManager3.getInstance(activity).clearCache();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// The dialog is dismissed before the isAdded check so it closes even when the
				// fragment has been detached. After detaching, getResources and getActivity cannot
				// be used, so the update stops there.
				if(mDlg != null && mDlg.isShowing()){
					mDlg.dismiss();
				}
				if(!isAdded()){
					return;
				}

				String summary = getResources().getString(R.string.cache_size);
				long size = ImageManager3.getInstance(getActivity()).getImageCachesSize(getActivity());
				// Unlike reFreshCacheSize, this path always prints the remaining size in plain
				// bytes, with no KB or MB scaling.
				summary = String.format(summary, String.valueOf(size) + " bytes");
				mCacheStateText.setText(summary);

				Toast.makeText(getActivity(), R.string.cache_deleted, Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// show progress dlg
				mDlg = new ProgressDialog(getActivity());
				mDlg.setMessage(getResources().getString(R.string.deleting));
				try{
					mDlg.show();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};

		task.execute((Void)null);
	}

	/**
	 * Sums the lengths of the entries directly inside data/<package>/apk_download under the
	 * external storage root, without descending into subfolders. Returns 0 when storage is not
	 * mounted or the folder is missing. If listing throws, the error is printed and the sum so far
	 * is returned.
	 */
	private long getApkSize(Context context){

		String sdState = android.os.Environment.getExternalStorageState();
		long retSize = 0;
		if(sdState.equals(android.os.Environment.MEDIA_MOUNTED)){

			File sdDir = android.os.Environment.getExternalStorageDirectory();
			File cache = new File( sdDir, "data/" + context.getPackageName() + "/apk_download");
			if(cache.exists()){
				try{
					File[] list = cache.listFiles();
					for(File dFile : list){
						retSize += dFile.length();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}

		return retSize;
	}

	private void refreshApkSize(){
		final Activity activity = getActivity();
		new Thread(new Runnable(){
			@Override
			public void run() {
				// The storage scan runs on this worker thread; only the text update is posted to
				// the UI thread.
				final long size = getApkSize(activity);
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {

						String summary = activity.getResources().getString(R.string.apks_size);
						if(size >= 1024 * 1024){
							double reSize = size / (1024.0 * 1024.0);
							String resizeValue = String.format("%.1f", reSize);
							summary = String.format(summary, resizeValue + " MB");
						}else if(size >= 1024){
							long reSize = size / 1024;
							summary = String.format(summary, String.valueOf(reSize) + " KB");
						}else{
							summary = String.format(summary, String.valueOf(size) + " bytes");
						}

						mApkStateText.setText(summary);
					}
				});
			}
		}).start();
	}

	/**
	 * Empties two places: the external apk_download folder that getApkSize measures, and the app's
	 * internal cache directory. Only their direct entries are deleted, and a non-empty subfolder
	 * stays because File.delete fails on it.
	 */
	private void deleteApk(){
		final Activity activity = getActivity();

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){

			ProgressDialog mDlg;
			@Override
			protected Void doInBackground(Void... params) {

				// external apk cache
				if(android.os.Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)){
					File sdDir = android.os.Environment.getExternalStorageDirectory();
					File cache = new File( sdDir, "data/" + activity.getPackageName() + "/apk_download");
					// A missing folder or unmounted storage simply skips this part; the internal
					// cache is still cleared below.
					if(cache.exists()){
						try{
							File[] list = cache.listFiles();
							for(File dFile : list){
								dFile.delete();
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}

				// internal cache dir
				File cache = activity.getCacheDir();
				if(cache.exists()){
					try{
						File[] list = cache.listFiles();
						for(File dFile : list){
							dFile.delete();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				if(mDlg != null && mDlg.isShowing()){
					mDlg.dismiss();
				}
				if(!isAdded()){
					return;
				}
				String summary = getResources().getString(R.string.apks_size);
				// Re-measures with the same scaling as refreshApkSize, so an emptied folder shows
				// "0 bytes".
				long size = getApkSize(getActivity());
				if(size >= 1024 * 1024){
					double reSize = size / (1024.0 * 1024.0);
					String resizeValue = String.format("%.1f", reSize);
					summary = String.format(summary, resizeValue + " MB");
				}else if(size >= 1024){
					long reSize = size / 1024;
					summary = String.format(summary, String.valueOf(reSize) + " KB");
				}else{
					summary = String.format(summary, String.valueOf(size) + " bytes");
				}
				mApkStateText.setText(summary);

				Toast.makeText(getActivity(), R.string.apks_deleted, Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// show progress dlg
				mDlg = new ProgressDialog(getActivity());
				mDlg.setMessage(getResources().getString(R.string.deleting));
				try{
					mDlg.show();
				}catch(Exception e){
					e.printStackTrace();
				}
			}

		};

		task.execute((Void)null);
	}

	/**
	 * Shows "<versionName> <status>", where the status text depends on isPTSNewVersionExists. The
	 * red span covers the version and the space after it; for "2.3" that is characters 0 to 4,
	 * exclusive.
	 */
	public void versionInfo(){
		try{
			SpannableStringBuilder strSpan = new SpannableStringBuilder("");

			String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			String versionDesc = "";
			if(isPTSNewVersionExists()){
				versionDesc = getActivity().getResources().getText(R.string.new_version_exit).toString();
			}else{
				versionDesc = getActivity().getResources().getText(R.string.last_update_version).toString();
			}
			SpannableStringBuilder sp2 = new SpannableStringBuilder(version + " " + versionDesc);
			sp2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_red_color)), 0, version.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			strSpan.append(sp2);

			mVersionInfoText.setText(sp2);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The label follows whichever server ServerList reports as connected for this activity.
	 */
	private void serverInfo(){
		if(ServerList.isChinaServerConnect(getActivity())) {
			((TextView)view.findViewById(R.id.txt_select_server)).setText(R.string.china_server);
		} else {
			((TextView) view.findViewById(R.id.txt_select_server)).setText(R.string.global_server);
		}
	}

	private boolean isPTSNewVersionExists(){

		// The stored version string is read from preferences and compared against the installed
		// versionName.
		String fuVersion = (String)Pref.load(getActivity(), "app_version");
		// This fallback is used only if the package lookup fails; that failure is passed to
		// PTSSession.handleException.
		String currVersionName = "1.0";

		try{
			currVersionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		}catch(Exception e){
			PTSSession.handleException(getActivity(), e);
		}

		// The names are compared part by part as whole numbers, so "1.9" against a stored "1.10"
		// gives true, and a missing part counts as 0. A missing stored value throws here;
		// versionInfo catches that and leaves the text unset.
		String[] curr = currVersionName.split("\\.");
		String[] downVersion = fuVersion.split("\\.");
		// Example: "1.2" against "1.2.1" matches on 1 and 2, then compares 0 with 1 and returns
		// true. Equal names run through the loop and return false.
		for(int i = 0; i < Math.max(curr.length, downVersion.length); i++){
			// A non-numeric part makes parseInt throw NumberFormatException, which leaves the
			// method the same way a missing stored value does.
			int c = i < curr.length ? Integer.parseInt(curr[i]) : 0;
			int d = i < downVersion.length ? Integer.parseInt(downVersion[i]) : 0;
			if(c != d){
				return c < d;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {


		// Ids not listed here are ignored.
		switch(v.getId()){

			case R.id.settings_shared_friend_layout:{
				String str = getActivity().getString(R.string.share_pts_desc_direct);
				shareMessage(getActivity().getString(R.string.popup_title_recommand_user), str);
				break;
			}
			case R.id.settings_cache_delete_layout:
				deleteCache();
				break;
			case R.id.settings_apk_delete_layout:
				deleteApk();
				break;
			case R.id.settings_wallpaper_size_layout:{
				// Flips the visual state first, then saves the new value so the preference and the
				// checkbox stay in step.
				mWallpaperSizeCheckbox.setSelected(mWallpaperSizeCheckbox.isSelected() ? false : true);
				Pref.save(getActivity(), "pref_set_dimension_hint", mWallpaperSizeCheckbox.isSelected());
				break;
			}
			case R.id.settings_FAQ_layout:{
				// Arguments for CommonBrowserFragment: the FAQ address, its title, and a flag that
				// allows back navigation.
				Bundle b = new Bundle();
				b.putString("URL", ServerList.URL_FAQ);
				b.putString("TITLE", getString(R.string.faq));
				b.putBoolean("POSSIBLE_BACK", true);
				startFragment(CommonBrowserFragment.class, b);
				break;
			}
			case R.id.settings_send_email_layout:{

				// ACTION_SENDTO with a mailto URI limits the chooser to mail apps and prefills the
				// help address.
				Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", ServerList.MAIL_HELP, null));
				i.putExtra(Intent.EXTRA_SUBJECT, getResources().getText(R.string.opinion_subject_forgot_id));
				String text = "";
				// The body lists the app version, SDK level and device model. If the package
				// lookup throws, the body stays empty because the version line is built first.
				try{
					text += "version : " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
					text += "\n";
					text += "os : " + Build.VERSION.SDK_INT;
					text += "\n";
					text += "device : " + Build.MODEL;
				}catch(Exception e){

				}
				i.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(Intent.createChooser(i, getResources().getText(R.string.question_opinion)));
				break;
			}
			case R.id.layout_select_server:
				// The listener runs once a server is picked. It shows a notice, finishes the host
				// activity and starts IntroActivity, so the app restarts from the intro screen.
				ServerSelectorPopup.showPopup(getActivity(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(getActivity(), R.string.recreate_activity_from_server_select, Toast.LENGTH_SHORT).show();
						getActivity().finish();
						startActivity(new Intent(getActivity(), IntroActivity.class));
					}
				});

				break;
			default:
				break;
		}
	}

	/**
	 * Logs the share-button click, passes the message to ShareApps.shareText, then opens
	 * FriendSharePopup. The target the user picks comes back as an integer event code.
	 */
	private void shareMessage(String contentDesc, String msg){
		Analytics.send(getActivity(), "theme", Analytics.ID_ACTION_CLICK_SHARE_APP_BTN);

		FriendSharePopup popup = new FriendSharePopup();
		ShareApps.shareText(msg, ShareApps.SHARE_APP);
		popup.showPopup((BaseActivity)getActivity(), contentDesc, 0, new IEventListener() {

			@Override
			public void onIEvent(final int evt) {

				// event codes sent by the share popup
				switch(evt) {
					// Each handled code calls one ShareApps method and logs an Analytics event
					// labelled for that target; any other code does nothing.
					case 401:
						ShareApps.shareWechat(((BaseActivity)getActivity()).getIWXAPI(), getActivity(), null, null);
						Analytics.send(getActivity(), "WECHAT", Analytics.ID_ACTION_CLICK_SHARE_APP);
						break;
					case 402:
						ShareApps.shareMoment(((BaseActivity)getActivity()).getIWXAPI(), getActivity(), null, null);
						Analytics.send(getActivity(), "MOMENT", Analytics.ID_ACTION_CLICK_SHARE_APP);
						break;
					case 403:
						ShareApps.shareWeibo(getActivity());
						Analytics.send(getActivity(), "WEIBO", Analytics.ID_ACTION_CLICK_SHARE_APP);
						break;
					case 902:
						ShareApps.shareMessage(getActivity());
						Analytics.send(getActivity(), "MESSAGE", Analytics.ID_ACTION_CLICK_SHARE_APP);
						break;
					case 906:
						ShareApps.copyClipboard(getActivity());
						Analytics.send(getActivity(), "CLIPBOARD", Analytics.ID_ACTION_CLICK_SHARE_APP);
						break;
					case 905:
						ShareApps.shareEtc(getActivity());
						Analytics.send(getActivity(), "ETC", Analytics.ID_ACTION_CLICK_SHARE_APP);
						break;

				}
			}
		});
	}

}
