/*
 * Binds the view with the article_webview id to the target's mWebView and throws
 * IllegalStateException when it is absent, while reset sets the field back to null.
 */
package com.calbevel.benchtools.pubchase;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class ArticleWebViewFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calbevel.benchtools.pubchase.ArticleWebViewFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.article_webview);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361828' for field 'mWebView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mWebView = (WebView) view;
  }

  public static void reset(com.calbevel.benchtools.pubchase.ArticleWebViewFragment target) {
    target.mWebView = null;
  }
}
