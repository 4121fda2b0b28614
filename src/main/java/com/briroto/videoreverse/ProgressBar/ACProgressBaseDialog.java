/*
 * Base for the progress dialogs. Both constructors give the window a transparent background, using
 * the ACPLDialog style unless another theme is passed. Subclasses can size their content from the
 * shorter side of the screen through getMinimumSideOfScreen.
 */
package com.briroto.videoreverse.ProgressBar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.briroto.videoreverse.R;

/***
 * Parent class of all dialog styles.
 *
 */
public abstract class ACProgressBaseDialog extends Dialog {


    protected ACProgressBaseDialog(Context context) {
        super(context, R.style.ACPLDialog);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }
    protected ACProgressBaseDialog(Context context, int theme) {
        super(context, theme);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }
    /**
     * Returns the smaller of the default display's width and height in pixels, e.g. 720 for a
     * 720x1280 portrait screen.
     */
    protected int getMinimumSideOfScreen(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width;
        int height;
        // Display.getSize exists from API 13; older devices use getWidth and getHeight instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }
        return Math.min(width, height);
    }
}
