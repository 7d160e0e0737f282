/*
 * Reconciles attachment rows in a local content provider with sync records across download
 * selection, upload selection, pulled server data and pushed local data. The selection methods
 * query rows of one sync type, look for another row with the same md5, and either return the item
 * for transfer or write the match's data onto it. pullAttachments applies server attachment arrays
 * to the table. pushAttachments and recordPushedAttachments hash the cached files before
 * inserting, updating or pruning rows. All methods are static and share state only through the
 * ContentResolver; JSON and remote errors are printed rather than thrown.
 */
package cn.dradaria.cloud.sync.attachment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;

import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.sync.common.AttachmentInfo;
import cn.dradaria.cloud.sync.common.ClosableEnumeration;
import cn.dradaria.cloud.sync.framework.SyncException;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ParcelableJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentCtrl {
	/**
	 * 获取需要下载的附件信息。
	 */
	public static List<AttachmentItem> getAttachmentsToDownload(Context context,
			SyncType type) {
		ContentResolver resolver = context.getContentResolver();
		// Starts from the rows of this sync type that the database marks for download; each one is
		// then checked against other rows that hold the same content.
		List<AttachmentItem> dbitems = AttachmentDataUtil.queryDownloadItems(
				resolver, type.intValue());
		LogUtil.d("\u6807\u8bb0\u9700\u8981\u4e0b\u8f7d\u7684\u9644\u4ef6\u6709\u51e0\u4e2a--" + dbitems.size());
		List<AttachmentItem> dowmitems = new ArrayList<AttachmentItem>();
		for (AttachmentItem dbitem : dbitems) {
			// A non-null result is a row with a matching md5. Its extra info is used as a file
			// path in the existence check below.
			AttachmentItem sameItem = AttachmentDataUtil.fillLocalPathByMd5(
					resolver, dbitem);
			// A row with no match and a null cloud path falls through both branches, so it is
			// neither returned nor updated.
			if (sameItem == null && dbitem.getCloudPath() != null) {// 数据库也没有，需要下载
				if (LogUtil.DEBUG) {
					LogUtil.d("\u672c\u5730\u4e0d\u5b58\u5728\u76f8\u540c\u7684\u9644\u4ef6,\u9700\u8981\u4e0b\u8f7d--" + dbitem.getCloudPath());
				}
				dowmitems.add(dbitem);
			} else if (sameItem != null) {// 存在相同md5的附件记录
				if (FileUtils.isFileExists(sameItem.getExtraInfo())) {
					LogUtil.d("\u672c\u5730\u6570\u636e\u5e93\u5b58\u5728\u76f8\u540c\u7684\u9644\u4ef6\uff0c\u4e14\u6587\u4ef6\u5b58\u5728\uff0c\u4e0d\u9700\u8981\u4e0b\u8f7d\uff0c\u66f4\u65b0\u6570\u636e\u5e93\uff0c\u9644\u4ef6\u4fe1\u606f\u9700\u8981\u66f4\u65b0\u3002"
							+ sameItem.getCloudPath());
					// Resolves the row without a transfer by writing the match's data onto it,
					// keyed by this row's id and the match's file id. The flag pattern (false,
					// false, false, true) differs from the upload path's (false, false, true,
					// false).
					AttachmentDataUtil.updateByServerIdAndKey(resolver,
							dbitem.getRowId(), sameItem.getFileId(), sameItem,
							false, false, false, true);// 不需要下载，更新此条数据
				} else {
					LogUtil.d("\u672c\u5730\u6570\u636e\u5e93\u5b58\u5728\u76f8\u540c\u7684\u9644\u4ef6\uff0c\u4f46\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u9700\u8981\u4e0b\u8f7d\u3002" + sameItem.getCloudPath());
					dowmitems.add(dbitem);// 存在记录，但文件被删了，依然需要下载
				}

			}
		}
		// Items resolved through a match are already updated in the database and are left out, so
		// the caller only transfers what is returned.
		return dowmitems;
	}

	/**
	 * 获取需要上传的附件信息。
	 */
	public static List<AttachmentItem> getAttachmentsToUpload(Context context,
			SyncType type) throws SyncException {
		ContentResolver resolver = context.getContentResolver();
		List<AttachmentItem> dbitems = AttachmentDataUtil.queryUploadItems(
				resolver, type.intValue());
		if (LogUtil.DEBUG)
			LogUtil.d("\u6807\u8bc6\u9700\u8981\u4e0a\u4f20\u7684\u9644\u4ef6\u6709\u51e0\u4e2a--" + dbitems.size());
		List<AttachmentItem> postitems = new ArrayList<AttachmentItem>();
		for (AttachmentItem dbitem : dbitems) {
			// A non-null result means another row already holds this md5, so the upload can be
			// skipped. Unlike the download path, no file-existence check is made.
			AttachmentItem sameItem = AttachmentDataUtil.fillCloudPathByMd5(
					resolver, dbitem);
			if (sameItem == null) {
				if (LogUtil.DEBUG)
					LogUtil.d("\u672c\u5730\u4e0d\u5b58\u5728\u76f8\u540c\u7684\u9644\u4ef6,\u9700\u8981\u4e0a\u4f20");
				// 无相同附件，需要上传
				postitems.add(dbitem);
			} else {
				if (LogUtil.DEBUG)
					LogUtil.d("\u672c\u5730\u5b58\u5728\u76f8\u540c\u7684\u9644\u4ef6\uff0c\u4e0d\u9700\u8981\u4e0a\u4f20\uff0c\u66f4\u65b0\u6570\u636e\u5e93\uff0c\u9644\u4ef6\u4fe1\u606f\u9700\u8981\u66f4\u65b0");
				AttachmentDataUtil.updateByServerIdAndKey(resolver,
						dbitem.getRowId(), sameItem.getFileId(), sameItem,
						false, false, true, false);// 不需要上传，更新此条数据
			}
		}
		return postitems;
	}

	/**
	 * Walks the enumeration in batches and resets the download state of every attachment item, by
	 * server id, type, key and local path. Because one try block wraps the whole loop, the first
	 * RemoteException or JSONException stops all remaining batches.
	 */
	public static void updateDatabaseFromEnumeration(Context context,
			SyncType syncType, ClosableEnumeration enumeration) {
		if (enumeration == null)
			return;
		ContentResolver resolver = context.getContentResolver();
		try {
			if (LogUtil.DEBUG)
				LogUtil.d("\u4e0b\u53d1\u5b8c\u6210\uff0c\u66f4\u65b0\u6570\u636e\u5e93--" + enumeration.getCount());
			// Passed as the batch size to getNext, so records are read in chunks rather than all
			// at once.
			int MAX_SIZE = 10;
			while (enumeration.hasNext()) {
				List<ParcelableJson> jlist = enumeration
						.getNext(MAX_SIZE);

				for (ParcelableJson json : jlist) {
					AttachmentInfo info = AttachmentInfo.CREATOR
							.createFromJson(json);
					for (AttachmentInfo.ItemInfo itemInfo : info.getItemInfos()) {
						AttachmentDataUtil.resetDownloadState(resolver,
								info.getServerId(), syncType.intValue(),
								itemInfo.getmKey(), itemInfo.getmLocalPath());
					}
				}
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Applies one pulled record to the table. If server_id or deleted is missing, the value stays
	 * 0. localid is never read from the record, so every insert here uses 0.
	 */
	public static void pullAttachments(Context context, ParcelableJson pjson,
			int type) {
		if (pjson == null)
			return;
		JSONArray attJsonArray = pjson
				.getJSONArray("attachments");
		long localid = 0;
		long serverid = 0;
		int deleted = 0;
		try {
			serverid = pjson.getLong("server_id");
			deleted = pjson.getInt("deleted");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (LogUtil.DEBUG)
			LogUtil.d("Pull: serverId--" + serverid + ",delete--" + deleted
					+ ",attachments--"
					+ (attJsonArray == null ? null : attJsonArray.toString()));
		ContentResolver resolver = context.getContentResolver();
		// A missing array or a deleted flag of 1 removes every row for this server id and type
		// instead of merging entries.
		if (attJsonArray == null || deleted == 1) {// record deleted or
														// without attachments
			AttachmentDataUtil.deleteByServerId(resolver, serverid, type);
		} else { // update or insert database item
			for (int i = 0; i < attJsonArray.length(); i++) {
				try {
					// Each element is re-parsed through its string form, so objects nested in the
					// array become ParcelableJson instances for AttachmentItem.fromJson.
					ParcelableJson attjson = new ParcelableJson(attJsonArray.get(i)
							.toString());
					AttachmentItem nowItem = AttachmentItem.fromJson(attjson,
							type, serverid);
					Cursor querycursor = null;
					String key = nowItem.getFileId();
					String dbMd5 = null;
					String dbCachePath = null;
					int dbUploadFlag = 0;
					String[] projection = { "file_md5",
							"upload_file",
							"cache_path" };
					// Column indices 0, 1 and 2 below follow the projection order. A null cursor
					// leaves dbMd5 null, which selects the insert branch.
					querycursor = AttachmentDataUtil.queryByServerIdAndKey(
							resolver, serverid, type, key, projection);
					if (querycursor != null) {
						dbMd5 = querycursor.getString(0);
						dbUploadFlag = querycursor.getInt(1);
						dbCachePath = querycursor.getString(2);
					}

					// Five outcomes. Same md5 with the upload flag set updates the cloud path.
					// Same md5 with no upload flag and the file missing is marked for download
					// again. Same md5 with the file present changes nothing. A different md5 is
					// overwritten for download. No row at all is inserted.
					if (dbMd5 != null) {// 存在记录，是否还存在相同的md5,即使存在，也不能确保相同的那一条不会被修改或删除，所以需要下载，更新此条数据
						if (dbMd5.equals(nowItem.getMd5())) {
							// The content is unchanged and an upload is pending, so only the cloud
							// path is written, with false, and the cached copy is dropped.
							if (dbUploadFlag == 1) {
								if (LogUtil.DEBUG){
									LogUtil.d("\u4e0d\u7528\u4e0b\u8f7d\uff0c\u5ffd\u7565\uff0c\u4f46\u9700\u8981\u4e0a\u4f20\uff0c\u53d6\u6d88\uff0c\u66f4\u65b0cloudPath");
								}
								
								AttachmentDataUtil.updateCloudPathByServerId(
										resolver, serverid, type, nowItem,
										false);
								FileUtils.deleteFile(dbCachePath);// 删除本地缓存图片文件
							} else if (!FileUtils.isFileExists(dbCachePath)){// 存在相同的md5记录，但本地没有文件，也重新下载。
								LogUtil.d("\u5b58\u5728\u76f8\u540c\u7684md5\u8bb0\u5f55\uff0c\u4f46\u672c\u5730\u6ca1\u6709\u6587\u4ef6\uff0c\u4e5f\u91cd\u65b0\u4e0b\u8f7d\u3002cachePath="+dbCachePath);
								AttachmentDataUtil.updateByServerIdAndKey(
										resolver, serverid, nowItem.getFileId(),
										nowItem, false, true, false, false);
							}
						} else {
							
							if (LogUtil.DEBUG){
								LogUtil.d("\u8bb0\u5f55\u5b58\u5728\uff0c\u662f\u5426\u8fd8\u5b58\u5728\u76f8\u540c\u7684md5,\u5373\u4f7f\u5b58\u5728\uff0c\u4e5f\u4e0d\u80fd\u786e\u4fdd\u76f8\u540c\u7684\u90a3\u4e00\u6761\u4e0d\u4f1a\u88ab\u4fee\u6539\u6216\u5220\u9664\uff0c\u6240\u4ee5\u9700\u8981\u4e0b\u8f7d\uff0c\u66f4\u65b0\u6b64\u6761\u6570\u636e");
							}
							// The old cache file is removed while its path is still known, because
							// the row is then overwritten with the new item's data.
							FileUtils.deleteFile(dbCachePath);// 删除本地缓存图片文件
							AttachmentDataUtil.updateByServerIdAndKey(resolver,
									serverid, nowItem.getFileId(), nowItem, false,
									true, false, false);
						}

					} else {
						if (LogUtil.DEBUG)LogUtil.d("\u4e0d\u5b58\u5728\u6b64\u6761\u8bb0\u5f55\uff0c\u9700\u8981\u4e0b\u8f7d\uff0c\u63d2\u5165\u6570\u636e");
						AttachmentDataUtil.insertItem(resolver, localid,
								serverid, nowItem, false, true, false, false);
					}
					// The cursor is closed only after the branch has run, since the branch uses
					// values read from it.
					if (querycursor != null)
						querycursor.close();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Records pushed attachments without the deleted-flag handling, download-state reset or
	 * is_attachment flag of pushAttachments. With serverid 0 there is no lookup, so every readable
	 * entry is inserted and nothing is pruned.
	 */
	public static void recordPushedAttachments(Context context, long localid,
			long serverid, JSONArray attJsonArray, int type) {
		ContentResolver resolver = context.getContentResolver();
		ArrayList<String> needdelete = new ArrayList<String>();
		if (serverid != 0) {
			// Starts as every key stored for this server id. Each key seen in the array is
			// removed, and the rest are deleted at the end. Example: stored keys a, b, c and array
			// keys a, c delete only b.
			needdelete = AttachmentDataUtil.queryKeysByServerId(resolver,
					serverid, type);
			// Re-links the existing rows to localid so the lookup by local id below can find them.
			AttachmentDataUtil.updateLocalIdByServerId(resolver, localid,
					serverid, type);
		}

		for (int i = 0; i < attJsonArray.length(); i++) {
			try {
				JSONObject attjson = new ParcelableJson(attJsonArray.get(i)
						.toString());
				// Each entry needs local_path, cache_path and key as strings. A missing name
				// throws JSONException, which skips the entry.
				String localPath = (String) attjson
						.get("local_path");
				String cachePath = (String) attjson
						.get("cache_path");
				String fileId = (String) attjson.get("key");
				// The key is removed before the md5 check, so an entry whose file cannot be read
				// still keeps its stored row.
				needdelete.remove(fileId);
				// Hash, size and time all come from the cache file, not from localPath.
				String md5 = FileUtils.getFileMd5(cachePath);
				long filesize = FileUtils.getFileSize(cachePath);
				long time = FileUtils.getLastModifiedSeconds(cachePath);
				if (md5 == null) {
					if (LogUtil.DEBUG)LogUtil.d("push2-AttachmentCtrl--\u7a7a\u6587\u4ef6" + fileId);
					continue;
				}
				AttachmentItem nowItem = new AttachmentItem(fileId, localPath,
						cachePath, filesize, md5, time, type, serverid);
				Cursor querycursor = null;
				String dbMd5 = null;
				int dbUploadFlag = 0;
				if (serverid!=0) {
					String[] projection = { "file_md5", "upload_file" };
					querycursor = AttachmentDataUtil.queryByLocalIdAndKey(
							resolver, localid, type, fileId, projection);
					if (querycursor != null) {
						dbMd5 = querycursor.getString(0);
						dbUploadFlag = querycursor.getInt(1);
					}
				}

				if (dbMd5 == null) {// 不存在，将原来的插入数据库,标记为待上传，附件信息更新
					if (LogUtil.DEBUG)LogUtil.d("push2-\u4e0d\u5b58\u5728\uff0c\u5c06\u539f\u6765\u7684\u63d2\u5165\u6570\u636e\u5e93,\u6807\u8bb0\u4e3a\u5f85\u4e0a\u4f20\uff0c\u9644\u4ef6\u4fe1\u606f\u66f4\u65b0");
					AttachmentDataUtil.insertItem(resolver, localid, serverid,
							nowItem, true, false, false, false);
				} else if (dbMd5.equals(md5)) {// 存在一条相同的md5的记录文件已经上传，将缓存文件删除
					if (LogUtil.DEBUG)LogUtil.d("push2-\u6570\u636e\u5e93\u4e2d\u5b58\u5728\u6b64\u6761\u8bb0\u5f55\uff0c\u4e14\u6587\u4ef6\u5df2\u4e0a\u4f20\uff0c\u5ffd\u7565--" + dbMd5);
					// The cache file is kept while the row's upload flag is 1, because that file
					// is still needed for the upload.
					if (dbUploadFlag != 1) {
						FileUtils.deleteFile(cachePath);
					}
				} else {
					if (LogUtil.DEBUG)LogUtil.d("push2-\u6570\u636e\u5e93\u4e2d\u5b58\u5728\u6b64\u6761\u8bb0\u5f55\uff0c\u4f46md5\u4e0d\u4e00\u6837\uff0c\u9700\u8981\u66f4\u65b0\u6b64\u6761\u8bb0\u5f55\uff0c\u6807\u8bb0\u6587\u4ef6\u4e0a\u4f20\uff0c\u9644\u4ef6\u4fe1\u606f\u66f4\u65b0");
					AttachmentDataUtil.updateByServerIdAndKey(resolver, serverid,
							fileId, nowItem, true, false, false, false);// 更新此条数据
				}

				if (querycursor != null)
					querycursor.close();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// When serverid is 0 the list is still the empty one created above, so no rows are
		// deleted.
		for (String deletefile : needdelete) {
			if (LogUtil.DEBUG)LogUtil.d("push2-\u5220\u9664\u591a\u4f59\u7684\u9644\u4ef6\u4fe1\u606f--" + deletefile);
			AttachmentDataUtil.deleteByServerIdAndKey(resolver, serverid,
					deletefile, type);
		}
	}

	/**
	 * Mutates pjson. Its attachments array is replaced with an empty one, and is_attachment is set
	 * to 0 when every readable entry already matches. pjson must be non-null.
	 */
	public static void pushAttachments(Context context, ParcelableJson pjson,
			int type) {
		JSONArray attJsonArray = pjson
				.getJSONArray("attachments");
		long localid = 0;
		long serverid = 0;
		int deleted = 0;
		try {
			localid = pjson.getLong("local_id");
			serverid = pjson.getLong("server_id");
			deleted = pjson.getInt("deleted");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (LogUtil.DEBUG)
			LogUtil.d("Push: serverId--" + serverid + ",delete--" + deleted
					+ ",attachments--"
					+ (attJsonArray == null ? null : attJsonArray.toString()));
		ContentResolver resolver = context.getContentResolver();
		// A new record with no attachments, or one marked deleted, has nothing to store. An
		// existing one loses all its rows instead.
		if (serverid == 0) {
			if (attJsonArray == null || deleted == 1)
				return;
		} else {
			if (deleted == 1 || attJsonArray == null) {
				AttachmentDataUtil.deleteByServerId(resolver, serverid, type);
				return;
			}
		}

		try {
			// attJsonArray was captured before this point, so the loop below still walks the
			// original entries while pjson carries on with an empty array.
			pjson.remove("attachments");
			pjson.put("attachments", new JSONArray());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ArrayList<String> needdelete = new ArrayList<String>();
		if (serverid != 0) {
			needdelete = AttachmentDataUtil.queryKeysByServerId(resolver,
					serverid, type);
			AttachmentDataUtil.updateLocalIdByServerId(resolver, localid,
					serverid, type);
		}

		// readableCount counts attachments with a readable file and matchedCount counts those whose
		// md5 already matches the database. Example: 3 entries, 1 unreadable, 2 matching gives 2 == 2.
		int readableCount = attJsonArray.length();
		int matchedCount = 0;
		for (int i = 0; i < attJsonArray.length(); i++) {
			try {
				JSONObject attjson = new ParcelableJson(attJsonArray.get(i)
						.toString());
				String localPath = (String) attjson
						.get("local_path");
				String cachePath = (String) attjson
						.get("cache_path");
				String fileId = (String) attjson.get("key");
				needdelete.remove(fileId);
				String md5 = FileUtils.getFileMd5(cachePath);
				long filesize = FileUtils.getFileSize(cachePath);
				long time = FileUtils.getLastModifiedSeconds(cachePath);
				if (md5 == null) {
					if (LogUtil.DEBUG)LogUtil.d("AttachmentCtrl--\u7a7a\u6587\u4ef6" + fileId);
					readableCount--;
					continue;
				}
				AttachmentItem nowItem = new AttachmentItem(fileId, localPath,
						cachePath, filesize, md5, time, type,
						serverid);
				Cursor querycursor = null;
				String dbMd5 = null;
				int dbDownloadFlag = 0;
				int dbUploadFlag = 0;
				if (serverid != 0) {// 更新数据库时，新建的没必要查询了，肯定不存在
					String[] projection = {
							"file_md5",
							"download_file",
							"upload_file" };
					// Looks up by local id, which updateLocalIdByServerId has just written onto
					// this server id's rows.
					querycursor = AttachmentDataUtil.queryByLocalIdAndKey(
							resolver, localid, type, fileId, projection);
					if (querycursor != null) {
						dbMd5 = querycursor.getString(0);
						dbDownloadFlag = querycursor.getInt(1);
						dbUploadFlag = querycursor.getInt(2);
					}
				}

				if (dbMd5 == null) {// 不存在，将原来的插入数据库,标记为待上传，附件信息更新
					if (LogUtil.DEBUG)LogUtil.d("\u4e0d\u5b58\u5728\uff0c\u5c06\u539f\u6765\u7684\u63d2\u5165\u6570\u636e\u5e93,\u6807\u8bb0\u4e3a\u5f85\u4e0a\u4f20\uff0c\u9644\u4ef6\u4fe1\u606f\u66f4\u65b0");
					AttachmentDataUtil.insertItem(resolver, localid, serverid,
							nowItem, true, false, false, false);
				} else if (dbMd5.equals(md5)) {// 存在一条相同的md5的记录文件已经上传，将缓存文件删除
					if (LogUtil.DEBUG)LogUtil.d("\u6570\u636e\u5e93\u4e2d\u5b58\u5728\u6b64\u6761\u8bb0\u5f55\uff0c\u4e14\u6587\u4ef6\u5df2\u4e0a\u4f20\uff0c\u5ffd\u7565--" + dbMd5);
					matchedCount++;
					if(dbUploadFlag != 1){
                    	FileUtils.deleteFile(cachePath);
                    }
					// The content already matches, so a pending download for this key is cancelled
					// by passing false.
					if (dbDownloadFlag == 1){// update download datas 
						if (LogUtil.DEBUG)LogUtil.d("\u6570\u636e\u5e93\u4e2d\u5b58\u5728\u6b64\u6761\u8bb0\u5f55\uff0c\u4e14\u6587\u4ef6\u5df2\u4e0a\u4f20\uff0c\u5ffd\u7565--\u4f46\u6587\u4ef6\u8981\u4e0b\u8f7d\uff0c\u53d6\u6d88\u4e0b\u8f7d");
						AttachmentDataUtil.updateDownloadState(resolver, serverid, fileId, type, localPath, false);
					}
				} else {// update attachment
					if (LogUtil.DEBUG)LogUtil.d("\u6570\u636e\u5e93\u4e2d\u5b58\u5728\u6b64\u6761\u8bb0\u5f55\uff0c\u4f46md5\u4e0d\u4e00\u6837\uff0c\u9700\u8981\u66f4\u65b0\u6b64\u6761\u8bb0\u5f55\uff0c\u6807\u8bb0\u6587\u4ef6\u4e0a\u4f20\uff0c\u9644\u4ef6\u4fe1\u606f\u66f4\u65b0");
					AttachmentDataUtil.updateByServerIdAndKey(resolver, serverid,
							fileId, nowItem, true, false, false, false);// 更新此条数据
				}

				if (querycursor != null)
					querycursor.close();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// An empty array, or one where every file is unreadable, also gives 0 == 0. An entry that
		// throws JSONException is counted in readableCount but never in matchedCount, which keeps the
		// flag unchanged.
		if (readableCount == matchedCount) {
			try {
				// Example: two entries that both match give 2 == 2, so the flag is set to 0. If
				// one of them is new, the result is 2 vs 1 and the flag stays as it was.
				pjson.put("is_attachment", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		for (String deletefile : needdelete) {
			if (LogUtil.DEBUG) LogUtil.d("\u5220\u9664\u591a\u4f59\u7684\u9644\u4ef6\u4fe1\u606f--" + deletefile);
			// Prunes keys that were stored for this server id but are no longer listed in the
			// pushed array.
			AttachmentDataUtil.deleteByServerIdAndKey(resolver, serverid, deletefile, type);
		}
	}

	/**
	 * Copies each local_id to server_id pair onto the attachment rows of this type. A malformed
	 * entry is skipped, and the entries after it are still processed.
	 */
	public static void updateServerIds(Context context, JSONArray ids,
			SyncType type) {
		if (ids == null)
			return;
		ContentResolver resolver = context.getContentResolver();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject json;
			try {
				json = new ParcelableJson(ids.get(i).toString());
				long localId = json.getLong("local_id");
				long serverId = json.getLong("server_id");
				AttachmentDataUtil.updateServerIdByLocalId(resolver, localId,
						serverId, type.intValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
