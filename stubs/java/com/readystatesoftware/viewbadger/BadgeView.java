// Stand-in for the android-viewbadger library (com.readystatesoftware.viewbadger): only the
// members this app calls. A small round-cornered TextView shown over the top right corner of a
// target view.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    private final View mTarget;

    /** Holds a target and its badge; it takes the target's place in the target's parent. */
    private static class BadgeFrame extends FrameLayout {
        BadgeFrame(Context context) {
            super(context);
        }
    }

    public BadgeView(Context context, View target) {
        super(context);
        mTarget = target;
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(8 * density);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        int padding = (int) (4 * density);
        setPadding(padding, 0, padding, 0);
        setVisibility(View.GONE);
    }

    /** Places the badge over its target, wrapping the target the first time, and shows it. */
    public void show() {
        if (getParent() == null) {
            BadgeFrame frame;
            if (mTarget.getParent() instanceof BadgeFrame) {
                // An earlier badge wrapped this target: this badge replaces it.
                frame = (BadgeFrame) mTarget.getParent();
                frame.removeViews(1, frame.getChildCount() - 1);
            }
            else {
                ViewGroup parent = (ViewGroup) mTarget.getParent();
                int index = parent.indexOfChild(mTarget);
                ViewGroup.LayoutParams params = mTarget.getLayoutParams();
                parent.removeView(mTarget);
                frame = new BadgeFrame(getContext());
                frame.addView(mTarget, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                parent.addView(frame, index, params);
            }
            frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
