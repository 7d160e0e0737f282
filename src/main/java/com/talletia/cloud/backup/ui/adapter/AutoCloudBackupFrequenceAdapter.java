/*
 * Shows a single-choice list of backup frequencies, one radio button per row, backed by a list of
 * CloudBackupFrequenceList passed in by the caller. A tap clears every entry's selected flag, sets
 * the tapped one and reports its position to the listener. The adapter itself sends no change
 * notification, so the rows are redrawn only when the caller notifies.
 */
package com.talletia.cloud.backup.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.cloud.backup.R;
import com.talletia.cloud.backup.ui.entity.CloudBackupFrequenceList;

import java.util.List;

public class AutoCloudBackupFrequenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Kept by reference, so selection flags are written straight into the caller's entries.
     */
    private final List<CloudBackupFrequenceList> frequenceList;
    private listListener listener;

    public AutoCloudBackupFrequenceAdapter(Context context, List<CloudBackupFrequenceList> frequenceList) {
        this.context = context;
        this.frequenceList = frequenceList;
    }

    @NonNull
    @Override
    public FrequenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.auto_cloud_backup_frequence_item, parent, false);
        return new FrequenceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        FrequenceViewHolder viewHolder = (FrequenceViewHolder) holder;
        // Row 0 uses the fixed once-a-day string; other rows format their frequency into
        // days_of_once, e.g. a frequency of 3 fills in 3.
        if(position == 0){
            viewHolder.daysText.setText(context.getString(R.string.day_of_once));
        }else {
            viewHolder.daysText.setText(String.format(context.getString(R.string.days_of_once), frequenceList.get(position).getFrequency()));
        }
        viewHolder.selectRadio.setChecked(frequenceList.get(position).isSelected());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag first leaves at most one entry selected.
                for (int i = 0; i < frequenceList.size(); i++) {
                    frequenceList.get(i).setSelected(false);
                }
                // position is captured at bind time, so it refers to the wrong entry if items move
                // without a rebind.
                frequenceList.get(position).setSelected(true);
                if (listener != null) {
                    listener.onFrequenceSelected(position);
                }
            }
        });
        viewHolder.selectRadio.setChecked(frequenceList.get(position).isSelected());


    }

    public void setListener(listListener listener) {
        this.listener = listener;
    }

    public interface listListener {
        void onFrequenceSelected(int position);
    }

    @Override
    public int getItemCount() {
        return frequenceList.size();
    }

    static class FrequenceViewHolder extends RecyclerView.ViewHolder {
        TextView daysText;
        RadioButton selectRadio;

        public FrequenceViewHolder(View view) {
            super(view);
            daysText = view.findViewById(R.id.days);
            selectRadio = view.findViewById(R.id.frequence_select);

        }
    }
}
