package cn.dradaria.cloud.net;

import com.android.volley.Response;

/**
 * Simple implementing of request future listener
 */
public abstract class SimpleRequestFuture<T> implements Response.Listener<T>, Response.ErrorListener {

}
