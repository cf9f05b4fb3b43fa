/*
 * Pulls a journal delta from the server and rebuilds local experiments, projects and photo links
 * from it. sync() must run first, because it loads the DAO fields that the rest of the class uses.
 * It then starts an asynchronous Retrofit request. When the response arrives, the callback deletes
 * all projects and runs gcProcess in one transaction, then writes a SyncLog. gcProcess works
 * through the delta one section at a time: protocols, growth curves, lab counters, images, then
 * colony counters. It creates or replaces rows through the shared DAOs.
 */
package com.calbevel.benchtools.journal;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.Experiment;
import com.calbevel.benchtools.Installation;
import com.calbevel.benchtools.Project;
import com.calbevel.benchtools.TimeUtils;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.api.ColonyCounterDelta;
import com.calbevel.benchtools.api.GrowthCurvesDelta;
import com.calbevel.benchtools.api.JournalDeltaResponse;
import com.calbevel.benchtools.api.LabCounterDelta;
import com.calbevel.benchtools.api.sync.SyncLog;
import com.calbevel.benchtools.colony.ColonyCounterExperiment;
import com.calbevel.benchtools.growthcurves.GrowthCurvesExperiment;
import com.calbevel.benchtools.growthcurves.SaveProject;
import com.calbevel.benchtools.journal.album.ImageDelta;
import com.calbevel.benchtools.journal.album.PhotoDBHelper;
import com.calbevel.benchtools.journal.album.PhotoRecord;
import com.calbevel.benchtools.journal.album.ProjectPhoto;
import com.calbevel.benchtools.labcounter.LabCounter;
import com.calbevel.benchtools.labcounter.LabCounterExperiment;
import com.calbevel.benchtools.protocols.ProtocolDelta;
import com.calbevel.benchtools.protocols.ProtocolsExperiments;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fetches the journal delta from the server and rewrites local protocol, growth curve, lab counter,
 * colony counter and image records from it.
 */
public class SyncProcessor {
	
	private final Context mContext;    
	/**
	 * These DAOs stay null until sync() assigns them, so gcProcess and findOrCreateProjectByName
	 * depend on sync() having run first.
	 */
	private Dao<GrowthCurvesExperiment, Integer> mGCDao;
	private Dao<LabCounterExperiment, Integer> mLCDao;
    private Dao<ColonyCounterExperiment, Integer> mCCDao;
    private Dao<LabCounter, Integer> mCounterDao;
    private Dao<PhotoRecord, Integer> mImagesDao;
    private Dao<ProjectPhoto, Integer> mProjPhotoDao;
    private Dao<Project, Integer> mProjectDao;
	
	
	public SyncProcessor(Context context) {		
		mContext = context;		
		}
	
	private ArrayList<GrowthCurvesDelta> buildGCDeltas(Date begin) throws SQLException
	{
		QueryBuilder<GrowthCurvesExperiment, Integer> wherePart = mGCDao.queryBuilder();
		wherePart.where().ge("modification_date", begin);
		List<GrowthCurvesExperiment> experiments = wherePart.query();
		ArrayList<GrowthCurvesDelta> deltas = new ArrayList<GrowthCurvesDelta>();
		
		for (GrowthCurvesExperiment exp : experiments)
		{
			GrowthCurvesDelta del = com.calbevel.benchtools.api.GrowthCurvesDelta.buildFromExperiment(exp, mContext);
			deltas.add(del);
		}

		return deltas;
	}

	
	private ArrayList<LabCounterDelta> buildLCDeltas(Date begin) throws SQLException
	{
		QueryBuilder<LabCounterExperiment, Integer> wherePart = mLCDao.queryBuilder();
		wherePart.where().ge("modification_date", begin);
		List<LabCounterExperiment> experiments = wherePart.query();
		ArrayList<LabCounterDelta> deltas = new ArrayList<LabCounterDelta>();   
		
		for (LabCounterExperiment exp : experiments)
		{
		}

		return deltas;
	}
	
	
	private<T extends Experiment> T findOrCreateExperimentByTimeStamp(Dao<T, Integer> dao, Long timestamp) throws SQLException
	{
		Date date = TimeUtils.dateFromUnixTimestamp(timestamp);
		QueryBuilder<T,Integer> queryBuilder = dao.queryBuilder();
		queryBuilder.where().eq("creation_date", date);
		T findExp = queryBuilder.queryForFirst();
		if (findExp == null)
		{

		    try {
		        findExp = dao.getDataClass().newInstance();
		        findExp.creationDate = date;
                dao.createIfNotExists(findExp);
		    } catch (java.lang.InstantiationException e) {
		        e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
		}
		return findExp;
	}
	
	
    /**
     * Returns the first project whose name matches exactly, and persists a new one when none
     * exists. Repeated calls with the same name during one apply therefore return the same row
     * instead of making duplicates.
     */
    private Project findOrCreateProjectByName(String name) throws SQLException
    {
    	Dao<Project, Integer> projectDao = mProjectDao;
    	QueryBuilder<Project,Integer> queryBuilder = projectDao.queryBuilder();
    	queryBuilder.where().eq("name", name);
    	Project findProject = queryBuilder.queryForFirst();
    	if (findProject == null)
    	{
    		findProject = new Project();
    		findProject.name = name;
    		projectDao.create(findProject);    		
    	}
    	return findProject;
    }
	    
	
    /**
     * Returns the sync_date of the newest SyncLog, found by sorting in descending order and taking
     * the first row. With no log it falls back to the epoch, so nothing counts as already synced.
     */
    private Date getLastSyncDate() throws SQLException
    {
    	Date lastSyncDate = new Date(0);
    	Dao<SyncLog, Integer> syncDao = DBHelper.instance(mContext).getDao(SyncLog.class);
    	QueryBuilder<SyncLog,Integer> queryBuilder = syncDao.queryBuilder();
    	queryBuilder.orderBy("sync_date", false);
    	SyncLog lastLog = queryBuilder.queryForFirst();
    	if (lastLog != null)
    		lastSyncDate = lastLog.syncDate;
    	return lastSyncDate;
    }
    
	
	/**
	 * Returns as soon as the request is queued, so the delta is applied later, inside the
	 * callback, not before this method returns. A SQLException from fetching a DAO or reading the
	 * last sync date is thrown to the caller, and no request is sent.
	 */
	public void sync() throws SQLException
	{
		Log.d("JournalResponse", "sync() is called");
		        mProjectDao = DBHelper.instance(mContext).getDao(Project.class);
        		mGCDao = DBHelper.instance(mContext).getDao(GrowthCurvesExperiment.class);
        		mLCDao = DBHelper.instance(mContext).getDao(LabCounterExperiment.class);
                mCCDao = DBHelper.instance(mContext).getDao(ColonyCounterExperiment.class);
                mCounterDao = DBHelper.instance(mContext).getDao(LabCounter.class);
                mImagesDao = DBHelper.instance(mContext).getDao(PhotoRecord.class);
                mProjPhotoDao = DBHelper.instance(mContext).getDao(ProjectPhoto.class);
        		Date lastSyncDate = getLastSyncDate();		
        		
        		
        		Client client = ClientFactory.makeClient();
        		// The delta is applied on whatever thread Retrofit uses to deliver this callback,
        		// and it uses the DAO fields assigned above.
        		Callback<JournalDeltaResponse> cb = new Callback<JournalDeltaResponse>()
        		{
        			@Override
        			public void success(JournalDeltaResponse journalSyncResponse, Response response) {
        			    try {
        			        SaveProject save = new SaveProject(mContext);
        			        // All projects are deleted before the delta is applied, in one transaction
        			        // with it, so a failure while applying rolls the deletion back.
        			        TransactionManager.callInTransaction(DBHelper.instance(mContext).getConnectionSource(), new Callable<Object>() {
        			            public Object call() throws SQLException {
        			                save.deleteAllProjects();
        			                gcProcess(journalSyncResponse);
        			                return null;
        			            }
        			        });
                            // Runs only after the transaction has returned, so a "sync ok" log is
                            // written only when both the deletion and the whole apply succeeded.
                            // Any caught SQLException or NullPointerException skips it.
                            Dao<SyncLog, Integer> syncDao = DBHelper.instance(mContext).getDao(SyncLog.class);
                            SyncLog syncLog = new SyncLog("sync ok");
                            syncDao.create(syncLog);
        			    }
        			    catch(SQLException e) {
        			        e.printStackTrace();
        			    }
        			    catch (NullPointerException e){
        			        e.printStackTrace();
        			    }
        			}

        			@Override
        			public void failure(RetrofitError error) {
        				Log.d(this.getClass().getName(), "error response is " + error);				
        			}	
        		};
        		// The request carries the installation id; the response is handled by cb above.
        		client.updateJournal(Installation.id(mContext), 1, cb);
	}
	
	/**
	 * Applies protocols first, then growth curves, lab counters, images and colony counters. A result of 0 from
	 * SaveProject lookups is treated as "not found".
	 */
	private void gcProcess(JournalDeltaResponse arg00) throws SQLException {
	    // sp answers name lookups with integer ids. The Project entity that each new experiment
	    // links to comes from this class's own findOrCreateProjectByName.
	    SaveProject sp = new SaveProject(mContext);
        // Protocol deltas are applied entirely by ProtocolsExperiments.updateFromDelta; each is
        // logged as JSON first.
        for(ProtocolDelta del : arg00.modifications.pr ){
            Log.d("myJournal","delta JSON " + del.toJSON());
            ProtocolsExperiments.updateFromDelta(del, mContext);
        }
        		
        for(GrowthCurvesDelta del : arg00.modifications.gc ){
                      
            // Three outcomes: a missing project gets a new project and experiment, a known project
            // without the experiment gets a new experiment, and an existing experiment is
            // replaced.
            if(sp.findOrCreateProjectByName(del.project_name) == 0){
                Project pro = this.findOrCreateProjectByName(del.project_name);
                GrowthCurvesExperiment exper = new GrowthCurvesExperiment();
                del.applyToExperiment(exper);
                exper.project = pro;
                mGCDao.create(exper);                
            }
            else{// проект с таким названием существует
                int exp_id = sp.findOrCreateExperimentByName(String.valueOf(del.experiment_name), String.valueOf(del.project_name));
                
                if (exp_id == 0){ // эксперимента с таким название не существует, создаем новый для существующего проекта,
                        Project proj = this.findOrCreateProjectByName(del.project_name); 
                        GrowthCurvesExperiment exper = new GrowthCurvesExperiment();
                        del.applyToExperiment(exper); 
                        exper.project = proj;
                        // The new experiment is created with _id set to 0.
                        exper._id = 0;
                        mGCDao.create(exper);                      
                        
                }
                
                else {
                        // The old row is deleted before the replacement is created, and the
                        // replacement is given the deleted row's id, exp_id.
                        mGCDao.deleteById(exp_id);
                    Project pro = this.findOrCreateProjectByName(del.project_name);
                        GrowthCurvesExperiment exper = new GrowthCurvesExperiment();
                        del.applyToExperiment(exper);
                        exper.project = pro;
                        exper._id = exp_id;
                        mGCDao.create(exper);
                 }// если эксперимент с таким названием существует, удаляем старый экперимент, создаем проект и новый эксперимент  
            }
        }
        
        
        // Each lab-counter delta becomes one experiment per sample name, with index i telling
        // applyToExperiment which sample to use; three sample names give three experiments.
        for(LabCounterDelta del : arg00.modifications.lc ){
                        
            if(sp.findOrCreateProjectByName(del.project_name) == 0){
                    Project proj = this.findOrCreateProjectByName(del.project_name); //Проект не существует, создаем
                
                    for (int i = 0; i < del.sample_names.size(); i++) { 
                           LabCounterExperiment exper = new LabCounterExperiment(); //Createin experiment object and counters []
                           // An empty foreign collection is assigned so that applyToExperiment can
                           // fill counters. The counters are saved one by one after their
                           // experiment row has been written, so each one refers to a stored
                           // experiment.
                           if(exper.counters == null) mLCDao.assignEmptyForeignCollection(exper, "counters");
                           exper.project = proj;
                           del.applyToExperiment(exper, i); //Getting data from delts and create row in table
                           mLCDao.createOrUpdate(exper);
                           
                           Collection <LabCounter> ctr = exper.counters;
                           for(LabCounter ca : ctr){
                               mCounterDao.createOrUpdate(ca);
                           }
                   }
            }
            else{  //projects is exist
                // Whether the experiment exists is checked with the first sample name only; an
                // empty sample_names list throws here.
                int exp_id = sp.findOrCreateExperimentByName(del.experiment_name, del.project_name, del.sample_names.get(0)); //projectname experiment name
                
                if (exp_id == 0){ // project yes, experiment no, 
                    Project proj = this.findOrCreateProjectByName(del.project_name); 
                   for (int i = 0; i < del.sample_names.size(); i++) { 
                       LabCounterExperiment exper = new LabCounterExperiment();
                       if(exper.counters == null) mLCDao.assignEmptyForeignCollection(exper, "counters");
                       exper.project = proj;                       
                       del.applyToExperiment(exper, i);
                       mLCDao.createOrUpdate(exper);
                       
                       Collection <LabCounter> ctr = exper.counters;
                       for(LabCounter ca : ctr){
                           mCounterDao.createOrUpdate(ca);
                           }
                   }                                                
                }                     
                else{// if all exist, delete old experiment and add new
                        // Only the single row with id exp_id is deleted before the per-sample
                        // experiments are created again.
                        mLCDao.deleteById(exp_id);
                        Project proj = this.findOrCreateProjectByName(del.project_name); 
                       for (int i = 0; i < del.sample_names.size(); i++) { 
                           LabCounterExperiment exper = new LabCounterExperiment();
                           if(exper.counters == null) mLCDao.assignEmptyForeignCollection(exper, "counters");
                           exper.project = proj;                       
                           del.applyToExperiment(exper, i);
                           mLCDao.createOrUpdate(exper);
                           Collection <LabCounter> ctr = exper.counters;
                           for(LabCounter ca : ctr){
                               mCounterDao.createOrUpdate(ca);
                               }
                       }
                }
            }
        }
        
        
        
        
        
        // Each image value is resolved to a PhotoRecord by file name and file id, then linked to
        // the delta's project and experiment.
        for(ImageDelta image : arg00.modifications.images){
            for(ImageDelta.ImageValue iv : image.images){
                PhotoRecord photo = PhotoDBHelper.getPhoto(mContext, iv.file_name, iv.file_id);             
                boolean work = true;
                // The link is skipped when the photo already has a ProjectPhoto with the same
                // experiment and project names, so applying the same delta twice adds no second
                // link.
                for(ProjectPhoto proj_phot : photo.photoExperiments){
                            if(image.experiment_name.equals(proj_phot.experimentName) && image.project_name.equals(proj_phot.projectName))
                                {work = false; 
                                break;}
                }// if image with current parametres not found
                if (work == true){
                    ProjectPhoto proj_phot = new ProjectPhoto();
                    proj_phot.experimentName = image.experiment_name;
                    proj_phot.projectName = image.project_name;
                    proj_phot.photo = photo;
                    // The link's creation date is the moment of applying, not a value from the
                    // delta.
                    proj_phot.createDate = new Date();
                    PhotoDBHelper.saveExperiment(proj_phot, mContext);
                    // The photo row is updated after its new link is saved.
                    mImagesDao.update(photo);
                }
            }
        }

        // One colony-counter experiment per sample name, as for lab counters.
        for (ColonyCounterDelta del : arg00.modifications.cc) {
            // Unlike the sections above, no existing experiment is looked up, so every sample
            // always produces a new row through create.
            Project proj = this.findOrCreateProjectByName(del.project_name);
            for (int i = 0; i < del.sample_names.size(); i++) {
                ColonyCounterExperiment exper = new ColonyCounterExperiment();
                exper.project = proj;
                del.applyToExperiment(exper, i);
                mCCDao.create(exper);
            }
        }
	}
}
