/*
 * Callback that ProtocolRecord.doEvent runs with the record and a context; its boolean is what
 * doEvent returns.
 */
package com.calbevel.benchtools.protocols;

import android.content.Context;

/**
 * Generic event interface
 */
public interface ProtocolRecordEvent {
    public boolean event(ProtocolRecord record,Context context);
}
