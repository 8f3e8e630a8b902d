/*
 * Runs a photo editing screen around one ModifyPhotoView: the user can annotate, draw, adjust
 * colour, or delete the photo. The edit state lives in operMode, and each change is pushed into
 * the view with setViewMode. One onClick method handles every button. The back arrow and the back
 * key save the view if it was modified, then return result code 5 (with file and room extras), 6
 * (refresh needed) or RESULT_OK (upload buttons). Bluetooth starts on resume, and its messages
 * reach the view through the handler. Deleting goes through a confirm dialog and, for photos
 * already uploaded, a server request before the local delete.
 */
package com.renlalio.cloudlib;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlibrary.businessutil.YfbdTTS;
import com.renlalio.cloudlib.utils.bluetooth.BlueToothFactory;
import com.renlalio.cloudlib.view.SwitchButton;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Besides being the click listener for every button, the activity hands itself to the view through
 * setPNumber, so the view can call show, callback, tyCallback, tsqCallback and resetTsq to keep
 * the toolbars in step with what the user selects on the picture.
 */
public class ModifyPhotoActivity extends Activity implements
		android.view.View.OnClickListener, PNumber {
	public static final String TAG = ModifyPhotoActivity.class.getSimpleName();

	/**
	 * Cleared when the user declines the request to enable Bluetooth. While false, neither
	 * onResume nor handler message 8 restarts Bluetooth, until a later RESULT_OK sets it back.
	 */
	private boolean canUseBluetooth = true;

	private String filePath;
	private String roomId;
	private String roomName;
	private String roomType;
	private ModifyPhotoView mpView = null;
	private Button btn_change = null;
	private Button btn_save = null;
	private Button btn_deldrawing = null;
	private Button btn_upload = null;
	/**
	 * Read from the intent in onCreate, defaulting to 1. Values 1 and 2 open straight into BZ_MODE
	 * and return through the upload button. Value 3 starts with no mode selected, reads a file
	 * list from the "paths" extra, and uses the upload button to toggle modes.
	 */
	private int operType = 1;

	private static final int BZ_MODE = 1;// 编辑图片--标注模式
	private static final int TY_MODE = 2;// 编辑图片--涂鸦模式
	private static final int TSQ_MODE = 3;// 编辑图片--调色器模式
	/**
	 * 0 means no edit mode is active and the mode-select toolbar is showing. The other values are
	 * BZ_MODE, TY_MODE and TSQ_MODE. Every change here is followed by setViewMode so the view
	 * matches.
	 */
	private int operMode = 0;
	private String cid;
	private boolean bIsTemp;
	private int UPLOAD_SUCCESS = 1;
	private int UPLOAD_FAILED = 0;
	/**
	 * Collects each path removed by delRes. The list goes back to the caller in the "deletePhotos"
	 * extra only when the last file in the list is deleted and the activity finishes.
	 */
	private ArrayList<String> deletePhotos = new ArrayList<String>();
	private TextView tv;
	private RelativeLayout task_progressbar;
	LinearLayout mode_select, mode_bz;
	ImageView tab_bz_btn_back, tab_bz_btn_del, tab_bz_btn_edit, tab_bz_cancel;
	private ImageView tab_bz;
	private ImageView tab_ty;
	private ImageView tab_tsq;
	private ImageView tab_del;
	Button edit_help;
	LinearLayout container_tab_tsq;
	RelativeLayout container_tab_bz;
	LinearLayout container_tab_ty;

	AlertDialog mDialog;
	AlertDialog mHelpDialog;
	private YfbdTTS yfbdtts;
	// 涂鸦
	ImageView tab_ty_clear, tab_ty_cancel, tab_ty_del, tab_ty_dot_s,
			tab_ty_dot_m, tab_ty_dot_l;
	ImageView tab_ty_img_color_red, tab_ty_img_color_blue,
			tab_ty_img_color_yellow, tab_ty_img_color_green,
			tab_ty_img_color_orange;
	ImageView tab_ty_type_rect, tab_ty_type_line;

	// 调色器
	SeekBar tab_tsq_seekbar_bhd, tab_tsq_seekbar_ld, tab_tsq_seekbar_dbd;
	ImageView tab_tsq_cancel;

	/**
	 * The handler is created during field initialisation on the main thread and given to
	 * BlueToothFactory, so its messages run on the UI thread and may touch views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Message 7 carries a String in obj, which is passed unchanged to the view's
			// insertEdData.
			case 7:
				String str = (String) msg.obj;
				mpView.insertEdData(str);
				break;

			case 8:
				// Message 8 restarts Bluetooth only while the user has not declined it.
				if (canUseBluetooth) {
					BlueToothFactory.startBlueTooth(ModifyPhotoActivity.this,
							handler);
				}
				break;
			// Message 10 shows the String in obj as a long toast.
			case 10:
				String data = (String) msg.obj;
				Toast.makeText(ModifyPhotoActivity.this, data,
						Toast.LENGTH_LONG).show();
				break;
			}

		}
	};

	/**
	 * All three colour bars share this listener. Each change recomputes one combined ColorMatrix
	 * from the stored brightness, contrast and bhd values, sets it as the filter on the view's
	 * bitmap paint, and marks the view modified. needRefresh is set too, so leaving the screen
	 * afterwards returns result 6.
	 */
	private SeekBar.OnSeekBarChangeListener seekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			ColorMatrix cMatrix = new ColorMatrix();
			if (seekBar.getId() == R.id.edit_tab_tsq_seekbar_bhd) {
				System.out.println("饱和度在滑动");
				// Saturation is stored here (progress 100 gives 1.0) and applied below together
				// with the contrast and brightness matrix.
				bhd = (float) (progress / 100.0);
			} else if (seekBar.getId() == R.id.edit_tab_tsq_seekbar_ld) {
				System.out.println("亮度在滑动");
				// Progress 87 is neutral, and initNewUI and resetTsq place the bar there. For
				// example, progress 100 adds an offset of +13 to each colour channel, and progress
				// 50 adds -37.
				brightness = progress - 87;
			} else if (seekBar.getId() == R.id.edit_tab_tsq_seekbar_dbd) {
				System.out.println("对比度在滑动");
				// Progress 64 gives a contrast of 1.0. Progress 0 gives 0.5, which halves every
				// channel, and progress 192 gives 2.0.
				contrast = (float) ((progress + 64) / 128.0);
			}
			// 对比度缩放 RGB，亮度作为偏移量
			cMatrix.set(new float[] { contrast, 0, 0, 0, brightness,
					0, contrast, 0, 0, brightness,
					0, 0, contrast, 0, brightness,
					0, 0, 0, 1, 0 });
			ColorMatrix sMatrix = new ColorMatrix();
			sMatrix.setSaturation(bhd);
			// preConcat puts the saturation matrix in front, so a pixel is first desaturated by
			// bhd and then scaled by contrast and shifted by brightness.
			cMatrix.preConcat(sMatrix);
			mpView.getBitPaint().setColorFilter(
					new ColorMatrixColorFilter(cMatrix));
			mpView.setModified();
			needRefresh = true;
			mpView.invalidate();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	/**
	 * Starts at 0, the offset of the brightness bar's neutral position, so until the brightness bar
	 * reports a change, a move of another bar applies no offset.
	 */
	int brightness = 0;
	/**
	 * Contrast and bhd start at 1.0, which leaves colours unchanged, so the first move of any bar
	 * only applies that bar's own effect.
	 */
	float contrast = 1.0f;
	float bhd = 1.0f;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifyphoto);

		yfbdtts = new YfbdTTS(this);

		// All extras are read before initSelf runs, because setPhoto there already needs filePath,
		// roomId, cid, bIsTemp and isMeasureClarificaiton.
		Intent intent = getIntent();
		filePath = intent.getStringExtra("filePath");
		cid = intent.getStringExtra("cid");
		bIsTemp = intent.getBooleanExtra("isTemp", false);
		roomId = intent.getStringExtra("roomId");
		roomName = intent.getStringExtra("roomName");
		roomType = intent.getStringExtra("roomType");
		operType = intent.getIntExtra("operType", 1);
		isMeasureClarificaiton = intent.getBooleanExtra(
				"isMeasureClarificaiton", false);

		initSelf();
		// This must come after initSelf. The views it hides are only looked up inside initNewUI.
		setForMeasureClarificaiton(isMeasureClarificaiton);

		mpView.setNewCapture(intent.getBooleanExtra("newCapture", false));
		mpView.rotateAngle = intent.getIntExtra("rotate", 0);

		// The help dialog opens on its own unless the user turned it off through the switch in
		// showHelp, which writes the same SHOW_HELPDLG_INDIM key. It never opens on its own in the
		// isMeasureClarificaiton case.
		boolean showHelpInDim = YFConfig.instance().getBoolean(
				"SHOW_HELPDLG_INDIM", true);
		if (showHelpInDim && isMeasureClarificaiton == false) {
			showHelp();
		}
	}

	/**
	 * Bluetooth is started again on every resume, so returning from another screen reconnects it,
	 * unless the user declined the enable request.
	 */
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();

		// 开始蓝牙搜索及连接
		if (canUseBluetooth) {
			BlueToothFactory.startBlueTooth(this, handler);
		}
	}

	/**
	 * Only device scanning is paused here. Full shutdown happens only through stopBlueTooth when
	 * the enable request is refused.
	 */
	protected void onPause() {
		BlueToothFactory.pauseScanLeDevice();
		super.onPause();
	}

	/**
	 * Only the handler registration for this screen is dropped. The Bluetooth service itself keeps
	 * running.
	 */
	protected void onDestroy() {
		super.onDestroy();

		// 只移除UI类里的回调
		BlueToothFactory.removeBlueToothControlHandler();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) { // 请求开启蓝牙按钮的回调
			if (resultCode == RESULT_CANCELED) {
				// The flag is cleared before the dialog is shown, so a resume triggered by the
				// dialog does not restart Bluetooth.
				canUseBluetooth = false;
				// 直接关闭蓝牙搜索及连接服务
				BlueToothFactory.stopBlueTooth();

				new AlertDialog.Builder(ModifyPhotoActivity.this)
						.setTitle(getString(R.string.ModifyPhotoActivity_0))
						.setMessage(
								getString(R.string.ModifyPhotoActivity_1))
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton(
								getString(R.string.ModifyPhotoActivity_2),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								}).show();
			} else if (resultCode == RESULT_OK) {
				// Accepting the request turns the flag back on and starts Bluetooth at once,
				// without waiting for the next resume.
				canUseBluetooth = true;
				BlueToothFactory.startBlueTooth(ModifyPhotoActivity.this,
						handler);
			}
		}

	}

	private boolean isAutoOrList() {
		boolean result = false;

		return result;
	}

	/**
	 * Looks up every toolbar view and makes this activity the click listener for most of them, so
	 * all of those taps go through onClick. The three seek bars share seekbarChangeListener
	 * instead. It must run before setForMeasureClarificaiton and before any onClick.
	 */
	private void initNewUI() {
		edit_help = (Button) findViewById(R.id.modify_help);
		edit_help.setOnClickListener(this);
		mode_select = (LinearLayout) findViewById(R.id.mode_select);
		mode_bz = (LinearLayout) findViewById(R.id.mode_bz);
		container_tab_ty = (LinearLayout) findViewById(R.id.container_tab_ty);
		container_tab_tsq = (LinearLayout) findViewById(R.id.container_tab_tsq);
		container_tab_bz = (RelativeLayout) findViewById(R.id.container_tab_bz);
		tab_bz = (ImageView) findViewById(R.id.modi_tab_bz);
		tab_ty = (ImageView) findViewById(R.id.modi_tab_ty);
		tab_tsq = (ImageView) findViewById(R.id.modi_tab_tsq);
		tab_del = (ImageView) findViewById(R.id.modi_tab_del);

		tab_bz.setOnClickListener(this);
		tab_ty.setOnClickListener(this);
		tab_tsq.setOnClickListener(this);
		tab_del.setOnClickListener(this);

		tab_bz_btn_del = (ImageView) findViewById(R.id.bz_tab_del);
		tab_bz_btn_edit = (ImageView) findViewById(R.id.bz_tab_edit);
		tab_bz_btn_back = (ImageView) findViewById(R.id.bz_tab_back);
		tab_bz_cancel = (ImageView) findViewById(R.id.bz_tab_cancel);

		tab_bz_btn_del.setOnClickListener(this);
		tab_bz_btn_edit.setOnClickListener(this);
		tab_bz_btn_back.setOnClickListener(this);
		tab_bz_cancel.setOnClickListener(this);

		// modify for tuya
		tab_ty_dot_s = (ImageView) findViewById(R.id.edit_tab_ty_dot_s);
		tab_ty_dot_m = (ImageView) findViewById(R.id.edit_tab_ty_dot_m);
		tab_ty_dot_l = (ImageView) findViewById(R.id.edit_tab_ty_dot_l);
		tab_ty_clear = (ImageView) findViewById(R.id.ty_tab_clear);
		tab_ty_cancel = (ImageView) findViewById(R.id.ty_tab_cancel);
		tab_ty_del = (ImageView) findViewById(R.id.ty_tab_del);

		tab_ty_img_color_red = (ImageView) findViewById(R.id.edit_tab_ty_color_red);
		tab_ty_img_color_blue = (ImageView) findViewById(R.id.edit_tab_ty_color_blue);
		tab_ty_img_color_yellow = (ImageView) findViewById(R.id.edit_tab_ty_color_yellow);
		tab_ty_img_color_green = (ImageView) findViewById(R.id.edit_tab_ty_color_green);
		tab_ty_img_color_orange = (ImageView) findViewById(R.id.edit_tab_ty_color_orange);

		tab_ty_dot_s.setOnClickListener(this);
		tab_ty_dot_m.setOnClickListener(this);
		tab_ty_dot_l.setOnClickListener(this);
		tab_ty_clear.setOnClickListener(this);
		tab_ty_cancel.setOnClickListener(this);
		tab_ty_del.setOnClickListener(this);

		tab_ty_img_color_red.setOnClickListener(this);
		tab_ty_img_color_blue.setOnClickListener(this);
		tab_ty_img_color_yellow.setOnClickListener(this);
		tab_ty_img_color_orange.setOnClickListener(this);
		tab_ty_img_color_green.setOnClickListener(this);

		// These defaults match the view state they stand for only as far as the view's paint
		// starts with a medium stroke and line mode (tuyamode 0).
		tab_ty_dot_m.setSelected(true);

		tab_ty_type_rect = (ImageView) findViewById(R.id.edit_tab_ty_type_rect);
		tab_ty_type_line = (ImageView) findViewById(R.id.edit_tab_ty_type_line);

		tab_ty_type_rect.setOnClickListener(this);
		tab_ty_type_line.setOnClickListener(this);

		tab_ty_type_line.setSelected(true);

		// modify for seekbar
		tab_tsq_seekbar_bhd = (SeekBar) findViewById(R.id.edit_tab_tsq_seekbar_bhd);
		tab_tsq_seekbar_ld = (SeekBar) findViewById(R.id.edit_tab_tsq_seekbar_ld);
		// The neutral value is set before the listener is attached, so it does not fire
		// onProgressChanged. The photo is therefore not marked modified when the screen opens.
		tab_tsq_seekbar_ld.setProgress(87);
		tab_tsq_seekbar_dbd = (SeekBar) findViewById(R.id.edit_tab_tsq_seekbar_dbd);

		tab_tsq_seekbar_bhd.setOnSeekBarChangeListener(seekbarChangeListener);
		tab_tsq_seekbar_ld.setOnSeekBarChangeListener(seekbarChangeListener);
		tab_tsq_seekbar_dbd.setOnSeekBarChangeListener(seekbarChangeListener);

		tab_tsq_cancel = (ImageView) findViewById(R.id.tsq_cancel);
		tab_tsq_cancel.setOnClickListener(this);
	}

	private boolean isMeasureClarificaiton;

	/**
	 * Measurement mode hides the help button and the three edit tabs. Only the delete tab and the
	 * upload and back controls stay usable.
	 */
	private void setForMeasureClarificaiton(boolean isMeasureClarificaiton) {
		if (isMeasureClarificaiton) {
			edit_help.setVisibility(View.GONE);
			tab_bz.setVisibility(View.GONE);
			tab_ty.setVisibility(View.GONE);
			tab_tsq.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the view to the photo and sets the starting mode from operType. setPhoto runs before
	 * initNewUI, so the view has its photo before any toolbar listener can reach it.
	 */
	private void initSelf() {
		mpView = (ModifyPhotoView) findViewById(R.id.modify_photo_view);
		mpView.setYfbdtts(yfbdtts);
		mpView.setOnClickListener(this);
		mpView.InitEnlarge();
		mpView.setPhoto(filePath, roomId, cid, bIsTemp, isMeasureClarificaiton);

		btn_upload = (Button) findViewById(R.id.upload_photo);
		btn_upload.setOnClickListener(this);

		btn_deldrawing = (Button) findViewById(R.id.del_drawing);
		btn_deldrawing.setOnClickListener(this);
		task_progressbar = (RelativeLayout) findViewById(R.id.task_progressbar);
		initNewUI();

		if (operType == 1) {
			btn_upload.setText(getString(R.string.ModifyPhotoActivity_3));
			operMode = BZ_MODE;
		} else if (operType == 2) {
			btn_upload.setText(getString(R.string.ModifyPhotoActivity_4));
			operMode = BZ_MODE;
		} else if (operType == 3) {
			// The unchecked cast relies on the caller putting a serializable List of File under
			// "paths". In operType 1 and 2 the view's file list is never set here, which delRes
			// depends on.
			btn_upload.setText(getString(R.string.ModifyPhotoActivity_5));
			operMode = 0;
			List<File> mFiles = (List<File>) getIntent().getSerializableExtra(
					"paths");
			mpView.setmFiles(mFiles);
		}

		mpView.setViewMode(operMode);

		tv = (TextView) findViewById(R.id.modify_room_name);
		tv.setText(roomName);
		// Registers this activity with the view so the view can call it back, for example through
		// show to refresh the title.
		mpView.setPNumber(this);

		TextView modify_btn_back = (TextView) findViewById(R.id.modify_btn_back);

		modify_btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving with bFreeBmp true happens before the path is re-read, because the saved
				// file path is what is returned in the "file" extra.
				if (mpView.isModified()) {
					saveAndUpload(true);
					filePath = mpView.getLatestFilePath();
				}

				// Once needRefresh is set, by a colour change or a deletion, the caller only gets
				// code 6 with no data. Otherwise it gets code 5 with the current file and room
				// details.
				if (needRefresh) {
					setResult(6);
				} else {
					Intent data = new Intent();
					data.putExtra("file", filePath);
					data.putExtra("roomId", roomId);
					data.putExtra("roomName", roomName);
					data.putExtra("roomType", roomType);
					setResult(5, data);
				}

				finish();
			}
		});
	}

	/**
	 * Handles every click in a chain of id checks. Whatever branch runs, the block at the end sets
	 * the title and help button visibility from the operMode that results.
	 */
	@Override
	public void onClick(View v) {
		// A tap on the picture shows the delete-drawing button only when the view is in mode 2
		// with a drawing selected. If nothing is selected (modeSelected 0), it hides the button
		// and resets the upload label for the operType.
		if (v.getId() == R.id.modify_photo_view) {
			if (mpView.getMode() == 2
					&& mpView.currentSelectedTuya.intValue() >= 0) {
				btn_deldrawing.setVisibility(View.VISIBLE);
			} else if (mpView.modeSelected == 0) {
				btn_deldrawing.setVisibility(View.GONE);
				if (operType == 1) {
					btn_upload.setText(getString(R.string.ModifyPhotoActivity_6));
				} else if (operType == 2) {
					btn_upload
							.setText(getString(R.string.ModifyPhotoActivity_7));
				} else if (operType == 3) {
					setModeBtn();
				}
			}
		} else if (v.getId() == R.id.upload_photo) {
			if (operType == 1 || operType == 2) {
				// While an annotation is selected, the first tap only commits its text through
				// modifyInputText and returns without saving or leaving. The label is reset only
				// when it is not already one of the two texts ModifyPhotoActivity_8 and
				// ModifyPhotoActivity_9.
				if (mpView.modeSelected > 0) {
					mpView.modifyInputText();
					if (!getString(R.string.ModifyPhotoActivity_8).equals(
							btn_upload.getText().toString())
							&& !getString(R.string.ModifyPhotoActivity_9)
									.equals(btn_upload.getText().toString())) {
						btn_deldrawing.setVisibility(View.GONE);
						if (operType == 1) {
							btn_upload
									.setText(getString(R.string.ModifyPhotoActivity_10));
						} else if (operType == 2) {
							btn_upload
									.setText(getString(R.string.ModifyPhotoActivity_11));
						} else if (operType == 3) {
							setModeBtn();
						}
					}
					return;
				}

				// When nothing is selected, a modified photo is saved with its bitmap freed, and
				// the activity finishes with RESULT_OK. The "result" extra tells the caller which
				// button flow it was: "one more" for operType 1, "select more" otherwise.
				if (mpView.isModified()) {
					saveAndUpload(true);
				}

				Intent intent = new Intent();
				intent.putExtra("result",
						operType == 1 ? "one more" : "select more");
				intent.putExtra("file", filePath);
				intent.putExtra("roomId", roomId);
				intent.putExtra("roomName", roomName);
				intent.putExtra("roomType", roomType);
				setResult(RESULT_OK, intent);
				finish();
			} else if (operType == 3) {
				// In operType 3 the button toggles between viewing and BZ_MODE. Leaving BZ_MODE or
				// TY_MODE reloads the bitmap with initBitmap, and entering BZ_MODE goes through
				// setModeBtn to open the bz toolbar.
				if (mpView.modeSelected > 0) {
					mpView.modifyInputText();
					return;
				}

				if (operMode == BZ_MODE || operMode == TY_MODE) {
					operMode = 0;
					btn_upload.setText(getString(R.string.ModifyPhotoActivity_12));
					mpView.setViewMode(operMode);

					mpView.initBitmap();
					mpView.invalidate();
				} else if (operMode == 0) {
					operMode = BZ_MODE;
					mpView.setViewMode(operMode);
					setModeBtn();
				}
			}
		} else if (v.getId() == R.id.modi_tab_bz
				|| v.getId() == R.id.modi_tab_ty
				|| v.getId() == R.id.modi_tab_tsq
				|| v.getId() == R.id.modi_tab_del) {
			// The four top tabs all go through switchContainer, which swaps the visible toolbar
			// and sets operMode.
			switchContainer(v.getId());
		} else if (v.getId() == R.id.bz_tab_edit) {
			mpView.modifyInputText();
		} else if (v.getId() == R.id.bz_tab_del) {
			// After deleting the drawing, the bz container is shown again and both the mode-select
			// and mode_bz bars are hidden.
			mpView.delDrawing();
			mode_bz.setVisibility(View.GONE);
			mode_select.setVisibility(View.GONE);
			container_tab_bz.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.bz_tab_back) {
			mode_bz.setVisibility(View.GONE);
			// mode_bz is always hidden, but the rest only runs with an annotation selected. It
			// clears that path's current flag, resets both selection indices to -1, saves without
			// freeing the bitmap, and returns to no mode.
			if (mpView.currentSelected.intValue() >= 0) {
				PathMaps pathMap = mpView.mPathMap.get(mpView.currentSelected);
				pathMap.m_bCurrent = false;
				mpView.modeSelected = 0;
				mpView.currentSelected = -1;
				container_tab_bz.setVisibility(View.GONE);
				mode_select.setVisibility(View.VISIBLE);
				if (mpView.isModified()) {
					mpView.savePhoto(false);
				}
				operMode = 0;
				mpView.setViewMode(operMode);
				mpView.invalidate();
			}
		} else if (v.getId() == R.id.bz_tab_cancel) {
			// Closes the bz toolbar. Unlike bz_tab_back, it leaves any selection as it is, but it
			// still saves a modified photo without freeing the bitmap.
			container_tab_bz.setVisibility(View.GONE);
			mode_select.setVisibility(View.VISIBLE);
			if (mpView.isModified()) {
				mpView.savePhoto(false);
			}
			operMode = 0;
			mpView.setViewMode(operMode);
		} else if (v.getId() == R.id.edit_tab_ty_color_red
				|| v.getId() == R.id.edit_tab_ty_color_green
				|| v.getId() == R.id.edit_tab_ty_color_blue
				|| v.getId() == R.id.edit_tab_ty_color_yellow
				|| v.getId() == R.id.edit_tab_ty_color_orange) {
			switchTyColor(v.getId());
		} else if (v.getId() == R.id.edit_tab_ty_dot_s
				|| v.getId() == R.id.edit_tab_ty_dot_m) {
			switchTyDot(v.getId());
		} else if (v.getId() == R.id.ty_tab_clear) {
			// The clear-all confirmation only opens while the view reports mode 2. tyClearListener
			// then does the actual clearing.
			if (mpView.getMode() == 2)
				showDelDialog(tyClearListener,
						getString(R.string.ModifyPhotoActivity_13),
						R.drawable.dialog_clear_ty);
		} else if (v.getId() == R.id.ty_tab_cancel) {
			container_tab_ty.setVisibility(View.GONE);
			mode_select.setVisibility(View.VISIBLE);
			// Clears the selected drawing's current flag before resetting the index to -1, because
			// the index is needed to find the entry in tuyaPaths.
			if (mpView.currentSelectedTuya.intValue() >= 0) {
				mpView.tuyaPaths.get(mpView.currentSelectedTuya).m_bCurrent = false;
				mpView.currentSelectedTuya = -1;
				mpView.invalidate();
			}
			operMode = 0;
			mpView.setViewMode(operMode);
		} else if (v.getId() == R.id.ty_tab_del) {
			// Deleting a drawing swaps the toolbar back to the clear button, since no drawing is
			// selected any more.
			if (mpView.getMode() == 2) {
				mpView.delTuya();
				tab_ty_del.setVisibility(View.GONE);
				tab_ty_clear.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == R.id.modify_help) {
			showHelp();
		} else if (v.getId() == R.id.tsq_cancel) {
			container_tab_tsq.setVisibility(View.GONE);
			mode_select.setVisibility(View.VISIBLE);
			// Saving comes before setBitPaint(null), so any write happens while the paint carrying
			// the seek-bar filter is still set. The reset afterwards removes the filter from the
			// display.
			if (mpView.isModified()) {
				mpView.savePhoto(false);
			}
			mpView.setBitPaint(null);
			operMode = 0;
			mpView.setViewMode(operMode);
			mpView.invalidate();
		} else if (v.getId() == R.id.edit_tab_ty_type_rect) {
			tab_ty_type_rect.setSelected(true);
			tab_ty_type_line.setSelected(false);
			tab_ty_dot_l.setSelected(false);
			// Rect, line and the large-dot icon act as one exclusive group that sets tuyamode to
			// 1, 0 or 2. The large dot is handled here and not in switchTyDot, which covers only
			// the small and medium strokes.
			mpView.tuyamode = 1;
		} else if (v.getId() == R.id.edit_tab_ty_type_line) {
			tab_ty_type_rect.setSelected(false);
			tab_ty_type_line.setSelected(true);
			tab_ty_dot_l.setSelected(false);
			mpView.tuyamode = 0;
		} else if (v.getId() == R.id.edit_tab_ty_dot_l) {
			tab_ty_type_rect.setSelected(false);
			tab_ty_type_line.setSelected(false);
			tab_ty_dot_l.setSelected(true);
			mpView.tuyamode = 2;
		}

		// With no mode, the title shows, and so does the help button unless this is the
		// measurement case. BZ_MODE shows help in place of the title. TY_MODE and TSQ_MODE hide
		// both.
		if (operMode == 0) {
			tv.setVisibility(View.VISIBLE);
			if (isMeasureClarificaiton == false)
				edit_help.setVisibility(View.VISIBLE);
		} else if (operMode == BZ_MODE) {
			tv.setVisibility(View.GONE);
			edit_help.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
			edit_help.setVisibility(View.GONE);
		}
	}

	/**
	 * Every time it opens, the help dialog records a stat event and reads two settings from
	 * YFConfig, both defaulting to true. Each switch writes its key back as soon as it is toggled,
	 * so changes persist even if the dialog is then closed.
	 */
	private void showHelp() {
		StatService.onEvent(this, "photohelp", cid, 1);
		mHelpDialog = new AlertDialog.Builder(this).create();
		View helpView = LayoutInflater.from(this).inflate(
				R.layout.dialog_bz_help, null);
		Button button = (Button) helpView.findViewById(R.id.edit_help_dialog_btn);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mHelpDialog.dismiss();
			}
		});

		final YFConfig config = YFConfig.instance();
		final SwitchButton btn_continue_label = (SwitchButton) helpView.findViewById(R.id.dialog_continue_label); 
		final boolean is_continue_label = config.getBoolean("CONTINUOUS_LABEL_MODE", true);
		btn_continue_label.setChecked( is_continue_label );
		btn_continue_label.setOnCheckedChangeListener( new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if( isChecked ){
					config.putBoolean( "CONTINUOUS_LABEL_MODE", true ); 
				}else{
					config.putBoolean( "CONTINUOUS_LABEL_MODE", false );
				}
			}
		});
		
		
		SwitchButton sb = (SwitchButton) helpView
				.findViewById(R.id.dialog_switch_warning);
		boolean warning = config
				.getBoolean("SHOW_HELPDLG_INDIM", true);
		sb.setChecked(warning);
		sb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					config.putBoolean("SHOW_HELPDLG_INDIM",
							true);
				} else {
					config.putBoolean("SHOW_HELPDLG_INDIM",
							false);
				}
			}
		});

		Window window = mHelpDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);

		lp.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		window.setWindowAnimations(R.style.dialog_edit_photo_gesture_help);
		mHelpDialog.show();
		// setContentView comes after show() because an AlertDialog installs its own layout when
		// first shown, which would replace content set before that.
		mHelpDialog.setContentView(helpView);
	}

	/**
	 * All five swatches are deselected first so exactly one stays highlighted. The chosen colour
	 * is written straight into the view's drawing paint. Orange has no Color constant, so it is
	 * built as opaque RGB 255, 165, 0.
	 */
	void switchTyColor(int id) {
		tab_ty_img_color_red.setSelected(false);
		tab_ty_img_color_blue.setSelected(false);
		tab_ty_img_color_yellow.setSelected(false);
		tab_ty_img_color_orange.setSelected(false);
		tab_ty_img_color_green.setSelected(false);

		if (id == tab_ty_img_color_red.getId()) {
			tab_ty_img_color_red.setSelected(true);
			mpView.getTuPaint().setColor(Color.RED);
		} else if (id == tab_ty_img_color_green.getId()) {
			tab_ty_img_color_green.setSelected(true);
			mpView.getTuPaint().setColor(Color.GREEN);
		} else if (id == tab_ty_img_color_blue.getId()) {
			tab_ty_img_color_blue.setSelected(true);
			mpView.getTuPaint().setColor(Color.BLUE);
		} else if (id == tab_ty_img_color_yellow.getId()) {
			tab_ty_img_color_yellow.setSelected(true);
			mpView.getTuPaint().setColor(Color.YELLOW);
		} else if (id == tab_ty_img_color_orange.getId()) {
			tab_ty_img_color_orange.setSelected(true);
			mpView.getTuPaint().setColor(Color.argb(255, 255, 165, 0));
		}
	}

	/**
	 * Only the small (2 px) and medium (6 px) strokes are set here. An id outside those two leaves
	 * both deselected and the width unchanged.
	 */
	void switchTyDot(int dotId) {
		tab_ty_dot_s.setSelected(false);
		tab_ty_dot_m.setSelected(false);

		if (dotId == R.id.edit_tab_ty_dot_s) {
			tab_ty_dot_s.setSelected(true);
			mpView.getTuPaint().setStrokeWidth(2);
		} else if (dotId == R.id.edit_tab_ty_dot_m) {
			tab_ty_dot_m.setSelected(true);
			mpView.getTuPaint().setStrokeWidth(6);
		}
	}

	/**
	 * Opens the toolbar for the chosen tab and sets operMode to match. Entering BZ_MODE clears any
	 * drawing selection, and entering TY_MODE clears any annotation selection, so the two modes
	 * never both hold a selection.
	 */
	void switchContainer(int viewId) {
		if (viewId == R.id.modi_tab_bz) {
			operMode = BZ_MODE;
			mpView.setViewMode(operMode);
			mode_select.setVisibility(View.GONE);
			container_tab_bz.setVisibility(View.VISIBLE);
			mpView.currentSelectedTuya = -1;
			edit_help.setVisibility(View.VISIBLE);
			StatService.onEvent(this, "mark", cid, 1);
		} else if (viewId == R.id.modi_tab_ty) {
			mode_select.setVisibility(View.GONE);
			container_tab_ty.setVisibility(View.VISIBLE);
			tab_ty_del.setVisibility(View.INVISIBLE);
			tab_ty_clear.setVisibility(View.VISIBLE);

			// Only yellow, red and blue are re-highlighted from the paint's current colour. Green
			// and orange keep whatever selection state they already had.
			if (mpView.getTuPaint().getColor() == Color.YELLOW) {
				tab_ty_img_color_yellow.setSelected(true);
			} else if (mpView.getTuPaint().getColor() == Color.RED) {
				tab_ty_img_color_red.setSelected(true);
			} else if (mpView.getTuPaint().getColor() == Color.BLUE) {
				tab_ty_img_color_blue.setSelected(true);
			}

			operMode = TY_MODE;
			mpView.setViewMode(operMode);

			mpView.currentSelected = -1;
			StatService.onEvent(this, "tuya", cid, 1);
		} else if (viewId == R.id.modi_tab_tsq) {
			operMode = TSQ_MODE;
			mpView.setViewMode(operMode);
			mode_select.setVisibility(View.GONE);
			container_tab_tsq.setVisibility(View.VISIBLE);
			StatService.onEvent(this, "bright", cid, 1);
		} else if (viewId == R.id.modi_tab_del) {
			// The delete tab first drops back to no mode, so the view is not in an edit mode while
			// the confirmation is open.
			operMode = 0;
			mpView.setViewMode(operMode);
			showDelDialog(dialogListener,
					getString(R.string.ModifyPhotoActivity_14),
					R.drawable.dialog_del_photo);
			StatService.onEvent(this, "delete", cid, 1);
		}
	}

	/**
	 * Builds a bottom-anchored, full-width confirm dialog with a given message and left icon. Both
	 * buttons get the same listener, which tells them apart by id. The dialog is kept in mDialog
	 * so the listeners, and later delRes or the HTTP callbacks, can dismiss it.
	 */
	private void showDelDialog(OnClickListener clickListener, String tipMsg,
							   int tipLeft) {
		mDialog = new AlertDialog.Builder(this).create();
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_del_confirm,
				null);
		Button close = (Button) v.findViewById(R.id.dialog_btn_close);
		Button ok = (Button) v.findViewById(R.id.dialog_btn_ok);
		TextView tip = (TextView) v.findViewById(R.id.dialog_txtx_tip);
		tip.setText(tipMsg);
		tip.setCompoundDrawablesWithIntrinsicBounds(tipLeft, 0, 0, 0);
		ok.setOnClickListener(clickListener);
		close.setOnClickListener(clickListener);

		Window window = mDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

		window.setWindowAnimations(R.style.dialog_edit_photo_del_confirm);

		mDialog.show();
		mDialog.setContentView(v);
	}

	/**
	 * Set by colour adjustments and by a deletion that keeps the activity open. Both exit paths
	 * then return result 6 so the caller reloads.
	 */
	boolean needRefresh = false;
	OnClickListener dialogListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dialog_btn_close) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} else if (v.getId() == R.id.dialog_btn_ok) {

				// A photo the controller reports as uploaded under this room must be removed on
				// the server first, through delRecNotifyWeb. Any other photo is deleted locally at
				// once.
				RoomController controller = new RoomController(cid, bIsTemp);
				if (controller.isUploadedByPhotoName(roomId,
						mpView.getLatestFilePath())) {
					delRecNotifyWeb();
				} else {
					delRes();
				}

			}
		}
	};
	OnClickListener tyClearListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dialog_btn_close) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} else if (v.getId() == R.id.dialog_btn_ok) {
				// Clearing runs only on confirm. The dialog is dismissed afterwards, and the close
				// button only dismisses.
				mpView.clearImage();
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		}
	};

	/**
	 * Deletes the current photo through RoomController and records its path. When the view's file
	 * list has exactly one entry, the activity finishes with result 6, a DEL flag and the deleted
	 * paths. Otherwise the view moves on with refreshAfterDel, including when the list is null as
	 * in operType 1 and 2.
	 */
	private void delRes() {
		RoomController controller = new RoomController(cid, bIsTemp);
		if (mpView != null) {
			controller.deletePhoto(mpView.getLatestFilePath());
			deletePhotos.add(mpView.getLatestFilePath());

			if (mpView.getmFiles() != null && mpView.getmFiles().size() == 1) {
				Intent intent = new Intent();
				intent.putExtra("DEL", true);
				intent.putStringArrayListExtra("deletePhotos", deletePhotos);
				setResult(6, intent);
				finish();
			} else {
				mpView.refreshAfterDel();
				needRefresh = true;
			}

			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}

	private void delRecNotifyWeb() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String path = mpView.getLatestFilePath();
		// Takes the text after the last '/', so "/a/b/c.jpg" gives "c.jpg". A path with no '/'
		// gives lastIndexOf -1, so the start is 0 and the whole path is used.
		String fileName = path.substring(path.lastIndexOf("/") + 1,
				path.length());
		String username = YFConfig.instance().getString("userName", "");
		String userToken = YFConfig.instance().get("userToken", "");
		// The query is built from a format string stored in YFConfig, filled in order with user
		// name, cid, roomId, file name and token, and then appended after "?" to the URL that is
		// also read from config.
		String param = String.format(YFConfig.instance().getString(
				Key.KEY_URL_DELETERESRC_PAR, ""), username, cid, roomId,
				fileName, userToken);
		params.put("s", param);
		String url = YFConfig.instance().get(Key.KEY_URL_DELETERESRC, "");
		url += "?" + param;

		client.get(url, new StringMessageHandler() {
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {
					// The reply is XML, converted to JSON, and only a retcode of "SUCCESS" under
					// mobileapi leads on to the local delete. Any other code shows a failure toast
					// and keeps the photo.
					if ("SUCCESS".equals(Utils.xml2JSON(response).getJSONObject(
							"mobileapi").getString("retcode"))) {
						delRes();
						Toast.makeText(
								ModifyPhotoActivity.this,
								getString(R.string.ModifyPhotoActivity_15),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								ModifyPhotoActivity.this,
								getString(R.string.ModifyPhotoActivity_16),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A reply that cannot be parsed is only printed, and the user gets no toast.
					e.printStackTrace();
				}
			};

			// The confirm dialog is closed once the request starts, and the progress overlay stays
			// until onFinish or onFailure hides it.
			public void onStart() {
				super.onStart();
				showProgress();
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			};

			public void onFinish() {
				super.onFinish();
				hideProgress();
			};

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				hideProgress();
				Toast.makeText(ModifyPhotoActivity.this,
						getString(R.string.ModifyPhotoActivity_17),
						Toast.LENGTH_SHORT).show();
			};
		});
	}

	/**
	 * The null check lets these be called even if the overlay was not found in the layout.
	 */
	private void showProgress() {
		if (task_progressbar != null) {
			task_progressbar.setVisibility(View.VISIBLE);
		}
	}

	private void hideProgress() {
		if (task_progressbar != null) {
			task_progressbar.setVisibility(View.GONE);
		}
	}

	/**
	 * The flag is passed straight to savePhoto. Exit paths pass true, while saves made when
	 * leaving a mode or saving instance state pass false.
	 */
	private void saveAndUpload(boolean bFreeBmp) {
		mpView.savePhoto(bFreeBmp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back in TSQ_MODE only closes the colour toolbar. Unlike the tsq_cancel button, it
			// neither saves nor clears the bit paint.
			if (operMode == TSQ_MODE) {
				tsqCallback();
				operMode = 0;
				return true;
			} else if (operMode == TY_MODE) {
				// In TY_MODE and BZ_MODE the key reuses the matching toolbar button through
				// performClick, so it runs the same onClick branch and the visibility update at
				// its end.
				tab_ty_cancel.performClick();
				return true;
			} else if (operMode == BZ_MODE) {
				// With an annotation selected, back leaves it through bz_tab_back. Otherwise back
				// closes the bz toolbar through bz_tab_cancel.
				if (mpView.currentSelected.intValue() >= 0) {
					tab_bz_btn_back.performClick();
				} else {
					tab_bz_cancel.performClick();
				}
				return true;
			} else {
				// With no mode active, the result is set the same way as the back arrow does. The
				// break then falls through to the default key handling, which carries out the
				// normal back behaviour with that result.
				if (mpView.isModified()) {
					saveAndUpload(true);
					filePath = mpView.getLatestFilePath();
				}

				if (needRefresh) {
					setResult(6);
				} else {
					Intent data = new Intent();
					data.putExtra("file", filePath);
					data.putExtra("roomId", roomId);
					data.putExtra("roomName", roomName);
					data.putExtra("roomType", roomType);
					setResult(5, data);
				}
				break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the position in the title, for example room name "Hall" with index 2 of 5 gives
	 * "Hall(2/5)".
	 */
	public void show(int index, int all) {
		StringBuffer sb = new StringBuffer();
		sb.append(roomName).append("(").append(index).append("/").append(all)
				.append(")");
		tv.setText(sb.toString());
	}

	/**
	 * A modeSelected of zero or below shows the mode-select bar. A positive value swaps in the
	 * mode_bz bar with its edit button visible.
	 */
	public void callback() {
		if (mpView.modeSelected <= 0) {
			mode_select.setVisibility(View.VISIBLE);
			mode_bz.setVisibility(View.GONE);
		} else {
			mode_bz.setVisibility(View.VISIBLE);
			mode_select.setVisibility(View.GONE);
			tab_bz_btn_edit.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * While a drawing is selected, delete replaces clear in the toolbar. With no drawing selected,
	 * clear comes back.
	 */
	public void tyCallback() {
		if (mpView.currentSelectedTuya.intValue() >= 0) {
			tab_ty_del.setVisibility(View.VISIBLE);
			tab_ty_clear.setVisibility(View.GONE);
		} else {
			tab_ty_del.setVisibility(View.GONE);
			tab_ty_clear.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the colour toolbar and returns both the activity and the view to no mode. It leaves
	 * the bit paint and the seek bars as they are.
	 */
	@Override
	public void tsqCallback() {
		container_tab_tsq.setVisibility(View.GONE);
		mode_select.setVisibility(View.VISIBLE);
		operMode = 0;
		mpView.setViewMode(operMode);
	}

	/**
	 * Moving the bar back to 87 fires seekbarChangeListener if it was elsewhere. That recomputes
	 * the filter with brightness 0 and marks the view modified.
	 */
	@Override
	public void resetTsq() {
		tab_tsq_seekbar_ld.setProgress(87);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			System.out.println("切换到横屏");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			System.out.println("切换到竖屏");
		}

		// After the prints that log the new orientation, the view's custom keyboard is shown again
		// with the new configuration.
		mpView.showCusKeyboard(true);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		System.out.println("ModifyActivity onRestoreInstanceState");
	}

	/**
	 * Only BZ_MODE opens a toolbar here. In any other mode nothing changes.
	 */
	void setModeBtn() {
		if (operMode == BZ_MODE) {
			switchContainer(R.id.modi_tab_bz);
		}
	}

	/**
	 * A modified photo is saved before the state is handed off. A click on the view first runs the
	 * view branch of onClick, then the selection is dropped and the picture redrawn, and the photo
	 * is saved without freeing its bitmap.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		System.out.println("ModifyActivity onSaveInstanceState");
		if (mpView.isModified()) {
			mpView.performClick();

			btn_deldrawing.setVisibility(View.GONE);
			if (operType == 1) {
				btn_upload.setText(getString(R.string.ModifyPhotoActivity_18));
			} else if (operType == 2) {
				btn_upload.setText(getString(R.string.ModifyPhotoActivity_19));
			} else if (operType == 3) {
				setModeBtn();
			}

			mpView.modeSelected = 0;
			// Unlike the other reset paths, which use -1, this sets currentSelected to 0.
			mpView.currentSelected = 0;
			mpView.invalidate();
			saveAndUpload(false);
		}
	}
}
