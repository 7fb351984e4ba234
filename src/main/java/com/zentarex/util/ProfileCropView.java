/*
 * An ImageView that lays a movable, resizable crop rectangle (mDrawRect) over its drawable and
 * maps that rectangle back to the image's own pixels. getImageRect finds where the scaled image
 * sits in the view, grown by LINE_ROUND_GAB on every side, and initDrawRect places the first
 * selection in that space to suit mEditMode. A press is classed by getTouchedLine as body, corner
 * or outside. Each move goes through calcFreeDrawRect or calcDrawRect, then checkDrawRect for
 * minimum size and image bounds, and resivseSize to restore the aspect ratio. onDraw shades
 * everything outside the selection and draws a nine-patch frame, while getIntrinsicCropRect and
 * getCropImage turn the selection into a bitmap region.
 */
package com.zentarex.util;

import java.util.Locale;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zentarex.main.R;

/**
 * 프로필 이미지 자르는 ImageView 이다. 사용 방법으로는 MODE_XX 중에서 하나를 골라 setEditMode 한 후에
 * getCropImage() 또는 getIntrinsicCropRect() 을 호출하여 사용하면 된다.
 */
public class ProfileCropView extends ImageView {

	/**
	 * Stored when a gesture ends on ACTION_UP or ACTION_CANCEL, so no pointer is tracked.
	 */
	private static final int INVALID_POINTER_ID = -1;
	/**
	 * Zones returned by getTouchedLine: -1 is outside the selection, 0 is its body, and 1 to 4 are
	 * its corners.
	 */
	private static final int LINE_TOUCH_OUTTER = -1;
	private static final int LINE_TOUCH_INNER = 0;
	private static final int LINE_TOUCH_LEFT_TOP = 1;
	private static final int LINE_TOUCH_RIGHT_TOP = 2;
	private static final int LINE_TOUCH_LEFT_BOTTOM = 3;
	private static final int LINE_TOUCH_RIGHT_BOTTOM = 4;
	/**
	 * Touch slop in dp; the constructor multiplies it by density into LINE_TOUCH_RANGE.
	 */
	private static final float LINE_TOUCH_RANGE_BASE = 18f;
	/**
	 * Density taken as the reference for LINE_ROUND_GAB, so 25 is its pixel size at density 3.
	 */
	private static final float XXHDPI_DENSITY = 3f;
	/**
	 * Static, so each constructor call rewrites it and the minimum sizes for every instance.
	 */
	private static float LINE_TOUCH_RANGE;
	private static float MINIMUM_RECT_WIDTH = 50f;
	private static float MINIMUM_RECT_HEIGHT = 50f;

	/**
	 * Zone captured on ACTION_DOWN and used for every move and for the release of the same
	 * gesture.
	 */
	private int mLastTouchLine = LINE_TOUCH_OUTTER;

	private float mLastTouchX;
	private float mLastTouchY;
	private int mActivePointerId;
	/**
	 * Set only by the MODE_PROFILE branch of initDrawRect.
	 */
	private RectF mInitRect = new RectF();

	/**
	 * Outer bounds of the frame, in the same space as getImageRect; the image area actually
	 * selected is this rectangle inset by LINE_ROUND_GAB.
	 */
	private RectF mDrawRect = new RectF(); // 자르려고 사용하고 있는 네모

	/**
	 * Lets onLayout run initDrawRect only once, after the image first has a width.
	 */
	private boolean mbLoaded = false;

	/**
	 * The constructor converts this to pixels relative to density 3 and truncates it, e.g. density
	 * 2 gives 25*2/3 = 16.67, stored as 16.
	 */
	public float LINE_ROUND_GAB = 25f; // 화면이 이미지를 침범해서 보여지는 부분

	/**
	 * Aspect rules: FREE is unconstrained, WIDE follows the device screen ratio, PROFILE is
	 * square, 4to3 is 4:3 and PROFILE_BG is 6:5.
	 */
	public static final int MODE_FREE = 1;
	public static final int MODE_WIDE = 2;
	public static final int MODE_PROFILE = 3;
	public static final int MODE_4to3 = 4;
	public static final int MODE_PROFILE_BG = 5;
	public int mEditMode = MODE_PROFILE; // 초기값은 프로필

	public boolean mWallPaperMode = false; // true 면 이미지만 보이고 편집 못함

	private Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 선택 화면 바깥을
																	// 가려줄 반투명

	private NinePatchDrawable mFrame; // 선택 화면에 나타나는 프레임
	
	private float mDeviceWidth; // 디바이의 가로 사이즈
	private float mDeviceHeight; // 디바이의 세로 사이즈
	/**
	 * Width and height ratio used by MODE_WIDE, taken from the screen size in pixels.
	 */
	private float mWallPaperModeWidth;
	private float mWallPaperModeHeight;
	
	public ProfileCropView(Context context) {
		this(context, null);
	}
	public ProfileCropView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProfileCropView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Black with alpha 0xC0 darkens the area outside the selection.
		this.mRectPaint.setColor(0xC0000000);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mDeviceWidth = dm.widthPixels;
		mDeviceHeight = dm.heightPixels;
		mWallPaperModeWidth = mDeviceWidth;
		mWallPaperModeHeight = mDeviceHeight;
		Log.d("tag", "wwwwww~~~  "+mWallPaperModeWidth+"    "+mWallPaperModeHeight);
		
		// Touch slop in pixels, e.g. 18 * 3 = 54 px on a density-3 screen.
		LINE_TOUCH_RANGE = LINE_TOUCH_RANGE_BASE * dm.density;
		MINIMUM_RECT_WIDTH = 50f * dm.density;
		MINIMUM_RECT_HEIGHT = 50f * dm.density;
		// The cast needs this resource to be a nine-patch.
		mFrame = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.bgset_sizing);
		
		LINE_ROUND_GAB = (int) (LINE_ROUND_GAB * dm.density / XXHDPI_DENSITY);
		// Padding equals the border, so the image is drawn inside the margin that getImageRect
		// adds back on each side.
		this.setPadding((int) LINE_ROUND_GAB, (int) LINE_ROUND_GAB, (int) LINE_ROUND_GAB, (int) LINE_ROUND_GAB);

	}

	public void setWallpaperMode(boolean wallpaperMode) {
		mWallPaperMode = wallpaperMode;
		// onDraw skips the overlay in wallpaper mode, so a redraw is needed for the change to
		// show.
		invalidate();
	}

	public boolean getWallPaperEditMode() {
		// True when editing is allowed; onTouchEvent checks this before taking a gesture.
		return !mWallPaperMode;
	}

	public int getEditMode() {
		return mEditMode;
	}

	/**
	 * 자르고자 하는 형태를 정해준다.
	 * 
	 * @param editmode
	 */
	public void setEditMode(int editmode) {
		mEditMode = editmode;
		// Before layout, or with no drawable, only the mode is stored; onLayout's first
		// initDrawRect then applies it.
		RectF imageRect = getImageRect();
		if (null != imageRect && 0 != imageRect.width())
			initDrawRect();
	}

	public int getImageWidth() {
		Drawable drawable = getDrawable();
		// Zero when there is no drawable.
		if (drawable == null)
			return 0;
		return drawable.getIntrinsicWidth();
	}

	public int getImageHeight() {
		Drawable drawable = getDrawable();
		if (drawable == null)
			return 0;
		return drawable.getIntrinsicHeight();
	}

	/**
	 * Helper method that returns the image rectangle.
	 */
	public RectF getImageRect() {
		Drawable d = getDrawable();
		RectF ret = null;
		// Null without a drawable; callers test for this before placing the selection.
		if (d == null) {
			return ret;
		}

		float w1 = d.getIntrinsicWidth();
		float h1 = d.getIntrinsicHeight();

		float w2 = (getWidth() - LINE_ROUND_GAB * 2f);
		float h2 = (getHeight() - LINE_ROUND_GAB * 2f);

		// Compares the view's content aspect (size minus both borders) with the image's aspect to
		// choose which side fills the view.
		final float ratio1 = w2 / h2;
		final float ratio2 = w1 / h1;

		ret = new RectF();
		// View is wider than the image, so the height fills it and the image is centered
		// horizontally. E.g. content 600x400 with a 1000x1000 image gives width 400 and left
		// (600-400)/2 = 100, so the rect spans x 100 to 500+2*gap and y 0 to 400+2*gap.
		if (ratio1 > ratio2) {
			ret.top = 0;
			ret.bottom = LINE_ROUND_GAB * 2f + h2;
			ret.right = h2 * w1 / h1;
			ret.left = (w2 - ret.right) / 2f;
			ret.right += ret.left + LINE_ROUND_GAB * 2f;
		} else {
			// View is taller than the image, so the width fills it and the image is centered
			// vertically, mirroring the branch above.
			ret.left = 0;
			ret.right = LINE_ROUND_GAB * 2f + w2;
			ret.bottom = w2 * h1 / w1;
			ret.top = (h2 - ret.bottom) / 2f;
			ret.bottom += ret.top + LINE_ROUND_GAB * 2f;
		}

		return ret;
	}

	/**
	 * 현재 편집 모드에 맞춰 처음 보여줄 자르기 영역을 정한다.
	 */
	public void initDrawRect() {

		// Callers here run this only after getImageRect gave a non-null rect with nonzero width.
		RectF imageRect = this.getImageRect();

		// Half the shorter side of the image rect; only MODE_PROFILE uses it.
		float initialSize;
		if (imageRect.width() > imageRect.height())
			initialSize = imageRect.height() / 2f;
		else
			initialSize = imageRect.width() / 2f;

		if (mEditMode == MODE_FREE) {
			// FREE starts at the middle half of the image in both directions.
			mDrawRect.left = imageRect.left + imageRect.width() / 4;
			mDrawRect.top = imageRect.top + imageRect.height() / 4;
			mDrawRect.bottom = mDrawRect.top + imageRect.height() / 2;
			mDrawRect.right = mDrawRect.left + imageRect.width() / 2;

		} else if (mEditMode == MODE_WIDE) {
			Log.d("tag", "mode wide");
			
			// Height that fits the device aspect at full image width; if it fits, the selection is
			// a full-width horizontal band.
			float rH = imageRect.width() * mWallPaperModeHeight / mWallPaperModeWidth;

			if (rH <= imageRect.height()) {
				mDrawRect.left = imageRect.left;
				mDrawRect.right = imageRect.left + imageRect.width();
				mDrawRect.top = (imageRect.height() - rH) / 2f;
				mDrawRect.bottom = mDrawRect.top + rH;
			}
			// Width that fits the device aspect at full image height. E.g. a 1000x500 rect with a
			// 1080x1920 screen gives rH 1777, too tall, and rW 281.25, so the selection spans the
			// full height with width 281.25, centered.
			float rW = imageRect.height() * mWallPaperModeWidth / mWallPaperModeHeight;
			Log.d("tag", "image rH " +rH);
			Log.d("tag", "image rW " +rW);
			if (rW <= imageRect.width()) {
				mDrawRect.top = imageRect.top;
				mDrawRect.bottom = imageRect.top + imageRect.height();
				mDrawRect.left = imageRect.left + (imageRect.width() - rW) / 2f;
				mDrawRect.right = mDrawRect.left + rW;
			}
			
		} else if (mEditMode == MODE_PROFILE) { // 초기값은 프로필
			// Centered square whose side is initialSize.
			mDrawRect.left = imageRect.left + (imageRect.width() - initialSize) / 2;
			mDrawRect.top = imageRect.top + (imageRect.height() - initialSize) / 2;
			mDrawRect.bottom = mDrawRect.top + initialSize;
			mDrawRect.right = mDrawRect.left + initialSize;
			mInitRect = new RectF(mDrawRect);
		} else if (mEditMode == MODE_4to3) {
			float h = imageRect.height() / 2f;
			float w = imageRect.width() / 2f;

			float f = (h / 3f) * 4f;
			float nH = (w / 4f) * 3f;

			// Half the image width with height three quarters of that, centered vertically, e.g.
			// width 800 gives a 400x300 selection.
			mDrawRect.left = imageRect.left + imageRect.width() / 4f;
			mDrawRect.right = mDrawRect.left + imageRect.width() / 2f;
			mDrawRect.top = imageRect.top + (imageRect.height() - nH) / 2;
			mDrawRect.bottom = mDrawRect.top + nH;
			
		} else if (mEditMode == MODE_PROFILE_BG) {
			float h = imageRect.height() / 2f;
			float w = imageRect.width() / 2f;

			float f = (h / 5f) * 6f;
			float nH = (w / 6f) * 5f;

			// Same layout as 4:3 with a 6:5 ratio, e.g. width 800 gives 400 by 400/6*5 = 333.3.
			mDrawRect.left = imageRect.left + imageRect.width() / 4f;
			mDrawRect.right = mDrawRect.left + imageRect.width() / 2f;
			mDrawRect.top = imageRect.top + (imageRect.height() - nH) / 2;
			mDrawRect.bottom = mDrawRect.top + nH;
		}

		this.invalidate();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The image is drawn first, so the shading and frame sit on top of it.
		super.onDraw(canvas);

		RectF imageRect = this.getImageRect();

		if ((null != imageRect) && (false == mWallPaperMode)) {
			// Shrinks the grown rect back to the image area actually drawn.
			imageRect.left += LINE_ROUND_GAB;
			imageRect.right -= LINE_ROUND_GAB;
			imageRect.top += LINE_ROUND_GAB;
			imageRect.bottom -= LINE_ROUND_GAB;

			// Left and right strips cover the full height, and top and bottom strips fit between
			// them so no area is shaded twice. Each strip reaches mDrawRect inset by the border,
			// the inner edge of the frame.
			RectF leftRect = new RectF(imageRect.left, imageRect.top, mDrawRect.left + LINE_ROUND_GAB, imageRect.bottom);
			RectF rightRect = new RectF(mDrawRect.right - LINE_ROUND_GAB, imageRect.top, imageRect.right, imageRect.bottom);
			RectF topRect = new RectF(leftRect.right, imageRect.top, rightRect.left, mDrawRect.top + LINE_ROUND_GAB);
			RectF bottomRect = new RectF(leftRect.right, mDrawRect.bottom - LINE_ROUND_GAB, rightRect.left, imageRect.bottom);

			canvas.save();
			canvas.drawRect(leftRect, this.mRectPaint);
			canvas.drawRect(rightRect, this.mRectPaint);
			canvas.drawRect(topRect, this.mRectPaint);
			canvas.drawRect(bottomRect, this.mRectPaint);

			Rect rect = new Rect();
			// Drawable bounds need integer coordinates, so the selection is rounded.
			mDrawRect.round(rect);
			mFrame.setBounds(rect);
			mFrame.draw(canvas);
		}
	}

	private void drawRect(Canvas c) {
		if (c != null) {
			if (mDrawRect != null) {
				c.drawRect(this.mDrawRect, this.mRectPaint);
			}
		}
	}

	/**
	 * 
	 * @param r
	 *            RectF 영역을 기준으로
	 * @param x
	 *            어떤 키 좌표가 아래 LINE 에 속하는 지를 나타낸다. 1. 기준 LINE 첫번째 기울기로
	 *            나타내는 선 (+ 와 - 로 구분할 수 있음) 2. 두번째 기울기로 나타내는 선 3. 1,2 번과 반전되는
	 *            선
	 * @param y
	 * @return
	 */
	private int getTouchedLine(RectF r, float x, float y) {
		// By default returns MACHING_NONE (-1)
		int MATCHED_LINE = LINE_TOUCH_OUTTER;

		// Touch 중심 영역 만들기
		RectF p = new RectF(x - LINE_TOUCH_RANGE, y - LINE_TOUCH_RANGE, x + LINE_TOUCH_RANGE, y + LINE_TOUCH_RANGE);

		// 영역 겹침 여부를 알아낸다.
		boolean ret = RectF.intersects(r, p);

		// The touch square, side 2 * LINE_TOUCH_RANGE, overlaps r, so a press up to that range
		// outside the selection still counts as inside or on a corner.
		if (ret) {
			// Touch 면적과 RectF 가 겹쳐있으므로 좀더 정밀한 조사가 필요하다.
			MATCHED_LINE = LINE_TOUCH_INNER;

			// Vector from the touch to the center; its signs choose which horizontal and vertical
			// edge to test.
			float vx = r.centerX() - x;
			float vy = r.centerY() - y;

			double g = Math.abs(vx / (vy == 0 ? 1 : vy));

			boolean nearLeftSide = false;
			boolean nearRightSide = false;
			boolean nearTopSide = false;
			boolean nearBottomSide = false;

			// An edge is near when the touch is within range inside it or beyond it. E.g. with
			// r.left 100, r.right 400 and range 54, x = 130 gives vx = 120 and 154 >= 130, so
			// nearLeftSide is set.
			if (vx < 0) {
				if (r.right - LINE_TOUCH_RANGE <= x)
					nearRightSide = true;
			} else {
				if (r.left + LINE_TOUCH_RANGE >= x)
					nearLeftSide = true;
			}

			if (vy < 0) {
				if (r.bottom - LINE_TOUCH_RANGE <= y)
					nearBottomSide = true;
			} else {
				if (r.top + LINE_TOUCH_RANGE >= y)
					nearTopSide = true;
			}

			// Only corners are reported; a touch near one edge but not its neighbor stays INNER,
			// so dragging an edge midpoint moves the whole selection.
			if (nearLeftSide) {
				if (nearTopSide)
					MATCHED_LINE = LINE_TOUCH_LEFT_TOP;
				else if (nearBottomSide)
					MATCHED_LINE = LINE_TOUCH_LEFT_BOTTOM;
			} else if (nearRightSide) {
				if (nearTopSide)
					MATCHED_LINE = LINE_TOUCH_RIGHT_TOP;
				else if (nearBottomSide)
					MATCHED_LINE = LINE_TOUCH_RIGHT_BOTTOM;
			}
		}

		return MATCHED_LINE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With editing off, the touch goes to ImageView's own handling.
		if (getWallPaperEditMode() == false) {
			return super.onTouchEvent(ev);
		}

		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			final float x = ev.getX();
			final float y = ev.getY();

			mLastTouchX = x;
			mLastTouchY = y;
			// Records the first pointer so that MOVE events read the same finger.
			mActivePointerId = ev.getPointerId(0);

			// 터치 한 위치가 변경시킬 선의 위치인지 알아낸다.
			mLastTouchLine = getTouchedLine(mDrawRect, x, y);

			// 부모에서 인터셉션을 막는다.
			this.getParent().requestDisallowInterceptTouchEvent(true);
			// 누른 직후에도 아래 이동 계산을 한 번 거친다.
		}

		// On the fall-through from DOWN, dx and dy are 0, so this pass only applies the clamps and
		// ratio correction.
		case MotionEvent.ACTION_MOVE: {
			final int pointerIndex = ev.findPointerIndex(mActivePointerId);
			final float x;
			final float y;
			// Any exception from reading the pointer or updating the rect is printed, and the
			// event is still consumed.
			try {
				x = ev.getX(pointerIndex);
				y = ev.getY(pointerIndex);

				// Deltas are taken from the previous event, so each MOVE applies only the change
				// since then.
				final float dx = x - mLastTouchX;
				final float dy = y - mLastTouchY;
				mLastTouchX = x;
				mLastTouchY = y;

				// FREE moves corners by the raw deltas; the other modes keep their aspect ratio.
				if (mEditMode == MODE_FREE)
					this.calcFreeDrawRect(mLastTouchLine, dx, dy);
				else
					this.calcDrawRect(mLastTouchLine, dx, dy);

				this.invalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		case MotionEvent.ACTION_UP: {
			// On release the bounds and ratio are enforced again with the zone from this gesture.
			RectF imageRect = this.getImageRect();
			if (mEditMode == MODE_FREE)
				this.checkDrawRect(imageRect, mLastTouchLine);
			else {
				this.checkDrawRect(imageRect, mLastTouchLine);
				resivseSize(mLastTouchLine);
			}
			mActivePointerId = INVALID_POINTER_ID;
			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			mActivePointerId = INVALID_POINTER_ID;
			break;
		}
		}

		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	private void calcFreeDrawRect(int touchLine, float dx, float dy) {
		RectF imageRect = this.getImageRect();
		// A corner moves its two edges by the raw drag, and the body moves the whole rect;
		// checkDrawRect then applies the minimum size and bounds.
		switch (touchLine) {
		case LINE_TOUCH_INNER:
			moveDrawRect(dx, dy, imageRect);
			break;
		case LINE_TOUCH_LEFT_TOP:
			mDrawRect.left += dx;
			mDrawRect.top += dy;
			break;
		case LINE_TOUCH_RIGHT_TOP:
			mDrawRect.right += dx;
			mDrawRect.top += dy;
			break;
		case LINE_TOUCH_LEFT_BOTTOM:
			mDrawRect.left += dx;
			mDrawRect.bottom += dy;
			break;
		case LINE_TOUCH_RIGHT_BOTTOM:
			mDrawRect.right += dx;
			mDrawRect.bottom += dy;
			break;
		case LINE_TOUCH_OUTTER:
		default:
			break;
		}
		checkDrawRect(imageRect, touchLine);
	
	
	
	}

	private void calcDrawRect(int touchLine, float dx, float dy) {
		RectF imageRect = this.getImageRect();

		/**
		 * 이 모드는 정사각형이므로 dx, dy 의 값이 같다. 따라서 x 값으로 이동량을 계산한다. 홀수 사이즈가 나올수 있지만
		 * 반올림해버리자 computed 값을 이용하여 좌표값을 계산한다.
		 */
		double moveX;
		double moveY;
		// moveX and moveY are sizes without sign; the switch below chooses the direction from the
		// signs of dx and dy.
		if (mEditMode == MODE_FREE) {
			moveX = Math.abs(dx);
			moveY = Math.abs(dy);
		} else if (mEditMode == MODE_PROFILE) {
			// 프로필은 사각형의 이동량이 모두 동일하다. 사각형이기 때문이다.
			moveX = Math.sqrt(dx * dx + dy * dy);
			moveY = moveX;
		} else if (mEditMode == MODE_4to3) {
			// 자르기 기준 화면과 사이즈의 비율도 계산 식에 포함되어 있다.
			moveX = Math.sqrt(dx * dx + dy * dy);
			// The drag length is split along the 4:3 diagonal, whose length is 5. Example: a move
			// of 5 px gives 4 horizontally and 3 vertically.
			moveX = moveX / 5.0 * 4f;
			moveY = Math.sqrt(dx * dx + dy * dy);
			moveY = moveY / 5.0 * 3f;
		}
		else if (mEditMode == MODE_WIDE) {
			// 화면 가로세로 비율의 기울기 방향으로 이동량을 나눈다.
			double dragLength = Math.sqrt(dx * dx + dy * dy) ;
			
			
			// Angle of the screen diagonal, so the drag length is split in the device's
			// height-to-width ratio, e.g. 1080x1920 gives moveY/moveX = 1920/1080.
			double angle = Math.atan2(mWallPaperModeHeight, mWallPaperModeWidth);
			
			moveY = dragLength *Math.sin(angle); 
			moveX = dragLength *Math.cos(angle); 
			
		} else if (mEditMode == MODE_PROFILE_BG) {
			// 자르기 기준 화면과 사이즈의 비율도 계산 식에 포함되어 있다.
			moveX = Math.sqrt(dx * dx + dy * dy);
			// As in 4:3, split along the 6:5 diagonal, whose length is the square root of 61.
			moveX = moveX / Math.sqrt(61.0) * 6f;
			moveY = Math.sqrt(dx * dx + dy * dy);
			moveY = moveY / Math.sqrt(61.0) * 5f;
		} else {
			// Unknown modes are treated as square.
			moveX = Math.sqrt(dx * dx + dy * dy);
			moveY = moveX;
		}

		switch (touchLine) {
		case LINE_TOUCH_INNER:
			moveDrawRect(dx, dy, imageRect);
			break;
		case LINE_TOUCH_LEFT_TOP:
			// The corner shrinks only when the drag points fully inward (right and down here); any
			// other drag grows it. E.g. in profile mode dx -3, dy +4 grows left and top by 5 each.
			if ((dx >= 0) && (dy >= 0)) {
				mDrawRect.left += moveX;
				mDrawRect.top += moveY;
			} else {
				mDrawRect.left -= moveX;
				mDrawRect.top -= moveY;
			}
			break;
		case LINE_TOUCH_RIGHT_TOP:
			// For the right-top corner, inward means left and down.
			if ((dx <= 0) && (dy >= 0)) {
				mDrawRect.right -= moveX;
				mDrawRect.top += moveY;
			} else {
				mDrawRect.right += moveX;
				mDrawRect.top -= moveY;
			}
			break;
		case LINE_TOUCH_LEFT_BOTTOM:
			if ((dx >= 0) && (dy <= 0)) {
				mDrawRect.left += moveX;
				mDrawRect.bottom -= moveY;
			} else {
				mDrawRect.left -= moveX;
				mDrawRect.bottom += moveY;
			}
			break;
		case LINE_TOUCH_RIGHT_BOTTOM:
			if ((dx <= 0) && (dy <= 0)) {
				mDrawRect.right -= moveX;
				mDrawRect.bottom -= moveY;
			} else {
				mDrawRect.right += moveX;
				mDrawRect.bottom += moveY;
			}
			break;
		case LINE_TOUCH_OUTTER:
		default:
			break;
		}
		// Clamping can break the ratio when an edge meets the image border, so resivseSize runs
		// after it.
		checkDrawRect(imageRect, touchLine);
		resivseSize(touchLine);
	}

	/**
	 * 조건에 따라 좌표를 변경시킨다. 반올림한다.
	 */
	private void resivseSize(int touchLine) {
		// Free mode has no ratio to restore.
		if (mEditMode == MODE_FREE)
			return;

		// Stay zero for PROFILE, whose branches do not read them.
		float scaleX = 0;
		float scaleY = 0;
		if (mEditMode == MODE_4to3) {
			scaleX = 4;
			scaleY = 3;
		}else if ( mEditMode == MODE_WIDE) {
			scaleX = mWallPaperModeWidth;
			scaleY = mWallPaperModeHeight;
		}else if ( mEditMode == MODE_PROFILE_BG) {
			scaleX =  6;
			scaleY = 5;
		}
		
		RectF imageRect = this.getImageRect();

		switch (touchLine) {
		case LINE_TOUCH_LEFT_TOP:
			// Square: the longer side is cut to the shorter one, keeping the corner opposite the
			// dragged one fixed, e.g. 300x250 from the left-top corner gives left = right - 250.
			if (mEditMode == MODE_PROFILE) {
				if (mDrawRect.width() > mDrawRect.height()) {
					mDrawRect.left = mDrawRect.right - mDrawRect.height();
				} else if (mDrawRect.width() < mDrawRect.height()) {
					mDrawRect.top = mDrawRect.bottom - mDrawRect.width();
				}
			} else if (mEditMode == MODE_4to3 || mEditMode == MODE_WIDE || mEditMode ==  MODE_PROFILE_BG) {

				// Ratio modes adjust only when checkDrawRect has pinned the dragged edge exactly
				// to the image edge. E.g. 4:3 pinned left with width 400 gives height 300, so top
				// = bottom - 300.
				if (imageRect.left - mDrawRect.left == 0) {
					float wtoH = mDrawRect.width() * scaleY / scaleX;
					wtoH = parserRound(wtoH);
					mDrawRect.top = mDrawRect.bottom - wtoH;
				}

				// Runs after the step above, so it reads a height that may just have been reset.
				if (imageRect.top - mDrawRect.top == 0) {
					float htoW = mDrawRect.height() * scaleX / scaleY;
					htoW = parserRound(htoW);
					mDrawRect.left = mDrawRect.right - htoW;
				}
			}
			break;
		case LINE_TOUCH_RIGHT_TOP:
			if (mEditMode == MODE_PROFILE) {
				if (mDrawRect.width() > mDrawRect.height()) {
					mDrawRect.right = mDrawRect.left + mDrawRect.height();
				} else if (mDrawRect.width() < mDrawRect.height()) {
					mDrawRect.top = mDrawRect.bottom - mDrawRect.width();
				}
			} else if (mEditMode == MODE_4to3 || mEditMode ==  MODE_WIDE || mEditMode ==  MODE_PROFILE_BG) {

				// Same rules as the left-top case, now anchored at the left and bottom edges.
				if (imageRect.right - mDrawRect.right == 0) {
					float wtoH = mDrawRect.width() * scaleY / scaleX;
					wtoH = parserRound(wtoH);
					mDrawRect.top = mDrawRect.bottom - wtoH;
				}

				if (imageRect.top - mDrawRect.top == 0) {
					float htoW = mDrawRect.height() * scaleX / scaleY;
					htoW = parserRound(htoW);
					mDrawRect.right = mDrawRect.left + htoW;
				}

			}

			break;
		case LINE_TOUCH_LEFT_BOTTOM:
			if (mEditMode == MODE_PROFILE) {
				if (mDrawRect.width() > mDrawRect.height()) {
					mDrawRect.left = mDrawRect.right - mDrawRect.height();
				} else if (mDrawRect.width() < mDrawRect.height()) {
					mDrawRect.bottom = mDrawRect.top + mDrawRect.width();
				}
			} else if (mEditMode == MODE_4to3 || mEditMode ==  MODE_WIDE || mEditMode ==  MODE_PROFILE_BG) {

				// Same rules, now anchored at the right and top edges.
				if (imageRect.left - mDrawRect.left == 0) {
					float wtoH = mDrawRect.width() * scaleY / scaleX;
					wtoH = parserRound(wtoH);
					mDrawRect.bottom = mDrawRect.top + wtoH;
				}

				if (imageRect.bottom - mDrawRect.bottom == 0) {
					float htoW = mDrawRect.height() * scaleX / scaleY;
					htoW = parserRound(htoW);
					mDrawRect.left = mDrawRect.right - htoW;
				}
			}

			break;
		case LINE_TOUCH_RIGHT_BOTTOM:
			if (mEditMode == MODE_PROFILE) {
				if (mDrawRect.width() > mDrawRect.height()) {
					mDrawRect.right = mDrawRect.left + mDrawRect.height();
				} else if (mDrawRect.width() < mDrawRect.height()) {
					mDrawRect.bottom = mDrawRect.top + mDrawRect.width();
				}
			} else if (mEditMode == MODE_4to3 || mEditMode ==  MODE_WIDE || mEditMode ==  MODE_PROFILE_BG) {

				int i = (int) (imageRect.right - mDrawRect.right);

				// Same rules, now anchored at the left and top edges.
				if (imageRect.right - mDrawRect.right == 0) {
					float wtoH = mDrawRect.width() * scaleY / scaleX;
					wtoH = parserRound(wtoH);
					mDrawRect.bottom = mDrawRect.top + wtoH;
				}

				if (imageRect.bottom - mDrawRect.bottom == 0) {
					float htoW = mDrawRect.height() * scaleX / scaleY;
					htoW = parserRound(htoW);
					mDrawRect.right = mDrawRect.left + htoW;
				}

			}

			break;
		}

	}

	// 소수점 첫째 자리에서 반올림
	private float parserRound(float data) {
		// Keeps one decimal place, e.g. 333.333 becomes "333.3" and then 333.3; Locale.US makes
		// the decimal point a dot so parseFloat can read it.
		return Float.parseFloat(String.format(Locale.US, "%.1f", data));
	}

	/**
	 * 
	 * @param imageRect
	 * @param touchLine
	 *            에 따라 사각형의 값이 변화되는 방향이 다르게 검사됨 <br />
	 * 
	 */
	private void checkDrawRect(RectF imageRect, int touchLine) {
		if (imageRect == null)
			return;

		if (mDrawRect == null)
			return;

		// For left-side corners, the minimum width is met by moving left with right fixed, then
		// left is clamped to the image. E.g. minimum 150 and right 400 with left dragged to 300
		// gives left 250.
		if ((touchLine == LINE_TOUCH_LEFT_TOP) || (LINE_TOUCH_LEFT_BOTTOM == touchLine)) {
			if (mDrawRect.right - mDrawRect.left < MINIMUM_RECT_WIDTH) {
				mDrawRect.left = mDrawRect.right - MINIMUM_RECT_WIDTH;
			}

			if (imageRect.left > mDrawRect.left) {
				mDrawRect.left = imageRect.left;
			}
		} 
		// Same as above for top-side corners and the minimum height.
		if ((LINE_TOUCH_LEFT_TOP == touchLine) || (LINE_TOUCH_RIGHT_TOP == touchLine)) {
			if (mDrawRect.bottom - mDrawRect.top < MINIMUM_RECT_HEIGHT) {
				mDrawRect.top = mDrawRect.bottom - MINIMUM_RECT_HEIGHT;
			}

			if (imageRect.top > mDrawRect.top) {
				mDrawRect.top = imageRect.top;
			}
		} 
		// Any width still short is made up on the right, then right is clamped. Because the
		// minimum-size steps come before the clamps, the image bounds win when both cannot hold.
		if (mDrawRect.right - mDrawRect.left < MINIMUM_RECT_WIDTH) {
			mDrawRect.right = mDrawRect.left + MINIMUM_RECT_WIDTH;
		}

		if (imageRect.right < mDrawRect.right) {
			mDrawRect.right = imageRect.right;
		}

		if (mDrawRect.bottom - mDrawRect.top < MINIMUM_RECT_HEIGHT) {
			mDrawRect.bottom = mDrawRect.top + MINIMUM_RECT_HEIGHT;
		}

		if (imageRect.bottom < mDrawRect.bottom) {
			mDrawRect.bottom = imageRect.bottom;
		}

	}

	/**
	 * Moves the rect while keeping its size: each edge pushed past the image is put back and the
	 * opposite edge is set from the saved size. E.g. image left 0, rect 10..110, dx -30: left -20
	 * becomes 0 and right becomes 130, then right += dx gives 0..100.
	 */
	private void moveDrawRect(float dx, float dy, RectF imageRect) {
		mDrawRect.left += dx;
		if (mDrawRect.left < imageRect.left) {
			float tempWidth = (mDrawRect.right - mDrawRect.left);
			mDrawRect.left = imageRect.left;
			mDrawRect.right = imageRect.left + tempWidth;
		}

		mDrawRect.top += dy;
		if (mDrawRect.top < imageRect.top) {
			float tempHeight = (mDrawRect.bottom - mDrawRect.top);
			mDrawRect.top = imageRect.top;
			mDrawRect.bottom = imageRect.top + tempHeight;
		}

		mDrawRect.right += dx;
		if (mDrawRect.right > imageRect.right) {
			float tempWidth = (mDrawRect.right - mDrawRect.left);
			mDrawRect.right = imageRect.right;
			mDrawRect.left = imageRect.right - tempWidth;
		}

		mDrawRect.bottom += dy;
		if (mDrawRect.bottom > imageRect.bottom) {
			float tempHeight = (mDrawRect.bottom - mDrawRect.top);
			mDrawRect.bottom = imageRect.bottom;
			mDrawRect.top = imageRect.bottom - tempHeight;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		RectF imageRect = getImageRect();
		if (null != imageRect) {
			// mbLoaded is set only here, so layout places the first selection once; later mode
			// changes go through setEditMode.
			if (false == mbLoaded) {
				if (0 != imageRect.width()) {
					this.initDrawRect();
					mbLoaded = true;
				}
			}

			super.onLayout(changed, left, top, right, bottom);
		}
	}

	/**
	 * 자르고자 하는 이미지의 사이즈를 구한다. 이값으로 bitmap 을 자르면 그만이다.
	 */
	public Rect getIntrinsicCropRect() throws Exception {
		// With no drawable, getImageRect is null and the next line throws, which getCropImage
		// catches.
		RectF imageRect = getImageRect();

		// Ratio of intrinsic pixels to displayed pixels, using the image rect without its border,
		// e.g. 1000 px shown in 400 gives 2.5.
		float ratioWidth = (float) getDrawable().getIntrinsicWidth() / (imageRect.width() - LINE_ROUND_GAB * 2f);
		float ratioHeight = (float) getDrawable().getIntrinsicHeight() / (imageRect.height() - LINE_ROUND_GAB * 2f);

		RectF test = new RectF();

		// The selected image area: the frame rect inset by the border.
		test.left = mDrawRect.left + LINE_ROUND_GAB;
		test.top = mDrawRect.top + LINE_ROUND_GAB;
		test.bottom = mDrawRect.bottom - LINE_ROUND_GAB;
		test.right = mDrawRect.right - LINE_ROUND_GAB;

		Rect ret = new Rect();
		/**
		 * 이미지에서는 테두리 두께 만큼 제외시킨 값을 가져온다. 치수 계산은 비율을 이용한다. 
		 */
		ret.left = (int) ((mDrawRect.left - imageRect.left) * ratioWidth);
		ret.top = (int) ((mDrawRect.top - imageRect.top) * ratioHeight);

		// Size comes from the inner selection, e.g. width 200 * 2.5 gives right 600; the int casts
		// truncate.
		ret.right = (int) (ret.left + test.width()  * ratioWidth);
		ret.bottom = (int) (ret.top + test.height()  * ratioHeight);
		
		return ret;
	}

	/**
	 * 선택한 영역만큼 잘라낸 이미지를 돌려준다. 실패하면 null 이다.
	 */
	public Bitmap getCropImage() {
		Bitmap bitmap = null;
		// The drawable is expected to be a BitmapDrawable; the cast sits outside the try block.
		BitmapDrawable d = (BitmapDrawable) getDrawable();

		if (d != null) {
			try {
				Rect r = getIntrinsicCropRect();
				final Bitmap bb = d.getBitmap();
				// Bitmap.createBitmap throws when the region goes past the bitmap; that is caught
				// and null is returned.
				bitmap = Bitmap.createBitmap(bb, r.left, r.top, r.width(), r.height());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
}
