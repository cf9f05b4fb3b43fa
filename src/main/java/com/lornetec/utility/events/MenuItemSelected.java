/*
 * Holds a selected menu item number in a public field set by the constructor.
 */
package com.lornetec.utility.events;

public class MenuItemSelected {
    public int item;

    public MenuItemSelected(int item) {
        this.item = item;
    }

}
