/*
 * Runs a full-screen room-plan editor that works in four stages, selected by m_Man.m_nWorkMode:
 * sketching walls, placing doors, windows, columns and girders, entering dimensions, and laying
 * out furniture. onClick sends each tap to the current stage's click method. That method changes
 * the model held by ModelManager, then calls setBtnState to relabel the shared buttons and
 * invalidateView to redraw DrawRoomView. Numbers reach the model through the modify dialogs, or as
 * strings posted to mHandler, the handler BlueToothFactory is started with. mHandler either fills
 * the focused dialog field or applies the value to the selected wall, door or window. saveQuit
 * writes the model as XML, and on quitting also writes a JPEG snapshot, records both files through
 * RoomController and returns a result to the caller.
 */
package com.renlalio.cloudlib.drawing;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.ModifyPhotoActivity;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.MatchActivity;
import com.renlalio.cloudlib.activity.RoomListActivity;
import com.renlalio.cloudlib.activity.RoomTagActivity;
import com.renlalio.cloudlib.activity.SelectPhotoActivity;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.cloudlibrary.businessutil.YfbdTTS;
import com.renlalio.cloudlib.utils.bluetooth.BlueToothFactory;
import com.renlalio.cloudlibrary.activity.CloudPlanActivity;
import com.renlalio.common.DataContextBuilder;
import com.renlalio.common.IDataContext;
import com.renlalio.common.YFConfig;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;


public class DrawRoom extends Activity implements View.OnClickListener, IDrawer {

	/**
	 * Request code for MatchActivity. Its result carries an xml value that saveMatchData downloads
	 * on a worker thread and turns into the furniture list.
	 */
	private static final int CLOUD_MATCH_BACK = 41;	
	/**
	 * Values for mModifyMode. MODIFY_WALLALL makes applyModify set the whole wall's inner length,
	 * and MODIFY_WALLSEG sets only the inner segment at the hit point. The later MODIFY_ values
	 * mark which dialog or quit path is active.
	 */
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
	 * These are defaults only. onCreate overwrites both with the real display size before the
	 * TransformCoord rectangle is built from them, so code that runs before onCreate sees these
	 * numbers.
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
	
	/**
	 * Input fields of whichever modify dialog is open. Each set…DlgData method rebinds them and
	 * clearInput nulls them after a dialog closes. mHandler and autoGotoNextInput walk them in the
	 * fixed order mInput, mInput1 … mInput5.
	 */
	private EditText mInput = null;
	private EditText mInput1 = null;
	private EditText mInput2 = null;
	private EditText mInput3 = null;
	private EditText mInput4 = null;
	private EditText mInput5 = null;
	private CheckBox mBox = null;
	private CheckBox mBox1 = null;
	
	/**
	 * Tells shared code which edit is in progress. applyModify reads the two wall values, the
	 * custom-furniture dialog reads MODIFY_FURN, and the save and quit dialogs read MODIFY_QUIT
	 * and MODIFY_QUITSAVE, so a dialog must set it before showDialog.
	 */
	private int mModifyMode = MODIFY_WALLALL;
	
	/**
	 * 工作模式，建模和户型匹配通用
	 */
	static final int MODE_WALLDRAFT = 0;		//模式--创建墙体或铺设模块模式
	static final int MODE_SETBASEPT = 1;		//模式--设定基点
	static final int MODE_MODIFY = 2;		//模式--修改
	static final int MODE_MATCH=3;
		
	/**
	 * Highest work mode this build allows. onCreate sets it to the AVALIBLE_WORKMODE setting minus
	 * one, so the default of 4 gives 3 and every stage is open. switchView, openFile and the stage
	 * menu all clamp requested modes to it.
	 */
	static int AvalibleWorkMode=MODE_MATCH;
	
	/**
	 * Message code that mHandler handles by redrawing the view after match furniture has been
	 * loaded.
	 */
	private final int CMD_UPDATE = 1000;	//信息更新
	private Toast toast; 		//本对象进行状态通知
	private YfbdTTS yfbdtts;
	
	public String cid;
	public String roomId;
	public String roomName;
	public String roomType;
	
	/**
	 * Drawing objects built together in onCreate. m_Trans maps model to screen, m_Man owns the
	 * model and the current selection, m_Draw renders using both, and mDRVP is the on-screen view
	 * they are drawn into.
	 */
	MemDrawDC m_Draw;
	DrawGrid m_Grid;
	ModelManager m_Man;
	/**
	 * Every dialog built in onCreateDialog is appended here, so cleanupModifyDialog can dismiss
	 * all of them when the activity is destroyed or a save completes.
	 */
	ArrayList<Dialog> m_lstDlg = new ArrayList<Dialog>();
	TransformCoord m_Trans;
	DrawRoomView mDRVP = null;
		
	/**
	 * 0 while sketching walls and 1 from the structure stage on. It gates column and girder
	 * insertion in the room-unit menu and picks which item arrays setRoomUnitData loads. The view
	 * can change it through setIsSure.
	 */
	int m_nIsSure = 0; 
	
	/**
	 * Starts as the CallDraw intent extra and is later overwritten by request 30's BeCalled extra.
	 * The request-29 result uses it to choose between keeping only a file's base name or its full
	 * path.
	 */
	private int m_bCalled = 1;
	public String m_sPath = null;
	private String m_sXtdFile = null;
	/**
	 * Cleared by firstStageNext when dealRoom fails, and set from searchRoom's result in openFile.
	 * It is exposed to the drawing code through isSearchOK.
	 */
	boolean m_bSearchOK = true;				//表示搜索成功或失败的标志

	/**
	 * State of the two-tap corner-window insertion in insertCorwin. The first tap sets the flag,
	 * type, start point and start wall, and a successful second tap clears all four. The structure
	 * stage's back button also clears them.
	 */
	boolean m_bInsertCorWin = false;
	int m_nCorWinType = 0;					//转角窗的类型
	Point3d m_ptCorWinStart = null;
	GMWall m_pCorwinStartWall = null; 
	
	/**
	 * Pending insert armed from a menu or button when no wall is selected. The view reads it
	 * through getDragInsert, and nothing in this class clears it.
	 */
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

	/**
	 * From the isTemp intent extra. It is passed to every RoomController built here and to each
	 * activity started from this screen.
	 */
	boolean bIsTemp = false;				//是否为临时文件 false为否 ，ture为是
	
	/**
	 * Set false when request code 1 returns result code 0. After that, neither onResume nor
	 * message 8 starts BlueToothFactory again for this activity instance.
	 */
	private boolean canUseBluetooth = true;
	/**
	 * Main-thread handler given to BlueToothFactory. Message 7 carries a string value, 8 restarts
	 * Bluetooth, 10 shows its obj as a long toast, and CMD_UPDATE redraws after furniture loading.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				// When a dialog field has focus, the text is spoken, written into that field and
				// focus moves to the next field. Only the first focused field in mInput … mInput5
				// order receives it.
				String data = (String) msg.obj;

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
					
					// With no field focused, the string must parse as a float; otherwise
					// Float.parseFloat throws NumberFormatException here. The number is then
					// applied to the current selection according to the work mode.
					float num=Float.parseFloat(data);
					
					// Structure stage: only a selected wall for which checkWallHit returns 2 takes
					// the value, and always as a whole-wall length. Info points and other
					// selections get a hint toast instead.
					if(m_Man.m_nWorkMode==MODE_SETBASEPT){
						
						if(m_Man.m_nHitType==ModelManager.HIT_WALL)
						{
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
						}else if(m_Man.m_nHitType==ModelManager.HIT_INFO&&m_Man.m_nHitType!=ModelManager.HIT_NONE)
						{
							doNotify(getString(R.string.DrawRoom_2), true);
						}else{
							doNotify(getString(R.string.DrawRoom_1), true);
						}
					}else if(m_Man.m_nWorkMode==MODE_MODIFY){
						
						// Parameter stage: on a wall the value goes to the current inner segment
						// if one is selected, else to the whole wall. A door or window takes it as
						// its width, and the selection then moves to the next segment of that
						// wall.
						if(m_Man.m_nHitType==ModelManager.HIT_WALL)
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
						else if(m_Man.m_nHitType==ModelManager.HIT_DOOR||m_Man.m_nHitType==ModelManager.HIT_WIN){
							setDWinWidth(num, true);
							switchNextSeg(false);
						}else{
							doNotify(getString(R.string.DrawRoom_3), true);
						}
					}
				}

				break;
			case 8:
				// Restarts BlueToothFactory with this same handler unless request code 1 switched
				// Bluetooth off.
				if (canUseBluetooth) {
					BlueToothFactory.startBlueTooth(DrawRoom.this, mHandler);
				}
				break;
			case 10:
				data = (String) msg.obj;
				Toast.makeText(DrawRoom.this, data, Toast.LENGTH_LONG).show();
				break;
			case CMD_UPDATE:
				// Posted at the end of saveMatchData's main-thread runnable. It redraws, and shows
				// btnBack with its clear label when at least one furniture piece exists.
				mDRVP.invalidate();// --- 直接刷新显示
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
	 * Handler for the room-unit menu built in createRoomUnitDialog; arg1 is the index of the
	 * chosen entry.
	 */
	public Handler m_roomUnitClickHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					
					// No wall is selected, so m_pDragInsert is armed for later placement. For
					// indices 0–7 the second TempInsert argument equals the type given to
					// insertDWin on the selected-wall path, and for 8 and 9 it equals the
					// insertCorwin type.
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
							m_pDragInsert=new TempInsert(16, 0);
							
							doNotify(getString(R.string.draw_room_msg62), false);
						}
						else if(msg.arg1==9){
							m_pDragInsert=new TempInsert(16, 1);
							
							doNotify(getString(R.string.draw_room_msg62), false);
						}
						else if(msg.arg1==10){
							// Indices 10 and 11 require m_nIsSure == 1, which only holds after
							// leaving the sketch stage; until then a warning toast is shown and
							// nothing is armed.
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
						// A wall is selected, so the item is inserted at once on that wall at the
						// current hit point through insertDWin, insertCorwin, insertColumn or
						// insertGirder.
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
	 * Handler for the stage menu. what 1 switches to the mode in arg1 (0–3), which switchView
	 * clamps to AvalibleWorkMode; what 2 saves the plan and leaves.
	 */
	public Handler m_stageClickHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				int mode=msg.arg1;
				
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
	 * Handler for the furniture menu. The first string of the item array is either "un" for a
	 * custom piece, or one prefix character followed by a numeric block id; for example "x42"
	 * gives id 42.
	 */
	public Handler m_furClickHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				String strResult[] = msg.getData().getStringArray("item");
				if (strResult[0].equals("un")) {
					mModifyMode = MODIFY_FURN; 			//对想要插入的元件进行一次修改
					showDialog(DIALOG_CUSTFURN);
				} else {
					String strID = strResult[0].substring(1);
					int id = DrawUtil.getIntFromString(strID);
					
					GMFurn pFurn = new GMFurn(id);
					// Block data is taken from the DrawUtil.g_lstBlock cache first. On a miss it
					// is loaded and cached under the id, and a failed load ends this insert with a
					// message and no furniture added.
					if (!pFurn.loadData(DrawUtil.g_lstBlock)) {
						GMBlockRecord pB = DrawUtil.loadBlockRecord(pFurn.m_id, DrawRoom.this);
						
						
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
					// The size is copied from the block record and display data is generated
					// before appendFurn, so the new piece can be drawn immediately.
					pFurn.m_size.set(pFurn.m_data.m_size.x, pFurn.m_data.m_size.y, pFurn.m_data.m_size.z);
					pFurn.genDisplayData(false, m_Trans);												//插入的元件需要进行初始化的重新设定
					m_Man.appendFurn(pFurn);
					invalidateView();
				}
				break;
			}
		}		
	};
    
    
	/**
	 * Reads the intent extras, builds the coordinate, model and drawing objects, binds every
	 * button to onClick, and opens the OpenFile plan from the SavePath folder.
	 */
	@SuppressLint("NewApi") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_stages = getResources().getStringArray(R.array.draw_room_stagesnew);
		
		Display display = getWindowManager().getDefaultDisplay();
	    yfbdtts=new YfbdTTS(this);
	   // Display.getSize is absent on older platforms, and calling it there raises an Error, so
	   // the catch falls back to the deprecated getWidth and getHeight.
	   Point ptSize=new Point();
	   try{
	    display.getSize(ptSize);
	    screenWidth = ptSize.x;
	    screenHeight = ptSize.y;
	   }catch(Error e){
		   screenWidth = display.getWidth();
		   screenHeight = display.getHeight();
	   }
	    	
	    // The order matters. TransformCoord needs the screen size, ModelManager needs the
	    // transform, and MemDrawDC needs the grid, transform and model.
	    m_Grid = new DrawGrid();
	    m_Trans = new TransformCoord(new Rect(0, 0, screenWidth, screenHeight));
	    m_Man = new ModelManager(m_Trans, this);
	    m_Draw = new MemDrawDC(m_Grid, m_Trans, m_Man);
	    m_Man.m_nRoomType = this.getIntent().getIntExtra("RoomType", 0);
	    m_bCalled = this.getIntent().getIntExtra("CallDraw", 0);
	    m_sPath = this.getIntent().getStringExtra("SavePath");
	    m_sRoomName= this.getIntent().getStringExtra("RoomName");
	    cid = this.getIntent().getStringExtra("cid");
	    bIsTemp = this.getIntent().getBooleanExtra("isTemp", false);
	    roomId = this.getIntent().getStringExtra("roomId");
	    roomName = this.getIntent().getStringExtra("RoomName");
	    roomType=Integer.toString(m_Man.m_nRoomType);
	    // This room type opens with the view scaled to 0.6 of the default scale.
	    if(m_Man.m_nRoomType==69){
	    m_Trans.setScale(m_Trans.getScale()*0.6);
	    }
	    // With the default setting 4 this gives 3, the match stage.
	    AvalibleWorkMode=YFConfig.instance().getInt("AVALIBLE_WORKMODE",4)-1;
	    
	    m_sXtdFile = this.getIntent().getStringExtra("OpenFile");
	    // finish() only marks the activity to close. onCreate keeps running, so the layout is
	    // still set up and a null file name ends in switchView(0) below.
	    if(m_sXtdFile == null)
	    	finish();
	    
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dr_main);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setTitle(getString(R.string.draw_room_prompt));
		btnNew = (Button)findViewById(R.id.button1);
		btnNew.setOnClickListener(this);
		btnZoomL = (Button)findViewById(R.id.button2);
		btnZoomL.setOnClickListener(this);
		btnZoomS = (Button)findViewById(R.id.button3);
		btnZoomS.setOnClickListener(this);
		btnUndo = (Button)findViewById(R.id.button4);
		btnUndo.setOnClickListener(this);
		
		btnDeal = (Button)findViewById(R.id.button5);
		btnDeal.setOnClickListener(this);
		btnBack = (Button)findViewById(R.id.button6);
		btnBack.setOnClickListener(this);
		btnInfo = (Button) findViewById(R.id.infopt);
		btnInfo.setOnClickListener(this);
		btnExit = (TextView)findViewById(R.id.btn_exit);
		btnExit.setOnClickListener(this);
		btnDraft = (TextView)findViewById(R.id.btn_draft);
		btnDraft.setOnClickListener(this);
		btnStructure = (TextView)findViewById(R.id.btn_room_structure);
		btnStructure.setOnClickListener(this);
		btnParam = (TextView) findViewById(R.id.btn_structure_param);
		btnParam.setOnClickListener(this);
		btnArrangement = (TextView)findViewById(R.id.btn_furniture_arrangement);
		btnArrangement.setOnClickListener(this);
		
		// Marker bitmaps decoded once and handed to the drawing code through getSureBitmap,
		// getNoSureBitmap and getHandBitmap.
		m_bmpSure = BitmapFactory.decodeResource(getResources(), R.drawable.check);
		m_bmpNoSure = BitmapFactory.decodeResource(getResources(), R.drawable.question);
		m_bmpHand = BitmapFactory.decodeResource(getResources(), R.drawable.pan);
		
		btnZoomIn= (ImageButton)findViewById(R.id.zoomin);
		btnZoomIn.setOnClickListener(this);
		btnZoomOut= (ImageButton)findViewById(R.id.zoomout);
		btnZoomOut.setOnClickListener(this);
		btnZoomAll= (ImageButton)findViewById(R.id.zoomall);
		btnZoomAll.setOnClickListener(this);
		
		btnShowOperate= (ImageButton)findViewById(R.id.btn_showOperate);
		btnShowOperate.setOnClickListener(this);
		
		btnHelp= (ImageButton)findViewById(R.id.btn_use_help);
		btnHelp.setOnClickListener(this);
		
		btnShowDim= (ImageButton)findViewById(R.id.btn_dimbtn);
		btnShowDim.setOnClickListener(this);
		
		btnBeizhu= (ImageButton)findViewById(R.id.btn_beizhu);
		btnBeizhu.setOnClickListener(this);
		
		
		mDRVP = (DrawRoomView)findViewById(R.id.viewpan);
		
		// openFile reads the model and calls switchView itself with the mode stored in the file,
		// so no further stage setup is needed here.
		if(m_sXtdFile != null)
		{
			String sFile = DrawUtil.appendFileName(m_sPath, m_sXtdFile);
			openFile(sFile);
		}
		else
			switchView(0);
		}
	
		/**
		 * Starts Bluetooth each time the screen returns to the foreground, unless an earlier
		 * request-1 result switched it off.
		 */
		@SuppressLint("NewApi") 
		@Override
	protected void onResume() {
			super.onResume();
			if(canUseBluetooth){
			    BlueToothFactory.startBlueTooth(this,mHandler);
			}
		}
	
	/**
	 * Pauses device scanning before the base class pauses; onStop stops Bluetooth entirely.
	 */
	@Override
	protected void onPause(){
		BlueToothFactory.pauseScanLeDevice();
		super.onPause();
	}
	
	@Override
	protected void onStop(){
		BlueToothFactory.stopBlueTooth();
		super.onStop();
	}
	
	/**
	 * Dismisses every cached dialog, drops the input references and detaches the handler from
	 * BlueToothFactory before the base class destroys the activity.
	 */
	@Override 
	protected void onDestroy() {
		cleanupModifyDialog();
		BlueToothFactory.removeBlueToothControlHandler(); 
		super.onDestroy();
	}

	/**
	 * Reuses one Toast, so a new message replaces the text of the one on screen instead of
	 * queueing behind it. bLong picks the duration, and the toast sits centred, shifted 155 pixels
	 * down.
	 */
	public void doNotify(String msg, boolean bLong) {
		if (null == toast) {
			toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 155);
		}
		if (bLong)
			toast.setDuration(Toast.LENGTH_LONG);
		else
			toast.setDuration(Toast.LENGTH_SHORT);

		toast.setText(msg);
		toast.show();
	}
	public void killNotify(){
		if(toast != null)toast.cancel();
	}
	/**
	 * Sketch-stage labels. With nothing selected, btnNew clears, btnZoomL and btnZoomS start the
	 * rectangular and L-shaped templates, and btnUndo's icon shows whether freehand drawing is on.
	 * With a wall selected only delete remains, and btnDeal always shows the next-step label.
	 */
	private void setBtnWallState() {
		btnBack.setVisibility(View.GONE);
		if (m_Man.m_nHitType == ModelManager.HIT_NONE) {
			btnNew.setVisibility(View.VISIBLE);
			btnNew.setText(R.string.draw_room_clear);
			btnZoomL.setVisibility(View.VISIBLE);
			btnZoomL.setText(R.string.draw_room_rect);
			btnZoomS.setVisibility(View.VISIBLE);
			btnZoomS.setText(R.string.draw_room_l);
			btnUndo.setVisibility(View.VISIBLE);
			if (mDRVP.m_bDrawing) {
				btnUndo.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.draw, 0, 0, 0);
				btnUndo.setLinkTextColor(Color.rgb(0, 0, 0));
				btnUndo.setText("");
			} else {
				btnUndo.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.eye, 0, 0, 0);
				btnUndo.setLinkTextColor(Color.rgb(255, 0, 0));
				btnUndo.setText("");
			}
		}
		else if (m_Man.m_nHitType == ModelManager.HIT_WALL) {
			btnNew.setVisibility(View.VISIBLE);
			btnNew.setText(R.string.draw_room_delete);
			btnNew.requestFocus();
			btnZoomL.setVisibility(View.GONE);
			btnZoomS.setVisibility(View.GONE);
			btnUndo.setVisibility(View.GONE);
		}
		btnDeal.setVisibility(View.VISIBLE);
		btnDeal.setTextColor(Color.BLACK);
		btnDeal.setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(R.drawable.next), null, null, null);
		btnDeal.setText(getString(R.string.DrawRoom_5));
	
	}

	/**
	 * btnZoomIn calls ZoomOut and btnZoomOut calls ZoomIn, the same pairing every stage's click
	 * method uses.
	 */
	private void onClickWallDraft(View v) {
		
		if(v==btnZoomIn){
			mDRVP.ZoomOut();
		}
		else if(v==btnZoomOut){
			mDRVP.ZoomIn();
		}
		else if(v==btnZoomAll){
			mDRVP.ZoomAll();
			
		}else if(v==btnDeal){
			
			firstStageNext();
			
		}
		// The remaining buttons depend on the selection; with any hit type other than none or wall
		// they do nothing in this stage.
		if (m_Man.m_nHitType == ModelManager.HIT_NONE) {
			if (v == btnNew) {

				// Vibrates once with the pattern: wait 100 ms, on 100 ms, wait 100 ms, on 200 ms.
				// A repeat index of -1 plays it only once.
				Vibrator vibrator = (Vibrator)getSystemService(this.VIBRATOR_SERVICE);

		        long[] pattern = {100, 100, 100,200}; 
		        vibrator.vibrate(pattern, -1);
				
				// Clearing asks first only when a confirmed wall exists, since entered lengths
				// would be lost. Both paths re-enable drawing and reset m_nIsSure to 0.
				if (m_Man.hasSureWall()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.draw_room_confirm_clear);
					builder.setMessage(R.string.draw_room_clear_warning);
					builder.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mDRVP.clear();
									mDRVP.m_bDrawing = true;
									setBtnState();
									m_nIsSure = 0;
								}
							});
					builder.setNeutralButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					builder.show();
				} else {
					mDRVP.clear();
					mDRVP.m_bDrawing = true;
					setBtnState();
					m_nIsSure = 0;
				}
			} else if (v == btnZoomL) {
				// createRoom(0) builds a template room, saveQuit(false) stores it, and
				// switchView(1) moves on to the structure stage. Confirmation is asked only when
				// confirmed walls would be replaced.
				if (m_Man.hasSureWall()) {
					Vibrator vibrator = (Vibrator)getSystemService(this.VIBRATOR_SERVICE);

			        long[] pattern = {100, 100, 100,200}; 
			        vibrator.vibrate(pattern, -1);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.draw_confirm_new);
					builder.setMessage(R.string.draw_confirm_continue_rect);
					builder.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									m_Man.createRoom(0);
									m_nIsSure = 0;
									saveQuit(false);
									switchView(1);
								}
							});
					builder.setNeutralButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					builder.show();
				} else {
					m_Man.createRoom(0);
					m_nIsSure = 0;
					saveQuit(false);
					switchView(1);
				}
			} else if (v == btnZoomS) {
				// Same sequence as the rectangle branch, but with createRoom(1).
				if (m_Man.hasSureWall()) {
					Vibrator vibrator = (Vibrator)getSystemService(this.VIBRATOR_SERVICE);

			        long[] pattern = {100, 100, 100,200}; 
			        vibrator.vibrate(pattern, -1);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.draw_confirm_new);
					builder.setMessage(R.string.draw_confirm_continue_l);
					builder.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									m_Man.createRoom(1);
									m_nIsSure = 0;
									saveQuit(false);
									switchView(1);
								}
							});
					builder.setNeutralButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					builder.show();
				} else {
					m_Man.createRoom(1);
					m_nIsSure = 0;
					saveQuit(false);
					switchView(1);
				}
				
			} else if (v == btnUndo) {
				// Toggles freehand drawing; setBtnState then swaps btnUndo's icon between draw and
				// eye.
				mDRVP.m_bDrawing = mDRVP.m_bDrawing ? false : true;
				setBtnState();
				invalidateView();
			} 
		} else if (m_Man.m_nHitType == ModelManager.HIT_WALL) {
			// Deleting a wall that is confirmed or carries info points asks first. When both hold,
			// the info-point warning is the message shown.
			if (v == btnNew) {
				if (m_Man.m_pCurWall.m_bSure
						|| (m_Man.m_pCurWall.m_lstInfo.size() > 0)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.draw_confirm_delete);
					if ((m_Man.m_pCurWall.m_bSure)
							&& (m_Man.m_pCurWall.m_lstInfo.size() == 0)) {
						builder.setMessage(getString(R.string.draw_delete_measured_wall));
					} else if (m_Man.m_pCurWall.m_lstInfo.size() > 0) {
						builder.setMessage(R.string.draw_delete_wall_with_info);
					}
					builder.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									m_Man.deleteCurWall();
									m_Man.resetHit();
									setBtnState();
									invalidateView();
								}
							});
					builder.setNeutralButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					builder.show();
				} else {
					m_Man.deleteCurWall();
					m_Man.resetHit();
					setBtnState();
					invalidateView();
				}
			}
		}
	}


	/**
	 * After a wall length is set, picks the next wall to measure. It prefers the wall sharing the
	 * start node, then the one sharing the end node, if either is in collectAvalibleWall's list.
	 * Otherwise it takes the next wall after pWall in that list, wrapping around; for example,
	 * with the list [A, B, C] and pWall C, index (2+1)%3 = 0 gives A. If pWall is not in the list,
	 * the end-node neighbour is taken anyway.
	 */
	private void switchToNextWall(GMWall pWall) {
		ArrayList<GMWall> lstWall = new ArrayList<GMWall>();
		m_Man.collectAvalibleWall(lstWall);
		GMSegOnPt pOn = pWall.m_pStartNode;
		GMWall pWall1 = pOn.getOtherWall(pWall);
		if(lstWall.contains(pWall1)){
			setHitWall(pWall1);
			return;
		}
		pWall1 = pWall.m_pEndNode.getOtherWall(pWall);
		if(lstWall.contains(pWall1)){
			setHitWall(pWall1);
			return;
		}
		if(lstWall.contains(pWall)==true){
			int n = lstWall.indexOf(pWall);
			pWall1 = lstWall.get((n+1)%lstWall.size());
			setHitWall(pWall1);
			return;
		}
		else{
			pWall1 = pWall.m_pEndNode.getOtherWall(pWall);
			setHitWall(pWall1);
			return;
		}
		
	}

	/**
	 * Makes the wall current with the hit point at its midpoint, then lets checkWallHit recompute
	 * the hit state from that point before the redraw.
	 */
	void setHitWall(GMWall pWall1) {
		m_Man.m_pCurWall = pWall1;
		m_Man.m_ptHit = GGeFunc.MidPoint(pWall1.m_ptStart,
				pWall1.m_ptEnd);
		m_Man.checkWallHit();
		invalidateView();
	}


	/**
	 * Structure-stage labels. With nothing selected, btnNew completes the room only when wallCanOk
	 * holds, btnZoomL and btnZoomS arm door and window drops, and btnDeal appears only once
	 * hasRightDwin holds. The final m_nIsSure = 1 runs on every call.
	 */
	private void setBtnBaseState() {
		btnBack.setVisibility(View.GONE);
		
		if (m_Man.m_nHitType == ModelManager.HIT_NONE) {
			
			btnNew.setVisibility(View.VISIBLE);
			if(m_Man.wallCanOk()){
				btnNew.setText(R.string.draw_room_fill_param);
			}else{
				btnNew.setVisibility(View.GONE);
			}
			btnZoomL.setVisibility(View.VISIBLE);
			btnZoomL.setText(R.string.draw_room_insert_door);
			btnZoomS.setVisibility(View.VISIBLE);
			btnZoomS.setText(R.string.draw_room_insert_win1);
			btnUndo.setVisibility(View.VISIBLE);
			btnUndo.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			btnUndo.setText(R.string.draw_room_insert_more);
			if( m_Man.hasRightDwin()){
				btnDeal.setText(getString(R.string.DrawRoom_6));
				btnDeal.setVisibility(View.VISIBLE);
	
				btnDeal.setTextColor(Color.BLACK);
				btnDeal.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.next), null, null, null);
			}else{
				
				btnDeal.setVisibility(View.GONE);
				
			}
			
		} else if (m_Man.m_nHitType == ModelManager.HIT_WALL) {
			btnNew.setVisibility(View.VISIBLE);
			btnNew.setText(R.string.draw_room_insert_door);
			btnZoomL.setVisibility(View.VISIBLE);
			btnZoomL.setText(R.string.draw_room_insert_win);
			if(m_Man.checkWallHit()==2){
				btnZoomS.setVisibility(View.VISIBLE);
				btnZoomS.setText(R.string.draw_room_change_length);
			}
			else btnZoomS.setVisibility(View.GONE);
			btnUndo.setVisibility(View.VISIBLE);
			btnUndo.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			btnUndo.setText(R.string.draw_room_insert_more);
			btnBack.setVisibility(View.VISIBLE);
			btnBack.setText( getString(R.string.DrawRoom_7));
			btnDeal.setVisibility(View.GONE);
			
		} else if (m_Man.m_nHitType == ModelManager.HIT_DOOR) {
			btnNew.setVisibility(View.VISIBLE);
			btnNew.setText(R.string.draw_room_delete);
			btnZoomL.setVisibility(View.VISIBLE);
			// Door kinds 1 and 5 offer both a left/right flip and an in/out flip, with finish on
			// btnUndo. Other door kinds offer only in/out, with finish on btnZoomS. onClickBtnBase
			// maps the same buttons the same way.
			if( (m_Man.m_pCurDWin.m_DwKind != 1 ) && (m_Man.m_pCurDWin.m_DwKind != 5) ){
				btnZoomL.setText(R.string.draw_room_in_out);
				btnZoomS.setVisibility(View.VISIBLE);
				btnZoomS.setText(R.string.draw_room_finish);
				btnUndo.setVisibility(View.GONE);
			}else{
			btnZoomL.setText(R.string.draw_room_left_right);
			btnZoomS.setVisibility(View.VISIBLE);
			btnZoomS.setText(R.string.draw_room_in_out);
			btnUndo.setVisibility(View.VISIBLE);
			btnUndo.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			btnUndo.setText(R.string.draw_room_finish);
			}
			btnDeal.setVisibility(View.GONE);
		} else if (m_Man.m_nHitType == ModelManager.HIT_CORWIN || m_Man.m_nHitType == ModelManager.HIT_WIN
				|| m_Man.m_nHitType == ModelManager.HIT_COLUMN || m_Man.m_nHitType == ModelManager.HIT_GIRDER) {
			btnNew.setVisibility(View.VISIBLE);
			btnNew.setText(R.string.draw_room_delete);
			btnZoomL.setVisibility(View.VISIBLE);
			btnZoomL.setText(R.string.draw_room_finish);
			btnZoomS.setVisibility(View.GONE);
			btnUndo.setVisibility(View.GONE);
			btnDeal.setVisibility(View.GONE);
		}
		m_nIsSure = 1;
	}
	
	
	 /**
	  * Structure-stage clicks, dispatched on the current hit type after the zoom buttons.
	  */
	 private void onClickBtnBase(final View view)
	    {
	    	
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
	    	
	    	if(m_Man.m_nHitType == ModelManager.HIT_NONE)
	    	{
	    		if(view == btnNew)//				天花板
		    	{
		    		// Finishing the room runs dealOtherWall and dealRoom only when wallCanOk
		    		// holds. The notice then depends on whether hasRightDwin already holds.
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
	    			// Arms m_pDragInsert for a later drop, since no wall is selected to insert
	    			// onto directly.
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
	    			showDialog(DIALOG_NEW_ROOMUNIT);
	    		}
	    	}
	    	else if(m_Man.m_nHitType == ModelManager.HIT_NODE)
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
	    			// The next step from a node selection needs hasRightDwin. The file is saved,
	    			// the room is re-derived only if a wall end lies near the outline, and then
	    			// the parameter stage opens.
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
	    	else if(m_Man.m_nHitType == ModelManager.HIT_WALL)//新的墙体
            {
            	// With a wall selected, btnNew (labelled insert door) calls insertDWin(1),
            	// btnZoomL (insert window) calls insertDWin(0), btnZoomS edits the whole wall
            	// length, and btnUndo opens the room-unit menu.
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
            		showDialog(DIALOG_NEW_ROOMUNIT);
            	}
            	else if(view == btnBack)//				上一步
            	{
            		// Back unconfirms the wall and one of its nodes: the start node if no other
            		// confirmed wall meets it, otherwise the end node. Any corner-window insertion
            		// in progress is also cancelled.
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
            		m_Man.resetHit();
            		m_pCorwinStartWall = null;
            		m_bInsertCorWin = false;
            		m_nCorWinType = 0;
            		
            		setBtnState();
            		invalidateView();
            		doNotify(getString(R.string.draw_room_msg10), false);
            	}
            }
            else if(m_Man.m_nHitType == ModelManager.HIT_DOOR)//				门
            {
            	if(view == btnNew)
            	{
            		// Deleting a door whose parameters were confirmed asks first. deleteCurItem(1)
            		// covers doors and windows alike.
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
            		showDialog(DIALOG_MODIFYDOOR);
            	}
            	else
            	{
	            	// For kinds 1 and 5, btnZoomL flips left/right, btnZoomS flips in/out and
	            	// btnUndo finishes. For other kinds, btnZoomL flips in/out and btnZoomS
	            	// finishes, matching setBtnBaseState's labels.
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
            else if(m_Man.m_nHitType == ModelManager.HIT_WIN)//				窗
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
           			// Finishing only drops the selection; the window stays where it was placed.
           			m_Man.resetHit();
           			setBtnState();
           			invalidateView();               			
            		doNotify(getString(R.string.draw_room_msg11), false);
           		}
            }
            else if(m_Man.m_nHitType == ModelManager.HIT_COLUMN)//				柱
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
            else if(m_Man.m_nHitType == ModelManager.HIT_GIRDER)//				梁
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
            else if(m_Man.m_nHitType == ModelManager.HIT_CORWIN)//				角窗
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
            else if(m_Man.m_nHitType == ModelManager.HIT_INFO)
            {
            	// For an info point, btnNew removes the info node and btnZoomL opens the photo
            	// editor for the last image path with request code 36. btnZoomS only clears the
            	// selection, without refreshing the buttons.
            	if(view == btnNew)//				删除信息点
            	{
            		m_Man.removeInfoNode(m_Man.m_pCurOn);
            		
            		m_Man.resetHit();
            		
            		setBtnState();
            		invalidateView();
            	}
            	else if(view == btnZoomL)
            	{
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
						// RoomListActivity.currentRoom is a shared static. It is filled here only
						// when empty, and the list of available photos comes from RoomController
						// for that room.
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
	    	// btnDeal always shows as next step in this stage. The other three buttons start
	    	// hidden and are reopened per hit type below.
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
	    	// Parameter-stage labels by hit type. For a type-0 wall segment whose m_nSure is not
	    	// 2, the labels depend on hasNoSureSeg. In its false branch an m_nSure of 0 is raised
	    	// to 1, so this label method also changes model state. With m_nSure 2 (entered by the
	    	// user), btnNew becomes modify or is hidden, and btnZoomL cancels the entry.
	    	switch(m_Man.m_nHitType)
	    	{
	    		case ModelManager.HIT_NONE:
	    			btnNew.setVisibility(View.VISIBLE);
	    	    	btnNew.setText(R.string.draw_room_ceiling_h);
	    	    	 // When the parameter stage is the last one allowed (AvalibleWorkMode 2),
	    	    	 // btnDeal gets the finish label instead of next step.
	    	    	 if(AvalibleWorkMode == 2){btnDeal.setText(getString(R.string.DrawRoom_12));}
	    	    	break;
	    		case ModelManager.HIT_WALL:
	    			if(m_Man.m_pCurSeg != null && 
	   				    m_Man.m_pCurSeg.m_nType == 0)//墙体
	   				{
	    				btnNew.setVisibility(View.VISIBLE);
	   	    	    	btnZoomL.setVisibility(View.VISIBLE);
	    	    	     	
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
		    	    	    	if(m_Man.m_pCurSeg.m_nSure == 0)
		    	    	    	{
		    	    	    		m_Man.m_pCurSeg.m_nSure = 1;
		    	    	    	}
		    	    	    	btnNew.setText(R.string.draw_room_input_length);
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
	    		case ModelManager.HIT_DOOR:
	    			btnNew.setText(R.string.draw_room_default_param);
    	    		btnNew.setVisibility(View.VISIBLE);
    	    		btnZoomL.setVisibility(View.VISIBLE);
    	    		btnZoomL.setText(R.string.draw_room_find_next);
    	    		btnZoomS.setVisibility(View.GONE);
    	    		btnUndo.setVisibility(View.GONE);
    	    		break;
	    		case ModelManager.HIT_COLUMN:
	    		case ModelManager.HIT_WIN:
	    			btnNew.setText(R.string.draw_room_default_param);	    	    		
    	    		btnNew.setVisibility(View.VISIBLE);;
    	    		btnZoomL.setVisibility(View.VISIBLE);
    	    		btnZoomL.setText(R.string.draw_room_find_next);
    	    		btnZoomS.setVisibility(View.GONE);
    	    		btnUndo.setVisibility(View.GONE);
    	    		break;
    	    	case ModelManager.HIT_CORWIN:    	    		
    	    		btnNew.setText(R.string.draw_room_default_param);
    	    		btnNew.setVisibility(View.VISIBLE);;
    	    		btnZoomL.setVisibility(View.VISIBLE);;
    	    		
    	    		// For a corner window, btnZoomL is a length entry only when the current
    	    		// segment belongs to the window, meaning segment type 1 with a door/window of
    	    		// kind 8. onClickModifyOther then edits that wall segment.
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
    	    	case ModelManager.HIT_GIRDER:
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
	     * Parameter-stage clicks. btnDeal always advances through thirthStageNext whatever is
	     * selected; the other buttons depend on the hit type.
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
	    	else if(m_Man.m_nHitType == ModelManager.HIT_WIN ||
	    			m_Man.m_nHitType == ModelManager.HIT_DOOR)//				门窗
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
	    	else if(m_Man.m_nHitType == ModelManager.HIT_CORWIN)//				角窗
	    	{
	    		if(view == btnNew)
	    		{
	    			modifyCorWin(0);
	    		}
	    		else if(view == btnZoomL)
	    		{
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
	    	else if(m_Man.m_nHitType == ModelManager.HIT_COLUMN)//				柱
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
	    	else if(m_Man.m_nHitType == ModelManager.HIT_GIRDER)//				梁
	    	{
	    		if(view == btnNew)
	    		{
	    			modifyGirder();
	    		}
	    	}
	    	else if(m_Man.m_nHitType == ModelManager.HIT_WALL)
	    	 {
	    		 if(m_Man.m_pCurSeg != null)
	    		 {
		    		if(view == btnNew)
		    		{
		    			// btnNew enters a segment length when hasNoSureSeg holds for a type-0
		    			// segment. Otherwise it enters a whole-wall length, but only when the wall
		    			// has a single inner segment; in any other case it does nothing.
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
		    				// On a segment whose length was entered, btnZoomL cancels the entry:
		    				// it calls InnerSegChange with 0 or 1 depending on hasNoSureSeg, then
		    				// drops the selection.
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
	    	else if(m_Man.m_nHitType == ModelManager.HIT_NONE)
	    	 {
	    		if(view == btnNew)
	    		{
	    			showDialog(DIALOG_ROOMHEIGHT);
	    		}
	    	 }
	    }
	    
	    /**
	     * Moves the selection to the next inner segment of the current wall, wrapping at the end;
	     * with three segments and current index 2, the next index is 0. With bAutoSwitch and an
	     * already settled next segment, it keeps searching and returns unchanged if it comes back
	     * to the start. The hit type and the current wall, door/window, corner window or column
	     * are then set from the chosen segment's type.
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
	    				// The search stops at a segment whose m_nSure is 0, or at a door/window
	    				// (type 1) or column (type 2) whose parameters are not yet confirmed.
	    				while(curseg.m_nSure != 0 && 
	    					  (curseg.m_nType != 1 || curseg.m_pRefDWin.m_bSurePar) && 
	    					  (curseg.m_nType != 2 || curseg.m_pRefColu.m_bSurePar) &&
	    					  i != nBak);
	    				
	    				// Coming back to the starting index means no open segment remains, so the
	    				// selection is left as it was.
	    				if(i == nBak)
	    				{
	    					return;
	    				}
    				}
    				
    				m_Man.resetHit();
    		    	m_Man.m_pCurSeg = curseg;
    		    	m_Man.m_ptHit.set(curseg.midPoint());
    		    	if(curseg.m_nType == 0)//墙体
    			    {
    		    		m_Man.m_nHitType = ModelManager.HIT_WALL;
    		    		m_Man.m_pCurWall = curseg.m_pWall;
    			    }
    		    	else if(curseg.m_nType == 1)//门窗
    			    {
    		    		// A door/window of kind 8 is treated as part of a corner window, which is
    		    		// selected through its m_pRef.
    		    		if(curseg.m_pRefDWin.m_DwKind == 8)
    		    		{
    		    			m_Man.m_nHitType = ModelManager.HIT_CORWIN;
    		    			m_Man.m_pCurCorWin = curseg.m_pRefDWin.m_pRef;
    		    		}
    		    		else
    		    		{
    		    			m_Man.m_nHitType = curseg.m_pRefDWin.isDoor() ? ModelManager.HIT_DOOR : ModelManager.HIT_WIN;
    		    			m_Man.m_pCurDWin = curseg.m_pRefDWin;
    		    		}
    			    }
    		    	else//柱
    			    {
    		    		m_Man.m_nHitType = ModelManager.HIT_COLUMN;
    		    		m_Man.m_pCurColumn = curseg.m_pRefColu;
    			    }
    		    	
    		    	setBtnState();
    		    	invalidateView();
    			}    			        			
    		}
	    }

	/**
	 * Makes sure every furniture piece has block data, loading and caching missing records, then
	 * regenerates its display data. A piece whose record cannot be loaded still goes through
	 * genDisplayData.
	 */
	void genFurnDisplayData()
	{
		for(int i = 0; i < m_Man.m_lstFurn.size(); i ++)
		{
			GMFurn pFurn = m_Man.m_lstFurn.get(i);
			if(!pFurn.loadData(DrawUtil.g_lstBlock))
			{
				GMBlockRecord pB = DrawUtil.loadBlockRecord(pFurn.m_id, this);
				if(pB != null)
				{
					pFurn.m_data = pB;
					pFurn.m_nAutoNear = pFurn.m_data.m_nAutoNear;
					DrawUtil.g_lstBlock.put(new Integer(pFurn.m_id), pB);
				}
			}
			
			pFurn.genDisplayData(false, m_Man.m_Trans);
		}

	}

	/**
	 * Only delegates to the base class; nothing is rebuilt on a configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration org)
	{
		super.onConfigurationChanged(org);
	}

	/**
	 * Buttons shared by all stages are handled first. Any other button goes to the click method of
	 * the current work mode, so each stage method must ignore buttons it does not label.
	 */
	@Override
	public void onClick(View v)
	{
		if ( v == btnInfo )
		{
			// Attaching an info photo needs a wall or another non-empty selection. The result
			// comes back as request code 30 and is attached to that selection.
			if ( m_Man.hitIsOther() || m_Man.m_nHitType == ModelManager.HIT_WALL )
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
			// Records an analytics event through StatService, then saves and leaves.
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
			// Tab taps chain stage transitions. Moving forward runs each intervening next-step
			// method in turn and stops at the first one that returns false, so a tab never skips
			// those checks. Tabs for earlier stages just switch.
			if(m_Man.m_nWorkMode == 0)
			{
				this.firstStageNext();
			}else{
				switchView(1);
			}
		}
		else if ( v == btnParam )		// 参数补充
		{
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

	
	/**
	 * Match-stage labels. The furniture, cloud-plan and arrange buttons follow the USEFURN,
	 * USECLOUDPLAN and USEARRANGE settings. The last two also require a room type below 70 unless
	 * SPARRANGE is set.
	 */
	private void setBtnFurnState()
	{
		if (m_Man.m_nHitType == ModelManager.HIT_NONE)
		{
			btnNew.setVisibility(View.GONE);
			
			// The settings are read on every refresh, so a changed value shows the next time
			// buttons are relabelled.
			boolean bSPArrange = YFConfig.instance().getBoolean("SPARRANGE", false);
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
			if(m_Man.m_lstFurn.size() != 0)
			{
				this.btnBack.setText(getString(R.string.DrawRoom_15));
				this.btnBack.setVisibility(View.VISIBLE);
			}
			else
				this.btnBack.setVisibility(View.GONE);
			
		}
		else if (m_Man.m_nHitType == ModelManager.HIT_FURN)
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
		else if (m_Man.m_nHitType == ModelManager.HIT_INFO)
		{
			this.btnBack.setVisibility(View.GONE);
			// Selecting an info point also turns dimension display off.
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
		else if ( m_Man.hitIsOther() || m_Man.m_nHitType == ModelManager.HIT_WALL )
		{
			btnZoomL.setVisibility(View.GONE);
			btnZoomS.setVisibility(View.GONE);
			btnUndo.setVisibility(View.GONE);
			btnNew.setVisibility(View.GONE);
			if(m_Man.m_lstFurn.size() != 0)
				this.btnBack.setVisibility(View.GONE);
		}
	}

	/**
	 * Match-stage clicks. btnZoomS opens size editing for a selected piece or, with nothing
	 * selected, saves a room feature file and starts CloudPlanActivity; btnUndo sends the plan to
	 * MatchActivity.
	 */
	private void onClickMatch(View v)
	{
		if (v == btnZoomS)
		{
			if (m_Man.m_nHitType == ModelManager.HIT_FURN)		// 选中了家具
			{
				showDialog(DIALOG_CUSTFURN);
			}
			else if (m_Man.m_nHitType == ModelManager.HIT_NONE)		// 选中空白
			{
				mDRVP.mfeature = null;
				saveQuit(false);
				GRoomFeature feature = m_Man.generateRoomFeature();
				if (feature == null)
				{
					doNotify(getString(R.string.DrawRoom_21), true);
				}
				else
				{
					// The feature is written to m_sPath/roomId.xoc and that path is passed on. A
					// null feature makes the step stop with a message before any file is written.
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
			if (m_Man.m_nHitType == ModelManager.HIT_FURN) // 删除所选家具
			{
				m_Man.deleteCurFurn();
				setBtnState();
				invalidateView();
			}
			else if (m_Man.m_nHitType == ModelManager.HIT_INFO)
			{
				m_Man.removeInfoNode(m_Man.m_pCurOn);
				m_Man.resetHit();
				setBtnState();
				invalidateView();
		
			}
			else if (m_Man.m_nHitType == ModelManager.HIT_NONE)
			{
				showDialog(DIALOG_ROOMHEIGHT);
			}
		}
		else if (v == btnZoomL)
		{
			if (m_Man.m_nHitType == ModelManager.HIT_FURN) // 旋转选中家具
			{
				// Each tap rotates the selected piece by a further PI/4, which is 45 degrees, and
				// rebuilds its display data so the turn shows at once.
				m_Man.m_pCurFurn.setRotate(Math.PI/4);
				m_Man.m_pCurFurn.genDisplayData(false, m_Trans);
				invalidateView();
			}
			else if (m_Man.m_nHitType == ModelManager.HIT_INFO)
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
					if(RoomListActivity.currentRoom == null)
						RoomListActivity.currentRoom = rc.getRoomByRoomId(roomId);
					intent.putExtra("paths", (Serializable)(rc.getAvanaibleFiles(RoomListActivity.currentRoom, m_Man.lastImageFilePath)));
					startActivityForResult(intent, 18);
				}
			}
			else if (m_Man.m_nHitType == ModelManager.HIT_NONE)
			{
				showDialog(DIALOG_NEW_FURNITURE);
			}
		}
		else if (v == btnUndo)		// 软装改造
		{

			if (m_Man.m_nHitType == ModelManager.HIT_NONE)
			{
				// Both file paths below are built from roomId and m_sPath, so either one being
				// null stops the step with a short toast.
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
						// Splices the label block from the roomIdtag.xml file into the plan text.
						// n2 + 8 keeps the 8-character closing label tag, and the plan is cut 9
						// characters before its end and closed with a new root tag. Nothing
						// changes if the tag file is missing or lacks either tag.
						int n1 = s.indexOf("<label>", 0);
						int n2 = s.indexOf("</label>", n1);
						if((n1 >= 0) && (n2 > n1))
						{
							s = s.substring(n1, n2 +8);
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
							startActivityForResult(intent, CLOUD_MATCH_BACK);
						}
						else
                        {
                            doNotify(getString(R.string.DrawRoom_24), false);
                        }
					}
				}
			}
			else if (m_Man.m_nHitType == ModelManager.HIT_FURN || m_Man.m_nHitType == ModelManager.HIT_INFO)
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
			// btnBack removes every placed furniture piece at once, without confirmation.
			m_Man.m_lstFurn.clear();
			this.btnBack.setVisibility(View.GONE);
			invalidateView();
		}

	}
	
	/**
	 * nType picks the delete call: 1 for door or window, 2 for column, 3 for corner window, 4 for
	 * girder. Any other value only clears the selection and refreshes.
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

	/**
	 * Two taps make a corner window: the first records the hit wall and point, and the second must
	 * hit a different wall, which creates the window between them. A tap on the same wall, or a
	 * null result from appendCorWin, leaves the first tap pending so the user can try again.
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
					m_Man.m_nHitType = ModelManager.HIT_CORWIN;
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
	 * Flag 0 opens the corner-window dialog, and flag 1 marks its parameters confirmed without a
	 * dialog.
	 */
	void modifyCorWin(int nFlag)
	{
		if (nFlag == 0)
		{
			mModifyMode = MODIFY_CORWIN;
			showDialog(DIALOG_MODIFYCORWIN);
		}
		else if (nFlag == 1)
			m_Man.m_pCurCorWin.m_bSurePar = true;
	}



	/**
	 * Single entry point for refreshing the buttons after any change. It clears leftover icons,
	 * shows btnInfo only in the match stage with a selection, then hands over to the current
	 * stage's label method.
	 */
	public void setBtnState()
	{
		this.btnZoomS.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		this.btnZoomL.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		
		this.btnInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		if(m_Man.m_nWorkMode == 3 && m_Man.m_nHitType != ModelManager.HIT_NONE)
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

	/**
	 * Switches stage with the stage tooltip allowed.
	 */
	void switchView(int nType)
	{
		switchView(nType, true);
	}
	
	/**
	 * prefix picks TooltipDialog's image set and setName the YFConfig flag it works with;
	 * switchView shows it only while that flag is true.
	 */
	private void showTooltipDialog(String prefix, String setName, DialogInterface.OnDismissListener onDismiss) {
		TooltipDialog ttDlg = new TooltipDialog(this);
		ttDlg.putImages(prefix);
		ttDlg.setSetName(setName);
		if(onDismiss != null)
			ttDlg.setOnDismissListener(onDismiss);
		ttDlg.show();
	}

	/**
	 * Marks the model modified and clears the selection before changing mode. highlightStage gets
	 * the requested value, so with a lower AvalibleWorkMode the highlighted tab can differ from
	 * the mode actually set. Each stage shows its tooltip while its config flag allows it,
	 * otherwise a toast, and every path ends in setBtnState.
	 */
	void switchView(int nType, boolean showToast)
	{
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
			// Entering the parameter stage confirms the current node as the base. If the room
			// height is still unset (below 1), the height dialog opens, after the tooltip closes
			// when one is shown.
			m_Man.m_pBaseOn = m_Man.m_pCurOn;
			if ( m_Man.m_pBaseOn != null )
				m_Man.m_pBaseOn.m_bSure = true;
			mDRVP.invalidate();
			if(showToast && YFConfig.instance().getBoolean("drawroom_show_tooltip4", true)) {
				showTooltipDialog("s3_", "drawroom_show_tooltip4", new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
	        			if(m_Man.m_dRoomHeight < 1)
	        				showDialog(DIALOG_ROOMHEIGHT);
					}
				});
			}else{
    			if(m_Man.m_dRoomHeight < 1)
    				showDialog(DIALOG_ROOMHEIGHT);
    			doNotify(getString(R.string.DrawRoom_27), true);
			}

			break;
		case 3: // 软装快配
			m_nIsSure = 1;
			mDRVP.mfeature = null;
			mDRVP.invalidate();
			// Seeds the hit point with screen pixel (200, 200) converted to model coordinates.
			m_Man.m_ptHit = m_Trans.GetCoord(new Point(200, 200));
			if(showToast && YFConfig.instance().getBoolean("drawroom_show_tooltip3", true)) {
				showTooltipDialog("s4_", "drawroom_show_tooltip3", null);
			}else{
				doNotify(getString(R.string.DrawRoom_26), true);
			}
			break;
		default: // 画墙壁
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

	
	/**
	 * Asks before resetting the whole model, then returns to the sketch stage with m_nIsSure
	 * cleared.
	 */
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

	// 插入门窗
	public void insertDWin(int nType) {
		// Places a door or window of nType on the wall under the current hit point. On success it
		// becomes the selection, and its hit type comes from isDoor.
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
						m_Man.m_nHitType = ModelManager.HIT_DOOR;
						doNotify(getString(R.string.draw_room_msg29), true);
					} else {
						m_Man.m_nHitType = ModelManager.HIT_WIN;
						doNotify(getString(R.string.draw_room_msg30), true);
					}
					setBtnState();
				}
			}
		}
	}

	// 插入梁
	void insertGirder() {
		// Spans a girder from the hit wall across the room to the opposite wall found along the
		// wall's into-room direction.
		Point3d ptOn = new Point3d();
		Point3d ptOn2 = new Point3d();
		GMWall pWall = m_Man.getHitWall(ptOn);
		if (pWall != null) {
			GSPathSeg seg = new GSPathSeg();
			pWall.GetToCellSeg(m_Man.m_pCurRoom, seg);
			Point3d pt;
			// A hit within 500 of either wall end is moved 100 inward from the room-side segment
			// end and projected back onto the wall line, which keeps the girder off the corner.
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
				// The girder's midpoint must lie inside the room cell, with tolerance 1.0;
				// otherwise it is refused with a message and nothing is added.
				if (!m_Man.m_pCurRoom.IsPointInCell(ptMid, 1.0)) {
					doNotify(getString(R.string.DrawRoom_29), true);
				} else {
					GMGirder pGirder = new GMGirder(ptOn, ptOn2);
					// The width starts at 200 until the girder dialog confirms real values.
					pGirder.m_dWidth = 200.0;
					pGirder.m_pParWall1 = pWall;
					pGirder.m_pParWall2 = pOWall;
					m_Man.m_lstGirder.add(pGirder);
					if (pGirder != null) {
						m_Man.resetHit();
						m_Man.m_pCurGirder = pGirder;
						m_Man.m_nHitType = ModelManager.HIT_GIRDER;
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
		// Puts a column against the wall at the hit point; a null from ModelManager.insertColumn
		// leaves the selection unchanged.
		Point3d ptOn = new Point3d();
		GMWall pWall = m_Man.getHitWall(ptOn);
		if (pWall != null) {
			// 插入点从墙中线向房间内偏移
			Vector3d vDir = pWall.GetToCellVec(m_Man.m_pCurRoom);
			// Moves the point into the room by half the wall width plus 100; for a wall 240 wide
			// that is 120 + 100 = 220.
			ptOn = ptOn.plus(vDir.scale(pWall.m_dWidth / 2 + 100.0));
			GMColu pC = insertColumn(ptOn, pWall);
			if (pC != null) {
				m_Man.resetHit();
				m_Man.m_pCurColumn = pC;
				m_Man.m_nHitType = ModelManager.HIT_COLUMN;
				m_Man.m_ptHit.set(ptOn);
				// The wall's inner segments are regenerated so the new column splits them for
				// parameter entry.
				pWall.GenInnerSeg(m_Man);
				doNotify(getString(R.string.draw_room_msg30), true);
				setBtnState();
				invalidateView();
			}
		}
	}

	// ===== 修改数据 =====
	public void modifyWallSeg(int nWhole) {
		// Value 1 edits the whole wall length and 2 the hit segment, both through the wall dialog.
		// Value 3 confirms the wall without a dialog, first confirming whichever end node is not
		// yet confirmed, but only when at least one end already is.
		if (nWhole != 3) {
			mModifyMode = (nWhole == 1 ? MODIFY_WALLALL : MODIFY_WALLSEG);
			showDialog(DIALOG_MODIFYWALLLEN);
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

	/**
	 * Flag 0 opens the dialog that matches m_DwKind: 0 the window dialog, 1–5 the door dialog, 6
	 * the projecting-window dialog and 7 DIALOG_MODIFY_WALLHOLE; other kinds open nothing. Flags 1
	 * and 2 flip hand and swing, and 3 confirms.
	 */
	public void modifyDWin(int nFlag) {
		if (nFlag == 0) {
			mModifyMode = MODIFY_DWIN;
			switch (m_Man.m_pCurDWin.m_DwKind) {
			case 0: {
				showDialog(DIALOG_MODIFYWIN);
				break;
			}
			case 1:
			case 2:
			case 3:
			case 4:
			case 5: {
				showDialog(DIALOG_MODIFYDOOR);
				break;
			}
			case 6:{
				showDialog(DIALOG_MODIFYPROWIN);
				break;
			}
			case 7:{
				showDialog(DIALOG_MODIFY_WALLHOLE);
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

	/**
	 * Any value but 3 opens the column dialog; 3 confirms the column without one.
	 */
	public void modifyColu(int i) {
		if (i != 3) {
			mModifyMode = MODIFY_COLUMN;
			showDialog(DIALOG_MODIFYCOLUMN);
		} else {
			m_Man.m_pCurColumn.m_bSurePar = true;
		}
	}

	void modifyGirder() {
		mModifyMode = MODIFY_GIRDER;
		showDialog(DIALOG_MODIFYGIRDER);
	}

	/**
	 * Replaces m_lstFurn from a match-result file and returns how many pieces were read. The root
	 * must be MData with version "1"; otherwise, or if the file is missing, it returns 0 and keeps
	 * the current furniture.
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
							// id and autonear go through Integer.parseInt, so a missing or
							// non-numeric value throws NumberFormatException out of this method.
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
		// Loads a plan file and restores its stage. A first line without "<?xml" is run through
		// Util.MD52, and the file is accepted only if the result contains it; bNeedConvert is then
		// passed on to readXMLMatch. A null first line skips the check.
		String s = FileUtil.getFirstLineFromLocal(sFile);
		boolean bNeedConvert = false;
		if (s != null) {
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
		// The room type from the intent overrides whatever the file stored.
		m_Man.m_nRoomType = Integer.parseInt(roomType);
		genFurnDisplayData();
		if (m_Man.m_nWorkMode > AvalibleWorkMode)
			m_Man.m_nWorkMode = AvalibleWorkMode;
		// Modes beyond sketching need a room outline. If the file had none, searchRoom derives it
		// and its success is kept in m_bSearchOK.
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
		// Handles results from the activities started here, keyed by request code. Codes 30, 36
		// and 18 come from the photo screens launched in this class.
		switch (requestCode) {
		case 29: {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String file = data.getStringExtra("FILE");
				openFile(file);
				// When called with CallDraw 1, only the base name of m_sXtdFile is kept; otherwise
				// the newly opened file's full path replaces it.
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
		case CLOUD_MATCH_BACK: {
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
				int nType=data.getIntExtra("Change", 0);
				switchView(nType);
			}
			break;
		}
		case 36:
		case 18: {
			if (data != null) {
				// Photo-editor results: each deleted photo name goes to removeImageInfo. The
				// selection is cleared and the view redrawn only if at least one info entry
				// actually went away.
				boolean del = data
						.getBooleanExtra("DEL", false);
				if (del) {
					ArrayList<String> deletePhotos = data
							.getStringArrayListExtra("deletePhotos");
					boolean isPhotoDelete = false;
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
				String infoFile = data.getStringExtra("InfoFile");
				// Reduces the returned path to its file name, e.g. "/a/b/p.jpg" becomes "p.jpg". A
				// path whose only slash is at index 0 is kept as it is.
				if (infoFile.lastIndexOf('/') > 0) {
					infoFile = infoFile.substring(infoFile.lastIndexOf('/') + 1);
				}
				int nType = data.getIntExtra("InfoType", 1);
				m_bCalled = data
						.getIntExtra("BeCalled", 0);
				String hasnew = data.getStringExtra("result");
				if (hasnew != null && "hasNew".equals(hasnew)) {
					newhas=true;
				}


				GInfo pInfo;

				// The info is attached to whatever is selected. With nothing selected and the hit
				// point still at the origin (within 1.0), it goes to the centre of the model's
				// extents. With an info point selected, only its text is replaced.
				if (m_Man.m_nHitType == ModelManager.HIT_NONE) {
					if (m_Man.m_ptHit.distanceTo(Point3d.kOrigin) < 1.0) {
						// 代表是默认值，则需要重新确定值，取整个房间的包围盒的中心
						GExtents ext = new GExtents();
						m_Man.GetExtents(ext, true);
						m_Man.m_ptHit = ext.getCenter();
					}
					pInfo = m_Man.addHitInfo(infoFile, nType, m_Man.m_ptHit);
					m_Man.addInfoNode(pInfo);
				} else if (m_Man.m_nHitType == ModelManager.HIT_WALL) {
					pInfo = m_Man.m_pCurWall.addHitInfo(infoFile, nType,
							m_Man.m_ptHit);
					m_Man.addInfoNode(pInfo);
				} else if ((m_Man.m_nHitType == ModelManager.HIT_DOOR)
						|| (m_Man.m_nHitType == ModelManager.HIT_WIN)) {
					pInfo = m_Man.m_pCurDWin.addHitInfo(infoFile, nType,
							m_Man.m_ptHit);
					m_Man.addInfoNode(pInfo);
				} else if (m_Man.m_nHitType == ModelManager.HIT_CORWIN) {
					pInfo = m_Man.m_pCurCorWin.addHitInfo(infoFile, nType,
							m_Man.m_ptHit);
					m_Man.addInfoNode(pInfo);
				} else if (m_Man.m_nHitType == ModelManager.HIT_COLUMN) {
					pInfo = m_Man.m_pCurColumn.addHitInfo(infoFile,
							nType, m_Man.m_ptHit);
					m_Man.addInfoNode(pInfo);
				} else if (m_Man.m_nHitType == ModelManager.HIT_GIRDER) {
					pInfo = m_Man.m_pCurGirder.addHitInfo(infoFile, nType,
							m_Man.m_ptHit);
					m_Man.addInfoNode(pInfo);
				} else if (m_Man.m_nHitType == ModelManager.HIT_FURN) {
					pInfo = m_Man.m_pCurFurn.addHitInfo(infoFile, nType,
							m_Man.m_ptHit);
					m_Man.addInfoNode(pInfo);
				} else if (m_Man.m_nHitType == ModelManager.HIT_INFO) {
					if (m_Man.m_pCurInfo != null)
						m_Man.m_pCurInfo.m_sInfo = new String(infoFile);
				}
				m_Man.setModified();
				invalidateView();
			}
			break;
		}
		}
	}

	/**
	 * The download runs on a worker thread; parsing and wall snapping are posted to mHandler, so
	 * the furniture list is changed on the UI thread only. Message CMD_UPDATE then refreshes.
	 */
	private void saveMatchData(final String xmlUrl) {
		// The root path is read on the main thread before the worker starts; only the download
		// runs off it.
		final String path = FileUtil.getRootPath();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result=DrawUtil.downloadFile(xmlUrl,true,null,path);
				if (!DrawUtil.stringIsEmpty(result)) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							readMatchFurns(result);
							genFurnDisplayData();
							for (int i = 0; i < m_Man.m_lstFurn.size(); i++) {
								GMFurn pFurn = m_Man.m_lstFurn.get(i);
								// Each piece snaps to nearby walls within 120 plus half the touch
								// tolerance converted from pixels. With a tolerance of 20 pixels
								// and 10 units per pixel, that is 120 + 100 = 220.
								pFurn.closeWall(m_Man, 120.0
										+ Preference.g_iTouchTolerence
										* m_Trans.GetPixelLength() / 2.0);
							}
							// The downloaded file is deleted once its furniture has been read, so
							// nothing is left in the root path.
							File delefile = new File(result);
							delefile.delete();

							Message msg=mHandler.obtainMessage(CMD_UPDATE);
							mHandler.sendMessage(msg);
						}
					});
				}
			}
		}).start();
	}
	// ------ onActivityResult 各种Activity结果处理 ----------- ^ 个种Activity结果处理

	// ==================== 其他操作 ========================v 其他操作
	void invalidateView() {
		// Only schedules a redraw of the view; model changes must already be made when this is
		// called.
		mDRVP.invalidate();
	}

	/**
	 * Back steps one stage down. From the sketch stage it saves and leaves if the model is
	 * modified, otherwise it just finishes. Every other key goes to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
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
		// Wraps ModelManager.insertColumn and shows a message when it returns null.
		GMColu pC = m_Man.insertColumn(ptOn, pWall);
		if (pC == null) {
			doNotify(getString(R.string.draw_room_msg38), false);
		}
		return pC;
	}

	// 按类型创建门窗并填充默认尺寸
	public static GMDWin newDWin(int nType) {
		// Creates a door or window with default sizes per type. For example, type 0 is 1000 wide
		// and 1200 high at elevation 800, and type 6 is 2000 by 1800 at 400, with 600 depth,
		// 90-degree sides and a door stone. Types not listed keep GMDWin's own defaults.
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
			pDWin.m_dAngle = Math.PI / 2; // 0.5*Pi=90°
			pDWin.m_dThick = 600;
			pDWin.m_nHasDoorStone = 1;
		}

		return pDWin;
	}

	// 插入门窗命令
	GMDWin AddDWin(GMWall pWall, RectF rect, int nType, Point3d pt) {
		// Adds a new door or window at pt on pWall. It returns null, after a message, when pt lies
		// on no inner segment.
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
			// Clamps the width to 100 less than the hit segment: a 1000-wide door on a 1000
			// segment becomes 900, while a 1000-wide one on a 1500 segment stays 1000.
			if (pDWin.m_dWidth >= pSeg.length() - 100) {
				pDWin.m_dWidth = pSeg.length() - 100;
			}
			pDWin.GetSidePoint(1.0, pt1, pt2);
			pt2.z = 0;
			pt1.z = 0;
			// If a side point falls off the segment, the centre is shifted the other way by that
			// overhang plus 1. Off the start side moves it forward along the segment direction;
			// off the end side, checked against the whole wall, moves it back.
			if (!pSeg.IsPointOn(pt1, ptOn, 1.0)) {
				double dValue = pt1.distanceTo(pSeg.m_ptStart);
				pDWin.m_ptPosition.set(pDWin.m_ptPosition.plus(pSeg.Direct()
						.scale(1 + dValue)));
			} else if (!pWall.IsPointOn(pt2, ptOn, 1.0)) {
				double dValue = pt2.distanceTo(pSeg.m_ptEnd);
				pDWin.m_ptPosition.set(pDWin.m_ptPosition.subtract(pSeg.Direct()
						.scale(1 + dValue)));
			}
			// The item is registered in both the model list and the wall list. Sorting and
			// regenerating inner segments keep the wall's segment list in step with the new
			// opening.
			m_Man.m_lstDWin.add(pDWin);
			pWall.m_lstDWin.add(pDWin);
			pWall.clearDWinPosFlag();
			pWall.SortDWin();
			pWall.GenInnerSeg(m_Man);
			if (m_Man.m_pCurRoom != null) {
				Vector3d vDir = pWall.GetToCellVec(m_Man.m_pCurRoom);
				// Doors face into the room and windows away from it. For a door's hand: when the
				// perpendicular of the into-room direction matches the wall direction, a door in
				// the first half from the start gets 1 and otherwise 0; the values swap in the
				// other case.
				if (pDWin.isDoor()) {
					pDWin.m_Direction.set(vDir);
					Vector3d vDir1 = vDir.perpVector();
					double dDist = pDWin.m_ptPosition.distanceTo(pWall.m_ptStart);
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
				// Without a room, the drop rectangle's centre chooses whichever wall normal points
				// more toward it; angles above PI are folded back so both compare within 0–PI.
				// Without a rectangle, the wall's own perpendicular is used.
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
	}//增加家具框
	/**
	 * showDialog calls this only once per id. Android keeps the dialog and calls onPrepareDialog
	 * on each later showing, so the values shown come from the set…DlgData methods there. Every
	 * created dialog is appended to m_lstDlg for cleanup.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog mDialog;
		 switch (id) 
	     {
        case DIALOG_MODIFYWALLLEN: // wall
             	mDialog = createWallDialog();
            	m_lstDlg.add(mDialog);
        	break;
        case DIALOG_MODIFYDOOR: // door
        	mDialog = createDoorDialog();
            m_lstDlg.add(mDialog);			
        	break;
        case DIALOG_MODIFYWIN: // window
        		mDialog = createWinDialog(DIALOG_MODIFYWIN);
   	        	m_lstDlg.add(mDialog);
        	break;
        case DIALOG_MODIFY_WALLHOLE: // second window type
    		mDialog = createWinDialog(DIALOG_MODIFY_WALLHOLE);
	        m_lstDlg.add(mDialog);
        	break;
        case DIALOG_MODIFYPROWIN: // projecting window
        	mDialog = createProWinDialog();
        	m_lstDlg.add(mDialog);
        	break;
        case DIALOG_MODIFYCOLUMN: // column
        	mDialog = createColumnDialog();
        	m_lstDlg.add(mDialog);
        	break;
        case DIALOG_MODIFYGIRDER: // girder
        	mDialog = createGirderDialog();
        	m_lstDlg.add(mDialog);
        	break;
        case DIALOG_ABOUT:                  //关于
        	mDialog = createAboutDialog();
        	m_lstDlg.add(mDialog);
        	break;
        case DIALOG_QUIT:                  // quit
           	mDialog = createQuitDialog();
        	m_lstDlg.add(mDialog);
        	break;
        case DIALOG_SAVEFILE: // save
        	 mDialog = createSaveDialog();
         	 m_lstDlg.add(mDialog);
        	break;
        case DIALOG_MODIFYCORWIN: // corner window
        	 mDialog = createCorWinDialog();
        	 m_lstDlg.add(mDialog);
        	break;
        case DIALOG_NEW_ROOMUNIT: // room unit
       	     mDialog = createRoomUnitDialog();
       	     m_lstDlg.add(mDialog);
         	break;
        case DIALOG_ROOMHEIGHT: // room height
     	     mDialog = createRoomHeightDialog();
     	     m_lstDlg.add(mDialog);
         	break;
        case DIALOG_NEW_FURNITURE://新家具
 	     mDialog = createFurnitureDialog();
 	     m_lstDlg.add(mDialog);
 	     break;
        case DIALOG_CUSTFURN: // custom furniture
     	    mDialog = createCustFurnDialog();
     	    m_lstDlg.add(mDialog);
     	    break;
		default:
        	mDialog = super.onCreateDialog(id);
        }
        return mDialog;
	}
	/**
	 * Menu of room units that posts to m_roomUnitClickHandler; setRoomUnitData picks its item
	 * arrays from m_nIsSure.
	 */
	private Dialog createRoomUnitDialog()
	{
		CustomMenuDialog dialog=new CustomMenuDialog(this,m_roomUnitClickHandler,
				R.array.wall_room_unit_names,R.array.wall_room_unit_images);
		dialog.setTitle(R.string.new_room_unit);
		setRoomUnitData(dialog);
		return dialog;
	}
	/**
	 * Maps a room type code to the furniture menu key. Types not listed fall back to the same key
	 * as 70 and 73.
	 */
	public static String getRoomKeyFromType(int roomType) {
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
		// The furniture menu posts to m_furClickHandler and is keyed by the current room type.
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
		// Corner-window dialog. OK validates the offset (0–2000), height (400–4000) and elevation
		// (0–3000), writes them and the cover flag, then drops the selection. An invalid field
		// shows its message and keeps the dialog open.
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
					// getDoubleFromRange throws InputValidatorException carrying the given message
					// when a field is outside its range; e.show() presents it and the return keeps
					// the dialog open.
					try{
						dWidth=validator.getDoubleFromRange(mInput1, 0.0,2000.0,getString(R.string.draw_room_msg42));
						dHeight=validator.getDoubleFromRange(mInput2, 400.0,4000.0,getString(R.string.draw_room_msg47));
						dElev=validator.getDoubleFromRange(mInput3, 0.0,3000.0,getString(R.string.draw_room_msg44));
						}
				    catch(InputValidatorException e)
				    {
					  e.show();
					  return;
				    }	
				    m_Man.m_pCurCorWin.m_dOffset = dWidth;
				    m_Man.m_pCurCorWin.m_dHeight = dHeight;
				    m_Man.m_pCurCorWin.m_dElev = dElev;
				    m_Man.m_pCurCorWin.m_bSurePar = true;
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
	/**
	 * Refreshes a cached dialog before each showing, rebinding the mInput fields that clearInput
	 * nulls after every close. Ids without a branch keep whatever they showed last time.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if(id == DIALOG_MODIFYWALLLEN){
        	setWallDlgData(dialog);
        }else if(id == DIALOG_MODIFYDOOR){
        	setDoorDlgData(dialog);
        }else if(id == DIALOG_MODIFYWIN){
 	        setWinDlgData(dialog);
         }else if(id == DIALOG_MODIFY_WALLHOLE){
  	        setWinDlgData(dialog);
        }else if(id == DIALOG_MODIFYPROWIN){
        	setProwinDlgData(dialog);
        }else if(id == DIALOG_MODIFYCOLUMN){
            setColumnDlgData(dialog);
        }else if(id == DIALOG_MODIFYGIRDER){
            setGirderDlgData(dialog);
        }else if(id == DIALOG_MODIFYCORWIN){
            setCorwinDlgData(dialog);
        }else if(id == DIALOG_ROOMHEIGHT){
            setRoomHeightDialogData(dialog);
        }else if(id == DIALOG_CUSTFURN){
            setCustFurnDialogData(dialog);
        }else if(id == DIALOG_NEW_ROOMUNIT){
        	setRoomUnitData(dialog);
        }else if(id == DIALOG_NEW_FURNITURE){
            setFurnitureData(dialog);        	
        } 
		
	}
	/**
	 * MODIFY_FURN fills defaults for a new custom piece: 1600 by 400 with auto-near on. Otherwise
	 * the selected piece's size, name and auto-near are shown, with sizes rounded to whole
	 * numbers.
	 */
	private void setCustFurnDialogData(Dialog dialog) {
		mInput = (EditText) dialog.findViewById(R.id.editName);
		mInput1 = (EditText) dialog.findViewById(R.id.editLength);
		mInput2 = (EditText) dialog.findViewById(R.id.editWidth);
		mInput.setInputType(InputType.TYPE_CLASS_TEXT);
		mInput1.setInputType(InputType.TYPE_CLASS_NUMBER);
		mInput2.setInputType(InputType.TYPE_CLASS_NUMBER);
		setSoftInputForEditText(dialog, mInput1);
		mBox = (CheckBox) dialog.findViewById(R.id.AutoNear);
		if (mModifyMode == MODIFY_FURN) {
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
				String str = String.format("%.0f", (dLen));
				mInput1.setText(str);
				double dWid = m_Man.m_pCurFurn.m_size.y;
				str = String.format("%.0f", (dWid));
				mInput2.setText(str);
				mInput.setText(m_Man.m_pCurFurn.m_sName);
				mBox.setChecked(m_Man.m_pCurFurn.m_nAutoNear != 0);
			}
		}
		setOnClickAndOnFocusChangeForEditText(mInput1);
		setOnClickAndOnFocusChangeForEditText(mInput2);
		mInput1.selectAll();
		mInput1.requestFocus();		
	}
    /**
     * An unconfirmed girder shows its values only in the labels and leaves the fields empty; a
     * confirmed one prefills them. The distance field always starts with getNearDist for the
     * current room.
     */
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
    /**
     * Prefills the save name with the current plan file name and selects it.
     */
    private void setSaveDlgData(Dialog dialog){
		mInput = (EditText)dialog.findViewById(R.id.name);
		mInput.setText(m_sXtdFile);
		mInput.selectAll();
		setSoftInputForEditText(dialog ,mInput);
		mInput.requestFocus();
    }	
    /**
     * A height below 1 counts as unset and leaves the field empty; otherwise it is shown rounded,
     * e.g. 2800.4 as "2800".
     */
    private void setRoomHeightDialogData(Dialog dialog){
    	
		
		mInput = (EditText)dialog.findViewById(R.id.name);
    	if(m_Man.m_dRoomHeight < 1)
    		mInput.setText("");
    	else
    		mInput.setText(String.format("%.0f",m_Man.m_dRoomHeight));
		setOnClickAndOnFocusChangeForEditText(mInput);
    	mInput.selectAll();
    	mInput.requestFocus();
    }
    /**
     * Whole-wall mode shows getWallInnerLen for the current wall, while segment mode uses the
     * current segment or the one at the hit point. An unconfirmed value appears only in the label
     * with an empty field; a confirmed one prefills the field rounded to a whole number, e.g.
     * 3599.6 shows as 3600.
     */
    private void setWallDlgData(Dialog dialog){
    	GMWallInnerSeg seg;
        double dLen;
		TextView text = (TextView) dialog.findViewById(R.id.label);
		mInput = (EditText)dialog.findViewById(R.id.name);
        if(m_Man.m_pCurWall != null){
        	if (mModifyMode == MODIFY_WALLALL) {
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
    /**
     * m_nIsSure 1 loads the full unit list; 0, during sketching, loads the second array pair.
     */
    private void setRoomUnitData(Dialog dialog)
    {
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
    /**
     * Prefills all three fields. Corner-window type 0 locks the offset field and enables the cover
     * box, and other types do the reverse. Focus starts on the height field.
     */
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
			mInput2.selectAll();
			mInput2.requestFocus();  
	}
	
    /**
     * The door width is prefilled only once confirmed. Height and the cover and sill boxes always
     * reflect the current door.
     */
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
    /**
     * Shared by the window dialog and DIALOG_MODIFY_WALLHOLE. The elevation shown is the z of the
     * window position.
     */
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
    
    /**
     * Fields are bound and prefilled only while a column is selected; otherwise they keep whatever
     * text they had.
     */
    private void setColumnDlgData(Dialog dialog) {
        mInput1 = (EditText) dialog.findViewById(R.id.editLength);
        mInput2 = (EditText) dialog.findViewById(R.id.editWidth);

        mInput1.setInputType(InputType.TYPE_CLASS_NUMBER);
        mInput2.setInputType(InputType.TYPE_CLASS_NUMBER);
        setSoftInputForEditText(dialog, mInput1);

        if (m_Man.m_pCurColumn != null) {
            double dLen = m_Man.m_pCurColumn.m_dLength;
            TextView text = (TextView) dialog
                    .findViewById(R.id.checkedTextView1);

            if (!m_Man.m_pCurColumn.m_bSurePar) {
                dialog.setTitle(R.string.draw_room_type_input);
                text.setText(String.format(
                        getString(R.string.draw_room_length), dLen));
                mInput1.setText("");
            } else {
                dialog.setTitle(R.string.draw_room_modify_input);
                String str = String.format("%.0f", dLen);
                mInput1.setText(str);
            }
            dLen = m_Man.m_pCurColumn.m_dWidth;
            text = (TextView) dialog.findViewById(R.id.CheckedTextView01);

            if (!m_Man.m_pCurColumn.m_bSurePar) {
                dialog.setTitle(R.string.draw_room_please_input);
                text.setText(String.format(
                        getString(R.string.draw_room_width1), dLen));
                mInput2.setText("");
            } else {
                String str = String.format("%.0f", dLen);
                text.setText(R.string.draw_room_width);
                mInput2.setText(str);
            }
            
            setOnClickAndOnFocusChangeForEditText(mInput1);
            setOnClickAndOnFocusChangeForEditText(mInput2);            
            mInput1.selectAll();
            mInput1.requestFocus() ;
        }
    }

    /**
     * The side angle is stored in radians and shown in degrees with one decimal, so PI/2 shows as
     * 90.0.
     */
    private void setProwinDlgData(Dialog dialog) {
        mInput1 = (EditText) dialog.findViewById(R.id.editWidth);
        mInput2 = (EditText) dialog.findViewById(R.id.editHeight);
        mInput3 = (EditText) dialog.findViewById(R.id.editElev);
        mInput4 = (EditText) dialog.findViewById(R.id.editDepth);
        mInput5 = (EditText) dialog.findViewById(R.id.editSideAngle);

        mInput1.setInputType(InputType.TYPE_CLASS_NUMBER);
        mInput2.setInputType(InputType.TYPE_CLASS_NUMBER);
        mInput3.setInputType(InputType.TYPE_CLASS_NUMBER);
        mInput4.setInputType(InputType.TYPE_CLASS_NUMBER);
        mInput5.setInputType(InputType.TYPE_CLASS_NUMBER);
        setSoftInputForEditText(dialog, mInput1);

        if (m_Man.m_pCurDWin != null) {
            double dWidth = m_Man.m_pCurDWin.m_dWidth; // width.
            TextView text = (TextView) dialog
                    .findViewById(R.id.checkedTextView1);

            if (!m_Man.m_pCurDWin.m_bSurePar) {
                dialog.setTitle(R.string.draw_room_type_input);
                text.setText(String.format(
                        getString(R.string.draw_room_width1), dWidth));
                mInput1.setText("");
            } else {
                dialog.setTitle(R.string.draw_room_modify_input);

                text.setText(R.string.draw_room_width);
                String str = String.format("%.0f", dWidth);
                mInput1.setText(str);
            }

            double dHeight = m_Man.m_pCurDWin.m_dHeight; // height.
            TextView text1 = (TextView) dialog
                    .findViewById(R.id.CheckedTextView01);
            text1.setText(R.string.draw_room_height);
            String str = String.format("%.0f", dHeight);
            mInput2.setText(str);

            double dElev = m_Man.m_pCurDWin.m_ptPosition.z; // elevation from ground.
            TextView text2 = (TextView) dialog
                    .findViewById(R.id.CheckedTextView02);
            text2.setText(R.string.draw_room_input_elev);
            str = String.format("%.0f", dElev);
            mInput3.setText(str);

            double dDepth = m_Man.m_pCurDWin.m_dThick; // 窗外伸长度
            text = (TextView) dialog.findViewById(R.id.CheckedTextView04);
            text.setText(R.string.draw_room_out_depth);
            str = String.format("%.0f", dDepth);
            mInput4.setText(str);

            double dAngle = m_Man.m_pCurDWin.m_dAngle; // 两侧角度.
            str = String
                    .format("%.1f", dAngle * 180 / Math.PI);
            mInput5.setText(str);

            mBox = (CheckBox) dialog.findViewById(R.id.addCover);
            mBox.setChecked(m_Man.m_pCurDWin.m_nHasCover == 1);
            
            setOnClickAndOnFocusChangeForEditText(mInput1);
            setOnClickAndOnFocusChangeForEditText(mInput2);
            setOnClickAndOnFocusChangeForEditText(mInput3);
            setOnClickAndOnFocusChangeForEditText(mInput4);
            setOnClickAndOnFocusChangeForEditText(mInput5);            
            mInput1.selectAll();
            mInput1.requestFocus() ;
        }
    }
    /**
     * Save dialog. The name field is disabled, so the prefilled plan name is what gets saved. An
     * existing file with that name and .xtd in m_sPath blocks saving and changes the label.
     */
    private Dialog createSaveDialog() {
        final Dialog d = new Dialog(this);
        Window window = d.getWindow();
        window.setFlags(LayoutParams.FLAG_BLUR_BEHIND,
                LayoutParams.FLAG_BLUR_BEHIND);

        d.setContentView(R.layout.dr_modify);
        d.setTitle(R.string.draw_room_save_file);

        mInput = (EditText) d.findViewById(R.id.name);
        mInput.setEnabled(false);
        TextView text = (TextView) d.findViewById(R.id.label);
        text.setText(R.string.draw_room_save_filename);

        setSaveDlgData(d);

        Button btnOk = (Button) d.findViewById(R.id.btnOK);
        Button btnCancel = (Button) d.findViewById(R.id.btnCancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String name = mInput.getText().toString();
                //make sure name is valid
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                //check if file exists
                File f1 = new File(m_sPath, name + ".xtd");
                if (f1.exists()) {
                    TextView text = (TextView) d.findViewById(R.id.label);
                    text.setText(R.string.draw_room_file_exist);
                    return;
                }
                // Writes the model as XML and dismisses all dialogs. Only on the quit-save path
                // does it also return the room to the caller and finish.
                String fileName = m_sPath + name + ".xtd";
                File file = new File(m_sPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                GIXmlIo xml = new GIXmlIo(m_Man);
                xml.writeMobileDataToXML(fileName);
                cleanupModifyDialog();
                // return the saved room to the caller
                if (mModifyMode == MODIFY_QUITSAVE) {
                	Intent mIntent = new Intent();
                	mIntent.putExtra("file", m_Man.lastImageFilePath);
                	mIntent.putExtra("roomId", roomId);
                	mIntent.putExtra("roomName", roomName);
                	mIntent.putExtra("roomType", roomType);
                	if(newhas){
                		mIntent.putExtra("result", "hasNew");
                	}
                	DrawRoom.this.setResult(Activity.RESULT_OK, mIntent);
                	clearInput();
                	DrawRoom.this.finish();
                }
               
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

    /**
     * An unchanged width only confirms the item. Otherwise the wall segment at the item's
     * position, flattened to z 0, is resized with setWallSegInnerLen, and the width is stored and
     * spoken only if that succeeds; on failure a toast appears and the old width stays.
     */
    void setDWinWidth(double dWidth, boolean isSpeak) {
        if (m_Man.m_pCurDWin.m_dWidth != dWidth) {
            Point3d ptHit = new Point3d(m_Man.m_pCurDWin.m_ptPosition);
            ptHit.z = 0d;
            boolean bRet = m_Man.setWallSegInnerLen(m_Man.m_pCurDWin.m_pWall,
                    ptHit, dWidth, true, 3);
            if (bRet) {
                m_Man.m_pCurDWin.m_dWidth = dWidth;
                m_Man.m_pCurDWin.m_bSurePar = true;
                yfbdttsSpeak(dWidth, isSpeak);
            } else {
                Toast.makeText(
                        this,
                        getString(R.string.DrawRoom_31),
                        3000).show();
            }
        } else {
            m_Man.m_pCurDWin.m_bSurePar = true;
            yfbdttsSpeak(dWidth, isSpeak);
        }
    }    
    /**
     * Projecting-window dialog. Width is 300–8000, height 400–4000, elevation 0–4000, depth
     * 100–3000 and side angle 30–150 degrees, which is converted to radians on save (90 gives
     * PI/2).
     */
    private Dialog createProWinDialog() {
        final Dialog d = new Dialog(this);
        Window window = d.getWindow();
        window.setFlags(LayoutParams.FLAG_BLUR_BEHIND,
                LayoutParams.FLAG_BLUR_BEHIND);
        d.setTitle(R.string.draw_room_msg45);
        d.setContentView(R.layout.dr_win1);

        setProwinDlgData(d);

        Button btnOk = (Button) d.findViewById(R.id.btnOK);
        Button btnCancel = (Button) d.findViewById(R.id.btnCancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean bRet = true;
                double dWidth, dHeight, dElev, dDepth, dAngle;
                InputValidator validator = new InputValidator(v);
                try {
                    dWidth = validator.getDoubleFromRange(mInput1, 300, 8000, getString(R.string.draw_room_msg46));
                    dHeight = validator.getDoubleFromRange(mInput2, 400, 4000, getString(R.string.draw_room_msg47));
                    dElev = validator.getDoubleFromRange(mInput3, 0, 4000, getString(R.string.draw_room_msg48));
                    dDepth = validator.getDoubleFromRange(mInput4, 100, 3000, getString(R.string.draw_room_msg49));
                    dAngle = validator.getDoubleFromRange(mInput5, 30, 150, getString(R.string.draw_room_msg50));
                } catch (InputValidatorException e) {
                    e.show();
                    return;
                }

                // The width goes through setDWinWidth so the wall segment is resized as well; the
                // other values are written directly to the window.
                setDWinWidth(dWidth, false);
                m_Man.m_pCurDWin.m_dThick = dDepth;
                m_Man.m_pCurDWin.m_ptPosition.z = dElev;
                m_Man.m_pCurDWin.m_dHeight = dHeight;
                m_Man.m_pCurDWin.m_dAngle = Math.PI * dAngle / 180.0;
                m_Man.m_pCurDWin.m_nHasCover = mBox.isChecked() ? 1 : 0;

                m_Man.m_pCurDWin.m_bSurePar = true;
                m_Man.setModified();

                invalidateView();

                clearInput();
                d.dismiss();

                m_Man.resetHit();
                setBtnState();

                if (!bRet) {
                    SystemClock.sleep(200);
                    doNotify(getString(R.string.draw_room_msg51), true);
                }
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

    /**
     * Window dialog used for both window ids; DIALOG_MODIFY_WALLHOLE hides tableRow5. The ranges
     * are width 200–8000, height 200–6000 and elevation 0–4000.
     */
    private Dialog createWinDialog(final int type) {
        final Dialog d = new Dialog(this);
        Window window = d.getWindow();
        window.setFlags(LayoutParams.FLAG_BLUR_BEHIND,
                LayoutParams.FLAG_BLUR_BEHIND);
        d.setTitle(R.string.draw_room_msg41);
        d.setContentView(R.layout.dr_win0);
        setWinDlgData(d);

        Button btnOk = (Button) d.findViewById(R.id.btnOK);
        Button btnCancel = (Button) d.findViewById(R.id.btnCancel);

        if(type == DIALOG_MODIFY_WALLHOLE)
        {
        	d.findViewById(R.id.tableRow5).setVisibility(View.GONE);
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean bRet = true;
                double dWidth, dHeight, dElev;
                InputValidator validator = new InputValidator(v);

                try {
                    dWidth = validator.getDoubleFromRange(mInput1, 200, 8000, getString(R.string.draw_room_msg46));
                    dHeight = validator.getDoubleFromRange(mInput2, 200, 6000, getString(R.string.draw_room_msg47));
                    dElev = validator.getDoubleFromRange(mInput3, 0, 4000, getString(R.string.draw_room_msg48));
                } catch (InputValidatorException e) {
                    e.show();
                    return;
                }

                setDWinWidth(dWidth, false);
                m_Man.m_pCurDWin.m_dHeight = dHeight;
                m_Man.m_pCurDWin.m_ptPosition.z = dElev;
                // The cover and door-stone flags follow mBox and mBox1, bound by setWinDlgData.
                m_Man.m_pCurDWin.m_nHasCover = mBox.isChecked() ? 1:0;
                m_Man.m_pCurDWin.m_nHasDoorStone = mBox1.isChecked() ? 1:0;
                m_Man.m_pCurDWin.m_bSurePar = true;

                invalidateView();
                m_Man.setModified();

                clearInput();
                d.dismiss();

                m_Man.resetHit();
                setBtnState();

                if (!bRet) {
                    SystemClock.sleep(200);
                    doNotify(getString(R.string.draw_room_msg51), true);
                }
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
    /**
     * Door dialog with width 300–6000 and height 600–6000. The cover and sill flags are read from
     * the dialog's own views rather than the mBox fields.
     */
    private Dialog createDoorDialog() {
        final Dialog d;
        System.out.println("系统的创建门修改对话框");
        d = new Dialog(this);
        Window window = d.getWindow();
        window.setFlags(LayoutParams.FLAG_BLUR_BEHIND,
                LayoutParams.FLAG_BLUR_BEHIND);
        d.setTitle(R.string.draw_room_msg53);
        d.setContentView(R.layout.dr_door1);
        setDoorDlgData(d);

        Button btnOk = (Button) d.findViewById(R.id.btnOK);
        Button btnCancel = (Button) d.findViewById(R.id.btnCancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean bRet = true;
                double dWidth, dHeight;
                InputValidator validator = new InputValidator(v);

                try {
                    dWidth = validator.getDoubleFromRange(mInput1, 300, 6000, getString(R.string.draw_room_msg46));
                    dHeight = validator.getDoubleFromRange(mInput2, 600, 6000, getString(R.string.draw_room_msg47));
                } catch (InputValidatorException e) {
                    e.show();
                    return;
                }

                setDWinWidth(dWidth, false);
                m_Man.m_pCurDWin.m_dHeight = dHeight;
                CheckBox box = (CheckBox) d.findViewById(R.id.addCover);
                m_Man.m_pCurDWin.m_nHasCover = box.isChecked() ? 1 : 0;

                box = (CheckBox) d.findViewById(R.id.addSill);
                m_Man.m_pCurDWin.m_nHasDoorStone = box.isChecked() ? 1 : 0;

                m_Man.m_pCurDWin.m_bSurePar = true;

                invalidateView();
                m_Man.setModified();

                clearInput();
                d.dismiss();

                m_Man.resetHit();
                setBtnState();

                if (!bRet) {
                    SystemClock.sleep(200);
                    doNotify(getString(R.string.draw_room_msg51), true);
                }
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
    /**
     * Girder dialog. The first field goes to m_dWidth and the second to m_dHeight, both 10–5000.
     * The distance (0–5000) goes to setNearDist, and a false result shows a message after the
     * dialog closes.
     */
    private Dialog createGirderDialog() {
        final Dialog d = new Dialog(this);
        Window window = d.getWindow();
        window.setFlags(LayoutParams.FLAG_BLUR_BEHIND,
                LayoutParams.FLAG_BLUR_BEHIND);
        d.setTitle(R.string.draw_room_msg54);
        d.setContentView(R.layout.dr_girder);
        setGirderDlgData(d);

        Button btnOk = (Button) d.findViewById(R.id.btnOK);
        Button btnCancel = (Button) d.findViewById(R.id.btnCancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                double dLen, dWid, dDist;
                InputValidator validator = new InputValidator(v);

                try {
                    dLen = validator.getDoubleFromRange(mInput1, 10, 5000, getString(R.string.draw_room_msg46));
                    dWid = validator.getDoubleFromRange(mInput2, 10, 5000, getString(R.string.draw_room_msg48));
                    dDist = validator.getDoubleFromRange(mInput3, 0, 5000, getString(R.string.draw_room_msg55));
                } catch (InputValidatorException e) {
                    e.show();
                    return;
                }
                m_Man.m_pCurGirder.m_dWidth = dLen;
                m_Man.m_pCurGirder.m_dHeight = dWid;
                m_Man.m_pCurGirder.m_bSurePar = true;

                boolean bRet = m_Man.m_pCurGirder.setNearDist(dDist, m_Man.m_pCurRoom);

                invalidateView();
                m_Man.setModified();

                clearInput();
                d.dismiss();

                m_Man.resetHit();
                setBtnState();

                if (!bRet) {
                    SystemClock.sleep(200);
                    doNotify(getString(R.string.draw_room_msg56), true);
                }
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

    /**
     * Column dialog with length and width 10–5000; mInput1 and mInput2 are bound again here after
     * setColumnDlgData.
     */
    private Dialog createColumnDialog() {
        final Dialog d = new Dialog(this);
        Window window = d.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        d.setTitle(R.string.draw_room_msg52);
        d.setContentView(R.layout.dr_column);
        setColumnDlgData(d);

        Button btnOk = (Button) d.findViewById(R.id.btnOK);
        Button btnCancel = (Button)d.findViewById(R.id.btnCancel);
        mInput1 = (EditText)d.findViewById(R.id.editLength);
        mInput2 = (EditText)d.findViewById(R.id.editWidth);

        btnOk.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                boolean bRet = true;
                {
                    InputValidator validator = new InputValidator(v);
                    double dLen;
                    double dWid;

                    try {
                        dLen = validator.getDoubleFromRange(mInput1, 10.0, 5000.0,	getString(R.string.draw_room_msg43));
                        dWid = validator.getDoubleFromRange(mInput2, 10.0, 5000.0,	getString(R.string.draw_room_msg46));
                    }
                    catch (InputValidatorException e) {
                        e.show();
                        return;
                    }

                    Vector3d vRoomDir = m_Man.m_pCurColumn.m_pParWall.GetToCellVec(m_Man.m_pCurRoom);

                    // A new length resizes the wall segment at the column's foot. The centre is
                    // moved back out of the room onto the wall line by half the column width plus
                    // half the wall width; 400 and 240 give 320.
                    if(m_Man.m_pCurColumn.m_dLength != dLen){
                        Point3d ptHit = new Point3d(m_Man.m_pCurColumn.m_ptPosition);
                        ptHit = ptHit.subtract(vRoomDir.scale((m_Man.m_pCurColumn.m_dWidth + m_Man.m_pCurColumn.m_pParWall.m_dWidth)/2));
                        ptHit.z = 0;
                        bRet  =  m_Man.setWallSegInnerLen(m_Man.m_pCurColumn.m_pParWall, ptHit, dLen, true, 3);
                        if(bRet)
                        {
                            m_Man.m_pCurColumn.m_dLength = dLen;
                            m_Man.m_pCurColumn.m_bSurePar = true;
                        }
                    }
                    else{
                        m_Man.m_pCurColumn.m_bSurePar = true;
                    }

                    // A new width keeps the wall-side face in place by moving the centre into the
                    // room by half the change, so going from 400 to 600 moves it 100.
                    if(m_Man.m_pCurColumn.m_dWidth != dWid){
                        double dDist = (dWid - m_Man.m_pCurColumn.m_dWidth)/2;
                        m_Man.m_pCurColumn.m_dWidth = dWid;
                        m_Man.m_pCurColumn.m_ptPosition.set(m_Man.m_pCurColumn.m_ptPosition.plus(vRoomDir.scale(dDist)));
                    }

                    // Rebuilds the outline after the edits. The column counts as confirmed even
                    // when the length change failed; bRet only triggers the message.
                    m_Man.m_pCurColumn.genPolyPt();
                    m_Man.m_pCurColumn.m_bSurePar = true;

                }

                invalidateView();
                m_Man.setModified();
                clearInput();
                d.dismiss();
                m_Man.resetHit();
                setBtnState();

                if(!bRet){
                    SystemClock.sleep(200);
                    doNotify(getString(R.string.draw_room_msg51), true);
                }
            }});

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearInput();
                d.dismiss();
            }});

        return d;
     }

    /**
     * An empty model only asks whether to leave. Otherwise it asks to save first: yes opens the
     * save dialog and no leaves without saving. onPrepareDialog has no case for this id, so the
     * choice is fixed when the dialog is first built.
     */
    private Dialog createQuitDialog(){

         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         if(m_Man.isEmpty() == 1){
             mModifyMode = MODIFY_QUIT;
             builder.setMessage(R.string.draw_room_exit_drawing);
             builder.setCancelable(false);
         }
         else{
             mModifyMode = MODIFY_QUITSAVE;
             builder.setCancelable(true);
             builder.setMessage(R.string.draw_room_save_before_exit);
         }
         builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
             @Override
             public void onCancel(DialogInterface dialog) {
                 cleanupModifyDialog();
             }});

         builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
                 if (mModifyMode == MODIFY_QUIT) {
                     finish();
                 }
                 else {
                     mModifyMode = MODIFY_QUITSAVE;
                     showDialog(DIALOG_SAVEFILE);
                 }
             }
         });
         builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
                 if(mModifyMode == MODIFY_QUIT){
                     dialog.cancel();
                 }
                 else{
                     finish();
                 }
             }
         });

         return builder.create();

     }

    /**
     * Static tips dialog showing draw_room_tips; it has no buttons of its own.
     */
    private Dialog createAboutDialog() {
		Dialog dialog;
		dialog = new Dialog(this);
		Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		dialog.setContentView(R.layout.about_view);

        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(R.string.draw_room_tips);
		
		return dialog;
	}
    /**
     * Ceiling-height dialog that accepts 1000–6000; the keyboard is forced open when it is built.
     */
    private Dialog createRoomHeightDialog() {
		final Dialog dlg = new Dialog(this);
		Window window = dlg.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dlg.setTitle(R.string.draw_room_input_ceiling_h);
		dlg.setContentView(R.layout.dr_wall);
		mInput = (EditText) dlg.findViewById(R.id.name);
        TextView text = (TextView)dlg.findViewById(R.id.label);
        text.setText(R.string.draw_room_input_measured_ceiling_h);
        setRoomHeightDialogData(dlg);
        mInput.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_NORMAL);
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.showSoftInput(mInput, InputMethodManager.SHOW_FORCED);
		
		Button btnOk = (Button) dlg.findViewById(R.id.btnOK);
		Button btnCancel = (Button)dlg.findViewById(R.id.btnCancel);
		
		btnOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
                InputValidator validator = new InputValidator(v);
                double dHeight;

                try{
                    dHeight = validator.getDoubleFromRange(mInput, 1000.0, 6000.0, getString(R.string.draw_room_msg57));
                }
                catch(InputValidatorException e){
                    e.show();
                    return;
                }
                if(m_Man.m_dRoomHeight != dHeight){
                    m_Man.m_dRoomHeight = dHeight;
                }
                 mInput = null;
                 dlg.dismiss();
			}});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                 mInput = null;
				 dlg.dismiss();
			}});
		
		return dlg;
	}
	/**
	 * Wall-length dialog: a segment accepts 0–30000, a whole wall 100–30000. After a successful
	 * entry, if enough walls are measured and doors and windows are placed, it offers to derive
	 * the remaining walls with dealOtherWall.
	 */
	private Dialog createWallDialog() {
		final Dialog dlg = new Dialog(this);
		Window window = dlg.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
            WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		dlg.setTitle(R.string.draw_room_type_input);
		dlg.setContentView(R.layout.dr_wall);
		mInput = (EditText) dlg.findViewById(R.id.name);
        setWallDlgData(dlg);
		Button btnOk = (Button) dlg.findViewById(R.id.btnOK);
		Button btnCancel = (Button)dlg.findViewById(R.id.btnCancel);		
		btnOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
                InputValidator validator = new InputValidator(v);
                double dLen;

                try{
                    if((m_Man.m_pCurSeg != null)){
                        dLen = validator.getDoubleFromRange(mInput, 0.0, 30000.0, getString(R.string.draw_room_msg58));
                    }
                    else
                    {
                        dLen = validator.getDoubleFromRange(mInput, 100.0, 30000.0, getString(R.string.draw_room_msg58));
                    }
                }
                catch(InputValidatorException e){
                    e.show();
                    return;
                }
                String ret = applyModify(dLen, false);
                mInput = null;
                dlg.dismiss();

                if(!DrawUtil.stringIsEmpty(ret)){
                    SystemClock.sleep(200);
                    doNotify(ret, true);
                }
                else
                {
                    if(m_Man.wallCanOk() && m_Man.hasRightDwin()){
                        SystemClock.sleep(200);
                        doNotify(getString(R.string.draw_room_msg59), true);
			
                        AlertDialog.Builder builder = new AlertDialog.Builder(DrawRoom.this);  
                        
                        builder.setTitle(getString(R.string.DrawRoom_32)); 

                        builder.setMessage(getString(R.string.DrawRoom_33));
        
                        builder.setPositiveButton(getString(R.string.DrawRoom_34), new DialogInterface.OnClickListener() {  
           
                           @Override  
                           public void onClick(DialogInterface dialog, int whichButton) { 
							m_Man.dealOtherWall();
                            invalidateView();
                           }  
                        }); 
                        builder.setNeutralButton(getString(R.string.DrawRoom_35), new DialogInterface.OnClickListener() {  
       
                           @Override  
                           public void onClick(DialogInterface dialog, int whichButton) { 
                           }  
                        });    
                        builder.show(); 
                    }
                }
            }});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                 mInput = null;
				 dlg.dismiss();
			}});
		
		return dlg;

	}
    /**
     * Applies a length to the current wall or segment and returns an error message, or null on
     * success. Before any wall is confirmed, the whole room is first scaled around the wall start,
     * so the sketch keeps its proportions at the new size; a 3000 wall entered as 3600 scales
     * everything by 1.2.
     */
    private String applyModify(double dLen, boolean isSpeak){

        String ret = null;
        if(mModifyMode == MODIFY_WALLALL){

            if(!m_Man.hasSureWall()){
                double dScale = dLen / m_Man.m_pCurWall.length();
                m_Man.scaleRoom(dScale, m_Man.m_pCurWall.m_ptStart);
            }

            if(m_Man.setWallInnerLen(m_Man.m_pCurWall, null, dLen, false)){
                yfbdttsSpeak(dLen, isSpeak);
                m_Man.m_pCurWall.m_bSure = true;
                // When enough walls are measured the selection is dropped; otherwise
                // switchToNextWall moves on to the next wall to measure.
                if(m_Man.wallCanOk()){
                    doNotify(getString(R.string.draw_room_enough_wall_measured), true);
                    m_Man.resetHit();
                }
                else
                {
                    switchToNextWall(m_Man.m_pCurWall);
                    if(m_Man.m_pCurSeg != null){
                        m_Man.m_pCurSeg = null;
                    }
                }
            }
            else{
                ret = getString(R.string.draw_room_msg60);
                m_Man.resetHit();
            }
        }
        else{
            if(!m_Man.setWallSegInnerLen(m_Man.m_pCurWall, m_Man.m_ptHit, dLen, true, 3)){
                ret = getString(R.string.draw_room_msg61);
            }else{
                yfbdttsSpeak(dLen, isSpeak);
                // A segment entry moves on to the next open segment automatically.
                switchNextSeg(true);
            }
        }

        m_Man.setModified();
        setBtnState();
        invalidateView();
        return ret;
    }

    private void cleanupModifyDialog() {

        // Dismisses every dialog ever created here, then nulls the input references.
        for(int i = 0; i < m_lstDlg.size(); i++)
        {
            Dialog mDialog = m_lstDlg.get(i);
            if(mDialog != null){
                mDialog.dismiss();
            }
        }
        clearInput();
    }

    /**
     * Only the base state is saved; the model is not put into the bundle.
     */
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle b) {
		super.onRestoreInstanceState(b);
	}

	/**
	 * Renders the plan into an offscreen bitmap by swapping m_Draw's canvas and view rectangle,
	 * then writes a JPEG and a 210-wide thumbnail. SETTING_PICMODE picks 1200×1600, or 768×1024
	 * when off.
	 */
	public void saveBmp(String sFile){

        YFConfig config = YFConfig.instance();
        boolean mode = config.getBoolean("SETTING_PICMODE", true);

        int height = mode ? 1600 : 1024;
        int width = mode ? 1200 : 768;

		Bitmap bmp = Bitmap.createBitmap(width, height,
			Bitmap.Config.RGB_565);

        Canvas canBak = m_Draw.mCanvas;
		Canvas can = new Canvas(bmp);

		bmp.eraseColor(m_Draw.m_nBackColor);
		m_Draw.mCanvas = can;

		Rect recBak = new Rect(m_Draw.m_Trans.m_rect);
		m_Draw.m_Trans.m_rect.set(0, 0, width, height);

		GExtents ext = new GExtents();
		m_Man.GetExtents(ext, true);
		// Fits the model extents plus a 400 margin at 0.95 of the image.
		m_Trans.SetDrawArea(ext.m_ptMin.x - 400, ext.m_ptMin.y - 400, ext.m_ptMax.x + 400, ext.m_ptMax.y + 400, 0.95);

		Point ptMin = new Point();
		Point ptMax = new Point();

		m_Trans.TransformPt(ext.m_ptMin.x, ext.m_ptMin.y, ptMin);
		m_Trans.TransformPt(ext.m_ptMax.x, ext.m_ptMax.y, ptMax);

		ArrayList<Point> lstPt = new ArrayList<Point>();
		m_Grid.GetGridPoints(m_Trans.GetPixelLength(), m_Trans.m_rect ,m_Trans, lstPt);
	
		Paint mBitmapPaint;
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		mBitmapPaint.setAlpha(200);
		mBitmapPaint.setColor(m_Grid.GetGriderColor());
	    mBitmapPaint.setStrokeWidth(0);
	    
		// Grid points come in start/end pairs, and each pair is drawn as one line.
		for(int i = 0; i < lstPt.size(); i+=2){
			m_Draw.mCanvas.drawLine(lstPt.get(i).x, lstPt.get(i).y, lstPt.get(i+1).x, lstPt.get(i+1).y, mBitmapPaint);
		}

		m_Man.Draw(m_Draw);

		File bitmapFile=new File(sFile);
		FileOutputStream bitmapWtriter = null;
		try {
			bitmapWtriter = new FileOutputStream(bitmapFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}

		if(bmp.compress(Bitmap.CompressFormat.JPEG, 80, bitmapWtriter)){
			Log.d("TAG", "保存文件成功!");                                                                         

            // Thumb定制
            try{
                int mWidth  = bmp.getWidth();
                int mHeight = bmp.getHeight();
                // The thumbnail height keeps the aspect ratio: 1600 × 210 / 1200 = 280, and 1024 ×
                // 210 / 768 = 280 as well.
                int nW = 210, nH = mHeight * nW/mWidth;
                Bitmap bitmap = ThumbnailUtils.extractThumbnail(bmp, nW, nH);
                // The thumbnail path replaces every "jpg" in the absolute path with "thumb".
                String thumbFile = bitmapFile.getAbsolutePath().replace("jpg", "thumb");
                FileOutputStream bitmapWtriter1 = new FileOutputStream(new File(thumbFile));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bitmapWtriter1);
            }catch(Exception ex){

            }
        }


		// Restores the screen rectangle and canvas, but refits the view to the extents at 0.85
		// rather than the zoom in use before.
		m_Draw.m_Trans.m_rect.set(recBak);
		m_Draw.m_Trans.SetDrawArea(ext.m_ptMin.x, ext.m_ptMin.y, ext.m_ptMax.x, ext.m_ptMax.y, 0.85);

        m_Draw.mCanvas = canBak;

	}
	
	/**
	 * Writes the model to its plan file. With bQuit it also writes the snapshot, updates the
	 * room's file records and finishes with a result. External storage must be mounted, otherwise
	 * it stops with a message before anything is written.
	 */
	private void saveQuit(boolean bQuit){
		int nPos = 0;
		Date dt = null;												// 户型名当前时间 
		SimpleDateFormat format = null;								// 存储当前时间
		String s = null;											// 转换后的时间
		String name = Environment.getExternalStorageState();							// 获取外部存储是否插入SD卡
		if (!name.equals(Environment.MEDIA_MOUNTED)) {								// 判断SD卡是否存在
			doNotify(getString(R.string.draw_room_msg32), false);
			return;
		}
		
		String x = null;
        // With a known file name, the path is m_sPath plus that name, and the folder is created if
        // missing.
        if(m_sXtdFile != null)
        {
            x = DrawUtil.appendFileName(m_sPath, m_sXtdFile);
            File file = new File(m_sPath);
            //如果文件夹不存在则创建
            if  (!file.exists()  && !file.isDirectory())
            {
                file.mkdirs();
            }
        }
        else
        {
            try {
                // Without a file name, one is made from the room type, a yyyyMMddHHmmss stamp and
                // .xtd, and stored in m_sXtdFile for later saves.
                dt = new Date();
                format = new SimpleDateFormat("yyyyMMddHHmmss");
                s = format.format(dt);
                m_sXtdFile = Integer.toString(m_Man.m_nRoomType) + s + ".xtd";
                x = DrawUtil.appendFileName(m_sPath, m_sXtdFile);		// 绝对地址--文件夹+文件名
            } catch (Exception e) {
                x = "temp";
                e.printStackTrace();
            }

            File f = new File(x);
            if (f.exists()) {											// 是否存在户型文件
                // On a name clash, suffixes _10 to _29 are tried. Each try strips only the last
                // extension, so suffixes add up: name.xtd, then name_10.xtd, then name_10_11.xtd.
                // The loop stops at the first free name or after the last try.
                for (int i = 10; i < 30; i++) {
                    nPos = m_sXtdFile.lastIndexOf(".");
                    m_sXtdFile = m_sXtdFile.substring(0, nPos);
                    m_sXtdFile += "_" + Integer.toString(i) + ".xtd";
                    x = DrawUtil.appendFileName(m_sPath, m_sXtdFile);

                    File f1 = new File(x);
                    if (!f1.exists()) {
                        break;
                    }
                }
            }
        }

        // Only a model with walls is written. MD5FILE rewrites the saved file through Util.MD51,
        // and CLIENT_LABEL toggles the remark button on each save.
        if(m_Man.m_lstWall.size() > 0)
        {
            GIXmlIo xml = new GIXmlIo(m_Man);
            xml.writeMobileDataToXML(x);

            boolean bTag = YFConfig.instance().getBoolean("MD5FILE", false);
            if(bTag){
                String s1 = FileUtil.getFromLocal(x);
                if(s1 != null){
                    byte[] s2 =  Util.MD51(s1);
                    FileUtil.save2Local(s2,x,false);
                }
            }

            if(YFConfig.instance().getBoolean("CLIENT_LABEL", false))
            {
               if(btnBeizhu.getVisibility() == android.view.View.VISIBLE)
               {
                   btnBeizhu.setVisibility(android.view.View.GONE);
               }
                else
               {
                   btnBeizhu.setVisibility(android.view.View.VISIBLE);
               }
            }
        }

        if(bQuit){

            RoomController controller = new RoomController(cid, bIsTemp);
            RoomController.Rooms.NRoom room = controller.getRoomByRoomId(roomId);
            // Existing records for the plan and its .jpg are reset to PS_UNUPLOAD, and missing
            // ones are added when the room exists. With no walls, both files and their records are
            // removed instead.
            boolean bIsExist = controller.thisRoomExistPhoto(room, x, false);

            if(m_Man.m_lstWall.size() > 0)
            {
                saveBmp(x + ".jpg");
                if(bIsExist){
                    controller.setPhotoStatus(x, RoomController.PS_UNUPLOAD);
                }
                else if(room != null){
                    controller.addFile2Room(room, x, false);
                }

                if(controller.thisRoomExistPhoto(room, x + ".jpg", false))
                {
                    controller.setPhotoStatus(x + ".jpg", RoomController.PS_UNUPLOAD);
                }
                else if(room != null)
                {
                    controller.addFile2Room(room, x + ".jpg", false);
                }
            }
            else
            {
               File f = new File(x);
               if(f.exists())
               {
                   f.delete();
               }

               File f1 = new File(x + ".jpg");
               if(f1.exists())
               {
                   f1.delete();
               }

                if(bIsExist)
                {
                   controller.deletePhoto(x);
                   controller.deletePhoto(x + ".jpg");
                }
            }

        	// On this path the caller always gets RESULT_OK with result hasNew and the last image
        	// path.
        	Intent mIntent = new Intent();
            mIntent.putExtra("file", m_Man.lastImageFilePath);
            mIntent.putExtra("roomId", roomId);
        	mIntent.putExtra("roomName", roomName);
        	mIntent.putExtra("roomType", roomType);
        	mIntent.putExtra("result", "hasNew");
        	setResult(RESULT_OK, mIntent);
        	finish();

        }
    	else
    	{
            Intent mIntent = new Intent();
            String filename = x.replace(m_sPath, "");
            filename = filename.replace("/", "");
    		mIntent.putExtra("File", filename);
    	}
	}// 草图区-撤销

    /**
     * 显示使用帮助
     */
    private void getUsageHelp(int whichStage) {
        // For each stage, nothing selected shows that stage's tooltip images; a selection shows a
        // toast matching the hit type.
        switch (whichStage) {
            case 0:// 第一阶段提示语
                if (m_Man.m_nHitType == ModelManager.HIT_NONE) {
                    showTooltipDialog("s1_", "drawroom_show_tooltip1", null);
                } else if (m_Man.m_nHitType == ModelManager.HIT_WALL) {
                    doNotify(getString(R.string.DrawRoom_36), true);
                } else {
                    doNotify(getString(R.string.draw_room_stage1), true);
                }
                break;
            case 1:// 第二阶段提示语
                if (m_Man.m_nHitType == ModelManager.HIT_NONE) {
                    showTooltipDialog("s2_", "drawroom_show_tooltip2", null);
                } else {
                    tipWhenClickTwo();
                }
                break;
            case 2:// 第三阶段提示语
                if (m_Man.m_nHitType == ModelManager.HIT_NONE) {
                    showTooltipDialog("s3_", "drawroom_show_tooltip4", new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (m_Man.m_dRoomHeight < 1) {// 层高未测量时弹出对话框
                                showDialog(DIALOG_ROOMHEIGHT);
                            }
                        }
                    });
                } else {
                    tipWhenClickThree();
                }
                break;
            case 3:// 第四阶段提示语
                if (m_Man.m_nHitType == ModelManager.HIT_NONE) {
                    showTooltipDialog("s4_", "drawroom_show_tooltip3", null);
                } else if (m_Man.m_nHitType == ModelManager.HIT_FURN) {
                    doNotify(getString(R.string.DrawRoom_37), true);
                } else if (m_Man.m_nHitType == ModelManager.HIT_INFO) {
                    doNotify(getString(R.string.DrawRoom_38), true);
                } else if (m_Man.m_nHitType == ModelManager.HIT_WALL
                        || m_Man.m_nHitType == ModelManager.HIT_DOOR
                        || m_Man.m_nHitType == ModelManager.HIT_WIN) {
                    doNotify(getString(R.string.DrawRoom_39), true);
                } else {
                    doNotify(getString(R.string.DrawRoom_40), true);
                }
                break;
        }
    }

    // /////////////////////////////////////////////////////////////////////
    private void clearInput() {

        // Nulls the input references so later mHandler messages are not routed into a closed
        // dialog's fields. The check boxes mBox and mBox1 keep their references.
        if (null != mInput) {
            mInput = null;
        }
        if (null != mInput1) {
            mInput1 = null;
        }
        if (null != mInput2) {
            mInput2 = null;
        }
        if (null != mInput3) {

            mInput3 = null;
        }
        if (null != mInput4) {

            mInput4 = null;
        }
        if (null != mInput5) {

            mInput5 = null;
        }
    }

    /**
     * Custom-furniture dialog with length and width 10–8000. In MODIFY_FURN mode it creates a
     * piece from block 0, named and sized from the dialog, and resets the mode to MODIFY_WALLALL.
     * Otherwise it edits the selected piece, if any.
     */
    private Dialog createCustFurnDialog() {
        final Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        window.setFlags(LayoutParams.FLAG_BLUR_BEHIND, LayoutParams.FLAG_BLUR_BEHIND);
        dialog.setContentView(R.layout.dr_custfurn);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOK);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean bRet = true;
                InputValidator validator = new InputValidator(v);
                if (null == m_Man) {
                    return;
                }
                double dLen, dWid;
                try {
                    dLen = validator.getDoubleFromRange(mInput1, 10, 8000, getString(R.string.draw_room_msg43));
                    dWid = validator.getDoubleFromRange(mInput2, 10, 8000, getString(R.string.draw_room_msg46));
                } catch (InputValidatorException e) {
                    e.show();
                    return;
                }
                int nAutoNear = 0;
                if (mBox.isChecked()) {
                    nAutoNear = 1;
                }
                if (mModifyMode == MODIFY_FURN) {
                    GMFurn pFurn = new GMFurn(0);
                    if (!pFurn.loadData(DrawUtil.g_lstBlock)) {
                        GMBlockRecord pB = DrawUtil.loadBlockRecord(pFurn.m_id, DrawRoom.this);
                        pFurn.m_data = pB;
                        DrawUtil.g_lstBlock.put(Integer.valueOf(pFurn.m_id), pB);
                    }
                    pFurn.m_sName = mInput.getText().toString();
                    pFurn.setSize(dLen, dWid);
                    pFurn.genDisplayData(true, m_Trans);
                    pFurn.m_nAutoNear = nAutoNear;
                    m_Man.appendFurn(pFurn);
                    mModifyMode = MODIFY_WALLALL;
                } else {
                    if (null != m_Man.m_pCurFurn) {
                        m_Man.m_pCurFurn.m_sName = mInput.getText().toString();
                        m_Man.m_pCurFurn.setSize(dLen, dWid);
                        m_Man.m_pCurFurn.m_nAutoNear = nAutoNear;
                        m_Man.m_pCurFurn.genDisplayData(false, m_Trans);
                    }
                }
                invalidateView();
                m_Man.setModified();
                clearInput();
                dialog.dismiss();
                if (!bRet) {
                    android.os.SystemClock.sleep(200);
                    doNotify(getString(R.string.draw_room_msg51), true);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearInput();
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 显示/隐藏右侧图片
     */
    private void showOrHiddenOptions() {
        //1.显示或隐藏使用帮助
        if (btnHelp.getVisibility() == View.VISIBLE)
            btnHelp.setVisibility(View.GONE);
        else
            btnHelp.setVisibility(View.VISIBLE);

        //3.显示或隐藏标注
        if (btnShowDim.getVisibility() == View.VISIBLE)
            btnShowDim.setVisibility(View.GONE);
        else
            btnShowDim.setVisibility(View.VISIBLE);

        //2.显示或隐藏备注
        final boolean bEnableRemarks = YFConfig.instance().getBoolean("CLIENT_LABEL", false);
        // The remark button is toggled only when the CLIENT_LABEL setting is on; help and
        // dimension buttons always toggle.
        if (bEnableRemarks) {
            if (btnBeizhu.getVisibility() == View.VISIBLE)
                btnBeizhu.setVisibility(View.GONE);
            else
                btnBeizhu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 使用语音合成朗读指定内容
     *
     * @param text 文本
     */
    private void yfbdttsSpeak(String text) {
        // Speaks only when the speech object exists; a null yfbdtts makes every call a no-op.
        if (yfbdtts != null) {
            yfbdtts.speak(text);
        }
    }

    /**
     * 使用语音合成播报数字，整数不带小数部分
     *
     * @param dLen        需要朗读的长度
     * @param hasSpeaking 是否需要播报
     */
    private void yfbdttsSpeak(double dLen, boolean hasSpeaking) {
        // Whole values are spoken without a decimal part: 2400.0 becomes "2400", while 2400.5
        // stays "2400.5".
        if (yfbdtts != null) {
            if (hasSpeaking) {
                if (dLen > Math.floor(dLen)) {
                    yfbdttsSpeak(dLen + "");
                } else {
                    yfbdttsSpeak((int) dLen + "");
                }
            }
        }
    }

    /**
     * 设置EditText焦点和单击监听器，获取焦点时全选内容，光标在末尾时再次点击也全选内容
     *
     * @param editText EditText组件
     */
    private void setOnClickAndOnFocusChangeForEditText(final EditText editText) {
        // The tag records whether the next tap at the end of the text should select all; losing
        // focus resets it to false.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (v instanceof EditText) {
                        v.setTag(false);
                    }
                }
            }
        };
        editText.setOnFocusChangeListener(onFocusChangeListener);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof EditText) {
                    String text = ((EditText) v).getText().toString();
                    int focusIndex = ((EditText) v).getSelectionStart();
                    // The first tap with the cursor at the end arms the tag, and the second
                    // selects the whole text. Taps elsewhere, or in an empty field, leave it
                    // alone.
                    if (!"".equals(text) && focusIndex == text.length()) {
                        boolean isSelectAll = false;
                        if (v.getTag() != null)
                            isSelectAll = (boolean) v.getTag();
                        if (isSelectAll) {
                            ((EditText) v).setText(text);
                            ((EditText) v).selectAll();
                            v.setTag(false);
                        } else {
                            v.setTag(true);
                        }
                    }
                }
            }
        };
        editText.setOnClickListener(onClickListener);
        editText.setSelectAllOnFocus(true);
    }

    /**
     * 为EditText赋新值，自动选中，并自动切换下一个输入源
     *
     * @param editText EditText组件
     * @param text     文本内容
     */
    private void setTextForEditText(EditText editText, String text) {
        // Writes the value, selects it so the next value replaces it, then moves focus on.
        if (editText != null) {
            editText.setText(text);
            editText.selectAll();
            autoGotoNextInput();
        }
    }

    /**
     * 自动切换下一个输入源，光标定位到下一个输入源
     */
    private void autoGotoNextInput() {
        // Moves focus one field down the chain mInput to mInput5. From the last field, or when the
        // next field is absent, focus stays where it is.
        if (mInput != null && mInput.hasFocus()) {
            if (mInput1 != null) {
                mInput1.requestFocus();
            }
        } else if (mInput1 != null && mInput1.hasFocus()) {
            if (mInput2 != null) {
                mInput2.requestFocus();
            }
        } else if (mInput2 != null && mInput2.hasFocus()) {
            if (mInput3 != null) {
                mInput3.requestFocus();
            }
        } else if (mInput3 != null && mInput3.hasFocus()) {
            if (mInput4 != null) {
                mInput4.requestFocus();
            }
        } else if (mInput4 != null && mInput4.hasFocus()) {
            if (mInput5 != null) {
                mInput5.requestFocus();
            }
        }
    }

    /**
     * 当蓝牙设备连接的时候，软键盘不显示；否则，显示软键盘
     *
     * @param dialog   当前Dialog
     * @param editText EditText组件
     */
    private void setSoftInputForEditText(Dialog dialog, EditText editText) {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With a Bluetooth device connected the keyboard is hidden, because values can arrive
        // through mHandler; otherwise it is forced open.
        if (!BlueToothFactory.isBluetoothConnected()) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);//自动显示软键盘
            im.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        } else {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 当前位置点击"点击第二步"时，提示用户当前的状态
     */
    private void tipWhenClickTwo() {
        // Picks a structure-stage hint from the hit type. With nothing selected, it picks from how
        // complete the walls are, checking wallOk before wallCanOk.
        if (m_Man.m_nHitType == ModelManager.HIT_WALL) {
            if (m_Man.curwallOk()) {
                doNotify(getString(R.string.draw_room_wall_measured), false);
            } else {
                doNotify(getString(R.string.draw_room_msg1), false);
            }
        } else if (m_Man.m_nHitType == ModelManager.HIT_INFO) {
            doNotify(getString(R.string.DrawRoom_41), true);
        } else if (m_Man.m_nHitType == ModelManager.HIT_DOOR) {
            doNotify(getString(R.string.draw_room_msg2), true);
        } else if (m_Man.m_nHitType == ModelManager.HIT_WIN) {
            doNotify(getString(R.string.draw_room_msg3), false);
        } else if (m_Man.m_nHitType == ModelManager.HIT_COLUMN) {
            doNotify(getString(R.string.draw_room_msg4), false);
        } else if (m_Man.m_nHitType == ModelManager.HIT_GIRDER) {
            doNotify(getString(R.string.draw_room_msg5), false);
        } else if (m_Man.m_nHitType == ModelManager.HIT_CORWIN) {
            doNotify(getString(R.string.draw_room_msg6), false);
        } else if (m_Man.wallOk()) {
            doNotify(getString(R.string.draw_room_enough_param), true);
        } else if (m_Man.wallCanOk()) {
            doNotify(getString(R.string.draw_room_enough_wall_measured), true);
        } else {
            doNotify(getString(R.string.draw_room_msg7), true);
        }
    }

    /**
     * 当前位置点击"点击第三步"时，提示用户当前的状态
     */
    private void tipWhenClickThree() {
        // When everything is confirmed, it only checks the room height, where above 1000 counts as
        // set. Otherwise it reports what is still missing for the selected item; a door, window or
        // column with neither parameters nor position confirmed gets no message.
        if (m_Man.allOtherOk()) {
            if (m_Man.m_dRoomHeight > 1000) {
                doNotify(getString(R.string.draw_room_measured_all), false);
            } else {
                doNotify(getString(R.string.DrawRoom_42), false);
            }
        } else if (m_Man.m_nHitType == ModelManager.HIT_WALL) {
            if (m_Man.m_pCurSeg != null) {
                if (m_Man.m_pCurSeg.m_nType == 0 && m_Man.m_pCurSeg.m_pWall
                        .hasNoSureSeg(m_Man.m_pCurSeg)) {
                    doNotify(getString(R.string.draw_room_input_wall_param), false);
                } else {
                    doNotify(getString(R.string.draw_room_wall_finished), false);
                }
            }
        } else if (m_Man.m_nHitType == ModelManager.HIT_DOOR) {
            if (m_Man.m_pCurDWin.m_bSurePar && m_Man.m_pCurDWin.m_nSurePos > 0) {
                doNotify(getString(R.string.draw_room_door_finished), false);
            } else if (m_Man.m_pCurDWin.m_bSurePar) {
                doNotify(getString(R.string.draw_room_door_pos), false);
            } else if (m_Man.m_pCurDWin.m_nSurePos > 0) {
                doNotify(getString(R.string.draw_room_door_param), false);
            }
        } else if (m_Man.m_nHitType == ModelManager.HIT_WIN) {
            if (m_Man.m_pCurDWin.m_bSurePar && m_Man.m_pCurDWin.m_nSurePos > 0) {
                doNotify(getString(R.string.draw_room_win_finished), false);
            } else if (m_Man.m_pCurDWin.m_bSurePar) {
                doNotify(getString(R.string.draw_room_win_pos), false);
            } else if (m_Man.m_pCurDWin.m_nSurePos > 0) {
                doNotify(getString(R.string.draw_room_win_param), false);
            }
        } else if (m_Man.m_nHitType == ModelManager.HIT_COLUMN) {
            if (m_Man.m_pCurColumn.m_bSurePar && m_Man.m_pCurColumn.m_nSurePos > 0) {
                doNotify(getString(R.string.draw_room_column_finished), false);
            } else if (m_Man.m_pCurColumn.m_bSurePar) {
                doNotify(getString(R.string.draw_room_column_pos), false);
            } else if (m_Man.m_pCurColumn.m_nSurePos > 0) {
                doNotify(getString(R.string.draw_room_column_param), false);
            }
        } else if (m_Man.m_nHitType == ModelManager.HIT_GIRDER) {
            if (m_Man.m_pCurGirder.m_bSurePar) {
                doNotify(getString(R.string.draw_room_girder_finished), false);
            } else {
                doNotify(getString(R.string.draw_room_girder_pos), false);
            }
        } else if (m_Man.m_nHitType == ModelManager.HIT_CORWIN) {
            if (m_Man.m_pCurCorWin.m_bSurePar && m_Man.m_pCurCorWin.m_nSurePos == 2) {
                doNotify(getString(R.string.draw_room_corwin_finished), false);
            } else if (m_Man.m_pCurCorWin.m_bSurePar) {
                doNotify(getString(R.string.draw_room_corwin_pos), false);
            } else if (m_Man.m_pCurCorWin.m_nSurePos > 0) {
                doNotify(getString(R.string.draw_room_corwin_param), false);
            }
        } else {
            doNotify(getString(R.string.draw_room_all_units_measured), true);
        }
    }

    /**
     * 高亮显示对应阶段
     *
     * @param whichStage 阶段索引
     */
    private void highlightStage(int whichStage) {
        // The active tab is drawn half transparent in green, and the other tabs opaque in white.
        switch (whichStage) {
            case 0:
                btnDraft.setAlpha(0.5f);
                btnStructure.setAlpha(1.0f);
                btnParam.setAlpha(1.0f);
                btnArrangement.setAlpha(1.0f);
                btnDraft.setTextColor(Color.GREEN);
                btnStructure.setTextColor(Color.WHITE);
                btnParam.setTextColor(Color.WHITE);
                btnArrangement.setTextColor(Color.WHITE);
                break;
            case 1:
                btnDraft.setAlpha(1.0f);
                btnStructure.setAlpha(0.5f);
                btnParam.setAlpha(1.0f);
                btnArrangement.setAlpha(1.0f);
                btnDraft.setTextColor(Color.WHITE);
                btnStructure.setTextColor(Color.GREEN);
                btnParam.setTextColor(Color.WHITE);
                btnArrangement.setTextColor(Color.WHITE);
                break;
            case 2:
                btnDraft.setAlpha(1.0f);
                btnStructure.setAlpha(1.0f);
                btnParam.setAlpha(0.5f);
                btnParam.setTextColor(Color.BLUE);
                btnArrangement.setAlpha(1.0f);
                btnDraft.setTextColor(Color.WHITE);
                btnStructure.setTextColor(Color.WHITE);
                btnParam.setTextColor(Color.GREEN);
                btnArrangement.setTextColor(Color.WHITE);
                break;
            case 3:
                btnDraft.setAlpha(1.0f);
                btnStructure.setAlpha(1.0f);
                btnParam.setAlpha(1.0f);
                btnArrangement.setAlpha(0.5f);
                btnDraft.setTextColor(Color.WHITE);
                btnStructure.setTextColor(Color.WHITE);
                btnParam.setTextColor(Color.WHITE);
                btnArrangement.setTextColor(Color.GREEN);
                break;
        }
    }

    // 第一阶段中点击“下一步”
    private boolean firstStageNext() {
        // Leaving the sketch stage requires dealRoom to build a room. On failure the wall nodes
        // are collected, m_bSearchOK goes false, the wall data is cleared and btnUndo is shown
        // again.
        btnUndo.setVisibility(View.GONE);
        m_bSearchOK = true;
        if (m_Man.dealRoom()) {
            saveQuit(false);
            switchView(1);
            return true;
        } else {
            doNotify(getString(R.string.draw_room_failed), true);
            btnUndo.setVisibility(View.VISIBLE);
            m_Man.collectSegOnPt();
            m_bSearchOK = false;
            m_Man.clearWallData();
            invalidateView();
            return false;
        }
    }

    // 第二阶段中点击“下一步”
    private boolean secondStageNext() {
        // Leaving the structure stage requires hasRightDwin. Walls are completed when wallCanOk
        // holds, the file is saved, and the room is re-derived if a wall end lies near the
        // outline.
        if (!m_Man.hasRightDwin()) {
            doNotify(getString(R.string.draw_room_msg8), false);
        } else {
            if (m_Man.wallCanOk()) {
                m_Man.dealOtherWall();
                m_Man.dealRoom();
            }
            saveQuit(false);
            // 如果有墙端点在轮廓线附近
            if (m_Man.hasNearWallNode()) {
                m_Man.dealRoom();
            }
            switchView(2);
            return true;
        }
        return false;
    }

    /**
     * When all items are confirmed, a room height under 1000 blocks this step. With the match
     * stage available the plan is saved and that stage opened; otherwise the plan is saved, the
     * activity finishes, and false is still returned.
     */
    private boolean thirthStageNext() {
        m_Man.resetHit();
        if (m_Man.allOtherOk()) {
            if (m_Man.m_dRoomHeight < 1000) {
                doNotify(getString(R.string.DrawRoom_43), false);
                return false;
            }
            m_nIsSure = 1;
        }
        if (AvalibleWorkMode >= 3) {
            saveQuit(false);
            switchView(3);
            return true;
        } else {
            saveQuit(true);
        }
        return false;
    }

	// The engine reads this screen through IDrawer.
	public boolean isSearchOK() {
		return m_bSearchOK;
	}

	public String getPath() {
		return m_sPath;
	}

	public TempInsert getDragInsert() {
		return m_pDragInsert;
	}

	public int getIsSure() {
		return m_nIsSure;
	}

	/**
	 * Lets a caller change the value that gates column and girder insertion and picks the
	 * room-unit arrays.
	 */
	public void setIsSure(int nIsSure) {
		m_nIsSure = nIsSure;
	}

	public Bitmap getSureBitmap() {
		return m_bmpSure;
	}

	public Bitmap getNoSureBitmap() {
		return m_bmpNoSure;
	}

	public Bitmap getHandBitmap() {
		return m_bmpHand;
	}
}
