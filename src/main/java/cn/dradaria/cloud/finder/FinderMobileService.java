/*
 * Runs the finder's remote commands. Push strings arrive through onHandleIntent on the worker
 * thread, and handlePushMessage parses each one. Depending on its code, a command triggers a
 * server fetch through getCommond, a cloud report plus wipe broadcast, or a dispatch through
 * sendHandlerMessage and applyLockState. The handler turns each dispatched command into float
 * window actions on its own thread, while applyLockState saves the lock flag and reports the
 * result to the cloud. Lock state is kept in the "finder" preferences so that a start without a
 * show style can redraw the lock window.
 */
package cn.dradaria.cloud.finder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.dradaria.cloud.common.NBHttpClient;
import cn.dradaria.cloud.common.RequestException;
import cn.dradaria.cloud.remote.finder.CommandInfo;
import cn.dradaria.cloud.remote.finder.FinderCommandOperator;
import cn.dradaria.cloud.remote.finder.FinderReportRequest;
import cn.dradaria.cloud.remote.finder.FinderReportResponse;
import cn.dradaria.cloud.remote.finder.GetCommandsRequest;
import cn.dradaria.cloud.remote.finder.GetCommandsResponse;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses finder commands on the FinderIntentService worker thread and posts all float-window work
 * to mainHandler, which runs on the thread that called onCreate.
 */
public class FinderMobileService extends FinderIntentService implements IFinderStatusCallBack {
	/**
	 * Stays null until onCreate runs initHandler, and every float window step is posted through
	 * it.
	 */
	private Handler mainHandler;
	
	/**
	 * Preference file name and keys, shared with other classes; keyShowStyle also names the intent
	 * extra that the push receiver sets.
	 */
	public static String prefsName = "finder";
	public static String keyLock = "lock";
	public static String keyLockInfo = "lock_info";
	public static String keyCommandId = "command_id";
	public static String keyShowStyle = "show_style";
	private static final String TAG = "nubiaCloudFinder";
	/**
	 * Last command id and type parsed by handlePushMessage; both stay -1 until the first push.
	 */
	private int commandId = -1;
	private int commandType = -1;
	/**
	 * Session fetched by the last reportToCloud call; set to null when fetching it throws.
	 */
	private String cloudToken = "";
	/**
	 * Command type codes matched in the switches below, alongside the literal codes 1, 5, 7 and 9.
	 */
	private static final int  START_READY_XML = 2;
	private static final int  REMOTE_LOCK_XML = 3;
	private static final int  SVR_SEND_MSG = 4;

	public FinderMobileService() {
		super("FinderMobileService");
	}

	/**
	 * Broadcasts the wipe request under two action names, each limited to receivers holding the
	 * REMOTE_MASTER_CLEAR permission; a failure on the first still lets the second go out.
	 */
	private void sendRemoteMasterClear() {
		Log.d(TAG, "remote_master_clear start");
		Intent i = new Intent("cn.dradaria.intent.action.REMOTE_MASTER_CLEAR");

		try {
			sendBroadcast(i,"android.settings.permission.REMOTE_MASTER_CLEAR");
		} catch(Exception e) {
			e.printStackTrace();
			Log.d(TAG, "remote_master_clear exception");
		}

		i = new Intent("android.intent.action.REMOTE_MASTER_CLEAR");

		try {
			sendBroadcast(i,"android.settings.permission.REMOTE_MASTER_CLEAR");
		} catch(Exception e) {
			e.printStackTrace();
			Log.d(TAG, "remote_master_clear exception");
		}
	}

	/**
	 * Only a lock writes the text and command id; an unlock clears just the flag, leaving old text
	 * that onHandleIntent never reads because it checks the flag first.
	 */
	private void saveLockState(boolean isLock, String lockInfo, int commandId){
		LogUtil.d_tag(TAG," isLock is " + isLock);
		SharedPreferencesCtrl preferenceCtrl = new SharedPreferencesCtrl(this, prefsName);
		preferenceCtrl.put(keyLock,isLock);
		if(isLock){
			preferenceCtrl.put(keyLockInfo,lockInfo);
			preferenceCtrl.put(keyCommandId,commandId);
		}
	}

	/**
	 * Fetches a fresh session first; without one, the report is dropped after logging the account
	 * manager's last error. The body is buildReportJson's object with a content object holding
	 * error code 0 nested inside.
	 */
	private void reportToCloud(FinderMobileInfo info) {
		try {
			cloudToken = FinderAccountManager.getInstance(this).getSession();
		} catch (RequestException e) {
			e.printStackTrace();
			cloudToken = null;
		}
		if (cloudToken == null) {
			LogUtil.d_tag(TAG,FinderAccountManager.getInstance(this).getLastError());
			return;
		}

		JSONObject jsobjReportJson = new JSONObject();
		JSONObject jsobjReportResultJson = buildReportJson(info);

		try {
			jsobjReportJson.put(FinderCommandOperator.errorCodeKey,
					0);
			jsobjReportResultJson.put(FinderCommandOperator.contentKey,
					jsobjReportJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		sendReportRequest(this, cloudToken, jsobjReportResultJson.toString(),
				info.code);
	}

	/**
	 * Fetches the pending command for the code that a type-9 push carried, then acts on it the way
	 * handlePushMessage does: type 7 reports and wipes, type 1 does nothing, and any other type
	 * goes to the handler and applyLockState. A missing session, a thrown request or a non-OK
	 * response ends the call silently.
	 */
	private void getCommond(String remoteType) {
		GetCommandsResponse getCommandsResponse = null;
		Context context = getApplicationContext();
		String session = null;

		try {
			session = FinderAccountManager.getInstance(context).getSession();
		} catch (RequestException e) {
			e.printStackTrace();
		}
		if (session == null) {
			LogUtil.d_tag(TAG,"");
			return;
		}
		String secretKey = FinderAccountManager.getInstance(context).getSecretKey();
		String iv = FinderAccountManager.getInstance(context).getIv();

		GetCommandsRequest request = GetCommandsRequest.create(
				getApplicationContext(), session, remoteType, secretKey,iv);

		try {
			getCommandsResponse = NBHttpClient.getInstance(context).execute(
					request);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (getCommandsResponse == null) {
			return;
		} else if (!getCommandsResponse.isOK()) {
			Log.d("nubiaCloud_finder", "isCode=" + getCommandsResponse.getCode()
					+ "message =" + getCommandsResponse.getMessage());
			return;
		}

		CommandInfo info = getCommandsResponse.getCommandInfo();

		if (info != null) {
			// Maps the server fields onto FinderMobileInfo's generic slots: level holds the id,
			// code the type, title the remote type, subtitle the password and detail the decoded
			// lock text.
			FinderMobileInfo finderMobileInfo = new FinderMobileInfo();
			finderMobileInfo.level = info.commandId;
			finderMobileInfo.code = info.commandType;
			finderMobileInfo.title = info.remoteType;
			finderMobileInfo.subtitle = info.password;
			finderMobileInfo.detail = CommandInfo.decodeBase64(info.lockInfo);
			if (LogUtil.DEBUG) {
				LogUtil.d_tag(TAG,"getCommond:info.mCommandId=" + finderMobileInfo.level
						+ " info.mCommandType= " + finderMobileInfo.code + " info.mRemoteType= "
						+ finderMobileInfo.title
						+ "info.mLockInfo=" + finderMobileInfo.detail);
			}
			// 7: remote wipe, 1: trace only
			if(finderMobileInfo.code == 7){
				reportToCloud(finderMobileInfo) ;
				sendRemoteMasterClear();
				return;
			}else if(finderMobileInfo.code != 1
					&& finderMobileInfo.code != 7){
				sendHandlerMessage(finderMobileInfo.code, finderMobileInfo);
				applyLockState(finderMobileInfo);
			}

		}
	}



	/**
	 * Fields that every report shares: command id, command type and an execute result of 1.
	 */
	private static JSONObject buildReportJson(final FinderMobileInfo info) {
		JSONObject jsobjReportResultJson = new JSONObject();
		try {
			jsobjReportResultJson.put(FinderCommandOperator.commandIdKey,
					info.level);
			jsobjReportResultJson.put(FinderCommandOperator.commandTypeKey,
					info.code);
			jsobjReportResultJson.put(FinderCommandOperator.executeResultKey,
					1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsobjReportResultJson;
	}

	/**
	 * Fills only the field each type needs: type 2 takes the lock text and type 4 the password.
	 * Types 1, 7 and 9 are kept out of the dispatch at the end, since 7 has already reported and
	 * wiped, 9 is handled inside getCommond, and 1 needs no action. Type 3, type 5 and any other
	 * type are dispatched.
	 */
	private void handlePushMessage(String pushMessage){
		String remoteType = "";
		FinderCommandOperator finderCommandOperator = new FinderCommandOperator(
				getApplicationContext(), pushMessage);

		remoteType = finderCommandOperator.getRemoteType();
		commandId = finderCommandOperator.getCommandId();
		commandType = finderCommandOperator.getCommandType();
		LogUtil.d_tag(TAG," remoteType is " + remoteType + " commandId is " + commandId + " commandType is " + commandType);
		FinderMobileInfo info = new FinderMobileInfo();
		info.level = finderCommandOperator.getCommandId();
		info.code = finderCommandOperator.getCommandType();
		info.title = finderCommandOperator.getRemoteType();
		Log.d(TAG," remoteType is " + remoteType + " commandId is " + commandId + " commandType is " + commandType);
		// Pushes for any other remote type are ignored; this assumes getRemoteType returns a
		// non-null string.
		if(remoteType.equals("finder")){
			switch(commandType){
				case START_READY_XML:
					info.detail = finderCommandOperator.getLockInfo();
					break;
				case SVR_SEND_MSG:
					info.subtitle = finderCommandOperator.getPassword();
					break;
				case 5:
					break;
				case 7:
					reportToCloud(info) ;
					sendRemoteMasterClear();
					break;

				case 9:
					String commandCode = finderCommandOperator.getCommandCode();
					getCommond(commandCode);
					break;
				default:
					LogUtil.d_tag(TAG,"commandType default");
			}

			if(commandType != 1 && commandType != 7
					&& commandType != 9){
				sendHandlerMessage(commandType, info);
				applyLockState(info);

			}
		}
	}

	/**
	 * The response is only logged; neither a thrown request nor a non-OK result is retried or
	 * passed back.
	 */
	private static void sendReportRequest(Context context, String cloudToken,
			String reportInfo, int commandId) {
		FinderReportRequest request = FinderReportRequest.create(context,
				cloudToken, reportInfo, commandId);
		LogUtil.d_tag(TAG," reportInfo is " + reportInfo);
		FinderReportResponse response = null;

		try {
			response = NBHttpClient.getInstance(context)
					.execute(request);

		} catch (RequestException e) {
			e.printStackTrace();
		}
		LogUtil.d_tag(TAG," response is " + response);
		if (response != null) {
			response.isOK();
		}

	}

	/**
	 * Saves and reports after the UI dispatch: type 2 saves the lock, type 3 clears it, and types
	 * 4 and 5 only report; any other type does neither.
	 */
	private void applyLockState(FinderMobileInfo finderMobileInfo){
		switch(finderMobileInfo.code){
			case START_READY_XML:
					saveLockState(true,finderMobileInfo.detail,finderMobileInfo.level);
					reportToCloud(finderMobileInfo) ;
					break;
			case REMOTE_LOCK_XML:
					saveLockState(false,finderMobileInfo.detail,finderMobileInfo.level);
					reportToCloud(finderMobileInfo) ;
					break;
			case SVR_SEND_MSG:
					reportToCloud(finderMobileInfo) ;
					break;
			case 5:
					reportToCloud(finderMobileInfo) ;
					break;
			default:
					break;
		}
	}

	/**
	 * mainHandler is created in onCreate, so this may only run after onCreate.
	 */
	private void sendHandlerMessage(int code, Object info) {
		Message message = mainHandler.obtainMessage();
		message.what = code;
		message.obj = info;
		mainHandler.sendMessage(message);
	}

	/**
	 * Removes the notification, then stops the service; reached through onFinish.
	 */
	private void finishService() {
		stopForeground(true);
		stopSelf();
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		// A show style of -1 means the intent carried no show style extra, and the receiver always
		// sends 0. That path goes foreground, then either redraws a saved lock or stops.
		if(intent != null){
			int showStyle = intent.getIntExtra(keyShowStyle,-1);
			if(LogUtil.DEBUG)
			{
				LogUtil.d_tag(TAG," show style is " + showStyle);
			}
			if(showStyle == -1){
				try{
					// Goes foreground under id 156 on a minimum-importance channel; any exception
					// is only logged, and the lock restore still runs.
					NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					NotificationChannel channel = new NotificationChannel("cn.dradaria.cloud", "finder",
							NotificationManager.IMPORTANCE_MIN);
					manager.createNotificationChannel(channel);
					Notification.Builder builder = new Notification.Builder(this, "cn.dradaria.cloud");
					builder.setAutoCancel(true);
					Notification notification = builder.build();
					startForeground(156,notification);
				}catch(Exception e){
					e.printStackTrace();
					Log.d(TAG,"exception:FinderMobileService startForeground");
				}
				SharedPreferencesCtrl preferenceCtrl = new SharedPreferencesCtrl(this, prefsName);
				boolean isLock = preferenceCtrl.getBoolean(keyLock,false);
				if(isLock) {
					// restore the lock screen saved before the service was restarted
					String content = preferenceCtrl.getString(keyLockInfo, "");
					int commandId = preferenceCtrl.getInt(keyCommandId, 0);
					FinderMobileInfo tempinfo = new FinderMobileInfo();
					tempinfo.detail = content;
					tempinfo.code = START_READY_XML;
					tempinfo.title = "finder";
					tempinfo.level = commandId;
					// The rebuilt info matches a type-2 push, so the handler shows the same lock
					// window with the stored text; applyLockState is skipped, so nothing is
					// reported again.
					sendHandlerMessage(tempinfo.code, tempinfo);
				}else{
					stopForeground(true);
					stopSelfAll();
				}
			}else{
				// Each non-null push string is handled in list order on this worker thread, and
				// the network calls inside block it.
				ArrayList<String> pushMessage = intent.getStringArrayListExtra("push_msg");
				if(pushMessage != null){
					int size = pushMessage.size();
					for(int i=0;i<size;i++){
						String mess = pushMessage.get(i);
						if(mess != null){
							handlePushMessage(mess);
						}
					}
				}
			}
		}
	}

	@Override
	public void onCreate(){
		super.onCreate();
		Log.d(TAG,"FinderMobileService onCreate");
		initHandler();
	}

	@Override
	public void onDestroy(){
		stopForeground(true);
		super.onDestroy();
	}


	/**
	 * The no-argument Handler binds to the current thread's looper, so this must run on a thread
	 * that has one, as onCreate does.
	 */
	private void initHandler() {
		this.mainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every sender puts a FinderMobileInfo in obj, so the cast holds.
				FinderMobileInfo finderMobileInfo = (FinderMobileInfo)msg.obj;
				LogUtil.d_tag(TAG," info.mCommandType is " + finderMobileInfo.code + " ");
				// Each case fetches the shared float window instance and registers this service so
				// that onFinish can stop it. Types 2 and 4 broadcast the lock flag as false, then
				// show the window in state 2 with the lock text or in state 1 with the password
				// message. Types 3 and 5 only switch the window's mode.
				switch (finderMobileInfo.code) {
					case REMOTE_LOCK_XML:
							FinderMobileFloatWindow finderMobileFloatWindow = FinderMobileFloatWindow.getInstance(getApplicationContext());
							finderMobileFloatWindow.setStatusCallBack(FinderMobileService.this);
							finderMobileFloatWindow.switchToUnlock();
							break;
					case START_READY_XML:
							LogUtil.d_tag(TAG, " info.mLockInfo " + finderMobileInfo.detail);
							MobileLockBroadCastUtil.sendLockBroadcast(getApplicationContext(),false);
							FinderMobileFloatWindow finderLockWindow = FinderMobileFloatWindow.getInstance(getApplicationContext());
							finderLockWindow.setStatusCallBack(FinderMobileService.this);
							finderLockWindow.setState(2);
							finderLockWindow.show();
							finderLockWindow.showUnlockMessage(finderMobileInfo.detail);
							break;
					case SVR_SEND_MSG:
							MobileLockBroadCastUtil.sendLockBroadcast(getApplicationContext(),false);
							FinderMobileFloatWindow floatWindow = FinderMobileFloatWindow.getInstance(getApplicationContext());
							floatWindow.setStatusCallBack(FinderMobileService.this);
							floatWindow.setState(1);
							floatWindow.show();
							floatWindow.showShakeMessage(finderMobileInfo.subtitle);
							break;
					case 5:
							FinderMobileFloatWindow floatWindow1 = FinderMobileFloatWindow.getInstance(getApplicationContext());
							floatWindow1.setStatusCallBack(FinderMobileService.this);
							floatWindow1.switchToShake();
							break;
					default:
							break;
				}
			}
		};
	}

	private void stopSelfAll() {
		stopSelf(-1);
	}

	/**
	 * This callback is registered with the float window in every handler case; it ends foreground
	 * mode and stops the service.
	 */
	@Override
	public void onFinish(){
		finishService();
	}
}
