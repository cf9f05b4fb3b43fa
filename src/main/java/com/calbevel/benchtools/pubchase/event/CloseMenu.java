/*
 * Event object holding a close flag and a row position, both set by its constructor.
 */
package com.calbevel.benchtools.pubchase.event;

public class CloseMenu {
    public int position;
    public boolean isClose;
    public CloseMenu(boolean isClose, int position) {
        this.position = position;
        this.isClose = isClose;
    }
}
