/*
 * Holds a compiled pattern whose group 1 captures a 32-hex-digit directory name after a MicroMsg
 * path segment.
 */
package com.braranor.share.sdk;

import java.util.regex.Pattern;

public class WeiXinHelper {
	
	private static Pattern msgDirPattern = Pattern.compile("/tencent/MicroMsg/([0-9a-fA-F]{32})/");
}
