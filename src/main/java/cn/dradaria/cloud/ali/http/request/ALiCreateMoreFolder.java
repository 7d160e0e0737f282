/*
 * Creates, one level at a time, the missing folders along a path under ROOTPATH and tells an
 * IFileOper listener once the deepest one exists. The constructor turns the path into cumulative
 * prefixes, isCanCreate finds the first prefix with no id in the local store, and createFolder
 * asks the SDK to add it under its parent. Each SDK reply relists the parent and then advances
 * mCreateIndex to the next prefix. The chain is driven by callbacks, and mCreateIndex is the
 * shared cursor each of them reads and advances.
 */
package cn.dradaria.cloud.ali.http.request;

import cn.dradaria.cloud.ali.file.ALiFileRemoteOperator;
import cn.dradaria.cloud.ali.intf.IFileOper;
import cn.dradaria.cloud.ali.util.ALiErrorUtil;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.utils.FileUtil;
import cn.dradaria.cloud.utils.LogUtil;

import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.common.TobResponse;
import com.dranotec.sdk.photoods.TobPhotoOdsManager;
import com.dranotec.sdk.photoods.response.TobAddPhotoOdsResponse;

public class ALiCreateMoreFolder {
    private static final String ROOTPATH = "/apps/nubia_cloud";
    private int mCreateIndex = 0;
    private String mFolderPath;
    /**
     * Entry i is the parent folder of entry i+1, and every entry starts with ROOTPATH.
     */
    private String[] mFloderPathList;
    private IFileOper<FileInfoRes> mListener;
    private String split = "/";

    public ALiCreateMoreFolder(String path, IFileOper<FileInfoRes> listener) {
        mFolderPath = path;
        String[] strings = path.split("/");
        // The array has one slot per segment past the first three, so the path needs at least
        // three segments. For "/a/b/c/d", split gives "", "a", "b", "c", "d"; the first three are
        // dropped and the list becomes ROOTPATH + "/c" and ROOTPATH + "/c/d".
        mFloderPathList = new String[strings.length - 3];// 除去前三
        mListener = listener;
        if (strings.length > 3) {
            int start = 3;
            StringBuilder builder = new StringBuilder();
            builder.append(ROOTPATH);
            for (int i = start; i < strings.length; i++) {
                builder.append(split);
                builder.append(strings[i]);
                mFloderPathList[i - 3] = builder.toString();
            }
        }
    }

    /**
     * Scans the prefixes from shallowest to deepest and stops at the first whose id lookup returns
     * -1; that prefix and every deeper one are then created. Returns false for an empty list or
     * when every prefix resolves, leaving mCreateIndex unchanged.
     */
    public boolean isCanCreate() {
        boolean result = false;
        int length = mFloderPathList.length;
        if (length > 0) {
            // 是否需要多次创建
            for (int i = 0; i < length; i++) {
                long photoOdsIdByPath = TobPhotoOdsManager
                        .getPhotoOdsIdByPath(mFloderPathList[i]);
                if (photoOdsIdByPath == -1) {
                    result = true;
                    mCreateIndex = i;
                    break;
                }
            }

        }
        LogUtil.d_tag("nubiaCloudFolder", "isCanCreate is  " + result
                + " mCreateIndex is " + mCreateIndex);

        return result;
    }

    /**
     * When nothing needs creating, no request is sent and the listener is never called.
     */
    public void startCreateMoreFolder() {
        boolean canCreate = isCanCreate();
        if (canCreate) {
            LogUtil.d_tag(
                    "nubiaCloudFolder",
                    "createFolder path is  "
                            + mFloderPathList[mCreateIndex]);
            createFolder(mFloderPathList[mCreateIndex]);
        }
    }

    /**
     * The parent's id is read from the local store. For the first step the parent is the deepest
     * prefix that resolved; for later steps it is the folder made in the previous step.
     */
    private void createFolder(String folderPath) {
        String name = FileUtil.getName(folderPath);
        String parentPath = FileUtil.getParent(folderPath);
        long poid = TobPhotoOdsManager.getPhotoOdsIdByPath(parentPath);
        TobPhotoOdsManager.addPhotoOdsFolder(poid, name, new TobRequest<TobAddPhotoOdsResponse>(new MyCreateFolder()));

    }

    private class MyCreateFolder implements TobResponse<TobAddPhotoOdsResponse> {
        @Override
        public void onResponse(TobAddPhotoOdsResponse response) {
            LogUtil.d_tag(
                    "nubiaCloudFolder", "createFolder error is  " + response.getErrorNo() + " mCreateIndex is " + mCreateIndex + "creatPath is " + mFloderPathList[mCreateIndex]);
            int errorNo = response.getErrorNo();
            // -2003: 文件夹已存在，按成功处理
            if (errorNo == 0
                    || errorNo == -2003) {
                // 获取当前列表
                getFileList(FileUtil.getParent(mFloderPathList[mCreateIndex]));

            } else {
                if (mListener != null) {
                    mListener.onException(response.getErrorNo(),
                            ALiErrorUtil.getErrorMessage(response
                                    .getErrorNo()));
                }
            }
        }

        /**
         * The chain moves on only after this listing completes, because the next createFolder
         * looks up this folder's id by path.
         */
        private void getFileList(String parentPathNew) {
            ALiFileRemoteOperator.refreshFileList(parentPathNew, false, null,
                    -1, new IFileOper<ListInfoRes>() {

                        @Override
                        public void onException(final int errorCode,
                                final String message) {
                            if (mListener != null) {
                                mListener.onException(errorCode, message);
                            }
                        }

                        @Override
                        public void onComplete(ListInfoRes result) {
                            LogUtil.d_tag(
                                    "nubiaCloudFolder",
                                    "getFileList path is  "
                                            + mFloderPathList[mCreateIndex]);

                            mCreateIndex++;
                            LogUtil.d_tag(
                                    "nubiaCloudFolder",
                                    "getFileList mCreateIndex is  "
                                            + mCreateIndex);
                            // Reaching the list length means the deepest prefix is done; the
                            // listener gets onComplete with null rather than a FileInfoRes.
                            if (mCreateIndex == mFloderPathList.length) {
                                if (mListener != null) {
                                    mListener.onComplete(null);
                                }
                            } else {
                                createFolder(mFloderPathList[mCreateIndex]);
                            }

                        }
                    });

        }
    }

    public interface CreateMoreFolderListener {
        void onSuccess();

        void onFail(int errorNo);
    }
}
