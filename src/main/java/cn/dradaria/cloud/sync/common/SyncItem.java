/*
 * Base for records exchanged with the sync server. Each record is kept as one raw JSON object that
 * holds its ids, the deleted flag, Base64-encoded content and attachment entries. A record is
 * built either locally from ids, or from a pulled JSON object whose content is decoded at once and
 * must be non-empty unless the record is deleted. Subclasses supply the module token, which names
 * attachment cache files, and the user content through onToJson. toJson asks the subclass for
 * content, encodes it into that same raw object along with attachment info, and returns the shared
 * object itself.
 */
package cn.dradaria.cloud.sync.common;

import android.text.TextUtils;
import android.util.Base64;

import cn.dradaria.cloud.utils.Jsonable;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ParcelableJson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 待同步数据结构. 规范如下:
 * {@link SyncItem}数据将会被序列化成{@link #toJson()}定义的json结构，格式为:
 * {
 *   "server_id":serverID, //数据在服务器上的ID
 *   "local_id":localID, //数据在本地数据库上的ID
 *   "deleted":delete, //是否被删除. 取值为1或0，1表示此数据已删除
 *   "is_attachment": isAttached, //是否包含附件. 取值为1或0
 *   "content":base64(json), //json是用户数据的JSON表示，使用Base64编码保存
 *   "attachments":[{'key':'key','local_path':'localPath','cache_path':'cachePath'}, ...], //附件信息列表
 * }
 * </pre>
 */
public abstract class SyncItem implements Jsonable {
    /**
     * Key names of the raw JSON layout. KEY, KEY_LOCAL_PATH and KEY_CACHE_PATH are the field names
     * inside each attachments entry.
     */
    public final static String KEY_CACHE_PATH = "cache_path";
    public final static String KEY_LOCAL_PATH = "local_path";
    public final static String KEY_ATTACHMENT = "attachments";
    public final static String KEY_IS_ATTACHMENT = "is_attachment";
    public final static String KEY = "key";
    public static final String LOCAL_ID = "local_id";
    public static final String SERVER_ID = "server_id";
    public static final String DELETED = "deleted";
    private final static String KEY_CONTENT = "content";
    /**
     * Stays 0 for items built from pulled JSON, because that constructor drops local_id and never
     * sets this field.
     */
    private long mLocalID;
    private long mServerID;
    /**
     * isDeleted tests for exactly 1, so any other value counts as a live item.
     */
    private int mDeleted;
    /**
     * The object that toJson returns. With the JSON constructor it is the caller's own object,
     * changed in place.
     */
    private ParcelableJson mRawJsonData;
    /**
     * The decoded user content. initContent sets it for pulled items, and every toJson call
     * replaces it.
     */
    private ParcelableJson mContentJson;
    /**
     * Created only by the id constructor. toJson treats null and empty alike as having no
     * attachments.
     */
    private JSONArray mAttachmentJson;

    /**
     * Seeds the raw object with the three id fields. A JSONException is printed and caught, so the
     * item is still built.
     */
    public SyncItem(long localID, long serverID, int deleted) {
        mLocalID = localID;
        mServerID = serverID;
        mDeleted = deleted;
        mAttachmentJson = new JSONArray();
        try {
            mRawJsonData = new ParcelableJson();
            mRawJsonData.put(LOCAL_ID, localID);
            mRawJsonData.put(SERVER_ID, serverID);
            mRawJsonData.put(DELETED, deleted);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the given object directly: local_id is removed, server_id is read with no default,
     * deleted defaults to 0, then the content is decoded. Any JSONException propagates, so no item
     * is made.
     */
    public SyncItem(ParcelableJson json) throws JSONException {
        mRawJsonData = json;
        if (mRawJsonData.has(LOCAL_ID)) {
            mRawJsonData.remove(LOCAL_ID);
        }
        mServerID = mRawJsonData.getLong(SERVER_ID);
        mDeleted = mRawJsonData.getInt(DELETED, 0);
        initContent();
    }

    /**
     * Null until initContent or toJson has run. For a deleted pulled item it is an empty object.
     */
    protected final ParcelableJson getContent() {
        return mContentJson;
    }

    public long getLocalID() {
        return mLocalID;
    }

    /**
     * Names the module in the upload cache path that copyToCachePath asks SyncUtils for.
     */
    protected abstract String getModuleToken();

    public long getServerID() {
        return mServerID;
    }

    public void getString(String key) {
        mRawJsonData.getString(key);
    }

    public boolean isDeleted() {
        return mDeleted == 1;
    }

    /**
     * Must return non-null content. toJson also rejects empty content for live items.
     */
    protected abstract ParcelableJson onToJson();

    public void putData(String key, String data) {
        mRawJsonData.putData(key, data);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("serverId:" + mServerID);
        buffer.append(" localId:" + mLocalID);
        buffer.append(" deleted:" + mDeleted);
        buffer.append(" deleted:" + mDeleted);
        buffer.append(" content:" + mContentJson);
        return buffer.toString();
    }

    /**
     * Copies the file one byte at a time to this module's upload cache path from SyncUtils and
     * returns that path. Read or write errors are only printed, so the path is returned even when
     * the copy is missing or partial.
     */
    private String copyToCachePath(String originalPath) {
        InputStream in = null;
        OutputStream out = null;
        String cachePath = SyncUtils.getAttachmentCachePath(getModuleToken(), SyncUtils.UPLOAD);
        try {
            in = new BufferedInputStream(new FileInputStream(originalPath));
            out = new BufferedOutputStream(new FileOutputStream(cachePath));
            int byte_;
            while ((byte_ = in.read()) != -1)
                out.write(byte_);
            in.close();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the streams on the error path too. Each close is guarded on its own, so a
            // failure on one still lets the other close.
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return cachePath;
    }

    /**
     * For a live item, reads content, Base64-decodes it without line wraps and parses it as JSON
     * using the platform charset, as in toJson. Missing, empty or empty-object content throws, so
     * a pulled live item always has content.
     */
    private void initContent() throws JSONException {
        if (isDeleted()) { // 被标为删除
            mContentJson = new ParcelableJson();
        } else {
            // 获取并解析content数据
            String contentString = mRawJsonData.getString(KEY_CONTENT);
            // With an empty string mContentJson stays null, and the check below throws.
            if (!TextUtils.isEmpty(contentString)) {
                byte[] data = Base64.decode(contentString, Base64.NO_WRAP);
                String content = new String(data);
                mContentJson = new ParcelableJson(content);
            }
            if (mContentJson == null || mContentJson.length() == 0) { // content为空
                if (LogUtil.DEBUG)
                    LogUtil.e("pull content is null, serverid: " + mServerID);
                throw new JSONException("pull content is null, serverid: " + mServerID);
            }
        }
    }

    /**
     * 添加附件，缓存路径使用本地路径
     * 
     * @param key:key
     * @param localPath:localPath 附件的本地路径
     */
    public void addAttachment(String key, String localPath) {
        // A missing or unreadable file throws NullPointerException before anything is added.
        // Otherwise the file itself serves as the cache path, so no copy is made.
        if (!new File(localPath).canRead()) {
            throw new NullPointerException();
        }
        addAttachment(key, localPath, localPath);
    }

    /**
     * localPath must be non-null. A null or empty cachePath makes a copy of localPath in the
     * upload cache and uses that. Entries are appended, so adding the same key twice gives two
     * entries.
     */
    public void addAttachment(String key, String localPath, String cachePath) {
        Objects.requireNonNull(localPath);
        if (TextUtils.isEmpty(cachePath))
            cachePath = copyToCachePath(localPath);
        JSONObject attachment = new ParcelableJson();
        try {
            attachment.put(KEY_LOCAL_PATH, localPath);
            attachment.put(KEY_CACHE_PATH, cachePath);
            attachment.put(KEY, key);
            mAttachmentJson.put(attachment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call replaces mContentJson with fresh subclass content, but only live items get content
     * and attachment fields written. A deleted item's raw object is returned with whatever fields
     * it already held.
     */
    @Override
    public final ParcelableJson toJson() throws JSONException {
        ParcelableJson content = onToJson();
        // Null content throws NullPointerException before the deleted check, so this holds for
        // deleted items as well.
        Objects.requireNonNull(content);
        mContentJson = content;
        if (!isDeleted()) {
            if (mContentJson == null || mContentJson.length() <= 0) {
                if (LogUtil.DEBUG)
                    LogUtil.e("push content is null, localID: " + mLocalID);
                throw new JSONException("push content is null, localID: " + mLocalID);
            }
            String data = mContentJson.toString();
            // getBytes uses the platform default charset, matching new String in initContent.
            String encodeContent = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
            // 使用Base64编码
            mRawJsonData.put(KEY_CONTENT, encodeContent);
            // is_attachment is 1 only when at least one entry exists. With none, the attachments
            // key is not written.
            if (mAttachmentJson == null || mAttachmentJson.length() == 0) {
                // 不包含附件
                mRawJsonData.put(KEY_IS_ATTACHMENT, 0);
            } else {
                // 包含附件
                mRawJsonData.put(KEY_IS_ATTACHMENT, 1);
                mRawJsonData.put(KEY_ATTACHMENT, mAttachmentJson);
            }
        }
        return mRawJsonData;
    }
}
