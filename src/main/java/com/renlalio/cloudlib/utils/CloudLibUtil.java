/*
 * Supports a cloud photo library: naming photos from scanned text, building thumbnails, parsing
 * tag and annotation XML, burning arrows, labels and freehand strokes into photos, and zipping
 * photo folders. For zipping, each file in a folder tree is walked and its entry renamed from a
 * room id to a room name. For a .jpg whose sibling .xml parses, the photo is decoded and passed to
 * savePhoto, which draws the annotations through reDrawBitmap and the drawing helpers and writes
 * the JPEG into the open zip entry; other files are copied as raw bytes. createBitmap and
 * generateThumb share one thumbnail naming and sizing rule.
 */
package com.renlalio.cloudlib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Vibrator;
import android.text.TextUtils;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.ModifyPhotoView;
import com.renlalio.cloudlib.PathMaps;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.RoomTagActivity;
import com.renlalio.cloudlib.bean.RoomLabel;
import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.cloudlib.drawing.Vector3d;
import com.renlalio.common.YFConfig;
import com.renlalio.common.utils.FileOperateUtil;
import com.renlalio.common.utils.IOstreamUtil;
import com.renlalio.common.utils.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 云库工具类
 *
 */
public class CloudLibUtil {


	/**
	 * 通过获取标签的方式能够取得: room= room_id ,brand=brand_id
	 */
	public static String decodePhotoName(String decodeValue) {
		// Null or empty input gives null rather than a name.
		if (decodeValue == null || TextUtils.isEmpty(decodeValue)) {
			return null;
		}

		// Matches "?room=" and optional digits, then "&brand=" and word characters; for
		// "x?room=12&brand=ab" the group is "?room=12&brand=ab", and substring(1) drops the "?" to
		// give "room=12&brand=ab.jpg".
		Pattern pattern = Pattern.compile("\\?room=\\d*&brand=\\w*");
		Matcher matcher = pattern.matcher(decodeValue);

		if (matcher.find()) {
			String photoName = matcher.group(0);
			return photoName.substring(1) + ".jpg";
		}
		return null;
	}

	/**
	 * Renames the scanned photo in place to the name derived from result, writes its thumbnail and
	 * returns the renamed file; only a successful rename returns early.
	 */
	public static File handleBarcodePhoto(String result, String barcode_path) {
		if (!TextUtils.isEmpty(result) && barcode_path != null) {
			Pattern pattern = Pattern.compile("\\?room=\\d*&brand=\\w*");
			Matcher matcher = pattern.matcher(result);
			if (matcher.find()) {
				String photoName = matcher.group(0);
				photoName = photoName.substring(1) + ".jpg";
				File barcodeFile = new File(barcode_path);
				if (barcodeFile.exists()) {
					File file = new File(barcodeFile.getParentFile(), photoName);
					if (barcodeFile.renameTo(file)) {
						generateThumb(file.getAbsolutePath());
						return file;
					}
				}
			}
		}
		// Reached on every failure (empty result, no match, missing file, failed rename), so the
		// file at barcode_path is deleted and null is returned.
		FileOperateUtil.deleteDirOrFile(barcode_path);
		return null;
	}


	/**
	 * 加载图片缩略图
	 */
	public static Bitmap createBitmap(Context contex, File f) {
		String oriFile = f.getAbsolutePath();
		Bitmap bitmap = null;
		// Files that DrawUtil treats as .xtd get a fixed drawable instead of a decoded preview.
		if (DrawUtil.isXtdFile(oriFile, false)) {
			bitmap = BitmapFactory.decodeResource(contex.getResources(),
					R.drawable.xtd);
		} else {

			// Every "jpg" in the whole path is replaced, so /a/x.jpg looks for /a/x.thumb;
			// generateThumb writes to the same name, so either path reuses the other's output.
			String thumFile = oriFile.replace("jpg", "thumb");
			File t = new File(thumFile);
			if (t.exists()) {
				bitmap = BitmapFactory.decodeFile(thumFile);
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A bounds-only decode fills outWidth without allocating pixels, so the first
				// returned bitmap is not used.
				options.inJustDecodeBounds = true;
				bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
				options.inJustDecodeBounds = false;
				// Aims for a width near 210 pixels: a 4200-wide photo gives a sample size of 20;
				// anything under 210 wide divides to 0 and is sampled by 10 instead.
				int be = options.outWidth / 210;
				if (be <= 0) {
					be = 10;
				}
				options.inSampleSize = be;
				bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
				// 保存缩略图
				try {
					// The thumbnail is cached as JPEG quality 80; a write failure is only printed
					// and the decoded bitmap is still returned.
					FileOutputStream out = new FileOutputStream(t);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}


	/**
	 * Same sizing rule as createBitmap, but it always decodes and overwrites any existing
	 * thumbnail.
	 */
	public static void generateThumb(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inJustDecodeBounds = false;
		int be = options.outWidth / 210;
		if (be <= 0) {
			be = 10;
		}
		options.inSampleSize = be;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		// 保存缩略图
		try {
			String thumFilePath = filePath.replace("jpg", "thumb");
			File thumFile = new File(thumFilePath);
			FileOutputStream out = new FileOutputStream(thumFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 获取标签
	 */
	public static RoomLabel getTag(String tag_xml) {
		RoomLabel rl;
		// Reads the whole tag file as text; empty or unreadable content and any parse exception
		// both give null.
		String tyXml = FileUtil.getFromLocal(tag_xml);
		if (!TextUtils.isEmpty(tyXml)) {
			rl = new RoomLabel();
			// Records the group currently open: 0 none, 1 to 4 for the TAG_R, TAG_P, TAG_S and
			// TAG_M names; a group end tag resets it to 0.
			int t = 0;

			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(new StringReader(tyXml));
				// 开始读取xml标签
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							if ("group".equals(xpp.getName())) {
								if (RoomTagActivity.TAG_R.equals(xpp.getAttributeValue(null, "name"))) {
									t = 1;
								} else if (RoomTagActivity.TAG_P.equals(xpp
										.getAttributeValue(null, "name"))) {
									t = 2;
								} else if (RoomTagActivity.TAG_S.equals(xpp
										.getAttributeValue(null, "name"))) {
									t = 3;
								} else if (RoomTagActivity.TAG_M.equals(xpp
										.getAttributeValue(null, "name"))) {
									t = 4;
								}
							} else if ("item".equals(xpp.getName())) {
								// Items outside a recognised group (t is 0) are skipped.
								switch (t) {
									case 0:
										break;
									case 1:
										// Every item of the TAG_R group is appended; for the other
										// groups each item calls the setter, so the last item's
										// text is set last.
										rl.getTag_r().add(xpp.nextText());
										break;
									case 2:
										rl.setTag_p(xpp.nextText());
										break;
									case 3:
										rl.setTag_s(xpp.nextText());
										break;
									case 4:
										rl.setTag_m(xpp.nextText());
										break;
								}
							} else if ("comment".equals(xpp.getName())) {
								// A comment element is read wherever it appears, inside a group or
								// not.
								rl.setTag_comment(xpp.nextText());
							}
							break;
						case XmlPullParser.END_TAG:
							if ("group".equals(xpp.getName())) {
								t = 0;
							}
							break;
					}
					// After nextText the parser sits on the item's end tag, so next() moves past
					// it and the END_TAG case only ever sees group ends.
					eventType = xpp.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
		return rl;
	}

	/**
	 * 保存涂鸦后的截图到输出流
	 */
	public static void savePhoto(Bitmap originBmp, OutputStream outputStream, ArrayList<PathMaps> mPathMap,
								 List<ModifyPhotoView.TuyaPath> lstTy) {
		// Nothing is written to the stream when there is no usable bitmap.
		if (originBmp == null || originBmp.isRecycled()) {
			return;
		}

		Bitmap bmpOut;
		int wid = originBmp.getWidth();
		try {
			// Canvas needs a mutable bitmap, so a copy is drawn on; if the 32-bit copy throws an
			// Error, it retries at 16 bits per pixel, half the memory.
			bmpOut = originBmp.copy(Bitmap.Config.ARGB_8888, true);
		} catch (Error e) {
			//内存不足时改用RGB_565
			bmpOut = originBmp.copy(Bitmap.Config.RGB_565, true);
		}
		if (bmpOut != null) {
			Canvas can = new Canvas(bmpOut);
			float asp = 1f;
			// asp scales arrow sizes, stroke widths and text sizes; it is 0.64 only when the width
			// is exactly 1024 or 768, otherwise 1.
			if (wid == 1024 || wid == 768) {
				asp = 0.64f;   //用原来1024X768时候的图片比例
			}
			reDrawBitmap(can, mPathMap, lstTy, asp);
			try {
				// The stream is left open so the zip writer can close the entry itself; only the
				// copy is recycled, the caller still owns originBmp.
				bmpOut.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
				bmpOut.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


	}

	/**
	 * 重绘图片
	 */
	public static void reDrawBitmap(Canvas view, ArrayList<PathMaps> lstDim, List<ModifyPhotoView.TuyaPath> lstTy, float aps) {
		int key;
		float arrowLen = 20;
		PathMaps pDim;

		// Dimension items are drawn first, so freehand strokes end up on top of them.
		for (key = 0; key < lstDim.size(); key++) {
			pDim = lstDim.get(key);
			arrowLen = 20;
			pDim.m_bCurrent = false;
			Point ptS = pDim.ptStart;
			Point ptE = pDim.ptEnd;
			// isOnlyLabel comes from getLabelAndTuyaFromXML: 0 (dimension) and 4 (unmark) draw an
			// arrow, 1 (text) a centred label at the start point, and anything else a leader line
			// with a label.
			if (pDim.isOnlyLabel == 0 || pDim.isOnlyLabel == 4) {  //绘制箭头
				JudgeDrawArrow(view, ptS.x, ptS.y, ptE.x, ptE.y, arrowLen, pDim.label, aps);
			} else if (pDim.isOnlyLabel == 1) {  //居中文字说明
				DrawSelectedLabel(view, pDim.ptStart.x, pDim.ptStart.y, pDim.label, aps);
			} else {  //延长线文字说明
				DrawExtText(view, pDim, arrowLen, aps);
			}
		}
		//涂鸦
		if (lstTy.size() > 0) {
			for (ModifyPhotoView.TuyaPath t : lstTy) {
				Path path = new Path();
				// A stroke with null or no points still reaches drawPath as an empty path.
				if (t.ps != null) {
					if (t.ps.size() > 0) {
						// Starts at the first point and then lines to every point including the
						// first, a zero-length first segment.
						path.moveTo(t.ps.get(0).x, t.ps.get(0).y);
						for (Point pp : t.ps) {
							path.lineTo(pp.x, pp.y);
						}
					}
				}
				t.paint.setPathEffect(null);  //去除绘制时候的虚线效果
				// The stroke width is scaled only for this draw and then restored, so the paint
				// stored on the path keeps its loaded width.
				float bak = t.paint.getStrokeWidth();
				t.paint.setStrokeWidth(bak * aps);
				view.drawPath(path, t.paint);
				t.paint.setStrokeWidth(bak);     //还原
			}
		}

	}



	/**
	 * 绘制箭头
	 *
	 * @param x1          起始点
	 * @param y1          起始点
	 * @param x2          结束点
	 * @param y2          结束点
	 * @param arrowLen    箭头长度
	 * @param label       文字
	 * @param aspectScale 和1024X768比例
	 */
	public static void JudgeDrawArrow(Canvas canvas, float x1, float y1, float x2, float y2, float arrowLen, String label, float aspectScale) {
		float exx, eyy, elaX, elaY, eraX, eraY, sxx, syy, slaX, slaY, sraX, sraY;
		Path ph = new Path();
		boolean bNeedReverse = false;
		// Chooses the drawing direction so that text on the path reads well: when the points are
		// more than 40*aspectScale apart horizontally the path runs left to right, otherwise from
		// the larger y to the smaller y; bNeedReverse records that the path runs from point 2 to
		// point 1.
		if (Math.abs(x1 - x2) > 40 * aspectScale) {
			if (x1 > x2) {  //圆点要在左边
				ph.moveTo(x2, y2);
				ph.lineTo(x1, y1);
				bNeedReverse = true;
			} else {
				ph.moveTo(x1, y1);
				ph.lineTo(x2, y2);
			}
		} else {
			if (y1 < y2) {  //圆点要大的那个
				ph.moveTo(x2, y2);
				ph.lineTo(x1, y1);
				bNeedReverse = true;
			} else {
				ph.moveTo(x1, y1);
				ph.lineTo(x2, y2);
			}
		}
		// vDir1 is the unit direction from point 1 to point 2, and its perpVector result gives the
		// sideways offset for the arrowhead wings.
		Vector3d vDir = new Vector3d(x2 - x1, y2 - y1, 0.);
		Vector3d vDir1 = vDir.normalize();
		vDir = vDir1.perpVector();

		// Each head is built by backing off arrowLen*aspectScale from its tip along the line and
		// offsetting 14*aspectScale to either side; with a scale of 1 and the default length of 20
		// the wings sit 20 pixels back and 14 out, truncated to whole pixels by the int casts.
		exx = (float) (x2 - vDir1.x * arrowLen * aspectScale);
		eyy = (float) (y2 - vDir1.y * arrowLen * aspectScale);
		elaX = (int) (exx + vDir.x * 14 * aspectScale);
		elaY = (int) (eyy + vDir.y * 14 * aspectScale);
		eraX = (int) (exx - vDir.x * 14 * aspectScale);
		eraY = (int) (eyy - vDir.y * 14 * aspectScale);
		sxx = (float) (x1 + vDir1.x * arrowLen * aspectScale);
		syy = (float) (y1 + vDir1.y * arrowLen * aspectScale);
		slaX = (int) (sxx + vDir.x * 14 * aspectScale);
		slaY = (int) (syy + vDir.y * 14 * aspectScale);
		sraX = (int) (sxx - vDir.x * 14 * aspectScale);
		sraY = (int) (syy - vDir.y * 14 * aspectScale);

		// Below lw 2 (scale under 0.5) the width is 2*scale; otherwise it is scale*lw, 4*scale
		// squared, so scale 1 gives 4 and 0.64 gives about 1.64.
		double lw = 4 * aspectScale;  //线宽
		Paint mp = createLinePaint((float) (lw < 2 ? 2 * aspectScale : aspectScale * lw), Color.YELLOW);  //黄色画笔


		canvas.drawPath(ph, mp);
		canvas.drawLine(x2, y2, elaX, elaY, mp);
		canvas.drawLine(x2, y2, eraX, eraY, mp);
		canvas.drawLine(x1, y1, slaX, slaY, mp);
		canvas.drawLine(x1, y1, sraX, sraY, mp);

		//绘制文字
		Rect textDims = new Rect();
		// Text is 50*aspectScale high; with centre alignment, drawTextOnPath centres the label
		// along the path, and the -8*aspectScale vertical offset lifts it off the line.
		Paint mpt = createTextPaint(50 * aspectScale, Color.YELLOW);  //黄色画笔
		mpt.getTextBounds(label, 0, label.length(), textDims);
		int wid = textDims.width();
		double dRealDist;
		dRealDist = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
		Vector3d v = new Vector3d(x2 - x1, y2 - y1, 0.);
		v = v.normalize();
		// Flipping v makes it point the same way as the drawn path, so the replacement path below
		// keeps that reading direction.
		if (bNeedReverse) {
			v.set(-v.x, -v.y, -v.z);
		}

		// Text wider than the segment gets a longer path so it is not cut off: for (0,0)-(100,0)
		// and a label 150 wide the path becomes (-150,0)-(250,0).
		if (wid > dRealDist) {  //文字比距离大
			ph.reset();
			ph.moveTo((int) (x1 - v.x * wid), (int) (y1 - v.y * wid));
			ph.lineTo((int) (x2 + v.x * wid), (int) (y2 + v.y * wid));
		}
		canvas.drawTextOnPath(label, ph, 0, -8 * aspectScale, mpt);
	}

	/**
	 * 画布基准为1024 X 768时候缩放
	 */
	public static Paint createLinePaint(float width, int color) {
		// Round joins and caps keep thick strokes and arrowhead ends smooth.
		Paint pPaint = new Paint();
		pPaint.setAntiAlias(true);
		pPaint.setDither(true);
		pPaint.setColor(color);
		pPaint.setStyle(Paint.Style.STROKE);
		pPaint.setStrokeJoin(Paint.Join.ROUND);
		pPaint.setStrokeCap(Paint.Cap.ROUND);
		pPaint.setStrokeWidth(width); // 设置画笔大小
		return pPaint;
	}

	/**
	 * 创建文本画笔, 画布的基准1024 X 768
	 */
	public static Paint createTextPaint(float size, int color) {
		Paint pPaint = new Paint();
		pPaint.setColor(color);
		pPaint.setAntiAlias(true);        //去锯齿
		// With centre alignment, the x passed to drawText is the middle of the text, not its left
		// edge.
		pPaint.setTextAlign(Paint.Align.CENTER);             //居中
		pPaint.setTextSize(size);                   //字体大小
		return pPaint;
	}


	/**
	 * 画布基准为1024 X 768 时候的绘制文字说明细节，x 和y是绘制基准坐标
	 */
	public static void DrawSelectedLabel(Canvas canvas, float x, float y, String label, float aspectScale) {
		float fmX = x, fmY = y;
		Paint mpt = createTextPaint(50 * aspectScale, Color.YELLOW);  //黄色画笔
		Rect textDims = new Rect();
		//画布基准为1024 X 768
		mpt.getTextBounds(label, 0, label.length(), textDims);
		// wid is half the text width, because the label is centred on x.
		int wid = textDims.width() / 2;
		int height = textDims.height();
		String[] labels;
		// If the centred text would pass the 20*aspectScale left margin or the canvas's right
		// edge, it is split by character count into two lines and moved up one line height;
		// "ABCDE" becomes "AB" and "CDE". The split is not checked against the edges again.
		if (fmX - wid < 20 * aspectScale || wid + fmX > canvas.getWidth()) {
			labels = new String[2];
			labels[0] = label.substring(0, label.length() / 2);
			labels[1] = label.substring(label.length() / 2, label.length());
			fmY -= height;
		} else {
			labels = new String[1];
			labels[0] = label;
		}
		for (int i = 0; i < labels.length; i++) {
			// Each line is drawn at the same centre x, one text height below the previous line.
			canvas.drawText(labels[i], fmX, fmY + i * height, mpt);
		}

	}


	/**
	 * 画布基准为1024 X 768时候绘制的延长线文字说明
	 */
	public static void DrawExtText(Canvas canvas, PathMaps pDim, float arrowLen, float asp) {
		// Draws a leader line with a single arrowhead at the start point and puts the label at the
		// end point; the direction and head geometry follow JudgeDrawArrow.
		float sxx, syy, slaX, slaY, sraX, sraY;
		Path ph = new Path();
		float x1, y1, x2, y2;
		x1 = pDim.ptStart.x;
		y1 = pDim.ptStart.y;
		x2 = pDim.ptEnd.x;
		y2 = pDim.ptEnd.y;
		if (Math.abs(x1 - x2) > 40 * asp) {
			if (x1 > x2) {  //圆点要在左边
				ph.moveTo(x2, y2);
				ph.lineTo(x1, y1);
			} else {
				ph.moveTo(x1, y1);
				ph.lineTo(x2, y2);
			}
		} else {
			if (y1 < y2) {  //圆点要大的那个
				ph.moveTo(x2, y2);
				ph.lineTo(x1, y1);
			} else {
				ph.moveTo(x1, y1);
				ph.lineTo(x2, y2);
			}
		}
		Vector3d vDir = new Vector3d(x2 - x1, y2 - y1, 0.);
		Vector3d vDir1 = vDir.normalize();
		vDir = vDir1.perpVector();
		sxx = (float) (x1 + vDir1.x * arrowLen * asp);
		syy = (float) (y1 + vDir1.y * arrowLen * asp);
		slaX = (int) (sxx + vDir.x * 14 * asp);
		slaY = (int) (syy + vDir.y * 14 * asp);
		sraX = (int) (sxx - vDir.x * 14 * asp);
		sraY = (int) (syy - vDir.y * 14 * asp);

		float lw = 4 * asp;
		Paint mp = createLinePaint((lw < 2 ? 2 * asp : asp * lw), Color.YELLOW);

		canvas.drawPath(ph, mp);
		canvas.drawLine(x1, y1, slaX, slaY, mp);
		canvas.drawLine(x1, y1, sraX, sraY, mp);

		//居中文字
		if (y2 > y1) {
			y2 = y2 + 40 * asp;
		}
		DrawSelectedLabel(canvas, x2, y2, pDim.label, asp);

	}


	/**
	 * 解析xml，读取标签和涂鸦
	 */
	public static boolean getLabelAndTuyaFromXML(String xmlPath, ArrayList<PathMaps> mPathMap,
												 List<ModifyPhotoView.TuyaPath> tuyaPaths) {
		// Returns true whenever the XML file has text, even if parsing throws partway; elements
		// parsed before the exception are still added.
		boolean ok;
		String tyXml = FileUtil.getFromLocal(xmlPath);
		if (!TextUtils.isEmpty(tyXml)) {
			ok = true;
			List<PathMaps.Item> items = null;
			PathMaps.Item item = null;
			ModifyPhotoView.TuyaPath tp = null;
			List<Point> ps = null;
			try {
				Paint mTuPaint = new Paint();
				mTuPaint.setAntiAlias(true);
				mTuPaint.setDither(true);
				mTuPaint.setColor(Color.YELLOW);
				mTuPaint.setStyle(Paint.Style.STROKE);
				mTuPaint.setStrokeJoin(Paint.Join.ROUND);
				mTuPaint.setStrokeCap(Paint.Cap.ROUND);
				// Base stroke for freehand paths; each path gets its own copy so that colour and
				// width changes do not leak between paths.
				mTuPaint.setStrokeWidth(6);

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(new StringReader(tyXml));
				//开始读取xml标签
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							// The item list is created on the START_DOCUMENT event, so it stays
							// null if the parser never reports one.
							items = new ArrayList<>();
							break;
						case XmlPullParser.START_TAG:
							if ("item".equals(xpp.getName())) {
								if ("graffiti".equals(xpp.getAttributeValue(null, "type"))) {  //涂鸦
									tp = new ModifyPhotoView.TuyaPath();
									tp.paint = new Paint(mTuPaint);
									// Colour comes from the r, g and b attributes; a missing or
									// non-numeric value throws and ends parsing with ok still
									// true.
									tp.paint.setColor(Color.rgb(Integer.parseInt(xpp.getAttributeValue(null, "r")),
											Integer.parseInt(xpp.getAttributeValue(null, "g")),
											Integer.parseInt(xpp.getAttributeValue(null, "b"))));
									ps = new ArrayList<>();
								} else {
									// Any item whose type is not "graffiti" is a dimension or
									// label item read from its start and end coordinates, text and
									// type attributes.
									item = new PathMaps.Item();
									item.startX = Integer.parseInt(xpp.getAttributeValue(null, "start_x"));
									item.startY = Integer.parseInt(xpp.getAttributeValue(null, "start_y"));
									item.endX = Integer.parseInt(xpp.getAttributeValue(null, "end_x"));
									item.endY = Integer.parseInt(xpp.getAttributeValue(null, "end_y"));
									item.text = xpp.getAttributeValue(null, "text");
									item.type = xpp.getAttributeValue(null, "type");
								}
							} else if ("pt".equals(xpp.getName())) {
								Point p = new Point();
								p.x = Integer.parseInt(xpp.getAttributeValue(null, "x"));
								p.y = Integer.parseInt(xpp.getAttributeValue(null, "y"));
								// Each pt sets the stroke width, so the last point's w is the
								// width used for the whole path; a pt outside a graffiti item
								// throws on the null tp and stops parsing.
								tp.paint.setStrokeWidth(Float.parseFloat(xpp.getAttributeValue(null, "w")));
								ps.add(p);
							}

							break;
						case XmlPullParser.END_TAG:
							if ("pt".equals(xpp.getName())) {
								if (ps != null) {
									break;
								}
							}
							if ("item".equals(xpp.getName())) {
								// A non-null tp at an item end means a graffiti item was open: its
								// points are attached, calExtent runs and tp is cleared so the
								// next item is read as a dimension item unless it is graffiti.
								if (tp != null) {
									tp.ps = ps;
									tp.calExtent();
									tuyaPaths.add(tp);
									tp = null;
								} else {
									items.add(item);
								}
							}

							break;
					}
					eventType = xpp.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (items != null && items.size() > 0) {
				PathMaps p;
				for (PathMaps.Item it : items) {
					p = new PathMaps(it.startX, it.startY, it.endX, it.endY);
					p.label = it.text;
					// Maps the type to the drawing modes used by reDrawBitmap: text to 1,
					// dimension to 0, unmark to 4, anything else to 2.
					if (it.type.equals("text")) {
						p.isOnlyLabel = 1;
					} else if (it.type.equals("dimension")) {
						p.isOnlyLabel = 0;
					} else if (it.type.equals("unmark")) {
						p.isOnlyLabel = 4;
					} else {
						p.isOnlyLabel = 2;
					}

					mPathMap.add(p);
				}
			}
		} else {
			ok = false;
		}
		return ok;
	}

	/**
	 * Zips the contents of srcFile, not the folder itself, into a new archive with GBK entry
	 * names, creating parent folders first, and returns the archive's absolute path.
	 */
	public static String zipFileExcludeFile(File srcFile, String zipFilePath,
											String rootpath, RoomController.Rooms rooms, ZipUtil.ExcludeFileCallback excludeFileCallback)
			throws FileNotFoundException, IOException {
		File zipFile = new File(zipFilePath);
		if (zipFile.getParentFile() != null
				&& !zipFile.getParentFile().exists()) {
			zipFile.getParentFile().mkdirs();
		}
		ZipArchiveOutputStream zipout = new ZipArchiveOutputStream(
				new FileOutputStream(zipFilePath));
		File[] files = srcFile.listFiles();
		for (File file : files) {
			zipFileExcludeFile(file, zipout, rootpath, rooms, "GBK",
					excludeFileCallback);
		}
		zipout.close();
		return zipFile.getAbsolutePath();
	}

	public static void zipFileExcludeFile(File srcFile,
										  ZipArchiveOutputStream zipout, String rootpath,
										  RoomController.Rooms rooms, String charset, ZipUtil.ExcludeFileCallback excludeFileCallback)
			throws FileNotFoundException, IOException {

		zipout.setEncoding(charset);
		// A blank rootpath becomes "", and a non-empty one gets a trailing separator, so entry
		// names join as parent/child.
		if (rootpath == null || "".equals(rootpath.trim())) {
			rootpath = "";
		}
		if (!FileOperateUtil.isEmptyOrEndsWithSeparator(rootpath)) {
			rootpath += File.separator;
		}
		String srcFileName = srcFile.getName();
		// 没有房间列表时不写入任何条目
		if (rooms.nRooms != null) {
			// A file or folder named after a room id is entered under that room's name, or under
			// its id when the name equals the CloudLibUtil_0 string.
			for (RoomController.Rooms.NRoom nroom : rooms.nRooms) {
				if (nroom.room_id.equals(srcFileName)) {
					if (Global.globalContext.getString(R.string.CloudLibUtil_0).equals(nroom.room_name)) {
						srcFileName = nroom.room_id;
					} else {
						srcFileName = nroom.room_name;
					}
					break;
				}
			}
			String zipEntryName = rootpath + srcFileName;
			if (srcFile.isDirectory()) {
				File[] files = srcFile.listFiles();
				// Folders recurse with their own entry name as the new root; an empty folder gets
				// a folder entry only when nested, not at the top level.
				if (files.length > 0) {
					for (File file : files) {
						zipFileExcludeFile(file, zipout, zipEntryName, rooms,
								charset, excludeFileCallback);
					}
				} else if (!"".equals(rootpath)) {
					zipout.putArchiveEntry(new ZipArchiveEntry(zipEntryName
							+ File.separator));
					zipout.closeArchiveEntry();
				}
			} else if (excludeFileCallback == null
					|| !excludeFileCallback.excludeFile(zipEntryName)) {
				zipout.putArchiveEntry(new ZipArchiveEntry(zipEntryName));
				boolean ok = false;
				ArrayList<PathMaps> mPathMap = new ArrayList<>();
				ArrayList<ModifyPhotoView.TuyaPath> tuyaPaths = new ArrayList<>();
				if (srcFile.getAbsolutePath().endsWith(".jpg")) {
					// Only a .jpg whose sibling .xml has text is re-encoded with its annotations
					// drawn on; every other file is copied byte for byte through a 1 MiB buffer.
					ok = getLabelAndTuyaFromXML(srcFile.getAbsolutePath().replace(".jpg", ".xml"), mPathMap, tuyaPaths);
				}
				if (ok) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					Bitmap m_Bitmap_dst;
					try {
						// Decodes at full size; on an exception or running out of memory it
						// retries at half width and height. If decodeFile returns null, savePhoto
						// writes nothing and the entry stays empty.
						m_Bitmap_dst = BitmapFactory.decodeFile(srcFile.getAbsolutePath(), options);
					} catch (Exception | OutOfMemoryError e) {
						options.inSampleSize *= 2;
						m_Bitmap_dst = BitmapFactory.decodeFile(srcFile.getAbsolutePath(), options);
					}
					savePhoto(m_Bitmap_dst, zipout, mPathMap, tuyaPaths);
					if (m_Bitmap_dst != null && !m_Bitmap_dst.isRecycled()) {
						m_Bitmap_dst.recycle();                 //确保资源释放
					}
				} else {

					IOstreamUtil.writeBinaryDataIntoOutput(
							new FileInputStream(srcFile),  // java.io.InputStream
							zipout,   //java.io.OutputStream
							1 * 1024 * 1024,
							true,
							false
					);
				}

				// The entry must be closed before the next putArchiveEntry on the shared stream.
				zipout.flush();
				zipout.closeArchiveEntry();
			}
		}
	}

	/**
	 * Same walk as the ZipArchiveOutputStream version, for java.util.zip streams with no charset;
	 * here rooms.nRooms must not be null, and the CloudLibUtil_1 string is the name that keeps the
	 * room id.
	 */
	public static void zipFileExcludeFile(File srcFile,
										  ZipOutputStream zipout, String rootpath, RoomController.Rooms rooms,
										  ZipUtil.ExcludeFileCallback excludeFileCallback)
			throws FileNotFoundException, IOException {

		if (rootpath == null || "".equals(rootpath.trim())) {
			rootpath = "";
		}
		if (!FileOperateUtil.isEmptyOrEndsWithSeparator(rootpath)) {
			rootpath += File.separator;
		}
		String srcFileName = srcFile.getName();
		for (RoomController.Rooms.NRoom nroom : rooms.nRooms) {
			if (nroom.room_id.equals(srcFileName)) {
				if (Global.globalContext.getString(R.string.CloudLibUtil_1).equals(nroom.room_name)) {
					srcFileName = nroom.room_id;
				} else {
					srcFileName = nroom.room_name;
				}
				break;
			}
		}
		String zipEntryName = rootpath + srcFileName;

		if (srcFile.isDirectory()) {
			File[] files = srcFile.listFiles();
			if (files.length > 0) {
				for (File file : files) {
					zipFileExcludeFile(file, zipout, zipEntryName, rooms,
							excludeFileCallback);
				}
			} else if (!"".equals(rootpath)) {
				// put a new entry
				zipout.putNextEntry(new ZipEntry(zipEntryName + File.separator));
				zipout.closeEntry();
			}
		} else if (excludeFileCallback == null
				|| !excludeFileCallback.excludeFile(zipEntryName)) {
			// Each file entry is opened and written fully, then closed before the recursion
			// continues with the next file.
			zipout.putNextEntry(new ZipEntry(zipEntryName));
			boolean ok = false;
			ArrayList<PathMaps> mPathMap = new ArrayList<>();
			ArrayList<ModifyPhotoView.TuyaPath> tuyaPaths = new ArrayList<>();
			if (srcFile.getAbsolutePath().endsWith(".jpg")) {
				ok = getLabelAndTuyaFromXML(srcFile.getAbsolutePath().replace(".jpg", ".xml"), mPathMap, tuyaPaths);
			}
			if (ok) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				Bitmap m_Bitmap_dst;
				try {
					m_Bitmap_dst = BitmapFactory.decodeFile(srcFile.getAbsolutePath(), options);
				} catch (Exception | OutOfMemoryError e) {
					options.inSampleSize *= 2;
					m_Bitmap_dst = BitmapFactory.decodeFile(srcFile.getAbsolutePath(), options);
				}
				savePhoto(m_Bitmap_dst, zipout, mPathMap, tuyaPaths);
				if (m_Bitmap_dst != null && !m_Bitmap_dst.isRecycled()) {
					m_Bitmap_dst.recycle();                 //确保资源释放
				}
			} else {

				IOstreamUtil.writeBinaryDataIntoOutput(
						new FileInputStream(srcFile),  // java.io.InputStream
						zipout,   //java.io.OutputStream
						1 * 1024 * 1024,
						true,
						false
				);
			}

			zipout.flush();
			zipout.closeEntry();
		}
	}


	/**
	 * 手机震动
	 */
	public static void playVibrate(Context context, long vibrate_duration) {
		// Vibrates once for vibrate_duration milliseconds.
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(vibrate_duration);
	}

	public static HashMap<String, String[]> getTagArray(Context context, int roomType) {
		HashMap<String, String[]> data = new HashMap<>();
		String[] tag = null;
		// Only the listed room types load a room tag array; any other type stores null under "r".
		switch (roomType) {
			case 65:
				tag = context.getResources().getStringArray(R.array.tag_65);
				break;
			case 66:
				tag = context.getResources().getStringArray(R.array.tag_66);
				break;
			case 67:
				tag = context.getResources().getStringArray(R.array.tag_67);
				break;
			case 68:
				tag = context.getResources().getStringArray(R.array.tag_68);
				break;
			case 69:
				tag = context.getResources().getStringArray(R.array.tag_69);
				break;
			case 70:
				tag = context.getResources().getStringArray(R.array.tag_70);
				break;
			case 73:
				tag = context.getResources().getStringArray(R.array.tag_73);
				break;
		}
		// The price and style arrays and their id arrays are always added, keyed "p", "p_id", "s"
		// and "s_id".
		data.put("r", tag);
		tag = context.getResources().getStringArray(R.array.price);
		data.put("p", tag);
		tag = context.getResources().getStringArray(R.array.price_id);
		data.put("p_id", tag);
		tag = context.getResources().getStringArray(R.array.style);
		data.put("s", tag);
		tag = context.getResources().getStringArray(R.array.style_id);
		data.put("s_id", tag);
		// The userBrand setting, defaulting to "sp" and compared ignoring case, picks which
		// material arrays fill "m" and "m_id".
		if (YFConfig.instance().getString("userBrand", "sp").equalsIgnoreCase("sp")) {
			tag = context.getResources().getStringArray(R.array.material_sp);
			data.put("m", tag);
			tag = context.getResources().getStringArray(R.array.material_sp_id);
			data.put("m_id", tag);
		} else {
			tag = context.getResources().getStringArray(R.array.material_wy);
			data.put("m", tag);
			tag = context.getResources().getStringArray(R.array.material_wy_id);
			data.put("m_id", tag);
		}
		return data;
	}
}
