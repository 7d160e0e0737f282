/*
 * Defines the success and failure callbacks for file operations, plus integer codes for operation
 * kinds, from COMMON at 0 to RENAME at 7.
 */
package cn.dradaria.cloud.ali.intf;

// 所有文件操作得到的返回结果都继承此接口
public interface IFileOper<T> {

    void onComplete(T res);

    void onException(int err, String errMsg);

    interface FileOperType {
        int COMMON   = 0;
        int MOVE    = 1;
        int COPY    = 2;
        int CREATE_FOLDER = 3;
        int DELETE_FILE = 4;
        int GET_SPACE = 5;
        int SEARCH = 6;
        int RENAME = 7;
    }
}
