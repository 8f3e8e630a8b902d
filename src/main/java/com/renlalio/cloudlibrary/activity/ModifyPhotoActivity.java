/*
 * Hosts a photo editor for one room's photos: a ModifyPhotoView does the drawing, and this
 * activity switches the bottom panels and tells the view which mode to use. The modes are 0 for
 * plain viewing, 1 for labels, 2 for freehand drawing and 3 for colour adjustment. Each tab calls
 * switchPanel and then setViewMode. The back key and the cancel buttons undo those steps, saving
 * through save(false) or save(true). The view reports back through the PhotoListener callbacks at
 * the end of the class. While auto scan is enabled, onResume starts a Bluetooth scan behind a
 * location-permission check, and onPause stops it. The scan posts measurement text to
 * messageHandler. Deleting asks for confirmation and then, for an uploaded photo, removes it on
 * the server before removing it locally. The three colour sliders feed one colour matrix that is
 * set on the view's bitmap paint.
 */
package com.renlalio.cloudlibrary.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.baidu.mobstat.StatService;
import com.renlalio.res.R;
import com.renlalio.cloudlib.ModifyPhotoView;
import com.renlalio.cloudlibrary.AppConstants;
import com.renlalio.cloudlibrary.businessutil.BrandUtils;
import com.renlalio.cloudlibrary.businessutil.bluetooth.BluetoothHelper;
import com.renlalio.cloudlibrary.customview.SwitchButton;
import com.renlalio.cloudlibrary.customview.YfHeader;
import com.renlalio.cloudlibrary.dao.PhotoDao;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.async.HttpCallback;
import com.renlalio.common.async.HttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The PermissionsDispatcher annotation processor generates
 * ModifyPhotoActivityPermissionsDispatcher from the annotated methods below. Scans therefore start
 * through startBluetoothScanWithPermissionCheck, so the location permissions are requested before
 * startBluetoothScan runs.
 */
@RuntimePermissions
public class ModifyPhotoActivity extends BaseActivity implements ModifyPhotoView.PhotoListener {

    private YfHeader header;

    private LinearLayout modeSelectLayout;// 初始时页面底栏
    private LinearLayout labelSelectedLayout;// 标签被选中时页面底栏
    private RelativeLayout labelNotSelectLayout;// 选标签时底栏
    private LinearLayout tyLayout;//涂鸦底栏
    /**
     * Panel holding the saturation, brightness and contrast sliders, shown while the view is in
     * mode 3.
     */
    private LinearLayout tsqLayout;

    /**
     * Tabs on the initial bottom bar: bz opens label mode 1, ty opens drawing mode 2, tsq opens
     * adjustment mode 3, and del deletes the photo now shown.
     */
    private ImageView bzTab;
    private ImageView tyTab;
    private ImageView tsqTab;
    private ImageView delTab;

    /**
     * Buttons on the two label bars: delete, edit text, auto measure and the cancel button of each
     * bar.
     */
    private ImageView labelDelete;
    private ImageView labelEdit;
    private ImageView labelAutoMeasure;
    private ImageView labelSelectedCancel;
    private ImageView labelNotSelectCancel;

    /**
     * Drawing tools: two stroke widths, five colour swatches, clear-all, cancel, delete-last and
     * three shape types. Their selected state is the only record of the current choice, and the ty
     * tab reads it back.
     */
    private ImageView tyDotSmall;
    private ImageView tyDotMedium;
    private ImageView tyColorRed;
    private ImageView tyColorBlue;
    private ImageView tyColorYellow;
    private ImageView tyColorOrange;
    private ImageView tyColorGreen;
    private ImageView tyClear;
    private ImageView tyCancel;
    private ImageView tyDelete;
    private ImageView tyTypeRect;
    private ImageView tyTypeLine;
    private ImageView tyTypeArc;

    private SeekBar alphaSeekBar;
    private SeekBar brightnessSeekBar;
    private SeekBar contrastSeekBar;
    private ImageView tsqCancel;

    /**
     * Filled by initData from the saved state or the launching intent, and written back by
     * onSaveInstanceState under the same keys, so the key strings in both places must match.
     */
    private String filePath;
    private String contentId;
    private boolean tempFlag;
    private String roomId;
    private String roomName;
    /**
     * A final constant 1, so the check in the selected-label cancel handler always passes.
     */
    private final int initialMode = 1;

    /**
     * Gates both the scan in onResume and the rescan on message 8. A cancelled result for request
     * code 1 sets it false, and an OK result sets it true again.
     */
    private boolean autoScanEnabled = true;
    /**
     * Collects the path of each photo deleted through deletePhotoLocal. It is handed to the caller
     * in the result intent when the last remaining file is deleted.
     */
    private ArrayList<String> deletedPaths = new ArrayList<String>();

    /**
     * Passed to BluetoothHelper.startScan. Message 7 carries a String that is shown as measurement
     * text on the photo view. Message 8 starts the scan again through the permission check.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 7:
                    String text = (String) msg.obj;
                    photoView.setMeasureText(text);
                    break;
                case 8:
                    // After the user has cancelled request code 1, rescan messages are swallowed,
                    // so the scan does not restart on its own.
                    if (!autoScanEnabled) {
                        return true;
                    }
                    ModifyPhotoActivityPermissionsDispatcher.startBluetoothScanWithPermissionCheck(ModifyPhotoActivity.this);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Null until initViews runs. Most handlers use it without a check, and only deletePhotoLocal
     * tests for null.
     */
    private ModifyPhotoView photoView = null;
    /**
     * Added to each RGB channel by applyColorMatrix. It starts at 0, matching the slider's
     * neutral 87.
     */
    private int brightnessOffset = 0;
    /**
     * Both start at 1.0 and stay there until a slider moves. alpha is the saturation, applied by
     * applyColorMatrix before contrast and brightness.
     */
    private float contrast = 1.0f;
    private float alpha = 1.0f;

    /**
     * Looks up every view the listeners and handleIntent touch, so it has to run before them; they
     * use these fields without null checks.
     */
    @Override
    protected void initViews(Bundle savedInstanceStates) {
        setContentView(R.layout.activity_modifyphoto_new);
        header = (YfHeader) findViewById(R.id.yfHeader);
        photoView = (ModifyPhotoView) findViewById(R.id.modify_photo_view);
        modeSelectLayout = (LinearLayout) findViewById(R.id.mode_select);
        labelSelectedLayout = (LinearLayout) findViewById(R.id.ll_label_setlected);
        labelNotSelectLayout = (RelativeLayout) findViewById(R.id.rl_label_not_setlect);
        tyLayout = (LinearLayout) findViewById(R.id.ll_ty);
        tsqLayout = (LinearLayout) findViewById(R.id.container_tab_tsq);

        bzTab = (ImageView) findViewById(R.id.modi_tab_bz);
        tyTab = (ImageView) findViewById(R.id.modi_tab_ty);
        tsqTab = (ImageView) findViewById(R.id.modi_tab_tsq);
        delTab = (ImageView) findViewById(R.id.modi_tab_del);
        labelDelete = (ImageView) findViewById(R.id.imgv_delete_label);
        labelEdit = (ImageView) findViewById(R.id.imgv_label_edit);
        labelAutoMeasure = (ImageView) findViewById(R.id.imgv_label_seleted_auto_measure);
        labelSelectedCancel = (ImageView) findViewById(R.id.imgv_label_seleted_cancel);
        labelNotSelectCancel = (ImageView) findViewById(R.id.imgv_label_not_select_cancel);
        tyDotSmall = (ImageView) findViewById(R.id.edit_tab_ty_dot_s);
        tyDotMedium = (ImageView) findViewById(R.id.edit_tab_ty_dot_m);
        tyClear = (ImageView) findViewById(R.id.ty_tab_clear);
        tyCancel = (ImageView) findViewById(R.id.ty_tab_cancel);
        tyDelete = (ImageView) findViewById(R.id.ty_tab_del);
        tyColorRed = (ImageView) findViewById(R.id.edit_tab_ty_color_red);
        tyColorBlue = (ImageView) findViewById(R.id.edit_tab_ty_color_blue);
        tyColorYellow = (ImageView) findViewById(R.id.edit_tab_ty_color_yellow);
        tyColorGreen = (ImageView) findViewById(R.id.edit_tab_ty_color_green);
        tyColorOrange = (ImageView) findViewById(R.id.edit_tab_ty_color_orange);
        tyTypeRect = (ImageView) findViewById(R.id.edit_tab_ty_type_rect);
        tyTypeLine = (ImageView) findViewById(R.id.edit_tab_ty_type_line);
        tyTypeArc = (ImageView) findViewById(R.id.edit_tab_ty_type_arc);

        alphaSeekBar = (SeekBar) findViewById(R.id.edit_tab_tsq_seekbar_bhd);
        brightnessSeekBar = (SeekBar) findViewById(R.id.edit_tab_tsq_seekbar_ld);
        // Puts the brightness slider at its neutral point. The listener is attached later in
        // initListeners, so this call does not change brightnessOffset or the paint.
        brightnessSeekBar.setProgress(87);
        contrastSeekBar = (SeekBar) findViewById(R.id.edit_tab_tsq_seekbar_dbd);
        tsqCancel = (ImageView) findViewById(R.id.tsq_cancel);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString("filePath");
            contentId = savedInstanceState.getString("cid");
            tempFlag = savedInstanceState.getBoolean("isTemp", false);
            roomId = savedInstanceState.getString("roomId");
            roomName = savedInstanceState.getString("roomName");
        } else {
            Intent intent = getIntent();
            filePath = intent.getStringExtra("filePath");
            contentId = intent.getStringExtra("cid");
            tempFlag = intent.getBooleanExtra("isTemp", false);
            roomId = intent.getStringExtra("roomId");
            roomName = intent.getStringExtra("roomName");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoView.isModified()) {
            photoView.save(false);
        }
        outState.putString("filePath", filePath);
        outState.putString("cid", contentId);
        outState.putString("roomId", roomId);
        outState.putString("roomName", roomName);
        outState.putBoolean("isTemp", tempFlag);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        header.setTitle(roomName);
        List paths = (List) getIntent().getSerializableExtra("paths");
        photoView.openPhotos(paths, filePath, roomId, contentId, tempFlag);
        photoView.setViewMode(0);
        photoView.setPNumber(this);

        // Default drawing tools: medium stroke and the arc shape. The ty tab later reads these
        // selected flags to decide which stroke to apply.
        tyDotMedium.setSelected(true);
        tyTypeArc.setSelected(true);
        // The auto-measure button is hidden entirely unless BrandUtils enables it for this device.
        if (BrandUtils.isAutoMeasureEnabled(this)) {
            labelAutoMeasure.setVisibility(View.VISIBLE);
        } else {
            labelAutoMeasure.setVisibility(View.GONE);
        }

        // The help dialog opens on every entry until the user turns off its switch; a missing
        // preference counts as true.
        boolean isChecked = PreferenceManager.getInstance().getBoolean("SHOW_HELPDLG_INDIM", true);
        if (isChecked) {
            showHelpDialog();
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        header.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });
        header.setleftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the header saves with true only when the view reports changes,
                // the same as the back key in mode 0.
                if (photoView.isModified()) {
                    setPhotoEditing(true);
                }
                finish();
            }
        });

        bzTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Label mode opens on the no-selection bar. onSelectionChanged swaps in the
                // selected-label bar once the view reports a selection.
                switchPanel(labelNotSelectLayout);
                photoView.setViewMode(1);
                header.setRightText(true);
                StatService.onEvent(ModifyPhotoActivity.this, "mark", contentId, 1);
            }
        });

        tyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The paint colour and width live on the view's paint, so they are re-applied from
                // the buttons' selected state each time drawing opens. Red or blue is kept, and
                // any other state applies yellow. Small is kept, and otherwise medium is applied.
                switchPanel(tyLayout);
                if (tyColorRed.isSelected()) {
                    selectTuColor(tyColorRed.getId());
                } else if (tyColorBlue.isSelected()) {
                    selectTuColor(tyColorBlue.getId());
                } else {
                    selectTuColor(tyColorYellow.getId());
                }
                if (tyDotSmall.isSelected()) {
                    selectTuStroke(tyDotSmall.getId());
                } else {
                    selectTuStroke(tyDotMedium.getId());
                }
                photoView.setViewMode(2);
                StatService.onEvent(ModifyPhotoActivity.this, "tuya", contentId, 1);
            }
        });

        tsqTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPanel(tsqLayout);
                photoView.setViewMode(3);
                StatService.onEvent(ModifyPhotoActivity.this, "bright", contentId, 1);
            }
        });

        delTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view drops back to mode 0 before the dialog opens. On confirm,
                // PhotoDao.isUploaded decides the path: an uploaded photo goes through
                // deletePhotoRemote, which deletes locally only after the server answers SUCCESS;
                // any other photo is deleted locally at once.
                photoView.setViewMode(0);
                showConfirmDialog(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PhotoDao dao = new PhotoDao(contentId, tempFlag);
                                boolean isdown = dao.isUploaded(roomId,
                                        photoView.getLatestFilePath());
                                if (isdown) {
                                    deletePhotoRemote();
                                } else {
                                    deletePhotoLocal();
                                }
                            }
                        },
                        getString(R.string.common_confirm_delete_photo),
                        R.drawable.dialog_del_photo);
                StatService.onEvent(ModifyPhotoActivity.this, "delete", contentId, 1);
            }
        });

        labelDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the no-selection bar before deleting, because the selected-label bar
                // no longer applies once the labels are gone.
                switchPanel(labelNotSelectLayout);
                photoView.deleteSelected();
            }
        });

        labelEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoView.showTextDialog();
            }
        });

        labelAutoMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluetoothHelper.measure();
            }
        });

        labelSelectedCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the selected-label bar. Only when the view still has a selection does it
                // return to the mode bar and call cancelEdit; otherwise no bar is made visible
                // here.
                labelSelectedLayout.setVisibility(View.GONE);
                if (initialMode == 1) {
                    if (photoView.hasSelection()) {
                        switchPanel(modeSelectLayout);
                        photoView.cancelEdit();
                    }
                }
            }
        });

        labelNotSelectCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving label mode saves with false, which keeps the activity open, and then
                // returns the view to mode 0.
                switchPanel(modeSelectLayout);
                if (photoView.isModified()) {
                    setPhotoEditing(false);
                }
                photoView.setViewMode(0);
            }
        });

        tyDotSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTuStroke(v.getId());
            }
        });

        tyDotMedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTuStroke(v.getId());
            }
        });

        tyClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only in drawing mode. Clearing every stroke goes through a confirmation
                // dialog, while removing one stroke with tyDelete does not.
                if (photoView.getMode() == 2) {
                    showConfirmDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            photoView.clearStrokes();
                        }
                    }, getResources().getString(R.string.ModifyPhotoActivity_confirm_clear_tuya), R.drawable.dialog_clear_ty);
                }
            }
        });

        tyCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the mode bar and calls cancelStroke, and it does not set the view
                // mode. The back key in mode 2 reuses this handler through performClick.
                switchPanel(modeSelectLayout);
                photoView.cancelStroke();
            }
        });

        tyDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After removing a stroke it shows clear instead of delete. onDrawingChanged may
                // swap the two again when the view reports its stroke state.
                if (photoView.getMode() == 2) {
                    photoView.deleteStroke();
                    tyDelete.setVisibility(View.GONE);
                    tyClear.setVisibility(View.VISIBLE);
                }
            }
        });

        tyColorRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTuColor(v.getId());
            }
        });

        tyColorBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTuColor(v.getId());
            }
        });

        tyColorGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTuColor(v.getId());
            }
        });

        tyColorYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTuColor(v.getId());
            }
        });

        tyColorOrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTuColor(v.getId());
            }
        });

        tyTypeRect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three shape buttons act as one radio group; the values passed to setTuyamode
                // are 1 for rect, 2 for line and 0 for arc.
                tyTypeRect.setSelected(true);
                tyTypeLine.setSelected(false);
                tyTypeArc.setSelected(false);
                photoView.setTuyamode(1);
            }
        });

        tyTypeLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tyTypeRect.setSelected(false);
                tyTypeLine.setSelected(true);
                tyTypeArc.setSelected(false);
                photoView.setTuyamode(2);
            }
        });

        tyTypeArc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tyTypeArc.setSelected(true);
                tyTypeRect.setSelected(false);
                tyTypeLine.setSelected(false);
                photoView.setTuyamode(0);
            }
        });

        tsqCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving with false runs while the adjusted bitmap paint is still in place. After
                // that, setBitPaint(null) is called, the view returns to mode 0 and it redraws.
                switchPanel(modeSelectLayout);
                if (photoView.isModified()) {
                    setPhotoEditing(false);
                }
                photoView.setBitPaint(null);
                photoView.setViewMode(0);
                photoView.invalidate();

            }
        });

        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Progress is divided by 100, so progress 100 gives 1.0 and leaves colours as they
                // are. Progress 50 gives 0.5, half saturation, and 0 gives full grey.
                alpha = (float) (progress / 100.0);
                applyColorMatrix();
            }
        });

        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The offset is added to every RGB channel. Progress 100 adds 13, and progress 0
            // subtracts 87.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // progress 87 is the neutral position
                brightnessOffset = progress - 87;
                applyColorMatrix();
            }
        });

        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Maps progress to a scale around 1.0. For example, 64 gives (64+64)/128 = 1.0, 0
                // gives 0.5 and 192 gives 2.0.
                contrast = (float) ((progress + 64) / 128.0);
                applyColorMatrix();
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        if (autoScanEnabled) {
            ModifyPhotoActivityPermissionsDispatcher.startBluetoothScanWithPermissionCheck(this);
        }
    }

    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void startBluetoothScan() {
        BluetoothHelper.startScan(messageHandler, 1);
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onLocationDenied() {
        Toast.makeText(ModifyPhotoActivity.this, R.string.permission_bluetooth_denied, Toast.LENGTH_SHORT).show();
    }

    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void showLocationRationale(PermissionRequest request) {
        showPermissionRationale(R.string.permission_bluetooth_rationale, request);
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onLocationNeverAskAgain() {
        showToast(R.string.permission_bluetooth_neveraskagain);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ModifyPhotoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BluetoothHelper.stopScan();
        BluetoothHelper.disconnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_CANCELED) {
                    autoScanEnabled = false;
                    BluetoothHelper.cancel();
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.common_tip_message))
                            .setMessage(getString(R.string.ModifyPhotoActivity_bluetooth_tip))
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton(getString(R.string.common_comfirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else if (resultCode == Activity.RESULT_OK) {
                    autoScanEnabled = true;
                    ModifyPhotoActivityPermissionsDispatcher.startBluetoothScanWithPermissionCheck(this);
                }
                break;
        }
    }

    /**
     * Builds the help dialog with two switches that write straight to preferences.
     * CONTINUOUS_LABEL_MODE defaults to true. SHOW_HELPDLG_INDIM also defaults to true and decides
     * in handleIntent whether this dialog opens automatically.
     */
    private void showHelpDialog() {
        StatService.onEvent(this, "photohelp", contentId, 1);

        final PreferenceManager preferences = PreferenceManager.getInstance();
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_bz_help, null);
        ((Button) view.findViewById(R.id.edit_help_dialog_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        SwitchButton continueLabelButton = (SwitchButton) view.findViewById(R.id.dialog_continue_label);
        boolean isContinuousOn = preferences.getBoolean("CONTINUOUS_LABEL_MODE", true);
        continueLabelButton.setChecked(isContinuousOn);
        continueLabelButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btnView, boolean isChecked) {
                if (isChecked) {
                    preferences.putBoolean("CONTINUOUS_LABEL_MODE",
                            true);
                } else {
                    preferences.putBoolean("CONTINUOUS_LABEL_MODE",
                            false);
                }
            }
        });

        SwitchButton switchWarning = (SwitchButton) view.findViewById(R.id.dialog_switch_warning);
        boolean isChecked = preferences.getBoolean("SHOW_HELPDLG_INDIM", true);
        switchWarning.setChecked(isChecked);
        switchWarning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btnView, boolean isChecked) {
                if (isChecked) {
                    preferences.putBoolean("SHOW_HELPDLG_INDIM",
                            true);
                } else {
                    preferences.putBoolean("SHOW_HELPDLG_INDIM",
                            false);
                }
            }
        });

        // The dialog is centred at its content's width with its own animation style. The custom
        // view is set after show(), because AlertDialog puts its default layout in place when it
        // is first shown.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialog_edit_photo_gesture_help);
        dialog.show();
        dialog.setContentView(view);
    }

    /**
     * Clears all five swatches and then selects the one whose id matches, setting the drawing
     * paint's colour. Orange is built as opaque RGB 255,165,0. An id that matches no swatch leaves
     * all five unselected and the colour unchanged.
     */
    private void selectTuColor(int id) {
        tyColorRed.setSelected(false);
        tyColorBlue.setSelected(false);
        tyColorYellow.setSelected(false);
        tyColorOrange.setSelected(false);
        tyColorGreen.setSelected(false);
        if (id == tyColorRed.getId()) {
            tyColorRed.setSelected(true);
            photoView.getTuPaint().setColor(Color.RED);
        } else if (id == tyColorGreen.getId()) {
            tyColorGreen.setSelected(true);
            photoView.getTuPaint().setColor(Color.GREEN);
        } else if (id == tyColorBlue.getId()) {
            tyColorBlue.setSelected(true);
            photoView.getTuPaint().setColor(Color.BLUE);
        } else if (id == tyColorYellow.getId()) {
            tyColorYellow.setSelected(true);
            photoView.getTuPaint().setColor(Color.YELLOW);
        } else if (id == tyColorOrange.getId()) {
            tyColorOrange.setSelected(true);
            photoView.getTuPaint().setColor(Color.argb(255, 255, 165, 0));
        }
    }

    /**
     * Small sets the stroke width to 2.0 and medium to 6.0. Any other id leaves both unselected
     * and the width unchanged.
     */
    private void selectTuStroke(int id) {
        tyDotSmall.setSelected(false);
        tyDotMedium.setSelected(false);
        if (id == tyDotSmall.getId()) {
            tyDotSmall.setSelected(true);
            photoView.getTuPaint().setStrokeWidth(2.0f);
        } else if (id == tyDotMedium.getId()) {
            tyDotMedium.setSelected(true);
            photoView.getTuPaint().setStrokeWidth(6.0f);
        }
    }

    /**
     * Shows a full-width dialog at the bottom with the given text and icon. OK dismisses the
     * dialog first and then runs the caller's listener with the OK button as its view. Close only
     * dismisses.
     */
    private void showConfirmDialog(View.OnClickListener onClickListener, String string, int iconResId) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_del_confirm, null);
        Button dialogClose = (Button) view.findViewById(R.id.dialog_btn_close);
        Button dialogOk = (Button) view.findViewById(R.id.dialog_btn_ok);
        TextView txtTip = (TextView) view.findViewById(R.id.dialog_txtx_tip);
        txtTip.setText(string);
        txtTip.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);

        final View.OnClickListener listener = onClickListener;
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                listener.onClick(v2);
            }
        });
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialog_edit_photo_del_confirm);
        dialog.show();
        dialog.setContentView(view);
    }

    /**
     * The photo's path is read from the view and recorded in deletedPaths. When the view holds
     * just that one file, the activity returns RESULT_OK with DEL set and every path deleted so
     * far, then finishes. Otherwise only the current page is removed and editing continues.
     */
    private void deletePhotoLocal() {
        PhotoDao dao = new PhotoDao(contentId, tempFlag);
        if (photoView == null) return;

        dao.delete(photoView.getLatestFilePath());
        deletedPaths.add(photoView.getLatestFilePath());
        if (photoView.isSingleFile()) {
            setResult(6);
            Intent intent = new Intent();
            intent.putExtra("DEL", true);
            intent.putStringArrayListExtra("deletePhotos", deletedPaths);
            ModifyPhotoActivity.this.setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            photoView.deleteCurrentPage();
        }
    }

    /**
     * The file name is the text after the last slash, or the whole path when there is none. The
     * preference DELETE_PHOTO_QUERY is a format template filled with user name, contentId, roomId
     * and file name in that order. The result is appended after "?" to the mobile API address for
     * a GET request.
     */
    private void deletePhotoRemote() {
        HttpClient client = new HttpClient();
        RequestParams params = new RequestParams();
        String latestFilepath = photoView.getLatestFilePath();
        int lastSep = latestFilepath.lastIndexOf("/");
        String filename = latestFilepath.substring(lastSep + 1, latestFilepath.length());
        String username = PreferenceManager.getInstance().getString("userName", "");
        String queryCmd = String.format(
                PreferenceManager.getInstance().getString(AppConstants.DELETE_PHOTO_QUERY, ""), username,
                contentId, roomId, filename);

        params.put("s", queryCmd);

        String addr = PreferenceManager.getInstance().getUrl(AppConstants.MOBILE_API_URL, "");
        // Success requires the JSON path mobileapi.retcode to equal SUCCESS, and only then is the
        // photo deleted locally. A null parse result, a missing key or any other code shows the
        // failure toast. A waiting dialog covers the request from onStart to onFinish.
        client.get(addr + "?" + queryCmd, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JSONObject root = JsonUtils.parse(result);
                    if (root != null) {
                        JSONObject mobileapi = root.getJSONObject("mobileapi");
                        String retCode = mobileapi.getString("retcode");
                        if ("SUCCESS".equals(retCode)) {
                            deletePhotoLocal();
                            showToast(R.string.common_delete_success);
                        } else {
                            showToast(R.string.common_delete_fail);
                        }
                    } else {
                        showToast(R.string.common_delete_fail);
                    }
                } catch (JSONException e) {
                    showToast(R.string.common_delete_fail);
                }

            }

            @Override
            public void onStart() {
                super.onStart();
                showWaitingDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitingDialog();
            }

            @Override
            public void onFailure(Throwable tr, String strMsg) {
                super.onFailure(tr, strMsg);
                Toast.makeText(ModifyPhotoActivity.this,
                        getString(R.string.common_photo_has_uploaded),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Every save goes through here. It passes true when the activity is about to close and false
     * when only a mode panel is being left.
     */
    private void setPhotoEditing(boolean isFinish) {
        photoView.save(isFinish);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final int viewMode = photoView.getMode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (viewMode == 3) {
                onMeasureRequested();
                return true;
            }
            if (viewMode == 2) {
                tyCancel.performClick();
                return true;
            }
            if (viewMode == 1) {
                if (photoView.hasSelection()) {
                    labelSelectedCancel.performClick();
                } else {
                    labelNotSelectCancel.performClick();
                }
                return true;
            }
            if (photoView.isModified()) {
                setPhotoEditing(true);
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPageChanged(int position, int totalSize) {
        StringBuffer sb = new StringBuffer();
        sb.append(roomName);
        sb.append("(").append(position).append("/").append(totalSize).append(")");
        header.setTitle(sb.toString());
    }

    @Override
    public void onSelectionChanged(int selectCount) {
        if (selectCount <= 0) {
            modeSelectLayout.setVisibility(View.VISIBLE);
            labelSelectedLayout.setVisibility(View.GONE);
        } else {
            labelSelectedLayout.setVisibility(View.VISIBLE);
            modeSelectLayout.setVisibility(View.GONE);
            labelEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the given panel and hides each of the other four. Choosing the drawing panel also
     * resets it to show clear and hide delete. A view that is none of the five is shown while all
     * five are hidden.
     */
    private void switchPanel(View panel) {
        panel.setVisibility(View.VISIBLE);
        if (modeSelectLayout != panel) modeSelectLayout.setVisibility(View.GONE);
        if (labelSelectedLayout != panel) labelSelectedLayout.setVisibility(View.GONE);
        if (tyLayout != panel) {
            tyLayout.setVisibility(View.GONE);
        } else {
            tyClear.setVisibility(View.VISIBLE);
            tyDelete.setVisibility(View.GONE);
        }
        if (tsqLayout != panel) tsqLayout.setVisibility(View.GONE);
        if (labelNotSelectLayout != panel)
            labelNotSelectLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDrawingChanged(boolean hasStroke) {
        if (hasStroke) {
            tyDelete.setVisibility(View.VISIBLE);
            tyClear.setVisibility(View.GONE);
        } else {
            tyClear.setVisibility(View.VISIBLE);
            tyDelete.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMeasureRequested() {
        switchPanel(modeSelectLayout);
        photoView.setViewMode(0);
    }

    @Override
    public void onPageSwitched() {
        brightnessSeekBar.setProgress(87);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        photoView.showKeyboard(true);
    }

    /**
     * The matrix scales each channel by contrast and then adds brightnessOffset. For example, a
     * saturated channel of 100 with contrast 1.5 and offset 13 becomes 100×1.5+13 = 163, and
     * results are clamped to 0..255. The scale is around zero, so contrast above 1 also brightens.
     * markModified makes the next save see the change, and invalidate redraws with the new filter.
     */
    private void applyColorMatrix() {
        ColorMatrix colorMatrix = new ColorMatrix();
        float[] mat = new float[]
                {
                        contrast, 0, 0, 0, brightnessOffset,
                        0, contrast, 0, 0, brightnessOffset,
                        0, 0, contrast, 0, brightnessOffset,
                        0, 0, 0, 1, 0
                };
        colorMatrix.set(mat);
        ColorMatrix saturationMatrix = new ColorMatrix();
        saturationMatrix.setSaturation(alpha);
        colorMatrix.preConcat(saturationMatrix);
        photoView.getBitPaint().setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        photoView.markModified();
        photoView.invalidate();
    }
}
