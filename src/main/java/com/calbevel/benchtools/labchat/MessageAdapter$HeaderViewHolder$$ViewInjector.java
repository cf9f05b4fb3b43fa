/*
 * Binds the view fields of MessageAdapter.HeaderViewHolder to views looked up by resource id in a
 * source object, and clears them again. inject walks twelve required ids in a fixed order through
 * the ButterKnife finder and casts each found view to its field's type. reset sets the same twelve
 * fields back to null, so the holder stops referencing the row's views.
 */
package com.calbevel.benchtools.labchat;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class MessageAdapter$HeaderViewHolder$$ViewInjector {
  /**
   * Fields are assigned one at a time in declaration order. If a later id is missing, the
   * exception leaves the earlier fields bound and the rest unchanged. Every lookup goes through
   * the finder, which searches whatever source object it is given.
   */
  public static void inject(ButterKnife.Finder finder, final MessageAdapter.HeaderViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.message_incoming);
    // A missing view is fatal rather than skipped: each of the twelve ids must exist in the
    // searched layout, or inject throws IllegalStateException naming the field.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361934' for field 'messageInField' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast trusts the layout, so a view with the right id but a different class throws
    // ClassCastException here.
    target.messageInField = (TextView) view;
    view = finder.findById(source, R.id.content_incoming);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361932' for field 'contentInView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.contentInView = (LinearLayout) view;
    view = finder.findById(source, R.id.section_message_incoming);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361933' for field 'sectionInView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.sectionInView = (LinearLayout) view;
    view = finder.findById(source, R.id.info_incoming);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361937' for field 'InfoInField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.InfoInField = (TextView) view;
    // The id constants are used exactly as the holder declares them, so they must match the
    // resource ids in the row layout as spelled.
    view = finder.findById(source, R.id.thumbnail_incomming);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361935' for field 'thumbnailInView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.thumbnailInView = (ImageView) view;
    view = finder.findById(source, R.id.tap_to_play_in);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361936' for field 'playViewIn' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.playViewIn = (ImageView) view;
    view = finder.findById(source, R.id.tap_to_play_out);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361942' for field 'playViewOut' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.playViewOut = (ImageView) view;
    view = finder.findById(source, R.id.message_outcoming);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361940' for field 'messageOutField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.messageOutField = (TextView) view;
    view = finder.findById(source, R.id.content_outcoming);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361938' for field 'contentOutView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.contentOutView = (LinearLayout) view;
    view = finder.findById(source, R.id.section_message_outcoming);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361939' for field 'sectionOutView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.sectionOutView = (LinearLayout) view;
    view = finder.findById(source, R.id.info_outgoing);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361943' for field 'InfoOutField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.InfoOutField = (TextView) view;
    view = finder.findById(source, R.id.thumbnail_outcomming);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361941' for field 'thumbnailOutView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.thumbnailOutView = (ImageView) view;
  }

  /**
   * Nulls exactly the fields inject sets. A field added to inject needs a matching line here, or
   * the holder keeps a reference to that view after reset.
   */
  public static void reset(MessageAdapter.HeaderViewHolder target) {
    target.messageInField = null;
    target.contentInView = null;
    target.sectionInView = null;
    target.InfoInField = null;
    target.thumbnailInView = null;
    target.playViewIn = null;
    target.playViewOut = null;
    target.messageOutField = null;
    target.contentOutView = null;
    target.sectionOutView = null;
    target.InfoOutField = null;
    target.thumbnailOutView = null;
  }
}
