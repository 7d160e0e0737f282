/*
 * Reads and writes whole text files. When CommonFunctions.isPathTwoWritable() is true, writeFile
 * hands the directory, the file name and a callback to RootFileWrapper.writeFileViaTmp, and the
 * callback writes the content as UTF-8. Otherwise the file is created if needed and written with a
 * FileWriter.
 */
package com.braranor.httpd.utils;

import com.braranor.backup.common.CommonFunctions;
import com.braranor.log.ASlog;
import com.braranor.rootmgr.file.RootFileWrapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class JsonUtils {
	
	public static String readFileByPath(String filePath) {
		return readFile(new File(filePath));
	}
	
	/**
	 * Returns null for a missing file. Lines are joined without their line breaks, so "a\nb" comes
	 * back as "ab". After a read error, whatever was read so far is returned.
	 */
	public static String readFile(File file) {
		
		if(!file.exists()){
			return null;
		}
		
		StringBuffer strBuff = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String bufStr = null;
			while( (bufStr = reader.readLine()) != null ) {
				strBuff.append(bufStr);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return strBuff.toString();
		
	}
	
	public static void writeFileByPath(String filePath, final String content) {
		File file = new File(filePath);
		writeFile(file, content);
	}
	
	public static void writeFile(File file, final String content) {
		BufferedWriter writer = null;
		try {
			if(CommonFunctions.isPathTwoWritable()) {
				String path = file.getPath();
				// Splits just after the last slash: "/d/x.json" gives directory "/d/" and name
				// "x.json". A path with no slash gives an empty directory and the whole path as
				// the name.
				int lastIndex = path.lastIndexOf("/") + 1;
				RootFileWrapper.writeFileViaTmp(path.substring(0, lastIndex), path.substring(lastIndex),
						new RootFileWrapper.OnWriteCb() {
					@Override
					public boolean onWrite(String directory, String fileName) {
						return writeUtf8File(directory, fileName, content);
					}
				});
				return;
			}
			if(!file.exists()) {
				// If the file can't be created, the write is abandoned after printing the stack
				// trace.
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return ;
				} 
			}
			
			// FileWriter replaces any existing content and uses the platform default charset,
			// unlike the UTF-8 writer on the other branch.
			writer = new BufferedWriter(new FileWriter(file));
			writer.write(content);
		} catch (IOException e) {
			ASlog.errorTagged("JsonUtils", "catch IOException");
			e.printStackTrace();
		} finally {
			if(writer != null) {
				try {
					writer.flush();
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}
	}


	/**
	 * Returns false only on an IOException. This value is the callback result given back to
	 * writeFileViaTmp.
	 */
	private static boolean writeUtf8File(String directory, String fileName, String content) {
		OutputStream out = null;
		OutputStreamWriter osw = null;
		try {
			out = new FileOutputStream(new File(directory, fileName));
			osw = new OutputStreamWriter(out,"UTF-8");
			osw.write(content);
			osw.flush();
		} catch (IOException e) {
			ASlog.errorTagged("JsonUtils", "fail write XmlStr To:"+directory + "/" +fileName);
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (osw != null){
					osw.close();
				}
				if (out != null){
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		ASlog.infoTagged("JsonUtils", "success write XmlStr To:"+directory + "/" +fileName);
		return true;
	}

	
}
