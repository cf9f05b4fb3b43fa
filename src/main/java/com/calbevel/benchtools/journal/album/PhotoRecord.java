/*
 * ORMLite entity for a photo or video, holding its persisted fields and an eagerly loaded
 * collection of ProjectPhoto links. Its helpers build the file paths under external storage.
 */
package com.calbevel.benchtools.journal.album;

import android.os.Environment;
import android.util.Log;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "photo")
public class PhotoRecord {


    @DatabaseField(generatedId = true)
    public int _id;

    @DatabaseField public Date createDate;
    /**
     * 1 builds a .jpg path and 2 an .mp4 path; PhotoDBHelper.getLocalPath uses the thumbnail path
     * for anything but 1.
     */
    @DatabaseField public int type  = 1;
    @DatabaseField public String photoName = "";
    @DatabaseField public int photo_id = 0;
    @DatabaseField public int thumb_id = 0;

    /**
     * Not a database column, so it is false again on every loaded record.
     */
    public boolean enabled  = false;
    /**
     * Rows created here start at 4, while the PhotoDBHelper queries select 1 or 2, 3, or 5.
     */
    @DatabaseField public int state = 4;
    @DatabaseField public String amazonPath = "";
    @DatabaseField public String amazonThumbPath = "";


    /**
     * Eager, so the links are loaded with each record and can be iterated without another query.
     */
    @ForeignCollectionField(eager = true)
    public ForeignCollection<ProjectPhoto> photoExperiments;

    /**
     * Example: photoName 123 with type 2 gives <external storage>/benchtools/journal/123.mp4.
     * Types other than 1 and 2 get no extension.
     */
    public String getLocalPath() {
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory()).append("/benchtools/journal/").append(photoName);

        if (type == 1) {
            sb.append(".jpg");
        }

        if (type == 2) {
            sb = new StringBuilder();
            sb.append(Environment.getExternalStorageDirectory()).append("/benchtools/journal/").append(photoName).append(".mp4");
            Log.d("abc", sb.toString());
        }

        return sb.toString();
    }

    public String getThumbLocalPath() {
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory()).append("/benchtools/journal/thumb/").append("tb_").append(photoName).append(".jpg");

        return sb.toString();
    }

}
