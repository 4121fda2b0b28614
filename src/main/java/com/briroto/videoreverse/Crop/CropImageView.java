/*
 * Draws a bitmap scaled to fit and centred in the view, with a white frame and four corner dots
 * over it, and lets one-finger drags resize or move that frame. initialize sets the bitmap and
 * resets the frame to cover it. onDraw and findTouch both map the frame from bitmap pixels to view
 * pixels through toView and getScale. ACTION_DOWN records the start point, a copy of the frame and
 * the handle hit. Each later move or up rebuilds the frame from that copy plus the whole drag
 * converted to bitmap pixels, clamped to the bitmap.
 */
package com.briroto.videoreverse.Crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a frame fitted in the view with a crop frame over it. Dragging a corner resizes the crop
 * frame and dragging inside moves it; it always stays within the image. The crop rect is kept in
 * the bitmap's pixels.
 */
public class CropImageView extends View {

    /**
     * initialize takes one but reads nothing from it.
     */
    public static class CropParam {
    }

    // Corners 0..3 are left-top, right-top, right-bottom, left-bottom.
    static final int    TOUCH_NONE = -1;
    static final int    TOUCH_MOVE = 4;
    /**
     * In view pixels: a touch within this distance of a corner on both axes grabs that corner,
     * while the drawn dots have half this radius.
     */
    static final float  HANDLE_RADIUS = 24;
    /**
     * Smallest width or height, in bitmap pixels, that a corner drag can leave.
     */
    static final int    MIN_SIZE = 2;

    Bitmap  m_bitmap;
    Rect    m_cropRect = new Rect();
    Rect    m_startRect = new Rect();
    /**
     * Handle chosen at ACTION_DOWN; TOUCH_NONE makes the rest of the gesture change nothing.
     */
    int     m_nTouch = TOUCH_NONE;
    float   m_fStartX;
    float   m_fStartY;
    Paint   m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The crop frame starts on the whole image; a null bitmap shows nothing and crops nothing.
     */
    public void initialize(Bitmap bitmap, CropParam param) {
        m_bitmap = bitmap;
        if (bitmap == null)
            m_cropRect.setEmpty();
        else
            m_cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    public Rect getCropRect() {
        return new Rect(m_cropRect);
    }

    float getScale() {
        // Fit-inside scale, so it needs a bitmap; a 400×300 view and a 200×150 bitmap give min(2,
        // 2) = 2.
        return Math.min((float)getWidth() / m_bitmap.getWidth(), (float)getHeight() / m_bitmap.getHeight());
    }

    // From bitmap pixels to view pixels, the bitmap fitted and centred.
    RectF toView(Rect rect) {
        float fScale = getScale();
        float fLeft = (getWidth() - m_bitmap.getWidth() * fScale) / 2;
        float fTop = (getHeight() - m_bitmap.getHeight() * fScale) / 2;
        return new RectF(fLeft + rect.left * fScale, fTop + rect.top * fScale,
                fLeft + rect.right * fScale, fTop + rect.bottom * fScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (m_bitmap == null) return;
        canvas.drawBitmap(m_bitmap, null, toView(new Rect(0, 0, m_bitmap.getWidth(), m_bitmap.getHeight())), null);

        RectF crop = toView(m_cropRect);
        m_paint.setColor(Color.WHITE);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeWidth(3);
        canvas.drawRect(crop, m_paint);
        m_paint.setStyle(Paint.Style.FILL);
        float[][] corners = getCorners(crop);
        for (int i = 0; i < 4; i++)
            canvas.drawCircle(corners[0][i], corners[1][i], HANDLE_RADIUS / 2, m_paint);
    }

    // The corners' x and y, in the order of their touch codes.
    static float[][] getCorners(RectF crop) {
        return new float[][] { { crop.left, crop.right, crop.right, crop.left }, { crop.top, crop.top, crop.bottom, crop.bottom } };
    }

    /**
     * Corners are tried in code order before the interior, so a touch near a corner resizes
     * instead of moving.
     */
    int findTouch(float x, float y) {
        RectF crop = toView(m_cropRect);
        float[][] corners = getCorners(crop);
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - corners[0][i]) <= HANDLE_RADIUS && Math.abs(y - corners[1][i]) <= HANDLE_RADIUS)
                return i;
        }
        return crop.contains(x, y) ? TOUCH_MOVE : TOUCH_NONE;
    }

    static int clamp(int nValue, int nMin, int nMax) {
        // If the bounds cross, the outer max makes nMin win.
        return Math.max(nMin, Math.min(nMax, nValue));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (m_bitmap == null) return false;

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            m_fStartX = event.getX();
            m_fStartY = event.getY();
            m_startRect.set(m_cropRect);
            m_nTouch = findTouch(m_fStartX, m_fStartY);
            // Returning false on a miss leaves the rest of the gesture undelivered to this view.
            return m_nTouch != TOUCH_NONE;
        }
        if (m_nTouch == TOUCH_NONE || (event.getActionMasked() != MotionEvent.ACTION_MOVE && event.getActionMasked() != MotionEvent.ACTION_UP))
            return true;

        // The whole drag is measured from where it started, in bitmap pixels.
        int nWidth = m_bitmap.getWidth();
        int nHeight = m_bitmap.getHeight();
        // At scale 2, a drag from (400,300) to (300,200) gives dx = dy = -50 bitmap pixels.
        int dx = Math.round((event.getX() - m_fStartX) / getScale());
        int dy = Math.round((event.getY() - m_fStartY) / getScale());
        Rect rect = m_startRect;
        if (m_nTouch == TOUCH_MOVE) {
            m_cropRect.set(rect);
            // The offset is clamped so no edge leaves the bitmap: frame (0,0,150,100) in a 200×150
            // bitmap dragged by 150 on each axis moves only 50, giving (50,50,200,150).
            m_cropRect.offset(clamp(dx, -rect.left, nWidth - rect.right), clamp(dy, -rect.top, nHeight - rect.bottom));
        } else {
            int nLeft = rect.left, nTop = rect.top, nRight = rect.right, nBottom = rect.bottom;
            // Codes 0 and 3 are the left corners; 1 and 2 move the right edge instead.
            if (m_nTouch == 0 || m_nTouch == 3)
                nLeft = clamp(nLeft + dx, 0, nRight - MIN_SIZE);
            else
                nRight = clamp(nRight + dx, nLeft + MIN_SIZE, nWidth);
            if (m_nTouch == 0 || m_nTouch == 1)
                nTop = clamp(nTop + dy, 0, nBottom - MIN_SIZE);
            else
                nBottom = clamp(nBottom + dy, nTop + MIN_SIZE, nHeight);
            m_cropRect.set(nLeft, nTop, nRight, nBottom);
        }
        invalidate();
        return true;
    }
}
