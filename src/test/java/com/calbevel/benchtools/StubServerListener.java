package com.calbevel.benchtools;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stub.StubServer;

/**
 * Starts the stubs/ server once for the whole test run, on a free loopback port, and points the
 * app at it with the benchtools.server setting before any test class is loaded.
 */
public class StubServerListener extends RunListener {
    private StubServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (System.getProperty("benchtools.server") == null) {
            server = StubServer.start(0);
            System.setProperty("benchtools.server", "http://127.0.0.1:" + server.port());
        }
    }

    @Override
    public void testRunFinished(org.junit.runner.Result result) {
        if (server != null) server.stop();
    }
}
