/*
 * Reads a text file of network={ ... } blocks, one key per line, into a list of WifiConfInfo
 * entries. parseNetworks drives the read and calls toKeyMgmtIndex for each key_mgmt line, storing
 * the name's position in KEY_MGMT_NAMES as a decimal string. WifiConfInfo only holds the values.
 * Once the file has been opened, it is deleted when parsing ends, on success or on a read error.
 */
package com.braranor.backup.format.vxx.wifi;

import com.braranor.backup.cloudbackup.utils.FileHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ParseWifiConf {

	/**
	 * The position in this array is the stored code, for example WPA2-PSK is "6", so reordering it
	 * would change the code written for every network.
	 */
	private static final String[] KEY_MGMT_NAMES = { "NONE", "WPA-PSK", "WPA-EAP",
			"IEEE8021X", "WAPI-PSK", "WAPI-CERT", "WPA2-PSK" };

	/**
	 * Names not in the list, including lowercase variants, fall back to "0", the same code as
	 * NONE.
	 */
	private String toKeyMgmtIndex(String keyMgmtName) {
		String arg = "0";
		int num = KEY_MGMT_NAMES.length;
		for (int i = 0; i < num; ++i) {
			if (keyMgmtName.equals(KEY_MGMT_NAMES[i])) {
				arg = String.valueOf(i);
				break;
			}
		}
		return arg;
	}

	public List<WifiConfInfo> parseNetworks(String filePath) {
		List<WifiConfInfo> mWifiConfInfo = new ArrayList<WifiConfInfo>();

		// A null reader makes the method return null without deleting the file.
		BufferedReader mBufferedReader = FileHelper.openReader(filePath);
		if (mBufferedReader == null) {
			return null;
		}

		try {
			String sTempStr = mBufferedReader.readLine();
			while (sTempStr != null) {
				if (sTempStr.equals("network={")) {

					String sSSID = "";
					String sPSK = "";
					String sKEYMGMT = ""; // NONE-0,WPA2-PSK-6
					String sSCAN_SSID = "";

					sTempStr = mBufferedReader.readLine();
					while (sTempStr != null && !sTempStr.equals("}")) {
						int iLength = sTempStr.length();
						// Lines holding scan_ssid= or bssid= also contain ssid=, so they are
						// excluded here; the scan_ssid branch below then handles them, and bssid
						// lines match no branch.
						if (sTempStr.contains("ssid=")
								&& !sTempStr.contains("scan_ssid=")
								&& !sTempStr.contains("bssid=")) {

							// The fixed offsets expect one leading character, such as a tab,
							// before each key: for "\tssid=\"net\"", substring(6) keeps the value
							// with its quotes.
							sSSID = sTempStr.substring(6);
						} else if (sTempStr.contains("psk=\"")) {
							// Only quoted passphrase lines match; a psk= line without a quote is
							// skipped.
							sPSK = sTempStr.substring(5);
						} else if (sTempStr.contains("key_mgmt=")) {
							// For "\tkey_mgmt=WPA-PSK", substring(10) gives "WPA-PSK", which maps
							// to "1".
							String keyMgmtName = sTempStr.substring(10, iLength);
							sKEYMGMT = toKeyMgmtIndex(keyMgmtName);
						} else if (sTempStr.contains("scan_ssid=")) {
							sSCAN_SSID = sTempStr.substring(11);
						}
						sTempStr = mBufferedReader.readLine();
					}
					// A block cut off by end of file is still added, and keys that never appeared
					// stay as empty strings.
					WifiConfInfo mInfo = new WifiConfInfo(sSSID, sPSK, sKEYMGMT,
							sSCAN_SSID);
					mWifiConfInfo.add(mInfo);
				}
				sTempStr = mBufferedReader.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path after a successful open, so the source file is removed even when
			// a read error returns null.
			FileHelper fileHelper = new FileHelper();
			fileHelper.deleteDir(filePath);

			try {
				mBufferedReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return mWifiConfInfo;
	}

	/**
	 * allowAutoJoin is never filled by parseNetworks and stays null unless setAllowAutoJoin is
	 * called.
	 */
	public static class WifiConfInfo {
		private String ssid;
		private String psk;
		private String keyMgmt;
		private String scanSsid;
		private String allowAutoJoin;

		public WifiConfInfo() {
		}

		public WifiConfInfo(String sSSID, String sPSK, String sKEYMGMT,
							String sSCAN) {
			ssid = sSSID;
			psk = sPSK;
			keyMgmt = sKEYMGMT;
			scanSsid = sSCAN;
		}

		public String getAllowAutoJoin() {
			return allowAutoJoin;
		}

		public String getPsk() {
			return psk;
		}

		public String getKeyMgmt() {
			return keyMgmt;
		}

		public String getScanSsid() {
			return scanSsid;
		}

		public String getSsid() {
			return ssid;
		}

		public void setAllowAutoJoin(String obj) {
			allowAutoJoin = obj;
		}

		public void setPsk(String obj) {
			psk = obj;
		}

		public void setKeyMgmt(String obj) {
			keyMgmt = obj;
		}

		public void setScanSsid(String obj) {
			scanSsid = obj;
		}

		public void setSsid(String obj) {
			ssid = obj;
		}
	}
}
