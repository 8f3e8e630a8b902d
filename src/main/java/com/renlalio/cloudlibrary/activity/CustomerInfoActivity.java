/*
 * Shows one customer's details, loaded by id from CustomerDao2, and routes taps to editing, the
 * measure report, the room list, reference data, a phone call, photo upload, the map and the merge
 * flow. The id comes from the saved state on recreation and otherwise from the launching intent.
 * handleIntent then marks the record read, fills the views and shows the upload button for formal
 * customers or the merge button for temporary ones. Merging either starts directly, guarded by
 * canMergeCustomer until mergeHandler gets a message, or slides in a stage-picking fragment whose
 * container also takes back presses and down touches. A broadcast receiver closes the page once
 * this temporary customer has been merged, and the map opens only after location permission checks
 * and a location-services prompt.
 */
package com.renlalio.cloudlibrary.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlibrary.ActivityStack;
import com.renlalio.cloudlibrary.YfApplication;
import com.renlalio.cloudlibrary.businessutil.BluetoothPermissionHelper;
import com.renlalio.cloudlibrary.businessutil.BrandUtils;
import com.renlalio.cloudlibrary.businessutil.BusinessUtils;
import com.renlalio.cloudlibrary.businessutil.CustomerPhoneUtil;
import com.renlalio.cloudlibrary.businessutil.CustomerUploadUtil;
import com.renlalio.cloudlibrary.customview.YfHeader;
import com.renlalio.cloudlibrary.dao.CustomerDao2;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlibrary.fragment.StageFragment;
import com.renlalio.cloudlibrary.fragment.StageFragmentFactory;
import com.renlalio.cloudlibrary.fragment.TouchAwareFragment;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.utils.LocationUtil;
import com.renlalio.common.utils.ViewAnimUtil;
import com.renlalio.res.R;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 客户信息activity
 */
@RuntimePermissions
public class CustomerInfoActivity extends BaseActivity {
    private ImageView headPhotoImage;
    private TextView statusText;
    private TextView customerNameText;
    private RelativeLayout customerNeedLayout;
    private RelativeLayout addressLayout;
    private RelativeLayout phoneLayout;
    private TextView phoneText;
    private TextView addressText;
    private TextView customerIdText;
    private TextView measureDateText;// 测量日期
    private Button measureButton; // 进入测量按钮
    private Button lckButton;// LCC K标签
    private Button uploadPhotoButton; // 拍照上传按钮
    private Button mergeCustomerButton;
    private TextView uploadProgressText;//上传进度文本
    private YfHeader header; // 头部
    private RelativeLayout editCustomerLayout;// 编辑客户按钮
    private FrameLayout fragmentContainer;// fragment容器

    /**
     * Written back out in onSaveInstanceState, so the same customer is reloaded when the activity
     * is recreated.
     */
    private String customerId; // 客户id
    /**
     * Loaded by id in initData; stays null when no local record matches, which handleIntent checks
     * before using it.
     */
    private Customer customer;// 客户

    /**
     * Saved and restored with the instance state, so a merge still pending before recreation keeps
     * blocking a second one afterwards.
     */
    private boolean canMergeCustomer = true;// 是否可以合并客户数据，防止短时间用户重复点击合并客户按钮重复提交合并任务

    /**
     * 合并客户handler,收到消息后恢复为可合并数据
     */
    private Handler mergeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Any message re-enables merging, whatever its what code; this handler is the one
            // handed to mergeTempCustomer in showMergeOptions.
            canMergeCustomer = true;
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // whole life of the page, including while it is in the background.
        BusinessUtils.registerReceiver(this, mergeReceiver, new IntentFilter("broadcast_merge_temp_customer_to_formal_customer_finish"));// 合并完成广播
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mergeReceiver);

        // gpsDialog is created only when showGpsDialog runs, so it may still be null here; a
        // dialog that is still showing is dismissed so it does not stay attached to the destroyed
        // activity's window.
        if (null != gpsDialog && gpsDialog.isShowing()) {
            gpsDialog.dismiss();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_customer_info);

        header = (YfHeader) findViewById(R.id.yfHeader);
        headPhotoImage = (ImageView) findViewById(R.id.imgv_headphoto); // 头像
        statusText = (TextView) findViewById(R.id.tv_status); // 测量状态
        customerNameText = (TextView) findViewById(R.id.tv_customerName); // 名字
        customerIdText = (TextView) findViewById(R.id.tv_customer_id);// 客户id
        customerNeedLayout = (RelativeLayout) findViewById(R.id.rl_customer_need);// 上次测量信息
        addressLayout = (RelativeLayout) findViewById(R.id.rl_address); // 地址所在页面
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_phonenumber);// 手机号
        phoneText = (TextView) findViewById(R.id.tv_phonenumber); // 手机号
        addressText = (TextView) findViewById(R.id.tv_address); // 地址
        measureDateText = (TextView) findViewById(R.id.tv_measure_date_time);// 测量日期
        measureButton = (Button) findViewById(R.id.btn_goto_measure); // 进入测量按钮
        lckButton = (Button) findViewById(R.id.btn_lcck);// LCC K标签
        uploadPhotoButton = (Button) findViewById(R.id.btn_upload_photo); // 拍照上传按钮
        mergeCustomerButton = (Button) findViewById(R.id.btn_merge_customer);// 同步临时客户到正式客户
        uploadProgressText = (TextView) findViewById(R.id.tv_upload_progress);//上传进度
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container); // fragment容器
        editCustomerLayout = (RelativeLayout) findViewById(R.id.rl_edit_customer); // 编辑按钮
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // On recreation both the id and the merge guard come from the bundle written in
        // onSaveInstanceState; on a fresh start only the id is read from the intent, and the guard
        // keeps its initial true.
        if (null != savedInstanceState) {
            customerId = savedInstanceState.getString("customerId");
            canMergeCustomer = savedInstanceState.getBoolean("canMergeCustomer");
        } else {
            customerId = getIntent().getStringExtra("customerId");
        }
        // Reads the current record from the local store on every creation; an unknown id leaves
        // customer null.
        customer = CustomerDao2.getCustomerById(customerId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("customerId", customerId);
        outState.putBoolean("canMergeCustomer", canMergeCustomer);
    }


    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Relies on initData having loaded customer and on initViews having bound the views;
        // without a customer the page shows an error and closes before any view is filled.
        if (null == customer) {
            showToast(R.string.common_local_data_error);
            finish();
            return;
        } else {
            // Opening the page is itself a write: the read flag is set and the record is saved
            // back through CustomerDao2.
            customer.read = true;
            CustomerDao2.updateCustomer(customer);
            // Only the woman avatar is set in code; for other customers the layout's default image
            // stays.
            if (customer.isWomen()) {
                headPhotoImage.setImageResource(R.drawable.woman_78);
            }
            // An empty status is shown as the localized temporary label; for example a status of
            // "" displays common_temp, while any other text is shown unchanged.
            statusText.setText("".equals(customer.getCstatus()) ? getString(R.string.common_temp) : customer.getCstatus());
            customerNameText.setText(customer.getCname());
            phoneText.setText(customer.getCtel());
            addressText.setText(customer.getAddress());
            customerIdText.setText(customer.getCid());

            // 根据是否临时客户设置上传照片是否可见
            if (customer.isTemp()) {
                uploadPhotoButton.setVisibility(View.GONE);
                mergeCustomerButton.setVisibility(View.VISIBLE);
                // Only the label changes with upload mode; a tap on the button goes to
                // showMergeOptions in both cases.
                if (BrandUtils.isUploadMode(this)) {
                    mergeCustomerButton.setText(R.string.common_upload_customer);
                } else {
                    mergeCustomerButton.setText(R.string.xml_merge_customer);
                }
            } else {
                uploadPhotoButton.setVisibility(View.VISIBLE);
                mergeCustomerButton.setVisibility(View.GONE);
            }

            measureDateText.setText(customer.getTime());// 测量时间

            // 根据品牌方案确认LCK是否显示
            if (!BrandUtils.isLckEnabled(this)) {
                lckButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        header.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Temporary customers get a dialog whose confirm runs processTempCustomer. Formal
                // customers get the invalid-customer dialog while that preference is on, which is
                // its default, and otherwise the same dialog leading to showCustomerDialog.
                if (customer.isTemp()) {
                    BluetoothPermissionHelper.showTempCustomerDialog(CustomerInfoActivity.this, customer, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int flag = BluetoothPermissionHelper.processTempCustomer(CustomerInfoActivity.this, customer);
                            // Result 3 and 4 each show a toast and 5 closes the page; any other
                            // result is ignored and the page stays open.
                            switch (flag) {
                                case 3:
                                    showToast(getString(R.string.common_no_customer));
                                    break;
                                case 4:
                                    showToast(getString(R.string.common_delete_customer_tip));
                                    break;
                                case 5:
                                    finish();
                                    break;
                            }
                        }
                    });
                } else if (PreferenceManager.getInstance().getBoolean("INVALIDCUSTOM_DIALOG", true)) {
                    // 判断是否显示无效客户的dialog，默认显示
                    BluetoothPermissionHelper.showInvalidCustomerDialog(CustomerInfoActivity.this, customer);
                } else {
                    BluetoothPermissionHelper.showTempCustomerDialog(CustomerInfoActivity.this, customer, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BluetoothPermissionHelper.showCustomerDialog(CustomerInfoActivity.this, "", "", customer);
                        }
                    });
                }
            }
        });
        editCustomerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Temporary and formal customers open different editors and pass the id under
                // different keys: customerId for the temporary editor, cid plus isTemp for the
                // detail page.
                if (customer.isTemp()) {
                    Intent intent = new Intent();
                    intent.putExtra("customerId", customer.getCid());
                    // Activities are started by a class-name string, so a renamed or moved target
                    // class is not caught at compile time.
                    startActivityByClassName("com.renlalio.cloudlib.activity.TempCustomerActivity", intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("cid", customer.getCid());
                    intent.putExtra("isTemp", customer.isTemp());
                    startActivityByClassName("com.renlalio.cloudlibrary.activity.CustomerDetailActivity", intent);
                }
            }
        });
        customerNeedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Passes the whole Customer as an extra; the merge receiver below reads one back
                // with getSerializableExtra, so Customer is sent as a Serializable.
                intent.putExtra("customer", customer);
                startActivityByClassName("com.renlalio.cloudlibrary.activity.MeasureReportActivity", intent);
            }
        });
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // openMap runs only after the dispatcher finds both location permissions granted;
                // otherwise the rationale, denied or never-ask-again method below runs instead.
                CustomerInfoActivityPermissionsDispatcher.openMapWithPermissionCheck(CustomerInfoActivity.this);
            }
        });
        measureButton.setOnClickListener(new View.OnClickListener() { // 点击进入房间列表页面
            @Override
            public void onClick(View v) {
                // The refresh broadcast goes out before leaving for the room list;
                // showMergeOptions sends the same broadcast first as well.
                Intent intent = new Intent("broadcast_refresh_viewpager_selected_item");
                BusinessUtils.sendBroadcast(CustomerInfoActivity.this, intent);

                Intent it = new Intent();
                it.putExtra("customer", customer);
                startActivityByClassName("com.renlalio.cloudlibrary.activity.RoomListActivity", it);
            }
        });
        lckButton.setOnClickListener(new View.OnClickListener() { // LCK测量数据参考
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("cid", customer.getCid());
                intent.putExtra("caddr", customer.getCaddr());
                intent.putExtra("loupan", customer.getLoupan());
                intent.putExtra("type", 0);
                startActivityByClassName("com.renlalio.cloudlibrary.activity.MeasurereferenceActivity", intent);
            }
        });

        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomerPhoneUtil.callCustomer(CustomerInfoActivity.this, customer);
            }
        });

        uploadPhotoButton.setOnClickListener(new View.OnClickListener() {// 点击上传按钮
            @Override
            public void onClick(View v) {
                CustomerUploadUtil.upload(CustomerInfoActivity.this, customer);
            }
        });
        mergeCustomerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMergeOptions();
            }
        });
    }

    private void showMergeOptions() {
        BusinessUtils.sendBroadcast(this, new Intent("broadcast_refresh_viewpager_selected_item"));
        // The merge mode is read from preferences on every tap, defaulting to 0; only mode 2
        // merges at once, and every other value shows the stage picker.
        int mergeMode = PreferenceManager.getInstance().getInt("TEMPCLIENT_MERGEMODE", 0);
        if (mergeMode == 2) {
            // The guard is cleared before the merge starts, so repeated taps do nothing until
            // mergeHandler receives a message and sets it back.
            if (canMergeCustomer) {
                canMergeCustomer = false;
                BluetoothPermissionHelper.mergeTempCustomer(this, customer, mergeHandler);
            }
        } else {
            // The picker offers three stages in this order: measure, design, produce.
            CharSequence[] stages = new CharSequence[]{getString(R.string.common_measure_stage), getString(R.string.common_design_stage), getString(R.string.common_produce_stage)};
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The fragment is added only when the container is empty, so repeated taps, or a
            // fragment restored after recreation, reuse the existing StageFragment instead of
            // stacking another.
            if (null == fragmentManager.findFragmentById(R.id.fragment_container)) {
                StageFragment fragment = StageFragmentFactory.newInstance(stages, customer);
                fragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit();
            }
            // Slides the container in over the full screen height; if it is already visible
            // nothing is animated.
            if (fragmentContainer.getVisibility() == View.GONE) {
                ViewAnimUtil.show(fragmentContainer, getResources().getDisplayMetrics().heightPixels);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the stage picker is visible, back only hides it and the activity stays open; back
        // with the container gone leaves the page.
        if (fragmentContainer.getVisibility() != View.GONE) {
            ViewAnimUtil.hide(fragmentContainer);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is dispatched normally first and its result returned unchanged; the fragment
        // only observes ACTION_DOWN afterwards, so it sees touches anywhere on the screen.
        boolean dispatchTouchEvent = super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
            // The container's fragment is cast to TouchAwareFragment, so whatever is added there
            // must implement it; while the container is gone, no touches are forwarded.
            if (null != fragment && fragmentContainer.getVisibility() != View.GONE) {
                ((TouchAwareFragment) fragment).handleTouchEvent(ev);
            }
        }
        return dispatchTouchEvent;
    }

    /**
     * 提示开启gps的dialog
     */
    private Dialog gpsDialog;

    // 获取定位权限成功
    @NeedsPermission(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void openMap() {
        // Location services are checked through the application context; when they are off, the
        // prompt is shown and no map opens.
        if (!LocationUtil.isLocationEnabled(YfApplication.getInstance())) {
            showGpsDialog();
        } else {
            // The analytics event is recorded before the USEMAP check, so taps are counted even
            // when the map is switched off in preferences.
            StatService.onEvent(CustomerInfoActivity.this, "map", "", 1);
            if (!PreferenceManager.getInstance().getBoolean("USEMAP", true)) {
                return;
            }
            Intent intent = new Intent();
            // The map page receives the stored GPS value, the temp flag and the address as its
            // destination.
            intent.putExtra("gps", customer.getGps());
            intent.putExtra("isTemp", customer.isTemp());
            intent.putExtra("dest", customer.getAddress());
            startActivityByClassName("com.renlalio.cloudlibrary.activity.MapActivity", intent);
        }
    }

    private void showGpsDialog() {
        // Each call builds a new dialog and overwrites gpsDialog, which onDestroy dismisses; with
        // setCancelable(false), back and outside taps do not close it, leaving the two buttons.
        gpsDialog = new AlertDialog.Builder(this)
                .setPositiveButton(R.string.common_go_open, (dialog, which) -> openLocationSettings(dialog, which))
                .setNegativeButton(R.string.common_reject, (dialog, which) -> showGpsRejectedTip(dialog, which))
                .setCancelable(false)
                .setMessage(R.string.common_map_need_gps)
                .setOnCancelListener(DialogInterface::dismiss)
                .show();
    }

    /**
     * Being static, it starts the location settings screen from the activity that ActivityStack
     * reports as current, not through this instance.
     */
    private static void openLocationSettings(DialogInterface dialog, int which) {
        Intent navigation = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        ActivityStack.getInstance().getCurrentActivity().startActivity(navigation);
    }

    private static void showGpsRejectedTip(DialogInterface dialog, int which) {
        // Shows the toast through the application object rather than through this activity.
        YfApplication.showToastResource(R.string.common_reject_gps_tip);
    }

    // 拒绝获取gps权限
    @OnPermissionDenied(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onLocationPermissionDenied() {
        // Runs when a location permission is denied at the prompt; the map stays closed.
        Toast.makeText(this, R.string.permission_gps_denied, Toast.LENGTH_SHORT).show();
    }

    // 解释为什么获取gps权限
    @OnShowRationale(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void showLocationRationale(final PermissionRequest request) {
        // Hands the pending PermissionRequest, together with the explanation text, to the base
        // class's rationale helper.
        showPermissionRationale(R.string.permission_gps_rationale, request);
    }

    // 被禁止状态
    @OnNeverAskAgain(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onLocationNeverAskAgain() {
        // Runs when the permission was refused with "don't ask again"; only a toast is shown and
        // no new prompt appears.
        showToast(R.string.permission_gps_neveraskagain);
    }

    // 处理授权结果
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results to the dispatcher, which picks openMap or one of the denied
        // handlers; without this call nothing runs after the prompt closes.
        CustomerInfoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * 监听合并状态的广播
     */
    BroadcastReceiver mergeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again, although the filter registered in onCreate admits only this
            // one.
            if (intent.getAction().equals("broadcast_merge_temp_customer_to_formal_customer_finish")) {
                Customer cus = (Customer) intent.getSerializableExtra("mergeCustomer"); // 当前完成合并的客户
                // Only a temporary customer with the same cid as this page closes it; merges of
                // other customers are ignored.
                if (cus.isTemp() && cus.getCid().equals(customer.getCid())) {// 如果是当前页面的客户，完成合并，关闭此页面
                    finish();
                }
            }
        }
    };
}
