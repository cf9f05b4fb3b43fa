/*
 * Molarity calculator screen: the user picks a chemical from an autocomplete list, and its formula
 * weight and formula fill read-only fields. The mass is recomputed from weight, volume and
 * concentration whenever any of these or either unit spinner changes. The views are bound in
 * onCreateView, and the spinner positions are kept in volumeId and concentrationId, which
 * calculationMass reads. onResume sets the action bar, reports a screen view to analytics and,
 * when online, asks MolaritySyncProcessor for public chemicals. The options menu opens
 * ChemicalCreateFragment, and the order field opens a dialog that launches a browser.
 */
package com.calbevel.benchtools.molarity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.lornetec.utility.Functions;
import com.lornetec.utility.SimpleTextWatcher;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.R;

import java.util.ArrayList;

public class ChemicalMainFragment extends ContentFragment {


    @InjectView(R.id.search_view)
    AutoCompleteTextView mSearchView;
    @InjectView(R.id.weight_field)
    TextView mWeightField;
    @InjectView(R.id.formula_field)
    TextView mFormulaField;
    @InjectView(R.id.order_field)
    TextView mOrderField;
    @InjectView(R.id.volume_field)
    EditText mVolumeField;
    @InjectView(R.id.volume_spinner)
    Spinner mVolumeSpinner;
    @InjectView(R.id.concentration_field)
    EditText mConcentrationField;
    @InjectView(R.id.concentration_spinner)
    Spinner mConcentrationSpinner;
    @InjectView(R.id.reset_button)
    Button mResetButton;
    @InjectView(R.id.result_field)
    TextView mResultField;

    /**
     * These hold the selected spinner positions. calculationMass turns each position into a scale
     * factor of 0.001 raised to that position.
     */
    int volumeId, concentrationId = 0;
    /**
     * This list is replaced in onCreateView by the list from ChemicalHelper, which also backs the
     * search adapter.
     */
    ArrayList<Chemical> chemicals = new ArrayList<Chemical>();

    private Tracker tracker;

    public ChemicalMainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This request is made on the hosting activity, so it affects the whole activity and not
        // only this fragment.
        getActivity().setRequestedOrientation(10);

        // The tracker is obtained here because onCreate runs before onResume, which uses it.
        tracker = EasyTracker.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ml_activity_main, container, false);
        // Injection must happen before any listener is attached, because until then every view
        // field is null.
        ButterKnife.inject(this, rootView);

        setHasOptionsMenu(true);

        // An empty volume clears the result directly. calculationMass only writes when all four
        // inputs are non-empty, so without this branch a stale result would stay on screen.
        mVolumeField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    calculationMass();
                } else {
                    mResultField.setText("");
                }
            }
        });

        mConcentrationField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    calculationMass();
                } else {
                    mResultField.setText("");
                }
            }
        });

        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFields();
            }
        });


        // заполняем спинер volume
        ArrayAdapter<String> AdapterVolume = new ArrayAdapter<String>(getActivity(), R.layout.ml_spinner_item,
                getResources().getStringArray(R.array.data_volume));
        AdapterVolume.setDropDownViewResource(R.layout.ml_spinner_dropdown_item);
        mVolumeSpinner.setAdapter(AdapterVolume);

        // Storing the position before recalculating matters, because calculationMass reads
        // volumeId. With any input still empty, the call does nothing.
        mVolumeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                volumeId = position;
                calculationMass();

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // заполняем спинер concentration
        ArrayAdapter<String> AdapterConcentration = new ArrayAdapter<String>(getActivity(), R.layout.ml_spinner_item,
                getResources().getStringArray(R.array.data_concentration));
        AdapterConcentration.setDropDownViewResource(R.layout.ml_spinner_dropdown_item);
        mConcentrationSpinner.setAdapter(AdapterConcentration);

        mConcentrationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                concentrationId = position;
                calculationMass();

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // получаем список Chemicals
        chemicals = ChemicalHelper.getListOfChemicals(getActivity());
        // The adapter is final because the click listener reads the picked item from it by
        // position.
        final ChemicalAdapter adapter = new ChemicalAdapter(getActivity(), chemicals);
        mSearchView.setAdapter(adapter);


        mSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Получаем объект
                final Chemical chemical = adapter.getItem(position);
                // The order field is shown only for a PublicChemical with a non-empty url. Its
                // click listener captures this chemical, and the next selection replaces that
                // listener.
                if (chemical instanceof PublicChemical) {
                    if (((PublicChemical) chemical).url == null || ((PublicChemical) chemical).url.isEmpty()) {
                        mOrderField.setVisibility(View.GONE);
                    } else {
                        mOrderField.setVisibility(View.VISIBLE);

                        mOrderField.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OrderWebView(((PublicChemical) chemical).url);
                            }
                        });
                    }
                } else {
                    mOrderField.setVisibility(View.GONE);
                }
                // Устанавливаем контент в качестве отображаемого текста в поле поиска

                mSearchView.setText(chemical.chemicalName);
                mWeightField.setText(String.valueOf(chemical.weight));
                mFormulaField.setText(Functions.subscriptDigits(chemical.linearFormula), TextView.BufferType.SPANNABLE);
                // Runs after the weight is written, so the new chemical's weight is used.
                calculationMass();
            }
        });

        // Clearing the search text empties the weight. calculationMass then writes nothing until a
        // chemical is picked again.
        mSearchView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    mWeightField.setText("");
                    mResultField.setText("");
                    mFormulaField.setText("");
                }
            }
        });


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set title bar
        getActivity().getActionBar().setTitle(R.string.molarity_calculator);
        getActivity().getActionBar().setIcon(getResources().getDrawable(R.drawable.icon_molarity));

        // record the fact that the App has been started with this activity
        tracker.set("&cd", this.getClass().getSimpleName());
        tracker.send(MapBuilder.createAppView().build());

        if (Functions.isOnline(getActivity()))
        {
            // The public chemical fetch is skipped entirely when offline.
            MolaritySyncProcessor.getChemicalPublic(getActivity());
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * Computes the result only when concentration, volume, search text and weight are all
     * non-empty. Example: volumeId 1 with volume 250 gives 0.25, concentrationId 2 with
     * concentration 10 gives 0.00001, and weight 58.44 gives 58.44 × 0.25 × 0.00001 = 0.0001461,
     * formatted by Functions.decimalFormat.
     */
    public void calculationMass() {
        boolean[] extend = {!mConcentrationField.getText().toString().equals(""),
                !mVolumeField.getText().toString().equals(""),
                !mSearchView.getText().toString().equals(""),
                !mWeightField.getText().toString().equals("")};

        boolean result = true;
        for (boolean r : extend) {


            result &= r;

        }

        if (result) {

            try {
                // The inputs are parsed as float and widened to double. Text that does not parse,
                // such as a lone ".", falls to the catch and clears the result.
                double resultVolume = Math.pow(0.001, volumeId) * Float.parseFloat(mVolumeField.getText().toString());
                double resultConcentration = Math.pow(0.001, concentrationId) * Float.parseFloat(mConcentrationField.getText().toString());
                // The weight text comes from String.valueOf of the chemical's double weight, so
                // parseDouble reads it back.
                double resultMass = (Double.parseDouble(mWeightField.getText().toString()) * resultVolume * resultConcentration);

                mResultField.setText(Functions.decimalFormat(resultMass));
            } catch (NumberFormatException e) {
                mResultField.setText("");
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu items for use in the action bar
        inflater.inflate(R.menu.lt_alarm_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The add_alarm_button item from lt_alarm_menu swaps in the chemical creation screen. Any
        // other item is passed to the superclass.
        if (item.getItemId() == R.id.add_alarm_button) {
            getMainActivity().setContentFragment(new ChemicalCreateFragment());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows a cancelable dialog. The positive button opens the url in an external viewer through
     * ACTION_VIEW, and the negative button only closes the dialog.
     */
    public void OrderWebView(final String url) {
        AlertDialog.Builder ad;
        ad = new AlertDialog.Builder(getActivity());
        ad.setTitle(R.string.order_dialog_title);

        ad.setPositiveButton(R.string.order_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the exact substring "&utm_medium=ios" is rewritten. A url without it opens
                // unchanged.
                Uri uriUrl = Uri.parse(url.replace("&utm_medium=ios", "&utm_medium=android"));
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
            }
        });

        ad.setNegativeButton(R.string.order_negative_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                /* User clicked Cancel */
            }
        });

        ad.setCancelable(true);
        ad.show();
    }

    /**
     * Clearing the volume and concentration fields fires their watchers, which also clear the
     * result. Clearing the search field fires its watcher. The formula field gets placeholder text
     * rather than being left empty.
     */
    private void clearFields() {
        mResultField.setText("");
        mVolumeField.setText("");
        mConcentrationField.setText("");

        mWeightField.setText("");
        mSearchView.setText("");
        mFormulaField.setText("FORMULA WEIGHT");
        mOrderField.setVisibility(View.GONE);
    }


}
