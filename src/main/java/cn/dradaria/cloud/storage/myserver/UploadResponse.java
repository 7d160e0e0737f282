/*
 * Upload reply whose data object holds the attachment id and cloud path that the upload task reads
 * after the last piece.
 */
package cn.dradaria.cloud.storage.myserver;

import cn.dradaria.cloud.common.SimpleResponse;
import cn.dradaria.cloud.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadResponse extends SimpleResponse{
    public UploadResponse(int code,String msg){
        super(code,msg);
        data=new JSONObject();
    }
    private final JSONObject data;
    /**
     * Returns null when the key is missing or its value cannot be read as a string.
     */
    private String getDataString(String key){
        try{
            if(data.has(key)){
                return data.getString(key);
            }
        } catch(JSONException e1){
            e1.printStackTrace();

        }
        return null;
    }
    public UploadResponse(String body) throws JSONException{
        super(body);
        if(LogUtil.DEBUG){
            LogUtil.e("UploadResponse--"+body);
        }
        // A body without a data object gets an empty one, so the getters return null instead of
        // failing.
        JSONObject jsonObject=getJSONObject("data");
        if(jsonObject==null){
            data=new JSONObject();
        }else{
            data=jsonObject;
        }
    }

    public String getAttachmentId(){
        return getDataString("attachment_id");
    }

    public String getCloudPath(){
        return getDataString("cloud_path");
    }
}
