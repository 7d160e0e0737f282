/*
 * Turns each space API method into one Retrofit call from a lazily built ZCloudSpaceRequest.API
 * and hands it to an AsyncBaseNetCall together with the caller's listener. init has to succeed
 * first: it authenticates with the app key and stores the returned token. Every other method
 * except getCapacity then sends that token as the Authorization header. Until then those methods
 * report error 101 to the listener and send no request. getCapacity skips this check and uses the
 * context and app key its caller passes in.
 */
package com.talletia.zcloud.sdk.space;

import android.content.Context;
import android.text.TextUtils;

import com.talletia.zcloud.sdk.IGeneralListener;
import com.talletia.zcloud.sdk.ZCloudSpaceAPI;
import com.talletia.zcloud.sdk.base.AsyncBaseNetCall;
import com.talletia.zcloud.sdk.base.BaseResp;
import com.talletia.zcloud.sdk.base.Config;
import com.talletia.zcloud.sdk.space.entity.Capacity;
import com.talletia.zcloud.sdk.space.entity.FullAutoRenewInfo;
import com.talletia.zcloud.sdk.space.entity.FullOrderInfo;
import com.talletia.zcloud.sdk.space.entity.UpgradePlan;
import com.talletia.zcloud.sdk.utils.ParamMap;

import java.util.List;

public class ZCloudSpaceAPIImpl extends ZCloudSpaceAPI {
    private Context context;
    private String appKey;
    private String token;
    private ZCloudSpaceRequest.API api = null;

    /**
     * synchronized so that concurrent first callers build only one API; the base URL is read from
     * Config only on that first use, so later changes to it do not affect this instance.
     */
    private synchronized ZCloudSpaceRequest.API getApi() {
        if (api == null) {
            api = new ZCloudSpaceRequest(Config.getSpaceUrl()).getApi();
        }
        return api;
    }

    @Override
    public void init(Context context, String appKey, final IGeneralListener<Boolean> listener) {
        this.context = context;
        this.appKey = appKey;
        new AsyncBaseNetCall<BaseResp<String>>(context, new IGeneralListener<String>() {
            @Override
            public void onSuccess(String data) {
                ZCloudSpaceAPIImpl.this.token = data;
                listener.onSuccess(!TextUtils.isEmpty(token));
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // The server's error code is passed through unchanged; only the message gets a
                // prefix.
                listener.onError(errCode, "初始化失败，原因是：" + errMsg);
            }
        }).enqueue(getApi().authenticate(appKey));
    }

    @Override
    public void getCapacity(Context context, String appKey, String model, IGeneralListener<Capacity> listener) {
        // Needs no init: it uses the context and app key given here, not the stored ones.
        new AsyncBaseNetCall<BaseResp<Capacity>>(context, listener).enqueue(getApi().queryCapacity(appKey, ParamMap.create().put("model", model).getParams()));
    }

    @Override
    public void queryMyCapacity(String model, IGeneralListener<Capacity> listener) {
        if (!isInitialized()) {
            listener.onError(101, "请调用init方法初始化API");
            return;
        }
        new AsyncBaseNetCall<BaseResp<Capacity>>(context, listener).enqueue(getApi().queryMyCapacity(token, ParamMap.create().put("model", model).getParams()));
    }

    /**
     * context is set as soon as init starts and the token only after authentication succeeds, so
     * this is false while init is still pending.
     */
    private boolean isInitialized() {
        return context != null && !TextUtils.isEmpty(token);
    }


    @Override
    public void listMyOrders(int pageNum, int pageSize, IGeneralListener<List<FullOrderInfo>> listener) {
        if (!isInitialized()) {
            listener.onError(101, "请调用init方法初始化API");
            return;
        }
        // pageNum and pageSize go out as form fields with no range check.
        new AsyncBaseNetCall<BaseResp<List<FullOrderInfo>>>(context, listener).enqueue(getApi().listMyOrders(token, pageNum, pageSize));
    }

    @Override
    public void listUpgradePlans(IGeneralListener<List<UpgradePlan>> listener) {
        if (!isInitialized()) {
            listener.onError(101, "请调用init方法初始化API");
            return;
        }
        new AsyncBaseNetCall<BaseResp<List<UpgradePlan>>>(context, listener).enqueue(getApi().listUpgradePlans(token));
    }

    @Override
    public void orderUpgradePlan(long id, IGeneralListener<FullOrderInfo> listener) {
        if (!isInitialized()) {
            listener.onError(101, "请调用init方法初始化API");
            return;
        }
        new AsyncBaseNetCall<BaseResp<FullOrderInfo>>(context, listener).enqueue(getApi().createUpgradeOrder(token, id));
    }

    @Override
    public void queryMyOrderByNo(String orderNo, IGeneralListener<FullOrderInfo> listener) {
        if (!isInitialized()) {
            listener.onError(101, "请调用init方法初始化API");
            return;
        }
        new AsyncBaseNetCall<BaseResp<FullOrderInfo>>(context, listener).enqueue(getApi().queryMyOrderByNo(token, orderNo));
    }

    @Override
    public void queryMyValidAutoRenew(IGeneralListener<FullAutoRenewInfo> listener) {
        if (!isInitialized()) {
            listener.onError(101, "请调用init方法初始化API");
            return;
        }
        new AsyncBaseNetCall<BaseResp<FullAutoRenewInfo>>(context, listener).enqueue(getApi().queryMyAutoRenew(token));
    }

    @Override
    public void cancelMyAutoRenew(IGeneralListener<String> listener) {
        if (!isInitialized()) {
            listener.onError(101, "请调用init方法初始化API");
            return;
        }
        new AsyncBaseNetCall<BaseResp<String>>(context, listener).enqueue(getApi().cancelMyAutoRenew(token));
    }
}
