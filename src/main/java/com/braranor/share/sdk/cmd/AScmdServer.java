/*
 * Runs a TCP command server on port 23456 that gives each accepted client its own reader thread.
 * Each reader buffers incoming bytes and cuts out text framed between \r\nASCMDSTART\r\n and
 * \r\nASCMDEND\r\n markers. It turns each framed JSON into a typed command by its cmdType and
 * hands the command to the observer. handleClient first drops any existing helper for the same IP,
 * then starts the new one and records it in the helpers list, which every method synchronizes on.
 * stopAllClients and disconnectClient both cancel and close helpers; closing the socket is what
 * unblocks a reader waiting in read.
 */
package com.braranor.share.sdk.cmd;

import android.text.TextUtils;

import com.braranor.log.ASlog;
import com.braranor.share.evt.EvtConnectTimeOut;
import com.braranor.share.sdk.conn.AStcpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AScmdServer extends AStcpServer {
	/**
	 * Called from each helper's own reader thread, so onCmdReceived may run on several threads at
	 * once; while null, parsed commands are dropped.
	 */
	private AScmdServerObserver observer = null;

	/**
	 * Live client readers, at most one per IP as handleClient keeps it; a helper whose connection
	 * ends by itself stays here until disconnectClient or stopAllClients removes it.
	 */
	private final ArrayList<AScmdTcpServerHelper> helpers;

	public AScmdServer() {
		super();
		helpers = new ArrayList<>();

		setTcpListenPort(23456);

		setSmallBuffer(0);
	}

	public void setObserver(AScmdServerObserver observer) {
		this.observer = observer;
	}

	/**
	 * One reader thread per accepted socket; its buffer fields are touched only from its own run
	 * loop, while cancel and closeSocket are also called from server threads.
	 */
	public class AScmdTcpServerHelper extends Thread {
		private Socket socket = null;
		private InetAddress address = null;
		private boolean canceled = false;

		private int defaultBufferSize = 4096;
		private int bufferGrowStep = 4096;

		/**
		 * Holds bytes received but not yet consumed as a full frame; bufferLength counts the valid
		 * prefix and bufferCapacity tracks buffer.length.
		 */
		private byte[] buffer = new byte[defaultBufferSize];
		private int bufferCapacity = defaultBufferSize;
		private int bufferLength = 0;

		public AScmdTcpServerHelper(Socket s) {
			super();

			if (null == s) {
				// 不可能发生
				return;
			}

			socket = s;
			address = socket.getInetAddress();

			ASlog.infoTagged("AScmdServer.AScmdTcpServerHelper", "constructor success!");
		}

		/**
		 * Adds one 4096-byte step and keeps the first bufferLength bytes; one step is enough
		 * because run passes at most 512 bytes per call.
		 */
		private void growBuffer() {
			byte[] newBuffer= new byte[bufferCapacity+bufferGrowStep];
			System.arraycopy(buffer, 0, newBuffer, 0, bufferLength);
			buffer = newBuffer;
			bufferCapacity += bufferGrowStep;
		}


		private void onBytesReceived(String ip, byte[] bytes, int len) {

			try {

				if (bufferLength + len > bufferCapacity) {
					growBuffer();
				}

				System.arraycopy(bytes, 0, buffer, bufferLength, len);
				bufferLength += len;

				// Loops so that one read carrying several frames yields them all; extractCommand
				// shrinks bufferLength on each hit, and it returns null once only an incomplete
				// frame remains, which ends the loop.
				while (bufferLength > 0) {
					// Decodes with the platform default charset; extractCommand maps the match
					// back to a byte count by re-encoding the prefix.
					String tmpStr = new String(buffer, 0, bufferLength);
					String cmd;

					ASlog.infoTagged("AScmdServer.AScmdTcpServerHelper", "parse content : " + tmpStr + "  IP = " + ip);
					cmd = extractCommand(tmpStr);

					if (null == cmd) {
						break;
					}

					AScmd data = parseJsonCmd(cmd, ip);

					if (bufferLength == 0) {
						// 数据用完了，清理缓存
						if (bufferCapacity > defaultBufferSize) {
							// 缩小缓存
							bufferCapacity = defaultBufferSize;
							buffer = new byte[defaultBufferSize];
						}
					}

					if (null == data) {
						// 跳过这条命令，继续处理后面的数据
						ASlog.errorTagged("AScmdServer.AScmdTcpServerHelper", "parseJsonCMD return null");
						// This cannot spin, since extractCommand already removed this frame from
						// the buffer.
						continue;
					}

					if (observer != null) {
						observer.onCmdReceived(data);
					}
				}

			} catch (Exception e) {
				// A failure stops the processing of this read but leaves the buffered bytes in
				// place for the next read.
				ASlog.errorTagged("AScmdServer.AScmdTcpServerHelper", "reAllocBuffer exception");
			} catch (NoSuchMethodError e) {
				ASlog.errorTagged("AScmdServer.AScmdTcpServerHelper", "NoSuchMethodError");
			} catch (IllegalAccessError e) {
				ASlog.errorTagged("AScmdServer.AScmdTcpServerHelper", "IllegalAccessError exception");
			}
		}

		/**
		 * 监听数据
		 */
		@Override
		public void run() {

			byte[] bytes = new byte[512];
			int len;

			InputStream mInStream = null;
			ASlog.infoTagged("AScmdServer.AScmdTcpServerHelper", "[Thread Run]");

			try {
				if (null != socket) {
					// 设置读超时
					int timeout = 65000;
					// If no data arrives for 65 seconds, the read throws SocketTimeoutException,
					// which posts EvtConnectTimeOut and ends the thread.
					socket.setSoTimeout(timeout);

					mInStream = socket.getInputStream();

					while (null != socket) {
						// The flag is only checked between reads; a read that is already blocked
						// is ended by closeSocket, which the server calls right after cancel.
						if (canceled) {
							ASlog.infoTagged("AScmdServer.AScmdTcpServerHelper", "thread is canceled!");
							break;
						}

						len = mInStream.read(bytes);

						if (-1 != len) {
							onBytesReceived(address.getHostAddress(), bytes, len);
						} else {
							ASlog.infoTagged("AScmdServer.AScmdTcpServerHelper", "socket read -1! simulate an leave command");
							// Skipped when the server itself cancelled this helper.
							if (!canceled) {
								notifyServerClosed();
							}
							break;
						}
					}
				}

			} catch (SocketTimeoutException e) {
				ASlog.errorWithThrowable("AScmdServer.AScmdTcpServerHelper", "[Thread Run] SocketTimeoutException: ", e);
				EventBus.getDefault().post(new EvtConnectTimeOut(e.getMessage()));
			} catch (IOException e) {
				ASlog.errorWithThrowable("AScmdServer.AScmdTcpServerHelper", "[Thread Run] IOException: ", e);
				// Besides a read timeout, only this message is reported as EvtConnectTimeOut;
				// every IOException still ends the thread.
				if (TextUtils.equals("Software caused connection abort", e.getMessage()))
					EventBus.getDefault().post(new EvtConnectTimeOut(e.getMessage()));

				if (!canceled) {
					notifyServerClosed();
				}
			} catch (Exception e) {
				ASlog.errorTagged("AScmdServer.AScmdTcpServerHelper", "[Thread Run] Exception: " + e.toString());
			} finally {
				ASlog.infoTagged("AScmdServer.AScmdTcpServerHelper", "[Thread Run] will do final closeSocket");

				// Runs on every exit path, so it may follow a closeSocket call from the server;
				// the null check then makes the second call only log.
				closeSocket();
			}
		}

		private void notifyServerClosed() {
			ASlog.infoTagged("AScmdServer.AScmdTcpServerHelper", "[onServerClosed] enter");
		}

		/**
		 * 关闭socket
		 */
		private synchronized void closeSocket() {
			// Synchronized because both the reader thread and server threads call it; the inner
			// finally closes and nulls the socket even when a shutdown call throws.
			try {
				if (null != socket) {
					ASlog.infoTagged("AScmdServer.AScmdTcpServerHelper", "jkp real close client socket");
					try {
						socket.shutdownInput();
						socket.shutdownOutput();
					} finally {
						socket.close();
						socket = null;
					}
				} else {
					ASlog.infoTagged("AScmdServer.AScmdTcpServerHelper", "jkp clientSocket is null");
				}
			} catch (IOException e) {
				ASlog.errorWithThrowable("AScmdServer.AScmdTcpServerHelper", "[closeSocket] exception: ", e);
			}
		}

		public void cancel() {
			canceled = true;
		}

		public String getClientIp() {
			if (null == address)
				return null;

			return address.getHostAddress();
		}

		private String extractCommand(String tmpStr) {
			int idx1, idx2;
			// Any bytes before the start marker are discarded with the frame. For example, the
			// buffer "\r\nASCMDSTART\r\n{}\r\nASCMDEND\r\nXY" gives idx1 14, idx2 16 and result
			// "{}". That consumes 28 bytes, and the 2 bytes "XY" move to the front with
			// bufferLength 2.
			idx1 = tmpStr.indexOf("\r\nASCMDSTART\r\n");
			String result = null;

			if (-1 != idx1) {
				// The 14 here and the 12 below are the lengths of the start and end markers.
				idx1 += 14;
				idx2 = tmpStr.indexOf("\r\nASCMDEND\r\n", idx1);

				if (-1 != idx2) {
					result = tmpStr.substring(idx1, idx2);
					idx2 += 12;
					// 整理一下数据
					int consumed = tmpStr.substring(0, idx2).getBytes().length;
					int remain = bufferLength - consumed;

					bufferLength = remain;

					if (remain > 0) {
						System.arraycopy(buffer, consumed, buffer, 0, remain);
					}
				}
			}

			return result;
		}
	}

	/**
	 * Maps cmdType to a command class and passes the nested cmdData object, as text, to its
	 * receive along with the sender IP; an unknown cmdType, text that is not JSON, or a missing
	 * integer cmdType gives null.
	 */
	private AScmd parseJsonCmd(String json, String ip) {
		AScmd cmd = null;
		JSONObject jsonCmd  ;

		// 1. build json
		try {
			jsonCmd = new JSONObject(json);

			int cmdType = jsonCmd.getInt("cmdType");

			ASlog.infoMsg("parseJsonCmd json=" + jsonCmd);
			switch (cmdType) {
				case 1:
					cmd = new AScmdHandshake();
					cmd.receive(ip, jsonCmd.getJSONObject("cmdData").toString());

					break;
				case 2:
					cmd = new AScmdHandshakeNew();
					cmd.receive(ip, jsonCmd.getJSONObject("cmdData").toString());

					break;
				case 3:
					cmd = new AScmdLeave();
					cmd.receive(ip, jsonCmd.getJSONObject("cmdData").toString());

					break;
				case 4:
					// 连接失败命令
					cmd = new AScmdConnectFail();
					cmd.receive(ip, jsonCmd.getJSONObject("cmdData").toString());

					break;
				case 5:
					// AP拒绝连接命令
					cmd = new AScmdApRefuse();
					cmd.receive(ip, jsonCmd.getJSONObject("cmdData").toString());

					break;
				case 99:
					// 检查更新请求
					cmd = new AScmdUpdateReq();
					cmd.receive(ip, jsonCmd.getJSONObject("cmdData").toString());
					break;
				case 110:
					// 检查更新回复
					cmd = new AScmdUpdateResp();
					cmd.receive(ip, jsonCmd.getJSONObject("cmdData").toString());
					break;
				default:
					cmd = null;
			}

		} catch (JSONException je) {
			ASlog.errorTagged("AScmdServer", "parseJsonData error. " + je.toString());
			je.printStackTrace();
		}

		return cmd;
	}


	@Override
	public void handleClient(Socket socket) {
		AScmdTcpServerHelper helper;
		InetAddress address;
		address = socket.getInetAddress();

		if (null != address) {
			// 同一IP重新连接时，先断开旧的连接
			disconnectClient(address.getHostAddress());
		}

		helper = new AScmdTcpServerHelper(socket);

		ASlog.infoTagged("AScmdServer", "max priority of thread group = " + helper.getThreadGroup().getMaxPriority());
		ASlog.infoTagged("AScmdServer", "priority of thread = " + helper.getPriority());
		// The thread group's max priority, logged above, caps this value.
		helper.setPriority(Thread.MAX_PRIORITY);
		ASlog.infoTagged("AScmdServer", "priority of thread = " + helper.getPriority());

		helper.start();
		synchronized (helpers) {
			helpers.add(helper);
		}
	}

	/**
	 * Cancels first so the reader skips its closed notice, then closes the socket to break a
	 * blocked read.
	 */
	public void stopAllClients() {
		synchronized (helpers) {
			for (AScmdTcpServerHelper h : helpers) {
				h.cancel();
				h.closeSocket();
			}

			helpers.clear();
		}
	}

	/**
	 * Handles only the first helper with this IP; returning right after remove keeps the loop from
	 * iterating the modified list.
	 */
	public void disconnectClient(String ip) {
		synchronized (helpers) {
			for (AScmdTcpServerHelper h : helpers) {
				if (h.getClientIp().equals(ip)) {
					h.cancel();
					h.closeSocket();
					helpers.remove(h);
					return;
				}
			}
		}
	}

	/**
	 * When the listening socket closes, every client connection is torn down too.
	 */
	@Override
	public void onSocketClosed(boolean byUser) {
		stopAllClients();
	}
}
