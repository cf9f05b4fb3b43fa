/*
 * Has no fields; only its type carries any information.
 */
package com.calbevel.benchtools.labchat.events;

public class ChatNotificationChange {
    public ChatNotificationChange() {
    }
}
