/*
 * Walks the sticker editor, the picture picker and the crop screen through Robolectric as a user
 * would. MediaProvider is registered under the media authority, so MediaStore queries read an
 * in-memory SQLite table of image paths. Helpers write solid-colour PNGs to external storage and
 * can list them there, and they unzip a sticker theme from ContentServer before the editor opens.
 * Each activity the editor starts for a result is built from the started intent, then its result
 * is passed back with receiveResult. Saved and shared pictures are checked by pixel colour at the
 * points where stickers were dragged. Work that ends off the test thread is polled with waitFor,
 * which idles the main looper between tries.
 */
package com.zentarex.main.sticker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.TextView;

import com.iconnect.packet.pts.ThemePath;
import com.zentarex.main.R;
import com.zentarex.util.BitmapHelper;
import com.zentarex.util.ProfileCropView;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import stubs.ContentServer;

/** The sticker editor with its picture picker and crop screen, as the user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class StickerEditTest {

	/** MediaStore's provider on a phone: image rows with their file paths. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Created in onCreate and closed by closeGallery after each test;
		 * SQLiteDatabase.create(null) keeps it in memory only, so each test's gallery starts
		 * empty.
		 */
		private SQLiteDatabase mDb;
		/** Every cursor handed out, to see that the app closes them. */
		final java.util.List<Cursor> mCursors = new java.util.ArrayList<Cursor>();

		@Override
		public boolean onCreate() {
			mDb = SQLiteDatabase.create(null);
			// Only _id and _data are stored; a caller naming any other column finds no such
			// column.
			mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The uri is ignored, so every URI under this authority reads the same images table.
			Cursor c = mDb.query("images", projection, selection, args, null, null, order);
			// Kept open here so pickerClosesTheMediaStoreCursorsItReads can check that the app
			// closed each one.
			mCursors.add(c);
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Appends the new row id to the URI; in a fresh table the first picture inserted gets
			// id 1, which the crop-screen test builds its URI from.
			return ContentUris.withAppendedId(uri, mDb.insert("images", null, values));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Relative paths given to picture resolve under this directory.
	 */
	private final File mExt = Environment.getExternalStorageDirectory();

	private MediaProvider mMedia;

	@Before
	public void gallery() {
		// Registers MediaProvider under the media authority, the one
		// MediaStore.Images.Media.EXTERNAL_CONTENT_URI points at, so the app's gallery queries
		// reach it.
		mMedia = Robolectric.setupContentProvider(MediaProvider.class, "media");
		// Clears paths scanned in earlier tests, so getSavedPaths counts only this test's saves.
		ShadowMediaScannerConnection.reset();
	}

	@After
	public void closeGallery() {
		mMedia.mDb.close();
	}

	/** A solid picture at path (in the folders on the way), listed in MediaStore when asked. */
	private String picture(String path, int w, int h, int color, boolean inMediaStore) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// A leading slash marks an absolute path, such as the camera output; anything else goes
		// under mExt, e.g. DCIM/Camera/red.png is placed in that folder of external storage.
		File f = path.startsWith("/") ? new File(path) : new File(mExt, path);
		assertTrue(BitmapHelper.saveToFilePath(f.getPath(), b));
		// Only pictures with inMediaStore get a row; the others can reach the crop screen only by
		// their path.
		if (inMediaStore) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, f.getPath());
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
		return f.getPath();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Tries at most 250 times with 20 ms sleeps, about five seconds, and runs due main-looper
		// work after each sleep so results posted back from background threads are delivered.
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A last check, so running out of tries fails the test with the condition still false.
		assertTrue(done.call());
	}

	private static void idle(long ms) {
		// Moves the paused main looper's clock ahead by ms and runs what falls due in that span;
		// idle(0) runs only what is due already.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/** The view with id in the newest window (a popup when one is open). */
	private static void clickInTopWindow(int id) {
		assertTrue(topWindowView(id).performClick());
		idle(0);
	}

	private static View topWindowView(int id) {
		// The last root name is the window added most recently, so while a popup is over the
		// activity the search covers the popup, not the activity.
		String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
		return WindowManagerGlobal.getInstance().getRootView(roots[roots.length - 1]).findViewById(id);
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time, event time and meta state are all 0; x and y are in v's own coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static void drag(View v, float x0, float y0, float x1, float y1) {
		// A single move from start to end, so the view sees one jump of (x1 - x0, y1 - y0) before
		// the up.
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		touch(v, MotionEvent.ACTION_MOVE, x1, y1);
		touch(v, MotionEvent.ACTION_UP, x1, y1);
	}

	private StickerEditActivity openEditorWithStandInStickers() throws Exception {
		// as the wallpaper detail applies a downloaded sticker theme
		File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sticker_fruit.zip");
		// The sticker_fruit bytes from the shared server are written to the cache and unzipped
		// into the folder of applied stickers before the activity is built, so the editor finds
		// them on start.
		FileUtils.writeByteArrayToFile(zip, ContentServer.shared().file("sticker_fruit"));
		assertTrue(ThemePath.unZipSticker("pts_sticker", zip.getPath()));
		return Robolectric.buildActivity(StickerEditActivity.class).setup().get();
	}

	/** Runs the activity the editor started for a result; giveBack hands its result to the editor. */
	private static <T extends Activity> T run(ShadowActivity.IntentForResult started, Class<T> type) {
		// Fails at once if the editor started a different activity, before type is built from the
		// same intent.
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	private static void giveBack(StickerEditActivity editor, ShadowActivity.IntentForResult started, Activity from) {
		// Passes the child's result code and intent back as if it had finished, then idles 40 ms
		// so the editor's posted work runs.
		shadowOf(editor).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle(40);
	}

	@Test
	public void galleryPictureBecomesTheBackgroundAndSaveAndShareHoldItWithTheStickers() throws Exception {
		String red = picture("DCIM/Camera/red.png", 160, 160, Color.RED, true);
		picture("DCIM/Camera/blue.png", 40, 40, Color.BLUE, true);
		picture("Pictures/Shots/green.png", 40, 40, Color.GREEN, true);
		StickerEditActivity editor = openEditorWithStandInStickers();
		ImageWorkView work = (ImageWorkView) editor.findViewById(R.id.imageWorkView);

		editor.findViewById(R.id.img_add_image).performClick();
		assertEquals(View.GONE, topWindowView(R.id.btn_delete).getVisibility());	// nothing to delete yet
		clickInTopWindow(R.id.btn_gallery);
		ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		// The editor asks the picker for exactly one picture.
		assertEquals(1, started.intent.getIntExtra(PictureSelectActivity.MAX_COUNT, 0));

		// the picker: one row per folder with its image count, then that folder's images
		PictureSelectActivity picker = run(started, PictureSelectActivity.class);
		assertEquals("0 of 1 pictures chosen", ((TextView) picker.findViewById(R.id.status_text)).getText().toString());
		GridView grid = (GridView) picker.findViewById(R.id.gridView);
		// Two rows, one per folder: Shots at index 0 and Camera at index 1.
		assertEquals(2, grid.getAdapter().getCount());
		View camera = grid.getAdapter().getView(1, null, grid);
		assertEquals("Camera", ((TextView) camera.findViewById(R.id.title)).getText().toString());
		// (2) counts red and blue, the two pictures under DCIM/Camera.
		assertEquals("(2)", ((TextView) camera.findViewById(R.id.txt_picture_count)).getText().toString());
		camera.performClick();
		assertEquals(2, grid.getAdapter().getCount());
		picker.onBackPressed();	// back from the images goes to the folders, not out
		assertFalse(picker.isFinishing());
		assertEquals("Shots", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.title)).getText().toString());
		grid.getAdapter().getView(1, null, grid).performClick();	// Camera again
		grid.getAdapter().getView(1, null, grid).performClick();	// newest first: red was added first
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The result holds just the chosen path, as a one-element array under the image_path
		// extra.
		assertArrayEquals(new String[] { red }, shadowOf(picker).getResultIntent().getStringArrayExtra("image_path"));

		giveBack(editor, started, picker);
		assertTrue(work.isExistBackGround());
		// The add button hides once a background exists.
		assertEquals(View.GONE, editor.findViewById(R.id.img_add_image).getVisibility());

		// the three stickers start on top of each other; move two of them apart
		drag(work, 8, 8, 108, 108);
		drag(work, 8, 8, 208, 8);
		touch(work, MotionEvent.ACTION_DOWN, 300, 300);	// off the stickers: unselects
		touch(work, MotionEvent.ACTION_UP, 300, 300);

		editor.findViewById(R.id.btn_download_image).performClick();
		String saved_message = editor.getString(R.string.save_success_message);
		// The success toast marks the end of saving, so waitFor polls for it.
		waitFor(() -> saved_message.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
		Bitmap saved = BitmapFactory.decodeFile(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
		Set<Integer> stickers = new HashSet<Integer>();
		// Takes the centre colour of each applied sticker file; three distinct colours let each
		// sticker be told apart by colour in the saved picture.
		for (File f : new File(ThemePath.THEME_PATH_STICKER_APPLY).listFiles()) {
			Bitmap s = BitmapFactory.decodeFile(f.getPath());
			stickers.add(s.getPixel(s.getWidth() / 2, s.getHeight() / 2));
		}
		assertEquals(3, stickers.size());
		// Each of the three drag end points shows a different sticker, so no two stickers were
		// left on one spot.
		assertEquals(stickers, new HashSet<Integer>(Arrays.asList(saved.getPixel(8, 8), saved.getPixel(108, 108), saved.getPixel(208, 8))));
		// (300,300) is clear of stickers, so the red background shows there.
		assertEquals(Color.RED, saved.getPixel(300, 300));

		// Drops the activities started so far, so the next one seen comes from the share click.
		shadowOf(editor).clearNextStartedActivities();
		editor.findViewById(R.id.btn_share_image).performClick();
		waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
		// The started intent holds the ACTION_SEND intent under EXTRA_INTENT, the way a chooser
		// intent does.
		Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(StickerEditActivity.SHARE_IMAGE_TEMP_PATH, stream.getPath());
		// The shared file holds the same composed picture as the saved one, checked at the first
		// moved sticker's spot.
		assertEquals(saved.getPixel(108, 108), BitmapFactory.decodeFile(stream.getPath()).getPixel(108, 108));
	}

	@Test
	public void pickerClosesTheMediaStoreCursorsItReads() {
		picture("DCIM/Camera/red.png", 40, 40, Color.RED, true);
		PictureSelectActivity picker = Robolectric.buildActivity(PictureSelectActivity.class).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gridView);
		grid.getAdapter().getView(0, null, grid).performClick();	// the folder
		grid.getAdapter().getView(0, null, grid).performClick();	// its picture, whose thumbnail is looked up
		assertTrue(picker.isFinishing());
		// Guards the loop below, which would pass without checking anything if no cursor had been
		// recorded.
		assertFalse(mMedia.mCursors.isEmpty());
		for (Cursor c : mMedia.mCursors) {
			assertTrue(c.isClosed());
		}
	}

	@Test
	public void aPortraitCameraPhotoIsPickedThoughTheProviderHasNoThumbnail() throws Exception {
		String photo = picture("DCIM/Camera/portrait.png", 40, 30, Color.RED, true);
		android.media.ExifInterface exif = new android.media.ExifInterface(photo);
		exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, "6");	// shot upright: turn 90 degrees
		exif.saveAttributes();
		PictureSelectActivity picker = Robolectric.buildActivity(PictureSelectActivity.class).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gridView);
		grid.getAdapter().getView(0, null, grid).performClick();
		grid.getAdapter().getView(0, null, grid).performClick();
		// The path comes back exactly as given despite the orientation tag.
		assertArrayEquals(new String[] { photo }, shadowOf(picker).getResultIntent().getStringArrayExtra("image_path"));
	}

	@Test
	public void withoutAnAppliedStickerThemeTheEditorOpensWithoutStickers() throws Exception {
		// Without the applied folder there are no stickers to load; the editor must still open and
		// show the add button.
		FileUtils.deleteDirectory(new File(ThemePath.THEME_PATH_STICKER_APPLY));
		StickerEditActivity editor = Robolectric.buildActivity(StickerEditActivity.class).setup().get();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.img_add_image).getVisibility());
	}

	@Test
	public void aPickedPictureThatDoesNotLoadLeavesNoBackgroundAndTheAddButton() throws Exception {
		StickerEditActivity editor = openEditorWithStandInStickers();
		File broken = new File(mExt, "Download/broken.jpg");
		// A .jpg whose bytes are text, so decoding it fails.
		FileUtils.writeStringToFile(broken, "not a picture", "UTF-8");
		editor.findViewById(R.id.img_add_image).performClick();
		clickInTopWindow(R.id.btn_gallery);
		ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		// Skips the picker and hands the editor a result that names the broken file directly.
		shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("image_path", new String[] { broken.getPath() }));
		idle(40);
		assertFalse(((ImageWorkView) editor.findViewById(R.id.imageWorkView)).isExistBackGround());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.img_add_image).getVisibility());
	}

	@Test
	public void withoutBackgroundSaveAndShareSayThereIsNone() throws Exception {
		StickerEditActivity editor = openEditorWithStandInStickers();
		String none = editor.getString(R.string.not_exist_sticker_bg);
		editor.findViewById(R.id.btn_download_image).performClick();
		waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()));
		// Clears the first toast so that the second wait can only pass on a new toast from the
		// share click.
		ShadowToast.reset();
		editor.findViewById(R.id.btn_share_image).performClick();
		waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(editor).getNextStartedActivity());
		// Neither click started an activity or got a file scanned.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
	}

	@Test
	public void cameraPictureIsCroppedInModeOneAndBecomesTheBackground() throws Exception {
		StickerEditActivity editor = openEditorWithStandInStickers();
		editor.findViewById(R.id.img_add_image).performClick();
		clickInTopWindow(R.id.btn_camera);
		ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is told to write to a fixed temp file under external storage.
		assertEquals(new File(mExt, "douxinxin/sticker/.temp/temp.png").getPath(), output.getPath());
		picture(output.getPath(), 400, 300, Color.CYAN, false);	// the camera writes where it was asked to
		// The camera result carries no intent; the editor reads the file whose path it gave the
		// camera.
		shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);
		idle(40);
		ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		// After the camera, the editor asks the crop screen for mode 1.
		assertEquals(1, started.intent.getIntExtra("mode", 0));
		ProfileCropActivity crop = run(started, ProfileCropActivity.class);
		crop.findViewById(R.id.btn_done).performClick();
		waitFor(() -> crop.isFinishing());
		assertEquals(StickerEditActivity.CAMERA_IMAGE_PATH, shadowOf(crop).getResultIntent().getStringExtra("imagePath"));
		Bitmap cropped = BitmapFactory.decodeFile(StickerEditActivity.CAMERA_IMAGE_PATH);
		// The cropped picture is smaller than the 400x300 source in both sides.
		assertTrue(cropped.getWidth() < 400 && cropped.getHeight() < 300);

		giveBack(editor, started, crop);
		assertTrue(((ImageWorkView) editor.findViewById(R.id.imageWorkView)).isExistBackGround());
		editor.findViewById(R.id.img_add_image).performClick();	// now the menu offers to delete it
		clickInTopWindow(R.id.btn_delete);
		assertFalse(((ImageWorkView) editor.findViewById(R.id.imageWorkView)).isExistBackGround());
	}

	@Test
	public void aPictureLoadedIntoTheCropScreenShowsItsLayoutAndOneThatIsGoneClosesIt() throws Exception {
		String path = picture("DCIM/p.png", 300, 500, Color.YELLOW, true);
		ProfileCropActivity crop = Robolectric.buildActivity(ProfileCropActivity.class, new Intent().putExtra("picturePath", path)).setup().get();
		Intent loaded = new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
		crop.onActivityResult(102, Activity.RESULT_OK, loaded);	// the load-image request
		assertFalse(crop.isFinishing());
		assertEquals(View.VISIBLE, crop.findViewById(R.id.layout_profile).getVisibility());
		assertTrue(new File(path).delete());	// MediaStore still lists it
		crop.onActivityResult(102, Activity.RESULT_OK, loaded);
		// With the listed file gone, loading fails and the crop screen closes itself.
		assertTrue(crop.isFinishing());
	}

	@Test
	public void cropModesWriteTheFilesTheyName() throws Exception {
		String path = picture("DCIM/p.png", 300, 500, Color.YELLOW, false);
		// Files expected from modes 1 and 2, indexed by mode - 1.
		String[] named = { StickerEditActivity.CAMERA_IMAGE_PATH, BitmapHelper.ICONNECT_DEFAULT_PATH + "wallpaper.png" };
		for (int mode = 1; mode <= 3; mode++) {
			ProfileCropActivity crop = Robolectric.buildActivity(ProfileCropActivity.class,
					new Intent().putExtra("picturePath", path).putExtra("mode", mode)).setup().get();
			crop.findViewById(R.id.btn_done).performClick();
			if (mode < 3) {
				waitFor(() -> crop.isFinishing());
				assertEquals(named[mode - 1], shadowOf(crop).getResultIntent().getStringExtra("imagePath"));
				// The source is solid yellow, so any crop has yellow at its corner.
				assertEquals(Color.YELLOW, BitmapFactory.decodeFile(named[mode - 1]).getPixel(0, 0));
			} else {
				// Gives a save time to finish before the check that mode 3 stays open.
				Thread.sleep(200);
				assertFalse(crop.isFinishing());	// the profile mode has no file to write here
			}
		}
	}

	@Test
	public void aCornerDraggedInTheFixedRatioModesFollowsTheFinger() throws Exception {
		String path = picture("DCIM/p.png", 400, 300, Color.YELLOW, false);
		// the 4:3 and 6:5 modes, each dragged along its own diagonal from the first rect's right-bottom corner
		int[][] drags = { { ProfileCropView.MODE_4to3, 8, 6 }, { ProfileCropView.MODE_PROFILE_BG, 6, 5 } };
		for (int[] d : drags) {
			ProfileCropActivity crop = Robolectric.buildActivity(ProfileCropActivity.class,
					new Intent().putExtra("picturePath", path).putExtra("mode", d[0])).setup().get();
			ProfileCropView view = (ProfileCropView) crop.findViewById(R.id.img_crop);
			RectF image = view.getImageRect();
			// Puts the touch on the first crop box's right-bottom corner, with the box taken as
			// centred and half the image wide. x is at three quarters of the width, and y is
			// width/4 times d[2]/d[1] below the centre; e.g. a width of 400 view pixels in 4:3
			// gives 75 below the centre.
			float right = image.left + image.width() * 3 / 4;
			float bottom = image.centerY() + image.width() / 4 * d[2] / d[1];
			// Image pixels per view pixel, with the LINE_ROUND_GAB inset taken off both sides; the
			// crop rect is in image pixels, so the finger's step is scaled by this.
			float scale = view.getImageWidth() / (image.width() - 2 * view.LINE_ROUND_GAB);
			Rect before = view.getIntrinsicCropRect();
			drag(view, right, bottom, right + d[1], bottom + d[2]);
			Rect after = view.getIntrinsicCropRect();
			// The crop box grows by the finger's step in image pixels, within one pixel for
			// rounding.
			assertEquals(d[1] * scale, after.width() - before.width(), 1);
			assertEquals(d[2] * scale, after.height() - before.height(), 1);
		}
	}
}
