/*
 * Solves finalOD = startingOD × 2^(totalGrowthTime / doublingTime) for whichever of its four
 * fields the user leaves unset. Each field's watcher records in userValueMap whether the field
 * holds a number, then calls recalculate, which acts only when exactly three are set: it locks the
 * fourth and writes the result into it. The shared inRecalculation flag keeps text written by code
 * from counting as user input. onCreateView fills textFields and runs resetFields before adding
 * watchers, so every field has a map entry first.
 */
package com.calbevel.benchtools.growthcurves;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lornetec.utility.SimpleTextWatcher;
import com.lornetec.utility.VersionHelper;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CalculateFragment extends ContentFragment {

    private EditText doublingTimeField;
    private EditText startingODField;
    private EditText totalGrowthTimeField;
    private EditText finalODField;
    private Drawable defaultEditBackground;
    private TextView statusText;
    /**
     * True for a field whose last user edit parsed as a number; computed values never set it,
     * since they are written with inRecalculation on.
     */
    private final Map<TextView, Boolean> userValueMap = new HashMap<TextView, Boolean>();
    private final ArrayList<EditText> textFields = new ArrayList<EditText>();
    private boolean inRecalculation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the view
        View view =  inflater.inflate(R.layout.gc_calculate_fragment, container, false);

        // find edit fields
        statusText = (TextView)view.findViewById(R.id.status_text);
        doublingTimeField = (EditText)view.findViewById(R.id.doubling_time);
        startingODField = (EditText)view.findViewById(R.id.starting_od);
        totalGrowthTimeField = (EditText)view.findViewById(R.id.total_growth_time);
        finalODField = (EditText)view.findViewById(R.id.final_od);

        // Saved before any field is locked, so resetFields can restore the look that lockField
        // replaces with a red background.
        defaultEditBackground = doublingTimeField.getBackground();

        // Add text fields to the list for convenience
        textFields.add(doublingTimeField);
        textFields.add(startingODField);
        textFields.add(totalGrowthTimeField);
        textFields.add(finalODField);

        // Reset fields
        inRecalculation = false;
        resetFields();

        // Wire up the button handler
        final Button resetButton = (Button)view.findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetFields();
            }
        });

        // wire up textwatchers
        for (final TextView textView : textFields) {
            SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    if (!inRecalculation) {
                        Float value = getFloatFromTextField(textView);
                        // Empty or unparseable text counts as unset, so clearing a field takes it
                        // out of the count.
                        userValueMap.put(textView, value!=null);
                        recalculate();
                    }
                }
            };
            textView.addTextChangedListener(textWatcher);
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Returns null for empty text or text Float.valueOf rejects, such as "abc" or "."; otherwise
     * the parsed value.
     */
    private Float getFloatFromTextField(TextView tv) {
        Float f = null;
        String value = tv.getText().toString();
        if (value.length() != 0) {
            try {
                f = Float.valueOf(value);
            }
            catch (NumberFormatException e) {
                // Leave f = null
            }
        }
        return f;
    }

    private void recalculate() {
        int numValues = 0;
        EditText blankField = null;
        for (EditText field : textFields) {
            // Unboxes the map entry, which relies on resetFields having put false for every field.
            if (userValueMap.get(field)) {
                ++numValues;
            }
            else {
                blankField = field;
            }
        }
        // With four fields, three user values are needed; with two or fewer only the placeholder
        // status is shown.
        if (numValues < textFields.size()-1) {
            statusText.setText(R.string.status_text_placeholder);
            return;
        }
        // All four set by the user: there is nothing to solve and no field changes.
        if (blankField == null) {
            return;
        }
        lockField(blankField);

        Float totalGrowthTime = getFloatFromTextField(totalGrowthTimeField);
        Float doublingTime = getFloatFromTextField(doublingTimeField);
        Float startingOD = getFloatFromTextField(startingODField);
        Float finalOD = getFloatFromTextField(finalODField);
        // Keeps the watcher on the field being written from treating the result as user input and
        // calling recalculate again.
        inRecalculation = true;
        if (doublingTimeField == blankField) {
            // Example: start 0.1, final 0.8 and total 90 give log2(8) = 3, so a doubling time of
            // 30.
            doublingTime = totalGrowthTime / (float)(Math.log(finalOD / startingOD) / Math.log(2.0));
            doublingTimeField.setText(String.format("%.2f", doublingTime));
        }
        if (finalODField == blankField) {
            // Example: start 0.1, total 90 and doubling time 30 give 0.1 × 2^3 = 0.8.
            finalOD = (float)(startingOD * Math.pow(2, totalGrowthTime / doublingTime));
            finalODField.setText(String.format("%.2f", finalOD));
        }
        if (totalGrowthTimeField == blankField) {
            // Example: doubling time 30 with start 0.1 and final 0.8 gives 30 × 3 = 90.
            totalGrowthTime = (float)(doublingTime * Math.log(finalOD / startingOD) / Math.log(2.0));
            totalGrowthTimeField .setText(String.format("%.2f", totalGrowthTime));
        }
        if (startingODField == blankField) {
            // Example: final 0.8, total 90 and doubling time 30 give 0.8 / 2^3 = 0.1.
            startingOD = finalOD / (float)Math.pow(2, totalGrowthTime / doublingTime);
            startingODField.setText(String.format("%.2f", startingOD));
        }
        inRecalculation = false;
    }

    /**
     * The watchers ignore the clearing, and each field is marked unset again here.
     */
    private void resetFields() {
        inRecalculation = true;
        for (EditText field : textFields) {
            field.setText("");
            // Undoes lockField so a formerly computed field can be typed into again.
            field.setFocusable(true);
            field.setFocusableInTouchMode(true);
            VersionHelper.setBackground(field, defaultEditBackground);
            userValueMap.put(field, false);
        }
        inRecalculation = false;
    }

    private void lockField(EditText field) {
        field.setFocusable(false);
        field.setFocusableInTouchMode(false);
        // The field is made unfocusable so the user can't edit the computed result, and colored to
        // mark it.
        field.setBackgroundColor(getResources().getColor(R.color.IndianRed));
    }
}
