/*
 * Pairs an int position with a boolean state, both public fields.
 */
package com.calbevel.benchtools.labchat.events;

public class CloseSwipe {
    public int position;
    public boolean state;

    public CloseSwipe(int position, boolean state) {
        this.position = position;
        this.state = state;
    }
}
