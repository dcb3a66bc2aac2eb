// Replacement for NanoHTTPD 3's session API, which no registry serves (see README); it hands on to
// the served NanoHTTPD 2.3.1 (fi.iki.elonen), which does the work.
package org.nanohttpd.protocols.http;

import java.util.List;
import java.util.Map;

public interface IHTTPSession {
    Map<String, List<String>> getParameters();
}
