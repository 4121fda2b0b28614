package com.rana.rangeseekbar;

import android.view.View;

/**
 * Stand-in for the range seek bar library's listener, which no registry here serves.
 */
public interface OnRangeChangeListener {

    void setRangeChangeListener(View view, double minPosition, double maxPosition);
}
