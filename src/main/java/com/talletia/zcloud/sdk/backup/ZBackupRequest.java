/*
 * Builds a Retrofit client for the backup server and exposes its endpoints through the API
 * interface. Responses are parsed by the Gson converter, and requests go through the shared
 * Holder.client.
 */
package com.talletia.zcloud.sdk.backup;

import com.talletia.zcloud.sdk.backup.entity.BackupConfig;
import com.talletia.zcloud.sdk.backup.entity.StsAuthResult;
import com.talletia.zcloud.sdk.base.BaseResp;
import com.talletia.zcloud.sdk.request.RetrofitRequest;
import com.talletia.zcloud.sdk.retrofitgson.GsonConverterFactory;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class ZBackupRequest extends RetrofitRequest {

    private Retrofit retrofit;
    private API apiService;

    /**
     * Retrofit rejects a base URL whose path does not end in '/', and the relative paths below
     * resolve against it. A base ending in backup/ makes fetchStsAuth request
     * backup/sts?token=<value>.
     */
    public ZBackupRequest(String serverUrl) {
        retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .client(Holder.client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiService = retrofit.create(API.class);
    }

    public API getApi() {
        return apiService;
    }

    public interface API {
        /**
         * Each userId argument is sent as the token query parameter.
         */
        @GET("sts")
        Call<StsAuthResult> fetchStsAuth(@Query("token") String userId);

        @GET("config/query")
        Call<BaseResp<BackupConfig>> fetchConfig(@Query("token") String userId);
    }
}
