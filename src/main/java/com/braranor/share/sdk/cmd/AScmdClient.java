/*
 * Sends commands to remote peers over TCP from one dedicated thread. sendCmd appends to a queue
 * and sendCmdImmediate inserts at its head. The thread takes commands in order, finds or opens a
 * connection for each remote IP, and writes the command's JSON between start and end markers. A
 * failure to connect or send is reported to the observer with error code 0. shutdown ends the
 * loop, after which the thread disconnects every cached connection.
 */
package com.braranor.share.sdk.cmd;

import com.braranor.log.ASlog;
import com.braranor.share.sdk.conn.AStcpClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AScmdClient {
	
	/****************************************************************************************************************Member*******************************************************************************************/
	String logTag = "AScmdClient";
	/**
	 * Passed to AStcpClient.connect. A value of 0 means only existing connections are reused.
	 */
	private int mode;
	
	private ArrayList<ClientSession> workers = new ArrayList<ClientSession>();
	private AScmdClientObserver observer = null;
	private final SendThread sender;
	
	/****************************************************************************************************************Constructor*******************************************************************************************/
	public AScmdClient(int mode){
		this.mode = mode;
		sender = new SendThread(mode);
		ThreadGroup InitialThreadParentGroup = sender.getThreadGroup();  
		ASlog.debug(logTag, "this hash=" +hashCode());
		ASlog.info(logTag,"max priority of thread group = " + InitialThreadParentGroup.getMaxPriority());  
		ASlog.info(logTag,"priority of thread = " + sender.getPriority());  
		// Thread.setPriority caps the value at the thread group's maximum logged above.
		sender.setPriority(Thread.MAX_PRIORITY);
		ASlog.info(logTag,"priority of thread = " + sender.getPriority());
		try{
			// The constructor starts the thread itself; a failed start is only printed.
			sender.start();
		}catch (OutOfMemoryError e){
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	// returns an existing connection to remoteIP, or opens one unless mode is 0
	private AStcpClient getConnection(String remoteIP, int mode) {
		// Lookup and insertion take the lock separately, so connect runs without holding workers.
		synchronized(workers){
			for(ClientSession c : workers){
				if(c.name.equals(remoteIP))
					return c.client;
			}
		}
		
		// With mode 0 no new connection is opened. The caller receives null and reports error 0.
		if(mode == 0)
			return null;
		
		ClientSession client = new ClientSession(remoteIP);
		// Only a successful connection is cached, so a failed IP is tried again on its next
		// command.
		if(client.client.connect(remoteIP, mode)){
			synchronized(workers){
				workers.add(client);
			}
			return client.client;
		}else{
			return null;
		}
	}

	public void disconnectAll() {
		synchronized(workers){
			Iterator<ClientSession> it = workers.iterator();
			while(it.hasNext()){
				it.next().client.disconnect();
			}
			workers.clear();
		}
	}

	public void notifyError(int errorCode, String remoteIp) {
		// Reading the field once keeps the null check and the call on the same observer even if
		// setObserver runs in between.
		AScmdClientObserver observer = this.observer;
		if (observer != null) {
			observer.onError(errorCode, remoteIp);
		}
	}

	public void removeConnection(String remoteIP) {
		synchronized(workers){
			for(ClientSession c : workers){
				if(c.name.equals(remoteIP)){
					c.client.disconnect();
					// Returning right after remove stops the for-each from continuing over the
					// changed list. Only the first session with that IP is closed.
					workers.remove(c);
					return;
				}
			}
		}
	}

	private String formatCmd(final AScmd cmd){
		// CRLF-wrapped markers let the receiver find command boundaries in the stream, for example
		// "\r\nASCMDSTART\r\n{...}\r\nASCMDEND\r\n".
		final String beginIdentifier = "\r\nASCMDSTART\r\n";
		final String endIdentifier = "\r\nASCMDEND\r\n";

		return beginIdentifier + cmd.buildCmdJson() + endIdentifier;
	}
	
	public void shutdown(){
		sender.shutdown();
	}
	
	public void sendCmd(AScmd cmd) {
		// -1 appends to the tail, so commands go out in the order sent.
		sender.enqueue(cmd, -1);
	}
	
	public void sendCmdImmediate(AScmd cmd){
		// Index 0 puts the command ahead of everything queued, but not ahead of a command the
		// thread has already taken.
		sender.enqueue(cmd, 0);
	}
	
	
	/********************************************************************************************************************************************************************************************
	 * 
	 * start send thread
	 */
	private class SendThread extends Thread{
		
		private List<AScmd> queue = new ArrayList<AScmd>();
		private boolean stopped = false;
		boolean waiting = false;
		private int mode;

		public SendThread(int mode) {
			this.mode = mode;
		}

		public void shutdown() {
			// Set before taking the lock. The loop checks it at the top of each pass, so commands
			// still queued at that point are not sent.
			stopped = true;
			synchronized(queue){
				if(waiting){
					waiting = false;
					queue.notify();
				}
			}
		}
		
		public AScmd pollCmd(){
			synchronized(queue){
				return queue.isEmpty()? null : queue.remove(0);
			}
		}
		
		public void enqueue(final AScmd cmd, int position){
			synchronized(queue){
				if(position >= 0){
					queue.add(position, cmd);
				}else{
					queue.add(cmd);	
				}
				
				if(waiting){
					waiting = false;
					queue.notify();
				}
			}
		}
		
		@Override
		public void run() {
			while (!stopped) {
				AScmd cmd = pollCmd();
				if (cmd == null) { 
					synchronized (queue) {
						// Deciding to wait under the same lock that enqueue and shutdown use means
						// their notify cannot fall between the emptiness check and wait(). The
						// inner loop ends only when one of them clears waiting.
						waiting = queue.isEmpty() && !stopped;
						while (waiting)
							try {
								queue.wait();
							} catch (InterruptedException e) {
								// An interrupt leaves waiting true, so the thread goes back to
								// waiting.
								e.printStackTrace();
							}
					}
					continue;
				}
				
				String remoteIP = cmd.getRemoteIp();
				AStcpClient client = getConnection(remoteIP, mode);
				if(client == null){
					// The command is dropped rather than requeued; the next command to this IP
					// tries to connect again.
					notifyError(0, remoteIP);
					continue;
				}
				
				if(!client.sendData(formatCmd(cmd))){
					ASlog.error("AScmdClient.ASsendCommandHelper", "sendData error 2nd");
					notifyError(0, remoteIP);
					continue;
				}
			}
			// a shut down client closes its connections once its last command is sent
			disconnectAll();
		}
		
	}
	
	public void setObserver(AScmdClientObserver observer) {
		this.observer = observer;
	}
}
