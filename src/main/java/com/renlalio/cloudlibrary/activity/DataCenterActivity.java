/*
 * Offers five data-maintenance rows, each handing its work to a helper. Migration goes through a
 * DataMigrateBusiness kept for the page's lifetime, and recovery opens DataRecoveryActivity.
 * Clearing empty temporary customers, clearing history and restoring history are static
 * DataCenterBusiness calls that receive this activity.
 */
package com.renlalio.cloudlibrary.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.renlalio.cloudlibrary.businessutil.DataCenterBusiness;
import com.renlalio.cloudlibrary.businessutil.DataMigrateBusiness;
import com.renlalio.res.R;

/**
 * 数据中心，包括数据记录迁移、恢复、清除临时空客户、清除历史客户、恢复历史客户
 */
public class DataCenterActivity extends BaseActivity {
    private RelativeLayout dataMigrateLayout;// 迁移数据记录
    private RelativeLayout dataRecoveryLayout;// 恢复数据记录
    private RelativeLayout clearEmptyLayout;// 清除临时空数据
    private RelativeLayout clearHistoryLayout;// 清除历史客户数据
    private RelativeLayout recoveryHistoryLayout;// 恢复历史客户

    /**
     * Created once in initViews with this activity, so every migrate tap reuses the same instance.
     */
    private DataMigrateBusiness migrateBusiness;// 数据迁移控制类

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_data_center);
        dataMigrateLayout = (RelativeLayout) findViewById(R.id.rl_data_migrate);
        dataRecoveryLayout = (RelativeLayout) findViewById(R.id.rl_data_recovery);
        clearEmptyLayout = (RelativeLayout) findViewById(R.id.rl_clear_empty_customer);
        clearHistoryLayout = (RelativeLayout) findViewById(R.id.rl_clear_history_customer);
        recoveryHistoryLayout = (RelativeLayout) findViewById(R.id.rl_recovery_history_customer);
        migrateBusiness = new DataMigrateBusiness(this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        dataMigrateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                migrateBusiness.startMigrate();
            }
        });

        dataRecoveryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target name is taken from the class itself, so this start follows a rename,
                // unlike string-named starts.
                startActivityByClassName(DataRecoveryActivity.class.getName());
            }
        });

        clearEmptyLayout.setOnClickListener(new View.OnClickListener() {// 清除临时空数据
            @Override
            public void onClick(View view) {
                // Clearing, history clearing and history restoring each pass only this activity to
                // the helper; no result comes back to this page.
                DataCenterBusiness.clearEmptyTempCustomers(DataCenterActivity.this);
            }
        });

        clearHistoryLayout.setOnClickListener(new View.OnClickListener() {// 清除历史数据
            @Override
            public void onClick(View view) {
                DataCenterBusiness.clearHistoryCustomerData(DataCenterActivity.this);
            }
        });

        recoveryHistoryLayout.setOnClickListener(new View.OnClickListener() {// 恢复历史数据
            @Override
            public void onClick(View view) {
                DataCenterBusiness.recoverHistoryCustomer(DataCenterActivity.this);
            }
        });
    }
}
