/*
 * Holds a selected position in a public int field set by the constructor.
 */
package com.lornetec.utility.events;

public class PubMenuItemSelected {
    public int position;

    public PubMenuItemSelected(int position) {
        this.position = position;
    }

}
