/*
 * Parses a response and, when the result is not OK and the code is CLOUD_TOKEN_INVALID (1003),
 * clears the stored cloud_account preferences while the object is being constructed.
 */
package cn.dradaria.cloud.common;

import android.content.Context;

import cn.dradaria.cloud.utils.NBResponse;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

import org.json.JSONException;

public class SimpleResponse extends NBResponse {


    public SimpleResponse(int code, String message) {
        super(code, message);
    }

    /**
     * The Context comes from AppObjContainer, so AppObjContainer.init must have run before such a
     * response is parsed. Otherwise get() throws IllegalStateException.
     */
    private void clearCloudAccount(){
        ErrorCode errorCode = ErrorCode.fromCode(getCode());
        if(errorCode == ErrorCode.CLOUD_TOKEN_INVALID){
            AppObjContainer container = AppObjContainer.get();
            Context context = container.getContext();
            SharedPreferencesCtrl mCtrl = new SharedPreferencesCtrl(context,"cloud_account");
            mCtrl.clear();
        }
    }

    public SimpleResponse(String source) throws JSONException {
        super(source);
        if(!isOK()){
            clearCloudAccount();
        }
    }
}
