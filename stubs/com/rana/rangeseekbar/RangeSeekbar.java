package com.rana.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the range seek bar library, which no registry here serves: two thumbs from 0 to
 * the max value that the user drags; the listener hears the range after each move.
 */
public class RangeSeekbar extends View {

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeChangeListener m_listener;
    private int m_maxValue = 100;
    private double m_minPosition = 0;
    private double m_maxPosition = 100;
    private boolean m_dragMin;

    public RangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxValue(int maxValue) {
        m_maxValue = maxValue;
        m_minPosition = 0;
        m_maxPosition = maxValue;
        invalidate();
    }

    public void setOnRangeListener(OnRangeChangeListener listener) {
        m_listener = listener;
    }

    private float toX(double value) {
        float radius = getHeight() / 2f;
        return radius + (float) (value / m_maxValue) * (getWidth() - 2 * radius);
    }

    private double toValue(float x) {
        float radius = getHeight() / 2f;
        double value = (x - radius) / (getWidth() - 2 * radius) * m_maxValue;
        return Math.max(0, Math.min(m_maxValue, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        m_paint.setStrokeWidth(y / 3);
        m_paint.setColor(Color.GRAY);
        canvas.drawLine(toX(0), y, toX(m_maxValue), y, m_paint);
        m_paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        canvas.drawLine(toX(m_minPosition), y, toX(m_maxPosition), y, m_paint);
        canvas.drawCircle(toX(m_minPosition), y, y, m_paint);
        m_paint.setColor(Color.rgb(0xFF, 0x98, 0x00));
        canvas.drawCircle(toX(m_maxPosition), y, y, m_paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double value = toValue(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_dragMin = value < m_minPosition || Math.abs(value - m_minPosition) < Math.abs(value - m_maxPosition);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (m_dragMin)
                    m_minPosition = Math.min(value, m_maxPosition);
                else
                    m_maxPosition = Math.max(value, m_minPosition);
                invalidate();
                if (m_listener != null)
                    m_listener.setRangeChangeListener(this, m_minPosition, m_maxPosition);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
