/*
 * Represents one placed furniture model: an instance that refers to a shared block record by id
 * and keeps its own insertion point, size, placement matrix and attached info items. readFromXML
 * and writeToXML carry this instance state through a "Model" element. loadData then attaches the
 * block record, and genDisplayData turns the block's outlines, inner lines, wall-side segments and
 * bitmap into world-space display data by scaling to m_size and applying m_matTrans. draw and
 * hitTest read only that cached data. Placement edits change the matrix and infos; closeToWall
 * also shifts or re-transforms the cached data, while the other edits leave it for the next
 * genDisplayData call.
 */
package com.renlalio.cloudlib.drawing;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.renlalio.common.IDataContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class GMFurn {
	public int				m_id;			// 型号id (block id)
	public int				m_nAutoNear;	// =1，放置时自动靠墙
	public Point3d			m_ptPos;		// 插入点坐标
	public Matrix3d		m_matTrans;		// 变换矩阵（含缩放，旋转，移动）
	public GMBlockRecord	m_data;			// 型号数据
	Bitmap			m_bmpTex;		// 贴图
	ArrayList<GPolyline> m_lstOutPl;	// 轮廓线（面显）
	ArrayList<GPolyline>m_lstInPl;	// 内线（线显）
	GExtents	m_ext;			// 显示范围
	ArrayList<GInfo>m_lstInfo;	// 附属信息
	public String			m_sName;		// 名称
	// 以下属性可以从m_data复制
	Point3d			m_ptHand;		// 夹点位置
	public Point3d			m_size;			// 三维size
	GSSeg			m_segOnWall;	// 靠墙边
	GSSeg			m_segLeft;		// 靠墙边对的左边边
	GSSeg			m_segRight;	// 靠墙边对的右边
	double  m_dAngleBak;	// 储存角度，各种旋转累积值
	public GMFurn()
	{
		m_id = 0;
		m_nAutoNear = 1;
		m_ptPos = new Point3d();
		m_matTrans = new Matrix3d();
		m_data = null;
		m_bmpTex = null;
		m_lstOutPl = new ArrayList<GPolyline>();
		m_lstInPl = new ArrayList<GPolyline>();
		m_ext = null;
		m_lstInfo = new ArrayList<GInfo>();
		m_sName = null;
		m_ptHand = new Point3d();
		m_size = new Point3d();
		m_segOnWall = null;
		m_segLeft = null;
		m_segRight = null;
		m_dAngleBak = 0;
	}
	/**
	 * Sets the same defaults as the no-argument constructor except the block id; m_data stays null
	 * until loadData finds that id.
	 */
	public GMFurn(int id)
	{
		m_id = id;
		m_nAutoNear = 1;
		m_ptPos = new Point3d();
		m_matTrans = new Matrix3d();
		m_data = null;
		m_bmpTex = null;
		m_lstOutPl = new ArrayList<GPolyline>();
		m_lstInPl = new ArrayList<GPolyline>();
		m_ext = null;
		m_lstInfo = new ArrayList<GInfo>();
		m_sName = null;
		m_ptHand = new Point3d();
		m_size = new Point3d();
		m_segOnWall = null;
		m_segLeft = null;
		m_segRight = null;
		m_dAngleBak = 0;
	}
	/**
	 * Returns null unless the element is named "Model"; unknown children are ignored, and any
	 * child that is absent leaves the constructor default (autonear 1, zero position and size).
	 * The block record is not attached here, so loadData must run before genDisplayData does
	 * anything.
	 */
	static GMFurn readFromXML(IDataContext context)
	{
		GMFurn pFurn = null;
		if(context.getName().equals("Model")==false)
		{
			return null;
		}
		
		pFurn = new GMFurn();
		int nCount = context.getChildCount();
		for(int i=0; i<nCount; i++)
		{
			IDataContext child = context.getChild(i);
			String name = child.getName();
			if(name.equals("id"))
			{
				pFurn.m_id = DrawUtil.getIntFromString(child.getValue(null));
			}
			else if(name.equals("inspt"))
			{
				pFurn.m_ptPos.x = DrawUtil.getDoubleFromString(child.getValue("x"));
				pFurn.m_ptPos.y = DrawUtil.getDoubleFromString(child.getValue("y"));
				pFurn.m_ptPos.z = DrawUtil.getDoubleFromString(child.getValue("z"));
			}
			else if(name.equals("size"))
			{
				pFurn.m_size.x = DrawUtil.getDoubleFromString(child.getValue("x"));
				pFurn.m_size.y = DrawUtil.getDoubleFromString(child.getValue("y"));
				pFurn.m_size.z = DrawUtil.getDoubleFromString(child.getValue("z"));
			}
			else if(name.equals("matrix"))
			{
				DrawUtil.readMatrix3d(child,pFurn.m_matTrans);
			}
			else if(name.equals("autonear"))
			{
				pFurn.m_nAutoNear = DrawUtil.getIntFromString(child.getValue(null));
			}
			else if(name.equals("anglebak"))
			{
				pFurn.m_dAngleBak = DrawUtil.getDoubleFromString(child.getValue(null));
			}
			else if(name.equals("Infos"))
			{
				DrawUtil.readInfo(child, pFurn.m_lstInfo);
			}
			else if(name.equals("name"))
			{
				pFurn.m_sName = child.getValue(null);
			}
		}
		return pFurn;
	}
	/**
	 * Children are written in a fixed order: id, name, inspt, size, matrix, autonear, anglebak,
	 * then the info list only when it is non-empty. Locale.US keeps a period as the decimal
	 * separator on any device locale. One decimal place means a reload rounds coordinates, e.g. x
	 * = 1234.56 is stored as "1234.6"; the angle keeps six decimals.
	 */
	static void writeToXML(IDataContext parent, GMFurn pFurn)
	{
		IDataContext model = parent.addChild("Model", true);
		IDataContext child = model.addChild("id", false);
		child.setValue(null, String.format("%d", pFurn.m_id));
		child = model.addChild("name", false);
		child.setValue(null, pFurn.m_sName);
		child = model.addChild("inspt", false);
		child.setValue("x", String.format(Locale.US, "%.1f", pFurn.m_ptPos.x));
		child.setValue("y", String.format(Locale.US, "%.1f", pFurn.m_ptPos.y));
		child.setValue("z", String.format(Locale.US, "%.1f", pFurn.m_ptPos.z));
		child = model.addChild("size", false);
		child.setValue("x", String.format(Locale.US, "%.1f", pFurn.m_size.x));
		child.setValue("y", String.format(Locale.US, "%.1f", pFurn.m_size.y));
		child.setValue("z", String.format(Locale.US, "%.1f", pFurn.m_size.z));
		child = model.addChild("matrix", false);
		DrawUtil.writeMatrix(child, pFurn.m_matTrans);
		child = model.addChild("autonear", false);
		child.setValue(null, String.format("%d", pFurn.m_nAutoNear));
		child = model.addChild("anglebak", false);
		child.setValue(null, String.format(Locale.US, "%.6f", pFurn.m_dAngleBak));
		if(pFurn.m_lstInfo.size()!=0)
		{
			DrawUtil.writeInfo(model,pFurn.m_lstInfo);
		}
	}
	/**
	 * Shifts the cached display data by vDir without recomputing it from the block. It uses m_ext
	 * and the three wall segments, which stay null until genDisplayData has run with a loaded
	 * block.
	 */
	void offsetDisplayData(Vector3d vDir)
	{
		m_ext.offset(vDir);
		int i = 0;
		for(i=0; i<m_lstOutPl.size(); i++)
		{
			GPolyline pl = m_lstOutPl.get(i);
			pl.offset(vDir);
		}
		m_ptHand.set(m_ptHand.plus(vDir));
		for(i=0; i<m_lstInPl.size(); i++)
		{
			GPolyline pl = m_lstInPl.get(i);
			pl.offset(vDir);
		}
		m_segOnWall.offset(vDir);
		m_segLeft.offset(vDir);
		m_segRight.offset(vDir);
	}
	void transformDisplayData(Matrix3d mat)
	{
		// The gap between the grip point and the bottom edge of the extents, kept so the grip can
		// be placed at the same distance below the new box. Example: extents y from 0 to 100
		// (centre 50) with the grip at y -10 gives 60 - 50 = 10.
		double dDist = m_ext.centerPoint().distanceTo(m_ptHand) - m_ext.YLen()/2;
		// The extents are rebuilt from the transformed polylines, because an axis-aligned box
		// cannot simply be rotated; inner lines also widen it here.
		m_ext = new GExtents();
		int i = 0;
		for(i=0; i<m_lstOutPl.size(); i++)
		{
			GPolyline pl = m_lstOutPl.get(i);
			pl.transformBy(mat);
			pl.getExtents(m_ext);
		}
		for(i=0; i<m_lstInPl.size(); i++)
		{
			GPolyline pl = m_lstInPl.get(i);
			pl.transformBy(mat);
			pl.getExtents(m_ext);
		}
		m_segOnWall.transformBy(mat);
		m_segLeft.transformBy(mat);
		m_segRight.transformBy(mat);
		// Continuing the example, new extents y 200..260 (centre 230, half height 30) put the grip
		// at 230 - 30 - 10 = 190.
		m_ptHand = m_ext.centerPoint().plus(new Vector3d(0,-m_ext.YLen()/2-dDist,0));
	}
	// 生成用于显示的数据：显示范围，轮廓线等
	public void genDisplayData(boolean bForDrag,TransformCoord trans)
	{
		// Nothing is generated until loadData has attached a block record.
		if(m_data==null)
		{
			return ;
		}
		// The scale is the instance size over the block's own size, e.g. block length 2000 with
		// m_size.x 1000 gives 0.5. Z is not scaled.
		double dScaleX = m_size.x / m_data.m_size.x;
		double dScaleY = m_size.y / m_data.m_size.y;
		Matrix3d matScale = new Matrix3d();
		Matrix3d matAll = new Matrix3d(m_matTrans);
		matScale.setToScaling(dScaleX, dScaleY, 1.0, 
				Point3d.kOrigin);
		// The scaling sits on the right of the placement matrix, so the block geometry is
		// stretched in its own axes before it is placed.
		matAll.postMultBy(matScale);

		// The lists are rebuilt from scratch on every call, so repeated calls do not pile up
		// copies.
		m_lstOutPl.clear();
		m_lstInPl.clear();
		m_ext = new GExtents();
		int i = 0;
		// Only the outline polylines set the extents; the inner lines are added later and do not
		// widen the box.
		for(i=0; i<m_data.m_lstOutPl.size(); i++)
		{
			GPolyline pl = m_data.m_lstOutPl.get(i).clone();
			pl.transformBy(matAll);
			pl.getExtents(m_ext);
			m_lstOutPl.add(pl);
		}
		// This local is a reference to the extents' own minimum point, so clearing its z flattens
		// the extents to the drawing plane.
		Point3d m_ptMin = m_ext.m_ptMin;
		m_ext.m_ptMax.z = 0;
		m_ptMin.z = 0;
		m_ptHand = m_ext.centerPoint();
		// The grip sits below the box by twice the touch tolerance converted from pixels to world
		// length. Example: tolerance 20 px at 5 units per pixel puts it 200 units below the bottom
		// edge.
		m_ptHand.y -= m_ext.YLen()/2 + trans.GetPixelLength()*Preference.g_iTouchTolerence*2;
		m_ptHand.z = 0;
		// Each wall-side segment is copied before it is transformed, so the shared block record
		// keeps its untransformed segments.
		m_segOnWall = new GSSeg(m_data.m_segOnWall);
		m_segOnWall.transformBy(matAll);
		m_segLeft = new GSSeg(m_data.m_segLeft);
		m_segLeft.transformBy(matAll);
		m_segRight = new GSSeg(m_data.m_segRight);
		m_segRight.transformBy(matAll);
		// While dragging, only outlines are generated, so each drag frame draws less.
		if(bForDrag==false)
		{
			for(i=0; i<m_data.m_lstInPl.size(); i++)
			{
				GPolyline pl = m_data.m_lstInPl.get(i).clone();
				pl.transformBy(matAll);
				m_lstInPl.add(pl);
			}
		}
		// 获取当前旋转角度
		double dAngle = DrawUtil.getMatrixAngle(matAll);
		// The texture is rebuilt from the block bitmap on each call, turned by the placement angle
		// converted to degrees and negated, e.g. an angle of PI/2 gives -90.
		if(m_data.m_bmp!=null)
		{
			int bmpWidth = m_data.m_bmp.getWidth();
			int bmpHeight = m_data.m_bmp.getHeight();
			Matrix matrix = new Matrix();
			matrix.postRotate((float)(-dAngle*180/Math.PI));
			m_bmpTex = Bitmap.createBitmap(m_data.m_bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);   
		}
	}
	public void draw(MemDrawDC view,int nColor,boolean bHighlight,IDrawer drawer)
	{
		// Nothing is drawn until genDisplayData has produced outlines.
		if(m_lstOutPl.size()==0)
		{
			return;
		}
		for(int i=0; i<m_lstOutPl.size(); i++)
		{
			GPolyline pl = m_lstOutPl.get(i);
			// The outline width is two screen pixels expressed in world length; inner lines use
			// width 0.
			view.DrawPolyline(pl, nColor, view.m_Trans.GetPixelLength()*2, 0);
		}
		for(int i=0; i<m_lstInPl.size(); i++)
		{
			GPolyline pl = m_lstInPl.get(i);
			view.DrawPolyline(pl, nColor, 0, 0);
		}
		if(DrawUtil.stringIsEmpty(m_sName)==false)
		{
			Point3d pt = m_ext.centerPoint();
			Point pttext = new Point();
			view.m_Trans.TransformPt(pt.x, pt.y, pttext);
			view.mPaintText.setTextAlign(Paint.Align.CENTER);
			view.mCanvas.drawText (m_sName, pttext.x, pttext.y, view.mPaintText);
		}
		// The grip bitmap is drawn only for a highlighted model in work mode 3, scaled into a
		// square of twice the touch tolerance in pixels, centred on the grip point.
		if(bHighlight)
		{
			if(view.m_Man.m_nWorkMode==3)
			{
				Point ptN = new Point();
				view.m_Trans.TransformPt(m_ptHand.x, m_ptHand.y, ptN);
				Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
				if(bHighlight)
				{
					mBitmapPaint.setAlpha(255);
				}
				else
				{
					mBitmapPaint.setAlpha(150);
				}

				Rect dst = new Rect();
				dst.set(ptN.x-Preference.g_iTouchTolerence, ptN.y-Preference.g_iTouchTolerence, 
						ptN.x+Preference.g_iTouchTolerence, ptN.y+Preference.g_iTouchTolerence);
				Rect src = new Rect();
				src.set(0, 0, drawer.getHandBitmap().getWidth(), drawer.getHandBitmap().getHeight());

				view.mCanvas.drawBitmap(drawer.getHandBitmap(), src, dst, mBitmapPaint);
			}
		}
		if(m_bmpTex!=null)
		{
			Point ptMin = new Point();
			Point ptMax = new Point();
			view.m_Trans.TransformPt(m_ext.m_ptMin.x, m_ext.m_ptMin.y, ptMin);
			view.m_Trans.TransformPt(m_ext.m_ptMax.x, m_ext.m_ptMax.y, ptMax);
			// ptMax.y is used as the top edge, which fits a view transform where larger world y
			// gives a smaller screen y.
			Rect dst = new Rect(ptMin.x, ptMax.y, ptMax.x, ptMin.y);
			Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
			// The texture is drawn last at alpha 120, so it lies partly see-through over the lines
			// and name.
			mBitmapPaint.setAlpha(120);
			
			Rect bmpRect = new Rect(0, 0, m_bmpTex.getWidth(), m_bmpTex.getHeight());
			view.mCanvas.drawBitmap(m_bmpTex, bmpRect, dst, mBitmapPaint);
		}
	}
	/**
	 * The point is first rejected quickly against the extents, then tested against each outline
	 * with tolerance dTol. On a hit, ptOn receives the tested point itself, not a point on the
	 * outline.
	 */
	public boolean hitTest(Point3d ptCoord,Point3d ptOn,double dTol)
	{
		if(m_ext==null)
		{
			return false;
		}
		Point2d ptTest = new Point2d(ptCoord.x, ptCoord.y);
		if(m_ext.isPointIn(ptCoord)==false)
		{
			return false;
		}
		int i = 0;
		for(i=0; i<m_lstOutPl.size(); i++)
		{
			GPolyline pl = m_lstOutPl.get(i);
			if(pl.isPointIn(ptTest,dTol)>0)
			{
				ptOn.set(ptCoord);
				return true;
			}
		}
		return false;
	}
	/**
	 * Updates only the model state: position, matrix and infos. mat is put on the left of the
	 * existing matrix, so it acts after the current placement. Cached display data is left for the
	 * caller to update.
	 */
	public void transformBy(Matrix3d mat)
	{
		m_ptPos.transformBy(mat);
		m_matTrans.set(Matrix3d.setToProduct(mat,m_matTrans));
		DrawUtil.transformInfo(m_lstInfo, mat);
	}
	/**
	 * Returns the delta matrix; multiplying it onto the current matrix gives exactly the target
	 * built by getTransMat, and the same delta moves the infos. Display data is not refreshed
	 * here.
	 */
	public Matrix3d setPos(Point3d ptPos,double dAngle)
	{
		Matrix3d matTrans = getTransMat(ptPos,dAngle);
		m_matTrans.set(new Matrix3d(matTrans).postMultBy(m_matTrans));
		m_ptPos.set(ptPos);
		DrawUtil.transformInfo(m_lstInfo, matTrans);
		return matTrans;
	}
	
	/**
	 * Builds the target placement T(pos)·R(angle)·S(current scale), then multiplies on the right
	 * by the inverse of the current matrix to get the delta. Only the scale survives; the old
	 * rotation and translation are replaced. Example: current translation (100,0), target (300,0),
	 * angle 0 gives a delta of a translation by (200,0).
	 */
	Matrix3d getTransMat(Point3d ptPos,double dAngle)
	{
		Point3d ptScale = new Point3d();
		GGeFunc.GetMatrixScale(m_matTrans, ptScale);

		Matrix3d matTrans = new Matrix3d();
		Matrix3d matScale = new Matrix3d();
		Matrix3d matRotate = new Matrix3d();
		matScale.setToScaling(ptScale.x, ptScale.y, ptScale.z, Point3d.kOrigin);
		matRotate.setToRotation(dAngle, Vector3d.kZAxis);
		matTrans.setToTranslation(ptPos.asVector3d());

		matRotate.postMultBy(matScale);
		matTrans.postMultBy(matRotate);
		Matrix3d matI = m_matTrans.inverse();
		matTrans.postMultBy(matI);
		return matTrans;
	}
	public boolean loadData(HashMap<Integer,GMBlockRecord> lstBlock)
	{
		// The record is shared by reference. A missing id returns false and leaves any earlier
		// m_data unchanged.
		Integer id = new Integer(m_id);
		GMBlockRecord block = lstBlock.get(id);
		if(block!=null)
		{
			m_data = block;
			return true;
		}
		return false;
	}
	// 设置缩放
	public void setSize(double dLen, double dWid)
	{
		// Ignored while no block is attached. Only length and width change, and they take effect
		// on the next genDisplayData call.
		if(m_data==null)
		{
			return;
		}

		m_size.x = dLen;
		m_size.y = dWid;
	}
	// 设置旋转
	public void setRotate(double dAngle)
	{
		// The accumulated angle resets when it comes within 0.001 of a full turn, e.g. four calls
		// of PI/2 sum to 2*PI and become 0.
		m_dAngleBak += dAngle;
		if(Math.abs(Math.abs(m_dAngleBak) - Math.PI*2) < 0.001)
		{
			m_dAngleBak = 0;
		}
		
		Matrix3d mat = new Matrix3d();
		mat.setToRotation(dAngle, Vector3d.kZAxis);
		// The rotation is multiplied on the right of the placement matrix, so it turns the model
		// in its own frame. Display data waits for the next genDisplayData call.
		m_matTrans.postMultBy(mat);
	}
	public void closeWall(ModelManager man,double dTol)
	{
		Point3d ptOn = new Point3d();
		if(man==null||man.m_pCurRoom==null)
		{
			return;
		}
		// A zero test vector searches from the current position; dTol is the largest accepted
		// distance.
		GMWall pWall = findNearWall(man.m_pCurRoom, new Vector3d(0,0,0), ptOn, dTol);
		if(pWall!=null)
		{
			closeToWall(pWall, ptOn, man);
		}
	}
	// 查找移动vTestDir后最近的墙，ptOn返回墙上的靠墙点
	public GMWall findNearWall(GMRoom pRoom,Vector3d vTestDir, Point3d ptOn, double distMin)
	{
		GMWall pWallInt = null;
		GMWall pWallIntL = null;
		GMWall pWallIntR = null;
		GMWall pWallPar = null;
		Point3d ptInt1 = new Point3d();		// 墙向最近点
		Point3d ptInt2 = new Point3d();		// 线向最近点
		double distInt = distMin;
		double distPar = distMin;
		double distIntL = distMin;
		double distIntR = distMin;
		
		// segCheck is the wall-side edge moved by vTestDir. Walls parallel to it (cross product
		// near zero) are measured from its midpoint, which must project within the wall; the
		// distance is reduced by half the wall thickness. Other walls count when LineMinDist
		// returns 0. ptInt1 and ptInt2 are scratch outputs reused for each wall.
		GSSeg segCheck = new GSSeg(m_segOnWall);
		segCheck.offset(vTestDir);
		Vector3d vDirCheck = segCheck.Direct();
		for(int i=0; i<pRoom.m_lstSeg.size(); i++)
		{
			GMWall pWall = (GMWall)pRoom.m_lstSeg.get(i);
			Vector3d vDirWall = pWall.Direct();
			double dDist = 0;
			if(Math.abs(vDirWall.crossProduct(vDirCheck).length()) < 0.0001)
			{
				Point3d ptMid = GGeFunc.MidPoint(segCheck.m_ptStart, segCheck.m_ptEnd);
				dDist = GGeFunc.PrjMapToLine(ptMid, pWall.m_ptStart, pWall.m_ptEnd, ptInt1);
				if(dDist >= 0 && dDist <= 1)	// 投影点在墙段范围内
				{
					dDist = ptMid.distanceTo(ptInt1);
					dDist -= (pWall.m_dWidth/2);
					if(dDist < distPar)
					{
						pWallPar = pWall;
						distPar = dDist;
					}
					else
					{
						// For a parallel wall that is not nearer than the best so far, the moved
						// left and right edges are tested against it instead.
						GSSeg segCheck1 = new GSSeg(m_segLeft);
						segCheck1.offset(vTestDir);
						if(GGeFunc.LineMinDist(segCheck1, pWall, ptInt1, ptInt2) == 0)
						{
							dDist = ptInt1.distanceTo(ptInt2);
							if(dDist < distIntL)
							{
								distIntL = dDist;
								pWallIntL = pWall;
							}
						}
						GSSeg segCheck2 = new GSSeg(m_segRight);
						segCheck2.offset(vTestDir);
						if(GGeFunc.LineMinDist(segCheck2, pWall, ptInt1, ptInt2) == 0)
						{
							dDist = ptInt1.distanceTo(ptInt2);
							if(dDist < distIntR)
							{
								distIntR = dDist;
								pWallIntR = pWall;
							}
						}
					}
				}
			}
			else if(GGeFunc.LineMinDist(segCheck, pWall, ptInt1, ptInt2) == 0)
			{
				dDist = ptInt1.distanceTo(ptInt2);
				if(dDist < distInt)
				{
					distInt = dDist;
					pWallInt = pWall;
				}
			}
		}
		GMWall pWallRet = null;
		// 1.当只有交点墙时优靠相交墙
		// 2.当只有平行墙时靠平行墙
		// 3.当前后都有时，按插入点与平行墙的位置关系选择
		// 4.当都没有时，按移动后对边是否在墙上判断
		if(pWallInt == null && pWallPar != null)
		{
			pWallRet = pWallPar;
		}
		else if(pWallInt != null && pWallPar == null)
		{
			pWallRet = pWallInt;
		}
		else if(pWallInt != null || pWallPar != null)
		{
			double[] dist = new double[2];
			// The parallel wall wins only when the moved insertion point falls within its extent.
			// Otherwise the intersecting wall is used. ptOn is then projected onto the chosen wall
			// below.
			if(GGeFunc.Zptlndist(this.m_ptPos.plus(vTestDir), pWallPar.m_ptStart, pWallPar.m_ptEnd, dist, ptOn) == 1)
			{
				pWallRet = pWallPar;
			}
			else
			{
				pWallRet = pWallInt;
			}
		}
		else if(pWallIntL != null)
		{
			pWallRet = pWallIntL;
		}
		else if(pWallIntR != null)
		{
			pWallRet = pWallIntR;
		}
		else
		{
			return null;
		}
		// 计算外点
		if(pWallRet != null)
		{
			// ptOn becomes the moved insertion point projected onto the chosen wall's centre line,
			// replacing any value written by Zptlndist.
			GGeFunc.PrjMapToLine(this.m_ptPos.plus(vTestDir), pWallRet.m_ptStart, pWallRet.m_ptEnd, ptOn);
			pWallPar = pWallRet;
		}
		else
		{
			pWallPar = pRoom.IsPointNearWall(m_ptPos.plus(vTestDir), ptOn, distMin, false);
		}
		return pWallPar;
	}
	public void closeToWall(GMWall pWall,Point3d ptOn,ModelManager man)
	{
		ArrayList<GMWallInnerSeg> lstSeg = new ArrayList<GMWallInnerSeg>();
		// lstSeg is filled by GetIdleSeg and later passed to fitSegToSeg together with the chosen
		// inner segment.
		GMWallInnerSeg segInner = pWall.GetIdleSeg(man, lstSeg, ptOn);
		Vector3d vDir = pWall.GetToCellVec(man.m_pCurRoom);
		Point3d ptPrj = new Point3d();
		GGeFunc.PrjMapToLine(ptOn, pWall.m_ptStart, pWall.m_ptEnd, ptPrj);
		// ptOn moves from the wall centre line to its face on the room side, e.g. a 240-wide wall
		// adds 120 along vDir.
		ptOn.set(ptPrj.plus(vDir.scale(pWall.m_dWidth/2)));
		Matrix3d mat;		// 不直接transform,计算mat，上面可能有附加信息需要进行变换
		double dOldAngle = GGeFunc.GetMatrixAngle(m_matTrans);
		Vector3d vFrom = new Vector3d(0,-1,0);
		// The angle that turns local -Y onto the into-room direction.
		double dAngle = vFrom.angleTo(vDir,Vector3d.kZAxis);

		// A turn under 0.1 rad counts as already aligned, so only a translation is built. Example:
		// old angle 1.55 against PI/2 (about 1.5708) differs by 0.02.
		if(Math.abs(dOldAngle-dAngle)<0.1)
		{
			vDir = ptOn.SubPoint(m_ptPos);
			mat = new Matrix3d();
			mat.setToTranslation(vDir);
		}
		else
		{
			mat = getTransMat(ptOn, dAngle);
		}

		GSSeg segOn = new GSSeg(m_segOnWall);
		segOn.transformBy(mat);
		// When fitSegToSeg returns true, the code treats vDir as an extra shift and adds it to the
		// move below.
		boolean bNeedAdjust = GGeFunc.fitSegToSeg(segOn, segInner, lstSeg, vDir);
		
		if(Math.abs(dOldAngle-dAngle)<0.1)
		{
			vFrom = ptOn.SubPoint(m_ptPos);
			if(bNeedAdjust)
			{
				vFrom.plusSelf(vDir);
			}
			// Moves of 1 unit or less are skipped. A pure translation only shifts the cached data.
			if(vFrom.length()>1)
			{
				mat.setToTranslation(vFrom);
				transformBy(mat);			// 平移就直接变化即可
				offsetDisplayData(vFrom);
			}
		}
		else
		{
			if(bNeedAdjust)
			{
				Matrix3d mat1 = new Matrix3d();
				mat1.setToTranslation(vDir);
				// The extra shift is put on the left, so it applies after the reposition.
				mat.set(mat1.postMultBy(mat));
			}
			transformBy(mat);
			// With a rotation, the cached geometry is transformed and the extents are rebuilt
			// instead of just shifted.
			transformDisplayData(mat);
		}
	}
	public GInfo addHitInfo(String info,int nType,Point3d pt)
	{
		// Appends without checking for an existing entry, so the same reference can be attached
		// more than once.
		GInfo pInfo = new GInfo(nType,info,pt);
		m_lstInfo.add(pInfo);
		return pInfo;
	}
	public boolean removeInfo(GMSegOnPt pOn)
	{
		// Removes only the first info whose reference matches.
		GInfo pInfo = findInfo(pOn);
		if(pInfo!=null)
		{
			m_lstInfo.remove(pInfo);
			return true;
		}
		return false;
	}
	public GInfo findInfo(GMSegOnPt pOn)
	{
		for(int i=0; i<m_lstInfo.size(); i++)
		{
			GInfo pInfo = m_lstInfo.get(i);
			// Matches by object identity, not equality, and returns the first match or null.
			if(pInfo.m_pRef==pOn)
			{
				return pInfo;
			}
		}
		return null;
	}
}
