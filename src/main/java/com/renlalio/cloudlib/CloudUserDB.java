/*
 * Copies the bundled cloud_v1.db asset into a folder named after the app package on external
 * storage, so the database exists there as an ordinary file. The constructor only computes the
 * paths; prepare() creates the folder and does the copy, and it reports false only when the asset
 * copy throws.
 */
package com.renlalio.cloudlib;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 将assets中的数据库文件复制到外部存储
 */
public class CloudUserDB {
	private Context context_;
	private String dbPath_;
	private String dbName_ = "cloud_v1.db";
	private String dbFile_;
	
	public CloudUserDB(Context context){
		context_ = context;
		
		dbPath_ = Environment.getExternalStorageDirectory().getPath();
		dbPath_ +="/"+context.getPackageName();
		dbFile_ = dbPath_+"/"+dbName_;
	}

	/**
	 * Streams in 1024-byte chunks until read returns -1, writing only the bytes actually read;
	 * neither stream is closed here.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
          out.write(buffer, 0, read);
        }
    }
	
    private int doInit(Context context) {
        File dbdir = new File(dbPath_);
        dbdir.mkdirs();
        
        // An existing file larger than 1024 bytes is kept; a missing file, a directory, or a file
        // of 1024 bytes or fewer is replaced from assets.
        boolean rplDB = true;
        try {
			File f = new File(dbFile_);
			if (f.isFile()){
				if (f.length()>1024) {
					rplDB = false;
				}
			}
		} catch (Exception e) {
		}
        if (rplDB) {
	        AssetManager assetManager = context.getAssets();
	        try {
	          InputStream in = assetManager.open(dbName_);
	          File outFile = new File(dbPath_, dbName_);
	          OutputStream out = new FileOutputStream(outFile);
	          copyFile(in, out);
	          in.close();
	          out.flush();
	          out.close();
	        } catch(IOException e) {
	          Log.e("tag", "Failed to copy asset file: " + dbName_, e);
	          // Returning 0 makes prepare() report false.
	          return 0;
	        }
        }
    	
        return 1;
    }
    
    public boolean prepare() {
    	int cnt = doInit(context_);
    	return cnt!=0;
    }
    
    static public CloudUserDB create(Context context){
    	return new CloudUserDB(context);
    }
}
