/*
 * Checks a remote manifest service for a newer hot-patch package, downloads and validates it, and
 * installs its native libraries and jars into the app's private files directory. getLatestVersion
 * builds the device and channel query and returns the first offered item; update downloads that
 * item to update.zip, checks its MD5, unpacks it into hotpatch_tmp/, verifies the inner zip
 * against the bundled "sign" file, unpacks that and moves the .so and .jar files up into the files
 * directory. deleteFiles then removes both working paths. The installed version code is kept in
 * SharedPreferences, and getLatestVersion reports it back to the server.
 */
package com.yunos.sdk.hotpatch.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.yunos.sdk.hotpatch.update.utils.FileUtils;
import com.yunos.sdk.hotpatch.update.utils.HttpUtils;
import com.yunos.sdk.hotpatch.update.utils.LogHelper;
import com.yunos.sdk.hotpatch.update.utils.SystemProperty;
import com.yunos.sdk.hotpatch.update.utils.UpdateVerifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHelper {

	private static final String URL_OSUPDATE_MANIFEST = "http://osupdate.example/update/manifest";

	public static final String SP_NAME = "hotpatch_sp";
	public static final String SP_KEY_VERSION_CODE = "version_code";
	private static final String FILE_UPDATE_ZIP = "update.zip";
	private static final String DIR_UPDATE_TMP = "hotpatch_tmp/";

	private Context mContext;
	/**
	 * Request parameters reused across calls: mAliyun is taken from Build.DISPLAY only while it is
	 * still null, while the other four are overwritten on every getLatestVersion call.
	 */
	private String mProductType;
	private String mPhone;
	private String mAliyun;
	private String mSystem;
	private String mUUID;

	public UpdateHelper(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Returns the first item the server offers, or null when there is no channel id, no item, or
	 * any Throwable along the way, so callers only need a null check.
	 */
	public SystemAppXmlInfo getLatestVersion() {
		SystemAppXmlInfo latestVerInfo = null;
		try {
			boolean isYunOs = true;
			String yunosVersion = SystemProperty
					.getSystemProperty("ro.yunos.version");
			// The device counts as YunOS only when this property is present and non-empty; that
			// choice picks the product labels, the system version and whether the uuid comes from
			// SystemProperty.getUUID or the IMEI.
			if (yunosVersion != null && !yunosVersion.isEmpty()) {
				// currently in yunos system
				LogHelper.d("phone is yunos and version is " + yunosVersion);
			} else {
				LogHelper.d("phone is not yunos");
				isYunOs = false;
			}

			if (mAliyun == null) {
				mAliyun = Build.DISPLAY;
			}

			if (isYunOs) {
				mProductType = "Alibaba_hotpatch_yunos";
				mPhone = "Alibaba_hotpatch_yunos19R";
				mSystem = SystemProperty
						.getSystemProperty("ro.yunos.build.version");
				// Without a build version property a fixed system version string is sent instead,
				// so the request always carries a value.
				if (mSystem == null || mSystem.isEmpty()) {
					LogHelper.d("system version is null");
					mSystem = "2.0.1-R-20150101.0626";
				}
				mUUID = SystemProperty.getUUID();
			} else {
				mProductType = "Alibaba_hotpatch_android";
				mPhone = "Alibaba_hotpatch_android19R";
				mSystem = "2.0.1-R-20150101.0627";
				mUUID = SystemProperty.getIMEI(mContext);
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("productType", mProductType);
			params.put("phone", mPhone);
			params.put("aliyun", mAliyun);
			params.put("system", mSystem);
			params.put("uuid", mUUID);

			// The channel id is the "channel_id" field of the JSON in assets/config/version.conf;
			// lines are joined without separators before parsing, and any failure leaves it null,
			// which ends the check below.
			String channelId = null;
			try {
				LogHelper.v("read channelid start");
				InputStreamReader is = new InputStreamReader(mContext
						.getAssets().open(
								"config" + File.separator + "version.conf"),
						"UTF-8");
				BufferedReader reader = new BufferedReader(is);
				StringBuilder builder = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();
				is.close();
				String content = builder.toString();
				LogHelper.d("version.conf's content: " + content);
				JSONObject jsonObject = new JSONObject(content);
				channelId = jsonObject.getString("channel_id");
				LogHelper.d("channelid: " + channelId);
				LogHelper.v("read channelid end");
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (channelId == null || channelId.length() == 0) {
				LogHelper.e("channelid is null or empty");
				return null;
			}

			String sdkContent = null;
			try {
				JSONObject obj = new JSONObject();
				obj.put("sdkPackageName", "com.yunos.djangosdk.demo");
				// A non-numeric stored version code makes getLocalVersionCode throw
				// NumberFormatException, which is caught here; sdkContent then stays null and is
				// still put into the parameters.
				obj.put("sdkVersionCode",
						Integer.parseInt(getLocalVersionCode()));
				obj.put("appPackageName", channelId);
				obj.put("appVersionCode", 0);
				sdkContent = obj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			LogHelper.d("sdkContent" + sdkContent);
			params.put("sdk", sdkContent);

			String responseEntity = HttpUtils.doGet(
					URL_OSUPDATE_MANIFEST, params);
			LogHelper.v("response entity:" + responseEntity);
			UpdateXMLParser parser = new UpdateXMLParser();
			FotaRootXmlInfo fotaRootXmlInfo = parser.parse(responseEntity);
			List<SystemAppXmlInfo> systemAppXmlInfos = fotaRootXmlInfo
					.getSystemAppXmlInfos();
			// An empty parse result, which UpdateXMLParser.parse also returns for an empty or
			// malformed response, means no update.
			if (systemAppXmlInfos == null || systemAppXmlInfos.size() == 0) {
				LogHelper.i(" No update for version:" + getLocalVersionCode());
				return null;
			}
			latestVerInfo = systemAppXmlInfos.get(0);
		} catch (Throwable e) {
			LogHelper.e("getLatestVersion error!", e);
		}
		return latestVerInfo;
	}

	/**
	 * Reads the stored code and never reports one below Version.VERSION_CODE: stored "5" gives "5"
	 * because 5 >= 0, stored "-1" gives "0". A missing key defaults to VERSION_CODE, and a
	 * non-numeric stored value throws NumberFormatException from Long.valueOf.
	 */
	public String getLocalVersionCode() {
		SharedPreferences sp = mContext.getApplicationContext()
				.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		String versionCode = sp.getString(SP_KEY_VERSION_CODE, Version.VERSION_CODE);
		LogHelper.i("getLocalVersionCode:" + versionCode);
		if (Long.valueOf(versionCode).longValue() >= Long.valueOf(
				Version.VERSION_CODE).longValue()) {
			return versionCode;
		} else {
			return Version.VERSION_CODE;
		}
	}

	public void setLocalVersionCode(String value) {
		SharedPreferences sp = mContext.getApplicationContext()
				.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(SP_KEY_VERSION_CODE, value);
		// commit writes synchronously, so the new code is on disk before update returns true.
		editor.commit();
		LogHelper.i("setLocalVersionCode: " + value);
	}

	/**
	 * Returns true only when every step succeeds; on any earlier failure the stored version code
	 * is left as it was, so the same item is offered again on the next check.
	 */
	public boolean update(SystemAppXmlInfo systemAppXmlInfo) {
		if (systemAppXmlInfo == null) {
			LogHelper.e("SystemAppXmlInfo is null!");
			return false;
		}
		String updateMD5 = systemAppXmlInfo.getDownloadMd5();

		// 1.1, start download from cdn url
		boolean downloadResult = HttpUtils.download(mContext,
				systemAppXmlInfo.getDownloadUrl(), FILE_UPDATE_ZIP);
		if (!downloadResult) {
			LogHelper
					.e("download failed from cdn url, start download from oss url");

			// 1.2, start download from oss url
			downloadResult = HttpUtils.download(mContext,
					systemAppXmlInfo.getOssDownloadUrl(), FILE_UPDATE_ZIP);
			if (!downloadResult) {
				LogHelper.e("download failed from oss url");
				return false;
			}
		}

		// 1.3 check md5
		LogHelper.d("step1: checkMd5");
		// checkMd5 and both unzip steps expect the download at the files directory's update.zip,
		// the same name passed to HttpUtils.download.
		if (!checkMd5(updateMD5, FILE_UPDATE_ZIP)) {
			return false;
		}

		// 1.4 unzip file
		LogHelper.d("step2: unZipFilesEx");
		String destDirPath = mContext.getFilesDir().getAbsolutePath() + File.separator + DIR_UPDATE_TMP;
		if (!FileUtils.unZipFilesEx(mContext.getFileStreamPath(FILE_UPDATE_ZIP),
				destDirPath, false)) {
			return false;
		}
		// 1.5 verify, get "sign" and {updatepack.zip} from unzip
		LogHelper.d("step3: verify zipfile with sign");
		File fileDir = new File(destDirPath);
		File[] arrayOfFiles = fileDir.listFiles();
		File signFile = null;
		File zipFile = null;
		// If several .zip entries are present, the last one in listFiles order is the one verified
		// and installed.
		for (int i = 0; i < arrayOfFiles.length; i++) {
			if (arrayOfFiles[i].getName().equalsIgnoreCase("sign")) {
				signFile = arrayOfFiles[i];
			} else if (arrayOfFiles[i].getName().endsWith(".zip")) {
				zipFile = arrayOfFiles[i];
			}
		}

		if (signFile == null || zipFile == null) {
			return false;
		}
		LogHelper.d("signFile: " + signFile.getAbsolutePath() + "; zipFile: " + zipFile.getAbsolutePath());
		String signContent = FileUtils.readString(signFile);
		// verify
		UpdateVerifier updateVerifier = new UpdateVerifier();
		boolean verifyZip = updateVerifier.verify(zipFile, signContent);
		if (!verifyZip) {
			LogHelper.d("verify failed!");
			return false;
		}
		LogHelper.d("verify success");

		// 1.6 unzip the inner zip and move .so/.jar files to app path
		LogHelper.d("step4: unzip zipfile and move files");
		// The inner zip is unpacked into the same temp directory, so the listing below sees files
		// from both levels and filters on extension alone.
		if (!FileUtils.unZipFilesEx(zipFile, destDirPath, false)) {
			return false;
		}

		File[] nativelibs = fileDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				LogHelper.v("dir = " + dir.getName() + "; filename = " + filename);
				return filename.endsWith(".so") || filename.endsWith(".jar");
			}
		});
		// Each library lands directly in the files directory under its own name; the first failed
		// move returns false before the version code is written.
		for (int i = 0; i < nativelibs.length; i++) {
			String destPath = mContext.getFilesDir().getAbsolutePath() + File.separator + nativelibs[i].getName();
			boolean result = FileUtils.move(
					nativelibs[i].getAbsolutePath(), destPath);
			if (!result) return result;
		}

		// 1.7 update versionCode
		LogHelper.d("step5: set local versionCode");
		// Recorded last so the stored code only advances after all files have moved.
		setLocalVersionCode(systemAppXmlInfo.getVersionCode());
		return true;
	}
	
	/**
	 * Fails on an empty expected digest; otherwise compares hex digests case-insensitively, so
	 * "ABC1" matches "abc1".
	 */
	private boolean checkMd5(String remoteMd5, String localPath) {
		if (TextUtils.isEmpty(remoteMd5)) {
			LogHelper.e("remoteMd5 is empty!");
			return false;
		}
		File localFile = new File(mContext.getFilesDir() + File.separator + localPath);
		LogHelper.d("local file path: " + localFile.getAbsolutePath());
		String localMd5 = UpdateVerifier.getDigest(localFile, "MD5");
		LogHelper.d("local file md5: " + localMd5);
		boolean result = remoteMd5.equalsIgnoreCase(localMd5);
		LogHelper.d(" MD5 check result: " + result);
		return result;
	}
	
	/**
	 * Depth-first recursion removes children before their parent, because File.delete only removes
	 * empty directories; exceptions are printed and swallowed.
	 */
	private void deleteDir(String path) {
		try {
			File dir = new File(path);
			if (dir.isDirectory()) {
				// 递规的方式删除文件夹
				String[] tempList = dir.list();
				for (int i = 0; i < tempList.length; i++) {
					deleteDir(path + File.separator + tempList[i]);// 先删除文件夹里面的文件
				}
			}
			dir.delete();// 再删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears both working paths used by update, hotpatch_tmp/ and update.zip; UpdateTask calls it
	 * after every update attempt, whether it succeeded or not.
	 */
	public void deleteFiles() {
		LogHelper.d("deleteFiles");
		String basePath = mContext.getFilesDir().getAbsolutePath() + File.separator;
		String deleteDir = basePath + DIR_UPDATE_TMP;
		LogHelper.d("deleteDir: " + deleteDir);
		deleteDir(deleteDir);
		String deleteZip = basePath + FILE_UPDATE_ZIP;
		LogHelper.d("deleteZip: " + deleteZip);
		File zipFile = new File(deleteZip);
		try {
			zipFile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
