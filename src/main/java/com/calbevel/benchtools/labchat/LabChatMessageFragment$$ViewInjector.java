/*
 * Binds twelve view fields of LabChatMessageFragment to views found under a source object, and
 * clears them again. inject looks up each id through the given ButterKnife Finder in a fixed
 * order, casts the view to the field's type and stores it on the target. A missing view stops the
 * binding at once with IllegalStateException, so fields bound earlier stay set and later ones stay
 * untouched. reset sets the same twelve fields back to null.
 */
package com.calbevel.benchtools.labchat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lornetec.utility.RoundedImageView;
import com.calbevel.benchtools.AutoButton;
import com.calbevel.benchtools.R;

public class LabChatMessageFragment$$ViewInjector {
  /**
   * The fragment passes its freshly inflated root view as source, and the Finder searches that
   * object. One local variable is reused for every lookup. A view that exists but has a different
   * class than its field makes the cast throw ClassCastException rather than
   * IllegalStateException.
   */
  public static void inject(ButterKnife.Finder finder, final LabChatMessageFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.send_message);
    // Every binding here is required. A null lookup throws right away, naming the field and the
    // numeric id it was searched under.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361922' for field 'mSendButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSendButton = (AutoButton) view;

    view = finder.findById(source, R.id.message_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361924' for field 'mMessageField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mMessageField = (EditText) view;

    view = finder.findById(source, R.id.add_image_attachment);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361923' for field 'mImageAttachment' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mImageAttachment = (ImageView) view;

    view = finder.findById(source, R.id.section_img_attachment);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361925' for field 'sectionImgAttachment' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.sectionImgAttachment = (ViewGroup) view;

    view = finder.findById(source, R.id.close_section);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361929' for field 'closeSectionView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.closeSectionView = (ImageView) view;

    view = finder.findById(source, R.id.image_attachment);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361926' for field 'imageView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.imageView = (RoundedImageView) view;

    view = finder.findById(source, R.id.progress_bar);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361892' for field 'mProgressBar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mProgressBar = (ProgressBar) view;

    view = finder.findById(source, R.id.image_replay);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361928' for field 'mReplayUploadView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mReplayUploadView = (TextView) view;

    view = finder.findById(source, R.id.tap_to_play);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361927' for field 'playView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.playView = (ImageView) view;

    // This is the only lookup that uses the platform id android.R.id.list instead of an app id, so
    // the layout's list must carry that id.
    view = finder.findById(source, android.R.id.list);
    if (view == null) {
      throw new IllegalStateException("Required view with id '16908298' for field 'listView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.listView = (ListView) view;

    view = finder.findById(source, R.id.section_typing);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361930' for field 'sectionTyping' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.sectionTyping = (ViewGroup) view;

    view = finder.findById(source, R.id.user_typing);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361931' for field 'userTypingField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.userTypingField = (TextView) view;
  }

  /**
   * Only the references held by the target are cleared. The views themselves and their listeners
   * are left as they are. Any use of these fields after this call, and before another inject,
   * throws NullPointerException.
   */
  public static void reset(LabChatMessageFragment target) {
    target.mSendButton = null;
    target.mMessageField = null;
    target.mImageAttachment = null;
    target.sectionImgAttachment = null;
    target.closeSectionView = null;
    target.imageView = null;
    target.mProgressBar = null;
    target.mReplayUploadView = null;
    target.playView = null;
    target.listView = null;
    target.sectionTyping = null;
    target.userTypingField = null;
  }
}
