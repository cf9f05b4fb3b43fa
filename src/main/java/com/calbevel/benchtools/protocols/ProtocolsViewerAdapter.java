/*
 * Shows the steps of a protocol as list rows and lets the user edit, delete, inspect and annotate
 * them. getView fills each row from a ProtocolExtendedRecord and gives its buttons the record as
 * their tag, so the shared listeners editStep, deleteStep and getJson can read back which step was
 * pressed. The edit dialog, its nested duration picker and chemical-creation dialog all share the
 * fields sReagentLinFor and isChemicalCreated, and write changes back into the record in place
 * before redrawing. The annotation flows open preview or creation fragments in R.id.content_frame,
 * taking annotations from the server or from the local annotation tables. The static mContext is
 * what the static helpers and the fragment transactions use, so it is the Context of the most
 * recently built adapter.
 */
package com.calbevel.benchtools.protocols;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lornetec.utility.Functions;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.molarity.Chemical;
import com.calbevel.benchtools.molarity.ChemicalAdapter;
import com.calbevel.benchtools.molarity.ChemicalDbAdapter;
import com.calbevel.benchtools.molarity.ChemicalHelper;
import com.calbevel.benchtools.molarity.MolaritySyncProcessor;
import com.calbevel.benchtools.molarity.PrivateChemical;
import com.calbevel.benchtools.protocols.reponse.Annotation;
import com.calbevel.benchtools.protocols.reponse.AnnotationList;
import com.calbevel.benchtools.pubchase.Options;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProtocolsViewerAdapter extends ArrayAdapter<ProtocolExtendedRecord> {
    public static final String FIRST_LAUNCH = "first_launch";
    /**
     * Static, so every instance shares it and each constructor call replaces it; fragment
     * transactions cast it to Activity, so it must be one.
     */
    static Context mContext;
    LayoutInflater mInflater;
    int resId;
    boolean firstLaunch;
    String type;
    /**
     * Used as the annotation target when a step has no mixture id, and as the key for the
     * annotation cache in OpenAnnotations.
     */
    int protocol_id;
    int position;
    ChemicalDbAdapter dbHelper;
    Protocol protocol;

    public ProtocolsViewerAdapter(Context context, int resource, List<ProtocolExtendedRecord> objects, String type, int pid, ChemicalDbAdapter dbHelper,Protocol protocol) {
        super(context, resource, objects);
        resId = resource;
        mContext = context;
        this.type = type;
        this.protocol_id = pid;
        // The inflater comes from the application context, not from the given context.
        mInflater = (LayoutInflater) context.getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.dbHelper = dbHelper;
        this.protocol =protocol;
    }


    @Override
    public
    View getView(final int position, View convertView, ViewGroup parent) {


        // A new row is inflated on every call and convertView is not reused, so the listeners and
        // tags below are set afresh each time.
        View item = mInflater.inflate(resId, parent, false);
        TextView tvDuration = (TextView) item.findViewById(R.id.textView2);
        final TextView tvReagent = (TextView) item.findViewById(R.id.textView4);
        TextView tvAmount = (TextView) item.findViewById(R.id.textView6);
        final ProtocolExtendedRecord c = getItem(position);

        TextView name = (TextView) item.findViewById(R.id.name);
        final TextView description = (TextView) item.findViewById(R.id.description);
        TextView duration = (TextView) item.findViewById(R.id.duration);
        final TextView reagent = (TextView) item.findViewById(R.id.reagent);
        TextView reagentAmount = (TextView) item.findViewById(R.id.reagentAmount);
        ImageView watch = (ImageView) item.findViewById(R.id.watch);
        final ImageButton annotations = (ImageButton) item.findViewById(R.id.annotation);

        // The annotation button's tag is the mixture id for a mixture step, else the protocol id.
        if(getItem(position).getMixture_id()!=null){
            // mix
            annotations.setTag(getItem(position).getMixture_id());
        }else {
            //    protocol
            annotations.setTag(protocol_id);
        }
        if (firstLaunch) {
            annotations.setVisibility(View.GONE);
        }

        TextView annotationCount = (TextView) item.findViewById(R.id.annotation_count);
        // Stays 0 when the count query throws, which leaves the count label blank below.
        int aCount = 0;
        try {
            // The step id must parse as an integer here, or Integer.valueOf throws
            // NumberFormatException.
            aCount = AnnotationDBHelper.getCountAnnotation(c.getStep_protocol_id(), Integer.valueOf(c.getId()), type, mContext);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Opens the annotation preview for this row's step, putting it on the back stack so Back
        // returns to the list.
        annotations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocolAnnotationPreview fragment = new ProtocolAnnotationPreview();

                // The step is handed to the preview through static fields, so the most recent
                // click decides what it shows; the type and version its calls send, through its
                // arguments.
                ProtocolAnnotationPreview.pid = c.getStep_protocol_id();
                Log.d(this.getClass().getName(),"mixture click "+protocol.steps.get(position).getMixture_id()+"position "+position);
                Log.d(this.getClass().getName(),"protocol "+new Gson().toJson(protocol.steps));
                ProtocolAnnotationPreview.sid =Integer.parseInt(c.getId());
                Bundle args = new Bundle();
                args.putInt(ProtocolAnnotationPreview.PROTOCOL_ID, c.getStep_protocol_id());
                args.putString(ProtocolAnnotationPreview.TYPE, type);
                args.putString(ProtocolAnnotationPreview.VERSION, protocol.getVersion());
                // The list is handed over empty; unlike OpenAnnotations, nothing is fetched or
                // read from the database here.
                args.putString(ProtocolAnnotationPreview.ANNOTATION_LIST, "[]");
                args.putString(ProtocolAnnotationPreview.HEADER, c.getId());
                fragment.setArguments(args);
                FragmentTransaction ft = ((Activity) mContext).getFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        if (aCount != 0) {
            annotationCount.setText(String.valueOf(aCount));
        } else {
            annotationCount.setText("");
        }

        // The prefix goes straight before the id with no separator; for example prefix "A" and id
        // "3" give "Step A3".
        if (c.getStepPrefix() != null) {
            name.setText("Step " + c.getStepPrefix() + c.getId());
        } else {
            name.setText("Step " + c.getId());
        }
        showDescription(getContext(), description, c);
        // Duration is stored as whole seconds in a string. For example 125 gives min 2 and sec 5,
        // so "2 min 5 sec"; 120 gives "2 min " and 45 gives "45 sec".
        if (c.getDuration() != null && Integer.valueOf(c.getDuration()) > 0) {
            int min = Integer.valueOf(c.getDuration()) / 60;
            int sec = Integer.valueOf(c.getDuration()) % 60;
            String timeText = (min==0?"":String.valueOf(min).concat(" min "))
                    .concat((sec==0?"":String.valueOf(sec).concat(" sec")));

            duration.setText(timeText);
            watch.setVisibility(View.VISIBLE);
        } else {
            tvDuration.setVisibility(View.GONE);

            duration.setText("");
            watch.setVisibility(View.GONE);
        }

        c.getReagentLinFor();
        String sReagentName = c.getReagentName();

        reagent.setText(sReagentName);

        String unit = "";
        if (c.getReagentUnits() != null) {
            // The stored unit is an index into ProtocolsDatabase.units, the same array the edit
            // dialog's spinner uses, so it must be a number within that array.
            unit = ProtocolsDatabase.units[Integer.valueOf(c.getReagentUnits())];
        }

        // Without a reagent name, the reagent and amount labels and values are all hidden.
        if (sReagentName == null || sReagentName.equals("")) {

            tvReagent.setVisibility(View.GONE);
            reagent.setVisibility(View.GONE);
            tvAmount.setVisibility(View.GONE);
            reagentAmount.setVisibility(View.GONE);
        } else {
            reagent.setText(sReagentName);
            if (c.getReagentAmount() != null) {
                reagentAmount.setText(c.getReagentAmount() + " " + unit);
            } else {
                // A named reagent with no amount shows "0 ml" whatever its stored unit.
                reagentAmount.setText("0 ml");
            }
        }

        item.setTag(position);
        // The whole row is clickable only when the step carries an event.
        if (c.getEvent() != null) {
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    c.doEvent(getContext());
                }
            });
        }

        Button json = (Button) item.findViewById(R.id.json);
        json.setTag(c);
        json.setOnClickListener(getJson);

        Button delete = (Button) item.findViewById(R.id.delete);
        delete.setTag(c);
        delete.setOnClickListener(deleteStep);

        Button edit = (Button) item.findViewById(R.id.edit);
        edit.setTag(c);
        edit.setOnClickListener(editStep);

        // Hide the Edit and Delete buttons for type "1"
        if( this.type.equals("1")){
            edit.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        }

        return item;
    }

    /**
     * Formats seconds as h:m:s with no zero padding. For example 3725 gives hours 1, min (3725 -
     * 3600) / 60 = 2 and sec 125 % 60 = 5, so "1:2:5".
     */
    private String getTime(int seconds) {
        StringBuilder result = new StringBuilder();
        int hours = (seconds / 60) / 60;
        int min = (seconds - (hours * 60 * 60)) / 60;
        int sec = (seconds - (hours * 60 * 60)) % 60;
        result.append(hours).append(":").append(min).append(":").append(sec);

        return result.toString();
    }

    /**
     * Reverses getTime, so "1:2:5" gives 2*60 + 5 + 3600 = 3725. The text must hold at least three
     * colon-separated integers, or split leaves too few parts (ArrayIndexOutOfBoundsException) or
     * parsing throws NumberFormatException.
     */
    private int getSeconds(String time) {

        String[] t = time.split(":");
        int hours = Integer.valueOf(t[0]);
        int min = Integer.valueOf(t[1]);
        int sec = Integer.valueOf(t[2]);

        return min * 60 + sec + hours * 60 * 60;
    }

    TextView amount;
    TextView duration;
    TextView reagent;
    /**
     * Shared by every edit dialog of this adapter. It holds the formula of the step being edited,
     * or of the chemical matched, picked or created in its dialog.
     */
    String sReagentLinFor;
    /**
     * Set by the confirm handler's name lookup and by the create-chemical dialog; the step is
     * saved only when this is true.
     */
    boolean isChemicalCreated;
    /**
     * Opens a modal dialog filled from the tagged record. On confirm it checks that the reagent
     * name is a known chemical, offers to create it if not, and only then writes every field back
     * into that same record object.
     */
    View.OnClickListener editStep = new View.OnClickListener() {
        public
        void onClick(View view) {

            // Local and opened just for the token lookup below; it is closed before the dialog
            // shows. The confirm handler matches names against the in-memory chemicals list
            // instead.
            final ChemicalDbAdapter dbHelper = new ChemicalDbAdapter(getContext());
            dbHelper.open();
            final ProtocolExtendedRecord record = (ProtocolExtendedRecord) view.getTag();
            sReagentLinFor = record.getReagentLinFor();

            final Dialog dialog = new Dialog(getContext());
            dialog.setTitle("Edit step");
            // Not cancelable and with Cancel hidden, so the dialog closes only when the confirm
            // handler saves the step.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.protocols_new_record);

            final EditText description = (EditText) dialog.findViewById(R.id.description);
            Button mConfirmationButton = (Button) dialog.findViewById(R.id.confirmation_button);
            Button mCancelButton = (Button) dialog.findViewById(R.id.cancel_button);
            mCancelButton.setVisibility(View.GONE);


            description.setText(record.getDescription());

            final Button duration = (Button) dialog.findViewById(R.id.duration);
            duration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final DurationPicker dp = new DurationPicker();
                    // The picker starts from the record's stored duration, or 0, not from a value
                    // picked earlier in this dialog. The record changes only on confirm.
                    AlertDialog.Builder ad = dp.showDurationPicker(getContext(), record.getDuration() == null ? 0 : Integer.valueOf(record.getDuration()));
                    ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();

                        }
                    });
                    ad.setPositiveButton("Set duration", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The button text becomes the h:m:s string that confirm later turns
                            // back into seconds with getSeconds.
                            duration.setText(getTime(dp.getTime()));
                        }
                    });

                    ad.show();
                }
            });
            // With no stored duration, the button keeps its layout text, and confirm parses that
            // text too.
            if (record.getDuration() != null) {
                duration.setText(getTime(Integer.valueOf(record.getDuration())));
            }
            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.duration_layout);

            final AutoCompleteTextView reagent = (AutoCompleteTextView) dialog.findViewById(R.id.reagent);
            final ArrayList<Chemical> chemicals = ChemicalHelper.getListOfChemicalsForProtocols(getContext());
            final ChemicalAdapter adapter2 = new ChemicalAdapter(getContext(), chemicals);
            reagent.setAdapter(adapter2);
            reagent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Chemical chemical = adapter2.getItem(position);
                    reagent.setText(chemical.chemicalName);
                    // Picking a suggestion takes its formula at once; confirm derives it again
                    // from the typed name anyway.
                    sReagentLinFor = chemical.linearFormula;
                }
            });


            if (record.getReagentName() != null) {
                reagent.setText(record.getReagentName());
            }
            // When a formula is stored, the chemical is looked up by a token built from name and
            // formula. A null cursor sets no text, an empty result clears the field, and a match
            // replaces the name with the stored chemicalName.
            if (record.getReagentLinFor() != null) {
                String sReagentLinFor = record.getReagentLinFor();
                String sReagentName = record.getReagentName();
                Cursor cReagent = dbHelper.getChemicalByToken(Functions.createToken(sReagentName, sReagentLinFor));

                reagent.setText(cReagent != null ? cReagent.getCount() == 0 ? "" : cReagent.getString(cReagent.getColumnIndex("chemicalName")) : null);
                if (cReagent != null) {
                    cReagent.close();
                }
                reagent.setVisibility(View.VISIBLE);
            }
            dbHelper.close();


            final EditText reagentAmount = (EditText) dialog.findViewById(R.id.reagentamount);
            final RelativeLayout reagentAmountLayout = (RelativeLayout) dialog.findViewById(R.id.reagentamountlayout);

            final Spinner reagentAmountUnits = (Spinner) dialog.findViewById(R.id.unit);

            ArrayAdapter<String> adapterUnits = new ArrayAdapter<>(getContext(), R.layout.protocols_units_spinner_item, ProtocolsDatabase.units);
            reagentAmountUnits.setAdapter(adapterUnits);
            // Amount and units are saved together, so a non-null amount comes with a units index
            // for the spinner.
            if (record.getReagentAmount() != null) {
                reagentAmount.setText(record.getReagentAmount());
                reagentAmountLayout.setVisibility(View.VISIBLE);
                reagentAmountUnits.setSelection(Integer.valueOf(record.getReagentUnits()));
            }

            final EditText warning = (EditText) dialog.findViewById(R.id.warning);
            warning.setVisibility(View.VISIBLE);
            if (record.getWarning() != null) {
                warning.setText(record.getWarning());
            }

            mConfirmationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-empty name is looked up by exact, case-sensitive match against the
                    // chemical list. A match supplies its formula and the step is saved right
                    // away.
                    if (!reagent.getText().toString().isEmpty()) {
                        isChemicalCreated = false;
                        for (Chemical c : chemicals) {
                            if (c.chemicalName.equals(reagent.getText().toString())) {
                                isChemicalCreated = true;
                                sReagentLinFor = c.linearFormula;
                                break;
                            }
                        }

                        // An unknown name opens the create-chemical dialog and this press saves
                        // nothing. After creation the name is in the list, so the next confirm
                        // press finds it and saves.
                        if (!isChemicalCreated) {
                            View chemicalItemView = LayoutInflater.from(getContext()).inflate(R.layout.chemical_save_dialog, null);
                            final EditText mNameField = (EditText) chemicalItemView.findViewById(R.id.name_field);
                            final EditText mFormulaField = (EditText) chemicalItemView.findViewById(R.id.formula_field);
                            final EditText mWeightField = (EditText) chemicalItemView.findViewById(R.id.weight_field);
                            Button mCancelButton = (Button) chemicalItemView.findViewById(R.id.cancel_button);
                            Button mConfirmationButton = (Button) chemicalItemView.findViewById(R.id.confirmation_button);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setView(chemicalItemView);
                            final AlertDialog dlg = builder.create();
                            mNameField.setText(reagent.getText().toString());
                            mConfirmationButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // All three fields must be filled and the weight must parse as
                                    // a double, or the press does nothing.
                                    if (!mNameField.getText().toString().isEmpty() &&
                                            !mFormulaField.getText().toString().isEmpty() &&
                                            !mWeightField.getText().toString().isEmpty()) {
                                        PrivateChemical chemical = new PrivateChemical();
                                        try {
                                            chemical.weight = Double.parseDouble(mWeightField.getText().toString());
                                        } catch (NumberFormatException e) {
                                            return;
                                        }
                                        chemical.chemicalName = mNameField.getText().toString();
                                        chemical.linearFormula = mFormulaField.getText().toString();
                                        chemical.modificationDate = new Date();
                                        // The new chemical is stored locally and added to the list
                                        // the confirm lookup searches. A sync starts only when the
                                        // device is online and the user is logged in.
                                        ChemicalHelper.createPrivateChemical(chemical, getContext());
                                        chemicals.add(chemical);
                                        if (Functions.isOnline(getContext()) && Options.userIsLoggedIn(getContext())) {
                                            MolaritySyncProcessor.callSync(getContext(), false);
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
                                    Functions.hideSoftInput(getContext());
                                    // Dismisses only the create-chemical dialog; the edit dialog
                                    // stays open with the name unsaved.
                                    isChemicalCreated = false;
                                }
                            });
                            dlg.setCancelable(false);
                            dlg.show();

                        }
                    } else {
                        // An empty reagent name counts as valid and clears the formula, which is
                        // stored as "" below.
                        isChemicalCreated = true;
                        sReagentLinFor = null;
                    }
                    if (isChemicalCreated) {
                        String sDescription = description.getText().toString();
                        String sDuration = String.valueOf(getSeconds(duration.getText().toString()));
                        String sReagentAmount = reagentAmount.getText().toString();
                        String sReagentUnits = String.valueOf(reagentAmountUnits.getSelectedItemPosition());
                        String sWarning = warning.getText().toString();

                        // A blank description is replaced with "Just do this".
                        record.setDescription(sDescription.trim().length() == 0 ? "Just do this" : sDescription);
                        record.setDuration(sDuration.trim().length() == 0 ? null : sDuration);


                        record.setReagentName(reagent.getText().toString().isEmpty() ? null : reagent.getText().toString());
                        // null stores "", a non-blank formula is stored, and a blank but non-null
                        // one leaves the record's formula unchanged.
                        if (sReagentLinFor == null) {
                            record.setReagentLinFor("");
                        } else if (sReagentLinFor.trim().length() != 0) {
                            record.setReagentLinFor(sReagentLinFor);
                        }
                        record.setReagentAmount(sReagentAmount.trim().length() == 0 ? null : sReagentAmount);
                        // Units are kept only when an amount is given; otherwise both become null.
                        record.setReagentUnits(sReagentAmount.trim().length() == 0 ? null : sReagentUnits);
                        record.setWarning(sWarning.trim().length() == 0 ? null : sWarning);

                        // The record was changed in place inside the adapter's list, so redrawing
                        // is enough to show the edits.
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }
            });


            dialog.show();
        }
    };
    /**
     * Takes the step out of the adapter's list only; this listener writes nothing to the database.
     */
    View.OnClickListener deleteStep = new View.OnClickListener() {
        public
        void onClick(View view) {
            ProtocolExtendedRecord record = (ProtocolExtendedRecord) view.getTag();

            ProtocolsViewerAdapter.this.remove(record);
            notifyDataSetChanged();

        }
    };
    /**
     * Shows the tagged record's toJSON output as plain text in a dialog.
     */
    View.OnClickListener getJson = new View.OnClickListener() {
        public
        void onClick(View view) {
            ProtocolExtendedRecord record = (ProtocolExtendedRecord) view.getTag();
            String json = record.toJSON();

            View layout = mInflater.inflate(R.layout.json_dialog, null);
            TextView jsonText = layout.findViewById(R.id.json);
            jsonText.setText(json);
            Dialog dialog = new Dialog(getContext());
            dialog.setTitle("JSON Log");
            dialog.setContentView(layout);
            dialog.show();
        }
    };

    /**
     * Opens the new-annotation fragment for a step. The arguments use literal keys, always send
     * version "0", and use the adapter's protocol id whatever the step's mixture id.
     */
    View.OnClickListener NewAnnotation = new View.OnClickListener() {
        public void onClick(View view) {
            ProtocolExtendedRecord record = (ProtocolExtendedRecord) view.getTag();
            Log.d("Protocols annotation","NewAnnotation STEP_ID: "+record.getId());

            ProtocolNewAnnotation fragment = new ProtocolNewAnnotation();
            Bundle bundle = new Bundle();
            bundle.putInt("protocol_id", protocol_id);
            bundle.putString("type",type);
            bundle.putString("version","0");
            bundle.putString("header", "Annotation for Step " + record.getId());
            bundle.putString("step_id", record.getId());
            bundle.putBoolean("is_step", true);
            fragment.setArguments(bundle);

            FragmentTransaction ft = ((Activity) mContext).getFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    };
    /**
     * Opens the annotation preview for a step, fetching annotations from the server when online
     * and the cache needs updating, else reading them from the local database.
     */
    View.OnClickListener OpenAnnotations = new View.OnClickListener() {
        public void onClick(View view) {
            ProtocolExtendedRecord record = (ProtocolExtendedRecord) view.getTag();

            final ProtocolAnnotationPreview fragment = new ProtocolAnnotationPreview();
            final Bundle bundle = new Bundle();

            Log.d(getClass().getName(),"record"+record.getMixture_id());
            // A mixture step sends its mixture id, which must parse as an integer; otherwise the
            // protocol id is sent.
            if(record.getMixture_id() == null){



                bundle.putInt("protocol_id",protocol_id);
            }else {

                bundle.putInt("protocol_id",Integer.parseInt(record.getMixture_id()));
            }


            bundle.putString("type",type);
            bundle.putString("version","0");
            bundle.putString("header", "Annotation for Step " + record.getId());
            bundle.putString("step_id", record.getId());
            bundle.putBoolean("is_step",true);

            Client client = ClientFactory.makeClient();
            // Runs after the network call returns. On success it caches the list and only then
            // shows the fragment; on failure it shows a toast and does not navigate.
            Callback<AnnotationList> cb =new Callback<AnnotationList>() {

                @Override
                public void success(AnnotationList ResponseObject, Response response) {
                    Log.d("Protocols annotation", "isStep = true response: " + response.getStatus());
                    List<Annotation> annotationList = ResponseObject.annotations;
                    bundle.putString("annotation_list", new Gson().toJson(annotationList));
                    logAnnotationList(annotationList);
                    fragment.setArguments(bundle);
                    // The cache is keyed by the adapter's protocol id and type, matching the keys
                    // the offline branch reads from.
                    saveAnnotationInDB(annotationList,type,protocol_id);
                    FragmentTransaction ft = ((Activity) mContext).getFragmentManager().beginTransaction();
                    ft.replace(R.id.content_frame, fragment);
                    ft.addToBackStack(null);
                    ft.commit();

                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.e("Protocols annotation", "FAILURE: " + retrofitError);

                    Toast.makeText(mContext, "Having connection problems", Toast.LENGTH_LONG).show();
                }
            };

            // Stays false when the check throws, so the cached annotations are used.
            boolean updateRequired= false;
            try {
                updateRequired = AnnotationDBHelper.updateIsRequired(protocol_id,mContext);
                Log.d("Protocols annotation","updst: "+updateRequired);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // The non-short-circuit & calls isOnline even when no update is needed; both must be
            // true to fetch.
            if (Functions.isOnline(mContext) & updateRequired) {
                 Log.d("Protocols annotation","updst: "+"true");
                client.getprotocolannotations(Options.userID(mContext), protocol_id, "0", type, cb);

            }else {
                Log.d("Protocols annotation","updst: "+"false");
                // If the read throws, the fragment is still shown, but with no arguments set.
                try {
                    List<Annotation> aL = AnnotationDBHelper.getAnnotationRecordsForProtocol(protocol_id, type, mContext);
                    bundle.putString("annotation_list", new Gson().toJson(aL));
                    fragment.setArguments(bundle);

                } catch (SQLException e) {
                    e.printStackTrace();
                }
                FragmentTransaction ft = ((Activity) mContext).getFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        }
    };

    static void logAnnotationList(List<Annotation> aList){
        for(Annotation i:aList){
            Log.d("Protocols annotation","AnnotationID = "+i.annotation_id+ " Annotation = "+i.annotation+ " Affilation = " +i.affiliation);
        }
    }

    /**
     * Replaces the cached annotations for a protocol and type: it deletes the old rows, then
     * stores each annotation stamped with the protocol id, the type parsed as an int and the
     * current time in Unix seconds (for example 1,700,000,000,123 ms gives 1,700,000,000). An
     * SQLException stops the loop, so rows already written stay; a non-numeric type throws
     * NumberFormatException, which is not caught.
     */
    static void saveAnnotationInDB(List<Annotation> aList,String type,int pId){
        try {
            AnnotationDBHelper.deleteAnnotationForProtocol(pId,type,mContext);
            for(Annotation i:aList){
                i.protocol_id= pId;
                i.type = Integer.parseInt(type);
                i.update_date = System.currentTimeMillis()/1000;
                AnnotationDBHelper.updateAnnotationRecord(i,mContext);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * An HTML page opening with a dark background, white text and single white borders on table
     * cells; footer closes it.
     */
    public static String head = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><style type=\"text/css\">body {background-color:#464646;color:white;}table{border-collapse:collapse}th{border: 1px solid white;}td{border: 1px solid white;}tr{border: 1px solid white;}</style></head><body>";

    public static String footer = "</body></html>";


    /**
     * The description must be non-null. Any text containing "table" (case-sensitive, anywhere) is
     * replaced by a blue "View description" link that opens StepDescriptionActivity; other text is
     * rendered through Html.fromHtml.
     */
    public static void showDescription(final Context context, TextView description, final ProtocolExtendedRecord c) {
        if (c.getDescription().contains("table")) {
            description.setText(Html.fromHtml("<html><li>View description</li></html>"));
            description.setTextColor(context.getResources().getColor(android.R.color.holo_blue_dark));
            description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The description goes in the intent, which a recreated activity still has;
                    // the static field holds the last step whose description link was tapped.
                    StepDescriptionActivity.step = c;
                    context.startActivity(new Intent(context, StepDescriptionActivity.class)
                            .putExtra(StepDescriptionActivity.DESCRIPTION, c.getDescription()));
                }
            });
        } else {
            description.setText(Html.fromHtml(c.getDescription()));
        }
    }
}
