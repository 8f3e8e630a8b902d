package com.renlalio.cloudlib.drawing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.ModifyPhotoActivity;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.CloudPlanActivity;
import com.renlalio.cloudlib.activity.MatchActivity;
import com.renlalio.cloudlib.activity.RoomListActivity;
import com.renlalio.cloudlib.activity.RoomTagActivity;
import com.renlalio.cloudlib.activity.SelectPhotoActivity;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.common.YFConfig;

import java.io.File;
import java.io.Serializable;

public class DrawRoom extends Activity implements View.OnClickListener
{
	/**
	 * Highest work mode that switchView may enter; higher requests are clamped to this value, so 3
	 * allows all four stages (0 to 3).
	 */
	static int AvalibleWorkMode = 3;// 所有功能都可使用(草图，结构，参数，软装快配)
	
	DrawRoomView mDRVP = null;

	// 顶部按钮
	private TextView btnDraft; // 平面草图
	private TextView btnStructure; // 结构信息
	private TextView btnParam; // 参数补充
	private TextView btnArrangement; // 自动设计
	private TextView btnExit; // 退出
	private ImageButton btnHelp;
	private ImageButton btnShowDim;
	private ImageButton btnBeizhu;

	// 主体按钮
	private Button btnZoomL;
	private Button btnZoomS;
	private Button btnUndo;
	private Button btnNew;
	private Button btnInfo;

	private Button btnDeal; // 保存完成
	private Button btnBack;

	// 两侧控制按钮
	private ImageButton btnZoomIn;
	private ImageButton btnZoomOut;
	private ImageButton btnZoomAll;
	private ImageButton btnShowOperate;

	public String cid;
	public String roomId;
	public String roomName;
	public String roomType;
	
	public String m_sPath;

	// 斜角窗插入状态
	boolean m_bInsertCorWin;
	int m_nCorWinType;
	Point3d m_ptCorWinStart;
	GMWall m_pCorwinStartWall;

	private int mModifyMode = 11;
	
	ModelManager m_Man;

	// 当前是否已经点击保存
	int m_nIsSure;
	
	TransformCoord m_Trans;

	/**
	 * Builds display data for every furniture item. A block record is loaded from the drawer only
	 * when loadData finds no cached entry, and a loaded record is put into DrawUtil.g_lstBlock
	 * under the furniture id so later items with the same id reuse it. genDisplayData runs for
	 * every item, even when no record could be loaded.
	 */
	void genFurnDisplayData()
	{
		for(int i = 0; i < m_Man.m_lstFurn.size(); i ++)
		{
			GMFurn pFurn = m_Man.m_lstFurn.get(i);
			if(!pFurn.loadData(DrawUtil.g_lstBlock))
			{
				GMBlockRecord pB = DrawUtil.loadBlockRecord(pFurn.m_id, m_Man.drawer);
				if(pB != null)
				{
					pFurn.m_data = pB;
					// The auto-near setting is copied from the block record only when it was
					// freshly loaded here.
					pFurn.m_nAutoNear = pFurn.m_data.m_nAutoNear;
					DrawUtil.g_lstBlock.put(new Integer(pFurn.m_id), pB);
				}
			}
			
			pFurn.genDisplayData(false, m_Man.m_Trans);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration org)
	{
		super.onConfigurationChanged(org);
	}

	@Override
	public void onClick(View v)
	{
		// The stage and toolbar buttons are checked first, in every work mode. Only clicks not
		// matched here go to the handler for the current mode.
		if ( v == btnInfo )
		{
			// The photo picker opens only for a hit that hitIsOther accepts or hit type 11. Its
			// result comes back under request code 30.
			if ( m_Man.hitIsOther() || m_Man.m_nHitType == 11 )
			{
				Intent intent = new Intent(this, SelectPhotoActivity.class);
				intent.putExtra("roomId", roomId);
				intent.putExtra("cid", cid);
				intent.putExtra("isTemp", bIsTemp);
				startActivityForResult(intent, 30);
			}
		}
		else if ( v == btnExit ) 		// 退出
		{
			StatService.onEvent(this, "3_savextd", cid, 1);
			saveQuit(true);
		}
		else if ( v == btnShowOperate )
		{// 显示或隐藏操作按钮
			showOrHiddenOptions();
		}
		else if ( v == btnHelp )
		{// 获取操作帮助
			getUsageHelp(m_Man.m_nWorkMode);
			showOrHiddenOptions();
		}
		else if ( v == btnShowDim )
		{// 显示或隐藏标注
			m_Man.m_bShowDim = !m_Man.m_bShowDim;
			btnShowDim.setBackgroundResource(m_Man.m_bShowDim ? R.drawable.label_show : R.drawable.label_hidden);
			showOrHiddenOptions();
			invalidateView();
		}
		else if(v == btnBeizhu){	//备注按钮
			this.showOrHiddenOptions();
			Intent intent = new Intent(this, RoomTagActivity.class);
			intent.putExtra("cid", cid);
			intent.putExtra("roomId", roomId);
			intent.putExtra("roomType", roomType);
			intent.putExtra("roomName", roomName);
			intent.putExtra("isTemp", bIsTemp);
			startActivity(intent);
		}
		else if ( v == btnDraft )		// 平面草图
		{
			switchView(0);
		}
		else if ( v == btnStructure )	// 结构信息
		{
			if(m_Man.m_nWorkMode == 0)
			{
				this.firstStageNext();
			}else{
				switchView(1);
			}
		}
		else if ( v == btnParam )		// 参数补充
		{
			// The stages run in order. From mode 0 both earlier steps must succeed, and
			// secondStageNext runs only if firstStageNext returned true.
			if(m_Man.m_nWorkMode == 1)
			{
				this.secondStageNext();
			}else if(m_Man.m_nWorkMode >= 2){
				switchView(2);
			}else {
				if(this.firstStageNext())
				{
					this.secondStageNext();
				}
			}
		}
		else if ( v == btnArrangement ) 			// 自动设计
		{
			// Modes 0 and 1 chain the remaining stage steps and stop at the first one that fails.
			// Mode 3 only switches the view.
			if(m_Man.m_nWorkMode == 2)
			{
				this.thirthStageNext();
			}else if(m_Man.m_nWorkMode == 3){
				switchView(3);
			}else if(m_Man.m_nWorkMode == 0) {
				if(this.firstStageNext()) {
					if(this.secondStageNext())
					{
						this.thirthStageNext();
					}
				}
			}else if(m_Man.m_nWorkMode == 1){
				if(this.secondStageNext())
				{
					this.thirthStageNext();
				}
			}
		}
		else if ( m_Man.m_nWorkMode == 0 )
			onClickWallDraft(v);
		else if ( m_Man.m_nWorkMode == 1 )
			onClickBtnBase(v);
		else if ( m_Man.m_nWorkMode == 2 )
			onClickModifyOther(v);
		else if ( m_Man.m_nWorkMode == 3 )
			onClickMatch(v);
		
	}

	
	private void setBtnFurnState()
	{
		if (m_Man.m_nHitType == 10)
		{
			btnNew.setVisibility(View.GONE);
			
			boolean bSPArrange = YFConfig.instance().getBoolean("SPARRANGE", false);
			// Room types 70 and above hide cloud plan and auto arrange unless SPARRANGE is set.
			boolean bUseCloudPlan = YFConfig.instance().getBoolean("USECLOUDPLAN", true) && (m_Man.m_nRoomType < 70 || bSPArrange);
			boolean bUseArrange = YFConfig.instance().getBoolean("USEARRANGE", true) && (m_Man.m_nRoomType < 70 || bSPArrange);
			boolean bUseFurn = YFConfig.instance().getBoolean("USEFURN", true);
			if(!bUseFurn){
				btnZoomL.setVisibility(View.GONE);
			}else{
				btnZoomL.setVisibility(View.VISIBLE);
				btnZoomL.setText(R.string.draw_room_furn);
			}
			
			if(!bUseCloudPlan){
				btnZoomS.setVisibility(View.GONE);
			}else{
				btnZoomS.setText(R.string.draw_room_find_cloudplan);
				btnZoomS.setVisibility(View.VISIBLE);
			}
			
			if(!bUseArrange){
				btnUndo.setVisibility(View.GONE);
			}else{
				btnUndo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				btnUndo.setVisibility(View.VISIBLE);
				btnUndo.setText(getString(R.string.DrawRoom_13));
			}			

			btnDeal.setVisibility(View.VISIBLE);
			btnDeal.setText(getString(R.string.DrawRoom_14));
			// The clear-furniture button is shown only when there is furniture to clear.
			if(m_Man.m_lstFurn.size() != 0)
			{
				this.btnBack.setText(getString(R.string.DrawRoom_15));
				this.btnBack.setVisibility(View.VISIBLE);
			}
			else
				this.btnBack.setVisibility(View.GONE);
			
		}
		else if (m_Man.m_nHitType == 19)
		{
			btnNew.setVisibility(View.VISIBLE);
			btnNew.setText(getString(R.string.DrawRoom_16));
			btnZoomL.setVisibility(View.VISIBLE);
			btnZoomL.setText(getString(R.string.DrawRoom_17));
			btnZoomS.setVisibility(View.VISIBLE);
			btnZoomS.setText(getString(R.string.DrawRoom_18));
			btnUndo.setVisibility(View.VISIBLE);
			btnUndo.setText(getString(R.string.DrawRoom_19));
			this.btnBack.setVisibility(View.GONE);
			btnDeal.setVisibility(View.GONE);
		}
		else if (m_Man.m_nHitType == 18)
		{
			this.btnBack.setVisibility(View.GONE);
			// Selecting an info node turns dimension display off.
			m_Man.m_bShowDim = false;
			GInfo pInfo = m_Man.m_pCurInfo;
			btnNew.setVisibility(View.VISIBLE);
			btnNew.setText(R.string.draw_room_delete);
			if(pInfo != null && (pInfo.m_nType == 0 || pInfo.m_nType == 1))
			{
				btnZoomL.setVisibility(View.VISIBLE);
				btnZoomL.setText(R.string.draw_room_edit);
			}else{
				btnZoomL.setVisibility(View.GONE);
			}
			btnUndo.setVisibility(View.VISIBLE);
			btnUndo.setText(getString(R.string.DrawRoom_20));
			btnZoomS.setVisibility(View.GONE);
			btnDeal.setVisibility(View.GONE);
			btnInfo.setVisibility(View.GONE);
		}
		else if ( m_Man.hitIsOther() || m_Man.m_nHitType == 11 )
		{
			btnZoomL.setVisibility(View.GONE);
			btnZoomS.setVisibility(View.GONE);
			btnUndo.setVisibility(View.GONE);
			btnNew.setVisibility(View.GONE);
			if(m_Man.m_lstFurn.size() != 0)
				this.btnBack.setVisibility(View.GONE);
		}
	}

	private void onClickMatch(View v)
	{
		if (v == btnZoomS)
		{
			if (m_Man.m_nHitType == 19)		// 选中了家具
			{
				showDialog(40);
			}
			else if (m_Man.m_nHitType == 10)		// 选中空白
			{
				// The cached feature on the view is dropped so it is rebuilt from the current
				// model.
				mDRVP.mfeature = null;
				saveQuit(false);
				GRoomFeature feature = m_Man.generateRoomFeature();
				if (feature == null)
				{
					doNotify(getString(R.string.DrawRoom_21), true);
				}
				else
				{
					// The feature is written to <m_sPath>/<roomId>.xoc, and that path is passed on
					// to the next activity.
					String xoc = m_sPath + "/" + roomId + ".xoc";
					feature.saveXoc(this, xoc);
				
					StatService.onEvent(this, "3_cloudplan", roomName+":"+roomId, 1);
					Intent intent = new Intent(this, CloudPlanActivity.class);
					intent.putExtra("roomType", roomType);
					intent.putExtra("cid", cid);
					intent.putExtra("xoc", xoc);
					intent.putExtra("roomId", roomId);
					intent.putExtra("roomName", roomName);
					intent.putExtra("bIsTemp", bIsTemp);
					startActivity(intent);
				}
			}
		}
		else if (v == btnDeal) 		// 完成平面示意图
		{
			saveQuit(true);
		}
		else if (v == btnNew) 		// 删除
		{
			if (m_Man.m_nHitType == 19) // 删除所选家具
			{
				m_Man.deleteCurFurn();
				setBtnState();
				invalidateView();
			}
			else if (m_Man.m_nHitType == 18)
			{
				m_Man.removeInfoNode(m_Man.m_pCurOn);
				m_Man.resetHit();
				setBtnState();
				invalidateView();
		
			}
			else if (m_Man.m_nHitType == 10)
			{
				showDialog(34);
			}
		}
		else if (v == btnZoomL)
		{
			if (m_Man.m_nHitType == 19) // 旋转选中家具
			{
				// Each press turns the selected furniture by a further 45 degrees. Display data
				// must be regenerated, or the old outline stays on screen.
				m_Man.m_pCurFurn.setRotate(Math.PI/4);
				m_Man.m_pCurFurn.genDisplayData(false, m_Trans);
				invalidateView();
			}
			else if (m_Man.m_nHitType == 18)
			{
				GInfo pInfo = m_Man.m_pCurInfo;
				if(pInfo != null){
					Intent intent = new Intent(this, ModifyPhotoActivity.class);
					intent.putExtra("filePath", m_Man.lastImageFilePath);
					intent.putExtra("operType", 3);
					intent.putExtra("cid", String.valueOf(cid));
					intent.putExtra("isTemp", bIsTemp);
					intent.putExtra("roomId", roomId);
					intent.putExtra("roomName", roomName);
					intent.putExtra("roomType", roomType);
					RoomController rc = new RoomController(cid, bIsTemp);
					// The current room is looked up lazily from the controller when no room list
					// has set it yet.
					if(RoomListActivity.currentRoom == null)
						RoomListActivity.currentRoom = rc.getRoomByRoomId(roomId);
					intent.putExtra("paths", (Serializable)(rc.getAvanaibleFiles(RoomListActivity.currentRoom, m_Man.lastImageFilePath)));
					startActivityForResult(intent, 18);
				}
			}
			else if (m_Man.m_nHitType == 10)
			{
				showDialog(38);
			}
		}
		else if (v == btnUndo)		// 软装改造
		{

			if (m_Man.m_nHitType == 10)
			{
				if (roomId == null || m_sPath == null)
					doNotify(getString(R.string.DrawRoom_22), false);
				else
				{
					String xtd = m_sPath + "/" + roomId + ".xtd";
					System.out.println("xtd文件：" + xtd);
					String xtfData = FileUtil.getFromLocal(xtd);

					// 将标签文件中的<label>节点并入xtd数据
					xtd = m_sPath + "/" + roomId + "tag.xml";
					File f = new File(xtd);
					if(f.exists())
					{
						String s = FileUtil.getFromLocal(xtd);
						int n1 = s.indexOf("<label>", 0);
						int n2 = s.indexOf("</label>", n1);
						// Merging happens only when both a <label> tag and a later </label> tag
						// are found. Otherwise the xtd data is used unchanged.
						if((n1 >= 0) && (n2 > n1))
						{
							// Adding 8, the length of "</label>", keeps the closing tag in the
							// extracted fragment.
							s = s.substring(n1, n2 +8);
							// This drops the last 9 characters of the xtd text, which assumes it
							// ends with "</MData>" (8 characters) plus one more character. The
							// label fragment is then inserted and the root tag is closed again.
							// For example, "...</MData>\n" becomes "...<label>..</label></MData>".
							n1 = xtfData.length() - 9;
							xtfData = xtfData.substring(0,n1);
							xtfData = xtfData + s + "</MData>";
						}
					}
					GRoomFeature feature = m_Man.generateRoomFeature();
					if (feature == null)
					{
						doNotify(getString(R.string.DrawRoom_23), true);
					}
					else
					{
						String xoc = m_sPath + "/" + roomId + ".xoc";
						feature.saveXoc(this, xoc);
						if (xtfData != null)
						{
							Intent intent = new Intent(this, MatchActivity.class);
							intent.putExtra("xtd", xtfData);
							intent.putExtra("xoc", xoc);
							intent.putExtra("type", "arrange");
							startActivityForResult(intent, 41);
						}
						else
                        {
                            doNotify(getString(R.string.DrawRoom_24), false);
                        }
					}
				}
			}
			else if (m_Man.m_nHitType == 19 || m_Man.m_nHitType == 18)
			{
				m_Man.resetHit();
				setBtnState();
				invalidateView();
			}
		}
		else if (v == btnZoomIn)
		{
			mDRVP.ZoomOut();
		}
		else if (v == btnZoomOut)
		{
			mDRVP.ZoomIn();
		}
		else if (v == btnZoomAll)
		{
			mDRVP.zoomAll();
		}
		else if (v == this.btnBack)
		{
			// This removes all furniture at once, not only the selected item.
			m_Man.m_lstFurn.clear();
			this.btnBack.setVisibility(View.GONE);
			invalidateView();
		}

	}
	
	/**
	 * nType is 1 for door or window, 2 for column, 3 for corner window and 4 for girder. Any other
	 * value deletes nothing but still clears the hit and redraws.
	 */
	private void deleteCurItem(int nType)
	{
		if (nType == 1)
			m_Man.deleteCurDWin();
		else if (nType == 2)
			m_Man.deleteCurColu();
		else if (nType == 3)
			m_Man.deleteCurCorWin();
		else if (nType == 4)
			m_Man.deleteCurGirder();

		m_Man.resetHit();
		setBtnState();
		invalidateView();
	}
	
	boolean bIsTemp;

	/**
	 * A corner window is inserted in two taps. The first tap records the start wall and point; the
	 * second must hit a different wall. Insert state is cleared only on success, so after a failed
	 * second tap the start point is kept and the user can retry.
	 */
	void insertCorwin(int nType)
	{
		if (!m_bInsertCorWin) // 还没插入斜角窗时
		{
			m_ptCorWinStart = new Point3d();
			GMWall pWall = m_Man.getHitWall( m_ptCorWinStart);
			if (pWall != null)
			{
				m_bInsertCorWin = true;
				m_pCorwinStartWall = pWall;
				m_nCorWinType = nType;
				doNotify(getString(R.string.draw_room_msg17), false);
			}
		}
		else
		{
			Point3d ptEnd = new Point3d();
			GMWall pWall = m_Man.getHitWall(ptEnd);
			if (pWall != null && pWall != m_pCorwinStartWall)
			{
				GMCorWin pC = m_Man.appendCorWin(m_nCorWinType, m_pCorwinStartWall, m_ptCorWinStart, pWall, ptEnd);
				if (pC == null)
				{
					doNotify(getString(R.string.draw_room_msg19), false);
				}
				else
				{
					m_Man.resetHit();
					// The new corner window becomes the current selection (hit type 16), and the
					// hit point is placed at its start.
					m_Man.m_nHitType = 16;
					m_Man.m_pCurCorWin = pC;
					m_Man.m_ptHit.set(m_ptCorWinStart);
					setBtnState();
					m_bInsertCorWin = false;
					m_pCorwinStartWall = null;
					m_nCorWinType = 0;
					doNotify(getString(R.string.draw_room_msg20), true);
					invalidateView();
				}
			}
			else
			{
				doNotify(getString(R.string.draw_room_msg18), false);
			}
		}
	}

	public void changeBtn()
	{
		mDRVP.hitTest(null);
	}

	
	/**
	 * Flag 0 opens the parameter dialog in modify mode 15. Flag 1 marks the current corner
	 * window's parameters as confirmed.
	 */
	void modifyCorWin(int nFlag)
	{
		if (nFlag == 0)
		{
			mModifyMode = 15;
			showDialog(32);
		}
		else if (nFlag == 1)
			m_Man.m_pCurCorWin.m_bSurePar = true;
	}



	/**
	 * Button icons are cleared before the mode-specific setup, so icons from the previous state do
	 * not linger. The info button is shown only in mode 3 with something other than blank space
	 * selected.
	 */
	void setBtnState()
	{
		this.btnZoomS.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		this.btnZoomL.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		
		this.btnInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		if(m_Man.m_nWorkMode == 3 && m_Man.m_nHitType != 10)
		{
			this.btnInfo.setVisibility(View.VISIBLE);
		}
		else
			this.btnInfo.setVisibility(View.GONE);
		if ( m_Man.m_nWorkMode == 0 )
		{
			setBtnWallState();
		}
		else if ( m_Man.m_nWorkMode == 1 )
		{
			setBtnBaseState();
		}
		else if ( m_Man.m_nWorkMode == 2 )
		{
			setBtnModifyOtherState();
		}
		else if ( m_Man.m_nWorkMode == 3 )
		{
			setBtnFurnState();
		}
		
	}

	void switchView(int nType)
	{
		switchView(nType, true);
	}
	
	private void showTooltipDialog(String prefix, String setName, DialogInterface.OnDismissListener onDismiss) {
		TooltipDialog ttDlg = new TooltipDialog(this);
		ttDlg.putImages(prefix);
		ttDlg.setSetName(setName);
		if(onDismiss != null)
			ttDlg.setOnDismissListener(onDismiss);
		ttDlg.show();
	}

	void switchView(int nType, boolean showToast)
	{
		// The model is marked modified and the selection is cleared before switching, so a hit
		// from the old stage is not carried into the new one. highlightStage receives the
		// requested stage before clamping.
		m_Man.setModified();
		m_Man.resetHit();
		highlightStage(nType);
		nType = AvalibleWorkMode < nType ? AvalibleWorkMode : nType;
		m_Man.m_nWorkMode = nType;
		btnExit.setVisibility(View.VISIBLE);
		switch (m_Man.m_nWorkMode)
		{
		case 1: // 结构信息
			m_nIsSure = 1;
			m_Man.m_bShowDim = true;
			if (m_Man.hasSureWall())
			{
				// Drawing is turned off only once a confirmed wall exists.
				mDRVP.m_bDrawing = false;
			}
			mDRVP.m_bNeedRegen = false;
			mDRVP.invalidate();
			setTitle(R.string.draw_room_msg21);
			if(showToast && YFConfig.instance().getBoolean("drawroom_show_tooltip2", true)) {
				showTooltipDialog("s2_", "drawroom_show_tooltip2", null);
			}else{
				doNotify(getString(R.string.DrawRoom_25), true); 
			}
			break;
		case 2: // 参数补充
			m_nIsSure = 1;
			setTitle(R.string.draw_room_msg22);
			m_Man.m_bShowDim = true;
			// The current selection becomes the base for parameter input and is marked confirmed.
			m_Man.m_pBaseOn = m_Man.m_pCurOn;
			if ( m_Man.m_pBaseOn != null )
				m_Man.m_pBaseOn.m_bSure = true;
			mDRVP.invalidate();
			if(showToast && YFConfig.instance().getBoolean("drawroom_show_tooltip4", true)) {
				showTooltipDialog("s3_", "drawroom_show_tooltip4", new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
	        			// The room-height dialog waits until the tooltip is dismissed, so the two
	        			// dialogs do not overlap. It opens while the height is below 1.
	        			if(m_Man.m_dRoomHeight < 1)
	        				showDialog(34);
					}
				});
			}else{
    			if(m_Man.m_dRoomHeight < 1)
    				showDialog(34);
    			doNotify(getString(R.string.DrawRoom_27), true);
			}

			break;
		case 3: // 软装快配
			m_nIsSure = 1;
			mDRVP.mfeature = null;
			mDRVP.invalidate();
			// The hit point starts at screen position (200, 200), converted to model coordinates.
			m_Man.m_ptHit = m_Trans.GetCoord(new Point(200, 200));
			if(showToast && YFConfig.instance().getBoolean("drawroom_show_tooltip3", true)) {
				showTooltipDialog("s4_", "drawroom_show_tooltip3", null);
			}else{
				doNotify(getString(R.string.DrawRoom_26), true);
			}
			break;
		default: // 画墙壁
			// Only the wall-drawing stage resets the saved flag to 0. Every other stage sets it to
			// 1.
			m_nIsSure = 0;
			mDRVP.invalidate();
			if(showToast && YFConfig.instance().getBoolean("drawroom_show_tooltip1", true)) {
				showTooltipDialog("s1_", "drawroom_show_tooltip1", null);
			}else{
				doNotify(getString(R.string.DrawRoom_28), false);
			}
			break;
		}
		setBtnState();
	}

	
	void newFunction()
	{
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setIcon(R.drawable.logo);
		b.setTitle(R.string.draw_room_new);
		b.setMessage(R.string.draw_room_msg28);
		b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// A new drawing clears the whole model and returns to the wall-drawing stage.
				m_Man.reset();
				m_nIsSure = 0;
				switchView(0);
			}
		});
		b.setNeutralButton(R.string.no, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		});
		b.show();
	}
	
}
