/*
 * Shows the steps of one stored protocol and lets the user append new steps. The protocol is read
 * as JSON from the local or global table, chosen by the "type" argument, and every change rebuilds
 * the list adapter. The new-step dialog can attach a reagent, and an unknown reagent name first
 * leads through a dialog that saves a private chemical. On destroy the protocol is written back
 * only if its JSON changed, and a journal request follows when the device is online and the user
 * is logged in. Each resume may also fetch and store annotations for the protocol and its
 * mixtures.
 */
package com.calbevel.benchtools.protocols;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.lornetec.utility.Functions;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.api.JSONRequestLC;
import com.calbevel.benchtools.molarity.Chemical;
import com.calbevel.benchtools.molarity.ChemicalAdapter;
import com.calbevel.benchtools.molarity.ChemicalDbAdapter;
import com.calbevel.benchtools.molarity.ChemicalHelper;
import com.calbevel.benchtools.molarity.MolaritySyncProcessor;
import com.calbevel.benchtools.molarity.PrivateChemical;
import com.calbevel.benchtools.protocols.api.ProtocolsAPI;
import com.calbevel.benchtools.protocols.reponse.Annotation;
import com.calbevel.benchtools.protocols.reponse.AnnotationList;
import com.calbevel.benchtools.protocols.reponse.Mixtures;
import com.calbevel.benchtools.pubchase.Options;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProtocolsViewerFragment extends Fragment {

    /**
     * JSON of the protocol as init read it; onDestroy compares protocol.toJSON() against it and
     * writes only when they differ.
     */
    String old_json;
    ListView stepsList;
    Button addStep;

    ProtocolsViewerAdapter protocolsViewerAdapter;
    Context context;
    /**
     * Set to the newest instance in onCreateView and never cleared here, so it refers to the
     * viewer created last.
     */
    public static Fragment fragment;

    /**
     * Row id from the "position" argument, or -1 when the argument is absent; used both to load
     * the protocol and to save it.
     */
    int id;
    /**
     * "0" reads and saves the local table; any other value reads the global one, and "1" also
     * hides the add-step button.
     */
    String type;
    boolean firstLaunch;

    LayoutInflater mInflater;


    Protocol protocol;

    /**
     * Formula for the reagent of the step being added. The autocomplete pick, the name match on
     * confirmation and the chemical save dialog all write it, and the record build reads it.
     */
    String sReagentLinFor;
    ChemicalDbAdapter dbHelper;

    /**
     * Opens the new-step dialog. Its confirm handler adds a step only when the reagent is blank or
     * names a known chemical; an unknown name first opens a save-chemical dialog.
     */
    View.OnClickListener addNewStep = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setTitle("New step");
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.protocols_new_record);
            dialog.findViewById(R.id.add_stepnote).setVisibility(View.GONE);

            final EditText description = (EditText) dialog.findViewById(R.id.description);
            final Button duration = (Button) dialog.findViewById(R.id.duration);

            Button cancel = (Button) dialog.findViewById(R.id.cancel_button);
            Button confirmation = (Button) dialog.findViewById(R.id.confirmation_button);
            // The button text holds the duration as h:m:s. The picker starts from that value and,
            // on Set duration, writes the picked seconds back in the same form.
            duration.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final DurationPicker dp = new DurationPicker();
                    AlertDialog.Builder ad = dp.showDurationPicker(context, getSeconds(duration.getText().toString()));
                    ad.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    ad.setPositiveButton("Set duration",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    duration.setText(getTime(dp.getTime()));
                                }
                            });
                    ad.show();
                }


            });

            final LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.duration_layout);

            final Spinner units = (Spinner) dialog.findViewById(R.id.unit);
            final EditText warning = (EditText) dialog.findViewById(R.id.warning);

            final AutoCompleteTextView reagent = (AutoCompleteTextView) dialog.findViewById(R.id.reagent);
            // The same list feeds the suggestions, is searched by name on confirmation, and grows
            // when a private chemical is saved, so a newly saved name matches on the next confirm.
            final ArrayList<Chemical> chemicals = ChemicalHelper.getListOfChemicalsForProtocols(getActivity());
            final ChemicalAdapter adapter = new ChemicalAdapter(getActivity(), chemicals);
            reagent.setAdapter(adapter);
            // Picking a suggestion fills in the name and keeps its formula. The confirm handler
            // finds the formula again by name, so typing an exact name works the same way.
            reagent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Chemical chemical = adapter.getItem(position);
                    reagent.setText(chemical.chemicalName);
                    sReagentLinFor = chemical.linearFormula;
                }
            });
            reagent.setVisibility(View.VISIBLE);

            EditText reagentAmount = (EditText) dialog.findViewById(R.id.reagentamount);
            RelativeLayout reagentAmountLayout =  (RelativeLayout) dialog.findViewById(R.id.reagentamountlayout);
            reagentAmountLayout.setVisibility(View.VISIBLE);
            // Found by the same id as units, so the adapter set here is the one that units reads
            // its selected position from.
            Spinner reagentAmountUnits = (Spinner) dialog.findViewById(R.id.unit);
            ArrayAdapter<String> adapterUnits = new ArrayAdapter<String>(context, R.layout.protocols_units_spinner_item, ProtocolsDatabase.units);
            reagentAmountUnits.setAdapter(adapterUnits);

            warning.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.add_stepnote).setVisibility(View.GONE);

            confirmation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The step number is one past the current count, so a protocol with 3 steps
                    // gets "Step 4".
                    int position = protocol.getSteps().size() + 1;
                    final String sName = "Step " + String.valueOf(position);
                    String sDescription = description.getText().toString();
                    String sDuration = String.valueOf(getSeconds(duration.getText().toString()));
                    String sReagentAmount = reagentAmount.getText().toString();

                    if (!reagent.getText().toString().isEmpty()){
                        // Cleared on each confirmation; only an exact, case-sensitive name match
                        // in chemicals sets it again here.
                        isChemicalCreated = false;
                        for (Chemical chemical : chemicals) {
                            if (chemical.chemicalName.equals(reagent.getText().toString())){
                                isChemicalCreated = true;
                                sReagentLinFor = chemical.linearFormula;
                                break;
                            }
                        }
                        // The save dialog opens without waiting for an answer, so
                        // isChemicalCreated stays false for this click and no step is added. After
                        // saving, the user confirms the step dialog again, and the new name then
                        // matches.
                        if (!isChemicalCreated){
                            final View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.chemical_save_dialog, null);
                            final EditText mNameField = (EditText) view2.findViewById(R.id.name_field);
                            final EditText mFormulaField = (EditText) view2.findViewById(R.id.formula_field);
                            final EditText mWeightField = (EditText) view2.findViewById(R.id.weight_field);
                            Button mCancelButton = (Button) view2.findViewById(R.id.cancel_button);
                            Button mConfirmationButton = (Button) view2.findViewById(R.id.confirmation_button);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setView(view2);
                            final AlertDialog dlg = builder.create();
                            mNameField.setText(reagent.getText().toString());
                            mConfirmationButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // All three fields must be filled; otherwise the click does
                                    // nothing and the dialog stays open.
                                    if (!mNameField.getText().toString().isEmpty() && !mFormulaField.getText().toString().isEmpty() && !mWeightField.getText().toString().isEmpty()) {
                                        PrivateChemical chemical = new PrivateChemical();
                                        try {
                                            chemical.weight = Double.parseDouble(mWeightField.getText().toString());
                                        } catch (NumberFormatException e) {
                                            // A weight that is not a number also leaves the dialog
                                            // open with nothing saved.
                                            return;
                                        }
                                        chemical.chemicalName = mNameField.getText().toString();
                                        chemical.linearFormula = mFormulaField.getText().toString();
                                        chemical.modificationDate = new Date();
                                        ChemicalHelper.createPrivateChemical(chemical, getActivity());
                                        // Added to the shared list so the next confirmation of the
                                        // step dialog finds it by name.
                                        chemicals.add(chemical);
                                        // The new chemical is synced right away only when the
                                        // device is online and a user is logged in.
                                        if (Functions.isOnline(getActivity()) && Options.userIsLoggedIn(getActivity())) {
                                            MolaritySyncProcessor.callSync(getActivity(), false);
                                        }
                                        reagent.setText(mNameField.getText().toString());
                                        sReagentLinFor = mFormulaField.getText().toString();
                                        isChemicalCreated = true;
                                        dlg.dismiss();
                                    }
                                }
                            });
                            mCancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dlg.dismiss();
                                    Functions.hideSoftInput(getActivity());
                                    // Cancelling leaves the step dialog open with the unknown
                                    // name, so confirming again reopens this dialog.
                                    isChemicalCreated = false;
                                }
                            });
                            dlg.setCancelable(false);
                            dlg.show();
                        }
                    }else {
                        // A blank reagent needs no chemical; its null formula is stored below as
                        // an empty string.
                        isChemicalCreated = true;
                        sReagentLinFor = null;
                    }

                    if (isChemicalCreated) {
                        String sWarning = warning.getText().toString();
                        String sReagentName = reagent.getText().toString();
                        String unit;

                        ProtocolExtendedRecord record = new ProtocolExtendedRecord(sName);

                        // An empty or all-whitespace description is replaced with "do this".
                        if (sDescription.trim().length() == 0) sDescription = "do this";
                        record.setDescription(sDescription);
                        if (sDuration.trim().length() != 0)
                            record.setDuration(sDuration);
                        // sReagentLinFor holds the formula of the matched, picked or saved
                        // chemical, or null for a blank reagent. Null is stored as an empty string; blank text
                        // leaves the record's formula unset.
                        if (sReagentLinFor == null ){
                            record.setReagentLinFor("");
                        }else if (sReagentLinFor.trim().length() != 0) {
                            record.setReagentLinFor(sReagentLinFor);
                        }
                        if (sReagentName.trim().length() != 0) {

                            record.setReagentName(sReagentName);
                        }
                        if (sReagentAmount.trim().length() != 0){
                            record.setReagentAmount(sReagentAmount);
                            // The unit is saved as the index of the selected entry in
                            // ProtocolsDatabase.units, not as its text, and only when an amount
                            // was entered.
                            unit = String.valueOf(units.getSelectedItemPosition());
                            record.setReagentUnits(unit);

                        }

                        if (sWarning.trim().length() != 0) record.setWarning(sWarning);

                        // Set before add, so it equals the step number chosen above.
                        record.setId(String.valueOf(protocol.getSteps().size() + 1));
                        protocol.add(record);
                        // Rebuilds the list so the new step shows; the change reaches storage only
                        // in onDestroy.
                        updateAdapters();
                        dialog.dismiss();

                    }
                }

            });


            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }


            });
            dialog.show();

        }

    };
    boolean isChemicalCreated;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();

        fragment = this;
        Bundle bundle = getArguments();
        // getArguments() must have been set by the caller. Missing keys fall back to -1, false and
        // "0".
        id = bundle.getInt("position", -1);
        firstLaunch = bundle.getBoolean("first_launch", false);
        type = bundle.getString("type", "0");
        View view = inflater.inflate(R.layout.protocols_viewer_main, container, false);
        stepsList = (ListView) view.findViewById(R.id.protocols);
        addStep = (Button) view.findViewById(R.id.add_step);
        addStep.setOnClickListener(addNewStep);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 8dp converted to pixels, for example 16px at density 2.0.
        int offset = (int) (8 * context.getResources().getDisplayMetrics().density);
        lp.setMargins(offset, offset, offset, 0);
        // Type "1" gets no add-step button, and the list takes these margins in its place.
        if (type.equals("1")) {
            addStep.setVisibility(View.GONE);
            stepsList.setLayoutParams(lp);
        }

        // init has to run after stepsList is found, because it ends by setting the list's adapter.
        init();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().setTitle(protocol.getName());
        getActivity().getActionBar().setIcon(getResources().getDrawable(R.drawable.icon_protocols));

        for (ProtocolExtendedRecord step : protocol.steps) {
            if (step.getMixture_id() != null) {
                Log.d(getClass().getName(), "no mixture");
            }
        }

        // Runs on every resume; the annotation helper decides whether a network fetch is needed.
        showAnnotationListFragment(protocol.getId(), type, protocol.getVersion(), getActivity());
    }

    private void init() {
        // Opened here and closed in onDestroy; the adapters that updateAdapters builds use it in
        // between.
        dbHelper = new ChemicalDbAdapter(context);
        dbHelper.open();
        mInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);
        Cursor protocolsCursor;
        if (type.equals("0")) {
            protocolsCursor = db.getLocalProtocol(id);
        } else {
            protocolsCursor = db.getGlobalProtocol(id);
        }

        // The raw JSON is kept as the baseline for the change check in onDestroy.
        old_json = protocolsCursor.getString(protocolsCursor.getColumnIndex("json"));
        protocolsCursor.close();
        protocol = Protocol.getFromJSON(old_json);
        protocol.setType(type);

        updateAdapters();
    }

    private void updateAdapters() {
        // Each call builds a new adapter from the protocol's steps, inner-protocol views included,
        // rather than updating the old adapter.
        protocolsViewerAdapter = new ProtocolsViewerAdapter(context, R.layout.protocols_viewer_item, protocol.getStepsWithInnerProtocolView(context,protocol.getId()), type, id, dbHelper, protocol);
        protocolsViewerAdapter.firstLaunch = firstLaunch;
        stepsList.setAdapter(protocolsViewerAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Parses "h:m:s" into seconds, for example "1:30:5" gives 5 + 30*60 + 1*3600 = 5405. Fewer
     * than three parts throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
     * NumberFormatException.
     */
    private int getSeconds(String time) {
        String[] t = time.split(":");
        int hours = Integer.valueOf(t[0]);
        int min = Integer.valueOf(t[1]);
        int sec = Integer.valueOf(t[2]);
        return sec + min * 60 + hours * 60 * 60;
    }

    /**
     * Inverse of getSeconds, with no zero padding. For example, 5405 gives hours 1, minutes
     * (5405-3600)/60 = 30 and seconds 1805 % 60 = 5, so the result is "1:30:5".
     */
    private String getTime(int seconds) {
        StringBuilder result = new StringBuilder();
        int hours = seconds / 60 / 60;
        int min = (seconds - hours * 60 * 60) / 60;
        int sec = (seconds - hours * 60 * 60) % 60;
        result.append(hours).append(":").append(min).append(":").append(sec);

        return result.toString();
    }

    /**
     * Returns the row count and closes the cursor in every case, even when getCount throws.
     */
    private static int countAndClose(Cursor cursor) {
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the chemical database that init opened.
        dbHelper.close();

        // Nothing is saved or synced unless the protocol's JSON differs from what init read.
        if (!old_json.equals(protocol.toJSON())) {
            ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);
            ProtocolsAPI.Request request = ProtocolsAPI.getRequest();
            Log.d("vendor", "oldJSON " + old_json);
            Log.d("vendor", "protocolJSON " + protocol.toJSON());
            // When an upload re-keyed the protocol while it was open (its row is gone), it takes
            // the last upload's new id and is saved under it; otherwise it is saved under the id it
            // was opened with. Either way, nothing is written unless a local row exists for that id.
            if ((request != null) && countAndClose(db.getLocalProtocol(id)) == 0) {
                int newId = request.getNewId();

                Log.d("vendor", "request != null newId=" + newId);
                protocol.setId(newId);
                Log.d("vendor", "after add step " + protocol.toJSON());
                if (countAndClose(db.getLocalProtocol(newId)) != 0)
                    db.updateLocalProtocol(newId, protocol.toJSON(), true);

            } else {
                Log.d("vendor", "protocol" + protocol.toJSON());
                Log.d("vendor", "request == null");
                if (countAndClose(db.getLocalProtocol(id)) != 0)
                    db.updateLocalProtocol(id, protocol.toJSON(), true);

            }


            // Runs after either branch above, whether or not a row was written.
            if (Functions.isOnline(getActivity()) && Options.userIsLoggedIn(getActivity()))
                JSONRequestLC.createJournal(getActivity(), false, false);

        }

    }


    /**
     * Asks the server for annotations only when the local store says an update is needed and the
     * device is online. The request runs asynchronously, and its callback stores the results and
     * refreshes the list.
     */
    public void showAnnotationListFragment(int id, String type, String version, final Context context) {
        Log.d("Annotation bug", "get annotations from showAnnotationListFragment");

        Client client = ClientFactory.makeClient();

        Callback<AnnotationList> cb = new Callback<AnnotationList>() {
            public void success(AnnotationList ResponseObject, Response response) {
                Log.d("Protocols annotation", "isStep = false response: " + response.getStatus());
                List<Annotation> annotationList = ResponseObject.annotations;
                List<Mixtures> mixtures = ResponseObject.mixtures;
                // Each mixture's annotations are saved under that mixture's id. The protocol's own
                // annotations are saved under its id afterwards, and then the list is refreshed.
                if (mixtures.size() > 0) {
                    for (Mixtures i : mixtures) {
                        saveAnnotationInDB(i.annotations, type, i.mixtureID);
                    }
                }
                saveAnnotationInDB(annotationList, type, id);
                protocolsViewerAdapter.notifyDataSetChanged();
            }

            public void failure(RetrofitError retrofitError) {
                Log.e("Protocols annotation", "FAILURE: " + retrofitError);
            }

        };
        boolean updateRequired = false;

        try {
            // If this check throws SQLException, updateRequired stays false and no request is
            // made.
            updateRequired = AnnotationDBHelper.updateIsRequired(id, context);
            Log.d("Protocols annotation", "updst: " + updateRequired);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (Functions.isOnline(context) & updateRequired) {
            Log.d("Protocols annotation", "updst: true");
            client.getprotocolannotations(Options.userID(context), id, version, type, cb);
        }
    }


    /**
     * Replaces the stored annotations for pId and type. Existing ones are deleted first, so an
     * empty list just clears them. Each annotation is stamped with pId, the numeric type and the
     * current time in seconds. A non-numeric type throws NumberFormatException, which is not
     * caught, and an SQLException stops the loop with only the records written so far kept.
     */
    void saveAnnotationInDB(List<Annotation> aList, String type, int pId) {
        try {
            AnnotationDBHelper.deleteAnnotationForProtocol(pId, type, getActivity());
            for (Annotation i : aList) {
                i.protocol_id = pId;
                i.type = Integer.parseInt(type);
                i.update_date = System.currentTimeMillis() / 1000;

                AnnotationDBHelper.updateAnnotationRecord(i, getActivity());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

}
