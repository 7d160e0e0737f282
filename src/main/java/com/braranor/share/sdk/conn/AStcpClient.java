/*
 * Opens one outgoing TCP connection and writes strings over it. connect records the peer address
 * and hands off to connectSocket. connectSocket builds a new Socket, applies a 20-second connect
 * timeout and a 65-second read timeout, and wraps the output in a buffered stream. When low
 * latency was chosen at construction, it also sets a traffic class and turns on TCP_NODELAY.
 * sendData works only after a successful connect, and disconnect closes the stream and then the
 * socket, after which sendData returns false because socket is null.
 */
package com.braranor.share.sdk.conn;

import com.braranor.log.ASlog;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * tcp client 客户端： 建立Tcp连接，支持数据的发送
 */
public class AStcpClient {

	/**
	 * Replaced on every connectSocket call and set to null by disconnect; sendData treats null
	 * here as not connected.
	 */
	private Socket socket = null; // tcp socket
	private int port;
	private SocketAddress remoteAddress = null; // 服务器端的地址
	/**
	 * Created only after the connect succeeds, and used as the monitor that sendData and
	 * disconnect both lock on.
	 */
	private BufferedOutputStream outputStream = null; // tcp发送对象
	

	/**
	 * 低延迟
	 */
	private boolean lowLatency;

	/**
	 * 默认不启用低延迟
	 */
	public AStcpClient() {
		this.lowLatency = false;
	}
	
	/**
	 * 初始化低延迟设置
	 * 
	 * @param lowLatency
	 */
	public AStcpClient(boolean lowLatency) {
		this.lowLatency = lowLatency;
	}

	/**
	 * 连接socket
	 * 
	 * @return true-->good,false:bad
	 */
	private boolean connectSocket() {
		socket = new Socket();
		try {
			// The timeout is in milliseconds, so the attempt gives up after 20 seconds with an
			// IOException, which the catch below turns into false.
			socket.connect(remoteAddress, 20 * 1000);// connect有timeouot参数

			// Any read on this socket now blocks at most 65 seconds before a
			// SocketTimeoutException.
			socket.setSoTimeout(65 * 1000);

			outputStream = new BufferedOutputStream(socket.getOutputStream());
			// These options are applied after the stream is obtained, so a SocketException here
			// still falls into the IOException catch and reports the whole connect as failed.
			if (lowLatency) {
				socket.setTrafficClass(0x14);
				if (!socket.getTcpNoDelay()) {
					socket.setTcpNoDelay(true);
				}
			}
			ASlog.infoTagged("AStcpClient", "connectIn connect succ");
			return true;
		} catch (IllegalArgumentException e) {
			ASlog.errorTagged("AStcpClient",
					"connectIn connect fail. " + e.toString());
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			ASlog.errorTagged("AStcpClient",
					"connectIn connect fail. " + e.toString());
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			ASlog.errorTagged("AStcpClient",
					"connectIn connect fail. " + e.toString());
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 开始连接网络.
	 * 
	 * @param remoteIp
	 *            对方设备ip地址
	 * @param portIn
	 *            连接端口号
	 * @return true 连接成功, fale 连接失败
	 */
	public boolean connect(String remoteIp, int portIn) {
		{
			ASlog.debugBuild("AStcpClient", "connect called. remote ip="
					+ remoteIp + " port=" + portIn);
			// InetSocketAddress resolves the host here; a port outside 0 to 65535 throws
			// IllegalArgumentException out of connect itself, because this line is outside
			// connectSocket's try.
			remoteAddress = new InetSocketAddress(remoteIp, portIn);
			this.port = portIn;
			return connectSocket();
		}
	}

	/**
	 * 主动断开连接.
	 */
	public void disconnect() {
		try {
			if (null != outputStream) {
				synchronized (outputStream) {
					outputStream.close();
				}
			}
		} catch (IOException e) {
			ASlog.errorTagged("AStcpClient",
					"disConnect fail : " + e.toString());
		} catch (Exception e) {
			ASlog.errorTagged("AStcpClient",
					"disConnect Exception fail : " + e.toString());
		}

		try {
			if (null != socket) {
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			ASlog.errorTagged("AStcpClient",
					"disConnect fail : " + e.toString());
		}
		ASlog.infoTagged("AStcpClient", "disConnect success");
	}

	/**
	 * 发送文本字符串数据
	 * 
	 * @param data
	 */
	public synchronized boolean sendData(String data) {
		ASlog.debugMsg("jdoe tcp sendData:" + data);

		if (socket == null || outputStream == null) {
			ASlog.infoTagged("AStcpClient",
					"sendData error, socket or os ==null. return");
			return false;
		}
		if (data == null) {
			ASlog.infoTagged("AStcpClient", "sendData error, socket or os ==null. return");
			return false;
		}
		try {
			synchronized (outputStream) {
				// getBytes uses the platform default charset, and nothing marks where one call's
				// text ends, so the receiver sees one continuous byte stream.
				outputStream.write(data.getBytes());
			}
		} catch (IOException e) {
			ASlog.errorTagged("AStcpClient", "sendData(String data) error : "
					+ e.toString());
			return false;
		}

		try {
			synchronized (outputStream) {
				// Flushing on every call pushes the bytes to the socket now instead of waiting for
				// the buffer to fill.
				outputStream.flush();
			}

		} catch (IOException e) {
			ASlog.errorTagged("AStcpClient", "sendData(String data) flush error : "
					+ e.toString());

			return false;
		}
		return true;
	}

}
