/*
 * Saves the model held by a ModelManager to an XML document and loads such a document back into
 * it. The writer starts from a bundled template asset, adds a GeneralSet node of room settings,
 * then one child per wall, pillar, corner window and girder, plus info, match, zoom and furniture
 * sections. The reader checks the root name and version, resets the manager, rebuilds its lists
 * from the child nodes, then links columns, girders and inner wall segments to their walls. Girder
 * heights are flipped against the room height in both directions, so a save followed by a load
 * gives back the same values.
 */
package com.renlalio.cloudlib.drawing;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.common.DataContextBuilder;
import com.renlalio.common.IDataContext;
import com.renlalio.common.YFConfig;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class GIXmlIo {

	/**
	 * Model manager whose lists and settings are the source when writing and the target when
	 * reading.
	 */
	ModelManager m_Man;

	public GIXmlIo(ModelManager man) {
		m_Man = man;
	}

	void writeMobileDataToXML(String sFile) {
		// Takes the customer id and room number from Global.currentRoom, so that room must be set
		// before this overload is called.
		writeMobileDataToXML(sFile, Global.currentRoom.getCid(), Global.currentRoom.room_id);
	}

	public void writeMobileDataToXML(String sFile, String cid, String roomNo) {
		try {
			InputStream inStream = this.m_Man.drawer.getResources()
					.getAssets().open(
							"xtdtempl.xml");
			IDataContext context = DataContextBuilder.newXmlDomDC(inStream);
			IDataContext child = context.addChild("GeneralSet", false);
			child.setValue("workmode",
					String.format("%d", m_Man.m_nWorkMode));
			child.setValue("roomtype",
					String.format("%d", m_Man.m_nRoomType));
			child.setValue("IsSure",
					String.format("%d", m_Man.drawer.getIsSure()));
			// Locale.US keeps a dot as the decimal separator, so the string stays readable by
			// DrawUtil.getDoubleFromString whatever the device locale.
			child.setValue("roomheight",
					String.format(Locale.US, "%f", m_Man.m_dRoomHeight));
			// Stored as 1 when a current room exists; on load a value of 1 makes the reader call
			// searchRoom.
			child.setValue("hasroom",
					String.format("%d", m_Man.m_pCurRoom != null ? 1 : 0));
			child.setValue("customid", cid);
			child.setValue("roomno", roomNo);
			if (m_Man.rotation != null) {
				child.setValue("degree", String.format(Locale.US, "%f", m_Man.rotation.getDegree()));
				child.setValue("degreelocked", m_Man.rotation.isLocked() ? "1" : "0");
			}
			child.setValue("username",
					YFConfig.instance().get("userName", "demo_user"));
			child.setValue("brand", YFConfig.instance().get("userBrand", "demo_brand"));
			// Info and match sections are written only when their lists are non-empty, whereas the
			// zoom data is always written.
			if (m_Man.m_lstInfo.size() != 0) {
				DrawUtil.writeInfo(context, m_Man.m_lstInfo);
			}
			if (m_Man.m_lstMatchData.size() != 0) {
				DrawUtil.writeMatchData(context, m_Man.m_sMatchZip, m_Man.m_lstMatchData, m_Man.m_nCurIndex);
			}
			DrawUtil.writeZoomData(context, m_Man.m_Trans);
			GMWall pWall;
			int i;
			for (i = 0; i < m_Man.m_lstWall.size(); i++) {
				pWall = m_Man.m_lstWall.get(i);
				DrawUtil.writeWall(context.addChild("EWall", true), pWall);
			}
			GMColu pColumn;
			for (i = 0; i < m_Man.m_lstColumn.size(); i++) {
				pColumn = m_Man.m_lstColumn.get(i);
				DrawUtil.writeColumn(context.addChild("EPillar", true),
						pColumn);
			}
			GMCorWin pCor;
			for (i = 0; i < m_Man.m_lstCorWin.size(); i++) {
				pCor = m_Man.m_lstCorWin.get(i);
				DrawUtil.writeCorwin(context.addChild("ECornerWin", true),
						pCor);
			}
			GMGirder pGirder;
			double dBak;
			for (i = 0; i < m_Man.m_lstGirder.size(); i++) {
				pGirder = m_Man.m_lstGirder.get(i);
				// Each girder is written with its height measured from the other side of the room
				// and then restored, so the live model is not changed. With room height 2800 and
				// girder height 400, the stored value is 2400.
				dBak = pGirder.m_dHeight;
				pGirder.m_dHeight = m_Man.m_dRoomHeight
						- pGirder.m_dHeight;
				DrawUtil.writeGirder(context.addChild("EGirder", true),
						pGirder);
				pGirder.m_dHeight = dBak;
			}
			if (m_Man.m_lstFurn.size() != 0) {
				DrawUtil.writeFurn(context, m_Man.m_lstFurn);
			}
			FileOutputStream out = new FileOutputStream(sFile);
			DataContextBuilder.saveXmlDomDC(context, out);
			out.close();
			// The modified flag is cleared only after the file has been saved; any exception skips
			// this line and leaves the flag as it was.
			m_Man.m_bModified = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the work mode read from GeneralSet, clamped to at least 0, or 0 when the root is not
	 * MData or its version is not "2".
	 */
	public int readXMLMatch(String sFile, boolean bNeedConvert) {
		int nWorkMode = 0;
		boolean bSure = false;
		try {
			InputStream inStream;
			if (bNeedConvert) {
				// When conversion is requested, the raw file content goes through Util.MD52 and
				// the resulting string's bytes are parsed in place of the file.
				char[] sC = FileUtil.getByteFromLocal(sFile);
				String md52 = Util.MD52(sC);
				inStream = new ByteArrayInputStream(md52.getBytes());
			} else
				inStream = new FileInputStream(sFile);
			IDataContext context = DataContextBuilder.newXmlDomDC(inStream);
			String s = context.getName();
			if (!s.equals("MData")) {
				return 0;
			}
			s = context.getValue("version");
			if (!s.equals("2")) {
				return 0;
			}
			// The reset comes only after both checks, so a rejected document leaves the current
			// model untouched.
			this.m_Man.reset();
			int nCount = context.getChildCount();
			IDataContext child;
			int i;
			int nhasroom = 0;
			for (i = 0; i < nCount; ++i) {
				child = context.getChild(i);
				s = child.getName();
				if (s.equals("EWall")) {
					GMWall pWall = DrawUtil.readWall(child);
					if (pWall != null) {
						this.m_Man.m_lstWall.add(pWall);
						// The doors and windows of each wall are also gathered into the manager's
						// flat m_lstDWin list.
						this.m_Man.m_lstDWin.addAll(pWall.m_lstDWin);
					}
				} else if (s.equals("EPillar")) {
					GMColu pColu = DrawUtil.readColumn(child);
					this.m_Man.m_lstColumn.add(pColu);
				} else if (s.equals("EGirder")) {
					GMGirder pGirder = DrawUtil.readGirder(child);
					this.m_Man.m_lstGirder.add(pGirder);
				} else if ("GeneralSet".equals(s)) {
					nWorkMode = this.m_Man.m_nWorkMode = DrawUtil
							.getIntFromString(child.getValue("workmode"));
					this.m_Man.m_nRoomType = DrawUtil
							.getIntFromString(child.getValue("roomtype"));
					this.m_Man.drawer.setIsSure(DrawUtil
							.getIntFromString(child.getValue("IsSure")));
					this.m_Man.m_dRoomHeight = DrawUtil
							.getDoubleFromString(child.getValue("roomheight"));
					nhasroom = DrawUtil.getIntFromString(child
							.getValue("hasroom"));
					// 指南针方向
					this.m_Man.rotation = new Rotation();
					if (!DrawUtil.stringIsEmpty(child.getValue("degree"))) {
						this.m_Man.rotation.setDegree((float) DrawUtil
								.getDoubleFromString(child.getValue("degree")));
					}
					this.m_Man.rotation.setLocked(DrawUtil
							.getIntFromString(child.getValue("degreelocked")) == 1);
				} else if ("Infos".equals(s)) {
					DrawUtil.readInfo(child, this.m_Man.m_lstInfo);
				} else if ("MatchData".equals(s)) {
					this.m_Man.m_nCurIndex = DrawUtil.readMatchData(child,
							this.m_Man.m_lstMatchData);
				} else if ("ZoomData".equals(s)) {
					DrawUtil.readZoomData(child, this.m_Man.m_Trans);
				} else if ("ECornerWin".equals(s)) {
					GMCorWin pCor = DrawUtil.readCorwin(child);

					if (pCor != null) {
						if (bSure) {
							pCor.m_bSurePar = true;
							pCor.m_nSurePos = 3;
						}
						this.m_Man.m_lstCorWin.add(pCor);
						ArrayList<GMDWin> lstDWin = new ArrayList<GMDWin>();
						// A corner window produces proxy door/window objects, and these also go
						// into the manager's flat list.
						pCor.CreateCorwinProxy(lstDWin);
						this.m_Man.m_lstDWin.addAll(lstDWin);
					}

				} else if (s.equals("EFurns")) {
					DrawUtil.readFurns(child, this.m_Man.m_lstFurn);
				}
			}
			// == setting parents ==
			this.m_Man.m_bModified = false;
			this.m_Man.collectInfoNodes();
			GMColu pColu;
			GMWall pWall;
			GMGirder pGirder;
			// offset height.
			for (i = 0; i < this.m_Man.m_lstGirder.size(); ++i) {
				this.m_Man.m_lstGirder.get(i).m_dHeight = this.m_Man.m_dRoomHeight
						- this.m_Man.m_lstGirder.get(i).m_dHeight;
			}
			for (i = 0; i < this.m_Man.m_lstColumn.size(); ++i) {
				pColu = this.m_Man.m_lstColumn.get(i);
				pWall = DrawUtil.coluPtFindWall(this.m_Man.m_lstWall, pColu);
				pColu.m_pParWall = pWall;
				// The polygon is generated after the parent wall is assigned, since the lookup
				// result is set first.
				pColu.genPolyPt();
			}
			Point3d ptOn;
			for (i = 0; i < this.m_Man.m_lstGirder.size(); ++i) {
				pGirder = this.m_Man.m_lstGirder.get(i);
				ptOn = new Point3d();
				// ptOn is only an output buffer here; the start and end points may each resolve to
				// a different wall.
				pWall = DrawUtil.DWinPtFindWall(this.m_Man.m_lstWall,
						pGirder.m_ptStart, ptOn);
				pGirder.m_pParWall1 = pWall;
				pWall = DrawUtil.DWinPtFindWall(this.m_Man.m_lstWall,
						pGirder.m_ptEnd, ptOn);
				pGirder.m_pParWall2 = pWall;
			}
			ptOn = new Point3d();
			GMDWin pDWin;
			GMWallInnerSeg seg;
			for (i = 0; i < this.m_Man.m_lstWall.size(); ++i) {
				pWall = this.m_Man.m_lstWall.get(i);
				for (int j = 0; j < pWall.m_lstInnerSeg.size(); ++j) {
					seg = pWall.m_lstInnerSeg.get(j);
					seg.m_pWall = pWall;
					// Type 1 segments link to the first opening of the wall whose position,
					// flattened to z = 0, lies on the segment within the wall width.
					if (seg.m_nType == 1) {
						for (int k = 0; k < pWall.m_lstDWin.size(); ++k) {
							pDWin = pWall.m_lstDWin.get(k);
							Point3d pt = new Point3d(pDWin.m_ptPosition);
							pt.z = 0;
							if (seg.IsPointOn(pt, ptOn, pWall.m_dWidth) == true) {
								seg.m_pRefDWin = pDWin;
								break;
							}
						}
					} else if (seg.m_nType == 2) {
						for (int k = 0; k < this.m_Man.m_lstColumn.size(); ++k) {
							pColu = this.m_Man.m_lstColumn.get(k);
							// The tolerance is half the summed widths plus 5, so a 240 wall and a
							// 400 column give 325.
							if (seg.IsPointOn(pColu.m_ptPosition, ptOn,
									(pWall.m_dWidth + pColu.m_dWidth) / 2.0
											+ 5.0) == true) {
								seg.m_pRefColu = pColu;
								break;
							}
						}
					}
				}
			}
			if (nhasroom == 1) {
				this.m_Man.searchRoom();
			}
			for (i = 0; i < this.m_Man.m_lstWall.size(); ++i) {
				pWall = this.m_Man.m_lstWall.get(i);
				// Inner segments are regenerated for every wall after the optional room search.
				pWall.GenInnerSeg(this.m_Man);
			}
			if (bSure) {
				GExtents ext = new GExtents();
				this.m_Man.GetExtents(ext, true);
				this.m_Man.m_Trans.SetDrawArea(ext.m_ptMin.x, ext.m_ptMin.y,
						ext.m_ptMax.x, ext.m_ptMax.y, 0.75);
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (nWorkMode < 0)
			nWorkMode = 0;
		return nWorkMode;
	}

}
