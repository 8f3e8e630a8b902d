package com.renlalio.cloudlib.drawing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import com.renlalio.cloudlib.ModifyPhotoActivity;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.RoomListActivity;
import com.renlalio.cloudlib.utils.RoomController;
import java.io.Serializable;

public class DrawRoom extends Activity implements
                                      android.view.View.OnClickListener
{
	
	
	static int AvalibleWorkMode = 3;//3缺省 
	
	 private ImageButton btnZoomIn, btnZoomOut, btnZoomAll;
	 private Button btnBack, btnNew, btnDeal, btnZoomL, btnZoomS,
	  			    btnUndo;
	 
    DrawRoomView mDRVP = null;
    
    int m_nCorWinType;
	boolean m_bInsertCorWin;
	GMWall m_pCorwinStartWall;
    
    ModelManager m_Man;
    TempInsert m_pDragInsert;

    public String cid;
	public String roomId;
	public String roomName;
	public String roomType;
	boolean bIsTemp;
	
	
	 /**
	  * Click handler for the base stage. The zoom buttons always act. The other buttons act by
	  * m_nHitType: 10 and 14 are the room-level steps, 11 is a wall, 12 a door, 13 a window, 15 a
	  * column, 16 a corner window, 17 a beam and 18 an info point.
	  */
	 private void onClickBtnBase(final View view)
	    {
	    	
	    	// The zoom-in button calls ZoomOut and the zoom-out button calls ZoomIn; the pairing
	    	// is the same in onClickModifyOther.
	    	if(view == btnZoomIn)//							放大
	    	{
	    		mDRVP.ZoomOut();
	    	}
	    	else if(view == btnZoomOut)//							缩小		
	    	{
	    		mDRVP.ZoomIn();
	    	}
	    	else if(view == btnZoomAll)//							缩放全部
	    	{
	    		mDRVP.zoomAll();
	    	}
	    	
	    	// This is a separate if, not an else-if, so after a zoom button the hit-type branches
	    	// are still checked; the zoom buttons never match them.
	    	if(m_Man.m_nHitType == 10)
	    	{
	    		if(view == btnNew)//				天花板
		    	{
		    		// Walls and the room are processed only after wallCanOk passes. Which message
		    		// is shown then depends on hasRightDwin.
		    		if(m_Man.wallCanOk())
		    		{
		    			m_Man.dealOtherWall();
		    			m_Man.dealRoom();
		    			
		    			invalidateView();
		    			if(m_Man.hasRightDwin())
		    			{
		    				doNotify(getString(R.string.DrawRoom_8), true);               
		    			}
		    			else
		    			{                           
		    				doNotify(getString(R.string.DrawRoom_9), true);                           
		    			}
		    		}
		    	}
	    		else if(view == btnDeal)//				下一步
	    		{
	    			secondStageNext();
	    		}
	    		else if(view == this.btnZoomL)
	    		{
	    			m_pDragInsert = new TempInsert(12, 1);
	    			doNotify(getString(R.string.draw_room_msg10), false);
	    		}
	    		else if(view == btnZoomS)
	    		{
	    			m_pDragInsert = new TempInsert(12, 6);
   				 	doNotify(getString(R.string.draw_room_msg10), false);
	    		}
	    		else if(view == btnUndo)
	    		{
	    			showDialog(33);
	    		}
	    	}
	    	else if(m_Man.m_nHitType == 14)
	    	{
	    		if(view == btnNew)//				ROOM
		    	{
		    		if(m_Man.wallCanOk())
		    		{
		    			m_Man.dealOtherWall();
		    			m_Man.dealRoom();
		    			
		    			invalidateView();
		    			if(m_Man.hasRightDwin())
		    			{
		    				doNotify(getString(R.string.DrawRoom_10), true);
		    			}
		    			else
		    			{                           
		    				doNotify(getString(R.string.DrawRoom_11), true);                           
		    			}
		    		}
		    	}
	    		else if(view == btnDeal)
	    		{
	    			// In stage 14, the next step is refused until hasRightDwin is true. After that
	    			// the room is saved, rebuilt again if a wall node lies near another wall, and
	    			// the view switches to 2.
	    			if(!m_Man.hasRightDwin())
	    			{
	    				doNotify(getString(R.string.draw_room_msg8), false);
	    				return;
	    			}
	    			saveQuit(false);
	    			if(m_Man.hasNearWallNode())
	    			{
	    				m_Man.dealRoom(); 
	    			}
	    			switchView(2);
	    		}
	    	}
	    	else if(m_Man.m_nHitType == 11)//新的墙体
            {
            	if(view == btnNew)
            	{
            		insertDWin(1);
            	}
            	else if(view == btnZoomL)
            	{
            		insertDWin(0);
            	}
            	else if(view == btnZoomS)
            	{
            		modifyWallSeg(1);
            	}
            	else if(view == btnUndo)
            	{
            		showDialog(33);
            	}
            	else if(view == btnBack)//				上一步
            	{
            		// Undoes confirmation of the current wall. The start node is unconfirmed if no
            		// other confirmed wall uses it, otherwise the end node is. When both still
            		// have confirmed walls, the end node is unconfirmed anyway.
            		if(m_Man.m_pCurWall != null && m_Man.m_pCurWall.m_bSure)
            		{
            			m_Man.m_pCurWall.m_bSure = false;
            			
            			if(!m_Man.m_pCurWall.m_pStartNode.hasSureWall())
            			{
            				m_Man.m_pCurWall.m_pStartNode.m_bSure = false;
            			}
            			else if(!m_Man.m_pCurWall.m_pEndNode.hasSureWall())
            			{
            				m_Man.m_pCurWall.m_pEndNode.m_bSure = false;
            			}
            			else
            			{
            				m_Man.m_pCurWall.m_pEndNode.m_bSure = false;
            			}
            		}
            		// The corner-window insert state is cleared along with the hit, so an insert
            		// that was half done is not resumed against a wall that is no longer selected.
            		m_Man.resetHit();
            		m_pCorwinStartWall = null;
            		m_bInsertCorWin = false;
            		m_nCorWinType = 0;
            		
            		setBtnState();
            		invalidateView();
            		doNotify(getString(R.string.draw_room_msg10), false);
            	}
            }
            else if(m_Man.m_nHitType == 12)//				门
            {
            	if(view == btnNew)
            	{
            		// A door whose parameters are confirmed is deleted only after a yes in the
            		// dialog. An unconfirmed one is deleted at once. Windows, columns, beams and
            		// corner windows follow the same pattern below.
            		if(m_Man.m_pCurDWin.m_bSurePar)
                	{
                		AlertDialog.Builder builer = new AlertDialog.Builder(this);    
           	  		    builer.setTitle(R.string.draw_confirm_delete);    
           	  		    builer.setMessage(R.string.draw_delete_measured_door); 
           	  		    builer.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
           	  		    {   
           	  		        @Override    
           	  		        public void onClick(DialogInterface dialog, int whichButton)
           	  		        {  
           	  		        	deleteCurItem(1);
           	  		        }
           	  		    }); 
           	  		    builer.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() 
           	  		    {   
           	  		        @Override    
           	  		        public void onClick(DialogInterface dialog, int whichButton)
           	  		        {  
           	  		        }
           	  		    });
           	  		    builer.show();
                	}
            		else
            		{
            			deleteCurItem(1);
            		}
            	}
            	else if(view == btnBack)
            	{
            		showDialog(22);
            	}
            	else
            	{
	            	// Door kinds 1 and 5 offer two modify modes. For other kinds, btnZoomS clears
	            	// the selection instead.
	            	if(m_Man.m_pCurDWin.m_DwKind == (byte)1 || m_Man.m_pCurDWin.m_DwKind == (byte)5)
                	{
                		if(view == this.btnZoomL)
                		{
                			modifyDWin(1);
                		}
                		else if(view == this.btnZoomS)
                		{
                			modifyDWin(2);
                		}
                		else if(view == this.btnUndo)
                		{
                			m_Man.resetHit();
                    		setBtnState();
                    		doNotify(getString(R.string.draw_room_msg10), false);
                		}
                	}
                	else
                	{
                		if(view == this.btnZoomL)
                		{
                			modifyDWin(2);
                		}
                		else if(view == this.btnZoomS)
                		{
                			m_Man.resetHit();
                    		setBtnState();
                    		doNotify(getString(R.string.draw_room_msg10), false);
                		}
                	}
            		invalidateView();
            	}
            }
            else if(m_Man.m_nHitType == 13)//				窗
            {
            	if(view == btnNew)
            	{
            		if(m_Man.m_pCurDWin.m_bSurePar)
            		{
            			AlertDialog.Builder builer = new AlertDialog.Builder(DrawRoom.this);    
               	  		builer.setTitle(R.string.draw_confirm_delete);    
               	  		builer.setMessage(R.string.draw_delete_measured_win); 
               	  		builer.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
               	  		{   
               	  		    @Override    
               	  		    public void onClick(DialogInterface dialog, int whichButton)
               	  		    {  
               	  		    	deleteCurItem(1);
               	  		    }
               	  		}); 
               	  		builer.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() 
               	  		{   
               	  		    @Override    
               	  		    public void onClick(DialogInterface dialog, int whichButton)
               	  		    {  
               	  		    }
               	  		});
               	  		builer.show();
            		}
            		else
            		{
            			deleteCurItem(1);
                	}
            	}
            	else if(view == this.btnZoomS)
            	{
            		modifyDWin(0);
            	}
            	else if(view == this.btnZoomL)
           		{
           			m_Man.resetHit();
           			setBtnState();
           			invalidateView();               			
            		doNotify(getString(R.string.draw_room_msg11), false);
           		}
            }
            else if(m_Man.m_nHitType == 15)//				柱
            {
            	if(view == btnNew)
            	{
            		if(m_Man.m_pCurColumn.m_bSurePar)
            		{
            			AlertDialog.Builder builer = new AlertDialog.Builder(DrawRoom.this);    
               	  		builer.setTitle(R.string.draw_confirm_delete);    
               	  		builer.setMessage(R.string.draw_delete_measured_column); 
               	  		builer.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
               	  		{   
               	  		    @Override    
               	  		    public void onClick(DialogInterface dialog, int whichButton)
               	  		    {  
               	  		    	deleteCurItem(2);
               	  		    }
               	  		}); 
               	  		builer.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() 
               	  		{   
               	  		    @Override    
               	  		    public void onClick(DialogInterface dialog, int whichButton)
               	  		    {  
               	  		    }
               	  		});
               	  		builer.show();
            		}
            		else
            		{
            			deleteCurItem(2);
                	}
            	}
            	else if(view == this.btnZoomL)
           		{
           			m_Man.resetHit();
           			setBtnState();
           			invalidateView();               			
            		doNotify(getString(R.string.draw_room_msg11), false);
           		}
            	else if(view == this.btnZoomS)
           		{
            		modifyColu(0);
           		}
            }
            else if(m_Man.m_nHitType == 17)//				梁
            {
            	if(view == btnNew)
            	{
            		if(m_Man.m_pCurGirder.m_bSurePar)
            		{
            			AlertDialog.Builder builer = new AlertDialog.Builder(DrawRoom.this);    
               	  		builer.setTitle(R.string.draw_confirm_delete);    
               	  		builer.setMessage(R.string.draw_delete_measured_girder); 
               	  		builer.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
               	  		{   
               	  		    @Override    
               	  		    public void onClick(DialogInterface dialog, int whichButton)
               	  		    {  
               	  		    	deleteCurItem(4);
               	  		    }
               	  		}); 
               	  		builer.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() 
               	  		{   
               	  		    @Override    
               	  		    public void onClick(DialogInterface dialog, int whichButton)
               	  		    {  
               	  		    }
               	  		});
               	  		builer.show();
            		}
            		else
            		{
            			deleteCurItem(4);
                	}
            	}
            	else if(view == this.btnZoomL)
           		{
           			m_Man.resetHit();
           			setBtnState();
           			invalidateView();               			
            		doNotify(getString(R.string.draw_room_msg12), false);
           		}
            	else if(view == this.btnZoomS)
           		{
            		modifyGirder();           			
           		}
            }
            else if(m_Man.m_nHitType == 16)//				角窗
            {
            	if(view == btnNew)
            	{
            		if(m_Man.m_pCurCorWin.m_bSurePar)
            		{
            			AlertDialog.Builder builer = new AlertDialog.Builder(DrawRoom.this);    
               	  		builer.setTitle(R.string.draw_confirm_delete);    
               	  		builer.setMessage(R.string.draw_delete_measured_win1); 
               	  		builer.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
               	  		{   
               	  		    @Override    
               	  		    public void onClick(DialogInterface dialog, int whichButton)
               	  		    {  
               	  		    	deleteCurItem(3);
               	  		    }
               	  		}); 
               	  		builer.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() 
               	  		{   
               	  		    @Override    
               	  		    public void onClick(DialogInterface dialog, int whichButton)
               	  		    {  
               	  		    }
               	  		});
               	  		builer.show();
            		}
            		else
            		{
            			deleteCurItem(3);
                	}
            	}
            	else if(view == this.btnZoomL)
           		{
           			m_Man.resetHit();
           			setBtnState();
           			invalidateView();               			
            		doNotify(getString(R.string.draw_room_msg11), false);
           		}
            }
            else if(m_Man.m_nHitType == 18)
            {
            	if(view == btnNew)//				删除信息点
            	{
            		m_Man.removeInfoNode(m_Man.m_pCurOn);
            		
            		m_Man.resetHit();
            		
            		setBtnState();
            		invalidateView();
            	}
            	else if(view == btnZoomL)
            	{
            		// The photo editor is opened only when an info item is selected. If no room is
            		// cached, it is loaded by roomId before the usable file paths are gathered.
            		// The result comes back with request code 36.
            		GInfo pInfo = m_Man.m_pCurInfo;
            		if(pInfo != null)
            		{
            			Intent intent = new Intent(this, ModifyPhotoActivity.class);
            			intent.putExtra("filePath",m_Man.lastImageFilePath);
            			intent.putExtra("operType", 3);
            			intent.putExtra("cid",String.valueOf(cid));
            			intent.putExtra("isTemp", bIsTemp);
						intent.putExtra("roomId", roomId);
						intent.putExtra("roomName", roomName);
						intent.putExtra("roomType", roomType);
						// The shared RoomListActivity.currentRoom is filled only when it is null.
						// A room that is already cached is used even if its id is not roomId.
						RoomController controller = new RoomController(cid,bIsTemp);
						if(RoomListActivity.currentRoom==null)
							RoomListActivity.currentRoom = controller.getRoomByRoomId(roomId);
            			intent.putExtra("paths", (Serializable)controller.getAvanaibleFiles(RoomListActivity.currentRoom, m_Man.lastImageFilePath));
            			startActivityForResult(intent, 36);
            		}
            	}
            	else if(view == btnZoomS)
            	{
            		m_Man.resetHit();
            	}
            	
            }
	    }
	    
		
//		在一次处理之后，需要设定按钮的显示问题
	    private void setBtnModifyOtherState()
	    {
	    	btnBack.setVisibility(View.GONE);
	    			    	
	    	btnDeal.setVisibility(View.VISIBLE);
	    	btnDeal.setText(R.string.draw_room_next_step);
	    	btnDeal.setTextColor(Color.BLACK);
	    	btnDeal.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.next),
	    													null,
	    													null,
	    													null);
	    	
	    	btnZoomL.setVisibility(View.GONE);
	    	btnZoomS.setVisibility(View.GONE);
	    	btnUndo.setVisibility(View.GONE);
	    	switch(m_Man.m_nHitType)
	    	{
	    		case 10:
	    			btnNew.setVisibility(View.VISIBLE);
	    	    	btnNew.setText(R.string.draw_room_ceiling_h);
	    	    	 // When AvalibleWorkMode is 2, the next-step button shows a different label.
	    	    	 if(AvalibleWorkMode == 2){btnDeal.setText(getString(R.string.DrawRoom_12));}
	    	    	break;
	    		case 11:
	    			if(m_Man.m_pCurSeg != null && 
	   				    m_Man.m_pCurSeg.m_nType == 0)//墙体
	   				{
	    				btnNew.setVisibility(View.VISIBLE);
	   	    	    	btnZoomL.setVisibility(View.VISIBLE);
	    	    	     	
	    	    	    // m_nSure 2 means the segment length has been entered, so the buttons
	    	    	    // offer modify or cancel. Otherwise they offer input.
	    	    	    if(m_Man.m_pCurSeg.m_nSure != 2)
	    	    	    {
	    	    	    	if(m_Man.m_pCurSeg.m_pWall.hasNoSureSeg(m_Man.m_pCurSeg))
	    	    	    	{
	    	    	    		btnNew.setText(R.string.draw_room_input_length);
	    	    	    		btnZoomL.setText(R.string.draw_room_find_next);
	    	    	    		btnZoomS.setVisibility(View.GONE);
	    	    	    	}
	    	    	    	else
	    	    	    	{
		    	    	    	// This method changes the model as well as the buttons: a segment
		    	    	    	// still at state 0 is marked 1 when shown.
		    	    	    	if(m_Man.m_pCurSeg.m_nSure == 0)
		    	    	    	{
		    	    	    		m_Man.m_pCurSeg.m_nSure = 1;
		    	    	    	}
		    	    	    	btnNew.setText(R.string.draw_room_input_length);
		    	    	    	// Find next is offered only when the wall has more than one inner
		    	    	    	// segment.
		    	    	    	if(m_Man.m_pCurSeg.m_pWall.m_lstInnerSeg.size() > 1)
		    	           		{
		    	           			btnZoomL.setText(R.string.draw_room_find_next);
		    	           		}
		    	           		else
		    	           		{
		    	           			btnZoomL.setVisibility(View.GONE);
		    	           		}
		    	    	    	btnZoomS.setVisibility(View.GONE);
		    	    	    }
	    	    	    }
	    	    	    else
	    	    	    {
	    	    	    	if(m_Man.m_pCurSeg.m_pWall.hasNoSureSeg(m_Man.m_pCurSeg))
	    	    	    	{
	    	    	    		btnNew.setText(R.string.draw_room_modify_length);
	    	    	    	}
	    	    	    	else
	    	    	    	{
	    	    	    		btnNew.setVisibility(View.GONE);
	    	    	    	}
	    	    	    	btnZoomL.setText(R.string.draw_room_cancel_input);
	    	    	    	btnZoomS.setVisibility(View.VISIBLE);
	    	    	    	btnZoomS.setText(R.string.draw_room_find_next);
	    	    	    }
	   				}
	    		    else
	    		    {
	    		    	btnNew.setVisibility(View.GONE);
	   				 	btnZoomL.setVisibility(View.GONE);
	   				 	btnZoomS.setVisibility(View.GONE);
	    		    }
	    	    	btnUndo.setVisibility(View.GONE);
	    	    	break;
	    		case 12:
	    			btnNew.setText(R.string.draw_room_default_param);
    	    		btnNew.setVisibility(View.VISIBLE);
    	    		btnZoomL.setVisibility(View.VISIBLE);
    	    		btnZoomL.setText(R.string.draw_room_find_next);
    	    		btnZoomS.setVisibility(View.GONE);
    	    		btnUndo.setVisibility(View.GONE);
    	    		break;
	    		case 15:
	    		case 13:
	    			btnNew.setText(R.string.draw_room_default_param);	    	    		
    	    		btnNew.setVisibility(View.VISIBLE);;
    	    		btnZoomL.setVisibility(View.VISIBLE);
    	    		btnZoomL.setText(R.string.draw_room_find_next);
    	    		btnZoomS.setVisibility(View.GONE);
    	    		btnUndo.setVisibility(View.GONE);
    	    		break;
    	    	case 16:    	    		
    	    		btnNew.setText(R.string.draw_room_default_param);
    	    		btnNew.setVisibility(View.VISIBLE);;
    	    		btnZoomL.setVisibility(View.VISIBLE);;
    	    		
    	    		// The length button for a corner window appears only when the selected segment
    	    		// is a door/window of kind 8.
    	    		if(m_Man.m_pCurSeg != null && 
    	    		     m_Man.m_pCurSeg.m_nType == 1 &&
    	    		     m_Man.m_pCurSeg.m_pRefDWin.m_DwKind == 8)
    	    		{
    	    			if(m_Man.m_pCurSeg.m_nSure != 2)
    	    		    {
    	    		    	if(m_Man.m_pCurSeg.m_pWall.hasNoSureSeg(m_Man.m_pCurSeg))
    	    		    	{
    	    		    		btnZoomL.setText(R.string.draw_room_input_length);
    	    		    	}
    	    		    	else
    	    		    	{
    	    		    		btnZoomL.setVisibility(View.GONE);
    	    		    	}
    	    		    }
    	    		    else
    	    		    {
    	    		    	if(m_Man.m_pCurSeg.m_pWall.hasNoSureSeg(m_Man.m_pCurSeg))
    	    		    	{
    	    		    		btnZoomL.setText(R.string.draw_room_modify_length);
    	    		    	}
    	    		    	else
    	    		    	{
    	    		    		btnZoomL.setVisibility(View.GONE);
    	    		    	}
    	    		    }
    	    			
    	    		}
    	    		else
    	    		{
    	    			btnZoomL.setVisibility(View.GONE);
    	    		}
    	    		btnZoomS.setVisibility(View.VISIBLE);
        	    	btnZoomS.setText(R.string.draw_room_find_next);
        	    	btnUndo.setVisibility(View.GONE);
    	    		break;
    	    	case 17:
    	    		btnNew.setText(R.string.draw_room_default_param);
    	    		btnNew.setVisibility(View.VISIBLE);
    	    		btnZoomL.setVisibility(View.GONE);
    	    		break;
    	    	default:
    	    		btnNew.setVisibility(View.GONE);
    				btnZoomL.setVisibility(View.GONE);
    				btnZoomS.setVisibility(View.GONE);
    				btnUndo.setVisibility(View.GONE);
    				break;
	    	}
	    	
	    	
	    }
	    
	    
	    /**
	     * Click handler for the modify stage. The zoom and next-step buttons are checked before
	     * the hit type, so they always work.
	     */
	    private void onClickModifyOther(final View view)
	    {
	    	if(view == btnZoomIn)//							放大
	    	{
	    		mDRVP.ZoomOut();		    		
	    	}
	    	else if(view == btnZoomOut)//							缩小		
	    	{
	    		mDRVP.ZoomIn();
	    	}
	    	else if(view == btnZoomAll)
	    	{
	    		mDRVP.zoomAll();
	    	}
	    	else if(view == btnDeal)
	    	{
	    		thirthStageNext();
	    	}
	    	else if(m_Man.m_nHitType == 13 ||
	    			m_Man.m_nHitType == 12)//				门窗
	    	{
	    		if(view == btnNew)
	    		{
	    			modifyDWin(0);
	    		}
	    		else if(view == btnZoomL)
	    		{
	    			switchNextSeg(false);
	    		}
	    	}
	    	else if(m_Man.m_nHitType == 16)//				角窗
	    	{
	    		if(view == btnNew)
	    		{
	    			modifyCorWin(0);
	    		}
	    		else if(view == btnZoomL)
	    		{
	    			// For a corner window, editing a length moves the current wall to the
	    			// segment's wall first, because modifyWallSeg acts on it.
	    			if(m_Man.m_pCurSeg != null)
		    		{
	    				m_Man.m_pCurWall = m_Man.m_pCurSeg.m_pWall;
	    				modifyWallSeg(2);
		    		}
	    		}
	    		else if(view == btnZoomS)
	    		{
	    			switchNextSeg(false);
	    		}
	    	}
	    	else if(m_Man.m_nHitType == 15)//				柱
	    	{
	    		if(view == btnNew)
	    		{
	    			modifyColu(1);
	    		}
	    		else if(view == btnZoomL)
	    		{
	    			switchNextSeg(false);
	    		}
	    	}
	    	else if(m_Man.m_nHitType == 17)//				梁
	    	{
	    		if(view == btnNew)
	    		{
	    			modifyGirder();
	    		}
	    	}
	    	else if(m_Man.m_nHitType == 11)
	    	 {
	    		 if(m_Man.m_pCurSeg != null)
	    		 {
		    		if(view == btnNew)
		    		{
		    			if(m_Man.m_pCurSeg.m_nType == 0 &&
		    			   m_Man.m_pCurSeg.m_pWall.hasNoSureSeg(m_Man.m_pCurSeg))
		    	    	{
			    			modifyWallSeg(2);
		    	    	}
		    			else if(m_Man.m_pCurWall.m_lstInnerSeg.size() == 1)
		    			{
		    				modifyWallSeg(1);
		    			}
		    		}
		    		else if(view == btnZoomL)
		    		{
		    			if(m_Man.m_pCurSeg.m_nType == 0)//墙体
		    			{
		    				// On an entered segment, btnZoomL cancels the entry. The state passed
		    				// to InnerSegChange depends on whether hasNoSureSeg holds for this
		    				// segment, and the selection is then cleared.
		    				if(m_Man.m_pCurSeg.m_nSure == 2)
		    				{
		    					if(m_Man.m_pCurSeg.m_pWall.hasNoSureSeg(m_Man.m_pCurSeg))
		        	    	    {
		    						m_Man.m_pCurSeg.m_pWall.InnerSegChange(m_Man.m_pCurSeg, 0);
		        	    	    }
		    					else
		    					{
		    						m_Man.m_pCurSeg.m_pWall.InnerSegChange(m_Man.m_pCurSeg, 1);
		    					}
		    					m_Man.resetHit();
		    		    		setBtnState();
		    		    		invalidateView();
		    				}
		    				else
		    				{
		    					switchNextSeg(false);  
		    				}
		    			}
		    		}
		    		else if(view == btnZoomS)
		    		{
		    			switchNextSeg(false);  
		    		}
	    		 }
	    	 }
	    	else if(m_Man.m_nHitType == 10)
	    	 {
	    		if(view == btnNew)
	    		{
	    			showDialog(34);
	    		}
	    	 }
	    }
	    
	    /**
	     * Moves the selection to the next inner segment of the current wall, wrapping from the
	     * last segment back to the first. With bAutoSwitch it skips settled segments; with 3
	     * segments and the current one at index 1, the order tried is 2, 0, and then 1 again,
	     * which stops the search.
	     */
	    private void switchNextSeg(boolean bAutoSwitch)
	    {
	    	if(m_Man.m_pCurSeg != null)
    		{
    			int i = m_Man.m_pCurSeg.m_pWall.m_lstInnerSeg.indexOf(m_Man.m_pCurSeg);
    			int nBak = i;
    			
    			if(i != -1)
    			{
    				i ++;
    				if(i == m_Man.m_pCurSeg.m_pWall.m_lstInnerSeg.size())
    				{
    					i = 0;
    				}
    			}
    			
    			// If the current segment is not in its wall's list, i stays -1 and get(-1) throws;
    			// i is kept below size by the wrap above, so this check does not stop an
    			// out-of-range index.
    			if(i <= m_Man.m_pCurSeg.m_pWall.m_lstInnerSeg.size())
    			{
    				GMWallInnerSeg curseg = m_Man.m_pCurSeg.m_pWall.m_lstInnerSeg.get(i);
    				if(bAutoSwitch && curseg.m_nSure != 0)
    				{
    					// skip segments that are already settled until an open one is found or the start is reached again
	    				do
	    				{
	    					i ++;
	    					if(i == m_Man.m_pCurSeg.m_pWall.m_lstInnerSeg.size())
	    					{
	    						i = 0;
	    					}
	    					curseg = m_Man.m_pCurSeg.m_pWall.m_lstInnerSeg.get(i);
	    				}
	    				while(curseg.m_nSure != 0 && 
	    					  (curseg.m_nType != 1 || curseg.m_pRefDWin.m_bSurePar) && 
	    					  (curseg.m_nType != 2 || curseg.m_pRefColu.m_bSurePar) &&
	    					  i != nBak);
	    				
	    				// Coming back to the start means no open segment was found, so the hit
	    				// state and buttons are left as they were.
	    				if(i == nBak)
	    				{
	    					return;
	    				}
    				}
    				
    				// resetHit runs before the new segment is stored, so none of the previous
    				// selection carries over into the new hit type.
    				m_Man.resetHit();
    		    	m_Man.m_pCurSeg = curseg;
    		    	m_Man.m_ptHit.set(curseg.midPoint());
    		    	if(curseg.m_nType == 0)//墙体
    			    {
    		    		m_Man.m_nHitType = 11;
    		    		m_Man.m_pCurWall = curseg.m_pWall;
    			    }
    		    	else if(curseg.m_nType == 1)//门窗
    			    {
    		    		// Kind 8 is handled as a corner window: the hit goes to the corner window
    		    		// that the segment's door/window refers to, not to the door/window itself.
    		    		if(curseg.m_pRefDWin.m_DwKind == 8)
    		    		{
    		    			m_Man.m_nHitType = 16;
    		    			m_Man.m_pCurCorWin = curseg.m_pRefDWin.m_pRef;
    		    		}
    		    		else
    		    		{
    		    			// Doors map to hit type 12 and other openings to 13, which matches the
    		    			// door and window branches in the click handlers.
    		    			m_Man.m_nHitType = curseg.m_pRefDWin.isDoor() ? 12 : 13;
    		    			m_Man.m_pCurDWin = curseg.m_pRefDWin;
    		    		}
    			    }
    		    	else//柱
    			    {
    		    		m_Man.m_nHitType = 15;
    		    		m_Man.m_pCurColumn = curseg.m_pRefColu;
    			    }
    		    	
    		    	setBtnState();
    		    	invalidateView();
    			}    			        			
    		}
	    }

}
