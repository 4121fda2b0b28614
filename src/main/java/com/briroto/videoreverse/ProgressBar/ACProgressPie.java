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
        private Context mContext;
        private int mRingColor = Color.WHITE;
        private int mPieColor = Color.WHITE;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder ringColor(int ringColor) {
            mRingColor = ringColor;
            return this;
        }

        public Builder pieColor(int pieColor) {
            mPieColor = pieColor;
            return this;
        }

        /**
         * The pie only changes on setPiePercentage, whatever the type.
         */
        public Builder updateType(int updateType) {
            return this;
        }

        public ACProgressPie build() {
            return new ACProgressPie(this);
        }
    }

    private PieView mPieView;

    private ACProgressPie(Builder builder) {
        super(builder.mContext);
        // A quarter of the screen's shorter side.
        int size = getMinimumSideOfScreen(builder.mContext) / 4;
        mPieView = new PieView(builder.mContext, builder.mRingColor, builder.mPieColor);
        setContentView(mPieView, new ViewGroup.LayoutParams(size, size));
    }

    /***
     * @param percentage share done, from 0 to 1
     */
    public void setPiePercentage(float percentage) {
        mPieView.mPercentage = percentage;
        mPieView.invalidate();
    }

    private static class PieView extends View {
        private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mPiePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float mPercentage;

        PieView(Context context, int ringColor, int pieColor) {
            super(context);
            mRingPaint.setColor(ringColor);
            mRingPaint.setStyle(Paint.Style.STROKE);
            mPiePaint.setColor(pieColor);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float size = Math.min(getWidth(), getHeight());
            float stroke = size / 20;
            mRingPaint.setStrokeWidth(stroke);
            canvas.drawOval(new RectF(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2), mRingPaint);
            canvas.drawArc(new RectF(stroke * 2, stroke * 2, size - stroke * 2, size - stroke * 2),
                    -90, 360 * mPercentage, true, mPiePaint);
        }
    }
}
