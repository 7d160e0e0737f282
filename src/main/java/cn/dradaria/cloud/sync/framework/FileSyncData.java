/*
 * Streams sync records in batches from a text file that holds one JSON object per line. The
 * constructor opens the file. getNext reads lines until the batch is full or the file ends, and
 * pulls attachments for each record when a context was given. hasNext reports the hasMore flag,
 * and close stops the iteration and releases the reader.
 */
package cn.dradaria.cloud.sync.framework;

import android.content.Context;

import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.sync.attachment.AttachmentCtrl;
import cn.dradaria.cloud.sync.common.SyncDataIterator;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ParcelableJson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FileSyncData implements SyncDataIterator<ParcelableJson> {
	
	private BufferedReader reader;
	/**
	 * Stays true until end of file, a read error, an open failure or close. If the file ends
	 * exactly after a full batch, hasNext is still true and the next getNext returns an empty
	 * list.
	 */
	private boolean hasMore = true;
	private Context context;
	/**
	 * Counts the records handed out; it is only used for logging in hasNext.
	 */
	private int count = 0;
	private SyncType syncType;
	
	public FileSyncData(Context context, File file, SyncType syncType) {
		super();
		this.context = context;
		this.syncType = syncType;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
		} catch (IOException e) {
			e.printStackTrace();
			// With the reader left null, clearing hasMore keeps getNext's loop from ever calling
			// readLine on it.
			hasMore = false;
		}
	}
	
	@Override
	public void close() {
		try {
			if (null != reader) {
				// Clearing the flag first means a later getNext returns an empty list instead of
				// reading a closed reader.
				hasMore = false;
				reader.close();
				reader = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<ParcelableJson> getNext(int size) {
		List<ParcelableJson> list = new ArrayList<ParcelableJson>();
		String line = null;
		try {
			// size drops only for accepted records, so blank or unparsable lines cost nothing. For
			// example, asking for 2 over the lines "{…}", "", "bad" and "{…}" reads four lines.
			while (size > 0 && hasMore) {
				line = reader.readLine();
				if (null == line) {
					hasMore = false;
					return list;
				}
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				try {
					if (null != context) {
						// The line is parsed here and again below. If either parse throws, the
						// record is skipped and size is not reduced.
						AttachmentCtrl.pullAttachments(context, new ParcelableJson(line), syncType.intValue());
					}
					list.add(new ParcelableJson(line));
					size--;
					count++;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			hasMore = false;
		}
		return list;
	}

	@Override
	public long getCount() {
		return 1;
	}
	
	@Override
	public boolean hasNext() {
		LogUtil.d("count:" + count);
		return hasMore;
	}

}
