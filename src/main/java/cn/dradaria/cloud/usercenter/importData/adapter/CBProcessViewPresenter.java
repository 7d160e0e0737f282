/*
 * Declares the state fields and their starting values for a process view, plus a nested holder
 * whose one field is a string resource id. The class has no methods, so the fields are only read
 * or changed by code that reaches the non-private ones: procStatus and progress.
 */
package cn.dradaria.cloud.usercenter.importData.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import cn.dradaria.cloud.usercenter.R;

import com.braranor.backup.cloudbackup.CBProcStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CBProcessViewPresenter {
	private List<Map<String, Object>> dataList = null;
	private int stage = 1;
	private DataProcessListAdapter adapter = null;
	private ProcViews views = null;
	private long startTime = 0;
	private ProgressDialog progressDialog = null;
	private String path = null;
	private boolean finished = false;
	private Class<? extends Activity> targetClass = null;
	private int successCount = 0;
	/**
	 * currentIndex starts at -1 rather than 0, so no position is selected until one is assigned;
	 * every count below starts at zero.
	 */
	private int currentIndex = -1;
	private int failCount = 0;
	private int totalCount = 0;
	private int installCount = 0;
	private boolean paused = false;
	CBProcStatus procStatus = new CBProcStatus();
	private int processedCount = 0;
	private List<Integer> pendingIds = new ArrayList<>();
	public int progress = 0;
	private boolean canceled = false;
	private boolean dialogShown = false;
	private long lastTickTime = 0;
	private Context context = null;
	private Activity activity = null;

	public static class ProcViews {
		/**
		 * Holds a string resource id, not the text itself; it must be resolved through a Context
		 * before it can be shown.
		 */
		public int backgroundButtonText = R.string.Background_button;
	}
}
