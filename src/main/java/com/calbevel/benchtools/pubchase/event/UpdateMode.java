/*
 * Event object with no data; its type alone is the message.
 */
package com.calbevel.benchtools.pubchase.event;

public class UpdateMode {

    public UpdateMode() {
    }
}
