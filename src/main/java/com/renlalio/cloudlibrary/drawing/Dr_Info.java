/*
 * Activity that lets the user either type a text note or attach a camera photo, a recorded video
 * or a picked AMR audio file, then hands the outcome back to its caller. onCreate reads the
 * caller's extras and decides whether the media buttons are usable; those buttons start other
 * activities whose replies arrive in onActivityResult. That method resolves the reply to a file
 * path in the static capturedFilePath, moving video and audio into saveDirectory. Every route ends
 * in finishWithResult, which returns InfoType 0 for text, 1 for image, 2 for video or 3 for audio,
 * plus InfoFile.
 */
package com.renlalio.cloudlibrary.drawing;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.res.R;

import java.io.File;
import java.io.IOException;

public class Dr_Info extends Activity implements View.OnClickListener {
	private static final int REQUEST_IMAGE_CAPTURE = 1;
	private static final int REQUEST_VIDEO_CAPTURE = 2;
	private static final int REQUEST_AUDIO_PICK = 3;

	Button imageButton;
	Button videoButton;
	Button audioButton;
	Button okButton;
	Button cancelButton;
	EditText infoEditText=null;
	/**
	 * Holds either the typed text or a media file path, depending on how the screen is left.
	 * captureImage sets it before the camera starts, so onActivityResult can find the target file.
	 * Being static, it is shared by all instances of the class.
	 */
	static String capturedFilePath;
	int beCalled=0;
	String saveDirectory=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(getString(R.string.Dr_Info_0));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dr_info);
		
		Intent intent = getIntent();
		// BeCalled is only echoed back to the caller, and only when it equals 1; SavePath is where
		// the image capture and moveToTempFile create their files.
		beCalled=intent.getIntExtra("BeCalled", 0);
		saveDirectory=intent.getStringExtra("SavePath");

		String info=intent.getStringExtra("Info");

		imageButton = (Button) findViewById(R.id.button1);
		videoButton = (Button) findViewById(R.id.button2);
		audioButton = (Button) findViewById(R.id.button3);
		okButton = (Button) findViewById(R.id.btnOK);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		infoEditText = (EditText)findViewById(R.id.editText1);
		
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// With existing Info text, the media buttons are hidden, disabled and never get listeners,
		// so only the text can be edited.
		if(!DrawUtil.stringIsEmpty(info)){
			imageButton.setVisibility(View.INVISIBLE);
			imageButton.setEnabled(false);
			videoButton.setVisibility(View.INVISIBLE);
			videoButton.setEnabled(false);
			audioButton.setVisibility(View.INVISIBLE);
			audioButton.setEnabled(false);
			
			infoEditText.setText(info);
		}
		else{
			imageButton.setOnClickListener(this);
			videoButton.setOnClickListener(this);
			audioButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == imageButton) {
			captureImage();
		} else if (v == videoButton) {
			captureVideo();
		}
		else if (v == audioButton) {
			pickAudio();
		}
		else if (v == okButton) {
			capturedFilePath=infoEditText.getText().toString();
			finishWithResult(0);
		}
		else if(v==cancelButton){
			capturedFilePath=null;
			finishWithResult(0);
		}
	}
	public void finishWithResult(int mtype){
		Intent intent = new Intent();
		// A null or empty value gives RESULT_CANCELED with no extras. For example, pressing OK
		// with a blank text box behaves like Cancel.
		if(!DrawUtil.stringIsEmpty(capturedFilePath)){
			intent.putExtra("InfoType",mtype);
			intent.putExtra("InfoFile",new String(capturedFilePath));
			if(beCalled==1)
				intent.putExtra("BeCalled", 1);
			setResult(RESULT_OK, intent);
		}else{
			setResult(RESULT_CANCELED, intent);
		}
		
		finish();
	}
	protected String getLastImagePath() {
		
		// Sorting by _ID descending puts the newest image first, and index 1 in getString below is
		// DATA because of this projection order.
		final String[] projection = { MediaStore.Images.Media._ID ,MediaStore.Images.Media.DATA};
		String sortOrder = MediaStore.Images.Media._ID + " desc";
		String path = null;
		Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection, 
						null, 
						null,
						sortOrder);
	 
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				path=cursor.getString(1);
			}
		}
	 
		return path;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		int mtype=0;
		switch (requestCode) {
		case REQUEST_IMAGE_CAPTURE:
			if (resultCode == RESULT_OK) {
				// captureImage created this file empty, so a length of zero means the camera wrote
				// its picture somewhere else.
				File f0=new File(capturedFilePath);
				if(f0.length()==0){
					// the camera ignored the output file; take the newest image instead
					String lastpath=getLastImagePath();
					if(lastpath!=null){
						File f1=new File(lastpath);
						// The empty target is deleted first so the newest image can be renamed
						// onto its path.
						f0.delete();
						f1.renameTo(f0);
					}else{
						f0.delete();
						// mtype still becomes 1 below, but finishWithResult sees the null path and
						// returns RESULT_CANCELED.
						capturedFilePath=null;
					}
					
				}
				mtype=1;
			} else {
				// Breaking before finishWithResult keeps this screen open when the camera is
				// cancelled.
				capturedFilePath = null;
				break;
			}
			finishWithResult(mtype);
			break;
		case REQUEST_VIDEO_CAPTURE:
			if (resultCode == RESULT_OK) {
				// The returned content URI is queried for its DATA column to get a file path. If
				// the cursor has no row, nothing is set and the screen stays open.
				Uri dataUri = intent.getData();
				Cursor cursor = getContentResolver().query(dataUri, null, null,
						null, null);
				if (cursor.moveToNext()) {
					capturedFilePath = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
					moveToTempFile(2);
					mtype=2;
					finishWithResult(mtype);
				}
			} else {
				capturedFilePath = null;
			}
			break;
		case REQUEST_AUDIO_PICK:
			if (resultCode == RESULT_OK) {
				Uri dataUri = intent.getData();

				Cursor cursor = getContentResolver().query(dataUri, null, null,
						null, null);
				if (cursor.moveToNext()) {
					capturedFilePath = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Audio.Media.DATA));
					moveToTempFile(3);
					mtype=3;
					finishWithResult(mtype);
				}
			} else {
				capturedFilePath = null;
			}
			break;
			
		}
	}
	
	/**
	 * Moves the picked file into saveDirectory under a fresh dr_info temp name (.3gp for type 2,
	 * otherwise .amr) and points capturedFilePath at the new name. If the temp file cannot be
	 * created or the move fails, capturedFilePath keeps the original path.
	 */
	private void moveToTempFile(int mtype){
		String str1=capturedFilePath;
		String str3=null;
		File save_folder=new File(saveDirectory);
		if(!save_folder.exists()){
			save_folder.mkdirs();
		}
		try {
			File f;
			if(mtype==2)
				f = File.createTempFile("dr_info", ".3gp", save_folder);
			else
				f= File.createTempFile("dr_info", ".amr", save_folder);		
			str3=new String(f.getPath());
			capturedFilePath=str3;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		File f=new File(str1);
		File f0=new File(str3);	
		// renameTo fails, for example, when the source and target are on different filesystems;
		// the file is then left where it was.
		if(!f.renameTo(f0)){
			f0.delete();
			capturedFilePath=str1;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back acts like OK and returns the typed text; if the text is empty the caller still
			// gets RESULT_CANCELED.
			capturedFilePath=infoEditText.getText().toString();
			finishWithResult(0);
			return true;
		}
	
		return super.onKeyDown(keyCode, event);
	}
	private void captureImage() {
		
		File save_folder=new File(saveDirectory);
		if(!save_folder.exists()){
			save_folder.mkdirs();
		}
		try {
			// createTempFile makes an empty file with a unique name, which the camera is asked to
			// fill through EXTRA_OUTPUT. On IOException the camera is never started.
			File f = File.createTempFile("dr_info", ".jpg", save_folder);
			capturedFilePath = new String(f.getPath());	
			final Uri fUri = Uri.fromFile(f);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			 intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			 intent.putExtra(MediaStore.EXTRA_OUTPUT, fUri);
			startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);

		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

	}

	private void captureVideo() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Quality 0 asks the camera for low-quality video.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
	}

	private void pickAudio() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// Limits the picker to audio/amr, matching the .amr name moveToTempFile gives audio files.
		intent.setType("audio/amr");
		startActivityForResult(intent, REQUEST_AUDIO_PICK);
	}

}
