/*
 * Reads a command out of a JSON envelope whose content field holds a second JSON document stored
 * as a string. The constructor parses both layers once into contentJson. Every getter then reads
 * from that inner object, so a getter never sees the outer fields. Missing ints come back as -1
 * and missing strings as an empty string. The same results appear when either parse failed and
 * contentJson stayed null.
 */
package cn.dradaria.cloud.remote.finder;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FinderCommandOperator {
	/**
	 * Public, non-final key names, so any code can change them and alter what every later lookup
	 * reads.
	 */
	public static String contentKey = "content";
	public static String remoteTypeKey = "remote_type";
	public static String commandTypeKey = "command_type";
	public static String commandIdKey = "command_id";
	public static String passwordKey = "password";
	public static String lockInfoKey = "lock_info";
	public static String executeResultKey = "execute_result";
	public static String errorCodeKey = "error_code";
	public static String commandCodeKey = "command_code";

	private Context context;
	private String json;
	private JSONObject rootJson;
	private JSONObject contentJson;

	public FinderCommandOperator(Context context, String json) {
		this.context = context;
		this.json = json;
		String content;

		try {
			// A malformed outer document or a missing content key throws here and leaves
			// contentJson null. The getters treat that as having no data.
			rootJson = new JSONObject(this.json);
			content = rootJson.getString(contentKey);
			if (content != null)
				contentJson = new JSONObject(content);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public int getInt(String key) {
		// -1 is the sentinel for an absent key, a non-integer value, or a content block that never
		// parsed.
		int value = -1;
		if (contentJson != null) {
			try {
				value = contentJson.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Fetches lock_info through getString and decodes it from Base64 into UTF-8 text. Null is
	 * returned only if the charset conversion throws.
	 */
	public String getLockInfo() {
		String s = getString(lockInfoKey);
		String info = null;
		if (s != null) {
			byte[] decodedByte = Base64.decode(s.getBytes(), Base64.DEFAULT);
			try {
				info = new String(decodedByte, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			Log.e("info", " info string is " + info);

		}
		return info;
	}

	public String getString(String key) {
		// Starts at an empty string, so a failed lookup returns "" rather than null.
		String value = "";
		if (contentJson != null) {
			try {
				value = contentJson.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	public String getCommandCode() {
		return getString(commandCodeKey);
	}

	public int getCommandId() {
		return getInt(commandIdKey);
	}

	public int getCommandType() {
		return getInt(commandTypeKey);
	}

	public String getPassword() {
		return getString(passwordKey);
	}

	public String getRemoteType() {
		return getString(remoteTypeKey);
	}

}
