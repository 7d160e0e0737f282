/*
 * Keeps key-value settings in a properties file, feedback.cfg, inside a fixed folder at the root
 * of external storage, and can delete that folder. Each operation first resolves the folder
 * through getFeedbackDir, which gives null when storage is not mounted, and then does nothing.
 * putConfig removes the key and then appends a fresh properties block, and getConfig loads all
 * blocks into one Properties. I/O errors are printed and swallowed, so callers get no failure
 * signal.
 */
package com.talletia.feedback.sdk;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class ExStorageManager {
	private String feedbackDirName="com.talletia.feedback.file";
	
	private File getFeedbackDir() {
		if(isExternalStorageMounted()){
			File esDir = Environment.getExternalStorageDirectory();
			// The path is returned whether or not the folder exists, and callers check exists
			// themselves.
			String feedbackDirPath = esDir.getPath() + "/" + feedbackDirName;
		    return new File(feedbackDirPath);
		}
		
		return null;
	}
	
	private boolean isExternalStorageMounted(){
	    String state = Environment.getExternalStorageState();

	    // Only MEDIA_MOUNTED counts, so read-only storage is treated as unavailable.
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    } 
	    
	    return false;
	}
	public void removeConfig(String key) {
		File dir = getFeedbackDir();
		if (dir != null) {
			if (!dir.exists()) {
				return;
			}
			File cfgFile = new File(dir,"feedback.cfg");
			try {
				FileInputStream fis = new FileInputStream(cfgFile);
				Properties props = new Properties();
				try {
					props.load(fis);
				} finally {
					fis.close();
				}
				// The file is rewritten only when the key was present, as a single block holding
				// all remaining entries.
				if (props.remove(key) != null) {
					FileOutputStream fos = new FileOutputStream(cfgFile);
					try {
						props.store(fos, "");
					} finally {
						fos.close();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void clearAll(){
		File dir=getFeedbackDir();
		if (dir==null||!dir.exists()||!dir.isDirectory()) {
			return;
		}
		File[] files=dir.listFiles();
		// File.delete removes only files and empty folders, so a non-empty subfolder stops the
		// folder itself from being deleted.
		for (File file : files) {
			file.delete();
		}
		dir.delete();
	}
	
	public Object getConfig(String key) {
		File dir = getFeedbackDir();
		Object value = null;
		if (dir != null) {
			if (!dir.exists()) {
				return null;
			}
			File cfgFile = new File(dir,"feedback.cfg");
			try {
				FileInputStream fis = new FileInputStream(cfgFile);
				Properties props = new Properties();
				try {
					props.load(fis);
				} finally {
					fis.close();
				}
				Object content = props.get(key);
				if (content != null) {
					// The value is always returned as a String, even though the declared type is
					// Object.
					value = content.toString();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	public void putConfig(String key, Object value) {
		File dir = getFeedbackDir();
		if (dir != null) {
			if (!dir.exists()) {
				dir.mkdir();
			}
			File cfgFile = new File(dir,"feedback.cfg");
			try {
				// Removing first leaves the appended block as the only one holding the key, e.g.
				// putting k=2 over k=1 leaves one k entry.
				removeConfig(key);
				// Append mode adds one block, with its own header lines, per call.
				FileOutputStream fos = new FileOutputStream(cfgFile,true);
				Properties props = new Properties();
				try {
					props.put(key, value);
					// store throws ClassCastException, which is not caught here, when value is not
					// a String.
					props.store(fos, "");
				} finally {
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
