/*
 * Holds one eagerly created, process-wide instance whose LinkedList of Protocol objects callers
 * read and change directly through getProtocols.
 */
package com.calbevel.benchtools.protocols;

import java.util.LinkedList;
import java.util.List;

public class ProtocolsList {
    private static ProtocolsList ourInstance = new ProtocolsList();
    private List<Protocol> protocols = new LinkedList<>();

    public List<Protocol> getProtocols() {
        return protocols;
    }

    private ProtocolsList() {

    }

    public static ProtocolsList getInstance() {
        return ourInstance;
    }
}
