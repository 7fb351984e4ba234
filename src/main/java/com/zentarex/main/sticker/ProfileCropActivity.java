/*
 * Shows one picture for cropping and returns the crop as a file path. The picture comes from a
 * Bitmap under "data" in the "bundle" extra, or from a file named by "picturePath". That file is
 * decoded, halved once when either side exceeds 2048 px, and turned upright from its EXIF
 * orientation through rotate. The done button writes ProfileCropView's crop to a PNG whose path
 * depends on the view's edit mode, and returns that path as "imagePath" with RESULT_OK. onTouch
 * and onActivityResult share the matrix field: a gallery result for request 102 posts a cover-fit
 * transform onto it, and drag and pinch gestures rebuild it from savedMatrix.
 */
package com.zentarex.main.sticker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zentarex.main.R;
import com.zentarex.util.BitmapHelper;
import com.zentarex.util.ProfileCropView;

import java.io.File;

public class ProfileCropActivity extends Activity implements View.OnTouchListener {
	private static final String TAG = "tag";

	public static final int WALLPAPER_WIDTH = 720;
	public static final int WALLPAPER_HEIGHT = 1280;

	public static final int PROFILE_BG_WIDTH = 1080;
	public static final int PROFILE_BG_HEIGHT = 900;

	private static final int PROFILESIZE = 180;

	public static final int IMAGE_WIDTH = 160;
	public static final int IMAGE_HEIGHT = 160;

	/**
	 * Directory under external storage, fixed when the class loads; deleteMakeImageFiles empties
	 * it of files.
	 */
	public static final String TEMP_CAPTURE_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/douxinxin/iconplay/";

	private static final int WIDTH = 0;
	private static final int HEIGHT = 1;
	
	/**
	 * Gesture state kept between onTouch calls: mode picks whether moves translate or scale, start
	 * is the first finger's down point, and mid and oldDist are the pinch centre and finger
	 * distance taken when the second finger goes down.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;
	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist = 1f;

	private Matrix defaultMatrix = new Matrix();
	/**
	 * matrix is the transform being built; savedMatrix holds it as it was when the current gesture
	 * began, so each move applies the total offset or scale since then instead of adding up per
	 * event.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();

	private static final int RESULT_LOAD_IMAGE = 102;

	private FrameLayout mProfileLayout;
	private ProfileCropView mCropImage;
	private Bitmap mGetImage;

	/**
	 * Last drag offset from the down point, overwritten on every drag move.
	 */
	private float mX = 0;
	private float mY = 0;

	private boolean mWallpaperEditMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profilecrop);
		Intent i = getIntent();
		if (i == null) {
			finish();
		}
		Bundle b = i.getBundleExtra("bundle");
		if (b != null) {
			Bitmap bm = (Bitmap) b.get("data");
			if (bm != null) {
				mGetImage = bm;
				Log.d(TAG, "base Size w " + mGetImage.getWidth());
				Log.d(TAG, "base Size h " + mGetImage.getHeight());
			}
		}
		// The EXIF orientation tag maps to 90, 180 or 270 degrees; any other value, or a failure
		// to read the tags, leaves 0 and no rotation. Rotation runs after any halving, so a
		// 4000x3000 file tagged 90 is scaled to 2000x1500 and then turned to 1500x2000.
		String path = i.getStringExtra("picturePath");
		if (path != null) {
			int rotateDegree = 0;
			try {
				Matrix matrix = new Matrix();
				ExifInterface exifInterface = new ExifInterface(path);
				int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					matrix.postRotate(ExifInterface.ORIENTATION_ROTATE_90);
					rotateDegree = 90;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					matrix.postRotate(ExifInterface.ORIENTATION_ROTATE_180);
					rotateDegree = 180;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					matrix.postRotate(ExifInterface.ORIENTATION_ROTATE_270);
					rotateDegree = 270;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Bitmap bm = BitmapFactory.decodeFile(path);
			if (bm != null) {
				// Halving happens once only: 5000x3000 becomes 2500x1500, which still exceeds 2048
				// on its long side.
				if (bm.getWidth() > 2048 || bm.getHeight() > 2048) {
					mGetImage = Bitmap.createScaledBitmap(bm, bm.getWidth() / 2, bm.getHeight() / 2, false);
					Log.d(TAG, "이미지 사이즈 줄임");
				} else {
					mGetImage = bm;
				}
			}
			Log.d(TAG, "rotate degree" + rotateDegree);
			if (rotateDegree != 0) {
				mGetImage = rotate(mGetImage, rotateDegree);
			}
		}

		if (mGetImage == null) {
			finish();
		}

		mProfileLayout = (FrameLayout) findViewById(R.id.layout_profile);
		mCropImage = (ProfileCropView) findViewById(R.id.img_crop);

		// An intent without "mode" leaves the view's own edit mode unchanged.
		int cropImageMode = i.getIntExtra("mode", -1);
		if (cropImageMode != -1) {
			mCropImage.setEditMode(cropImageMode);
		}

		mCropImage.setImageBitmap(mGetImage);

		findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Encoding and writing the file is kept off the UI thread. setResult and finish
				// are called from this worker thread; a second tap meanwhile starts no second one.
				v.setEnabled(false);
				new Thread(new Runnable() {

					@Override
					public void run() {

						// Mode 2 writes wallpaper.png under BitmapHelper.ICONNECT_DEFAULT_PATH;
						// mode 1 writes to StickerEditActivity.CAMERA_IMAGE_PATH, the same file
						// the sticker editor's camera capture goes to, so the crop replaces the
						// captured picture. Any other mode writes nothing, sets no result and
						// leaves the activity open.
						if (mCropImage.getEditMode() == 2) {
							String tempPath = BitmapHelper.ICONNECT_DEFAULT_PATH + "wallpaper.png";
							BitmapHelper.saveToFilePath(tempPath, mCropImage.getCropImage());
							Intent i = new Intent();
							i.putExtra("imagePath", tempPath);
							setResult(RESULT_OK, i);
							finish();
						} else if (mCropImage.getEditMode() == 1) {
							String tempPath = StickerEditActivity.CAMERA_IMAGE_PATH;
							BitmapHelper.saveToFilePath(tempPath, mCropImage.getCropImage());
							Intent i = new Intent();
							i.putExtra("imagePath", tempPath);
							setResult(RESULT_OK, i);
							finish();
						}
					}
				}).start();
			}
		});

		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ProfileCropActivity.this.finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Drag moves the transform by the finger's offset from its down point. A second finger more
	 * than 10 px from the first switches to zoom around their midpoint, scaled by current over
	 * starting distance, e.g. 100 px apart growing to 150 px gives 1.5. Fingers closer than 10 px
	 * keep the mode at DRAG, so oldDist is never a near-zero divisor. Lifting any finger ends the
	 * gesture, and returning true keeps move and up events coming.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent rawEvent) {
		WrapMotionEvent event = WrapMotionEvent.wrap(rawEvent);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				mX = event.getX() - start.x;
				mY = event.getY() - start.y;
				matrix.postTranslate(mX, mY);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Straight-line distance between pointers 0 and 1, e.g. (0,0) and (30,40) give 50; it is
	 * called only on paths entered after a second finger went down.
	 */
	private float spacing(WrapMotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		double res = Math.sqrt(x * x + y * y);
		return (float) res;
	}

	/**
	 * Writes the average of pointers 0 and 1 into the caller's PointF instead of allocating one
	 * per event.
	 */
	private void midPoint(PointF point, WrapMotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Rotates about the bitmap's centre, and createBitmap sizes the result to the rotated bounds,
	 * so 90 or 270 swaps width and height. When a new bitmap comes back the source is recycled, so
	 * callers must keep only the returned one. Zero degrees, a null bitmap, the same instance or
	 * an OutOfMemoryError return the input unchanged.
	 */
	public Bitmap rotate(final Bitmap bitmap, final int degrees) {
		if (degrees != 0 && bitmap != null) {
			final Matrix m = new Matrix();
			m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

			try {
				final Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap != converted) {
					bitmap.recycle();
					return converted;
				}
			} catch (final OutOfMemoryError e) {
			}
		}

		return bitmap;
	}

	/**
	 * deleteRecursive removes only entries that are not directories, so files at every depth go
	 * but the folder tree itself stays.
	 */
	public static void deleteMakeImageFiles() {
		File file = new File(TEMP_CAPTURE_IMAGE_PATH);
		deleteRecursive(file);
	}

	private static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child);
			}
		} else {
			fileOrDirectory.delete();
		}
	}

	/**
	 * Handles the gallery pick for request 102: resolves the content URI to a file path through
	 * MediaStore's DATA column, then decodes, halves and rotates it as onCreate does for
	 * "picturePath". Any other request or result closes the activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			// The DATA column is assumed to be present. No cursor leaves no path, and a path that
			// does not decode closes the activity, as a cancelled pick does.
			String picturePath = null;
			if (cursor != null) {
				try {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					picturePath = cursor.getString(columnIndex);
				} finally {
					cursor.close();
				}
			}
			int rotateDegree = 0;
			try {
				Matrix matrix = new Matrix();
				ExifInterface exifInterface = new ExifInterface(picturePath);
				int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					matrix.postRotate(ExifInterface.ORIENTATION_ROTATE_90);
					rotateDegree = 90;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					matrix.postRotate(ExifInterface.ORIENTATION_ROTATE_180);
					rotateDegree = 180;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					matrix.postRotate(ExifInterface.ORIENTATION_ROTATE_270);
					rotateDegree = 270;
				}
			} catch (Exception e) {
			}

			Bitmap bm = BitmapFactory.decodeFile(picturePath);
			if (bm == null) {
				finish();
				return;
			}
			if (bm.getWidth() > 2048 || bm.getHeight() > 2048) {
				mGetImage = Bitmap.createScaledBitmap(bm, bm.getWidth() / 2, bm.getHeight() / 2, false);
			} else {
				mGetImage = bm;
			}
			if (rotateDegree != 0) {
				mGetImage = rotate(mGetImage, rotateDegree);
			}

			// The target square is 260 dp per side; at density 2 that is 520 px.
			int imageW = (int) PxFromDp(260);
			int imageH = (int) PxFromDp(260);

			float sX = (float) imageW / mGetImage.getWidth();
			float sY = (float) imageH / mGetImage.getHeight();

			// scale to cover the target area, then center the overflow
			float totalX;
			float totalY;
			// The larger ratio makes both sides reach at least the square, and half the overflow
			// is shifted off each edge. A 1040x780 image into 520 px gives sX 0.5 and sY about
			// 0.667, so it scales to about 693x520 and moves about 87 px left and 0 up. The
			// transform is posted onto the field matrix, so it composes with whatever that already
			// holds.
			if (sX > sY) {
				matrix.postScale(sX, sX);
				totalX = mGetImage.getWidth() * sX - imageW;
				totalY = mGetImage.getHeight() * sX - imageH;
				matrix.postTranslate(-totalX / 2f, -totalY / 2f);
			} else {
				matrix.postScale(sY, sY);
				totalX = mGetImage.getWidth() * sY - imageW;
				totalY = mGetImage.getHeight() * sY - imageH;
				matrix.postTranslate(-totalX / 2f, -totalY / 2f);
			}

			// The crop layout is shown only after a picture was decoded and fitted.
			mProfileLayout.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
		System.gc();

	}

	/**
	 * Multiplies by the display density, e.g. 260 dp at density 3 gives 780 px.
	 */
	public float PxFromDp(float dp) {
		return dp * getResources().getDisplayMetrics().density;
	}

}
