/*
 * Adapts the service's running timers to list rows, each showing the timer's name and formatted
 * time. getCount follows getRunTimers and is 0 when there is no service. getView reuses the
 * recycled row if one is given, fills it, and records it in mTimerViewMap under the timer's ID.
 */
package com.calbevel.benchtools.timer;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public final class TimerAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private TimerService mTimerService;
    private SparseArray<View> mTimerViewMap = new SparseArray<View>();

    public TimerAdapter(final Context context, TimerService timerService) {
        super();
        mInflater = LayoutInflater.from(context);
        mTimerService = timerService;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false tells ListView that some rows may be disabled, so it asks isEnabled per
        // position.
        return false;
    }

    @Override public int getCount() {
        return (mTimerService != null) ? mTimerService.getRunTimers().size() : 0;
    }

    /**
     * There are no item objects or ids here; getItem gives null and getItemId gives 0 for every
     * position.
     */
    @Override public Object getItem(final int position) {
        return null;
    }

    @Override public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Rows are inflated with no parent only when there is no recycled view to reuse.
        if (view == null) view = mInflater.inflate(R.layout.lt_list_item_popup, null);
        final LabTimer timer = mTimerService.getRunTimers().get(position);
        final TextView timerName = ButterKnife.findById(view, R.id.timer_name);
        timerName.setText(timer.getName());
        final TextView timerValue = ButterKnife.findById(view, R.id.timer_value);
        timerValue.setText(timer.formatTime());
        // The row is stored under the timer's ID, replacing any earlier view kept for that ID.
        mTimerViewMap.put(timer.getID(), view);
        return view;
    }
	
}
