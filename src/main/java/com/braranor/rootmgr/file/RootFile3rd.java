package com.braranor.rootmgr.file;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import com.braranor.log.ASlog;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Storage Access Framework variant. Copy, move and delete report false. mkdirs walks treeUri and
 * creates missing directories.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RootFile3rd implements IRootFile {

	private File file;
	private Uri treeUri;
	private ContentResolver resolver;

	/** file's path is walked part by part from the root document of treeUri, a granted document tree. */
	public RootFile3rd(Context context, File file, Uri treeUri) {
		super();

		this.file = file;
		this.treeUri = treeUri;
		this.resolver = context.getContentResolver();
	}

	@Override
	public boolean copyTo(File newFile) {
		return false;
	}

	@Override
	public boolean moveContentsTo(File newDir) {
		return false;
	}

	@Override
	public boolean createFile() {
		try {
			DocumentsContract.createDocument(resolver, null, DocumentsContract.Document.MIME_TYPE_DIR, "ha342");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean moveTo(File newFile) {
		return false;
	}

	@Override
	public boolean delete() {
		return false;
	}

	@Override
	public boolean mkdirs() {
		String path = file.getPath();
		Uri documentRoot = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
		Uri documentRootChildren = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
		Cursor cursor = resolver.query(documentRootChildren, new String[] {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE}, null, null, null);
		
		// An absolute path splits into an empty first part. Parts are matched to document names
		// ignoring case.
		boolean created = true;
		try {
			ensurePath(cursor, documentRoot, path.split("/"), 0);
		} catch (RuntimeException e) {
			ASlog.debugTagged("RootFile3rd", "mkdirs failed: " + e);
			created = false;
		}
		// Only the top cursor is closed here. Nested cursors are closed inside ensurePath.
		closeQuietly(cursor);
		return created;
	}

	// Walks the child documents matching path parts and creates the missing directories.
	public void ensurePath(Cursor cursor, Uri root, String[] parts, int idx) {
		Uri uri = root;
		int n = idx;
		int max = parts.length;
		int count = cursor.getCount();
		
		// cur counts rows passed without a match. Reaching count - 1 means the last row missed
		// too, so the remaining parts are created under uri.
		int cur = 0;
		if (count == 0) {
			// With no children every remaining part is created under uri.
			for (; n < max; n++) {
				uri = createDir(uri, parts[n]);
			}
			return;
		}
		while(count > 0 && cursor.moveToNext()) {
			ASlog.debugTagged("RootFile3rd", "found child=" + cursor.getString(0) + ", mime=" + cursor.getString(1));			
			if (getDocumentName(cursor.getString(0)).equalsIgnoreCase(parts[n])) {
				if (n == parts.length - 1) {
					return;
				}
				
				uri = DocumentsContract.buildDocumentUriUsingTree(root, cursor.getString(0));
				n++;
				Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(root, cursor.getString(0));
				Cursor childCursor = null;
				try {
					childCursor = resolver.query(children, new String[] {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE}, null, null, null);
					// A matched directory with no children gets every remaining part created
					// beneath it. Otherwise the walk recurses into its children.
					if (childCursor.getCount() == 0) {					
						for (; n < max; n++) {
							uri = createDir(uri, parts[n]);
						}
						return;
					} else {							
						ensurePath(childCursor, uri, parts, n);
						return;
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				finally {
					if (childCursor != null) {
						childCursor.close();
					}
				}
			} else if (cur == count - 1) {
				for (; n < max; n++) {
					uri = createDir(uri, parts[n]);
				}
			} else {
				cur++;
			}
		}
	}
	
	// Creates a directory named name under parent and returns its document uri, or throws.
	private Uri createDir(Uri parent, String name) {
		Uri created;
		try {
			created = DocumentsContract.createDocument(resolver, parent, DocumentsContract.Document.MIME_TYPE_DIR, name);
		} catch (FileNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if (created == null) {
			throw new IllegalStateException("createDocument returned null for " + name);
		}
		return created;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
    public void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }
	
	/**
	 * Uses the text after the last "/", or else after the first ":". Example: "primary:a/b" gives
	 * "b", and "primary:a" gives "a". An id with neither character throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getDocumentName(String docId) {
		if (docId == null) {
			return null;
		}
		
		String[] path = docId.split("/");
		if (path.length > 1) {
			return path[path.length - 1];
		}
		
		path = docId.split(":");
		return path[1];
	}

	@Override
	public boolean copyFile(File src, File dst) {
		return false;
	}
}
