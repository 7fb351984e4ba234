/*
 * Composites a background photo with movable, rotatable stickers on a SurfaceView and saves the
 * result as an image file. A dedicated draw thread repaints continuously while the surface exists,
 * and surfaceCreated and surfaceDestroyed start and stop it. Touch handling on the UI thread
 * selects a sticker, or acts on a corner of the selected sticker's frame to delete, flip, rotate
 * or scale it. The sticker list, the selection and the background bitmap are shared between the
 * two threads, and changes to the list and the background are made while holding the mHolder lock
 * that every frame also holds. setDefaultSize must be called before setBackGroundImagePath, which
 * fits the photo into that size and resizes the view.
 */
package com.zentarex.main.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.zentarex.main.R;
import com.zentarex.util.ImageManager3;
import com.zentarex.util.MediaScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ImageWorkView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Corner codes returned by checkStickerFrameClickPosition: on ACTION_DOWN, LEFT_TOP deletes
     * and RIGHT_TOP flips; during a drag, LEFT_BOTTOM rotates and RIGHT_BOTTOM scales; UNKNOWN
     * means no corner of the selected sticker was hit.
     */
    private static final int STICKER_FRAME_CLICK_POSITION_UNKNOWN = -1;
    private static final int STICKER_FRAME_CLICK_POSITION_LEFT_TOP = 0;
    private static final int STICKER_FRAME_CLICK_POSITION_RIGHT_TOP = 1;
    private static final int STICKER_FRAME_CLICK_POSITION_LEFT_BOTTOM = 2;
    private static final int STICKER_FRAME_CLICK_POSITION_RIGHT_BOTTOM = 3;

    /**
     * Corner hit by the last ACTION_DOWN; ACTION_MOVE reads it to choose rotate or scale instead
     * of a plain drag.
     */
    private int mLastTouchStickerFrame = STICKER_FRAME_CLICK_POSITION_UNKNOWN;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Corner hit radius of 25 dp in pixels; at density 2 it is 50 px, and an edge counts as near
     * only when it lies strictly within ±50 px of the touch on its axis.
     */
    private final float STICKER_FRAME_CLICK_GAP;

    private Paint mPaint;
    private Paint mPaintBackground;
    private SurfaceHolder mHolder;
    private SurfaceThread mThread;
    /**
     * Background decoded at the view's layout size and drawn at (0,0); while it is null, doDraw
     * paints only white and draws no stickers.
     */
    private Bitmap mBackGroundBitmap = null;

    /**
     * Ratio from the EXIF-corrected photo size to the layout size, set by setBackGroundImagePath.
     */
    private Float mScale = 1f;
    /**
     * Box the background is fitted into; setBackGroundImagePath divides by and scales to these
     * values, so they must be set first.
     */
    private int mDefaultWidth = 0;
    private int mDefaultHeight = 0;

    /**
     * Stickers in drawing order: the last element is drawn on top and is hit-tested first, and a
     * touched sticker is swapped to the end.
     */
    private ArrayList<StickerInfo> mStickers;
    private NinePatchDrawable mStickerFrame;
    /**
     * Sticker that gets the nine-patch frame and receives corner actions; null when nothing is
     * selected.
     */
    private StickerInfo mSelectedSticker;

    /**
     * Raw position of the previous touch event, used to turn ACTION_MOVE events into incremental
     * drag and scale deltas.
     */
    private float mLastTouchX;
    private float mLastTouchY;

    private float mLastAdjTouchX;
    private float mLastAdjTouchY;

    /**
     * Angle offset used by the rotate corner, reset on each LEFT_BOTTOM press so that the sticker
     * does not jump when the drag starts.
     */
    private float mSavedDegree = 135f;

    private OnImageWorkViewListener mImageWorkListener;
    /**
     * EXIF turn of the current background, one of 0, 90, 180 or 270; it swaps the width and height
     * used for sizing and decoding.
     */
    private int mRotateDegree = 0;
    private boolean mbSelectSticker = false;
    /**
     * Set when an ACTION_DOWN deletes or deselects a sticker, so that the following ACTION_UP
     * clears the flag instead of opening the menu popup.
     */
    private boolean mbTouchHidePopup = false;

    /**
     * Receives the touch position when the user lifts a finger on an empty area while a background
     * is loaded.
     */
    public interface OnImageWorkViewListener {
        public abstract void onShowMenuPopup(int x, int y);
    }



    public ImageWorkView(Context context) {
        this(context,null);
    }

    public ImageWorkView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Converts the hit radius to pixels, paints the background white and makes the surface
     * transparent, and registers this view for surface callbacks so the draw thread follows the
     * surface lifetime.
     */
    public ImageWorkView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        STICKER_FRAME_CLICK_GAP = 25.0f * mDisplayMetrics.density;
        mPaint = new Paint();

        mPaintBackground = new Paint();
        mPaintBackground.setColor(Color.rgb(255, 255, 255));

        mHolder = getHolder();
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        mHolder.addCallback(this);

        setFocusable(true);

        mStickers = new ArrayList<StickerInfo>();
        // The cast requires the frame resource to be a nine-patch; any other drawable type throws
        // ClassCastException here.
        mStickerFrame = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.sticker_frame);

        mDisplayMetrics = context.getResources().getDisplayMetrics();
    }

    public void setOnImageWorkViewListener( OnImageWorkViewListener listener ) {
        mImageWorkListener = listener;
    }


    public void setDefaultSize(int width, int height) {
        mDefaultWidth = width;
        mDefaultHeight = height;

    }

    /**
     * Taking the holder lock with an empty body only waits for a frame in progress to finish; no
     * state is changed.
     */
    public void reset() {
        synchronized (mHolder) {
        }
        System.gc();
    }

    /**
     * The lock keeps the draw thread from iterating the list while it shrinks; the selection is
     * cleared even when si was not the selected sticker.
     */
    public void removeSticker( StickerInfo si ) {
        synchronized (mHolder) {
            mStickers.remove( si );
            mSelectedSticker = null;
        }
        System.gc();
    }

    /**
     * Each pass locks the canvas, draws under the holder lock and posts the frame; exceptions are
     * swallowed, and a null canvas makes doDraw throw, so the finally block skips posting for that
     * pass.
     */
    public class SurfaceThread extends Thread {
        public boolean mIsRunning = false;

        public void setRunning(boolean bRunning) {
            mIsRunning = bRunning;
        }

        @Override
        public void run() {
            while (mIsRunning) {
                Canvas canvas = null;
                try {
                    canvas = mHolder.lockCanvas();
                    synchronized (mHolder) {
                        doDraw(canvas);
                    }
                } catch (Exception e) {
                } finally {
                    if (canvas != null) {
                        mHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }

    /**
     * Stops any running loop first, so at most one draw thread is started by these two methods.
     */
    private void startThread() {
        stopThread();

        synchronized (this) {
            mThread = new SurfaceThread();
            mThread.setRunning(true);
            mThread.start();
        }
    }

    /**
     * Clears the running flag, then joins and retries after each interrupt until the loop has
     * finished its current frame and exited.
     */
    private void stopThread() {
        synchronized (this) {
            if (mThread != null) {
                mThread.setRunning(false);
                boolean bRetry = true;

                while (bRetry) {
                    try {
                        mThread.join();
                        bRetry = false;
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    /**
     * Draws only the stickers, with no background, frame or position reset; saveImage uses it to
     * burn stickers into a copy of the background.
     */
    private void doSticker(Canvas canvas) {
        synchronized (mHolder) {
            for (StickerInfo sticker : mStickers) {
                canvas.save();
                canvas.rotate(sticker.mDegrees, sticker.mRect.centerX(), sticker.mRect.centerY());
                canvas.drawBitmap(sticker.mBitmap, null, sticker.mRect, mPaint);
                canvas.restore();
            }
        }
    }

    /**
     * Paints white, then the background, then the stickers in list order, then the frame over the
     * selected sticker; stickers are drawn only while a background exists.
     */
    private void doDraw(Canvas canvas) {
        synchronized (mHolder) {
            canvas.drawPaint(mPaintBackground);

            if (mBackGroundBitmap != null) {
                canvas.save();
                canvas.drawBitmap(mBackGroundBitmap, 0, 0, mPaint);
                canvas.restore();

                for (StickerInfo sticker : mStickers) {
                    // Pending placement is resolved here because it needs the laid-out view size,
                    // which is only known once frames are drawn.
                    if( sticker.mResetPosition ){
                        sticker.mResetPosition = false;

                        // Place the sticker at the center of one of the four quadrants
                        int centerX = getWidth() / 4;
                        int centerY = getHeight() / 4;
                        float width  = sticker.mRect.width();
                        float height = sticker.mRect.height();

                        // For an 800x600 view the base centre is (200,150); position%4 of 1 gives
                        // (600,150), 2 gives (200,450), 3 gives (600,450), and 0 or a negative
                        // remainder keeps (200,150).
                        if( sticker.mPosition%4 == 1 ){
                            centerX *= 3;
                        }else if( sticker.mPosition%4 == 2 ){
                            centerY *= 3;
                        }else if( sticker.mPosition%4 == 3 ){
                            centerX *= 3;
                            centerY *= 3;
                        }

                        // Keeps the sticker's current size and re-centres its rectangle on the
                        // chosen point.
                        sticker.mRect.left   = centerX - (width / 2);
                        sticker.mRect.top    = centerY - (height / 2);
                        sticker.mRect.right  = sticker.mRect.left + width;
                        sticker.mRect.bottom = sticker.mRect.top + height;
                    }

                    canvas.save();
                    // Rotation is applied to the canvas only; mRect stays axis-aligned, and hit
                    // tests and the frame both use that unrotated box.
                    canvas.rotate(sticker.mDegrees, sticker.mRect.centerX(), sticker.mRect.centerY());
                    canvas.drawBitmap(sticker.mBitmap, null, sticker.mRect, mPaint);
                    canvas.restore();
                }

                if (mSelectedSticker != null) {
                    canvas.save();
                    // The frame uses the unrotated rectangle truncated to ints, so it does not
                    // turn with a rotated sticker.
                    mStickerFrame.setBounds((int) mSelectedSticker.mRect.left, (int) mSelectedSticker.mRect.top, (int) mSelectedSticker.mRect.right , (int) mSelectedSticker.mRect.bottom );
                    mStickerFrame.draw(canvas);
                    canvas.restore();
                }
            }

        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startThread();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Joining here keeps the draw thread from locking a canvas on a surface that is being torn
        // down.
        stopThread();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is compared without masking, so secondary-pointer events match no case and
        // only single-finger gestures act; every event is consumed because the method returns
        // true.
        int nAction = event.getAction();
        float nTouchX = event.getX();
        float nTouchY = event.getY();

        float fIntervalX = 0.0f;

        float fIntervalY = 0.0f;

        switch (nAction) {
            case MotionEvent.ACTION_DOWN: {
                mLastTouchX = nTouchX;
                mLastTouchY = nTouchY;
                mLastTouchStickerFrame = STICKER_FRAME_CLICK_POSITION_UNKNOWN;

                // Corner handling runs before hit testing, so a corner control of the selected
                // sticker wins over selecting a sticker underneath it.
                if(mSelectedSticker != null) {
                    mLastAdjTouchX = getAdjTouchPositionX(mSelectedSticker, nTouchX, nTouchY);
                    mLastAdjTouchY = getAdjTouchPositionY(mSelectedSticker, nTouchX, nTouchY);

                    mLastTouchStickerFrame = checkStickerFrameClickPosition(mSelectedSticker, nTouchX, nTouchY);
                    if (mLastTouchStickerFrame == STICKER_FRAME_CLICK_POSITION_LEFT_TOP) {
                        // The corner code is reset to UNKNOWN, so the hit test below still runs,
                        // and a sticker under the deleted one's corner can become selected by the
                        // same touch.
                        removeSticker( mSelectedSticker );
                        mLastTouchStickerFrame = STICKER_FRAME_CLICK_POSITION_UNKNOWN;
                        mbTouchHidePopup = true;
                    } else if (mLastTouchStickerFrame == STICKER_FRAME_CLICK_POSITION_RIGHT_TOP) {
                        flipSticker( mSelectedSticker );
                        // Keeping RIGHT_TOP skips hit testing; in ACTION_MOVE this code neither
                        // rotates nor scales, so a drag after a flip only updates the last touch
                        // position.
                        mLastTouchStickerFrame = STICKER_FRAME_CLICK_POSITION_RIGHT_TOP;
                    } else if (mLastTouchStickerFrame == STICKER_FRAME_CLICK_POSITION_LEFT_BOTTOM) {
                        // For a square at 0 degrees the bottom-left corner lies at atan2 -135 (y
                        // flipped), and ACTION_MOVE then gives -(-135 - 225) = 360, which is the
                        // same as the current 0 degrees.
                        mSavedDegree = 225.0f + mSelectedSticker.mDegrees;
                    }

                    if( mLastTouchStickerFrame != STICKER_FRAME_CLICK_POSITION_UNKNOWN){
                        break;
                    }
                }

                // Two-pass hit test: the first pass needs an opaque pixel, topmost first, and the
                // second accepts any containing rectangle, so a touch on a transparent area still
                // selects when nothing opaque was hit.
                mbSelectSticker = false;
                final int nStickerCount = mStickers.size();

                for (int i = nStickerCount - 1; i >= 0; --i) {
                    final StickerInfo sticker = mStickers.get(i);

                    float adjTouchX = getAdjTouchPositionX(sticker, nTouchX, nTouchY);
                    float adjTouchY = getAdjTouchPositionY(sticker, nTouchX, nTouchY);

                    if (sticker.mRect.contains(adjTouchX, adjTouchY)) {
                        if (!isTransparentTouchPoint(sticker, adjTouchX, adjTouchY)) {
                            mSelectedSticker = sticker;
                            mbSelectSticker = true;
                            if (i != (nStickerCount - 1)) {
                                // Swapping with the last element draws the touched sticker on top;
                                // for [A,B,C], tapping A gives [C,B,A].
                                Collections.swap(mStickers, i, nStickerCount - 1);
                            }
                            break;
                        }
                    }
                }

                if( mbSelectSticker == false ) {
                    for( int i=nStickerCount-1; i>=0; --i ) {
                        final StickerInfo sticker = mStickers.get(i);

                        float adjTouchX = getAdjTouchPositionX(sticker, nTouchX, nTouchY);
                        float adjTouchY = getAdjTouchPositionY(sticker, nTouchX, nTouchY);

                        if( sticker.mRect.contains(adjTouchX, adjTouchY) ) {
                            mSelectedSticker = sticker;
                            mbSelectSticker = true;
                            if( i != nStickerCount-1 ) {
                                Collections.swap(mStickers, i, nStickerCount-1);
                            }
                            break;
                        }
                    }
                }

                // With nothing hit the selection is cleared; if a sticker had been selected, the
                // flag stops this gesture's ACTION_UP from opening the popup, so the first empty
                // tap deselects and the second shows the menu.
                if( mbSelectSticker == false ) {
                    if( mSelectedSticker != null ) {
                        mbTouchHidePopup = true;
                    }
                    mSelectedSticker = null;
                }
            }
            break;

            // The popup opens only when nothing is selected, a background and a listener exist,
            // and the hide flag was not set by this gesture's ACTION_DOWN.
            case MotionEvent.ACTION_UP: {
                if( mSelectedSticker == null ) {
                    if( mBackGroundBitmap != null && mImageWorkListener != null ) {
                        if(mbTouchHidePopup == true) {
                            Log.d("tag", "이미지가 삭제됨...");
                            mbTouchHidePopup = false;
                        }else{
                            mImageWorkListener.onShowMenuPopup((int)nTouchX, (int)nTouchY);
                        }
                    }
                }
            } break;

            case MotionEvent.ACTION_MOVE: {
                if( mSelectedSticker == null ) {

                }else {
                    float adjTouchX = getAdjTouchPositionX(mSelectedSticker, nTouchX, nTouchY);
                    float adjTouchY = getAdjTouchPositionY(mSelectedSticker, nTouchX, nTouchY);
                    // Deltas come from the previous raw touch position, so each move event adds
                    // only its own step.
                    fIntervalX = nTouchX - mLastTouchX;
                    fIntervalY = nTouchY - mLastTouchY;

                    if (mLastTouchStickerFrame != STICKER_FRAME_CLICK_POSITION_UNKNOWN) {
                        if (mLastTouchStickerFrame == STICKER_FRAME_CLICK_POSITION_LEFT_BOTTOM) {
                            // Negating y converts screen coordinates to math orientation before
                            // atan2; the result is subtracted from mSavedDegree and negated,
                            // because Canvas.rotate turns clockwise for positive angles.
                            float newX = adjTouchX - mSelectedSticker.mRect.centerX();
                            float newY = -(adjTouchY - mSelectedSticker.mRect.centerY());
                            double newDegree = Math.atan2(newY, newX) * (180 / Math.PI);
                            mSelectedSticker.mDegrees = -1 * (float) (newDegree - mSavedDegree);
                        }
                        if (mLastTouchStickerFrame == STICKER_FRAME_CLICK_POSITION_RIGHT_BOTTOM) {
                            scaleSticker( mSelectedSticker, mLastTouchStickerFrame, fIntervalX, fIntervalY );
                        }

                        // The last position is updated in corner modes too, so the next scale step
                        // uses only the newest delta.
                        mLastAdjTouchX = adjTouchX;
                        mLastAdjTouchY = adjTouchY;
                        mLastTouchX = nTouchX;
                        mLastTouchY = nTouchY;
                        break;
                    }

                    // A plain drag translates the whole rectangle by the delta, with no clamp to
                    // the view bounds.
                    mSelectedSticker.mRect.left += fIntervalX;
                    mSelectedSticker.mRect.top += fIntervalY;
                    mSelectedSticker.mRect.right += fIntervalX;
                    mSelectedSticker.mRect.bottom += fIntervalY;

                    mLastTouchX = nTouchX;
                    mLastTouchY = nTouchY;
                }

            } break;
        }

        return true;
    }

    public boolean isExistBackGround() {
        if(mBackGroundBitmap == null) {
            return false;
        }
        return true;
    }

    /**
     * Holds the holder lock for the whole reload, so the draw thread waits while the photo is
     * measured and decoded; the view's layout params must be RelativeLayout.LayoutParams for the
     * cast below.
     */
    public void setBackGroundImagePath(String pImagePath) {
        synchronized (mHolder) {
            // Every existing sticker is re-placed in its quadrant on the next frame, because the
            // view size is about to change.
            for (StickerInfo sticker : mStickers) {
                sticker.mResetPosition = true;
            }

            mRotateDegree = 0;

            try {
                Matrix matrix = new Matrix();
                ExifInterface exif = new ExifInterface(pImagePath);
                // The orientation sets mRotateDegree, which later swaps the sizing dimensions and
                // turns the decoded bitmap; a failure reading EXIF leaves it at 0.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(ExifInterface.ORIENTATION_ROTATE_90);
                    mRotateDegree = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(ExifInterface.ORIENTATION_ROTATE_180);
                    mRotateDegree = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(ExifInterface.ORIENTATION_ROTATE_270);
                    mRotateDegree = 270;
                }
            }catch (Exception e) {

            }

            BitmapFactory.Options option = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pImagePath, option);

            int nBitmapWidth = option.outWidth;
            int nBitmapHeight = option.outHeight;

            // A 4000x3000 photo tagged 90 degrees is sized as 3000x4000, matching how it is
            // displayed.
            if(mRotateDegree == 90 || mRotateDegree == 270) {
                nBitmapWidth = option.outHeight;
                nBitmapHeight = option.outWidth;
            }


            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
            float scale0;
            float scale1;

            // Both branches equal mDefaultWidth / nBitmapWidth, so this is a plain fit ratio that
            // can be above or below 1.
            if (nBitmapWidth < mDefaultWidth) {
                scale0 = 1.0f / ((float) nBitmapWidth / (float) mDefaultWidth);
            } else {
                scale0 = (float) mDefaultWidth / (float) nBitmapWidth;
            }

            if (nBitmapHeight < mDefaultHeight) {
                scale1 = 1.0f / ((float) nBitmapHeight / (float) mDefaultHeight);
            } else {
                scale1 = (float) mDefaultHeight / (float) nBitmapHeight;
            }

            // Taking the smaller ratio fits both axes: a 3000x4000 photo into 1080x1200 gives 0.36
            // and 0.3, so mScale is 0.3 and the layout becomes 900x1200.
            mScale = Math.min(scale1, scale0);

            lp.width = (int) (nBitmapWidth * mScale);
            lp.height = (int) (nBitmapHeight * mScale);

            Log.d("tag","scale " + mScale);
            Log.d("tag","lp.width " + lp.width);
            Log.d("tag","lp.height " + lp.height);

            // The previous background is recycled before decoding the next one, so both are not
            // held in memory at once.
            if( mBackGroundBitmap != null ) {
                resetBackGround();
            }

            // A null result leaves the view painting only white, since doDraw draws nothing else
            // without a background.
            mBackGroundBitmap = loadBitmapFromSize(pImagePath, lp.width, lp.height);
            if(mBackGroundBitmap != null) {
                Log.d("tag","백그라운드 이미지 존재 " + mBackGroundBitmap.getWidth() + " " + mBackGroundBitmap.getHeight());
            }else{
                Log.d("tag","백그라운드 이미지 존재 안함 얻어오기 실패");
            }

            final RelativeLayout.LayoutParams changedLp = lp;
            // setLayoutParams runs later on the UI thread's queue, so the view is resized after
            // this method returns; the final copy is needed for the anonymous class to capture lp.
            post(new Runnable() {
                @Override
                public void run() {
                    setLayoutParams(changedLp);
                }
            });
        }
    }

    /**
     * Returns x unchanged, so every adjusted coordinate in onTouchEvent equals the raw touch
     * coordinate.
     */
    private float getAdjTouchPositionX(StickerInfo sticker, float x, float y) {
        return x;
    }

    /**
     * Returns y unchanged.
     */
    private float getAdjTouchPositionY(StickerInfo sticker, float x, float y) {
        return y;
    }

    /**
     * Tests the unrotated rectangle's edges against the strict gap; when a small sticker is near
     * several corners, the order below decides, with LEFT_TOP first.
     */
    private int checkStickerFrameClickPosition(StickerInfo sticker, float x, float y) {
        boolean nearLeft = sticker.mRect.left < (x + STICKER_FRAME_CLICK_GAP) && sticker.mRect.left > (x - STICKER_FRAME_CLICK_GAP);
        boolean nearTop = sticker.mRect.top < (y + STICKER_FRAME_CLICK_GAP) && sticker.mRect.top > (y - STICKER_FRAME_CLICK_GAP);
        boolean nearRight = sticker.mRect.right < (x + STICKER_FRAME_CLICK_GAP) && sticker.mRect.right > (x - STICKER_FRAME_CLICK_GAP);
        boolean nearBottom = sticker.mRect.bottom < (y + STICKER_FRAME_CLICK_GAP) && sticker.mRect.bottom > (y - STICKER_FRAME_CLICK_GAP);

        // With a 50 px gap and a rectangle spanning 100..300 on both axes, a touch at (110,290) is
        // near left and bottom and returns LEFT_BOTTOM.
        if (nearLeft && nearTop)
            return STICKER_FRAME_CLICK_POSITION_LEFT_TOP;
        else if (nearLeft && nearBottom)
            return STICKER_FRAME_CLICK_POSITION_LEFT_BOTTOM;
        else if (nearRight && nearTop)
            return STICKER_FRAME_CLICK_POSITION_RIGHT_TOP;
        else if (nearRight && nearBottom)
            return STICKER_FRAME_CLICK_POSITION_RIGHT_BOTTOM;
        return STICKER_FRAME_CLICK_POSITION_UNKNOWN;
    }

    private void flipSticker(StickerInfo sticker) {
        sticker.flipHorizontal();
    }

    private void scaleSticker(StickerInfo sticker, int touchFrame, float distanceX, float distanceY)  {
        // The step size is the larger absolute delta, and the corner's rules below give it a sign
        // or zero it.
        float nDiffValue = Math.max( Math.abs( distanceX ), Math.abs( distanceY ) );

        switch (touchFrame) {
            case STICKER_FRAME_CLICK_POSITION_LEFT_BOTTOM:
                if ((distanceX > 0 && distanceY > 0) || (distanceX < 0 && distanceY < 0)) {
                    nDiffValue = 0.0f;
                } else if( distanceX > 0 && distanceY < 0 ) {
                    nDiffValue *= -1.0f;
                }
                break;
            // For RIGHT_BOTTOM, up-right or down-left moves give 0, up-left shrinks, and anything
            // else grows, including a move with a zero component such as a purely leftward drag.
            case STICKER_FRAME_CLICK_POSITION_RIGHT_BOTTOM:
                if ((distanceX > 0 && distanceY < 0) || (distanceX < 0 && distanceY > 0)) {
                    nDiffValue = 0.0f;
                } else if( distanceX < 0 && distanceY < 0 ) {
                    nDiffValue *= -1.0f;
                }
                break;
            case STICKER_FRAME_CLICK_POSITION_LEFT_TOP:
                if ((distanceX > 0 && distanceY < 0) || (distanceX < 0 && distanceY > 0)) {
                    nDiffValue = 0.0f;
                } else if( distanceX > 0 && distanceY > 0 ) {
                    nDiffValue *= -1.0f;
                }
                break;
        }

        // The target width is divided by the bitmap's own width; for width 200, bitmap 100 and a
        // delta of (4,6) this gives 206/100 = 2.06, and the clamp keeps it within 0.5 to 4.5 of
        // the bitmap size.
        float nScale = (sticker.mRect.width() + nDiffValue) / sticker.mBitmap.getWidth();
        nScale = Math.max(0.5f, Math.min(4.5f, nScale));
        // setScale resizes both axes from the bitmap dimensions, so the aspect ratio is kept
        // whichever delta drove the step.
        sticker.setScale(nScale, touchFrame);
    }

    // Maps the touch point back into the unrotated, unscaled bitmap and checks its alpha
    private boolean isTransparentTouchPoint(StickerInfo sticker, float touchX, float touchY) {
        // Moves the origin to the sticker's centre and converts to bitmap pixels; y is negated to
        // use math orientation.
        float adjX = (touchX - sticker.mRect.centerX()) / sticker.mScaleFactor;
        float adjY = -((touchY - sticker.mRect.centerY()) / sticker.mScaleFactor);

        // Adding mDegrees to the polar angle undoes the clockwise canvas rotation used when
        // drawing.
        double degrees = Math.atan2(adjY, adjX) * (180 / Math.PI);
        degrees += sticker.mDegrees;

        double distance = Math.hypot(adjX, adjY);
        double adjTouchX = Math.cos(degrees * (Math.PI / 180)) * distance;
        double adjTouchY = (Math.sin(degrees * (Math.PI / 180)) * distance) * -1;

        // Shifts the origin from the centre to the bitmap's top-left corner; width over
        // mScaleFactor equals the bitmap width because setScale and the constructor size the
        // rectangle that way.
        adjTouchX += (sticker.mRect.width() / sticker.mScaleFactor) / 2;
        adjTouchY += (sticker.mRect.height() / sticker.mScaleFactor) / 2;

        // Points that map off the bitmap are clamped to its edge pixels instead of failing in
        // getPixel.
        if (adjTouchX < 0)
            adjTouchX = 0;
        if (adjTouchY < 0)
            adjTouchY = 0;

        // A value at or above the bitmap edge is clamped to the last index.
        if (adjTouchX >= sticker.mBitmap.getWidth())
            adjTouchX = sticker.mBitmap.getWidth() - 1;
        if (adjTouchY >= sticker.mBitmap.getHeight())
            adjTouchY = sticker.mBitmap.getHeight() - 1;

        int nColor = sticker.mBitmap.getPixel((int) adjTouchX, (int) adjTouchY);

        // Only a pixel equal to Color.TRANSPARENT, all ARGB bits zero, counts; a pixel with zero
        // alpha but nonzero colour bits counts as opaque.
        return (nColor == Color.TRANSPARENT);
    }

    private void resetBackGround() {
        try {
            // Recycling under the lock keeps the draw thread from drawing a recycled bitmap;
            // afterwards frames show only white.
            synchronized (mHolder) {
                if (mBackGroundBitmap != null) {
                    mBackGroundBitmap.recycle();
                    mBackGroundBitmap = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
    }

    /**
     * Decodes at a reduced sample size chosen from the size ratio, applies the EXIF turn, and then
     * scales to the exact requested size.
     */
    private Bitmap loadBitmapFromSize(String pImagePath, int nDesiredWidth, int nDesiredHeight) {
        BitmapFactory.Options op2 = new BitmapFactory.Options();
        op2.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pImagePath, op2);

        // Integer division truncates before the value becomes a float: 3000 / 900 gives 3, not
        // 3.33.
        float nWidth = op2.outWidth / nDesiredWidth;
        float nHeight = op2.outHeight / nDesiredHeight;

        if(mRotateDegree == 90 || mRotateDegree == 270) {
            nWidth = op2.outHeight / nDesiredWidth;
            nHeight = op2.outWidth / nDesiredHeight;
        }

        // The larger ratio picks the step: a 3000x4000 photo tagged 90 degrees, requested at
        // 900x1200, gives 3 and 3, so inSampleSize is 2.
        float nScale = (nWidth > nHeight) ? nWidth : nHeight;

        if( nScale >= 8 ) {
            op2.inSampleSize = 8;
        }else if( nScale >= 6 ) {
            op2.inSampleSize = 6;
        }else if( nScale >= 4 ) {
            op2.inSampleSize = 4;
        }else if( nScale >= 2 ) {
            op2.inSampleSize = 2;
        }else {
            op2.inSampleSize = 1;
        }

        op2.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(pImagePath, op2);
        if (bitmap == null) {
            return null;
        }

        if(mRotateDegree != 0){
            bitmap = rotate(bitmap, mRotateDegree);
        }

        // The final size matches the layout params exactly, so the bitmap lines up with the view
        // from (0,0); filtering is off.
        Bitmap ret = Bitmap.createScaledBitmap( bitmap, nDesiredWidth, nDesiredHeight, false );

        for(int i=0; i<10; ++i){
            System.gc();
        }

        if(ret == null){
            Log.d("tag" , "널이여");
        }
        return ret;
    }

    public void deleteBackGround() {
        resetBackGround();
    }

    /**
     * Returns null when no background is loaded; otherwise it burns the stickers into a mutable
     * ARGB_8888 copy, saves it, asks the media scanner to index it and returns the file's absolute
     * path.
     */
    public String saveImage(String pSavePath) {
        String result = null;

        if(mBackGroundBitmap == null)
            return result;

        // Clearing the selection removes the frame from the frames drawn after the save; doSticker
        // itself never draws the frame.
        mSelectedSticker = null;

        Bitmap bmSaved = mBackGroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bmSaved);
        // Sticker rectangles are in view coordinates, which match the background pixels because
        // the background is drawn at (0,0) at view size.
        doSticker(canvas);

        File savedFile = saveBitmapASFile(bmSaved, pSavePath);
        MediaScanner.scan(getContext(), savedFile.getAbsolutePath(), null);

        bmSaved.recycle();
        System.gc();

        result = savedFile.getAbsolutePath();

        return result;
    }

    /**
     * Uses the given path when one is provided; otherwise it tries an app folder under external
     * storage, then a second fixed folder, and when neither can be created it passes the first
     * folder anyway.
     */
    private File saveBitmapASFile(Bitmap bitmap, String pSavePath) {
        File savedFile = null;
        if(pSavePath != null) {
            savedFile = ImageManager3.getInstance(getContext()).saveBitmapAsFilePath(bitmap, pSavePath);
        }else{
            File sdDir = Environment.getExternalStorageDirectory();
            File savePath = new File(sdDir, "data/" + getContext().getPackageName() + "/sticker");

            if (!savePath.exists()) {
                savePath.mkdirs();
            }

            if (savePath.exists()) {
                savedFile = ImageManager3.getInstance(getContext()).saveBitmapAsFile(bitmap, savePath.getAbsolutePath());
            } else {
                File newFilePath = new File(Environment.getExternalStorageDirectory() + "/samplestudio/sticker");

                if (!newFilePath.exists()) {
                    newFilePath.mkdirs();
                }

                if (newFilePath.exists()) {
                    savedFile = ImageManager3.getInstance(getContext()).saveBitmapAsFile(bitmap, newFilePath.getAbsolutePath());
                } else {
                    savedFile = ImageManager3.getInstance(getContext()).saveBitmapAsFile(bitmap, savePath.getAbsolutePath());
                }
            }
        }

        return savedFile;
    }

    public void addSticker( Bitmap bmp, int nPosition  ) {
        synchronized (mHolder) {
            // The rectangle starts at the origin with the bitmap size times density/3, so at
            // density 3 a 200x200 bitmap stays 200x200; doDraw moves it to its quadrant on the
            // next frame.
            mStickers.add(new StickerInfo(bmp, new RectF(0, 0, bmp.getWidth(), bmp.getHeight()), mDisplayMetrics.density / 3.f, nPosition));
        }
        System.gc();
    }

    /**
     * mRect is the sticker's unrotated box in view coordinates, mScaleFactor relates that box to
     * the bitmap size, and mDegrees is the clockwise canvas rotation around the box centre.
     */
    public static class StickerInfo {
        public Bitmap mBitmap;
        public RectF mRect;
        public float mScaleFactor;
        public float mDegrees;
        public int mPosition;

        public boolean mAppIcon;
        public boolean mResetPosition;

        public StickerInfo() {
        }

        /**
         * Leaves mResetPosition false, so the rectangle is used where given; a call with an int
         * fourth argument binds to the position overload below instead of this one.
         */
        public StickerInfo(Bitmap bitmap, RectF rect, float scaleFactor, float degrees) {
            mBitmap = bitmap;
            mRect = rect;
            mScaleFactor = scaleFactor;
            mDegrees = degrees;
            mAppIcon = true;
            mResetPosition = false;
        }

        /**
         * Only right and bottom are scaled, so the rectangle is expected to start at (0,0) as
         * addSticker creates it; placement waits for the next frame.
         */
        public StickerInfo( Bitmap bmp, RectF rect, float scaleFactor, int nPosition ){
            mBitmap = bmp;
            mRect   = rect;
            mScaleFactor = scaleFactor;

            mRect.right *= scaleFactor;
            mRect.bottom *= scaleFactor;
            mDegrees = 0.f;

            mPosition = nPosition;
            mResetPosition = true;
        }

        /**
         * Replaces the bitmap with a horizontally mirrored copy; the rectangle, scale and angle
         * are unchanged.
         */
        public void flipHorizontal() {
            if (mBitmap != null) {
                Matrix matrix = new Matrix();
                matrix.preScale(-1, 1);
                mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
            }
        }

        /**
         * Resizes from the bitmap dimensions while keeping the top-left corner fixed.
         */
        public void setScale(float scaleFactor) {
            mScaleFactor = scaleFactor;
            mRect.right = mRect.left + (mBitmap.getWidth() * scaleFactor);
            mRect.bottom = mRect.top + (mBitmap.getHeight() * scaleFactor);
        }

        /**
         * LEFT_BOTTOM keeps the right and top edges fixed, RIGHT_BOTTOM keeps the left and top
         * edges fixed, and any other code updates only the factor, leaving the rectangle as it
         * was.
         */
        public void setScale(float scaleFactor, int nStickerFrameClickPosition) {
            mScaleFactor = scaleFactor;
            switch (nStickerFrameClickPosition) {
                case STICKER_FRAME_CLICK_POSITION_LEFT_BOTTOM: {
                    mRect.left = mRect.right - (mBitmap.getWidth() * scaleFactor);
                    mRect.bottom = mRect.top + (mBitmap.getHeight() * scaleFactor);
                    break;
                }
                case STICKER_FRAME_CLICK_POSITION_RIGHT_BOTTOM: {
                    mRect.right = mRect.left + (mBitmap.getWidth() * scaleFactor);
                    mRect.bottom = mRect.top + (mBitmap.getHeight() * scaleFactor);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }


    /**
     * Turns the bitmap about its centre; createBitmap sizes the result to fit, so 90 and 270 swap
     * width and height, and the source is recycled once a new bitmap exists.
     */
    public Bitmap rotate(Bitmap src, int degree) {
        if(degree == 0 || src == null)
            return src;

        Matrix matrix = new Matrix();
        matrix.setRotate(degree, (float) src.getWidth() / 2, (float) src.getHeight() / 2);
        try {
            Bitmap converted = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            if (src != converted) {
                src.recycle();
                src = converted;
            }
            return src;
        } catch (OutOfMemoryError e) {
            return src;
        }

    }
}
