/*
 * ImageButton that tints its image, not its background, while pressed. The same translucent white
 * overlay is applied on press and cleared on release or cancel, after super.onTouchEvent has run,
 * and the base result is returned unchanged.
 */
package com.calbevel.benchtools;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import org.jetbrains.annotations.NotNull;

/**
 * Image button widget, which automatically tints its image on touch.
 */
public class AutoImageButton
    extends ImageButton
{
    public AutoImageButton( Context context )
    {
        super( context );
    }

    public AutoImageButton( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public AutoImageButton( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
    }

    @Override
    public boolean onTouchEvent( @NotNull MotionEvent event )
    {
        boolean superValue = super.onTouchEvent( event );

        // Only ACTION_DOWN sets the filter and only ACTION_UP or ACTION_CANCEL clears it;
        // ACTION_MOVE and any other action leave the current filter in place.
        if ( event.getAction() == MotionEvent.ACTION_DOWN )
        {
            setColorFilter( 0x88FFFFFF, PorterDuff.Mode.SRC_ATOP );
        } else
        {
            if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL )
            {
                setColorFilter( null );
            }
        }

        return superValue;
    }
}
