/*
 * Holds a pull reply: the sync version, session id and data option are read from the JSON when it
 * is constructed. initServerData must be called next to build serverData. Option 0 uses the inline
 * data array. Option 2 treats data as a URL, downloads a zip archive to dataDir, extracts its
 * first entry and streams that file. Downloading blocks the calling thread until the request ends.
 */
package cn.dradaria.cloud.sync.framework;

import android.content.Context;

import cn.dradaria.cloud.common.NBHttpClient;
import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.sync.NBCloudResponse;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.NBResponse;

import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.ex.DownLoadRequest;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.json.JSONException;

public class PullResponse extends NBCloudResponse {

	public long syncVersion;
	public String sessionId;
	public int dataOption;
	public ServerData serverData;
	
	/**
	 * Used for errors: the numeric fields stay 0 and sessionId and serverData stay null.
	 */
	public PullResponse(int code, String errMsg) {
		super(code, errMsg);
	}
	
	/**
	 * Any JSONException from reading these fields propagates, and PullRequest turns it into a
	 * SERVER_ERROR response.
	 */
	public PullResponse(String response) throws JSONException {
		super(response);
		syncVersion = getLong("sync_version");
		sessionId = getString("session_id");
		dataOption = getInt("data_option");
	}
	
	private File downloadData(Context context, String dataDir, String url) throws SyncException {
		RequestFuture<NBResponse> future = RequestFuture.newFuture();
		// The archive is named after the current time in milliseconds plus ".sync.data", which
		// keeps downloads in the same directory apart.
		File dst = new File(dataDir, System.currentTimeMillis() + ".sync.data");
		DownLoadRequest request = new DownLoadRequest(url, dst.getAbsolutePath(), future, future);
		NBHttpClient.getInstance(context).add(request);
		NBResponse download;
		try {
			// A failed or interrupted wait is treated like a failed download.
			download = future.get();
		} catch (ExecutionException | InterruptedException e) {
			e.printStackTrace();
			download = null;
		}
		// The download must report success and the file must exist; otherwise the URL goes into
		// the SyncException message.
		if (download == null || !download.isOK() || !dst.exists()) {
			throw new SyncException("init server data error, file download error,url:" + url);
		}
		return unzipData(dst);
	}
	
	private File unzipData(File archive) throws SyncException {
		File extract = null;
		String sourceFilePath = archive.getParent();
		// The extracted file sits next to the archive with ".json" appended. For example,
		// "123.sync.data" gives "123.sync.data.json".
		String dataFileName = archive.getName()+".json";
		String dataFilePath = sourceFilePath + File.separator + dataFileName;
		LogUtil.d_tag("zip"," dataFilePath is  "+dataFilePath+" dataFile Name is "+dataFileName);

		try {
			ZipFile f = new ZipFile(archive);
			f.setFileNameCharset("UTF-8"); // 设置文件名编码
			List list = f.getFileHeaders();
			int fileCount = list.size();
			LogUtil.d_tag("zip"," fileHeaderList size  is  "+fileCount);

			if (fileCount > 0) {
				// 目前只取第一个文件
				FileHeader fh = (FileHeader) list.get(0);
				if (fh != null) {
					// Renaming the header makes extraction write to dataFilePath instead of the
					// entry's own name inside the archive.
					fh.setFileName(dataFileName);
					f.extractFile(fh, sourceFilePath);
					extract = new File(dataFilePath);
				}
			}
		} catch (ZipException e) {
			// The exception is only logged. extract stays null, so the check below throws a
			// SyncException.
			e.printStackTrace();
			LogUtil.d_tag("zip"," net.lingala.zip4j.exception.ZipException ");
		}


		// 文件不存在或解压失败
		if (extract == null || !extract.exists()) {
			LogUtil.d_tag("zip"," zip4j unzipFile error ");

			throw new SyncException("zip4j unzipFile error");
		}

		LogUtil.d_tag("zip"," dataFile.exists() is "+extract.exists()+" dataFile path si "+extract.getAbsolutePath());

		return extract;
	}
	
	public void initServerData(Context context, String dataDir, SyncType syncType) throws SyncException {
		// Any option other than 0 or 2 fails with a SyncException and leaves serverData unset.
		switch (dataOption) {
		case 0:
			serverData = new ServerData(context, getJSONArray("data"), syncType);
			break;
		case 2:
			// For option 2 the data field holds the download URL rather than an array.
			File dataFile = downloadData(context, dataDir, getString("data"));
			serverData = new ServerData(context, dataFile, syncType);
			break;
		default:
			throw new SyncException("init server data error, unknown data options:" + dataOption);
		}
	}
}
