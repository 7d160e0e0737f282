package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidX fragment's FragmentManager: attaches fragments to its activity, puts their
 * views into containers and passes the activity's resume, pause and destroy on to them.
 */
public class FragmentManager {
    private final FragmentActivity activity;
    private final List<Fragment> fragments = new ArrayList<>();
    private boolean resumed;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    void add(ViewGroup container, Fragment f) {
        if (!fragments.contains(f)) {
            fragments.add(f);
            f.host = activity;
            f.onCreate(null);
        }
        if (f.view == null) f.view = f.onCreateView(LayoutInflater.from(activity), container, null);
        if (f.view != null && f.view.getParent() == null) container.addView(f.view);
        if (resumed && !f.resumed) {
            f.resumed = true;
            f.onResume();
        }
    }

    void remove(ViewGroup container, Fragment f) {
        if (f.view != null) {
            container.removeView(f.view);
            f.onDestroyView();
            f.view = null;
        }
    }

    /** 1 = resume, 0 = pause (the next resume is told again), -1 = destroy. */
    void dispatch(int state) {
        resumed = state == 1;
        for (Fragment f : new ArrayList<>(fragments)) {
            if (state == 1 && !f.resumed) {
                f.resumed = true;
                f.onResume();
            } else if (state == 0) {
                f.resumed = false;
            } else if (state < 0) {
                if (f.view != null) f.onDestroyView();
                f.onDestroy();
            }
        }
    }
}
