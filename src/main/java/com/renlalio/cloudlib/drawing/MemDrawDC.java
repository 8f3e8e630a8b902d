/*
 * Keeps an off-screen bitmap the size of the transform's rectangle and draws world-coordinate
 * shapes into it. Each shape is turned into pixel points by TransformCoord, and world lengths are
 * divided by GetPixelLength to get pixels. onDraw fills the bitmap with the background, draws the
 * grid, then passes this object to ModelManager.Draw, which calls back into the Draw methods. The
 * methods that take a color or width copy mPaint into mPaintBak, change mPaint, draw, then copy it
 * back, so none of them may call another that also saves into mPaintBak.
 */
package com.renlalio.cloudlib.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.renlalio.common.YFConfig;

import java.util.ArrayList;

public class MemDrawDC {
	public Paint mPaint = null;
	Paint mPaintBak = null;
	Paint mPaintText = null;
	public Path mPath = null;
	public Bitmap mBitmap = null;
	public Canvas mCanvas = null;
	public Paint mBitmapPaint = null;

	public TransformCoord m_Trans = null;
	ModelManager m_Man = null;
	public int m_nBackColor = 0xffaaaaaa;
	protected void finalize() {

	}

	DrawGrid m_Grid = null;

	public MemDrawDC(DrawGrid grid, TransformCoord trans, ModelManager man) {
		m_Grid = grid;
		m_Trans = trans;
		m_Man = man;

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(0xFFFFFF00);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.MITER);
		mPaint.setStrokeCap(Paint.Cap.SQUARE);
		// The default stroke is one fortieth of the shorter side, using integer division; for
		// example 800x480 gives 480/40 = 12 pixels.
		int nMinPara = Math.min(trans.m_rect.width(), trans.m_rect.height());
		mPaint.setStrokeWidth(nMinPara / 40);

		// ARGB_8888 uses 4 bytes per pixel. If that allocation throws an Error, RGB_565 uses 2
		// bytes per pixel but has no alpha channel.
		try{
			mBitmap = Bitmap.createBitmap(trans.m_rect.width(),
					trans.m_rect.height(), Bitmap.Config.ARGB_8888);
		}catch (Error e) {
			mBitmap = Bitmap.createBitmap(trans.m_rect.width(),
					trans.m_rect.height(), Bitmap.Config.RGB_565);
		}
		mCanvas = new Canvas(mBitmap);
		mPath = new Path();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);

		mPaintBak = new Paint();

		mPaintText = new Paint();
		mPaintText.setTextAlign(Paint.Align.CENTER);
		mPaintText.setTextSize(Preference.g_iTouchTolerence);
		mPaintText.setColor(Color.rgb(0, 255, 0));
	}

	public void clear() {
		mPath.reset();
		mBitmap.eraseColor(m_nBackColor);
	}

	public void onDraw() {

		mBitmap.eraseColor(m_nBackColor);

		if (m_Man != null) {
			ArrayList<Point> lstPt = new ArrayList<Point> (); 
			// GetGridPoints fills lstPt with endpoint pairs, and the loop reads entries i and i+1
			// as one line, so the list must hold an even count.
			m_Grid.GetGridPoints (m_Trans.GetPixelLength(), m_Trans.m_rect, m_Trans, lstPt);
			mPaintBak.set(mPaint);
			mPaint.setColor(m_Grid.GetGriderColor());
			// Width 0 is a hairline, which Android draws one pixel wide at any zoom.
			mPaint.setStrokeWidth(0);
			for (int i = 0; i < lstPt.size(); i+=2) {
				mCanvas.drawLine(lstPt.get(i).x, lstPt.get(i).y, lstPt.get(i+1).x, lstPt.get(i+1).y, mPaint);
			}
			// The paint is restored before the model draws, so the model starts from the default
			// paint and its shapes lie over the grid.
			mPaint.set(mPaintBak);
			m_Man.Draw(this);
		
		}
	}

	public void DrawLine(double x1, double y1, double x2, double y2) {
		Point pt1 = new Point();
		Point pt2 = new Point();

		m_Trans.TransformPt(x1, y1, pt1);
		m_Trans.TransformPt(x2, y2, pt2);
		mCanvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, mPaint);
	}

	public void DrawLine(double x1, double y1, double x2, double y2, int nColor,
			double dWid) {

		// The pixel width is dWid / GetPixelLength plus half a pixel, kept as a float; for example
		// 0.3 / 0.1 gives 3.5, and dWid 0 gives 0.5.
		float fWid = (float) (dWid / m_Trans.GetPixelLength() + 0.5);

		mPaintBak.set(mPaint);

		mPaint.setColor(nColor);
		mPaint.setStrokeWidth(fWid);

		DrawLine(x1, y1, x2, y2);

		mPaint.set(mPaintBak);
	}

	/**
	 * pts holds interleaved x,y pairs and nSize counts points, so point i is read from pts[2i] and
	 * pts[2i+1] and the array needs 2*nSize entries.
	 */
	public void DrawPolyline(double[] pts, int nSize) {
		int i = 0;

		if (nSize < 2) {
			return;
		}

		Point pt1 = new Point();
		Point pt2 = new Point();
		m_Trans.TransformPt(pts[0], pts[1], pt1);

		for (i = 1; i < nSize; i++) {
			m_Trans.TransformPt(pts[i + i], pts[i + i + 1], pt2);
			mCanvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, mPaint);
			pt1.x = pt2.x;
			pt1.y = pt2.y;
		}
	}

	public void fillPolygon(double[] pts, int nSize, int offset) {
		if (pts == null || nSize == 0)
			return;
		// The path is not closed explicitly. With nSize 1 it holds only a moveTo.
		Path path = new Path();

		Point pt1 = new Point();
		Point pt2 = new Point();

		m_Trans.TransformPt(pts[0], pts[1], pt1);

		path.moveTo(pt1.x, pt1.y);

		for (int i = 1; i < nSize; i++) {
			m_Trans.TransformPt(pts[i + i], pts[i + i + 1], pt2);
			path.lineTo(pt2.x, pt2.y);
		}
		mCanvas.drawPath(path, mPaint);
	}

	public void DrawPolyline(double pts[], int nSize, int nColor, int bFill) {

		mPaintBak.set(mPaint);
		mPaint.setColor(nColor);
		// Only the value 1 fills; any other value draws the outline with the current stroke width.
		if (bFill == 1) {
			// 채운다
			mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mPaint.setStrokeWidth(0);
			fillPolygon(pts, nSize, 0);
		} else {
			DrawPolyline(pts, nSize);
		}

		mPaint.set(mPaintBak);
	}

	public void DrawPolyline(GPolyline pl, int nColor, double dWid, int nFill) {
		if (pl == null || pl.m_lstPt.size() < 2) {
			return;
		}
		mPaintBak.set(mPaint);
		mPaint.setColor(nColor);

		// Unlike the other width conversions, no half pixel is added here. The fill branch then
		// replaces this width with 0.
		mPaint.setStrokeWidth((float) (dWid / m_Trans.GetPixelLength()));
		if (nFill == 1) {
			// 채운다
			mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mPaint.setStrokeWidth(0);
			Path path = new Path();

			Point pt1 = new Point();
			Point pt2 = new Point();

			m_Trans.TransformPt(pl.m_lstPt.get(0).x, pl.m_lstPt.get(0).y, pt1);

			path.moveTo(pt1.x, pt1.y);

			for (int i = 1; i < pl.m_lstPt.size(); i++) {
				m_Trans.TransformPt(pl.m_lstPt.get(i).x, pl.m_lstPt.get(i).y,
						pt2);
				path.lineTo(pt2.x, pt2.y);
			}
			// 시작점과 끝점이 거리가 1이상이 차이가 나면 선을 닫아야 한다.
			if (pl.isClosed()
					&& pl.m_lstPt.get(0)
							.distanceTo(pl.m_lstPt.get(pl.m_lstPt.size() - 1)) > 1.0) {
				path.lineTo(pt1.x, pt1.y);
			}
			mCanvas.drawPath(path, mPaint);

		} else {
			// 꼭지점으로 선을 그린다.
			Point pt1 = new Point();
			Point pt2 = new Point();

			m_Trans.TransformPt(pl.m_lstPt.get(0).x, pl.m_lstPt.get(0).y, pt1);

			for (int i = 1; i < pl.m_lstPt.size(); i++) {
				m_Trans.TransformPt(pl.m_lstPt.get(i).x, pl.m_lstPt.get(i).y,
						pt2);
				mCanvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, mPaint);
				pt1.set(pt2.x, pt2.y);
			}
			// Without fill, the closing segment is drawn whenever the polyline is closed, even if
			// its ends already coincide.
			if (pl.isClosed()) {
				// 닫았으면 시작점, 끝점간의 선을 그려주어야 한다.
				m_Trans.TransformPt(pl.m_lstPt.get(0).x, pl.m_lstPt.get(0).y, pt2);
				mCanvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, mPaint);
			}
		}

		mPaint.set(mPaintBak);
	}

	/**
	 * Only x and y of each Point3d are used, and the current mPaint is used unchanged.
	 */
	public void DrawPolyline(ArrayList<Point3d> lstPt) {
		if (lstPt == null || lstPt.size() <= 1) {
			return;
		}

		Point pt1 = new Point();
		Point pt2 = new Point();
		m_Trans.TransformPt(lstPt.get(0).x, lstPt.get(0).y, pt1);

		for (int i = 1; i < lstPt.size(); i++) {
			m_Trans.TransformPt(lstPt.get(i).x, lstPt.get(i).y, pt2);
			mCanvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, mPaint);
			pt1.set(pt2.x, pt2.y);
		}
	}

	public void DrawCircle(double x, double y, double dRadius, int nColor,
			int bFill) {
		mPaintBak.set(mPaint);
		mPaint.setColor(nColor);
		// The outline width of 2 is in pixels. The style is left as mPaint has it, which is STROKE
		// by default.
		if (bFill > 0) {
			// 채운다
			mPaint.setStyle(Paint.Style.FILL);
		} else {
			mPaint.setStrokeWidth(2);
		}
		float fPix = 0;

		Point pt1 = new Point();
		m_Trans.TransformPt(x, y, pt1);
		fPix = (float) (dRadius / m_Trans.GetPixelLength() + 0.5);

		mCanvas.drawCircle(pt1.x, pt1.y, fPix, mPaint);

		mPaint.set(mPaintBak);
	}

	/**
	 * dX and dY are half-extents around the center; for example dX = 1 with pixel length 0.5 gives
	 * 2.5, so the rectangle is 5 pixels wide.
	 */
	public void DrawRect(double x, double y, double dX, double dY, int nColor,
			int bFill) {
		mPaintBak.set(mPaint);
		mPaint.setColor(nColor);
		if (bFill > 0) {
			// 채운다
			mPaint.setStyle(Paint.Style.FILL);
		}
		float fXPix = 0, fYPix = 0;
		Point pt1 = new Point();
		m_Trans.TransformPt(x, y, pt1);
		fXPix = (float) (dX / m_Trans.GetPixelLength() + 0.5);
		fYPix = (float) (dY / m_Trans.GetPixelLength() + 0.5);

		mCanvas.drawRect(pt1.x - fXPix, pt1.y - fYPix, pt1.x + fXPix, pt1.y
				+ fYPix, mPaint);

		mPaint.set(mPaintBak);
	}

	/**
	 * nType is a bit set: 1 draws a circle, 2 draws a box only if bit 1 is clear, 4 fills, and 8
	 * adds a cross. nType & 4 yields 4 or 0, which passes the bFill > 0 test.
	 */
	public void DrawPoint(double x, double y, int nPixel, int nColor, int nType) {
		
		double dLen;
		
		// MDPI(160dpi) 와 HDPI(240dpi)의 경우에는 4픽셀을 줄여서 그려준다.
		int dpi = YFConfig.instance().getInt("screen_density_dpi", 160);
		int nRestSize = 0;
		if(dpi == 160 || dpi == 240) {
			nRestSize = 4;
		}
		
		// If subtracting 4 would make the factor zero or negative, no reduction is applied.
		if(m_Trans.GetPixelLength() - nRestSize <= 0f ) {
			nRestSize = 0;
		}
		
		// For example, pixel length 10, nPixel 3 and dpi 160 give 3 * 6 = 18 world units, which
		// DrawCircle turns back into 18 / 10 + 0.5 = 2.3 pixels.
		dLen = (nPixel * (m_Trans.GetPixelLength() - nRestSize));
		
		if ((nType & 1) != 0) // 원모양
		{
			DrawCircle(x, y, dLen, nColor, nType & 4);
		} else if ((nType & 2) != 0) // 상자모양
		{
			DrawRect(x, y, dLen, dLen, nColor, nType & 4);
		}

		if ((nType & 8) != 0) // 십자 모양
		{
			// Each cross arm reaches 2*dLen from the center, drawn with width 0, which becomes a
			// 0.5-pixel stroke.
			DrawLine(x - 2.0 * dLen, y, x + 2.0 * dLen, y, nColor, 0);
			DrawLine(x, y - 2.0 * dLen, x, y + 2.0 * dLen, nColor, 0);
		}
	}
}
