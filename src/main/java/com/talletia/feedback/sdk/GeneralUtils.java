/*
 * Static helpers for the feedback flow: copying an asset to a file, showing the confirm-install
 * dialog and checking whether a package is installed. The dialog's confirm button makes the copied
 * APK world-readable and hands it to the package installer. Its cancel button falls back to
 * FeedbackManager's web page.
 */
package com.talletia.feedback.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.braranor.util.ApplicationHelper;
import com.util.UriHelper;
import com.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GeneralUtils {
	public static boolean copyAssetToFile(Context context, String assetName,
			String filePath) {
		boolean result = true;

		try {
			File newFile = new File(filePath);

			// An existing file is kept and counts as success, so an older copy is never refreshed.
			if (newFile.exists()) {
				return result;
			}

			newFile.createNewFile();

			InputStream in = context.getAssets().open(assetName);
			try {
				FileOutputStream out = new FileOutputStream(newFile);
				try {
					int len = -1;
					byte[] buf = new byte[1024];

					// read returns -1 at end of stream; each pass writes only the len bytes
					// actually read.
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}

					out.flush();
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// The error is shown as both a toast and a dialog, and false is returned.
			Toast.makeText(context, e.getMessage(), 2000).show();
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setMessage(e.getMessage());
			dialog.show();
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	public static void showInstallDialog(final Context context,
			final String apkPath, final FeedbackManager fbm) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("安装提示");
		dialog.setMessage("反馈需要安装示例用户反馈客户端，确认安装吗？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {

					// Mode 644 lets other processes, such as the installer, read a file in the
					// private files dir; the call waits for chmod to finish.
					String command = "chmod 644 " + apkPath;
					Runtime runtime = Runtime.getRuntime();
					Process process = runtime.exec(command);
					try {
						process.waitFor();
					} catch (InterruptedException e) {
						// Restores the interrupt flag that waitFor cleared.
						Thread.currentThread().interrupt();
					} finally {
						process.destroy();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				Intent intent = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK is needed when context is not an Activity; the grant lets the installer
				// read the content URI.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(UriHelper.getFileUri(context, new File(apkPath)),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		});

		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean useBrowser = true;
				// Cancelling install still opens the feedback web page.
				fbm.openWebFeedback(useBrowser);
			}
		});

		dialog.show();
	}

	public static boolean isPackageInstalled(String packageName) {
		// Uses the global application context rather than a caller-supplied one.
		return Utils.isPackageInstalled(ApplicationHelper.getContext(), packageName);
	}

}
