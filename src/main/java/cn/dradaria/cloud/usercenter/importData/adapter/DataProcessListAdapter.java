/*
 * Shows one status row per map in a RecyclerView, with string keys such as DATA_NAME, PERCENT,
 * REASON, STATUS and RESULT. Each bind shows the name and, when present, the percent and the
 * failure reason. It then shows one of three states: loading when animationDrawable is true, done
 * when a STATUS drawable exists, or waiting otherwise. In mode 0, a finished row whose map has
 * MAP_IS_INSTALL and a true ISAPP_NOTROOT gets an install button instead of the status icon.
 * Pressing it opens the package installer for APP_PATH, or shows a toast if the file is gone.
 */
package cn.dradaria.cloud.usercenter.importData.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.cloud.usercenter.R;
import cn.dradaria.cloud.utils.LogUtil;

import com.braranor.backup.common.AnimationRotateMgr;
import com.util.UriHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataProcessListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private List<Map<String, Object>> items;
	/**
	 * Only mode 0 allows the install-button path in updateStatusIcon.
	 */
	private int mode;

	public DataProcessListAdapter(Context context, List<Map<String, Object>> data, int mode) {
		this.items = data;
		this.context = context;
		this.mode = mode;
	}

	private void clearLoadingAnimation(ImageView view) {
		if (view == null)
			return;
		// The animation is cleared only while the rotate manager reports that it is animating.
		if (AnimationRotateMgr.getInstance().isAnimating()) {
			view.clearAnimation();
		}
	}

	private void showInstallButton(int position, DataProcessListAdapter.ViewHolder holder) {
		holder.statusIcon.setVisibility(View.GONE);
		holder.installButton.setVisibility(View.VISIBLE);
		
		// An installed app shows greyed text that cannot be clicked; otherwise the button shows
		// warning-colored text and can be clicked.
		if (items != null && items.get(position).containsKey("MAP_IS_INSTALL")
				&& (Boolean) items.get(position).get("MAP_IS_INSTALL")) {
			holder.installButton.setText(context.getString(R.string.appInstalled));
			holder.installButton.setTextColor(Color.parseColor("#7f000000"));
			holder.installButton.setClickable(false);
		} else {
			holder.installButton.setText(context.getString(R.string.appInstall));
			holder.installButton.setTextColor(context.getResources().getColor(R.color.cp_text_warn));
			holder.installButton.setClickable(true);
		}
	}

    private boolean isAutoInstallAllowed() {
		boolean isStared = true;
		// Returns true only for mode 0.
		if (mode == 0) {
			isStared = true;
		} else {
			isStared = false;
		}
		return isStared;
	}

	private void updateStatusIcon(int position, DataProcessListAdapter.ViewHolder holder) {
		if (isAutoInstallAllowed() && items != null
				&& items.get(position).containsKey("MAP_IS_INSTALL")) {
			// In mode 0, a row with MAP_IS_INSTALL must also hold a Boolean ISAPP_NOTROOT; a
			// missing value fails on unboxing.
			if ((Boolean) items.get(position).get("ISAPP_NOTROOT")) {
				LogUtil.d("jdoe: no auto install permission");
				showInstallButton(position, holder);
				return;
			}
		}
		// Otherwise STATUS must hold a Drawable, which becomes the icon background.
		holder.statusIcon.setBackgroundDrawable((Drawable) items.get(position).get("STATUS"));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		LogUtil.d("DataProcessListAdapter", "onBindViewHolder position=" + position);
		ViewHolder vh = (ViewHolder) holder;
		// Rows must be HashMap instances, or the cast throws.
		HashMap<String, Object> map = (HashMap<String, Object>) items.get(position);
		if (map == null)
			return;
		vh.dataName.setText((String) map.get("DATA_NAME"));

		String strPercent = (String) map.get("PERCENT");
		if (strPercent != null) {
			vh.percentText.setVisibility(View.VISIBLE);
			vh.percentText.setText(strPercent);
		} else {
			vh.percentText.setVisibility(View.GONE);
		}

		String strfailReason = (String) map.get("REASON");
		if (strfailReason != null) {
			vh.failReasonText.setVisibility(View.VISIBLE);
			vh.failReasonText.setText(strfailReason);
		} else {
			vh.failReasonText.setVisibility(View.GONE);
		}

		// set invisibility for status
		vh.installButton.setVisibility(View.GONE);
		// The button is hidden by default and rebound on every bind, so a recycled holder never
		// keeps an old row's listener; showInstallButton may reveal it later.
		vh.installButton.setOnClickListener(createInstallClickListener(position));
		clearLoadingAnimation(vh.statusIcon);
		// A true animationDrawable flag wins over STATUS, so a row still loading never shows a
		// completion icon.
		if (map.get("animationDrawable") != null && (Boolean) map.get("animationDrawable")) {
			vh.statusIcon.setVisibility(View.GONE);
			vh.loadingView.setVisibility(View.VISIBLE);
			vh.statusText.setText(context.getString(R.string.zas_send_state2));
		} else if (map.get("STATUS") != null) {
			// complete
			vh.statusIcon.setVisibility(View.VISIBLE);
			vh.loadingView.setVisibility(View.GONE);
			updateStatusIcon(position, vh);
			if ((items == null) || (items.get(position) == null)
					|| (items.get(position).get("RESULT") == null)) {
				vh.statusText.setText(context.getString(R.string.zas_send_state3));
			} else {
				// A RESULT of 8194 selects the BackResFail text; any other code shows the normal
				// completion text.
				int result = (Integer) items.get(position).get("RESULT");
				//no backup res
				if (result == 8194) {
					vh.statusText.setText(context.getString(R.string.BackResFail));
				}else {
					vh.statusText.setText(context.getString(R.string.zas_send_state3));
				}
			}

		} else {
			// waiting
			vh.statusIcon.setVisibility(View.GONE);
			vh.loadingView.setVisibility(View.GONE);
			// A waiting row that already has a percent shows the same in-progress text as a
			// loading row.
			if (strPercent != null) {
				vh.statusText.setText(context.getString(R.string.zas_send_state2));
			} else {
				vh.statusText.setText(context.getString(R.string.zas_send_state1));
			}
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LogUtil.d("DataProcessListAdapter", "onCreateViewHolder");
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.backup_data_process_status_list, parent, false);
		return new ViewHolder(v);
	}

	private View.OnClickListener createInstallClickListener(final int position) {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// APP_PATH must be present, because new File rejects a null path.
				String appPath = (String) items.get(position).get("APP_PATH");

            	/* Check file */
				File file = new File(appPath);
				if (!file.exists()) {
					LogUtil.d("-------------------not exist");
					Toast.makeText(context,
                            context.getString(R.string.appInstallNoFile) + items.get(position).get("CLOUDAPPFULLNAME"),
                            Toast.LENGTH_SHORT).show();
					return;
				}
                
                /* Request install */
				Intent intent = new Intent();
				// NEW_TASK lets the start work from a non-Activity context, and the read grant
				// lets the installer open the file Uri.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(UriHelper.getFileUri(context, file), "application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		};

		return listener;
	}

	/**
	 * No change notification is sent here; the caller must trigger a redraw.
	 */
	public void setItems(List<Map<String, Object>> items) {
		this.items = items;
	}

	@Override
	public int getItemCount() {
		// items must be non-null, or the RecyclerView's count query throws.
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child views once per inflated layout so binds skip repeated lookups.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		public TextView dataName;
		public ImageView statusIcon;
		public View loadingView;
		public TextView percentText;
		public TextView installButton;
		public TextView failReasonText;
		public TextView statusText;

		public ViewHolder(View itemView) {
			super(itemView);

			dataName = (TextView) itemView.findViewById(R.id.itemData);
			statusIcon = (ImageView) itemView.findViewById(R.id.itemStatus);
			loadingView = itemView.findViewById(R.id.loadingStatus);
			percentText = (TextView) itemView.findViewById(R.id.itemPercent);
			installButton = (TextView) itemView.findViewById(R.id.itemInstall);
			failReasonText = (TextView) itemView.findViewById(R.id.itemFailReason);
			statusText = (TextView) itemView.findViewById(R.id.item_single_status);

		}
	}

}
