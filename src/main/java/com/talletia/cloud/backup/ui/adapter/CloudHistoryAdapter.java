/*
 * Lists cloud backup history records, sorted by their natural order when the adapter is built.
 * Each row shows the device info, marked uncompleted when the record is not complete, plus backup
 * time and used storage; a current-device label shows when the record's device id equals
 * currentDeviceId. The details button opens CloudBackupHistoryDetailsActivity with the device id,
 * formatted time, account id and token as extras.
 */
package com.talletia.cloud.backup.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braranor.backup.ui.data.RollTextView;
import com.braranor.httpd.utils.FileSizeUtil;
import com.braranor.log.ASlog;
import com.talletia.cloud.backup.R;
import com.talletia.cloud.backup.ui.activity.CloudBackupHistoryDetailsActivity;
import com.talletia.cloud.backup.ui.entity.CloudBackupHistoryList;
import com.talletia.cloud.utils.CloudBackupUtils;

import java.util.ArrayList;
import java.util.Collections;

public class CloudHistoryAdapter extends RecyclerView.Adapter<CloudHistoryAdapter.ViewHolder> {
	
	
	private String currentDeviceId = null ;
	/**
	 * Account id and token are held only to be passed on to the details screen.
	 */
	private String token ;
	private String zteAccountId = null;

	private Context context;
	private ArrayList<CloudBackupHistoryList> historyList = new ArrayList<CloudBackupHistoryList>();

	public CloudHistoryAdapter(Context context, ArrayList<CloudBackupHistoryList> list, String currentDeviceId,
							   String zteAccountId, String token) {
		this.context = context;
		// Held by reference, so the sort below reorders the caller's list in place.
		this.historyList = list;
		this.currentDeviceId = currentDeviceId;
		this.zteAccountId = zteAccountId;
		this.token = token;
		sortHistoryList();
	}

	/**
	 * Sorts the history list by its natural order.
	 */
	private void sortHistoryList() {
		// A null list is allowed; sorting is skipped and getItemCount returns 0.
		if(this.historyList != null) {
			// Elements must be Comparable; the order is whatever CloudBackupHistoryList's
			// compareTo defines.
			Collections.sort(this.historyList);
		}
	}


	@Override
	public void onBindViewHolder(CloudHistoryAdapter.ViewHolder holder, final int position) {
		ASlog.debugTagged("CloudHistoryAdapter","onBindViewHolder position:" + position + "  getItemCount():" + getItemCount()) ;
		// Nothing is bound when the list is null or empty.
		if (this.getItemCount() > 0 && this.historyList != null && this.historyList.size() >= 1) {
			final CloudBackupHistoryList history = this.historyList.get(position);
			if(!history.isComplete()) {
				holder.deviceInfoText.setText(history.getDeviceInfo()+context.getString(R.string.uncompleted));
				holder.deviceInfoText.setSelected(true);
			} else {
				holder.deviceInfoText.setText(history.getDeviceInfo());
				holder.deviceInfoText.setSelected(false);
			}
			String backupTime = CloudBackupUtils.timeToStr(history.getLastBackupTime());
			holder.timeSizeText.setText(String.format(context.getString(R.string.backup_time_size),
					backupTime, FileSizeUtil.formatSize(history.getUsedStorage())));
			holder.timeSizeText.setSelected(true);

			// A null currentDeviceId never matches, so the label stays hidden.
			if (history.getDeviceid().equals(currentDeviceId)) {
				holder.currentDeviceText.setVisibility(View.VISIBLE);
			} else {
				holder.currentDeviceText.setVisibility(View.GONE);
			}

			holder.detailsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ASlog.debugTagged("CloudHistoryAdapter",
							"CloudBackupHistoryBtn  position:" + position);
					Intent intent = new Intent();
					intent.setClass(context, CloudBackupHistoryDetailsActivity.class);
					// The device id is read again by position at click time, while the time comes
					// from the record captured at bind.
					intent.putExtra("choose_history_item", historyList.get(position).getDeviceid());
					intent.putExtra("choose_history_time", CloudBackupUtils.timeToStr(history.getLastBackupTime()));
					intent.putExtra("zte_account_id", zteAccountId);
					intent.putExtra("token", token);
					context.startActivity(intent);
				}
			});
		}

	}

	@Override
	public CloudHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ASlog.debugTagged("CloudHistoryAdapter","onCreateViewHolder");
		// With a null parent the root's layout_ attributes from XML are not applied, and the
		// layout manager supplies default params.
		View contactView = LayoutInflater.from(this.context).inflate(R.layout.cloud_backup_history_item, null);
		return new ViewHolder(contactView);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public TextView timeSizeText;
		public RollTextView deviceInfoText;
		public RelativeLayout detailsButton;
		public TextView currentDeviceText;

		/**
		 * Looks up the four row views once per holder.
		 */
		public ViewHolder(View itemView) {
			super(itemView);
			ASlog.debugTagged("CloudHistoryAdapter","ViewHolder");
			this.timeSizeText = (TextView) itemView.findViewById(R.id.backup_time_size);
			this.deviceInfoText = (RollTextView) itemView.findViewById(R.id.device_info);
			this.detailsButton = (RelativeLayout) itemView.findViewById(R.id.cloud_backup_history_btn);
			this.currentDeviceText = (TextView) itemView.findViewById(R.id.tv_current_device);
		}
	}

	@Override
	public int getItemCount() {
		// Returns 0 for a null list instead of throwing.
		if (this.historyList == null) {
			return 0;
		}
		else {
			return historyList.size();
		}
	}

}
