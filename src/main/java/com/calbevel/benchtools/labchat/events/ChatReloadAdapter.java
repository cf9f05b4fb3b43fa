/*
 * Holds a single public boolean, reload, set by its constructor.
 */
package com.calbevel.benchtools.labchat.events;

public class ChatReloadAdapter {
    public boolean reload;

    public ChatReloadAdapter(boolean reload) {
        this.reload = reload;
    }
}
