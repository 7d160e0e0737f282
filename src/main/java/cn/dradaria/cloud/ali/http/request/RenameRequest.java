/*
 * Reports the result of renaming one cloud file. On error number 0 the caller gets a FromToRes
 * holding one FromToInfo from the source path to the target path. Any other code goes to
 * onException with a fixed message rather than one looked up from the code.
 */
package cn.dradaria.cloud.ali.http.request;

import cn.dradaria.cloud.ali.intf.IFileOper;
import cn.dradaria.cloud.storage.common.bean.FromToInfo;
import cn.dradaria.cloud.storage.common.bean.FromToRes;
import cn.dradaria.cloud.utils.LogUtil;

import com.dranotec.sdk.common.TobDefaultResponse;
import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.common.TobResponse;

import java.util.ArrayList;
import java.util.List;

public class RenameRequest extends BaseRequest<FromToRes> implements TobResponse<TobDefaultResponse> {

    private static final String TAG = "nubiaCloud_ALi_RenameRequest";

    private String mTargetName;
    private String mSourceName;

    /**
     * Both paths are kept exactly as passed and echoed back unchanged in the result.
     */
    private RenameRequest(IFileOper<FromToRes> fileOper, String sourcePath, String targetPath) {
        super(fileOper);
        mSourceName = sourcePath;
        mTargetName = targetPath;
    }

    /**
     * Only way to build the request, since the constructor is private.
     */
    public static TobRequest<TobDefaultResponse> newRequest(IFileOper<FromToRes> fileOper, String sourcePath, String targetPath) {
        RenameRequest request = new RenameRequest(fileOper, sourcePath, targetPath);
        return new TobRequest<>(request);
    }

    @Override
    public void onResponse(TobDefaultResponse tobDefaultResponse) {
        int errorCode = tobDefaultResponse.getErrorNo();
        LogUtil.d_tag(TAG, " rename onResponse errorNo is " + errorCode);
        if (errorCode == 0) {
            FromToRes fromToRes = new FromToRes(0, "");
            List<FromToInfo> list = new ArrayList<>();
            list.add(new FromToInfo(mSourceName, mTargetName));
            fromToRes.list = list;
            onComplete(fromToRes);
        } else {
            onException(errorCode, "rename fail" );
        }
    }

}
