// Replacement for NanoHTTPD 3's router (nanolets), which no registry serves (see README); the served
// NanoHTTPD 2.3.1 (fi.iki.elonen) serves the requests. Routes are matched in the order they were
// added, those without ":name" parameters first; a parameter matches the rest of the path.
package org.nanohttpd.router;

import fi.iki.elonen.NanoHTTPD;

import org.nanohttpd.protocols.http.response.IStatus;
import org.nanohttpd.protocols.http.response.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RouterNanoHTTPD extends NanoHTTPD {

    public static class UriResource {
        private final Pattern pattern;
        private final List<String> names = new ArrayList<>();
        private final Class<?> handler;
        private final Object[] initParameters;

        UriResource(String uri, Class<?> handler, Object... initParameters) {
            this.handler = handler;
            this.initParameters = initParameters;
            StringBuilder regex = new StringBuilder();
            for (String part : uri.split("(?=/)")) {
                if (part.startsWith("/:")) {
                    names.add(part.substring(2));
                    regex.append("/(.+)");
                } else {
                    regex.append(Pattern.quote(part));
                }
            }
            pattern = Pattern.compile(regex.toString());
        }

        public <T> T initParameter(Class<T> type) {
            for (Object parameter : initParameters) {
                if (type.isInstance(parameter)) {
                    return type.cast(parameter);
                }
            }
            return null;
        }
    }

    public abstract static class DefaultHandler {
        public abstract String getText();

        public abstract String getMimeType();

        public abstract IStatus getStatus();

        public org.nanohttpd.protocols.http.response.Response get(UriResource uriResource, Map<String, String> urlParams,
                                                                org.nanohttpd.protocols.http.IHTTPSession session) {
            return org.nanohttpd.protocols.http.response.Response.newFixedLengthResponse(getStatus(), getMimeType(), getText());
        }
    }

    private final List<UriResource> routes = new ArrayList<>();

    public RouterNanoHTTPD(String hostname, int port) {
        super(hostname, port);
    }

    public void addRoute(String url, Class<?> handler, Object... initParameter) {
        UriResource resource = new UriResource(url, handler, initParameter);
        if (resource.names.isEmpty()) {
            int firstWithParameters = 0;
            while (firstWithParameters < routes.size() && routes.get(firstWithParameters).names.isEmpty()) {
                firstWithParameters++;
            }
            routes.add(firstWithParameters, resource);
        } else {
            routes.add(resource);
        }
    }

    @Override
    public Response serve(final IHTTPSession session) {
        for (UriResource resource : routes) {
            Matcher matcher = resource.pattern.matcher(session.getUri());
            if (!matcher.matches()) {
                continue;
            }
            Map<String, String> urlParams = new HashMap<>();
            for (int i = 0; i < resource.names.size(); i++) {
                urlParams.put(resource.names.get(i), matcher.group(i + 1));
            }
            try {
                DefaultHandler handler = (DefaultHandler) resource.handler.getDeclaredConstructor().newInstance();
                // Every request method is answered through get here, whereas NanoHTTPD 3 hands
                // POST, PUT and DELETE to the handler's post, put and delete.
                return handler.get(resource, urlParams, session::getParameters).response;
            } catch (ReflectiveOperationException e) {
                return org.nanohttpd.protocols.http.response.Response.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", e.toString()).response;
            }
        }
        // An unmatched URI gets a plain-text "Not found" here, whereas NanoHTTPD 3 answers through
        // its 404 handler, an HTML page by default.
        return org.nanohttpd.protocols.http.response.Response.newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "Not found").response;
    }
}
