/*
 * A Fragment base class whose helpers look up Project and Experiment rows through the shared
 * DBHelper ORMLite DAOs. The lookups return the row itself or its generated _id, and use 0 to mean
 * no match. The default-project helper may write a new row, but the two name lookups only read.
 * Every helper resolves the database through getActivity(), so it must only be called while the
 * fragment is attached.
 */
package com.calbevel.benchtools;

import android.app.Fragment;
import android.util.Log;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ContentFragment extends Fragment {

    /**
     * Throws ClassCastException if the hosting activity is not a MainActivity, and returns null
     * while the fragment is detached.
     */
    public MainActivity getMainActivity() {
        return (MainActivity) super.getActivity();
    }

    // Находим или создаем Scratch проект
    protected Project getDefaultProject() throws SQLException {
        Dao<Project, Integer> dao = DBHelper.instance(getActivity())
                .getDao(Project.class);
        QueryBuilder<Project, Integer> qb = dao.queryBuilder();
        // Only the scratch project, newest saveDate first.
        qb.where().eq("is_scratch_project", true);
        qb.orderBy("saveDate", false);
        Project project = dao.queryForFirst(qb.prepare());
        // A scratch project is created only when the table holds no scratch project.
        if (project == null) {
            project = new Project();
            project.isScratchProject = true;
            dao.createOrUpdate(project);
        }
        return project;
    }

    /**
     * Despite its name, this method never creates anything and only reads. If several projects
     * share the name, the id comes from whichever row the query returns first.
     */
    public int findOrCreateProjectByName(String _name_project) throws SQLException {
        Dao<Project, Integer> dao = DBHelper.instance(getActivity())
                .getDao(Project.class);
        QueryBuilder<Project, Integer> projBuilder = dao.queryBuilder();
        Where<Project, Integer> projWhere = projBuilder.where();
        projWhere.eq("name", _name_project);
        // 0, если проект не найден
        Project project = projBuilder.queryForFirst();
        int project_id;
        project_id = ((project == null) ? 0 : project._id);
        return project_id;
    }

    /**
     * Returns the _id of the experiment whose name and project name both match, or 0. The search
     * only covers experiments reachable through each non-scratch project's gcExperiments
     * collection, so experiments held in any other collection are never found.
     */
    public int findOrCreateExperimentByName(String _name_exp, String _project_name) throws SQLException {
        int id_exp = 0;
        List<Object> experiments = new ArrayList<Object>();
        Dao <Project, Integer > dao = DBHelper.instance(getActivity()).getDao(Project.class);
        // Walks every Project row, and each step loads that project's gcExperiments into one flat
        // list.
        CloseableIterator<Project> iterator = dao.iterator();
        experiments.clear();
        while (iterator.hasNext()) {
            iterator.moveToNext();
            Project project = iterator.current();
            // Skipping scratch projects means an experiment stored under the scratch project
            // always yields 0.
            if (!project.isScratchProject) {
                experiments.addAll(project.gcExperiments);
            }
        }
        // A linear scan in collection order: for entries A (project P1) and B (project P2), asking
        // for ("B", "P2") skips A and returns B._id.
        for (Object obj : experiments) {
            // Entries that are not Experiment instances are ignored rather than failing the cast.
            if (!(obj instanceof Experiment))
                continue;
            Experiment e = (Experiment) obj;
            // The single & evaluates both comparisons even when the name already differs, so
            // e.project and its name are dereferenced for every entry.
            if (e.name.equals(_name_exp) & e.project.name.equals(_project_name)) {
                Log.d("id exp", "нашли совпадение" + e.name + e.project.name);
                id_exp = e._id;
                Log.d("id exp", "number function" + id_exp);
                break;
            }
            else id_exp = 0;
        }
        return id_exp;
    }

}
