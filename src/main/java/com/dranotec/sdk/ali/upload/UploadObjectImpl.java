/*
 * Wraps the Aliyun PDS client calls for a multipart upload and converts their replies into the
 * SDK's Response and bean types. createFile registers the file and returns its upload id, its file
 * id and, when the service sends one, the first part's upload URL. getUploadUrl fetches the URL
 * for a given part number, and getUploadSliced lists the parts already on the server as TSlice
 * objects so that an upload can resume. combined completes the upload and returns the new file id.
 * Every request uses the drive id from mConfig and the client held by the BusinessObject base.
 */
package com.dranotec.sdk.ali.upload;

import com.aliyun.pds20220301.Client;
import com.aliyun.pds20220301.models.CompleteFileRequest;
import com.aliyun.pds20220301.models.CompleteFileResponse;
import com.aliyun.pds20220301.models.CreateFileRequest;
import com.aliyun.pds20220301.models.CreateFileResponse;
import com.aliyun.pds20220301.models.GetUploadUrlRequest;
import com.aliyun.pds20220301.models.GetUploadUrlResponse;
import com.aliyun.pds20220301.models.ListUploadedPartsRequest;
import com.aliyun.pds20220301.models.ListUploadedPartsResponse;
import com.aliyun.pds20220301.models.UploadPartInfo;
import com.aliyun.tea.TeaException;
import com.google.gson.Gson;
import com.dranotec.sdk.ali.common.AliResponse;
import com.dranotec.sdk.api.ApiConfig;
import com.dranotec.sdk.api.BusinessObject;
import com.dranotec.sdk.api.bean.UploadInfo;
import com.dranotec.sdk.api.common.Response;
import com.dranotec.sdk.api.exception.RequestCloudException;
import com.dranotec.sdk.api.transfer.UploadObject;
import com.dranotec.sdk.common.NuLog;
import com.dranotec.sdk.repository.provider.bean.TSlice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadObjectImpl extends BusinessObject<Client> implements UploadObject {
    public static final String TAG = "UploadObjectImpl";


    public UploadObjectImpl(Client client) {
        super(client);
    }

    public UploadObjectImpl(Client client, ApiConfig mConfig) {
        super(client, mConfig);
    }

    /**
     * Sends uploadId, fileId and the drive id to completeFile and wraps the returned file id; any
     * exception is logged and yields null.
     */
    @Override
    public Response combined(String uploadId, String fileId, String etag) {
        UploadPartInfo mUploadPartInfo = new UploadPartInfo();
        mUploadPartInfo.etag = etag;
        mUploadPartInfo.partNumber = 1;
        CompleteFileRequest mRequest = new CompleteFileRequest();
        mRequest.uploadId = uploadId;
        mRequest.fileId = fileId;
        mRequest.driveId = mConfig.driverId;

        try {
            CompleteFileResponse response = mClient.completeFile(mRequest);
            NuLog.dDebug(TAG, "combined=" + new Gson().toJson(response.body));
            return new AliResponse<>(response.body.fileId);
        } catch (Exception e) {
            NuLog.i(TAG, "combined e=" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only a TeaException has its code and data logged; either exception type yields null, so
     * callers must check for null before reading the file id.
     */
    @Override
    public Response combined(String uploadId, String fileId, List<TSlice> mTSlices) {
        ArrayList<UploadPartInfo> mUploadPartInfos = new ArrayList<>();
        for (TSlice mSlice : mTSlices) {
            UploadPartInfo mUploadPartInfo = new UploadPartInfo();
            mUploadPartInfo.etag = mSlice.getEtag();
            mUploadPartInfo.partNumber = mSlice.getNumber();
            mUploadPartInfos.add(mUploadPartInfo);
        }
        CompleteFileRequest mRequest = new CompleteFileRequest();
        mRequest.uploadId = uploadId;
        mRequest.fileId = fileId;
        mRequest.driveId = mConfig.driverId;

        try {
            CompleteFileResponse response = mClient.completeFile(mRequest);
            NuLog.dDebug(TAG, "combined=" + new Gson().toJson(response.body));
            return new AliResponse<>(response.body.fileId);
        } catch (TeaException e) {
            NuLog.i(TAG, "combined e=" + e.getMessage() + " code=" + e.getCode() + " data" + e.getData());
            e.printStackTrace();
        } catch (Exception e) {
            NuLog.i(TAG, "combined e=" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The registered size is the file's length at the moment of this call.
     */
    @Override
    public Response createFile(File file, String type, String parentFileId) throws RequestCloudException {
        try {
            CreateFileRequest mCreateFileRequest = new CreateFileRequest();
            mCreateFileRequest.driveId = mConfig.driverId;
            mCreateFileRequest.parentFileId = parentFileId;
            mCreateFileRequest.name = file.getName();
            mCreateFileRequest.type = type;
            mCreateFileRequest.size = file.length();
            CreateFileResponse mCreateFileResponse = mClient.createFile(mCreateFileRequest);
            NuLog.dDebug(TAG, "createFile =" + new Gson().toJson(mCreateFileResponse));
            UploadInfo uploadInfo = new UploadInfo();
            List<UploadPartInfo> mInfoList = mCreateFileResponse.body.partInfoList;
            // uploadUrl is set only when the service returned part info; otherwise this method
            // leaves it untouched, and a URL has to be fetched with getUploadUrl.
            if (mInfoList != null && !mInfoList.isEmpty()) {
                uploadInfo.uploadUrl = mCreateFileResponse.body.partInfoList.get(0).uploadUrl;
            }
            uploadInfo.uploadId = mCreateFileResponse.body.uploadId;
            uploadInfo.filedId = mCreateFileResponse.body.fileId;
            uploadInfo.driverId = mCreateFileResponse.body.driveId;
            uploadInfo.fileType = mCreateFileResponse.body.type;
            return new AliResponse<UploadInfo>(uploadInfo);
        }catch(TeaException e){
            NuLog.i(TAG, "createFile e=" + e.getMessage() + " code=" + e.getCode()+" data"+e.getData());
            e.printStackTrace();
            // Service errors reach the caller as a RequestCloudException carrying the service code
            // and message, while any other exception is logged and the method returns null.
            throw new RequestCloudException(e.getCode(),e.getMessage());
        } catch (Exception e) {
            NuLog.i(TAG, "createFile e =" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 获取已经上传的分片信息
     */
    @Override
    public Response getUploadSliced(String fileId, String uploadId) {
        ListUploadedPartsRequest mRequest = new ListUploadedPartsRequest();
        mRequest.driveId = mConfig.driverId;
        mRequest.fileId = fileId;
        mRequest.uploadId = uploadId;
        try {
            // Each uploaded part becomes a TSlice holding its etag, its part number and its part
            // size as the range; a null part list gives an empty list, while any exception gives
            // null.
            ListUploadedPartsResponse mResponse = mClient.listUploadedParts(mRequest);
            List<UploadPartInfo> mPartInfos = mResponse.body.uploadedParts;
            List<TSlice> mTSlices = new ArrayList<>();
            if (mPartInfos != null) {
                for (UploadPartInfo mPartInfo : mPartInfos) {
                    TSlice mTSlice = new TSlice();
                    mTSlice.setEtag(mPartInfo.etag);
                    mTSlice.setNumber(mPartInfo.partNumber);
                    mTSlice.setRange(mPartInfo.partSize);
                    mTSlices.add(mTSlice);
                }
            }
            NuLog.dDebug(TAG, "getUploadSliced=" + new Gson().toJson(mResponse.body));
            return new AliResponse<>(mTSlices);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public Response getUnUploadSliced(String fileId) {
        return null;
    }

    @Override
    public Response getUploadUrl(String uploadId, String fileId, long sliceNumber) {
        GetUploadUrlRequest mGetUploadUrlRequest = new GetUploadUrlRequest();
        mGetUploadUrlRequest.uploadId = uploadId;
        mGetUploadUrlRequest.fileId = fileId;
        mGetUploadUrlRequest.driveId = mConfig.driverId;

        GetUploadUrlRequest.GetUploadUrlRequestPartInfoList mGetPartInfo = new GetUploadUrlRequest.GetUploadUrlRequestPartInfoList();
        // sliceNumber is narrowed to int, and only one part's URL is requested per call.
        mGetPartInfo.partNumber = (int) sliceNumber;
        List<GetUploadUrlRequest.GetUploadUrlRequestPartInfoList> mInfoList = new ArrayList<>();
        mInfoList.add(mGetPartInfo);
        mGetUploadUrlRequest.partInfoList = mInfoList;
        try {
            GetUploadUrlResponse response = mClient.getUploadUrl(mGetUploadUrlRequest);
            NuLog.dDebug(TAG, "getUploadUrl = " + new Gson().toJson(response.body));
            // A missing body yields an AliResponse with code -999 and no data, but an empty part
            // list or an exception yields null, so callers see two different failure shapes.
            if (response.body == null) return new AliResponse<>(-999, null);
            UploadInfo mUploadInfo = new UploadInfo();
            List<UploadPartInfo> mPartInfos = response.body.partInfoList;
            if (mPartInfos != null && !mPartInfos.isEmpty()){
                mUploadInfo.uploadUrl = response.body.partInfoList.get(0).uploadUrl;
                // The ids are copied from the response only together with the URL.
                mUploadInfo.uploadId = response.body.uploadId;
                mUploadInfo.filedId = response.body.fileId;
                mUploadInfo.driverId = response.body.driveId;
                return new AliResponse<>(mUploadInfo);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
