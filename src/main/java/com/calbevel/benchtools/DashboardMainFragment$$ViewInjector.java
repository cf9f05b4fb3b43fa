/*
 * Looks up each view the dashboard fragment needs by resource id and stores it in the matching
 * field of that fragment, then clears the same fields on reset. inject must run once the layout
 * holding these ids exists, before the fragment touches the fields. reset is its counterpart and
 * drops every reference inject set.
 */
package com.calbevel.benchtools;

import android.view.View;

import butterknife.ButterKnife;

public class DashboardMainFragment$$ViewInjector {
  /**
   * The finder decides how source is searched, so one method serves any source it supports.
   * Lookups run in a fixed order: the pager first, then the ten indicator images. The first
   * missing id throws IllegalStateException. At that point the fields already assigned keep their
   * views and the later fields are left as they were.
   */
  public static void inject(ButterKnife.Finder finder, final DashboardMainFragment target, Object source) {
    // One local is reused for every lookup. Each value is null-checked before the cast, so a
    // missing id surfaces as the descriptive exception rather than a NullPointerException.
    View view;
    view = finder.findById(source, R.id.viewPager);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361999' for field 'myPager' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast is unchecked at compile time. If the id belongs to a view of another class, this
    // line throws ClassCastException.
    target.myPager = (android.support.v4.view.ViewPager) view;
    view = finder.findById(source, R.id.main_page_indicator);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362017' for field 'mainView' was not found. If this view is optional add '@Optional' annotation.");
    }
    // Every indicator field is typed ImageView, so each of the ten indicator ids must resolve to
    // an ImageView or a subclass.
    target.mainView = (android.widget.ImageView) view;
    view = finder.findById(source, R.id.gc_page_indicator);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362018' for field 'gcView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.gcView = (android.widget.ImageView) view;
    view = finder.findById(source, R.id.lc_page_indicator);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362019' for field 'lcView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.lcView = (android.widget.ImageView) view;
    view = finder.findById(source, R.id.lt_page_indicator);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362020' for field 'ltView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.ltView = (android.widget.ImageView) view;
    view = finder.findById(source, R.id.mc_page_indicator);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362021' for field 'mcView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mcView = (android.widget.ImageView) view;
    view = finder.findById(source, R.id.pb_page_indicator);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362022' for field 'pbView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.pbView = (android.widget.ImageView) view;
    view = finder.findById(source, R.id.jl_page_indicator);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362023' for field 'jlView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.jlView = (android.widget.ImageView) view;
    view = finder.findById(source, R.id.pt_page_indicator);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362024' for field 'ptView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.ptView = (android.widget.ImageView) view;
    view = finder.findById(source, R.id.chat_page_indicator);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362025' for field 'chatView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.chatView = (android.widget.ImageView) view;
    view = finder.findById(source, R.id.rg_page_indicator);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362026' for field 'rgView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.rgView = (android.widget.ImageView) view;
  }

  /**
   * Sets to null the same eleven fields inject assigns, so the fragment holds no views after its
   * view hierarchy is torn down. It does no lookups and cannot throw for a non-null target.
   */
  public static void reset(DashboardMainFragment target) {
    target.myPager = null;
    target.mainView = null;
    target.gcView = null;
    target.lcView = null;
    target.ltView = null;
    target.mcView = null;
    target.pbView = null;
    target.jlView = null;
    target.ptView = null;
    target.chatView = null;
    target.rgView = null;
  }
}
