/*
 * Binds the annotation input of a ProtocolNewAnnotation from a view tree and clears it again.
 * inject must run before annotationText is read, and reset drops the reference.
 */
package com.calbevel.benchtools.protocols;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class ProtocolNewAnnotation$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ProtocolNewAnnotation target, Object source) {
    View view;
    view = finder.findById(source, R.id.annotationInput);
    // A missing view is treated as an error and throws, so annotationText is never left null after
    // inject.
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
        + "2131362270" + "' for field 'annotationText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.annotationText = (EditText) view;
  }

  public static void reset(ProtocolNewAnnotation target) {
    target.annotationText = null;
  }
}
