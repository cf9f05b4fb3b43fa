/*
 * Shows a full-screen list dialog of non-scratch projects, each followed by its experiments of the
 * requested kind, and copies the tapped experiment's names into caller-supplied EditText fields.
 * popupExperiment builds the dialog, then loadExperiments fills the shared rows list and attaches
 * the adapter and click listener. ExperimentAdapter renders rows with two view types, project
 * headers and experiment items. Headers are disabled, so only experiment rows trigger the click
 * handler. The click handler writes to the target fields and dismisses the dialog.
 */
package com.calbevel.benchtools;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.lornetec.utility.Functions;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ExperimentDialog
{
    /**
     * Target fields that receive the chosen experiment's project, experiment and sample names when
     * a row is clicked.
     */
    private EditText projectNameField;
    private EditText experimentNameField;
    private EditText sampleNameField;

    private Dialog dialog;
    private ListView listView;

    /**
     * Selects which experiments are listed. "gc", "lc" and "cc" each pick one collection per
     * project, while a single space lists all four kinds.
     */
    private String typeExperiment;
    private Context mContext;
    /**
     * When true, a click copies the experiment's sample name; when false, the sample field is
     * cleared instead.
     */
    private boolean sampleStatus;

    /**
     * A flat list mixing Project headers and Experiment items, each project directly followed by
     * its experiments; the adapter and click listener both index into it.
     */
    private List<Object> rows = new ArrayList<Object>();

    public ExperimentDialog(EditText projectField, EditText experimentField, EditText sampleField, String type, Context context,
            boolean statusSample)
    {
        projectNameField = projectField;
        experimentNameField = experimentField;
        sampleNameField = sampleField;
        typeExperiment = type;
        mContext = context;
        sampleStatus = statusSample;

    }

    public void popupExperiment()
    {
        // Theme_Holo together with FEATURE_NO_TITLE gives a full-screen dialog with no title bar.
        dialog = new Dialog(mContext, android.R.style.Theme_Holo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_gc_list);

        listView = (ListView) dialog.findViewById(R.id.list);

        Button closeButton = (Button) dialog.findViewById(R.id.close_button);
        TextView emptyField = (TextView) dialog.findViewById(R.id.empty);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // loadExperiments also attaches the adapter. If it throws, an alert is shown and the
        // dialog still opens, with rows holding whatever was added before the failure.
        try {
            loadExperiments();
        } catch (SQLException e) {
            showProjectLoadErrorDialog(e);
        }
        // Example: if every project is a scratch project, rows stays empty and the empty-list
        // message is shown instead of a blank list.
        if (rows.size() == 0) {
            emptyField.setVisibility(View.VISIBLE);
            emptyField.setText(mContext.getString(R.string.empty_dialog_experiment));
        } else {
            emptyField.setVisibility(View.GONE);
        }
        dialog.show();
    }

    private void showProjectLoadErrorDialog(Exception e)
    {
        e.printStackTrace();
        Functions.showAlertMessage(mContext, R.string.error_loading_projects);
    }

    /**
     * Reads the outer rows list directly. getItem returns null and getItemId returns 0, so code
     * that needs the row object must index rows itself, as the click listener does.
     */
    public class ExperimentAdapter extends BaseAdapter
    {
        public ExperimentAdapter()
        {

        }

        @Override
        public int getCount()
        {
            return rows.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            return 0;
        }

        /**
         * Type 0 is a Project header and type 1 is anything else, so the ListView only recycles a
         * header view into a header row and the tag casts in getView match.
         */
        @Override
        public int getViewTypeCount()
        {
            return 2;
        }

        @Override
        public int getItemViewType(int position)
        {
            Object o = rows.get(position);

            if (o instanceof Project) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            return false;
        }

        /**
         * Only Experiment rows are enabled, so header rows are not clickable.
         */
        @Override
        public boolean isEnabled(int position)
        {
            Object obj = rows.get(position);
            return (obj instanceof Experiment);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Object o = rows.get(position);
            if (o instanceof Experiment) {
                Experiment experiment = (Experiment) o;

                // A layout is inflated only when there is no recycled view, and its holder is
                // stored as the tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_list_item, parent, false);
                    convertView.setTag(new ItemViewHolder());
                }

                ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
                // Injection runs on every bind, including for recycled views, which refills the
                // holder's fields from this view.
                ButterKnife.inject(holder, convertView);

                holder.experimentNameView.setText(experiment.name);

                // Visibility is set explicitly for each known type because a recycled view keeps
                // the visibility from its last use. "gc" and " " hide the sample name, while "lc"
                // and "cc" show it; any other value leaves it unchanged.
                if (typeExperiment.equals("gc")) {
                    holder.sampleNameView.setVisibility(View.GONE);

                }

                if (typeExperiment.equals("lc") || (typeExperiment.equals("cc"))) {
                    holder.sampleNameView.setVisibility(View.VISIBLE);
                    holder.sampleNameView.setText(experiment.samplename);
                }

                if (typeExperiment.equals(" ")) {
                    holder.sampleNameView.setVisibility(View.GONE);

                }

            } else if (o instanceof Project) {
                Project project = (Project) o;

                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_header, parent, false);
                    convertView.setTag(new HeaderViewHolder());
                }

                HeaderViewHolder holder = (HeaderViewHolder) convertView.getTag();
                ButterKnife.inject(holder, convertView);
                holder.projectNameView.setText(project.name);
            }
            return convertView;
        }
    }

    static class HeaderViewHolder
    {
        @InjectView(R.id.jn_project_name) TextView projectNameView;
    }

    static class ItemViewHolder
    {
        @InjectView(R.id.jn_experiment_name) TextView experimentNameView;
        @InjectView(R.id.jn_sample_name) TextView sampleNameView;
    }

    /**
     * Walks every project through an ORMLite iterator and skips scratch projects. Example: with
     * type "lc" and a project A holding two lc experiments, rows becomes [A, lc1, lc2].
     */
    private void loadExperiments() throws SQLException
    {
        Dao<Project, Integer> dao = DBHelper.instance(mContext).getDao(Project.class);

        CloseableIterator<Project> iterator = dao.iterator();

        // Cleared first so that reloading does not append a second copy of every row.
        rows.clear();
        while (iterator.hasNext()) {
            iterator.moveToNext();
            Project p = iterator.current();
            if (!p.isScratchProject) {
                rows.add(p);
                Log.d(getClass().getName(), "typeExp" + typeExperiment);
                if ((typeExperiment.equals("gc"))) {
                    rows.addAll(p.gcExperiments);
                }

                if ((typeExperiment.equals("lc"))) {
                    rows.addAll(p.lcExperiments);
                }

                if ((typeExperiment.equals("cc"))) {
                    rows.addAll(p.ccExperiments);
                }

                // For " ", each project's experiments are appended in the order gc, lc, pr, cc; pr
                // experiments are listed only in this mode.
                if (typeExperiment.equals(" ")) {
                    rows.addAll(p.gcExperiments);
                    rows.addAll(p.lcExperiments);
                    rows.addAll(p.prExperiments);
                    rows.addAll(p.ccExperiments);

                    for (Experiment eex : p.prExperiments) {
                        Log.d(getClass().getName(), "p pr" + eex.name);
                    }
                }
            }
        }

        // The adapter is attached only after rows is fully built, so getCount sees the final size.
        ExperimentAdapter adapter = new ExperimentAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                Log.d("myLog", "Inside experiment dialog");
                // Header rows are disabled, so clicks arrive here for Experiment rows and the cast
                // matches the row type.
                Experiment experiment = (Experiment) rows.get(position);
                // The project name comes from the experiment's own project reference, not from the
                // header row above it.
                projectNameField.setText(experiment.project.name);
                experimentNameField.setText(experiment.name);

                // sampleStatus false clears the sample field when one was supplied; true copies
                // the experiment's sample name.
                if (!sampleStatus) {
                    if (sampleNameField != null) {
                        sampleNameField.setText("");
                    }
                } else {
                    sampleNameField.setText(experiment.samplename);
                }

                // The dialog closes once the fields have been filled.
                dialog.dismiss();

            }
        });

    }

}
