// Replacement for NanoHTTPD 3's response API, which no registry serves (see README).
package org.nanohttpd.protocols.http.response;

public enum Status implements IStatus {
    OK(200), NOT_FOUND(404), INTERNAL_ERROR(500);

    private final int requestStatus;

    Status(int requestStatus) {
        this.requestStatus = requestStatus;
    }

    @Override
    public int getRequestStatus() {
        return requestStatus;
    }
}
