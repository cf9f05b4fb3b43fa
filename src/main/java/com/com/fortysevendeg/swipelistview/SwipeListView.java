package com.com.fortysevendeg.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calbevel.benchtools.R;

/**
 * ListView whose rows slide sideways. Each row holds a back view (id swipelist_backview) under a
 * front view (id swipelist_frontview, declared after the back view so it lies on top). A
 * horizontal drag moves the front view to reveal the back view; on release the row opens or
 * closes with an animation. One row is open at a time: touching another row, scrolling the open
 * row out of sight or changing the data closes it. Taps on the front and back views are reported
 * to the SwipeListViewListener.
 */
public class SwipeListView extends ListView {
    /** Returned by SwipeListViewListener.onChangeSwipeMode to keep the list's mode for a row. */
    public static final int SWIPE_MODE_DEFAULT = -1;
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_BOTH = 1;
    public static final int SWIPE_MODE_RIGHT = 2;
    public static final int SWIPE_MODE_LEFT = 3;
    /** The only swipe action: the front view slides aside and stays open. */
    public static final int SWIPE_ACTION_REVEAL = 0;

    private SwipeListViewListener mListener;
    private ListAdapter mAdapter;
    private int mSwipeMode = SWIPE_MODE_BOTH;
    private int mActionLeft = SWIPE_ACTION_REVEAL;
    private int mActionRight = SWIPE_ACTION_REVEAL;
    /** How much of the front view stays visible when the row is open to the left / right. */
    private float mOffsetLeft;
    private float mOffsetRight;
    private long mAnimationTime;
    private final int mTouchSlop;
    private final int mMinFling;
    private final int mMaxFling;

    private int mOpenPosition = INVALID_POSITION;
    private boolean mOpenRight;

    // The gesture in progress.
    private int mDownPosition = INVALID_POSITION;
    private View mFront;
    private int mMode;
    private float mDownX;
    private float mDownY;
    private float mStartX;
    private boolean mSwiping;
    private boolean mScrolling;
    private VelocityTracker mVelocity;

    private final OnClickListener mRowClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = getPositionForView(view);
            if (mListener == null || position == INVALID_POSITION) {
                return;
            }
            if (view.getId() == R.id.swipelist_frontview) {
                mListener.onClickFrontView(position);
            } else {
                mListener.onClickBackView(position);
            }
        }
    };

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Rows may have moved, so no row stays open; the re-layout scraps and resets them.
            mOpenPosition = INVALID_POSITION;
            if (mListener != null) {
                mListener.onListChanged();
            }
        }
    };

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFling = configuration.getScaledMinimumFlingVelocity();
        mMaxFling = configuration.getScaledMaximumFlingVelocity();
        mAnimationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // A row leaving the screen (or rebuilt after a data change) is shown closed when reused.
        setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                View front = view.findViewById(R.id.swipelist_frontview);
                if (front != null && front.getTranslationX() != 0) {
                    front.animate().cancel();
                    front.setTranslationX(0);
                    mOpenPosition = INVALID_POSITION;
                }
            }
        });
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        mListener = listener;
    }

    /** @param swipeMode SWIPE_MODE_NONE, SWIPE_MODE_BOTH, SWIPE_MODE_RIGHT or SWIPE_MODE_LEFT */
    public void setSwipeMode(int swipeMode) {
        mSwipeMode = swipeMode;
    }

    public void setSwipeActionLeft(int action) {
        mActionLeft = action;
    }

    public void setSwipeActionRight(int action) {
        mActionRight = action;
    }

    public void setOffsetLeft(float offsetLeft) {
        mOffsetLeft = offsetLeft;
    }

    public void setOffsetRight(float offsetRight) {
        mOffsetRight = offsetRight;
    }

    public void setAnimationTime(long animationTime) {
        mAnimationTime = animationTime;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        mOpenPosition = INVALID_POSITION;
        super.setAdapter(adapter);
    }

    /** Slides the row at position shut, if it is the open row. */
    public void closeAnimate(final int position) {
        if (position == INVALID_POSITION || position != mOpenPosition) {
            return;
        }
        final boolean fromRight = mOpenRight;
        mOpenPosition = INVALID_POSITION;
        if (mListener != null) {
            mListener.onStartClose(position, fromRight);
        }
        Runnable closed = new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onClosed(position, fromRight);
                }
            }
        };
        View front = frontViewAt(position);
        if (front != null) {
            slide(front, 0, closed);
        } else {
            closed.run();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return handleSwipe(ev) || super.onTouchEvent(ev);
    }

    /**
     * Follows a gesture from both touch paths (a DOWN may arrive twice, so it only records).
     * Returns true while a row is being swiped, so the list neither scrolls nor clicks.
     */
    private boolean handleSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mSwiping = false;
                mScrolling = false;
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
                mFront = frontViewAt(mDownPosition);
                if (mFront != null) {
                    mFront.setOnClickListener(mRowClick);
                    View back = ((View) mFront.getParent()).findViewById(R.id.swipelist_backview);
                    if (back != null) {
                        back.setOnClickListener(mRowClick);
                    }
                }
                if (mOpenPosition != mDownPosition) {
                    closeAnimate(mOpenPosition);
                }
                mMode = mSwipeMode;
                if (mListener != null && mDownPosition != INVALID_POSITION) {
                    int mode = mListener.onChangeSwipeMode(mDownPosition);
                    if (mode != SWIPE_MODE_DEFAULT) {
                        mMode = mode;
                    }
                }
                if (mVelocity == null) {
                    mVelocity = VelocityTracker.obtain();
                }
                mVelocity.clear();
                mVelocity.addMovement(ev);
                return false;

            case MotionEvent.ACTION_MOVE:
                if (mFront == null || mScrolling || mMode == SWIPE_MODE_NONE) {
                    return false;
                }
                mVelocity.addMovement(ev);
                float dx = ev.getX() - mDownX;
                if (!mSwiping) {
                    float dy = ev.getY() - mDownY;
                    if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                        mScrolling = true;
                        return false;
                    }
                    if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) < Math.abs(dy)) {
                        return false;
                    }
                    mSwiping = true;
                    mDownX = ev.getX();
                    dx = 0;
                    mFront.animate().cancel();
                    mStartX = mFront.getTranslationX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Ends the list's own tap or scroll handling of this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                float x = Math.max(minTranslation(), Math.min(maxTranslation(), mStartX + dx));
                mFront.setTranslationX(x);
                if (mListener != null) {
                    mListener.onMove(mDownPosition, x);
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mSwiping) {
                    return false;
                }
                mSwiping = false;
                mVelocity.addMovement(ev);
                mVelocity.computeCurrentVelocity(1000, mMaxFling);
                float velocityX = mVelocity.getXVelocity();
                float translation = mFront.getTranslationX();
                boolean right = translation > 0;
                float distance = right ? maxTranslation() : -minTranslation();
                boolean open;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocityX) > mMinFling
                        && Math.abs(velocityX) > Math.abs(mVelocity.getYVelocity())) {
                    // A fling away from the rest position opens the row, a fling back closes it.
                    open = translation != 0 && (velocityX > 0) == right;
                } else {
                    open = Math.abs(translation) > distance / 2;
                }
                settle(mDownPosition, mFront, open, right, distance);
                return true;
        }
        return false;
    }

    /** Animates a released row open or shut and reports the change of state. */
    private void settle(final int position, View front, boolean open, final boolean right, float distance) {
        boolean wasOpen = position == mOpenPosition;
        final boolean wasRight = mOpenRight;
        Runnable end = null;
        if (open) {
            mOpenPosition = position;
            mOpenRight = right;
            if (!wasOpen || wasRight != right) {
                if (mListener != null) {
                    mListener.onStartOpen(position, right ? mActionRight : mActionLeft, right);
                }
                end = new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onOpened(position, right);
                        }
                    }
                };
            }
        } else if (wasOpen) {
            mOpenPosition = INVALID_POSITION;
            if (mListener != null) {
                mListener.onStartClose(position, wasRight);
            }
            end = new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onClosed(position, wasRight);
                    }
                }
            };
        }
        slide(front, open ? (right ? distance : -distance) : 0, end);
    }

    private void slide(View front, float translation, Runnable end) {
        front.animate().cancel();
        ViewPropertyAnimator animator = front.animate().translationX(translation).setDuration(mAnimationTime);
        if (end != null) {
            animator.withEndAction(end);
        }
    }

    private float minTranslation() {
        boolean left = mMode == SWIPE_MODE_BOTH || mMode == SWIPE_MODE_LEFT;
        return left ? -(mFront.getWidth() - mOffsetLeft) : 0;
    }

    private float maxTranslation() {
        boolean right = mMode == SWIPE_MODE_BOTH || mMode == SWIPE_MODE_RIGHT;
        return right ? mFront.getWidth() - mOffsetRight : 0;
    }

    private View frontViewAt(int position) {
        if (position == INVALID_POSITION) {
            return null;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        return row == null ? null : row.findViewById(R.id.swipelist_frontview);
    }
}
