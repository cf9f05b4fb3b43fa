/*
 * Collects project, experiment and sample names and passes all three to an OnSaveListener.
 * newInstance puts the initial names in the fragment arguments, and onCreateDialog reads them
 * back, prefills three fields and wires the buttons of its inflated layout. The add buttons open
 * project or experiment pickers that receive all three fields, with the sample button using the
 * experiment picker and a final true argument. Saving requires a project and an experiment name;
 * an empty sample marks an error but does not block the save.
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

public class SaveDialogCC extends DialogFragment {
    public interface OnSaveListener {
        void onSave(CharSequence projectName, CharSequence experimentName, CharSequence sampleName);
    }
    private OnSaveListener mOnSaveListener ;
    public static final String EXPERIMENT_NAME = "experiment_name";
    public static final String PROJECT_NAME = "project_name";
    public static final String SAMPLE_NAME = "sample_name";
    /**
     * These stay null unless arguments were set, as newInstance does.
     */
    private CharSequence mProjectName;
    private CharSequence mExperimentName;
    private CharSequence mSampleName;
    private ImageButton addProject;
	private ImageButton addExperiment;
	private ImageButton addSample;
	private Button negativeButton;
	private Button positiveButton;
	private EditText projectNameField;
	private EditText experimentNameField;
	private EditText sampleNameField;
    
    /**
     * Each name is stored as a string; passing null for any of them throws at toString.
     */
    public static final SaveDialogCC newInstance(CharSequence projectName, CharSequence experimentName, CharSequence sampleName) {
        SaveDialogCC f = new SaveDialogCC();
        Bundle args = new Bundle();
        args.putString(PROJECT_NAME, projectName.toString());
        args.putString(EXPERIMENT_NAME, experimentName.toString());
        args.putString(SAMPLE_NAME, sampleName.toString());
        f.setArguments(args);
        return f;
    }
  
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom, null);
        Bundle args = getArguments();
        if (args != null) {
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
		
		sampleNameField=(EditText) view.findViewById(R.id.jn_sample_name);
		sampleNameField.setText(mSampleName);
		Functions.setClearError(sampleNameField);
		
		positiveButton=(Button) view.findViewById(R.id.save_button);
		negativeButton=(Button) view.findViewById(R.id.cancel_button);
		
		addProject = (ImageButton) view.findViewById(R.id.add_project);
		addExperiment = (ImageButton) view.findViewById(R.id.add_experiment);
		addSample = (ImageButton) view.findViewById(R.id.add_sample);
		
		addProject.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
				    
						ProjectDialog projectdlg=new ProjectDialog(projectNameField, experimentNameField, sampleNameField, getActivity());
						projectdlg.popupProject();
					    
					}
				});
		
		addExperiment.setOnClickListener(new View.OnClickListener() {
			
			@Override
					public void onClick(View v) {
				    
						
						// The experiment and sample buttons both build an ExperimentDialog with
						// type "cc"; only the last argument differs, false here and true for the
						// sample button.
						ExperimentDialog experimentdlg=new ExperimentDialog(projectNameField, experimentNameField, sampleNameField, "cc", getActivity(), false);
						experimentdlg.popupExperiment();

					}
				});
		
		addSample.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    
					
				ExperimentDialog experimentdlg=new ExperimentDialog(projectNameField, experimentNameField, sampleNameField, "cc", getActivity(), true);
				experimentdlg.popupExperiment();
		    
			}
		});
		
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity())
                .setTitle(R.string.save_project)
                .setView(view);
		
		// Created before the click handlers so Cancel and Save can capture and dismiss it.
		final AlertDialog dlg=builder.create();
		
		negativeButton.setOnClickListener(new View.OnClickListener() {
	        
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		
		positiveButton.setOnClickListener(new View.OnClickListener() {
	        
			@Override
			public void onClick(View v) {
				
				// Without a listener Save does nothing and the dialog stays open.
				if (mOnSaveListener != null) {
					
					 // Each empty field gets its own error message, so every missing value is
					 // marked at once.
					 if((projectNameField.getText().toString().equals(""))){projectNameField.setError(getString(R.string.enter_project));
					
					} 
					 if((experimentNameField.getText().toString().equals(""))){experimentNameField.setError(getString(R.string.enter_experiment));

					} 
					 if(sampleNameField.getText().toString().equals("")){sampleNameField.setError(getString(R.string.enter_sample));
					}
					 
					  // Only project and experiment gate the save; with both filled, onSave gets
					  // the fields' current text, an empty sample included, and the dialog closes.
					  if((!projectNameField.getText().toString().equals("")) &( !experimentNameField.getText().toString().equals(""))){
					mOnSaveListener.onSave(projectNameField.getText(), experimentNameField.getText(), sampleNameField.getText());
					dlg.dismiss();}
					}
				}
		
			});
	
       return dlg;
    }

    /**
     * Read at click time, so it can be set any time before Save is pressed.
     */
    public void setOnSaveListener(OnSaveListener listener) {
        mOnSaveListener = listener;
    }
}
