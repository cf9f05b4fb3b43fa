/*
 * Asks for a project name and an experiment name and hands them to an OnSaveListener. newInstance
 * stores the initial names and a skip flag in the fragment arguments. onCreateDialog reads them
 * back, prefills the fields and wires the buttons of the inflated layout itself rather than the
 * AlertDialog's own buttons. The add buttons open pickers that are given the same two fields, and
 * saving goes through only when both fields are filled. The optional skip button forwards its
 * click to the listener set with setOnSkipListener.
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

public class SaveDialog extends DialogFragment {
    /**
     * Receives the fields' current text when Save succeeds; it is not called for Cancel or Skip.
     */
    public interface OnSaveListener {
        void onSave(CharSequence projectName, CharSequence experimentName);
    }

    private OnSaveListener mOnSaveListener;

    public static final String EXPERIMENT_NAME = "experiment_name";
    public static final String PROJECT_NAME = "project_name";
    public static final String SKIP="skip";
    private CharSequence mProjectName = "";
    private CharSequence mExperimentName = "";
    
    private ImageButton addProjectButton;
    
	private ImageButton addExperimentButton;
	
	private Button negativeButton;
	private Button positiveButton;
	
	private EditText projectNameField;
	private EditText experimentNameField;
	private View.OnClickListener skipListener;
    boolean isSkip;
    private Button skipButton;
    
    /**
     * Arguments are kept by the fragment across recreation; a null name throws at toString.
     */
    public static final SaveDialog newInstance(CharSequence projectName, CharSequence experimentName, boolean isSkip) {
        SaveDialog f = new SaveDialog();
        Bundle args = new Bundle();
        args.putString(PROJECT_NAME, projectName.toString());
        args.putString(EXPERIMENT_NAME, experimentName.toString());
        args.putBoolean(SKIP, isSkip);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_gc, null);
        Bundle args = getArguments();
        // Without arguments the fields start from the empty defaults and the skip button stays
        // hidden.
        if (args != null) {
            mExperimentName = args.getString(EXPERIMENT_NAME, "");
            mProjectName = args.getString(PROJECT_NAME, "");
            isSkip = args.getBoolean(SKIP);
        }


		experimentNameField = (EditText) view.findViewById(R.id.jn_experiment_name);
		
		experimentNameField.setText(mExperimentName);
		Functions.setClearError(experimentNameField);
		
		projectNameField = (EditText) view.findViewById(R.id.jn_project_name);
		projectNameField.setText(mProjectName);
		Functions.setClearError(projectNameField);
		
		addProjectButton = (ImageButton) view.findViewById(R.id.add_project);
		addExperimentButton = (ImageButton) view.findViewById(R.id.add_experiment);
        
	    negativeButton=(Button) view.findViewById(R.id.cancel_button);
		positiveButton=(Button) view.findViewById(R.id.save_button);
		skipButton=(Button) view.findViewById(R.id.skip_button);
		
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity())
                .setTitle(R.string.save_project)
                .setView(view);
		
		// The dialog is created before the listeners so they can capture it and close it
		// themselves.
		final AlertDialog dlg=builder.create(); 
		
		addProjectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	    
				ProjectDialog projectDlg=new ProjectDialog(projectNameField, experimentNameField, null, getActivity());
				projectDlg.popupProject();
			}
		});
		
		addExperimentButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
			public void onClick(View v) {
		    
					
				ExperimentDialog experimentdlg=new ExperimentDialog(projectNameField, experimentNameField, null, "gc", getActivity(), false);
				experimentdlg.popupExperiment();
			}
			});
		
		
		
		negativeButton.setOnClickListener(new View.OnClickListener() {
	        
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		
		positiveButton.setOnClickListener(new View.OnClickListener() {
	        
			@Override
			public void onClick(View v) {
				// With no listener set, Save does nothing and the dialog stays open.
				if (mOnSaveListener != null) { 
					boolean fieldsAreFilled=true;
					 if(projectNameField.getText().toString().equals("")){
						
						 projectNameField.setError(getString(R.string.enter_project));
						
					}
					 if(experimentNameField.getText().toString().equals("")){
							
						 experimentNameField.setError(getString(R.string.enter_experiment));
						
					} 
					 // Both fields are re-read after the error marks; only when both are non-empty
					 // is onSave called and the dialog closed, otherwise it stays open showing the
					 // errors.
					 fieldsAreFilled=!projectNameField.getText().toString().equals("")&( !experimentNameField.getText().toString().equals(""));
					 
					 
					if(fieldsAreFilled){
					mOnSaveListener.onSave(projectNameField.getText(), experimentNameField.getText());
					dlg.dismiss();
				}
					
		       }	
		}
		});
		
		// The skip button is shown and wired only when the flag was passed as true;
		// setOnSkipListener must be called before a click, since the handler calls skipListener
		// directly.
		if(isSkip){
			skipButton.setVisibility(Button.VISIBLE);
			skipButton.setOnClickListener(new View.OnClickListener() {
		        
				@Override
				public void onClick(View view) {
					skipListener.onClick(view);
					dlg.dismiss();
				}
			});
			
		}

		
       return dlg;
    }
    
    /**
     * Kept in a field only, not in the fragment arguments.
     */
    public void setOnSkipListener(View.OnClickListener listener) {
        skipListener = listener;
    }

    public void setOnSaveListener(OnSaveListener listener) {
        mOnSaveListener = listener;
    }
}
