/*
 * Button that dims its background while pressed. On the first touch that finds a background, it
 * replaces the background with a mutated copy, so the color filter stays on this view's drawable
 * state and does not reach other views sharing it. After the normal Button touch handling, a press
 * adds a translucent white overlay and a release or cancel removes it.
 */
package com.calbevel.benchtools;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import org.jetbrains.annotations.NotNull;

/**
 * Button widget, which automatically tints its background on touch.
 */
public class AutoButton
    extends Button
{
    /**
     * Set once the background has been swapped for its mutated copy; a view with no background at
     * touch time stays false and is checked again on the next touch.
     */
    private boolean mutated = false;

    public AutoButton( Context context )
    {
        super( context );
    }

    public AutoButton( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public AutoButton( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
    }

    @Override
    public boolean onTouchEvent( @NotNull MotionEvent event )
    {
        if ( !mutated && getBackground() != null )
        {
            // setBackground exists only from API 16, so older releases use setBackgroundDrawable
            // with the same mutated drawable.
            if ( Build.VERSION.SDK_INT >= 16 )
            {
                setBackground( getBackground().mutate() );
            } else
            {
                setBackgroundDrawable( getBackground().mutate() );
            }
            mutated = true;
        }

        // Base handling runs first and its result is returned unchanged, so click and
        // pressed-state behavior stay those of Button.
        boolean superValue = super.onTouchEvent( event );

        Drawable drawable = getBackground();
        if ( drawable != null )
        {
            if ( event.getAction() == MotionEvent.ACTION_DOWN )
            {
                // 0x88FFFFFF is white at alpha 0x88; SRC_ATOP draws it only over the drawable's
                // own opaque pixels, which lightens the button without filling its transparent
                // corners.
                drawable.setColorFilter( 0x88FFFFFF, PorterDuff.Mode.SRC_ATOP );
            } else
            {
                if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL )
                {
                    drawable.setColorFilter( null );
                }
            }
        }

        return superValue;
    }
}
