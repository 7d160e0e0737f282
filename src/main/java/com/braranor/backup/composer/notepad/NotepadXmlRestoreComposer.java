/*
 * Restores notes from nodes loaded by TDCompatibleTools. isRemote loads the node list from outPath
 * and returns whether it loaded. prepareOutputDir converts each node to ContentValues and inserts
 * it through a new NotepadDBBackup. isRemote must succeed first, because prepareOutputDir calls
 * nodes.size() directly.
 */
package com.braranor.backup.composer.notepad;

import android.content.ContentValues;
import android.content.Context;

import com.braranor.backup.common.TDCompatibleTools;
import com.braranor.backup.composer.Composer;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.format.db.DBBackup;
import com.braranor.backup.format.db.NotepadDBBackup;
import com.braranor.backup.format.td.Notepad;
import com.braranor.backup.format.td.SuperNode;

import java.util.List;

/**
 * Notepad恢复类
 *
 */

public class NotepadXmlRestoreComposer extends Composer {
    private List<SuperNode> nodes = null;

    public NotepadXmlRestoreComposer(Context c) {
        super(c);
        dataType = DataType.NOTES;
    }

    /**
     * Copies the four columns title, created, note and modified, and no other field, from the
     * node.
     */
    private ContentValues toContentValues(Notepad note) {
        ContentValues values = new ContentValues();
        values.put("title", note.getTitle());
        values.put("created", note.getCreated());
        values.put("note", note.getNote());
        values.put("modified", note.getModified());
        return values;
    }

    @Override
    public int prepareOutputDir() {
        DBBackup dbBackup = new NotepadDBBackup(this);
        int result = 0;
        // A failed insert calls finish and stops the loop. The last insert's result is passed to
        // the final finish; with no nodes, finish receives 0.
        for (int i = 0; i < nodes.size(); i++) {
            // Every node is cast to Notepad, so a node of another type throws ClassCastException
            // and ends the restore.
            ContentValues values = toContentValues((Notepad) nodes.get(i));
            result = dbBackup.insertRow(values);
            if (result != 8193) {
                return dbBackup.finish(result);
            }
        }
        return dbBackup.finish(result);
    }

    @Override
    public String getSubFolder() {
        // The folder name comes from TDCompatibleTools for NOTES, not from a fixed string.
        return TDCompatibleTools.getFolderName(dataType);
    }

    @Override
    public boolean isRemote() {
        // A null list means the loader found nothing usable, and prepareOutputDir must not run
        // after that.
        nodes = TDCompatibleTools.loadSuperNodes(outPath, dataType);
        return (nodes != null);
    }
}
