/*
 * Persists chat messages and their people with ORMLite through the app's shared DBHelper.
 * saveMessage and clearTableHistory run their writes inside one transaction each. updateMessage
 * walks every person's messages to copy uploaded photo URLs into pending messages, and
 * updateMessageStatus marks one message as sent. Every method catches SQLException, prints it and
 * returns normally, so callers get no failure signal.
 */
package com.calbevel.benchtools.labchat;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.journal.album.PhotoRecord;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class MessageDbHelper {

    /**
     * The person is written before the message in the same transaction, so the message's foreign
     * key refers to a stored row and a failure in either write rolls both back.
     */
    public static void saveMessage(final MessageRecord messageRecord, final Context mContext) {

        try {
            final DBHelper helper = DBHelper.instance(mContext);
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                public Object call() throws Exception {
                    Dao<PeopleRecord, Integer> projectDao = helper.getDao(PeopleRecord.class);
                    PeopleRecord people = messageRecord.people;
                    projectDao.createOrUpdate(people);

                    Dao<MessageRecord, Integer> experimentDao = helper.getDao(MessageRecord.class);
                    experimentDao.createOrUpdate(messageRecord);

                    return null;
                }
            });

        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    /**
     * Empties the message and notification tables together and leaves the people table as it is.
     */
    public static void clearTableHistory(Context context) {
        try {
            final DBHelper helper = DBHelper.instance(context);

            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                @Override
                public Object call() throws SQLException {
                    TableUtils.clearTable(helper.getConnectionSource(), MessageRecord.class);
                    TableUtils.clearTable(helper.getConnectionSource(), Notification.class);

                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills in remote URLs for messages still in status 4 (sending) whose media url (imgUrl or videoUrl) is empty, taken
     * from the linked PhotoRecord once it has an amazonPath.
     */
    public static void updateMessage(Context context) {
        CloseableIterator<PeopleRecord> iterator = null;
        try {

            ArrayList<MessageRecord> messages = new ArrayList<MessageRecord>();
            Dao<PeopleRecord, Integer> projectDao = DBHelper.instance(context).getDao(PeopleRecord.class);
            Dao<MessageRecord, Integer> messageDao = DBHelper.instance(context).getDao(MessageRecord.class);
            Dao<PhotoRecord, Integer> photoDao = DBHelper.instance(context).getDao(PhotoRecord.class);

            iterator = projectDao.iterator();
            PeopleRecord p;

            messages.clear();
            // Collects every person's messages into one list first; the people iterator stays open
            // until the finally block.
            while (iterator.hasNext()) {
                iterator.moveToNext();
                p = iterator.current();
                messages.addAll(p.messages);

            }

            PhotoRecord photo;

            for (MessageRecord message : messages) {

                // The pending media url (imgUrl of an image, videoUrl of a video) must be non-null and empty.
                String url = message.videoUrl == null ? message.imgUrl : message.videoUrl;
                // For example, an image message with imgUrl "" and videoUrl null gives url "" and
                // qualifies if its status is 4. A message whose imgUrl and videoUrl are both null
                // is skipped.
                if (url != null && message.status == 4 && url.isEmpty()) {

                    QueryBuilder<PhotoRecord, Integer> photoBuilder = photoDao.queryBuilder();
                    // The photo is matched on _id equal to photo_id. queryForFirst returns null
                    // when no row matches, and the message is then left unchanged.
                    photoBuilder.where().eq("_id", message.photo_id);
                    photo = photoBuilder.queryForFirst();

                    if (photo != null && !photo.amazonPath.isEmpty()) {
                        // Type 1 is treated as an image and takes both paths unconditionally. Any
                        // other type fills the video fields only when a thumbnail path is also
                        // present.
                        if (photo.type == 1) {
                            message.thumbUrl = photo.amazonThumbPath;
                            message.imgUrl = photo.amazonPath;

                        } else {
                            if (!photo.amazonThumbPath.isEmpty()) {
                                message.thumbUrl = photo.amazonThumbPath;
                                message.videoUrl = photo.amazonPath;
                            }
                        }
                        // The row is written whenever a photo with a non-empty amazonPath is
                        // found, even if the video branch changed nothing; status is not touched.
                        messageDao.update(message);
                    }
                }

            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (iterator != null) {
                iterator.closeQuietly();
            }
        }
    }


    /**
     * Sets status to 1 whatever its prior value and writes the whole row, so on success the
     * in-memory object and the table agree.
     */
    public static void updateMessageStatus(Context context, MessageRecord message) {
        try {
            Dao<MessageRecord, Integer> messageDao = DBHelper.instance(context).getDao(MessageRecord.class);


            message.status = 1;
            messageDao.update(message);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
