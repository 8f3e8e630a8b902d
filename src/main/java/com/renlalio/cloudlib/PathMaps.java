/*
 * One annotation on a photo, stored as two pixel points, a label and a kind code, together with
 * hit testing that reports which part of it a tap touched. The nested classes hold the hit result
 * and the form in which annotations and graffiti are saved.
 */
package com.renlalio.cloudlib;

import android.graphics.Point;

import com.renlalio.cloudlib.drawing.GGeFunc;
import com.renlalio.cloudlib.drawing.Point3d;

import java.util.List;

/**
 * 照片上的一条标注：尺寸线、居中文字、延长线文字或未标注线，坐标为图片像素
 */
public class PathMaps {
	public boolean m_bCurrent = false;
	public Point ptStart;
	public Point ptEnd;
	public String label = "";
	/**
	 * 0 尺寸线, 1 居中文字, 2 延长线文字, 4 未标注线
	 */
	public int isOnlyLabel = 0;

	public PathMaps(Point start, Point end) {
		ptStart = start;
		ptEnd = end;
	}

	public PathMaps(int startX, int startY, int endX, int endY) {
		this(new Point(startX, startY), new Point(endX, endY));
	}

	/**
	 * 选中判断：文字标注只看起点；线看两端点(2 起点, 3 终点)，再看线身(1)
	 */
	public SelectNode hitTest(Point3d ptCoord, float dTol) {
		// Turned into 3D points with z 0 so Point3d distances and the GGeFunc helpers can be used.
		Point3d pts = new Point3d(ptStart.x, ptStart.y, 0);
		Point3d pte = new Point3d(ptEnd.x, ptEnd.y, 0);
		double dStart = ptCoord.distanceTo(pts);
		if (isOnlyLabel == 1) {
			// Kind 1 is tested only at its start point; e.g. with dTol 20, a tap 15 px away gives
			// mode 1 with distance 15.
			return dStart <= dTol ? new SelectNode(1, dStart) : null;
		}
		double dEnd = ptCoord.distanceTo(pte);
		// When both ends are within tolerance the nearer one wins, and a tie goes to the start.
		if (dStart <= dTol && dStart <= dEnd) {
			return new SelectNode(2, dStart);
		}
		if (dEnd <= dTol) {
			return new SelectNode(3, dEnd);
		}
		// The line body is tested only after both endpoints miss, so a tap near an end selects
		// that end.
		if (GGeFunc.IsPointOnLineSeg(ptCoord, pts, pte, dTol)) {
			return new SelectNode(1, GGeFunc.ProjectToLine(ptCoord, pts, pte, new Point3d()));
		}
		return null;
	}

	public static class SelectNode {
		/**
		 * Stays -1 unless set from outside, since the constructor does not set it.
		 */
		public int m_nIndex = -1;
		public double m_dDist;
		/**
		 * 1 for the body or a label, 2 for the start, 3 for the end, as set by hitTest.
		 */
		public int m_nMode;

		public SelectNode(int mode, double dist) {
			m_nMode = mode;
			m_dDist = dist;
		}
	}

	/** 保存到 xml 的标注与涂鸦 */
	public static class Paths {
		public List<Item> items;
		public Graffiti graffiti;
	}

	public static class Item {
		public int startX;
		public int startY;
		public int endX;
		public int endY;
		public String text;
		public String type;
	}

	public static class Graffiti {
		public List<ModifyPhotoView.TuyaPath> tt;
	}
}
