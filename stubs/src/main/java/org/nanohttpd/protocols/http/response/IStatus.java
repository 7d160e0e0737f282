package org.nanohttpd.protocols.http.response;

/** Stand-in for nanohttpd 3's IStatus: a response status (that of the served nanohttpd 2.3.1). */
public interface IStatus extends fi.iki.elonen.NanoHTTPD.Response.IStatus {
}
