/*
 * Pairs a boolean state with a MessageRecord. The constructor stores both in public fields without
 * checks.
 */
package com.calbevel.benchtools.labchat.events;

import com.calbevel.benchtools.labchat.MessageRecord;

public class MessageReloadAdapter {
    public boolean state;
    public MessageRecord message;

    public MessageReloadAdapter(boolean state, MessageRecord message) {
        this.state = state;
        this.message = message;
    }
}
