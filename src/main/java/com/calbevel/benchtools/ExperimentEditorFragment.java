/*
 * Abstract base for fragments that edit a stored experiment: a static factory picks the fragment
 * for an experiment's subtype, and the experiment's class and database id travel in the fragment's
 * argument Bundle. A subclass stores the class and id with setExperimentClassAndID, reads them
 * back through loadExperimentFromBundle, which queries the matching ORMLite DAO, and writes
 * changes with saveExperiment. saveExperiment stores the experiment and its project together in
 * one transaction.
 */
package com.calbevel.benchtools;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.calbevel.benchtools.colony.ColonyCounterExperiment;
import com.calbevel.benchtools.growthcurves.GrowthCurvesExperiment;
import com.calbevel.benchtools.growthcurves.GrowthCurvesMainFragment;
import com.calbevel.benchtools.labcounter.LabCounterExperiment;
import com.calbevel.benchtools.labcounter.LabCounterMainFragment;
import com.calbevel.benchtools.protocols.ProtocolReport;
import com.calbevel.benchtools.protocols.ProtocolsExperiments;
import com.calbevel.benchtools.protocols.player.ProtocolsPlayerViewerFragment;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public abstract class ExperimentEditorFragment extends ContentFragment
{
    /**
     * Bundle keys shared by setExperimentClassAndIDInBundle and loadExperimentFromBundle, so both
     * sides must use the same names.
     */
    protected static final String EXPERIMENT_ID_KEY = "experiment_id";
    protected static final String EXPERIMENT_CLASS_KEY = "experiment_class";
    /**
     * Also written literally as "position" in setExperimentClassAndID. For protocol fragments,
     * this key carries the process id instead.
     */
    public static final String EXPERIMENT_POSITION = "position";

    /**
     * Growth-curves and lab-counter experiments get their editor with class and id at position 0.
     * Protocol experiments get a player fragment with their process id and public flag. Any other
     * value, including a colony-counter experiment or null, throws IllegalArgumentException.
     */
    public static ExperimentEditorFragment editorFragmentForExperiment(Experiment experiment)
    {
        ExperimentEditorFragment fragment = null;
        if (experiment instanceof GrowthCurvesExperiment) {
            fragment = new GrowthCurvesMainFragment();
            ((GrowthCurvesMainFragment) fragment).setExperimentClassAndID(GrowthCurvesExperiment.class, experiment._id, 0);
        } else if (experiment instanceof LabCounterExperiment) {
            fragment = new LabCounterMainFragment();
            ((LabCounterMainFragment) fragment).setExperimentClassAndID(LabCounterExperiment.class, experiment._id, 0);
        } else if (experiment instanceof ProtocolsExperiments) {
            long processID = ((ProtocolsExperiments) experiment).getProcessID();
            String json = ((ProtocolsExperiments) experiment).getJson();
            // The public flag is read by parsing the experiment's stored JSON into a
            // ProtocolReport and passed under "type".
            ProtocolReport report = ProtocolReport.getFromJSON(json);
            String isPublic = report.getIsPublic();
            fragment = new ProtocolsPlayerViewerFragment();
            Bundle bundle = new Bundle();
            bundle.putLong(EXPERIMENT_POSITION, processID);
            bundle.putString("type", isPublic);
            fragment.setArguments(bundle);
        } else {
            throw new IllegalArgumentException();
        }
        return fragment;
    }

    /**
     * Subclasses supply the experiment they are editing.
     */
    protected abstract Experiment getExperiment();

    /**
     * Stores the id as an int and the class as a Serializable under the keys that
     * loadExperimentFromBundle reads.
     */
    protected void setExperimentClassAndIDInBundle(Class<? extends Experiment> clazz, int experimentID, Bundle bundle)
    {
        bundle.putInt(EXPERIMENT_ID_KEY, experimentID);
        bundle.putSerializable(EXPERIMENT_CLASS_KEY, clazz);
    }

    /**
     * Reverses setExperimentClassAndIDInBundle. A missing id reads as 0, and any id of 0 or less
     * returns null without a query. Four experiment classes are supported and any other class
     * throws. queryForId returns null when no row has that id.
     */
    protected Experiment loadExperimentFromBundle(Bundle args) throws SQLException
    {
        Experiment experiment;

        int experimentID = args.getInt(EXPERIMENT_ID_KEY);
        // The class was stored as a Serializable, so it is cast back to an Experiment subclass
        // here.
        Class<? extends Experiment> clazz = (Class<? extends Experiment>) args.getSerializable(EXPERIMENT_CLASS_KEY);

        if (experimentID > 0) {
            if (clazz == GrowthCurvesExperiment.class) {
                Dao<GrowthCurvesExperiment, Integer> expDao = DBHelper.instance(getActivity()).getDao(GrowthCurvesExperiment.class);
                experiment = expDao.queryForId(experimentID);
            } else if (clazz == LabCounterExperiment.class) {
                Dao<LabCounterExperiment, Integer> expDao = DBHelper.instance(getActivity()).getDao(LabCounterExperiment.class);
                experiment = expDao.queryForId(experimentID);
            } else if (clazz == ProtocolsExperiments.class) {
                Dao<ProtocolsExperiments, Integer> expDao = DBHelper.instance(getActivity()).getDao(ProtocolsExperiments.class);
                experiment = expDao.queryForId(experimentID);

            } else if (clazz == ColonyCounterExperiment.class) {
                Dao<ColonyCounterExperiment, Integer> expDao = DBHelper.instance(getActivity()).getDao(ColonyCounterExperiment.class);
                experiment = expDao.queryForId(experimentID);

            } else {
                throw new IllegalArgumentException();
            }
        } else {
            experiment = null;
        }

        return experiment;
    }

    /**
     * Works like loadExperimentFromBundle but with an explicit id, class and context, and covers
     * only three classes, so ColonyCounterExperiment throws IllegalArgumentException here.
     */
    public static Experiment loadExperimentFromID(int experimentID, Class<? extends Experiment> clazz, Context context)
            throws SQLException
    {
        Experiment experiment;

        if (experimentID > 0) {
            if (clazz == GrowthCurvesExperiment.class) {
                Dao<GrowthCurvesExperiment, Integer> expDao = DBHelper.instance(context).getDao(GrowthCurvesExperiment.class);
                experiment = expDao.queryForId(experimentID);
            } else if (clazz == LabCounterExperiment.class) {
                Dao<LabCounterExperiment, Integer> expDao = DBHelper.instance(context).getDao(LabCounterExperiment.class);
                experiment = expDao.queryForId(experimentID);
            } else if (clazz == ProtocolsExperiments.class) {
                Dao<ProtocolsExperiments, Integer> expDao = DBHelper.instance(context).getDao(ProtocolsExperiments.class);
                experiment = expDao.queryForId(experimentID);
            } else {
                throw new IllegalArgumentException();
            }
        } else {
            experiment = null;
        }

        return experiment;
    }

    /**
     * The project is written before the experiment so that a new project gets its generated id
     * before the experiment row that refers to it is stored.
     */
    protected void saveExperiment(final Experiment experiment, final boolean showToast)
    {
        try {
            final DBHelper helper = DBHelper.instance(getActivity());
            // Both writes run inside one ORMLite transaction, so a failure in the callable rolls
            // back the project write as well.
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                @Override
                public Object call() throws Exception
                {
                    Dao<Project, Integer> projectDAO = helper.getDao(Project.class);
                    projectDAO.createOrUpdate(experiment.project);

                    if (experiment instanceof GrowthCurvesExperiment) {
                        Dao<GrowthCurvesExperiment, Integer> dao = helper.getDao(GrowthCurvesExperiment.class);
                        dao.createOrUpdate((GrowthCurvesExperiment) experiment);
                    } else if (experiment instanceof LabCounterExperiment) {
                        Dao<LabCounterExperiment, Integer> experimentDAO = helper.getDao(LabCounterExperiment.class);
                        experimentDAO.createOrUpdate((LabCounterExperiment) experiment);
                    } else if (experiment instanceof ProtocolsExperiments) {
                        Dao<ProtocolsExperiments, Integer> experimentDAO = helper.getDao(ProtocolsExperiments.class);
                        experimentDAO.createOrUpdate((ProtocolsExperiments) experiment);
                    } else if (experiment instanceof ColonyCounterExperiment) {
                        Dao<ColonyCounterExperiment, Integer> experimentDAO = helper.getDao(ColonyCounterExperiment.class);
                        experimentDAO.createOrUpdate((ColonyCounterExperiment) experiment);
                    } else {
                        throw new IllegalArgumentException();
                    }
                    return null;
                }
            });
            // The success toast appears only when requested and after the transaction has
            // returned.
            if (showToast) {
                Toast.makeText(getActivity(), R.string.experiment_saved, Toast.LENGTH_LONG).show();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            if (showToast) {
                Toast.makeText(getActivity(), R.string.error_saving_experiment, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Replaces the fragment's arguments with a fresh Bundle holding the position plus the class
     * and id.
     */
    public void setExperimentClassAndID(Class<? extends Experiment> clazz, int experimentID, int position)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        setExperimentClassAndIDInBundle(clazz, experimentID, bundle);
        Log.d("pencil", "clazz" + clazz + "experimentID" + experimentID);
        setArguments(bundle);
    }

}
