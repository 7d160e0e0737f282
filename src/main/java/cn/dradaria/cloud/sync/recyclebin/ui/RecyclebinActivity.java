/*
 * Hosts the recycle-bin screen: onCreate inflates the layout, puts the module list fragment into
 * the content container and sets the toolbar title. showFragment swaps fragments keyed by an index
 * tag, and statistics hooks run on pause and resume.
 */
package cn.dradaria.cloud.sync.recyclebin.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import cn.dradaria.cloud.common.statistic.NBStatistics;
import cn.dradaria.cloud.common.ui.NBBaseActivity;
import cn.dradaria.cloud.sync.R;

public class RecyclebinActivity extends NBBaseActivity implements ICloudFragmentCtrl {

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycle_main);
        fragmentManager = getFragmentManager();
        // Intent extras become the fragment's arguments, which is where it reads the cloud
        // session; index 0 tags it, and no back-stack entry is kept for this first fragment.
        showFragment(RecyclebinListFragment.class.getName(), 0, getIntent().getExtras(), false);
        configureToolbar(R.string.sync_recyclebin_name);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NBStatistics.beforePause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NBStatistics.beforeResume(this);
    }

    public void showFragment(final String fname, int index, Bundle bundle, boolean attachBack) {
        // A fragment already tagged with this index means it is present, so the last back-stack
        // entry is popped instead of adding a second copy.
        if (fragmentManager.findFragmentByTag(Integer.toString(index)) != null) {
            fragmentManager.popBackStackImmediate();
        } else {
            Fragment fragment = Fragment.instantiate(this, fname, bundle);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_content, fragment, Integer.toString(index));
            if (attachBack) {
                fragmentTransaction.addToBackStack(":nubia_cloud:fragments");
            }
            // commitAllowingStateLoss lets the swap go through even after the activity's state has
            // been saved.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

}
