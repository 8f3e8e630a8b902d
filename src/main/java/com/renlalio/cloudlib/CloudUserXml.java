/*
 * Reads and writes the cloud XML data, keeping each server response as a file in a folder named
 * after the app package on external storage so it can be browsed offline. Requests go out through
 * a query.xml template loaded from assets, and only when the instance was created with the network
 * flag on. Reads in query always come from the local file. Login replies are parsed straight from
 * a string.
 */
package com.renlalio.cloudlib;

import android.content.Context;
import android.os.Environment;

import com.renlalio.common.DataContextBuilder;
import com.renlalio.common.IDataContext;
import com.renlalio.common.YfUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 云后台(支持离线浏览的)信息访问的实现类，使用XML文件格式保存
 */
public class CloudUserXml {
	private Context context_;
	private String path_;
	private boolean isValidNetwork_ = false;
	
    /**
     * Tries the cached file in the cache folder first and falls back to the named asset, returning
     * null when neither opens. The stream is returned open and is not closed here.
     */
    private InputStream openFile(String fileName, String assetName) {
    	InputStream res = null;
    	if (!YfUtil.stringIsEmpty(fileName))
        	try {
        		@SuppressWarnings("resource")
				FileInputStream fis = new FileInputStream(
        				YfUtil.appendFileName(path_, fileName));
        		res = fis;
			} catch (Exception e) {
				;
			}
    	
    	if ((res==null)&&!YfUtil.stringIsEmpty(assetName)) {
			try {
				@SuppressWarnings("resource")
				InputStream ais = context_.getAssets().open(assetName);
				res = ais;
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}

    	return res;
    }

    /**
     * Returns null for an empty name or when the file cannot be created, for example when the
     * folder is missing.
     */
    private OutputStream saveFile(String localFile) {
    	OutputStream res = null;
    	if (!YfUtil.stringIsEmpty(localFile))
	    	try {
	    		@SuppressWarnings("resource")
				FileOutputStream fout = new FileOutputStream(
	    				YfUtil.appendFileName(path_, localFile));
	    		res = fout;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
    	return res;
    }
    
    public CloudUserXml(Context context, boolean isValidNetwork){
		context_ = context;
		isValidNetwork_ = isValidNetwork;
		path_ = Environment.getExternalStorageDirectory().getPath();
		path_ += "/" + context.getPackageName();
    }

    /**
     * Creates the cache folder if needed and reports true in every case.
     */
    public boolean prepare() {
        boolean res = false;
        File fdir = new File(path_);
        int cnt = 0;
        fdir.mkdirs();
        ++cnt;
        res = cnt>0;
    	return res;
    }
    
    static public CloudUserXml create(Context context, boolean isWifiConnected){
    	return new CloudUserXml(context, isWifiConnected);
    }
    
    /**
     * Returns the server reply's value. It returns "[error]" when the network flag is off, the
     * template cannot be loaded, the reply is null or any exception occurs.
     */
    public String postX(String url) {
    	String s = "[error]";
    	if( !isValidNetwork_ )
    		return s;
    	try {
    		IDataContext dcQuery = DataContextBuilder.newXmlDomDC(openFile(null, "query.xml"));
    		if (dcQuery==null)
    			return s;
    		IDataContext dcRes = dcQuery.queryServer(url, false, false, true);
    		if (dcRes!=null){
    			return dcRes.getValue(null);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
    }

    /**
     * A successful fetch overwrites localFile, and the method then reads localFile regardless. A
     * failed or skipped fetch therefore returns the earlier cached copy; for example, an offline
     * query(url, "categories.xml") yields the last saved categories.
     */
    public IDataContext query(String remote, String localFile) {
    	if (isValidNetwork_ && !YfUtil.stringIsEmpty(remote))
	    	try {
	    		IDataContext dcRes = DataContextBuilder.newXmlDomDC(openFile(null, "query.xml")).
	    				queryServer(remote, false, true, true);
	    		if (dcRes!=null) {
	    			DataContextBuilder.saveXmlDomDC(dcRes, saveFile(localFile));
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	
    	IDataContext dc = DataContextBuilder.newXmlDomDC(openFile(localFile, null));
    	if (dc==null)
    		dc = null;
    	return dc; 
   }

    
	public void addNotification(String title, String description,
			String noti_type, String order_code) {
		//通知信息不做保存
	}

	/**
	 * Encodes the text as UTF-8 bytes and parses them as an XML DOM; dc stays null if that
	 * encoding is unavailable.
	 */
	public IDataContext parseLoginHtml(String html) {
		InputStream xis;
		IDataContext dc = null;
		try {
			xis = new ByteArrayInputStream(html.getBytes("UTF-8"));
			dc = DataContextBuilder.newXmlDomDC(xis);
		} catch (UnsupportedEncodingException e) {
		}
		return dc;
	}

 
}
