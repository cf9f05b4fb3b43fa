package com.com.fortysevendeg.swipelistview;

/**
 * Listener to get notified when swipe events occurred
 */
public interface SwipeListViewListener {

    /**
     * Called when open animation finishes
     * @param position Position of the item
     * @param toRight If swiped to right
     */
    void onOpened(int position, boolean toRight);

    /**
     * Called when close animation finishes
     * @param position Position of the item
     * @param fromRight If swiped from right
     */
    void onClosed(int position, boolean fromRight);

    /**
     * Called when open animation starts
     * @param position Position of the item
     */
    void onStartOpen(int position, int action, boolean right);

    /**
     * Called when close animation starts
     * @param position Position of the item
     */
    void onStartClose(int position, boolean right);

    /**
     * Called when the user clicks on a visible row
     * @param position position The position of the item clicked
     */
    void onClickFrontView(int position);

    /**
     * Called when the user clicks on the back view of a row
     * @param position position The position of the item clicked
     */
    void onClickBackView(int position);

    /**
     * Called when the list changed
     */
    void onListChanged();

    /**
     * Called when dismiss animation finishes
     * @param reverseSortedPositions All dismissed positions
     */
    void onDismiss(int[] reverseSortedPositions);

    /**
     * Called when swiped a row
     * @param position of the item movement
     * @param x value of x in move
     */
    void onMove(int position, float x);

    /**
     * Called when the list is choice mode and selected a item
     */
    void onChoiceChanged(int position, boolean selected);

    /**
     * Called when choice mode starts
     */
    void onChoiceStarted();

    /**
     * Called when there are not more items in choice mode. For example,
     * a item was selected and unselected
     */
    void onChoiceEnded();

    void onFirstListItem();

    void onLastListItem();

    int onChangeSwipeMode(int position);
}
