package androidx.fragment.app;

import android.app.Activity;

/** Stand-in for AndroidX fragment's FragmentActivity: an activity that hosts Fragments. */
public class FragmentActivity extends Activity {
    private final FragmentManager fragments = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragments.dispatch(1);
    }

    @Override
    protected void onPause() {
        fragments.dispatch(0);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        fragments.dispatch(-1);
        super.onDestroy();
    }
}
