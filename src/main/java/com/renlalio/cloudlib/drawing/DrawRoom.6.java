package com.renlalio.cloudlib.drawing;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import com.renlalio.cloudlib.R;
import java.util.ArrayList;

// Dialog handling for room drawing: creates the dialogs, fills their fields from the model,
// and saves the user's input.
public class DrawRoom extends Activity implements View.OnClickListener {

	/**
	 * The input and checkbox fields are shared by all dialogs; each set...DlgData method rebinds
	 * them to the views of the dialog being shown, so a click handler reads whichever dialog was
	 * prepared last.
	 */
	private EditText mInput = null;
	private EditText mInput1 = null;
	private EditText mInput2 = null;
	private EditText mInput3 = null;
	private CheckBox mBox = null;
	private CheckBox mBox1 = null;
	// 11: modify whole wall size, 20: create custom furniture
	private int mModifyMode = 11;
	 
	/**
	 * Every dialog created here is kept in this list, one entry per dialog id, since
	 * onCreateDialog runs once per id.
	 */
	ArrayList<Dialog> m_lstDlg = new ArrayList<Dialog>();
	int m_nIsSure;
	
	ModelManager m_Man;
	private String m_sXtdFile;
	public Handler  m_roomUnitClickHandler;//墙洞列表框响应
	public Handler  m_furClickHandler;//增加家具框
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog mDialog;
		 // Each case builds its dialog and records it in m_lstDlg; an unknown id is passed to the
		 // base class and is not recorded.
		 switch (id) 
	     {
        case 21: // wall
             	mDialog = createWallDialog();
            	m_lstDlg.add(mDialog);
        	break;
        case 22: // door
        	mDialog = createDoorDialog();
            m_lstDlg.add(mDialog);			
        	break;
        case 23: // window
        		mDialog = createWinDialog(23);
   	        	m_lstDlg.add(mDialog);
        	break;
        case 42: // second window type
    		mDialog = createWinDialog(42);
	        m_lstDlg.add(mDialog);
        	break;
        case 24: // projecting window
        	mDialog = createProWinDialog();
        	m_lstDlg.add(mDialog);
        	break;
        case 25: // column
        	mDialog = createColumnDialog();
        	m_lstDlg.add(mDialog);
        	break;
        case 37: // girder
        	mDialog = createGirderDialog();
        	m_lstDlg.add(mDialog);
        	break;
        case 26:                  //关于
        	mDialog = createAboutDialog();
        	m_lstDlg.add(mDialog);
        	break;
        case 27:                  // quit
           	mDialog = createQuitDialog();
        	m_lstDlg.add(mDialog);
        	break;
        case 28: // save
        	 mDialog = createSaveDialog();
         	 m_lstDlg.add(mDialog);
        	break;
        case 32: // corner window
        	 mDialog = createCorWinDialog();
        	 m_lstDlg.add(mDialog);
        	break;
        case 33: // room unit
       	     mDialog = createRoomUnitDialog();
       	     m_lstDlg.add(mDialog);
         	break;
        case 34: // room height
     	     mDialog = createRoomHeightDialog();
     	     m_lstDlg.add(mDialog);
         	break;
        case 38://新家具
 	     mDialog = createFurnitureDialog();
 	     m_lstDlg.add(mDialog);
 	     break;
        case 40: // custom furniture
     	    mDialog = createCustFurnDialog();
     	    m_lstDlg.add(mDialog);
     	    break;
		default:
        	mDialog = super.onCreateDialog(id);
        }
        return mDialog;
	}
	private Dialog createRoomUnitDialog()
	{
		CustomMenuDialog dialog=new CustomMenuDialog(this,m_roomUnitClickHandler,
				R.array.wall_room_unit_names,R.array.wall_room_unit_images);
		dialog.setTitle(R.string.new_room_unit);
		setRoomUnitData(dialog);
		return dialog;
	}
	/**
	 * Room type codes 70 and 73, and any code not listed, give "a8", so an unknown type still
	 * yields a usable key for the furniture menu.
	 */
	String getRoomKeyFromType(int roomType) {
		String sRet = "a8";
		switch (roomType) {
		case 70:
		case 73:
			sRet = "a8";
			break;
		case 65:
			sRet = "a0";
			break;
		case 69:
			sRet = "a4";
			break;
		case 66:
			sRet = "a3";
			break;
		case 67:
			sRet = "a2";
			break;
		case 71:
			sRet = "a6";
			break;
		case 68:
			sRet = "a1";
			break;
		case 72:
			sRet = "a9";
			break;
		default:
			break;
		}
		return sRet;
	}
	private Dialog createFurnitureDialog()
	{
		// The furniture menu is keyed by the room type at creation time; because onCreateDialog
		// runs once per id, a later change of room type does not rebuild it.
		FurMenuDialog dialog=new FurMenuDialog(this,m_furClickHandler,getRoomKeyFromType(m_Man.m_nRoomType));		
		dialog.setTitle(R.string.order_s_room_fur_new);
		setFurnitureData(dialog);
		return dialog;
	}
 /*
  *垭口
  */
	private Dialog createCorWinDialog()
	{
		final Dialog d = new Dialog(this);
		Window window=d.getWindow();   
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);    
		d.setTitle(R.string.draw_room_msg41);
		d.setContentView(R.layout.dr_corwin);	
		setCorwinDlgData(d);
		Button btnOk = (Button) d.findViewById(R.id.btnOK);
		Button btnCancel = (Button) d.findViewById(R.id.btnCancel);
		btnOk.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) 
			 {
				    InputValidator validator = new InputValidator(v);
					double dWidth,dHeight,dElev;
					try{
						// The three values are checked in this order, and the first one out of
						// range shows its message and stops the save, so nothing is written to the
						// model unless all three are valid. Width may be 0 to 2000, height 400 to
						// 4000, elevation 0 to 3000.
						dWidth=validator.getDoubleFromRange(mInput1, 0.0,2000.0,getString(R.string.draw_room_msg42));
						dHeight=validator.getDoubleFromRange(mInput2, 400.0,4000.0,getString(R.string.draw_room_msg47));
						dElev=validator.getDoubleFromRange(mInput3, 0.0,3000.0,getString(R.string.draw_room_msg44));
						}
				    catch(InputValidatorException e)
				    {
					  e.show();
					  return;
				    }	
				    // The model is changed only after validation succeeds, and the view is redrawn
				    // before the dialog closes and the hit state is reset.
				    m_Man.m_pCurCorWin.m_dOffset = dWidth;
				    m_Man.m_pCurCorWin.m_dHeight = dHeight;
				    m_Man.m_pCurCorWin.m_dElev = dElev;
				    m_Man.m_pCurCorWin.m_bSurePar = true;
				    // A checked box is stored as 1 and an unchecked one as 0, matching the == 1
				    // test used when the dialog is refilled.
				    m_Man.m_pCurCorWin.m_nHasCover =  mBox.isChecked() ? 1 : 0;
				    m_Man.m_pCurCorWin.m_bSurePar = true;
				    invalidateView();
					m_Man.setModified();
					clearInput();
					d.dismiss();
					m_Man.resetHit();
					setBtnState();
			 }
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearInput();
				d.dismiss();
			}
		});
		return d;
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Ids 23 and 42 share one fill method because both window dialogs use the same layout
		// fields.
		if(id == 21){
        	setWallDlgData(dialog);
        }else if(id == 22){
        	setDoorDlgData(dialog);
        }else if(id == 23){
 	        setWinDlgData(dialog);
         }else if(id == 42){
  	        setWinDlgData(dialog);
        }else if(id == 24){
        	setProwinDlgData(dialog);
        }else if(id == 25){
            setColumnDlgData(dialog);
        }else if(id == 37){
            setGirderDlgData(dialog);
        }else if(id == 32){
            setCorwinDlgData(dialog);
        }else if(id == 34){
            setRoomHeightDialogData(dialog);
        }else if(id == 40){
            setCustFurnDialogData(dialog);
        }else if(id == 33){
        	setRoomUnitData(dialog);
        }else if(id == 38){
            setFurnitureData(dialog);        	
        } 
		
	}
	private void setCustFurnDialogData(Dialog dialog) {
		mInput = (EditText) dialog.findViewById(R.id.editName);
		mInput1 = (EditText) dialog.findViewById(R.id.editLength);
		mInput2 = (EditText) dialog.findViewById(R.id.editWidth);
		mInput.setInputType(InputType.TYPE_CLASS_TEXT);
		mInput1.setInputType(InputType.TYPE_CLASS_NUMBER);
		mInput2.setInputType(InputType.TYPE_CLASS_NUMBER);
		setSoftInputForEditText(dialog, mInput1);
		mBox = (CheckBox) dialog.findViewById(R.id.AutoNear);
		// Mode 20 starts a new custom furniture with defaults of 1600 by 400 and an empty name;
		// any other mode loads the current furniture, and with none selected the fields keep what
		// they last held.
		if (mModifyMode == 20) {
			// create custom furniture
			mInput1.setText("1600");
			mInput2.setText("400");
			mInput.setText("");
			mBox.setChecked(true);
			dialog.setTitle(R.string.draw_room_setcustfurn);
		} else {
			// modify custom furniture
			dialog.setTitle(R.string.draw_room_setfurnsize);
			if (m_Man.m_pCurFurn != null) {
				double dLen = m_Man.m_pCurFurn.m_size.x;
				// "%.0f" rounds to a whole number with no decimals, so for example a length of
				// 1599.6 is shown as 1600.
				String str = String.format("%.0f", (dLen));
				mInput1.setText(str);
				double dWid = m_Man.m_pCurFurn.m_size.y;
				str = String.format("%.0f", (dWid));
				mInput2.setText(str);
				mInput.setText(m_Man.m_pCurFurn.m_sName);
				// Any nonzero m_nAutoNear counts as checked, unlike the cover flags, which must
				// equal 1.
				mBox.setChecked(m_Man.m_pCurFurn.m_nAutoNear != 0);
			}
		}
		setOnClickAndOnFocusChangeForEditText(mInput1);
		setOnClickAndOnFocusChangeForEditText(mInput2);
		mInput1.selectAll();
		mInput1.requestFocus();		
	}
    private void setGirderDlgData(Dialog dialog){
	   Window window=dialog.getWindow();   
	   window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);	
	   mInput1 = (EditText)dialog.findViewById(R.id.editLength);
	   mInput2 = (EditText)dialog.findViewById(R.id.editWidth);
	   mInput3 = (EditText)dialog.findViewById(R.id.editDist);
	   mInput1.setInputType(InputType.TYPE_CLASS_NUMBER);
	   mInput2.setInputType(InputType.TYPE_CLASS_NUMBER);
	   mInput3.setInputType(InputType.TYPE_CLASS_NUMBER);
	   setSoftInputForEditText(dialog ,mInput1); 
	   String str;
	   double dLen=m_Man.m_pCurGirder.m_dWidth;
	   TextView text = (TextView) dialog.findViewById(R.id.checkedTextView1);	 
	   // A girder whose parameters are not confirmed shows its computed width as a hint and leaves
	   // the field blank; a confirmed one shows the width itself for editing.
	   if(!m_Man.m_pCurGirder.m_bSurePar)
	   {
			dialog.setTitle(R.string.draw_room_type_input);
			text.setText(String.format(getString(R.string.draw_room_width1), dLen));
			mInput1.setText("");  						  
	   }else{
			dialog.setTitle(R.string.draw_room_modify_input);
			str = String.format("%.0f", (dLen));
			mInput1.setText(str);  					
	   }
	   
	   dLen=m_Man.m_pCurGirder.m_dHeight;
	   TextView text1 = (TextView) dialog.findViewById(R.id.CheckedTextView01);	 
	   // The second check sets the title again, so an unconfirmed girder ends up titled with
	   // draw_room_please_input rather than draw_room_type_input.
	   if(!m_Man.m_pCurGirder.m_bSurePar)
	   {
		   dialog.setTitle(R.string.draw_room_please_input);
		   text1.setText(String.format(getString(R.string.draw_room_input_elev1),dLen));
		   mInput2.setText(""); 			  
		}else{
		   str = String.format("%.0f",(dLen));
		   text1.setText(R.string.draw_room_input_elev);
		   mInput2.setText(str); 			   
		}		 
	     // The distance field always holds the girder's current distance to the nearest wall of
	     // the current room, whether or not its parameters are confirmed.
	     dLen=m_Man.m_pCurGirder.getNearDist(m_Man.m_pCurRoom);
	   	TextView text2 = (TextView) dialog.findViewById(R.id.CheckedTextView02);	 
		str = String.format("%.0f",(dLen));
		text2.setText(R.string.draw_room_near_wall_dist);
		mInput3.setText(str); 			  			   
		mInput1.selectAll();
		setOnClickAndOnFocusChangeForEditText(mInput1);
		setOnClickAndOnFocusChangeForEditText(mInput2);
		setOnClickAndOnFocusChangeForEditText(mInput3);
		mInput1.requestFocus();
    }
    private void setSaveDlgData(Dialog dialog){
		mInput = (EditText)dialog.findViewById(R.id.name);
		mInput.setText(m_sXtdFile);
		mInput.selectAll();
		setSoftInputForEditText(dialog ,mInput);
		mInput.requestFocus();
    }	
    private void setRoomHeightDialogData(Dialog dialog){
    	
		
		mInput = (EditText)dialog.findViewById(R.id.name);
    	// A stored room height below 1 is treated as unset and shows an empty field.
    	if(m_Man.m_dRoomHeight < 1)
    		mInput.setText("");
    	else
    		mInput.setText(String.format("%.0f",m_Man.m_dRoomHeight));
		setOnClickAndOnFocusChangeForEditText(mInput);
    	mInput.selectAll();
    	mInput.requestFocus();
    }
    private void setWallDlgData(Dialog dialog){
    	GMWallInnerSeg seg;
        double dLen;
		TextView text = (TextView) dialog.findViewById(R.id.label);
		mInput = (EditText)dialog.findViewById(R.id.name);
        // With no current wall the dialog keeps its title, label and text from the previous
        // showing and no field is focused.
        if(m_Man.m_pCurWall != null){
        	// Mode 11 edits the whole wall's inner length; any other mode edits only the current
        	// segment, so the same dialog serves both.
        	if (mModifyMode == 11) {
        		dLen = m_Man.getWallInnerLen(m_Man.m_pCurWall);
        		if (m_Man.m_pCurWall.m_bSure == false) {
            		dialog.setTitle(R.string.draw_room_please_input);
					text.setText(String.format(getString(R.string.draw_room_inner_wall_def_len), dLen));
        			mInput.setText("");
        		} else {
            		dialog.setTitle(R.string.draw_room_please_modify);
					text.setText(String.format(getString(R.string.draw_room_inner_wall_len), dLen));
        			mInput.setText(String.format("%.0f",dLen));
        		}
        	} else {
        		seg = m_Man.m_pCurSeg;
        		// A null current segment falls back to the segment under the last hit point, so
        		// the dialog can open after a tap that did not pick a segment directly.
        		if (seg == null && m_Man.m_pCurWall != null){
        		    seg = m_Man.getWallHitSeg(m_Man.m_pCurWall, m_Man.m_ptHit);    		
        		}        		
        		
        		dLen = seg.length();        		
        		// 2: segment length was entered by the user
        		if (seg.m_nSure != 2){
               		dialog.setTitle(R.string.draw_room_please_input);
					text.setText(String.format(getString(R.string.draw_room_cur_inner_wall_def_len), dLen));
        			mInput.setText("");
        		} else {
               		dialog.setTitle(R.string.draw_room_please_modify);
					text.setText(String.format(getString(R.string.draw_room_cur_inner_wall_len), dLen));
        			mInput.setText(String.format("%.0f",dLen));
        		}    
        	}
        		
    		mInput.setInputType(InputType.TYPE_CLASS_NUMBER);
    	    setSoftInputForEditText(dialog ,mInput);
    		setOnClickAndOnFocusChangeForEditText(mInput);
			mInput.selectAll();
			mInput.requestFocus();
        }    	
    }
    private void setRoomUnitData(Dialog dialog)
    {
    	// Only when m_nIsSure is 1 does the menu get the first name and image set; every other
    	// value gets the second set.
    	if(m_nIsSure==1) {
    		((CustomMenuDialog)dialog).updateData(R.array.wall_room_unit_names,R.array.wall_room_unit_images);
    	}
    	else {
           ((CustomMenuDialog)dialog).updateData(R.array.wall_room_unit_names2,R.array.wall_room_unit_images2);
    	}
    }
    private void setFurnitureData(Dialog dialog)
    {
    	return;
    }
    private void setCorwinDlgData(Dialog dialog){
			mInput1 = (EditText)dialog.findViewById(R.id.editDepth);
			mInput2 = (EditText)dialog.findViewById(R.id.editHeight);
			mInput3 = (EditText)dialog.findViewById(R.id.editElev);
			mInput1.setInputType(InputType.TYPE_CLASS_NUMBER);
			mInput2.setInputType(InputType.TYPE_CLASS_NUMBER);
			mInput3.setInputType(InputType.TYPE_CLASS_NUMBER);
			setSoftInputForEditText(dialog ,mInput1); 
			double dWidth;
			double dHeight;
			double dElev;
			String str;
			dWidth = m_Man.m_pCurCorWin.m_dOffset;
			TextView text = (TextView) dialog.findViewById(R.id.CheckedTextView04);	 
			if(!m_Man.m_pCurCorWin.m_bSurePar)
				dialog.setTitle(R.string.draw_room_type_input);
			else 
				dialog.setTitle(R.string.draw_room_modify_input);
			text.setText(R.string.draw_room_out_depth);
			str = String.format("%.0f",(dWidth));
			mInput1.setText(str); 
			dHeight = m_Man.m_pCurCorWin.m_dHeight;
			TextView text1 = (TextView) dialog.findViewById(R.id.CheckedTextView01);	 
			text1.setText(R.string.draw_room_height);
			str = String.format("%.0f",(dHeight));
			mInput2.setText(str); 
			dElev = m_Man.m_pCurCorWin.m_dElev;
			TextView text2 = (TextView) dialog.findViewById(R.id.CheckedTextView02);	 
			text2.setText(R.string.draw_room_input_elev);
			str = String.format("%.0f",(dElev));
			mInput3.setText(str); 
			mBox = (CheckBox) dialog.findViewById(R.id.addCover);
			mBox.setChecked(m_Man.m_pCurCorWin.m_nHasCover == 1);
			// Type 0 takes a cover but no depth, so depth is disabled and the cover box enabled;
			// every other type is the reverse.
			if(m_Man.m_pCurCorWin.m_nType==0)
			{
				mInput1.setEnabled(false);
				mBox.setEnabled(true);
			}
			else
			{
				mInput1.setEnabled(true);
				mBox.setEnabled(false);
			}
			setOnClickAndOnFocusChangeForEditText(mInput1);
			setOnClickAndOnFocusChangeForEditText(mInput2);
			setOnClickAndOnFocusChangeForEditText(mInput3);   			 			   
			// Height rather than the first field gets focus here, because depth may be disabled
			// for type 0.
			mInput2.selectAll();
			mInput2.requestFocus();  
	}
	
    private void setDoorDlgData(Dialog dialog){
		mInput1 = (EditText)dialog.findViewById(R.id.editWidth);
		mInput2 = (EditText)dialog.findViewById(R.id.editHeight);
		mBox = (CheckBox)dialog.findViewById(R.id.addCover);
		mBox1 = (CheckBox)dialog.findViewById(R.id.addSill);
		mInput1.setInputType(InputType.TYPE_CLASS_NUMBER);
		mInput2.setInputType(InputType.TYPE_CLASS_NUMBER);
		setSoftInputForEditText(dialog ,mInput1); 
		String str;
		double dWidth;
		double dHeight;
		dWidth = m_Man.m_pCurDWin.m_dWidth;
		TextView text = (TextView) dialog.findViewById(R.id.checkedTextView1);	 
		// An unconfirmed door shows its default width only in the label and leaves the width field
		// empty; its height is always filled in.
		if(!m_Man.m_pCurDWin.m_bSurePar)
		{	
			dialog.setTitle(R.string.draw_room_type_input);
			text.setText(String.format(getString(R.string.draw_room_door_width1),dWidth));
			mInput1.setText(""); 			  
		}else{
			dialog.setTitle(R.string.draw_room_modify_input);
			text.setText(R.string.draw_room_door_width);
			str = String.format("%.0f",(dWidth));
			mInput1.setText(str); 					  
		}
		dHeight = m_Man.m_pCurDWin.m_dHeight;
		text = (TextView) dialog.findViewById(R.id.CheckedTextView01);
		text.setText(R.string.draw_room_door_height);
		str = String.format("%.0f",(dHeight));
		mInput2.setText(str); 
		mBox.setChecked(m_Man.m_pCurDWin.m_nHasCover == 1);
		mBox1.setChecked(m_Man.m_pCurDWin.m_nHasDoorStone == 1);
		setOnClickAndOnFocusChangeForEditText(mInput1);
		setOnClickAndOnFocusChangeForEditText(mInput2);
		mInput1.selectAll();
		mInput1.requestFocus();  
    }
    private void setWinDlgData(Dialog dialog){
		mInput1 = (EditText)dialog.findViewById(R.id.editWidth);
		mInput2 = (EditText)dialog.findViewById(R.id.editHeight);
		mInput3 = (EditText)dialog.findViewById(R.id.editElev);
		mInput1.setInputType(InputType.TYPE_CLASS_NUMBER);
		mInput2.setInputType(InputType.TYPE_CLASS_NUMBER);
		mInput3.setInputType(InputType.TYPE_CLASS_NUMBER);
		setSoftInputForEditText(dialog ,mInput1);
		double dWidth;
		double dHeight;
		double dElev;
		String str;
		dWidth = m_Man.m_pCurDWin.m_dWidth;
		TextView text = (TextView) dialog.findViewById(R.id.checkedTextView1);		
		// Windows follow the same pattern as doors, and their elevation is taken from the z
		// coordinate of the window position.
		if(!m_Man.m_pCurDWin.m_bSurePar)
		{
			dialog.setTitle(R.string.draw_room_type_input);
			text.setText(String.format(getString(R.string.draw_room_win_width1),dWidth));
			mInput1.setText(""); 			  
		}else{
			dialog.setTitle(R.string.draw_room_modify_input);
			str = String.format("%.0f",(dWidth));
			text.setText(R.string.draw_room_win_width);
			mInput1.setText(str); 					  
		}
		dHeight = m_Man.m_pCurDWin.m_dHeight;
		TextView text1 = (TextView) dialog.findViewById(R.id.CheckedTextView01);	 
		str = String.format("%.0f",(dHeight));
		text1.setText(R.string.draw_room_win_height);
		mInput2.setText(str); 
		dElev = m_Man.m_pCurDWin.m_ptPosition.z;
		TextView text2 = (TextView) dialog.findViewById(R.id.CheckedTextView02);	 
		text2.setText(R.string.draw_room_input_elev);
		str = String.format("%.0f",(dElev));
		mInput3.setText(str); 
		mBox = (CheckBox)dialog.findViewById(R.id.addCover);
		mBox.setChecked(m_Man.m_pCurDWin.m_nHasCover == 1);
		mBox1 = (CheckBox)dialog.findViewById(R.id.addSill);
		mBox1.setChecked(m_Man.m_pCurDWin.m_nHasDoorStone == 1);
		setOnClickAndOnFocusChangeForEditText(mInput1);
		setOnClickAndOnFocusChangeForEditText(mInput2);
		setOnClickAndOnFocusChangeForEditText(mInput3);   			 			   
		mInput1.selectAll();
		mInput1.requestFocus();    	
    }
	
}
