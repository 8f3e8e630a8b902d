/*
 * Resolves, opens and saves files under a root folder on external storage, falling back to bundled
 * assets when a read fails. Construction runs init and then makeRoot, which sets rootPath_ and
 * then creates or refreshes a .root XML log through openFile and saveFile. Those methods resolve
 * folders with findPath relative to rootPath_, so the root must be set before any log work.
 * getNamedData caches one parsed NamedData per catalog, and the int overloads turn a string
 * resource into the path name.
 */
package com.renlalio.cloudlib.drawing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.renlalio.cloudlib.R;
import com.renlalio.common.DataContextBuilder;
import com.renlalio.common.IDataContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;

/**
 * IApp backed by the app context, with paths resolved under rootPath_, which makeRoot sets.
 */
public class AppData implements IApp {

	private Context rootContext_ = null;
	private String rootPath_ = null;
	private String helpUrl_ = "http://app.example/help";
	private String rootUrl_ = "http://app.example/phone";
	private HashMap<String, NamedData> namedData_ = new HashMap<String, NamedData>();
	/**
	 * Only checkDebug assigns this, from the mode value in .debug; otherwise it stays 0.
	 */
	private int debugMode_ = 0;
	private String updateJobID_ = null;
	private Date lastUpdateTime_ = null;

	public AppData(Context rootContext) throws Exception {
		if (!init(rootContext)) {
			throw new Exception("cannot initialize AppData");
		}
	}

	/**
	 * Always succeeds, so the constructor's exception is never thrown. The root is the package's
	 * folder on the external storage, as for CloudUserDB.
	 */
	private boolean init(Context rootContext) {
		rootContext_ = rootContext;
		makeRoot("/" + rootContext.getPackageName());
		return true;
	}

	public Context getRootContext() {
		return rootContext_;
	}

	public String getString(int resID) {
		return rootContext_.getResources().getString(resID);
	}

	public String getServerUrl(int tag) {
		return null;
	}

	public String getDownloadServer() {
		return null;
	}

	/**
	 * Empty or "." returns the root with no directory check. Another name that does not start with
	 * rootPath_ is joined to the root, e.g. "app" under /sdcard/pkg becomes /sdcard/pkg/app, while
	 * a name that already starts with the root is used as is. A missing folder is created when
	 * auotMake is set, otherwise FileNotFoundException is thrown.
	 */
	public String findPath(String pathName, boolean auotMake) throws Exception {
		DrawUtil.useExternalStorage();
		String res = null;
		if (DrawUtil.stringIsEmpty(pathName) || pathName.equalsIgnoreCase("."))
			res = rootPath_;
		else {
			res = pathName;
			if (pathName.indexOf(rootPath_) != 0) {
				res = DrawUtil.appendFileName(rootPath_, pathName);
			}
			if (!(new File(res)).isDirectory()) {
				if (auotMake) {
					if (!(new File(res)).mkdirs()) {
						String err = "AppData.findPath : cannot create path = ";
						err += res;
						throw new FileNotFoundException(err);
					}
				} else {
					String err = "AppData.findPath : unexisted path = ";
					err += res;
					throw new FileNotFoundException(err);
				}
			}
		}
		return res;
	}

	/**
	 * The folder must already exist, but the file itself is not checked.
	 */
	public String findFile(String pathName, String fileName) throws Exception {
		DrawUtil.useExternalStorage();
		if (DrawUtil.stringIsEmpty(fileName)) {
			String err = "AppData.findFile : fileName cannot be empty";
			throw new Exception(err);
		}
		String res = findPath(pathName, false);
		res = DrawUtil.appendFileName(res, fileName);
		return res;
	}

	/**
	 * Tries the file first: with a null pathName, fileName is used as is; otherwise the folder is
	 * resolved and created if needed. Any failure there is swallowed, and an empty fileName skips
	 * straight to the asset. If no asset name is given either, the generic exception is thrown; a
	 * missing asset surfaces as the IOException from AssetManager.open.
	 */
	public InputStream openFile(String pathName, String fileName,
			String assetName) throws Exception {
		DrawUtil.useExternalStorage();
		InputStream res = null;
		boolean stringIsEmpty = DrawUtil.stringIsEmpty(fileName);
		try {
			if (!stringIsEmpty) {
				if (pathName != null) {
					pathName = findPath(pathName, true);
					res = new FileInputStream(DrawUtil.appendFileName(pathName,
							fileName));
				} else
					res = new FileInputStream(fileName);
			}
		} catch (Exception err) {
		}

		if (res == null) {
			if (!DrawUtil.stringIsEmpty(assetName)) {
				res = rootContext_.getAssets().open(assetName);
			}
			if (res == null) {
				throw new Exception("AppData.openFile failed");
			}
		}
		return res;
	}

	/**
	 * The folder is not created here, and an existing file is truncated; the caller must close the
	 * returned stream.
	 */
	public OutputStream saveFile(String pathName, String fileName)
			throws Exception {
		DrawUtil.useExternalStorage();
		if (DrawUtil.stringIsEmpty(fileName)) {
			throw new Exception("AppData.saveFile wrong name");
		}
		OutputStream res = new FileOutputStream(DrawUtil.appendFileName(
				findPath(pathName, false), fileName));
		return res;
	}

	public String findPath(int pathres, boolean auotMake) throws Exception {
		return findPath(getString(pathres), auotMake);
	}

	public String findFile(int pathres, String fileName) throws Exception {
		return findFile(getString(pathres), fileName);
	}

	public InputStream openFile(int pathres, String fileName, String assetName)
			throws Exception {
		return openFile(getString(pathres), fileName, assetName);
	}

	public OutputStream saveFile(int pathres, String fileName) throws Exception {
		return saveFile(getString(pathres), fileName);
	}

	@Override
	public INamedData getNamedData(CharSequence catalog) throws Exception {
		INamedData data = null;
		if (namedData_.containsKey(catalog)) {
			data = namedData_.get(catalog);
		} else {
			String assertName = (String) catalog;
			assertName = assertName + ".xml";
			NamedData res = new NamedData(openFile("app", assertName,
					assertName));
			namedData_.put((String) catalog, res);
			data = res;
		}
		return data;
	}

	/**
	 * rootPath_ is assigned before the log step because the log methods resolve their files
	 * through it. A new folder always gets a fresh log. An existing one is checked, and if
	 * checkRootLog throws, for example when .root is missing or unreadable, the log is recreated.
	 * Failures are printed and give false, which init does not look at.
	 */
	private boolean makeRoot(String root) {
		boolean result = false;
		try {
			String fullRoot = Environment.getExternalStorageDirectory()
					.getPath();
			fullRoot += root;
			rootPath_ = fullRoot;
			File rootFile = new File(fullRoot);
			boolean ok;
			if (!rootFile.isDirectory()) {
				rootFile.mkdirs();
				ok = createRootLog(fullRoot);
			} else {
				try {
					ok = checkRootLog(fullRoot);
				} catch (Exception err) {
					ok = createRootLog(fullRoot);
				}
			}
			if (ok) {
				result = true;
			} else {
				throw new Exception("AppData.makeRoot.checkLog failed");
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return result;
	}

	/**
	 * With a null fileName, openFile goes straight to the root.xml asset as the template;
	 * saveFile(null, ...) resolves to the root itself, so the result lands in <root>/.root with
	 * create, access and version set.
	 */
	private boolean createRootLog(String root) throws Exception {
		IDataContext dc = DataContextBuilder.newXmlDomDC(openFile(".", null,
				"root.xml"));
		IDataContext cloudNode = dc.getChild("com.renlalio.cloudlib");
		Date dt = new Date();
		String s = DrawUtil.date2String(dt);
		cloudNode.setValue("create", s);
		cloudNode.setValue("access", s);
		cloudNode.setValue("version", getString(R.string.app_version));
		DataContextBuilder.saveXmlDomDC(dc, saveFile(null, "/.root"));
		return true;
	}

	/**
	 * With a null asset name there is no fallback, so a missing .root throws and makeRoot
	 * recreates it; create is kept while access and version are refreshed.
	 */
	private boolean checkRootLog(String root) throws Exception {
		IDataContext dc = DataContextBuilder.newXmlDomDC(openFile(".", "/.root",
				null));
		IDataContext cloudNode = dc.getChild("com.renlalio.cloudlib");
		Date dt = new Date();
		String s = DrawUtil.date2String(dt);
		cloudNode.setValue("access", s);
		cloudNode.setValue("version", getString(R.string.app_version));
		DataContextBuilder.saveXmlDomDC(dc, saveFile(null, "/.root"));
		return true;
	}

	public void destroy() {

	}

	/**
	 * keyWords is ignored; the activity is asked to view the fixed help URL.
	 */
	public void showHelp(Activity activity, String keyWords) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(helpUrl_));
		activity.startActivity(i);
	}

	/**
	 * Any failure, including a non-numeric mode, is printed and leaves debugMode_ unchanged.
	 */
	private void checkDebug(String root) {
		try {
			IDataContext dc = DataContextBuilder.newXmlDomDC(openFile(".",
					"/.debug", null));
			IDataContext cloudNode = dc.getChild("com.renlalio.debug");
			String s = cloudNode.getValue("mode");
			debugMode_ = Integer.parseInt(s);
		} catch (NumberFormatException err) {
			err.printStackTrace();
		} catch (Exception err) {
			err.printStackTrace();
		}
		return;
	}

	public int debugMode() {
		return debugMode_;
	}

}
