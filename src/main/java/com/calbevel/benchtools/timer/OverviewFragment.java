/*
 * Lists the timers of TimerService and opens the timer screen for a tapped one. The fragment is
 * registered on MainBus from onResume to onPause. When TimerServiceReady arrives, it builds a
 * TimerListAdapter over the service and wires the list's clicks. A click posts TimerSelected for
 * the timer at that position, then replaces the content frame with a new LabTimerMainFragment on
 * the back stack. Step and state events redraw just the affected timer's row through the adapter.
 */
package com.calbevel.benchtools.timer;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.otto.Subscribe;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.timer.event.TimerSelected;
import com.calbevel.benchtools.timer.event.TimerServiceReady;
import com.calbevel.benchtools.timer.event.TimerStateChanged;
import com.calbevel.benchtools.timer.event.TimerStepped;

public final class OverviewFragment extends Fragment {

    private TimerListAdapter adapter;
    private TimerService timerService;
	
    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.lt_overview_fragment, container, false /* attachToRoot */);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        MainBus.bus.unregister(this);
    }

    @Override public void onResume() {
        super.onResume();
        getActivity().getActionBar().setTitle(R.string.lab_timer);
        MainBus.bus.register(this);
    }

    @Subscribe
    public void onTimerSelected(final TimerSelected event) {
        // The adapter is null until TimerServiceReady arrives, so selections before that are
        // ignored.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onTimerServiceReady(final TimerServiceReady event) {
        // A new adapter is built on each TimerServiceReady event, replacing any earlier one on the
        // list.
        adapter = new TimerListAdapter(getActivity(), event.timerService);
        timerService = event.timerService;

        final ListView timerList = (ListView) getView().findViewById(R.id.timer_list);
        timerList.setAdapter(adapter);
        timerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The clicked position indexes the service's full timer list.
                MainBus.bus.post(new TimerSelected(timerService.getTimers().get(position)));
                final LabTimerMainFragment mainFragment = new LabTimerMainFragment();
                final FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, mainFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
    }

    @Subscribe
    public void onTimerStepped(final TimerStepped event) {
        // Only the stepped timer's row is redrawn, not the whole list.
        adapter.updateViewForTimer(event.timer);
    }

    @Subscribe
    public void onTimerStateChanged(final TimerStateChanged event) {
        adapter.updateViewForTimer(event.timer);
    }
}
