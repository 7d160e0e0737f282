/*
 * Holds one remote command's fields as public, mutable fields. It also has a static helper that
 * turns Base64 text into a UTF-8 string and logs the result.
 */
package cn.dradaria.cloud.remote.finder;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class CommandInfo {
	public String remoteType;
	public int commandType;
	public int commandId;
	public String password;
	public String lockInfo;

	/**
	 * A null input is returned as null. Otherwise the input is decoded and returned, or null is
	 * returned if building the string throws. The text is logged at error level either way.
	 */
	public static String decodeBase64(String s) {

		if (s != null) {
			byte[] decodedByte = Base64.decode(s.getBytes(), Base64.DEFAULT);
			String info = null;
			try {
				info = new String(decodedByte, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.e("info", " info string is " + info);

			return info;
		}

		return s;
	}
}
