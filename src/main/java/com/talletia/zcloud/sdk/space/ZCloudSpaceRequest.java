/*
 * Builds a Retrofit client for a given base URL, using the Holder.client OkHttp client and this
 * package's Gson converter, and exposes the generated API proxy. The API interface maps each space
 * operation to a path relative to that base URL. authenticate and queryCapacity send the app key
 * in a "token" header, while the other methods send the session token as "Authorization". Methods
 * with @Field send form-encoded bodies, @Body maps are sent as JSON through RequestBodyConverter,
 * and every response is parsed into a BaseResp wrapper.
 */
package com.talletia.zcloud.sdk.space;

import com.talletia.zcloud.sdk.base.BaseResp;
import com.talletia.zcloud.sdk.request.RetrofitRequest;
import com.talletia.zcloud.sdk.retrofitgson.GsonConverterFactory;
import com.talletia.zcloud.sdk.space.entity.Capacity;
import com.talletia.zcloud.sdk.space.entity.FullAutoRenewInfo;
import com.talletia.zcloud.sdk.space.entity.FullOrderInfo;
import com.talletia.zcloud.sdk.space.entity.UpgradePlan;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public class ZCloudSpaceRequest extends RetrofitRequest {
    private Retrofit retrofit;
    private API api;

    public ZCloudSpaceRequest(String baseUrl) {
        // Relative paths resolve against baseUrl, which Retrofit requires to end in a slash; with
        // a base ending in /v1/, "auth" becomes /v1/auth.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(Holder.client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // create returns a proxy that builds an unexecuted Call on each method invocation; each
        // Call can be executed only once.
        api = retrofit.create(API.class);
    }

    public API getApi() {
        return api;
    }

    public interface API {

        //认证, 返回token
        @POST("auth")
        Call<BaseResp<String>> authenticate(@Header("token") String appKey);

        //获取我的订单详细信息
        @FormUrlEncoded
        @POST("my/order/list")
        Call<BaseResp<List<FullOrderInfo>>> listMyOrders(@Header("Authorization") String token, @Field("pageNum") int pageNum, @Field("pageSize") int pageSize);


        //续费中心：获取我的有效续费计划
        @POST("my/renew/query")
        Call<BaseResp<FullAutoRenewInfo>> queryMyAutoRenew(@Header("Authorization") String token);

        //取消我的续费
        @POST("my/renew/cancel")
        Call<BaseResp<String>> cancelMyAutoRenew(@Header("Authorization") String token);

        //容量信息：获取我的容量信息
        @POST("my/capacity/query")
        Call<BaseResp<Capacity>> queryMyCapacity(@Header("Authorization") String token, @Body Map<String, Object> params);

        //容量信息：获取容量信息
        @POST("capacity/query")
        Call<BaseResp<Capacity>> queryCapacity(@Header("token") String token, @Body Map<String, Object> params);

        // 获取可选升级计划列表
        @GET("up/list")
        Call<BaseResp<List<UpgradePlan>>> listUpgradePlans(@Header("Authorization") String token);

        //使用指定升级计划，生成升级订单
        @FormUrlEncoded
        @POST("up/order")
        Call<BaseResp<FullOrderInfo>> createUpgradeOrder(@Header("Authorization") String token, @Field("id") long id);

        //获取我指定单号的订单详细信息
        @FormUrlEncoded
        @POST("my/order/query")
        Call<BaseResp<FullOrderInfo>> queryMyOrderByNo(@Header("Authorization") String token, @Field("orderNo") String orderNo);
    }
}
