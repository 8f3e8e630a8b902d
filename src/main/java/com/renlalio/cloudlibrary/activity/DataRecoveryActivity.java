/*
 * Hosts a RecoveryFragment for choosing customers to restore, and uses the header's right button
 * as a confirm action only while the selection is non-empty. The fragment reports each selection
 * through onCustomersSelected. Confirming runs DataCenterBusiness.recoverCustomerData, and when
 * that finishes the fragment's list is reloaded.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlibrary.businessutil.DataCenterBusiness;
import com.renlalio.cloudlibrary.customview.YfHeader;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlibrary.fragment.RecoveryFragment;
import com.renlalio.cloudlibrary.fragment.StageFragment;
import com.renlalio.res.R;

import java.util.Set;

/**
 * 数据恢复页面
 */
public class DataRecoveryActivity extends BaseActivity implements RecoveryFragment.RecoveryListener {
    private YfHeader header; // 头部

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_header_fragment);
        // Counted each time the views are built, so a recreated page records another event.
        StatService.onEvent(this, "dataRecovery", "", 1);// 统计数据恢复量
        header = (YfHeader) findViewById(R.id.yfHeader);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        // Adds the fragment only when none exists, so after recreation the restored fragment is
        // reused instead of a second one being added.
        if (null == fragment) {
            fragment = new RecoveryFragment();
            fragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        header.setTitle(getString(R.string.DataRecoveryActivity_select_recovery_customer));
    }

    /**
     * 重写dispatchTouchEvent处理fragment中可能的带动画的view
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Down touches reach the container's fragment before normal dispatch, through a cast of
        // whatever fragment sits there.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
            if (null != fragment) {
                ((StageFragment) fragment).handleTouchEvent(ev);
            }
        }

        // Any exception thrown during normal dispatch is swallowed and the event reported as
        // consumed.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public void onCustomersSelected(Set<Customer> customers) {
        // A null or empty set removes the right button's text and listener, so confirming needs at
        // least one selected customer.
        if (null != customers && customers.size() > 0) {
            header.setRightText(getString(R.string.common_comfirm));
            header.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures the set from this call; each new selection installs a
                    // new listener, so confirm always uses the latest set.
                    DataCenterBusiness.recoverCustomerData(DataRecoveryActivity.this, customers, new DataCenterBusiness.RecoveryListener() {
                        @Override
                        public void onRecoveryFinished() {
                            RecoveryFragment fragment = (RecoveryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                            // The fragment is looked up again when recovery finishes, and the
                            // reload is skipped if none is present.
                            if (null != fragment) {
                                fragment.reload();
                            }
                        }
                    });
                }
            });
        } else {
            header.setRightListener(null);
            header.setRightText(false);
        }
    }
}
