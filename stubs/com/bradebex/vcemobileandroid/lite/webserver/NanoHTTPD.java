// Stands in for the embedded NanoHTTPD 1.x server: serves the files under wwwroot on localhost through org.nanohttpd's SimpleWebServer.
package com.bradebex.vcemobileandroid.lite.webserver;

import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.io.IOException;

public class NanoHTTPD {

    private final SimpleWebServer server;

    /**
     * Binds localhost on the port (0 = any free one) and starts serving at once on daemon threads.
     */
    public NanoHTTPD(int port, File wwwroot) throws IOException {
        server = new SimpleWebServer("localhost", port, wwwroot, true);
        server.start(fi.iki.elonen.NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    /**
     * The port actually bound.
     */
    public int getPortNumber() {
        return server.getListeningPort();
    }

    public void stop() {
        server.stop();
    }
}
