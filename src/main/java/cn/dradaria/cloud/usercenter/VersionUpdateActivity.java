/*
 * Shows the details of an available app update passed in through an intent bundle. It downloads
 * the package with OkGo into a folder under the cloud data path, updating a progress dialog as it
 * goes, then checks the MD5 when one is given and hands the file to the system package installer.
 * The `downloading` flag decides what a button tap does. It becomes false after a successful
 * download, so the next tap installs the file already saved, and turns true again when the MD5
 * check fails. On Android 11 and later a tap first needs the shared directory, or it sends the
 * user to the all-files access settings and resumes in onActivityResult. Back and cancel hand the
 * original bundle back to the caller with result code 2.
 */
package cn.dradaria.cloud.usercenter;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.dradaria.cloud.common.ui.NBBaseActivity;
import cn.dradaria.cloud.utils.LogUtil;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.share.ui.widget.CustomDialog;
import com.util.UriHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Response;

public class VersionUpdateActivity extends NBBaseActivity {
	private static final String TAG = "VersionUpdateActivity";
	/**
	 * Update description received from the caller; returnResult passes it back unchanged.
	 */
	private Bundle messageBundle;
	private TextView valueView, percentageView;
	private ProgressBar progressBar;
	private CustomDialog downloadDialog;
	private String apkDownloadUrl = null;
	/**
	 * Expected digest as hex text from the bundle; when it is null or empty, matchesMd5 accepts
	 * any file.
	 */
	private String md5;

	/**
	 * True means the next downloadOrInstall starts a download. onSuccess sets it false so the
	 * button then installs, a failed MD5 check sets it back to true, and onDestroy clears it.
	 */
	private boolean downloading = true;

	private int downloadProgress = 0;
	/**
	 * Set by startDownload, and installApk looks for the package here, so installing depends on a
	 * download started by this activity instance.
	 */
	private String apkDirectory = null;

	private Button updateButton;

	/**
	 * Created in onCreate with the pattern "0.0", one decimal digit, for the size text in the
	 * progress dialog.
	 */
	private DecimalFormat sizeFormat;

	int counter = 0;

	/**
	 * Returns quietly when the file is absent. On an MD5 mismatch it deletes the file and returns
	 * to download mode, so the next tap downloads again instead of reinstalling a bad file.
	 */
	private void installApk() {
		File file = new File(apkDirectory, "ZteCloud.apk");
		if (!file.exists()) {
			return;
		}
		if (!matchesMd5(file)) {
			LogUtil.e(TAG, "installApk failed :md5 mismatch");
			file.delete();
			downloading = true;
			Toast.makeText(this, R.string.zas_soft_update_netError, Toast.LENGTH_LONG).show();
			return;
		}
		LogUtil.i(TAG, "installApk");
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Lets the installer read the file through the URI that UriHelper.getFileUri returns for
		// it.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(UriHelper.getFileUri(this, file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Reads the file in 8192-byte chunks into the digest. Any exception, such as a read failure,
	 * returns false, which installApk treats the same as a mismatch.
	 */
	private boolean matchesMd5(File file) {
		if (TextUtils.isEmpty(md5)) {
			return true;
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking with 0xff and formatting as %02x gives two lowercase hex digits per
				// byte: byte -1 becomes "ff" and byte 10 becomes "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			// The comparison ignores letter case and any whitespace around the expected value.
			return hex.toString().equalsIgnoreCase(md5.trim());
		} catch (Exception e) {
			LogUtil.e(TAG, "md5 check failed :" + e.getMessage());
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Prepares the target directory, then starts an asynchronous GET whose callback drives the
	 * dialog views that downloadOrInstall bound to this activity's fields.
	 */
	private void downloadApk(String downloadUrl, String targetPath, final String fileName) {
		File targetDir = new File(targetPath);

		if (!targetDir.exists()) {
			targetDir.mkdirs();
		} else {
			targetDir.delete();
			targetDir.mkdirs();
		}
		final FileCallback fileCallback = new FileCallback(targetPath, fileName) {
			@Override
			public void downloadProgress(long progress, long total, final float fraction, long networkSpeed) {
				// Turns the 0..1 fraction into a truncated percentage, so 0.456 shows as 45.
				int tmpProgress = (int) (fraction * 100);
				LogUtil.i("", "downloadProgress:" + tmpProgress +"%");
				downloadProgress = tmpProgress;
				progressBar.setProgress(downloadProgress);
				percentageView.setText(downloadProgress + "%");

				// Bytes are shown in MiB to one decimal: progress 1572864 and total 10485760
				// display as "1.5M/10.0M".
				valueView.setText(sizeFormat.format(((float) progress) / (1024 * 1024)) + "M/"
						+ sizeFormat.format(((float) total) / (1024 * 1024)) + "M");
				LogUtil.i(TAG, "DOWNLOAD " + "mProgress = " + downloadProgress);
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				LogUtil.i("", "onError:" + e.getMessage());
				Toast.makeText(VersionUpdateActivity.this, R.string.zas_soft_update_netError, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				// The dialog is closed and the button re-enabled for a retry only while the
				// activity is still in download mode.
				if (downloading) {
					LogUtil.i(TAG, "TIME_OVER");
					if (downloadDialog != null) {
						downloadDialog.dismiss();
					}
					updateButton.setEnabled(true);
				}
			}

			@Override
			public void onSuccess(File file, Call call, Response response) {
				LogUtil.i(TAG, "DOWNLOAD_FINISH");
				if (downloadDialog != null) {
					downloadDialog.dismiss();
				}
				// Switches to install mode and relabels the button before trying the install at
				// once. If that install fails its MD5 check, the flag goes back to download mode.
				downloading = false;
				updateButton.setEnabled(true);
				updateButton.setText(R.string.zas_install);
				installApk();
			}
		};
		OkGo.getInstance();
		// The tag matches the cancelTag call in the dialog's cancel button, which lets that button
		// stop this request.
		OkGo.get(downloadUrl)
				.tag(this)
				.execute(fileCallback);
	}

	private void startDownload(String downloadUrl){
		// With no cloud data path nothing happens: no download starts and the button stays
		// enabled.
		String apkRootDir = ASlocalInfo.getCloudDataPath();
		if (apkRootDir == null)
			return;

		// The root path is joined to "app" with no separator added.
		apkDirectory = apkRootDir+"app";
		downloadApk(downloadUrl, apkDirectory, "ZteCloud.apk");
		// Stays disabled until onSuccess or onError enables it again.
		updateButton.setEnabled(false);
	}

	private void downloadOrInstall(){
		if (downloading) {
			// A new dialog and new progress views are built on each download, replacing the fields
			// the download callbacks write to.
			downloadDialog = new CustomDialog().createDefault(VersionUpdateActivity.this);
			downloadDialog.setTitleRes(R.string.version_update_status_download);
			View customView = LayoutInflater.from(VersionUpdateActivity.this).inflate(R.layout.zas_update_progress, null);
			progressBar = (ProgressBar) customView.findViewById(R.id.zas_version_update_progressbar);
			percentageView = (TextView) customView.findViewById(R.id.zas_version_update_percentage);
			valueView = (TextView) customView.findViewById(R.id.zas_version_update_value);
			downloadDialog.setContentView(customView);
			downloadDialog.setPositiveButton(R.string.zas_cancel, new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					downloadDialog.dismiss();
					// The dialog is set to null so that onError and onSuccess, which check for
					// null, do not dismiss it again.
					downloadDialog = null;
					OkGo.getInstance().cancelTag(VersionUpdateActivity.this);
					VersionUpdateActivity.this.onCancel(v);
				}
			}).build();
			// Without a URL the dialog is built but no download starts, and only a toast is shown.
			if (apkDownloadUrl != null){
				startDownload(apkDownloadUrl);
			} else {
				LogUtil.e(TAG, "onUpdateAndInstall failed :apkDownloadUrl is null!");
				Toast.makeText(this, R.string.zas_soft_update_netError, Toast.LENGTH_LONG).show();
			}
		} else {
			installApk();
		}
	}

	/**
	 * request all files access permission,Android 11
	 */
	@TargetApi(Build.VERSION_CODES.R)
	public void requestAllFilesAccess() {
		boolean created = ASlocalInfo.ensureWeShareDir();
		if (!created && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			Toast.makeText(this, R.string.must_allow_all_file_permission, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + getPackageName()));
			// Request code 2223 is matched in onActivityResult, where the directory is checked
			// again.
			startActivityForResult(intent, 2223);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		switch (requestCode) {
			case 2223:{
				// The result code is ignored. The directory check itself decides whether to go on
				// or to finish the activity.
				if (!ASlocalInfo.ensureWeShareDir()) {
					Toast.makeText(VersionUpdateActivity.this, R.string.create_weshare_dir_failed, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					downloadOrInstall();
				}
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The result has to be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		returnResult();
		super.onBackPressed();
	}

	public void onCancel(View view) {
		returnResult();
		finish();
	}

	public void onClickUpdateAndInstall(View view){
		// Below Android 11 the directory check is skipped and the tap goes straight to download or
		// install.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
			boolean created = ASlocalInfo.ensureWeShareDir();
			if (created){
				downloadOrInstall();
			} else {
				requestAllFilesAccess();
			}
		} else {
			downloadOrInstall();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zas_update_activity);
		TextView contentTextView1 = (TextView) findViewById(R.id.zas_version_update_content1),
				contentTextView2 = (TextView) findViewById(R.id.zas_version_update_content2),
				contentTextView3 = (TextView) findViewById(R.id.zas_version_update_content3),
				noticeContent3 = (TextView) findViewById(R.id.zas_version_update_noice3);

		updateButton = (Button) findViewById(R.id.zas_version_update_btn);
		configureToolbar(R.string.menu_item_check_update);
		messageBundle = getIntent().getBundleExtra("messageBundle");

		// Without a bundle the activity finishes with RESULT_OK before any field is read.
		if (messageBundle == null) {
			LogUtil.i(TAG, "messageBundle is err");
			setResult(RESULT_OK);
			finish();
			return;
		}

		apkDownloadUrl = messageBundle.getString("apkDownloadUrl");
		final String versionName = messageBundle.getString("versionName");
		// Bundle.getFloat returns 0 for a missing key, which displays as "0.0M".
		final float sizeFloat = messageBundle.getFloat("sizeFloat");
		final String summary = messageBundle.getString("summary");
		md5 = messageBundle.getString("md5");
		contentTextView1.setText(versionName);
		contentTextView2.setText(sizeFloat + "M");
		// The notice label and the summary text are made visible only when a summary is present.
		if (!TextUtils.isEmpty(summary)) {
			noticeContent3.setVisibility(View.VISIBLE);
			contentTextView3.setVisibility(View.VISIBLE);
			contentTextView3.setText(summary);
		}
		sizeFormat = new DecimalFormat("0.0");
	}

	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("messageBundle", messageBundle);
		// Result code 2 carries the original bundle under the same "messageBundle" key it arrived
		// with.
		setResult(2, intent);
	}

	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		super.onDestroy();
		// Once cleared, an onError that arrives later skips the dialog and button handling.
		downloading = false;
	}
}
