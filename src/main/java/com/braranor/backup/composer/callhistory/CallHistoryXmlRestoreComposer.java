/*
 * Restores call log entries parsed from an XML backup. isRemote loads the nodes for outPath and
 * returns whether a list came back. prepareOutputDir needs that list: it maps each node to
 * ContentValues and inserts it through a new CalllogDataDBBackup.
 */
package com.braranor.backup.composer.callhistory;

import android.content.ContentValues;
import android.content.Context;

import com.braranor.backup.common.TDCompatibleTools;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.db.CalllogDataDBBackup;
import com.braranor.backup.format.db.DBBackup;
import com.braranor.backup.format.td.CallLog;
import com.braranor.backup.format.td.SuperNode;

import java.util.List;

public class CallHistoryXmlRestoreComposer extends Composer {
	private List<SuperNode> nodes = null;

	public CallHistoryXmlRestoreComposer(Context previous) {
		super(previous);
		this.dataType = DataType.CALLHISTORY;
	}

	/**
	 * Copies the nine CallLog fields into ContentValues under fixed column keys.
	 */
	private ContentValues toContentValues(CallLog log) {
		ContentValues cv = new ContentValues();
		cv.put("numbertype", log.getNumberType());
		cv.put("new", log.getNewFlag());
		cv.put("duration", log.getDuration());
		cv.put("numberlabel", log.getNumberLabel());
		cv.put("name", log.getName());
		cv.put("mode_id", log.getModeId());
		cv.put("number", log.getNumber());
		cv.put("type", log.getType());
		cv.put("date", log.getDate());
		return cv;
	}

	@Override
	public int prepareOutputDir() {
		DBBackup backup = new CalllogDataDBBackup(this, null);
		int i;
		int result = 0;
		// Rows are inserted in list order, and each node is cast to CallLog. The first result
		// other than 8193 stops the loop and is passed to finish. With no nodes, finish receives
		// the starting value 0.
		for (i = 0; i < nodes.size(); i++) {
			result = backup.insertRow(toContentValues((CallLog) nodes.get(i)));
			if (result != 8193) {
				return backup.finish(result);
			}
		}
		return backup.finish(result);
	}

	@Override
	public String getSubFolder() {
		return TDCompatibleTools.getFolderName(dataType);
	}

	@Override
	public boolean isRemote() {
		nodes = TDCompatibleTools.loadSuperNodes(outPath, dataType);
		return nodes != null;
	}
}
