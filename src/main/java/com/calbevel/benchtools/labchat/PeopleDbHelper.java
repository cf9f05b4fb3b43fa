/*
 * Static helpers for the PeopleRecord table, each reaching the database through the shared
 * DBHelper instance and its ORMLite DAO. savePeople inserts or updates one record and swallows
 * SQLException. The two chatID lookups let SQLException reach their callers. clearTable empties
 * the people, message and notification tables together.
 */
package com.calbevel.benchtools.labchat;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.calbevel.benchtools.DBHelper;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class PeopleDbHelper {

    /**
     * Runs createOrUpdate inside a transaction. A failure is printed and never reported to the
     * caller.
     */
    public static void savePeople(final PeopleRecord people, Context mContext) {
        try {
            final DBHelper helper = DBHelper.instance(mContext);
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    Dao<PeopleRecord, Integer> projectDao = helper.getDao(PeopleRecord.class);
                    projectDao.createOrUpdate(people);
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates nothing. It returns the first matching record's _id, or 0 when no row has this
     * chatID, and callers test for 0 as "not stored".
     */
    public static int findOrCreatePeopleByUserID(String chatID, Context mContext) throws SQLException {

        DBHelper helper = DBHelper.instance(mContext);

        Dao<PeopleRecord, Integer> dao = helper.getDao(PeopleRecord.class);
        QueryBuilder<PeopleRecord, Integer> peopleBuilder = dao.queryBuilder();
        peopleBuilder.where().eq("chatID", chatID);
        PeopleRecord peopleRecord = peopleBuilder.queryForFirst();

        int people_id;

        if (peopleRecord == null) {
            people_id = 0;
        } else {
            people_id = peopleRecord._id;
        }

        Log.d("findpeope", "" + people_id);

        return people_id;
    }

    /**
     * Deletes only the first row matching chatID, by its _id. A matching row must exist.
     */
    public static void findAndDeletePeople(String chatID, Context mContext) throws SQLException {

        DBHelper helper = DBHelper.instance(mContext);

        Dao<PeopleRecord, Integer> dao = helper.getDao(PeopleRecord.class);
        QueryBuilder<PeopleRecord, Integer> peopleBuilder = dao.queryBuilder();
        peopleBuilder.where().eq("chatID", chatID);
        PeopleRecord peopleRecord = peopleBuilder.queryForFirst();

        dao.deleteById(peopleRecord._id);
    }

    public static void clearTable(Context context) {
        try {
            final DBHelper helper = DBHelper.instance(context);
            // All three clears share one transaction, so a failure rolls back the others instead
            // of leaving some tables emptied.
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                @Override
                public Object call() throws SQLException {
                    TableUtils.clearTable(helper.getConnectionSource(), PeopleRecord.class);
                    TableUtils.clearTable(helper.getConnectionSource(), MessageRecord.class);
                    TableUtils.clearTable(helper.getConnectionSource(), Notification.class);
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
