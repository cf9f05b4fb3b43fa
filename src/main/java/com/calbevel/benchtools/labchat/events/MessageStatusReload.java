/*
 * Holds a single public boolean, state, set from its constructor argument.
 */
package com.calbevel.benchtools.labchat.events;

public class MessageStatusReload {
    public boolean state;

    public MessageStatusReload(boolean state) {
        this.state = state;
    }
}
