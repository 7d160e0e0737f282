package androidx.preference;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Stand-in for AndroidX preference's PreferenceViewHolder: a preference row and its divider rules. */
public class PreferenceViewHolder extends RecyclerView.ViewHolder {
    private boolean dividerAllowedAbove = true;
    private boolean dividerAllowedBelow = true;

    PreferenceViewHolder(View itemView) {
        super(itemView);
    }

    public boolean isDividerAllowedAbove() {
        return dividerAllowedAbove;
    }

    public boolean isDividerAllowedBelow() {
        return dividerAllowedBelow;
    }
}
