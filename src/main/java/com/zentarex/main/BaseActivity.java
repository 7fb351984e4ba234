package com.zentarex.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.iconnect.packet.pts.ThemeItem;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zentarex.util.DisplayHelper;
import com.zentarex.util.ImageManager3;
import com.zentarex.util.RecycleUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities: a progress dialog, the WeChat API the share targets use, the
 * pick-intent check, views to release when the activity goes. Ads are a stand-in: getAdHeight()
 * is 0 and showBottomAd shows nothing.
 */
public class BaseActivity extends FragmentActivity {
	/** The app's WeChat id: none is registered for this build (WeChat is a stand-in). */
	public static final String WECHAT_APP_ID = "";

	public IWXAPI api;
	private ProgressDialog mProgressDialog;
	private final List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made in onCreate, so api is null before super.onCreate has run.
		api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true);
		api.registerApp(WECHAT_APP_ID);
	}

	public IWXAPI getIWXAPI() {
		return api;
	}

	public void showProgressDialog() {
		// Showing a dialog over a finishing activity can fail, so it is skipped.
		if (isFinishing()) {
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.loading));
		}
		// Repeated calls leave one dialog showing, not several.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Whether activity was started by another app to pick an image (ACTION_PICK or
	 * ACTION_GET_CONTENT for an image type, or for no type).
	 */
	public boolean isPickIntent(Activity activity) {
		Intent intent = activity.getIntent();
		if (intent == null) {
			return false;
		}
		String action = intent.getAction();
		String type = intent.getType();
		return (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action))
				&& (type == null || type.startsWith("image/"));
	}

	/** Ad stand-in: there is no ad, so it takes no height. */
	public int getAdHeight() {
		return 0;
	}

	/** Ad stand-in: shows nothing in container. */
	public void showBottomAd(FrameLayout container) {
	}

	/**
	 * Puts a row of up to three wallpaper thumbnails at the end of section (replacing the row an
	 * earlier call put there); each thumbnail carries its ThemeItem as tag and calls listener.
	 */
	public void addRecommandWallPaperImage(View section, ThemeItem[] items, View.OnClickListener listener) {
		ViewGroup group = (ViewGroup) section;
		LinearLayout row = (LinearLayout) group.findViewById(R.id.recommand_row);
		// Found by id, so a section holds at most one row however often this runs.
		if (row == null) {
			row = new LinearLayout(this);
			row.setId(R.id.recommand_row);
			group.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		row.removeAllViews();
		int gap = DisplayHelper.PxFromDp(this, 6);
		// Three columns fill the width less 24.66 dp and two gaps: at 1080 px and 3x density,
		// (1080 - about 74 - 36) / 3 = 323 px.
		int width = (DisplayHelper.getDeviceWidth(this) - DisplayHelper.PxFromDp(this, 24.66f) - gap * 2) / 3;
		// Items past the third are not shown; fewer than three leave the row short.
		for (int i = 0; i < items.length && i < 3; i++) {
			ImageView thumb = new ImageView(this);
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			thumb.setBackgroundResource(R.drawable.image_border);
			thumb.setTag(items[i]);
			thumb.setOnClickListener(listener);
			// Height is 5/3 of width: 323 px wide gives 538 px tall.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width * 5 / 3);
			lp.topMargin = gap;
			// No left margin on the first thumbnail, so the row starts flush.
			lp.leftMargin = i == 0 ? 0 : gap;
			row.addView(thumb, lp);
			ImageManager3.getInstance(this).displayImage(items[i].thumbUrl, thumb);
			addRecycleView(thumb);
		}
	}

	/**
	 * v's images are released when the activity is destroyed.
	 */
	public void addRecycleView(View v) {
		// Weak, so this list never keeps a view alive; entries may be null by onDestroy.
		mRecycleList.add(new WeakReference<View>(v));
	}

	@Override
	protected void onDestroy() {
		// Dismissed before destruction so the dialog doesn't outlive its window.
		hideProgressDialog();
		for (WeakReference<View> ref : mRecycleList) {
			RecycleUtils.recursiveRecycle(ref.get());
		}
		mRecycleList.clear();
		super.onDestroy();
	}

	/**
	 * Placeholder rows ("Item 1" to "Item 100") for a list that has no data yet.
	 */
	public static ArrayList<String> getDummyData() {
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 1; i <= 100; i++) {
			items.add("Item " + i);
		}
		return items;
	}
}
