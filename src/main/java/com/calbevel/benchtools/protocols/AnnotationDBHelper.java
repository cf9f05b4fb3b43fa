/*
 * Reads and writes protocol annotations in the local ORMLite database obtained from DBHelper.
 * Lookups filter by protocol_id together with step_id, type or annotation_id, and the counts load
 * the matching rows and return how many there are. Writes go through saveAnnotationForProtocol,
 * which runs createOrUpdate in a transaction. updateAnnotationRecord first looks for an existing
 * row by its four identifying columns, so an edit overwrites that row instead of adding another.
 * updateIsRequired uses a row's update_date to decide whether a protocol's annotations are due for
 * a refresh.
 */
package com.calbevel.benchtools.protocols;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.protocols.reponse.Annotation;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class AnnotationDBHelper {
    /**
     * Refresh interval in seconds: updateIsRequired adds it to update_date and compares the sum
     * with the current Unix time in seconds.
     */
    static final long UPDATE_TIME = 60 ;
    /**
     * Returns every annotation of one protocol with the given type, across all steps, or an empty
     * list when none match.
     */
    public static List<Annotation> getAnnotationRecordsForProtocol(
            int pId, String type,Context context) throws SQLException {
        Log.d("DBTrace", "Inside getAnnotationRecordsForProtocol");
        Dao<Annotation, Integer>  dao =
                DBHelper
                        .instance(context)
                        .getDao(Annotation.class);

        QueryBuilder<Annotation, Integer> annotationBuilder = dao.queryBuilder();
        annotationBuilder
                .where()
                .eq("protocol_id", pId)
                .and()
                .eq("type", type);

        PreparedQuery<Annotation> preparedQuery = annotationBuilder.prepare();
        List<Annotation> annRecList = dao.query(preparedQuery);
        return annRecList;
    }
    /**
     * Returns every annotation attached to one step of a protocol, whatever its type.
     */
    public static List<Annotation> getAnnotationRecordsForStep(
            int pId, int sId, Context context) throws SQLException {
        Log.d("DBTrace", "Inside getAnnotationRecordsForStep");
        Dao<Annotation, Integer>  dao =
                DBHelper
                        .instance(context)
                        .getDao(Annotation.class);
        QueryBuilder<Annotation, Integer> annotationBuilder = dao.queryBuilder();
        annotationBuilder
                .where()
                .eq("protocol_id", pId)
                .and()
                .eq("step_id", sId);
        PreparedQuery<Annotation> preparedQuery = annotationBuilder.prepare();
        List<Annotation> annRecList = dao.query(preparedQuery);
        return annRecList;

    }

    /**
     * createOrUpdate inserts when the row's id is not found and updates otherwise. SQLExceptions
     * raised inside the transaction are printed and rethrown.
     */
    public static void saveAnnotationForProtocol(final Annotation annotation, final Context context)
            throws SQLException {
        Log.d("DBTrace", "Inside saveAnnotationForProtocol");
        try {

            final DBHelper helper = DBHelper.instance(context);
            TransactionManager.callInTransaction(helper
                            .getConnectionSource(),
                    new Callable<Object>() {
                        // Gets the DAO inside the transaction; the null returned is not used.
                        public Object call() throws Exception {
                            Dao<Annotation, Integer> projectDao = helper
                                    .getDao(Annotation.class);
                           projectDao.createOrUpdate(annotation);
                           return null;
                        }
                    });
        } catch (SQLException e) {

            e.printStackTrace();
            throw e;
        }


    }
    /**
     * Matches on protocol_id, step_id, annotation_id and type. With no match the given object is
     * saved as it is. Otherwise its content fields are copied onto the first match, which keeps
     * that row's id, so createOrUpdate updates the row in place rather than inserting a second
     * one.
     */
    public static void updateAnnotationRecord(
            Annotation annotation, Context context) throws SQLException {
        Log.d("DBTrace", "Inside updateAnnotationRecord");
        Dao<Annotation, Integer>  dao =
                DBHelper
                        .instance(context)
                        .getDao(Annotation.class);
        QueryBuilder<Annotation, Integer> annotationBuilder = dao.queryBuilder();
        annotationBuilder
                .where()
                .eq("protocol_id",annotation.protocol_id)
                        .and()
                        .eq("step_id",annotation.step_id)
                        .and()
                        .eq("annotation_id",annotation.annotation_id)
                        .and()
                        .eq("type",annotation.type);
        PreparedQuery<Annotation> preparedQuery = annotationBuilder.prepare();
        List<Annotation> annRecList = dao.query(preparedQuery);
        if(annRecList.size()==0){
            saveAnnotationForProtocol(annotation,context);
        }
        else {
            annRecList.get(0).annotation = annotation.annotation;
            annRecList.get(0).score_down = annotation.score_down;
            annRecList.get(0).score_up = annotation.score_up;
            annRecList.get(0).last_updated =annotation.last_updated;
            annRecList.get(0).profile_image=annotation.profile_image;
            annRecList.get(0).update_date = annotation.update_date;
            annRecList.get(0).full_name=annotation.full_name;
            annRecList.get(0).type=annotation.type;
            saveAnnotationForProtocol(annRecList.get(0), context);
        }


    }
    /**
     * Returns true when the protocol has no stored annotations, or when update_date plus
     * UPDATE_TIME is earlier than now. Example: update_date 1000 and now 1059 gives 1060 >= 1059,
     * so false; at now 1061 it gives true. Only the first row returned is checked, and the query
     * sets no ordering.
     */
    public static boolean updateIsRequired(int pId,Context context) throws SQLException {
        Log.d("DBTrace", "Inside updateIsRequired");
        boolean required ;
        Dao<Annotation, Integer>  dao =
                DBHelper
                        .instance(context)
                        .getDao(Annotation.class);
        QueryBuilder<Annotation, Integer> annotationBuilder = dao.queryBuilder();
        annotationBuilder
                .where()
                .eq("protocol_id", pId);

        PreparedQuery<Annotation> preparedQuery = annotationBuilder.prepare();
        List<Annotation> annRecList = dao.query(preparedQuery);
        if(annRecList.size()>0){
            if(annRecList.get(0).update_date+UPDATE_TIME>=System.currentTimeMillis()/1000){
                required = false;
            }else {
                long updateTime =annRecList.get(0).update_date+UPDATE_TIME;
                Log.d("DBTrace", "Update time = " + updateTime+" Current time = "+System.currentTimeMillis() / 1000);
                required = true;
            }
        }
        else {
            required = true;
        }

        return required;
    }
    /**
     * Counts annotations of one protocol with the given type over all steps, by loading the rows
     * and taking the list size.
     */
    public static int getCountAnnotationforProtocol(int pId,int sId,String type,Context context)
            throws SQLException {
        Log.d("DBTrace", "Inside getCountAnnotation");
        Dao<Annotation, Integer>  dao =
                DBHelper
                        .instance(context)
                        .getDao(Annotation.class);
        QueryBuilder<Annotation, Integer> annotationBuilder = dao.queryBuilder();
        annotationBuilder
                .where()
                .eq("protocol_id", pId)
                .and()
                .eq("type",type);

        PreparedQuery<Annotation> preparedQuery = annotationBuilder.prepare();
        List<Annotation> annRecList = dao.query(preparedQuery);
        return annRecList.size();

    }
    /**
     * Counts annotations matching protocol, step and type; every matching row is loaded, so the
     * cost grows with the count.
     */
    public static int getCountAnnotation(int pId,int sId,String type,Context context)
            throws SQLException {
        Log.d("DBTrace", "Inside getCountAnnotation");
        Dao<Annotation, Integer>  dao =
                DBHelper
                        .instance(context)
                        .getDao(Annotation.class);

        QueryBuilder<Annotation, Integer> annotationBuilder = dao.queryBuilder();
        annotationBuilder
                .where()
                .eq("protocol_id", pId)
                .and()
                .eq("step_id",sId)
                .and()
                .eq("type",type);

        PreparedQuery<Annotation> preparedQuery = annotationBuilder.prepare();
        List<Annotation> annRecList = dao.query(preparedQuery);

        return annRecList.size();

    }
    /**
     * Deletes only the first row matching the four identifying columns. A matching row must exist,
     * because with none get(0) throws IndexOutOfBoundsException.
     */
    public static void findAndDeleteAnnotation(Annotation annotation,Context context) throws SQLException {
        Dao<Annotation, Integer>  dao =
                DBHelper
                        .instance(context)
                        .getDao(Annotation.class);
        QueryBuilder<Annotation, Integer> annotationBuilder = dao.queryBuilder();
        annotationBuilder
                .where()
                .eq("protocol_id",annotation.protocol_id)
                .and()
                .eq("step_id",annotation.step_id)
                .and()
                .eq("annotation_id",annotation.annotation_id)
                .and()
                .eq("type",annotation.type);

        PreparedQuery<Annotation> preparedQuery = annotationBuilder.prepare();
        List<Annotation> annRecList = dao.query(preparedQuery);
        dao.deleteById(annRecList.get(0).id);
    }
    /**
     * Deletes every annotation of the protocol with the given type, one deleteById call per row
     * and outside any transaction, so a failure partway leaves the earlier rows already deleted.
     */
    public static void deleteAnnotationForProtocol(int protocolId,String type, Context context) throws SQLException {
        Dao<Annotation, Integer>  dao =
                DBHelper
                        .instance(context)
                        .getDao(Annotation.class);
        QueryBuilder<Annotation,Integer>  queryBuilder = dao.queryBuilder();
        queryBuilder
                .where()
                .eq("protocol_id",protocolId)
                .and()
                .eq("type",type);
        PreparedQuery<Annotation> preparedQuery = queryBuilder.prepare();
        List<Annotation> annRecList = dao.query(preparedQuery);
        for(Annotation annotation:annRecList){
            dao.deleteById(annotation.id);
        }
    }
}
