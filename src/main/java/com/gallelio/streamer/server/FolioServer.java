package com.gallelio.streamer.server;

import com.gallelio.streamer.server.handler.SearchHighlightHandler;
import com.gallelio.streamer.server.handler.SearchTextOffsetHandler;

import org.nanohttpd.protocols.http.response.IStatus;
import org.nanohttpd.protocols.http.response.Status;
import org.nanohttpd.router.RouterNanoHTTPD;
import org.readium.r2.shared.Link;

import org.readium.r2.shared.Publication;
import org.readium.r2.streamer.container.Container;
import org.readium.r2.streamer.fetcher.DrmDecoder;
import org.readium.r2.streamer.fetcher.Fetcher;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;
import java.util.Map;

/**
 * Serves an EPUB on 127.0.0.1: "/<name>/<path in the EPUB>" gives the resource through the DRM
 * decoder, "/<name>/search/text-position" and "/<name>/search/highlight" answer the search handlers.
 */
public class FolioServer extends RouterNanoHTTPD {

    public FolioServer(int port) {
        super("127.0.0.1", port);
    }

    public void addEpub(Publication publication, Container container, String fileName, String userPropertiesPath) {
        Fetcher fetcher = new Fetcher(publication, container);
        addRoute(fileName + "/search/text-position", SearchTextOffsetHandler.class, fetcher);
        addRoute(fileName + "/search/highlight", SearchHighlightHandler.class, fetcher);
        addRoute(fileName + "/:path", ResourceHandler.class, fetcher);
    }

    @Override
    public void start() {
        try {
            start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class ResourceHandler extends DefaultHandler {
        @Override
        public String getText() {
            return "";
        }

        @Override
        public String getMimeType() {
            return "text/plain";
        }

        @Override
        public IStatus getStatus() {
            return Status.OK;
        }

        // RouterNanoHTTPD's base class has its own Response and IHTTPSession, hence the full names.
        @Override
        public org.nanohttpd.protocols.http.response.Response get(UriResource uriResource, Map<String, String> urlParams,
                                                                org.nanohttpd.protocols.http.IHTTPSession session) {
            String path = urlParams.get("path");
            Fetcher fetcher = uriResource.initParameter(Fetcher.class);
            try {
                InputStream data = fetcher.getContainer().dataInputStream(path);
                String mimeType = NanoHTTPD.getMimeTypeForFile(path);
                InputStream decoded = new DrmDecoder().decoding(data, new Link("/" + path, mimeType, null), null);
                return org.nanohttpd.protocols.http.response.Response.newChunkedResponse(Status.OK, mimeType, decoded);
            } catch (Exception e) {
                return org.nanohttpd.protocols.http.response.Response.newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "Not found: " + path);
            }
        }
    }
}
