// Replacement for NanoHTTPD 3's response API, which no registry serves (see README); it hands on to
// the served NanoHTTPD 2.3.1 (fi.iki.elonen), which does the work.
package org.nanohttpd.protocols.http.response;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;

public class Response {
    public final NanoHTTPD.Response response;

    private Response(NanoHTTPD.Response response) {
        this.response = response;
    }

    public static Response newFixedLengthResponse(IStatus status, String mimeType, String text) {
        return new Response(NanoHTTPD.newFixedLengthResponse(lookup(status), mimeType, text));
    }

    public static Response newChunkedResponse(IStatus status, String mimeType, InputStream data) {
        return new Response(NanoHTTPD.newChunkedResponse(lookup(status), mimeType, data));
    }

    private static NanoHTTPD.Response.Status lookup(IStatus status) {
        return NanoHTTPD.Response.Status.lookup(status.getRequestStatus());
    }
}
