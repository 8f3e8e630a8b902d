package com.renlalio.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.security.MessageDigest;
import java.util.UUID;

/** 一些功能函数的函数库
 * 
 *
 */
public class FunctionLibrary {

	public FunctionLibrary() {
		
	}
	
	/** 返回照片旋转的角度
	 * @param originalAngel 原始坐标点旋转的角度,从X轴正方向逆时针为正角
	 */
	public static int getRotateForPicture(double originalAngel){
		// Example: 30 gives 90, 60 gives 0, 200 gives -90, 350 gives 90. Angles below 0 or above
		// 360 fall through to 0.
		int rotate = 0;
		if(originalAngel<=90){
			if(originalAngel<45) rotate = 90;
			else rotate = 0;
		}else if(originalAngel>90&&originalAngel<=180){
			if (180-originalAngel<45) rotate = -90;
			else rotate = 0;
		}else if(originalAngel>180&&originalAngel<=270){
			if (originalAngel-180<45) rotate = -90;
			else rotate = 180;
		}else if(originalAngel>270&&originalAngel<=360){
			if (360-originalAngel<45) rotate = 90;
			else rotate = 180;
		}
		return rotate;
	}
	
	
	
	
	/** 判断屏幕是否是竖屏方向，否则是横屏方向
	 * @param context Android程序上下文对象
	 * @return 如果是竖屏方向返回true,否则返回false
	 */
	public static boolean isScreenOriatationPortrait(Context context){
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	
	
	/** 根据手机的分辨率从 sp 的单位转成为 px(像素), 将sp转化为px，保证文字的大小在各种手机上相同
	 * @param context Android程序上下文对象
	 * @param spValue 参数
	 * @return 返回 sp 对应的像素值
	 */
	public static int sp2px(Context context, float spValue) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before truncating rounds to the nearest pixel for non-negative values. For
		// example, 14sp at scale 2.0 gives 28.5, which becomes 28.
		return (int) (spValue * scale + 0.5f);
	}
	
	
	
	/** 根据手机的分辨率从 dip(设备独立像素) 的单位转成为 px(像素), 将dip转化为px，保证控件的大小在各种手机上相同
	 * @param context Android程序上下文对象
	 * @param dpValue 参数
	 * @return 返回 dp 对应的像素值
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	
	
	/** 生成一个UUID:无"-"
	 * @return 返回字符串
	 */
	public static String getUUID(){
		// Gives 32 hexadecimal characters, the 36-character UUID string with its 4 hyphens
		// removed.
		return UUID.randomUUID().toString().replaceAll("-", "");				//返回一个无"-"的UUID
	}
	
	
	

	/**生成一个32位的md5码(大写字母)
	 * @param str 需要计算摘要的字符串
	 * @return 如果传入的字符串不为空则返回md5的大写字符串，否则返回null
	 */
	public static String getMD5(String str) {
		if(str==null)
			return str;
        // If the digest throws, an empty string is returned instead of null.
        StringBuffer buf = new StringBuffer("");  
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");  
            // getBytes() uses the platform default charset, so non-ASCII input can hash
            // differently across devices.
            md.update(str.getBytes());  
            byte b[] = md.digest();   
            for (byte a : b) {
                // "%02X" keeps leading zeros, so each of the 16 bytes gives exactly 2 uppercase
                // hex characters, 32 in all.
                buf.append(String.format("%02X", a));
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }
        return buf.toString();  
	}
	

	/**
	 * 默认使用GBK编码获取传入参数的byte数组格式
	 * @param textStr 需要转换的字符串
	 * @return 将传入的字符串构造的字节数组返回
	 */
	public static byte[] getText(String textStr){
		// Null becomes an empty array, never null.
		textStr = textStr==null?"":textStr;
		byte[] send = null;
		try {
			send = textStr.getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			// Falls back to the platform default charset if GBK is unavailable.
			send = textStr.getBytes();
		}
		return send;
	}
	
	
	

	/** 将两字节数组合成一个字节数组
	 * @param bytes1 字节数组1
	 * @param bytes2 字节数组2
	 * @return 返回合并好的字节数组
	 */
	public static byte[] mergerBytes(byte[] bytes1,byte[] bytes2){
		// Both arrays must be non-null. bytes1 comes first, then bytes2.
		byte[] bytes3 = new byte[bytes1.length+bytes2.length];
		System.arraycopy(bytes1, 0, bytes3, 0, bytes1.length);
		System.arraycopy(bytes2, 0, bytes3, bytes1.length, bytes2.length);				//bytes1跟bytes2合并成同一个字节数组
		return bytes3;
	}
	
	
	
	/** 字节数组转字符串
	 * @param byteArrays 字节数组
	 * @param charSet 字符集
	 * @return 返回转换后的字符串
	 */
	public static String bytes2String(byte[] byteArrays,String charSet){
		String message = null;
		try {
			message = new String(byteArrays,charSet);				//根据存储的字节数组按指定字符集构造字符串对象
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Returns null if the charset name is unsupported.
		return message;
	}

	
	
	/**返回连接服务器成功的socket
	 * @param url 服务器网址url对象
	 * @return 返回socket对象
	 * @throws IOException
	 */
	public static Socket getSocket(URL url) throws IOException{
		// Port 80 is used when the URL has none. A null url still throws at getHost below.
		int port=80;
		if(url!=null){
			if(url.getPort()==-1){
				port=80;		//未指定端口号，返回80
			}else{
				port=url.getPort();
			}
		}
		//建立和服务器的连接
		Socket socket = new Socket();
		SocketAddress remoteAddr = new InetSocketAddress(InetAddress.getByName(url.getHost()), port);
		// Connection times out after 16 seconds, and each read after 60 seconds.
		socket.connect(remoteAddr,16000);
		socket.setSoTimeout(60000);
		return socket;
	}
	
	
	
	
	
	/** 判断sd卡是否可用
	 * @return 如果可用返回true，否则返回false
	 */
	public static boolean isSdcardUseful(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/** 返回sd卡根目录路径
	 * @return 返回sd卡路径字符串
	 */
	public static String getSdcardPath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	
	
	
	/** 删除filedir目录中指定名字的文件
	 * @param mAppContext Android程序上下文
	 * @param filename 需要被删除的文件名字，如“refresh.txt”
	 * @return 删除成功返回true
	 */
	public static boolean deleteFromFiledir(Context mAppContext,String filename){
		String photopath = mAppContext.getFilesDir().getAbsolutePath() + File.separator + filename;
		return FileOperateUtil.deleteDirOrFile(photopath);
	}
	
	
	/**判断文件是否以数组中的某个字符串结尾
	 * @param fileName 需要判断的文件名字
	 * @param suffixArr 文件结尾字符的集合
	 * @return 如果与数组中的字符串匹配返回true，否则返回false
	 */
	public static boolean isFileEndWithInArray(String fileName,String suffixArr[]){
		boolean flag = false;
		if(fileName==null||suffixArr==null) return flag;
		for (String string : suffixArr) {
			if(fileName.endsWith(string)) return true;
		}
		return flag;
	}
	
	
	/**
	 * 返回对应字符集编码的字节数组
	 * @param textStr 需要转换的字符串
	 * @param charset 指定的字符集
	 * @return 将传入的字符串构造的字节数组返回
	 */
	public static byte[] getBytesWithCharset(String textStr,String charset){
		byte[] send = null;
		try {
			send = textStr.getBytes(charset);
		} catch (UnsupportedEncodingException e1) {
			send = textStr.getBytes();
		}
		return send;
	}
	
	
	
	/**时间转换，"xxx小时xxx分钟xxx秒xxxx毫秒"
	 * @param millisecond  毫秒级时间
	 * @return 时间具体到小时，分钟，秒，毫秒
	 */
	public static String formatMillisecond(long millisecond){
		String formateTime = null;
		//毫秒
		if(millisecond<1000){
			formateTime = millisecond+"毫秒";
		}else{
			long data = millisecond;
			//毫秒
			long millisecondTime = data%1000;
			//秒
			data=data/1000;
			// Example: 3723004 ms gives 4 ms, 3 s, 2 min and 1 h, written "1小时2分钟3秒4毫秒". Zero
			// parts are left out.
			long secondTime=data%60;
			//分钟
			long minutTime=(data-secondTime)/60%60;
			//小时
			long hour=(data-60*minutTime-secondTime)/3600;
			formateTime = (hour==0?"":(""+hour)+"小时")+
							(minutTime==0?"":(""+minutTime)+"分钟")+
							(secondTime==0?"":(""+secondTime)+"秒")+
							(millisecondTime==0?"":(""+millisecondTime)+"毫秒");
		}
		return formateTime;
	}
	
	
	/** 判断单个字符是否汉字
	 * @param c 字符
	 * @return 是中文字符，返回true，否则返回false
	 */
	public static boolean isChinese(char c) {
	    Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
	    // CJK and general punctuation blocks and the fullwidth-forms block also count, so "，" and
	    // "Ａ" return true. Extension B lies outside the BMP, so a single char never matches it.
	    if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
	            || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
	            || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
	            || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
	        return true;
	    }
	    return false;
	}

	
	public static void main(String[] args) {
	}
}
