package com.renlalio.cloudlib.drawing;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.common.YFConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DrawRoom extends Activity implements View.OnClickListener {

	ModelManager m_Man;
	TransformCoord m_Trans;
	DrawGrid m_Grid;
	MemDrawDC m_Draw;
	// 11: wall length input, 16: quit without saving, 17: quit with save prompt
	@SuppressWarnings("unused")
	private int mModifyMode  = 11;
	ArrayList<Dialog> m_lstDlg = new ArrayList<Dialog>();

	private ImageButton btnBeizhu;
    public String m_sPath;
	public String cid;
    public String roomId;
	public String roomType;
	public String roomName;
	private String m_sXtdFile;
	boolean bIsTemp;

	private EditText mInput = null;
	private EditText mInput1 = null;
	private EditText mInput2 = null;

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

                    if(m_Man.m_pCurColumn.m_dLength != dLen){
                        Point3d ptHit = new Point3d(m_Man.m_pCurColumn.m_ptPosition);
                        // Start from the column centre and step back toward the wall by half the
                        // column width plus half the wall width. This lands on the wall's centre
                        // line, which is where the wall segment is measured. z is flattened so the
                        // point lies in the plan.
                        ptHit = ptHit.subtract(vRoomDir.scale((m_Man.m_pCurColumn.m_dWidth + m_Man.m_pCurColumn.m_pParWall.m_dWidth)/2));
                        ptHit.z = 0;
                        // The column length is applied as the inner length of the wall segment it
                        // stands on. The stored length and the confirmed flag change only when
                        // that call succeeds.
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

                    if(m_Man.m_pCurColumn.m_dWidth != dWid){
                        // The column grows or shrinks by the whole width difference, but its
                        // centre moves into the room by only half of it. This keeps the face
                        // against the wall in place. Example: width 200 to 300 gives dDist 50, so
                        // the centre moves 50 and the far face moves 100.
                        double dDist = (dWid - m_Man.m_pCurColumn.m_dWidth)/2;
                        m_Man.m_pCurColumn.m_dWidth = dWid;
                        m_Man.m_pCurColumn.m_ptPosition.set(m_Man.m_pCurColumn.m_ptPosition.plus(vRoomDir.scale(dDist)));
                    }

                    m_Man.m_pCurColumn.genPolyPt();
                    m_Man.m_pCurColumn.m_bSurePar = true;

                }

                invalidateView();
                m_Man.setModified();
                clearInput();
                d.dismiss();
                m_Man.resetHit();
                setBtnState();

                // The failure notice is raised after the dialog is dismissed and the view
                // refreshed, with a 200 ms pause first.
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

    private Dialog createQuitDialog(){

         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         // An empty model quits without a save prompt (mode 16) and cannot be cancelled by back.
         // Otherwise mode 17 asks whether to save first.
         if(m_Man.isEmpty() == 1){
             mModifyMode = 16;
             builder.setMessage(R.string.draw_room_exit_drawing);
             builder.setCancelable(false);
         }
         else{
             mModifyMode = 17;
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
                 // In mode 17, "yes" opens dialog 28 and "no" leaves without saving. In mode 16,
                 // "no" just cancels, which runs the cancel listener.
                 if (mModifyMode == 16) {
                     finish();
                 }
                 else {
                     mModifyMode = 17;
                     showDialog(28);
                 }
             }
         });
         builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
                 if(mModifyMode == 16){
                     dialog.cancel();
                 }
                 else{
                     finish();
                 }
             }
         });

         return builder.create();

     }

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
                    // With a segment selected, zero is accepted as a length. A whole wall must be
                    // at least 100.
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

                // A non-empty result is an error text from applyModify. An empty one means the
                // length was applied.
                if(!DrawUtil.stringIsEmpty(ret)){
                    SystemClock.sleep(200);
                    doNotify(ret, true);
                }
                else
                {
                    // Once enough walls are confirmed, the user is offered a choice to let the
                    // model deal with the remaining walls. The neutral button only closes the
                    // prompt.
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
    private String applyModify(double dLen, boolean isSpeak){

        String ret = null;
        if(mModifyMode == 11){

            if(!m_Man.hasSureWall()){
                // While no wall has been confirmed, the first measured length rescales the whole
                // sketch about this wall's start. Example: drawn 3000, entered 3600, scale 1.2.
                // The later length set then only has to correct the residue.
                double dScale = dLen / m_Man.m_pCurWall.length();
                m_Man.scaleRoom(dScale, m_Man.m_pCurWall.m_ptStart);
            }

            // The wall is marked confirmed only on success. Then the notice "enough walls
            // measured" is shown, or the selection moves on to the next wall and any selected
            // segment is dropped.
            if(m_Man.setWallInnerLen(m_Man.m_pCurWall, null, dLen, false)){
                yfbdttsSpeak(dLen, isSpeak);
                m_Man.m_pCurWall.m_bSure = true;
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
            // Any mode other than 11 sets the length of the segment at the current hit point. On
            // success it moves to the next segment; on failure it returns the message for the
            // caller to show.
            if(!m_Man.setWallSegInnerLen(m_Man.m_pCurWall, m_Man.m_ptHit, dLen, true, 3)){
                ret = getString(R.string.draw_room_msg61);
            }else{
                yfbdttsSpeak(dLen, isSpeak);
                switchNextSeg(true);
            }
        }

        // This runs on both success and failure, so the model is always flagged modified and the
        // buttons and view are refreshed.
        m_Man.setModified();
        setBtnState();
        invalidateView();
        return ret;
    }

    private void cleanupModifyDialog() {

        // Dismisses every tracked dialog, skipping null entries, then clears the input fields.
        for(int i = 0; i < m_lstDlg.size(); i++)
        {
            Dialog mDialog = m_lstDlg.get(i);
            if(mDialog != null){
                mDialog.dismiss();
            }
        }
        clearInput();
    }

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle b) {
		super.onRestoreInstanceState(b);
	}

	public void saveBmp(String sFile){

        YFConfig config = YFConfig.instance();
        boolean mode = config.getBoolean("SETTING_PICMODE", true);

        // A true SETTING_PICMODE gives a 1200x1600 portrait image; false gives 768x1024.
        int height = mode ? 1600 : 1024;
        int width = mode ? 1200 : 768;

		Bitmap bmp = Bitmap.createBitmap(width, height,
			Bitmap.Config.RGB_565);

        // The drawing canvas and view rectangle are swapped for the bitmap's. They are restored at
        // the end, so the screen drawing is unaffected.
        Canvas canBak = m_Draw.mCanvas;
		Canvas can = new Canvas(bmp);

		bmp.eraseColor(m_Draw.m_nBackColor);
		m_Draw.mCanvas = can;

		Rect recBak = new Rect(m_Draw.m_Trans.m_rect);
		m_Draw.m_Trans.m_rect.set(0, 0, width, height);

		GExtents ext = new GExtents();
		m_Man.GetExtents(ext, true);
		// A 400-unit margin on each side plus a 0.95 fill keeps the plan off the image edges.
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
	    
		// Grid points come in start/end pairs, one line per pair, so the list is read two at a
		// time.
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
                // The thumbnail keeps the image's aspect ratio at 210 wide. 1200x1600 gives
                // 210x280, and 768x1024 also gives 210x280.
                int nW = 210, nH = mHeight * nW/mWidth;
                Bitmap bitmap = ThumbnailUtils.extractThumbnail(bmp, nW, nH);
                // Every "jpg" in the absolute path is replaced, not only the extension.
                String thumbFile = bitmapFile.getAbsolutePath().replace("jpg", "thumb");
                FileOutputStream bitmapWtriter1 = new FileOutputStream(new File(thumbFile));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bitmapWtriter1);
            }catch(Exception ex){

            }
        }


		m_Draw.m_Trans.m_rect.set(recBak);
		// The screen view is refitted to the plan extents at 0.85 fill, without the export margin.
		m_Draw.m_Trans.SetDrawArea(ext.m_ptMin.x, ext.m_ptMin.y, ext.m_ptMax.x, ext.m_ptMax.y, 0.85);

        m_Draw.mCanvas = canBak;

	}
	
	private void saveQuit(boolean bQuit){
		int nPos = 0;
		Date dt = null;												// 户型名当前时间 
		SimpleDateFormat format = null;								// 存储当前时间
		String s = null;											// 转换后的时间
		String name = Environment.getExternalStorageState();							// 获取外部存储是否插入SD卡
		// Without mounted external storage, nothing is saved and the user is told.
		if (!name.equals(Environment.MEDIA_MOUNTED)) {								// 判断SD卡是否存在
			doNotify(getString(R.string.draw_room_msg32), false);
			return;
		}
		
		String x = null;
        // An existing file name is reused, and its folder is created if it is missing.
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
                dt = new Date();
                format = new SimpleDateFormat("yyyyMMddHHmmss");
                s = format.format(dt);
                // New names are the room type followed by a yyyyMMddHHmmss timestamp, e.g. type 2
                // gives "220240101120000.xtd" style names.
                m_sXtdFile = Integer.toString(m_Man.m_nRoomType) + s + ".xtd";
                x = DrawUtil.appendFileName(m_sPath, m_sXtdFile);		// 绝对地址--文件夹+文件名
            } catch (Exception e) {
                x = "temp";
                e.printStackTrace();
            }

            File f = new File(x);
            if (f.exists()) {											// 是否存在户型文件
                // On a clash, suffixes _10 to _29 are tried. Each try strips only the last
                // extension, so names build up as "_10.xtd", then "_10_11.xtd". If all tries
                // exist, the last name is used.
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

        // The file is written only when the model has walls.
        if(m_Man.m_lstWall.size() > 0)
        {
            GIXmlIo xml = new GIXmlIo(m_Man);
            xml.writeMobileDataToXML(x);

            boolean bTag = YFConfig.instance().getBoolean("MD5FILE", false);
            // With MD5FILE set, the written XML is read back and replaced on disk by the bytes
            // from Util.MD51.
            if(bTag){
                String s1 = FileUtil.getFromLocal(x);
                if(s1 != null){
                    byte[] s2 =  Util.MD51(s1);
                    FileUtil.save2Local(s2,x,false);
                }
            }

            // With CLIENT_LABEL set, each save toggles the visibility of the note button.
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
            // This checks whether the room already lists the file before this save changes
            // anything.
            boolean bIsExist = controller.thisRoomExistPhoto(room, x, false);

            if(m_Man.m_lstWall.size() > 0)
            {
                saveBmp(x + ".jpg");
                // A known file is flagged for upload again; an unknown one is added to the room,
                // but only when the room was found. The JPEG is handled the same way.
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
               // With no walls, any earlier drawing file and its JPEG are deleted, and they are
               // removed from the room if the room listed the drawing.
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

        	// The caller gets the last image path, the room identity, and "hasNew" before the
        	// activity finishes.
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
	}
	
}
