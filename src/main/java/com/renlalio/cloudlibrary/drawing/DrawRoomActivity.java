/*
 * Runs the interactive room-drawing screen. It loads a room file into one shared ModelManager
 * (drawState), guides the user through work modes 0 to 3 (capped by maxWorkMode), and writes the
 * room back as XML, with a screenshot and photo rows when the screen closes. Touches on
 * DrawRoomView come in through dispatchStageTouchAt, which uses drawState.m_nHitType and
 * drawState.m_nWorkMode to choose a floating button, a toolbar item set or a parameter popup;
 * popups validate their fields, write the values into the model and invalidate the view. Readings
 * from the Bluetooth measuring device arrive as handler messages and either fill the focused popup
 * field or go straight to onNumberInput. initDrawParams creates the viewport, model and export
 * renderer and reads roomBean and customer, so it must run before handleIntent and before any view
 * callback.
 */
package com.renlalio.cloudlibrary.drawing;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.drawing.DrawGrid;
import com.renlalio.cloudlib.drawing.DrawRoom;
import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.cloudlib.drawing.GExtents;
import com.renlalio.cloudlib.drawing.GGeFunc;
import com.renlalio.cloudlib.drawing.GIXmlIo;
import com.renlalio.cloudlib.drawing.GInfo;
import com.renlalio.cloudlib.drawing.GMBlockRecord;
import com.renlalio.cloudlib.drawing.GMColu;
import com.renlalio.cloudlib.drawing.GMCorWin;
import com.renlalio.cloudlib.drawing.GMDWin;
import com.renlalio.cloudlib.drawing.GMFurn;
import com.renlalio.cloudlib.drawing.GMGirder;
import com.renlalio.cloudlib.drawing.GMWall;
import com.renlalio.cloudlib.drawing.GMWallInnerSeg;
import com.renlalio.cloudlib.drawing.GRoomFeature;
import com.renlalio.cloudlib.drawing.GSSeg;
import com.renlalio.cloudlib.drawing.IApp;
import com.renlalio.cloudlib.drawing.IDrawer;
import com.renlalio.cloudlib.drawing.InputValidator;
import com.renlalio.cloudlib.drawing.InputValidatorException;
import com.renlalio.cloudlib.drawing.MemDrawDC;
import com.renlalio.cloudlib.drawing.ModelManager;
import com.renlalio.cloudlib.drawing.Point3d;
import com.renlalio.cloudlib.drawing.Preference;
import com.renlalio.cloudlib.drawing.Rotation;
import com.renlalio.cloudlib.drawing.TempInsert;
import com.renlalio.cloudlib.drawing.TransformCoord;
import com.renlalio.cloudlib.drawing.Vector3d;
import com.renlalio.cloudlibrary.activity.BaseActivity;
import com.renlalio.cloudlibrary.activity.MeasureTipActivity;
import com.renlalio.cloudlibrary.activity.RoomTagActivity;
import com.renlalio.cloudlibrary.adapter.ImageTextAdapter;
import com.renlalio.cloudlibrary.businessutil.BrandUtils;
import com.renlalio.cloudlibrary.businessutil.BusinessUtils;
import com.renlalio.cloudlibrary.businessutil.bluetooth.BluetoothHelper;
import com.renlalio.cloudlibrary.customview.BottomPopup;
import com.renlalio.cloudlibrary.customview.ECSegmentedControl;
import com.renlalio.cloudlibrary.customview.FilterTextView;
import com.renlalio.cloudlibrary.customview.YfSwitchButton;
import com.renlalio.cloudlibrary.dao.CustomerDao;
import com.renlalio.cloudlibrary.dao.CustomerDao2;
import com.renlalio.cloudlibrary.dao.PhotoDao;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlibrary.entity.RoomBean;
import com.renlalio.common.ConfigFile;
import com.renlalio.common.ConfigNode;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.utils.BitmapUtil;
import com.renlalio.common.utils.DeviceInfo;
import com.renlalio.common.utils.EncodeUtil;
import com.renlalio.common.utils.FileUtil;
import com.renlalio.common.utils.LogUtil;
import com.renlalio.res.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 功能描述：画房间Activity
 */
@RuntimePermissions
public class DrawRoomActivity extends BaseActivity implements SensorEventListener, IDrawer {
    /**
     * Start as common phone dimensions and are overwritten with the real display size in
     * initDrawParams before the viewport rectangle is built from them. Being static, they are
     * shared by every instance of this activity.
     */
    static int screenWidth = 1080;
    static int screenHeight = 1920;

    static final int MODE_NONE = 0;
    static final int MODE_FIRST = 1;
    static final int MODE_SECOND = 2;
    static final int MODE_THIRD = 3;

    /**
     * The custom view that draws the model. This activity toggles its drawingEnabled and dragging
     * flags and calls zoomIn, zoomOut, toggleFullScreen and refresh on it; after each model change
     * the code calls invalidate on it.
     */
    DrawRoomView drawView;                      // 画房间视图
    /**
     * Grid painter passed to the export renderer; saveThumbnail also asks it for grid line end
     * points and the grid colour when drawing the screenshot background.
     */
    DrawGrid wallPainter;
    /**
     * Maps model coordinates to screen pixels, starting with the full screen as its rectangle. The
     * same object goes to drawState and exportRenderer, so a scale or draw-area change here
     * affects on-screen drawing, hit testing through GetCoord, and the exported picture.
     */
    TransformCoord viewport;
    /**
     * Holds walls, openings, columns, girders, furniture and info markers, plus the current
     * selection (m_nHitType with the matching m_pCur* field and m_ptHit), the work mode, the room
     * height and the modified flag. Nearly every handler in this activity reads or writes it.
     */
    ModelManager drawState;
    /**
     * Off-screen renderer over the same grid, viewport and model. saveThumbnail swaps its canvas
     * and rectangle for the screenshot and then puts them back.
     */
    MemDrawDC exportRenderer;       // 导出图画管理

    /**
     * The popup that owns inputFields. Dialogs that take typed or measured numbers store their
     * popup here, dismissPopup and confirmPopupInput act only on this reference, and clearInputs
     * drops it when such a popup is dismissed.
     */
    private BottomPopup popupWindow;
    /**
     * Input fields of the open popup in focus order. A device reading is written to whichever of
     * them has focus, and focusNextInput then moves focus to the next entry; null when no input
     * popup is open.
     */
    private EditText[] inputFields;

    private FilterTextView backButton, nextButton;
    private RelativeLayout bottomBar;
    private ECSegmentedControl stageControl, operationBar;
    private ImageView toggleHeaderImage;
    private LinearLayout toolLayout;
    private ImageButton fullScreenButton, toggleSizeButton, enlargeButton, shrinkButton;
    private ImageView deleteWallButton;
    private ECSegmentedControl furnitureOperate;
    private ImageView znzImage;
    private Button measureTipButton;

    private SensorManager sensorManager;
    private String roomDir;                    // 房间的目录
    private String roomFilePath;
    private RoomBean roomBean;
    private Customer customer;

    /**
     * Screen position of the last touch on a wall or unit, kept so that a later toolbar tap in
     * stage 1 or 2 opens its dialog next to the touched element.
     */
    private float touchX, touchY;
    /**
     * Set when a unit is picked from the chooser grid while no wall is selected; the next wall
     * touch in stage 1 is then swallowed instead of relabelling the toolbar, and the flag is
     * cleared on that touch or on a touch on empty space.
     */
    private boolean skipNextTouch;

    private final int firstMode = 1;
    private final int secondMode = 2;
    private final int thirdMode = 3;
    private final int fourthMode = 4;

    // 消息常量
    private final int refreshMessage = 1000;

    /**
     * Hit-type values that drawState.m_nHitType takes for a wall (11) and a door (12). doorCode is
     * also passed as a length-entry type meaning a single inner wall segment instead of the whole
     * wall.
     */
    private final int wallCode = 11;
    private final int doorCode = 12;

    /**
     * Corner-window kind chosen on the first wall pick; addCorwinAt uses it when the second wall
     * is picked, whatever kind that second call passes.
     */
    private int pendingType = 0;               // 待处理的转角窗类型
    /**
     * Highest stage the user can reach. initDrawParams replaces the default with the stored
     * preference minus one; firstSegment and applyWorkMode clamp the mode to it.
     */
    private int maxWorkMode = thirdMode;
    /**
     * Handed to the engine through getIsSure and setIsSure. Stage 0 resets it to 0 and the later
     * stages set 1; columns and girders can only be added when it is 1.
     */
    int drawStep = 0;                                 // 绘制步骤
    /**
     * Outcome of the last room search or room build, read by the engine through isSearchOK.
     * tryStartWall sets it to true before building and to false when the build fails.
     */
    boolean searchOK = true;

    // 转角窗拾取
    boolean pendingPair = false;
    /**
     * First wall and pick point of a corner window. pendingPair tells addCorwinAt whether the next
     * call is the second pick; all three are reset only after a corner window has been created.
     */
    Point3d firstPoint = null;
    GMWall firstWall = null;

    /**
     * Unit queued when the user picks a door, window, column or girder while no wall is selected.
     * The engine reads it through getDragInsert; this activity only replaces it and never clears
     * it.
     */
    TempInsert pendingFurniture = null;

    // 贴图
    Bitmap checkBitmap = null;
    /**
     * Icons decoded once in initDrawParams and handed to the engine through getSureBitmap,
     * getNoSureBitmap and getHandBitmap.
     */
    Bitmap questionBitmap = null;
    Bitmap panBitmap = null;

    /**
     * Cleared when the user refuses to turn Bluetooth on (request code 1 returns result 0), so
     * onResume and message 8 stop asking for the scan.
     */
    private boolean resumeEnabled = true;
    /**
     * Messages are handled on the main thread. refreshMessage ends the XML
     * import, 7 carries text from the measuring device, and 8 retries the Bluetooth scan request.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        // Every message returns true, so the handler treats all of them as consumed, including
        // unknown codes.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by readRoomXml after imported furniture is in the model; marking the
                // model modified makes the next save write that furniture out.
                case refreshMessage: {
                    drawState.setModified();
                    drawView.invalidate();
                    break;
                }
                // Only the first focused field in inputFields gets the reading, and the value is
                // sent back to the device. A one-field popup is confirmed at once; in a
                // multi-field popup focus moves on, so consecutive readings fill the fields in
                // order. The early return keeps onNumberInput from applying the same reading to
                // the selection as well.
                case 7: {
                    String data = (String) msg.obj;
                    if (inputFields != null) {
                        for (int i = 0; i < inputFields.length; ++i) {
                            if (inputFields[i] != null && inputFields[i].hasFocus()) {
                                sendText(data);
                                setInputText(inputFields[i], data);
                                if (inputFields.length == 1) {
                                    confirmPopupInput();
                                } else {
                                    focusNextInput();
                                }
                                return true;
                            }
                        }
                    }
                    // Reached when no popup field has focus. onNumberInput parses the text with
                    // Double.parseDouble, which throws NumberFormatException for text that is not
                    // a number.
                    onNumberInput(data);
                    break;
                }
                // Repeats the permission-checked scan request; once resumeEnabled has been cleared
                // the message is ignored.
                case 8: {
                    if (resumeEnabled) {
                        DrawRoomActivityPermissionsDispatcher.startBluetoothScanWithPermissionCheck(DrawRoomActivity.this);
                    }
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    });


    /**
     * initDrawParams runs first because it reads the intent extras and builds the viewport and
     * model that the rest of the screen uses. Window.FEATURE_NO_TITLE must be requested before
     * setContentView, as Android requires.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        initDrawParams(getIntent());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_draw_room);

        // 初始化所有控件
        backButton = (FilterTextView) findViewById(R.id.goback);
        nextButton = (FilterTextView) findViewById(R.id.next_step);
        bottomBar = (RelativeLayout) findViewById(R.id.rl_bottom);
        stageControl = (ECSegmentedControl) findViewById(R.id.draw_stage);
        operationBar = (ECSegmentedControl) findViewById(R.id.operation_bar);
        toggleHeaderImage = (ImageView) findViewById(R.id.imgv_zhangkai);
        toolLayout = (LinearLayout) findViewById(R.id.ll_tool);
        fullScreenButton = (ImageButton) findViewById(R.id.imgbtn_fullScreen);
        toggleSizeButton = (ImageButton) findViewById(R.id.imgbtn_toggle_size);
        enlargeButton = (ImageButton) findViewById(R.id.imgbtn_enlarge);
        shrinkButton = (ImageButton) findViewById(R.id.imgbtn_shrink);
        deleteWallButton = (ImageView) findViewById(R.id.btn_delete_wall);
        furnitureOperate = (ECSegmentedControl) findViewById(R.id.furniture_operate);
        znzImage = (ImageView) findViewById(R.id.imgv_znz);
        measureTipButton = (Button) findViewById(R.id.btn_measure_tip);
        drawView = (DrawRoomView) findViewById(R.id.drawView);

        // Only the operation bar is bound here; the other click and segment listeners are attached
        // in initListeners.
        bindSegmentedControl();
    }

    /**
     * Records a statistics event, starts the orientation sensor, derives the room paths and loads
     * the file. Example: with room_id "r1" the file is <room dir>/r1/r1.xtd, and saveThumbnail
     * later writes r1.xtd.jpg beside it.
     */
    @Override
    protected void handleIntent(Intent intent) {
        // 统计画房间功能的使用
        StatService.onEvent(this, "drawroom", "", 1);
        // Registered here and unregistered in onDestroy, so the sensor manager exists only after
        // handleIntent has run.
        registerSensor();
        // 画房间目录
        roomDir = StoragePaths.getRoomDir(customer.getCid(), customer.isTemp()) + File.separator + roomBean.room_id;
        // 画房间的文件路径
        roomFilePath = roomDir + File.separator + roomBean.room_id + ".xtd";
        // Loading also applies the stored work mode through setWorkMode, so toolbar items and
        // stage tab match the file once this returns, except when the file is undecryptable.
        firstSegment(roomFilePath);
    }

    /**
     * Each return to the foreground asks again for location permission and, when granted, restarts
     * the Bluetooth scan, unless the user earlier refused to switch Bluetooth on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (resumeEnabled) {
            DrawRoomActivityPermissionsDispatcher.startBluetoothScanWithPermissionCheck(this);
        }
    }

    /**
     * The generated dispatcher calls this only once location permission is granted. Scan results
     * reach the activity as messages on handler.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void startBluetoothScan() {
        BluetoothHelper.start(handler, 1);
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onLocationDenied() {
        Toast.makeText(this, R.string.permission_bluetooth_denied, Toast.LENGTH_SHORT).show();
    }

    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void showLocationRationale(final PermissionRequest request) {
        showPermissionRationale(R.string.permission_bluetooth_rationale, request);
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onLocationNeverAskAgain() {
        showToast(R.string.permission_bluetooth_neveraskagain);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DrawRoomActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Scanning and the device connection are stopped on every pause; onResume starts the scan
     * again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BluetoothHelper.stopScan();
        BluetoothHelper.close();
    }

    @Override
    protected void onDestroy() {
        // 注销传感器
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    /**
     * Uses the orientation sensor at game rate, whose events reach onSensorChanged; the listener
     * is removed in onDestroy.
     */
    private void registerSensor() {
        // 注册传感器
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 方法说明：传感器变化时处理指针指向
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // The compass pointer is hidden while the model has no rotation and in stage 0; it moves
        // only in stages 1 to 3. The selected state of the pointer mirrors the lock on the
        // rotation.
        if (drawState.rotation == null) {
            // 隐藏指向标
            znzImage.setVisibility(View.GONE);
            return;
        }

        // 设置selected状态
        znzImage.setSelected(drawState.rotation.isLocked());
        // 第一阶段隐藏
        if (drawState.m_nWorkMode == 0) {
            znzImage.setVisibility(View.GONE);
            znzImage.clearAnimation();
        } else {
            znzImage.setVisibility(View.VISIBLE);
        }

        // 指向标隐藏
        if (znzImage.getVisibility() == View.GONE) {
            return;
        }

        // 状态判断
        if (znzImage.isSelected()) {
            // When locked the stored angle is kept and the sensor value is ignored, so turning the
            // phone does not move the pointer; rotateZnz still runs on each event with the same
            // angle.
            drawState.rotation.setDegree(drawState.rotation.getDegree());
            rotateZnz(drawState.rotation);
        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // values[0] of the orientation sensor is the azimuth in degrees, 0 to 360, which
            // becomes the room's rotation.
            float values = event.values[0];
            drawState.rotation.setDegree(values);
            rotateZnz(drawState.rotation);
        }
    }

    /**
     * 方法说明：指针指向标旋转动画效果
     */
    private void rotateZnz(Rotation rotation) {
        // Animates from the last shown angle to the negated current degree around the pointer's
        // centre, then stores that negated angle as the start for the next call. Example: last 0
        // and degree 30 animate from 0 to -30, and last becomes -30.
        RotateAnimation ra = new RotateAnimation(rotation.getLastDegree(), -rotation.getDegree(),
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // A 200 ms animation; fillAfter keeps the pointer in its rotated pose once the animation
        // ends.
        ra.setDuration(200);
        ra.setFillAfter(true);
        znzImage.startAnimation(ra);
        rotation.setLastDegree(-rotation.getDegree());
    }

    /**
     * Every segment tap goes to onOperationSelected, whose meaning depends on the current work
     * mode.
     */
    private void bindSegmentedControl() {
        operationBar.setECSegmentedControlListener(segment -> onOperationSelected(segment));
    }

    /**
     * clearSelection only hides the floating delete/photo button and the furniture operation bar;
     * the model selection is left for each branch to handle.
     */
    private void onOperationSelected(int segment) {
        // 每次操作都需要隐藏删除墙
        clearSelection();
        switch (segment) {
            // Segment 0: in stage 0 it turns freehand drawing off; in stages 1 and 2 it restores
            // the default item set and clears the selection, but only when another segment was
            // active, so a repeated tap does nothing.
            case 0: {
                // 不同步骤操作按钮不同
                switch (drawState.m_nWorkMode) {
                    case 0: {
                        setDrawMode(false);
                        break;
                    }
                    case 1: {
                        if (operationBar.getLastSelectedIndex() != 0) {
                            operationBar.setItemsRes(R.array.draw_room_operate_2, false);
                            refreshDrawView();
                        }
                        break;
                    }
                    case 2: {
                        if (operationBar.getLastSelectedIndex() != 0) {
                            operationBar.setItemsRes(R.array.draw_room_operate_3, false);
                            refreshDrawView();
                        }
                        break;
                    }
                    default:
                        break;
                }
                operationBar.setSelectedIndex(0);
                break;
            }
            // Segment 1: in stage 0 it creates room template 0. In stage 1 a selected wall opens
            // the total-length dialog, anything else opens the unit chooser. In stage 2 an empty
            // selection (hit type 10) opens the ceiling dialog, a wall opens the segment-length
            // dialog, and any other selection opens its parameter dialog at the remembered touch.
            // In stage 3 it opens the furniture grid.
            case 1: {
                switch (drawState.m_nWorkMode) {
                    case 0: {
                        startWallMode();
                        break;
                    }
                    case 1: {
                        operationBar.setSelectedIndex(1);
                        if (drawState.m_nHitType == wallCode) {
                            showTotalLengthDialog(touchX, touchY, wallCode, true);
                        } else {
                            showUnitChooser();
                        }
                        break;
                    }
                    case 2: {
                        operationBar.setSelectedIndex(1);
                        if (drawState.m_nHitType == 10) {
                            showCeilingDialog();
                        } else if (drawState.m_nHitType == wallCode) {
                            showTotalLengthDialog(touchX, touchY, doorCode, true);
                        } else {
                            dispatchStageTouch(touchX, touchY);
                        }
                        break;
                    }
                    case 3: {
                        operationBar.setSelectedIndex(1);
                        showFurnitureDialog();
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // Segment 2: in stage 0 it creates room template 1; in stage 2 it opens the
            // total-length dialog for the wall; in stage 3 it asks to clear all furniture when
            // BrandUtils.isSupportSensor is true, otherwise it opens the cloud plan screen.
            case 2: {
                switch (drawState.m_nWorkMode) {
                    case 0: {
                        startWindowMode();
                        break;
                    }
                    case 2: {
                        operationBar.setSelectedIndex(2);
                        showTotalLengthDialog(touchX, touchY, wallCode, true);
                        break;
                    }
                    case 3: {
                        operationBar.setSelectedIndex(0);
                        if (BrandUtils.isSupportSensor(this)) {
                            confirmClearAll();
                        } else {
                            openCloudPlan();
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // Segment 3: in stage 0 it turns freehand drawing on; in stage 3 it asks to clear all
            // furniture.
            case 3: {
                switch (drawState.m_nWorkMode) {
                    case 0: {
                        operationBar.setSelectedIndex(3);
                        setDrawMode(true);
                        break;
                    }
                    case 3: {
                        operationBar.setSelectedIndex(0);
                        confirmClearAll();
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // Segment 4: in stage 0 it asks to clear the room and then reselects the previous
            // segment, or segment 3 when the previous one was 4, so the clear button never stays
            // highlighted. In stage 3 it clears furniture only when BrandUtils.isSupportSensor is
            // false, matching the layout in which segment 2 opens the cloud plan.
            case 4: {
                switch (drawState.m_nWorkMode) {
                    case 0: {
                        confirmClearRoom();
                        if (operationBar.getLastSelectedIndex() != 4) {
                            operationBar.reselect(operationBar.getLastSelectedIndex());
                        } else {
                            operationBar.reselect(3);
                        }
                        break;
                    }
                    case 3: {
                        if (!BrandUtils.isSupportSensor(this)) {
                            confirmClearAll();
                            operationBar.setSelectedIndex(0);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // Segment 5 in stage 0 undoes the last drawing step through revokeLast and then puts
            // the highlight back on the previous segment.
            case 5: {
                switch (drawState.m_nWorkMode) {
                    case 0: {
                        hideView(deleteWallButton);
                        drawState.revokeLast();
                        refreshDrawView();
                        operationBar.reselect(operationBar.getLastSelectedIndex());
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Each listener forwards to a named handler below; the operation bar listener is bound in
     * bindSegmentedControl.
     */
    @Override
    protected void initListeners() {
        backButton.setOnClickListener(v -> onBackClick(v));
        znzImage.setOnClickListener(v -> onOrientationClick(v));
        measureTipButton.setOnClickListener(v -> onMeasureTipClick(v));
        nextButton.setOnClickListener(v -> onNextClick(v));
        stageControl.setECSegmentedControlListener(segment -> onStageSelected(segment));
        deleteWallButton.setOnClickListener(v -> onDeleteWallClick(v));
        toggleHeaderImage.setOnClickListener(v -> onToggleHeaderClick(v));
        fullScreenButton.setOnClickListener(v -> onFullScreenClick(v));
        toggleSizeButton.setOnClickListener(v -> onToggleSizeClick(v));
        enlargeButton.setOnClickListener(v -> onEnlargeClick(v));
        shrinkButton.setOnClickListener(v -> onShrinkClick(v));
    }

    /**
     * A modified room is saved with the waiting dialog, and that save closes the screen when it
     * finishes; an unmodified room closes at once. Unlike onBackPressed, this never steps back a
     * stage.
     */
    private void onBackClick(View v) {
        if (drawState.isModified()) {
            saveRoom(true);
        } else {
            finish();
        }
    }

    /**
     * Without an orientation sensor the user sets the angle by hand in a seek-bar popup. With a
     * sensor, tapping a locked pointer asks whether to unlock it, and tapping an unlocked one
     * locks it at its current angle.
     */
    private void onOrientationClick(View v) {
        if (sensorManager.getSensorList(Sensor.TYPE_ORIENTATION).size() == 0) {
            showOrientationHelp();
        } else {
            if (znzImage.isSelected()) {
                showOrientationConfirm();
            } else {
                znzImage.setSelected(true);
                if (drawState.rotation != null) {
                    drawState.rotation.setLocked(true);
                }
            }
        }
    }

    private void onMeasureTipClick(View v) {
        startActivity(new Intent(this, MeasureTipActivity.class));
    }

    /**
     * Advances one stage. The gate checks (canStartWall, canStartWindowMode, canStartFinish)
     * switch the work mode themselves, and the stage tab is moved only when the gate passes; in
     * stage 3 the room is saved and the screen closes.
     */
    private void onNextClick(View v) {
        switch (drawState.m_nWorkMode) {
            case 0: {
                if (canStartWall()) {
                    stageControl.setSelectedIndex(1);
                }
                break;
            }
            case 1: {
                if (canStartWindowMode()) {
                    stageControl.setSelectedIndex(2);
                }
                break;
            }
            case 2: {
                if (canStartFinish()) {
                    stageControl.setSelectedIndex(3);
                }
                break;
            }
            case 3: {
                saveRoom(true);
                break;
            }
            default:
                break;
        }
    }

    /**
     * A tab tap either moves back directly through setWorkMode or runs every gate between the
     * current stage and the tapped one, and on the first failed gate resets the tab to the last
     * stage reached. Example: from stage 0, tapping tab 3 when the walls build but no valid
     * opening exists leaves work mode 1 and tab 1.
     */
    private void onStageSelected(int segment) {
        switch (segment) {
            case 0: {
                setWorkMode(0);
                break;
            }
            case 1: {
                // From stage 0 the wall gate shows its tips; from any later stage tab 1 simply
                // returns to stage 1.
                if (drawState.m_nWorkMode == 0) {
                    if (!canStartWall()) {
                        stageControl.setSelectedIndex(0);
                    }
                } else {
                    setWorkMode(1);
                }
                break;
            }
            case 2: {
                if (drawState.m_nWorkMode == 1) {
                    if (!canStartWindowMode()) {
                        stageControl.setSelectedIndex(1);
                    }
                } else if (drawState.m_nWorkMode >= 2) {
                    setWorkMode(2);
                } else if (tryStartWall(false)) {
                    if (!canStartWindowMode()) {
                        stageControl.setSelectedIndex(1);
                    }
                } else {
                    stageControl.setSelectedIndex(0);
                }
                break;
            }
            case 3: {
                if (drawState.m_nWorkMode == 2) {
                    if (!canStartFinish()) {
                        stageControl.setSelectedIndex(2);
                    }
                } else if (drawState.m_nWorkMode == 3) {
                    setWorkMode(3);
                } else if (drawState.m_nWorkMode == 0) {
                    // From stage 0 both earlier gates run silently in order and only
                    // canStartFinish shows its message; each failure resets the tab to the stage
                    // that was actually reached.
                    if (tryStartWall(false)) {
                        if (tryStartWindowMode(false)) {
                            if (!canStartFinish()) {
                                stageControl.setSelectedIndex(2);
                            }
                        } else {
                            stageControl.setSelectedIndex(1);
                        }
                    } else {
                        stageControl.setSelectedIndex(0);
                    }
                } else if (drawState.m_nWorkMode == 1) {
                    if (tryStartWindowMode(false)) {
                        if (!canStartFinish()) {
                            stageControl.setSelectedIndex(2);
                        }
                    } else {
                        stageControl.setSelectedIndex(1);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The floating button plays two roles that dispatchStageTouchAt sets through its image: in
     * stage 0 it deletes the selected wall, in stage 3 it opens the photo picker for the selected
     * element.
     */
    private void onDeleteWallClick(View v) {
        switch (drawState.m_nWorkMode) {
            case 0: {
                confirmDeleteWall();
                break;
            }
            case 3: {
                openSelectPhoto();
                hideView(deleteWallButton);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Expands or collapses the tool strip with the enter and exit animations and swaps the toggle
     * icon; hideToolsOnOutsideTouch collapses it the same way.
     */
    private void onToggleHeaderClick(View v) {
        if (toolLayout.getVisibility() == View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.dialog_enter);
            toolLayout.startAnimation(animation);
            toolLayout.setVisibility(View.VISIBLE);
            toggleHeaderImage.setImageResource(R.drawable.draw_shouqi);
        } else {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.dialog_exit);
            toolLayout.startAnimation(animation);
            toolLayout.setVisibility(View.GONE);
            toggleHeaderImage.setImageResource(R.drawable.draw_zhangkai);
        }
    }

    private void onFullScreenClick(View v) {
        toggleDrawMode();
    }

    /**
     * Flips drawState.m_bShowDim through toggleWallDirection and redraws.
     */
    private void onToggleSizeClick(View v) {
        toggleWallDirection();
    }

    private void onEnlargeClick(View v) {
        zoomIn();
    }

    private void onShrinkClick(View v) {
        zoomOut();
    }

    /**
     * 读取房间文件
     *
     * @param name
     */
    private void firstSegment(String name) {
        // A file whose text lacks "<?xml" is taken as encrypted and decrypted first; if the
        // decrypted text still lacks it, the method returns with a fresh Rotation and an empty
        // model. Text that reads as null is passed on as unencrypted.
        try {
            String s = FileUtil.readText(name);
            boolean bEnc;
            if (s != null && !s.contains("<?xml")) {
                // 加密文件，解密后仍不是xml则视为无效
                if (!BusinessUtils.decrypt(s.toCharArray()).contains("<?xml")) {
                    // A fresh Rotation gives onSensorChanged and applyWorkMode a non-null
                    // rotation, so the compass can show. This return skips the setWorkMode call at
                    // the end of the method.
                    drawState.rotation = new Rotation();
                    return;
                }
                bEnc = true;
            } else {
                bEnc = false;
            }

            // readXMLMatch fills drawState from the file and returns the stage the file was saved
            // in.
            GIXmlIo roomIo = new GIXmlIo(drawState);
            // 根据读取的文件获取房间阶段
            drawState.m_nWorkMode = roomIo.readXMLMatch(name, bEnc);
            // Furniture read from the file needs its block data and display geometry before it can
            // be drawn.
            refreshFurnitureList();
            // A file saved in a later stage than this installation allows opens in the highest
            // permitted stage.
            if (drawState.m_nWorkMode > maxWorkMode) {
                drawState.m_nWorkMode = maxWorkMode;
            }
            // The room search runs only for files past stage 0 that have no room outline.
            if (drawState.m_nWorkMode >= 1 && drawState.m_pCurRoom == null) {
                searchOK = drawState.searchRoom();
            }

            // A stage-0 file that already has measured walls opens with freehand drawing turned
            // off.
            if (drawState.m_nWorkMode == 0 && drawState.hasSureWall()) {
                drawView.drawingEnabled = false;
            }
        } catch (IOException e) {
            // On a read error the model stays empty, gets a fresh Rotation, and the method still
            // applies the current work mode below.
            drawState.rotation = new Rotation();
            e.printStackTrace();
        }
        // Reached after a successful load and after an IOException, but not after the
        // undecryptable-file return above.
        setWorkMode(drawState.m_nWorkMode);
    }

    /**
     * 画户型图数据
     *
     * @param intent
     */
    private void initDrawParams(Intent intent) {
        // 获取屏幕大小
        DisplayMetrics dm = new DisplayMetrics();
        // The display size becomes the viewport rectangle below, so the model is first laid out
        // for the full screen.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The preference "AVALIBLE_WORKMODE" counts stages from 1, so the default 4 gives
        // maxWorkMode 3, and a stored 2 limits the user to stages 0 and 1.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // 获取画户型图模式
        maxWorkMode = PreferenceManager.getInstance().getInt("AVALIBLE_WORKMODE", 4) - 1;

        // 加载绘图
        checkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.check);
        questionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.question);
        panBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pan);

        // 从上一界面获得参数
        roomBean = (RoomBean) intent.getSerializableExtra("roomBean");
        // Both extras are used later without null checks, so the caller must supply them.
        customer = (Customer) intent.getSerializableExtra("customer");

        // Construction order matters: the viewport is built from the screen size, drawState needs
        // the viewport and this activity as its IDrawer, and exportRenderer needs all three.
        wallPainter = new DrawGrid();
        viewport = new TransformCoord(new Rect(0, 0, screenWidth, screenHeight));
        drawState = new ModelManager(viewport, this);
        exportRenderer = new MemDrawDC(wallPainter, viewport, drawState);
        // A room_type that is not a number is only logged and leaves m_nRoomType as the
        // constructor set it, which also decides the furniture store in showFurnitureDialog.
        try {
            drawState.m_nRoomType = Integer.parseInt(roomBean.room_type);
        } catch (NumberFormatException e) {
            LogUtil.d("DrawRoomActivity.initDrawParams", e.getMessage());
        }

        if (drawState.m_nRoomType == 69) {
            viewport.setScale(viewport.getScale() * 0.6);   // 初始比例尺缩小为0.6倍
        }
    }

    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        // Request code 2 comes from openSelectPhoto. The chosen file is attached as an info marker
        // to whatever is selected, at the hit point.
        if (requestcode == 2) {
            if (resultcode == RESULT_OK && data != null) {
                String filePath = data.getStringExtra("InfoFile");
                int ptype = data.getIntExtra("InfoType", 1);

                // With nothing selected (hit type 10) the marker belongs to the room. A hit point
                // within 1 unit of the origin is replaced by the centre of the model extents so
                // the marker lands inside the plan.
                if (drawState.m_nHitType == 10) {
                    if (drawState.m_ptHit.distanceTo(Point3d.kOrigin) < 1.0) {
                        GExtents measure = new GExtents();
                        drawState.GetExtents(measure, true);
                        drawState.m_ptHit = measure.getCenter();
                    }
                    GInfo event = drawState.addHitInfo(filePath, ptype, drawState.m_ptHit);
                    drawState.addInfoNode(event);
                } else if (drawState.m_nHitType == wallCode) {
                    GInfo event = drawState.m_pCurWall.addHitInfo(filePath, ptype, drawState.m_ptHit);
                    drawState.addInfoNode(event);
                } else if (drawState.m_nHitType != doorCode && drawState.m_nHitType != 13) {
                    if (drawState.m_nHitType == 16) {
                        GInfo event = drawState.m_pCurCorWin.addHitInfo(filePath, ptype, drawState.m_ptHit);
                        drawState.addInfoNode(event);
                    } else if (drawState.m_nHitType == 15) {
                        GInfo event = drawState.m_pCurColumn.addHitInfo(filePath, ptype, drawState.m_ptHit);
                        drawState.addInfoNode(event);
                    } else if (drawState.m_nHitType == 17) {
                        GInfo event = drawState.m_pCurGirder.addHitInfo(filePath, ptype, drawState.m_ptHit);
                        drawState.addInfoNode(event);
                    } else if (drawState.m_nHitType == 19) {
                        GInfo event = drawState.m_pCurFurn.addHitInfo(filePath, ptype, drawState.m_ptHit);
                        drawState.addInfoNode(event);
                    } else if (drawState.m_nHitType == 18 && drawState.m_pCurInfo != null) {
                        drawState.m_pCurInfo.m_sInfo = filePath;
                    }
                } else {
                    GInfo event = drawState.m_pCurDWin.addHitInfo(filePath, ptype, drawState.m_ptHit);
                    drawState.addInfoNode(event);
                }
                drawState.setModified();
                drawView.invalidate();
            }
        } else if (requestcode == 3) {
            // Request code 3 comes from savePhotoList. Each deleted photo path removes its
            // markers, and the selection is reset only when at least one marker was removed.
            if (data != null && data.getBooleanExtra("DEL", false)) {
                boolean remove = false;
                for (String value : data.getStringArrayListExtra("deletePhotos")) {
                    if (drawState.removeImageInfo(value)) {
                        remove = true;
                    }
                }
                if (remove) {
                    drawState.resetHit();
                    drawView.invalidate();
                }
            }
        } else if (requestcode == 1) {
            // Request code 1 is handled as the Bluetooth switch-on prompt. Result 0
            // (RESULT_CANCELED) disables further scan requests; any other result retries the
            // permission-checked scan.
            if (resultcode == 0) {
                resumeEnabled = false;
                BluetoothHelper.onEnableRefused();
            } else {
                DrawRoomActivityPermissionsDispatcher.startBluetoothScanWithPermissionCheck(this);
            }
        } else if (requestcode == 4) {
            // Request code 4 comes from mergeTagXml; the "xml" extra is a path that
            // loadRoomInBackground downloads and imports as furniture.
            if (resultcode == RESULT_OK && data != null) {
                String note = data.getStringExtra("xml");
                if (!DrawUtil.stringIsEmpty(note)) {
                    loadRoomInBackground(note);
                }
            }
        }
    }

    /**
     * 方法说明：EditText输入处理
     */
    private void bindInputField(EditText input) {
        // Adds select-all on focus plus the two-tap reselect handled in onInputClick; the view tag
        // stores whether the first tap has happened.
        input.setOnFocusChangeListener((v, hasFocus) -> onInputFocusChanged(v, hasFocus));
        input.setOnClickListener(v -> onInputClick(v));
        input.setSelectAllOnFocus(true);
    }

    /**
     * Losing focus resets the tag so the next click on the field starts the two-tap sequence
     * again.
     */
    private static void onInputFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus && v instanceof EditText) {
            v.setTag(false);
        }
    }

    /**
     * Only when the caret sits at the end of non-empty text: the first tap sets the tag, the
     * second selects all and clears it. Example: with "2400" and the caret at 4, tap one marks the
     * field and tap two selects "2400" so the next reading or keystroke replaces it.
     */
    private static void onInputClick(View v) {
        if (v instanceof EditText) {
            EditText input = (EditText) v;
            String text = input.getText().toString();
            int pos = input.getSelectionStart();
            if (!"".equals(text) && pos == text.length()) {
                boolean selected = v.getTag() != null ? (boolean) v.getTag() : false;
                if (selected) {
                    input.setText(text);
                    input.selectAll();
                    v.setTag(false);
                } else {
                    v.setTag(true);
                }
            }
        }
    }

    /**
     * Selecting the written text lets the next reading or keystroke replace it.
     */
    private void setInputText(EditText input, String data) {
        if (input != null) {
            input.setText(data);
            input.selectAll();
        }
    }

    /**
     * 方法说明：输入完成后调用确认按钮单击事件
     */
    private void confirmPopupInput() {
        // Simulates a tap on the confirm button found by tv_comfirm in the stored popup; a popup
        // without that view, or no stored popup, is left as it is.
        if (popupWindow != null) {
            TextView button = (TextView) popupWindow.getContentView().findViewById(R.id.tv_comfirm);
            if (button != null) {
                button.performClick();
            }
        }
    }

    /**
     * Looks at every field but the last; focus on the last field leaves it there. The loop stops
     * after the first successful move.
     */
    private void focusNextInput() {
        for (int i = 0; i < inputFields.length - 1; ++i) {
            if (moveFocusFrom(i)) {
                break;
            }
        }
    }

    private boolean moveFocusFrom(int index) {
        // Returns true only when focus actually moved. A focused field whose next entry is hidden
        // or null keeps focus, as no other field has focus for the loop to find. Example: with
        // fields width, height, top, extension, skew and extension hidden, a reading in top leaves
        // focus on top.
        if (inputFields[index] != null && inputFields[index].hasFocus()) {
            int next = index + 1;
            if (next < inputFields.length && inputFields[next] != null
                    && inputFields[next].getVisibility() == View.VISIBLE) {
                inputFields[next].requestFocus();
                return true;
            }
        }
        return false;
    }

    /**
     * A reading with no focused field is applied to the current selection. Stage 1 accepts only a
     * wall, as its total length. Stage 2 takes a wall length of the kind currentWallType picks, or
     * a door or window width followed by moving to the next unmeasured unit. Other selections get
     * a hint toast, and stages 0 and 3 ignore readings.
     */
    private void onNumberInput(String data) {
        double num = Double.parseDouble(data);
        if (drawState.m_nWorkMode == 1) {
            if (drawState.m_nHitType == wallCode) {
                if (applyMeasuredLength(num, wallCode)) {
                    // An accepted value is echoed to the device, as the popup path does in the
                    // handler.
                    sendDouble(num);
                }
            } else if (drawState.m_nHitType != 14 && drawState.m_nHitType != 10) {
                showToast(R.string.DrawRoom_2);
            } else {
                showToast(R.string.DrawRoom_1);
            }
        } else if (drawState.m_nWorkMode == 2) {
            if (drawState.m_nHitType == wallCode) {
                if (applyMeasuredLength(num, currentWallType())) {
                    sendDouble(num);
                }
            } else if (drawState.m_nHitType != doorCode && drawState.m_nHitType != 13) {
                showToast(R.string.DrawRoom_3);
            } else if (applyOpeningWidth(num)) {
                sendDouble(num);
                moveToNextUnit(true);
            }
        }
    }

    /**
     * 设置工作模式
     *
     * @param newMode
     */
    void setWorkMode(int newMode) {
        // The public entry shows the stage's tip toasts; the gate methods call applyWorkMode
        // directly so they can suppress them.
        applyWorkMode(newMode, true);
    }

    /**
     * 方法说明：根据不同阶段加载不同的操作按钮
     */
    private void applyWorkMode(int newMode, boolean toast) {
        // The stage tab is set to the requested mode before the clamp below, so a request above
        // maxWorkMode highlights a tab the model does not enter. resetHit clears any selection
        // from the previous stage.
        stageControl.setSelectedIndex(newMode);
        drawState.resetHit();
        if (newMode > maxWorkMode) {
            newMode = maxWorkMode;
        }
        // Compass visibility follows the same rules as onSensorChanged, so the pointer is right
        // even before the first sensor event.
        if (drawState.rotation == null) {
            znzImage.setVisibility(View.GONE);
            znzImage.clearAnimation();
        } else {
            znzImage.setSelected(drawState.rotation.isLocked());
            if (newMode == 0) {
                znzImage.setVisibility(View.GONE);
                znzImage.clearAnimation();
            } else {
                // 没有方向传感器时直接旋转
                if (sensorManager.getSensorList(Sensor.TYPE_ORIENTATION).size() == 0) {
                    // No orientation sensor means no sensor events, so the pointer is drawn once
                    // at the stored angle.
                    rotateZnz(drawState.rotation);
                }
                znzImage.setVisibility(View.VISIBLE);
            }
        }
        // A mode change counts as a modification, so leaving the screen saves the new stage.
        if (drawState.m_nWorkMode != newMode) {
            drawState.setModified();
        }

        // The measure-tip button is shown when the brand enables it and CustomerDao2 holds at
        // least one customer; nothing in this method hides it again.
        if (BrandUtils.isShowMeasureTip(this) && CustomerDao2.getInstance().getAll().size() > 0) {
            measureTipButton.setVisibility(View.VISIBLE);
        }
        drawState.m_nWorkMode = newMode;
        // Each stage sets the next-button label, the toolbar item set and drawStep. Its tip toast
        // appears only when the matching "drawroom_show_tooltip" preference has been set to false
        // and toasts were requested; the keys are 1 for stage 0, 2 for stage 1, 4 for stage 2 and
        // 3 for stage 3.
        switch (drawState.m_nWorkMode) {
            case 0:
                nextButton.setText(R.string.draw_room_next_step);
                // Stage 0 replaces the items only from index 3 on and keeps the first three as
                // they are.
                operationBar.setItemsResAt(R.array.draw_room_operate_1, 3, false);
                drawStep = 0;
                drawView.invalidate();
                if (!PreferenceManager.getInstance().getBoolean("drawroom_show_tooltip1", true) && toast) {
                    showToast(R.string.DrawRoom_28, Toast.LENGTH_SHORT);
                }
                break;
            case 1:
                nextButton.setText(R.string.draw_room_next_step);
                operationBar.setItemsRes(R.array.draw_room_operate_2, false);
                drawStep = 1;
                // Stages 1 and 2 turn dimensions on; stage 1 also stops any drag in progress.
                drawState.m_bShowDim = true;
                if (drawState.hasSureWall()) {
                    drawView.drawingEnabled = false;
                }
                drawView.dragging = false;
                drawView.invalidate();
                if (!PreferenceManager.getInstance().getBoolean("drawroom_show_tooltip2", true) && toast) {
                    showToast(R.string.DrawRoom_25, Toast.LENGTH_LONG);
                }
                break;
            case 2:
                nextButton.setText(R.string.draw_room_next_step);
                operationBar.setItemsRes(R.array.draw_room_operate_3, false);
                drawStep = 1;
                setTitle(R.string.draw_room_msg22);
                drawState.m_bShowDim = true;
                // Entering stage 2 promotes the current base element (m_pCurOn) to m_pBaseOn and
                // marks it as measured.
                drawState.m_pBaseOn = drawState.m_pCurOn;
                if (drawState.m_pBaseOn != null) {
                    drawState.m_pBaseOn.m_bSure = true;
                }
                drawView.invalidate();
                if (!PreferenceManager.getInstance().getBoolean("drawroom_show_tooltip4", true)) {
                    // With no room height yet (under 1) the ceiling dialog opens by itself, but
                    // only under the same tooltip preference and only when the bottom bar has a
                    // window token, since a popup cannot be shown without one. This happens even
                    // when toasts are off.
                    if (drawState.m_dRoomHeight < 1.0 && bottomBar != null && bottomBar.getWindowToken() != null) {
                        showCeilingDialog();
                    }
                    if (toast) {
                        showToast(R.string.DrawRoom_27, Toast.LENGTH_LONG);
                    }
                }
                break;
            case 3:
                nextButton.setText(R.string.common_finish);
                operationBar.setItemsRes(R.array.draw_room_operate_4, false);
                drawStep = 1;
                drawView.invalidate();
                // Stage 3 starts with the hit point at the model position under screen pixel (200,
                // 200).
                drawState.m_ptHit = viewport.GetCoord(new Point(200, 200));
                if (!PreferenceManager.getInstance().getBoolean("drawroom_show_tooltip3", true) && toast) {
                    showToast(R.string.DrawRoom_26, Toast.LENGTH_LONG);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 方法说明：清空输入框和弹出框
     */
    private void clearInputs() {
        // Used as a dismiss listener; it only drops the references and does not dismiss anything.
        popupWindow = null;
        inputFields = null;
    }

    /**
     * Acts only on the popup stored in popupWindow; popups kept in local variables are dismissed
     * by their own handlers.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Copies the given fields into a new array in the order passed, which is the order
     * focusNextInput follows; a null argument keeps the previous array.
     */
    private void setInputFields(EditText... inputs) {
        if (inputs != null) {
            inputFields = new EditText[inputs.length];
            for (int i = 0; i < inputs.length; ++i) {
                inputFields[i] = inputs[i];
            }
        }
    }

    /**
     * 方法说明：取消选中并刷新
     */
    private void refreshDrawView() {
        // Clears the model selection and redraws; the floating buttons are not touched.
        drawState.resetHit();
        drawView.invalidate();
    }

    // 处理点中的图元
    void dispatchStageTouchAt(int unit, MotionEvent event) {
        // Called by the view with the hit type of the touched element. It first hides the floating
        // controls and collapses the tool strip when the touch is outside it, then adjusts the
        // toolbar, then reacts by hit type and stage.
        hideView(deleteWallButton);
        hideView(furnitureOperate);
        hideToolsOnOutsideTouch(event);
        float x = event.getX();
        float y = event.getY();

        switch (drawState.m_nWorkMode) {
            case 1: {
                // A touch on anything but a wall in stage 1 turns segment 1 back into the
                // insert-unit button and selects segment 0; in stage 2 it loads the toolbar set
                // for a non-wall selection.
                if (unit != wallCode) {
                    operationBar.setItemText(1, "draw_insert_room_unit_nor", false);
                    operationBar.setSelectedIndex(0);
                }
                break;
            }
            case 2: {
                if (unit != wallCode) {
                    operationBar.setItemsRes(R.array.draw_room_operate_3_1, false);
                }
                break;
            }
            default:
                break;
        }

        // The inner switches give each hit type a reaction per stage; stage and type pairs without
        // a case do nothing.
        switch (unit) {
            case 10: {
                switch (drawState.m_nWorkMode) {
                    case 0: {
                        hideView(deleteWallButton);
                        break;
                    }
                    case 1: {
                        // A touch on empty space in stage 1 cancels a pending skip, so the next
                        // wall touch is handled normally.
                        skipNextTouch = false;
                        break;
                    }
                    case 2: {
                        operationBar.setItemsRes(R.array.draw_room_operate_3, false);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // Stage 0 shows the delete button at the wall; stage 1 remembers the touch and
            // relabels segment 1 as total length; stage 2 picks the toolbar set from
            // currentWallType; stage 3 shows the photo button.
            case wallCode: {
                switch (drawState.m_nWorkMode) {
                    case 0: {
                        deleteWallButton.setImageResource(R.drawable.delete_bg);
                        showViewAt(deleteWallButton, x, y);
                        break;
                    }
                    case 1: {
                        // The first wall touch after picking a unit with no wall selected only
                        // clears the flag and leaves toolbar and touch position as they were.
                        if (skipNextTouch) {
                            skipNextTouch = false;
                            break;
                        }
                        touchX = x;
                        touchY = y;
                        // The label variant depends on whether segment 0 was the last one
                        // selected.
                        if (operationBar.getLastSelectedIndex() == 0) {
                            operationBar.setItemText(1, "draw_total_length_nor", true);
                        } else {
                            operationBar.setItemText(1, "draw_total_length_select", true);
                        }
                        break;
                    }
                    case 2: {
                        touchX = x;
                        touchY = y;
                        int wt = currentWallType();
                        if (wt == wallCode) {
                            operationBar.setItemsRes(R.array.draw_room_operate_3_2, false);
                        } else if (wt == doorCode) {
                            operationBar.setItemsRes(R.array.draw_room_operate_3_3, false);
                        }
                        break;
                    }
                    case 3: {
                        deleteWallButton.setImageResource(R.drawable.photo_bg);
                        showViewAt(deleteWallButton, x, y);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // Doors, windows, columns, corner windows and girders share the pattern: stage 1 opens
            // a switch dialog, stage 2 only remembers the touch for a later parameter dialog from
            // the toolbar, and stage 3 shows the photo button.
            case doorCode: {
                switch (drawState.m_nWorkMode) {
                    case 1: {
                        showDoorDialog(x, y);
                        break;
                    }
                    case 2: {
                        touchX = x;
                        touchY = y;
                        break;
                    }
                    case 3: {
                        deleteWallButton.setImageResource(R.drawable.photo_bg);
                        showViewAt(deleteWallButton, x, y);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 13: {
                switch (drawState.m_nWorkMode) {
                    case 1: {
                        showWindowSwitchDialog(x, y);
                        break;
                    }
                    case 2: {
                        touchX = x;
                        touchY = y;
                        break;
                    }
                    case 3: {
                        deleteWallButton.setImageResource(R.drawable.photo_bg);
                        showViewAt(deleteWallButton, x, y);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // Columns (15) and girders (17) open the same switch dialog, which reads m_nHitType to
            // pick its title.
            case 15: {
                switch (drawState.m_nWorkMode) {
                    case 1: {
                        showColumnGirderDialog(x, y);
                        break;
                    }
                    case 2: {
                        touchX = x;
                        touchY = y;
                        break;
                    }
                    case 3: {
                        deleteWallButton.setImageResource(R.drawable.photo_bg);
                        showViewAt(deleteWallButton, x, y);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 16: {
                switch (drawState.m_nWorkMode) {
                    case 1: {
                        showCornerWindowDialog(x, y);
                        break;
                    }
                    case 2: {
                        touchX = x;
                        touchY = y;
                        break;
                    }
                    case 3: {
                        deleteWallButton.setImageResource(R.drawable.photo_bg);
                        showViewAt(deleteWallButton, x, y);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 17: {
                switch (drawState.m_nWorkMode) {
                    case 1: {
                        showColumnGirderDialog(x, y);
                        break;
                    }
                    case 2: {
                        touchX = x;
                        touchY = y;
                        break;
                    }
                    case 3: {
                        deleteWallButton.setImageResource(R.drawable.photo_bg);
                        showViewAt(deleteWallButton, x, y);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // Hit type 18 (info marker) reacts only in stage 3, with the floating bar for its
            // photo list or deletion.
            case 18: {
                switch (drawState.m_nWorkMode) {
                    case 3: {
                        showFurnitureOperate(x, y);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // Hit type 19 (furniture) only remembers the touch in stage 2 and opens its parameter
            // dialog in stage 3.
            case 19: {
                switch (drawState.m_nWorkMode) {
                    case 2: {
                        touchX = x;
                        touchY = y;
                        break;
                    }
                    case 3: {
                        showFurnitureParamDialog(x, y);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 方法说明：根据点击位置显示控件，并保证不超出屏幕
     */
    private void showViewAt(View view, float x, float y) {
        // Centres the view horizontally on x, clamped so it stays on screen, with its top at y.
        // Example: width 100 on a 1080-pixel screen: x 30 becomes 50 so the left edge is 0, and x
        // 1060 becomes 1030 so the left edge is 980. A view not yet measured has width 0, so no
        // clamping takes place.
        int width = view.getMeasuredWidth();
        DisplayMetrics dm = DeviceInfo.getDisplayMetrics(this);
        int half = width / 2;
        float halfWidth = half;
        if (x < halfWidth) {
            x = halfWidth;
        } else if (dm.widthPixels - x < halfWidth) {
            x = dm.widthPixels - half;
        }
        view.setX(x - halfWidth);
        view.setY(y);
        Animation a = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
        view.startAnimation(a);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * 方法说明：根据选中的单位类型显示参数修改对话框
     */
    private void dispatchStageTouch(float x, float y) {
        // Opens the parameter dialog that matches the current selection at the remembered touch;
        // columns and girders share one dialog, and other hit types do nothing.
        switch (drawState.m_nHitType) {
            case doorCode: {
                showDoorAlterDialog(x, y);   // 门对话框
                break;
            }
            case 13: {
                showWindowAlterDialog(x, y);   // 窗对话框
                break;
            }
            case 15: {
                showColumnAlterDialog(x, y);  // 柱子对话框
                break;
            }
            case 16: {
                showCornerWindowAlterDialog(x, y); // 转角窗对话框
                break;
            }
            case 17: {
                showColumnAlterDialog(x, y);   // 梁对话框
                break;
            }
            default:
                break;
        }
    }

    private void zoomIn() {
        drawView.zoomIn();
    }

    private void zoomOut() {
        drawView.zoomOut();
    }

    private void toggleDrawMode() {
        drawView.toggleFullScreen();
    }

    /**
     * Gives a hint for the current selection in the given stage; nothing is shown when nothing is
     * selected (hit type 10).
     */
    private void showStageHint(int stage) {
        switch (stage) {
            case 0: {
                if (drawState.m_nHitType == 10) {
                    break;
                }
                if (drawState.m_nHitType == wallCode) {
                    showToast(R.string.DrawRoom_36, Toast.LENGTH_LONG);
                } else {
                    showToast(R.string.draw_room_stage1, Toast.LENGTH_LONG);
                }
                break;
            }
            case 1: {
                if (drawState.m_nHitType == 10) {
                    break;
                }
                showStage2Hint();
                break;
            }
            case 2: {
                if (drawState.m_nHitType == 10) {
                    break;
                }
                showStage3Hint();
                break;
            }
            case 3: {
                if (drawState.m_nHitType == 10) {
                    break;
                }
                // In stage 3 furniture, info markers, walls with doors and windows, and other
                // elements each get their own hint text.
                if (drawState.m_nHitType == 19) {
                    showToast(R.string.DrawRoom_37, Toast.LENGTH_LONG);
                } else if (drawState.m_nHitType == 18) {
                    showToast(R.string.DrawRoom_38, Toast.LENGTH_LONG);
                } else if (drawState.m_nHitType != wallCode && drawState.m_nHitType != doorCode && drawState.m_nHitType != 13) {
                    showToast(R.string.DrawRoom_40, Toast.LENGTH_LONG);
                } else {
                    showToast(R.string.DrawRoom_39, Toast.LENGTH_LONG);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Flips whether dimensions are drawn and redraws.
     */
    private void toggleWallDirection() {
        drawState.m_bShowDim = !drawState.m_bShowDim;
        drawView.invalidate();
    }

    /**
     * The same flag decides both the waiting dialog and, in writeRoomFiles, whether the screen
     * closes afterwards: saveRoom(false) only writes the room file, saveRoom(true) also writes the
     * screenshot, updates photo and customer records and finishes.
     */
    private void saveRoom(boolean progress) {
        if (progress) {
            showWaitingDialog(getString(R.string.DrawRoomActivity_saving_room_data));
        }
        doSaveRoom(progress);
    }

    /**
     * Passes the flag on unchanged, so progress and finish always go together.
     */
    private void doSaveRoom(boolean progress) {
        writeRoomFiles(progress);
    }

    /**
     * 方法说明：保存房间数据和截图，finish为true时保存后关闭界面
     */
    private void writeRoomFiles(boolean finish) {
        // Runs on the main thread. Toasts and the finish are handed to the handler.
        StatService.onEvent(this, "3_savextd", customer.getCid(), 1);
        // 首先判断SDCARD状态
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // With no mounted external storage only a toast is posted; nothing is written and the
            // screen is not closed.
            handler.post(() -> showToast(R.string.draw_room_msg32, 0));
            return;
        }

        // 存数据
        if (drawState.m_lstWall.size() > 0) {
            // The room file is written only when at least one wall exists; an empty room leaves
            // the old file on disk until a finishing save deletes it.
            writeXmlFile();
            // 加密
            if (PreferenceManager.getInstance().getBoolean("MD5FILE", false)) {
                // With the "MD5FILE" preference on, the XML just written is read back, encrypted
                // and written over the same path; firstSegment recognises such a file by the
                // missing XML header. A failed write is only printed.
                String buffer = EncodeUtil.readString(roomFilePath);
                if (null != buffer) {
                    byte[] retV = BusinessUtils.encrypt(buffer);
                    try {
                        FileUtil.write(retV, new FileOutputStream(
                                roomFilePath));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (finish) {
            String nxtFilePath = roomFilePath + ".jpg";  // 截图文件路径
            PhotoDao dao = new PhotoDao(customer.getCid(), customer.isTemp());
            RoomBean roombean = dao.getRoom(roomBean.room_id);
            // Whether a photo row already exists for the room file decides below between updating
            // and adding.
            boolean xtd = dao.hasPhoto(roombean, roomFilePath, false);

            // With walls, both the room file and its screenshot get photo rows of type "3":
            // existing rows are updated and missing ones are added with paths relative to the
            // customer folder. When dao.getRoom returns null, no rows are added.
            if (drawState.m_lstWall.size() > 0) {
                // 保存截图
                saveThumbnail(nxtFilePath);

                if (xtd) {
                    dao.updateType(roomFilePath, "3");
                } else if (roombean != null) {
                    dao.addPhoto(roombean, StoragePaths.toRelativePath(roomFilePath, customer.getCid(), customer.isTemp()), false);
                }

                if (dao.hasPhoto(roombean, nxtFilePath, false)) {
                    dao.updateType(nxtFilePath, "3");
                } else if (roombean != null) {
                    dao.addPhoto(roombean, StoragePaths.toRelativePath(nxtFilePath, customer.getCid(), customer.isTemp()), false);
                }
                // The customer record is updated after a save with walls.
                CustomerDao.updateCustomer(customer);
            } else {
                // 没有数据的话xml文件以及截图文件都需要删除
                File file = new File(roomFilePath);
                if (file.exists()) {
                    file.delete();
                }
                File thum = new File(nxtFilePath);
                if (thum.exists()) {
                    thum.delete();
                }

                if (xtd) {
                    dao.deletePhoto(roomFilePath);
                }
                if (dao.hasPhoto(roombean, nxtFilePath, false)) {
                    dao.deletePhoto(nxtFilePath);
                }
            }
            // Posted so the result and finish run through the main-thread queue after the current
            // work.
            handler.post(() -> finishWithResult());
        }
    }

    /**
     * Closes the waiting dialog and returns the last image path and room id, name and type to the
     * caller with RESULT_OK and result "hasNew".
     */
    private void finishWithResult() {
        dismissWaitingDialog();
        Intent intent = new Intent();
        intent.putExtra("file", drawState.lastImageFilePath);
        intent.putExtra("roomId", roomBean.room_id);
        intent.putExtra("roomName", roomBean.room_name);
        intent.putExtra("roomType", roomBean.room_type);
        intent.putExtra("result", "hasNew");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 方法说明：保存户型截图和缩略图
     */
    private void saveThumbnail(String nxtFilePath) {
        // 获取高清图片设置
        boolean clear = PreferenceManager.getInstance().getBoolean(
                "SETTING_PICMODE",
                true);
        // The "SETTING_PICMODE" preference, on by default, gives a 1200 by 1600 picture; off gives
        // 768 by 1024.
        int height = clear ? 1600 : 1024;
        int wdth = clear ? 1200 : 768;

        Bitmap bitmap = Bitmap.createBitmap(wdth, height,
                Bitmap.Config.RGB_565);
        // The renderer's canvas and rectangle are saved here and restored at the end, because the
        // same renderer is used for the screen.
        Canvas canvas = exportRenderer.mCanvas;
        Canvas bitmapCanvas = new Canvas(bitmap);
        // Filling with the renderer's background colour first makes the picture match the
        // on-screen background.
        bitmap.eraseColor(exportRenderer.m_nBackColor);
        exportRenderer.mCanvas = bitmapCanvas;

        Rect rect = new Rect(exportRenderer.m_Trans.m_rect);
        exportRenderer.m_Trans.m_rect.set(0, 0, wdth, height);

        // 绘制
        GExtents measure = new GExtents();
        // Fits the model extents plus a 400-unit margin on each side into the picture at a 0.95
        // fill factor.
        drawState.GetExtents(measure, true);
        viewport.SetDrawArea(measure.m_ptMin.x - 400, measure.m_ptMin.y - 400, measure.m_ptMax.x + 400, measure.m_ptMax.y + 400, 0.95);
        Point liu = new Point();
        Point ldr = new Point();
        viewport.TransformPt(measure.m_ptMin.x, measure.m_ptMin.y, liu);
        viewport.TransformPt(measure.m_ptMax.x, measure.m_ptMax.y, ldr);

        // 绘制背景
        ArrayList<Point> points = new ArrayList<>();
        // GetGridPoints returns line end points in pairs, so the loop draws from index i to i + 1
        // and steps by 2.
        wallPainter.GetGridPoints(viewport.GetPixelLength(), viewport.m_rect, viewport, points);
        Paint painter = new Paint(Paint.FILTER_BITMAP_FLAG);
        painter.setAlpha(200);
        painter.setColor(wallPainter.GetGriderColor());
        painter.setStrokeWidth(0);
        for (int i = 0; i < points.size(); i += 2) {
            exportRenderer.mCanvas.drawLine(points.get(i).x, points.get(i).y, points
                    .get(i + 1).x, points.get(i + 1).y, painter);
        }
        // The model is drawn after the grid so walls and units appear on top.
        drawState.Draw(exportRenderer);

        // 生成文件
        try {
            File file = new File(nxtFilePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // Saved at quality 80 to the .jpg path beside the room file, creating the folder first
            // if needed.
            boolean saved = BitmapUtil.save(bitmap, nxtFilePath,
                    80);

            if (saved) {
                // The thumbnail is 210 pixels wide with the picture's aspect ratio kept. Example:
                // 1600 * 210 / 1200 = 280 pixels high, and 1024 * 210 / 768 = 280 as well.
                Bitmap bmp = ThumbnailUtils.extractThumbnail(
                        bitmap, 210,
                        height * 210 / wdth);
                // extractThumbnail can return the source bitmap itself, so the large bitmap is
                // recycled only when a separate thumbnail came back.
                if (bitmap != bmp) {
                    BitmapUtil.recycle(new Bitmap[]{bitmap});
                }
                BitmapUtil.saveWithRotation(bmp, nxtFilePath.replace(
                        "jpg", "thumb"), 80, 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Restores the renderer rectangle, fits the extents at 0.85, and puts the original canvas
        // back.
        exportRenderer.m_Trans.m_rect.set(rect);
        exportRenderer.m_Trans.SetDrawArea(measure.m_ptMin.x, measure.m_ptMin.y, measure.m_ptMax.x,
                measure.m_ptMax.y, 0.85);
        exportRenderer.mCanvas = canvas;
    }

    /**
     * Attaches block data to each furniture item: first from the shared cache DrawUtil.g_lstBlock,
     * otherwise by loading the record by id and caching it. An item whose record cannot be found
     * keeps its old data; each item then rebuilds its display geometry with the model transform.
     */
    private void refreshFurnitureList() {
        for (int i = 0; i < drawState.m_lstFurn.size(); ++i) {
            GMFurn furn = drawState.m_lstFurn.get(i);
            if (!furn.loadData(DrawUtil.g_lstBlock)) {
                GMBlockRecord model = DrawUtil.loadBlockRecord(furn.m_id,
                        this);
                if (model != null) {
                    furn.m_data = model;
                    furn.m_nAutoNear = furn.m_data.m_nAutoNear;
                    DrawUtil.g_lstBlock.put(new Integer(
                            furn.m_id), model);
                }
            }
            furn.genDisplayData(false, drawState.m_Trans);
        }
    }

    /**
     * Opens the room tag screen with customer id, temp flag and room id, type and name; no result
     * is expected.
     */
    private void openRoomTag() {
        Intent intent = new Intent(this, RoomTagActivity.class);
        intent.putExtra("cid", customer.getCid());
        intent.putExtra("roomId", roomBean.room_id);
        intent.putExtra("roomType", roomBean.room_type);
        intent.putExtra("roomName", roomBean.room_name);
        intent.putExtra("isTemp", customer.isTemp());
        startActivity(intent);
    }

    /**
     * Downloading can take a while, so only that part runs on a new thread; readRoomXml posts
     * every model change back to the main thread.
     */
    private void loadRoomInBackground(final String path) {
        // 因为比较耗时就新开一个线程
        new Thread(() -> readRoomXml(path)).start();
    }

    /**
     * downloadFile saves into the temp folder and returns the local path; an empty result means no
     * import at all.
     */
    private void readRoomXml(final String path) {
        String note = DrawUtil
                .downloadFile(path, true, null, StoragePaths.getTempDir());
        if (!DrawUtil.stringIsEmpty(note)) {
            // Parsing, block loading and wall snapping run on the main thread so they cannot race
            // with drawing.
            handler.post(() -> {
                parseRoomXml(note);

                refreshFurnitureList();
                // Each furniture item is snapped to nearby walls within half the touch tolerance
                // in model units plus 120. Example: tolerance 20 pixels and pixel length 10 give
                // 20 * 10 / 2 + 120 = 220.
                for (int i = 0; i < drawState.m_lstFurn.size(); i++) {
                    drawState.m_lstFurn.get(i).closeWall(drawState, Preference.g_iTouchTolerence * viewport.GetPixelLength() / 2 + 120);
                }
                // 删除临时文件
                File file = new File(note);
                file.delete();

                // The refresh is queued behind this runnable, so the model is marked modified and
                // redrawn after the import is complete.
                Message message = handler.obtainMessage(refreshMessage);
                handler.sendMessage(message);
            });
        }
    }

    /**
     * 方法说明：读取导入的家具数据
     */
    private int parseRoomXml(String path) {
        // Returns the number of furniture items read. Anything but an "MData" root with version
        // "1" returns 0 and leaves the current furniture alone.
        int count = 0;
        try {
            ConfigNode root = ConfigFile.parse(new FileInputStream(path));
            if (root == null) {
                return 0;
            }
            if (!root.getName().equals("MData")
                    || !root.getAttribute("version").equals("1")) {
                return 0;
            }
            // The furniture list is cleared only after the header check passes, so a valid import
            // replaces all existing furniture.
            drawState.m_lstFurn.clear();
            int nSize = root.getChildCount();
            for (int i = 0; i < nSize; i++) {
                ConfigNode childNode = root.getChild(i);
                // Only "Furn" children are read; other children of the root are skipped.
                if (childNode.getName().equals("Furn")) // 读取家具
                {
                    GMFurn furn = new GMFurn();
                    furn.m_id = Integer.parseInt(childNode
                            .getAttribute("id"));
                    furn.m_nAutoNear = Integer.parseInt(childNode
                            .getAttribute("autonear"));
                    int nFurnSize = childNode.getChildCount();
                    for (int j = 0; j < nFurnSize; j++) {
                        ConfigNode furnChild = childNode
                                .getChild(j);
                        String furnName = furnChild.getName();
                        // Each furniture entry takes its insertion point from "inspt", its
                        // transform from "matrix" and its size from "size"; unknown children are
                        // skipped and missing ones leave the GMFurn defaults.
                        if (furnName.equals("inspt")) {
                            furn.m_ptPos.x = DrawUtil
                                    .getDoubleFromString(furnChild
                                            .getAttribute("x"));
                            furn.m_ptPos.y = DrawUtil
                                    .getDoubleFromString(furnChild
                                            .getAttribute("y"));
                            furn.m_ptPos.z = DrawUtil
                                    .getDoubleFromString(furnChild
                                            .getAttribute("z"));
                        } else if (furnName.equals("matrix")) {
                            DrawUtil.readMatrix3d(
                                    furnChild, furn.m_matTrans);
                        } else if (furnName.equals("size")) {
                            furn.m_size.x = DrawUtil
                                    .getDoubleFromString(furnChild
                                            .getAttribute("x"));
                            furn.m_size.y = DrawUtil
                                    .getDoubleFromString(furnChild
                                            .getAttribute("y"));
                            furn.m_size.z = DrawUtil
                                    .getDoubleFromString(furnChild
                                            .getAttribute("z"));
                        }
                    }
                    drawState.m_lstFurn.add(furn);
                    count++;
                }

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Used when the device has no orientation sensor: the seek bar starts at the current angle,
     * and every change sets the rotation and animates the pointer at once.
     */
    private void showOrientationHelp() {
        View contentView = getLayoutInflater().inflate(R.layout.znz_not_support_help_view, null);
        SeekBar degreeSeekBar = (SeekBar) contentView.findViewById(R.id.seekbar_degree);
        if (drawState.rotation != null) {
            degreeSeekBar.setProgress((int) drawState.rotation.getDegree());
        }
        degreeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                drawState.rotation.setDegree(progress);
                rotateZnz(drawState.rotation);
            }
        });
        popupWindow = new BottomPopup(contentView);
        popupWindow.setAnimationStyle(R.style.alpha_in_out);
        popupWindow.showAtGravity(bottomBar, Gravity.CENTER);
    }

    /**
     * Confirm unlocks the pointer so the sensor drives it again and shows a tip; cancel keeps it
     * locked. Both close the popup.
     */
    private void showOrientationConfirm() {
        View view = getLayoutInflater().inflate(R.layout.znz_help_view, null);
        Button confirm = (Button) view.findViewById(R.id.btn_comfirm);
        Button cancel = (Button) view.findViewById(R.id.btn_cancel);
        confirm.setOnClickListener(v -> onOrientationConfirm(v));
        cancel.setOnClickListener(v -> onOrientationCancel(v));
        popupWindow = new BottomPopup(view);
        popupWindow.setAnimationStyle(R.style.alpha_in_out);
        popupWindow.showAtGravity(bottomBar, Gravity.CENTER);
    }

    private void onOrientationConfirm(View v) {
        znzImage.setSelected(false);
        if (drawState.rotation != null) {
            drawState.rotation.setLocked(false);
        }
        dismissPopup();
        showToast(R.string.DrawRoomActivity_adjust_orientation_tip, Toast.LENGTH_LONG);
    }

    private void onOrientationCancel(View v) {
        znzImage.setSelected(true);
        if (drawState.rotation != null) {
            drawState.rotation.setLocked(true);
        }
        dismissPopup();
    }

    /**
     * Does nothing for a null or already hidden view, so the fade-out animation is not replayed.
     */
    private void hideView(View view) {
        if (view == null || view.getVisibility() == View.GONE) {
            return;
        }
        Animation a = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
        view.startAnimation(a);
        view.setVisibility(View.GONE);
    }

    /**
     * Hides only the floating controls; the model selection stays as it is.
     */
    void clearSelection() {
        hideView(deleteWallButton);
        hideView(furnitureOperate);
    }

    /**
     * 方法说明：点击区域不在工具栏内时收起工具栏
     */
    private void hideToolsOnOutsideTouch(MotionEvent event) {
        // The tool strip rectangle is grown by 5 dp on each side and compared with the raw screen
        // position of the touch, so a touch on or next to the strip keeps it open.
        Rect rect = BusinessUtils.getViewRect(toolLayout);
        BusinessUtils.expandRect(rect, DeviceInfo.dpToPx(this, 5));
        if (toolLayout.getVisibility() == View.VISIBLE && !BusinessUtils.containsPoint(
                new Point((int) event.getRawX(), (int) event.getRawY()), rect)) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.dialog_exit);
            toolLayout.startAnimation(animation);
            toolLayout.setVisibility(View.GONE);
            toggleHeaderImage.setImageResource(R.drawable.draw_zhangkai);
        }
    }

    /**
     * Available only in stage 0. The warning differs when measured walls exist; "no" sits on the
     * positive button and "yes" on the neutral one.
     */
    private void confirmClearRoom() {
        if (drawState.m_nWorkMode != 0) {
            showToast(R.string.DrawRoomActivity_not_first_stage);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.draw_room_confirm_clear);
        if (drawState.hasSureWall()) {
            builder.setMessage(R.string.draw_room_clear_warning);
        } else {
            builder.setMessage(R.string.DrawRoomActivity_sure_to_clean_room);
        }

        builder.setPositiveButton(R.string.no, null);
        builder.setNeutralButton(R.string.yes, (dialog, which) -> clearRoomAndStart(dialog, which));
        builder.show();
    }

    /**
     * The clearing itself is done by drawView.refresh; this also marks the room modified and
     * resets drawStep.
     */
    private void clearRoomAndStart(DialogInterface dialog, int which) {
        hideView(deleteWallButton);
        drawView.refresh();
        drawState.setModified();
        drawStep = 0;
    }

    /**
     * Creates the chosen room template and runs the wall gate with tips at once, so on success the
     * new room is saved and the screen moves straight to stage 1.
     */
    private void applyStage(int stage) {
        drawState.createRoom(stage);
        drawStep = 0;
        canStartWall();
    }

    /**
     * Needs stage 0 and no selection. With measured walls it asks first, and the toolbar highlight
     * goes back to the previous segment, or 3 when that was this segment, so the button does not
     * stay selected while the dialog is open.
     */
    private void startWallMode() {
        if (drawState.m_nWorkMode != 0) {
            showToast(R.string.DrawRoomActivity_not_first_stage);
            return;
        }
        if (drawState.m_nHitType != 10) {
            showToast(R.string.DrawRoomActivity_has_something_selected);
            return;
        }
        if (drawState.hasSureWall()) {
            if (operationBar.getLastSelectedIndex() != 1) {
                operationBar.reselect(operationBar.getLastSelectedIndex());
            } else {
                operationBar.reselect(3);
            }
            BusinessUtils.prepareDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.draw_confirm_new);
            builder.setMessage(R.string.draw_confirm_continue_rect);
            builder.setPositiveButton(R.string.yes, (dialog, which) -> startWallModeConfirmed(dialog, which));
            builder.setNeutralButton(R.string.no, null);
            builder.show();
        } else {
            applyStage(0);
        }
    }

    private void startWallModeConfirmed(DialogInterface dialog, int which) {
        applyStage(0);
    }

    /**
     * Same checks and confirmation as startWallMode, but it creates room template 1.
     */
    private void startWindowMode() {
        if (drawState.m_nWorkMode != 0) {
            showToast(R.string.DrawRoomActivity_not_first_stage);
            return;
        }
        if (drawState.m_nHitType != 10) {
            showToast(R.string.DrawRoomActivity_has_something_selected);
            return;
        }

        if (drawState.hasSureWall()) {
            if (operationBar.getLastSelectedIndex() != 2) {
                operationBar.reselect(operationBar.getLastSelectedIndex());
            } else {
                operationBar.reselect(3);
            }
            BusinessUtils.prepareDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.draw_confirm_new);
            builder.setMessage(R.string.draw_confirm_continue_l);
            builder.setPositiveButton(R.string.yes, (dialog, which) -> startWindowModeConfirmed(dialog, which));
            builder.setNeutralButton(R.string.no, null);
            builder.show();
        } else {
            applyStage(1);
        }
    }

    private void startWindowModeConfirmed(DialogInterface dialog, int which) {
        applyStage(1);
    }

    /**
     * Only in stage 0; any selection is cleared before drawing is turned on or off.
     */
    private void setDrawMode(boolean mode) {
        if (drawState.m_nWorkMode != 0) {
            showToast(R.string.DrawRoomActivity_not_first_stage);
        } else {
            if (drawState.m_nHitType != 10) // 取消选中
            {
                refreshDrawView();
            }
            drawView.drawingEnabled = mode;
            drawView.invalidate();
        }
    }

    /**
     * The tip-showing form of the wall gate, used by the next button and tab 1.
     */
    private boolean canStartWall() {
        return tryStartWall(true);
    }

    private boolean tryStartWall(boolean showTip) {
        // The gate to stage 1 is a successful room build from the drawn walls. On success the room
        // is written without closing, and the mode becomes 1 with or without tips as asked.
        hideView(deleteWallButton);
        searchOK = true;
        // Building the room is the gate to stage 1. On success the room is saved without a dialog.
        // On failure the build is rolled back and the search flag is cleared.
        if (drawState.dealRoom()) {
            saveRoom(false);
            applyWorkMode(1, showTip);
            return true;
        } else {
            // The failure toast appears even when showTip is false, since tab jumps use the silent
            // form.
            showToast(R.string.draw_room_failed,
                    Toast.LENGTH_LONG);
            drawState.collectSegOnPt();
            searchOK = false;
            drawState.clearWallData();
            drawView.invalidate();
            return false;
        }
    }

    /**
     * Works only in stage 0 with a wall selected. A measured wall or one carrying info markers
     * needs confirmation: the message names the markers whenever there are any, and names the
     * measurement only for a measured wall without markers. A plain wall is deleted at once. The
     * floating button is hidden in every case.
     */
    private void confirmDeleteWall() {
        if (drawState.m_nWorkMode == 0) {
            if (drawState.m_nHitType == wallCode) {
                if (drawState.m_pCurWall.m_bSure
                        || drawState.m_pCurWall.m_lstInfo.size() > 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.draw_confirm_delete);
                    if (drawState.m_pCurWall.m_bSure && drawState.m_pCurWall.m_lstInfo.size() == 0)
                        builder.setMessage(getString(R.string.draw_delete_measured_wall));
                    else if (drawState.m_pCurWall.m_lstInfo.size() > 0)
                        builder.setMessage(R.string.draw_delete_wall_with_info);

                    builder.setPositiveButton(R.string.yes, (dialog, which) -> deleteWallConfirmed(dialog, which));
                    builder.setNeutralButton(R.string.no, null);
                    builder.show();
                } else {
                    // 直接删除
                    drawState.deleteCurWall();
                    drawState.resetHit();
                    drawState.setModified();
                    drawView.invalidate();
                }
            } else {
                // 提示错误，未选择墙段
                showToast(R.string.DrawRoomActivity_not_wall_selected);
            }
        } else {
            showToast(R.string.DrawRoomActivity_not_first_stage);
        }
        hideView(deleteWallButton);
    }

    private void deleteWallConfirmed(DialogInterface dialog, int which) {
        drawState.deleteCurWall();
        drawState.resetHit();
        drawState.setModified();
        drawView.invalidate();
    }

    /**
     * 方法说明：显示门窗图标集合
     */
    private void showUnitChooser() {
        // The twelve icons must stay in the same order as the draw_room_unit_names array, because
        // onUnitPicked maps grid positions to unit kinds by index.
        String[] wallarray = getResources().getStringArray(R.array.draw_room_unit_names);
        int[] wallid = new int[]{R.drawable.dw_win0, R.drawable.dw_win1,
                R.drawable.dw_door0, R.drawable.dw_door4, R.drawable.dw_column,
                R.drawable.dw_beam, R.drawable.dw_wallhole, R.drawable.dw_corwin,
                R.drawable.dw_corwin1, R.drawable.dw_door1, R.drawable.dw_door2,
                R.drawable.dw_door3};
        View menuView = LayoutInflater.from(this).inflate(R.layout.roomgridview, null);
        GridView gridview = (GridView) menuView.findViewById(R.id.GridView01);
        gridview.setAdapter(new ImageTextAdapter(this, wallarray, wallid));
        BottomPopup popupWindow = createPopup(menuView, true, false);
        gridview.setOnItemClickListener((parent, view, position, id) -> onUnitPicked(popupWindow, parent, view, position, id));
        popupWindow.setOnDismissListener(() -> resetOperationSelection());
        popupWindow.showAtBottom(bottomBar, 15);
    }

    private void onUnitPicked(BottomPopup popupWindow, AdapterView<?> parent, View view, int position, long id) {
        // With no wall selected the pick is queued as a TempInsert of hit type and kind for the
        // engine, and skipNextTouch is set. With a wall selected the unit is inserted at the wall
        // hit point at once.
        if (drawState.m_pCurWall == null) {
            skipNextTouch = true;
            // Position to unit: 0, 1 and 6 are windows of kind 0, 6 and 7; 2, 3, 9, 10 and 11 are
            // doors of kind 1, 5, 2, 3 and 4; 4 is a column and 5 a girder, both only when
            // drawStep is 1; 7 and 8 are corner windows of type 0 and 1.
            switch (position) {
                case 0:
                    pendingFurniture = new TempInsert(13, 0);
                    showToast(R.string.draw_room_msg10);
                    break;
                case 1:
                    pendingFurniture = new TempInsert(13, 6);
                    showToast(R.string.draw_room_msg10);
                    break;
                case 2:
                    pendingFurniture = new TempInsert(doorCode, 1);
                    showToast(R.string.draw_room_msg10);
                    break;
                case 3:
                    pendingFurniture = new TempInsert(doorCode, 5);
                    showToast(R.string.draw_room_msg10);
                    break;
                case 4:
                    if (drawStep == 1) {
                        pendingFurniture = new TempInsert(15, 0);
                        showToast(R.string.draw_room_msg11);
                    } else {
                        showToast(R.string.draw_room_msg37);
                    }
                    break;
                case 5:
                    if (drawStep == 1) {
                        pendingFurniture = new TempInsert(17, 0);
                        showToast(R.string.draw_room_msg12);
                    } else {
                        showToast(R.string.draw_room_msg40);
                    }
                    break;
                case 6:
                    pendingFurniture = new TempInsert(13, 7);
                    showToast(R.string.draw_room_msg10);
                    break;
                case 7:
                    pendingFurniture = new TempInsert(16, 0);
                    showToast(R.string.draw_room_msg62);   // 转角窗
                    break;
                case 8:
                    pendingFurniture = new TempInsert(16, 1);
                    showToast(R.string.draw_room_msg62);    // 转角飘窗
                    break;
                case 9:
                    pendingFurniture = new TempInsert(doorCode, 2);
                    showToast(R.string.draw_room_msg10);
                    break;
                case 10:
                    pendingFurniture = new TempInsert(doorCode, 3);
                    showToast(R.string.draw_room_msg10);
                    break;
                case 11:
                    pendingFurniture = new TempInsert(doorCode, 4);
                    showToast(R.string.draw_room_msg10);
                    break;
                default:
                    break;
            }
        } else {
            // Same position mapping as above: addUnitAt receives the unit kind, addCorwinAt the
            // corner type.
            switch (position) {
                case 0:
                    addUnitAt(0);
                    break;
                case 1:
                    addUnitAt(6);
                    break;
                case 2:
                    addUnitAt(1);
                    break;
                case 3:
                    addUnitAt(5);
                    break;
                case 4:
                    if (drawStep == 1) {
                        addColumnMode();
                    } else {
                        showToast(R.string.draw_room_msg37, Toast.LENGTH_LONG);
                    }
                    break;
                case 5:
                    if (drawStep == 1) {
                        addGirderMode();
                    } else {
                        showToast(R.string.draw_room_msg40, Toast.LENGTH_LONG);
                    }
                    break;
                case 6:
                    addUnitAt(7);
                    break;
                case 7:
                    addCorwinAt(0);
                    break;
                case 8:
                    addCorwinAt(1);
                    break;
                case 9:
                    addUnitAt(2);
                    break;
                case 10:
                    addUnitAt(3);
                    break;
                case 11:
                    // The last grid entry adds one unit of kind 4.
                    addUnitAt(4);
                    break;
                default:
                    break;
            }
        }
        // The chooser closes after every pick, including picks refused with a toast.
        popupWindow.dismiss();
    }

    /**
     * Dismiss listener of the unit chooser; puts the highlight back on segment 0.
     */
    private void resetOperationSelection() {
        operationBar.setSelectedIndex(0);
    }

    /**
     * Queues a door of kind 1 for the engine, as grid position 2 does.
     */
    private void pendingSingleDoor() {
        pendingFurniture = new TempInsert(doorCode, 1);
        showToast(R.string.draw_room_msg10);
    }

    /**
     * Queues kind 6 with the door hit type.
     */
    private void pendingBayUnit() {
        pendingFurniture = new TempInsert(doorCode, 6);
        showToast(R.string.draw_room_msg10);
    }

    /**
     * 方法说明：添加门或者窗户
     */
    void addUnitAt(int param) {
        // getHitWall fills pt with the hit position on the wall it returns; when no wall is under
        // the hit point nothing is added.
        Point3d pt = new Point3d();
        if (drawState == null) {
            return;
        }
        GMWall wall = drawState.getHitWall(pt);
        if (wall != null) {
            GMDWin unit = createUnit(wall, null, param, pt);
            if (unit == null)
                return;
            // The new unit becomes the selection, with hit type 12 for a door and 13 for a window
            // according to isDoor.
            drawState.resetHit();
            drawState.m_pCurDWin = unit;
            drawState.m_ptHit.set(pt);
            if (unit.isDoor()) {
                drawState.m_nHitType = doorCode;  // 门
                showToast(R.string.draw_room_msg29, Toast.LENGTH_LONG);
            } else {
                drawState.m_nHitType = 13; // 窗
                showToast(R.string.draw_room_msg30, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * 方法说明：创建窗与门
     */
    private GMDWin createUnit(GMWall wall, RectF rt, int code, Point3d pt) {
        // The unit must land on an inner segment of the wall; otherwise nothing is created and a
        // toast is shown.
        GMWallInnerSeg seg = wall.getWallHitSeg(pt);
        if (seg == null) {
            showToast(R.string.draw_room_msg39, Toast.LENGTH_LONG);
            return null;
        }
        // 创建窗或门
        GMDWin unit = DrawRoom.newDWin(code);
        unit.m_ptPosition.set(pt.x, pt.y, unit.m_ptPosition.z);
        unit.m_pWall = wall;
        Point3d pt0 = new Point3d();
        Point3d pt1 = new Point3d();
        Point3d dest = new Point3d();
        // The default width is cut to 100 less than the segment. Example: a 900-wide default on an
        // 800-long segment becomes 700.
        if (unit.m_dWidth >= seg.length() - 100) {
            unit.m_dWidth = seg.length() - 100;
        }

        // The two side points of the unit, flattened to z 0, are tested against the segment; a
        // side that sticks out pushes the unit back inside by its overshoot plus 1. Example: a
        // start side 50 before the segment start moves the unit 51 along the segment direction.
        unit.GetSidePoint(1, pt0, pt1);
        pt1.z = 0;
        pt0.z = 0;
        // 超出墙段时移回墙段内
        if (!seg.IsPointOn(pt0, dest, 1)) {
            double d = pt0.distanceTo(seg.m_ptStart);
            unit.m_ptPosition.set(unit.m_ptPosition.plus(seg.Direct().scale(d + 1)));
        } else if (!seg.IsPointOn(pt1, dest, 1)) {
            double d = pt1.distanceTo(seg.m_ptEnd);
            unit.m_ptPosition.set(unit.m_ptPosition.subtract(seg.Direct().scale(d + 1)));
        }

        // The unit must be in the wall's list before sorting and regenerating inner segments, so
        // the new segments split around it.
        drawState.m_lstDWin.add(unit);
        wall.m_lstDWin.add(unit);
        wall.SortDWin();
        wall.clearDWinPosFlag();
        wall.GenInnerSeg(drawState);

        // 门窗朝向
        if (drawState.m_pCurRoom != null) {
            // With a room outline, doors face along the wall's inward vector and windows face the
            // opposite way.
            Vector3d dir = wall.GetToCellVec(drawState.m_pCurRoom);
            if (unit.isDoor()) {
                unit.m_Direction.set(dir);
                Vector3d dirUnit = dir.perpVector();
                double dist = unit.m_ptPosition.distanceTo(wall.m_ptStart);
                // The open side depends on two things: whether the perpendicular of the inward
                // normal runs along the wall's own direction (within 0.01), and which half of the
                // wall the door sits in.
                // Flipping either one swaps 0 and 1.
                if (dirUnit.Equal(wall.Direct(), 0.01)) {
                    // Example: on a 4000-long wall a door 1000 from m_ptStart is before the 2000
                    // midpoint, so this branch gives 1; at 3000 it gives 0.
                    if (dist < wall.length() / 2) {
                        unit.m_nLeftOrRight = 1;
                    } else {
                        unit.m_nLeftOrRight = 0;
                    }
                } else {
                    if (dist < wall.length() / 2) {
                        unit.m_nLeftOrRight = 0;
                    } else {
                        unit.m_nLeftOrRight = 1;
                    }
                }
            } else {
                unit.m_Direction.set(dir.negate());
            }
        } else {
            Point pointTmp = new Point();
            if (rt != null) {
                pointTmp.set((int) rt.centerX(), (int) rt.centerY());
                // With no room outline, the direction is chosen from whichever wall normal is
                // angularly nearer to the vector from the pick point toward the centre of rt.
                // Angles above PI are folded so that both candidates are compared in the range
                // 0..PI.
                Vector3d z = viewport.GetCoord(pointTmp).SubPoint(pt).normalize();
                Vector3d z1 = wall.Direct().perpVector();
                Vector3d z2 = new Vector3d(z1);
                z2.x = -z2.x;
                z2.y = -z2.y;
                z2.z = -z2.z;
                double dis0 = z.angleTo(z1);
                double dis1 = z.angleTo(z2);
                dis0 = dis0 > Math.PI ? Math.PI * 2 - dis0 : dis0;
                dis1 = dis1 > Math.PI ? Math.PI * 2 - dis1 : dis1;
                if (dis0 < dis1) {
                    unit.m_Direction = z1;
                } else {
                    unit.m_Direction = z2;
                }
            } else {
                // If neither a room nor a rectangle is available, the unit takes the wall's
                // normal.
                unit.m_Direction = wall.Direct().perpVector();
            }
        }

        // The new unit is drawn and the model marked modified here; addUnitAt then selects it.
        drawView.invalidate();
        drawState.setModified();
        return unit;
    }

    /**
     * 方法说明：依次拾取两片墙添加转角窗
     */
    void addCorwinAt(int type) {
        // A corner window needs two calls. The first records the wall, point and type and waits;
        // the second adds the window between the two walls.
        if (!pendingPair) {
            firstPoint = new Point3d();
            GMWall wall = drawState.getHitWall(firstPoint);
            if (wall != null) {
                pendingPair = true;
                firstWall = wall;
                pendingType = type;
                // 第一片墙拾取完成
                showToast(R.string.draw_room_msg17, Toast.LENGTH_SHORT);
            }
        } else {
            Point3d secondPoint = new Point3d();
            GMWall secondWall = drawState.getHitWall(secondPoint);   // 确定第二片墙位置

            // A missing or repeated wall keeps the first pick pending, so the user can simply pick
            // again.
            if (secondWall == null || secondWall == firstWall) {
                showToast(R.string.draw_room_msg18, Toast.LENGTH_SHORT);
                return;
            }

            // When appendCorWin cannot place the window the first pick also stays pending.
            GMCorWin corwin = drawState.appendCorWin(pendingType, firstWall, firstPoint, secondWall, secondPoint);
            if (corwin == null) {
                showToast(R.string.draw_room_msg19, Toast.LENGTH_SHORT);
                return;
            }
            drawState.resetHit();
            drawState.m_nHitType = 16;
            drawState.m_pCurCorWin = corwin;
            drawState.m_ptHit.set(firstPoint);

            // Pending state is cleared only after success; the new corner window is already
            // selected.
            pendingPair = false;
            firstWall = null;
            pendingType = 0;
            showToast(R.string.draw_room_msg20, Toast.LENGTH_LONG);
            drawView.invalidate();
        }
    }

    /**
     * 方法说明：从拾取的墙向对面的墙添加梁
     */
    void addGirderMode() {
        // A girder runs from the picked wall straight across the room to the opposite wall. It
        // needs drawState.m_pCurRoom, which the chooser only allows when drawStep is 1.
        Point3d pos2 = new Point3d();
        Point3d pos = new Point3d();
        GMWall w1 = drawState.getHitWall(pos2);

        if (w1 != null) {
            GSSeg proj = new GSSeg();
            w1.GetToCellSeg(drawState.m_pCurRoom, proj);
            // A pick within 500 of either wall end is moved to 100 inside the room-side end of the
            // wall, so the girder does not start in a corner.
            if (pos2.distanceTo(w1.m_ptStart) < 500) {
                GGeFunc.ProjectToLine(proj.m_ptStart.plus(w1.Direct().scale(100)),
                        w1.m_ptStart, w1.m_ptEnd, pos2);
            } else if (pos2.distanceTo(w1.m_ptEnd) < 500) {
                GGeFunc.ProjectToLine(proj.m_ptEnd.subtract(w1.Direct().scale(100)),
                        w1.m_ptStart, w1.m_ptEnd, pos2);
            }

            // GetOppWall searches along the inward vector and fills pos with the far end; when no
            // wall is found nothing is added.
            Vector3d dir = w1.GetToCellVec(drawState.m_pCurRoom);
            GMWall w2 = drawState.m_pCurRoom.GetOppWall(pos2, dir, w1, pos);
            if (w2 == null)
                return;
            // The midpoint must lie inside the room (tolerance 1.0), which rejects a girder that
            // would cross outside.
            Point3d col = GGeFunc.MidPoint(pos2, pos);
            if (!drawState.m_pCurRoom.IsPointInCell(col, 1.0)) {
                showToast(R.string.DrawRoom_29, Toast.LENGTH_LONG);
                return;
            }
            // 建立新的梁对象
            GMGirder girder = new GMGirder(pos2, pos);
            // New girders start 200 wide and become the selection with hit type 17 at their
            // midpoint.
            girder.m_dWidth = 200;
            girder.m_pParWall1 = w1;
            girder.m_pParWall2 = w2;
            drawState.m_lstGirder.add(girder);
            drawState.resetHit();
            drawState.m_pCurGirder = girder;
            drawState.m_nHitType = 17;  // 梁
            drawState.m_ptHit.set(GGeFunc.MidPoint(girder.m_ptStart, girder.m_ptEnd));
            showToast(R.string.draw_room_msg31,
                    Toast.LENGTH_LONG);
            drawView.invalidate();
        }
    }

    /**
     * 方法说明：在拾取的墙边添加柱子
     */
    void addColumnMode() {
        // The column centre is moved inward from the pick by half the wall thickness plus 100.
        // Example: a 240-thick wall puts it 220 inside the wall's centre line.
        Point3d fp = new Point3d();
        GMWall wall = drawState.getHitWall(fp);
        if (wall != null) {
            // When createColumn fails it shows its own toast and nothing is selected.
            Point3d posl = fp.plus(wall.GetToCellVec(drawState.m_pCurRoom).scale(wall.m_dWidth / 2
                    + 100));
            GMColu column = createColumn(posl, wall);
            if (column != null) {
                drawState.resetHit();
                drawState.m_pCurColumn = column;
                drawState.m_nHitType = 15; // 柱子
                drawState.m_ptHit.set(posl);
                wall.GenInnerSeg(drawState);
                showToast(R.string.draw_room_msg30,
                        Toast.LENGTH_LONG);
                drawView.invalidate();
            }
        }
    }

    /**
     * 方法说明：创建柱子
     */
    private GMColu createColumn(Point3d pos, GMWall wall) {
        // Returns null after showing a toast when insertColumn refuses the position.
        GMColu column = drawState.insertColumn(pos,
                wall);
        if (column == null) {
            showToast(R.string.draw_room_msg38, Toast.LENGTH_SHORT);
        }
        return column;
    }

    /**
     * Runs only with nothing selected or hit type 14, and only when enough walls are measured; the
     * remaining walls and room are rebuilt, and the toast tells whether the openings are valid.
     */
    private void finishRoomIfReady() {
        if ((drawState.m_nHitType == 10 || drawState.m_nHitType == 14)
                && drawState.wallCanOk()) {
            drawState.dealOtherWall();
            drawState.dealRoom();
            drawView.invalidate();
            if (drawState.hasRightDwin()) {
                showToast(R.string.DrawRoom_8, Toast.LENGTH_LONG);
            } else {
                showToast(R.string.DrawRoom_9, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * 方法说明：切换阶段3
     */
    private boolean canStartWindowMode() {
        // The tip-showing form of the stage-2 gate.
        return tryStartWindowMode(true);
    }

    /**
     * The gate to stage 2 is hasRightDwin. On success the walls are finished when enough are
     * measured, the room is written without closing, the room is rebuilt again when
     * hasNearWallNode reports a node near a wall, and the mode becomes 2.
     */
    private boolean tryStartWindowMode(boolean showTip) {
        if (drawState.hasRightDwin()) {
            if (drawState.wallCanOk()) {
                drawState.dealOtherWall();
                drawState.dealRoom();
            }
            saveRoom(false);
            if (drawState.hasNearWallNode()) {
                drawState.dealRoom();
            }
            applyWorkMode(2, showTip);
            return true;
        } else {
            showToast(R.string.draw_room_msg8, Toast.LENGTH_SHORT);
            return false;
        }
    }

    /**
     * After a wall is measured the selection moves to the next wall to measure: the available
     * neighbour at the start node, else the one at the end node, else the next available wall in
     * list order. Example: with available walls A, B and C and neither neighbour of C available, C
     * leads to A because (2 + 1) % 3 is 0.
     */
    private void selectNextWallLink(GMWall wall) {
        ArrayList<GMWall> walls = new ArrayList<GMWall>();
        drawState.collectAvalibleWall(walls);
        GMWall next = wall.m_pStartNode.getOtherWall(wall);
        if (walls.contains(next)) {
            selectWall(next);
            return;
        }
        next = wall.m_pEndNode.getOtherWall(wall);
        if (walls.contains(next)) {
            selectWall(next);
            return;
        }
        if (walls.contains(wall)) {
            selectWall(walls.get((walls.indexOf(wall) + 1)
                    % walls.size()));
            return;
        }
        // When the wall itself is not in the available list either, the end-node neighbour is
        // selected anyway.
        selectWall(wall.m_pEndNode.getOtherWall(wall));
    }

    /**
     * Selects the whole wall with the hit point at its midpoint; checkWallHit completes the hit
     * state before the redraw.
     */
    private void selectWall(GMWall wall) {
        drawState.m_pCurWall = wall;
        drawState.m_ptHit = GGeFunc.MidPoint(wall.m_ptStart, wall.m_ptEnd);
        drawState.checkWallHit();
        drawView.invalidate();
    }

    /**
     * 方法说明：输入墙的总长度或墙段长度
     */
    private void showTotalLengthDialog(float x, float y, int type,
                                       boolean autoDismiss) {
        // The same popup edits a whole wall (type wallCode, prefilled with its inner length) or
        // one inner segment (type doorCode, prefilled with the selected segment or the one under
        // the hit point). Values show as whole numbers and the caret goes to the end.
        View view = getLayoutInflater().inflate(R.layout.room_total_length, null);
        TextView titleView = (TextView) view.findViewById(R.id.tv_wall_name);
        EditText lengthInput = (EditText) view.findViewById(R.id.et_wall_length);
        TextView cancelBtn = (TextView) view.findViewById(R.id.tv_cancel);
        TextView comfirmBtn = (TextView) view.findViewById(R.id.tv_comfirm);
        setInputFields(lengthInput);
        bindInputField(lengthInput);

        if (type == wallCode) {
            titleView.setText(R.string.common_total_lenght);
            lengthInput.setText(String.format("%.0f", drawState.getWallInnerLen(drawState.m_pCurWall)));
        } else if (type == doorCode) {
            titleView.setText(R.string.common_wall_section);
            GMWallInnerSeg seg = drawState.m_pCurSeg;
            if (seg == null && drawState.m_pCurWall != null) {
                seg = drawState.getWallHitSeg(drawState.m_pCurWall, drawState.m_ptHit);
            }
            lengthInput.setText(String.format("%.0f", seg.length()));
        }
        lengthInput.setSelection(lengthInput.getText().length());
        // isTotal true forces the soft keyboard up when no measuring device is connected.
        popupWindow = createPopup(view, autoDismiss, true);
        // Cancel does not close the popup; it triggers a reading from the measuring device, which
        // then arrives as message 7 in the focused field.
        cancelBtn.setOnClickListener(v -> BluetoothHelper.trigger());
        comfirmBtn.setOnClickListener(v -> onTotalLengthConfirm(lengthInput, type, v));
        popupWindow.setOnDismissListener(() -> clearInputs());
        // Shown near the remembered touch, positioned from the header view with offset 10.
        popupWindow.showFromAnchor(findViewById(R.id.fl_header), (int) x, (int) y, 10);
    }

    private void onTotalLengthConfirm(EditText lengthInput, int type, View v) {
        // The popup stays open when validation fails, so the user can correct the value.
        if (applyTotalLength(lengthInput, type)) {
            dismissPopup();
        }
    }

    /**
     * 方法说明：调整门的左右和内外开向
     */
    private void flipDoorLeftRight() {
        // Both flips act only while a door is selected, and redraw right away.
        if (drawState.m_nHitType == doorCode) {
            drawState.modifyLeftOrRight();
            drawView.invalidate();
        }
    }

    private void flipDoorInOut() {
        if (drawState.m_nHitType == doorCode) {
            drawState.modifyInOut();
            drawView.invalidate();
        }
    }

    /**
     * 方法说明：选中门触发对话框
     */
    private void showDoorDialog(float x, float y) {
        // Door switch dialog for stage 1. The cover and door-stone flags are stored as 1 or 0, the
        // left/right row is hidden for every door kind but 1, and the title follows the door kind.
        View view = getLayoutInflater().inflate(R.layout.dialog_switch_param, null);
        TextView titleLabel = (TextView) view.findViewById(R.id.tv_name);
        TextView inOutLabel = (TextView) view.findViewById(R.id.tv_left_right);
        TextView innerLabel = (TextView) view.findViewById(R.id.tv_in_out);
        TextView topLabel = (TextView) view.findViewById(R.id.tv_first);
        TextView footerLabel = (TextView) view.findViewById(R.id.tv_second);
        TextView deleteLabel = (TextView) view.findViewById(R.id.tv_delete);
        YfSwitchButton topSwitch = (YfSwitchButton) view.findViewById(R.id.switch_first);
        YfSwitchButton bottomSwitch = (YfSwitchButton) view.findViewById(R.id.switch_second);

        // 设置文字内容
        topLabel.setText(R.string.common_door_covers);
        footerLabel.setText(R.string.common_door_stone);
        // The switches are set before their listeners are attached, so the initial state does not
        // fire the handlers that mark the model modified.
        topSwitch.setCheckedImmediately(drawState.m_pCurDWin.m_nHasCover == 1);
        bottomSwitch.setCheckedImmediately(drawState.m_pCurDWin.m_nHasDoorStone == 1);

        if (drawState.m_pCurDWin.m_DwKind != 1) {
            inOutLabel.setVisibility(View.GONE);
        }
        switch (drawState.m_pCurDWin.m_DwKind) {
            case 1:
                titleLabel.setText(R.string.common_single_door);
                break;
            case 2:
                titleLabel.setText(R.string.common_double_door);
                break;
            case 3:
                titleLabel.setText(R.string.common_push_pull_door);
                break;
            case 4:
                titleLabel.setText(R.string.common_fold_door);
                break;
            case 5:
                titleLabel.setText(R.string.common_balcony_door);
                break;
            default:
                break;
        }

        popupWindow = createPopup(view, true, false);
        innerLabel.setOnClickListener(v -> onDoorInOutClick(v));
        inOutLabel.setOnClickListener(v -> onLeftRightClick(v));
        deleteLabel.setOnClickListener(v -> onDoorDeleteClick(v));
        topSwitch.setOnCheckedChangeListener((btn, checked) -> onDoorCoversChanged(btn, checked));
        bottomSwitch.setOnCheckedChangeListener((btn, checked) -> onDoorStoneChanged(btn, checked));
        popupWindow.setOnDismissListener(() -> clearDoorDialog());
        popupWindow.showAtXY(bottomBar, (int) x, (int) y);
    }

    private void onDoorInOutClick(View v) {
        flipDoorInOut();
    }

    private void onLeftRightClick(View v) {
        flipDoorLeftRight();
    }

    /**
     * Asks for or performs the deletion and closes the popup without waiting for the answer.
     */
    private void onDoorDeleteClick(View v) {
        confirmDeleteDoor();
        dismissPopup();
    }

    /**
     * Switch handlers write the flag as 1 or 0 on the selected opening and mark the model
     * modified.
     */
    private void onDoorCoversChanged(CompoundButton btn, boolean t) {
        drawState.m_pCurDWin.m_nHasCover = t ? 1 : 0;
        drawState.setModified();
    }

    private void onDoorStoneChanged(CompoundButton btn, boolean t) {
        drawState.m_pCurDWin.m_nHasDoorStone = t ? 1 : 0;
        drawState.setModified();
    }

    /**
     * Dismiss listener: resets the toolbar highlight and drops the input references.
     */
    private void clearDoorDialog() {
        operationBar.setSelectedIndex(0);
        clearInputs();
    }

    /**
     * 方法说明：选中窗对话框
     */
    private void showWindowSwitchDialog(float x, float y) {
        // Window switch dialog: kind 7 uses the wall-hole texts, kind 6 shows only the cover
        // switch, and other windows show both cover and stone. The left/right and in/out row is
        // always hidden.
        View view = getLayoutInflater().inflate(R.layout.dialog_switch_param, null);
        TextView titleLabel = (TextView) view.findViewById(R.id.tv_name);
        LinearLayout lrio = (LinearLayout) view.findViewById(R.id.ll_leftright_inout);
        TextView topLabel = (TextView) view.findViewById(R.id.tv_first);
        TextView footerLabel = (TextView) view.findViewById(R.id.tv_second);
        TextView deleteLabel = (TextView) view.findViewById(R.id.tv_delete);
        YfSwitchButton topSwitch = (YfSwitchButton) view.findViewById(R.id.switch_first);
        YfSwitchButton bottomSwitch = (YfSwitchButton) view.findViewById(R.id.switch_second);

        if (drawState.m_pCurDWin.m_DwKind == 7) {
            titleLabel.setText(R.string.common_wall_hole);
            topLabel.setText(R.string.common_wall_hole_covers);
            footerLabel.setText(R.string.common_wall_hole_stone);
            topSwitch.setCheckedImmediately(drawState.m_pCurDWin.m_nHasCover == 1);
            bottomSwitch.setCheckedImmediately(drawState.m_pCurDWin.m_nHasDoorStone == 1);
        } else if (drawState.m_pCurDWin.m_DwKind == 6) {
            titleLabel.setText(R.string.common_bay_window);
            topLabel.setText(R.string.common_window_covers);
            view.findViewById(R.id.rl_second).setVisibility(View.GONE);
            topSwitch.setCheckedImmediately(drawState.m_pCurDWin.m_nHasCover == 1);
        } else {
            titleLabel.setText(R.string.common_window);
            topLabel.setText(R.string.common_window_covers);
            footerLabel.setText(R.string.common_window_stone);
            topSwitch.setCheckedImmediately(drawState.m_pCurDWin.m_nHasCover == 1);
            bottomSwitch.setCheckedImmediately(drawState.m_pCurDWin.m_nHasDoorStone == 1);
        }

        lrio.setVisibility(View.GONE);
        popupWindow = createPopup(view, true, false);
        topSwitch.setOnCheckedChangeListener((btn, checked) -> onWindowCoversChanged(btn, checked));
        bottomSwitch.setOnCheckedChangeListener((btn, checked) -> onWindowStoneChanged(btn, checked));
        deleteLabel.setOnClickListener(v -> onWindowDeleteClick(v));
        popupWindow.setOnDismissListener(() -> clearWindowDialog());
        popupWindow.showAtXYOffset(bottomBar, (int) x, (int) y, 50);
    }

    private void onWindowCoversChanged(CompoundButton btn, boolean t) {
        drawState.m_pCurDWin.m_nHasCover = t ? 1 : 0;
        drawState.setModified();
    }

    private void onWindowStoneChanged(CompoundButton btn, boolean t) {
        drawState.m_pCurDWin.m_nHasDoorStone = t ? 1 : 0;
        drawState.setModified();
    }

    private void onWindowDeleteClick(View v) {
        confirmDeleteWindow();
        dismissPopup();
    }

    private void clearWindowDialog() {
        operationBar.setSelectedIndex(0);
    }

    /**
     * 方法说明：选中转角窗显示对话框
     */
    private void showCornerWindowDialog(float x, float y) {
        // Corner-window switch dialog with only the cover switch; type 0 gets the plain
        // corner-window title, other types the corner bay-window title.
        View view = getLayoutInflater().inflate(R.layout.dialog_switch_param, null);
        TextView titleLabel = (TextView) view.findViewById(R.id.tv_name);
        TextView topLabel = (TextView) view.findViewById(R.id.tv_first);
        TextView deleteLabel = (TextView) view.findViewById(R.id.tv_delete);
        YfSwitchButton topSwitch = (YfSwitchButton) view.findViewById(R.id.switch_first);

        view.findViewById(R.id.ll_leftright_inout).setVisibility(View.GONE);
        view.findViewById(R.id.rl_second).setVisibility(View.GONE);
        topLabel.setText(R.string.common_window_covers);
        if (drawState.m_pCurCorWin.m_nType == 0) {
            titleLabel.setText(R.string.common_corner_window);
        } else {
            titleLabel.setText(R.string.common_corner_bay_window);
        }
        topSwitch.setCheckedImmediately(drawState.m_pCurCorWin.m_nHasCover == 1);
        popupWindow = createPopup(view, true, false);
        topSwitch.setOnCheckedChangeListener((btn, checked) -> onCornerBayChanged(btn, checked));
        deleteLabel.setOnClickListener(v -> onCornerDeleteClick(v));
        popupWindow.setOnDismissListener(() -> clearCornerDialog());
        popupWindow.showAtXYOffset(bottomBar, (int) x, (int) y, 50);
    }

    private void onCornerBayChanged(CompoundButton btn, boolean j) {
        drawState.m_pCurCorWin.m_nHasCover = j ? 1 : 0;
        drawState.setModified();
    }

    private void onCornerDeleteClick(View v) {
        confirmDeleteCorwin();
        dismissPopup();
    }

    private void clearCornerDialog() {
        operationBar.setSelectedIndex(0);
        clearInputs();
    }

    /**
     * 方法说明：选中柱子与梁显示对话框
     */
    private void showColumnGirderDialog(float x, float y) {
        // Column and girder dialog with every switch row hidden, leaving the title and the delete
        // action.
        View view = getLayoutInflater().inflate(R.layout.dialog_switch_param, null);
        TextView titleLabel = (TextView) view.findViewById(R.id.tv_name);
        TextView deleteLabel = (TextView) view.findViewById(R.id.tv_delete);
        view.findViewById(R.id.ll_leftright_inout).setVisibility(View.GONE);
        view.findViewById(R.id.rl_first).setVisibility(View.GONE);
        view.findViewById(R.id.rl_second).setVisibility(View.GONE);
        if (drawState.m_nHitType == 15) {
            titleLabel.setText(R.string.common_column);
        } else if (drawState.m_nHitType == 17) {
            titleLabel.setText(R.string.common_girder);
        }
        popupWindow = createPopup(view, true, false);
        deleteLabel.setOnClickListener(v -> onColumnGirderDelete(v));
        popupWindow.setOnDismissListener(() -> clearColumnDialog());
        popupWindow.showAtXYOffset(bottomBar, (int) x, (int) y, 50);
    }

    private void onColumnGirderDelete(View v) {
        // Deletes according to the hit type when the button is tapped, not when the dialog was
        // opened.
        if (drawState.m_nHitType == 15) {
            confirmDeleteColumn();
        } else if (drawState.m_nHitType == 17) {
            confirmDeleteGirder();
        }
        dismissPopup();
    }

    private void clearColumnDialog() {
        operationBar.setSelectedIndex(0);
        clearInputs();
    }

    /**
     * 方法说明：柱子参数
     */
    private boolean applyColumnParams(EditText lengthInput, EditText widthInput) {
        // Length and width must be in 10 to 5000; a validation error shows its message and keeps
        // the dialog open.
        InputValidator v = new InputValidator(this);
        double neww;
        double newlen;
        try {
            newlen = v.getDoubleFromRange(lengthInput, 10, 5000,
                    getString(R.string.draw_room_msg43));
            neww = v.getDoubleFromRange(widthInput, 10, 5000,
                    getString(R.string.draw_room_msg46));
        } catch (InputValidatorException ex) {
            ex.show();
            return false;
        }

        // A length change is made on the wall: the point on the wall face behind the column
        // (centre moved back by half the column plus half the wall thickness) is used to set that
        // inner segment length with setWallSegInnerLen.
        Vector3d dir = drawState.m_pCurColumn.m_pParWall.GetToCellVec(drawState.m_pCurRoom);
        boolean valid;
        if (drawState.m_pCurColumn.m_dLength != newlen) {
            Point3d pt0 = new Point3d(drawState.m_pCurColumn.m_ptPosition).subtract(
                    dir.scale((drawState.m_pCurColumn.m_dWidth + drawState.m_pCurColumn.m_pParWall.m_dWidth) / 2));
            pt0.z = 0;
            valid = drawState.setWallSegInnerLen(drawState.m_pCurColumn.m_pParWall, pt0, newlen, true, 3);
            if (valid) {
                drawState.m_pCurColumn.m_dLength = newlen;
                drawState.m_pCurColumn.m_bSurePar = true;
            }
        } else {
            drawState.m_pCurColumn.m_bSurePar = true;
            valid = true;
        }
        // A width change moves the centre inward by half the difference, so the side against the
        // wall stays put. Example: 300 to 400 gives diff 50, and the centre moves 50 into the
        // room.
        if (drawState.m_pCurColumn.m_dWidth != neww) {
            double diff = (neww - drawState.m_pCurColumn.m_dWidth) / 2;
            drawState.m_pCurColumn.m_dWidth = neww;
            drawState.m_pCurColumn.m_ptPosition.set(drawState.m_pCurColumn.m_ptPosition.plus(dir.scale(diff)));
        }
        drawState.m_pCurColumn.genPolyPt();
        drawState.m_pCurColumn.m_bSurePar = true;
        drawState.setModified();
        drawState.resetHit();
        drawView.invalidate();
        // A refused length change only shows a toast; the width is still applied, the column is
        // marked measured and the method returns true, so the dialog closes.
        if (!valid) {
            showToast(R.string.draw_room_msg51, Toast.LENGTH_LONG);
        }
        return true;
    }

    /**
     * 方法说明：梁参数
     */
    private boolean applyGirderParams(EditText widthInput, EditText heightInput, EditText marginInput) {
        // Width and height must be in 10 to 5000 and the wall distance in 0 to 5000. A distance
        // that setNearDist rejects only shows a toast; width and height are still kept and the
        // dialog closes.
        double w;
        double h;
        double m;

        InputValidator v = new InputValidator(this);
        try {
            w = v.getDoubleFromRange(widthInput, 10, 5000,
                    getString(R.string.draw_room_msg46));
            h = v.getDoubleFromRange(heightInput, 10, 5000,
                    getString(R.string.draw_room_msg48));
            m = v.getDoubleFromRange(marginInput, 0, 5000,
                    getString(R.string.draw_room_msg55));
        } catch (InputValidatorException ex) {
            ex.show();
            return false;
        }

        drawState.m_pCurGirder.m_dWidth = w;
        drawState.m_pCurGirder.m_dHeight = h;
        drawState.m_pCurGirder.m_bSurePar = true;
        boolean valid = drawState.m_pCurGirder.setNearDist(m, drawState.m_pCurRoom);
        drawState.setModified();
        drawState.resetHit();
        drawView.invalidate();
        if (!valid) {
            showToast(R.string.draw_room_msg56, Toast.LENGTH_LONG); // 不符合约束
        }
        return true;
    }

    /**
     * 方法说明：转角窗参数
     */
    private boolean applyCornerWindowParams(EditText widthInput, EditText heightInput, EditText sillInput) {
        // Caller passes the height, vertical-height and blow-out boxes: the first, in 400 to 4000,
        // becomes m_dHeight; the second, in 0 to 3000, m_dElev; the third, in 0 to 2000,
        // m_dOffset. All three are validated even when the blow-out row is hidden.
        double w;
        double h;
        double t;

        InputValidator v = new InputValidator(this);
        try {
            w = v.getDoubleFromRange(widthInput, 400, 4000,
                    getString(R.string.draw_room_msg47));
            h = v.getDoubleFromRange(heightInput, 0, 3000,
                    getString(R.string.draw_room_msg44));
            t = v.getDoubleFromRange(sillInput, 0, 2000,
                    getString(R.string.draw_room_msg42));
        } catch (InputValidatorException ex) {
            ex.show();
            return false;
        }

        drawState.m_pCurCorWin.m_dHeight = w;
        drawState.m_pCurCorWin.m_dElev = h;
        drawState.m_pCurCorWin.m_dOffset = t;
        drawState.m_pCurCorWin.m_bSurePar = true;
        drawState.setModified();
        drawState.resetHit();
        drawView.invalidate();
        return true;
    }

    /**
     * 方法说明：飘窗参数
     */
    private boolean applyBayWindowParams(EditText widthInput, EditText heightInput,
                                         EditText sillInput, EditText blowOutInput, EditText angleInput) {
        // Ranges: width 300 to 8000, height 400 to 4000, sill 0 to 4000, blow-out 100 to 3000,
        // side angle 30 to 150 degrees.
        double width, height, sill, blowOut, angle;
        InputValidator v = new InputValidator(this);
        try {
            width = v.getDoubleFromRange(widthInput, 300, 8000,
                    getString(R.string.draw_room_msg46));
            height = v.getDoubleFromRange(heightInput, 400, 4000,
                    getString(R.string.draw_room_msg47));
            sill = v.getDoubleFromRange(sillInput, 0, 4000,
                    getString(R.string.draw_room_msg48));
            blowOut = v.getDoubleFromRange(blowOutInput, 100, 3000,
                    getString(R.string.draw_room_msg49));
            angle = v.getDoubleFromRange(angleInput, 30, 150,
                    getString(R.string.draw_room_msg50));
        } catch (InputValidatorException ex) {
            ex.show();
            return false;
        }

        // The width goes through applyOpeningWidth, whose refusal only shows a toast; the other
        // values are still applied and the method returns true.
        applyOpeningWidth(width);
        drawState.m_pCurDWin.m_dThick = blowOut;
        drawState.m_pCurDWin.m_ptPosition.z = sill;
        drawState.m_pCurDWin.m_dHeight = height;
        // The angle is stored in radians. Example: 90 degrees becomes about 1.5708.
        drawState.m_pCurDWin.m_dAngle = angle * Math.PI / 180;
        drawState.m_pCurDWin.m_bSurePar = true;
        drawState.setModified();
        drawState.resetHit();
        drawView.invalidate();
        return true;
    }

    /**
     * 方法说明：洞口与窗参数
     */
    private boolean applyWallHoleParams(EditText widthInput, EditText heightInput, EditText sillInput) {
        // Used for wall holes and ordinary windows: width 200 to 8000, height 200 to 6000, sill 0
        // to 4000; the sill is stored as the z of the position.
        double width, height, sill;

        InputValidator v = new InputValidator(this);
        try {
            width = v.getDoubleFromRange(widthInput, 200, 8000,
                    getString(R.string.draw_room_msg46));
            height = v.getDoubleFromRange(heightInput, 200, 6000,
                    getString(R.string.draw_room_msg47));
            sill = v.getDoubleFromRange(sillInput, 0, 4000,
                    getString(R.string.draw_room_msg48));
        } catch (InputValidatorException ex) {
            ex.show();
            return false;
        }

        applyOpeningWidth(width);
        drawState.m_pCurDWin.m_dHeight = height;
        drawState.m_pCurDWin.m_ptPosition.z = sill;
        drawState.m_pCurDWin.m_bSurePar = true;
        drawState.setModified();
        drawState.resetHit();
        drawView.invalidate();
        return true;
    }

    /**
     * 方法说明：门参数
     *
     * @param widthInput
     * @param heightInput
     * @return
     */
    private boolean applyWindowParams(EditText widthInput, EditText heightInput) {
        // Used by the door dialog: width 300 to 6000 and height 600 to 6000. As in the other
        // dialogs, a refused width only shows a toast.
        double w, h;

        InputValidator v = new InputValidator(this);
        try {
            w = v.getDoubleFromRange(widthInput, 300, 6000,
                    getString(R.string.draw_room_msg46));
            h = v.getDoubleFromRange(heightInput, 600, 6000,
                    getString(R.string.draw_room_msg47));
        } catch (InputValidatorException ex) {
            ex.show();
            return false;
        }

        applyOpeningWidth(w);
        drawState.m_pCurDWin.m_dHeight = h;
        drawState.m_pCurDWin.m_bSurePar = true;
        drawState.setModified();
        drawState.resetHit();
        drawView.invalidate();
        return true;
    }

    // 设置之后自动选中其他的墙段
    private boolean applyMeasuredLength(double num, int type) {
        // A wallCode value is a whole-wall length; doorCode is one inner segment at the hit point;
        // any other type returns false without changing anything.
        if (type == wallCode) {
            // Before any wall is measured the whole room is scaled about this wall's start so the
            // drawing keeps its shape. Example: a wall drawn 3000 long and measured 4500 gives
            // ratio 1.5 for every wall.
            if (!drawState.hasSureWall()) {
                double ratio = num / drawState.m_pCurWall.length();
                drawState.scaleRoom(ratio, drawState.m_pCurWall.m_ptStart);
            }
            // When the length is accepted the wall is marked measured. If enough walls are
            // measured the rest are worked out and the selection cleared; otherwise the next wall
            // to measure is selected.
            if (drawState.setWallInnerLen(drawState.m_pCurWall,
                    null, num, false)) {
                drawState.m_pCurWall.m_bSure = true;
                if (drawState.wallCanOk()) {
                    showToast(R.string.draw_room_enough_wall_measured, Toast.LENGTH_LONG);
                    drawState.dealOtherWall();
                    drawState.resetHit();
                } else {
                    selectNextWallLink(drawState.m_pCurWall);
                    // The segment selection is dropped so the next wall is selected as a whole.
                    if (drawState.m_pCurSeg != null) {
                        drawState.m_pCurSeg = null;
                    }
                }
            } else {
                // A refused length outside stages 1 and 2 clears the selection and returns false.
                if (drawState.m_nWorkMode != 1 && drawState.m_nWorkMode != 2) {
                    showToast(R.string.draw_room_msg60);
                    drawState.resetHit();
                    return false;
                }
                // Otherwise the lengths of walls linked at the start node are recorded first, the
                // length is set anyway, and every linked wall whose length changed by less than 1
                // is marked measured. Example: 2000 before and 2000.4 after counts as measured.
                if (drawState.m_pCurWall != null) {
                    ArrayList<ModelManager.QueryResult> qrs = drawState.queryLinked(
                            drawState.m_pCurWall,
                            drawState.m_pCurWall.m_pStartNode);
                    drawState.setWallInnerLen(drawState.m_pCurWall, null, num,
                            false);
                    for (int i = 0; i < qrs.size(); i++) {
                        GMWall wall = qrs.get(i).wall;
                        if (Math.abs(wall.length()
                                - qrs.get(i).length) < 1) {
                            wall.m_bSure = true; // 完成测量
                        }
                    }
                    drawState.dealOtherWall();
                }
            }
        } else {
            if (type != doorCode) {
                return false;
            }
            // A segment length is set around the hit point; on success the selection moves to the
            // next unmeasured unit on the same wall.
            if (!drawState.setWallSegInnerLen(
                    drawState.m_pCurWall,
                    drawState.m_ptHit, num, true,
                    3)) {
                showToast(R.string.draw_room_msg61);
                return false;
            }
            moveToNextUnit(true);
        }
        drawState.setModified();
        drawView.invalidate();
        return true;
    }

    /**
     * A selected segment may be 0 long; a whole wall must be at least 100; both at most 30000. The
     * method returns true once validation passes, even when the length is then refused, so the
     * popup closes either way.
     */
    private boolean applyTotalLength(EditText lenInput, int type) {
        double length;
        InputValidator v = new InputValidator(this);
        try {
            if (drawState.m_pCurSeg != null) {
                length = v.getDoubleFromRange(lenInput, 0, 30000,
                        getString(R.string.draw_room_msg58));

            } else {
                length = v.getDoubleFromRange(lenInput, 100, 30000,
                        getString(R.string.draw_room_msg58));
            }
        } catch (InputValidatorException ex) {
            ex.show();
            return false;
        }
        applyMeasuredLength(length, type);
        return true;
    }

    // 以门窗中心为基准调整宽度
    private boolean applyOpeningWidth(double num) {
        // An unchanged width only marks the opening as measured. A new width is applied as the
        // inner segment length centred on the opening (z flattened to 0); when that is refused the
        // width is left as it was.
        if (drawState.m_pCurDWin.m_dWidth != num) {
            Point3d pt = new Point3d(drawState.m_pCurDWin.m_ptPosition);
            pt.z = 0;
            if (drawState.setWallSegInnerLen(drawState.m_pCurDWin.m_pWall, pt, num, true, 3)) {
                drawState.m_pCurDWin.m_dWidth = num;
                drawState.m_pCurDWin.m_bSurePar = true;
                return true;
            } else {
                showToast(R.string.DrawRoom_31);   // 调整失败
                return false;
            }
        } else {
            drawState.m_pCurDWin.m_bSurePar = true;
            return true;
        }
    }

    /**
     * 方法说明：删除门
     */
    private void confirmDeleteDoor() {
        // The delete confirmations share one pattern: act only when the selection still has the
        // right hit type, ask only when the element is measured, and otherwise delete at once
        // through applyDelete.
        if (drawState.m_nHitType == doorCode) {
            if (drawState.m_pCurDWin.m_bSurePar) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.draw_confirm_delete);
                builder.setMessage(R.string.draw_delete_measured_win);
                builder.setPositiveButton(R.string.yes, (dialog, which) -> deleteDoorConfirmed(dialog, which));
                builder.setNeutralButton(R.string.no, null);
                builder.show();
            } else {
                applyDelete(1);
            }
        }
    }

    private void deleteDoorConfirmed(DialogInterface dialog, int which) {
        applyDelete(1);
    }

    /**
     * 方法说明：删除窗
     */
    private void confirmDeleteWindow() {
        if (drawState.m_nHitType == 13) {
            if (drawState.m_pCurDWin.m_bSurePar) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.draw_confirm_delete);
                builder.setMessage(R.string.draw_delete_measured_win);
                builder.setPositiveButton(R.string.yes, (dialog, which) -> deleteWindowConfirmed(dialog, which));
                builder.setNeutralButton(R.string.no, null);
                builder.show();
            } else {
                applyDelete(1);
            }
        }
    }

    private void deleteWindowConfirmed(DialogInterface dialog, int which) {
        applyDelete(1);
    }

    /**
     * 方法说明：删除柱子
     */
    private void confirmDeleteColumn() {
        if (drawState.m_nHitType == 15) {
            if (drawState.m_pCurColumn.m_bSurePar) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.draw_confirm_delete);
                builder.setMessage(R.string.draw_delete_measured_column);
                builder.setPositiveButton(R.string.yes, (dialog, which) -> deleteColumnConfirmed(dialog, which));
                builder.setNeutralButton(R.string.no, null);
                builder.show();
            } else {
                applyDelete(2);
            }
        }
    }

    private void deleteColumnConfirmed(DialogInterface dialog, int which) {
        applyDelete(2);
    }

    /**
     * 方法说明：删除梁
     */
    private void confirmDeleteGirder() {
        if (drawState.m_nHitType == 17) {
            if (drawState.m_pCurGirder.m_bSurePar) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.draw_confirm_delete);
                builder.setMessage(R.string.draw_delete_measured_girder);
                builder.setPositiveButton(R.string.yes, (dialog, which) -> deleteGirderConfirmed(dialog, which));
                builder.setNeutralButton(R.string.no, null);
                builder.show();
            } else {
                applyDelete(4);
            }
        }
    }

    private void deleteGirderConfirmed(DialogInterface dialog, int which) {
        applyDelete(4);
    }

    /**
     * 方法说明：删除转角窗
     */
    private void confirmDeleteCorwin() {
        if (drawState.m_nHitType == 16) {
            if (drawState.m_pCurCorWin.m_bSurePar) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.draw_confirm_delete);
                builder.setMessage(R.string.draw_delete_measured_win1);
                builder.setPositiveButton(R.string.yes, (dialog, which) -> deleteCorwinConfirmed(dialog, which));
                builder.setNeutralButton(R.string.no, null);
                builder.show();
            } else {
                applyDelete(3);
            }
        }
    }

    private void deleteCorwinConfirmed(DialogInterface dialog, int which) {
        applyDelete(3);
    }

    /**
     * Delete codes: 1 removes the selected door or window, 2 the column, 3 the corner window, 4
     * the girder; the selection is cleared and the view redrawn for any code.
     */
    private void applyDelete(int type) {
        if (type == 1) {
            drawState.deleteCurDWin();
        } else if (type == 2) {
            drawState.deleteCurColu();
        } else if (type == 3) {
            drawState.deleteCurCorWin();
        } else if (type == 4) {
            drawState.deleteCurGirder();
        }
        drawState.resetHit();
        drawView.invalidate();
    }

    /**
     * Stage-1 hints: a selected element gets its own text; with no selection the text says whether
     * all walls are known, enough are measured, or more are needed.
     */
    private void showStage2Hint() {
        if (drawState.m_nHitType == wallCode) {
            if (drawState.curwallOk()) {
                showToast(R.string.draw_room_wall_measured, Toast.LENGTH_SHORT);
            } else {
                showToast(R.string.draw_room_msg1, Toast.LENGTH_SHORT);
            }
        } else if (drawState.m_nHitType == 18) {
            showToast(R.string.DrawRoom_41, Toast.LENGTH_SHORT);
        } else if (drawState.m_nHitType == doorCode) {
            showToast(R.string.draw_room_msg2, Toast.LENGTH_SHORT);  // 门
        } else if (drawState.m_nHitType == 13) {
            showToast(R.string.draw_room_msg3, Toast.LENGTH_SHORT);  // 窗
        } else if (drawState.m_nHitType == 15) {
            showToast(R.string.draw_room_msg4, Toast.LENGTH_SHORT);  // 柱
        } else if (drawState.m_nHitType == 17) {
            showToast(R.string.draw_room_msg5, Toast.LENGTH_SHORT);  // 梁
        } else if (drawState.m_nHitType == 16) {
            showToast(R.string.draw_room_msg6, Toast.LENGTH_SHORT);  // 转角窗
        } else if (drawState.wallOk()) {
            showToast(R.string.draw_room_enough_param, Toast.LENGTH_SHORT);
        } else if (drawState.wallCanOk()) {
            showToast(R.string.draw_room_enough_wall_measured, Toast.LENGTH_SHORT);
        } else {
            showToast(R.string.draw_room_msg7, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 方法说明：天花板对话框
     */
    private void showCeilingDialog() {
        // Shows the room name, the floor area with one decimal from the room outline, and the room
        // height as a whole number, then focuses the height so a reading or typing replaces it. It
        // needs drawState.m_pCurRoom.
        View dialogView = getLayoutInflater().inflate(R.layout.room_unit_celling_view, null);
        TextView titleView = (TextView) dialogView.findViewById(R.id.tv_name);
        EditText areaView = (EditText) dialogView.findViewById(R.id.et_area);
        EditText heightInput = (EditText) dialogView.findViewById(R.id.et_ceiling_height);
        RelativeLayout roomTagLyaout = (RelativeLayout) dialogView.findViewById(R.id.rl_room_tag);
        TextView autoMeasureView = (TextView) dialogView.findViewById(R.id.tv_auto_measure);
        TextView finishView = (TextView) dialogView.findViewById(R.id.tv_comfirm);

        titleView.setText(roomBean.getRoom_name());
        areaView.setText(String.format(Locale.CHINA, "%.1f", drawState.m_pCurRoom.GetArea(false)));
        heightInput.setText(String.format(Locale.CHINA, "%.0f", drawState.m_dRoomHeight));

        // 选中
        heightInput.requestFocus();
        heightInput.selectAll();

        popupWindow = createPopup(dialogView, true, false);
        setInputFields(heightInput);
        bindInputField(heightInput);
        // The back key closes the popup instead of reaching the activity, where it would step back
        // a stage.
        heightInput.setOnKeyListener((v, keyCode, event) -> onDialogKey(v, keyCode, event));
        roomTagLyaout.setOnClickListener(v -> onCeilingRoomTagClick(v));
        autoMeasureView.setOnClickListener(v -> onCeilingAutoMeasure(v));
        finishView.setOnClickListener(v -> onCeilingConfirm(heightInput, v));
        popupWindow.setOnDismissListener(() -> clearCeilingDialog());
        popupWindow.showAtGravity(bottomBar, Gravity.CENTER);
    }

    /**
     * Returns true only for the back key so that key is consumed; every other key goes on to the
     * field.
     */
    private boolean onDialogKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissPopup();
            return true;
        }
        return false;
    }

    /**
     * Opens the room tag screen and closes the popup.
     */
    private void onCeilingRoomTagClick(View v) {
        openRoomTag();
        dismissPopup();
    }

    /**
     * Triggers a reading from the measuring device, which arrives as message 7 in the focused
     * height field.
     */
    private static void onCeilingAutoMeasure(View v) {
        BluetoothHelper.trigger();
    }

    private void onCeilingConfirm(EditText heightInput, View v) {
        // Closes only when the height is valid.
        if (applyCeilingHeight(heightInput)) {
            dismissPopup();
        }
    }

    private void clearCeilingDialog() {
        operationBar.setSelectedIndex(0);
        clearInputs();
    }

    /**
     * 方法说明：门参数对话框
     */
    private void showDoorAlterDialog(float x, float y) {
        // Width and height are prefilled as whole numbers, the title follows the door kind, and
        // width gets focus first so the first reading fills it.
        View view = getLayoutInflater().inflate(R.layout.dialog_alter_param, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.tv_name);
        EditText widthInput = (EditText) view.findViewById(R.id.et_width);
        EditText heightInput = (EditText) view.findViewById(R.id.et_height);
        widthInput.setText(String.format(Locale.CHINA, "%.0f", drawState.m_pCurDWin.m_dWidth));
        heightInput.setText(String.format(Locale.CHINA, "%.0f", drawState.m_pCurDWin.m_dHeight));

        switch (drawState.m_pCurDWin.m_DwKind) {
            case 1:
                titleTextView.setText(R.string.common_single_door);
                break;
            case 2:
                titleTextView.setText(R.string.common_double_door);
                break;
            case 3:
                titleTextView.setText(R.string.common_push_pull_door);
                break;
            case 4:
                titleTextView.setText(R.string.common_fold_door);
                break;
            case 5:
                titleTextView.setText(R.string.common_balcony_door);
                break;
            default:
                break;
        }
        widthInput.requestFocus();
        widthInput.selectAll();
        setInputFields(widthInput, heightInput);
        bindInputField(widthInput);
        bindInputField(heightInput);
        showParamDialog(view, x, y, () -> applyDoorInputs(widthInput, heightInput), true);
    }

    private boolean applyDoorInputs(EditText widthInput, EditText heightInput) {
        return applyWindowParams(widthInput, heightInput);
    }

    /**
     * 方法说明：窗参数对话框
     */
    private void showWindowAlterDialog(float x, float y) {
        // All five fields are registered even when the bay-window rows stay hidden; focus from the
        // vertical height then stays put because the next field is invisible.
        View view = getLayoutInflater().inflate(R.layout.dialog_alter_param, null);
        view.findViewById(R.id.ll_vertical_height).setVisibility(View.VISIBLE);
        TextView title = (TextView) view.findViewById(R.id.tv_name);
        EditText width = (EditText) view.findViewById(R.id.et_width);
        EditText height = (EditText) view.findViewById(R.id.et_height);
        EditText topHeight = (EditText) view.findViewById(R.id.et_vertical_height);
        EditText extension = (EditText) view.findViewById(R.id.et_blow_out_length);
        EditText skew = (EditText) view.findViewById(R.id.et_broadside_angle);

        width.setText(String.format(Locale.CHINA, "%.0f", drawState.m_pCurDWin.m_dWidth));
        height.setText(String.format(Locale.CHINA, "%.0f", drawState.m_pCurDWin.m_dHeight));
        topHeight.setText(String.format(Locale.CHINA, "%.0f", drawState.m_pCurDWin.m_ptPosition.z));
        width.selectAll();
        width.requestFocus();

        if (drawState.m_pCurDWin.m_DwKind == 7) {
            title.setText(R.string.common_wall_hole);
        } else if (drawState.m_pCurDWin.m_DwKind == 6) {
            title.setText(R.string.common_bay_window);
            view.findViewById(R.id.ll_blow_out_length).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_broadside_angle).setVisibility(View.VISIBLE);
            bindInputField(extension);
            bindInputField(skew);
            // The stored angle is in radians and is shown in degrees with one decimal. Example: PI
            // / 4 shows as 45.0.
            extension.setText(String.format("%.0f", drawState.m_pCurDWin.m_dThick));
            skew.setText(String.format("%.1f", drawState.m_pCurDWin.m_dAngle * 180 / Math.PI));
        } else {
            title.setText(R.string.common_window);
        }
        setInputFields(width, height, topHeight, extension, skew);
        bindInputField(width);
        bindInputField(height);
        bindInputField(topHeight);
        bindInputField(extension);
        bindInputField(skew);
        // Kind 6 validates all five fields; every other window, including wall holes, validates
        // width, height and sill only.
        showParamDialog(view, x, y, () -> applyWindowInputs(width, height, topHeight, extension, skew), true);
    }

    private boolean applyWindowInputs(EditText widthInput, EditText heightInput, EditText topHeightInput, EditText extensionInput, EditText skewInput) {
        if (drawState.m_pCurDWin.m_DwKind == 6) {
            return applyBayWindowParams(widthInput, heightInput, topHeightInput, extensionInput, skewInput);
        }
        return applyWallHoleParams(widthInput, heightInput, topHeightInput);
    }

    /**
     * 方法说明：转角窗对话框
     */
    private void showCornerWindowAlterDialog(float x, float y) {
        // The width row is hidden, so the height box comes first in focus and is the one passed as
        // width to applyCornerWindowParams.
        View view = getLayoutInflater().inflate(R.layout.dialog_alter_param, null);
        view.findViewById(R.id.ll_width).setVisibility(View.GONE);
        view.findViewById(R.id.ll_vertical_height).setVisibility(View.VISIBLE);

        TextView title = (TextView) view.findViewById(R.id.tv_name);
        EditText height = (EditText) view.findViewById(R.id.et_height);
        EditText topHeight = (EditText) view.findViewById(R.id.et_vertical_height);
        EditText extension = (EditText) view.findViewById(R.id.et_blow_out_length);
        height.setText(String.format(Locale.CHINA, "%.0f", drawState.m_pCurCorWin.m_dHeight));
        topHeight.setText(String.format(Locale.CHINA, "%.0f", drawState.m_pCurCorWin.m_dElev));

        if (drawState.m_pCurCorWin.m_nType == 0) {
            title.setText(R.string.common_corner_window);
        } else {
            view.findViewById(R.id.ll_blow_out_length).setVisibility(View.VISIBLE);
            title.setText(R.string.common_corner_bay_window);
            extension.setText(String.format(Locale.CHINA, "%.0f", drawState.m_pCurCorWin.m_dOffset));
        }
        height.selectAll();
        height.requestFocus();
        setInputFields(height, topHeight);
        bindInputField(height);
        bindInputField(topHeight);
        showParamDialog(view, x, y, () -> applyCornerWindowInputs(height, topHeight, extension), true);
    }

    private boolean applyCornerWindowInputs(EditText heightInput, EditText sillInput, EditText extensionInput) {
        return applyCornerWindowParams(heightInput, sillInput, extensionInput);
    }

    /**
     * 方法说明：柱子与梁参数对话框
     */
    private void showColumnAlterDialog(float x, float y) {
        // Reuses the generic layout with new labels. For a column the width box holds its length
        // and the height box its width. For a girder the width box holds its width, the height box
        // its distance from the floor (m_dHeight), and the vertical box its distance from the
        // wall.
        View view = getLayoutInflater().inflate(R.layout.dialog_alter_param, null);
        TextView title = (TextView) view.findViewById(R.id.tv_name);
        TextView widthLabel = (TextView) view.findViewById(R.id.tv_width);
        TextView heightLabel = (TextView) view.findViewById(R.id.tv_height);
        TextView topHeightLabel = (TextView) view.findViewById(R.id.tv_vertical_height);
        EditText length = (EditText) view.findViewById(R.id.et_width);
        EditText width = (EditText) view.findViewById(R.id.et_height);
        EditText distance = (EditText) view.findViewById(R.id.et_vertical_height);

        if (drawState.m_nHitType == 15) {
            title.setText(R.string.common_column);
            widthLabel.setText(R.string.common_length);
            heightLabel.setText(R.string.common_width);
            length.setText(String.format("%.0f", drawState.m_pCurColumn.m_dLength));
            width.setText(String.format("%.0f", drawState.m_pCurColumn.m_dWidth));
        } else if (drawState.m_nHitType == 17) {
            view.findViewById(R.id.ll_vertical_height).setVisibility(View.VISIBLE);
            bindInputField(distance);
            title.setText(R.string.common_girder);
            widthLabel.setText(R.string.common_width);
            heightLabel.setText(R.string.common_distance_from_floor);
            topHeightLabel.setText(R.string.common_distance_from_wall);
            length.setText(String.format("%.0f", drawState.m_pCurGirder.m_dWidth));
            width.setText(String.format("%.0f", drawState.m_pCurGirder.m_dHeight));
            distance.setText(String.format("%.0f", drawState.m_pCurGirder.getNearDist(drawState.m_pCurRoom)));
        }

        length.selectAll();
        length.requestFocus();
        // The distance field is registered for columns too, even though its row stays hidden then.
        setInputFields(length, width, distance);
        bindInputField(length);
        bindInputField(width);
        bindInputField(distance);
        showParamDialog(view, x, y, () -> applyColumnGirderInputs(length, width, distance), true);
    }

    /**
     * Chooses the apply method from the hit type at confirm time; any other selection returns
     * false and leaves the popup open.
     */
    private boolean applyColumnGirderInputs(EditText lengthInput, EditText widthInput, EditText distanceInput) {
        if (drawState.m_nHitType == 15) {
            return applyColumnParams(lengthInput, widthInput);
        }
        if (drawState.m_nHitType == 17) {
            return applyGirderParams(lengthInput, widthInput, distanceInput);
        }
        return false;
    }

    /**
     * Builds the popup and wires confirm, cancel and dismiss through showPopupWithConfirm.
     */
    private void showParamDialog(View dialogView, float x, float y, ConfirmAction action, boolean autoDismiss) {
        showPopupWithConfirm(createPopup(dialogView, autoDismiss, false), dialogView, x, y, action);
    }

    /**
     * Confirm closes the popup only when the action accepts the input; cancel triggers a device
     * reading instead of closing; dismissing resets the toolbar.
     */
    private void showPopupWithConfirm(BottomPopup popupWindow, View dialogView, float x, float y, ConfirmAction action) {
        TextView cacnelBtn = (TextView) dialogView.findViewById(R.id.tv_cancel);
        TextView comfirmBtn = (TextView) dialogView.findViewById(R.id.tv_comfirm);
        if (comfirmBtn != null) {
            comfirmBtn.setOnClickListener(v -> onConfirmClick(action, popupWindow, v));
        }
        if (cacnelBtn != null) {
            cacnelBtn.setOnClickListener(v -> onConfirmCancel(v));
        }
        popupWindow.setOnDismissListener(() -> clearParamDialog());
        // Shown near the remembered touch, positioned from the header view with no extra offset.
        popupWindow.showFromAnchor(findViewById(R.id.fl_header), (int) x, (int) y, 0);
    }

    private static void onConfirmClick(ConfirmAction action, BottomPopup popupWindow, View v) {
        if (action.onComfirm()) {
            popupWindow.dismiss();
        }
    }

    private static void onConfirmCancel(View v) {
        BluetoothHelper.trigger();
    }

    /**
     * After a parameter popup closes, the toolbar goes back to the default set of stage 2 or stage
     * 3.
     */
    private void clearParamDialog() {
        clearInputs();
        operationBar.setSelectedIndex(0);
        if (drawState.m_nWorkMode == 2) {
            operationBar.setItemsRes(R.array.draw_room_operate_3, false);
        } else if (drawState.m_nWorkMode == 3) {
            operationBar.setItemsRes(R.array.draw_room_operate_4, false);
        }
    }

    /**
     * Popups used for length entry (isTotal) force the soft keyboard up when no measuring device
     * is connected; the others only resize. outsideDismiss decides whether a tap outside closes
     * the popup.
     */
    private BottomPopup createPopup(View dialogView, boolean outsideDismiss, boolean isTotal) {
        BottomPopup popupWindow = new BottomPopup(dialogView);
        if (isTotal && !BluetoothHelper.isConnected()) {
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        popupWindow.setAnimationStyle(R.style.alpha_in_out);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(outsideDismiss);
        return popupWindow;
    }

    private void adjustSoftInput(Window window) {
        // Applies the keyboard rule of createPopup to a whole window: shown without a device
        // connection, hidden with one.
        if (!BluetoothHelper.isConnected()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    private int currentWallType() {
        // Returns doorCode only when a wall with more than one inner segment has a plain segment
        // (type 0) selected, so the length applies to that segment. Example: a wall split by a
        // door into three segments with a plain one selected gives doorCode; a wall with one
        // segment always gives wallCode.
        if (drawState.m_pCurWall == null) {
            return wallCode;
        }
        // 只有一个墙段时输入总长度
        if (drawState.m_pCurWall.m_lstInnerSeg.size() == 1) {
            return wallCode;
        }
        if (drawState.m_pCurSeg != null &&
                drawState.m_pCurSeg.m_nType == 0) {
            return doorCode;
        }
        return wallCode;
    }

    // 天花板高度
    private boolean applyCeilingHeight(EditText heightInput) {
        // The ceiling height must be in 1000 to 20000; canStartFinish later requires at least
        // 1000.
        double height;
        InputValidator v = new InputValidator(this);
        try {
            height = v.getDoubleFromRange(heightInput, 1000, 20000,
                    getString(R.string.draw_room_msg57));
        } catch (InputValidatorException ex) {
            ex.show();
            return false;
        }
        if (drawState.m_dRoomHeight != height) {
            drawState.m_dRoomHeight = height;
        }
        return true;
    }

    /**
     * 方法说明：提示测量状态
     */
    private void showStage3Hint() {
        // When every unit is measured, the hint depends only on whether the room height is above
        // 1000.
        if (drawState.allOtherOk()) {
            if (drawState.m_dRoomHeight > 1000) {
                showToast(R.string.draw_room_measured_all, Toast.LENGTH_SHORT);
            } else {
                showToast(R.string.DrawRoom_42, Toast.LENGTH_SHORT);
            }
        } else if (drawState.m_nHitType == wallCode) {
            // For a wall, a plain segment that hasNoSureSeg asks for its length; other segments
            // report the wall as finished. Without a selected segment nothing is shown.
            if (drawState.m_pCurSeg != null) {
                if (drawState.m_pCurSeg.m_nType == 0
                        && drawState.m_pCurSeg.m_pWall.hasNoSureSeg(drawState.m_pCurSeg)) {
                    showToast(R.string.draw_room_input_wall_param, Toast.LENGTH_SHORT);
                } else {
                    showToast(R.string.draw_room_wall_finished,
                            Toast.LENGTH_SHORT);
                }
            }
        } else if (drawState.m_nHitType == doorCode) {
            // Units report finished, position missing or parameters missing from m_bSurePar and
            // m_nSurePos; when neither is set no toast appears.
            if (drawState.m_pCurDWin.m_bSurePar && drawState.m_pCurDWin.m_nSurePos > 0) {
                showToast(R.string.draw_room_door_finished, Toast.LENGTH_SHORT);
            } else if (drawState.m_pCurDWin.m_bSurePar) {
                showToast(R.string.draw_room_door_pos, Toast.LENGTH_SHORT);
            } else if (drawState.m_pCurDWin.m_nSurePos > 0) {
                showToast(R.string.draw_room_door_param, Toast.LENGTH_SHORT);
            }
        } else if (drawState.m_nHitType == 13) {
            if (drawState.m_pCurDWin.m_bSurePar && drawState.m_pCurDWin.m_nSurePos > 0) {
                showToast(R.string.draw_room_win_finished, Toast.LENGTH_SHORT);
            } else if (drawState.m_pCurDWin.m_bSurePar) {
                showToast(R.string.draw_room_win_pos, Toast.LENGTH_SHORT);
            } else if (drawState.m_pCurDWin.m_nSurePos > 0) {
                showToast(R.string.draw_room_win_param, Toast.LENGTH_SHORT);
            }
        } else if (drawState.m_nHitType == 15) {
            if (drawState.m_pCurColumn.m_bSurePar && drawState.m_pCurColumn.m_nSurePos > 0) {
                showToast(R.string.draw_room_column_finished, Toast.LENGTH_SHORT);
            } else if (drawState.m_pCurColumn.m_bSurePar) {
                showToast(R.string.draw_room_column_pos, Toast.LENGTH_SHORT);
            } else if (drawState.m_pCurColumn.m_nSurePos > 0) {
                showToast(R.string.draw_room_column_param, Toast.LENGTH_SHORT);
            }
        } else if (drawState.m_nHitType == 17) {
            if (drawState.m_pCurGirder.m_bSurePar) {
                showToast(R.string.draw_room_girder_finished, Toast.LENGTH_SHORT);
            } else {
                showToast(R.string.draw_room_girder_pos, Toast.LENGTH_SHORT);
            }
        } else if (drawState.m_nHitType == 16) {
            // A corner window counts as positioned only when m_nSurePos is exactly 2.
            if (drawState.m_pCurCorWin.m_bSurePar && drawState.m_pCurCorWin.m_nSurePos == 2) {
                showToast(R.string.draw_room_corwin_finished, Toast.LENGTH_SHORT);
            } else if (drawState.m_pCurCorWin.m_bSurePar) {
                showToast(R.string.draw_room_corwin_pos, Toast.LENGTH_SHORT);
            } else if (drawState.m_pCurCorWin.m_nSurePos > 0) {
                showToast(R.string.draw_room_corwin_param, Toast.LENGTH_SHORT);
            }
        } else {
            showToast(R.string.draw_room_all_units_measured, Toast.LENGTH_LONG);
        }
    }

    // 切换墙段输入方向或选中下一个单位
    private void toggleSegmentInput() {
        // Works only on a plain wall segment. When bit value 2 of m_nSure is set, the segment's
        // input direction is switched through InnerSegChange (mode 0 when hasNoSureSeg, else 1);
        // otherwise the next unit is selected. Example: m_nSure 3 gives 3 & 2 = 2, so the
        // direction switches.
        if (drawState.m_nHitType == wallCode && drawState.m_pCurSeg != null
                && drawState.m_pCurSeg.m_nType == 0) {
            if ((drawState.m_pCurSeg.m_nSure & 2) == 2) {
                if (drawState.m_pCurSeg.m_pWall.hasNoSureSeg(
                        drawState.m_pCurSeg)) {
                    drawState.m_pCurSeg.m_pWall.InnerSegChange(
                            drawState.m_pCurSeg, 0);
                } else {
                    drawState.m_pCurSeg.m_pWall.InnerSegChange(
                            drawState.m_pCurSeg, 1);
                }
                drawState.resetHit();
                drawView.invalidate();
            } else {
                moveToNextUnit(false);
            }
        }
    }

    // 选中同一面墙上的下一个单位，unmeasuredOnly为true时跳过已测量的单位
    private void moveToNextUnit(boolean unmeasuredOnly) {
        // Moves the selection to the next inner segment of the same wall, wrapping at the end. A
        // segment not found in its wall's list gives index -1 and nothing happens.
        if (drawState.m_pCurSeg == null) {
            return;
        }
        int index = drawState.m_pCurSeg.m_pWall.m_lstInnerSeg.indexOf(drawState.m_pCurSeg);
        int next;
        if (index != -1) {
            next = index + 1;
            if (next == drawState.m_pCurSeg.m_pWall.m_lstInnerSeg.size()) {
                next = 0;
            }
        } else {
            next = index;
        }
        if (next <= drawState.m_pCurSeg.m_pWall.m_lstInnerSeg.size() && next >= 0) {
            GMWallInnerSeg nextSeg = drawState.m_pCurSeg.m_pWall.m_lstInnerSeg.get(next);
            // With unmeasuredOnly the search skips segments that are measured and whose opening or
            // column is also measured, and stops when it returns to the start. Example: from
            // segment 0 of three, a measured segment 1 with a measured door is skipped and segment
            // 2 with m_nSure 0 is chosen.
            if (unmeasuredOnly && nextSeg.m_nSure != 0) {
                do {
                    next++;
                    if (next == drawState.m_pCurSeg.m_pWall.m_lstInnerSeg.size()) {
                        next = 0;
                    }
                    nextSeg = drawState.m_pCurSeg.m_pWall.m_lstInnerSeg.get(next);
                } while (nextSeg.m_nSure != 0 && (nextSeg.m_nType != 1 || nextSeg.m_pRefDWin.m_bSurePar)
                        && (nextSeg.m_nType != 2 || nextSeg.m_pRefColu.m_bSurePar) && next != index);
                // A full circle without a match only redraws and keeps the current selection.
                if (next == index) {
                    drawView.invalidate();
                    return;
                }
            }

            // The selection type follows the segment type: 0 selects the wall, 1 its opening
            // (corner window when the opening kind is 8, else door or window by isDoor), other
            // types the column.
            drawState.resetHit();
            drawState.m_pCurSeg = nextSeg;
            drawState.m_ptHit.set(nextSeg.midPoint());
            if (nextSeg.m_nType == 0) {
                drawState.m_nHitType = wallCode;   // 墙
                drawState.m_pCurWall = nextSeg.m_pWall;
            } else if (nextSeg.m_nType == 1) {
                if (nextSeg.m_pRefDWin.m_DwKind == 8) {
                    drawState.m_nHitType = 16;   // 转角窗
                    drawState.m_pCurCorWin = nextSeg.m_pRefDWin.m_pRef;
                } else {
                    drawState.m_nHitType = nextSeg.m_pRefDWin.isDoor() ? doorCode : 13;   // 门 窗
                    drawState.m_pCurDWin = nextSeg.m_pRefDWin;
                }
            } else {
                drawState.m_nHitType = 15;  // 柱子
                drawState.m_pCurColumn = nextSeg.m_pRefColu;
            }
            drawView.invalidate();
        }
    }

    // 完成阶段
    private boolean canStartFinish() {
        // The stage-3 gate needs a room height of at least 1000 and always clears the selection
        // first.
        drawState.resetHit();
        if (drawState.m_dRoomHeight < 1000) {
            showToast(R.string.DrawRoom_43, Toast.LENGTH_SHORT);
            return false;
        }
        drawStep = 1;
        // When stage 3 is allowed the room is written and the screen switches to it. Otherwise the
        // room is saved with the finishing path, which closes the screen, and false is returned so
        // the tab goes back.
        if (maxWorkMode >= 3) {
            saveRoom(false);
            setWorkMode(3);
            return true;
        }
        saveRoom(true);
        return false;
    }

    private void openSelectPhoto() {
        // Opens the photo picker only for a wall or an element that hitIsOther accepts; the answer
        // comes back as request code 2.
        if (drawState.hitIsOther() || drawState.m_nHitType == wallCode) {
            Intent intent = new Intent();
            intent.putExtra("roomId", roomBean.room_id);
            intent.putExtra("cid", customer.getCid());
            intent.putExtra("isTemp", customer.isTemp());
            startActivityByClassNameForResult(
                    "com.renlalio.cloudlibrary.activity.SelectPhotoActivity", intent, 2);
        }
    }

    /**
     * 方法说明：根据编码添加家具
     */
    private void addFurnitureByCode(String codeStr) {
        // The code's first character is dropped and the rest is read as the block id. Example:
        // "f123" gives id 123.
        int id = DrawUtil.getIntFromString(codeStr.substring(1));
        GMFurn furniture = new GMFurn(id);
        // The block record comes from the shared cache or is loaded and cached; when it cannot be
        // found a toast is shown and nothing is added.
        if (!furniture.loadData(DrawUtil.g_lstBlock)) {
            GMBlockRecord model = DrawUtil.loadBlockRecord(furniture.m_id,
                    this);
            if (model != null) {
                furniture.m_data = model;
                furniture.m_nAutoNear = furniture.m_data.m_nAutoNear;
                DrawUtil.g_lstBlock.put(furniture.m_id,
                        model);
            } else {
                showToast(R.string.DrawRoom_30, Toast.LENGTH_LONG);
                return;
            }
        } else {
            furniture.m_nAutoNear = furniture.m_data.m_nAutoNear;
        }
        // The item takes its size from the block record before its display data is built.
        furniture.m_size.set(furniture.m_data.m_size.x, furniture.m_data.m_size.y,
                furniture.m_data.m_size.z);
        furniture.genDisplayData(false, viewport);
        drawState.appendFurn(furniture);
        drawView.invalidate();
        drawState.setModified();
    }

    private void addFurnitureByName(String name, double width, double height) {
        GMFurn furniture = new GMFurn(0);
        // The generic block (id 0) is loaded when not cached, and the result is stored in the
        // cache whatever it is.
        if (!furniture.loadData(DrawUtil.g_lstBlock)) {
            GMBlockRecord model = furniture.m_data = DrawUtil.loadBlockRecord(furniture.m_id, this);
            DrawUtil.g_lstBlock.put(furniture.m_id,
                    model);
        }
        // Name and size come from the caller, and display data is built with the first flag true.
        furniture.m_sName = name;
        furniture.setSize(width, height);
        furniture.genDisplayData(true, viewport);
        drawState.appendFurn(furniture);
        drawView.invalidate();
        drawState.setModified();
    }

    /**
     * 方法说明：显示家具
     */
    private void showFurnitureDialog() {
        // The furniture store is picked from the room type; names, codes and icons are parallel
        // arrays indexed by grid position.
        IApp.INamedData store = PhotoDao.getStore(this, PhotoDao.getStoreType(drawState.m_nRoomType));
        String[] names = PhotoDao.getNames(store);
        String[] values = PhotoDao.getValues(store);
        int[] iconIds = PhotoDao.getIcons(this, store);
        // The grid gets one 95 dp row per three items, rounded up. Example: 7 items give ceil(7 /
        // 3.0) = 3 rows.
        int line = (int) Math.ceil(names.length / 3.0);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_furniture, null);
        GridView gridView = (GridView) view.findViewById(R.id.GridView01);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = (int) (line * getResources().getDimension(R.dimen.dimen_95dp));
        gridView.setLayoutParams(params);
        gridView.setAdapter(new ImageTextAdapter(this, names, iconIds));
        BottomPopup popupWindow = createPopup(view, true, false);
        gridView.setOnItemClickListener(
                (parent, viewC, position, id) ->
                        onFurniturePicked(values, popupWindow, parent, viewC, position, id));
        popupWindow.setOnDismissListener(() -> resetFurnitureSelection());
        popupWindow.showAtBottom(bottomBar, 15);
    }

    private void onFurniturePicked(String[] values, BottomPopup popupWindow, AdapterView<?> parent, View viewC, int position, long id) {
        String code = values[position];
        // The code "un" adds a named generic block of 1600 by 400; every other value is a block
        // code for addFurnitureByCode.
        if (code.equals("un")) {
            addFurnitureByName(getString(R.string.xml_furniture),
                    1600, 400);
        } else {
            addFurnitureByCode(code);
        }

        popupWindow.dismiss();
    }

    private void resetFurnitureSelection() {
        operationBar.setSelectedIndex(0);
    }

    /**
     * 方法说明：家具参数对话框
     */
    private void showFurnitureParamDialog(float x, float y) {
        // Length and width show the item's size x and y as whole numbers; the name is filled only
        // when the item has one; the berth switch shows whether m_nAutoNear is non-zero.
        View view = getLayoutInflater().inflate(R.layout.dialog_furniture_param, null);
        TextView rotateView = (TextView) view.findViewById(R.id.tv_rotate);
        TextView deleteView = (TextView) view.findViewById(R.id.tv_delete);
        EditText nameInput = (EditText) view.findViewById(R.id.et_furniture_name);
        EditText lengthInput = (EditText) view.findViewById(R.id.et_length);
        EditText widthInput = (EditText) view.findViewById(R.id.et_width);
        YfSwitchButton berthSwitch = (YfSwitchButton) view.findViewById(R.id.switch_berth);
        lengthInput.setText(String.format("%.0f", drawState.m_pCurFurn.m_size.x));
        widthInput.setText(String.format("%.0f", drawState.m_pCurFurn.m_size.y));
        if (!TextUtils.isEmpty(drawState.m_pCurFurn.m_sName)) {
            nameInput.setText(drawState.m_pCurFurn.m_sName);
        }
        berthSwitch.setCheckedImmediately(drawState.m_pCurFurn.m_nAutoNear != 0);
        setInputFields(nameInput, lengthInput, widthInput);
        bindInputField(nameInput);
        bindInputField(lengthInput);
        bindInputField(widthInput);
        // This popup stays in a local variable, not in popupWindow; its delete action and the
        // confirm button dismiss it directly.
        BottomPopup popupWindow = createPopup(view, true, false);
        rotateView.setOnClickListener(v -> onFurnitureRotateClick(v));
        deleteView.setOnClickListener(v -> onFurnitureDeleteClick(popupWindow, v));
        berthSwitch.setOnCheckedChangeListener((btn, checked) -> onFurnitureBerthChanged(btn, checked));
        showPopupWithConfirm(popupWindow, view, x, y, () -> applyFurnitureInputs(lengthInput, widthInput, nameInput));
    }

    private void onFurnitureRotateClick(View v) {
        rotateFurnitureQuarter();
    }

    private void onFurnitureDeleteClick(BottomPopup popupWindow, View v) {
        deleteFurnitureSelected();
        popupWindow.dismiss();
    }

    private void onFurnitureBerthChanged(CompoundButton compoundButton, boolean b) {
        setFurnitureBerth(b);
    }

    private boolean applyFurnitureInputs(EditText widthInput, EditText heightInput, EditText kindInput) {
        return applyFurnitureParams(widthInput, heightInput, kindInput);
    }

    private void writeXmlFile() {
        // Creates the room folder when needed and writes the model as XML with the customer and
        // room ids.
        GIXmlIo roomIo = new GIXmlIo(drawState);
        File file = new File(roomFilePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        roomIo.writeMobileDataToXML(roomFilePath, customer.getCid(), roomBean.room_id);
    }

    private void mergeTagXml() {
        if (roomBean.room_id != null && roomDir != null) {

            // The room is written first so the XML read back has the current state.
            writeXmlFile();
            String doc = EncodeUtil.readString(roomFilePath);
            // 合并标签
            String tag = roomDir + "/" + roomBean.room_id + "tag.xml";
            // When a tag file exists, its first <label>...</label> block is inserted before
            // "</MData>". Example: "...</MData>" with "<label>a</label>" becomes
            // "...<label>a</label></MData>". A missing block or end tag leaves the XML unchanged.
            File tagFile = new File(tag);
            if (tagFile.exists()) {
                String labelTag = EncodeUtil.readString(tag);
                int begin = labelTag.indexOf("<label>", 0);
                int end = labelTag.indexOf("</label>", begin);
                if (begin >= 0 && end > begin) {
                    String labelVal = labelTag.substring(begin, end
                            + ("</label>").length());
                    int index = doc.indexOf("</MData>");
                    if (index > 0) {
                        doc = doc.substring(0, index) + labelVal
                                + doc.substring(index);
                    }
                }
            }

            // A room the exporter cannot describe stops here with a toast; otherwise the .xoc file
            // is written beside the room file.
            GRoomFeature exporter = drawState.generateRoomFeature();
            if (exporter == null) {
                showToast(R.string.DrawRoom_23, Toast.LENGTH_LONG);
                return;
            }
            String file = roomDir + "/" + roomBean.room_id
                    + ".xoc";
            exporter.saveXoc(DrawRoomActivity.this, file);

            // The XML text and the .xoc path go to the match screen; its answer arrives as request
            // code 4.
            if (doc != null) {
                Intent intent = new Intent();
                intent.putExtra("xtd", doc);
                intent.putExtra("xoc", file);
                intent.putExtra("type", "arrange");
                startActivityByClassNameForResult(
                        "com.renlalio.cloudlibrary.activity.MatchActivity", intent, 4);
            } else {
                showToast(R.string.DrawRoom_24, Toast.LENGTH_SHORT);
            }
        } else {
            showToast(R.string.DrawRoom_22, Toast.LENGTH_SHORT);
        }
    }

    private void openCloudPlan() {
        // Writes the room without closing, exports the .xoc file and opens the cloud plan screen
        // with the room and customer details.
        saveRoom(false);
        GRoomFeature exporter = drawState.generateRoomFeature();
        if (exporter == null) {
            showToast(R.string.DrawRoom_21, Toast.LENGTH_LONG);
            return;
        }
        String file = roomDir + "/" + roomBean.room_id + ".xoc";
        exporter.saveXoc(DrawRoomActivity.this, file);
        StatService.onEvent(this, "3_cloudplan", roomBean.room_name + ":" + roomBean.room_id, 1);

        Intent intent = new Intent();
        intent.putExtra("roomType", roomBean.room_type);
        intent.putExtra("cid", customer.getCid());
        intent.putExtra("xoc", file);
        intent.putExtra("roomId", roomBean.room_id);
        intent.putExtra("roomName", roomBean.room_name);
        intent.putExtra("bIsTemp", customer.isTemp());
        startActivityByClassName("com.renlalio.cloudlibrary.activity.CloudPlanActivity", intent);
    }

    private void deletePickedObject() {
        // Removes the current base element from the info markers only while an info marker (hit
        // type 18) is selected.
        if (drawState.m_nHitType == 18) {
            drawState.removeInfoNode(drawState.m_pCurOn);
            drawState.resetHit();
            drawView.invalidate();
        }
    }

    private void deleteFurnitureSelected() {
        // Acts only while furniture is selected.
        if (drawState.m_nHitType == 19) {
            drawState.deleteCurFurn();
            drawView.invalidate();
        }
    }

    private void rotateFurnitureQuarter() {
        // Passes PI / 4 to setRotate for the selected furniture and rebuilds its display data.
        if (drawState.m_nHitType == 19) {
            drawState.m_pCurFurn.setRotate(Math.PI / 4);
            drawState.m_pCurFurn.genDisplayData(false, viewport);
            drawView.invalidate();
        }
    }

    private void confirmClearAll() {
        // "Cancel" sits on the positive button and "confirm" on the negative one, which does the
        // clearing.
        new AlertDialog.Builder(this)
                .setTitle(R.string.DrawRoomActivity_tip)
                .setMessage(R.string.DrawRoomActivity_clear_tip)
                .setPositiveButton(R.string.common_cancel, null)
                .setNegativeButton(R.string.common_comfirm, (dialog, which) -> clearFurnitureList(dialog, which))
                .show();
    }

    private void clearFurnitureList(DialogInterface dialog, int which) {
        // Removes all furniture from the model and redraws.
        drawState.m_lstFurn.clear();
        drawView.invalidate();
    }

    private boolean applyFurnitureParams(EditText widthInput, EditText heightInput, EditText kindInput) {
        // Both sizes must be in 10 to 8000; the third field's text becomes the furniture name,
        // even when empty.
        if (drawState == null || drawState.m_pCurFurn == null) {
            return false;
        }
        InputValidator v = new InputValidator(this);
        double w;
        double h;
        try {
            w = v
                    .getDoubleFromRange(widthInput, 10, 8000,
                            getString(R.string.draw_room_msg43));
            h = v
                    .getDoubleFromRange(heightInput, 10, 8000,
                            getString(R.string.draw_room_msg46));
        } catch (InputValidatorException ex) {
            ex.show();
            return false;
        }
        drawState.m_pCurFurn.m_sName = kindInput.getText().toString();
        drawState.m_pCurFurn.setSize(w, h);
        drawState.m_pCurFurn.genDisplayData(false, viewport);
        drawView.invalidate();
        drawState.setModified();
        return true;
    }

    // 是否靠墙
    private void setFurnitureBerth(boolean checked) {
        // Stores 1 or 0 in m_nAutoNear and rebuilds the display data so the new wall-snapping
        // setting shows at once.
        drawState.m_pCurFurn.m_nAutoNear = checked ? 1 : 0;
        drawState.m_pCurFurn.genDisplayData(false, viewport);
        drawState.setModified();
    }

    private void savePhotoList() {
        // Opens the photo editing screen only for a selected info marker; deletions come back as
        // request code 3.
        if (drawState.m_nHitType == 18 && drawState.m_pCurInfo != null) {
            Intent intent = new Intent();
            intent.putExtra("filePath", drawState.lastImageFilePath);
            intent.putExtra("operType", 3);
            intent.putExtra("cid", String.valueOf(customer.getCid()));
            intent.putExtra("isTemp", customer.isTemp());
            intent.putExtra("roomId", roomBean.room_id);
            intent.putExtra("roomName", roomBean.room_name);
            intent.putExtra("roomType", roomBean.room_type);
            intent.putExtra("paths", (Serializable) new PhotoDao(customer.getCid(), customer.isTemp()).getPaths(roomBean));
            startActivityByClassNameForResult(
                    "com.renlalio.cloudlibrary.activity.ModifyPhotoActivity", intent, 3);
        }
    }

    private void showFurnitureOperate(float x, float y) {
        // The listener is attached again each time the bar is shown.
        furnitureOperate.setECSegmentedControlListener(segment -> onFurnitureOperateSelected(segment));
        showViewAt(furnitureOperate, x, y);
    }

    private void onFurnitureOperateSelected(int segment) {
        // Resetting the index to -1 lets the same segment be tapped again next time; the bar hides
        // without animation.
        furnitureOperate.setSelectedIndex(-1);
        furnitureOperate.setVisibility(View.GONE);
        switch (segment) {
            case 0:
                savePhotoList();
                break;
            case 1:
                deletePickedObject();
                break;
            default:
                break;
        }
    }

    /**
     * Back steps one stage down. In stage 0 a modified room is saved and closed, an unmodified one
     * just closes.
     */
    @Override
    public void onBackPressed() {
        if (drawState.m_nWorkMode == 2) {
            setWorkMode(1);
        } else if (drawState.m_nWorkMode == 3) {
            setWorkMode(2);
        } else if (drawState.m_nWorkMode == 1) {
            // Going back to stage 0 with measured walls turns freehand drawing off so the measured
            // walls are not redrawn by accident.
            if (drawState.hasSureWall()) {
                drawView.drawingEnabled = false;
            }
            setWorkMode(0);
        } else if (drawState.m_nWorkMode == 0) {
            if (drawState.isModified()) {
                saveRoom(true);
            } else {
                finish();
            }
        }
    }

    // 发送蓝牙数据
    private void sendText(String text) {
        // Sends text to the measuring device.
        BluetoothHelper.send(text);
    }

    private void sendDouble(double value) {
        // Whole numbers are sent without a decimal part. Example: 2400.0 sends "2400" and 2400.5
        // sends "2400.5".
        if (value > Math.floor(value)) {
            sendText("" + (value));
        } else {
            sendText("" + (int) (value));
        }
    }

    // After a furniture drag the floating buttons no longer sit at the touch point.
    void onDragFinished() {
        // Hides the floating controls and redraws.
        clearSelection();
        drawView.invalidate();
    }

    // The engine reads this screen through IDrawer.
    @Override
    public void doNotify(String msg, boolean bLong) {
        // bLong chooses a long toast, otherwise a short one.
        showToast(msg, bLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    @Override
    public void setBtnState() {
        // The engine's button-state request is handled by redrawing the view only.
        drawView.invalidate();
    }

    @Override
    public boolean isSearchOK() {
        // Reports the result of the last room build or search.
        return searchOK;
    }

    @Override
    public String getPath() {
        // The engine gets the room folder that handleIntent built.
        return roomDir;
    }

    @Override
    public TempInsert getDragInsert() {
        // The unit last queued from the chooser with no wall selected; it is never set back to
        // null here.
        return pendingFurniture;
    }

    @Override
    public int getIsSure() {
        // getIsSure and setIsSure read and write drawStep, shared with the stage logic.
        return drawStep;
    }

    @Override
    public void setIsSure(int isSure) {
        drawStep = isSure;
    }

    @Override
    public Bitmap getSureBitmap() {
        return checkBitmap;
    }

    @Override
    public Bitmap getNoSureBitmap() {
        return questionBitmap;
    }

    @Override
    public Bitmap getHandBitmap() {
        return panBitmap;
    }

    /**
     * Action run by a popup's confirm button; returning true means the input was accepted and the
     * popup may close.
     */
    interface ConfirmAction {
        boolean onComfirm();
    }
}
