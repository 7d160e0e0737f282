/*
 * Reconciles a per-sync-type snapshot table with the current rows of the configured source
 * provider. execute sets lastSyncTime, loads every stored snapshot into snapshotMap keyed by raw
 * id, then walks the source cursor. Ids found in the map are updated when their version or digest
 * differs and are removed from the map, unknown ids get a new snapshot, and ids still left
 * afterwards are marked deleted. All changes are queued on one SyncBatchOperation, flushed
 * whenever batchSizeEnough is true and once more at the end.
 */
package cn.dradaria.cloud.syncsolution.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.dradaria.cloud.syncsolution.CloudSyncItem;
import cn.dradaria.cloud.syncsolution.LastSyncTimeHelper;
import cn.dradaria.cloud.syncsolution.SyncDataConfig;
import cn.dradaria.cloud.syncsolution.provider.SnapshotManager;
import cn.dradaria.cloud.syncsolution.provider.SnapshotQuery;
import cn.dradaria.cloud.utils.CursorUtil;
import cn.dradaria.cloud.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class UpdateSnapshotDB {

	/**
	 * Values are Long versions when useVersion is set and String digests otherwise; after the
	 * source walk only ids missing from the source remain.
	 */
	private final Map<Long,Object> snapshotMap = new HashMap<Long,Object>();
	private final Context context;
	private final SyncDataConfig config;
	/**
	 * True when the config names a token column; change detection then reads that column as a
	 * version number instead of comparing digests built from structured data.
	 */
	private boolean useVersion=false;
	/**
	 * One stamp shared by every snapshot change of a run; execute sets it before loading or
	 * syncing.
	 */
	private long lastSyncTime;
	
	public UpdateSnapshotDB(Context context,SyncDataConfig config) {
		super();
		this.context = context;
		this.config = config;
		useVersion = !TextUtils.isEmpty(config.indexConfig.token);
	}
	
	/**
	 * In version mode the version comes from the source row and the digest from the cursor alone;
	 * in digest mode the version stays 0 and structured data is loaded first so the digest covers
	 * it.
	 */
	private void addSnapshot(long rawDataId,Cursor cursor,SyncBatchOperation batchOperation){
		CloudSyncItem item = new CloudSyncItem(config, rawDataId, 0, 0);
		item.loadCursor(cursor);
		long version=0;
		if(useVersion){
			version = cursor.getLong(cursor.getColumnIndex(config.indexConfig.token));
		}else{
			DBManager.loadStructuredData(context,config,item);
		}
		ContentValues values = new ContentValues();
		values.put("last_sync", lastSyncTime);
		values.put("version", version);
		values.put("token", item.getDigest());
		SnapshotManager.insertSnapshot(config,rawDataId, values, batchOperation);
	}
	
	private void loadSnapshots() {
		// Clearing makes a reused instance start from the stored table rather than from the
		// previous run's leftovers.
		snapshotMap.clear();
		try (Cursor mapCursor = context.getContentResolver().query(SnapshotQuery.getSnapshotUri(config.syncType), SnapshotQuery.projection, null, null, null)) {
			if (mapCursor != null) {
				if(LogUtil.DEBUG){
					LogUtil.d("map_db_count:" + mapCursor.getCount());
				}
				while (mapCursor.moveToNext()) {
					long rawDataId = CursorUtil.getLong(mapCursor, "raw_data_id");
					// The boxed type must match what the update methods compare against: a Long
					// equals only a Long, so mixing types would report every row as changed.
					Object token = useVersion ? CursorUtil.getLong(mapCursor, "version") : CursorUtil.getString(mapCursor, "token");
					snapshotMap.put(rawDataId, token);
				}
			}
		}
	}
	
	private void syncContacts() {
		ContentResolver resolver = context.getContentResolver();
		SyncBatchOperation batchOperation = new SyncBatchOperation(context,config);
		try (Cursor cursor = resolver.query(config.indexConfig.uri, config.indexConfig.projection, null, null, null)) {
			// add if not in 'map', else update
			if (cursor == null) {
				return;
			}
			if(LogUtil.DEBUG){
				LogUtil.d("all_contacts_count:" + cursor.getCount());
			}
			while (cursor.moveToNext()) {
				// The raw id is read from the column named by serverMimeType.
				long rawDataId = cursor.getLong(cursor.getColumnIndex(config.indexConfig.serverMimeType));
				if(snapshotMap.containsKey(rawDataId)){
					//update
					if(useVersion){
						updateByVersion(rawDataId,cursor,batchOperation);
					}else{
						updateByToken(rawDataId,cursor,batchOperation);
					}
					// Removing matched ids leaves in the map only snapshots whose source row no
					// longer exists.
					snapshotMap.remove(rawDataId);
				}else{
					//add snapshot
					addSnapshot(rawDataId,cursor,batchOperation);
				}
				if(batchOperation.batchSizeEnough()){
					batchOperation.execute();
				}
			}
			// not found in db but in snapshot and deleted on client
			for (Long rawDataId : snapshotMap.keySet()) {
				SnapshotManager.markSnapshotDeleted(config, rawDataId, lastSyncTime, batchOperation);
				if(batchOperation.batchSizeEnough()){
					batchOperation.execute();
				}
			}
		}
		// Sends whatever stayed below the batch threshold; the early null-cursor return skips
		// this, but nothing was queued then.
		batchOperation.execute();
		if(LogUtil.DEBUG){
			LogUtil.d("mapUpdate end-----");
		}
	}
	
	private void updateByToken(long rawDataId,Cursor cursor,SyncBatchOperation batchOperation){
		Object old = snapshotMap.get(rawDataId);
		CloudSyncItem item = new CloudSyncItem(config, rawDataId, 0, 0);
		item.loadCursor(cursor);
		DBManager.loadStructuredData(context,config,item);
		// A new token is written only when the digest changed; the version argument is 0 in digest
		// mode.
		if(!old.equals(item.getDigest())){
			SnapshotManager.updateSnapshotToken(config, rawDataId, 0,item.getDigest(), lastSyncTime, batchOperation);
		}
	}
	
	private void updateByVersion(long rawDataId,Cursor cursor,SyncBatchOperation batchOperation){
		Object old = snapshotMap.get(rawDataId);
		long version = cursor.getLong(cursor.getColumnIndex(config.indexConfig.token));
		// old is a Long from loadSnapshots and version autoboxes to Long, so values are compared:
		// stored 5 and row 6 trigger an update, 5 and 5 do not.
		if(!old.equals(version)){
			//version not the same, update all fields
			CloudSyncItem item = new CloudSyncItem(config, rawDataId, 0, 0);
			item.loadCursor(cursor);
			SnapshotManager.updateSnapshotToken(config, rawDataId, version,item.getDigest(), lastSyncTime, batchOperation);
		}
	}
	
	public void execute(){
		// The stamp is one past the stored last sync time, e.g. 1000 gives 1001.
		lastSyncTime = LastSyncTimeHelper.getLastSyncTime(context, config)+1;
		if(LogUtil.DEBUG){
			LogUtil.d("mapUpdate-----");
		}
		// syncContacts depends on the map filled here, so this order must stay.
		loadSnapshots();
		syncContacts();
	}
}
