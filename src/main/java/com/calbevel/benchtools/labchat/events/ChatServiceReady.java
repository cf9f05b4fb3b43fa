/*
 * Wraps a ChatService reference in a public field set by the constructor.
 */
package com.calbevel.benchtools.labchat.events;

import com.calbevel.benchtools.labchat.ChatService;

public class ChatServiceReady {
    public ChatService chatService;

    public ChatServiceReady(ChatService chatService) {
        this.chatService = chatService;
    }
}
