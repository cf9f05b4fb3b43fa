/*
 * Maps one chat message to the ORMLite "message" table, linked to its person and optionally to a
 * local photo. It also turns the numeric status into a display line.
 */
package com.calbevel.benchtools.labchat;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@DatabaseTable(tableName = "message")
public class MessageRecord {
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("d MMM, yyyy hh:mm a ");
    @DatabaseField(generatedId = true)
    public int _id;
    /**
     * Loaded together with the message because foreignAutoRefresh is set.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public PeopleRecord people;
    // 1 - sent, 2 - delivered, 3 - read, 4 - sending
    @DatabaseField
    public int status;
    /**
     * MessageAdapter picks the row section from this value: 1 or 2.
     */
    @DatabaseField
    public int address;
    @DatabaseField
    public String messageID;
    @DatabaseField
    public String textMessage;
    // can be null
    @DatabaseField(canBeNull = true)
    public String imgUrl;
    // can be null
    @DatabaseField(canBeNull = true)
    public String videoUrl;
    // can be null
    @DatabaseField(canBeNull = true)
    public String thumbUrl;
    @DatabaseField
    public Date createDate = new Date();
    @DatabaseField
    public long timestamp;
    /**
     * -1 is the value until a photo is linked.
     */
    @DatabaseField
    public int photo_id=-1;


    /**
     * For example, status 2 yields "Delivered", a space, another space, then the formatted date.
     * Any status outside 1 to 4 yields an empty string.
     */
    public String getStatusMessage() {
        StringBuilder sb = new StringBuilder();
        if (status == 1) {
            sb.append("Sent ").append(" ").append(DATE_FORMAT.format(this.createDate));
        }
        if (status == 2) {
            sb.append("Delivered ").append(" ").append(DATE_FORMAT.format(this.createDate));
        }
        if (status == 3) {
            sb.append("Read ").append(" ").append(DATE_FORMAT.format(this.createDate));
        }
        if (status == 4) {
            sb.append("Sending ").append(" ").append(DATE_FORMAT.format(this.createDate));
        }

        return sb.toString();
    }
}
