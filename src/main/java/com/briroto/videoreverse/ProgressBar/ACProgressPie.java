/*
 * Shows a dialog whose content is a square view drawing a ring with a pie sector inside it for the
 * fraction done. The builder collects the two colours, and the constructor sizes the view to a
 * quarter of the screen's shorter side. setPiePercentage stores the fraction on the view and asks
 * it to redraw.
 */
package com.briroto.videoreverse.ProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

/***
 * A ring with a filled sector inside for the share done, set by setPiePercentage. Only manual
 * update (ACProgressConstant.PIE_MANUAL_UPDATE) is drawn.
 *
 */
public class ACProgressPie extends ACProgressBaseDialog {

    public static class Builder {
        private Context m_context;
        private int m_ringColor = Color.WHITE;
        private int m_pieColor = Color.WHITE;

        public Builder(Context context) {
            m_context = context;
        }

        public Builder ringColor(int ringColor) {
            m_ringColor = ringColor;
            return this;
        }

        public Builder pieColor(int pieColor) {
            m_pieColor = pieColor;
            return this;
        }

        /**
         * The pie only changes on setPiePercentage, whatever the type.
         */
        public Builder updateType(int updateType) {
            // Ignores its argument and returns the builder so call chains keep working.
            return this;
        }

        public ACProgressPie build() {
            return new ACProgressPie(this);
        }
    }

    private PieView m_pieView;

    private ACProgressPie(Builder builder) {
        super(builder.m_context);
        // A quarter of the screen's shorter side.
        int size = getMinimumSideOfScreen(builder.m_context) / 4;
        m_pieView = new PieView(builder.m_context, builder.m_ringColor, builder.m_pieColor);
        setContentView(m_pieView, new ViewGroup.LayoutParams(size, size));
    }

    /***
     * @param percentage share done, from 0 to 1
     */
    public void setPiePercentage(float percentage) {
        // The value is not clamped; 0 draws no sector.
        m_pieView.m_percentage = percentage;
        m_pieView.invalidate();
    }

    private static class PieView extends View {
        private final Paint m_ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint m_piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float m_percentage;

        PieView(Context context, int ringColor, int pieColor) {
            super(context);
            m_ringPaint.setColor(ringColor);
            m_ringPaint.setStyle(Paint.Style.STROKE);
            m_piePaint.setColor(pieColor);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float size = Math.min(getWidth(), getHeight());
            // One twentieth of the side: at 100 px the ring is 5 px thick and inset 2.5 px so its
            // stroke stays inside the view, while the pie is inset 10 px, leaving a gap between
            // them.
            float stroke = size / 20;
            m_ringPaint.setStrokeWidth(stroke);
            canvas.drawOval(new RectF(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2), m_ringPaint);
            // Starts at 12 o'clock and sweeps clockwise 360 × fraction with the centre included,
            // so 0.25 gives a 90° quarter.
            canvas.drawArc(new RectF(stroke * 2, stroke * 2, size - stroke * 2, size - stroke * 2),
                    -90, 360 * m_percentage, true, m_piePaint);
        }
    }
}
