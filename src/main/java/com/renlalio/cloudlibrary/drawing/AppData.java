/*
 * Gives the drawing library, through IApp, a file root on external storage named after the
 * package, and resolves, opens and creates files below it. The constructor runs setContext, which
 * sets rootPath in makeRoot; every path method depends on rootPath, so that must come first.
 * makeRoot also keeps a .root config file: it is built from the root.xml asset on first run and
 * has its access time and version refreshed later. openFile falls back from a file to an asset,
 * and getNamedData caches each catalog loaded that way. The ById variants turn a string resource
 * into a directory name and delegate.
 */
package com.renlalio.cloudlibrary.drawing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.cloudlib.drawing.IApp;
import com.renlalio.cloudlib.drawing.NamedData;
import com.renlalio.res.R;
import com.renlalio.common.ConfigFile;
import com.renlalio.common.ConfigNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;

public class AppData implements IApp {
	private Context context = null;
	private String rootPath = null;
	private String helpUrl = "http://docs.example/help"; // 帮助地址
	private String phoneUrl = "http://docs.example/phone";// 与帮助地址同一域名

	/**
	 * Catalogs loaded by getNamedData, keyed by name, so each XML is parsed at most once per
	 * AppData.
	 */
	private HashMap<String, NamedData> stores = new HashMap<String, NamedData>();
	private int mode = 0; // from ConfigFile
	private String pendingPath = null;
	private Date lastDate = null;

	public AppData(Context context) throws Exception {
		if (!setContext(context)) {
			throw new Exception("cannot initialize AppData");
		}
	}

	private boolean setContext(Context c) {
		context = c;
		// The root is the package's folder on the external storage.
		makeRoot("/" + c.getPackageName());
		return true;
	}

	public Context getContext() {
		return context;
	}

	public String getString(int id) {
		return context.getResources().getString(id);
	}

	/**
	 * Empty or "." means the root itself, which is neither checked nor created. A name that
	 * already starts with rootPath is used as given, and any other name is joined onto rootPath.
	 * Missing non-root directories are created when create is true; otherwise
	 * FileNotFoundException is thrown.
	 */
	public String findPath(String dirName, boolean create) throws Exception {
		String dir = "";
		if (DrawUtil.stringIsEmpty(dirName) || dirName.equalsIgnoreCase(".")) {
			dir = rootPath;
		} else {
			// indexOf returning 0 means dirName already begins with rootPath, so it is taken as a
			// full path.
			int found = dirName.indexOf(rootPath);
			if (found == 0) {
				dir = dirName;
			} else {
				dir = DrawUtil.appendFileName(rootPath, dirName);
			}

			if (!(new File(dir)).isDirectory()) {
				if (!create) {
					String s = "AppData.findPath : unexisted path = " + dir;
					throw new FileNotFoundException(s);
				} else if (!(new File(dir)).mkdirs()) {
					String s = "AppData.findPath : cannot create path = " + dir;
					throw new FileNotFoundException(s);
				}
			}
		}

		return dir;
	}

	public String findFile(String pathName, String fileName) throws Exception {
		String file = "";
		if (DrawUtil.stringIsEmpty(fileName)) {
			throw new Exception("AppData.findFile : fileName cannot be empty");
		}
		String path = findPath(pathName, false);
		file = DrawUtil.appendFileName(path, fileName);
		return file;
	}

	/**
	 * The file is tried first. With a pathName, the directory is resolved (and created if needed)
	 * and fileName is joined to it; with a null pathName, fileName is opened as given. Failures
	 * there are swallowed so the asset can be tried, and the generic exception is thrown only when
	 * neither source opened.
	 */
	public InputStream openFile(String pathName, String fileName, String assetName) throws Exception {
		String file = "";
		InputStream is = null;
		if (!DrawUtil.stringIsEmpty(fileName)) {
			if (pathName != null) {
				try {
					String path = findPath(pathName, true);
					file = DrawUtil.appendFileName(path, fileName);
					is = new FileInputStream(file);
				} catch (Exception e) {
					// ignore
				}
			} else {
				try {
					file = fileName;
					is = new FileInputStream(file);
				} catch (Exception e) {
					// ignore
				}
			}
		}
		if (is != null) {
			return is;
		}

		// AssetManager.open throws when the asset is missing instead of returning null, so that
		// exception reaches the caller rather than the one below.
		if (!DrawUtil.stringIsEmpty(assetName)) {
			is = context.getAssets().open(assetName);
		}
		if (is != null) {
			return is;
		}

		throw new Exception("AppData.openFile failed");
	}

	public OutputStream saveFile(String pathName, String fileName)
			throws Exception {
		String file = "";
		if (DrawUtil.stringIsEmpty(fileName)) {
			throw new Exception("AppData.saveFile wrong name");
		}
		// The directory must already exist, because create is false here.
		String path = findPath(pathName, false);
		file = DrawUtil.appendFileName(path, fileName);
		return new FileOutputStream(file);
	}

	public String findPathById(int dirId, boolean create) throws Exception {
		String name = getString(dirId);
		return findPath(name, create);
	}

	public String findFileById(int dirId, String fileName) throws Exception {
		String name = getString(dirId);
		return findFile(name, fileName);
	}

	public InputStream openFileById(int dirId, String fileName, String assetName)
			throws Exception {
		String name = getString(dirId);
		return openFile(name, fileName, assetName);
	}

	public OutputStream saveFileById(int dirId, String fileName)
			throws Exception {
		String name = getString(dirId);
		return saveFile(name, fileName);
	}
	
	public String getToken() {
		return null;
	}
	
	public String getTokenById(int sharedPrefsId) {
		return null;
	}
	
	/**
	 * Returns the cached store if present. Otherwise it loads "<catalog>.xml", e.g. "tools" gives
	 * tools.xml, from the root's app directory, falling back to the asset of the same name, and
	 * caches the result. The cast requires catalog to be a String.
	 */
	@Override
	public INamedData getNamedData(CharSequence catalog) throws Exception {
		if (stores.containsKey(catalog)) {
			return stores.get(catalog);
		}
		String token = (String) catalog;
		String fileName = token + ".xml";
		InputStream is = openFile("app", fileName, fileName);
		NamedData store = new NamedData(is);
		stores.put(token, store);
		return store;
	}

	/**
	 * rootPath is set before anything else because openFile and saveFile in the config steps
	 * resolve against it. A new root gets a fresh .root file. For an existing root, a .root that
	 * fails to read or parse is rebuilt from the asset. Any failure prints the stack trace and
	 * returns false.
	 */
	private boolean makeRoot(String token) {
		try {
			// create path if necessary
			String path = Environment.getExternalStorageDirectory().getPath()
					+ token;
			rootPath = path;
			File file = new File(path);
			boolean result = true;
			if (!file.isDirectory()) {
				file.mkdirs();
				result = initRootConfig(path);
			} else {
				try {
					result = updateRootConfig(path);
				} catch (Exception e) {
					result = initRootConfig(path);
				}
			}

			if (!result) {
				throw new Exception("AppData.makeRoot.checkLog failed");
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The null fileName skips the file step, so this always reads the bundled root.xml asset. It
	 * stamps create and access with the same time, adds the app version, and writes the result to
	 * .root in the root.
	 */
	private boolean initRootConfig(String rootPath) throws Exception {
		InputStream is = openFile(".", null, "root.xml");
		ConfigNode root = ConfigFile.load(is);
		ConfigNode node = root.getChild("com.renlalio.cloudlib");
		String now = DrawUtil.date2String(new Date());
		node.setValue("create", now);
		node.setValue("access", now);
		String version = getString(R.string.common_app_version);
		node.setValue("version", version);
		OutputStream os = saveFile(null, "/.root");
		ConfigFile.save(root, os);
		
		return true;
	}

	private boolean updateRootConfig(String rootPath) throws Exception {
		// assetName is null, so a missing or unreadable .root throws here; makeRoot catches that
		// and rebuilds the file through initRootConfig.
		InputStream is = openFile(".", "/.root", null);
		ConfigNode root = ConfigFile.load(is);
		ConfigNode node = root.getChild("com.renlalio.cloudlib");
		node.setValue("access", DrawUtil.date2String(new Date()));
		node.setValue("version", getString(R.string.common_app_version));//存入当前应用的版本号
		OutputStream os = saveFile(null, "/.root");
		ConfigFile.save(root, os);
		return true;
	}

	public void openHelp(Activity activity, String url) { // 帮助点击事件
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Sends an ACTION_VIEW intent for helpUrl, and the system chooses which app shows it.
		Uri uri = Uri.parse(helpUrl);
		intent.setData(uri);
		activity.startActivity(intent);
	}

	private void loadDebugMode(String rootPath) {// 加载调试模式
		try {
			InputStream is = openFile(".", "/.debug", null);
			ConfigNode root = ConfigFile.load(is);
			ConfigNode node = root.getChild("com.renlalio.debug");
			mode = Integer.parseInt(node.getValue("mode"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getMode() {
		return mode;
	} // 获取调试模式

	public void reset() {
	}
}
