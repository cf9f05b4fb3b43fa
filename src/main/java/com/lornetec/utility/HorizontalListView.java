/*
 * Shows adapter items in a horizontal strip that the user drags and flings. Scrolling is held as
 * one content coordinate, mScrollPos, which layoutItems turns into children: it drops items that
 * scrolled out, asks the adapter for items that scrolled in and places them, with mFirstPosition
 * and mFirstLeft tying child 0 to the adapter. Views that leave the strip go into per-type scrap
 * lists, which obtainView hands back as convertView. Drags from trackTouch and flings stepped by
 * mFlingStep both end in scrollToPos, which clamps the position and lays the items out again.
 */
package com.lornetec.utility;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * AdapterView that lays its items out left to right and scrolls them horizontally (drag and
 * fling). Only the visible items exist as children; items that leave the view are kept for reuse
 * as convertView. Clicks are left to the item views themselves.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    /**
     * Scrap views indexed by adapter view type; recycle adds to the end of each list and
     * obtainView takes from the end.
     */
    private final List<List<View>> mRecycled = new ArrayList<List<View>>();
    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinFling;
    private final int mMaxFling;
    private VelocityTracker mVelocity;

    /** Adapter position of child 0, and its left edge in content coordinates. */
    private int mFirstPosition;
    private int mFirstLeft;
    /** Content coordinate shown at the left edge, and its largest value once known (-1 before). */
    private int mScrollPos;
    /**
     * Until the end is known, scrollToPos clamps only at 0 and a fling is bounded by
     * Integer.MAX_VALUE.
     */
    private int mMaxScroll = -1;

    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Positions no longer say which type a child has, so the children are not reused.
            removeAllViewsInLayout();
            // Item widths may have changed, so the right-hand limit is found again on the next
            // layout; mScrollPos is kept, and layoutItems clamps mFirstPosition if the count
            // shrank.
            mMaxScroll = -1;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    private final Runnable mFlingStep = new Runnable() {
        @Override
        public void run() {
            // Advances the fling by elapsed time and re-posts each frame until the scroller
            // finishes or is force-finished.
            if (mScroller.computeScrollOffset()) {
                scrollToPos(mScroller.getCurrX());
                postOnAnimation(this);
            }
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFling = configuration.getScaledMinimumFlingVelocity();
        mMaxFling = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        // Views of the old adapter are not reused.
        removeAllViewsInLayout();
        mRecycled.clear();
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void reset() {
        mScroller.forceFinished(true);
        recycleAll();
        mFirstPosition = 0;
        mFirstLeft = 0;
        mScrollPos = 0;
        mMaxScroll = -1;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a fixed height the strip takes the height of its first item.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            View child = obtainView(0);
            measureItem(child, heightMeasureSpec);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                // Example: a 48 px item with 8 px top and bottom padding gives 64; under AT_MOST
                // 50 the strip is 50 high.
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            // The measuring view was never added as a child; putting it in the scrap lets the
            // first layout reuse it.
            recycle(0, child);
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        layoutItems();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Items are measured against the strip's height, so they are rebuilt.
        recycleAll();
    }

    /** Scrolls so that content coordinate pos is at the left edge, within the content. */
    private void scrollToPos(int pos) {
        if (mAdapter == null) {
            return;
        }
        // Example: with mMaxScroll 300, pos 450 becomes 300 and -20 becomes 0; with mMaxScroll -1,
        // 450 stays 450.
        mScrollPos = Math.max(0, mMaxScroll >= 0 ? Math.min(pos, mMaxScroll) : pos);
        layoutItems();
        invalidate();
    }

    /** Drops the children that left the view, adds the ones that came in, and places them. */
    private void layoutItems() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int count = mAdapter.getCount();
        // Children that asked for layout are measured again, so their widths are current before
        // the edge arithmetic below.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isLayoutRequested()) {
                measureItem(getChildAt(i), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            }
        }
        if (mFirstPosition >= count) {
            mFirstPosition = Math.max(0, count - 1);
        }
        if (mFirstPosition == 0) {
            mFirstLeft = 0;
        }

        // Drops leading children whose right edge is at or left of mScrollPos. Example: widths of
        // 100, mFirstLeft 0 and mScrollPos 250 drop items 0 and 1, leaving mFirstLeft 200 with
        // item 2 as child 0.
        while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= mScrollPos) {
            mFirstLeft += getChildAt(0).getMeasuredWidth();
            recycle(mFirstPosition++, getChildAt(0));
            removeViewInLayout(getChildAt(0));
        }
        if (getChildCount() == 0) {
            // With no children left, an item that would start right of the left edge is moved onto
            // it, so the strip is rebuilt rightward from mFirstPosition instead of by prepending.
            mFirstLeft = Math.min(mFirstLeft, mScrollPos);
        }
        // Prepends earlier items while a gap shows at the left edge; addItem measures each before
        // its width is subtracted.
        while (mFirstPosition > 0 && mFirstLeft > mScrollPos) {
            View child = addItem(mFirstPosition - 1, 0);
            mFirstPosition--;
            mFirstLeft -= child.getMeasuredWidth();
        }

        int next = mFirstPosition;
        int x = mFirstLeft;
        for (int i = 0; i < getChildCount(); i++, next++) {
            x += getChildAt(i).getMeasuredWidth();
        }
        // Drops trailing children that start at or past the right edge, keeping one so x and next
        // stay tied to a child.
        while (getChildCount() > 1 && x - getChildAt(getChildCount() - 1).getMeasuredWidth() >= mScrollPos + width) {
            View child = getChildAt(getChildCount() - 1);
            x -= child.getMeasuredWidth();
            recycle(--next, child);
            removeViewInLayout(child);
        }
        while (x < mScrollPos + width && next < count) {
            x += addItem(next++, -1).getMeasuredWidth();
        }

        // The last item is placed, so the content's end is known. Example: content 900 wide in a
        // 400 px view gives 500; content narrower than the view gives 0.
        if (next == count) {
            mMaxScroll = Math.max(0, x - width);
            // When items shrank or a fling ran past the end just found, the fling stops and
            // scrollToPos lays out again at the limit; returning skips placing children for the
            // stale scroll.
            if (mScrollPos > mMaxScroll) {
                mScroller.forceFinished(true);
                scrollToPos(mMaxScroll);
                return;
            }
        }

        // Example: paddingLeft 10, mFirstLeft 200 and mScrollPos 250 put child 0's left at -40,
        // hiding its first 50 px.
        int childLeft = getPaddingLeft() + mFirstLeft - mScrollPos;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth();
        }
    }

    private View addItem(int position, int index) {
        View child = obtainView(position);
        // Index 0 prepends and -1 appends; no layout request is made, so no second pass is
        // scheduled during this one.
        addViewInLayout(child, index, child.getLayoutParams(), true);
        measureItem(child, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        return child;
    }

    /** Items take the width they ask for and fit the strip's height as their layout params say. */
    private void measureItem(View child, int heightMeasureSpec) {
        LayoutParams params = child.getLayoutParams();
        // An UNSPECIFIED parent width lets WRAP_CONTENT and MATCH_PARENT items choose their own
        // width while a fixed params.width is used exactly; the height spec has the vertical
        // padding taken off.
        child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
                getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height));
    }

    private View obtainView(int position) {
        int type = mAdapter.getItemViewType(position);
        View convertView = null;
        // A negative type, or one with no view waiting, gets a null convertView.
        if (type >= 0 && type < mRecycled.size() && !mRecycled.get(type).isEmpty()) {
            List<View> views = mRecycled.get(type);
            convertView = views.remove(views.size() - 1);
        }
        View child = mAdapter.getView(position, convertView, this);
        if (child.getLayoutParams() == null) {
            child.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        return child;
    }

    private void recycle(int position, View child) {
        int type = mAdapter.getItemViewType(position);
        if (type < 0) {
            return;
        }
        // Grows the list until index type exists; type 2 with no lists yet adds three.
        while (mRecycled.size() <= type) {
            mRecycled.add(new ArrayList<View>());
        }
        mRecycled.get(type).add(child);
    }

    private void recycleAll() {
        if (mAdapter != null) {
            for (int i = 0; i < getChildCount(); i++) {
                // Children past the adapter's current count are removed without being kept, since
                // their type can no longer be asked.
                if (mFirstPosition + i < mAdapter.getCount()) {
                    recycle(mFirstPosition + i, getChildAt(i));
                }
            }
        }
        removeAllViewsInLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackTouch(ev);
        // Until a drag starts, events still reach the item views, so taps work; from then on the
        // strip takes the gesture.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackTouch(ev);
        // Consuming every event keeps the rest of the gesture coming here even when no item took
        // the DOWN.
        return true;
    }

    /** A horizontal drag past the touch slop scrolls the items; lifting the finger may fling them. */
    private void trackTouch(MotionEvent ev) {
        if (mVelocity == null) {
            mVelocity = VelocityTracker.obtain();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mVelocity.clear();
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                // Touching a moving strip stops it and takes the gesture.
                mDragging = !mScroller.isFinished();
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop
                        && Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    // Stops parents from taking the gesture now that it is horizontal.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    // Example: mLastX 100 and x 97.6 give delta 2 and mLastX 98, so the 0.4 px
                    // remainder carries into the next move; a finger moving left gives a positive
                    // delta and raises mScrollPos.
                    int delta = (int) (mLastX - ev.getX());
                    scrollToPos(mScrollPos + delta);
                    mLastX -= delta;
                } else {
                    // Following the finger before the drag starts keeps the slop distance from
                    // being applied as a scroll.
                    mLastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                mVelocity.addMovement(ev);
                mVelocity.computeCurrentVelocity(1000, mMaxFling);
                float velocity = mVelocity.getXVelocity();
                if (mDragging && Math.abs(velocity) > mMinFling) {
                    // The velocity is negated because a rightward finger moves toward lower
                    // positions; with the end unknown the bound is open and the scroll is clamped
                    // once layoutItems finds it.
                    mScroller.fling(mScrollPos, 0, (int) -velocity, 0, 0,
                            mMaxScroll >= 0 ? mMaxScroll : Integer.MAX_VALUE, 0, 0);
                    postOnAnimation(mFlingStep);
                }
                mDragging = false;
                return;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return;
        }
        // DOWN and MOVE reach here; UP adds its own event before computing velocity, and CANCEL is
        // not tracked.
        mVelocity.addMovement(ev);
    }
}
