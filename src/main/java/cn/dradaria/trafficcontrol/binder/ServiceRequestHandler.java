/*
 * Binds to a remote traffic-control service and funnels requests to it through a private
 * background handler thread. sendRequest posts a request straight to the handler when the remote
 * interface is held; otherwise it queues the request and starts a bind, and onServiceConnected
 * then drains that queue. Binder death or service disconnection marks the service unavailable and
 * tears down the thread and queue, and the next sendRequest rebuilds them through reconnect. Each
 * dispatched request gets the current remote interface and reschedules a DisconnectTask that holds
 * this handler as its IDisconnectListener.
 */
package cn.dradaria.trafficcontrol.binder;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;

import cn.dradaria.analytic.util.AppUtil;
import cn.dradaria.analytic.util.NeoLog;
import cn.dradaria.trafficcontrol.interfaces.IDataTransfer;
import cn.dradaria.trafficcontrol.interfaces.IDisconnectListener;
import cn.dradaria.trafficcontrol.service.DisconnectTask;
import cn.dradaria.trafficcontrol.service.ServiceRequest;

import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ServiceRequestHandler implements ServiceConnection, IBinder.DeathRecipient, IDisconnectListener {

	private final static String TAG = ServiceRequestHandler.class.getSimpleName();
	private Context context = null;
	private HandlerThread handlerThread = null;
	private Handler handler = null;
	/**
	 * Starts true so the first request takes the connect path. It is set false on death or
	 * disconnection, and back to true by reconnect or by a new connection.
	 */
	private boolean serviceAvailable = true;
	private IBinder binder = null;
	private IDataTransfer dataTransfer = null;
	private BlockingQueue<ServiceRequest> requestQueue;
	/**
	 * True while a bind is in flight; connectTime and connectCount limit how often a pending bind
	 * is retried.
	 */
	private boolean connecting = false;
	private boolean useUserBind = false;
	private long connectTime = 0;
	private int connectCount = 0;

	public ServiceRequestHandler(Context context) {
		this.context = context.getApplicationContext();
		initHandlerThread();
		NeoLog.i(TAG, "getInstance() mIsServiceAvailable:" + serviceAvailable + ",mIsConnecting:" + connecting);
	}

	/**
	 * Drops posted but unrun requests and queued requests; handler becomes null, which
	 * handleWaitingQueue checks before posting.
	 */
	private void close() {
		if (handlerThread != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
			handlerThread.quit();
			handlerThread = null;
		}
		requestQueue.clear();
		NeoLog.i(TAG, "close() mIsServiceAvailable:" + serviceAvailable + ",mIsConnecting:" + connecting);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void connect() {
		NeoLog.i(TAG, "connect mIsConnecting:" + connecting + ",mDataTransfe:" + dataTransfer);
		long currentTime = System.currentTimeMillis();
		// Binds only when no interface is held and either no bind is pending or the pending one is
		// stale. For example, after a bind at 0 s with count 1, a request at 12 s retries, while
		// one at 5 s does not; once the count reaches 6, a pending bind is never retried.
		if (dataTransfer == null && (!connecting || (currentTime - connectTime > 10 * 1000 && connectCount < 6))) {
			NeoLog.i(TAG, "connect");
			connecting = true;
			connectTime = currentTime;
			connectCount++;
			Intent intent = new Intent();
			intent.setAction("cn.dradaria.trafficcontrol.service.TrafficControlService");
			// Host codes 2 and 3 pick the same package; any other code leaves the intent without a
			// package.
			int code = AppUtil.getServiceHost(context);
			if (2 == code) {
				intent.setPackage("cn.dradaria.neopush");
			} else if (1 == code) {
				intent.setPackage("cn.dradaria.trafficcontrol");
			} else if (3 == code) {
				intent.setPackage("cn.dradaria.neopush");
			} else if (4 == code) {
				intent.setPackage("com.talletia.neopush");
			}
			if (useUserBind) {
				try {
					// Looks up bindServiceAsUser reflectively on ContextWrapper to bind as the
					// current user; any exception from the lookup or the invoke falls back to a
					// plain bindService.
					Method method = ContextWrapper.class.getDeclaredMethod("bindServiceAsUser", new Class[] { Intent.class, ServiceConnection.class, int.class, UserHandle.class });
					method.invoke(context, intent, this, Context.BIND_AUTO_CREATE, Process.myUserHandle());
				} catch (Exception e) {
					e.printStackTrace();
					context.bindService(intent, this, Context.BIND_AUTO_CREATE);
				}
			} else {
				context.bindService(intent, this, Context.BIND_AUTO_CREATE);
			}
		}
	}

	private void handleWaitingQueue() {
		while (true) {
			ServiceRequest request = requestQueue.poll();
			if (request == null) {
				NeoLog.i(TAG, "handleWaitingQueue have no ServiceRequest");
				break;
			} else {
				NeoLog.i(TAG, "handleWaitingQueue");
				DisconnectTask.getInstance(this).schedule(context);
				request.setTransfer(dataTransfer);
				if (handler != null) {
					handler.post(request);
				}
			}
		}
	}

	/**
	 * The queue is recreated together with the thread, so after close a fresh empty queue replaces
	 * the cleared one.
	 */
	private void initHandlerThread() {
		if (handlerThread == null) {
			requestQueue = new LinkedBlockingQueue();
			handlerThread = new HandlerThread("sdk-request-cache", Process.THREAD_PRIORITY_BACKGROUND);
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper());
		}
	}

	@Override
	public synchronized void disconnect(Context context) {
		NeoLog.i(TAG, "disconnect");
		if (dataTransfer != null) {
			NeoLog.i(TAG, "disconnect unbindService");
			// binder is non-null here, because dataTransfer is only set together with it in
			// onServiceConnected.
			binder.unlinkToDeath(this, 0);
			// serviceAvailable stays true, so the next sendRequest queues and binds again without
			// going through reconnect.
			context.getApplicationContext().unbindService(this);
			dataTransfer = null;
		}
	}

	@Override
	public synchronized void binderDied() {
		serviceAvailable = false;
		dataTransfer = null;
		close();
		NeoLog.w(TAG, "client receive binderDied");
	}

	/**
	 * Called under the sendRequest lock; it resets connecting so that a bind started before the
	 * failure does not block connect.
	 */
	public void reconnect() {
		if (!serviceAvailable) {
			NeoLog.i(TAG, "reconnect After Upgrad or crash");
			serviceAvailable = true;
			connecting = false;
			initHandlerThread();
		}
	}

	/**
	 * 发送信息
	 */
	public synchronized boolean sendRequest(ServiceRequest request) {
		NeoLog.i(TAG, "mIsServiceAvailable: " + serviceAvailable);
		boolean result = true;
		if (serviceAvailable) {
			if (isConnected()) {
				NeoLog.i(TAG, "service is connected,post request to handler");
				DisconnectTask.getInstance(this).schedule(context);
				request.setTransfer(dataTransfer);
				handler.post(request);
				result = false;
			} else {
				NeoLog.i(TAG, "service is not connected,put request to mWaitingQueue");
				requestQueue.offer(request);
				connect();
				result = false;
			}
		} else {
			reconnect();
			// Recurses once: reconnect has set serviceAvailable true, so the second call takes the
			// upper branch.
			result = sendRequest(request);
		}
		return result;
	}

	@Override
	public synchronized void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		NeoLog.w(TAG, "onServiceConnected");
		// close may have torn down the thread after an earlier death or disconnect.
		initHandlerThread();
		binder = iBinder;
		dataTransfer = IDataTransfer.Stub.asInterface(iBinder);
		connecting = false;
		serviceAvailable = true;
		try {
			// linkToDeath throws RemoteException when the remote process is already gone; that
			// case is handled like a binder death.
			binder.linkToDeath(this, 0);
			handleWaitingQueue();
		} catch (RemoteException e) {
			binderDied();
		}
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName componentName) {
		serviceAvailable = false;
		dataTransfer = null;
		close();
		NeoLog.w(TAG, "onServiceDisconnected");
	}

	private boolean isConnected() {
		return dataTransfer != null;
	}

	@Override
	public boolean isQueueEmpty() {
		return requestQueue.isEmpty();
	}

	public void setUseUserBind(boolean use) {
		useUserBind = use;
	}
}
