/*
 * Loads the THEME_ITEM wallpaper at full size into a wide crop view, then sets the crop as
 * wallpaper on a background thread. A progress dialog covers both steps. A failed load shows a
 * network toast and closes the screen. A failed set only shows a toast, so the user can tap done
 * again.
 */
package com.zentarex.main.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zentarex.main.BaseActivity;
import com.zentarex.main.R;
import com.zentarex.util.BitmapHelper;
import com.zentarex.util.ImageManager3;
import com.zentarex.util.ProfileCropView;
import com.iconnect.packet.pts.ThemeItem;

import org.apache.commons.io.FilenameUtils;

import java.net.URLEncoder;

/**
 * Crops the wallpaper of THEME_ITEM to the screen's shape and sets the crop as the device
 * wallpaper; RESULT_OK when it was set, no result when cancelled.
 */
public class WallPaperCropActivity extends BaseActivity {

	private ProfileCropView mCropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profilecrop);

		mCropView = (ProfileCropView) findViewById(R.id.img_crop);
		mCropView.setEditMode(ProfileCropView.MODE_WIDE);

		ThemeItem item = (ThemeItem) getIntent().getSerializableExtra("THEME_ITEM");
		String url = item.image1Url;
		// URLEncoder writes a space as "+", which the replace turns into %20 for use in a path, so
		// "my wall.jpg" becomes "my%20wall.jpg"; the directory part is kept as is, and an encoding
		// failure leaves the URL as given.
		try {
			// The file name is URL-encoded as the wallpaper detail loads it.
			url = FilenameUtils.getFullPath(url)
				+ URLEncoder.encode(FilenameUtils.getName(url), "utf-8").replace("+", "%20");
		} catch (Exception e) {
		}
		showProgressDialog();
		ImageManager3.getInstance(this).loadFullSizeImage(url, new ImageManager3.OnloadImageCompleteListener() {
			@Override
			public void onLoadImageComplete(Bitmap bm) {
				hideProgressDialog();
				if (null == bm) {
					Toast.makeText(WallPaperCropActivity.this, R.string.network_unstable, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					mCropView.setImageBitmap(bm);
				}
			}
		});

		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setWallpaper();
			}
		});
	}

	private void setWallpaper() {
		final Bitmap crop = mCropView.getCropImage();
		// A null crop ends the tap here, before the progress dialog is shown, so no dialog is left
		// open.
		if (null == crop) {
			return;
		}
		showProgressDialog();
		// The wallpaper is set off the main thread; the toast, dialog and result go back through
		// runOnUiThread because views may only be touched there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean set = BitmapHelper.setWallPaper(WallPaperCropActivity.this, crop);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
						Toast.makeText(WallPaperCropActivity.this, set ? R.string.wallpaper_set
							: R.string.wallpaper_set_fail, Toast.LENGTH_SHORT).show();
						// Only success sets RESULT_OK and closes the screen.
						if (set) {
							setResult(RESULT_OK);
							finish();
						}
					}
				});
			}
		}).start();
	}
}
