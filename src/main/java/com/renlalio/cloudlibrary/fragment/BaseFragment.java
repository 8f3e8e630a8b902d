/*
 * Base fragment that keeps its instance across configuration changes and, once the activity
 * exists, calls bindListeners and then initData for subclasses to override. The toast helpers do
 * nothing while the fragment is detached. Activities are started by class name, and a Baidu
 * mobstat event is logged first.
 */
package com.renlalio.cloudlibrary.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

public class BaseFragment extends Fragment {

    /**
     * 绑定事件
     */
    protected void bindListeners() {

    }

    /**
     * 加载数据
     */
    protected void initData() {

    }

    protected void showToastResWithDuration(int messageRes, int duration) {
        showToastWithDuration(getString(messageRes), duration);
    }

    protected void showToastRes(int messageRes) {
        showToastResWithDuration(messageRes, Toast.LENGTH_SHORT);
    }

    protected void showToast(String message) {
        showToastWithDuration(message, Toast.LENGTH_SHORT);

    }

    /**
     * getActivity is null when the fragment is detached, and then no toast is shown.
     */
    protected void showToastWithDuration(String message, int duration) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, duration).show();
        }
    }

    public void openActivity(String className) {
        startNamedActivity(className, new Intent());
    }

    public void openActivityForResult(String className, int requestCode) {
        startNamedActivityForResult(className, new Intent(), requestCode);
    }

    /**
     * The event is logged before the class lookup, so even a name that fails to resolve is
     * counted. ClassNotFoundException is swallowed, and nothing opens in that case.
     */
    public void startNamedActivity(String className, Intent intent) {
        StatService.onEvent(getActivity(), className, "");
        try {
            Class<?> activityclass = Class.forName(className);
            if (activityclass != null) {
                intent.setClass(getActivity(), activityclass);
                startActivity(intent);
            }
        } catch (ClassNotFoundException e) {
        }
    }

    public void startNamedActivityForResult(String className, Intent intent, int requestCode) {
        StatService.onEvent(getActivity(), className, "");
        try {
            Class<?> activityclass = Class.forName(className);
            if (activityclass != null) {
                intent.setClass(getActivity(), activityclass);
                startActivityForResult(intent, requestCode);
            }
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * Listeners are bound before initData runs, so data loaded there already reaches the wired
     * views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();
        initData();
    }


    /**
     * Keeps this fragment object across configuration changes, so its fields survive activity
     * recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
