/*
 * A DebugServer subclass that adds no members of its own.
 */
package com.braranor.httpd.share.tempfiles;

import com.braranor.httpd.share.http.DebugServer;

public class TempFilesServer extends DebugServer {
}
