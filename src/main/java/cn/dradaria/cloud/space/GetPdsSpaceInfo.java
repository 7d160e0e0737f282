/*
 * Reads and updates the account's cloud storage quota with POST requests to the configured server
 * and reports results through SpaceInfoListener. Each static entry point builds a fresh instance
 * bound to a context and a listener, then runs one request: getSpace asks for used and total
 * space, and updateSpaceSize sends a new total size. Each request carries the account's cloud
 * token and is parsed into a QuotaResponse or an NBResponse. A thrown exception, a failed status
 * or missing data all end in one onException call, made on the calling thread before the method
 * returns.
 */
package cn.dradaria.cloud.space;

import android.content.Context;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.NBHttpClient;
import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.net.PostSyncRequest;
import cn.dradaria.cloud.storage.common.CloudStorage;
import cn.dradaria.cloud.storage.common.CloudStorageFactory;
import cn.dradaria.cloud.storage.common.StorageEngineType;
import cn.dradaria.cloud.storage.space.SpaceCtrl;
import cn.dradaria.cloud.utils.Helper;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.NBResponse;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.http.RequestEntity;
import com.android.volley.http.StringEntity;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONException;

public class GetPdsSpaceInfo {

  private SpaceInfoListener listener;
  private Context context;
  private CloudStorage storage;

  public GetPdsSpaceInfo(final Context context, final SpaceInfoListener listener) {
    this.listener = listener;
    this.context = context;
    storage = CloudStorageFactory.get(context, StorageEngineType.ALI_PCS);
  }

  public static void getSpace(Context context, SpaceInfoListener listener) {
    LogUtil.d_tag(TAG, "getSpace");
    GetPdsSpaceInfo spaceInfo = new GetPdsSpaceInfo(context, listener);
    spaceInfo.fetchSpace();
  }

  /**
   * Failures getting the token, building the request or executing it are caught and leave response
   * null.
   */
  public void fetchSpace() {
    QuotaResponse response = null;
    try {
      final String token = NubiaAccountManager.getInstance(context).getCloudToken();
      GetPdsSpaceRequest request = GetPdsSpaceRequest.create(context, token);
      response = NBHttpClient.getInstance(context).execute(request);
    } catch (final Exception ex) {
      LogUtil.w(TAG, "getSpace failed", ex);
    }
    // Success needs an OK status and parsed space info. An OK reply whose data block failed to
    // parse still goes to onException, with the reply's own code and message.
    if (response != null && response.isOK() && response.getSpaceInfo() != null) {
      if (listener != null) {
        listener.onSpaceInfo(response.getSpaceInfo());
      }
    } else {
      if (listener != null) {
        // With no response at all, the code is ErrorCode.UNKNOWN_ERROR's.
        listener.onException(
            response != null ? response.getCode() : ErrorCode.UNKNOWN_ERROR.getCode(),
            response != null ? response.getMessage() : "unknown error");
      }
    }
  }


  /**
   * onSpaceInfo receives null after a successful size update, so implementations must accept null.
   */
  public interface SpaceInfoListener {

    void onSpaceInfo(SpaceCtrl.SpaceInfo spaceInfo);

    void onException(final int errorCode, final String errorMsg);
  }

  private static final String TAG = "GetPdsSpaceInfo";

  public static void updateSpaceSize(Context context, SpaceInfoListener listener, long totalSize) {
    LogUtil.d(TAG, "  updateSpace totalSize:"+totalSize);
    GetPdsSpaceInfo spaceInfo = new GetPdsSpaceInfo(context, listener);
    spaceInfo.pushSpaceSize(totalSize);

  }

  public void pushSpaceSize(long totalSize) {
    // Size updates are sent only when Helper.isSupportPds() holds; otherwise the listener gets -1
    // at once and no request is made.
    if (!Helper.isSupportPds()) {
      LogUtil.d_tag(TAG, "Not Example Brand, do not support pds");
      if (listener != null) {
        listener.onException(-1, "unknown error");
      }
      return;
    }
    NBResponse response = null;
    try {
      final String token = NubiaAccountManager.getInstance(context).getCloudToken();
      UpdatePdsSpaceRequest request = UpdatePdsSpaceRequest.create(context, token, totalSize);
      response = NBHttpClient.getInstance(context).execute(request);
    } catch (final Exception ex) {
      LogUtil.w(TAG, "updateSpace failed", ex);
    }

    if (response != null && response.isOK()) {
      if (listener != null) {
        // null marks success, because the update reply carries no space info.
        listener.onSpaceInfo(null);
      }
    } else {
      if (listener != null) {
        // Here a missing response gives code -1, not ErrorCode.UNKNOWN_ERROR as in fetchSpace.
        listener.onException(response != null ? response.getCode() : -1, response != null ?
            response.getMessage() : "unknown error");
      }
    }
  }

  public static class GetPdsSpaceRequest extends PostSyncRequest<QuotaResponse> {

    private GetPdsSpaceRequest(final String url, final RequestEntity requestBody,
      final RequestFuture<QuotaResponse> future) {
      super(url, requestBody, future);
      // Volley policy: a 5000 ms timeout, one retry and a backoff multiplier of 1.0. The retry
      // also waits 5000 ms, so an unresponsive server costs about 10 seconds.
      setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
    }

    public static GetPdsSpaceRequest create(final Context context, final String token) {
      final StringEntity entity = new StringEntity();
      entity.c("cloud_token", token);

      final RequestFuture<QuotaResponse> future = RequestFuture.newFuture();
      // Posts to the quota path appended to the configured server address.
      return new GetPdsSpaceRequest(
          CloudConfigCtrl.getServerAddress(context) + "/space/query/quota.zte", entity, future);
    }

    /**
     * A body that is not valid JSON becomes a SERVER_ERROR response with no space info, so
     * fetchSpace reports it through onException instead of seeing an exception.
     */
    @Override protected QuotaResponse handlerResponse(String response) throws ParseError {
      try {
        return new QuotaResponse(response);
      } catch (JSONException e) {
        e.printStackTrace();
        return new QuotaResponse(ErrorCode.SERVER_ERROR.getCode(),
          ErrorCode.SERVER_ERROR.getMessage(null));
      }
    }
  }

  public static class UpdatePdsSpaceRequest extends PostSyncRequest<NBResponse> {

    private UpdatePdsSpaceRequest(final String url, final RequestEntity requestBody,
      final RequestFuture<NBResponse> future) {
      super(url, requestBody, future);
      setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
    }

    public static UpdatePdsSpaceRequest create(final Context context, final String token,
      long totalSize) {
      final StringEntity entity = new StringEntity();
      entity.c("cloud_token", token);
      // The size is sent as a decimal string, for example 107374182400 becomes "107374182400".
      entity.c("total_cloud_size", totalSize + "");

      final RequestFuture<NBResponse> future = RequestFuture.newFuture();
      return new UpdatePdsSpaceRequest(
        CloudConfigCtrl.getServerAddress(context) + "/space/expand/cloud_size.zte", entity, future);
    }

    /**
     * As in GetPdsSpaceRequest, invalid JSON becomes a SERVER_ERROR response, not a thrown error.
     */
    @Override protected NBResponse handlerResponse(String response) throws ParseError {
      try {
        return new NBResponse(response);
      } catch (JSONException e) {
        e.printStackTrace();
        return new NBResponse(ErrorCode.SERVER_ERROR.getCode(),
          ErrorCode.SERVER_ERROR.getMessage(null));
      }
    }
  }
}
