/*
 * Shows a full-screen list of saved, non-scratch projects sorted by name. When one is tapped, it
 * writes the project's name into the caller's project field, clears the experiment and sample
 * fields, and closes. popupProject builds the dialog, then loadProjects reads projects through the
 * ORMLite DAO, sorts them and attaches a ProjectAdapter, which renders each row through a
 * HeaderViewHolder bound by ButterKnife. The sorted projects list is shared state, because the
 * adapter and the click handler both index it by list position.
 */
package com.calbevel.benchtools.growthcurves;

import android.app.Dialog;
import android.content.Context;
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
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.Project;
import com.calbevel.benchtools.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProjectDialog {

    /**
     * Created anew on each popupProject call; the close button and a row click both dismiss it.
     */
    Dialog dialog;

    private ListView listView;

    /**
     * Used to build the dialog, reach the database helper, inflate rows and show error messages.
     */
    private Context mContext;

    private EditText projectNameField;
    private EditText experimentNameField;
    private EditText sampleNameField;

    private final List<Object> rows = new ArrayList<Object>();

    /**
     * The sorted set of Projects that we display in the list view
     */
    private final List<Project> projects = new ArrayList<Project>();


    /**
     * The three fields are the caller's form inputs that a pick fills in; sampleNameField may be
     * null.
     */
    public ProjectDialog(EditText projectNameField, EditText experimentNameField, EditText sampleNameField, Context mContext)   {
        this.projectNameField = projectNameField;
        this.experimentNameField = experimentNameField;
        this.sampleNameField = sampleNameField;
        this.mContext = mContext;
    }

    public void popupProject() {
        dialog = new Dialog(mContext, android.R.style.Theme_Holo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_gc_list);

        // listView must be assigned before loadProjects runs, because loadProjects installs the
        // adapter and click listener on it.
        listView = (ListView) dialog.findViewById(R.id.list);

        Button closeButton = (Button)dialog.findViewById(R.id.close_button);
        TextView emptyField = (TextView) dialog.findViewById(R.id.empty);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // On SQLException an alert is shown, but the dialog still opens, with the empty-list
        // message if no project was loaded.
        try {
            loadProjects();
        } catch (SQLException e) {
            /**Show error message*/
            showProjectLoadErrorDialog(e);
        }

        if (projects.size() == 0) {
            emptyField.setVisibility(View.VISIBLE);
            emptyField.setText(mContext.getString(R.string.empty_dialog_project));
        } else {
            emptyField.setVisibility(View.GONE);
        }
        dialog.show();
    }

    private void showProjectLoadErrorDialog(Exception ex) {
        ex.printStackTrace();
        Functions.showAlertMessage(mContext, R.string.error_loading_projects);
    }

    /**
     * Keeps only projects not flagged isScratchProject.
     */
    private void loadProjects() throws SQLException {
        DBHelper helper = DBHelper.instance(mContext);
        Dao<Project, Integer> projectDao = helper.getDao(Project.class);
        CloseableIterator<Project> projects = projectDao.iterator();
        // Clearing first keeps a second load on this instance from duplicating entries in the
        // list.
        this.projects.clear();
        while (projects.hasNext()) {
            projects.moveToNext();
            Project p = projects.current();
            if (!p.isScratchProject) {
                this.projects.add(p);
                this.rows.add(p);
            }
        }

        // Sorting happens before the adapter is attached so that list positions follow sorted
        // order. String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
        Collections.sort(this.projects, new Comparator<Project>() {
            @Override
            public int compare(Project project, Project project2) {
                return project.name.compareTo(project2.name);
            }
        });

        ProjectAdapter adapter = new ProjectAdapter();
        listView.setAdapter(adapter);

        /**Action when clicked on the project name*/
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * @param arg0 is the ListView
             * @param arg1 is the selected item View
             * @param arg2 is the position.
             * @param arg3 is the row ID.
             */
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 indexes the sorted projects list directly, which relies on adapter
                // positions matching that list.
                final Project project = ProjectDialog.this.projects.get(arg2);

                projectNameField.setText(project.name);

                experimentNameField.setText("");
                if (sampleNameField != null) {
                    sampleNameField.setText("");
                }
                Functions.setClearError(experimentNameField);
                dialog.dismiss(); // dialog is defined in the containing class

            }
        });
    }

    /**
     * Row count and content come straight from projects. getItem returns null and getItemId
     * returns 0 for every position, so item lookups go through projects instead.
     */
    public class ProjectAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return projects.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            final Project p = projects.get(i);

            // A recycled row already carries its holder in its tag; only a new row is inflated and
            // given one.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                view = inflater.inflate(R.layout.jn_list_header, viewGroup, false);

                ProjectDialog.HeaderViewHolder tag = new ProjectDialog.HeaderViewHolder();
                view.setTag(tag);

            }
            // The holder is re-bound to its view on every call, then its name view is refreshed
            // for position i.
            ProjectDialog.HeaderViewHolder tag = (ProjectDialog.HeaderViewHolder) view.getTag();

            /**
             * Bind this tag to the views using butterknife
             */
            ButterKnife.inject(tag, view);

            /**
             * Bind the project name value to the views in the tag
             */
            tag.projectNameView.setText(p.name);

            return view;
        }
    }

    /**
     * This allows Butterknife to bind the views against a tag
     * so that it can change the text values of the views as necessary
     * <p/>
     * Each project row needs its own holder.
     */
    static class HeaderViewHolder {
        @InjectView(R.id.jn_project_name)
        TextView projectNameView;

    }
}
