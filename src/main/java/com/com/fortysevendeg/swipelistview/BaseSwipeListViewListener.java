/*
 * Gives every SwipeListViewListener callback an empty body, so a subclass overrides only the
 * events it handles. Its one method with a result, onChangeSwipeMode, hands back
 * SWIPE_MODE_DEFAULT, which SwipeListView's ACTION_DOWN branch ignores, so the mode set by
 * setSwipeMode stays in force.
 */
package com.com.fortysevendeg.swipelistview;

/**
 * SwipeListViewListener with empty methods, so callers override only the events they need.
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {
    @Override
    public void onOpened(int position, boolean toRight) {
    }

    @Override
    public void onClosed(int position, boolean fromRight) {
    }

    @Override
    public void onStartOpen(int position, int action, boolean right) {
    }

    @Override
    public void onStartClose(int position, boolean right) {
    }

    @Override
    public void onClickFrontView(int position) {
    }

    @Override
    public void onClickBackView(int position) {
    }

    @Override
    public void onListChanged() {
    }

    @Override
    public void onDismiss(int[] reverseSortedPositions) {
    }

    @Override
    public void onMove(int position, float x) {
    }

    @Override
    public void onChoiceChanged(int position, boolean selected) {
    }

    @Override
    public void onChoiceStarted() {
    }

    @Override
    public void onChoiceEnded() {
    }

    @Override
    public void onFirstListItem() {
    }

    @Override
    public void onLastListItem() {
    }

    /**
     * @return SwipeListView.SWIPE_MODE_DEFAULT, so the list's own swipe mode applies
     */
    @Override
    public int onChangeSwipeMode(int position) {
        // Any other value replaces the list-wide mode for that one row's gesture.
        return SwipeListView.SWIPE_MODE_DEFAULT;
    }
}
