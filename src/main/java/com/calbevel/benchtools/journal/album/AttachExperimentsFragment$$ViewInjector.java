/*
 * Fills the listView field of AttachExperimentsFragment from a view hierarchy and clears it again.
 * inject stops with an IllegalStateException when the view is absent, and reset drops the
 * reference.
 */
package com.calbevel.benchtools.journal.album;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

public class AttachExperimentsFragment$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final AttachExperimentsFragment target, Object source)
    {
        View view;
        view = finder.findById(source, 16908298);
        if (view == null)
        {
            throw new IllegalStateException("Required view with id '16908298' for field 'listView' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The cast throws ClassCastException if the view found is not a ListView.
        target.listView = (ListView) view;
    }

    public static void reset(AttachExperimentsFragment target)
    {
        target.listView = null;
    }
}
