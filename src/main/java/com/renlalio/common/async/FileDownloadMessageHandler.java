/*
 * Saves a successful response body to a file instead of converting it. handleSuccessMessage
 * streams the entity to the given file, or to a generated file on external storage. It sends a
 * progress message per buffer and finally a success message with the file's absolute path, which
 * handleMessage passes to onSuccess(String). Save errors become failure messages.
 */
package com.renlalio.common.async;

import android.os.Environment;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.apache.http.HttpEntity;

public class FileDownloadMessageHandler extends ProgressMessageHandler {
	public static final String TMP_FOLDER = "";
	/**
	 * Each read fills at most 10240 bytes, so each progress message covers up to that many bytes.
	 */
	public static final int BUFFER_SIZE = 10*1024;

	/**
	 * Once a file name is generated it is stored here, so later successes on the same handler
	 * write to that same file.
	 */
	private File mDstFilePath;
	
	String filename;

	public FileDownloadMessageHandler() {}
	
	public FileDownloadMessageHandler(String filename,File saveDstFile) {
		this.mDstFilePath = saveDstFile;
		this.filename = filename;
	}

	public void onSuccess(String content) {}

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == 4) {
			onSuccess((String)msg.obj);
		} else {
			super.handleMessage(msg);
		}
	}

	@Override
	protected void handleSuccessMessage(HttpEntity entity) {
		InputStream is = null;
		FileOutputStream out = null;
		try{
			try{
				is = entity.getContent();
				long total = entity.getContentLength();
				long progress = 0;
				int readLength = 0;
				byte[] bytes = new byte[BUFFER_SIZE];
				File dstFile = null;
				
				if(mDstFilePath == null){
					//未指定保存文件时，先检查SD卡状态，再保存到SD卡目录下
					String sdStatus = Environment.getExternalStorageState();
					if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
						sendFailureMessage(new Exception("SD卡状态不正常"),"SD卡状态不正常");
						return;
					}
	
					File tmpDir = new File(Environment.getExternalStorageDirectory(), TMP_FOLDER);
					if(!tmpDir.exists()){
						tmpDir.mkdirs();
					}
					
					Random r = new Random();
					// The random remainder lies between -99 and 99 and goes into the pattern as
					// literal text. hh is the 12-hour hour.
					DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_hh-mm-ss_" + r.nextInt() % 100);
					String tmpInfo = sdf.format(new Date());
					// Without a given name the file is named after the time.
					dstFile = new File(tmpDir, filename != null ? filename : tmpInfo);
					mDstFilePath = dstFile;
				}
				// Opening the stream truncates any existing file at that path.
				out = new FileOutputStream(mDstFilePath);
				// total comes from getContentLength and is passed to progress unchanged, even when
				// the length is unknown.
				while ((readLength = is.read(bytes)) > 0) {
					//检查是否被取消
					if(this.isCanced()){
						// A cancel ends the copy with neither a success nor a failure message. The
						// finally block still closes both streams, and the bytes written so far
						// stay in the file.
						return;
					}
					
					out.write(bytes, 0, readLength);
					progress += readLength;
					// Sent as PROGRESS_MESSAGE, so ProgressMessageHandler.handleMessage turns it
					// into an onProgress call.
					Message pbmessage = obtainMessage(PROGRESS_MESSAGE, new ProgressValue(progress,total));
					super.sendMessage(pbmessage);
				}
				out.flush();
				sendSuccessOKMessage(mDstFilePath.getAbsolutePath());
			}catch(Exception ex){
				ex.printStackTrace();
				//网络请求成功但保存到文件的过程中也有可能出现问题
				sendFailureMessage(ex, ex.getMessage());
			}
		}finally{
			// Errors while closing are ignored, so they never produce a second message.
			try{
				if(is!=null){
					is.close();
				}
				if(out!=null){
					out.flush();
					out.close();
				}
			}catch(Exception ex){}
		}
		
	}

}
