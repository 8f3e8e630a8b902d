/*
 * Computes the screen line segments of a rectangular grid laid over model space, for the caller to
 * draw. The spacing and origin are kept in model units and converted to pixels with the scale
 * factor passed in, and the origin is mapped through a TransformCoord. Lines are emitted as point
 * pairs appended to the caller's list, stepping outward from the origin in both directions until
 * they leave the screen rectangle. Grid type 0 produces nothing.
 */
package com.renlalio.cloudlib.drawing;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

public class DrawGrid
{

	/**
	 * Grid spacing in model units; defaults give a line every 1000 units.
	 */
	private double m_xGrider = 1000;
	private double m_yGrider = 1000;

	/**
	 * Model-space point that one horizontal and one vertical grid line pass through.
	 */
	private double m_xGriderOrg = -3000;
	private double m_yGriderOrg = 0;

	/**
	 * 1 draws ruled lines, 0 disables the grid; GetGridPoints adds nothing for any other value.
	 */
	private int m_nGriderType = 1;
	private int m_nGriderColor = Color.rgb(96, 96, 96);

	public DrawGrid()
	{
	}

	/**
	 * 
	 * @param xGrider
	 *            框线或点栅格的间距
	 * @param yGrider
	 *            框线或点栅格的间距
	 * @param xGriderOrg
	 *            框线或点栅格的原点
	 * @param yGriderOrg
	 *            框线或点栅格的原点
	 * @param color
	 *            栅格的颜色
	 */
	public void SetGrider(int xGrider, int yGrider, int xGriderOrg,
			int yGriderOrg, int color)
	{
		m_xGrider = xGrider;
		m_yGrider = yGrider;
		m_xGriderOrg = xGriderOrg;
		m_yGriderOrg = yGriderOrg;
		m_nGriderColor = color;
	}

	public int GetGriderColor()
	{
		return m_nGriderColor;
	}

	/**
	 * 设计轮廓自动栅格的类型
	 * 
	 * @param GriderType
	 *            0：没有自动栅格，1：框线
	 */
	public void SetGriderType(int GriderType)
	{
		m_nGriderType = GriderType;
	}

	/**
	 * 获得栅格的类型
	 */
	public int GetGriderType()
	{
		return m_nGriderType;
	}

	/**
	 * 输入显示DC和比例因子，得到显示的模型坐标框线的坐标点，用于绘图
	 * 
	 * @param dPix
	 *            比例因子
	 * @param rect
	 *            屏幕矩形框
	 * @param Trans
	 *            屏幕矩形和模型矩形框的坐标转换
	 * 
	 */
	public void GetGridPoints(
			double dPix, 
			Rect rect, 
			TransformCoord Trans,
			ArrayList<Point> lstPt)
	{

		if (m_nGriderType == 0)
			return;

		// Converts model spacing to whole pixels with rounding; e.g. 1000 units at dPix 40 gives
		// 1000/40 + 0.5 = 25.5, truncated to 25 px.
		int nXPix = (int) (m_xGrider / dPix + 0.5);
		int nYPix = (int) (m_yGrider / dPix + 0.5);

		// At very low zoom the spacing rounds to 0 pixels, and the stepping loops below would
		// never advance, so no grid is produced.
		if (nXPix == 0 || nYPix == 0)
			return;

		Point ptOrg = new Point();
		// Anchors the lattice at the origin's screen position, so panning moves the grid rather
		// than resetting it.
		Trans.TransformPt(m_xGriderOrg, m_yGriderOrg, ptOrg);
		if (m_nGriderType == 1) // 框线
		{

			// 横向划线
			int i = ptOrg.y;
			// Walks upward from the origin line while y stays above 0, including the origin line
			// itself; each line adds a start and an end point spanning 0 to rect.right.
			for (; i > 0; i -= nYPix)
			{
				lstPt.add(new Point(0, i));
				lstPt.add(new Point(rect.right, i));
			}

			// Starts one step below the origin so that line is not added twice.
			i = ptOrg.y + nYPix;
			for (; i < rect.bottom; i += nYPix)
			{
				lstPt.add(new Point(0, i));
				lstPt.add(new Point(rect.right, i));
			}

			// 纵向划线
			i = ptOrg.x;
			// Same two-direction walk for vertical lines, spanning 0 to rect.bottom.
			for (; i > 0; i -= nXPix)
			{
				lstPt.add(new Point(i, 0));
				lstPt.add(new Point(i, rect.bottom));
			}

			i = ptOrg.x + nXPix;
			for (; i < rect.right; i += nXPix)
			{
				lstPt.add(new Point(i, 0));
				lstPt.add(new Point(i, rect.bottom));
			}
		}
	}

}
