package androidx.appcompat.view;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/** Stand-in for AndroidX appcompat's ActionMode: the contextual mode and its callback. */
public abstract class ActionMode {
    public abstract void setCustomView(View view);

    public abstract void finish();

    public interface Callback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }
}
