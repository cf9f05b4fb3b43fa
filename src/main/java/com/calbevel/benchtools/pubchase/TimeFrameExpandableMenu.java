/*
 * A LinearLayout holding a time-frame label and a seek bar that a header tap shows or hides.
 * setItems must be called before use. On its first call it inflates the layout into this view and
 * looks up the parts, then fills the bar from two resource arrays, labels and values, which share
 * one index. Each touch on the bar updates the label and saves the position through Options.
 * Lifting the finger starts an article search with the matching value.
 */
package com.calbevel.benchtools.pubchase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calbevel.benchtools.R;

public class TimeFrameExpandableMenu extends LinearLayout {

    private SeekBar mTimeSeekbar;
    private TextView mValueField;
    private ViewGroup mRootSection;

    public TimeFrameExpandableMenu(Context context) {
        this(context, null);
    }

    public TimeFrameExpandableMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeFrameExpandableMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.ExpandableMenu).recycle();
        }
    }

    /**
     * Build the SeekBar
     */
    private void buildSeekBar() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this as the root attaches the inflated children directly to this layout, so the
        // lookups below search inside it.
        inflater.inflate(R.layout.pb_time_expandable_menu, this);
        mRootSection = (ViewGroup) findViewById(R.id.root_section);
        mTimeSeekbar = (SeekBar) findViewById(R.id.time_seekbar);
        mValueField = (TextView) findViewById(R.id.value_field);

        // Header toggles the seek bar
        View headerView = findViewById(R.id.header_section);
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar's parent is null exactly when it has been removed, so the parent doubles
                // as the expanded flag with no separate field.
                if ( mTimeSeekbar.getParent() == null ) {
                    mRootSection.addView(mTimeSeekbar);
                } else {
                    mRootSection.removeView(mTimeSeekbar);
                }

            }
        });
        // The bar starts collapsed, and it is removed only after the lookups, because findViewById
        // no longer finds a detached view. The field keeps the reference so the header can add it
        // back.
        mRootSection.removeView(mTimeSeekbar);
    }

    /**
     * Set the values for the seek bar
     */
    public void setItems() {

        // A null bar means the layout is not inflated yet, so repeated calls refill the bar
        // without inflating a second copy.
        if (mTimeSeekbar == null)
            buildSeekBar();

        final String[] timeLabels = getResources().getStringArray(R.array.time_frame_labels);
        final int[] timeValues = getResources().getIntArray(R.array.time_frame_values);

        // The maximum is the last index, so progress runs from 0 to length minus 1 and indexes
        // both arrays. For example, four labels give a maximum of 3.
        mTimeSeekbar.setMax(timeLabels.length - 1);

        // The saved position is used directly as an array index, so it must lie between 0 and the
        // label count minus 1.
        int titlePref = Options.getTimeFrameSearch(getContext());
        mTimeSeekbar.setProgress(titlePref);
        mValueField.setText(timeLabels[titlePref]);
        mTimeSeekbar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                SeekBar seekBar = (SeekBar) v;
                // The seek bar's own handler moves the thumb first, so the label and saved
                // position reflect the thumb after this event.
                v.onTouchEvent(event);
                mValueField.setText(timeLabels[seekBar.getProgress()]);
                Options.setTimeFrameSearch(getContext(), seekBar.getProgress());
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // On down, the parent is asked not to intercept, so a scrolling container
                        // cannot take over the drag; on up the request is released.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        // The search receives the entry of the values array at the current
                        // position, not the label shown.
                        PubChaseMenu.searchArticles(timeValues[mTimeSeekbar.getProgress()], getContext());
                        break;
                }
                // Returning true consumes the event.
                return true;
            }
        });
    }


}
