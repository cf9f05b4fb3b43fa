package com.calbevel.benchtools.labchat;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.calbevel.benchtools.DBHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class NotificationHelper {
    /**
     * @param mContext Context used to reach the database
     * @return Total number of stored notifications
     */
    public static int totalNotification(Context mContext) {
        // Every row is loaded into the list only to be counted. If an SQLException is thrown, the
        // rows read so far are counted, which is 0 when it fails before the first row.
        List<Notification> notifications = new ArrayList<>();
        CloseableIterator<Notification> notificationCloseableIterator = null;
        try {
            Dao<Notification, Integer> notificationDao = DBHelper.instance(mContext).getDao(Notification.class);
            notificationCloseableIterator = notificationDao.iterator();
            notifications.clear();
            while (notificationCloseableIterator.hasNext()) {
                notificationCloseableIterator.moveToNext();
                Notification notification = notificationCloseableIterator.current();
                notifications.add(notification);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (notificationCloseableIterator != null) {
                notificationCloseableIterator.closeQuietly();
            }
        }
        return notifications.size();
    }

    /**
     * Create or update a notification and its person in one transaction
     *
     * @param mContext     Context used to reach the database
     * @param notification Notification to store
     */
    public static void createNotification(Context mContext, final Notification notification) {
        try {
            final DBHelper helper = DBHelper.instance(mContext);
            // The person is written before the notification, so the person row exists when the
            // notification is stored. A failure in either write rolls back both.
            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Object>() {
                        public Object call() throws Exception {
                            Dao<PeopleRecord, Integer> roomDao = helper.getDao(PeopleRecord.class);
                            roomDao.createOrUpdate(notification.people);
                            Dao<Notification, Integer> experimentDao = helper.getDao(Notification.class);
                            experimentDao.createOrUpdate(notification);
                            return null;
                        }
                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete all the notifications of the given person
     *
     * @param mContext     Context used to reach the database
     * @param peopleRecord Person whose notifications will be deleted
     */
    public static void deleteNotification(Context mContext, PeopleRecord peopleRecord) {
        Dao<Notification, Integer> notificationDao;
        try {
            notificationDao = DBHelper.instance(mContext).getDao(Notification.class);
            // Deletes exactly the rows held in peopleRecord.notifications, not a query by person.
            notificationDao.delete(peopleRecord.notifications);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
