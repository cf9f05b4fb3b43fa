/*
 * Holds a search key string in a public field set by the constructor.
 */
package com.lornetec.utility.events;

public class PubSearchSelected {
    public String key;

    public PubSearchSelected(String key) {
        this.key = key;
    }

}
