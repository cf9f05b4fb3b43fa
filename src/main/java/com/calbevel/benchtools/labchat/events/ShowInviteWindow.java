/*
 * Holds a single message string in a public field set by the constructor.
 */
package com.calbevel.benchtools.labchat.events;

public class ShowInviteWindow {
    public String message;

    public ShowInviteWindow(String message) {
        this.message = message;
    }
}
