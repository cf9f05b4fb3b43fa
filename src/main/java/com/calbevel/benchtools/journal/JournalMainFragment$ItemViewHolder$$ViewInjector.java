/*
 * Binds the seven views of a journal experiment row into an ItemViewHolder and clears them again.
 * inject resolves each id through the Finder against the source view, checks that it is present,
 * and casts it to the field's type: TextView, ImageView or HorizontalListView. reset nulls every
 * field in the same order.
 */
package com.calbevel.benchtools.journal;

import android.view.View;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class JournalMainFragment$ItemViewHolder$$ViewInjector {
  /**
   * Lookups run one after another, and a missing view throws IllegalStateException at once, so the
   * fields bound before it keep their values. A view whose id exists but whose class differs from
   * the field's type fails with ClassCastException at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final com.calbevel.benchtools.journal.JournalMainFragment.ItemViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.jn_experiment_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361844' for field 'experimentNameView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.experimentNameView = (android.widget.TextView) view;
    view = finder.findById(source, R.id.jn_section_header_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362074' for field 'iconView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.iconView = (android.widget.ImageView) view;
    view = finder.findById(source, R.id.jn_experiment_date);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362077' for field 'dateView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.dateView = (android.widget.TextView) view;
    view = finder.findById(source, R.id.jn_experiment_description);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362075' for field 'descriptionView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.descriptionView = (android.widget.TextView) view;
    view = finder.findById(source, R.id.jn_note_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362076' for field 'noteView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.noteView = (android.widget.ImageView) view;
    view = finder.findById(source, R.id.jn_sample_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361845' for field 'sampleNameView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.sampleNameView = (android.widget.TextView) view;
    // The image strip is cast to the utility HorizontalListView, so the row layout must use that
    // class for this id.
    view = finder.findById(source, R.id.jn_images_listView);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362073' for field 'mImagesListView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mImagesListView = (com.lornetec.utility.HorizontalListView) view;
  }

  /**
   * Assigns nothing but null, so a holder that has been reset must go through inject again before
   * its views are used.
   */
  public static void reset(com.calbevel.benchtools.journal.JournalMainFragment.ItemViewHolder target) {
    target.experimentNameView = null;
    target.iconView = null;
    target.dateView = null;
    target.descriptionView = null;
    target.noteView = null;
    target.sampleNameView = null;
    target.mImagesListView = null;

  }
}
