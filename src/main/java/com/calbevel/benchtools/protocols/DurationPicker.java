/*
 * Builds a dialog with three number pickers for hours, minutes and seconds, and reads the chosen
 * duration back as total seconds. showDurationPicker must run before getTime, because it creates
 * the pickers that getTime reads. The returned builder has a title, the picker view and the
 * cancelable flag set, but no buttons.
 */
package com.calbevel.benchtools.protocols;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class DurationPicker {
    NumberPicker hoursPicker;
    NumberPicker minPicker;
    NumberPicker secPicker;
    int time;

    /**
     * Recomputes the duration from the current picker values and stores it in time; for example, 1
     * h, 2 min and 5 s gives 3600 + 120 + 5 = 3725.
     */
    public int getTime() {
        int hours = hoursPicker.getValue();
        int min = minPicker.getValue();
        int sec = secPicker.getValue();
        time = min*60 + sec + hours*60*60;

        return time;
    }

    public DurationPicker() {
    }

    public AlertDialog.Builder showDurationPicker(Context context, int seconds) {

        // Splits seconds into picker values with integer division: 3725 gives hours 1, min (3725 -
        // 3600) / 60 = 2 and sec 125 % 60 = 5.
        int hours = seconds / 60 / 60;
        int min = (seconds - (hours * 60 * 60)) / 60;
        int sec = (seconds - (hours * 60 * 60)) % 60;
        time = seconds;

        // A LinearLayout is horizontal by default, so the three pickers sit side by side, each
        // with layout weight 1.0.
        LinearLayout hml = new LinearLayout(context);


        hoursPicker = new NumberPicker(context);
        hoursPicker.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        minPicker = new NumberPicker(context);
        minPicker.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        secPicker = new NumberPicker(context);
        secPicker.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));



        //settings
        hoursPicker.setMinValue(0);
        // Hours range from 0 to 999, while minutes and seconds range from 0 to 59 to match the
        // split above.
        hoursPicker.setMaxValue(999);
        hoursPicker.setValue(hours);

        minPicker.setMinValue(0);
        minPicker.setMaxValue(59);
        minPicker.setValue(min);

        secPicker.setMinValue(0);
        secPicker.setMaxValue(59);
        secPicker.setValue(sec);

        hml.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        hml.addView(hoursPicker);
        hml.addView(minPicker);
        hml.addView(secPicker);


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Set duration")
                .setView(hml)
                .setCancelable(true);


        return builder;

    }
}
