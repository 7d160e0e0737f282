package org.nanohttpd.util;

/** Stand-in for nanohttpd 3's IHandler: turns an input into an output (an HTTP interceptor). */
public interface IHandler<I, O> {
    O handle(I input);
}
