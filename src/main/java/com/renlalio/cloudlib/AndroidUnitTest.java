/*
 * Instrumented test cases that print environment values to standard output: the external storage
 * root, a date-based name prefix, the app's internal files directory and the version FileUtil
 * reports for one id; none of them asserts anything.
 */
package com.renlalio.cloudlib;

import android.test.AndroidTestCase;

import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.HomeImageConfig;
import com.renlalio.cloudlib.utils.Util;

public class AndroidUnitTest extends AndroidTestCase {
	
	 public void testSDPath(){
		 String sd = HomeImageConfig.getSDRoot();
		 System.out.println("sd root:" + sd);
		 
		 String namePrefix = Util.getCurrentDate();
		 
		 System.out.println("image name prefix : " + namePrefix);
		 
		 
	 }

	 public void testInnerPAth(){
		 String fileDir = getContext().getFilesDir().getAbsolutePath();
		 System.out.println(fileDir);
	 }
	 
	 public void testWrite() {
		 
		 
		 
	 }
	 
	 
	 public void testRead(){
		 
		 int ver = FileUtil.getAsyncVersion(718233);
		 
		 System.out.println("718233传的版本是：" + ver);
		 
	 }
	 
}
