/*
 * Wraps one MessageRecord in a public field set by the constructor, with no other data.
 */
package com.calbevel.benchtools.labchat.events;

import com.calbevel.benchtools.labchat.MessageRecord;

public class ShowNotificationState {
    public MessageRecord messageRecord;

    public ShowNotificationState(MessageRecord messageRecord) {
        this.messageRecord = messageRecord;
    }
}
