/*
 * Models one annotation on a drawing and draws it on a MemDrawDC through a TransformCoord. Type 0
 * is a text label at a point. Type 1 is a label along a segment, with a dot at its start and an
 * arrowhead at its end. Type 2 is a length dimension whose text is the segment length, drawn
 * offset to one side. draw maps model points to pixels, and createTextPath builds the baseline the
 * text follows. hitTest checks a model point against the text anchor and, for type 1, the segment.
 */
package com.renlalio.cloudlib.drawing;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

class GDimension {

	int m_nType = 0; // 0标注，1 线标注 2轮廓标注
	// 坐标标注所需要的数据成员
	String m_sInfo = null;
	Point3d m_ptText = null;
	// 一维标注所需要的数据成员

	Point3d m_ptStart = null;
	Point3d m_ptEnd = null;

	// 轮廓标注所需要的数据成员

	Vector3d m_vTextDir = null;

	double m_dPixLen = 40; // 标注线偏移的像素数（乘以像素长度换算为模型长度）
	double m_dAddLen = 0; // 允许的额外的增加的长度

	boolean m_bRotate = false; // 标注的文字是否需要旋转

	/**
	 * Length dimension; the text is computed from the two points in set, and the text position is
	 * only computed later in draw.
	 */
	GDimension(Point3d ptS, Point3d ptE, Vector3d vText) {
		set(ptS, ptE, vText);
		m_nType = 2;
	}

	GDimension(Point3d pt, String s)

	{
		m_ptText = new Point3d(pt);
		m_sInfo = new String(s);
		m_nType = 0;
	}

	/**
	 * The pt argument is the text anchor, and only the segment's end points are copied from seg.
	 */
	GDimension(Point3d pt, String s, GSPathSeg seg, boolean bRotate)

	{
		m_ptStart = new Point3d(seg.m_ptStart);
		m_ptEnd = new Point3d(seg.m_ptEnd);

		m_ptText = new Point3d(pt);
		m_sInfo = new String(s);

		m_nType = 1;
		m_bRotate = bRotate;
	}

	void set(Point3d ptS, Point3d ptE, Vector3d vText) {
		m_ptStart = new Point3d(ptS);
		m_ptEnd = new Point3d(ptE);
		m_vTextDir = new Vector3d(vText);

		Point3d ptTemp = new Point3d(m_ptEnd);
		// The label is the distance rounded to a whole number, e.g. (0,0) to (300,400) gives
		// "500".
		m_sInfo = String.format("%.0f", m_ptStart.distanceTo(ptTemp));
	}

	public void draw(MemDrawDC mView, TransformCoord mTrans, boolean bCurrent) {
		Point ptMin = new Point();
		// Type 2 has no fixed text point, so nothing is transformed here for it.
		if (m_nType != 2)
			mTrans.TransformPt(m_ptText.x, m_ptText.y, ptMin);

		Paint paintText = new Paint(mView.mPaintText);
		Paint paintLine = new Paint(mView.mPaint);

		// The Paints are copies, so recoloring leaves the view's shared paints unchanged.
		if (bCurrent) // 有焦点时用红色绘制
		{
			paintText.setColor(Color.rgb(255, 0, 0));
			paintLine.setColor(Color.rgb(255, 0, 0));
		} else {
			paintText.setColor(Color.rgb(0, 0, 205));
			paintLine.setColor(Color.rgb(0, 0, 50));
		}

		if (m_nType == 0) {
			mView.mCanvas.drawText(m_sInfo, ptMin.x, ptMin.y, paintText);
		} else if (m_nType == 1) {
			Point pt1 = new Point();
			Point pt2 = new Point();
			Point pt3 = new Point();
			mTrans.TransformPt(m_ptStart.x, m_ptStart.y, pt1);
			mTrans.TransformPt(m_ptEnd.x, m_ptEnd.y, pt2);

			paintLine.setStrokeWidth(0);
			mView.mCanvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, paintLine);

			// Point copies are passed because createTextPath may push the end points outward, and
			// pt1/pt2 are reused below.
			Path pp = createTextPath(m_sInfo, mView.mPaintText, new Point(pt1), new Point(pt2),
					m_bRotate);

			mView.mPaintText.setTextAlign(Paint.Align.CENTER);
			mView.mCanvas.drawTextOnPath(m_sInfo, pp, 0, 0, paintText);
			paintLine.setStrokeWidth(6);
			mView.mCanvas.drawPoint(pt1.x, pt1.y, paintLine);
			paintLine.setStrokeWidth(0);

			// 在终点处画箭头
			Vector3d vDir = m_ptEnd.SubPoint(m_ptStart).normalize();
			// Arrow size tracks the touch tolerance in pixels converted to model length, so it
			// looks the same at any zoom; e.g. tolerance 20 px at 2 units/px gives dDist 20.
			double dDist = (double) Preference.g_iTouchTolerence
					* mTrans.GetPixelLength() / 2.0;
			// Steps back from the tip along the segment, then sideways by ±dDist/2 to get the two
			// barb ends that are joined to the tip pt2.
			Point3d ptTemp = m_ptEnd.subtract(vDir.scale(dDist));
			Vector3d vPer = vDir.perpVector();

			Point3d ptTemp1 = ptTemp.plus(vPer.scale(dDist / 2.0));
			Point3d ptTemp2 = ptTemp.subtract(vPer.scale(dDist / 2.0));

			mTrans.TransformPt(ptTemp1.x, ptTemp1.y, pt1);
			mTrans.TransformPt(ptTemp2.x, ptTemp2.y, pt3);

			mView.mCanvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, paintLine);
			mView.mCanvas.drawLine(pt3.x, pt3.y, pt2.x, pt2.y, paintLine);
		} else if (m_nType == 2) {
			// The offset is m_dPixLen screen pixels converted to model units plus a fixed extra;
			// e.g. 40 px at 2.5 units/px plus 0 gives 100 model units.
			double dDist = m_dPixLen * mTrans.GetPixelLength() + m_dAddLen;
			Point3d pt1 = m_ptStart.plus(m_vTextDir.scale(dDist));
			Point3d pt2 = m_ptEnd.plus(m_vTextDir.scale(dDist));

			Point3d ptMid = GGeFunc.MidPoint(m_ptStart, m_ptEnd);
			// For type 2 this is the only place m_ptText is assigned, so hitTest relies on draw
			// having run first.
			m_ptText = ptMid.plus(m_vTextDir.scale(dDist));

			Point ptt1 = new Point();
			Point ptt2 = new Point();
			Point ptt3 = new Point();
			Point ptt4 = new Point();

			mTrans.TransformPt(m_ptStart.x, m_ptStart.y, ptt1);
			mTrans.TransformPt(m_ptEnd.x, m_ptEnd.y, ptt2);
			mTrans.TransformPt(pt1.x, pt1.y, ptt3);
			mTrans.TransformPt(pt2.x, pt2.y, ptt4);

			paintLine.setStrokeWidth(0);

			// Draws the dimension line between the offset points, then the two extension lines
			// back to the measured points.
			mView.mCanvas.drawLine(ptt3.x, ptt3.y, ptt4.x, ptt4.y, paintLine);
			mView.mCanvas.drawLine(ptt1.x, ptt1.y, ptt3.x, ptt3.y, paintLine);
			mView.mCanvas.drawLine(ptt2.x, ptt2.y, ptt4.x, ptt4.y, paintLine);

			mView.mPaintText.setTextAlign(Paint.Align.CENTER);

			Path pp = createTextPath(m_sInfo, mView.mPaintText, ptt3, ptt4,
					m_bRotate);
			mView.mCanvas.drawTextOnPath(m_sInfo, pp, 0, 0, paintText);
		}
	}

	/**
	 * Uses the width of m_sInfo, whatever sText is, and may move ptt3 and ptt4 in place, so
	 * callers must pass points they can spare.
	 */
	Path createTextPath(String sText, Paint paint, Point ptt3, Point ptt4,
			boolean bRotate) {
		Path pp = new Path();
		// ptt3, ptt4 为文字路径的起点和终点.

		float[] widths = new float[m_sInfo.length()];
		int n = paint.getTextWidths(m_sInfo, widths);
		double dTotal = 0;
		for (int i = 0; i < n; i++) {
			dTotal += widths[i];
		}
		double dLen = Math.sqrt((ptt3.x - ptt4.x) * (ptt3.x - ptt4.x)
				+ (ptt3.y - ptt4.y) * (ptt3.y - ptt4.y));

		// When the text is wider than the segment, both ends move out by a vector as long as the
		// text; e.g. 50 px between points and 80 px of text moves each end 80 px, giving a 210 px
		// path.
		if (dTotal > dLen) {
			// 如果要写的文字的长度比两个标注点之间的路径长，则扩展该路径。
			Vector3d vDir = new Vector3d(ptt4.x - ptt3.x, ptt4.y - ptt3.y, 0);
			if (dLen > 0)
				vDir = vDir.scale(dTotal / dLen);
			else
				vDir = vDir.normalize().scale(dTotal);

			ptt3.x = (int) (ptt3.x - vDir.x);
			ptt3.y = (int) (ptt3.y - vDir.y);
			ptt4.x = (int) (ptt4.x + vDir.x);
			ptt4.y = (int) (ptt4.y + vDir.y);
		}

		// Without rotation the path runs left to right, or for a vertical line from the larger y
		// to the smaller y, i.e. bottom to top on screen, so text stays upright. With rotation it
		// runs from smaller to larger y, and left to right when horizontal. Coincident points give
		// an empty path.
		if (!bRotate) {
			// 此时文字始终应该从左向右或从下向上写

			if (ptt3.x < ptt4.x) {
				pp.moveTo(ptt3.x, ptt3.y);
				pp.lineTo(ptt4.x, ptt4.y);
			} else if (ptt3.x > ptt4.x) {
				pp.moveTo(ptt4.x, ptt4.y);
				pp.lineTo(ptt3.x, ptt3.y);
			} else {
				if (ptt3.y < ptt4.y) {
					pp.moveTo(ptt4.x, ptt4.y);
					pp.lineTo(ptt3.x, ptt3.y);
				} else {
					pp.moveTo(ptt3.x, ptt3.y);
					pp.lineTo(ptt4.x, ptt4.y);
				}
			}

		} else {
			// 此时文字写的方向与位置平行
			if (ptt3.y < ptt4.y) {
				pp.moveTo(ptt3.x, ptt3.y);
				pp.lineTo(ptt4.x, ptt4.y);
			} else if (ptt3.y > ptt4.y) {
				pp.moveTo(ptt4.x, ptt4.y);
				pp.lineTo(ptt3.x, ptt3.y);
			} else if (ptt3.x < ptt4.x) {
				pp.moveTo(ptt3.x, ptt3.y);
				pp.lineTo(ptt4.x, ptt4.y);
			} else if (ptt3.x > ptt4.x) {
				pp.moveTo(ptt4.x, ptt4.y);
				pp.lineTo(ptt3.x, ptt3.y);

			}

		}

		return pp;
	}

	/**
	 * dTol is in model units, matched against the text anchor and, only for type 1, the whole
	 * segment.
	 */
	public boolean hitTest(Point3d ptCoord, double dTol) {
		if (m_ptText.distanceTo(ptCoord) < dTol
				|| (m_nType == 1 && GGeFunc.IsPointOnLineSeg(ptCoord, m_ptStart,
						m_ptEnd, dTol)))
			return true;
		return false;
	}

	/**
	 * Sets the type 2 offset: nPix screen pixels scaled by pixel length, plus dAddLen in model
	 * units.
	 */
	public void setPixlen(double nPix, double dAddLen) {
		m_dPixLen = nPix;
		m_dAddLen = dAddLen;
	}
}
