package com.lornetec.utility;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class VersionHelper {
    private VersionHelper() {
    }

    /**
     * Sets the view's background with the call its API level offers.
     */
    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
