/*
 * Shows one customer's rooms as a list with cover thumbnails and photo counts, plus a slide-out
 * grid of operations. The customer comes from the saved state or the intent in initData.
 * handleIntent then builds the PhotoDao, the adapter and the menu from that customer, so customer
 * must already be set when it runs. reloadRooms reads the DAO into the shared rooms list whenever
 * the screen resumes, an upload finishes or a room changes. A new room arrives from the
 * create-room dialog as a handler message and becomes selectedRoom. The camera flow, the drawing
 * flow, the capture broadcast and onActivityResult then add photos to that room through the DAO.
 */
package com.renlalio.cloudlibrary.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renlalio.cloudlibrary.AppConstants;
import com.renlalio.cloudlibrary.adapter.BaseListAdapter;
import com.renlalio.cloudlibrary.businessutil.AccountUtil;
import com.renlalio.cloudlibrary.businessutil.BluetoothPermissionHelper;
import com.renlalio.cloudlibrary.businessutil.BrandUtils;
import com.renlalio.cloudlibrary.businessutil.BusinessUtils;
import com.renlalio.cloudlibrary.businessutil.CameraLauncher;
import com.renlalio.cloudlibrary.businessutil.CustomerUploadUtil;
import com.renlalio.cloudlibrary.businessutil.DataCenterBusiness;
import com.renlalio.cloudlibrary.businessutil.RoomPhotoBusiness;
import com.renlalio.cloudlibrary.businessutil.SendToPcBusiness;
import com.renlalio.cloudlibrary.businessutil.SendToWeixinBusiness;
import com.renlalio.cloudlibrary.businessutil.bluetooth.BluetoothHelper;
import com.renlalio.cloudlibrary.customview.FilterImageView;
import com.renlalio.cloudlibrary.customview.YfHeader;
import com.renlalio.cloudlibrary.dao.CustomerDao;
import com.renlalio.cloudlibrary.dao.PhotoDao;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlibrary.entity.RoomBean;
import com.renlalio.cloudlibrary.fragment.StageFragment;
import com.renlalio.cloudlibrary.fragment.StageFragmentFactory;
import com.renlalio.cloudlibrary.fragment.TouchAwareFragment;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.async.HttpCallback;
import com.renlalio.common.async.HttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.utils.BitmapUtil;
import com.renlalio.common.utils.DeviceInfo;
import com.renlalio.common.utils.ImageCacheHelper;
import com.renlalio.common.utils.JsonUtils;
import com.renlalio.common.utils.ViewAnimUtil;
import com.renlalio.res.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class RoomListActivity extends BaseActivity {
    private YfHeader header;
    private Customer customer;
    /**
     * The same list instance is handed to roomAdapter, so reloadRooms changes its contents in
     * place rather than replacing it. handleIntent creates a new instance together with a new
     * adapter.
     */
    private List<RoomBean> rooms;
    private ListView roomListView;
    private LinearLayout operateMenuLayout;
    private FilterImageView uploadButton;
    private FilterImageView mergeButton;
    private FilterImageView unfoldButton;
    private FrameLayout measureClarificationLayout;
    private FrameLayout createRoomLayout;
    private FrameLayout fragmentContainerLayout;
    private TextView uploadProgressText;
    private GridView operateMenuGrid;
    private RoomAdapter roomAdapter;
    /**
     * When true, handleIntent hides the stage fragment container.
     */
    private boolean isMergeMode;
    /**
     * Room that photo capture, drawing, firstSegment and the capture broadcast act on. It is set
     * only from a handler message with what 2, so it stays null until a room is created on this
     * screen.
     */
    private RoomBean selectedRoom;
    /**
     * Built per customer in handleIntent and null before it. Every list refresh, photo insert and
     * room update goes through it.
     */
    private PhotoDao roomDao;
    /**
     * Path that the camera will write to, as returned by CameraLauncher.launch, or as delivered by
     * the capture broadcast. The REQUEST_TAKE_PHOTO branch of onActivityResult reads it.
     */
    private String capturePath;
    private String photoRootDir;
    /**
     * Set just before the spinner listener is attached in showEditRoomDialog, so the first
     * selection callback is swallowed and the later ones are acted on.
     */
    private boolean suppressSpinnerSelection;
    /**
     * Request codes passed to startActivityByClassNameForResult or to the Bluetooth list, and
     * matched in onActivityResult.
     */
    private final int REQUEST_PICK_PHOTO = 1;
    private final int REQUEST_TAKE_PHOTO = 2;
    private final int REQUEST_MODIFY_PHOTO = 3;
    private final int REQUEST_DRAW_ROOM = 4;
    private final int REQUEST_BLUETOOTH = 5;
    private final int REQUEST_SCALE_REGISTRATION = 6;
    private boolean showThumbnails = true;
    /**
     * Blocks a second Bluetooth merge while one is running. onMergeCustomerClick clears it, and a
     * handler message with what 0 sets it again.
     */
    private boolean canMergeCustomer = true;
    /**
     * Runs on the main thread's looper, so the DAO writes and list refreshes it triggers happen on
     * the UI thread. Messages with any other what value are consumed without effect.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    canMergeCustomer = true;
                    break;
                case 2:
                    // A what-2 message carries the created RoomBean in obj. The bean is stored and
                    // persisted first, because handleNewRoomOption immediately uses selectedRoom
                    // as the target for the camera or the drawing screen.
                    selectedRoom = (RoomBean) message.obj;
                    roomDao.addRoom(selectedRoom, customer);
                    reloadRooms();
                    handleNewRoomOption();
                    break;
            }
            return true;
        }
    });

    /**
     * Both receivers are registered here and unregistered in onDestroy. The two calls must stay
     * paired, or unregisterReceiver would throw for a receiver that was never registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusinessUtils.registerReceiver(this, uploadReceiver, new IntentFilter("broadcast_onekeyupload"));
        BusinessUtils.registerReceiver(this, photoReceiver, new IntentFilter("broadcast_take_pticture"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes room names and photo counts each time the screen returns to the foreground.
        // This depends on handleIntent having already set roomDao and roomAdapter.
        reloadRooms();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance switches to the customer in the new intent. handleIntent rebuilds the
        // DAO, adapter and menu, and the onResume that Android calls after onNewIntent reloads the
        // rooms.
        customer = (Customer) intent.getSerializableExtra("customer");
        isMergeMode = intent.getBooleanExtra("isMerge", false);
        handleIntent(intent);
    }

    /**
     * Reloads only once the broadcast reports no remaining uploads. For example, needToUploadTotal
     * 3 is ignored, while 0, or a missing extra (which defaults to 0), triggers a reload.
     */
    BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("broadcast_onekeyupload")) {
                int total = intent.getIntExtra("needToUploadTotal",0);
                if (total<=0){
                    reloadRooms();
                }
            }
        }
    };

    /**
     * Records a photo taken outside onActivityResult. It acts only when a room is selected and the
     * reported path contains that room's id, because photos are stored under photoRootDir/room_id
     * as built in takePhoto.
     */
    private BroadcastReceiver photoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("broadcast_take_pticture")) {
                capturePath = intent.getStringExtra("photoPath");
                if(selectedRoom != null && capturePath.contains(selectedRoom.room_id)){
                    // The DAO stores paths relative to the customer's storage root, so the
                    // absolute capture path is converted first.
                    String capturePathThumb = StoragePaths.toRelativePath(capturePath, customer.getCid(), customer.isTemp());
                    roomDao.addPhoto(selectedRoom, capturePathThumb, false);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(uploadReceiver);
        unregisterReceiver(photoReceiver);
        // Releases the shared Bluetooth helper used by showBluetoothList and the REQUEST_BLUETOOTH
        // result.
        BluetoothHelper.release();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_room_list_new);

        header = (YfHeader) findViewById(R.id.yfHeader);
        roomListView = (ListView) findViewById(R.id.listview_room);
        // Switches the list to software rendering.
        roomListView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        operateMenuLayout = (LinearLayout) findViewById(R.id.ll_menu);
        uploadButton = (FilterImageView) findViewById(R.id.imgbtn_upload);
        mergeButton = (FilterImageView) findViewById(R.id.imgbtn_merge_customer);
        unfoldButton = (FilterImageView) findViewById(R.id.imgbtn_unfold);
        createRoomLayout = (FrameLayout) findViewById(R.id.fl_create_new_room);
        measureClarificationLayout = (FrameLayout) findViewById(R.id.fl_lcjd);
        uploadProgressText = (TextView) findViewById(R.id.tv_upload_progress);
        fragmentContainerLayout = (FrameLayout) findViewById(R.id.fragment_container);
        operateMenuGrid = (GridView) findViewById(R.id.gridview_operate_menu);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // A restored state wins over the launching intent. canMergeCustomer is read without a
        // default, so it is false if the key is missing.
        if (savedInstanceState != null) {
            customer = (Customer) savedInstanceState.getSerializable("customer");
            isMergeMode = savedInstanceState.getBoolean("isMerge", false);
            canMergeCustomer = savedInstanceState.getBoolean("canMergeCustomer");
        } else {
            Intent intent = getIntent();
            customer = (Customer) intent.getSerializableExtra("customer");
            isMergeMode = intent.getBooleanExtra("isMerge", false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("customer", customer);
        outState.putBoolean("isMerge", isMergeMode);
        outState.putBoolean("canMergeCustomer", canMergeCustomer);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // A fresh list and DAO are made on every call, so switching customer through onNewIntent
        // leaves no rooms from the previous customer.
        rooms = new ArrayList<RoomBean>();
        roomDao = new PhotoDao(customer.getCid(), customer.isTemp());
        photoRootDir = StoragePaths.getPhotoRoot(customer.getCid(), customer.isTemp());
        if (isMergeMode) {
            fragmentContainerLayout.setVisibility(View.GONE);
        }
        // The measure-clarification entry appears only when the preference is on and the customer
        // is not temporary.
        if (PreferenceManager.getInstance().getBoolean("MEASURE_CLARIFICATION", false)
            && !customer.isTemp()) {
            measureClarificationLayout.setVisibility(View.VISIBLE);
        } else {
            measureClarificationLayout.setVisibility(View.GONE);
        }
        header.setTitle(customer.getCname());
        // An empty status is shown as the temporary-customer label. Any other value is shown
        // unchanged.
        String cstatus = "".equals(customer.getCstatus()) ? getString(R.string.common_temp_customer) : customer.getCstatus();
        header.setSubtitle(cstatus);
        roomAdapter = new RoomAdapter(this, rooms);
        roomListView.setAdapter(roomAdapter);
        buildOperateMenu();
    }

    /**
     * Each menu entry is a map with a drawable id under function_icon and a display string under
     * function_name. The grid click handler tells entries apart only by comparing function_name
     * with the same string resources, so a label used here must match a branch there. Brand
     * switches decide which entries appear, and the order here is the grid order.
     */
    private void buildOperateMenu() {
        List<Map> menuData = new ArrayList<Map>();
        if (BrandUtils.isSendToPcEnabled(this)) {
            Map<String, Object> item1 = new HashMap<String, Object>();
            item1.put("function_icon", R.drawable.send_to_pc);
            item1.put("function_name", getString(R.string.xml_send_to_computer));
            menuData.add(item1);
        }
        if (BrandUtils.isSendToWeixinEnabled(this)) {
            Map<String, Object> item2 = new HashMap<String, Object>();
            item2.put("function_icon", R.drawable.send_to_weixin);
            item2.put("function_name", getString(R.string.xml_send_to_weixin));
            menuData.add(item2);
        }

        if (BrandUtils.isGtbEnabled(this)) {
            Map<String, Object> item3 = new HashMap<String, Object>();
            item3.put("function_icon", R.drawable.gtb);
            item3.put("function_name", getString(R.string.xml_gtb));
            menuData.add(item3);
        }
        if (BrandUtils.isCustomerNeedEnabled(this)) {
            Map<String, Object> item4 = new HashMap<String, Object>();
            item4.put("function_icon", R.drawable.kehuxuqiu);
            item4.put("function_name", getString(R.string.xml_customer_need));
            menuData.add(item4);
        }
        if (BrandUtils.isDataBackupEnabled(this)) {
            Map<String, Object> item5 = new HashMap<String, Object>();
            item5.put("function_icon", R.drawable.beifen);
            item5.put("function_name", getString(R.string.common_data_backup));
            menuData.add(item5);
        }

        // Offered only when the customer DAO says the customer still needs measure registration
        // and the brand enables it.
        if (CustomerDao.needsMeasureRegistration(customer) && BrandUtils.isMeasureRegisterEnabled(this)) {
            Map<String, Object> scaleRegistration = new HashMap<String, Object>();
            scaleRegistration.put("function_icon", R.drawable.lcdj);
            scaleRegistration.put("function_name", getString(R.string.common_measure_register));
            menuData.add(scaleRegistration);
        }

        // Hidden for restricted accounts even when the brand enables Bluetooth.
        if (BrandUtils.isBluetoothEnabled(this)&&!AccountUtil.isRestricted()) {
            Map<String, Object> item6 = new HashMap<String, Object>();
            item6.put("function_icon", R.drawable.lanya);
            item6.put("function_name", getString(R.string.xml_bluetooth_list));
            menuData.add(item6);
        }

        // Exactly one of the two header buttons is considered for a customer. Temporary customers
        // get merge and permanent customers get one-key upload. When the brand disables the
        // relevant feature, the button is made INVISIBLE rather than GONE, so it keeps its place
        // in the header. The other button is always GONE.
        if (customer.isTemp()) {
            if (BrandUtils.isMergeCustomerEnabled(this)) {
                Map<String, Object> item7 = new HashMap<String, Object>();
                item7.put("function_icon", R.drawable.hebing);
                // In upload-customer mode the same entry is relabelled. Both labels lead to
                // onMergeCustomerClick.
                if (BrandUtils.isUploadCustomerMode(this)) {
                    item7.put("function_name", getString(R.string.common_upload_customer));
                }else{
                    item7.put("function_name", getString(R.string.xml_merge_customer));
                }
                menuData.add(item7);

                mergeButton.setVisibility(View.VISIBLE);
                uploadButton.setVisibility(View.GONE);
            } else {
                mergeButton.setVisibility(View.INVISIBLE);
                uploadButton.setVisibility(View.GONE);
            }
        } else {
            if (BrandUtils.isOneKeyUploadEnabled(this)) {
                Map<String, Object> item8 = new HashMap<String, Object>();
                item8.put("function_icon", R.drawable.shangchuan);
                item8.put("function_name", getString(R.string.xml_onekey_upload));
                menuData.add(item8);

                uploadButton.setVisibility(View.VISIBLE);
                mergeButton.setVisibility(View.GONE);
            } else {
                uploadButton.setVisibility(View.INVISIBLE);
                mergeButton.setVisibility(View.GONE);
            }
        }

        if (BrandUtils.isCaseShowEnabled(this)) {
            Map<String, Object> item9 = new HashMap<String, Object>();
            item9.put("function_icon", R.drawable.shijinganli);
            item9.put("function_name", getString(R.string.xml_sjal));
            menuData.add(item9);
        }

        operateMenuGrid.setAdapter(new OperateMenuAdapter(RoomListActivity.this, menuData));
    }

    /**
     * refresh(true) makes the DAO reload before getRooms is read. The local variable shadows the
     * field, which is updated with clear and addAll so the adapter's list reference stays valid.
     */
    private void reloadRooms() {
        roomDao.refresh(true);
        List<RoomBean> rooms = roomDao.getRooms();
        this.rooms.clear();
        this.rooms.addAll(rooms);
        roomAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The clarification room is created on first use and stored through insertRoom. Later taps
        // find it through getMeasureClarificationRoom, so only one is made per customer.
        measureClarificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                RoomBean roomBean = roomDao.getMeasureClarificationRoom();
                if (roomBean == null) {
                    String measureClarificationId = getString(R.string.measure_clarification_id);
                    String measureClarificationName = getString(R.string.measure_clarification);
                    String roomId = PhotoDao.generateRoomId();
                    roomBean = new RoomBean(roomId, measureClarificationName, "MeasureClarification", measureClarificationId);
                    roomDao.insertRoom(roomBean);
                }
                intent.putExtra("customer", customer);
                intent.putExtra("roomBean", roomBean);
                startActivityByClassName("com.renlalio.cloudlibrary.activity.PhotoWallActivity", intent);
            }
        });

        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RoomBean roomBean = (RoomBean) roomListView.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.putExtra("customer", customer);
                intent.putExtra("roomBean", roomBean);
                startActivityByClassName("com.renlalio.cloudlibrary.activity.PhotoWallActivity", intent);
            }
        });

        // Returning true consumes the long press, so the normal item click does not also open the
        // photo wall.
        roomListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final RoomBean roomBean = (RoomBean) roomListView.getItemAtPosition(position);
                showRoomOperationDialog(roomBean);
                return true;
            }
        });

        unfoldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands to a fixed 180 dp converted to pixels. At a density of 2.0 that is 360
                // px. Any visible state collapses it.
                if (operateMenuLayout.getVisibility() == View.GONE) {
                    int height = DeviceInfo.dpToPx(RoomListActivity.this, 180.0F);
                    ViewAnimUtil.expand(operateMenuLayout, height);
                } else {
                    ViewAnimUtil.collapse(operateMenuLayout);
                }
            }
        });

        mergeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMergeCustomerClick();
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerUploadUtil.upload(RoomListActivity.this, customer);
            }
        });

        createRoomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reports the created room back through messageHandler as a what-2
                // message, which persists it and continues into handleNewRoomOption.
                RoomPhotoBusiness.showCreateRoomDialog(RoomListActivity.this, messageHandler, customer);
            }
        });

        operateMenuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch is by label text, matched against the same string resources used in
                // buildOperateMenu. Most branches close the menu right away. The Bluetooth branch
                // closes it only in showBluetoothList, after permission is granted. The merge
                // branch leaves it open.
                Map menuData = (Map) operateMenuGrid.getItemAtPosition(position);
                String itemName = (String) menuData.get("function_name");
                if (itemName.equals(getString(R.string.xml_send_to_computer))) {
                    SendToPcBusiness.send(RoomListActivity.this, messageHandler, customer);
                    operateMenuLayout.setVisibility(View.GONE);
                } else if (itemName.equals(getString(R.string.xml_send_to_weixin))) {
                    SendToWeixinBusiness.send(RoomListActivity.this, customer);
                    operateMenuLayout.setVisibility(View.GONE);
                } else if (itemName.equals(getString(R.string.xml_gtb))) {
                    // The Baidu Mobile Stats event id and count record use of this entry.
                    StatService.onEvent(RoomListActivity.this, "4_agtb", "", 1);
                    startActivityByClassName("com.renlalio.cloudlibrary.activity.GoutongbaoActivity");
                    operateMenuLayout.setVisibility(View.GONE);
                } else if (itemName.equals(getString(R.string.xml_customer_need))) {
                    StatService.onEvent(RoomListActivity.this, "3_report", "", 1);
                    Intent intent = new Intent();
                    intent.putExtra("customer", customer);
                    startActivityByClassName("com.renlalio.cloudlibrary.activity.MeasureReportActivity", intent);
                    operateMenuLayout.setVisibility(View.GONE);
                } else if (itemName.equals(getString(R.string.common_data_backup))) {
                    DataCenterBusiness.backupCustomerData(RoomListActivity.this, customer);
                    operateMenuLayout.setVisibility(View.GONE);
                } else if (itemName.equals(getString(R.string.xml_bluetooth_list))) {
                    RoomListActivityPermissionsDispatcher.showBluetoothListWithPermissionCheck(RoomListActivity.this);
                } else if (itemName.equals(getString(R.string.xml_merge_customer))||
                        itemName.equals(getString(R.string.common_upload_customer))) {
                    onMergeCustomerClick();

                } else if (itemName.equals(getString(R.string.xml_onekey_upload))) {
                    CustomerUploadUtil.upload(RoomListActivity.this, customer);
                    operateMenuLayout.setVisibility(View.GONE);
                } else if (itemName.equals(getString(R.string.xml_sjal))) {

                } else if (itemName.equals(getString(R.string.common_measure_register))){
                    Intent intent = new Intent();
                    intent.putExtra("customer", customer);
                    // The result is handled under REQUEST_SCALE_REGISTRATION in onActivityResult,
                    // which updates the customer's status shown in the header.
                    startActivityByClassNameForResult("com.renlalio.cloudlibrary.activity.ScaleRegistrationActivity", intent,REQUEST_SCALE_REGISTRATION);
                    operateMenuLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * TEMPCLIENT_MERGEMODE 2 merges through BluetoothPermissionHelper, guarded by canMergeCustomer
     * so repeated taps do nothing until the what-0 message arrives. Any other value, including the
     * default 0, slides up the stage-selection panel with three stage titles.
     */
    private void onMergeCustomerClick() {
        int tempCustomerMergeMode = PreferenceManager.getInstance().getInt("TEMPCLIENT_MERGEMODE", 0);
        if (tempCustomerMergeMode == 2) {
            if (canMergeCustomer) {
                canMergeCustomer = false;
                BluetoothPermissionHelper.mergeCustomer(RoomListActivity.this, customer, messageHandler);
            }
        } else {
            CharSequence[] stageTitles = new CharSequence[]{
                    getString(R.string.common_measure_stage),
                    getString(R.string.common_design_stage),
                    getString(R.string.common_produce_stage)
            };
            FragmentManager fm = getSupportFragmentManager();
            // The stage fragment is added only once and is later reused, so repeated taps just
            // show the existing panel again.
            Fragment fragment = fm.findFragmentById(R.id.fragment_container);
            if (fragment == null) {
                StageFragment stageFragment = StageFragmentFactory.create(stageTitles, customer);
                fm.beginTransaction().add(R.id.fragment_container, stageFragment).commit();
            }
            if (fragmentContainerLayout.getVisibility() == View.GONE) {
                fragmentContainerLayout.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(RoomListActivity.this, R.anim.push_bottom_in);
                fragmentContainerLayout.setAnimation(animation);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open stage panel is closed with a slide-out animation first. Only a back press with
        // the panel hidden leaves the screen. That path does not call super; instead it starts
        // HomepageActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above an
        // existing home screen in the task.
        if (fragmentContainerLayout.getVisibility() != View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
            fragmentContainerLayout.setAnimation(animation);
            fragmentContainerLayout.setVisibility(View.GONE);
        } else {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityByClassName("com.renlalio.cloudlibrary.activity.HomepageActivity", intent);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Normal dispatch runs first. While the stage panel is visible, the fragment then also
        // sees each ACTION_DOWN. The cast requires the fragment in the container to implement
        // TouchAwareFragment.
        boolean result = super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.fragment_container);
            if (fragment != null && fragmentContainerLayout.getVisibility() != View.GONE) {
                ((TouchAwareFragment) fragment).handleTouchEvent(ev);
            }
        }
        return result;
    }

    private void handleNewRoomOption() {
        // NEWROOM_OPTION 0, the default, opens the camera after a permission check. Option 1 opens
        // the drawing screen for the new room. Any other value leaves the room empty.
        int newRoomOption = PreferenceManager.getInstance().getInt("NEWROOM_OPTION", 0);
        if (newRoomOption == 0) {
            RoomListActivityPermissionsDispatcher.takePhotoWithPermissionCheck(this);
        } else if (newRoomOption == 1) {
            drawRoom(selectedRoom);
        }
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void takePhoto() {
        // Photos for a room go into a folder named by its room id under the customer's photo root.
        // The capture broadcast relies on this when it matches paths by room id.
        String photoPathRoot = photoRootDir + File.separator + selectedRoom.room_id;
        boolean useExtendCam = PreferenceManager.getInstance().getBoolean("SETTING_USERCAM", true);
        // SETTING_USERCAM true, the default, selects camera mode 1, and false selects mode 2.
        // CameraLauncher returns the target path, which is kept for onActivityResult.
        int cam = !useExtendCam ? 2 : 1;
        Intent intent = new Intent();
        intent.putExtra("photoPathRoot", photoPathRoot);
        intent.putExtra("cid", customer.getCid());
        intent.putExtra("isTemp", customer.isTemp());
        capturePath = CameraLauncher.launch(this, intent, cam);
    }

    private void drawRoom(RoomBean room) {
        Intent intent = new Intent();
        intent.putExtra("roomBean", room);
        intent.putExtra("customer", customer);
        startActivityByClassNameForResult("com.renlalio.cloudlibrary.drawing.DrawRoomActivity", intent, REQUEST_DRAW_ROOM);
    }

    /**
     * Does nothing without a selected room. Otherwise it sends the chosen file, the room's
     * identity and all of its current photo paths to ModifyPhotoActivity, passing the customer id
     * as a String.
     */
    private void firstSegment(String filePath) {
        if (selectedRoom == null){
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("filePath", filePath);
        intent.putExtra("cid", String.valueOf(customer.getCid()));
        intent.putExtra("roomId", selectedRoom.room_id);
        intent.putExtra("roomName", selectedRoom.room_name);
        intent.putExtra("roomType", selectedRoom.room_type);
        intent.putExtra("isTemp", customer.isTemp());
        intent.putExtra("paths", (Serializable) roomDao.getPhotoPaths(selectedRoom));
        intent.putExtra("rotate", 0);
        startActivityByClassNameForResult("com.renlalio.cloudlibrary.activity.ModifyPhotoActivity", intent, REQUEST_MODIFY_PHOTO);
    }

    /**
     * Temporary customers and rooms that PhotoDao.canDeleteLocally accepts are deleted at once.
     * Every other room needs a server check first, and it is deleted locally only when that check
     * answers with retcode SUCCESS.
     */
    private void deleteRoom(final RoomBean room) {
        if (customer.isTemp()) {
            roomDao.deleteRoom(room);
            reloadRooms();
        } else {
            if (PhotoDao.canDeleteLocally(room)) {
                roomDao.deleteRoom(room);
                reloadRooms();
            } else {
                showWaitingDialog();
                HttpClient httpClient = new HttpClient();
                RequestParams params = new RequestParams();
                String userId = PreferenceManager.getInstance().getString("userName", "");
                String key = PreferenceManager.getInstance().getString(AppConstants.ROOM_DELETE_CHECK_QUERY, "");
                // The stored preference value is used as a format pattern filled with user name,
                // customer id and room id, in that order. The result is sent both as the s
                // parameter and as the URL's query string.
                String signature = String.format(key, userId, customer.getCid(), room.room_id);
                params.put("s", signature);
                String url = PreferenceManager.getInstance().getConfigString(AppConstants.ROOM_DELETE_CHECK_URL, "");
                StringBuilder sb = new StringBuilder();
                sb.append(url).append("?").append(signature);
                httpClient.get(sb.toString(), new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        try {
                            JSONObject jsonObject = JsonUtils.parseObject(result);
                            if (jsonObject != null) {
                                // A missing mobileapi object or retcode throws JSONException,
                                // which is reported as a server data error. Any retcode other than
                                // SUCCESS is reported as the room having uploaded photos.
                                JSONObject mobileapi = jsonObject.getJSONObject("mobileapi");
                                String retcode = mobileapi.getString("retcode");
                                if ("SUCCESS".equals(retcode)) {
                                    roomDao.deleteRoom(room);
                                    reloadRooms();
                                } else {
                                    showToast(R.string.RoomListActivity_room_has_uploaded_photo);
                                }
                            } else {
                                showToast(R.string.common_server_data_error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast(getString(R.string.common_server_data_error));
                        }
                        // Runs after both the parsed and the JSONException paths, so the waiting
                        // dialog closes whatever the response contained.
                        dismissWaitingDialog();
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        // A failed request is reported with the same has-uploaded-photo message as
                        // a refusal, and the room is kept.
                        super.onFailure(t, strMsg);
                        dismissWaitingDialog();
                        showToast(R.string.RoomListActivity_room_has_uploaded_photo);
                    }
                });
            }
        }
    }

    private void showEditRoomDialog(final RoomBean room) {
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater
                .inflate(R.layout.dialog_modify_roominfo, null);
        final EditText nameEdit = (EditText) dialogView.findViewById(R.id.dialog_room_name);
        final Spinner typeSpinner = (Spinner) dialogView.findViewById(R.id.dialog_room_type);
        // The spinner is preselected to the room's current type name. When no name is known for
        // the type, the last spinner entry is used, and a name that is not in the spinner leaves
        // the selection unchanged.
        String roomType = BrandUtils.getRoomTypeName(this, room.room_type);
        if (roomType != null) {
            for (int i = 0; i < typeSpinner.getCount(); i++) {
                if (roomType.equals(typeSpinner.getItemAtPosition(i))) {
                    typeSpinner.setSelection(i);
                    break;
                }
            }
        } else {
            typeSpinner.setSelection(typeSpinner.getCount() - 1);
        }
        // Skip the selection event fired for the initial selection
        suppressSpinnerSelection = true;
        // Once the suppressed first callback has passed, picking a type copies its name into the
        // name field and moves the cursor to the end.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String selectedName = typeSpinner.getItemAtPosition(position).toString();
                if (suppressSpinnerSelection) {
                    suppressSpinnerSelection = false;
                } else {
                    nameEdit.setText(selectedName);
                    nameEdit.setSelection(nameEdit.getText().length());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Set after the listener is attached so the field starts with the room's current name,
        // whatever the spinner does.
        nameEdit.setText(room.room_name);
        nameEdit.setSelection(nameEdit.getText().length());
        // The positive slot shows the Cancel label and only dismisses. The negative slot carries
        // the confirm action. setCancelable(false) means the dialog can be closed only through
        // these buttons.
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.draw_dialog)
                .setTitle(getString(R.string.RoomListActivity_alter_room_info)).setView(dialogView)
                .setPositiveButton(android.R.string.cancel, null)
                .setNegativeButton(getString(R.string.common_comfirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String roomName = nameEdit.getText().toString();
                        // AlertDialog buttons dismiss the dialog even when this returns early, so
                        // a rejected name closes the dialog with only a toast.
                        if (roomName == null || TextUtils.isEmpty(roomName.trim())) {
                            showToast(getString(R.string.RoomListActivity_room_name_cannot_empty));
                            return;
                        }
                        // At most 20 characters are accepted. For example, a 21-character name is
                        // rejected and nothing is saved.
                        if (roomName.length()>20){
                            showToast(getString(R.string.RoomListActivity_room_name_cannot_over_20_char));
                            return;
                        }
                        // Saving happens only when the name changed. room_style is set to the same
                        // text, and the type code is taken from the spinner's current selection.
                        // An unchanged name saves nothing, whatever type is selected.
                        if (!roomName.equals(room.room_name)) {
                            room.room_name = roomName;
                            room.room_style = roomName;
                            room.room_type = BrandUtils.getRoomTypeCode(RoomListActivity.this, typeSpinner.getSelectedItem().toString());
                            roomDao.updateRoom(room);
                            reloadRooms();
                            showToast(getString(R.string.RoomListActivity_alter_room_info_success));
                        }
                    }
                }).setCancelable(false).create();
        dialog.show();
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard open for the name field as soon as the dialog is shown.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        manager.showSoftInput(nameEdit, InputMethodManager.SHOW_FORCED);
    }

    private void showRoomOperationDialog(final RoomBean room) {
        String[] operations = new String[]{
                getString(R.string.common_delete_room),
                getString(R.string.RoomListActivity_alter_room_info)
        };
        new AlertDialog.Builder(this).setItems(operations, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes follow the operations array: 0 deletes and 1 edits.
                switch (which) {
                    case 0:
                        deleteRoom(room);
                        break;
                    case 1:
                        showEditRoomDialog(room);
                        break;
                    default:
                        break;
                }
            }
        }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled camera, is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_PHOTO:
                    String path = data.getStringExtra("photoPath");
                    if (!TextUtils.isEmpty(path)) {
                        firstSegment(path);
                    }
                    break;
                case REQUEST_TAKE_PHOTO:
                    // An empty capturePath means no target file was recorded, so the capture is
                    // reported as failed and nothing is added.
                    if (TextUtils.isEmpty(capturePath)) {
                        showToast(R.string.common_save_fail);
                        return;
                    }
                    CameraLauncher.handleCapturedPhoto(this, capturePath);
                    String capturePathThumb = StoragePaths.toRelativePath(capturePath, customer.getCid(), customer.isTemp());
                    roomDao.addPhoto(selectedRoom, capturePathThumb, false);
                    // Burst mode, on by default, relaunches the camera into the same room folder
                    // in mode 2 and stores the new target path. Each successful capture therefore
                    // chains another one until the camera returns a result other than OK.
                    boolean isConsecutive = PreferenceManager.getInstance().getBoolean("SETTING_BURST", true);
                    if (isConsecutive) {
                        String path2 = photoRootDir + File.separator + selectedRoom.room_id;
                        Intent intent = new Intent();
                        intent.putExtra("photoPathRoot", path2);
                        intent.putExtra("cid", customer.getCid());
                        intent.putExtra("isTemp", customer.isTemp());
                        capturePath = CameraLauncher.launch(RoomListActivity.this, intent, 2);
                    }
                    break;
                case REQUEST_BLUETOOTH:
                    BluetoothHelper.showDeviceList(messageHandler, false, REQUEST_BLUETOOTH);
                    break;
                case REQUEST_SCALE_REGISTRATION:
                    // A completed registration sets the status locally to the measure-finished
                    // label and refreshes the header subtitle.
                    customer.setCstatus(getString(R.string.common_measure_finish));
                    header.setSubtitle(customer.getCstatus());
                    break;
            }
        }
    }

    /**
     * The generated dispatcher calls this only after both location permissions are granted. That
     * is also where the operations menu is closed for the Bluetooth entry.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void showBluetoothList() {
        StatService.onEvent(this, "3_bluelist", "", 1);
        BluetoothHelper.showDeviceList(messageHandler, false, REQUEST_BLUETOOTH);
        operateMenuLayout.setVisibility(View.GONE);
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onBluetoothPermissionDenied() {
        Toast.makeText(this, R.string.permission_bluetooth_denied, Toast.LENGTH_SHORT).show();
    }

    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onShowBluetoothRationale(PermissionRequest request) {
        showPermissionRationale(R.string.permission_bluetooth_rationale, request);
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onBluetoothNeverAskAgain() {
        showToast(R.string.permission_bluetooth_neveraskagain);
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    public void onCameraPermissionDenied() {
        Toast.makeText(this, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    public void onShowCameraRationale(PermissionRequest request) {
        showPermissionRationale(R.string.permission_camera_rationale, request);
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void onCameraNeverAskAgain() {
        showToast(R.string.permission_camera_neveraskagain);
    }

    /**
     * The generated dispatcher routes the result to showBluetoothList or takePhoto, or to the
     * matching denied, rationale or never-ask-again callbacks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RoomListActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Binds each RoomBean to a row showing name, cover thumbnail and photo count. It reads
     * customer, roomDao and showThumbnails from the enclosing activity.
     */
    private class RoomAdapter extends BaseListAdapter<RoomBean> {
        private DisplayImageOptions displayOptions;
        private ImageCacheHelper imageCacheHelper;

        public RoomAdapter(Context context, List<RoomBean> dataSource) {
            super(context, dataSource);
            this.context = context;
            // The starting options cache decoded covers in memory and on disk and decode them as
            // RGB_565, which uses half the memory of ARGB_8888.
            this.displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RoomBean room = getItem(position);
            RoomViewHolder holder = null;
            // Rows are recycled through the view holder kept in the row's tag, so the findViewById
            // lookups happen once per inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.contacts_group_item, parent, false);
                holder = new RoomViewHolder();
                holder.photo = (ImageView) convertView.findViewById(R.id.imgv_leftphoto);
                holder.status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.status.setVisibility(View.GONE);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_text_top);
                holder.countText = (TextView) convertView.findViewById(R.id.tv_text_bottom);
                convertView.setTag(holder);
            } else {
                holder = (RoomViewHolder) convertView.getTag();
            }

            holder.nameText.setText(room.room_name);

            if (showThumbnails) {
                // The room type's default icon is shown when the cover cannot be loaded.
                int res = PhotoDao.getDefaultIcon(room.room_type);
                final int defaultResId = res;
                String path = PhotoDao.getCoverPhotoPath(room);
                String fullPath = StoragePaths.toAbsolutePath(path, customer.getCid(), customer.isTemp());

                String fullUri = "file://" + fullPath;
                if (fullPath != null) {
                    // Every "jpg" in the path is replaced, so /x/1.jpg becomes /x/1.thumb. When
                    // that file exists it is loaded instead. The new options without caching stay
                    // in the field, so rows drawn afterwards load with them as well.
                    String genThumbPath = fullPath.replace("jpg", "thumb");
                    if (new File(genThumbPath).exists()) {
                        fullUri = "file://" + genThumbPath;
                        displayOptions = new DisplayImageOptions.Builder()
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build();
                    }
                }
                // The tag holds the URI last requested for this ImageView. The bitmap is cleared
                // only when a recycled row now shows a different cover, so the previous room's
                // image does not linger while the new one loads.
                String oldUri = (String) holder.photo.getTag();
                if (oldUri == null || !oldUri.equals(fullUri)) {
                    holder.photo.setTag(fullUri);
                    holder.photo.setImageBitmap(null);
                }
                ImageLoader.getInstance().displayImage(fullUri, holder.photo, displayOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        // A late result is applied only if the view's tag still equals the
                        // requested URI, so loads started for a row before it was recycled are
                        // ignored.
                        if (view == null) {
                            return;
                        }
                        if (s.equals(view.getTag().toString())) {
                            ((ImageView) view).setImageResource(defaultResId);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (view == null) {
                            return;
                        }
                        if (s.equals(view.getTag().toString())) {
                            if (bitmap != null) {
                                ((ImageView) view).setImageBitmap(bitmap);
                            } else {
                                ((ImageView) view).setImageResource(defaultResId);
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });
            }

            // Index 0 of the counts is shown as the total and index 1 as the numerator. For
            // example, {5, 3} shows 3/5, and a zero total shows 0. Temporary customers always show
            // 0 as the numerator.
            int[] photoNums = roomDao.getPhotoCounts(room);
            String photoStr = getString(R.string.common_photo);
            if (photoNums[0] == 0) {
                holder.countText.setText("0" + photoStr);
            } else {
                if (!customer.isTemp()) {
                    holder.countText.setText(photoNums[1] + "/" + photoNums[0] + photoStr);
                } else {
                    holder.countText.setText("0/" + photoNums[0] + photoStr);
                }
            }

            return convertView;
        }

        private class RoomViewHolder {
            public ImageView photo;
            public TextView status;
            public TextView nameText;
            public TextView countText;
        }
    }

    /**
     * Renders the maps built in buildOperateMenu as icon-and-label cells. The grid click handler
     * reads function_name from the same maps.
     */
    private class OperateMenuAdapter extends BaseListAdapter<Map> {
        public OperateMenuAdapter(Context context, List<Map> dataSource) {
            super(context, dataSource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map gridItem = getItem(position);

            OperateMenuViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.room_list_operate_item, parent, false);
                holder = new OperateMenuViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.imgv_function_icon);
                holder.title = (TextView) convertView.findViewById(R.id.tv_function_name);
                convertView.setTag(holder);
            } else {
                holder = (OperateMenuViewHolder) convertView.getTag();
            }

            // The icon is decoded from its drawable id each time a cell is bound. The id must be
            // an Integer, as buildOperateMenu stores it.
            holder.icon.setImageBitmap(BitmapUtil.decodeResource(RoomListActivity.this, (Integer) gridItem.get("function_icon")));
            holder.title.setText((String) gridItem.get("function_name"));

            return convertView;
        }

        private class OperateMenuViewHolder {
            public ImageView icon;
            public TextView title;
        }
    }
}
