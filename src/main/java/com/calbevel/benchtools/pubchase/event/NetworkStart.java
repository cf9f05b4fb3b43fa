package com.calbevel.benchtools.pubchase.event;

/**
 * Event occurs when network request starts.
 */
public class NetworkStart {

    /**
     * No fields; the event type alone marks the start.
     */
    public NetworkStart() {
    }
}
