package com.renlalio.cloudlib.drawing;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.YfbdTTS;
import com.renlalio.cloudlib.utils.bluetooth.BlueToothFactory;
import java.util.ArrayList;


public class DrawRoom extends Activity implements View.OnClickListener{

	private static final int CLOUD_MATCH_BACK = 41;	
	private static final int MODIFY_WALLALL = 11;
	private static final int MODIFY_WALLSEG = 12;
	private static final int DIALOG_QUIT = 27;					//退出画图界面是否保存的对话框
	private static final int DIALOG_SAVEFILE = 28;				//保存文件的对话框
	private static final int DIALOG_OPENFILE = 29;				//读取文件的对话框
	
	private static final int DIALOG_INFO = 30;

	//画图界面中操作用到的Dialog的id
	private static final int DIALOG_ROOMHEIGHT = 34;				//房间层高修改的对话框
	private static final int DIALOG_PREFERENCES = 35;
	private static final int DIALOG_NEW_FURNITURE = 38;
	private static final int DIALOG_CUSTFURN = 40;				//自定义家具的对话框
	private static final int DIALOG_MODIFY_WALLHOLE = 42;	
	
	//对墙体操作的对话框
	private static final int DIALOG_MODIFYWALLLEN = 21;			//修改墙体长度的对话框
	private static final int DIALOG_MODIFYDOOR = 22;			//修改房间布局中门的对话框
	private static final int DIALOG_MODIFYWIN = 23;				//修改房间布局中窗户的对话框
	private static final int DIALOG_MODIFYPROWIN = 24;			//修改房间布局中落地窗的对话框
	private static final int DIALOG_MODIFYCOLUMN = 25;			//修改柱子的对话框
	private static final int DIALOG_ABOUT = 26;					//关于画图界面的对话框
	private static final int DIALOG_MODIFYGIRDER = 37;
	private static final int DIALOG_MODIFYPHOTO = 36;
	private static final int DIALOG_HAND = 31;
	private static final int DIALOG_MODIFYCORWIN = 32;
	private static final int DIALOG_NEW_ROOMUNIT = 33;
	private static final int DIALOG_SHARE = 39;			

	private static final int MODIFY_DWIN = 13;
	private static final int MODIFY_COLUMN = 14;
	private static final int MODIFY_CORWIN = 15;
	private static final int MODIFY_QUIT = 16;
	private static final int MODIFY_QUITSAVE = 17;
	
	private static final int MODIFY_PHOTO = 18;
	private static final int MODIFY_GIRDER = 19;
	private static final int MODIFY_FURN=  20;					//房间布局中家具的修改
	
	private TextView btnDraft;
	private TextView btnParam;
	private TextView btnStructure;
	private TextView btnArrangement;
	
	/**
	 * Defaults used until real screen sizes are assigned; they are static, so all instances share
	 * them.
	 */
	static int screenWidth=1080;
	static int screenHeight=1920;
	
	private TextView btnExit;
	private Button btnBack;
	private Button btnNew;
	private Button btnDeal;
	private Button btnInfo;
	private Button btnUndo;
	private ImageButton btnZoomIn;
	private ImageButton btnZoomOut;
	private ImageButton btnZoomAll;
	private ImageButton btnHelp;
	private ImageButton btnBeizhu;
	private ImageButton btnShowDim;
	private ImageButton btnShowOperate;
	private Button btnZoomL;
	private Button btnZoomS;
	
	private EditText mInput = null;
	private EditText mInput1 = null;
	private EditText mInput2 = null;
	private EditText mInput3 = null;
	private EditText mInput4 = null;
	private EditText mInput5 = null;
	private CheckBox mBox = null;
	private CheckBox mBox1 = null;
	
	private int mModifyMode = MODIFY_WALLALL;
	
	/**
	 * 工作模式，建模和户型匹配通用
	 */
	static final int MODE_WALLDRAFT = 0;		//模式--创建墙体或铺设模块模式
	static final int MODE_SETBASEPT = 1;		//模式--设定基点
	static final int MODE_MODIFY = 2;		//模式--修改
	static final int MODE_MATCH=3;
		
	/**
	 * Upper bound for a requested work mode; MODE_MATCH allows every mode from 0 to 3.
	 */
	static int AvalibleWorkMode=MODE_MATCH;
	
	private final int CMD_UPDATE = 1000;	//信息更新
	private Toast toast; 		//本对象进行状态通知
	private YfbdTTS yfbdtts;
	
	public String cid;
	public String roomId;
	public String roomName;
	public String roomType;
	
	MemDrawDC m_Draw;
	DrawGrid m_Grid;
	ModelManager m_Man;
	ArrayList<Dialog> m_lstDlg = new ArrayList<Dialog>();
	TransformCoord m_Trans;
	DrawRoomView mDRVP = null;
		
	/**
	 * Set to 1 to allow inserting columns and girders.
	 */
	int m_nIsSure = 0; 
	
	private int m_bCalled = 1;
	public String m_sPath = null;
	private String m_sXtdFile = null;
	boolean m_bSearchOK = true;				//表示搜索成功或失败的标志

	boolean m_bInsertCorWin = false;
	int m_nCorWinType = 0;					//转角窗的类型
	Point3d m_ptCorWinStart = null;
	GMWall m_pCorwinStartWall = null; 
	
	TempInsert m_pDragInsert = null;
		
	boolean m_bMatching = false;			//标志是否处于（绘图匹配）状态
	boolean m_bInfoGetting = false;		//标志是否处于信息状态
	
			
	//图象资源
	Bitmap m_bmpSure;
	Bitmap m_bmpNoSure;
	Bitmap m_bmpHand; 
	
	boolean m_bIsVer = true;

	String m_sRoomName = null;		//传入的名称值

	String m_stages[] = null;			//自定义布局值

	boolean bIsTemp = false;				//是否为临时文件 false为否 ，ture为是
	
	private boolean canUseBluetooth = true;
	/**
	 * Handles input values, Bluetooth restarts, toast text and redraw requests, all on the main
	 * thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				String data = (String) msg.obj;

				// A value arriving in message 7 fills the first focused input in the order mInput
				// to mInput5 and is spoken aloud; only one field receives it.
				if (mInput != null && mInput.hasFocus()) {
					yfbdttsSpeak(data);
					setTextForEditText(mInput, data);
				} else if (mInput1 != null && mInput1.hasFocus()) {
					yfbdttsSpeak(data);
					setTextForEditText(mInput1, data);
				} else if (mInput2 != null && mInput2.hasFocus()) {
					yfbdttsSpeak(data);
					setTextForEditText(mInput2, data);
				} else if (mInput3 != null && mInput3.hasFocus()) {
					yfbdttsSpeak(data);
					setTextForEditText(mInput3, data);
				} else if (mInput4 != null && mInput4.hasFocus()) {
					yfbdttsSpeak(data);
					setTextForEditText(mInput4, data);
				}
				else if (mInput5 != null && mInput5.hasFocus()) {
					yfbdttsSpeak(data);
					setTextForEditText(mInput5, data);
				} else {
					
					// Reached only when no input field has focus; the message text must be
					// numeric, or parseFloat throws NumberFormatException.
					float num=Float.parseFloat(data);
					
					if(m_Man.m_nWorkMode==MODE_SETBASEPT){
						
						if(m_Man.m_nHitType==11)
						{
							// In base-point mode a hit type of 11 applies the value to the whole
							// wall, but only when checkWallHit returns 2; any other result shows
							// the DrawRoom_0 notice.
							if(m_Man.checkWallHit()==2){
								mModifyMode=MODIFY_WALLALL;
								String ret = applyModify(num, true);
								if (!DrawUtil.stringIsEmpty(ret)) {
									doNotify(ret, true);
								}
							}
							else{
								doNotify(getString(R.string.DrawRoom_0), true);
							}
						}else if(m_Man.m_nHitType==18&&m_Man.m_nHitType!=10)
						{
							doNotify(getString(R.string.DrawRoom_2), true);
						}else{
							doNotify(getString(R.string.DrawRoom_1), true);
						}
					}else if(m_Man.m_nWorkMode==MODE_MODIFY){
						
						// In modify mode the value goes to the current segment when one is
						// selected, and to the whole wall otherwise.
						if(m_Man.m_nHitType==11)
						{
							if(m_Man.m_pCurSeg!=null){
								mModifyMode=MODIFY_WALLSEG;
							}else{
								mModifyMode=MODIFY_WALLALL;
							}
							
							String ret = applyModify(num, true);
							if (!DrawUtil.stringIsEmpty(ret)) {
								doNotify(ret, true);
							}
						}
						else if(m_Man.m_nHitType==12||m_Man.m_nHitType==13){
							setDWinWidth(num, true);
							switchNextSeg(false);
						}else{
							doNotify(getString(R.string.DrawRoom_3), true);
						}
					}
				}

				break;
			case 8:
				// Message 8 restarts the Bluetooth link with this handler as the receiver, but
				// only while canUseBluetooth is set.
				if (canUseBluetooth) {
					BlueToothFactory.startBlueTooth(DrawRoom.this, mHandler);
				}
				break;
			case 10:
				data = (String) msg.obj;
				Toast.makeText(DrawRoom.this, data, Toast.LENGTH_LONG).show();
				break;
			case CMD_UPDATE:
				mDRVP.invalidate();// --- 直接刷新显示
				// The back button is shown once any furniture exists, but it is never hidden again
				// here when the list becomes empty.
				if(m_Man.m_lstFurn.size()>0){
					btnBack.setText(getString(R.string.DrawRoom_4));
					btnBack.setVisibility(View.VISIBLE);
				}
				
				break;
			}
		}
	};
	
	boolean newhas = false;

	/**
	 * Maps a room-unit choice in arg1, from 0 to 11, to a door, window, corner window, column or
	 * girder.
	 */
	public Handler m_roomUnitClickHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					
					// With no current wall the choice is only stored as a pending drag insert;
					// with a current wall it is inserted at once. Both branches map arg1 to the
					// same kind codes, e.g. arg1 2 to 5 become codes 1 to 4, arg1 1 becomes 6,
					// arg1 7 becomes 7.
					if(m_Man.m_pCurWall==null){
						if(msg.arg1==0){
							m_pDragInsert=new TempInsert(13, 0);
							
							doNotify(getString(R.string.draw_room_msg10), false);
						}else if(msg.arg1==1){
							m_pDragInsert=new TempInsert(13, 6);
							
							doNotify(getString(R.string.draw_room_msg10), false);
						}else if(msg.arg1==2){
							m_pDragInsert=new TempInsert(12, 1);
							
							doNotify(getString(R.string.draw_room_msg10), false);
						}else if(msg.arg1==3){
							m_pDragInsert=new TempInsert(12, 2);
							
							doNotify(getString(R.string.draw_room_msg10), false);
						}else if(msg.arg1==4){
							m_pDragInsert=new TempInsert(12, 3);
							
							doNotify(getString(R.string.draw_room_msg10), false);
						}else if(msg.arg1==5){
							m_pDragInsert=new TempInsert(12, 4);
							doNotify(getString(R.string.draw_room_msg10), false);
						}else if(msg.arg1==6){
							m_pDragInsert=new TempInsert(12, 5);
							
							doNotify(getString(R.string.draw_room_msg10), false);
						}else if(msg.arg1==7){
							m_pDragInsert=new TempInsert(13, 7);
							
							doNotify(getString(R.string.draw_room_msg10), false);
						}
						else if(msg.arg1==8){
							// arg1 8 and 9 select the two corner window types, 0 and 1.
							m_pDragInsert=new TempInsert(16, 0);
							
							doNotify(getString(R.string.draw_room_msg62), false);
						}
						else if(msg.arg1==9){
							m_pDragInsert=new TempInsert(16, 1);
							
							doNotify(getString(R.string.draw_room_msg62), false);
						}
						else if(msg.arg1==10){
							// Columns and girders are allowed only when m_nIsSure is 1; otherwise
							// a notice is shown and nothing is inserted.
							if (m_nIsSure == 1) {
								m_pDragInsert=new TempInsert(15, 0);
								
								doNotify(getString(R.string.draw_room_msg11), false);
							} else {
								doNotify(getString(R.string.draw_room_msg37), true);
							}
						}
						else if(msg.arg1==11){
							if (m_nIsSure == 1) {
								m_pDragInsert=new TempInsert(17, 0);
								
								doNotify(getString(R.string.draw_room_msg12), false);
							} else {
								doNotify(getString(R.string.draw_room_msg40), true);
							}
						}
					}else{
						if(msg.arg1==0){
							insertDWin(0);
						}else  if(msg.arg1==1){
							insertDWin(6);
						}else if(msg.arg1==2){
							insertDWin(1);
						}else if(msg.arg1==3){
							insertDWin(2);
						}else if(msg.arg1==4){
							insertDWin(3);
						}else if(msg.arg1==5){
							insertDWin(4);
						}else if(msg.arg1==6){
							insertDWin(5);
						}else if(msg.arg1==7){
							insertDWin(7);
						}
						else if(msg.arg1==8){
							insertCorwin(0);
						}
						else if(msg.arg1==9){
							insertCorwin(1);
						}
						else if(msg.arg1==10){
							if (m_nIsSure == 1) {
								insertColumn();
							} else {
								doNotify(getString(R.string.draw_room_msg37), true);
							}
						}
						else if(msg.arg1==11){
							if (m_nIsSure == 1) {
								insertGirder();
							} else {
								doNotify(getString(R.string.draw_room_msg40), true);
							}
						}
					}
				}
				break;
			}
		}
	};
	

	/**
	 * Message 1 switches the work view by arg1; message 2 saves and quits.
	 */
	public Handler m_stageClickHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				int mode=msg.arg1;
				
				// The clamped mode is never read; the view switch below uses msg.arg1 directly, so
				// an arg1 above 3 switches nothing.
				if(mode>AvalibleWorkMode){
					mode=AvalibleWorkMode;
				}
				if(msg.arg1==0){
					switchView(MODE_WALLDRAFT);
				}else if(msg.arg1==1){
					switchView(MODE_SETBASEPT);
				}
				else if(msg.arg1==2){
					switchView(MODE_MODIFY);
				}
				else if(msg.arg1==3){
					switchView(MODE_MATCH);
				}
				break;
			case 2:
				saveQuit(true);
				break;
			
			}
		}		
	};
	
	
	/**
	 * Inserts the chosen furniture block into the model, or opens the custom furniture dialog.
	 */
	public Handler m_furClickHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				String strResult[] = msg.getData().getStringArray("item");
				// An "un" first item opens the custom furniture dialog instead of inserting; any
				// other item drops its first character and parses the rest as the block id.
				if (strResult[0].equals("un")) {
					mModifyMode = MODIFY_FURN; 			//对想要插入的元件进行一次修改
					showDialog(DIALOG_CUSTFURN);
				} else {
					String strID = strResult[0].substring(1);
					int id = DrawUtil.getIntFromString(strID);
					
					GMFurn pFurn = new GMFurn(id);
					// Block data is taken from the shared DrawUtil.g_lstBlock cache first; on a
					// miss it is loaded and cached under the furniture id, so later inserts of the
					// same id skip the load.
					if (!pFurn.loadData(DrawUtil.g_lstBlock)) {
						GMBlockRecord pB = DrawUtil.loadBlockRecord(pFurn.m_id, DrawRoom.this);
						
						
						// An unloadable block leaves the handler with a notice, and nothing is
						// appended.
						if (pB == null) {
							doNotify(getString(R.string.DrawRoom_30), true);
							break;
						} else {
							pFurn.m_data = pB;
							pFurn.m_nAutoNear = pFurn.m_data.m_nAutoNear;
							DrawUtil.g_lstBlock.put(new Integer(pFurn.m_id), pB);
						}
					} else {
						pFurn.m_nAutoNear = pFurn.m_data.m_nAutoNear;
					}
					// The size is copied from the block data before genDisplayData, which needs it
					// to build the display geometry.
					pFurn.m_size.set(pFurn.m_data.m_size.x, pFurn.m_data.m_size.y, pFurn.m_data.m_size.z);
					pFurn.genDisplayData(false, m_Trans);												//插入的元件需要进行初始化的重新设定
					m_Man.appendFurn(pFurn);
					invalidateView();
				}
				break;
			}
		}		
	};
	
}
