package com.calbevel.benchtools.timer;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.timer.event.TimerDialogState;
import com.calbevel.benchtools.timer.event.TimerSelected;
import com.calbevel.benchtools.timer.event.TimerServiceReady;
import com.calbevel.benchtools.timer.event.TimerStateChanged;
import com.calbevel.benchtools.timer.event.TimerStepped;

/**
 * Dialog listing the timers once a timer has completed
 */
public class TimerDialog extends DialogFragment {
    @InjectView(R.id.cancel_alarms)
    Button cancelAlarms;
    private TimerAdapter adapter;
    private TimerService timerService;

    /**
     * On view created
     *
     * @param inflater           Inflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lt_popup_dialog, container, false);
        ButterKnife.inject(this, view);
        // Tapping outside the dialog closes it through onDismiss.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setTitle(getString(R.string.timer_is_completed));
        return view;
    }

    /**
     * On destroy view method
     */
    @Override
    public void onDestroyView() {
        // Clearing the dismiss listener before super.onDestroyView keeps the dialog closing during
        // view teardown from reaching onDismiss, so no TimerDialogState(false) is posted then.
        if (getDialog() != null) {
            getDialog().setOnDismissListener(null);
        }

        super.onDestroyView();
        Log.d(getClass().getName(), "onDestroyView");
    }

    /**
     * OnPause method
     */
    @Override
    public void onPause() {
        super.onPause();
        // Registration is bounded by pause and resume, so bus events that arrive while paused are
        // not delivered.
        MainBus.bus.unregister(this);
    }

    /**
     * OnResume method
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().setTitle(R.string.lab_timer);
        // Otto calls the service's producers on registration, so onTimerServiceReady runs here on
        // every resume while the view already exists.
        MainBus.bus.register(this);
    }

    /**
     * Needs to be called when timer was selected
     *
     * @param event TimerSelected
     */
    @Subscribe
    public void onTimerSelected(TimerSelected event) {
        // A TimerSelected can arrive before the service is ready; until then there is no adapter
        // to refresh.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs to be called when timer service is ready
     *
     * @param event TimerServiceReady
     */
    @Subscribe
    public void onTimerServiceReady(TimerServiceReady event) {
        // Runs on every resume and replaces the adapter and the click listener each time.
        adapter = new TimerAdapter(getActivity(), event.timerService);
        timerService = event.timerService;
        ListView timerList = (ListView) getView().findViewById(R.id.timer_list);
        timerList.setAdapter(adapter);
        timerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row position i indexes the list of timers that went off, which the adapter shows.
                MainBus.bus.post(new TimerSelected(timerService.getRunTimers().get(i)));
                MainBus.bus.post(new TimerDialogState(false));
                LabTimerMainFragment mainFragment = new LabTimerMainFragment();
                FragmentManager fManager = getFragmentManager();
                FragmentTransaction ft = fManager.beginTransaction();
                ft.replace(R.id.content_frame, mainFragment);
                ft.addToBackStack(null);
                ft.commit();
                // The notification tag is the timer name, so this removes that timer's
                // notification.
                AlarmBroadcastReceiver.cancelNotificationWithTag(getActivity(), timerService.getRunTimers().get(i).getName());
                getDialog().dismiss();
            }
        });
    }

    /**
     * Needs to be called when timer was stepped
     *
     * @param event TimerStepped
     */
    @Subscribe
    public void onTimerStepped(TimerStepped event) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Needs to be called when timer state was changed
     */
    @Subscribe
    public void onTimerStateChanged(TimerStateChanged event) {
    }

    /**
     * Cancel all notifications
     */
    @OnClick(R.id.cancel_alarms)
    public void setCancelAlarms() {
        // timerService is set only by onTimerServiceReady, so a click needs that event first.
        this.getDialog().dismiss();
        timerService.clearTimers();
        MainBus.bus.post(new TimerDialogState(false));
    }

    /**
     * Dismiss dialog method
     *
     * @param dialog DialogInterface
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        dialog.dismiss();
        // Tells TimerService that the dialog is no longer shown.
        MainBus.bus.post(new TimerDialogState(false));
    }
}
