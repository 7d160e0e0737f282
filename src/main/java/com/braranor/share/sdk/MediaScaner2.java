/*
 * Hands file paths to Android's media scanner through a singleton created on first use and bound
 * to the application context. scanFile and scanFiles add each path to scannedPaths before calling
 * MediaScannerConnection.scanFile. The completion listener then removes the path once the scanner
 * reports it, so the list holds the paths still awaiting a callback. scanRecursive walks a
 * directory tree and submits each regular file on its own. The list is changed only through
 * methods synchronized on the instance.
 */
package com.braranor.share.sdk;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.braranor.log.ASlog;
import com.braranor.util.ApplicationHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaScaner2 {

	/**
	 * Paths submitted but not yet reported complete. Duplicates are kept, and each callback
	 * removes one matching entry.
	 */
	private List<String> scannedPaths = new ArrayList<String>();
	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());
	
	private boolean scanning = false;
	private List<ScanObj> scanObjs = new ArrayList<ScanObj>();
	
	private MediaScaner2(Context context){
		this.context = context.getApplicationContext();
	}
	
	private synchronized void addScannedPath(String path){
		scannedPaths.add(path);
	}
	
	private synchronized void addScannedPaths(List<String> paths){
		scannedPaths.addAll(paths);
	}
	
	private synchronized void removeScannedPath(String path){
		scannedPaths.remove(path);
	}
	
	
	private static MediaScaner2 instance = null;
	/**
	 * Created on the first call from ApplicationHelper's context and returned on every later call.
	 */
	public static MediaScaner2 getInstance(){
		if (instance == null){
			instance = new MediaScaner2(ApplicationHelper.getContext());
		}
		return instance;
	}
	
	public void scanFiles(List<String> paths){
		ASlog.debug("MediaScaner2", "scan files paths=\"" +paths.toString() +"\"");
		addScannedPaths(paths);
		
		String[] strs = new String [paths.size()];
		paths.toArray(strs);
		// A null MIME type array leaves type detection to the scanner. The one listener receives a
		// callback for each path in the array.
		MediaScannerConnection.scanFile(context, strs, null, new ScanCompletedListener());
	}
	
	
	public void scanRecursive(File file) {
		if(file.isDirectory()){
			File[] fs = file.listFiles();
			// listFiles returns null when the directory cannot be read, and that subtree is then
			// skipped.
			if(fs == null)	return; 
			for(File f : fs){
				scanRecursive(f);
			}
		}else if(file.isFile()){
			scanFile(file.getAbsolutePath());
		}
	}
	
	public void scanFile(String path){
		ASlog.debug("MediaScaner2", "scan file path=\"" +path +"\"");
		addScannedPath(path);
		
		String[] strs = {path};
		MediaScannerConnection.scanFile(context, strs, null, new ScanCompletedListener());
	}
	
	private class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener{
		@Override
		public void onScanCompleted(String path, Uri uri) {
			// Removal uses equals, so an entry is cleared only if the scanner reports the same
			// string that was submitted.
			removeScannedPath(path);
		}
	}
	
	public static class ScanObj{
		
	}
	
}
