package com.braranor.backup.data;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.utils.VersionInfo;
import com.braranor.util.ApplicationHelper;

import java.util.ArrayList;
import java.util.List;

public class DataTypeList {
	/**
	 * The model checks run in order, so U788 wins over P60. Array order is kept, and unsupported
	 * types are dropped.
	 */
	public static List<DataType> getAvailableTypes() {
		DataType[] srcTypes ;
		if (VersionInfo.getInstance().isU788Model()){
			srcTypes = getPrimaryDataTypes();

		}else if (VersionInfo.getInstance().isP60()){
			srcTypes = getSecondaryDataTypes();
		}else {
			srcTypes = getDefaultDataTypes();

		}
		// A new list is built on every call, so callers may change it.
		List<DataType> types = new ArrayList<DataType>();
		for (DataType type : srcTypes) {
			if (CommonFunctions.isTypeSupported(type, ApplicationHelper.getContext())) {
				types.add(type);
			}
		}
		
		return types;
	}

	private static DataType[] getPrimaryDataTypes(){
		return new DataType[] {
				DataType.PHONEBOOK, DataType.CALENDAR,
				DataType.CALLHISTORY, DataType.BROWSER, DataType.SETTINGS,
				DataType.FAVORITES, DataType.GALLERY, DataType.BLOCK,
				DataType.ZTEBROWSER, DataType.WIFI,
				DataType.ZTENOTE, DataType.LAUNCHER
		};

	}
	/**
	 * Unlike the primary set, this adds ALARM and NOTES and leaves out CALLHISTORY.
	 */
	private static DataType[] getSecondaryDataTypes(){
		return new DataType[] {
				DataType.PHONEBOOK, DataType.CALENDAR,
				DataType.BROWSER, DataType.SETTINGS,
				DataType.ALARM, DataType.NOTES, DataType.FAVORITES,
				DataType.GALLERY, DataType.BLOCK,
				DataType.ZTEBROWSER, DataType.WIFI,
				DataType.ZTENOTE, DataType.LAUNCHER
		};

	}
	/**
	 * Only this set includes the media, SMS, MMS and third-party types.
	 */
	private static DataType[] getDefaultDataTypes(){
		return new DataType[] {
				DataType.CAMERA, DataType.PICS, DataType.AUDIO, DataType.VIDEO,
				DataType.DOC, DataType.PHONEBOOK, DataType.SMS, DataType.MMS,
				DataType.CALENDAR, DataType.CALLHISTORY, DataType.BROWSER,
				DataType.SETTINGS,DataType.ALARM,DataType.NOTES, DataType.FAVORITES,
				DataType.GALLERY, DataType.BLOCK,
				DataType.ZTEBROWSER, DataType.WIFI,
				DataType.ZTENOTE, DataType.LAUNCHER,
				DataType.THIRD_PARTY, DataType.THIRD_PARTY1,
				DataType.THIRD_PARTY2, DataType.THIRD_PARTY3, DataType.THIRD_PARTY4, DataType.THIRD_PARTY5
		};

	}

}
