/*
 * Serves the elements of a JSONArray in batches by index. Each element is turned into a
 * ParcelableJson from its string form, and attachments are pulled when a context was given.
 * position advances as elements are read, hasNext compares it with total, and close moves it to
 * the end.
 */
package cn.dradaria.cloud.sync.framework;

import android.content.Context;

import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.sync.attachment.AttachmentCtrl;
import cn.dradaria.cloud.sync.common.SyncDataIterator;
import cn.dradaria.cloud.utils.ParcelableJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArraySyncData implements SyncDataIterator<ParcelableJson> {
	private Context context;
	private JSONArray jsonArray;
	private int position;
	private int total;
	private SyncType syncType;
	
	public JsonArraySyncData() {
		// The one- and zero-argument constructors pass a null context, so no attachments are
		// pulled.
		this(null, null, null);
	}
	
	public JsonArraySyncData(JSONArray array) {
		this(null, array, null);
	}
	
	public JsonArraySyncData(Context context, JSONArray array, SyncType syncType) {
		// A null array becomes an empty one, so total is 0 and hasNext is false from the start.
		if (array == null) {
			array = new JSONArray();
		}
		jsonArray = array;
		total = jsonArray.length();
		this.context = context;
		this.syncType = syncType;
	}

	@Override
	public void close() {
		// Marks the data as used up without releasing the array.
		position = total;
	}

	@Override
	public long getCount() {
		return jsonArray.length();
	}

	@Override
	public List<ParcelableJson> getNext(int size) {
		// Clamps the batch to what is left. For example, with total 10 and position 8, a request
		// for 5 becomes 2 and returns elements 8 and 9.
		if (position + size > total) {
			size = total - position;
		}
		List<ParcelableJson> list = new ArrayList<ParcelableJson>(size);
		// position advances even for an element that fails to parse. That element is skipped for
		// good, and the batch comes back shorter.
		for (int i = position, count = size + position; i < count; i++, position++) {
			try {
				ParcelableJson json = new ParcelableJson(jsonArray.get(i) + "");
				if (null != context) {
					// syncType is used only here, so it must be non-null whenever a context is
					// given.
					AttachmentCtrl.pullAttachments(context, json, syncType.intValue());
				}
				list.add(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	@Override
	public boolean hasNext() {
		return position < total;
	}

}
