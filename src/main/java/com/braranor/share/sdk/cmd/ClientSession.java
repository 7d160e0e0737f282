/*
 * Pairs a name with its own AStcpClient, created together with the session.
 */
package com.braranor.share.sdk.cmd;

import com.braranor.share.sdk.conn.AStcpClient;

class ClientSession {
	public String name;
	public AStcpClient client = null;

	public ClientSession(String des) {
		name = des;
		client = new AStcpClient(true);
	}
}
