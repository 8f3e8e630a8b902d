package com.renlalio.cloudlib.drawing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.YfbdTTS;
import com.renlalio.cloudlib.utils.bluetooth.BlueToothFactory;
import com.renlalio.common.YFConfig;
import java.util.ArrayList;

/**
 * Drawing screen for one room. Reads its inputs from intent extras, opens the drawing file and
 * switches the shared button bar to match the current stage and the kind of item hit
 * (m_Man.m_nHitType).
 */
public class DrawRoom extends Activity implements View.OnClickListener{
	DrawRoomView mDRVP = null;
	ModelManager m_Man;
	TransformCoord m_Trans;
	MemDrawDC m_Draw;
	DrawGrid m_Grid;
	private Button btnNew;
	private Button btnZoomL;
	private Button btnZoomS;
	private Button btnUndo;
	private Button btnDeal;
	private Button btnBack;
	private Button btnInfo;
	int m_nIsSure;
	/**
	 * Static defaults that onCreate overwrites with the real display size. Being static, the last
	 * measured size is shared by every instance.
	 */
	static int screenWidth = 1080;
	static int screenHeight = 1920;
	private int m_bCalled;
	public String m_sPath;
	private String m_sXtdFile;
	Bitmap m_bmpSure;
	Bitmap m_bmpNoSure;
	Bitmap m_bmpHand;
	String m_sRoomName;
	private TextView btnExit;
	private TextView btnDraft;
	private TextView btnStructure;
	private TextView btnParam;
	private TextView btnArrangement;
	private Toast toast;
	String m_stages[];
	boolean bIsTemp ;
	private ImageButton btnZoomIn;
	private ImageButton btnZoomOut;
	private ImageButton btnZoomAll;
	
	private ImageButton btnShowOperate;
	private ImageButton btnHelp;
	private ImageButton btnShowDim;
	private ImageButton btnBeizhu;
	
	public String cid;
	public String roomId;
	public String roomName;
	public String roomType;
	
	/**
	 * Highest index of the usable work modes. It is set to the configured count minus one, so the
	 * default of 4 gives 3.
	 */
	static int AvalibleWorkMode=3;
	
    private boolean canUseBluetooth;
    Handler mHandler;
    private YfbdTTS yfbdtts ;
    
    
	@SuppressLint("NewApi") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stage titles must be loaded before any view switch that might use them.
		m_stages = getResources().getStringArray(R.array.draw_room_stagesnew);
		
		Display display = getWindowManager().getDefaultDisplay();
	    yfbdtts=new YfbdTTS(this);
	   Point ptSize=new Point();
	   // Point-based getSize is missing on older platforms, where calling it throws an Error
	   // (NoSuchMethodError) rather than an Exception. That is why the catch falls back to the
	   // deprecated width and height getters.
	   try{
	    display.getSize(ptSize);
	    screenWidth = ptSize.x;
	    screenHeight = ptSize.y;
	   }catch(Error e){
		   screenWidth = display.getWidth();
		   screenHeight = display.getHeight();
	   }
	    	
	    m_Grid = new DrawGrid();
	    // The transform covers the whole screen in pixels. The ModelManager and MemDrawDC below
	    // take this same transform, so it must be built first.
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
	    // Room type 69 starts at 60% of the default scale. For example, a default scale of 1.0
	    // becomes 0.6.
	    if(m_Man.m_nRoomType==69){
	    m_Trans.setScale(m_Trans.getScale()*0.6);
	    }
	    AvalibleWorkMode=YFConfig.instance().getInt("AVALIBLE_WORKMODE",4)-1;
	    
	    m_sXtdFile = this.getIntent().getStringExtra("OpenFile");
	    // With no file to open the activity finishes. finish() does not return early, so the
	    // layout setup below still runs. The null-check further down then keeps openFile from
	    // being called with a null name.
	    if(m_sXtdFile == null)
	    	finish();
	    
		// requestWindowFeature has to come before setContentView, or the platform throws.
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
		
		// The file name is joined to the save path before it is opened. The else branch only runs
		// when no file was passed, which is the case where finish() was already called.
		if(m_sXtdFile != null)
		{
			String sFile = DrawUtil.appendFileName(m_sPath, m_sXtdFile);
			openFile(sFile);
		}
		else
			switchView(0);
		}
	
		@SuppressLint("NewApi") 
		@Override
	protected void onResume() {
			super.onResume();
			// Bluetooth is started on every resume, paused in onPause and stopped in onStop. This
			// keeps scanning limited to while the screen is visible.
			if(canUseBluetooth){
			    BlueToothFactory.startBlueTooth(this,mHandler);
			}
		}
	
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
	
	@Override 
	protected void onDestroy() {
		// Any open modify dialog is closed before the activity goes away, so it does not outlive
		// its window.
		cleanupModifyDialog();
		BlueToothFactory.removeBlueToothControlHandler(); 
		super.onDestroy();
	}

	/**
	 * A single Toast is created once and reused. Each new message replaces the one showing instead
	 * of queuing behind it. It is centred and shifted 155 px downward.
	 */
	void doNotify(String msg, boolean bLong) {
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
	 * Sets the button bar for the wall-draft stage. Hit type 10 offers clear, rectangle, L-shape
	 * and a draw/view toggle. Hit type 11 offers only delete. The next-stage button is always
	 * shown.
	 */
	private void setBtnWallState() {
		btnBack.setVisibility(View.GONE);
		if (m_Man.m_nHitType == 10) {
			btnNew.setVisibility(View.VISIBLE);
			btnNew.setText(R.string.draw_room_clear);
			btnZoomL.setVisibility(View.VISIBLE);
			btnZoomL.setText(R.string.draw_room_rect);
			btnZoomS.setVisibility(View.VISIBLE);
			btnZoomS.setText(R.string.draw_room_l);
			btnUndo.setVisibility(View.VISIBLE);
			// btnUndo works as a mode toggle. The pen icon shows while drawing and the eye icon
			// shows while viewing.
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
		else if (m_Man.m_nHitType == 11) {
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
	 * Click handling for the wall-draft stage. The zoom and next buttons are checked first. After
	 * that, the shared buttons mean different things depending on m_Man.m_nHitType.
	 */
	private void onClickWallDraft(View v) {
		
		// The in and out buttons call the opposite-named zoom methods on the view. Keep this
		// pairing unless the view's method names change.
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
		if (m_Man.m_nHitType == 10) {
			if (v == btnNew) {

				Vibrator vibrator = (Vibrator)getSystemService(this.VIBRATOR_SERVICE);

		        long[] pattern = {100, 100, 100,200}; 
		        vibrator.vibrate(pattern, -1);
				
				// If any measured (sure) wall exists, a confirmation dialog is shown before
				// clearing, because measured data would be lost. Without such walls it clears at
				// once.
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
									// The new rectangle room is saved before switching to view 1,
									// so that stage starts from the stored file.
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
									// createRoom(1) builds the L-shaped template, where
									// createRoom(0) above builds the rectangle.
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
				mDRVP.m_bDrawing = mDRVP.m_bDrawing ? false : true;
				setBtnState();
				invalidateView();
			} 
		} else if (m_Man.m_nHitType == 11) {
			if (v == btnNew) {
				// A confirmation is asked only when deleting would lose data: the wall is measured
				// or has info attached. The message names whichever loss applies, with attached
				// info taking priority.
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
	 * Moves the selection to a neighbouring available wall. It tries the wall sharing the start
	 * node, then the one sharing the end node. If neither is available it takes the next wall in
	 * list order, wrapping around. For example, index 4 of 5 goes to 0. As a last resort it takes
	 * the end-node neighbour even if that wall is unavailable.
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
	 * The hit point is set to the wall's midpoint so that checkWallHit resolves the selection
	 * against this wall.
	 */
	void setHitWall(GMWall pWall1) {
		m_Man.m_pCurWall = pWall1;
		m_Man.m_ptHit = GGeFunc.MidPoint(pWall1.m_ptStart,
				pWall1.m_ptEnd);
		m_Man.checkWallHit();
		invalidateView();
	}


	/**
	 * Sets the button bar for the base stage. Hit type 10 means nothing is selected, 11 a wall, 12
	 * a door or window, and 13, 15, 16 and 17 other items that can only be deleted or finished. It
	 * always ends by marking m_nIsSure as 1.
	 */
	private void setBtnBaseState() {
		btnBack.setVisibility(View.GONE);
		
		if (m_Man.m_nHitType == 10) {
			
			btnNew.setVisibility(View.VISIBLE);
			// The fill-parameters button appears only once the walls can be confirmed.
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
			
		} else if (m_Man.m_nHitType == 11) {
			btnNew.setVisibility(View.VISIBLE);
			btnNew.setText(R.string.draw_room_insert_door);
			btnZoomL.setVisibility(View.VISIBLE);
			btnZoomL.setText(R.string.draw_room_insert_win);
			// Changing a wall's length is offered only when checkWallHit returns 2.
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
			
		} else if (m_Man.m_nHitType == 12) {
			btnNew.setVisibility(View.VISIBLE);
			btnNew.setText(R.string.draw_room_delete);
			btnZoomL.setVisibility(View.VISIBLE);
			// Door/window kinds 1 and 5 get an extra left/right flip. This shifts "in/out" and
			// "finish" along one button.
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
		} else if (m_Man.m_nHitType == 16 || m_Man.m_nHitType == 13
				|| m_Man.m_nHitType == 15 || m_Man.m_nHitType == 17) {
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
}
