/*
 * Contact restore that reuses ContactRestoreComposer unchanged, except that its sub-folder name
 * comes from TDCompatibleTools for the phone-book data type.
 */
package com.braranor.backup.composer.contact;

import android.content.Context;

import com.braranor.backup.common.TDCompatibleTools;

public class ContactCompatibleTDRestoreComposer extends ContactRestoreComposer {

	public ContactCompatibleTDRestoreComposer(Context context) {
		super(context, null);
	}
	
    @Override
    public String getSubFolder() {
        return TDCompatibleTools.getFolderName(dataType);
    }
}
