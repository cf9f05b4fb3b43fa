/*
 * Pairs a boolean state with a chat_id string, both public fields set by the constructor.
 */
package com.calbevel.benchtools.labchat.events;

public class ChatStateChanged {
    public boolean state;
    public String chat_id;

    public ChatStateChanged(boolean state, String chat_id) {
        this.state = state;
        this.chat_id = chat_id;
    }
}
