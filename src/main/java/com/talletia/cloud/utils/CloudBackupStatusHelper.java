/*
 * Process-wide singleton that remembers which backup types were last chosen and the status of the
 * last backup run, storing both as JSON in preference entries. Status is cached in memory after
 * the first read, and updateLastBackupStatus writes only when the status value changes. The
 * getters turn the cached status and its error code into string resources for the UI, and the
 * auto-backup switch is checked first when choosing tip text.
 */
package com.talletia.cloud.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braranor.util.ApplicationHelper;
import com.talletia.cloud.autoBackup.AutoBackupUtils;
import com.talletia.cloud.backup.R;
import com.talletia.cloud.backup.ui.entity.CloudSelectType;

import java.util.ArrayList;

public class CloudBackupStatusHelper {
    /**
     * Created lazily by getInstance with the application context, so it does not hold an activity.
     */
    private static CloudBackupStatusHelper mInstance;
    private Context mContext;
    /**
     * Lazily filled from preferences by getLastStatusInfo; null means nothing has been read or
     * written yet in this process.
     */
    private StatusInfo lastStatusInfo = null;
    public static final String KEY_LAST_BACKUP_STATUS = "last_backup_status";

    public enum BACKUP_STATUS {
        IDEL, START_BACKUP, BACKUP_FAILED, BACKUP_SUCCESS
    }

    /**
     * Serialized to and from JSON by Gson through its fields, so renaming a field breaks reading
     * of status strings that are already stored.
     */
    private static class StatusInfo {

        private boolean isAutoBackup;

        private BACKUP_STATUS status;
        private int errCode;
        private long time;

        public StatusInfo(boolean auto, BACKUP_STATUS status, int errcode, long time) {
            this.isAutoBackup = auto;
            this.status = status;
            this.errCode = errcode;
            this.time = time;

        }


    }

    private CloudBackupStatusHelper(Context context) {
        mContext = context;
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized CloudBackupStatusHelper getInstance() {
        if (mInstance == null) {
            mInstance = new CloudBackupStatusHelper(ApplicationHelper.getContext());
        }
        return mInstance;
    }

    /**
     * String.valueOf turns a null subType into "null", so it matches only a literal "null" entry
     * instead of throwing.
     */
    public  boolean isSubTypeSelected(CloudSelectType cst,String subType){
        if(null != cst && null != cst.getSubTypes()){
            for(String tempstr : cst.getSubTypes()){
                if(String.valueOf(subType).equals(tempstr)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when nothing is saved or the saved list is empty, so callers can treat both
     * cases as no previous selection.
     */
    private ArrayList<CloudSelectType> getLastBackupTypes(){
        String LastBackupTypesString=PreferenceUtils.getStringPreference(mContext, "last_cloud_backup_type","");
        ArrayList<CloudSelectType> lastTypeList = new Gson().fromJson(LastBackupTypesString, new TypeToken<ArrayList<CloudSelectType>>() {
        }.getType());
        if (lastTypeList==null || lastTypeList.size()<=0){
            return null;
        }
        return  lastTypeList;
    }

    /**
     * With no previous selection, every type counts as selected; otherwise only a matching primary
     * type counts.
     */
    public boolean isLastBackupTypesSelected(String type){
        ArrayList<CloudSelectType> lastTypeList = getLastBackupTypes();
        if (lastTypeList==null || lastTypeList.size()<=0){
            return true;
        }
        for(CloudSelectType temp : lastTypeList){
            if(null != temp && null != temp.getPrimaryType() && temp.getPrimaryType().equals(type)){
                return true;
            }
        }
        return false;
    }

    /**
     * Same default as the one-argument form; otherwise both the primary type and one of its
     * subtypes must match.
     */
    public boolean isLastBackupTypesSelected(String type,String subtype){
        ArrayList<CloudSelectType> lastTypeList = getLastBackupTypes();
        if (lastTypeList==null || lastTypeList.size()<0){
            return true;
        }
        for(CloudSelectType temp : lastTypeList){
            if(null != temp.getPrimaryType() && temp.getPrimaryType().equals(type)){
                if(null != temp.getSubTypes()){
                    for(String tempstr : temp.getSubTypes()){
                        if(String.valueOf(subtype).equals(tempstr)){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public  void saveLastBackupTypes(ArrayList<CloudSelectType> selectedTypes){
        if(null != selectedTypes && selectedTypes.size()>=0){
            PreferenceUtils.setStringPreference(mContext, "last_cloud_backup_type", new Gson().toJson(selectedTypes));
        }
    }

    public synchronized void updateLastBackupStatus(boolean isAuto, BACKUP_STATUS status) {
        updateLastBackupStatus(isAuto, status, 0);
    }

    /**
     * Writes only when the status differs from the in-memory one. For example, BACKUP_FAILED with
     * 3002 followed by BACKUP_FAILED with 2001 keeps 3002 and the first timestamp. A null status
     * is ignored, and the comparison uses only what is already in memory, not preferences.
     */
    public void updateLastBackupStatus(boolean isAuto, BACKUP_STATUS status, int errcode) {
        if (status != null && (lastStatusInfo == null || lastStatusInfo.status != status)) {
            lastStatusInfo = new StatusInfo(isAuto, status, errcode, System.currentTimeMillis());
            PreferenceUtils.setStringPreference(mContext, KEY_LAST_BACKUP_STATUS, new Gson().toJson(lastStatusInfo));
        }
    }

    public boolean isLastBackupFailedForStorageNotEnough() {

        // Goes through getLastStatusInfo so that a status saved in an earlier process is loaded
        // before checking code 3002.
        if (BACKUP_STATUS.BACKUP_FAILED.equals(getLastStatusInfo().status) && getLastStatusInfo().errCode == 3002) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Loads once from preferences. If nothing readable is stored, it falls back to an IDEL status
     * stamped with the current time, which is cached in memory but not saved.
     */
    public StatusInfo getLastStatusInfo() {
        if (lastStatusInfo == null) {
            String status = PreferenceUtils.getStringPreference(mContext, KEY_LAST_BACKUP_STATUS, null);
            if (!TextUtils.isEmpty(status)) {
                lastStatusInfo = new Gson().fromJson(status, StatusInfo.class);
            }
            if (lastStatusInfo == null) {//创建默认值
                lastStatusInfo = new StatusInfo(false, BACKUP_STATUS.IDEL, 0, System.currentTimeMillis());
            }
        }
        return lastStatusInfo;
    }

    /**
     * A run counts as finished only when the status is IDEL or BACKUP_SUCCESS; START_BACKUP and
     * BACKUP_FAILED both count as unfinished.
     */
    public synchronized boolean isLastBackupFinished() {

        return !BACKUP_STATUS.START_BACKUP.equals(getLastStatusInfo().status) && !BACKUP_STATUS.BACKUP_FAILED.equals(getLastStatusInfo().status);
    }

    /**
     * Picks a message by error code: 3002, 3001, the group 2001 to 2003, and 3003 each have their
     * own string. Every other code, including the default 0, gets the unknown-reason text.
     */
    public String getErrorText() {
        String des = null;
        if (getLastStatusInfo().errCode == 3002) {
            des = mContext.getString(R.string.cloud_space_not_enough);
        } else if (getLastStatusInfo().errCode == 3001) {
            des = mContext.getString(R.string.backup_paused_by_account_expired);
        }else if (getLastStatusInfo().errCode == 2001||
                getLastStatusInfo().errCode == 2002 ||
                getLastStatusInfo().errCode == 2003
        ) {
            des = mContext.getString(R.string.backup_paused_by_network);
        } else if (getLastStatusInfo().errCode == 3003 ){
            des = mContext.getString(R.string.cp_new_ST_CANCELED);
        }
        if (des == null) {
            des = mContext.getString(R.string.backup_paused_by_unknown);
        }
        return des;
    }

    /**
     * Priority order: the auto-backup switch being off wins, then an unfinished last run (with
     * code 3002 given its own text), and otherwise the general info text.
     */
    public String getCurrentStatusTips(){
        String tipsText=null;
        if(!AutoBackupUtils.isAutoCloudBackupSwitchOn(mContext)){
            tipsText= mContext.getString(R.string.auto_backup_off);
        }else if(!isLastBackupFinished()) {
            if (getLastStatusInfo().errCode == 3002) {
                tipsText = mContext.getString(R.string.cloud_space_not_enough);
            }else {
                tipsText = mContext.getString(R.string.cloud_backup_fail);
            }

        }
        if(tipsText==null){
            tipsText = mContext.getString(R.string.cloud_backup_info);

        }
        return tipsText;
    }


}
