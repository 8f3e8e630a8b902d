/*
 * Runs a full-screen camera screen that previews, focuses, zooms, sets exposure and flash, and
 * saves JPEG photos under a root folder passed in by the caller. The preview surface's create and
 * destroy callbacks open and release the camera, and configureAndStartPreview picks sizes and
 * starts the preview. A capture goes through takePicture, then, in measure mode, a room-type popup
 * that names the file, and then PhotoSaveTask, which rotates and writes the image off the main
 * thread. When the save finishes, the preview resumes for burst shooting or the activity finishes.
 * The accelerometer listener keeps the device angle up to date so the saved photo can be turned
 * upright.
 */
package com.renlalio.cloudlibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlalio.res.R;
import com.renlalio.cloudlibrary.businessutil.BusinessUtils;
import com.renlalio.cloudlibrary.dao.PhotoDao;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.utils.BitmapUtil;
import com.renlalio.common.utils.CanvasUtil;
import com.renlalio.common.utils.DeviceInfo;
import com.renlalio.common.utils.LogUtil;
import com.renlalio.common.utils.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照界面
 */
public class CaptureActivity extends BaseActivity implements SensorEventListener {
    /* 用于logcat日志的TAG */
    private final static String TAG = "CaptureActivity";
    /* 拍照预览SurfaceView */
    private SurfaceView previewSurface;
    /**
     * Control interface of the preview surface; it is handed to Camera.setPreviewDisplay and
     * carries the callback that opens and releases the camera.
     */
    private SurfaceHolder previewHolder;
    /* 拍照网格SurfaceView */
    private SurfaceView gridSurface;
    /**
     * Holder of the transparent overlay surface; the grid, the grid-clearing pass and the measure
     * frame are all drawn by locking this holder's canvas.
     */
    private SurfaceHolder gridHolder;
    /* 摄像头对象 */
    private Camera camera;
    /* 是否正在保存照片，避免多次连点造成多次保存 */
    private boolean capturing;
    /* 手机方向传感器管理对象 */
    private SensorManager sensorManager;
    /**
     * Switches between the back and front cameras; the handler falls back to a toast below API 9.
     */
    private ImageView switchCameraView;
    private ImageView flashView;
    private ImageView gridView;
    private SeekBar exposureSeekBar;
    private Button captureButton;
    private ImageView thumbView;
    /* 手机方向(弧度) */
    private double orientation;
    /**
     * Message code for the handler: when it arrives, the exposure bar is hidden.
     */
    private final int hideExposureMessage = 1;
    /**
     * Created on the thread that builds the activity, so delayed hide messages run where view
     * changes are allowed.
     */
    private Handler handler;
    /* 分辨率(宽) */
    private int pictureWidth;
    /* 分辨率(高) */
    private int pictureHeight;
    /* 是否打开网格 */
    private boolean gridEnabled;

    /**
     * Measure mode limits size choices to 4 to 9 megapixels, draws the framing guide and asks for
     * a room type before each save.
     */
    private boolean measureMode;
    /* 0后置 1前置 */
    private int cameraFacing = 0;
    /* 闪光灯模式 */
    private String flashMode = null;
    /* 焦点对焦框 */
    private ImageView focusView;
    /**
     * Placeholder values; handleIntent replaces both with the real display size before anything is
     * drawn.
     */
    private int screenWidth = 1600;
    private int screenHeight = 1200;
    /**
     * Finger spacing at the last zoom step; pinch movement is measured against this baseline.
     */
    private float lastPinchDistance;
    private RelativeLayout cameraContainer;
    /**
     * Folder that every saved photo path is built under.
     */
    private String photoRootPath;
    /**
     * Created on the first audible shot and reused for later ones; released in onDestroy.
     */
    private MediaPlayer shutterPlayer;
    /* 曝光控制条是否自动隐藏 */
    private boolean exposureAutoHide = true;
    /* 曝光控制条自动隐藏的时长 */
    private final int hideDelayMillis = 5000;
    /**
     * Set by a room button just before the popup closes, so the dismiss listener knows a save is
     * on its way and does not restart the preview itself.
     */
    private boolean roomSelected;
    private FrameLayout closeLayout;
    /**
     * Together with caseId, passed to PhotoDao to build the file name of a room photo.
     */
    private boolean temp;
    private String caseId;
    /**
     * Written by the background save once a file is stored; the thumbnail click returns it to the
     * caller.
     */
    private String lastPhotoPath;

    {
        // Only the hide message is acted on; returning true marks every message as handled.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == hideExposureMessage) {//自动隐藏曝光控制条
                    exposureSeekBar.setVisibility(View.INVISIBLE);
                }
                return true;
            }
        });
    }

    /**
     * Sets up the layout, the two stacked surfaces and the view references; the camera is opened
     * later, once the preview surface exists.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // 强制为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕灯光
        setContentView(R.layout.activity_capture_new);
        cameraContainer = (RelativeLayout) findViewById(R.id.camera_surface_container);

        previewSurface = (SurfaceView) findViewById(R.id.surfaceView);
        // SurfaceHolder是SurfaceView的控制接口
        previewHolder = previewSurface.getHolder();
        // Surface类型
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The overlay is put on top of the preview with a transparent pixel format, so lines drawn
        // on it show over the live image.
        gridSurface = (SurfaceView) findViewById(R.id.grid_surfaceView);
        //设置gridSurface显示在最上层
        gridSurface.setZOrderOnTop(true);
        gridHolder = gridSurface.getHolder();
        //设置gridSurface支持透明
        gridHolder.setFormat(PixelFormat.TRANSPARENT);
        switchCameraView = (ImageView) findViewById(R.id.imgv_switch_camera);
        flashView = (ImageView) findViewById(R.id.imgv_flash);
        gridView = (ImageView) findViewById(R.id.imgv_grid);
        exposureSeekBar = (SeekBar) findViewById(R.id.seekBar_exposure);
        captureButton = (Button) findViewById(R.id.btn_capture);
        thumbView = (ImageView) findViewById(R.id.imgv_thumb);
        closeLayout = (FrameLayout) findViewById(R.id.fl_close);
        focusView = (ImageView) findViewById(R.id.img_focus);
        // setAlpha needs API 11, so older devices hide the focus frame with GONE; the same version
        // check guards every later alpha or position change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            focusView.setAlpha(0.0f);
        } else {
            focusView.setVisibility(View.GONE);
        }
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    /**
     * 获取上一个Activity传进来的参数
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // A saved state takes priority over the intent, so the values survive an activity restart;
        // the keys match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            photoRootPath = savedInstanceState.getString("photoPathRoot");
            measureMode = savedInstanceState.getBoolean("isMeasure_Clarification", false);
            caseId = savedInstanceState.getString("cid");
            temp = savedInstanceState.getBoolean("isTemp", false);
        } else {
            Intent intent = getIntent();
            photoRootPath = intent.getStringExtra("photoPathRoot");
            measureMode = intent.getBooleanExtra("isMeasure_Clarification", false);
            caseId = intent.getStringExtra("cid");
            temp = intent.getBooleanExtra("isTemp", false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same four keys that initData reads back.
        outState.putString("photoPathRoot", photoRootPath);
        outState.putBoolean("isMeasure_Clarification", measureMode);
        outState.putString("cid", caseId);
        outState.putBoolean("isTemp", temp);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Low-memory devices on API 16 or newer keep picmode false, so they always use the smaller
        // target size.
        boolean picmode = false;
        started = false;
        //获取拍照分辨率放大模式
        boolean picmodeSetting = PreferenceManager.getInstance().getBoolean("SETTING_PICMODE", true);
        if (VERSION.SDK_INT < VERSION_CODES.JELLY_BEAN || DeviceInfo.getTotalMemory(this) > 512L) {// 4.1以下或内存大于512时按设置决定是否放大分辨率
            picmode = picmodeSetting;
        }
        // With picmode true the target is 1600x1200, otherwise 1024x768; both are 4:3 and are used
        // only when no 4:3 picture size is found.
        pictureWidth = picmode ? 1600 : 1024;
        pictureHeight = picmode ? 1200 : 768;
        //获取屏幕分辨率
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Both surfaces get a 4:3 portrait box as wide as the screen, for example 1080 wide gives
        // 1080*4/3 = 1440 high, which matches the grid drawing math.
        previewSurface.setLayoutParams(new LayoutParams(screenWidth, screenWidth * 4 / 3));
        gridSurface.setLayoutParams(new LayoutParams(screenWidth, screenWidth * 4 / 3));
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // 打开或关闭网格
        gridView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // gridEnabled flips only here, so the icon and the overlay stay in step; clearing
                // wipes the whole overlay canvas.
                if (gridEnabled) {
                    clearGrid(gridHolder);
                    gridView.setImageResource(R.drawable.cap_grid_nor);
                    gridEnabled = false;
                } else {
                    drawGrid(gridHolder);
                    gridView.setImageResource(R.drawable.cap_grid_on);
                    gridEnabled = true;
                }
            }
        });

        // 打开或关闭闪光灯
        flashView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlash();
            }
        });

        switchCameraView.setOnClickListener(new OnClickListener() {// 切换摄像头
            @Override
            public void onClick(View v) {
                //转换前后置时判断当前版本
                if (VERSION.SDK_INT >= VERSION_CODES.GINGERBREAD) {
                    switchCamera();
                } else {
                    showToast(getString(R.string.CaptureActivity_switch_camera_error));
                }
            }
        });

        thumbView.setOnClickListener(new OnClickListener() {//点击上一次拍摄的图片
            @Override
            public void onClick(View v) {
                // The last saved path is returned to the caller as the result before the screen
                // closes.
                Intent data = new Intent();
                data.putExtra("photoPath", lastPhotoPath);
                CaptureActivity.this.setResult(RESULT_OK, data);
                CaptureActivity.this.finish();
            }
        });

        // 拍照并保存图片
        captureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera != null) {
                    try {
                        // capturing is set before takePicture and cleared only in resumePreview,
                        // so taps during capture, save or room choice start no second picture.
                        if (!capturing) {
                            capturing = true;
                            camera.takePicture(null, null, new PictureCallback() {
                                @Override
                                public void onPictureTaken(byte[] data, final Camera camera) {

                                    // The sound is played from the JPEG callback itself, since
                                    // null was passed for the shutter callback.
                                    playShutterSound();// 播放快门音效

                                    // Measure mode defers the save until a room is chosen;
                                    // otherwise the file gets a generated name straight under the
                                    // root folder.
                                    if (measureMode) {
                                        showRoomTypePopup(data);// 需要自己选择房间类型
                                    } else {// 不需要自己选择房间类型，采用默认的方式
                                        String spath = photoRootPath + File.separator + BusinessUtils.newPhotoName();
                                        new PhotoSaveTask(spath).execute(new byte[][]{data});
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        showToast(getString(R.string.CaptureActivity_take_photo_fail));
                    }
                }
            }
        });

        closeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        previewSurface.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getActionMasked is used so that a second finger's down event arrives as
                // ACTION_POINTER_DOWN, which starts a pinch.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
                            // The focus frame is centered on the touch point; the container's left
                            // and top are added because the touch coordinates are relative to the
                            // preview surface, not to the frame's parent.
                            focusView.setX(event.getX() + cameraContainer.getLeft() - focusView.getWidth() / 2);
                            focusView.setY(event.getY() + cameraContainer.getTop() - focusView.getHeight() / 2);
                            focusView.setAlpha(1.0f);
                        }
                        triggerAutoFocus();// 手动触发自动对焦
                        // Removing any pending hide message first restarts the 5 second countdown
                        // on each tap instead of letting an older one hide the bar early.
                        if (exposureAutoHide) {
                            exposureSeekBar.setVisibility(View.VISIBLE);
                            handler.removeMessages(hideExposureMessage);
                            handler.sendEmptyMessageDelayed(hideExposureMessage, hideDelayMillis);
                        }
                        break;
                    // A second finger sets the pinch baseline so the first MOVE compares against
                    // it and not against an old value.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        lastPinchDistance = BusinessUtils.spacing(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getPointerCount() == 2) {
                            float currentDistance = BusinessUtils.spacing(event);
                            // Changes of 10 pixels or less are ignored to avoid jitter; the
                            // baseline moves only after a zoom step, so slow pinches still add up.
                            if (Math.abs(currentDistance - lastPinchDistance) > 10) {
                                adjustZoom(currentDistance - lastPinchDistance);
                                lastPinchDistance = currentDistance;
                            }
                        }
                        break;
                }
                return true;
            }
        });

        // 打开摄像头并开始预览
        previewHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                //打开后置摄像头
                cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                // The preview is configured only when the camera opened; on failure openCamera has
                // already shown a message and finished the activity.
                if (openCamera(Camera.CameraInfo.CAMERA_FACING_BACK))
                    configureAndStartPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The camera is released whenever the surface goes away, for example when the
                // screen is left, and reopened by surfaceCreated on return.
                releaseCamera();
            }
        });

        // 测量模式下在网格层画辅助框
        gridHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The measure frame is drawn once, when the overlay surface is created.
                if (measureMode) {
                    drawMeasureFrame(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });

        exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {// 曝光控制条
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Restarts the hide timer when the finger lifts; onStartTrackingTouch cancels it
                // so the bar stays while it is dragged.
                handler.sendEmptyMessageDelayed(hideExposureMessage, hideDelayMillis);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeMessages(hideExposureMessage);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (camera != null) {
                    Camera.Parameters parameters = camera.getParameters();
                    // The bar runs from 0 to twice the max compensation with the middle as zero;
                    // for max 6 the range is 0..12 and progress 3 gives -3.
                    int value = progress - parameters.getMaxExposureCompensation();// 当前progress对应的实际曝光值
                    // Values below the minimum are skipped, which covers cameras whose minimum is
                    // not the negative of the maximum.
                    if (value >= parameters.getMinExposureCompensation()) {
                        parameters.setExposureCompensation(value);
                        applyParameters(parameters);
                    }
                }
            }
        });

        // 注册Listeners
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Turns a change in pinch distance into a zoom step: every 30 pixels of spread adds 5 zoom
     * levels, so zoom 10 with a delta of 60 becomes 20, clamped to 0..getMaxZoom().
     */
    private void adjustZoom(float delta) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            int progress = (int) (parameters.getZoom() + delta / 30.0f * 5);
            if (progress < 0) {
                progress = 0;
            }
            int max = parameters.getMaxZoom();
            if (progress > max) {
                progress = max;
            }
            // The zoom is clamped first and applied only when the camera says zoom is supported;
            // otherwise the pinch has no effect.
            if (parameters.isZoomSupported()) {
                parameters.setZoom(progress);
                applyParameters(parameters);
            }
        }
    }

    /**
     * 在surface上面画网格
     */
    private void drawGrid(SurfaceHolder holder) {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.YELLOW);
            paint.setStyle(Paint.Style.STROKE);
            // Uses the same 4:3 box as the surface layout, for example width 1080 gives height
            // 1440.
            int width = screenWidth;
            int height = screenWidth * 4 / 3;

            // Horizontal lines at a quarter, half and three quarters of the height (360, 720 and
            // 1080 for height 1440), vertical lines at thirds of the width (360 and 720 for width
            // 1080); integer division happens before the values become floats.
            canvas.drawLines(new float[]{0, height / 4, width, height / 4}, paint);
            canvas.drawLines(new float[]{0, height / 2, width, height / 2}, paint);
            canvas.drawLines(new float[]{0, height * 3 / 4, width, height * 3 / 4}, paint);
            canvas.drawLines(new float[]{width / 3, 0, width / 3, height}, paint);
            canvas.drawLines(new float[]{width * 2 / 3, 0, width * 2 / 3, height}, paint);

        } catch (Exception e) {
        } finally {
            // The canvas is posted only if it was locked; a failed lock or draw is dropped
            // silently so a tap on the grid button cannot crash the screen.
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * 清除网格
     */
    private void clearGrid(SurfaceHolder holder) {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            Paint paint = new Paint();
            // CLEAR mode sets every pixel to transparent, which removes the grid and also any
            // measure frame drawn earlier.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(paint);
        } catch (Exception e) {
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * 画裁剪区域辅助框
     */
    private void drawMeasureFrame(SurfaceHolder holder) {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();
            Rect rect = new Rect();
            // The frame covers 95 percent of each side and is centered; a 1080x1440 canvas gives
            // 1026x1368 starting at (27, 36).
            int width = (int) (canvasWidth * 0.95);
            int height = (int) (canvasHeight * 0.95);
            rect.left = (canvasWidth - width) / 2;
            rect.top = (canvasHeight - height) / 2;
            rect.right = rect.left + width;
            rect.bottom = rect.top + height;
            Paint mPaint = new Paint();
            CanvasUtil.drawFrame(this, canvas, rect, mPaint);
            CanvasUtil.drawText(getString(R.string.CaptureActivity_measureText), canvas, getResources().getDisplayMetrics().density);
        } catch (Exception e) {
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void playShutterSound() {
        AudioManager meng;
        meng = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // A silent notification stream suppresses the shutter sound entirely.
        int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        if (volume != 0) {
            // MediaPlayer.create returns null when the file cannot be opened, so the null check
            // after it keeps that case from crashing.
            if (shutterPlayer == null) {
                shutterPlayer = MediaPlayer.create(this, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
            }
            if (shutterPlayer != null) {
                shutterPlayer.start();
            }
        }
    }

    /**
     * 从Camera.Size中找出第一个4：3比例的分辨率
     *
     * @param sizes Camera.Size列表
     * @param expectedWidth 期望的宽度
     * @param expectedHeight 期望的高度
     * @param measure 是否只取像素数在400万到900万之间的分辨率
     */
    private Camera.Size chooseSize(List<Camera.Size> sizes, int expectedWidth, int expectedHeight, boolean measure) {
        // Returns the first supported size whose width-to-height ratio equals 4:3 exactly, in the
        // order the camera lists them; returns null for a null list or when nothing matches.
        if (sizes != null) {
            List<Camera.Size> tempSizes = new ArrayList<Camera.Size>();
            for (Camera.Size size : sizes) {
                int width = size.width;
                int height = size.height;
                double ratio = width * 1.0 / height;
                // Exact double comparison works for true 4:3 sizes because, for example, 1600/1200
                // and 4/3 are the same fraction and round to the same double.
                if (ratio == 4.0 / 3) {
                    if (measure) {
                        double mp = width * height;
                        // In measure mode only 4 to 9 megapixel sizes pass, for example 2592x1944
                        // (about 5.04 million) but not 1600x1200 (1.92 million).
                        if (mp >= 4000000 && mp <= 9000000) {
                            tempSizes.add(size);
                        }
                    } else {
                        tempSizes.add(size);
                    }
                }

            }

            if (tempSizes.size() > 0)
                return tempSizes.get(0);
        }
        return null;
    }

    private boolean openCamera(int facing) {
        try {
            // Any camera already held is released first, since a second open of a held camera
            // fails.
            releaseCamera();
            // The value 0 opens the default camera with the no-argument call; any other value is
            // passed to Camera.open as a camera id.
            if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                camera = Camera.open();
            } else {
                camera = Camera.open(facing);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // An unopenable camera ends the screen, so the rest of the activity does not run
            // without one.
            showToast(getString(R.string.CaptureActivity_open_camera_fail), 1);
            finish();
            return false;
        }
    }

    private void configureAndStartPreview() {
        Camera.Parameters parameters;
        try {
            parameters = camera.getParameters();
            // The picture size is picked first, and its dimensions are then handed on when the
            // preview size is chosen.
            Camera.Size size = chooseSize(parameters.getSupportedPictureSizes(), pictureWidth, pictureHeight, measureMode);
            if (size != null) {
                parameters.setPictureSize(size.width, size.height);// 设置照片尺寸
                applyPreviewSize(parameters, size.width, size.height);
            } else {
                // With no 4:3 size, the fixed target from handleIntent is requested instead.
                parameters.setPictureSize(pictureWidth, pictureHeight);
                applyPreviewSize(parameters, 0, 0);
            }
            // setDisplayOrientation is reached by reflection on FROYO and later, which turns the
            // preview to portrait; on older versions only the saved photo's rotation parameter is
            // set.
            if (VERSION.SDK_INT >= VERSION_CODES.FROYO) {
                applyDisplayRotation(camera, 90);
            } else {
                parameters.setRotation(90);
            }
            // Parameters are written to the camera only for the back camera; the front camera
            // keeps its default parameters here.
            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                parameters.setPictureFormat(ImageFormat.JPEG);
                try {
                    camera.setParameters(parameters);
                } catch (RuntimeException e) {
                    showToast(getString(R.string.CaptureActivity_set_camera_params_fail));
                    return;
                }
            }
            // The display is attached after the parameters and before startPreview; if attaching
            // fails the camera is released and no preview starts.
            try {
                camera.setPreviewDisplay(previewHolder);
            } catch (IOException e) {
                releaseCamera();
                showToast(getString(R.string.CaptureActivity_preview_fail));
                return;
            }
            // The bar range is twice the max compensation, and starting at the midpoint means zero
            // compensation, as in the mapping in onProgressChanged.
            if (parameters.getMaxExposureCompensation() != 0) {
                exposureSeekBar.setMax(parameters.getMaxExposureCompensation() * 2);
                exposureSeekBar.setProgress(parameters.getMaxExposureCompensation());
            } else {// 最大曝光补偿为0，曝光控制条永远不显示
                exposureAutoHide = false;
            }
            // Starting the preview is the last step, after all settings and the display surface
            // are in place.
            camera.startPreview();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
            showToast(getString(R.string.CaptureActivity_open_camera_fail));
        }
    }

    private void applyDisplayRotation(Camera camera2, int degrees) {
        try {
            // Looks the method up by name at run time and ignores any failure, so the call is
            // harmless where it does not exist.
            Method m = camera2.getClass().getMethod("setDisplayOrientation", int.class);
            if (m != null) {
                m.invoke(camera2, degrees);
            }
        } catch (Exception e) {
        }
    }

    private void applyPreviewSize(Camera.Parameters parameters, int expectedWidth, int expectedHeight) {
        // Preview sizes go through the same 4:3 filter, first with the measure-mode pixel range
        // and then without it, so a measure-mode camera with no 4 to 9 megapixel preview still
        // gets a 4:3 preview.
        Camera.Size previewSize = chooseSize(parameters.getSupportedPreviewSizes(), expectedWidth, expectedHeight, measureMode);
        if (previewSize == null) {
            previewSize = chooseSize(parameters.getSupportedPreviewSizes(), expectedWidth, expectedHeight, false);
        }
        // If neither pass finds a size, the preview size is left at the camera default.
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
    }

    private void toggleFlash() {
        // Flash is offered only when a back camera is open; otherwise a "not supported" toast is
        // shown.
        if (camera != null && cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            // Cycles null or off, then auto, then on, then back to off, updating the icon and
            // showing a toast at each step.
            if (flashMode == null || flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {// 自动
                flashMode = Camera.Parameters.FLASH_MODE_AUTO;
                flashView.setImageResource(R.drawable.cap_flash_auto);
                showToast(getString(R.string.CaptureActivity_flash_mode_auto));
            } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {// 打开
                flashMode = Camera.Parameters.FLASH_MODE_ON;
                flashView.setImageResource(R.drawable.cap_flash_nor);
                showToast(getString(R.string.CaptureActivity_flash_mode_open));
            } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {// 关闭
                flashMode = Camera.Parameters.FLASH_MODE_OFF;
                flashView.setImageResource(R.drawable.cap_flash_close);
                showToast(getString(R.string.CaptureActivity_flash_mode_close));
            }
            // The new mode is applied at once through applyParameters, so a rejected mode is
            // logged rather than thrown.
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(flashMode);
            applyParameters(parameters);
        } else {
            showToast(getString(R.string.CaptureActivity_flash_not_surpported));
        }
    }

    /**
     * 重新开始预览和自动对焦 拍照后恢复预览和自动对焦功能
     */
    private void resumePreview() {
        // Clearing capturing here is what lets the capture button work again after each shot or
        // each cancelled room choice.
        capturing = false;
        if (camera != null) {
            // takePicture stops the preview, so it has to be restarted before another shot; focus
            // is then triggered again.
            camera.startPreview();
            triggerAutoFocus();
        }
    }

    /**
     * 手动触发自动对焦 某些手机不会自动对焦，调用这个方法即可对焦。<br>
     * 注意：为了避免有些手机的摄像头硬件不能对焦，这里走一个回调只是为了隐藏对焦框
     */
    private void triggerAutoFocus() {
        if (camera != null) {
            try {
                // autoFocus is called only in auto or macro focus mode; in any other mode no
                // callback runs and the touch focus frame is not hidden here.
                String focusMode = camera.getParameters().getFocusMode();
                if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            // The callback hides the focus frame whether or not focusing
                            // succeeded.
                            if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
                                focusView.setAlpha(0.0f);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                LogUtil.log(TAG, e.getMessage());
            }
        }
    }

    // 仅适用于有前后摄像头的手机
    private void switchCamera() {
        // One camera means no other facing is available; zero cameras does nothing.
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras == 1) {
            showToast(getString(R.string.CaptureActivity_no_front_camera));
            return;
        } else if (numberOfCameras > 1) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // Scans for the first camera facing the opposite way from the current one and switches
            // to it.
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        openCamera(i);
                        // cameraFacing is updated before configureAndStartPreview because that
                        // method uses it to decide whether to write parameters.
                        cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                        configureAndStartPreview();
                        break;
                    }
                } else {
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        openCamera(i);
                        cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                        configureAndStartPreview();
                        break;
                    }
                }
            }
        }
    }

    /**
     * 释放资源
     */
    private void releaseCamera() {
        if (camera != null) {
            // The preview callback is cleared before stopping so no frame arrives during release;
            // camera is then nulled so every null check elsewhere skips the released object.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        // 程序结束时，注销手机方向传感器监听
        sensorManager.unregisterListener(this);
        // Listener and player are released here because they outlive the camera, which is released
        // when the surface goes away.
        if (shutterPlayer != null) {
            shutterPlayer.release();
            shutterPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * 应用Camera.Parameters，为了处理异常
     */
    private void applyParameters(Camera.Parameters parameters) {
        try {
            // Camera drivers throw RuntimeException for parameter sets they reject; this wrapper
            // logs it so zoom, exposure and flash changes cannot crash the screen.
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * Writes one captured JPEG to filePath in the background, then updates the thumbnail and
     * either resumes the preview or finishes, all on the main thread.
     */
    private class PhotoSaveTask extends AsyncTask {

        private String filePath;

        public PhotoSaveTask(String path) {
            filePath = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a waiting dialog on the main thread; onPhotoSaved dismisses it after the save.
            showWaitingDialog();
        }

        protected String saveJpeg(byte[]... data) {
            String returnValue;
            // Turns the accelerometer angle into degrees, for example pi/2 gives 90, which
            // BitmapUtil maps to a rotation for the current camera facing.
            int degree = (int) (orientation * 180.0 / Math.PI);
            int orien = BitmapUtil.getRotateDegree(degree, cameraFacing);
            try {
                // With no rotation the JPEG bytes are written unchanged; otherwise they are
                // decoded, rotated and saved again at quality 80.
                if (orien == 0) {
                    StreamUtil.write(data[0], new FileOutputStream(filePath));
                } else {
                    // 方向不为0的话就旋转图片
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data[0], 0, data[0].length, options);
                    BitmapUtil.saveRotated(bitmap, filePath, 80, orien);
                }

                // Listeners are told about each new photo by a broadcast that carries its path.
                Intent intent = new Intent("broadcast_take_pticture");
                intent.putExtra("photoPath", filePath);
                BusinessUtils.sendBroadcast(CaptureActivity.this, intent);
                // Set from the background thread and read later by the thumbnail click on the main
                // thread.
                lastPhotoPath = filePath;
                returnValue = filePath;
            } catch (IOException e) {
                // Only an IOException becomes a null result; onPhotoSaved shows a failure toast
                // for null.
                returnValue = null;
            }
            return returnValue;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveJpeg((byte[][]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is the saved path, or null when the write failed.
            onPhotoSaved((String) result);
        }

        protected void onPhotoSaved(String result) {
            super.onPostExecute(result);
            dismissWaitingDialog();
            if (result == null) {
                showToast("拍照失败");
            }

            else {
                // A scaled-down copy, decoded with the bounds 210 and 280, is shown as the
                // thumbnail; if decoding fails the thumbnail is left as it was.
                Bitmap bitmap = BitmapUtil.decodeScaled(result, 210, 280);
                if (bitmap != null) {
                    thumbView.setVisibility(View.VISIBLE);
                    thumbView.setImageBitmap(bitmap);
                }
            }
            // Burst mode, on by default, returns to the live preview after each save; with it off
            // the screen closes after the first photo.
            if (PreferenceManager.getInstance().getBoolean("SETTING_BURST", true)) {
                resumePreview();
            } else {
                finish();
            }

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 用加速度传感器来计算手机的方向
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Only the x and y axes are used, so the angle is the tilt within the screen
                // plane.
                float x = event.values[0];
                float y = event.values[1];
                double length = Math.sqrt(x * x + y * y);
                // The cosine against the y axis gives the angle from upright; clamping keeps acos
                // inside its domain against rounding errors.
                double cosValue = y / length;
                if (cosValue > 1) {
                    cosValue = 1;
                } else if (cosValue < -1) {
                    cosValue = -1;
                }
                double rad = Math.acos(cosValue);
                // acos only covers 0..pi, so a negative x is mapped to the other half circle:
                // x=9.8, y=0 gives pi/2, and x=-9.8, y=0 gives 3*pi/2.
                if (x < 0) {
                    rad = 2 * Math.PI - rad;
                }
                // Each quarter turn of the display rotation takes pi/2 off, so the angle is
                // measured from the screen's own up direction.
                rad = rad - getWindowManager().getDefaultDisplay().getRotation() * (Math.PI / 2.0);
                orientation = rad;
                break;
        }
    }

    /**
     * Shows a full-screen room-type chooser for one captured JPEG; picking a room saves the bytes
     * under a room-based name, while retake or closing the popup drops them and resumes the
     * preview.
     */
    private void showRoomTypePopup(final byte[] data2) {
        LayoutInflater inflater = getLayoutInflater();
        View popupView = inflater.inflate(R.layout.dialog_lcjd, null);

        RelativeLayout rl = (RelativeLayout) popupView.findViewById(R.id.rotate_rl);

        Button masterRoomBtn = (Button) rl.findViewById(R.id.btn_masterroom);
        Button keRenFangBtn = (Button) rl.findViewById(R.id.btn_kerenfang);
        Button guestRestaurantBtn = (Button) rl.findViewById(R.id.btn_guest_restaurant);
        Button childRoomBtn = (Button) rl.findViewById(R.id.btn_childroom);
        Button schoolRoomBtn = (Button) rl.findViewById(R.id.btn_schoolroom);
        Button kitchenBtn = (Button) rl.findViewById(R.id.btn_kitchen);
        Button cloakroomBtn = (Button) rl.findViewById(R.id.btn_cloakroom);
        Button otherBtn = (Button) rl.findViewById(R.id.btn_other);

        TextView retakeBtn = (TextView) rl.findViewById(R.id.retake);

        // -1 is MATCH_PARENT for both sides; focusable true lets the popup take touches and the
        // back key.
        final PopupWindow popupWindow = new PopupWindow(popupView, -1, -1, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        OnClickListener btnsOnclickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before dismiss so the dismiss listener, which resets the flag, skips
                // resumePreview; the save task resumes the preview later.
                roomSelected = true;
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // The generated name stays in place only if the clicked id matches none of the
                // room buttons.
                String sfilePath = BusinessUtils.newPhotoName();

                if (v.getId() == R.id.btn_masterroom) {
                    sfilePath = PhotoDao.newRoomPhotoName(caseId, temp, "zhuwofang");
                } else if (v.getId() == R.id.btn_kerenfang) {
                    sfilePath = PhotoDao.newRoomPhotoName(caseId, temp, "kewofang");
                } else if (v.getId() == R.id.btn_guest_restaurant) {
                    sfilePath = PhotoDao.newRoomPhotoName(caseId, temp, "kecanting");
                } else if (v.getId() == R.id.btn_childroom) {
                    sfilePath = PhotoDao.newRoomPhotoName(caseId, temp, "ertongfang");
                } else if (v.getId() == R.id.btn_schoolroom) {
                    sfilePath = PhotoDao.newRoomPhotoName(caseId, temp, "shufang");
                } else if (v.getId() == R.id.btn_kitchen) {
                    sfilePath = PhotoDao.newRoomPhotoName(caseId, temp, "chufang");
                } else if (v.getId() == R.id.btn_cloakroom) {
                    sfilePath = PhotoDao.newRoomPhotoName(caseId, temp, "yimaojian");
                } else if (v.getId() == R.id.btn_other) {
                    sfilePath = PhotoDao.newRoomPhotoName(caseId, temp, "qita");
                }
                // Room names are joined under the same root folder as normal photos.
                sfilePath = photoRootPath + File.separator + sfilePath;
                new PhotoSaveTask(sfilePath).execute(new byte[][]{data2});
            }
        };
        masterRoomBtn.setOnClickListener(btnsOnclickListener);
        keRenFangBtn.setOnClickListener(btnsOnclickListener);
        guestRestaurantBtn.setOnClickListener(btnsOnclickListener);
        childRoomBtn.setOnClickListener(btnsOnclickListener);
        schoolRoomBtn.setOnClickListener(btnsOnclickListener);
        kitchenBtn.setOnClickListener(btnsOnclickListener);
        cloakroomBtn.setOnClickListener(btnsOnclickListener);
        otherBtn.setOnClickListener(btnsOnclickListener);

        retakeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Set after dismiss; the dismiss listener has already run with the flag false and
                // restarted the preview.
                roomSelected = false;
            }
        });

        // 未选择房间时关闭弹窗则恢复预览
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Any close without a room pick, such as the back key or a touch outside, resumes
                // the preview, so capturing is cleared and the shot is dropped.
                if (!roomSelected) {
                    resumePreview();
                }
                roomSelected = false;
            }
        });
        // Anchored on the overlay surface only to supply a window token; the popup is centered and
        // covers the screen.
        popupWindow.showAtLocation(gridSurface, Gravity.CENTER, 0, 0);
    }
}
