/*
 * Shows a save dialog whose three text fields are prefilled from fragment arguments set by
 * newInstance, and hands the entered project, experiment and sample names to a registered
 * OnSaveListener. onCreateDialog inflates the layout and reads the arguments. It wires three add
 * buttons that open ProjectDialog or ExperimentDialog on the same fields, and wires the layout's
 * own save and cancel buttons to an AlertDialog it builds. Save marks empty fields with errors,
 * and it calls the listener and dismisses only when project and experiment are filled.
 * setOnSaveListener must be called before the user presses save, or save does nothing.
 */
package com.calbevel.benchtools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lornetec.utility.Functions;
import com.calbevel.benchtools.growthcurves.ProjectDialog;

/**
 * Dialog for saving under a project, experiment and sample name.
 * Use the method newInstance(projectName, experimentName, sampleName) to
 * instantiate.
 */
public class SaveDialogLC extends DialogFragment {

    /**
     * Argument bundle keys written by newInstance and read back in onCreateDialog; both sides must
     * use the same keys.
     */
    public static final String PROJECT_NAME = "project_name";
    public static final String EXPERIMENT_NAME = "experiment_name";
    public static final String SAMPLE_NAME = "sample_name";
    /**
     * Names read from the arguments, used only to prefill the fields; they stay null if the
     * fragment has no arguments.
     */
    private CharSequence mProjectName;
    private CharSequence mExperimentName;
    private CharSequence mSampleName;
    private EditText projectNameField;
    private EditText experimentNameField;
    private EditText sampleNameField;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * Receives the names on a successful save; while null, the save button neither validates nor
     * closes the dialog.
     */
    private OnSaveListener mOnSaveListener;
    private ImageButton addProject;
    private ImageButton addExperiment;
    private ImageButton addSample;

    /**
     * @param projectName
     * @param experimentName
     * @param sampleName
     * @return a new instance (a fragment) of the dialog prefilled with the
     * given names
     */
    public final static SaveDialogLC newInstance(
            CharSequence projectName,
            CharSequence experimentName,
            CharSequence sampleName) {

        // The names travel as fragment arguments rather than constructor parameters, so they are
        // read back from the bundle when the dialog is created, including after the system
        // recreates the fragment.
        SaveDialogLC fragment = new SaveDialogLC();
        Bundle bundle = new Bundle();

        // All three names must be non-null, since each is turned into a String with toString
        // before going into the bundle.
        bundle.putString(PROJECT_NAME, projectName.toString());
        bundle.putString(EXPERIMENT_NAME, experimentName.toString());
        bundle.putString(SAMPLE_NAME, sampleName.toString());
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.custom, null);

        Bundle args = getArguments();
        if (args != null) {
            // An absent key yields an empty string, so a missing name prefills an empty field.
            mExperimentName = args.getString(EXPERIMENT_NAME, "");
            mProjectName = args.getString(PROJECT_NAME, "");
            mSampleName = args.getString(SAMPLE_NAME, "");
        }

        experimentNameField = (EditText) view.findViewById(R.id.jn_experiment_name);
        experimentNameField.setText(mExperimentName);
        Functions.setClearError(experimentNameField);

        projectNameField = (EditText) view.findViewById(R.id.jn_project_name);
        projectNameField.setText(mProjectName);
        Functions.setClearError(projectNameField);

        sampleNameField = (EditText) view.findViewById(R.id.jn_sample_name);
        sampleNameField.setText(mSampleName);
        Functions.setClearError(sampleNameField);

        positiveButton = (Button) view.findViewById(R.id.save_button);
        negativeButton = (Button) view.findViewById(R.id.cancel_button);
        addProject = (ImageButton) view.findViewById(R.id.add_project);
        addExperiment = (ImageButton) view.findViewById(R.id.add_experiment);
        addSample = (ImageButton) view.findViewById(R.id.add_sample);

        // Each add button builds a new picker on every click and passes it the three live fields
        // and the activity.
        addProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectDialog projectDialog = new ProjectDialog(projectNameField, experimentNameField, sampleNameField, getActivity());
                projectDialog.popupProject();
            }
        });

        addExperiment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The experiment and sample buttons use the same ExperimentDialog; only the last
                // argument differs, false here and true for the sample button below.
                ExperimentDialog experimentDialog = new ExperimentDialog(projectNameField, experimentNameField, sampleNameField, "lc", getActivity(), false);
                experimentDialog.popupExperiment();
            }
        });

        addSample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExperimentDialog experimentDialog = new ExperimentDialog(projectNameField, experimentNameField, sampleNameField, "lc", getActivity(), true);
                experimentDialog.popupExperiment();
            }
        });

        // The save and cancel buttons come from the inflated layout, not from the builder, so the
        // AlertDialog does not dismiss itself on a click; this is what lets a failed check keep
        // the dialog open.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.save_project)
                .setView(view);
        // dlg is final so the button listeners below can capture it and dismiss it.
        final AlertDialog dlg = builder.create();

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered the click is ignored entirely: no errors are shown
                // and the dialog stays open.
                if (mOnSaveListener != null) {
                    boolean enableSave = true;

                    // Each check runs independently, so every empty field gets its error at once;
                    // for example, an empty project and an empty experiment are both flagged and
                    // enableSave ends false.
                    if (projectNameField.getText().toString().equals("")) {
                        enableSave = false;
                        projectNameField.setError(getString(R.string.enter_project));
                    }

                    if (experimentNameField.getText().toString().equals("")) {
                        enableSave = false;
                        experimentNameField.setError(getString(R.string.enter_experiment));
                    }

                    // An empty sample name is flagged but does not block saving
                    if (sampleNameField.getText().toString().equals("")) {
                        sampleNameField.setError(getString(R.string.enter_sample));
                    }

                    enableSave = enableSave & !experimentNameField.getText().toString().equals("");
                    enableSave = enableSave & !projectNameField.getText().toString().equals("");

                    if (enableSave) {
                        // The listener gets the fields' live Editable objects from getText, not
                        // String snapshots.
                        mOnSaveListener.onSave(
                                projectNameField.getText(),
                                experimentNameField.getText(),
                                sampleNameField.getText()
                        );
                        // Dismissed only after onSave returns; a failed check skips both.
                        dlg.dismiss();
                    }
                }
            }
        });

        return dlg;
    }

    /**
     * Should be set before the user presses save; the listener is not stored in the arguments, so
     * a recreated fragment starts without one.
     */
    public void setOnSaveListener(OnSaveListener mOnSaveListener) {
        this.mOnSaveListener = mOnSaveListener;
    }

    /**
     * Callback for a confirmed save; project and experiment are non-empty when it fires, while the
     * sample name may be empty.
     */
    public interface OnSaveListener {

        /**
         * This method is executed when you click the positive button
         *
         * @param projectName
         * @param experimentName
         * @param sampleName
         */
        void onSave(
                CharSequence projectName,
                CharSequence experimentName,
                CharSequence sampleName
        );
    }
}
