/*
 * Lets other code follow a horizontal scroll position. Each scroll change is handled by the
 * framework first, then passed to at most one listener. The view itself is passed along too, so
 * one listener can serve several views. Setting a new listener replaces the old one, and setting
 * null stops the reports.
 */
package com.lornetec.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports every scroll change to its listener.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

    public interface ScrollListener {
        void onScrollChanged(HorizontalScrollView updatedView, int l, int t, int oldl, int oldt);
    }

    private ScrollListener mScrollListener;

    /**
     * This two-argument constructor is the only one, and it is the one that layout inflation
     * calls.
     */
    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so the listener is told only after the view has done its own
        // handling.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            mScrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
