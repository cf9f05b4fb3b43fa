/*
 * Edits one experiment's notes in a full-screen text field. onCreateView loads the experiment from
 * the fragment arguments through the parent class, then fills the title and the field; if loading
 * fails the field is disabled and mExperiment stays null. onPause compares the field with the
 * stored notes and only when they differ stamps a new modification date and saves through
 * saveExperiment, so leaving without edits writes nothing. The back item pops the back stack,
 * which pauses this fragment and so saves on the way out.
 */
package com.calbevel.benchtools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.Date;

/**
 * Full-screen editor for the notes of the experiment named by the arguments
 * (setExperimentClassAndID). Changed notes are saved when the screen is left.
 */
public class NotesEditorFragment extends ExperimentEditorFragment {
    Experiment mExperiment;
    EditText mNotesField;

    /**
     * Lets ExperimentEditorFragment work on the experiment loaded here; this is null if loading
     * failed.
     */
    @Override
    protected Experiment getExperiment() {
        return mExperiment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notes_editor, container, false);
        mNotesField = (EditText) view.findViewById(R.id.notes_text);
        setHasOptionsMenu(true);
        try {
            mExperiment = loadExperimentFromBundle(getArguments());
        } catch (SQLException e) {
            e.printStackTrace();
            mNotesField.setEnabled(false);
            Toast.makeText(getActivity(), "Could not load the experiment", Toast.LENGTH_LONG).show();
        }
        if (mExperiment != null) {
            getActivity().getActionBar().setTitle(mExperiment.name);
            mNotesField.setText(mExperiment.notes);
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.actionbar_menu_back, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.back) {
            getFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        String notes = mNotesField.getText().toString();
        // mExperiment is null after a failed load, and the equals check keeps unchanged notes from
        // bumping modificationDate.
        if (mExperiment != null && !notes.equals(mExperiment.notes)) {
            mExperiment.notes = notes;
            mExperiment.modificationDate = new Date();
            saveExperiment(mExperiment, true);
        }
    }
}
