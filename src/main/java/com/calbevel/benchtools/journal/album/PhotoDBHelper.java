/*
 * Static helpers over the ORMLite tables of PhotoRecord rows and their ProjectPhoto links, reached
 * through the shared DBHelper instance. Queries scan a whole table with a DAO iterator and filter
 * in memory by the state field, a non-empty amazonPath, a creation timestamp, or matching project
 * and experiment names. The filtered records feed getListPhotos or getListAttachPhotos. Those turn
 * links into PhotoDelta items, sort them by a project_experiment key and group each run of equal
 * keys into an ImageDelta. getImagesJSON wraps the groups in a JournalDeltaResponse and serializes
 * it with Gson.
 */
package com.calbevel.benchtools.journal.album;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.TableUtils;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.Experiment;
import com.calbevel.benchtools.Project;
import com.calbevel.benchtools.TimeUtils;
import com.calbevel.benchtools.api.JournalDeltaResponse;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

public class PhotoDBHelper {


    /**
     * Collects every photo whose state is 1 or 2, with no other condition. On a SQLException the
     * trace is printed and the rows gathered so far are returned, possibly an empty list.
     */
    public static ArrayList<PhotoRecord>  attachPhotoJournal(Context context) {
        ArrayList<PhotoRecord> photos = new ArrayList<>();
        photos.clear();
        try {
            Dao<PhotoRecord, Integer> dao = DBHelper.instance(context).getDao(PhotoRecord.class);

            CloseableIterator<PhotoRecord> iterator = dao.iterator();

            while (iterator.hasNext()) {
                iterator.moveToNext();
                PhotoRecord p = iterator.current();
                if (p.state == 1 || p.state == 2) {
                    photos.add(p);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return photos;
    }


    /**
     * Inserts the record inside a transaction, and ORMLite's create fills in the generated _id on
     * success. Failures are printed and swallowed, so the caller gets no signal.
     */
    public static void savePhotoRecord(final PhotoRecord photoRecord, Context mContext) {
        final DBHelper helper = DBHelper.instance(mContext);

        try {
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                public Object call() throws Exception {
                    Dao<PhotoRecord, Integer> photoDao = helper.getDao(PhotoRecord.class);
                    photoDao.create(photoRecord);

                    return null;
                }
            });

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns photos whose state is 3; unlike the attach helpers, a SQLException is passed on to
     * the caller.
     */
    public static ArrayList<PhotoRecord> detachPhotoRecord(Context context) throws SQLException {
        Dao<PhotoRecord, Integer> dao = DBHelper.instance(context).getDao(PhotoRecord.class);
        CloseableIterator<PhotoRecord> iterator = dao.iterator();
        ArrayList<PhotoRecord> photos = new ArrayList<>();
        photos.clear();

        while (iterator.hasNext()) {
            iterator.moveToNext();
            PhotoRecord p = iterator.current();
            if (p.state == 3) {
                photos.add(p);
            }
        }

        return photos;
    }

    /**
     * Only reads: returns photos whose state is 5 and leaves the table unchanged.
     */
    public static ArrayList<PhotoRecord> deletePhotoRecord(Context context) throws SQLException {
        Dao<PhotoRecord, Integer> dao = DBHelper.instance(context).getDao(PhotoRecord.class);
        CloseableIterator<PhotoRecord> iterator = dao.iterator();
        ArrayList<PhotoRecord> photos = new ArrayList<>();
        photos.clear();

        while (iterator.hasNext()) {
            iterator.moveToNext();
            PhotoRecord p = iterator.current();
            if (p.state == 5) {
                photos.add(p);
            }
        }

        return photos;
    }

    /**
     * Same as attachPhotoJournal, but also requires a non-empty amazonPath, so records without a
     * remote path are left out. getIDsForJournal calls this once per experiment.
     */
    public static ArrayList<PhotoRecord>  attachPhotoRecord(Context context) {
        ArrayList<PhotoRecord> photos = new ArrayList<>();
        photos.clear();
        try {
            Dao<PhotoRecord, Integer> dao = DBHelper.instance(context).getDao(PhotoRecord.class);

            CloseableIterator<PhotoRecord> iterator = dao.iterator();

            while (iterator.hasNext()) {
                iterator.moveToNext();
                PhotoRecord p = iterator.current();
                if ((p.state == 1 || p.state == 2) && !p.amazonPath.isEmpty()) {
                    photos.add(p);
                }


            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return photos;
    }

    /**
     * Narrows attachPhotoRecord's filter to photos whose createDate, as a Unix timestamp, is at or
     * after TimeUtils.getTimestamp(context); equal values are included.
     */
    public static ArrayList<PhotoRecord> attachPhotoSync(Context context) {
        ArrayList<PhotoRecord> photos = new ArrayList<>();

        photos.clear();
        try {
            Dao<PhotoRecord, Integer> dao = DBHelper.instance(context).getDao(PhotoRecord.class);

            CloseableIterator<PhotoRecord> iterator = dao.iterator();

            while (iterator.hasNext()) {
                iterator.moveToNext();
                PhotoRecord p = iterator.current();
                if ((p.state == 1 || p.state == 2) && !p.amazonPath.isEmpty()) {

                    if (TimeUtils.unixTimestampFromDate(p.createDate) >= TimeUtils.getTimestamp(context)) {
                        Log.d("photos", "есть такая фотка");
                        photos.add(p);
                    }
                }


            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return photos;
    }

    /**
     * Returns journal photos linked to the given experiment when both the experiment name and the
     * project name match. A photo is added once per matching link, so two links to the same pair
     * add it twice.
     */
    public static ArrayList<PhotoRecord> getImagesForJournal(Experiment experiments, Context context) {

        ArrayList<PhotoRecord> photos = new ArrayList<>();

        photos.clear();

        for (PhotoRecord photo : PhotoDBHelper.attachPhotoJournal(context)) {

            for (ProjectPhoto project : photo.photoExperiments) {

                if ((experiments.name.equals(project.experimentName)) && (experiments.project.name.equals(project.projectName))) {

                    photos.add(photo);
                }
            }
        }

        return photos;
    }

    /**
     * Empties the photo table and the link table in one transaction, so a failure on the second
     * rolls back the first. Errors are printed and swallowed.
     */
    public static void clearTable(final Context context) {
        final DBHelper helper = DBHelper.instance(context);

        try {
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                public Object call() throws SQLException {
                    TableUtils.clearTable(helper.getConnectionSource(), PhotoRecord.class);
                    TableUtils.clearTable(helper.getConnectionSource(), ProjectPhoto.class);
                    return null;
                }
            });

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the experiments outside scratch projects that have at least one photo from
     * attachPhotoRecord linked to them by name. A project_experiment key keeps each pair once, and
     * the result follows HashMap order, which is unsorted.
     */
    public static LinkedList<Experiment> getIDsForJournal(Context context) {


        ArrayList<Object> rows = new ArrayList<>();

        HashMap<String, Experiment> experiments = new HashMap<>();

        LinkedList<Experiment> photos = new LinkedList<>();


        try {

            Dao<Project, Integer> dao = DBHelper.instance(context).getDao(Project.class);
            CloseableIterator<Project> iterator = dao.iterator();

            rows.clear();

            while (iterator.hasNext()) {
                iterator.moveToNext();
                Project p = iterator.current();
                if (!p.isScratchProject) {
                    rows.add(p);
                    // Experiments of all four kinds are queued after their project, and only the
                    // Experiment entries are examined below.
                    rows.addAll(p.gcExperiments);
                    rows.addAll(p.lcExperiments);
                    rows.addAll(p.prExperiments);
                    rows.addAll(p.ccExperiments);
                }
            }

            for (Object row : rows) {

                if (row instanceof Experiment) {
                    Experiment experiment = ((Experiment) row);

                    // The photo table is rescanned for every experiment, so the cost grows with
                    // experiments times photos.
                    for (PhotoRecord photo : PhotoDBHelper.attachPhotoRecord(context)) {

                        for (ProjectPhoto project : photo.photoExperiments) {

                            if ((experiment.name.equals(project.experimentName)) && (experiment.project.name.equals(project.projectName))) {
                                Log.d("JournalMain", " experimentttttt id " + experiment._id);

                                StringBuilder sb = new StringBuilder();
                                sb.append(experiment.project.name).append("_").append(experiment.name);

                                // Both branches store only when the key is absent, so a later
                                // experiment with the same project and name never replaces the
                                // first.
                                if (experiments.size() == 0) {
                                    experiments.put(sb.toString(), experiment);
                                } else if (!experiments.containsKey(sb.toString())) {
                                    experiments.put(sb.toString(), experiment);
                                }

                            }

                        }
                    }
                }

            }

            for (Experiment exp : experiments.values()) {
                photos.add(exp);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return photos;
    }

    /**
     * Loads the whole link table and takes the first row where both names match. If none matches,
     * it inserts and returns a new row holding just the two names, with photo and createDate left
     * null. Repeated calls with the same names therefore return the same row.
     */
    public static ProjectPhoto getExperiment(Context context, String projectName, String experimentName) throws SQLException {

        ArrayList<ProjectPhoto> rows = new ArrayList<>();

        Dao<ProjectPhoto, Integer> pDao = DBHelper.instance(context).getDao(ProjectPhoto.class);
        CloseableIterator<ProjectPhoto> iterator = pDao.iterator();

        while (iterator.hasNext()) {
            iterator.moveToNext();
            ProjectPhoto p = iterator.current();
            rows.add(p);

        }

        ProjectPhoto projectPhoto = null;

        for (ProjectPhoto project : rows) {
            if ((project.experimentName.equals(experimentName)) && (project.projectName.equals(projectName))) {
                projectPhoto = project;
                break;
            }
        }

        if (projectPhoto == null) {
            projectPhoto = new ProjectPhoto();
            projectPhoto.experimentName = experimentName;
            projectPhoto.projectName = projectName;
            pDao.create(projectPhoto);
        }


        return projectPhoto;

    }


    /**
     * Finds the first photo with this amazonPath and photo_id. If none exists, it inserts a new
     * one with state 2, a name taken from the current time in milliseconds, and the current date.
     */
    public static PhotoRecord getPhoto(Context context, String amazonUrl , int fileID) throws SQLException {
        ArrayList<PhotoRecord> rows = new ArrayList<>();

        Dao<PhotoRecord, Integer> pDao = DBHelper.instance(context).getDao(PhotoRecord.class);
        CloseableIterator<PhotoRecord> iterator = pDao.iterator();

        while (iterator.hasNext()) {
            iterator.moveToNext();
            PhotoRecord p = iterator.current();
            rows.add(p);

        }

        PhotoRecord photoRecord = null;

        for (PhotoRecord photo : rows) {
            if ((photo.amazonPath.equals(amazonUrl)) && (photo.photo_id == fileID)) {
                photoRecord = photo;
                break;
            }
        }

        if (photoRecord == null) {
            photoRecord = new PhotoRecord();
            photoRecord.amazonPath = amazonUrl;
            photoRecord.photo_id = fileID;
            photoRecord.state = 2;
            photoRecord.photoName = String.valueOf(System.currentTimeMillis());
            photoRecord.createDate = new Date();

            // A freshly built record has no foreign collection, and the grouping helpers iterate
            // photoExperiments directly, so an empty one is attached before the insert.
            if (photoRecord.photoExperiments == null) {
                pDao.assignEmptyForeignCollection(photoRecord,"photoExperiments");
            }
            pDao.create(photoRecord);
        }

        return photoRecord;

    }

    /**
     * Turns every link of every given photo into a PhotoDelta, then groups them by
     * project_experiment key into ImageDelta objects.
     */
    public static ArrayList<ImageDelta> getListPhotos(ArrayList<PhotoRecord> rows) {

        List<PhotoDelta> photos_delta = new ArrayList<>() ;

        ArrayList<ImageDelta> images = new ArrayList<>();

        photos_delta.clear();

        for (PhotoRecord photo : rows) {

            for (ProjectPhoto project : photo.photoExperiments) {

                PhotoDelta photoDelta = new PhotoDelta();

                photoDelta.projectName = project.projectName;
                photoDelta.experimentName = project.experimentName;
                // project.photo is the record that owns this link, loaded through the
                // auto-refreshed foreign field.
                photoDelta.amazonUrl = project.photo.amazonPath;
                photoDelta.fileID = project.photo.photo_id;
                photoDelta.photoID = project.projectName + "_" + project.experimentName;

                   photos_delta.add(photoDelta);

            }

        }

        // Sorting puts equal keys next to each other, which the single pass below needs to form
        // one group per key.
        Collections.sort(photos_delta, new Comparator<PhotoDelta>() {
            @Override
            public int compare(PhotoDelta o1, PhotoDelta o2) {
                return o1.photoID.compareTo(o2.photoID);
            }
        });


        // Example: keys A_x, A_x, B_y start with value A_x and add the first two. B_y differs, so
        // [A_x, A_x] is built and the list restarts with B_y, which the final check builds, giving
        // two ImageDelta objects. An empty input yields an empty list.
        if (photos_delta.size() > 0) {

            String value = photos_delta.get(0).photoID;
            ArrayList<PhotoDelta> photos   = new ArrayList<>();
            images.clear();

            for (int i = 0; i < photos_delta.size(); i++) {
                PhotoDelta photo = photos_delta.get(i);

                if (!value.equals(photo.photoID)){
                    images.add(ImageDelta.buildExperiment(photos));
                    value = photo.photoID;
                    photos.clear();
                    photos.add(photo);
                }else{
                    photos.add(photo);
                }

            }

            if (photos.size() != 0){
                images.add(ImageDelta.buildExperiment(photos));
            }

        }

        return images;
    }

    /**
     * Same as getListPhotos, but only for experiments that received a link at or after
     * TimeUtils.getTimestamp(context). The first pass collects those project > experiment keys.
     * The second emits a PhotoDelta for every link, old or new, whose names match a collected key.
     */
    public static ArrayList<ImageDelta> getListAttachPhotos(ArrayList<PhotoRecord> rows, Context context) {

        List<PhotoDelta> photos_delta = new ArrayList<>();

        ArrayList<ImageDelta> images = new ArrayList<>();

        HashSet<String> projects = new HashSet<>();

        ArrayList<String> experiments = new ArrayList<>();

        photos_delta.clear();

        for (PhotoRecord photo : rows) {

            for (ProjectPhoto project : photo.photoExperiments) {
                if (TimeUtils.unixTimestampFromDate(project.createDate) >= TimeUtils.getTimestamp(context)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(project.projectName).append(" > ").append(project.experimentName);
                    // The set drops duplicate pairs gathered from several photos.
                    projects.add(sb.toString());
                }
            }
        }

            experiments.addAll(projects);

            for (PhotoRecord photo : rows) {

                for (ProjectPhoto project : photo.photoExperiments) {
                    for (String experiment : experiments) {
                        // entries have the form "project > experiment"
                        int position = experiment.indexOf(">");
                        // Example: in "Soil > Run 1" the '>' is at index 5, so the project is
                        // chars 0 to 3, "Soil". The experiment is " Run 1", which is trimmed to
                        // "Run 1" below.
                        String projectName = experiment.substring(0, position - 1);
                        String experimentName = experiment.substring(position + 1);

                        if (project.projectName.equals(projectName.trim()) && project.experimentName.equals(experimentName.trim())) {

                            PhotoDelta photoDelta = new PhotoDelta();

                            photoDelta.projectName = project.projectName;
                            photoDelta.experimentName = project.experimentName;
                            photoDelta.amazonUrl = project.photo.amazonPath;
                            photoDelta.fileID = project.photo.photo_id;
                            photoDelta.photoID = project.projectName + "_" + project.experimentName;

                            photos_delta.add(photoDelta);
                        }


                    }


                }

            }



        // Same sort and grouping as in getListPhotos.
        Collections.sort(photos_delta, new Comparator<PhotoDelta>() {
            @Override
            public int compare(PhotoDelta o1, PhotoDelta o2) {
                return o1.photoID.compareTo(o2.photoID);
            }
        });


        if (photos_delta.size() > 0) {

            String value = photos_delta.get(0).photoID;
            ArrayList<PhotoDelta> photos   = new ArrayList<>();
            images.clear();

            for (int i = 0; i < photos_delta.size(); i++) {
                PhotoDelta photo = photos_delta.get(i);

                if (!value.equals(photo.photoID)){
                    images.add(ImageDelta.buildExperiment(photos));
                    value = photo.photoID;
                    photos.clear();
                    photos.add(photo);
                }else{
                    photos.add(photo);
                }

            }

            if (photos.size() != 0){
                images.add(ImageDelta.buildExperiment(photos));
            }

        }

        return images;
    }

    /**
     * Builds the grouped images with either the attach grouping or the full grouping. It then
     * places them as the fourth list of a JournalDeltaResponse beside three empty lists and
     * returns Gson's JSON; the initial list is replaced by the chosen helper's result.
     */
    public static String getImagesJSON(ArrayList<PhotoRecord> photos, Context context, boolean isAttach) {

        ArrayList<ImageDelta> images = new ArrayList<>();

        images.clear();

        JournalDeltaResponse js = new JournalDeltaResponse();

        if (isAttach) {
            images = PhotoDBHelper.getListAttachPhotos(photos, context);
        } else {
            images = PhotoDBHelper.getListPhotos(photos);
        }

        js.setArray(new ArrayList<>(),new ArrayList<>(),new ArrayList<>(),images);

        Gson gson = new Gson();
        String json = gson.toJson(js);


        return json;

    }

    /**
     * createOrUpdate inserts the link when its _id is not in the table and updates it otherwise.
     * Errors are printed and swallowed.
     */
    public static void saveExperiment(final ProjectPhoto photo, Context context) {
        final DBHelper helper = DBHelper.instance(context);
        try {
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                public Object call() throws Exception {
                    Dao<ProjectPhoto, Integer> photoDao = helper.getDao(ProjectPhoto.class);
                    photoDao.createOrUpdate(photo);
                    return null;
                }
            });

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up a record by its generated _id and returns its full local path when type is 1, or
     * the thumbnail path for any other type.
     */
    public static String getLocalPath(int photoID, Context context) {

        PhotoRecord photo = null;

        Dao<PhotoRecord, Integer> expDao = null;
        try {
            expDao = DBHelper.instance(context).getDao(PhotoRecord.class);
            photo = expDao.queryForId(photoID);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return  photo.type == 1 ? photo.getLocalPath() : photo.getThumbLocalPath();
    }



}
