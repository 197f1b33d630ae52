package com.zalrerex.cloudliveapp;

import com.zalrerex.stubserver.StubServer;

import java.io.IOException;

/**
 * The stand-in server for tests: started once on a free loopback port, with the app's server
 * setting pointed at it. Call from @BeforeClass, before Robolectric creates the application.
 */
public final class TestServer {
    private static StubServer server;

    private TestServer() {
    }

    public static synchronized StubServer get() throws IOException {
        if (server == null) {
            server = new StubServer(0);
        }
        // Tests with a server of their own point the setting elsewhere meanwhile.
        System.setProperty("cloudlive.server", server.getUrl());
        return server;
    }
}
