/*
 * Event object carrying one flag about a change of menu state.
 */
package com.calbevel.benchtools.pubchase.event;

public class ChangeStateMenu {

    public boolean isChangeState;

    public ChangeStateMenu(boolean isChangeState) {
        this.isChangeState = isChangeState;
    }
}
