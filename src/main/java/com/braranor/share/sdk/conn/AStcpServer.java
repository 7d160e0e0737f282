/*
 * Runs a blocking accept loop on its own thread and passes each accepted socket to the subclass's
 * handleClient. The port must be set with setTcpListenPort before the thread starts, because run
 * returns at once while it is still 0. handleClient runs on this same thread, so the next accept
 * waits until it returns. The loop ends when requestStop is seen after an accept returns, or when
 * stopServer closes the listening socket and accept throws. Either way, the finally block calls
 * closeSocket, which reports onSocketClosed with whether stopServer asked for the close.
 */
package com.braranor.share.sdk.conn;

import com.braranor.log.ASlog;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * tcp 服务器端: 接受连接请求，把每个新socket交给handleClient处理
 */
public abstract class AStcpServer extends Thread {

	private ServerSocket serverSocket = null;
	private int tcpPort = 0;
	/**
	 * volatile so that a value set by requestStop on another thread is seen by the loop; it is
	 * checked only between accepts.
	 */
	private volatile boolean stopRequested = false;
	/**
	 * Only the value 0 shrinks the receive buffer to 1024 bytes in run; the default of 1 leaves it
	 * unchanged.
	 */
	private int testSmallBufferSize = 1;
     /**
      * Set by stopServer before it closes the socket, and passed to onSocketClosed so the subclass
      * can tell a requested stop from a close after an error.
      */
     private boolean isTcpServerSocketClosed = false;

	/**
	 * 初始化
	 */
	public AStcpServer() {
	}

	
	
	/**
	 * 关闭TcpServerSocket
	 */
	private synchronized void closeSocket() {
		// Being synchronized and nulling the field make a second call do nothing, so stopServer
		// and run's finally block report onSocketClosed once per listening socket; if close
		// throws, the field is cleared but no callback is made.
		try {
			if (serverSocket != null) {
				serverSocket.close();
				serverSocket = null;
				onSocketClosed(isTcpServerSocketClosed);
			}
		} catch (IOException e) {
			serverSocket = null;
			ASlog.infoTagged("AStcpServer",
					"[closeSocket] exception: " + e.toString());
		}
	}
	
	/**
	 * 断开所有连接
	 */
	public void stopServer() {
		ASlog.errorTagged("AStcpServer", "drl clear stopServer");
		isTcpServerSocketClosed = true;
		closeServerSocket();
	}

	/**
	 * 接受连接请求，逐个交给handleClient处理
	 */
	@Override
	public void run() {
		int port = tcpPort;
		Socket client_socket = null;
		ASlog.infoTagged("AStcpServer", "run tcp server  port = " + port);
		if (port == 0) {
			ASlog.errorTagged("AStcpServer", "[run] tcp port is 0, must be set by setTcpListenPort before startServer!");
			return;
		}
		try {
			serverSocket = new ServerSocket(port);
			if (testSmallBufferSize == 0) {
				// A receive buffer size set on a ServerSocket applies to the sockets it accepts
				// later, which is why it is set before the first accept.
				serverSocket.setReceiveBufferSize(1024);
			}
			while (!stopRequested && serverSocket != null) {
				ASlog.infoTagged("AStcpServer",
						"run tcp server  server_socket.accept ");
				client_socket = serverSocket.accept(); // 阻塞accept,直到连接
														// 或者socket放弃accept
				// 即调用server_socket.close()方法
				ASlog.infoTagged("AStcpServer",
						"run tcp server  server_socket.accept after");
				if (client_socket == null) {
					ASlog.infoTagged("AStcpServer",
							"run tcp server server_socket.accept client_socket is null, return");
					return;
				}
				ASlog.debugTagged("AStcpServer","[Thread run]: Handling client at "
						+ client_socket.getRemoteSocketAddress());
				// 处理单个客户端请求
				handleClient(client_socket);
			}
		} catch (IOException e) {
			ASlog.infoTagged("AStcpServer",
					"[Thread run] IOException: " + e.toString());
		} catch (IllegalThreadStateException e) {
			ASlog.infoTagged("AStcpServer",
					"[Thread run] IllegalThreadStateException: " + e.toString());
		} catch (Exception e) {
			ASlog.infoTagged("AStcpServer",
					"[Thread run] Exception: " + e.toString());
			e.printStackTrace();
		}finally{
			closeSocket();
		}
	}
	
	/**
	 * 关闭TCP ServerSocket
	 * */
	private void closeServerSocket() {
			closeSocket();
	}

	/**
	 * 请求停止监听循环，可在其它线程调用
	 */
	public void requestStop() {
		stopRequested = true;
	}

	/**
	 * Check whether we are currently listening on a port
	 */
	public boolean isListening() {
		// True from the moment run creates the ServerSocket until closeSocket clears the field.
		return (serverSocket != null);
	}

	/**
	 * 处理单个客户端连接
	 */
	public abstract void handleClient(Socket socket);

	public abstract void onSocketClosed(boolean isSelfClose);

	/**
	 * set the port that TCP listens on
	 */
	public void setTcpListenPort(int portIn) {
		tcpPort = portIn;
	}

	public void setSmallBuffer(int testSmallBufferSizeIn) {
		testSmallBufferSize = testSmallBufferSizeIn;
	}

}
