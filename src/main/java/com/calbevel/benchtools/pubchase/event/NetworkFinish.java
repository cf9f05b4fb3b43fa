package com.calbevel.benchtools.pubchase.event;

/**
 * Event occurs when network request is finished.
 */
public class NetworkFinish {

    /**
     * Carries no data; receiving this type is the whole signal.
     */
    public NetworkFinish() {
    }
}
