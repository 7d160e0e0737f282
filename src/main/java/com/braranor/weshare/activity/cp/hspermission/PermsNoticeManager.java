/*
 * Binds to a permission-notice settings service in another package and reads or writes its enabled
 * flag through the AIDL interface. The constructor starts the bind, but the proxy only arrives
 * later in the connection callback, so callers should check isConnected before using the getter or
 * setter. Both accessors catch every exception: before connection the getter returns false and the
 * setter does nothing. unbindService releases the binding.
 */
package com.braranor.weshare.activity.cp.hspermission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.braranor.log.ASlog;
import com.talletia.heartyservice.permission.ISettingAboutPermsService;

public class PermsNoticeManager {
	
	private ISettingAboutPermsService service = null;
	private Context context ;
	private boolean logEnabled = false;
	
	public PermsNoticeManager(Context context){
		this.context = context;
		// bindService completes asynchronously, so this assignment normally stores null, and the
		// field is filled in later by onServiceConnected.
		service = ensureService();
	}
	
	/**
	 * bindService
	 */
	private ISettingAboutPermsService ensureService() {
		if (service == null) {
			Intent serViceInte = new Intent();
			serViceInte.setAction("com.talletia.heartyservice.intent.action.PermsNoticeConfig");
			serViceInte.setPackage("com.talletia.heartyservice");   
			context.bindService(serViceInte, connection,
					Context.BIND_AUTO_CREATE);
			if(logEnabled){
				ASlog.debug("PermsNotice", "xyz  getShowPermNoticeService");
			}
		}
		return service;
	}
	
	public void unbindService(){
		try {
			context.unbindService(connection);
			if(logEnabled){
				ASlog.debug("PermsNotice", "xyz  unbindService(mConn)");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean getShowPermNotice() {
		boolean perm = false;
		try {
			perm = service.isPermsEnabled();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return perm;
	}

	public void setShowPermNotice(boolean value) {
		try {
			service.setPermsEnabled(value);
			if(logEnabled){
				ASlog.debug("PermsNotice", "xyz  setShowPermNotice ="+value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isConnected() {
		return service != null;
	}
	
	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder boundService) {
			// A repeated connection callback keeps the existing proxy rather than replacing it.
			if (service != null)
				return;
			service = ISettingAboutPermsService.Stub.asInterface(boundService);
			if(logEnabled){
				if (null != service) {
					ASlog.debug("PermsNotice","xyz  ServiceConnection null!=mService");
				} else {
					ASlog.debug("PermsNotice","xyz  ServiceConnection null==mService");
				}
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			// Clearing the proxy makes isConnected report false until the system reconnects.
			service = null;
		}
	};

}
