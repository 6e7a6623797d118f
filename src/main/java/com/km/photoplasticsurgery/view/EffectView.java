/*
 * Shows a picked photo scaled to fit and centered, lets a tap pick a square area on it, and builds
 * preview bitmaps where that area is replaced by a deformed, edge-faded copy. setPickedBitmap has
 * to run once the view has a size, because it scales to getWidth and getHeight and fixes
 * mDestRect. onTouchEvent then turns a tap into bitmap coordinates in mEffectAreaRect and notifies
 * the listener. The preview methods read both rects and the shared AppUtils.mBmpImage buffer.
 */
package com.km.photoplasticsurgery.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.photoplasticsurgery.listener.OnCroppedBitmap;
import com.km.photoplasticsurgery.utils.AppUtils;
import com.km.photoplasticsurgery.utils.BitmapEffectUtil;
import com.km.photoplasticsurgery.utils.DeformationEffects;
import com.km.photoplasticsurgery.utils.ScalingUtilities;

public class EffectView extends View {

    private Paint paint;

    /**
     * Touched effect area (relative to the bitmap) and the bitmap's area on the view
     */
    private Rect mEffectAreaRect, mDestRect;

    /**
     * Bitmap place on Canvas
     */
    private Bitmap mOriginalBitmap;

    /**
     * Half the side length of the touched area
     */
    private int touchedAreaSize = 100;

    /**
     * View coordinates of the most recent ACTION_DOWN.
     */
    private float startPointX, startPointY;


    public EffectView(Context ct) {
        super(ct);
        init(ct);
    }

    public EffectView(Context ct, AttributeSet attrs) {
        super(ct, attrs);
        init(ct);
    }

    public EffectView(Context ct, AttributeSet attrs, int defStyle) {
        super(ct, attrs, defStyle);
        init(ct);
    }


    @SuppressLint("NewApi")
    private void init(Context ct) {
        paint = new Paint();
        paint.setColor(Color.RED);
    }

    public Bitmap getBitmap() {

        return mOriginalBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mOriginalBitmap != null) {
            // Uses the same centered offsets as mDestRect, so the drawn bitmap lines up with the
            // area that touches are tested against.
            canvas.drawBitmap(mOriginalBitmap, ((getWidth() / 2) - mOriginalBitmap.getWidth() / 2), ((getHeight() / 2) - mOriginalBitmap.getHeight() / 2), null);
        }

        super.onDraw(canvas);
    }


    /* Callback invoked when an effect area has been picked on the bitmap.
            */
    private OnCroppedBitmap mOnCroppedBitmap;

    /**
     * Scales the bitmap to fit the view and centers it on the canvas
     *
     * @param bitmap bitmap to show in the view
     */

    public void setPickedBitmap(Bitmap bitmap) {
        // With a 1080x1920 view and a 4:3 landscape photo, FIT gives 1080x810, and mDestRect
        // becomes (0, 555, 1080, 1365).
        mOriginalBitmap = ScalingUtilities.createScaledBitmap(bitmap, getWidth(), getHeight(), ScalingUtilities.ScalingLogic.FIT);
        mDestRect = new Rect(((getWidth() / 2) - mOriginalBitmap.getWidth() / 2), ((getHeight() / 2) - mOriginalBitmap.getHeight() / 2), (getWidth() / 2) + mOriginalBitmap.getWidth() / 2, ((getHeight() / 2) + mOriginalBitmap.getHeight() / 2));
        invalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN does anything; returning true below consumes the whole gesture, so
        // later events also come here and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                startPointX = event.getX();
                startPointY = event.getY();
                // Taps outside the drawn bitmap, or before any bitmap is set, leave the previous
                // area unchanged.
                if (mDestRect != null && mDestRect.contains((int) startPointX, (int) startPointY)) {
                    mEffectAreaRect = new Rect((int) startPointX - touchedAreaSize, (int) startPointY - touchedAreaSize, (int) startPointX + touchedAreaSize, (int) startPointY + touchedAreaSize);
                    // Shifts from view to bitmap coordinates. With the rect above, a tap at (50,
                    // 600) gives (-50, 500, 150, 700), which becomes (-50, -55, 150, 145).
                    mEffectAreaRect.offset(-mDestRect.left, -mDestRect.top);
                    // Clamps to the bitmap bounds, so the example becomes (0, 0, 150, 145); near
                    // edges the area can be smaller than 2 * touchedAreaSize and not square.
                    mEffectAreaRect.set(mEffectAreaRect.left < 0 ? 0 : mEffectAreaRect.left, mEffectAreaRect.top < 0 ? 0 : mEffectAreaRect.top, mEffectAreaRect.right > mDestRect.width() ? mDestRect.width() : mEffectAreaRect.right, mEffectAreaRect.bottom > mDestRect.height() ? mDestRect.height() : mEffectAreaRect.bottom);
                    if (mOnCroppedBitmap != null) {
                        mOnCroppedBitmap.onGetCroppedBitmap();
                    }

                    invalidate();
                }

                break;
            default:
                break;
        }
        return true;
    }

    public void onDestroy() {
        if (mOriginalBitmap != null && !mOriginalBitmap.isRecycled()) {
            // Setting the field to null makes onDraw skip drawing and makes getBitmap return null
            // afterwards.
            mOriginalBitmap.recycle();
            mOriginalBitmap = null;
        }
    }

    public void setListener(Context context) {
        // The context must implement OnCroppedBitmap, or the cast throws ClassCastException.
        this.mOnCroppedBitmap = (OnCroppedBitmap) context;
    }


    public Bitmap getPreviewWrapEffectBitmap(int angle) {
        // The output matches the displayed bitmap's size, and the original is drawn at (0, 0), so
        // mEffectAreaRect's bitmap coordinates apply directly to this canvas.
        Bitmap bitmap = Bitmap.createBitmap(mDestRect.width(), mDestRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(mOriginalBitmap, 0, 0, null);

        // Crop the touched area into the shared image buffer
        if (mEffectAreaRect.left >= 0 && mEffectAreaRect.top >= 0 && mEffectAreaRect.width() > 0 && mEffectAreaRect.height() > 0) {
            AppUtils.mBmpImage = Bitmap.createBitmap(mOriginalBitmap, mEffectAreaRect.left, mEffectAreaRect.top, mEffectAreaRect.width(), mEffectAreaRect.height());
        }

        // The deformation call takes no bitmap argument, and its result replaces the cropped area
        // held in the shared buffer.
        AppUtils.mBmpImage = DeformationEffects.getTimeWarp(angle);

        AppUtils.mBmpImage = BitmapEffectUtil.getGradualyTransparentEdgesBitmap(AppUtils.mBmpImage);

        // A null source rect stretches the whole effect bitmap into the touched area, so it covers
        // exactly the region that was cropped.
        canvas.drawBitmap(AppUtils.mBmpImage, null, mEffectAreaRect, null);

        return bitmap;

    }

    public Bitmap getPreviewSphereEffectBitmap(float factor) {
        Bitmap bitmap = Bitmap.createBitmap(mDestRect.width(), mDestRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(mOriginalBitmap, 0, 0, null);

        // Crop the touched area into the shared image buffer
        if (mEffectAreaRect.left >= 0 && mEffectAreaRect.top >= 0 && mEffectAreaRect.width() > 0 && mEffectAreaRect.height() > 0) {
            AppUtils.mBmpImage = Bitmap.createBitmap(mOriginalBitmap, mEffectAreaRect.left, mEffectAreaRect.top, mEffectAreaRect.width(), mEffectAreaRect.height());
        }

        // Same flow as the warp preview, with the sphere deformation driven by factor instead of
        // an angle.
        AppUtils.mBmpImage = DeformationEffects.getSphereEffect(factor);
        AppUtils.mBmpImage = BitmapEffectUtil.getGradualyTransparentEdgesBitmap(AppUtils.mBmpImage);
        canvas.drawBitmap(AppUtils.mBmpImage, null, mEffectAreaRect, null);
        return bitmap;
    }
}
