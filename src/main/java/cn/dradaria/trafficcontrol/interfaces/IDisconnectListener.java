/*
 * Lets a connection owner be unbound and report whether its request queue is empty.
 */
package cn.dradaria.trafficcontrol.interfaces;

import android.content.Context;

public interface IDisconnectListener {
	void disconnect(Context context);
	boolean isQueueEmpty();
}
