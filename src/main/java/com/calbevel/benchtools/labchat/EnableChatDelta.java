/*
 * Gson model of a chat-enable payload: a chat ID, an enabled flag, a request string and two lists
 * of People under chat_info. savePeople turns one such People entry into a local PeopleRecord. It
 * stores only invite statuses 1, 3 and 4, and only when PeopleDbHelper.findOrCreatePeopleByUserID
 * returns 0 for that chat ID. The record's accept value is derived from the status together with
 * the isMeInvite argument.
 */
package com.calbevel.benchtools.labchat;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.sql.SQLException;

public class EnableChatDelta {
    @SerializedName("chat_id")
    public String chatID;

    @SerializedName("enabled")
    public int enabled;

    @SerializedName("request")
    public String request;

    @SerializedName("chat_info")
    public InviteList chat_info;

    public static class InviteList {
        public People[] i_invited;
        public People[] invited_me;
    }

    /**
     * Any other inviteStatus, for example 2, leaves the database unchanged.
     */
    public static void savePeople(People people_item, Context mContext, boolean isMeInvite) {

        if (people_item.inviteStatus == 4 || people_item.inviteStatus == 1 ||
                people_item.inviteStatus == 3) {
            try {
                if (PeopleDbHelper.findOrCreatePeopleByUserID(people_item.chat_id, mContext) == 0) {
                    final PeopleRecord people = new PeopleRecord();

                    // A null or empty affiliation or full name is stored as "", so the saved
                    // record never holds null for these two fields.
                    if ((people_item.affiliation != null) && (!people_item.affiliation.isEmpty())) {
                        people.affiliation = people_item.affiliation;
                    } else {
                        people.affiliation = "";
                    }

                    people.chatID = people_item.chat_id;

                    if ((people_item.fullName != null) && (!people_item.fullName.isEmpty())) {
                        people.fullName = people_item.fullName;
                    } else {
                        people.fullName = "";
                    }

                    // Status 4 gives accept 1 in both cases. Status 1 gives 3 when isMeInvite is
                    // true and 2 when it is false. Status 3 gives 5 or 6 by the same flag.
                    if (people_item.inviteStatus == 4 || people_item.inviteStatus == 1) {
                        if (isMeInvite) {
                            people.accept = (people_item.inviteStatus == 4) ? 1 : 3;
                        } else {
                            people.accept = (people_item.inviteStatus == 4) ? 1 : 2;
                        }
                    } else if (people_item.inviteStatus == 3) {
                        people.accept = isMeInvite ? 5 : 6;
                    }
                    people.profileImg = people_item.profileImage;
                    people.isOnline = false;
                    PeopleDbHelper.savePeople(people, mContext);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
