/*
 * Base for requests whose result lands in a RequestFuture. The constructor passes that future to
 * the parent twice and keeps it, so callers can get it back through getFuture.
 */
package cn.dradaria.cloud.net;

import com.android.volley.http.RequestEntity;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.ex.NBEntityRequest;

public abstract class PostSyncRequest<Result> extends
		NBEntityRequest<Result> {
	private final RequestFuture<Result> mFuture;

	public PostSyncRequest(String apiUrl, RequestEntity entity,
			RequestFuture<Result> future) {

		super(apiUrl, entity, future, future);
		mFuture = future;
	}

	public RequestFuture<Result> getFuture() {
		return mFuture;
	}
}
