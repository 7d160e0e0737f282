/*
 * Opens a user-feedback page for the host activity and first tries to fetch account details from a
 * bound authenticator service. The constructor starts the bind. feedback() waits in 200 ms retries
 * on the main looper while the service is bound but not yet connected, then launches. In web mode
 * it opens a browser on a URL that carries Base64 client info. Otherwise it opens the installed
 * feedback app, or saves the data and offers to install the bundled client APK, or falls back to
 * the web page. Each launch ends by unbinding, so the next call binds again.
 */
package com.talletia.feedback.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.widget.Toast;

import cn.dradaria.cloud.common.dev.CloudConfigCtrl;

import com.talletia.feedback.exception.sdk.GlobalInfo;
import com.talletia.feedback.exception.sdk.db.ExceptDao;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zx.AuthComp.IMyService;

public class FeedbackManager {
	/**
	 * Default endpoint, used only when no override URL is passed, after going through
	 * CloudConfigCtrl.pointAt.
	 */
	private final String baseUrl = "https://feedback.example/feedback/";

	/**
	 * Held weakly so this manager does not keep the activity alive; every method reaches the
	 * activity through get().
	 */
	private WeakReference<Activity> activityRef = null;
	private IMyService accountService = null;
	private ServiceConnection serviceConnection = null;
	/**
	 * Set only in onServiceConnected; together with accountBound it tells feedback() whether to
	 * launch now or wait.
	 */
	private boolean accountConnected = false;
	/**
	 * True once bindService accepted the bind, which is before the binder actually arrives.
	 */
	private boolean accountBound = false;

	private String feedbackUrl = null;

	private int counter = 0;
	/**
	 * handler and delayedTask together hold the retry posted by scheduleFeedback, and
	 * cancelPendingLaunch clears both.
	 */
	private Handler handler = null;
	private Runnable delayedTask = null;

	/**
	 * Optional string merged into the client info by putExtraData.
	 */
	private String extraData = null;

	// A flag to indicate whether the SDK is running in the web-only mode or not.
	// In web-only mode, only the browser will be used to host the user feedback
	// web page.
	// Otherwise, the user feedback web page is rendered by the customized
	// Feedback Client installed onto the phone.
	private boolean webMode = true;

	/**
	 * Constructor.
	 * 
	 * @param activity
	 *            The currently displayed foreground activity.
	 */
	public FeedbackManager(Activity activity) {
		this(activity, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param activity
	 *            The currently displayed foreground activity.
	 * @param feedbackUrl
	 *            A url which overrides the default feedback url.
	 */
	public FeedbackManager(Activity activity, String feedbackUrl) {
		activityRef = new WeakReference<Activity>(activity);
		if (feedbackUrl == null)
			this.feedbackUrl = CloudConfigCtrl.pointAt(baseUrl);
		else
			this.feedbackUrl = feedbackUrl;

		// On a new instance accountBound is still false, so binding always starts here and the
		// account info can arrive before feedback() is called.
		if (accountBound == false) {
			bindAccountService();
		}
	}

	private void putExtraData(JSONObject json) {
		try {
			// If extraData parses as a JSON object, each key is copied to the top level, so
			// {"a":1} adds "a":1; any parse failure skips the copy.
			JSONObject extraJson = new JSONObject(extraData);
			Iterator<String> it = extraJson.keys();
			while (it.hasNext()) {
				String key = it.next();
				json.put(key, extraJson.get(key));
			}
		} catch (Exception e) {
			// not a JSON object; the raw string is stored below
		} finally {
			try {
				// Runs in every case, so the raw string is also kept under "extraData", next to
				// any copied keys.
				json.put("extraData", extraData);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

	}

	/**
	 * The SDK uses this method to bind the client information service provided
	 * by the Authenticator component. See createServiceConnection for the
	 * interface which receives the response coming from the Authenticator.
	 */
	private void bindAccountService() {
		// The connection object must exist before bindService is called; a new one replaces any
		// earlier reference.
		createServiceConnection();
		Intent intent = new Intent("org.zx.AuthComp.IMyService");
		intent.setPackage("org.zx.AuthComp");
		// return a true or false
		accountBound = activityRef.get().bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);
		LogHelper.info("bindAccountService success? " + accountBound);

	}

	/**
	 * This method releases the resources occupied by the system due to the
	 * binding of the client information service provided by the Authenticator.
	 */
	private void unbindAccountService() {
		// After a first unbind serviceConnection is null, so repeated calls return here.
		if (serviceConnection == null) {
			return;
		}

		LogHelper.info("unBindAccountService");
		try {
			// unbindService throws IllegalArgumentException for a connection that is not
			// registered; it is logged and the state is reset anyway.
			activityRef.get().unbindService(serviceConnection);
		} catch (Exception e) {
			LogHelper.info("unBindAccountService exception:" + e);
		}
		serviceConnection = null;
		accountService = null;

		// Clearing both flags makes the next feedback() call bind again.
		accountConnected = false;
		accountBound = false;

	}

	private void createServiceConnection() {
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				LogHelper.info("account onServiceConnected ");
				accountService = IMyService.Stub.asInterface(service);
				// Runs before accountConnected becomes true, so when feedback() sees the
				// connection, ClientInfoReader already holds the account.
				applyAccountInfo();
				accountConnected = true;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				LogHelper.info("account onServiceDisconnected ");
				// accountBound stays true, so feedback() keeps deferring until the service
				// reconnects.
				accountService = null;
				accountConnected = false;
			}

		};
	}

	private void applyAccountInfo() {
		try {
			// The service's getVersion result is parsed as a JSON account record; null stores an
			// empty account.
			String accountInfo = accountService.getVersion();
			if (accountInfo == null) {
				ClientInfoReader.setAccount("");
				return;
			}

			try {
				JSONObject json = new JSONObject(accountInfo);
				String mobile = null;
				if (json.has("mobile")) {
					mobile = json.getString("mobile");
				}
				String email = null;
				if (json.has("email")) {
					email = json.getString("email");
				}
				String uid = null;
				if (json.has("uid"))
					uid = json.getString("uid");

				// The mobile number is preferred; email is stored only when there is no "mobile"
				// key, and with neither the account becomes null.
				if (mobile == null) {
					mobile = email;
				}
				ClientInfoReader.setAccount(mobile);
				ClientInfoReader.setUid(uid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the feedback web page.
	 */
	public void submitFeedback() {
		// Always asks for a browser first.
		feedback(true);
	}

	public void feedback(boolean useBrowser) {
		if (accountBound == false) {
			bindAccountService();
		}

		// Bound but not yet connected: defer rather than launch without account info; this repeats
		// every 200 ms until the callback arrives.
		if (accountBound && !accountConnected) {
			LogHelper
					.info("feedback() account service isn't connected! 2");

			scheduleFeedback(useBrowser);
			return;
		}

		// Drops any queued retry so the page is not opened twice.
		cancelPendingLaunch();
		if (webMode) {
			openWebFeedback(useBrowser);
		} else {
			// Without web mode the order is installed app, then bundled APK install, then the web
			// page.
			boolean appInstalled = GeneralUtils
					.isPackageInstalled("com.talletia.feedback");
			if (appInstalled) {
				launchFeedbackApp();
			} else {
				boolean hasClientApk = hasBundledClient();
				if (hasClientApk) {
					// Stores the launch data, flagged "afterinstall", before the install prompt
					// appears.
					saveInstallInfo();
					File filesDir = activityRef.get().getFilesDir();
					// Copied into the app's internal files dir; an existing file there is reused
					// as is.
					String file = filesDir.getAbsolutePath()
							+ "/FeedbackClient.apk";
					GeneralUtils.copyAssetToFile(activityRef.get(),
							"FeedbackClient.apk", file);
					GeneralUtils.showInstallDialog(activityRef.get(), file,
							this);
				} else {
					openWebFeedback(useBrowser);
				}
			}
		}

		// The account data is already copied into ClientInfoReader, so the binding is released
		// after each launch attempt.
		unbindAccountService();

	}

	private void scheduleFeedback(final boolean useBrowser) {
		cancelPendingLaunch();

		// The main looper runs the retry on the UI thread, the same thread as the service
		// callbacks.
		handler = new Handler(Looper.getMainLooper());
		delayedTask = new Runnable() {
			@Override
			public void run() {

				feedback(useBrowser);
			}
		};
		handler.postDelayed(delayedTask, 200);
	}

	private void cancelPendingLaunch() {
		if (handler != null) {
			handler.removeCallbacks(delayedTask);
			handler = null;
			delayedTask = null;
		}
	}

	private boolean hasBundledClient() {
		boolean result = false;
		InputStream in = null;
		try {
			in = activityRef.get().getAssets().open("FeedbackClient.apk");
			if (in != null) {
				result = true;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private void saveInstallInfo() {
		ExStorageManager esm = new ExStorageManager();
		// The keys match the extras that launchFeedbackApp puts on its intent.
		esm.putConfig("clientinfo", buildClientInfo());
		esm.putConfig("appname", getAppName());
		esm.putConfig("appid", readAppUid());
		esm.putConfig("afterinstall", "yes");

		// collectErrorLogs deletes what it returns, so the logs are moved here rather than copied.
		ArrayList<CharSequence> errorLogs = collectErrorLogs();
		if (errorLogs != null)
			esm.putConfig("errorlog", toJsonArray(errorLogs));
	}

	/**
	 * Returns an empty list, never null, when strLogs is not a JSON array.
	 */
	private ArrayList<CharSequence> parseErrorLogs(String strLogs) {
		ArrayList<CharSequence> result = new ArrayList<CharSequence>();
		JSONArray jarray;
		try {
			jarray = new JSONArray(strLogs);
			for (int i = 0; i < jarray.length(); ++i) {
				String log = jarray.getString(i);
				result.add(log);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	private void showFailureToast() {
		String msgFormat = null;
		String language = Locale.getDefault().getLanguage();
		// The Chinese message is used only for a "zh" default locale; every other language gets
		// English.
		if ("zh".equals(language)) {
			msgFormat = "对不起，意见反馈失败，请安装或启用浏览器后重试。";
		} else {
			msgFormat = "Sorry,feedback failed,please installed or enabled browser app and try again!";
		}

		Toast.makeText(activityRef.get(), msgFormat, Toast.LENGTH_LONG).show();
	}

	private String toJsonArray(ArrayList<CharSequence> errorLogs) {
		String result = null;
		// Null in, null out; each log becomes one string element of the array.
		if (errorLogs != null) {
			JSONArray jarray = new JSONArray();
			for (CharSequence log : errorLogs) {
				jarray.put(log);
			}

			result = jarray.toString();
		}
		return result;
	}

	private String readAppUid() {
		Context context = activityRef.get();
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Reads the "appuid" meta-data entry; without a meta-data bundle the lookup throws,
			// which is caught and gives null.
			return appInfo.metaData.getString("appuid");
		} catch (Exception e) {
			LogHelper.info("read appuid failed! exception:" + e);
		}
		return null;
	}

	private String getAppName() {
		PackageManager pm = null;
		ApplicationInfo applicationInfo = null;

		try {
			pm = activityRef.get().getApplicationContext().getPackageManager();
			applicationInfo = pm.getApplicationInfo(activityRef.get()
					.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Uses the application label from the manifest.
		String applicationName = (String) pm
				.getApplicationLabel(applicationInfo);

		return applicationName;
	}

	private ArrayList<CharSequence> collectErrorLogs() {
		GlobalInfo.context = activityRef.get();
		ArrayList<CharSequence> result = null;
		ExceptDao dao = new ExceptDao();
		ArrayList<Integer> ids = dao.getExceptionCount();
		// Database records take priority, and each is deleted after being read so it is sent only
		// once; null is returned when neither source has logs.
		if (ids.size() != 0) {
			result = new ArrayList<CharSequence>();
			for (Integer id : ids) {
				String log = dao.getJsonString(id);
				result.add(log);
				dao.deleteRecord(id);
			}
		}

		// otherwise read the error logs kept by ExStorageManager, if any
		else {
			// The fallback is the "errorlog" string saved earlier by saveInstallInfo.
			ExStorageManager esm = new ExStorageManager();
			String strLogs = (String) esm.getConfig("errorlog");
			if (strLogs != null) {
				result = parseErrorLogs(strLogs);
				// clearAll wipes every stored key, not just "errorlog".
				esm.clearAll();
			}
		}

		return result;
	}

	public String buildClientInfo() {
		/*********** get clientInfo *******************/
		String clientinfo = null;
		try {
			ClientInfoReader reader = new ClientInfoReader(activityRef.get());
			String str = reader.toJson();
			JSONObject json = new JSONObject(str);
			// Adds the SDK version and the extra data to the reader's JSON before encoding.
			json.put("sdkVer", "4.0.0");

			putExtraData(json);

			str = json.toString();
			LogHelper.info("before encrypt str = " + str);

			byte[] strByte = str.getBytes();
			// URL_SAFE uses '-' and '_' instead of '+' and '/', and NO_WRAP drops line breaks, so
			// the text can go straight into a query string.
			strByte = Base64.encode(strByte, Base64.URL_SAFE | Base64.NO_WRAP);
			clientinfo = new String(strByte);

		} catch (Exception e) {
			LogHelper.info("clientinfo==null exception:" + e);
			// Any failure, JSON or encoding, returns null.
			clientinfo = null;
		}
		return clientinfo;
	}

	protected void launchFeedbackApp() {
		// Explicit component, so only the feedback client app's tab activity can receive the
		// launch.
		ComponentName componentName = new ComponentName("com.talletia.feedback",
				"com.talletia.feedback.MainTabActivity");
		Intent intent = new Intent();
		intent.putExtra("clientinfo", buildClientInfo());
		intent.putExtra("appname", getAppName());
		intent.putExtra("appid", readAppUid());
		intent.setComponent(componentName);

		ArrayList<CharSequence> errorLogs = collectErrorLogs();

		// The "errorlog" extra is added only when logs were found.
		if (errorLogs != null)
			intent.putCharSequenceArrayListExtra("errorlog", errorLogs);

		activityRef.get().startActivity(intent);
	}

	protected void openWebFeedback(boolean useBrowser) {
		// The client info is appended without escaping; it relies on the URL-safe Base64 alphabet.
		String fullUrl = this.feedbackUrl + "?clientdata=" + buildClientInfo();
		LogHelper.info("fullUrl:" + fullUrl);

		Uri uri = Uri.parse(fullUrl);

		// With useBrowser the stock browser package is tried first and any ACTION_VIEW handler
		// second; otherwise only the latter. The toast appears only when both fail.
		if (useBrowser) {
			try {
				openInBrowser(uri);
			} catch (Exception e) {
				try {
					openWithAnyBrowser(uri);
				} catch (Exception e1) {
					LogHelper.error(
							"start any browser to view the web page failed.",
							e1);
					showFailureToast();
				}
			}
		} else {
			try {
				openWithAnyBrowser(uri);
			} catch (Exception e1) {
				LogHelper.error(
						"start any browser to view the web page failed.", e1);
				showFailureToast();
			}
		}

	}

	private void openInBrowser(Uri uri) throws Exception {
		Intent it = new Intent();
		// setPackage limits the match to that package; if it is absent, startActivity throws and
		// the caller falls back.
		it.setPackage("com.android.browser");
		it.setAction(Intent.ACTION_VIEW);
		it.setData(uri);
		activityRef.get().startActivity(it);
	}

	private void openWithAnyBrowser(Uri uri) throws Exception {
		Intent it = new Intent();
		it.setAction(Intent.ACTION_VIEW);
		it.setData(uri);
		activityRef.get().startActivity(it);
	}
}
