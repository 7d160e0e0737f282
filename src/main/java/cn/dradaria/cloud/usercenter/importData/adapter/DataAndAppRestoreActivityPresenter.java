/*
 * Finds what a backup package at a given path can restore. After setContext and setPath,
 * getRestoreDataItemInfo loads the package manifest and returns item info for the first of SMS,
 * calendar and notes that has a positive count, or null if none has.
 */
package cn.dradaria.cloud.usercenter.importData.adapter;

import android.content.Context;

import cn.dradaria.cloud.utils.LogUtil;

import com.braranor.backup.composer.DataType;
import com.braranor.backup.data.RestoreDataItemInfo;
import com.braranor.backup.utils.ManifestInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataAndAppRestoreActivityPresenter {
	private Context context;
	private String pkgPath;

	public RestoreDataItemInfo getRestoreDataItemInfo() {
		LogUtil.d("DataAndAppRestoreActivityPresenter","getRestoreDataItemInfo path=\"" + pkgPath + "\"");
		List<DataType> datatypes = getDataTypes();
		// A separator is appended, so the manifest is loaded from the folder form of the path.
		String path = pkgPath + File.separator;
		// Must run before the counts are read, since getItemCount reads from the loaded manifest.
		ManifestInfo.getInstance().load(path);
		RestoreDataItemInfo itemInfo = null;
		for (int i = 0; i < datatypes.size(); i++) {
			DataType type = datatypes.get(i);
			int count = ManifestInfo.getItemCount(type);
			LogUtil.d("DataAndAppRestoreActivityPresenter","getRestoreDataItemInfo dataType=" + type + " count=" + count);
			// Only the first type with items is returned, in the order fixed by getDataTypes.
			if (count > 0) {
				itemInfo = new RestoreDataItemInfo(context, datatypes.get(i), count);
				break;
			}
		}
		return itemInfo;
	}
	
	public List<DataType> getDataTypes() {
		// A fresh list on each call, always in the order SMS, CALENDAR, NOTES.
		List<DataType> result = new ArrayList<DataType>();
		result.add(DataType.SMS);
		result.add(DataType.CALENDAR);
		result.add(DataType.NOTES);
		return result;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setPath(String pkgPath) {
		this.pkgPath = pkgPath;
	}
}
