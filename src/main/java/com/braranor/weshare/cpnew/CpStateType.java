/*
 * Integer codes for item and session states and their display strings. The codes are ordered by
 * phase: export 101–120, send 200–220, receive 301–330, restore 400–420, finish 1000 and cancel
 * 2000. CpParentItem and CpTopItem test these ranges with < and >, so any new code has to fit this
 * ordering.
 */
package com.braranor.weshare.cpnew;

import com.braranor.base.R;
import com.braranor.httpd.common.utils.WifiMangerUtil;
import com.braranor.util.ApplicationHelper;

import java.util.HashMap;

public class CpStateType {
	public static final int ST_INIT = 10;
	public static final int ST_FILE_EXPORTING = 101;
	public static final int ST_FILE_EXPORT_END = 110;
	public static final int ST_BACKUP_FAIL = 120;
	/**
	 * ST_FILE_SENDING and ST_SENDING share 200, as do the two RECVING codes at 301 and the two
	 * RECV_END codes at 320; maps and comparisons see each pair as one state.
	 */
	public static final int ST_FILE_SENDING = 200;
	public static final int ST_SENDING = 200;	
	public static final int ST_SENT = 210;	
	public static final int ST_FILE_SEND_END = 220;
	public static final int ST_FILE_RECVING = 301;
	public static final int ST_RECVING = 301;
	public static final int ST_FILE_RETRY = 310;
	public static final int ST_RECV_END = 320;
	public static final int ST_FILE_RECV_END = 320;
	public static final int ST_RECVED = 330;
	public static final int ST_RESTRORING = 400;
	public static final int ST_RESTRORE_END = 410;
	public static final int ST_RESTRORE_READY = 420;
	/**
	 * ST_NOT_RESTORE, ST_APP_NOT_EXIST and ST_NOT_SUPPORT_FUNCTION fall inside 400–420, so range
	 * checks treat them as restore states.
	 */
	public static final int ST_NOT_RESTORE = 401;
	public static final int ST_FINISH = 1000;
	public static final int ST_CANCELED = 2000;
	public static final int ST_NOT_SUPPORT_FUNCTION = 403;
	public static final int ST_APP_NOT_EXIST = 402;


	/**
	 * Filled once when the class loads; because the keys are ints, each aliased pair of codes has
	 * a single entry.
	 */
	private  static HashMap<Integer,Integer> stateResIds=new HashMap<>();
	static{
		stateResIds.put(ST_INIT,R.string.zas_send_state1);
		stateResIds.put(ST_FILE_EXPORTING,R.string.zas_rar_run);
		stateResIds.put(ST_FILE_EXPORT_END, R.string.cp_new_ST_BACKUP_END);
		stateResIds.put(ST_BACKUP_FAIL, R.string.BackResFail);

		stateResIds.put(ST_FILE_SENDING,R.string.zas_dm_history_sending);
		stateResIds.put(ST_SENT,R.string.cp_new_ST_SENT);
		stateResIds.put(ST_FILE_SEND_END,R.string.cp_new_ST_SEND_FAIL);


		stateResIds.put(ST_FILE_RECVING,R.string.zas_dm_history_receiving);
		stateResIds.put(ST_FILE_RETRY,R.string.cp_new_ST_RETRY);
		stateResIds.put(ST_FILE_RECV_END,R.string.pc_conn_receive_fail);
		stateResIds.put(ST_RECVED,R.string.cp_new_ST_RECVED);

		stateResIds.put(ST_RESTRORING,R.string.zas_import_run);
		stateResIds.put(ST_RESTRORE_END,R.string.cp_new_ST_RESTRORE_END);
		// READY shows the same text as RESTRORE_END.
		stateResIds.put(ST_RESTRORE_READY,R.string.cp_new_ST_RESTRORE_END);
		stateResIds.put(ST_NOT_RESTORE,R.string.cp_new_ST_NOT_RESTORE);

		stateResIds.put(ST_FINISH, R.string.cp_new_ST_FINISH);
		stateResIds.put(ST_CANCELED, R.string.cp_new_ST_CANCELED);
		stateResIds.put(ST_APP_NOT_EXIST, R.string.cp_new_ST_APP_NOT_EXIST);
		stateResIds.put(ST_NOT_SUPPORT_FUNCTION, R.string.cp_new_ST_NOT_SUPPORT_FUNCTION);
	}

	/**
	 * Looks up the string resource for a state and resolves it through the application context.
	 * The two "ended" states are first checked against the network.
	 */
	public static String getStateText(int state){
		Integer resId=stateResIds.get(state);
		if(state==ST_FILE_SEND_END|| state==ST_RECV_END){
			// When offline, a send that has ended shows the sending text instead of its end text;
			// for ST_RECV_END the key looked up stays the same.
			if(!WifiMangerUtil.isNetworkConnected(ApplicationHelper.getContext())){
				resId=state==ST_FILE_SEND_END?stateResIds.get(ST_SENDING):stateResIds.get(ST_RECV_END);
			}
		}
		// Codes with no entry fall back to the INIT text.
		if(resId==null){
			resId=R.string.zas_send_state1;
		}
		return  ApplicationHelper.getContext().getString(resId);

	}
	/**
	 * Same lookup and fallback as getStateText, without the network check, returning the resource
	 * id.
	 */
	public static int getStateResId(int state){
		Integer resId=stateResIds.get(state);

		if(resId==null){
			resId=R.string.zas_send_state1;
		}
		return resId;
	}
}
