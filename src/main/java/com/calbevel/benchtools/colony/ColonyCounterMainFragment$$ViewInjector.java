/*
 * Binds the fragment's cameraBtn field to the view with id button1 found under the given source,
 * and clears that field again on reset.
 */
package com.calbevel.benchtools.colony;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class ColonyCounterMainFragment$$ViewInjector
{
    @SuppressWarnings("UnusedDeclaration")
    public static void inject(final ButterKnife.Finder finder, final ColonyCounterMainFragment target, Object source) {
        View view;
        view = finder.findById(source, R.id.button1);
        // A missing view fails here at inject time instead of leaving cameraBtn null.
        if (null == view) {
            throw new IllegalStateException("Required view with id '2131361883' for field 'cameraBtn' was not found. If this view is optional add '@Optional' annotation.");
        }

        target.cameraBtn = (Button)view;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void reset(ColonyCounterMainFragment target) {
        // Drops the reference so the fragment keeps no view after reset.
        target.cameraBtn = null;
    }
}
