/*
 * Base fragment for the selection screens: it carries the shared SelController and a list adapter
 * that subclasses fill in, forwards configuration changes to that adapter, and gives the hosting
 * activity a handleBack hook for back navigation. When its view is torn down it clears the
 * framework's child fragment manager field, so a later view creation does not reuse the old one.
 */
package cn.dradaria.cloud.usercenter.importData.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.cloud.usercenter.importData.SelController;
import cn.dradaria.cloud.usercenter.importData.adapter.CpSelBaseAdapter;
import cn.dradaria.cloud.utils.LogUtil;

import java.lang.reflect.Field;

/**
 * The lint suppression covers the controller constructor; a fragment that the framework recreates
 * is built through the no-argument constructor, which leaves controller null.
 */
@SuppressLint("ValidFragment")
public class BaseFragment extends Fragment implements View.OnClickListener {
    protected SelController controller;
    public CpSelBaseAdapter adapter;

    public BaseFragment() {
        super();
    }

    /**
     * Default policy: back is consumed only when a controller is attached; subclasses override
     * this.
     */
    public boolean handleBack(boolean fromGui) {
        return controller != null;
    }

    @Override
    public void onClick(View view) {

    }

    public BaseFragment(SelController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (adapter != null)
            adapter.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // Reset the framework's private child fragment manager via reflection.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // A missing field or refused access is only logged, so teardown carries on.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            LogUtil.e(getClass().getSimpleName(), e.getMessage());
        } catch (IllegalAccessException e) {
            LogUtil.e(getClass().getSimpleName(), e.getMessage());
        }
    }
}
