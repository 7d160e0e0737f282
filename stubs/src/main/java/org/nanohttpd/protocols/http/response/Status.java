package org.nanohttpd.protocols.http.response;

/** Stand-in for nanohttpd 3's Status: the HTTP statuses the servers answer with. */
public enum Status implements IStatus {
    SWITCH_PROTOCOL(101, "Switching Protocols"),
    OK(200, "OK"),
    PARTIAL_CONTENT(206, "Partial Content"),
    TEMPORARY_REDIRECT(307, "Temporary Redirect"),
    NOT_MODIFIED(304, "Not Modified"),
    BAD_REQUEST(400, "Bad Request"),
    FORBIDDEN(403, "Forbidden"),
    NOT_FOUND(404, "Not Found"),
    RANGE_NOT_SATISFIABLE(416, "Requested Range Not Satisfiable"),
    INTERNAL_ERROR(500, "Internal Server Error"),
    NOT_IMPLEMENTED(501, "Not Implemented");

    private final int code;
    private final String description;

    Status(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String getDescription() {
        return code + " " + description;
    }

    @Override
    public int getRequestStatus() {
        return code;
    }
}
