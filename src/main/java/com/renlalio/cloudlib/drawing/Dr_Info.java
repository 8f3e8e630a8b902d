/*
 * Lets the user attach a note to a drawing, either as typed text or as a photo, video or audio
 * clip, and hands the result back to the calling activity. onCreate reads the caller's extras. The
 * buttons start the camera, the video recorder or an audio picker, and onActivityResult turns each
 * reply into a file path. That path lives in the static fileName field, which every step reads and
 * writes, and retResult packs it into the result intent and finishes. When the caller passes
 * existing info, only the text is shown, for OK, Cancel or Back to return.
 */
package com.renlalio.cloudlib.drawing;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.renlalio.cloudlib.R;

import java.io.File;
import java.io.IOException;

public class Dr_Info extends Activity implements View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; their
	 * values also become the InfoType of a media result (1 photo, 2 video, 3 audio), while typed
	 * text uses 0.
	 */
	private static final int RESULT_CAPTURE_IMAGE = 1;
	private static final int REQUEST_CODE_TAKE_VIDEO = 2;
	private static final int RESULT_CAPTURE_RECORDER_SOUND = 3;
	EditText mInput = null;
	Button button1;
	Button button2;
	Button button3;
	Button buttonOk;
	Button buttonCancel;

	/**
	 * Copied from the "BeCalled" extra; when it is 1 the flag is echoed back in a successful
	 * result.
	 */
	int m_bCalled = 0;
	String m_sPath = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.Dr_Info_0));
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dr_info);

		// 被调用时传入：BeCalled、SavePath（保存路径）、Info（已有的信息）
		m_bCalled = this.getIntent().getIntExtra("BeCalled", 0);
		m_sPath = this.getIntent().getStringExtra("SavePath");
		String info = this.getIntent().getStringExtra("Info");

		// 拍照
		button1 = (Button) findViewById(R.id.button1);
		// 视频
		button2 = (Button) findViewById(R.id.button2);
		// 录音
		button3 = (Button) findViewById(R.id.button3);

		buttonOk = (Button) findViewById(R.id.btnOK);
		buttonCancel = (Button) findViewById(R.id.btnCancel);
		mInput = (EditText) findViewById(R.id.editText1);
		buttonOk.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
        
		
		// 已有信息时只显示信息，不允许拍照、录像、录音
		if (!DrawUtil.stringIsEmpty(info)) {

			// 只显示可以回复的信息
			button1.setVisibility(View.INVISIBLE);
			// Hiding alone would keep the buttons clickable in principle, so they are disabled
			// too; their click listeners are also never attached on this path.
			button1.setEnabled(false);

			button2.setVisibility(View.INVISIBLE);
			button2.setEnabled(false);
			button3.setVisibility(View.INVISIBLE);
			button3.setEnabled(false);
            
			mInput.setText(info);
			
		} else {
			button1.setOnClickListener(this);
			button2.setOnClickListener(this);
			button3.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == button1) {
			cameraMethod();
		} else if (v == button2) {
			videoMethod();
		} else if (v == button3) {
			soundRecorderMethod();
		} else if (v == buttonOk) {
			// OK and Back both return the typed text as the "file name" with InfoType 0; an empty
			// field turns into RESULT_CANCELED in retResult.
			fileName = mInput.getText().toString();
			retResult(0);
		} else if (v == buttonCancel) {

			fileName = null;
			retResult(0);
		}
	}

	/**
	 * An empty or null fileName yields RESULT_CANCELED with no extras, otherwise RESULT_OK
	 * carrying the type and path; the activity finishes either way.
	 */
	public void retResult(int nType) {
		Intent mIntent = new Intent();
		if (!DrawUtil.stringIsEmpty(fileName)) {
			mIntent.putExtra("InfoType", nType);
			mIntent.putExtra("InfoFile", new String(fileName));

			if (m_bCalled == 1)
				mIntent.putExtra("BeCalled", 1);

			setResult(RESULT_OK, mIntent);
		} else {
			setResult(RESULT_CANCELED, mIntent);
		}
		this.finish();

	}

	/**
	 * Static, so the value is shared by every instance of this activity and outlives a single one;
	 * each entry point overwrites it before retResult reads it.
	 */
	static String fileName = null;

	/**
	 * Sorting by _ID descending puts the most recently inserted image first, so the first row's
	 * DATA column (index 1 of the projection) is taken as the newest photo path; returns null when
	 * the query yields no rows.
	 */
	protected String getLatestImage() {
		String[] items = { Media._ID, Media.DATA };
		final Cursor cursor = this.managedQuery(
				Media.EXTERNAL_CONTENT_URI, items, null, null, Media._ID
						+ " desc");
		String sImage = null;
		if (cursor != null && cursor.getCount() > 0) // 只查询最后刚刚拍照生成的图片
		{
			cursor.moveToFirst();

			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				sImage = cursor.getString(1); // 获取图片的路径
			}
		}
		return sImage;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uriVideo;
		Cursor cursor;
		switch (requestCode) {
		case RESULT_CAPTURE_IMAGE:
			if (resultCode == RESULT_OK) {
				// fileName still holds the temp .jpg created in cameraMethod, which the camera was
				// asked to write into.
				File f = new File(fileName);

				if (f.length() == 0) { // 图片大小为0代表文件未保存

					// A zero-length temp file means the camera saved elsewhere, so the newest
					// gallery image is moved into the temp file's path instead; the empty
					// placeholder is deleted first so the rename target is free.
					String s1 = getLatestImage();
					f.delete();
					if (s1 != null) {
						new File(s1).renameTo(f);
					} else {
						// No gallery image was found, so the result becomes a cancellation in
						// retResult.
						fileName = null;
					}
				}
				retResult(1);
			} else
				fileName = null;
			break;
		case REQUEST_CODE_TAKE_VIDEO: // 录像
			if (resultCode == RESULT_OK) {
				// The recorder returns a content URI, and the DATA column of its row gives the
				// file system path of the clip.
				uriVideo = data.getData();
				cursor = this.getContentResolver()
						.query(uriVideo, null, null, null, null);

				// With no row the activity stays open and no result is set.
				if (cursor.moveToNext()) {
					fileName = cursor.getString(cursor
							.getColumnIndex(MediaStore.Video.Media.DATA));
					// Moves the clip into the save folder before reporting it, so the caller gets
					// a path under SavePath whenever the move succeeds.
					movePath(2);
					retResult(2);
				}
			} else
				fileName = null;
			break;
		case RESULT_CAPTURE_RECORDER_SOUND: // 录音
			if (resultCode == RESULT_OK) {
				uriVideo = data.getData();
				cursor = this.getContentResolver()
						.query(uriVideo, null, null, null, null);

				if (cursor.moveToNext()) {
					fileName = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.DATA));
					movePath(3);
					retResult(3);
				}
			} else
				fileName = null;
			break;
		}
	}

	/**
	 * Creates a uniquely named .3gp (type 2) or .amr (any other type) file in m_sPath and renames
	 * the clip onto it. If the rename fails, the new placeholder is removed and fileName goes back
	 * to the original path. If creating the placeholder throws, fileName is left unchanged.
	 */
	private void movePath(int nType) {
		String sOld = fileName;

		File pathDir = new File(m_sPath);
		if (!pathDir.exists())
			pathDir.mkdirs();

		// 形成文件
		File outfile;
		try {
			if (nType == 2)
				outfile = File.createTempFile("dr_info", ".3gp", pathDir);
			else
				outfile = File.createTempFile("dr_info", ".amr", pathDir);

			fileName = new String(outfile.getPath());

		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		File f1 = new File(sOld);
		File f2 = new File(fileName);

		if (!f1.renameTo(f2)) {
			f2.delete();
			fileName = sOld;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		boolean bRet;
		
		// Back acts like OK rather than Cancel, returning whatever text is typed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			fileName = mInput.getText().toString();
			retResult(0);
			bRet = true;
			
		}else
			bRet = super.onKeyDown(keyCode, event);
		
		return bRet;
	}

	/**
	 * createTempFile both reserves a unique name and creates an empty file, which is why
	 * onActivityResult can tell an unsaved photo by its zero length.
	 */
	private void cameraMethod() {
		// Activity中起动照相功能

		File pathDir = new File(m_sPath);
		if (!pathDir.exists())
			pathDir.mkdirs();

		// 形成文件
		File outfile;
		try {
			outfile = File.createTempFile("dr_info", ".jpg", pathDir);
			fileName = new String(outfile.getPath());

		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		Intent imageCaptureIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		Uri u = Uri.fromFile(outfile);
		imageCaptureIntent.putExtra(
				android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);
		// Asks the camera to write the full image into the reserved file instead of returning only
		// a thumbnail.
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
		startActivityForResult(imageCaptureIntent, RESULT_CAPTURE_IMAGE);
	}

	private void videoMethod() {
		// 调用系统录像视频
		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0); // 0---画质清晰度低
		startActivityForResult(intent, REQUEST_CODE_TAKE_VIDEO);
	}

	private void soundRecorderMethod() {
		// 调用系统录音
		Intent soundRecoder = new Intent(Intent.ACTION_GET_CONTENT);
		// Asks another app for an existing AMR audio item via GET_CONTENT; the reply is read
		// through the same DATA-column lookup as video.
		soundRecoder.setType("audio/amr");
		startActivityForResult(soundRecoder, RESULT_CAPTURE_RECORDER_SOUND);
	}
}
