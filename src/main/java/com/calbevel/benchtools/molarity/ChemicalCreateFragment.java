/*
 * Screen for adding, editing and deleting the user's own chemicals. An autocomplete field lists
 * chemicals through a ChemicalAdapter that shares the fragment's chemicals list; picking one fills
 * the weight and formula fields, switches to edit mode and wires the update and delete buttons to
 * that pick. Save, update and delete each write through ChemicalHelper, refresh the adapter and
 * start a sync through MolaritySyncProcessor, and resetFields returns the form to create mode.
 * While resumed the fragment listens on the main bus for UpdateAdapter events, which reload the
 * list.
 */
package com.calbevel.benchtools.molarity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lornetec.utility.Functions;
import com.squareup.otto.Subscribe;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.R;

import java.util.ArrayList;
import java.util.Date;

public final class ChemicalCreateFragment extends ContentFragment {
    @InjectView(R.id.search_view)
    AutoCompleteTextView mSearchView;
    @InjectView(R.id.weight_field)
    EditText mWeightField;
    @InjectView(R.id.formula_field)
    EditText mFormulaField;
    @InjectView(R.id.save_button)
    Button mSaveButton;
    @InjectView(R.id.update_button)
    Button mUpdateButton;
    @InjectView(R.id.delete_button)
    Button mDeleteButton;

    /**
     * Same list object the adapter is built with, so add and remove here change the adapter's full
     * set; onUpdateAdapter keeps the two pointing at one list.
     */
    ArrayList<Chemical> chemicals = new ArrayList<Chemical>();
    ChemicalAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ml_create_chemical, container, false);
        // Must run before the listener wiring below, since the view fields are null until
        // injection.
        ButterKnife.inject(this, v);
        setHasOptionsMenu(true);

        Functions.setClearError(mSearchView);
        Functions.setClearError(mWeightField);
        Functions.setClearError(mFormulaField);

        chemicals = ChemicalHelper.getListOfPrivateChemicals(getActivity());
        adapter = new ChemicalAdapter(getActivity(), chemicals);
        mSearchView.setAdapter(adapter);
        mSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes the adapter's shown, possibly filtered rows, so the item comes
                // from the adapter rather than the chemicals field; an item that is not a
                // PrivateChemical would throw ClassCastException at this cast.
                final PrivateChemical chemical = (PrivateChemical) adapter.getItem(position);
                mFormulaField.setText(chemical.linearFormula);
                mWeightField.setText(String.valueOf(chemical.weight));
                mSearchView.setText(chemical.chemicalName);
                mSaveButton.setText("Save as new");
                mDeleteButton.setVisibility(View.VISIBLE);
                mUpdateButton.setVisibility(View.VISIBLE);
                // Listeners are set again on every pick, replacing earlier ones, so update and
                // delete act on the chemical chosen last.
                mDeleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteChemical(chemical);
                        resetFields();
                    }
                });
                mUpdateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty or non-numeric weight text is rejected before any field changes.
                        if (!isNumber(mWeightField.getText().toString())) {
                            mWeightField.setError(getString(R.string.please_enter_a_formula_weight));
                            return;
                        }
                        chemical.chemicalName = mSearchView.getText().toString();
                        // Parsing cannot fail here because isNumber accepted the same text above.
                        chemical.weight = Double.parseDouble(mWeightField.getText().toString());
                        chemical.linearFormula = mFormulaField.getText().toString();
                        // The edit is stamped with the current time before it is written.
                        chemical.modificationDate = new Date();
                        ChemicalHelper.updateChemical(chemical, getActivity());
                        adapter.notifyDataSetChanged();
                        resetFields();
                        MolaritySyncProcessor.callSync(getActivity(), false);
                    }
                });
            }
        });
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every check runs even after one fails, so all invalid fields show their errors
                // at once; e.g. an empty name and weight "abc" both get errors and nothing is
                // created.
                Boolean create = true;
                if (mSearchView.getText().toString().isEmpty()) {
                    create = false;
                    mSearchView.setError(getString(R.string.please_enter_a_chemical_name));
                }
                if (mFormulaField.getText().toString().isEmpty()) {
                    create = false;
                    mFormulaField.setError(getString(R.string.please_enter_a_linear_formula));
                }
                // Empty or non-numeric weight text is rejected before createChemical parses it.
                if (!isNumber(mWeightField.getText().toString())) {
                    create = false;
                    mWeightField.setError(getString(R.string.please_enter_a_formula_weight));
                }
                if (create) {
                    createChemical();
                    resetFields();
                }
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so onUpdateAdapter is only called while the
        // fragment is resumed.
        MainBus.bus.register(this);
        getActivity().getActionBar().setTitle(R.string.add_custom_chemicals);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    @Override
    public void onPause() {
        super.onPause();
        MainBus.bus.unregister(this);
    }

    /**
     * Creates the OptionMenu Items
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.actionbar_menu_back, menu);
    }

    /**
     * Switch to determine which OptionMenu Item is selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case R.id.back:
                // Back returns to the previous fragment on the back stack and consumes the event.
                getFragmentManager().popBackStack();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }


    /**
     * Expects the save handler's checks to have passed; with non-numeric weight text the parse
     * below throws NumberFormatException.
     */
    private void createChemical() {
        PrivateChemical newChemical = new PrivateChemical();
        newChemical.weight = Double.parseDouble(mWeightField.getText().toString());
        newChemical.chemicalName = mSearchView.getText().toString();
        newChemical.linearFormula = mFormulaField.getText().toString();
        newChemical.modificationDate = new Date();
        ChemicalHelper.createPrivateChemical(newChemical, getActivity());
        // Adding to the shared list and notifying puts the new entry in the adapter's full set
        // without a reload.
        chemicals.add(newChemical);
        adapter.notifyDataSetChanged();
        MolaritySyncProcessor.callSync(getActivity(), false);
    }

    private void deleteChemical(PrivateChemical chemical) {
        // Deletion is a flag written through an update, not a row removal; the chemical then
        // leaves the local list and a sync starts.
        chemical.isDelete = true;
        ChemicalHelper.updateChemical(chemical, getActivity());
        chemicals.remove(chemical);
        adapter.notifyDataSetChanged();
        MolaritySyncProcessor.callSync(getActivity(), false);
    }

    /**
     * True when Double.parseDouble accepts the text: "58.44" and "1e3" pass, "" and "abc" fail;
     * the parsed value is discarded.
     */
    private boolean isNumber(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Reset all of the fields and hide the edit buttons
     */
    private void resetFields() {
        mSearchView.setText("");
        mFormulaField.setText("");
        mWeightField.setText("");
        // INVISIBLE hides the edit buttons but keeps their layout space.
        mDeleteButton.setVisibility(View.INVISIBLE);
        mUpdateButton.setVisibility(View.INVISIBLE);
        mSaveButton.setText("Save");

    }

    @Subscribe
    public void onUpdateAdapter(UpdateAdapter event) {
        // The fragment's field and the adapter both take the freshly loaded list, so later creates
        // and deletes keep changing what the adapter searches.
        chemicals = ChemicalHelper.getListOfPrivateChemicals(getActivity());
        adapter.addAll(chemicals);
    }

}
