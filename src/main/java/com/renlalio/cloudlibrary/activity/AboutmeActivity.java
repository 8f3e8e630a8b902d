/*
 * Shows the signed-in user's name, account and shop from PreferenceManager, and lets the user
 * replace the profile picture. Tapping the picture opens a bottom popup. Picking from the gallery
 * launches request 1, and taking a photo launches request 2 behind a CAMERA permission check. Each
 * of those results is cropped to 150x150 into the head image location with 3 passed to the crop
 * call, and case 3 decodes that file, shows it and uploads it through HeadTask. The head image
 * loads the local file first and then lets HeadTask's result replace it. A login result refreshes
 * the screen and, depending on the shop type, uploads customers or enables push and checks device
 * setup.
 */
package com.renlalio.cloudlibrary.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.renlalio.res.R;
import com.renlalio.cloudlibrary.businessutil.AccountUtil;
import com.renlalio.cloudlibrary.businessutil.BusinessUtils;
import com.renlalio.cloudlibrary.businessutil.CustomerUploadUtil;
import com.renlalio.cloudlibrary.businessutil.HeadTask;
import com.renlalio.cloudlibrary.businessutil.ShopSetupNavigator;
import com.renlalio.cloudlibrary.customview.BottomPopup;
import com.renlalio.cloudlibrary.dao.PushActions;
import com.renlalio.cloudlibrary.dao.StoragePaths;
import com.renlalio.common.utils.DeviceInfo;
import com.renlalio.common.utils.FileSizeFormatter;
import com.renlalio.common.PreferenceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class AboutmeActivity extends BaseActivity {


	private ImageView headImageView;

	private TextView userNameView;
	private TextView accountView;
	private TextView shopAddressView;
	private Button exitButton;

	/**
	 * Set to true once a non-empty local head file has been drawn, so a null bitmap from HeadTask
	 * keeps that image instead of the default one; it is never set back to false.
	 */
	private boolean hasLocalHead;
	private final int stateOne = 0X1;
	private final int stateTwo = 0X2;
	private final int stateThree = 0X3;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about_me);
		headImageView = findViewById(R.id.imgv_user_photo);
		userNameView = findViewById(R.id.tv_user_name);
		accountView = findViewById(R.id.tv_account);
		shopAddressView = findViewById(R.id.tv_shop_address);
		exitButton = findViewById(R.id.btn_exit);
	}


	@Override
	protected void handleIntent(Intent intent) {
		// Reads only stored preferences and never the intent, which is why onActivityResult can
		// call this with null to refresh the fields after a login.
		super.handleIntent(intent);
		//设置用户基本信息

			userNameView.setText(PreferenceManager.getInstance().getString("usernm", ""));
			accountView.setText(PreferenceManager.getInstance().getString("userName", ""));
			shopAddressView.setText(PreferenceManager.getInstance().getString("shopName", ""));
			loadHeadImage();
	}


	@Override
	protected void initListeners() {
		super.initListeners();
		headImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPhotoPickerDialog();
			}
		});

		//退出按钮
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AccountUtil.logout(AboutmeActivity.this);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A login is matched by a request code derived from the login string resource, and it
		// counts as a success only when the result code equals that resource id itself.
		if (requestCode == FileSizeFormatter.toRequestCode(R.string.common_login)){
			if (resultCode == R.string.common_login){
				handleIntent(null);

				// hasShop stays true unless the stored WEB_LOGIN flag is set; in that case
				// checkShop decides, and a false result skips both the customer upload and the
				// push and device setup.
				boolean hasShop = true;
				if (PreferenceManager.getInstance().getBoolean("WEB_LOGIN", false)){
					hasShop = AccountUtil.checkShop(this);
				}
				if (hasShop){
					if (AccountUtil.isCustomerShop()){
						CustomerUploadUtil.uploadCustomers(this);
					} else {
						PushActions.switchPush(this, null, true);
						ShopSetupNavigator.checkDeviceSetup(this);
					}
				}
			}
		}else{
			switch (requestCode) {
				case 1:
					if (resultCode == RESULT_OK) {
						// The gallery result's data URI is the crop source and the head URI is the
						// destination; this assumes data is non-null whenever the result is
						// RESULT_OK.
						BusinessUtils.cropImage(this, data.getData(), StoragePaths.getHeadUri(this),
								150, 150, 3);
					}
					break;
				case 2:
					if (resultCode == RESULT_OK) {
						// The camera already wrote to the head file, so that file is cropped onto
						// itself.
						BusinessUtils.cropImage(this, StoragePaths.getHeadUri(this),
								StoragePaths.getHeadUri(this), 150, 150, 3);
					}
					break;
				case 3:
					if (resultCode == RESULT_OK) {
						// uriToBitmap returns null if the file cannot be opened, yet setHeadImage
						// still shows that null bitmap and uploads the file at the head path.
						setHeadImage(uriToBitmap(StoragePaths.getHeadUri(this)));
					}
					break;
				default:
					break;
			}
		}
	}

	private void showPhotoPickerDialog(){
		View mMenuView = getLayoutInflater().inflate(R.layout.dialog_pop_bottom,null);
		TextView tvCameral = (TextView) mMenuView.findViewById(R.id.tv_take_photo);
		TextView tvLocal = (TextView) mMenuView.findViewById(R.id.tv_pick_photo);
		TextView tvCancel = mMenuView.findViewById(R.id.tv_cancel);

		final BottomPopup popup = new BottomPopup(mMenuView);

		tvLocal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed before the picker starts so it is not left over the
				// screen on return.
				if (popup != null && popup.isShowing()){
					popup.dismiss();
				}
				BusinessUtils.pickImage(AboutmeActivity.this, StoragePaths.getHeadUri(AboutmeActivity.this), 150, 150, 1);
			}
		});

		tvCameral.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popup != null && popup.isShowing()){
					popup.dismiss();
				}
				// The generated dispatcher calls takePhoto only when CAMERA is granted; otherwise
				// it routes to the rationale, denied or never-ask-again handlers below.
				AboutmeActivityPermissionsDispatcher.takePhotoWithPermissionCheck(AboutmeActivity.this);
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		// Anchored to the about_me root view at the bottom centre.
		popup.showAt(findViewById(R.id.about_me), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	@NeedsPermission(value = Manifest.permission.CAMERA)
	public void takePhoto(){
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// An empty head file is created first so DeviceInfo.getFileUri has a file to point the
		// camera output at; if creation fails, the exception is only printed and the camera still
		// opens.
		File file = new File(StoragePaths.getHeadPath());
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				DeviceInfo.getFileUri(this, StoragePaths.getHeadPath()));
		startActivityForResult(openCameraIntent, 2);
	}

	/**
	 * 设置用户头像
	 */
	private void setHeadImage(Bitmap bitmap) {
		// Uploads the file at the head path rather than the bitmap, so the cropped image must
		// already have been written there.
		String fileUrl = StoragePaths.getHeadPath();
		headImageView.setImageBitmap(bitmap);
		HeadTask.upload(this, fileUrl);
	}

	private Bitmap uriToBitmap(Uri uri) {
		try {
			return BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 加载用户头像
	 */
	private void loadHeadImage() {
		// 本地头像
		File head = new File(StoragePaths.getHeadPath());
		// The length check skips the empty file that takePhoto creates when the camera is then
		// cancelled, so a blank image is never drawn.
		if (head.exists() && head.length() > 0) {
			headImageView.setImageDrawable(Drawable
					.createFromPath(head.getAbsolutePath()));
			hasLocalHead = true;
		}
		HeadTask.load(new HeadTask.Callback() {

			@Override
			public void onLoaded(Bitmap headImage) {
				if (headImage != null) {
					headImageView
							.setImageBitmap(headImage);
				} else {
					if (!hasLocalHead) {
						headImageView.setImageResource(R.drawable.default_header);
					}
				}
			}
		});
	}


	@OnPermissionDenied(value = Manifest.permission.CAMERA)
	public void onCameraDenied() {
		Toast.makeText(this, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
	}


	@OnShowRationale(value = Manifest.permission.CAMERA)
	public void onCameraRationale(PermissionRequest request) {
		showPermissionRationale(R.string.permission_camera_rationale, request);
	}


	@OnNeverAskAgain(value = Manifest.permission.CAMERA)
	public void onCameraNeverAskAgain() {
		showToast(R.string.permission_camera_neveraskagain);
	}


	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the grant results so the dispatcher can call takePhoto or one of the denial
		// handlers.
		AboutmeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

}
