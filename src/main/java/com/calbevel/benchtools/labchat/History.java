/*
 * Holds three flags read by the chat message processors: whether a message comes from history
 * replay, and whether it is already read or delivered. No setters exist, so the values are fixed
 * at construction. Any constructor argument left out stays false; for example, the two-argument
 * form always reports not delivered.
 */
package com.calbevel.benchtools.labchat;

public class History {

    private boolean isHistory = false;
    private boolean isReadMessage = false;
    private boolean isDeliveryMessage = false;


    public History() {
    }

    public History(boolean isHistory, boolean isReadMessage) {
        this.isHistory = isHistory;
        this.isReadMessage = isReadMessage;
    }

    /**
     * The argument order is isHistory, isReadMessage, isDeliveryMessage, even though the fields
     * are assigned in a different order.
     */
    public History(boolean isHistory, boolean isReadMessage, boolean isDeliveryMessage) {
        this.isHistory = isHistory;
        this.isDeliveryMessage = isDeliveryMessage;
        this.isReadMessage = isReadMessage;
    }

    public boolean getStateHistory() {
        return isHistory;
    }

    public boolean getReadMessage() {
        return isReadMessage;
    }

    public boolean getDeliveryMessage() {
        return isDeliveryMessage;
    }


}
