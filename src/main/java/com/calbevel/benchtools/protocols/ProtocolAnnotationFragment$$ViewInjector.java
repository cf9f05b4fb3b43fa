/*
 * Binds the annotation screen's widgets to the fields of a ProtocolAnnotationFragment and clears
 * them again. inject takes a finder and a source (the fragment passes its inflated layout), looks
 * up seven ids one after another and casts each result to the widget type of its field. reset sets
 * the same seven fields back to null so the fragment stops holding the views. The fragment's
 * listeners read these fields, so inject has to run before any of them.
 */
package com.calbevel.benchtools.protocols;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class ProtocolAnnotationFragment$$ViewInjector {
  /**
   * Every id is required: the first lookup that returns null stops injection with an
   * IllegalStateException, so fields bound before it stay set and later ones stay untouched. A
   * view whose type differs from its field makes the cast throw ClassCastException instead.
   */
  public static void inject(ButterKnife.Finder finder, final ProtocolAnnotationFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.annotation);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362242' for field 'textView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.textView = (TextView) view;
    view = finder.findById(source, R.id.annotation_edit);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362243' for field 'editView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.editView = (EditText) view;
    view = finder.findById(source, R.id.likeCount);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362247' for field 'likeCount' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.likeCount = (TextView) view;
    view = finder.findById(source, R.id.dislikeCount);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362245' for field 'dislikeCount' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.dislikeCount = (TextView) view;
    view = finder.findById(source, R.id.progressBar);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361886' for field 'progressBar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.progressBar = (ProgressBar) view;
    view = finder.findById(source, R.id.like);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362246' for field 'likeBtn' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.likeBtn = (ImageButton) view;
    view = finder.findById(source, R.id.dislike);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362244' for field 'dislikeBtn' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.dislikeBtn = (ImageButton) view;
  }

  /**
   * Clears exactly the seven fields that inject assigns, in the same order; the views themselves
   * are left as they are.
   */
  public static void reset(ProtocolAnnotationFragment target) {
    target.textView = null;
    target.editView = null;
    target.likeCount = null;
    target.dislikeCount = null;
    target.progressBar = null;
    target.likeBtn = null;
    target.dislikeBtn = null;
  }
}
