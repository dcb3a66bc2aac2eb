// Replacement for NanoHTTPD 3's response API, which no registry serves (see README).
package org.nanohttpd.protocols.http.response;

public interface IStatus {
    int getRequestStatus();
}
