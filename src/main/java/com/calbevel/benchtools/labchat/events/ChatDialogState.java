/*
 * Holds a single public boolean, state, taken from its constructor.
 */
package com.calbevel.benchtools.labchat.events;

public class ChatDialogState {
    public boolean state;

    public ChatDialogState(boolean state) {
        this.state = state;
    }
}
