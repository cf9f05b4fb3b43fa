/*
 * Lists, adds, toggles and deletes the alarms of the timer the timer service has selected. The
 * fragment has no timer until a TimerServiceReady event arrives on MainBus. It only receives
 * events between onResume and onPause, and that event sets both timer and alarmAdapter, which
 * every later action depends on. Adding starts from the options menu: a dialog collects a minute
 * value from 1 to 60 and a repeat flag, then addNewAlarm saves the row, writes and refreshes the
 * timer, and rebuilds the list. Deleting from the context menu and flipping a row's switch also
 * write through the ORMLite DAOs. Adding and toggling post TimerAlarmsChanged so other listeners
 * can react.
 */
package com.calbevel.benchtools.timer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.lornetec.utility.Functions;
import com.squareup.otto.Subscribe;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.timer.event.TimerAlarmsChanged;
import com.calbevel.benchtools.timer.event.TimerServiceReady;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class AlarmFragment extends Fragment {
    private LabTimer timer;
    private AlarmListAdapter alarmAdapter;

    public AlarmFragment() {}

    /**
     * Reads the minute value straight from the picker. This is called from the dialog's OK button
     * with the picker still attached to the dialog view.
     */
    private void addNewAlarm(NumberPicker alarm_picker, boolean repeating) {
        try {
            DBHelper dbHelper = DBHelper.instance(getActivity());
            Alarm alarm = new Alarm();
            alarm.timer = timer;
            alarm.minuteOffset = alarm_picker.getValue();
            alarm.repeating = repeating;

            Dao<Alarm, Integer> alarmDAO = dbHelper.getDao(Alarm.class);
            // The insert fills in alarm._id, because the field is a generated id.
            alarmDAO.create(alarm);
            // Refresh so timer.alarms holds the new row before the adapter is rebuilt from it. The
            // timer is written first, so the refresh does not take back its unsaved time.
            dbHelper.getDao(LabTimer.class).update(timer);
            dbHelper.getDao(LabTimer.class).refresh(timer);

            // Rebuilds the adapter from the refreshed foreign collection rather than appending, so
            // the list order follows the collection's _id ordering.
            alarmAdapter.clear();
            alarmAdapter.addAll(timer.alarms);
        } catch(SQLException e) {
            e.printStackTrace();
            Functions.showAlertMessage(getActivity(), R.string.error_adding_alarm);
        }

        // This sits outside the try block, so TimerAlarmsChanged is posted whether or not the save
        // succeeded.
        MainBus.bus.post(new TimerAlarmsChanged(timer));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.lt_delete_alarm_menu_item) {
            AdapterView.AdapterContextMenuInfo info =
                    (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The menu position indexes the adapter directly, because the context menu is
            // registered on the list that this adapter backs.
            Alarm alarm = alarmAdapter.getItem(info.position);

            try {
                DBHelper dbHelper = DBHelper.instance(getActivity());
                Dao<Alarm, Integer> alarmDAO = dbHelper.getDao(Alarm.class);
                alarmDAO.delete(alarm);
                // The timer is written before the refresh, as in addNewAlarm, so timer.alarms
                // drops the deleted row without losing the timer's unsaved state.
                dbHelper.getDao(LabTimer.class).update(timer);
                dbHelper.getDao(LabTimer.class).refresh(timer);
                // Alarm does not override equals, so this removes by identity. That matches
                // because the instance came from getItem.
                alarmAdapter.remove(alarm);
            } catch(SQLException e) {
                Functions.showAlertMessage(getActivity(), R.string.lt_error_deleting_alarm);
                e.printStackTrace();
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lt_alarm_fragment, container, false);

        ListView list = (ListView) rootView.findViewById(R.id.lt_alarm_list);
        // Long-pressing a row opens the context menu built in onCreateContextMenu, which offers
        // the delete item.
        registerForContextMenu(list);

        View empty_view = rootView.findViewById(android.R.id.empty);
        // The list shows the layout's empty view while the adapter has no rows or has not yet been
        // set by onTimerServiceReady.
        list.setEmptyView(empty_view);
        // Needed so onCreateOptionsMenu runs and adds the add-alarm button.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateContextMenu(
            ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.lt_timer_alarm_list_menu, menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.lt_alarm_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.add_alarm_button) {
            showAlarmTimeDialog();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here, and registering in onResume, means bus events reach this fragment
        // only while it is resumed.
        MainBus.bus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainBus.bus.register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Subscribe
    public void onTimerServiceReady(TimerServiceReady event) {
        // Each event replaces the timer and rebuilds the adapter, so a newly selected timer brings
        // its own alarms.
        timer = event.timerService.getSelectedTimer();
        ArrayList<Alarm> alarms;

        // Copy the timer's alarms, or start with an empty list if there are none.
        if(timer.alarms == null) {
            alarms = new ArrayList<Alarm>();
        } else {
            // The adapter gets its own ArrayList, so its add, remove and clear calls change this
            // copy and not the ORMLite foreign collection.
            alarms = new ArrayList<Alarm>(timer.alarms);
        }

        alarmAdapter = new AlarmListAdapter(
                getActivity(),
                R.layout.lt_alarm_list_item,
                R.id.lt_alarm_description,
                alarms);

        // Uses the view returned by onCreateView, so the event must arrive after the view exists.
        // Registering in onResume ensures that.
        final ListView alarmList = (ListView) getView().findViewById(R.id.lt_alarm_list);
        alarmList.setAdapter(alarmAdapter);
    }

    private void setAlarmEnabled(Alarm alarm, boolean is_enabled) {
        // The in-memory flag is set before the update, so the row object holds the new value even
        // if the write fails.
        alarm.enabled = is_enabled;

        try {
            DBHelper.instance(getActivity()).getDao(Alarm.class).update(alarm);
            MainBus.bus.post(new TimerAlarmsChanged(timer));
        } catch(SQLException e) {
            e.printStackTrace();
            Functions.showAlertMessage(getActivity(), R.string.lt_error_toggling_alarm);
        }
    }

    private void showAlarmTimeDialog() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View number_dialog = inflater.inflate(R.layout.lt_timer_number_picker_dialog, null);
        final NumberPicker alarm_number_picker =
                (NumberPicker) number_dialog.findViewById(R.id.lt_number_picker);
        // Alarm offsets are limited to 1 to 60 minutes.
        alarm_number_picker.setMinValue(1);
        alarm_number_picker.setMaxValue(60);

        final Switch repeatingSwitch = (Switch) number_dialog.findViewById(R.id.alarm_repeats_switch);

        AlertDialog.Builder alert_builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.lt_alarm_time)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The picker's value is read in addNewAlarm when OK is pressed, not when
                        // the dialog opens.
                        addNewAlarm(alarm_number_picker, repeatingSwitch.isChecked());
                        dialog.dismiss();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setView(number_dialog);
        alert_builder.show();
    }

    /**
     * Inflates each row through ArrayAdapter, which fills the description view with the alarm's
     * toString. getView then overwrites that text and adds a 1-based index and an enabled switch.
     */
    private final class AlarmListAdapter extends ArrayAdapter<Alarm> {
        public AlarmListAdapter(Context context, int resource, int textViewResourceId,
                                List<Alarm> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            final Alarm alarm = getItem(position);
            TextView alarm_number_disc = (TextView) view.findViewById(R.id.timer_number_disc);
            // Positions start at 0, so the first row shows 1.
            alarm_number_disc.setText(String.valueOf(position + 1));

            TextView desc = (TextView) view.findViewById(R.id.lt_alarm_description);
            // Fills the format string with minuteOffset. For example, an offset of 5 supplies 5 to
            // the x_minutes_before text.
            desc.setText(String.format(
                    getContext().getString(R.string.x_minutes_before), alarm.minuteOffset));

            Switch alarmSwitch = (Switch) view.findViewById(R.id.alarm_on_switch);
            // Rows are recycled, so the old listener is removed before setChecked. Otherwise
            // setting the state would call setAlarmEnabled for whichever alarm the recycled view
            // last showed.
            alarmSwitch.setOnCheckedChangeListener(null);
            alarmSwitch.setChecked(alarm.enabled);
            // The new listener captures this row's alarm, so toggling updates the right row.
            alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setAlarmEnabled(alarm, isChecked);
                }
            });

            return view;
        }
    }
}
