/*
 * Shows one room's captured media for a customer as a grid and lets the user add, open and delete
 * items. The grid's list always starts with a camera placeholder, followed by the room's resource
 * records and then the non-empty files in the room's folder. Camera, recorder, album import and
 * drawing screens report back through onActivityResult, the recorder handler or a broadcast, and
 * each of these adds to the DAO or the list. onActivityResult then reloads the room and rebuilds
 * the list. Edit mode collects items in selectedPhotos for bulk deletion, and uploaded items are
 * first removed on the server over HTTP. Camera and microphone access go through the dispatcher
 * that PermissionsDispatcher generates from the annotated methods.
 */
package com.renlalio.cloudlibrary.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renlalio.cloudlibrary.AppConstants;
import com.renlalio.cloudlibrary.adapter.BaseListAdapter;
import com.renlalio.cloudlibrary.businessutil.AlbumManager;
import com.renlalio.cloudlibrary.businessutil.AudioRecorder;
import com.renlalio.cloudlibrary.businessutil.BusinessUtils;
import com.renlalio.cloudlibrary.businessutil.CameraLauncher;
import com.renlalio.cloudlibrary.businessutil.PaintFactory;
import com.renlalio.cloudlibrary.customview.FilterImageView;
import com.renlalio.cloudlibrary.customview.YfHeader;
import com.renlalio.cloudlibrary.dao.PhotoDao;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.cloudlibrary.entity.Customer;
import com.renlalio.cloudlibrary.entity.RoomBean;
import com.renlalio.cloudlibrary.entity.RoomResourceBean;
import com.renlalio.common.async.HttpCallback;
import com.renlalio.common.async.HttpClient;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.utils.BitmapUtil;
import com.renlalio.common.utils.FileNameUtils;
import com.renlalio.common.utils.JsonUtils;
import com.renlalio.res.R;

import java.io.File;
import java.io.Serializable;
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

@SuppressWarnings("deprecation")
@RuntimePermissions
public class PhotoWallActivity extends BaseActivity {

    /**
     * Restored from the saved state or the intent in initData, and read from the intent again in
     * handleIntent.
     */
    private Customer customer;
    /**
     * After each activity result this is replaced with the copy the DAO returns, so it reflects
     * edits made in other screens.
     */
    private RoomBean roomBean;
    private GridView photoGrid;
    private FrameLayout drawRoomLayout;
    private FilterImageView recordButton;
    private FilterImageView remarkButton;
    /**
     * Backs the grid adapter. Index 0 holds the camera placeholder. The same instance is mutated
     * in place and never reassigned, because the adapter holds this reference.
     */
    private List<RoomResourceBean> photos;

    /**
     * Items ticked in edit mode. toggleEditMode clears it on every mode change, and the adapter
     * reads it to set each checkbox.
     */
    private List<RoomResourceBean> selectedPhotos;
    private YfHeader header;
    private PhotoWallAdapter photoAdapter;
    /**
     * When true, taps select items instead of opening them, and long-press deletion is turned off.
     */
    private boolean editMode;

    /**
     * Path given to the placeholder item, so click handlers and the image-failure callback can
     * tell the camera entry apart from real media.
     */
    private final String cameraKey = "camera_function";
    private boolean highQuality;

    /**
     * Request codes that onActivityResult switches on. takePhotoRequest also serves as the message
     * code the recorder handler accepts.
     */
    private final int modifyPhotoRequest = 1;
    private final int takePhotoRequest = 2;
    private final int takeVideoRequest = 3;
    private final int drawRoomRequest = 4;
    private final int albumRequest = 5;

    /**
     * Created lazily, either for recording or for playing an audio item, and released in
     * onDestroy.
     */
    private AudioRecorder recorder;
    private PhotoDao photoDao;
    /**
     * Room folder: the customer directory joined with the room id. It is scanned by addFilePhotos
     * and receives recordings and album imports.
     */
    private String photoDir;
    private LinearLayout noDataLayout;
    private RelativeLayout deleteBar;
    private ImageView deleteButton;
    private LinearLayout bottomBar;
    /**
     * Output path returned by CameraLauncher.launch. It is kept in a field because
     * onActivityResult needs it for takeVideoRequest and that result carries no path.
     */
    private String cameraPhotoPath;
    private boolean autoRefresh = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for photo-saved broadcasts while the activity exists. It is paired with the
        // unregisterReceiver call in onDestroy.
        BusinessUtils.registerReceiver(this, receiver, new IntentFilter(
                "broadcast_take_pticture"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recorder is only created once the user records or plays audio, so it may still be
        // null here.
        if (recorder != null) {
            recorder.release();
        }
        unregisterReceiver(receiver);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_photowall);
        header = (YfHeader) findViewById(R.id.yfHeader);
        photoGrid = (GridView) findViewById(R.id.gridview_photolist);
        drawRoomLayout = (FrameLayout) findViewById(R.id.fl_draw_room);
        recordButton = (FilterImageView) findViewById(R.id.imgbtn_record);
        remarkButton = (FilterImageView) findViewById(R.id.imgbtn_remark);
        noDataLayout = (LinearLayout) findViewById(R.id.ll_nodata);
        bottomBar = (LinearLayout) findViewById(R.id.ll_bottom_bar);
        deleteBar = (RelativeLayout) findViewById(R.id.rl_del_bar);
        deleteButton = (ImageView) findViewById(R.id.imgv_del);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // A saved state takes precedence, so a recreated activity keeps the customer and room it
        // held before being killed.
        if (savedInstanceState != null) {
            customer = (Customer) savedInstanceState.getSerializable("customer");
            roomBean = (RoomBean) savedInstanceState.getSerializable("roomBean");
        } else {
            customer = (Customer) getIntent().getSerializableExtra("customer");
            roomBean = (RoomBean) getIntent().getSerializableExtra("roomBean");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both entities are Serializable, and initData reads them back under the same keys.
        outState.putSerializable("customer", customer);
        outState.putSerializable("roomBean", roomBean);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        customer = (Customer) intent.getSerializableExtra("customer");
        roomBean = (RoomBean) intent.getSerializableExtra("roomBean");
        // The DAO is scoped to this customer and to its temporary flag, and every resource add or
        // delete below goes through it.
        photoDao = new PhotoDao(customer.getCid(), customer.isTemp());
        highQuality = PreferenceManager.getInstance().getBoolean("SETTING_HIGHQUALITY", true);
        // Example: if the customer directory is "/data/c7" and room_id is "r3", photoDir becomes
        // "/data/c7/r3".
        photoDir = StoragePaths.getCustomerDir(customer.getCid(), customer.isTemp()) + File.separator + roomBean.room_id;
        photos = new ArrayList<>();

        // The adapter wraps the same list that refreshPhotos later clears and refills, so
        // notifyDataSetChanged is enough to redraw the grid.
        photoAdapter = new PhotoWallAdapter(this, photos);
        photoGrid.setAdapter(photoAdapter);
        selectedPhotos = new ArrayList<>();
        header.setTitle(roomBean.getRoom_name());
        // Rooms whose type matches the measure_clarification_id string hide the add-media bar from
        // the start.
        if (roomBean.room_type.equals(getString(R.string.measure_clarification_id))) {
            bottomBar.setVisibility(View.GONE);

        }
        // Builds the first grid contents, after the adapter has been attached.
        refreshPhotos(roomBean);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording starts only after the microphone permission is granted. Otherwise the
                // dispatcher routes to the rationale, denied or never-ask callbacks.
                PhotoWallActivityPermissionsDispatcher.startRecordingWithPermissionCheck(PhotoWallActivity.this);
            }
        });
        remarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(PhotoWallActivity.this, "4_sysphoto", "", 1);
                // The album screen's result arrives as albumRequest and triggers
                // importAlbumPhotos.
                startActivityByClassNameForResult("com.renlalio.cloudlibrary.activity.LocalAlbumActivity", albumRequest);
            }
        });

        // The header's right button switches between browse mode and select-for-delete mode.
        header.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty selection only produces a toast, so the confirm dialog is never shown
                // with nothing to delete.
                if (selectedPhotos.size() == 0) {
                    showToast(getString(R.string.PhotoWallActivity_no_resoure_selected));
                } else {
                    showDeleteConfirmDialog();
                }

            }
        });
        drawRoomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawRoom();
            }
        });
    }


    /**
     * 重新加载相册数据
     */
    private void refreshPhotos(RoomBean roomBean) {
        // The list is rebuilt from scratch on each refresh, so removed or changed resources do not
        // linger.
        photos.clear();
        /** 相机图标排前 **/
        RoomResourceBean cameraItem = new RoomResourceBean();
        // The placeholder goes in first so the camera tile always sits at position 0.
        cameraItem.setPath(cameraKey);
        photos.add(cameraItem);
        // Database records come before loose files, and loose files are always appended after
        // them.
        addRoomResources(roomBean, photos);
        addFilePhotos(photos);
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * 加载数据库中记录的图片
     *
     * @param roomBean 房间照片类
     */
    private void addRoomResources(RoomBean roomBean, List<RoomResourceBean> photos) {
        // A room with no resource list adds nothing. Records flagged as deleted are skipped and
        // stay in the room's data.
        if (roomBean.getResource() != null) {
            for (RoomResourceBean resource : roomBean.getResource()) {
                if (!resource.isDelete()) {
                    photos.add(resource);
                }
            }
        }
    }

    /**
     * 直接加载文件
     */
    private void addFilePhotos(List<RoomResourceBean> photos) {
        File dir = new File(photoDir);
        // A room folder that does not exist yet simply contributes no items.
        if (dir.exists()) {
            File[] files = PaintFactory.listFiles(photoDir);
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    // Zero-length files are skipped, so empty files never show as tiles.
                    if (file.length() > 0) {
                        RoomResourceBean resource = new RoomResourceBean();
                        resource.setPath(file.getAbsolutePath());
                        photos.add(resource);
                    }
                }
            }
        }
    }

    private void showDeleteConfirmDialog() {
        // Deletes whatever selectedPhotos holds when OK is pressed, not a copy taken when the
        // dialog opens.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_del_confirm,
                null);
        Button closeButton = (Button) dialogView
                .findViewById(R.id.dialog_btn_close);
        Button okButton = (Button) dialogView
                .findViewById(R.id.dialog_btn_ok);
        TextView tipTextView = (TextView) dialogView.findViewById(R.id.dialog_txtx_tip);
        tipTextView.setText(getString(R.string.PhotoWallActivity_confirm_delete_resource));
        tipTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_del_photo, 0, 0, 0);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteSelectedPhotos leaves edit mode itself, so this listener only needs to
                // close the dialog.
                deleteSelectedPhotos(selectedPhotos);
                dialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // Shows the dialog as a full-width sheet at the bottom of the screen, using its own window
        // animation.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度

        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialog_edit_photo_del_confirm);
        dialog.show();
        // The custom view is set after show(), because AlertDialog installs its own layout when
        // first shown and would replace a view set earlier.
        dialog.setContentView(dialogView);
    }

    /**
     * Deletes one long-pressed item. Uploaded items go through the server first, and the others
     * are removed locally at once.
     */
    private void deletePhoto(final RoomResourceBean photo) {
        if (photo.isUploaded()) {
            HttpClient httpClient = new HttpClient();
            // The server identifies the resource by its file name without extension. For example,
            // ".../r3/abc.jpg" gives "abc".
            String resourceId = FileNameUtils.getFileName(photo.getPath(), true);
            String userName = PreferenceManager.getInstance().getString("userName", "");
            // The template is filled with user name, customer id, room id and the file name
            // without extension, in that order.
            String params = String.format(PreferenceManager.getInstance().getString(AppConstants.DELETE_SINGLE_PARAM, ""),
                    userName, customer.getCid(), roomBean.getRoom_id(), resourceId);
            // The endpoint URL and its query template both come from preferences, so the request
            // is built entirely from stored settings.
            String url = PreferenceManager.getInstance().getUrl(AppConstants.DELETE_SINGLE_PHOTO, "") + "?" + params;
            httpClient.request(url, new HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        JSONObject object = JsonUtils.parse(result);
                        if (object != null) {
                            JSONObject jsonObject = object.getJSONObject("mobileapi");
                            String retcode = jsonObject.getString("retcode");
                            // Local state changes only after the server reports SUCCESS. Any other
                            // retcode leaves the DAO and grid untouched and shows the server's
                            // "interface" field.
                            if ("SUCCESS".equals(retcode)) {
                                photoDao.deleteResource(photo.getPath());
                                photos.remove(photo);
                                photoAdapter.notifyDataSetChanged();
                                showToast(getString(R.string.common_delete_success));
                            } else {
                                showToast(getString(R.string.common_delete_fail) + ":" + jsonObject.getString("interface"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    // A transport failure also leaves the item in place.
                    showToast(getString(R.string.common_photo_has_uploaded), 3);
                }
            });
        } else {
            // Record files are removed from disk, while other items are removed from the DAO, and
            // either way the item leaves the grid immediately.
            if (photo.isRecordFile()) {
                new File(photo.getPath()).delete();
            } else {
                photoDao.deleteResource(photo.getPath());
            }
            photos.remove(photo);
            photoAdapter.notifyDataSetChanged();
            showToast(R.string.PhotoWallActivity_delete_success);
        }
    }

    /**
     * The parameter shadows the photos field. It holds the selection, so this.photos is used
     * wherever the grid's own list is meant.
     */
    private void deleteSelectedPhotos(List<RoomResourceBean> photos) {
        StringBuffer resoureceNames = new StringBuffer();
        for (RoomResourceBean photo : photos) {
            // Only uploaded items need the server, and their extension-less file names are joined
            // with trailing commas.
            if (photo.isUploaded()) {
                resoureceNames.append(FileNameUtils.getFileName(photo.getPath(), true)).append(",");
            }
        }
        // When nothing selected is uploaded, every item is deleted locally without any request.
        if (resoureceNames.toString().equals("")) {
            //直接删除 未上传图片
            for (RoomResourceBean selectPhoto : photos) {
                if (selectPhoto.isRecordFile()) {
                    new File(selectPhoto.getPath()).delete();
                } else {
                    photoDao.deleteResource(selectPhoto.getPath());
                }
                // This loop reads the selection list that toggleEditMode clears, so toggleEditMode
                // has to run after it. The toggle also refreshes the adapter.
                this.photos.remove(selectPhoto);
            }
            toggleEditMode();
            showToast(getString(R.string.common_delete_success));
        } else {
            // Drops the last comma. For example, "a,b," becomes "a,b", which fills the last slot
            // of the bulk delete template.
            String listString = resoureceNames.toString().substring(0, resoureceNames.toString().length() - 1);
            HttpClient httpClient = new HttpClient();
            String userName = PreferenceManager.getInstance().getString("userName", "");
            // The template slots are filled in the order user name, customer id, room id, and then
            // the comma-joined names.
            String params = String.format(PreferenceManager.getInstance().getString(AppConstants.DELETE_MULTIPLE_PARAM, ""),
                    userName, customer.getCid(), roomBean.getRoom_id(), listString);
            String url = PreferenceManager.getInstance().getUrl(AppConstants.DELETE_MULTIPLE_PHOTO, "") + "?" + params;
            httpClient.request(url, new HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        JSONObject object = JsonUtils.parse(result);
                        if (object != null) {
                            JSONObject jsonObject = object.getJSONObject("mobileapi");
                            String retcode = jsonObject.getString("retcode");
                            if ("SUCCESS".equals(retcode)) {
                                // On success, every selected item is deleted locally, including
                                // any that were never uploaded, because the mixed selection was
                                // sent as one request.
                                for (RoomResourceBean selectPhoto : photos) {
                                    if (selectPhoto.isRecordFile()) {
                                        new File(selectPhoto.getPath()).delete();
                                    } else {
                                        photoDao.deleteResource(selectPhoto.getPath());
                                    }
                                    // The grid is not notified here. The toggleEditMode call in
                                    // onFinish refreshes the adapter.
                                    PhotoWallActivity.this.photos.remove(selectPhoto);
                                }
                                showToast(getString(R.string.common_delete_success));
                            } else {
                                showToast(getString(R.string.common_delete_fail) + ":" + jsonObject.getString("interface"));
                            }
                        } else {
                            // An unparseable response counts as a failure, and nothing is removed.
                            showToast(getString(R.string.common_delete_fail));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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
                    // Leaving edit mode here clears the selection and redraws the grid, whatever
                    // the outcome of the request.
                    toggleEditMode();
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    dismissWaitingDialog();
                    showToast(getString(R.string.common_photo_has_uploaded));
                }
            });
        }
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void takePhoto() {
        // Passes the target folder and the customer identity to the camera screen, so captured
        // files land in this room's folder.
        Intent intent = new Intent();
        intent.putExtra("photoPathRoot", photoDir);
        intent.putExtra("cid", customer.getCid());
        intent.putExtra("isTemp", customer.isTemp());
        // Rooms of type "80" get an extra flag for the camera screen.
        if (roomBean.room_type.equals("80")) {
            intent.putExtra("isMeasure_Clarification", true);
        }
        // The SETTING_USERCAM preference (default true) chooses the request code, and
        // onActivityResult handles each code differently.
        if (PreferenceManager.getInstance().getBoolean("SETTING_USERCAM", true)) {
            cameraPhotoPath = CameraLauncher.launch(this, intent, takePhotoRequest);
        } else {
            cameraPhotoPath = CameraLauncher.launch(this, intent, takeVideoRequest);
        }
    }

    /**
     * 切换相册为编辑模式
     */
    private void toggleEditMode() {
        // Any selection is dropped on both entering and leaving edit mode, so stale ticks never
        // carry over.
        selectedPhotos.clear();
        if (editMode) {
            header.setRightText(getString(R.string.common_select));
            // Leaving edit mode shows the bottom bar again, except for rooms of type "80".
            if (roomBean.room_type.equals("80")) {
                bottomBar.setVisibility(View.GONE);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
            }
            deleteBar.setVisibility(View.GONE);
            editMode = false;
        } else {
            header.setRightText(getString(R.string.common_cancel));
            // In edit mode the add-media bar is replaced by the delete bar.
            bottomBar.setVisibility(View.GONE);
            deleteBar.setVisibility(View.VISIBLE);
            editMode = true;
        }
        // Rebinds every cell so the checkboxes match the now empty selection.
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Binds each resource to a tile showing its image or a fallback icon, an uploaded badge, and
     * for type "80" rooms a label. It also wires tap and long-press handling.
     */
    private class PhotoWallAdapter extends BaseListAdapter<RoomResourceBean> {

        private DisplayImageOptions displayOptions;

        public PhotoWallAdapter(Context context, List<RoomResourceBean> list) {
            super(context, list);
            // Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes
            // per pixel.
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        private class ViewHolder {
            FilterImageView photoView;
            CheckBox checkBox;
            ImageView statusView;
            // 房间类型
            TextView roomTypeView;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The position indexes the shared photos list, so position 0 is always the camera
            // placeholder.
            final RoomResourceBean photo = getItem(position);
            ViewHolder holder;
            // Views are recycled: a new cell inflates and caches its views in a holder, and a
            // reused cell takes the holder from its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_phtowall,
                        parent, false);
                holder = new ViewHolder();
                holder.photoView = (FilterImageView) convertView.findViewById(R.id.imgv_photo);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_tick);
                holder.statusView = (ImageView) convertView
                        .findViewById(R.id.imgv_status);
                // The label view is only looked up for type "80" rooms, so roomTypeView stays null
                // elsewhere.
                if (roomBean.room_type.equals("80")) {
                    holder.roomTypeView = (TextView) convertView.findViewById(R.id.tv_room_type);
                    holder.roomTypeView.setVisibility(View.VISIBLE);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Stored paths may be relative, so they are first resolved against the customer's
            // directory.
            String currentPhotoPath = StoragePaths.toAbsolutePath(photo.getPath(), customer.getCid(), customer.isTemp());
            String imageUri = "file://" + currentPhotoPath;
            String thumbPhotoPath = BusinessUtils.getThumbPath(currentPhotoPath, "jpg", "thumb");
            // When a thumbnail file exists next to the image, the grid loads that instead. From
            // then on it uses options that cache nothing.
            if (currentPhotoPath != null && new File(thumbPhotoPath).exists()) {
                imageUri = "file://" + thumbPhotoPath;
                displayOptions = new DisplayImageOptions.Builder()
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
            }
            // The tag records which URI a cell currently shows. A recycled cell is blanked when
            // its URI changes, so the previous item's image never flashes.
            String viewTag = (String) holder.photoView.getTag();
            if (viewTag == null || !viewTag.equals(imageUri)) {
                holder.photoView.setTag(imageUri);
                holder.photoView.setImageBitmap(null);
            }
            // Items the loader cannot decode, such as drawings, audio files or the camera
            // placeholder, end up in onLoadingFailed and get an icon instead.
            ImageLoader.getInstance().displayImage(imageUri, holder.photoView,
                    displayOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String uri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String uri, View view,
                                                    FailReason failReason) {
                            if (view == null) {
                                return;
                            }
                            // A callback for a URI other than the cell's current tag comes from a
                            // cell that has since been reused, so it is ignored.
                            if (uri.equals(view.getTag().toString())) {
                                // Fallback order is drawing file, then .amr or .mp3 audio, then
                                // the camera placeholder, whose URI ends with cameraKey, and
                                // otherwise an empty-picture icon.
                                if (DrawUtil.isXtdFile(uri, false)) {
                                    ((ImageView) view).setImageResource(R.drawable.xtd);
                                } else if (uri.endsWith(".amr")||uri.endsWith(".mp3")) {
                                    ((ImageView) view).setImageResource(R.drawable.audio);
                                } else if (uri.endsWith(cameraKey)) {
                                    ((ImageView) view).setImageResource(R.drawable.camera);
                                } else {
                                    ((ImageView) view).setImageResource(R.drawable.picture_empty);
                                }
                            }
                        }

                        @Override
                        public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                            if (view == null) {
                                return;
                            }
                            // The same tag check keeps a late result from overwriting a cell that
                            // has been rebound.
                            if (uri.equals(view.getTag().toString())) {
                                if (loadedImage != null) {
                                    ((ImageView) view).setImageBitmap(loadedImage);
                                } else {
                                    ((ImageView) view).setImageResource(R.drawable.picture_empty);
                                }
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String uri, View view) {
                        }
                    }
            );
            // The uploaded badge appears only for uploaded items of a non-temporary customer.
            if (photo.isUploaded() && !customer.isTemp()) {
                holder.statusView.setVisibility(View.VISIBLE);
            } else {
                holder.statusView.setVisibility(View.GONE);
            }
            // Looked up again on every bind, so a recycled cell also has its label view set.
            if (roomBean.room_type.equals("80")) {
                holder.roomTypeView = (TextView) convertView.findViewById(R.id.tv_room_type);
                holder.roomTypeView.setVisibility(View.VISIBLE);
            }
            if (roomBean.room_type.equals("80")) {
                // The first keyword found in the URI, checked in the order below, is replaced in
                // the file name by its localized string resource. If none is found, the label is
                // hidden.
                if (imageUri.contains("zhuwofang")) {
                    holder.roomTypeView.setText(FileNameUtils.getFileName(imageUri, false).replace("zhuwofang", getString(R.string.common_master_bedroom)));
                } else if (imageUri.contains("kewofang")) {
                    holder.roomTypeView.setText(FileNameUtils.getFileName(imageUri, false).replace("kewofang", getString(R.string.common_customer_bedroom)));
                } else if (imageUri.contains("kecanting")) {
                    holder.roomTypeView.setText(FileNameUtils.getFileName(imageUri, false).replace("kecanting", getString(R.string.common_guest_restaurant)));
                } else if (imageUri.contains("ertongfang")) {
                    holder.roomTypeView.setText(FileNameUtils.getFileName(imageUri, false).replace("ertongfang", getString(R.string.common_child_bedroom)));
                } else if (imageUri.contains("shufang")) {
                    holder.roomTypeView.setText(FileNameUtils.getFileName(imageUri, false).replace("shufang", getString(R.string.common_schoolroom)));
                } else if (imageUri.contains("chufang")) {
                    holder.roomTypeView.setText(FileNameUtils.getFileName(imageUri, false).replace("chufang", getString(R.string.common_kitchen)));
                } else if (imageUri.contains("yimaojian")) {
                    holder.roomTypeView.setText(FileNameUtils.getFileName(imageUri, false).replace("yimaojian", getString(R.string.common_cloakroom)));
                } else if (imageUri.contains("qita")) {
                    holder.roomTypeView.setText(FileNameUtils.getFileName(imageUri, false).replace("qita", getString(R.string.common_other)));
                }else {
                    holder.roomTypeView.setVisibility(View.GONE);
                }
            }

            // Every bind ticks the checkbox only if the item is in selectedPhotos. Selection
            // lives only in selectedPhotos and is cleared on each mode
            // toggle.
            holder.checkBox.setChecked(selectedPhotos.contains(photo));
            // The click listeners are created inside this bind, so they capture this holder and
            // item.
            final ViewHolder capturedHolder = holder;
            holder.photoView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In edit mode a tap toggles the item's membership in selectedPhotos.
                            // The camera tile is excluded, so it can never be selected.
                            if (editMode) {
                                if (!photo.getPath().equals(cameraKey)) {
                                    boolean tick = !capturedHolder.checkBox.isChecked();
                                    capturedHolder.checkBox.setChecked(tick);
                                    if (tick) {
                                        selectedPhotos.add(photo);
                                    } else {
                                        selectedPhotos.remove(photo);
                                    }
                                }
                            } else {
                                // Outside edit mode the checkbox is forced off, and the tap opens
                                // the item according to its kind.
                                capturedHolder.checkBox.setChecked(false);
                                String photoPath = photo.getPath();
                                // Audio records are played through the lazily created recorder,
                                // which is given the tapped view.
                                if (photo.isRecordFile()) {
                                    if (recorder == null) {
                                        recorder = new AudioRecorder(PhotoWallActivity.this, handler);
                                    }
                                    recorder.play(photoPath, capturedHolder.photoView);
                                } else if (photoPath.contains(".xtd")) {
                                    openDrawRoom();
                                } else if (photoPath.equals(cameraKey)) {
                                    // 点击相机功能 开启拍照
                                    PhotoWallActivityPermissionsDispatcher.takePhotoWithPermissionCheck(PhotoWallActivity.this);
                                } else {
                                    // Any other media opens the photo editor for that path.
                                    firstSegment(photoPath);
                                }
                            }
                        }
                    }
            );
            holder.photoView.setOnLongClickListener(
                    new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Long-press deletion is only offered outside edit mode, and never for
                            // the camera tile.
                            if (!editMode && !photo.getPath().equals(cameraKey)) {
                                AlertDialog.Builder buider = new AlertDialog.Builder(PhotoWallActivity.this);
                                buider.setTitle(getString(R.string.common_tip_message));
                                buider.setMessage(getString(R.string.common_confirm_delete_photo));
                                buider.setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                deletePhoto(photo);
                                            }
                                        });
                                buider.setNegativeButton(android.R.string.cancel, null);
                                buider.create().show();
                            }
                            // Returning true consumes the long press, so the tap listener does not
                            // also fire when the finger lifts.
                            return true;
                        }
                    }
            );
            return convertView;
        }
    }

    /**
     * This handler is handed to every AudioRecorder. A message whose what equals takePhotoRequest
     * is taken to carry a new file path in obj, and that path is appended to the grid.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == takePhotoRequest) {
                RoomResourceBean resource = new RoomResourceBean();
                resource.setPath((String) msg.obj);
                photos.add(resource);
                photoAdapter.notifyDataSetChanged();
            }
            // Returning true marks all messages as handled, including those that are ignored.
            return true;
        }
    });

    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    public void startRecording() {
        // Reuses a recorder that may already exist from playback, so only one instance is ever
        // created.
        if (recorder == null) {
            recorder = new AudioRecorder(this, handler);
        }
        // Recordings are written into the room folder, so addFilePhotos finds them on later
        // refreshes.
        recorder.startRecording(photoDir);
    }

    private void openRoomTag() {
        Intent intent = new Intent();
        intent.putExtra("cid", customer.getCid());
        intent.putExtra("roomId", roomBean.room_id);
        intent.putExtra("roomType", roomBean.room_type);
        intent.putExtra("roomName", roomBean.room_name);
        intent.putExtra("isTemp", customer.isTemp());
        startActivityByClassName("com.renlalio.cloudlibrary.activity.RoomTagActivity", intent);
    }

    private void firstSegment(String photoPath) {
        // An empty path shows an error toast and does not open the editor.
        if (TextUtils.isEmpty(photoPath)) {
            showToast(R.string.PhotoWallActivity_picture_data_error);
            return;
        }
        Intent intent = new Intent();
        // The editor gets an absolute path even when the stored path is relative.
        intent.putExtra("filePath", StoragePaths.toAbsolutePath(photoPath, customer.getCid(), customer.isTemp()));
        intent.putExtra("cid", String.valueOf(customer.getCid()));
        intent.putExtra("roomId", roomBean.room_id);
        intent.putExtra("roomName", roomBean.room_name);
        intent.putExtra("roomType", roomBean.room_type);
        intent.putExtra("cid", String.valueOf(customer.getCid()));
        intent.putExtra("isTemp", customer.isTemp());
        // The editor also gets the room's full photo path list from the DAO.
        intent.putExtra("paths", (Serializable) photoDao.getPhotoPaths(roomBean));
        startActivityByClassNameForResult("com.renlalio.cloudlibrary.activity.ModifyPhotoActivity", intent, modifyPhotoRequest);
    }

    private void openDrawRoom() {
        Intent intent = new Intent();
        // The draw screen gets the whole room and customer. Its result arrives as drawRoomRequest.
        intent.putExtra("roomBean", roomBean);
        intent.putExtra("customer", customer);
        startActivityByClassNameForResult("com.renlalio.cloudlibrary.drawing.DrawRoomActivity", intent, drawRoomRequest);
    }

    /**
     * 将相册图片导入到目录
     */
    private void importAlbumPhotos() {
        // Import runs only when the album screen changed the selection. The flag is reset in
        // onPreExecute, so a repeated result cannot start a second import.
        if (AlbumManager.getInstance().isSelectionChanged()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    return work(params);
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    finishTask(aVoid);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    AlbumManager.getInstance().setSelectionChanged(false);
                    showWaitingDialog();
                }

                protected Void work(Void... params) {
                    List<AlbumManager.AlbumItem> selectedPhotos = AlbumManager.getInstance().getSelectedItems();
                    for (int i = 0; i < selectedPhotos.size(); i++) {
                        // Each imported image gets a fresh file name inside the room folder, so it
                        // cannot overwrite an existing file.
                        String photoPath = photoDir + File.separator
                                + BusinessUtils.newPhotoFileName();
                        // Images are re-encoded into the room folder with
                        // BitmapUtil.compressToFile, passing 0.75 and 1600, rather than copied
                        // byte for byte.
                        BitmapUtil.compressToFile(selectedPhotos.get(i).getPath(),
                                photoPath, 0.75,
                                1600);
                        // The DAO stores the path relative to the customer directory, the same
                        // form the broadcast and camera paths use.
                        photoDao.addResource(roomBean,
                                StoragePaths.toRelativePath(photoPath, customer.getCid(), customer.isTemp()),
                                false);
                    }
                    return null;
                }

                protected void finishTask(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Clearing the shared selection here means the next album visit starts empty.
                    AlbumManager.getInstance().getSelectedItems().clear();
                    // Runs on the main thread after all files are written, so the grid shows the
                    // imported images.
                    refreshPhotos(roomBean);
                    dismissWaitingDialog();
                }
            }.execute();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("broadcast_take_pticture")) {
                String photoPath = intent.getStringExtra("photoPath");
                // Only broadcasts whose path contains this room's id are recorded. The grid does
                // not change here, and the new item shows on the next refresh.
                if (roomBean != null && photoPath.contains(roomBean.room_id)) {
                    photoDao.addResource(roomBean, StoragePaths.toRelativePath(photoPath, customer.getCid(), customer.isTemp()), false);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch except an early return falls through to the reload at the end, so the grid
        // is rebuilt after any result.
        switch (requestCode) {
            case drawRoomRequest:
            case modifyPhotoRequest:
                // The drawing and editor screens may have changed the room, so the DAO is marked
                // modified and the room is reloaded by id.
                photoDao.setModified(true);
                roomBean = photoDao.getRoom(roomBean.getRoom_id());
                break;
            case takePhotoRequest:
                if (resultCode == RESULT_OK) {
                    // The camera screen returns the saved path, and the photo editor then opens on
                    // it.
                    String photoPath = data.getStringExtra("photoPath");
                    if (!TextUtils.isEmpty(photoPath)) {
                        firstSegment(photoPath);
                    }
                }
                break;
            case takeVideoRequest:
                if (resultCode == RESULT_OK) {
                    // If no output path was kept from the launch, the method returns here and the
                    // final refresh is skipped.
                    if (TextUtils.isEmpty(cameraPhotoPath)) {
                        showToast(R.string.common_save_fail);
                        return;
                    }
                    // The captured file is processed and recorded in the DAO as a relative path.
                    CameraLauncher.handleCapturedPhoto(this, cameraPhotoPath);
                    photoDao.addResource(roomBean, StoragePaths.toRelativePath(cameraPhotoPath, customer.getCid(), customer.isTemp()), false);
                    // With SETTING_BURST on (the default), the camera reopens right away for the
                    // next shot.
                    if (PreferenceManager.getInstance().getBoolean("SETTING_BURST", true)) {
                        PhotoWallActivityPermissionsDispatcher.takePhotoWithPermissionCheck(this);
                    }
                }
                break;
            case albumRequest:
                // The import runs in the background. The refresh below shows the grid as it is
                // now, and finishTask refreshes again once the import ends.
                importAlbumPhotos();
                break;
        }
        // The room is reloaded from the DAO before rebuilding, so the list reflects records added
        // by any branch above.
        if (roomBean != null) {
            roomBean = photoDao.refreshRoom(roomBean);
            refreshPhotos(roomBean);
        }
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the permission result to the generated dispatcher, which routes it to the annotated permission
        // callbacks below.
        PhotoWallActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    // NOTE: 以下为相机权限
    @OnPermissionDenied(Manifest.permission.CAMERA)
    public void onCameraDenied() {
        // Shown when the user declines the camera permission, in which case takePhoto never runs.
        Toast.makeText(this, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    public void showCameraRationale(final PermissionRequest request) {
        // Explains the need for the camera and lets the user proceed with or cancel the pending
        // request.
        showPermissionRationale(R.string.permission_camera_rationale, request);
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void onCameraNeverAskAgain() {
        // When the system will no longer ask, only a toast explains why the camera does not open.
        showToast(R.string.permission_camera_neveraskagain);
    }

    // NOTE: 以下为录音权限
    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    public void onRecordDenied() {
        // Shown when the microphone permission is declined, in which case recording never starts.
        showToast(R.string.permission_record_denied);
    }

    @OnShowRationale(Manifest.permission.RECORD_AUDIO)
    public void showRecordRationale(final PermissionRequest request) {
        // Explains the need for the microphone before the request continues or is cancelled.
        showPermissionRationale(R.string.permission_record_rationale, request);
    }

    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    public void onRecordNeverAskAgain() {
        // When the system will no longer ask, recording stays unavailable and only a toast
        // explains why.
        showToast(R.string.permission_record_neveraskagain);
    }
}
