/*
 * ORMLite entity for a chat contact stored in the people table. It holds profile fields, an accept
 * state, and foreign collections of that person's messages and notifications.
 */
package com.calbevel.benchtools.labchat;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "people")
public final class PeopleRecord {

    @DatabaseField(generatedId = true)
    public int _id;

    @DatabaseField
    public int user_id;

    @DatabaseField
    public String affiliation;

    /**
     * Set to 2 after an invite is sent from search and to 1 after an unblock.
     */
    @DatabaseField
    public int accept;

    @DatabaseField
    public String chatID;

    @DatabaseField
    public String fullName;

    @ForeignCollectionField
    public ForeignCollection<MessageRecord> messages;

    @ForeignCollectionField
    public ForeignCollection<Notification> notifications;

    @DatabaseField
    public String profileImg;

    @DatabaseField
    public boolean isOnline;

    @DatabaseField
    public boolean isHistory;

    @DatabaseField
    public Date createDate = new Date();

}
