/*
 * Pairs a boolean state with a chatID string, both public fields set by the constructor.
 */
package com.calbevel.benchtools.labchat.events;

public class ChatTypingChanged {
    public boolean state;
    public String chatID;

    public ChatTypingChanged(boolean state, String chatID) {
        this.state = state;
        this.chatID = chatID;
    }
}
