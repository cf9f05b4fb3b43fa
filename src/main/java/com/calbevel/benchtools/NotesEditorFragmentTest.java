/*
 * Shows a dialog whose text field starts with the experiment's notes. OK copies the text into the
 * experiment object and stamps modificationDate; Cancel changes nothing. Only an experiment with a
 * positive _id is written at once, through the ORMLite DAO of its runtime class, so a subclass
 * gets the DAO of its own class. A failed update shows a toast and reopens the dialog, prefilled
 * with the text just entered, so the user can try again.
 */
package com.calbevel.benchtools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Date;

/**
 * Notes dialog of the lab counter and growth curves screens (app code despite its name): edits
 * experiment.notes. An experiment already in the database is updated at once; a new one keeps the
 * notes until its screen saves it.
 */
public class NotesEditorFragmentTest {
    private final Context mContext;
    private final Experiment mExperiment;

    public NotesEditorFragmentTest(Context context, Experiment experiment) {
        mContext = context;
        mExperiment = experiment;
    }

    public void notesEditor() {
        // The layout's root is used as the EditText itself, inflated without a parent because
        // setView places it in the dialog.
        final EditText notesField = (EditText) LayoutInflater.from(mContext).inflate(R.layout.notes_editor, null);
        notesField.setText(mExperiment.notes);
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.notes_title)
                .setView(notesField)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mExperiment.notes = notesField.getText().toString();
                        mExperiment.modificationDate = new Date();
                        // An _id of 0 or less means the experiment is not stored yet, and its
                        // screen saves the notes along with the rest.
                        if (mExperiment._id > 0) {
                            try {
                                Dao<Experiment, Integer> dao = DBHelper.instance(mContext).getDao((Class<Experiment>) mExperiment.getClass());
                                dao.update(mExperiment);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "Could not save notes", Toast.LENGTH_LONG).show();
                                notesEditor();
                            }
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
