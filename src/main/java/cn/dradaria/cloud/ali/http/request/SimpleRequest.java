/*
 * Handles SDK calls whose response carries only an error number. On success it passes an empty
 * SimpleRes to onComplete; otherwise it passes the code and its ALiErrorUtil message to
 * onException.
 */
package cn.dradaria.cloud.ali.http.request;

import android.content.Context;

import cn.dradaria.cloud.ali.intf.IFileOper;
import cn.dradaria.cloud.ali.util.ALiErrorUtil;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;

import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.common.TobResponse;
import com.dranotec.sdk.photoods.response.TobBaseResponse;

public class SimpleRequest extends BaseRequest<SimpleRes> implements
        TobResponse<TobBaseResponse> {

    private static final String TAG = "nubiaCloud_ALi_TrashFileRequest";

    /**
     * Public, so callers may build it directly as well as through newRequest.
     */
    public SimpleRequest(IFileOper<SimpleRes> fileOper) {
        super(fileOper);
    }

    public static TobRequest<TobBaseResponse> newRequest(final Context context,
            IFileOper<SimpleRes> fileOper) {
        SimpleRequest request = new SimpleRequest(fileOper);
        return new TobRequest<TobBaseResponse>(request);
    }

    @Override
    public void onResponse(TobBaseResponse tobCommonResponse) {
        // A null response counts as failure with error number -1, so each response leads to
        // exactly one callback.
        if (tobCommonResponse == null || tobCommonResponse.getErrorNo() != 0) {
            int errorNo = tobCommonResponse == null ? -1 : tobCommonResponse.getErrorNo();
            onException(errorNo,
                    ALiErrorUtil.getErrorMessage(errorNo));
        } else {
            SimpleRes res = new SimpleRes();
            onComplete(res);
        }
    }
}
