/*
 * Sticker editor screen: init fills ImageWorkView with every decodable image in the applied
 * sticker theme folder, and a popup sets the background from the gallery or camera, or deletes it.
 * The gallery route goes through PictureSelectActivity and uses its first path. The camera route
 * captures to a fixed temp file, then ProfileCropActivity in mode 1 crops it back to
 * CAMERA_IMAGE_PATH, and that returned path becomes the background. After a background is set, a
 * handler waits 30 ms before toggling the add-photo button and hint. Share and save call saveImage
 * on a worker thread behind a progress dialog and report back through runOnUiThread.
 */
package com.zentarex.main.sticker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zentarex.main.BaseActivity;
import com.zentarex.main.R;
import com.zentarex.util.Analytics;
import com.zentarex.util.BrowserUtil;
import com.zentarex.util.DisplayHelper;
import com.iconnect.packet.pts.ThemePath;

import java.io.File;

public class StickerEditActivity extends BaseActivity implements ImageWorkView.OnImageWorkViewListener {

	private static final String URL_STICKER_EDIT_URL = "";
	
	private ImageWorkView mImageWorkView;

	/**
	 * Same string as mCameraTempPath, so ProfileCropActivity's mode 1 output overwrites the camera
	 * capture in place.
	 */
	public static final String CAMERA_IMAGE_PATH = Environment.getExternalStorageDirectory() + "/douxinxin/sticker/.temp/temp.png";

	/**
	 * Parent folder of both temp files; getOutputUri and shareImage create it on demand.
	 */
	public static final String CAMERA_TEMP_PATH = Environment.getExternalStorageDirectory() + "/douxinxin/sticker/.temp";
	public static final String SHARE_IMAGE_TEMP_PATH = Environment.getExternalStorageDirectory() + "/douxinxin/sticker/.temp/share.png";

	/**
	 * Request codes that tell onActivityResult which screen returned: picture selection, camera
	 * capture, or the crop of a captured picture.
	 */
	private static int REQUEST_PICTURE_SELECT = 101;
	private static int REQUEST_IMAGE_FROM_CAMERA = 106;
	private static int REQUEST_EDIT_IMAGE_FROM_CAMERA = 107;

	private RelativeLayout mLayoutEdit;
	private ImageView mIvAddPhoto;

	/**
	 * Capture file used by getOutputUri and mCameraEditHandler; the camera writes here and the
	 * crop screen reads it as "picturePath".
	 */
	private String mCameraTempPath = Environment.getExternalStorageDirectory() + "/douxinxin/sticker/.temp/temp.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sticker_editor);

		mImageWorkView = (ImageWorkView) findViewById(R.id.imageWorkView);
		mImageWorkView.setOnImageWorkViewListener(this);

		mIvAddPhoto = (ImageView) findViewById(R.id.img_add_image);
		mLayoutEdit = (RelativeLayout) findViewById(R.id.layout_edit_image);

		findViewById(R.id.manual_icon).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BrowserUtil.openBrowser(getBaseContext(), URL_STICKER_EDIT_URL);
				Analytics.send(getBaseContext(), "STICKER_EDIT", Analytics.ID_ACTION_CLICK_MANUAL);
			}
		});

		findViewById(R.id.btn_share_image).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				StickerEditActivity.this.shareImage();
			}
		});

		findViewById(R.id.btn_download_image).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				StickerEditActivity.this.saveGallery();
			}
		});

		mIvAddPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showChooseImagePopup(-1, -1);
			}
		});

		init();

		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	private void showChooseImagePopup(int x, int y) {
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		View content = inflater.inflate(R.layout.menu_select_image, null);
		final PopupWindow pw = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		View.OnClickListener btnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every branch ends by dismissing the popup; delete also brings back the add-photo
				// button and hint so another picture can be chosen.
				int id = v.getId();
				if (id == R.id.btn_camera) {
					openCameraWidthDefaultPath();
				} else if (id == R.id.btn_gallery) {
					openPictureSelectActivity(1);
				} else if (id == R.id.btn_delete) {
					deleteBackGroundImage();
					mIvAddPhoto.setVisibility(View.VISIBLE);
					findViewById(R.id.txt_sticker_desc).setVisibility(View.VISIBLE);
				}
				pw.dismiss();
			}
		};

		content.findViewById(R.id.btn_camera).setOnClickListener(btnClickListener);
		content.findViewById(R.id.btn_gallery).setOnClickListener(btnClickListener);
		content.findViewById(R.id.btn_delete).setOnClickListener(btnClickListener);

		// The delete button appears only when a background exists; the gallery button then
		// switches to the bottom-piece drawable when it is the last visible button.
		if (mImageWorkView.isExistBackGround()) {
			Log.d("tag", "배경화면 이미지 존재함");
			content.findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
			content.findViewById(R.id.btn_gallery).setBackgroundResource(R.drawable.edit_select_popup_mid);
		} else {
			Log.d("tag", "배경화면 이미지 존재 안함");
			content.findViewById(R.id.btn_delete).setVisibility(View.GONE);
			content.findViewById(R.id.btn_gallery).setBackgroundResource(R.drawable.edit_select_popup_bot);
		}

		// A background drawable together with outside-touchable lets taps outside close the popup;
		// the constructor's true makes it focusable as well.
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());

		int width = mLayoutEdit.getWidth();
		int height = mLayoutEdit.getHeight();

		int popupWindowWidth = DisplayHelper.PxFromDp(getBaseContext(), 100);
		int popupWindowHeight = DisplayHelper.PxFromDp(getBaseContext(), 100);

		// The top-left offset is half the layout size minus 100 dp, e.g. a 1080 px wide layout at
		// density 3 gives 540 - 300 = 240 px.
		int nX = width / 2 - popupWindowWidth;
		int nY = height / 2 - popupWindowHeight;

		pw.showAtLocation(mLayoutEdit, Gravity.TOP | Gravity.LEFT, nX, nY);
	}

	private void init() {
		File themeFolder = new File(ThemePath.THEME_PATH_STICKER_APPLY);
		int nCount = 0;
		// listFiles() returns null when the theme folder is missing (no sticker theme applied),
		// and the editor then opens without stickers. Files that fail to decode are skipped
		// without advancing the sticker index.
		File[] files = themeFolder.listFiles();
		if (files == null) {
			return;
		}
		// listFiles gives no fixed order, so sticker indices follow whatever order the file system
		// returns.
		for (File f : files) {
			Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
			if (bmp != null) {
				mImageWorkView.addSticker(bmp, nCount);
				nCount++;
			}
		}
	}

	private void shareImage() {
		showProgressDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				File tempPath = new File(CAMERA_TEMP_PATH);
				if (!tempPath.exists()) {
					tempPath.mkdirs();
				}
				
				// The previous share.png is removed before saveImage writes the new one.
				File shareFilePath = new File(SHARE_IMAGE_TEMP_PATH);
				if(shareFilePath.exists()) {
					shareFilePath.delete();
				}

				final String filePath = mImageWorkView.saveImage(SHARE_IMAGE_TEMP_PATH);

				StickerEditActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						hideProgressDialog();

						// A null path from saveImage shows the not_exist_sticker_bg message
						// instead of the chooser; otherwise the file goes out as a file URI
						// through the system share chooser.
						if (filePath == null) {
							Toast.makeText(getBaseContext(), R.string.not_exist_sticker_bg, Toast.LENGTH_SHORT).show();
						} else {
							File file = new File(filePath);
							Uri uri = Uri.fromFile(file);

							Intent share = new Intent(Intent.ACTION_SEND);
							share.setType("image/jpeg");
							share.putExtra(Intent.EXTRA_STREAM, uri);
							startActivity(Intent.createChooser(share, "Share Image"));
						}
					}
				});
			}
		}).start();
	}

	private void saveGallery() {
		showProgressDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A null argument leaves the destination to ImageWorkView; only whether the result
				// is null decides the message shown here.
				final String result = mImageWorkView.saveImage(null);
				StickerEditActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						hideProgressDialog();

						if (result == null) {
							Toast.makeText(getBaseContext(), R.string.not_exist_sticker_bg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getBaseContext(), R.string.save_success_message, Toast.LENGTH_SHORT).show();
						}

						hideProgressDialog();
					}
				});
			}
		}).start();
	}

	private void deleteBackGroundImage() {
		mImageWorkView.deleteBackGround();
	}

	/**
	 * count goes out as "max_count"; the reply is read as a String array under "image_path", of
	 * which onActivityResult uses only the first entry.
	 */
	private void openPictureSelectActivity(int count) {
		Intent i = new Intent(getApplicationContext(), PictureSelectActivity.class);
		i.putExtra("max_count", count);
		startActivityForResult(i, REQUEST_PICTURE_SELECT);
	}

	public void openCameraWidthDefaultPath() {

		// "output" is the key MediaStore.EXTRA_OUTPUT stands for, so the camera app writes the
		// full picture to getOutputUri's file.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra("output", getOutputUri());
		startActivityForResult(intent, REQUEST_IMAGE_FROM_CAMERA);

	}

	/**
	 * Makes sure the temp folder exists and deletes any earlier capture, so mCameraEditHandler's
	 * existence check reflects this capture only.
	 */
	private Uri getOutputUri() {

		File tempPath = new File(CAMERA_TEMP_PATH);
		if (!tempPath.exists()) {
			tempPath.mkdirs();
		}

		File file = new File(mCameraTempPath);
		if (file.exists()) {
			file.delete();
		}
		return Uri.fromFile(file);
	}

	private Handler mAdViewSetHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message arg0) {

			// A picture that did not load leaves no background, and the add button stays for
			// another pick.
			int visibility = mImageWorkView.isExistBackGround() ? View.GONE : View.VISIBLE;
			mIvAddPhoto.setVisibility(visibility);
			findViewById(R.id.txt_sticker_desc).setVisibility(visibility);
			return false;
		}
	});

	/**
	 * Both background routes first give ImageWorkView the edit layout's current size, then the
	 * path, then queue the 30 ms visibility update. A camera result only queues
	 * mCameraEditHandler, which reads the picture from mCameraTempPath rather than from data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (REQUEST_PICTURE_SELECT == requestCode) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String[] res = data.getStringArrayExtra("image_path");
				if (res != null && res.length >= 1) {
					mImageWorkView.setDefaultSize(mLayoutEdit.getWidth(), mLayoutEdit.getHeight());
					mImageWorkView.setBackGroundImagePath(res[0]);
					mAdViewSetHandler.sendEmptyMessageDelayed(0, 30);
				}
			}
		} else if (REQUEST_IMAGE_FROM_CAMERA == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				mCameraEditHandler.sendEmptyMessageDelayed(0, 30);
			}
		} else if (REQUEST_EDIT_IMAGE_FROM_CAMERA == requestCode) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String path = data.getStringExtra("imagePath");
				if (path != null) {
					mImageWorkView.setDefaultSize(mLayoutEdit.getWidth(), mLayoutEdit.getHeight());
					mImageWorkView.setBackGroundImagePath(path);
					mAdViewSetHandler.sendEmptyMessageDelayed(0, 30);
				}
			}
		}
	}

	/**
	 * Runs 30 ms after a successful capture: if the capture file exists it opens
	 * ProfileCropActivity with the file as "picturePath" and mode 1, otherwise it shows the
	 * faild_to_edit_image_from_camera toast. The handler is built on the main thread when the
	 * activity is created, so runOnUiThread here runs its action at once.
	 */
	private Handler mCameraEditHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message arg0) {

			File file = new File(mCameraTempPath);
			if (file.exists()) {

				final Intent i = new Intent(StickerEditActivity.this, ProfileCropActivity.class);
				i.putExtra("picturePath", mCameraTempPath);
				i.putExtra("mode", 1);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						startActivityForResult(i, REQUEST_EDIT_IMAGE_FROM_CAMERA);
					}

				});

			} else {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(StickerEditActivity.this, R.string.faild_to_edit_image_from_camera, Toast.LENGTH_SHORT).show();
					}
				});

			}

			return false;
		}
	});

	/**
	 * Callback from ImageWorkView; opens the same popup the add-photo button opens.
	 */
	@Override
	public void onShowMenuPopup(int x, int y) {
		showChooseImagePopup(x, y);
	}

}
