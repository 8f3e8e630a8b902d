package com.renlalio.cloudlib.drawing;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.cloudlib.utils.bluetooth.BlueToothFactory;
import com.renlalio.common.DataContextBuilder;
import com.renlalio.common.IDataContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class DrawRoom extends Activity implements View.OnClickListener {

	ModelManager m_Man;

	/*
	 * 显示数据的转换类
	 */
	TransformCoord m_Trans;

	/*
	 * 填充创建房屋轮廓状态的时候具体用户的选择的结果
	 */
	public String roomType;

	private int mModifyMode = 11;
	private int m_bCalled;

	static int AvalibleWorkMode = 3;

	/*
	 * 绘图视图
	 */
	DrawRoomView mDRVP = null;

	private String m_sXtdFile;
	boolean m_bSearchOK;
	boolean m_bInfoGetting;
	private boolean canUseBluetooth;

	Handler mHandler;

	boolean newhas;

	// 插入门窗
	public void insertDWin(int nType) {
		Point3d ptOn = new Point3d();
		if (m_Man != null) {
			GMWall pWall = m_Man.getHitWall(ptOn);
			if (pWall != null) {
				GMDWin pDWin = AddDWin(pWall, null, nType, ptOn);
				if (pDWin != null) {
					m_Man.resetHit();
					m_Man.m_pCurDWin = pDWin;
					m_Man.m_ptHit.set(ptOn);
					if (pDWin.isDoor()) {
						m_Man.m_nHitType = 12;
						doNotify(getString(R.string.draw_room_msg29), true);
					} else {
						m_Man.m_nHitType = 13;
						doNotify(getString(R.string.draw_room_msg30), true);
					}
					setBtnState();
				}
			}
		}
	}

	// 插入梁
	void insertGirder() {
		Point3d ptOn = new Point3d();
		Point3d ptOn2 = new Point3d();
		GMWall pWall = m_Man.getHitWall(ptOn);
		if (pWall != null) {
			GSPathSeg seg = new GSPathSeg();
			pWall.GetToCellSeg(m_Man.m_pCurRoom, seg);
			Point3d pt;
			// Near either wall end (under 500), the girder start is moved to 100 inside the
			// segment end and projected back onto the wall line.
			if (ptOn.distanceTo(pWall.m_ptStart) < 500) {
				pt = seg.m_ptStart.plus(pWall.Direct().scale(100));
				GGeFunc.ProjectToLine(pt,
						pWall.m_ptStart, pWall.m_ptEnd, ptOn);
			} else if (ptOn.distanceTo(pWall.m_ptEnd) < 500) {
				pt = seg.m_ptEnd.subtract(pWall.Direct().scale(100));
				GGeFunc.ProjectToLine(pt,
						pWall.m_ptStart, pWall.m_ptEnd, ptOn);
			}
			Vector3d vDir = pWall.GetToCellVec(m_Man.m_pCurRoom);
			GMWall pOWall = m_Man.m_pCurRoom.GetOppWall(ptOn, vDir, pWall,
					ptOn2);
			if (pOWall != null) {
				Point3d ptMid = GGeFunc.MidPoint(ptOn, ptOn2);
				// Reject the girder when the midpoint between the two walls lies outside the
				// current room, for example when the opposite hit crosses a notch.
				if (!m_Man.m_pCurRoom.IsPointInCell(ptMid, 1.0)) {
					doNotify(getString(R.string.DrawRoom_29), true);
				} else {
					GMGirder pGirder = new GMGirder(ptOn, ptOn2);
					// New girders get a default width of 200.
					pGirder.m_dWidth = 200.0;
					pGirder.m_pParWall1 = pWall;
					pGirder.m_pParWall2 = pOWall;
					m_Man.m_lstGirder.add(pGirder);
					if (pGirder != null) {
						m_Man.resetHit();
						m_Man.m_pCurGirder = pGirder;
						m_Man.m_nHitType = 17;
						m_Man.m_ptHit.set(GGeFunc
								.MidPoint(pGirder.m_ptStart, pGirder.m_ptEnd));
						doNotify(getString(R.string.draw_room_msg31), true);
						setBtnState();
						invalidateView();
					}
				}
			}
		}
	}

	// 插入柱子
	public void insertColumn() {
		Point3d ptOn = new Point3d();
		GMWall pWall = m_Man.getHitWall(ptOn);
		if (pWall != null) {
			// 插入点从墙中线向房间内偏移
			Vector3d vDir = pWall.GetToCellVec(m_Man.m_pCurRoom);
			// Offset from the wall centre line into the room by half the wall width plus 100. For
			// a 240 wall that is 220.
			ptOn = ptOn.plus(vDir.scale(pWall.m_dWidth / 2 + 100.0));
			GMColu pC = insertColumn(ptOn, pWall);
			if (pC != null) {
				m_Man.resetHit();
				m_Man.m_pCurColumn = pC;
				m_Man.m_nHitType = 15;
				m_Man.m_ptHit.set(ptOn);
				pWall.GenInnerSeg(m_Man);
				doNotify(getString(R.string.draw_room_msg30), true);
				setBtnState();
				invalidateView();
			}
		}
	}

	// ===== 修改数据 =====
	public void modifyWallSeg(int nWhole) {
		// Modes 1 and 2 open the size dialog for the whole wall (11) or a segment (12). Mode 3
		// instead marks the wall as confirmed once one end node is already confirmed, by
		// confirming the other node.
		if (nWhole != 3) {
			mModifyMode = (nWhole == 1 ? 11 : 12);
			showDialog(21);
		} else {
			if (m_Man.m_pCurWall != null
					&& (m_Man.m_pCurWall.m_pStartNode.m_bSure || m_Man.m_pCurWall.m_pEndNode.m_bSure)) {
				if (!m_Man.m_pCurWall.m_pStartNode.m_bSure) {
					m_Man.m_pCurWall.m_pStartNode.m_bSure = true;
				} else {
					m_Man.m_pCurWall.m_pEndNode.m_bSure = true;
				}
				m_Man.m_pCurWall.m_bSure = true;
			}
		}
	}

	public void modifyDWin(int nFlag) {
		if (nFlag == 0) {
			mModifyMode = 13;
			// The dialog is chosen by opening kind: 0, 1 to 5, 6 and 7 each have their own editor.
			// Other kinds show nothing.
			switch (m_Man.m_pCurDWin.m_DwKind) {
			case 0: {
				showDialog(23);
				break;
			}
			case 1:
			case 2:
			case 3:
			case 4:
			case 5: {
				showDialog(22);
				break;
			}
			case 6:{
				showDialog(24);
				break;
			}
			case 7:{
				showDialog(42);
				break;
			}
			default:
				break;
			}
		} else if (nFlag == 1) {
			m_Man.modifyLeftOrRight();
		} else if (nFlag == 2) {
			m_Man.modifyInOut();
		} else if (nFlag == 3) {
			m_Man.m_pCurDWin.m_bSurePar = true; // 已确定门窗的位置
		}
	}

	public void modifyColu(int i) {
		if (i != 3) {
			mModifyMode = 14;
			showDialog(25);
		} else {
			m_Man.m_pCurColumn.m_bSurePar = true;
		}
	}

	void modifyGirder() {
		mModifyMode = 19;
		showDialog(37);
	}

	/**
	 * Returns the number of Furn entries read. The furniture list is cleared only when the root is
	 * MData version 1. A missing file gives 0 and leaves the list as it was.
	 */
	public int readMatchFurns(String sFile) {
		int num = 0;
		try {
			FileInputStream inputStream = new FileInputStream(sFile);
			IDataContext context = DataContextBuilder
					.newXmlDomDC(inputStream);
			if (context == null) {
				return num;
			}
			if (context.getName().equals("MData")) {
				if (context.getValue("version").equals("1")) {
					m_Man.m_lstFurn.clear();
					int nCount = context.getChildCount();
					for (int i = 0; i < nCount; i++) {
						IDataContext child = context.getChild(i);
						if (child.getName().equals("Furn")) {
							GMFurn pFurn = new GMFurn();
							// Integer.parseInt throws on a missing or non-numeric id or autonear,
							// and that is not caught here.
							pFurn.m_id = Integer.parseInt(child.getValue("id"));
							pFurn.m_nAutoNear = Integer.parseInt(child
									.getValue("autonear"));
							int nChild = child.getChildCount();
							for (int j = 0; j < nChild; j++) {
								IDataContext childN = child.getChild(j);
								String name = childN.getName();
								if (name.equals("inspt")) {
									pFurn.m_ptPos.x = DrawUtil
											.getDoubleFromString(childN
													.getValue("x"));
									pFurn.m_ptPos.y = DrawUtil
											.getDoubleFromString(childN
													.getValue("y"));
									pFurn.m_ptPos.z = DrawUtil
											.getDoubleFromString(childN
													.getValue("z"));
								} else if (name.equals("matrix")) {
									DrawUtil.readMatrix3d(childN,
											pFurn.m_matTrans);
								} else if (name.equals("size")) {
									pFurn.m_size.x = DrawUtil
											.getDoubleFromString(childN
													.getValue("x"));
									pFurn.m_size.y = DrawUtil
											.getDoubleFromString(childN
													.getValue("y"));
									pFurn.m_size.z = DrawUtil
											.getDoubleFromString(childN
													.getValue("z"));
								}
							}
							m_Man.m_lstFurn.add(pFurn);
							num++;
						}
					}
					return num;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return num;
	}

	// ---------------- 文件菜单 ----------------------- v 文件菜单

	void openFile(String sFile) {
		String s = FileUtil.getFirstLineFromLocal(sFile);
		boolean bNeedConvert = false;
		if (s != null) {
			// A first line without an XML header is passed through Util.MD52. If the result still
			// has no header, the file is ignored. Otherwise the reader is told to convert it.
			if (!s.contains("<?xml")) {
				String ss = Util.MD52(s.toCharArray());
				if (!ss.contains("<?xml")) {
					return;
				}
				bNeedConvert = true;
			}
		}
		GIXmlIo xml = new GIXmlIo(m_Man);
		m_Man.m_nWorkMode = xml.readXMLMatch(sFile, bNeedConvert);
		// Integer.parseInt throws if roomType is null or not a number.
		m_Man.m_nRoomType = Integer.parseInt(roomType);
		genFurnDisplayData();
		// Clamp the work mode read from file to AvalibleWorkMode, which is 3.
		if (m_Man.m_nWorkMode > AvalibleWorkMode)
			m_Man.m_nWorkMode = AvalibleWorkMode;
		// Modes from 1 upward need a current room, so search for one when the file gave none.
		if (m_Man.m_nWorkMode >= 1 && m_Man.m_pCurRoom == null) {
			m_bSearchOK = m_Man.searchRoom();
		}
		if (m_Man.m_nWorkMode == 0) {
			if (m_Man.hasSureWall()) {
				mDRVP.m_bDrawing = false;
			}
		}
		switchView(m_Man.m_nWorkMode);
	}

	// ---------------- 文件菜单 ----------------------- ^ 文件菜单

	// ------ onActivityResult 各种Activity结果处理 ----------- v 个种Activity结果处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 29: {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String file = data.getStringExtra("FILE");
				openFile(file);
				// When called with BeCalled == 1, keep only the file name of the existing path.
				// Otherwise remember the opened path.
				if (m_bCalled == 1) {
					if (m_sXtdFile != null) {
						int nPos = m_sXtdFile.lastIndexOf('/');
						if (nPos >= 0) {
							m_sXtdFile = m_sXtdFile.substring(nPos + 1);
						}
					}
				} else {
					m_sXtdFile = file;
				}
			}
			break;
		}
		case 41: {
			if(resultCode==Activity.RESULT_OK&&data!=null){
				String xml = data.getStringExtra("xml");
				if(!DrawUtil.stringIsEmpty(xml)){
					saveMatchData(xml);
				}
			}
			break;
		}
		case 35:{
			if(data!=null){
				int aa=data.getIntExtra("Change", 0);
				switchView(aa);
			}
			break;
		}
		case 18: {
			if (data != null) {
				boolean del = data
						.getBooleanExtra("DEL", false);
				if (del) {
					ArrayList<String> deletePhotos = data
							.getStringArrayListExtra("deletePhotos");
					boolean isPhotoDelete = false;
					// The loop throws a NullPointerException if DEL is set but deletePhotos is
					// absent.
					for (String photoName : deletePhotos) {
						if (m_Man.removeImageInfo(photoName)) {
							isPhotoDelete = true;
						}
					}
					if (isPhotoDelete) {
						m_Man.resetHit();
						setBtnState();
						invalidateView();
					}
				}
			}
			break;
		}
		case 1:{
			if (resultCode == 0) {
				canUseBluetooth = false;
				BlueToothFactory.stopBlueTooth();
			}
			break;
		}
		case 30:{
			m_bInfoGetting = false;
			if (resultCode == Activity.RESULT_OK && data != null) {
				String aa = data.getStringExtra("InfoFile");
				// Strip the directory only when a slash is past index 0. A path starting with its
				// only slash keeps that slash.
				if (aa.lastIndexOf('/') > 0) {
					aa = aa.substring(aa.lastIndexOf('/') + 1);
				}
				int nType = data.getIntExtra("InfoType", 1);
				m_bCalled = data
						.getIntExtra("BeCalled", 0);
				String hasnew = data.getStringExtra("result");
				if (hasnew != null && "hasNew".equals(hasnew)) {
					newhas=true;
				}


				GInfo pInfo;

				// Attach the info to the currently hit object by hit type. Type 18 renames the
				// selected info instead of adding one.
				if (m_Man.m_nHitType == 10) {
					// A hit point at the origin means it was never set, so use the centre of the
					// whole extents.
					if (m_Man.m_ptHit.distanceTo(Point3d.kOrigin) < 1.0) {
						// 代表是默认值，则需要重新确定值，取整个房间的包围盒的中心
						GExtents ext = new GExtents();
						m_Man.GetExtents(ext, true);
						m_Man.m_ptHit = ext.getCenter();
					}
					pInfo = m_Man.addHitInfo(aa, nType, m_Man.m_ptHit);
					m_Man.addInfoNode(pInfo);
				} else if (m_Man.m_nHitType == 11) {
					pInfo = m_Man.m_pCurWall.addHitInfo(aa, nType,
							m_Man.m_ptHit);
					m_Man.addInfoNode(pInfo);
				} else if ((m_Man.m_nHitType == 12)
						|| (m_Man.m_nHitType == 13)) {
					pInfo = m_Man.m_pCurDWin.addHitInfo(aa, nType,
							m_Man.m_ptHit);
					m_Man.addInfoNode(pInfo);
				} else if (m_Man.m_nHitType == 16) {
					pInfo = m_Man.m_pCurCorWin.addHitInfo(aa, nType,
							m_Man.m_ptHit);
					m_Man.addInfoNode(pInfo);
				} else if (m_Man.m_nHitType == 15) {
					pInfo = m_Man.m_pCurColumn.addHitInfo(aa,
							nType, m_Man.m_ptHit);
					m_Man.addInfoNode(pInfo);
				} else if (m_Man.m_nHitType == 17) {
					pInfo = m_Man.m_pCurGirder.addHitInfo(aa, nType,
							m_Man.m_ptHit);
					m_Man.addInfoNode(pInfo);
				} else if (m_Man.m_nHitType == 19) {
					pInfo = m_Man.m_pCurFurn.addHitInfo(aa, nType,
							m_Man.m_ptHit);
					m_Man.addInfoNode(pInfo);
				} else if (m_Man.m_nHitType == 18) {
					if (m_Man.m_pCurInfo != null)
						m_Man.m_pCurInfo.m_sInfo = new String(aa);
				}
				m_Man.setModified();
				invalidateView();
			}
			break;
		}
		}
	}

	/**
	 * Download, parsing and wall snapping run on a worker thread. Message 0x3E8 tells mHandler to
	 * refresh on the UI thread.
	 */
	private void saveMatchData(final String xmlUrl) {
		final String path = FileUtil.getRootPath();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result=DrawUtil.downloadFile1(xmlUrl,true,null,path);
				if (!DrawUtil.stringIsEmpty(result)) {
					readMatchFurns(result);
					genFurnDisplayData();
					for (int i = 0; i < m_Man.m_lstFurn.size(); i++) {
						GMFurn pFurn = m_Man.m_lstFurn.get(i);
						// Snap distance is 120 plus half the touch tolerance converted from pixels
						// to model length.
						pFurn.closeWall(m_Man, 120.0
								+ Preference.g_iTouchTolerence
								* m_Trans.GetPixelLength() / 2.0);
					}
					// The downloaded file is deleted once its contents are loaded.
					File delefile = new File(result);
					delefile.delete();

					Message msg=mHandler.obtainMessage(0x3E8);
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	// ------ onActivityResult 各种Activity结果处理 ----------- ^ 个种Activity结果处理

	// ==================== 其他操作 ========================v 其他操作
	void invalidateView() {
		mDRVP.invalidate();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		// Back steps the work mode down from 3 to 2 to 1 to 0. At mode 0 it saves if modified, or
		// else finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (m_Man.m_nWorkMode == 2) {
				switchView(1);
			} else if (m_Man.m_nWorkMode == 3) {
				switchView(2, true);
			} else if (m_Man.m_nWorkMode == 1) {
				if (m_Man.hasSureWall()) {
					mDRVP.m_bDrawing = false;
				}
				switchView(0, true);
			} else if (m_Man.m_nWorkMode == 0) {
				if (m_Man.isModified()) {
					saveQuit(true);
				} else {
					finish();
				}
			}
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	// ==================== 其他操作 ========================^ 其他操作

	// 插入柱子
	private GMColu insertColumn(Point3d ptOn, GMWall pWall) {
		GMColu pC = m_Man.insertColumn(ptOn, pWall);
		if (pC == null) {
			doNotify(getString(R.string.draw_room_msg38), false);
		}
		return pC;
	}

	// 按类型创建门窗并填充默认尺寸
	static GMDWin newDWin(int nType) {
		GMDWin pDWin = new GMDWin();
		pDWin.m_DwKind = nType;
		if (nType == 1) {
			pDWin.m_dWidth = 900;
		} else if(nType == 0) {
			pDWin.m_dWidth = 1000;
			pDWin.m_dHeight = 1200;
			pDWin.m_ptPosition.z = 800;			
		} else if(nType == 2) {
			pDWin.m_dWidth = 1200;
		} else if(nType == 3) {
			pDWin.m_dWidth = 1600;
		} else if(nType == 4) {
			pDWin.m_dWidth = 1600;
		} else if(nType == 5) {
			pDWin.m_dWidth = 2400;
		} else if(nType == 7) {
			pDWin.m_dWidth = 1000;
			pDWin.m_dHeight = 2100;
			pDWin.m_ptPosition.z = 0;
		} else if(nType == 6) {
			pDWin.m_dWidth = 2000;
			pDWin.m_dHeight = 1800;
			pDWin.m_ptPosition.z = 400;
			// Kind 6 also gets a depth of 600, a 90 degree angle and a door stone.
			pDWin.m_dAngle = Math.PI / 2; // 0.5*Pi=90°
			pDWin.m_dThick = 600;
			pDWin.m_nHasDoorStone = 1;
		}

		return pDWin;
	}

	// 插入门窗命令
	GMDWin AddDWin(GMWall pWall, RectF rect, int nType, Point3d pt) {
		GMDWin pDWin = null;
		GMWallInnerSeg pSeg = pWall.getWallHitSeg(pt);
		if (pSeg == null) {
			doNotify(getString(R.string.draw_room_msg39), true);
		} else {
			pDWin = newDWin(nType);
			pDWin.m_ptPosition.set(pt.x, pt.y, pDWin.m_ptPosition.z);
			pDWin.m_pWall = pWall;
			Point3d pt1 = new Point3d();
			Point3d pt2 = new Point3d();
			Point3d ptOn = new Point3d();
			// Keep the opening at least 100 shorter than the hit segment. For example, a 900 door
			// on an 850 segment is cut to 750.
			if (pDWin.m_dWidth >= pSeg.length() - 100) {
				pDWin.m_dWidth = pSeg.length() - 100;
			}
			pDWin.GetSidePoint(1.0, pt1, pt2);
			pt2.z = 0;
			pt1.z = 0;
			// If the start edge falls off the segment, shift the opening along the segment by that
			// overhang plus 1. If instead the end edge falls off the wall, shift it back. Only one
			// side is corrected.
			if (!pSeg.IsPointOn(pt1, ptOn, 1.0)) {
				double dValue = pt1.distanceTo(pSeg.m_ptStart);
				pDWin.m_ptPosition.set(pDWin.m_ptPosition.plus(pSeg.Direct()
						.scale(1 + dValue)));
			} else if (!pWall.IsPointOn(pt2, ptOn, 1.0)) {
				double dValue = pt2.distanceTo(pSeg.m_ptEnd);
				pDWin.m_ptPosition.set(pDWin.m_ptPosition.subtract(pSeg.Direct()
						.scale(1 + dValue)));
			}
			m_Man.m_lstDWin.add(pDWin);
			pWall.m_lstDWin.add(pDWin);
			// Order matters: position flags are cleared, openings re-sorted along the wall, then
			// inner segments rebuilt from the sorted list.
			pWall.clearDWinPosFlag();
			pWall.SortDWin();
			pWall.GenInnerSeg(m_Man);
			if (m_Man.m_pCurRoom != null) {
				Vector3d vDir = pWall.GetToCellVec(m_Man.m_pCurRoom);
				if (pDWin.isDoor()) {
					pDWin.m_Direction.set(vDir);
					Vector3d vDir1 = vDir.perpVector();
					double dDist = pDWin.m_ptPosition.distanceTo(pWall.m_ptStart);
					// Swing side depends on whether the in-room perpendicular matches the wall
					// direction and on which half of the wall holds the opening. The two branches
					// mirror each other.
					if (vDir1.Equal(pWall.Direct(), 0.01)) {
						if (dDist < pWall.length() / 2) {
							pDWin.m_nLeftOrRight = 1;
						} else {
							pDWin.m_nLeftOrRight = 0;
						}
					} else {
						if (dDist < pWall.length() / 2) {
							pDWin.m_nLeftOrRight = 0;
						} else {
							pDWin.m_nLeftOrRight = 1;
						}
					}
				} else {
					pDWin.m_Direction.set(vDir.negate());
				}
			} else {
				Point pts = new Point();
				if (rect != null) {
					pts.set((int) rect.centerX(), (int) rect.centerY());
					Point3d ptd = m_Trans.GetCoord(pts);
					Vector3d vDir = ptd.SubPoint(pt).normalize();
					Vector3d vDirW = pWall.Direct();
					Vector3d vDirP = vDirW.perpVector();
					Vector3d vDirPP = new Vector3d(vDirP);
					vDirPP.x = -vDirPP.x;
					vDirPP.y = -vDirPP.y;
					vDirPP.z = -vDirPP.z;
					double dAngle1 = vDir.angleTo(vDirP);
					double dAngle2 = vDir.angleTo(vDirPP);
					// Fold angles above Pi back into the range 0 to Pi so the two normals are
					// compared by their smaller angle.
					if (dAngle1 > Math.PI) {
						dAngle1 = 2 * Math.PI - dAngle1;
					}
					if (dAngle2 > Math.PI) {
						dAngle2 = 2 * Math.PI - dAngle2;
					}
					if (dAngle1 < dAngle2) {
						pDWin.m_Direction = vDirP;
					} else {
						pDWin.m_Direction = vDirPP;
					}
				} else {
					pDWin.m_Direction = pWall.Direct().perpVector();
				}
			}
			invalidateView();
			m_Man.setModified();
		}
		return pDWin;
	}
}
