/*
 * Hosts the folder-selection fragment for importing data. onCreate builds a SelController, places
 * a CpSelFileFolderFragment set to root storage in the content container, and resets the shared
 * CpSelAdaperManager around that controller; onDestroy releases both. The system back button and
 * the toolbar home item both go through navigateBack, which lets the fragment move up a folder or
 * else finishes the activity.
 */
package cn.dradaria.cloud.usercenter.importData.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import cn.dradaria.cloud.common.ui.NBBaseActivity;
import cn.dradaria.cloud.usercenter.R;
import cn.dradaria.cloud.usercenter.importData.SelController;
import cn.dradaria.cloud.usercenter.importData.adapter.CpSelAdaperManager;
import cn.dradaria.cloud.utils.LogUtil;

import com.braranor.weshare.FastBoot;

public class ImportDataSelectActivity
        extends NBBaseActivity {

    private BaseFragment currentFragment;
    private SelController selController;

    private void initFragment() {
        selController = new SelController();
        selController.setTag("Trans");
        currentFragment = new CpSelFileFolderFragment(selController);
        Bundle bundle = new Bundle();
        final boolean isRootStorage = true;
        bundle.putBoolean("phone", isRootStorage);
        currentFragment.setArguments(bundle);

        final FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.replace(
                R.id.id_content,
                currentFragment,
                "CpSelFileFolderFragment");

        // The committed transaction runs after onCreate returns, so the fragment builds its view
        // only after the manager calls below have run with this controller.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        LogUtil.d("ImportDataSelectActivity", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_data_select);
        configureToolbar(R.string.import_data_select_action_bar_title);
        setSystemBarColor(getColor(R.color.activity_white_bg));
        initFragment();
        FastBoot.createShareFolders(this);
        FastBoot.initImageCache(this);
        // Called before getInstance, so any earlier manager instance is released before binding to
        // this screen's selController.
        CpSelAdaperManager.release();
        CpSelAdaperManager.getInstance(this, selController);
    }

    @Override
    protected void onDestroy() {
        LogUtil.d("ImportDataSelectActivity", "onDestroy");

        super.onDestroy();
        CpSelAdaperManager.release();
        if (selController != null) {
            selController.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Passing false makes the fragment refresh and decline, so the activity finishes
                // instead of moving up a folder.
                navigateBack(false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        LogUtil.d("ImportDataSelectActivity", "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtil.d("ImportDataSelectActivity", "onResume");
        super.onResume();
    }

    @Override
    protected void onStop() {
        LogUtil.d("ImportDataSelectActivity", "onStop");
        super.onStop();
    }

    public void navigateBack(boolean fromOsDelegate) {
        final boolean tryGoBack = tryFragmentBack(fromOsDelegate);
        if (tryGoBack) {
            LogUtil.d("ImportDataSelectActivity", "back to main");
            return;
        }
        finish();
    }

    /**
     * Returns true whenever a fragment exists and finishes the activity itself when handleBack
     * declines; navigateBack calls finish only when there is no fragment.
     */
    public boolean tryFragmentBack(boolean fromGui) {
        if (currentFragment == null) return false;

        final boolean needHandle = currentFragment.handleBack(fromGui);
        if (needHandle) {
            return true;
        }

        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        navigateBack(true);
    }

}
