/*
 * Looks up projects and experiments in the database by name, and can wipe all saved data. Each
 * lookup returns a numeric id, or 0 when nothing matches, and none of them inserts anything. The
 * experiment lookups load every non-scratch project through the ORMLite DAO, gather one family of
 * experiments from each, and scan them in order for the first exact match.
 */
package com.calbevel.benchtools.growthcurves;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.Experiment;
import com.calbevel.benchtools.Project;
import com.calbevel.benchtools.labcounter.LabCounterExperiment;
import com.calbevel.benchtools.colony.ColonyCounterExperiment;
import com.calbevel.benchtools.protocols.ProtocolsExperiments;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SaveProject {

    /**
     * Used only to reach the shared DBHelper instance.
     */
    private Context mContext;

    public SaveProject(Context mContext) {

        this.mContext = mContext;

    }

    /**
     * Matches the name exactly and takes the first query result; 0 stands for no matching project.
     */
    public int findOrCreateProjectByName(String projectName) throws SQLException {
        int project_id;

        Dao<Project, Integer> projectDao = DBHelper.instance(mContext).getDao(Project.class);
        QueryBuilder<Project, Integer> projBuilder = projectDao.queryBuilder();
        projBuilder.where().eq("name", projectName);
        Project project = projBuilder.queryForFirst();

        if (project == (null)) {
            project_id = 0;
        } else {
            project_id = project._id;
        }

        return project_id;
    }

    /**
     * Если нет эксперимента в проекте - вернет 0
     */

    public int findOrCreateExperimentByName(String experimentName, String projectName) throws SQLException {
        // Starting at 0 means an empty scan also yields 0.
        int experiment_id = 0;
        final List<Object> rows = new ArrayList<Object>();

        Dao<Project, Integer> experimentDao = DBHelper.instance(mContext).getDao(Project.class);
        CloseableIterator<Project> experiments = experimentDao.iterator();
        rows.clear();

        while (experiments.hasNext()) {
            experiments.moveToNext();
            Project p = experiments.current();
            // Only growth-curve experiments are gathered here.
            if (!p.isScratchProject)
                rows.addAll(p.gcExperiments);
        }

        for (Object row : rows) {
           if (row instanceof Experiment) {
               Experiment experiment = (Experiment)row;
                // Both comparisons are exact and case-sensitive, and & evaluates both sides every
                // time.
                if (experiment.name.equals(experimentName) & experiment.project.name.equals(projectName)) {
                    Log.d ("id exp","нашли совпадение"+ experiment.name + experiment.project.name);
                    // The first match in project iteration order wins; later duplicates are never
                    // seen.
                    experiment_id = experiment._id;
                    Log.d ("id exp", "number function" + experiment_id);
                    break;
               } else
                   experiment_id = 0;
            }
        }

        return experiment_id;
    }

    /**
     * Covers lab-counter and colony-counter experiments and also requires the sample name to
     * match, so a growth-curve experiment is never returned here.
     */
    public int findOrCreateExperimentByName(String experimentName, String projectName, String sampleName) throws SQLException {
        int experiment_id=0;
        final List<Object> rows = new ArrayList<Object>();

        Dao<Project, Integer> experimentDao = DBHelper.instance(mContext).getDao(Project.class);
        CloseableIterator<Project> experiments = experimentDao.iterator();
        rows.clear();

        while (experiments.hasNext()) {
            experiments.moveToNext();
            Project p = experiments.current();
            if (!p.isScratchProject) {
                rows.addAll(p.lcExperiments);
                rows.addAll(p.ccExperiments);
            }
        }

        for (Object row : rows) {
            if (row instanceof Experiment) {
                Experiment experiment = (Experiment)row;
                // All three names must match, so the same experiment and project with another
                // sample name gives 0.
                if (experiment.name.equals(experimentName) & experiment.project.name.equals(projectName) & experiment.samplename.equals(sampleName)) {
                    Log.d ("id exp","нашли совпадение"+ experiment.name + experiment.project.name);
                    experiment_id = experiment._id;
                    Log.d ("id exp", "number function" + experiment_id);
                    break;
                } else
                    experiment_id = 0;
            }
        }
        return experiment_id;
    }



    /**
     * Clears the experiment tables and then the project table inside one transaction, so a failure
     * in any clear rolls back the others.
     */
    public void deleteAllProjects() throws SQLException {
        final DBHelper helper = DBHelper.instance(mContext);
        TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
            public Object call() throws SQLException {
                TableUtils.clearTable(helper.getConnectionSource(), LabCounterExperiment.class);
                TableUtils.clearTable(helper.getConnectionSource(), GrowthCurvesExperiment.class);
                TableUtils.clearTable(helper.getConnectionSource(), ProtocolsExperiments.class);
                TableUtils.clearTable(helper.getConnectionSource(), ColonyCounterExperiment.class);
                // Projects are cleared last, after the experiment tables whose rows point to them.
                TableUtils.clearTable(helper.getConnectionSource(), Project.class);
                return null;
            }
        });
    }
}
