/*
 * Defines the backup/restore contract shared by all copy-item wrappers and a factory that picks
 * the concrete wrapper from the item's type code.
 */
package com.braranor.weshare.cpnew.itemwrap;

import android.content.Context;

import com.braranor.backup.ui.BackupProxy;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.CpType;

public abstract class CpItemWrap {
	/**
	 * Implementations report progress as a current/max pair, for example 0 of 1 at the start and 1
	 * of 1 at the end.
	 */
	public interface ProgCb {
		public void onProgress(long current, long max);
	}
	
	public abstract boolean backup(ProgCb cb, BackupProxy proxy);
	
	public abstract boolean restore(ProgCb cb, BackupProxy proxy);
	
	protected CpItem item;
	
	public CpItemWrap(CpItem item) {
		super();
		this.item = item;
	}
	
	/**
	 * Returns null for any type code not listed, so callers must check the result before use.
	 */
	public static CpItemWrap create(Context context, CpItem item, String dirPath, boolean isBackup) {
		CpItemWrap wrap = null;
		int type = item.getItemType();
		
		switch (item.getItemType()) {
			case 10:
			case 20:
			case 30:
			case 40:
			case 50:
			case 60:
			case 70:
				// The same wrapper class serves all seven codes, with CpType.getDataType giving
				// each its own data type.
				wrap = new CpItemBaseSystemWrap(context, item, CpType.getDataType(type), dirPath, isBackup);
				break;
			case 80:
				wrap = new CpItemSettingsWrap(context, item, dirPath, isBackup);
				break;
			case 100:
			case 110:
			case 120:
			case 130:
			case 140:
				wrap = new CpItemPicWrap(item);
				break;
			case CpType.APPS:
				wrap = new CpItemAppWrap(context, item, CpType.getDataType(type), dirPath, isBackup);
				break;
			case CpType.APPS_WX: 
				wrap = new CpItemWXAppWrap(context, item, dirPath, isBackup);
				break;
			case 91:
				wrap = new CpItemThirdDataWrap(context, item, CpType.getDataType(type));
				break;
			case 92:
				wrap = new CpItemMiboardDataWrap(context, item, dirPath);
				break;
				
			default:
				break;
		}
			
			return wrap;
	}
}
