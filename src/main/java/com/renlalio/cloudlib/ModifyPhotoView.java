/*
 * Shows one photo of a room in a custom Android view and lets the user add dimension arrows, text
 * labels, extension labels and doodle strokes on top of it, paging through a list of the room's
 * photos. Touch events are routed by workMode: mode 1 creates and edits annotations, mode 2
 * doodles, and other modes pan, pinch-zoom and swipe to the next or previous file. Annotations
 * (mPathMap) and strokes (tuyaPaths) are kept in picture pixel coordinates and mapped to the
 * screen through preMatrix and mMatrix on every onDraw. They are stored in an XML file whose path
 * is the photo path with every "jpg" replaced by "xml", and are read back by getPathMapsFromXML.
 * savePhoto either burns them into the JPEG or keeps them as XML, and writes a 210-pixel-wide
 * thumbnail.
 */
package com.renlalio.cloudlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.drawing.DrawUtil;
import com.renlalio.cloudlib.drawing.GExtents;
import com.renlalio.cloudlib.drawing.GGeFunc;
import com.renlalio.cloudlib.drawing.Point3d;
import com.renlalio.cloudlib.drawing.Vector3d;
import com.renlalio.cloudlib.utils.CloudLibUtil;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.cloudlibrary.businessutil.YfbdTTS;
import com.renlalio.cloudlib.view.YFAppKeyboard;
import com.renlalio.common.YFConfig;
import com.renlalio.common.utils.FunctionLibrary;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * @ClassName: ModifyPhotoView
 * @Description:标注批量换图的主View
 * 
 */
public class ModifyPhotoView extends View implements View.OnTouchListener {
	/**
	 * Minimum finger travel in screen pixels on one axis before a doodle move event adds a point
	 * or shifts the selected stroke.
	 */
	private static final float TOUCH_TOLERANCE_TY = 4;
	/**
	 * Magnifier zoom factor: EnlargeMatrix scales by it and DrawEnlarge offsets the clip by
	 * multiples of RADIUS * FACTOR.
	 */
	private static final int FACTOR = 2;
	/**
	 * Distance in screen pixels a single finger must pass from the down point before touch_move
	 * starts a drag line or moves an annotation; switchPic and the swipe check in ACTION_UP use it
	 * as the swipe threshold.
	 */
	private static final float TOUCH_TOLERANCE = 40;
	/**
	 * These four values name canDrag directions and also serve as dragMode states: DRAG_LEFT (0)
	 * is idle, DRAG_RIGHT is pinch zoom or a double-tap zoom, DRAG_TOP is panning.
	 */
	private static final int DRAG_LEFT = 0;
	private static final int DRAG_RIGHT = 1;
	private static final int DRAG_TOP = 2;
	private static final int DRAG_DOWN = 3;
	private static String TAG = ModifyPhotoView.class.getSimpleName();
	/**
	 * onDraw reads currentStatus: STATUS_INIT refits the image, the two zoom states rebuild a
	 * scale-only matrix, STATUS_MOVE adds translation, and STATUS_DRAW leaves mMatrix as it is.
	 */
	public static final int STATUS_INIT = 1;
	public static final int STATUS_ZOOM_OUT = 2;
	public static final int STATUS_ZOOM_IN = 3;
	public static final int STATUS_MOVE = 4;
	public static final int STATUS_DRAW = 5;
	private int currentStatus;
	/**
	 * Read by decodeSampledBitmapFromStream; a value of 90 or 270 swaps the aspect for scaling,
	 * and any non-zero value rotates the decoded bitmap and sets isRotate.
	 */
	static int rotateAngle = 0;
	private Paint mPaint;
	private Paint mPaintBack;
	private Paint mSelectedPaint;
	private Paint mSelectedFocus;
	private Paint mPaintText;
	private Paint mPaintTextBack;
	private Paint mSelectedText;
	private Paint mTuPaint;
	/**
	 * The decoded photo being edited; onDraw reloads it from mFile when it has been recycled, and
	 * savePhoto may swap it for a mutable copy before drawing on it.
	 */
	public Bitmap m_Bitmap_dst;
	
	/**
	 * View size taken in onLayout; saveThumbnail swaps in the thumbnail size for a moment so that
	 * initBitmap computes a matrix that fits the picture into the thumbnail.
	 */
	private int viewWidth;
	private int viewHeight;
	/**
	 * Picture-to-screen matrix used to draw the bitmap; zoom and movePicture copy preMatrix into
	 * it so both stay equal after each gesture step.
	 */
	private Matrix mMatrix;
	
	/**
	 * Reference point for pan and pinch deltas, set on ACTION_DOWN, replaced by the two-finger
	 * midpoint on pinch, and moved to the finger after each applied pan.
	 */
	private float centerPointX;
	private float centerPointY;
	private float movedDistanceX;
	private float movedDistanceY;
	
	/**
	 * Screen-space preview of the doodle stroke being drawn; reDrawBitmap paints it over
	 * everything and ACTION_UP sets it back to null once the stroke is committed.
	 */
	private Path mTyPath;
	/**
	 * Magnifier radius in pixels; InitEnlarge sets it from the stored screen width. MAX_LENGTH and
	 * MAX_SHORT are the long and short side targets for downsampling, set by the XML constructor.
	 */
	private static int RADIUS = 120;
	private static int MAX_LENGTH = 0;
	private static int MAX_SHORT = 0;
	/**
	 * Current (end) finger point and start point of the line being dragged, in screen coordinates;
	 * drawLine and the cancel handlers reset them to 0, and onDraw only marks the start point
	 * while both start values are above 0.
	 */
	private float mX = 0, mY = 0;
	private float mStartX = 0, mStartY = 0;
	/**
	 * Annotations in picture coordinates; currentSelected indexes into it, with -1 meaning no
	 * selection, and currentSelectedTuya does the same for tuyaPaths.
	 */
	public ArrayList<PathMaps> mPathMap;
	public Integer currentSelected = -1;
	public Integer currentSelectedTuya = -1;
	/**
	 * Doodle shape chosen in ACTION_MOVE: 0 freehand, 1 rectangle, 2 straight line.
	 */
	public int tuyamode = 0;
	private Context mContext = null;
	private String mLabel = null;
	Runnable mRunnableDown = null;
	Runnable mRunnableUp = null;
	private String mFile = null;
	private String mRoomId = null;
	private String cid = null;
	private boolean bIsTemp = false;
	/**
	 * 1 annotates, 2 doodles, 3 gets its own save branch in savePhoto, and any other value browses
	 * (pan, zoom, swipe); initSelf starts in 1 and setViewMode changes it.
	 */
	private int workMode = 0;
	public int modeSelected = -1; // 0未选中 1选中 2修改start点 3修改end点
	/**
	 * Two-finger line state: 1 while two fingers define a line, 3 after the second finger lifted
	 * and the size input was opened, 2 to skip the next final ACTION_UP; ACTION_DOWN in mode 1
	 * puts it back to 0.
	 */
	public int doubleFinger = 0;
	/**
	 * Set once a gesture passes its tolerance; touch_up uses it to tell a tap from a drag, and
	 * onDraw shows the magnifier only while it is true.
	 */
	private boolean isMoving = false;
	static boolean isRotate = false;
	/**
	 * From SETTING_HIGHQUALITY: when true, most edits rewrite the XML at once and savePhoto keeps
	 * annotations as XML instead of drawing them into the JPEG.
	 */
	boolean highQuality = false;
	/**
	 * Down position used by switchPic; it sets both to -1 after a page change, so one gesture
	 * cannot switch twice before the next ACTION_DOWN.
	 */
	private float lastXMove = -1;
	private float lastYMove = -1;
	private PNumber pageIndicator;
	private List<File> mFiles;
	/**
	 * Defaults only; initBitmap overwrites both with the decoded bitmap size.
	 */
	int bitmapWidth = 1200;
	int bitmapHeight = 1600;
	// 整体移动
	private int totalTranslateX = 0;
	/**
	 * Offset of the fitted image inside the view, computed by calDisplayRect.
	 */
	private int totalTranslateY = 0;
	/**
	 * Fit scale from calDisplayRect; dividing a screen tolerance by it gives picture pixels, and
	 * canZoom keeps the zoom between 0.8 and 4 times this value.
	 */
	private float totalRatio = 1.0f;
	/**
	 * split clamps touches to this rectangle and isZoomed compares its width with the full picture
	 * width.
	 */
	Rect m_displayImage = null; // 当前显示的整幅图的区域
	Rect m_bakdisplayImage = null; // 备份的显示的整幅图的区域
	/**
	 * Finger spacing at the last applied pinch step, so each step scales relative to the previous
	 * one.
	 */
	private float lastFingerDis = 1;
	private boolean isModified = false;
	/**
	 * True while the label edit dialog opened by a second tap is shown; it blocks reopening that
	 * dialog and makes voice input go to it.
	 */
	private boolean isDialogShow;
	private boolean isMeasureClarificaiton;
	// 选中的放大图案在一个圆形中
	private Path EnlargePath = new Path();
	/**
	 * Scales the picture by FACTOR for the magnifier; DrawMatrix is reused to hold EnlargeMatrix
	 * combined with mMatrix.
	 */
	private Matrix EnlargeMatrix = new Matrix();
	private Matrix DrawMatrix = new Matrix();
	/**
	 * Direction of the guide line drawn in the magnifier, pointing from the other end of the line
	 * toward the finger.
	 */
	private Vector3d DrawDir = new Vector3d(0, 0, 0);
	/**
	 * Reused path for the line and its text in drawArrow and DrawExtText; mDragPath is the preview
	 * of the line being dragged.
	 */
	private Path mPath = null;
	private Path mDragPath = null;
	/**
	 * Text height in sp, arrowhead length in pixels, arrowhead half-width as a fraction of the
	 * length, and the scale used for thumbnails; initPaint restores all four.
	 */
	private int TextDrawHeight = 12;
	private float arrowScale = 20f;
	private float arrowAngle = 0.5f;
	private float thumbScale = 1.0f;
	/**
	 * Label dialog and its field from modifyInputText or inputText; they are set to null when
	 * closed, and mHandler and insertEdData test them to decide where input goes.
	 */
	AlertDialog dialog;
	EditText inputDlg;
	// 移动缩放相关
	private PointF ptCenter = new PointF();
	private int dragMode = 0;
	/**
	 * savedMatrix holds the matrix at the start of a gesture step and preMatrix is rebuilt from it
	 * each move; getPicturePoint and getZoomPoint convert through preMatrix.
	 */
	private Matrix preMatrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	/**
	 * Event time of the last ACTION_DOWN, used to detect a double tap within 300 ms.
	 */
	private long mExitTime;
	/**
	 * Runs on the thread whose looper it was created with; message 7 carries text that goes to the
	 * size field if focused, else to the label dialog if focused or shown, else becomes the
	 * selected annotation's label.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				String des = (String) msg.obj;
				if(sizeInputDlg!=null && sizeInputDlg.hasFocus()){
					yfbdttsSpeak(des);
					setValueforEditText(sizeDialog, sizeInputDlg, des);
				}else if(inputDlg != null&&(inputDlg.hasFocus()||isDialogShow)){
					yfbdttsSpeak(des);
					setValueforEditText(dialog, inputDlg, des);
				}else{
					// Ignores the text when no annotation is selected or the index no longer fits
					// the list.
					if(currentSelected < 0||currentSelected >= mPathMap.size()){
						return;
					}
					mPathMap.get(currentSelected).label = des;
					yfbdttsSpeak(des);
					// Moves on to the next unlabelled line in continuous mode and saves the XML.
					continueLabel();
				}
				break;
			}
		}

	}; 
	/**
	 * Constructor for code use; unlike the XML constructor it reads no quality settings, so
	 * MAX_LENGTH and MAX_SHORT keep their current static values.
	 */
	public ModifyPhotoView(Context context) {
		super(context);
		mContext = context;
		initSelf();
	}
	/**
	 * Size dialog and field built by inputSize on its system-keyboard path.
	 */
	EditText sizeInputDlg;
	AlertDialog sizeDialog; 
	/**
	 * Stroke being built in doodle mode; lastTuyaX and lastTuyaY are the last screen point that
	 * was used, for the TOUCH_TOLERANCE_TY check.
	 */
	TuyaPath currentTuya;
	int lastTuyaX;
	int lastTuyaY;
	boolean newCapture =false;
	/**
	 * Paint used to draw the bitmap, null for the default; initPaint and switchPic set it back to
	 * null.
	 */
	private Paint bitPaint = null;
	/**
	 * True while the beam dialog from KeyListener is open, so setValueforEditText ignores voice
	 * input meanwhile.
	 */
	private boolean isClickLiang;
	// 无标注线的序号，从1开始增长
	private int unMarkMaxIndex;
	/**
	 * Set in touch_up before drawLine so the new line gets type 4 and is selected at once.
	 */
	private boolean isUnMark;

	/**
	 * Constructor used from layouts: reads the quality and picture-mode settings, forces the
	 * smaller mode (and writes it back) on API 16+ when Util.getRAM_TOTAL reports 512 or less,
	 * giving 1600 by 1200 limits in the larger mode and 1024 by 768 in the smaller.
	 */
	public ModifyPhotoView(Context context, AttributeSet attrs) {

		super(context, attrs);
		mContext = context;
		initSelf();
		YFConfig c = YFConfig.instance();
		highQuality = c.getBoolean("SETTING_HIGHQUALITY", false);
		boolean mode = c.getBoolean("SETTING_PICMODE", true);
		if (mode && Build.VERSION.SDK_INT >= 16 && Util.getRAM_TOTAL(mContext) <= 512) {
			mode = false;
			c.putBoolean("SETTING_PICMODE", false);
		}
		MAX_LENGTH = mode ? 1600 : 1024;
		MAX_SHORT = mode ? 1200 : 768;
	}

	// 初始化放大镜路径与矩阵
	public void InitEnlarge() {
		RADIUS = YFConfig.instance().getInt("screen_width", 720) / 7;
		if (RADIUS == 0) {
			RADIUS = 120;
		}
		EnlargePath.addCircle(RADIUS, RADIUS, RADIUS, Path.Direction.CW);
		EnlargeMatrix.setScale(FACTOR, FACTOR);
	}

	/**
	 * Resets sizes and rebuilds every paint, which undoes the thumbnail scaling that
	 * setPaintParameter applies; savePhoto calls it at the end of each branch for that reason.
	 */
	private void initPaint() {

		TextDrawHeight = 12;
		arrowScale = 20f;
		arrowAngle = 0.5f;
		thumbScale = 1.0f;
		
		// The text size is converted from sp to pixels once here; setPaintParameter sets it again
		// before each annotation is drawn.
		float TextDrawHeight_px = FunctionLibrary.sp2px(mContext, TextDrawHeight);
		// 线的宽度，像素为单位
		int frontLineWidth = FunctionLibrary.dp2px(mContext, 1.5f);
		mPaint = CloudLibUtil.createLinePaint(frontLineWidth, Color.YELLOW);
		int bgLineWidth = FunctionLibrary.dp2px(mContext, 2.5f);
		mPaintBack = CloudLibUtil.createLinePaint(bgLineWidth, Color.BLACK);
		//选中线宽
		int selectedLineWidth = FunctionLibrary.dp2px(mContext, 2f);
		mSelectedPaint = CloudLibUtil.createLinePaint(selectedLineWidth,
				Color.RED);
		//添加虚线效果
		PathEffect effects = new DashPathEffect(new float[] {5,5,5,5}, 1); 
		mSelectedPaint.setPathEffect(effects);
		int selectedPointWidth = FunctionLibrary.dp2px(mContext, 5);
		mSelectedFocus = CloudLibUtil.createLinePaint(selectedPointWidth,
				Color.RED);
		mPaintText = CloudLibUtil.createTextPaint(TextDrawHeight_px, Color.YELLOW);
		mPaintTextBack = CloudLibUtil.createTextPaint(TextDrawHeight_px, Color.BLACK);
		mSelectedText = CloudLibUtil.createTextPaint(TextDrawHeight_px, Color.RED);
		mTuPaint = new Paint();// 建立画笔
		mTuPaint.setAntiAlias(true);
		mTuPaint.setDither(true);
		mTuPaint.setColor(Color.YELLOW);
		mTuPaint.setStyle(Paint.Style.STROKE);
		mTuPaint.setStrokeJoin(Paint.Join.ROUND);
		mTuPaint.setStrokeCap(Paint.Cap.ROUND);
		mTuPaint.setStrokeWidth(6);
		bitPaint = null;
	}

	/**
	 * Starts in annotate mode with no selection and STATUS_INIT, so the first onDraw fits the
	 * image into the view.
	 */
	private void initSelf() {
		setKeepScreenOn(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		setLongClickable(true);
		mPath = new Path();
		mDragPath = new Path();
		mMatrix = new Matrix();
		workMode = 1;
		dragMode = 0;
		isMoving = false;
		modeSelected = 0;
		mPathMap = new ArrayList<PathMaps>();
		currentStatus = STATUS_INIT;
		initPaint();
	}
	/**
	 * Remembers the photo and derives the XML path; annotations are loaded only when the file name
	 * does not contain roomId + ".xtd". In low-quality mode any loaded annotations mark the view
	 * modified and the XML is deleted, so the next savePhoto draws them into the JPEG.
	 */
	public void setPhoto(String sPath, String roomId, String cid,
			boolean isTemp, boolean isMeasureClarificaiton) {
		this.isMeasureClarificaiton = isMeasureClarificaiton;
		mFile = sPath;
		mRoomId = roomId;
		this.cid = cid;
		bIsTemp = isTemp;
		mXMLFile = sPath.replace("jpg", "xml");
		if (drawOrigine()) {

		} else {
			getPathMapsFromXML();
		}
		
		if (!YFConfig.instance().getBoolean("SETTING_HIGHQUALITY",false)
				&& mPathMap.size() > 0) {
			isModified = true;
			// 清除原有的XML
			File f = new File(mXMLFile);
			f.delete();
		}
	}

	//是否释放Bitmap
	public void savePhoto(boolean bNeedFree) {
		if (m_Bitmap_dst == null || m_Bitmap_dst.isRecycled()) {
			return;
		}

		//低内存处理
		if(!highQuality){
			// Drawing needs a mutable bitmap, so an immutable one is copied as ARGB_8888, falling
			// back to RGB_565 if that copy throws an Error such as running out of memory.
			Canvas can = null;
			if (!m_Bitmap_dst.isMutable()) {
				Log.d(TAG, "m_Bitmap_dst不可复制1");
				try {
					m_Bitmap_dst = m_Bitmap_dst.copy(
							Bitmap.Config.ARGB_8888, true);
					can = new Canvas(m_Bitmap_dst);
				} catch (Error e) {
					Log.e(TAG, "内存不够了,低精度存盘!");
					m_Bitmap_dst = m_Bitmap_dst.copy(
							Bitmap.Config.RGB_565, true);
					can = new Canvas(m_Bitmap_dst);
				}
			} else {
				can = new Canvas(m_Bitmap_dst);
			}
			// Draws the bitmap onto itself through bitPaint, so an effect set on that paint ends
			// up in the saved pixels.
			if(bitPaint != null) {
				Matrix m = new Matrix();
				can.drawBitmap(m_Bitmap_dst, m, bitPaint);
			}
			// 重新划线一次
			reDrawBitmap(can, false, false);
			isModified = false;
			// The old file is deleted and rewritten at JPEG quality 80.
			File file = new File(mFile);
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream out;
			try {
				out = new FileOutputStream(file);
				if (m_Bitmap_dst.compress(Bitmap.CompressFormat.JPEG,
						80, out)) {
					// The thumbnail is made and the bitmap recycled only when compression
					// succeeded.
					createThumbnail();
					if(bNeedFree){
						m_Bitmap_dst.recycle();
					}
				}
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			// The annotations are now part of the pixels, so they are dropped; keeping them would
			// draw them a second time on the next save.
			mPathMap.clear();
			currentSelected = -1;
			modeSelected = 0;
			tuyaPaths.clear();
			currentSelectedTuya = -1;
			
			initPaint();
			return;
		}
		
		// Same mutable-copy step as above; here the annotations stay in the XML instead of being
		// drawn in.
		if(workMode == 3 && isModified){
			Canvas can = null;
			if (!m_Bitmap_dst.isMutable()) {
				Log.d(TAG, "m_Bitmap_dst不可复制1");
				try {
					m_Bitmap_dst = m_Bitmap_dst.copy(
							Bitmap.Config.ARGB_8888, true);
					can = new Canvas(m_Bitmap_dst);
				} catch (Error e) {
					Log.e(TAG, "内存不够了,低精度存盘!");
					m_Bitmap_dst = m_Bitmap_dst.copy(
							Bitmap.Config.RGB_565, true);
					can = new Canvas(m_Bitmap_dst);
				}
			} else {
				can = new Canvas(m_Bitmap_dst);
			}
			can.drawBitmap(m_Bitmap_dst, new Matrix(), bitPaint);
			savePhotoXML(mPathMap, tuyaPaths);
			isModified = false;
			File file = new File(mFile);
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream out;
			try {
				out = new FileOutputStream(file);
				if (m_Bitmap_dst.compress(Bitmap.CompressFormat.JPEG,
						80, out)) {
					saveThumbnail();
					if(bNeedFree){
						m_Bitmap_dst.recycle();
					}
					out.flush();
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			initPaint();
			return;
		}
		
		// Default path: the thumbnail shows the annotations while the JPEG keeps its pixels.
		saveThumbnail();
		if (isModified) {
			savePhotoXML(mPathMap, tuyaPaths);
			isModified = false;
		}
		if(bNeedFree){
			mPathMap.clear();
		}
		if(!m_Bitmap_dst.isRecycled()){
			m_Bitmap_dst.recycle();
		}
		initPaint();
	}

	/**
	 * Builds a 210-pixel-wide thumbnail with the annotations drawn on it, e.g. 1200 by 1600 gives
	 * 210 by 280 and thumbScale 0.175. It pretends the view has the thumbnail size so initBitmap
	 * maps the picture onto the thumbnail, then restores the view size and calls initBitmap again,
	 * which also resets any zoom.
	 */
	private void saveThumbnail() {
		Log.d(TAG, "这里生成缩略图2");
		int mWidth = m_Bitmap_dst.getWidth();
		int mHeight = m_Bitmap_dst.getHeight();
		// Integer math: 1600 * 210 / 1200 = 280.
		int thumbHeight = mHeight * 210 / mWidth;
		Bitmap bmp = Bitmap.createScaledBitmap(m_Bitmap_dst, 210,
				thumbHeight, true);
		Canvas can = new Canvas(bmp);
		int nBakW = viewWidth;
		int nBakH = viewHeight;
		viewWidth = 210;
		thumbScale = 210.0f/mWidth ;
		viewHeight = thumbHeight;
		initBitmap();
		reDrawBitmap(can, true, true);
		viewWidth = nBakW;
		viewHeight = nBakH;
		initBitmap();
		try {
			// The thumbnail path is the photo path with every "jpg" replaced by "thumb".
			String thumbFile = this.mFile.replace("jpg", "thumb");
			FileOutputStream os = new FileOutputStream(new File(thumbFile));
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, os);
		} catch (Exception e) {
			Log.d(TAG, this.mFile + "保存缩略图异常" + e.getLocalizedMessage());
		}
	}

	/**
	 * Thumbnail without annotations, used after they were drawn into the bitmap; extractThumbnail
	 * crops to the centre, which here only scales, because height is derived from the same aspect.
	 */
	private void createThumbnail() {
		int mWidth = m_Bitmap_dst.getWidth();
		int thumbHeight = m_Bitmap_dst.getHeight() * 210 / mWidth;
		Bitmap bitmap = ThumbnailUtils.extractThumbnail(m_Bitmap_dst, 210,
				thumbHeight);
		try {
			String thumbFile = this.mFile.replace("jpg", "thumb");
			FileOutputStream os = new FileOutputStream(new File(thumbFile));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
		} catch (Exception e) {
			Log.d(TAG, this.mFile + "保存缩略图异常" + e.getLocalizedMessage());
		}
	}

	/**
	 * Opens the dialog that edits the selected annotation's label; only when something is
	 * selected. The field is prefilled unless the line is type 4, and the soft keyboard is
	 * requested 300 ms later on a Timer thread.
	 */
	public void modifyInputText() {
		if (modeSelected == 0 || currentSelected < 0) {
			return;
		}
		String pLabel = mPathMap.get(currentSelected).label;
		LayoutInflater li = LayoutInflater.from(mContext);
		final View v = li.inflate(R.layout.dialog_input_edittext, null);
		inputDlg = (EditText) v.findViewById(R.id.keyboard_input);
		//无标注线不填入原文字
		if(mPathMap.get(currentSelected).isOnlyLabel != 4){
			inputDlg.setText(pLabel);
		}
		//全部选中
		inputDlg.setSelectAllOnFocus(true);
		KeyListener keyListener = new KeyListener(inputDlg);
		// 初始化XML文件自定义键盘
		final KeyboardView keyboardView = (KeyboardView) v
				.findViewById(R.id.keyboard_view);
		final Keyboard k1 = new Keyboard(mContext,
				R.xml.yfqwerty_dialog);
		keyboardView.setKeyboard(k1);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(true);
		keyboardView.setOnKeyboardActionListener(keyListener);
		
		//显示第一次显示数字键盘
		if (!TextUtils.isEmpty(pLabel)
				&& ((Util.isNumber(pLabel)) || ( mPathMap
						.get(currentSelected).isOnlyLabel == 4))) {
			inputDlg.setInputType(InputType.TYPE_CLASS_NUMBER);
			keyboardView.setVisibility(View.GONE);
		}
		Timer timer = new Timer();
		
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if(inputDlg != null) {
					InputMethodManager inputManager =
			                (InputMethodManager)inputDlg.getContext().
			                      getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(inputDlg, 0);
				}
			}
			
		}, 300);

		// The positive slot holds the cancel button and the negative slot the OK button, so
		// BUTTON_NEGATIVE is the one enabled and disabled below.
		dialog = new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.ModifyPhotoView_0)).setView(v).setPositiveButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int which) {
								inputDlg = null;
								if(dialog!=null&&dialog.isShowing()){
									dialog.dismiss();
									dialog = null;
								}
								
								isDialogShow = false;
								isClickLiang =false;

							}
						})
				.setNegativeButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							// OK stores the text; a type 4 line becomes a plain dimension once it
							// has a label, and continueLabel saves the XML.
							public void onClick(DialogInterface dlg, int which) {
								if (currentSelected < 0||currentSelected >= mPathMap.size()) {
									return;
								}
								mPathMap.get(currentSelected).label = inputDlg.getText()
										.toString();
								if (mPathMap.get(currentSelected).isOnlyLabel == 4) {
									mPathMap.get(currentSelected).isOnlyLabel = 0;
								}
								
								continueLabel();
								if (highQuality) {
									savePhotoXML(mPathMap, tuyaPaths);
								}
								invalidate();
								inputDlg = null;
								if(dialog.isShowing()){
									dialog.dismiss();
								}
								
								dialog = null;
								isDialogShow = false;
								isClickLiang = false;
							}
						}).setCancelable(false).create();
		
		// Back key closes the dialog and clears the flags; returning false lets the dialog handle
		// the key as well.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dlg, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					inputDlg = null;
					if(dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
						dialog = null;
					}
					
					isDialogShow = false;
					isClickLiang =false;

				} 
				return false;
			}
		});
	
		
		inputDlg.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// An empty field disables OK so an empty label cannot be confirmed.
				String tmp = editable.toString();
				if (tmp.length() == 0) {
					if(dialog != null) {
						dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
					}
				} else {
					if(dialog != null) {
						dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(
								true);
					}
					
				}
				
			}
		});
		
		if(dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
		
		// OK starts enabled, since the text was set before the watcher was added and the watcher
		// never ran for it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
	}

	/**
	 * 功能描述：语音
	 * @param dialog
	 * @param editText
	 * @param value
	 */
	private void setValueforEditText(AlertDialog dialog, EditText editText,
			String value) {
		if(dialog == null||editText == null||isClickLiang) {
			return;
		}
		String text = editText.getText().toString();
		boolean isDigit = false;
		if(!"".equals(text)){
			try {
				Integer.parseInt(text);
				isDigit = true;
			} catch (Exception e) {
				
			}
		}
		if (isDigit || "".equals(text)) {
			editText.setText(value);
			editText.setSelection(editText.getText().length());
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}else{
			editText.setText(text+value);
			editText.setSelection(editText.getText().length());
		}
		
	}

	/**
	 * Returning false lets every event continue to onTouchEvent.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		return false;
	}

	/**
	 * Changes the interaction mode and clears drag state; STATUS_DRAW keeps the current zoom.
	 */
	public void setViewMode(int mode) {
		workMode = mode;
		dragMode = 0;
		isMoving = false;
		currentStatus = STATUS_DRAW;
	}

	/**
	 * Removes the selected annotation, lowers unMarkMaxIndex by one while it is positive, and
	 * rewrites the XML.
	 */
	public void delDrawing() {
		if (modeSelected == 0 || currentSelected < 0) {
			return;
		}
		
		PathMaps path = mPathMap.get(currentSelected);
		if(path != null){
			mPathMap.remove(path);
			if(unMarkMaxIndex > 0){
				unMarkMaxIndex--;
			}
		}
		
		modeSelected = 0;
		currentSelected = -1;
		isModified = true;
		savePhotoXML(mPathMap, tuyaPaths);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			// Only a real layout change updates the stored size.
			viewWidth = this.getWidth();
			viewHeight = this.getHeight();
		}
	}

	/**
	 * Decodes a file to at most about MAX_LENGTH on its long side. A 4000 by 3000 photo with
	 * limits 1600 by 1200 samples by 2 to 2000 by 1500, then is scaled to 1600 by 1200; widths or
	 * heights already equal to 1600, 1024 or MAX_LENGTH are copied as they are. A non-zero
	 * rotateAngle rotates the result about its centre.
	 */
	public static synchronized Bitmap decodeSampledBitmapFromStream(
			String pathName) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		Log.v(TAG, "options.outWidth = " + options.outWidth
				+ ",options.outHeight = " + options.outHeight);
		// Height over width of the source, e.g. 3000 / 4000 = 0.75, used to keep the aspect when
		// scaling.
		double realScale = options.outHeight
				/ (options.outWidth * 1.0);
		double tmpscale = realScale;
		boolean bNeedRotate = false;
		if (rotateAngle != 0) {
			bNeedRotate = true;
			if (rotateAngle == 90 || rotateAngle == 270) {
				tmpscale = 1.0 / tmpscale;
			}
		}
		if (bNeedRotate) {
			isRotate = bNeedRotate;
		}

		options.inSampleSize = calculateInSampleSize(options);
		options.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(pathName, options);
		Bitmap b = null;
		// If the sampled decode failed, one retry at sample size 2 is made.
		if (bmp == null) {
			options.inSampleSize = 2;
			bmp = BitmapFactory.decodeFile(pathName, options);
		}
		if (bmp == null)
			return null;
		else {
			int bWidth = bmp.getWidth();
			int bHeight = bmp.getHeight();
			try {
				if (bWidth > bHeight && bWidth != MAX_LENGTH
						&& bWidth != 1600 && bWidth != 1024) { // 横
					b = ThumbnailUtils.extractThumbnail(bmp, MAX_LENGTH,
							(int) Math.round(MAX_LENGTH * realScale));
					bmp.recycle();
				} else {
					if (bHeight > bWidth && bHeight != MAX_LENGTH
							&& bHeight != 1600 && bHeight != 1024) { // 竖
						b = ThumbnailUtils.extractThumbnail(bmp,
								(int) Math.round(MAX_LENGTH / realScale),
								MAX_LENGTH);
						bmp.recycle();
					} else {// 其余情况直接复制
						b = bmp.copy(Bitmap.Config.ARGB_8888, true);
						bmp.recycle();
					}
				}
				if (bNeedRotate) {
					Matrix mat = new Matrix();
					mat.postRotate(rotateAngle, b.getWidth() / 2.0f,
							b.getHeight() / 2.0f);
					Bitmap dstbmp = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
							b.getHeight(), mat, true);
					if (dstbmp != b)
						b.recycle();
					bmp = dstbmp;
				} else {
					bmp = b;
				}
			} catch (OutOfMemoryError e) {
				if (b != null) {
					return b;
				}
				return bmp;
			}
			return bmp;
		}
	}

	/**
	 * Picks the larger integer ratio of source side to target side, truncated: a 3000 wide by 4000
	 * high photo with 1600 by 1200 gives 4000/1600 = 2 and 3000/1200 = 2, so 2; a square image
	 * keeps 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// 计算实际显示图片的大小，满足条件
		if (height > width) {
			int heightRatio;
			int widthRatio;
			heightRatio = (int) (((float) height) / MAX_LENGTH);
			widthRatio = (int) (((float) width) / MAX_SHORT);
			inSampleSize = (widthRatio > heightRatio) ? widthRatio
					: heightRatio;
		} else if (width > height) {
			int heightRatio;
			int widthRatio;
			heightRatio = (int) (((float) height) / MAX_SHORT);
			widthRatio = (int) (((float) width) / MAX_LENGTH);
			inSampleSize = (widthRatio > heightRatio) ? widthRatio
					: heightRatio;
		}
		Log.v(TAG, "calculateInSampleSize(): inSampleSize: " + inSampleSize);

		return inSampleSize;
	}

	/**
	 * Path of the annotation XML for the current photo.
	 */
	String mXMLFile;

	public void setNewCapture(boolean newCapture) {
		this.newCapture = newCapture;
	}

	/**
	 * Loads the photo the first time the view gets a size, then forces the next onDraw to fit it.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.v(TAG, "onSizeChanged: w->" + w + ",h->" + h);
		if (m_Bitmap_dst == null) {
			readImage(mFile);
			if (m_Bitmap_dst == null) {
				Log.e("ModifyPhoto", "onSizeChanged m_Bitmap_dst为null");
			}
		}
		currentStatus = STATUS_INIT;
	}

	/**
	 * Draws every annotation and stroke: with bOnlyShow false at picture coordinates with
	 * selection cleared, for saving into the bitmap; with true through preMatrix for the screen or
	 * the thumbnail. Type 0 and 4 are arrows, 1 is plain text at the start point, other values are
	 * extension labels.
	 */
	private void reDrawBitmap(Canvas view, boolean bOnlyShow, boolean bDrawToThumb) {
		for (int key = 0; key < mPathMap.size(); key++) {
			PathMaps pDim = mPathMap.get(key);
			// Applies the thumbnail scale and the text size before each annotation.
			setPaintParameter(bDrawToThumb, pDim.m_bCurrent, bOnlyShow);
			if(!bOnlyShow) {
				pDim.m_bCurrent = false;
				Point ptS = pDim.ptStart;
				Point ptE = pDim.ptEnd;
				// 绘制文本
				if (pDim.isOnlyLabel == 0||pDim.isOnlyLabel ==4) {
					drawArrow(view, ptS.x, ptS.y, ptE.x, ptE.y, pDim.label,
							pDim.m_bCurrent, bOnlyShow, bDrawToThumb);
				} else if (pDim.isOnlyLabel == 1) {
					DrawSelectedLabel(view, pDim.ptStart.x, pDim.ptStart.y,
							pDim.label, pDim.m_bCurrent, bOnlyShow, bDrawToThumb);
				} else {
					DrawExtText(view, pDim, arrowScale, bOnlyShow, bDrawToThumb);
				}
			}else {
				Point pt1 = getZoomPoint(pDim.ptStart);
				Point pt2 = getZoomPoint(pDim.ptEnd);
				// The thumbnail never shows the selection.
				if (bDrawToThumb) {
					pDim.m_bCurrent = false;
				}
				// 绘制文本
				if (pDim.isOnlyLabel == 0||pDim.isOnlyLabel ==4) {
					drawArrow(view, pt1.x, pt1.y, pt2.x, pt2.y, pDim.label,
							pDim.m_bCurrent, bOnlyShow, bDrawToThumb);
				} else if (pDim.isOnlyLabel == 1) {
					DrawSelectedLabel(view, pt1.x, pt1.y,
							pDim.label, pDim.m_bCurrent, bOnlyShow, bDrawToThumb);
				} else {
					DrawExtText(view, pDim, arrowScale, bOnlyShow, bDrawToThumb);
				}
			}
		}
		// The doodle stroke still being drawn is already in screen coordinates.
		if (mTyPath != null) {
			view.drawPath(mTyPath, mTuPaint);
		}

		if (tuyaPaths.size() > 0) {
			for (TuyaPath t : tuyaPaths) {
				Path path = new Path();
				if (t.ps != null && t.ps.size() > 0) {
					Point p = new Point(t.ps.get(0).x, t.ps.get(0).y);
					if (bOnlyShow) {
						p = getZoomPoint(p);
					}
					path.moveTo(p.x, p.y);
					for (Point pp : t.ps) {
						Point pt = bOnlyShow ? getZoomPoint(pp) : pp;
						path.lineTo(pt.x, pt.y);
					}
				}

				// The selected stroke is dashed 15 on, 15 off except on the thumbnail; the stroke
				// width is scaled by thumbScale only while drawing and then restored.
				if (t.m_bCurrent && !bDrawToThumb) {
					PathEffect effects = new DashPathEffect(new float[] { 15, 15 }, 1);
					t.paint.setPathEffect(effects);
					float bak = t.paint.getStrokeWidth();
					t.paint.setStrokeWidth(bak * thumbScale);
					view.drawPath(path, t.paint);
					t.paint.setStrokeWidth(bak);
				} else {
					t.paint.setPathEffect(null);
					float bak = t.paint.getStrokeWidth();
					t.paint.setStrokeWidth(bak * thumbScale);
					view.drawPath(path, t.paint);
					t.paint.setStrokeWidth(bak);
				}

			}
		}
	}

	/**
	 * Scale-only matrix for the zoom states of onDraw.
	 */
	private void zoom(Canvas canvas) {
		mMatrix.reset();
		mMatrix.postScale(totalRatio, totalRatio);
	}

	/**
	 * Fits the bitmap inside the view and centres it: a 720 by 1280 view with a 1200 by 1600
	 * bitmap gives ratio min(0.6, 0.8) = 0.6, image 720 by 960, offset (0, 160), display rect (0,
	 * 160, 720, 1120).
	 */
	void calDisplayRect() {
		float ratiow = viewWidth / (bitmapWidth * 1.0f);
		float ratioh = viewHeight / (bitmapHeight * 1.0f);
		float ratio;
		if (ratiow < ratioh) {
			ratio = ratiow;
		} else {
			ratio = ratioh;
		}
		int currentBitmapHeight = (int) (bitmapHeight * ratio);
		int currentBitmapWidth = (int) (bitmapWidth * ratio);
		float translateY = (viewHeight - currentBitmapHeight) / 2f;
		float translateX = (viewWidth - currentBitmapWidth) / 2f;
		totalTranslateY = (int) translateY;
		totalTranslateX = (int) translateX;
		totalRatio = ratio;
		m_displayImage.left = totalTranslateX;
		m_displayImage.top = totalTranslateY;
		m_displayImage.right = totalTranslateX + currentBitmapWidth;
		m_displayImage.bottom = totalTranslateY + currentBitmapHeight;
		m_bakdisplayImage = new Rect(0, 0, bitmapWidth, bitmapHeight);
	}

	/**
	 * Returns the point unchanged.
	 */
	private Point offset(Point pt) {
		return pt;
	}

	/**
	 * Clamps the point to the displayed image in place and returns the same object.
	 */
	private Point split(Point pt) {
		if(m_displayImage != null) {
			if (pt.x < m_displayImage.left)
				pt.x = m_displayImage.left;
			if (pt.x > m_displayImage.right)
				pt.x = m_displayImage.right;
			if (pt.y < m_displayImage.top)
				pt.y = m_displayImage.top;
			if (pt.y > m_displayImage.bottom)
				pt.y = m_displayImage.bottom;
		}
		
		return pt;
	}

	/**
	 * Adds the moved distances to the stored translation and rebuilds mMatrix from scale and
	 * translation.
	 */
	private void move(Canvas canvas) {
		mMatrix.reset();
		float translateX = totalTranslateX + movedDistanceX;
		float translateY = totalTranslateY + movedDistanceY;
		mMatrix.postScale(totalRatio, totalRatio);
		mMatrix.postTranslate(translateX, translateY);
		totalTranslateX = (int) translateX;
		totalTranslateY = (int) translateY;
	}

	/**
	 * Refits the image and makes mMatrix, preMatrix and savedMatrix equal, which ends any zoom or
	 * pan; needs the view size set first.
	 */
	void initBitmap() {
		if(m_Bitmap_dst == null) {
			return;
		}
		mMatrix.reset();
		bitmapWidth = m_Bitmap_dst.getWidth();
		bitmapHeight = m_Bitmap_dst.getHeight();
		m_displayImage = new Rect();
		calDisplayRect();
		mMatrix.postScale(totalRatio, totalRatio);
		mMatrix.postTranslate(totalTranslateX, totalTranslateY);
		currentStatus = STATUS_DRAW;
		preMatrix.set(mMatrix);
		savedMatrix.set(mMatrix);
		isMoving = false;
	}

	// 画点击处的放大镜区域
	protected void DrawEnlarge(Canvas canvas) {
		PointF ptClip = new PointF(0, 0);
		PointF temp = new PointF(0, 0);
		if (mY < RADIUS * FACTOR) {
			if (mX > RADIUS * FACTOR) {
				ptClip.set(mX - RADIUS * FACTOR, mY - RADIUS);
			} else {
				ptClip.set(mX + RADIUS, mY - RADIUS);
			}
		} else {
			ptClip.set(mX - RADIUS, mY - RADIUS * 3);
		}
		canvas.save();
		canvas.translate(ptClip.x, ptClip.y);
		try {
			if (canvas.clipPath(EnlargePath)) {
				// After the translate, the finger point scaled by FACTOR lands at the circle
				// centre (RADIUS, RADIUS).
				canvas.translate(RADIUS - mX * FACTOR, RADIUS - mY * FACTOR);
				DrawMatrix.setConcat(EnlargeMatrix, mMatrix);
				canvas.drawBitmap(m_Bitmap_dst, DrawMatrix, null);
			}
		} catch (Exception e) {
			canvas.restore();
			return;
		}
		canvas.restore();
		canvas.drawPoint(ptClip.x + RADIUS, ptClip.y + RADIUS, mSelectedFocus);

		// The guide points from the other end of the line toward the finger: from the drag start
		// for a new line, from the end when moving the start (mode 2), from the start when moving
		// the end (mode 3).
		if (modeSelected == 0) {
			DrawDir.set(mX - mStartX, mY - mStartY, 0);
		} else if ((modeSelected == 3 || modeSelected == 2) && currentSelected >= 0) {
			PathMaps p = mPathMap.get(currentSelected);
			if (modeSelected == 2) {
				Point pt = getZoomPoint(p.ptEnd);
				DrawDir.set(mX - pt.x, mY - pt.y, 0);
			} else {
				Point pt = getZoomPoint(p.ptStart);
				DrawDir.set(mX - pt.x, mY - pt.y, 0);
			}
		}
		DrawDir = DrawDir.normalize();
		// The guide is drawn only when the normalized direction has length above 0.5, then runs
		// RADIUS pixels from the centre back toward the other end.
		if (DrawDir.length() > 0.5) {
			canvas.drawLine(ptClip.x + RADIUS, ptClip.y + RADIUS,
					(float) (ptClip.x + RADIUS - DrawDir.x * RADIUS),
					(float) (ptClip.y + RADIUS - DrawDir.y * RADIUS), mPaint);
		}
	}
	/**
	 * Creates the bitmap paint on demand so callers can set effects on it; it stays until
	 * initPaint or switchPic sets it back to null.
	 */
	public Paint getBitPaint() {
		if(bitPaint == null) {
			bitPaint = new Paint();
		}
		return bitPaint;
	}
	public void setBitPaint(Paint bitPaint) {
		this.bitPaint = bitPaint;
	}

	/**
	 * Reloads a recycled bitmap, updates mMatrix for the current status, then draws the photo,
	 * annotations, the line being dragged, the handle of the endpoint being edited, and the
	 * magnifier while a new line or endpoint is dragged in mode 1.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (m_Bitmap_dst == null) {
			return;
		}
		if(m_Bitmap_dst.isRecycled()) {
			readImage(mFile);
			if(m_Bitmap_dst == null) {
				return;
			}
		}
		switch (currentStatus) {
		case STATUS_INIT:
			initBitmap();
			break;
		case STATUS_ZOOM_OUT:
		case STATUS_ZOOM_IN:
			zoom(canvas);
			break;
		case STATUS_MOVE:
			move(canvas);
			break;
		default:
			break;
		}
		canvas.save();
		canvas.drawBitmap(m_Bitmap_dst, mMatrix, bitPaint);
		reDrawBitmap(canvas, true, false);
		canvas.restore();
		if (workMode == 1) {
			canvas.drawPath(mDragPath, mPaint);
			if (mStartX > 0 && mStartY > 0) {
				canvas.drawPoint(mStartX, mStartY, mSelectedFocus);
			}
		}
		if (modeSelected > 1 && currentSelected >= 0) {
			PathMaps p = mPathMap.get(currentSelected);
			if (modeSelected == 2) {
				Point pt = getZoomPoint(p.ptStart);
				canvas.drawPoint(pt.x, pt.y, mSelectedFocus);
			} else if (modeSelected == 3) {
				Point pt = getZoomPoint(p.ptEnd);
				canvas.drawPoint(pt.x, pt.y, mSelectedFocus);
			}
		}
		if (isMoving && modeSelected != 1 && dragMode == 0 && doubleFinger == 0
				&& workMode == 1) {
			DrawEnlarge(canvas);
		}
	}

	/**
	 * Starts a single-finger gesture in mode 1 at the clamped point. With a selection, it
	 * hit-tests only that annotation with a tolerance of viewWidth / (15 * totalRatio) picture
	 * pixels, e.g. 720 / (15 * 0.6) = 80, which is 48 screen pixels; a miss clears the selection
	 * and a hit on another part changes modeSelected.
	 */
	public void touch_start(float x, float y) {

		Point pt = new Point((int) x, (int) y);
		pt = split(pt);
		mStartX = pt.x;
		mStartY = pt.y;
		mX = pt.x;
		mY = pt.y;
		mDragPath.reset();
		mDragPath.moveTo(mStartX, mStartY);
		isMoving = false;
		if (currentSelected<0||mPathMap.size()<=currentSelected) {
			return;
		}
		pt = getPicturePoint(pt);
		PathMaps pDim = mPathMap.get(currentSelected);
		Point3d ptCoord = new Point3d(pt.x, pt.y, 0);
		PathMaps.SelectNode node = pDim.hitTest(ptCoord, ((float) viewWidth)
				/ (15 * totalRatio));
		if (node==null) {
			// 取消选中
			pDim.m_bCurrent = false;
			modeSelected = 0;
			currentSelected = -1;
		} else if (modeSelected <= 0 || node.m_nMode != modeSelected) {
			if (node.m_nMode > 0) {
				modeSelected = node.m_nMode;
			}
		}

	}

	/**
	 * Starts a two-finger line from the first pointer to the second, in screen coordinates.
	 */
	public void touch_start(Point pt1, Point pt2) {
		Point pt = new Point(pt1.x, pt1.y);
		pt = offset(pt);
		mStartX = pt.x;
		mStartY = pt.y;
		pt.set(pt2.x, pt2.y);
		pt = offset(pt);
		mX = pt.x;
		mY = pt.y;
		mDragPath.reset();
		mDragPath.moveTo(mStartX, mStartY);
		mDragPath.lineTo(mX, mY);
	}

	/**
	 * Past the tolerance, either extends the new line, snapping it to horizontal or vertical when
	 * one axis is over 20 times the other (dx 200, dy 8 gives horizontal), or moves the selected
	 * start point, end point or whole annotation in picture coordinates.
	 */
	private void touch_move(float x, float y) {
		Point pt = new Point((int) x, (int) y);
		pt = offset(pt);
		// 将点放在图片内部
		Point ptMove = split(pt);
		float dx = Math.abs(ptMove.x - mStartX);
		float dy = Math.abs(ptMove.y - mStartY);

		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE || isMoving) {
			if (modeSelected <= 0 || currentSelected < 0) {
				mX = ptMove.x;
				mY = ptMove.y;
				// 移动
				if (dx > 20 * dy) {
					// 横向移动
					mY = mStartY;
				} else if (dy > 20 * dx) {
					mX = mStartX;
				}
				mDragPath.reset();
				mDragPath.moveTo(mStartX, mStartY);
				mDragPath.lineTo(mX, mY);
				isMoving = true;
			} else {
				Point ptPhoto = getPicturePoint(ptMove);
				PathMaps p = mPathMap.get(currentSelected);
				if (modeSelected == 2) {
					p.ptStart.x = ptPhoto.x;
					p.ptStart.y = ptPhoto.y;
				} else if (modeSelected == 3) {
					p.ptEnd.x = ptPhoto.x;
					p.ptEnd.y = ptPhoto.y;
				} else {
					// For a whole move the delta is taken between the previous and current finger
					// positions, both mapped to picture coordinates, so the line follows the
					// finger.
					Point ptLast = new Point((int) mX, (int) mY);
					ptLast = getPicturePoint(ptLast);
					float dxx = ptPhoto.x - ptLast.x;
					float dyy = (float) ptPhoto.y - (float) ptLast.y;
					p.ptEnd.x += dxx;
					p.ptEnd.y += dyy;
					p.ptStart.x += dxx;
					p.ptStart.y += dyy;
				}
				mX = ptMove.x;
				mY = ptMove.y;
				isModified = true;
				if (highQuality) {
					savePhotoXML(mPathMap, tuyaPaths);
				}
				isMoving = true;
			}
		}
	}

	/**
	 * Ends a single-finger gesture: a drag of the selection just redraws; in mode 1 a tap selects
	 * or opens a dialog and a drag turns into a new line; in mode 2 a tap selects the nearest
	 * stroke.
	 */
	private void touch_up(float x, float y) {
		if (modeSelected >= 1 && isMoving && currentSelected >= 0) {
			isMoving = false;
			invalidate();
		} else {
			if (workMode == 1) {
				// 没有移动时，会将标注选中
				int nBakMode = modeSelected;
				int nBakSel = currentSelected;
				if (!isMoving) {
					// A tap on empty space opens the plain text label dialog at the tap point.
					if (!selectDrawing(mX, mY)) {
						if(dialog == null||!dialog.isShowing()){
							inputText();
						}
						
						return;
					}

					// A second tap on the body of the annotation that was already selected opens
					// its edit dialog.
					if (nBakMode == modeSelected
							&& nBakSel == currentSelected 
							&& nBakMode == 1
							&& !isDialogShow) {
						isDialogShow = true;
						modifyInputText();
					}
					invalidate();
				} else {
					isMoving = false;
					// With both CUSTOMER_BLUE and CONTINUOUS_LABEL_MODE set, the line gets an
					// automatic name made of a string resource and the next index, without asking
					// for a size.
					boolean is_customer_blue = YFConfig.instance().getBoolean("CUSTOMER_BLUE", false);
					boolean is_continuous_label = YFConfig.instance().getBoolean("CONTINUOUS_LABEL_MODE", false);
					if(is_customer_blue && is_continuous_label && dragMode == DRAG_LEFT){
						isUnMark = true;
						drawLine(Global.globalContext.getString(R.string.ModifyPhotoView_1)+(++unMarkMaxIndex));
					}else{
						isUnMark = false;
						inputSize();
					}
				}
			} else if (workMode == 2 && !isMoving) {
				// Picks the stroke under the tap and moves the selection highlight to it.
				int key = selectTuya((int) x, (int) y);
				if (currentSelectedTuya != key && currentSelectedTuya >= 0) {
					tuyaPaths.get(currentSelectedTuya).m_bCurrent = false;
				}
				currentSelectedTuya = key;
				if (key >= 0) {
					tuyaPaths.get(key).m_bCurrent = true;
					this.invalidate();
				}
				return;
			}
		}
	}

	/**
	 * Returns the index of the stroke closest to the screen point within the same tolerance used
	 * for annotations, or -1 when none is hit.
	 */
	private int selectTuya(int mX2, int mY2) {
		Point pt = new Point(mX2, mY2);
		pt = getPicturePoint(pt);
		ArrayList<PathMaps.SelectNode> lstResult = new ArrayList<PathMaps.SelectNode>();
		for (int j = 0; j < tuyaPaths.size(); j++) {
			TuyaPath t = tuyaPaths.get(j);
			Point3d ptCoord = new Point3d(pt.x, pt.y, 0);
			PathMaps.SelectNode node = t.hitTest(ptCoord,
					((float) viewWidth) / (15 * totalRatio));
			if (node != null) {
				node.m_nIndex = j;
				lstResult.add(node);
			}
		}
		int m_nIndex = -1;
		if (lstResult.size() > 0) {
			if (lstResult.size() > 1) {
				Collections.sort(lstResult, new Comparator<PathMaps.SelectNode>() {
					@Override
					public int compare(PathMaps.SelectNode o1,
									   PathMaps.SelectNode o2) {
						// 排序
						return o1.m_dDist < o2.m_dDist ? -1 : o1.m_dDist > o2.m_dDist ? 1
								: 0;
					}
				});
			}
			PathMaps.SelectNode node = lstResult.get(0);
			m_nIndex = node.m_nIndex;
		}
		return m_nIndex;
	}

	/**
	 * Hit-tests every annotation at the screen point, selects the closest hit, and returns true
	 * when a selection mode is active. When the closest hit reports a mode different from
	 * modeSelected, that mode is adopted and true is returned at once; a miss clears the selection
	 * and returns false.
	 */
	private boolean selectDrawing(float x, float y) {
		Point pt = new Point((int) x, (int) y);
		pt = getPicturePoint(pt);
		ArrayList<PathMaps.SelectNode> lstResult = new ArrayList<PathMaps.SelectNode>();
		for (int key = 0; key < mPathMap.size(); key++) {
			PathMaps pDim = mPathMap.get(key);
			Point3d ptCoord = new Point3d(pt.x, pt.y, 0);
			PathMaps.SelectNode node = pDim.hitTest(ptCoord,
					((float) viewWidth) / (15 * totalRatio));
			if (node != null) {
				node.m_nIndex = key;
				lstResult.add(node);
			}
		}
		if (lstResult.size() == 0) {
			// 取消选中
			if (currentSelected >= 0) {
				mPathMap.get(currentSelected).m_bCurrent = false;
				currentSelected = -1;
				invalidate();
			}
			modeSelected = 0;
		} else {
			if (lstResult.size() > 1) {
				Collections.sort(lstResult, new Comparator<PathMaps.SelectNode>() {

					@Override
					public int compare(PathMaps.SelectNode o1,
							PathMaps.SelectNode o2) {
						// 排序
						return o1.m_dDist < o2.m_dDist ? -1 : o1.m_dDist > o2.m_dDist ? 1
								: 0;
					}
				});
			}
			PathMaps.SelectNode node = lstResult.get(0);
			if (currentSelected != node.m_nIndex && currentSelected >= 0) {
				mPathMap.get(currentSelected).m_bCurrent = false;
			}
			mPathMap.get(node.m_nIndex).m_bCurrent = true;
			currentSelected = node.m_nIndex;
			invalidate();
			if (modeSelected != node.m_nMode ) {
				if(!(node.m_nMode == 0 && modeSelected == 0)){
				modeSelected = node.m_nMode;
				return true;	
				}
			}
		}

		if (modeSelected > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 显示当前图片数量
	 * 
	 * @param pageIndicator
	 *            设置一个当前图片位置
	 * */
	public void setPNumber(PNumber pageIndicator) {
		this.pageIndicator = pageIndicator;
		int nIndex = 1;
		if (mFiles != null && mFiles.size() > 0) {
			for (int i = 1; i <= mFiles.size(); i++) {
				String sFile = mFiles.get(i - 1).getAbsolutePath();
				if (mFile.equals(sFile)) {
					nIndex = i;
					break;
				}
			}
			pageIndicator.show(nIndex, mFiles.size());
		} else {
			return;
		}
	}

	/**
	 * 
	 * @Title: spacing
	 * @Description: 两点间距离
	 * @param
	 * @return float
	 */
	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		if (x < 0) {
			x = -x;
		}
		float y = event.getY(0) - event.getY(1);
		if (y < 0) {
			y = -y;
		}
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 
	 * @Title: midPoint
	 * @Description: 两点中点
	 * @param @param point
	 * @param @param event
	 * @return void
	 */
	private static void midPoint(PointF point, MotionEvent event) {
		// Writes the midpoint of the first two pointers into point.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Maps the bitmap corners through preMatrix: index 0 top-left, 1 top-right, 2 bottom-left, 3
	 * bottom-right.
	 */
	private void getFourPoint(float[] x, float[] y) {

		float[] f = new float[9];
		preMatrix.getValues(f);

		// 图像的4个顶点坐标
		x[0] = f[Matrix.MSCALE_X] * 0 + f[Matrix.MSKEW_X] * 0 + f[Matrix.MTRANS_X];
		y[0] = f[Matrix.MSKEW_Y] * 0 + f[Matrix.MSCALE_Y] * 0 + f[Matrix.MTRANS_Y];
		x[1] = f[Matrix.MSCALE_X] * bitmapWidth + f[Matrix.MSKEW_X] * 0
				+ f[Matrix.MTRANS_X];
		y[1] = f[Matrix.MSKEW_Y] * bitmapWidth + f[Matrix.MSCALE_Y] * 0
				+ f[Matrix.MTRANS_Y];
		x[2] = f[Matrix.MSCALE_X] * 0 + f[Matrix.MSKEW_X] * bitmapHeight
				+ f[Matrix.MTRANS_X];
		y[2] = f[Matrix.MSKEW_Y] * 0 + f[Matrix.MSCALE_Y] * bitmapHeight
				+ f[Matrix.MTRANS_Y];
		x[3] = f[Matrix.MSCALE_X] * bitmapWidth + f[Matrix.MSKEW_X]
				* bitmapHeight + f[Matrix.MTRANS_X];
		y[3] = f[Matrix.MSKEW_Y] * bitmapWidth + f[Matrix.MSCALE_Y] * bitmapHeight
				+ f[Matrix.MTRANS_Y];
	}

	/**
	 * 
	 * @Title: getPicturePoint
	 * @Description: 找到当前图片上的点x,y
	 * @param @param x
	 * @param @param y
	 * @param @return
	 * @return Point
	 */
	private Point getPicturePoint(float x, float y) {
		Point point = null;
		Matrix inverse = new Matrix();
		if (preMatrix.invert(inverse)) {
			float[] pts = new float[2];
			pts[0] = x;
			pts[1] = y;
			inverse.mapPoints(pts);
			point = new Point((int) pts[0], (int) pts[1]);
		} else {
			point = new Point((int) x, (int) y);
		}
		return point;
	}

	/**
	 * Picture to screen coordinates through preMatrix, truncated to ints.
	 */
	private Point getZoomPoint(Point pt) {
		float[] pts = new float[2];
		pts[0] = pt.x;
		pts[1] = pt.y;
		preMatrix.mapPoints(pts);
		return new Point((int) pts[0], (int) pts[1]);
	}

	/**
	 * 
	 * @Title: getPicturePoint
	 * @Description: 找到当前图片上的点
	 * @param @param point
	 * @param @return
	 * @return Point
	 */
	private Point getPicturePoint(Point point) {
		Matrix inverse = new Matrix();
		if (preMatrix.invert(inverse)) {
			float[] pts = new float[2];
			pts[0] = point.x;
			pts[1] = point.y;
			inverse.mapPoints(pts);
			point = new Point((int) pts[0], (int) pts[1]);
		}
		return point;
	}

	/**
	 * Allows a drag only while the image still covers the view centre on that side: with viewWidth
	 * 720, moving left needs both right corners at x 360 or more. Also refused when the image has
	 * left the view on both axes.
	 */
	private boolean canDrag(int direction) {
		float[] x = new float[4];
		float[] y = new float[4];
		getFourPoint(x, y);
		boolean isCanDrag = false;
		switch (direction) {
		case DRAG_LEFT:
			isCanDrag = !(x[1] < viewWidth / 2 || x[3] < viewWidth / 2);
			break;
		case DRAG_RIGHT:
			isCanDrag = !(x[0] > viewWidth / 2 || x[2] > viewWidth / 2);
			break;
		case DRAG_TOP:
			isCanDrag = !(y[2] < viewHeight / 2 || y[3] < viewHeight / 2);
			break;
		case DRAG_DOWN:
			isCanDrag = !(y[0] > viewHeight / 2 || y[1] > viewHeight / 2);
			break;
		}
		// 横向或纵向至少一个方向上图片仍在视图范围内
		boolean inRange = (!(x[0] > viewWidth) && !(x[2] > viewWidth) && !(x[1] < 0) && !(x[3] < 0))
				|| (!(y[0] > viewHeight) && !(y[1] > viewHeight) && !(y[2] < 0) && !(y[3] < 0));
		if (!inRange) {
			isCanDrag = false;
		}
		return isCanDrag;
	}

	/**
	 * Zoomed means the current display width differs from the fitted width by 2 percent or more:
	 * 1200 * 0.6 = 720 against 720 is not zoomed, against 2160 after 3x it is. Any exception, such
	 * as a null rect before initBitmap, counts as not zoomed.
	 */
	boolean isZoomed() {
		boolean bRet = false;
		try {
			bRet = !(Math.abs(m_bakdisplayImage.width() * totalRatio
					/ m_displayImage.width() - 1) < 0.02);
		} catch (Exception e) {
			System.out.println("isZoomed异常了:" + e.getLocalizedMessage());
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * Keeps the image width between 0.8 and 4 times the fitted width: when preMatrix goes past a
	 * limit, it returns the scale that takes savedMatrix's x scale exactly to that limit, e.g. fit
	 * 0.6 and saved 2.4 gives 2.4 / 2.4 = 1 at the upper limit.
	 */
	private double canZoom(double scale) {
		float[] x = new float[4];
		float[] y = new float[4];
		getFourPoint(x, y);
		// x0-x1
		double width = Math.sqrt((x[0] - x[1]) * (x[0] - x[1]) + (y[0] - y[1])
				* (y[0] - y[1]));

		if (width < bitmapWidth * totalRatio * 0.8 - 1.0) {
			float[] f = new float[9];
			savedMatrix.getValues(f);
			scale = (totalRatio * 0.8) / (f[0]);
		} else if (width > bitmapWidth * totalRatio * 4 + 1) {
			float[] f = new float[9];
			savedMatrix.getValues(f);
			scale = (totalRatio * 4) / (f[0]);
		}
		return scale;
	}

	/**
	 * Loads the photo. A photo more than 100 pixels over MAX_LENGTH on either side (unless in
	 * measure-clarification mode) is downsampled and the smaller JPEG overwrites the source file;
	 * others are decoded at full size, with one retry at sample size 2 on failure.
	 */
	void readImage(String sFile) {
		if (sFile != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(sFile, options);
			options.inJustDecodeBounds = false;
			if (m_Bitmap_dst != null) {
				m_Bitmap_dst.recycle();
				m_Bitmap_dst = null;
			}

			if ((options.outHeight > MAX_LENGTH+100 || options.outWidth > MAX_LENGTH+100)&&!isMeasureClarificaiton) {
				m_Bitmap_dst = decodeSampledBitmapFromStream(sFile);
				File file = new File(sFile);
				FileOutputStream out;
				try {
					out = new FileOutputStream(file);
					m_Bitmap_dst.compress(Bitmap.CompressFormat.JPEG,
							80, out);
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				options.inSampleSize = 1;
				try {
					m_Bitmap_dst = BitmapFactory.decodeFile(mFile, options);
				} catch (Exception | OutOfMemoryError e) {
					options.inSampleSize *= 2;
					m_Bitmap_dst = BitmapFactory.decodeFile(mFile, options);
				}
			}
		}
	}

	/**
	 * Swipes to the next or previous page, needing more than one file, a valid down point, and one
	 * pointer. A negative movement (left or up) goes to the next index, a positive one to the
	 * previous, stepping one further over a file DrawUtil.isXtdFile accepts: from index 3 a left
	 * swipe goes to 4, or 5 when 4 is such a file.
	 */
	private void switchPic(float x, float y, boolean bCanSwitch) {

		if (mFiles == null || mFiles.size() == 1 || (lastXMove < 0
				&& lastYMove < 0)) {
			return;
		}
		dragMode = DRAG_LEFT;
		if (bCanSwitch) {

			// System.gc runs before the current bitmap is saved and replaced.
			System.gc();
			float xMove = x - lastXMove;
			float yMove = y - lastYMove;
			final boolean bPre;
			// 横向的移动
			if (Math.abs(xMove) > TOUCH_TOLERANCE) {
				bPre = xMove < 0;
				lastXMove = -1;
				lastYMove = -1;
			} else if (Math.abs(yMove) > TOUCH_TOLERANCE) {
				bPre = yMove < 0;
				lastXMove = -1;
				lastYMove = -1;
			} else {
				return;
			}

			int nIndex = -1;
			for (int i = 0; i < mFiles.size(); i++) {
				File f = mFiles.get(i);
				if (f.getAbsolutePath().compareToIgnoreCase(mFile) == 0) {
					nIndex = i;
					break;
				}
			}
			int count = 1;
			if (!bPre) {
				// 向前
				nIndex -= count;
				if (nIndex < 0) {
					return;
				}
				if (DrawUtil.isXtdFile(mFiles.get(nIndex).getAbsolutePath(), false)) {
					nIndex--;
				}
				if (nIndex < 0) {
					return;
				}
			} else {
				// 向后
				nIndex+=count;
				if (nIndex >= mFiles.size()) {
					nIndex = mFiles.size() - 1;
					return;
				}
				if (DrawUtil.isXtdFile(mFiles.get(nIndex).getAbsolutePath(), false)) {
					nIndex++;
				}
				if (nIndex >= mFiles.size()) {
					nIndex = mFiles.size() - 1;
					return;
				}
			}
			// Unsaved edits are saved and the bitmap freed before the page changes.
			if (isModified) {
				savePhoto(true);
				isModified = false;
			}
			mFile =mFiles.get(nIndex).getAbsolutePath();

			mXMLFile = mFile.replace("jpg", "xml");
			getPathMapsFromXML();
			// Same low-quality rule as setPhoto: loaded annotations will be drawn into the JPEG,
			// so the XML is deleted.
			if (!YFConfig.instance().getBoolean("SETTING_HIGHQUALITY",false)
					&& mPathMap.size() > 0) {
				// 如果是低分辨率，保存
				isModified = true;
				File f = new File(mXMLFile);
				f.delete();
			}
			isMoving = false;
			mStartX = mX;
			mStartY = mY;
			pageIndicator.show(nIndex+1, mFiles.size());
			String username = YFConfig.instance().get("userName", "");
			StatService.onEvent(mContext, "scanPhoto", username, 1);
			mDragPath.reset();
			readImage(mFile);
			initBitmap();
			currentStatus = STATUS_DRAW;
			bitPaint = null;
			pageIndicator.resetTsq();
			invalidate();
		}

	}

	// 功能描述：仅供删除后刷新使用
	public void refreshAfterDel() {
		int nIndex = -1;
		if (mFiles != null) {
			for (int i = 0; i < mFiles.size(); i++) {
				File f = mFiles.get(i);
				if (f.getAbsolutePath().compareToIgnoreCase(mFile) == 0) {
					nIndex = i;
					break;
				}
			}
			for (int j = mFiles.size() - 1; j >= 0; j--) {
				if (mFiles.get(j).getAbsolutePath().equals(mFile)) {
					mFiles.remove(j);
					break;
				}
			}
			if (mFiles.size() == 1) {
				nIndex = 0;
			} else if (mFiles.size() > 1) {
				if (nIndex > 0) {
					nIndex--;
				}
			}
			if (nIndex != -1 && mFiles.size() > 0) {
				mFile = mFiles.get(nIndex).getAbsolutePath();
				mXMLFile = mFile.replace("jpg", "xml");
				getPathMapsFromXML();
				pageIndicator.show(nIndex+1, mFiles.size());
				isMoving = false;
				mDragPath.reset();
				readImage(mFile);
				initBitmap();
				currentStatus = STATUS_DRAW;
				invalidate();
			}
		}
	}

	/**
	 * Recomputes the displayed image rect by mapping the full picture rect through mMatrix, using
	 * the top-left and bottom-right corners.
	 */
	void transformRect()
	{
		if(m_displayImage != null) {
		float[] pts = new float[] { m_bakdisplayImage.left,
				m_bakdisplayImage.top, m_bakdisplayImage.right,
				m_bakdisplayImage.top, m_bakdisplayImage.right,
				m_bakdisplayImage.bottom, m_bakdisplayImage.left,
				m_bakdisplayImage.bottom };
		mMatrix.mapPoints(pts);
		m_displayImage.left = (int) pts[0];
		m_displayImage.top = (int) pts[1];
		m_displayImage.right = (int) pts[2];
		m_displayImage.bottom = (int) pts[5];
		}
	}
	/**
	 * Scales savedMatrix about (cenX, cenY) into preMatrix and mMatrix, so each step is measured
	 * from the gesture baseline.
	 */
	void zoom(float cenX, float cenY, float scale) {
		preMatrix.set(savedMatrix);
		preMatrix.postScale(scale, scale, cenX, cenY);
		mMatrix.set(preMatrix);
		transformRect();
	}

	/**
	 * Handles all touches; the result of super.onTouchEvent is returned so the normal View click
	 * handling still runs.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int xx = (int) event.getX();
		int yy = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastXMove = event.getX();
			centerPointX = lastXMove;
			mStartX = lastXMove;
			lastYMove = event.getY();
			centerPointY = lastYMove;
			mStartY = lastYMove;

			// In doodle mode a down first moves the stroke selection to the stroke under the
			// finger; with no stroke selected it starts a new stroke at the clamped point.
			if (workMode == 2) {
				Point pt = new Point(xx, yy);
				Point pt1 = split(pt);
				mStartX = pt1.x;
				mStartY = pt1.y;
				if (currentSelectedTuya >= 0) {
					int key = selectTuya((int) mStartX, (int) mStartY);
					if (key != currentSelectedTuya) {
						TuyaPath tu = tuyaPaths.get(currentSelectedTuya);
						if (tu != null) {
							tu.m_bCurrent = false;
						}
						currentSelectedTuya = key;
						if (key >= 0) {
							TuyaPath tu1 = tuyaPaths.get(key);
							if (tu1 != null) {
								tu1.m_bCurrent = true;
							}
						}
						modeSelected = 0;
					}
					lastTuyaX = (int) mStartX;
					lastTuyaY = (int) mStartY;
				}
				if (currentSelectedTuya < 0) {
					currentTuya = new TuyaPath();
					currentTuya.paint = new Paint(mTuPaint);
					currentTuya.addPoint(getPicturePoint(mStartX, mStartY));
					mTyPath = new Path();
					mTyPath.moveTo(mStartX, mStartY);
					lastTuyaX = (int) mStartX;
					lastTuyaY = (int) mStartY;
					invalidate();
				}
				isMoving = false;
				break;
			}

			// A second down within 300 ms in browse mode toggles between the fitted view and 3x at
			// the tap; dragMode stays DRAG_RIGHT for 500 ms so the release neither swipes nor
			// pans.
			if (Math.abs(event.getEventTime() - mExitTime) < 300
					&& workMode != 1 && workMode != 2) {
				mHandler.removeCallbacks(mRunnableDown);
				if (isZoomed()) {
					// 双击缩小
					initBitmap();
				} else {
					float scale = 3; // 双击放大
					zoom(lastXMove, lastYMove, scale);
				}
				dragMode = DRAG_RIGHT;
				invalidate();
				// 延时重置拖动模式
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						dragMode =DRAG_LEFT;
					}
				}, 500);
			} else {
				if (workMode == 1) {
					touch_start(centerPointX, centerPointY);
					invalidate();
					doubleFinger = 0;
				} else {
					// A zoomed image is panned instead of swiped.
					if (isZoomed()){
						dragMode = DRAG_TOP;
					}
					//移动图片
					savedMatrix.set(mMatrix);
				}
			}

			mExitTime = event.getEventTime();
			break;
		case MotionEvent.ACTION_UP:
			// A stroke that moved far enough is committed and saved; otherwise the release is a
			// tap that selects a stroke.
			if (workMode == 2) {
				if (isMoving) {
					// 添加路径
					mTyPath.lineTo(xx, yy);
					tuyaPaths.add(currentTuya);
					invalidate();
					savePhotoXML(mPathMap, tuyaPaths);
					mTyPath = null;
					isModified = true;
					StatService.onEvent(mContext, "tuya", cid, 1);// 记录百度统计
				} else {
					touch_up(xx, yy);
				}
			} else if ((workMode == 1 || workMode == 2)
					&& dragMode == 0) {
				// A one-finger release ends the gesture; after a two-finger line, the first
				// release opens the size input and the following ones step doubleFinger back.
				if (doubleFinger == 0) {
					lastXMove = event.getX();
					lastYMove = event.getY();
					touch_up(lastXMove, lastYMove);
				} else if (doubleFinger == 1) {
					isMoving = false;
					inputSize();
					doubleFinger = 2;
				} else if (doubleFinger == 2) {
					doubleFinger = 0;
				} else if (doubleFinger == 3) {
					doubleFinger = 2;
				}
			} else {
				mHandler.removeCallbacks(mRunnableUp);
				// A swipe switches page only in mode 0 when idle, not zoomed, and moved past the
				// tolerance; dragMode returns to idle 300 ms later.
				if (workMode == 0 && dragMode == 0 && !isZoomed() && isMoving
						&& (Math.abs(mX - mStartX) > TOUCH_TOLERANCE || Math.abs(mY - mStartY) > TOUCH_TOLERANCE)) {
					switchPic(event.getX(), event.getY(), event.getPointerCount() == 1);
				}
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dragMode = DRAG_LEFT;
					}
				}, 300);
			}
			// Tells the page indicator that selection or doodle state may have changed.
			if (workMode == 3) {

			} else if (workMode == 2) {
				pageIndicator.tyCallback();// 涂鸦
			} else {
				pageIndicator.callback();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// In browse mode two fingers more than 10 pixels apart start a pinch from their
			// midpoint, closer fingers a pan; in mode 1 a second finger starts a two-finger line.
			if (event.getPointerCount() == 2
					&& workMode != 1 && workMode != 2) {
				lastFingerDis = spacing(event);
				if (lastFingerDis > 10.0f) {
					dragMode = DRAG_RIGHT;
					savedMatrix.set(mMatrix);
					midPoint(ptCenter, event);
					centerPointX = ptCenter.x;
					centerPointY = ptCenter.y;
				} else {
					// 移动图片
					dragMode = DRAG_TOP;
				}
			} else if (workMode == 1 && doubleFinger != 1) {
				Point pt1 = new Point((int) event.getX(0), (int) event.getY(0));
				Point pt2 = new Point((int) event.getX(1), (int) event.getY(1));
				touch_start(pt1, pt2);
				invalidate();
				isMoving = true;
				doubleFinger = 1;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting the second finger of a two-finger line opens the size input.
			if (workMode == 1 && doubleFinger == 1) {
				isMoving = false;
				doubleFinger = 3;
				inputSize();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Doodle moves are clamped to the image and applied only after TOUCH_TOLERANCE_TY;
			// they either shift the selected stroke by the picture-space delta or extend the new
			// stroke in the shape chosen by tuyamode.
			if (workMode == 2) {
				Point pt = new Point(xx, yy);
				Point ptUse = split(pt);
				xx = ptUse.x;
				yy = ptUse.y;
				float dx = Math.abs(xx - lastTuyaX);
				float dy = Math.abs(yy - lastTuyaY);
				if (dx >= TOUCH_TOLERANCE_TY || dy > TOUCH_TOLERANCE_TY) {
					if (currentSelectedTuya >= 0) {
						TuyaPath tu = tuyaPaths.get(currentSelectedTuya);
						if (tu != null) {
							Point pNew = getPicturePoint(xx, yy);
							Point pOld = getPicturePoint(lastTuyaX, lastTuyaY);
							tu.move(pNew.x - pOld.x, pNew.y - pOld.y);
							isModified = true;
							if (highQuality) {
								savePhotoXML(mPathMap, tuyaPaths);
							}
						}
					} else {
						
						if (currentTuya == null) {
							currentTuya = new TuyaPath();
							currentTuya.paint = new Paint(mTuPaint);
							currentTuya.addPoint(getPicturePoint(xx, yy));
							mTyPath = new Path();
							mTyPath.moveTo(xx, yy);
							mStartX = xx;
							mStartY = yy;
						} else if (tuyamode == 0) {
							currentTuya.addPoint(getPicturePoint(xx, yy));
							mTyPath.lineTo(xx, yy);
							// A freehand stroke counts as drawn only once its extent passes 40
							// picture pixels on an axis, so a short scribble is treated as a tap
							// on release.
							if (!isMoving
									&& (currentTuya.ext.XLen() > 40 || currentTuya.ext.YLen() > 40)) {
								isMoving = true;
							}
						} else if (tuyamode == 1) {
							// A rectangle is rebuilt from the start point to the finger on every
							// move.
							Point pt1 = getPicturePoint(mStartX, mStartY);
							Point pt2 = getPicturePoint(xx, yy);
							currentTuya.makeRect(pt1, pt2);
							mTyPath.reset();
							mTyPath.moveTo(mStartX, mStartY);
							mTyPath.lineTo(xx, mStartY);
							mTyPath.lineTo(xx, yy);
							mTyPath.lineTo(mStartX, yy);
							mTyPath.close();
							isMoving = true;
						} else if (tuyamode == 2) {
							Point pt2 = getPicturePoint(xx, yy);
							// A straight line keeps only two points, the second following the
							// finger.
							currentTuya.lineTo(pt2);
							mTyPath.reset();
							mTyPath.moveTo(mStartX, mStartY);
							mTyPath.lineTo(xx, yy);
							if (!isMoving) {
								if (currentTuya.ext.XLen() > 40
										|| currentTuya.ext.YLen() > 40) {
									isMoving = true;
								}
							}

						}
					}
					lastTuyaX = xx;
					lastTuyaY = yy;
				}
				invalidate();
				break;
			}
			if (workMode == 1) {
				// 单指且在修改模式
				if (event.getPointerCount() == 1) {
					float x = event.getX(0);
					float y = event.getY(0);
					touch_move(x, y);
					if (isMoving) {
						invalidate();
					}
				} else {
					// double finger
					Point pt = new Point((int) event.getX(0), (int) event.getY(0));
					pt = offset(pt);
					// 将点放在图片内部
					Point ptMove = split(pt);
					mStartX = ptMove.x;
					mStartY = ptMove.y;
					pt.set((int) event.getX(1), (int) event.getY(1));
					pt = offset(pt);
					ptMove = split(pt);
					mX = ptMove.x;
					mY = ptMove.y;
					float dx = Math.abs(ptMove.x - mStartX);
					float dy = Math.abs(ptMove.y - mStartY);
					// 移动
					if (dx > 20 * dy) {
						// 横向移动
						mY = mStartY;
					} else if (dy > 20 * dx) {
						mX = mStartX;
					}
					mDragPath.reset();
					mDragPath.moveTo(mStartX, mStartY);
					mDragPath.lineTo(mX, mY);
					isMoving = true;
					invalidate();
					doubleFinger = 1;
				}

			} else {
				// 不在修改模式下
				if (dragMode == DRAG_TOP || (dragMode == 0 && isZoomed())) {
					movePicture(event.getX(), event.getY(), event.getPointerCount() == 1);
				} else if (dragMode == DRAG_RIGHT && event.getPointerCount() == 2) {
					float newDist = spacing(event);
					midPoint(ptCenter, event);
					float scale = newDist / lastFingerDis;
					if (scale > 1.05 || scale < 0.95) {
						preMatrix.set(savedMatrix);
						preMatrix.postScale(scale, scale, ptCenter.x, ptCenter.y);
						double scale1 = canZoom(scale);
						lastFingerDis = newDist;
						zoom(ptCenter.x, ptCenter.y, (float) scale1);
						// The zoomed matrix becomes the new baseline, so later steps compound.
						savedMatrix.set(preMatrix);
						invalidate();
					} else if (Math.abs(ptCenter.x - centerPointX) > 8.0f
							|| Math.abs(ptCenter.y - centerPointY) > 8.0f) {
						movePicture(ptCenter.x, ptCenter.y, false);
					} else {
						preMatrix.set(savedMatrix);
					}
					centerPointX = ptCenter.x;
					centerPointY = ptCenter.y;
					isMoving = true;

				} else {
					mX = event.getX();
					mY = event.getY();
					isMoving = true;
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Pans by the finger movement since the reference point, horizontal first, then vertical. When
	 * the image would leave the view centre on a side, the move is cancelled and a page switch is
	 * tried instead.
	 */
	private void movePicture(float x, float y, boolean bCanSwitch) {
		double newDist = Math.sqrt((x - centerPointX) * (x - centerPointX)
				+ ((y - centerPointY) * (y - centerPointY)));
		if (1.0 < newDist) { // 如果手指移動距離大於1以上才進行圖片的移動
			preMatrix.set(savedMatrix);
			boolean bTrans = true;
			preMatrix.postTranslate(x - centerPointX, 0);
			if (x > centerPointX) {// 往右滑动
				if (!canDrag(DRAG_RIGHT)) {
					switchPic(x, y, bCanSwitch);
					bTrans = false;
				}
			} else if (canDrag(DRAG_LEFT)) {
				savedMatrix.set(preMatrix);
			} else {
				switchPic(x, y, bCanSwitch);
				bTrans = false;
			}
			preMatrix.postTranslate(0, y - centerPointY);
			if (y > centerPointY) { // 往下滑
				if (canDrag(DRAG_DOWN)) {
					savedMatrix.set(preMatrix);
				} else {
					switchPic(x, y, bCanSwitch);
					bTrans = false;
				}
			} else {
				if (canDrag(DRAG_TOP)) {
					savedMatrix.set(preMatrix);
				} else {
					switchPic(x, y, bCanSwitch);
					bTrans = false;
				}
			}
			if (bTrans) {
				mMatrix.set(preMatrix);
				centerPointX = x;
				centerPointY = y;
				transformRect();
				savedMatrix.set(mMatrix);
				invalidate();
			}
		}
	}
	// 功能描述：旋转向量
	public double[] rotateVec(float px, float py, double ang, boolean isChlen,
			double newLen) {
		double vx = px * Math.cos(ang) - py * Math.sin(ang);
		double vy = px * Math.sin(ang) + py * Math.cos(ang);
		double[] rotateResult = { 0, 0 };
		if (isChlen) {
			double d = Math.sqrt(vx * vx + vy * vy);
			vx = vx / d * newLen;
			vy = vy / d * newLen;
			rotateResult[0] = vx;
			rotateResult[1] = vy;
		}
		return rotateResult;
	}
	
	/**
	 * 
	 * @Title: drawArrow
	 * @Description: 多线段绘图带箭头的尺寸标注
	 * @param canvas
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param label
	 * @param bSelected
	 * @param bOnlyShow
	 * @param bDrawToThumb
	 */
	private void drawArrow(Canvas canvas, float x1, float y1, float x2,
			float y2, String label, boolean bSelected, boolean bOnlyShow, boolean bDrawToThumb) {
		// 修改Path
		mPath.reset();
		boolean bNeedReverse = false;
		if (x1 == x2) {
			if (y1 < y2) {
				mPath.moveTo(x2, y2);
				mPath.lineTo(x1, y1);
				bNeedReverse = true;
			} else {
				mPath.moveTo(x1, y1);
				mPath.lineTo(x2, y2);
			}
		} else if (x1 < x2) {
			mPath.moveTo(x1, y1);
			mPath.lineTo(x2, y2);
		} else {
			mPath.moveTo(x2, y2);
			mPath.lineTo(x1, y1);
			bNeedReverse = true;
		}
		Vector3d vDir = new Vector3d(x2 - x1, y2 - y1, 0);
		Vector3d vDir1 = vDir.normalize(); // 主方向
		vDir = vDir1.perpVector(); // 垂直方向
		float exx = (float) (x2 - vDir1.x * arrowScale);
		float eyy = (float) (y2 - vDir1.y * arrowScale);
		float elaX = (int) (exx + vDir.x * arrowScale * arrowAngle);
		float elaY = (int) (eyy + vDir.y * arrowScale * arrowAngle);
		float eraX = (int) (exx - vDir.x * arrowScale * arrowAngle);
		float eraY = (int) (eyy - vDir.y * arrowScale * arrowAngle);
		float sxx = (float) (x1 + vDir1.x * arrowScale);
		float syy = (float) (y1 + vDir1.y * arrowScale);
		float slaX = (int) (sxx + vDir.x * arrowScale * arrowAngle);
		float slaY = (int) (syy + vDir.y * arrowScale * arrowAngle);
		float sraX = (int) (sxx - vDir.x * arrowScale * arrowAngle);
		float sraY = (int) (syy - vDir.y * arrowScale * arrowAngle);
		// 边缘线
		canvas.drawLine(x1, y1, x2, y2, mPaintBack);
		// 箭头
		canvas.drawLine(x2, y2, elaX, elaY, mPaintBack);
		canvas.drawLine(x2, y2, eraX, eraY, mPaintBack);
		canvas.drawLine(x1, y1, slaX, slaY, mPaintBack);
		canvas.drawLine(x1, y1, sraX, sraY, mPaintBack);
		if (bSelected) {
			// 线
			canvas.drawPath(mPath, mSelectedPaint);
			// 箭头
			canvas.drawLine(x2, y2, elaX, elaY, mSelectedPaint);
			canvas.drawLine(x2, y2, eraX, eraY, mSelectedPaint);
			canvas.drawLine(x1, y1, slaX, slaY, mSelectedPaint);
			canvas.drawLine(x1, y1, sraX, sraY, mSelectedPaint);
		} else {
			// 线
			canvas.drawPath(mPath, mPaint);
			// 箭头
			canvas.drawLine(x2, y2, elaX, elaY, mPaint);
			canvas.drawLine(x2, y2, eraX, eraY, mPaint);
			canvas.drawLine(x1, y1, slaX, slaY, mPaint);
			canvas.drawLine(x1, y1, sraX, sraY, mPaint);
		}
		// 写字
		Rect textDims = new Rect();
		mPaintText.getTextBounds(label, 0, label.length(), textDims);
		int wid = textDims.width();
		double dRealDist = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1)
				* (y2 - y1));
		Vector3d v = new Vector3d(x2 - x1, y2 - y1, 0);
		v = v.normalize();
		if (bNeedReverse) {
			v.set(-v.x, -v.y, -v.z);
		}
		// A label wider than the line gets a path extended by the text width at both ends.
		if (wid > dRealDist) {
			mPath.reset();
			mPath.moveTo((int) (x1 - v.x * wid), (int) (y1 - v.y * wid));
			mPath.lineTo((int) (x2 + v.x * wid), (int) (y2 + v.y * wid));
		}

		Vector3d v1 = v.perpVector();
		v1.negate();

		// 画边
		for (int x = -1; x <= 1; x++) {
			for (int y = -1; y <= 1; y++) {
				if (x == 0 && y == 0) {
					continue;
				}
				canvas.drawTextOnPath(label, mPath, x * 2, (y * 2) - 8,
						mPaintTextBack);
			}
		}
		if (bSelected) {
			canvas.drawTextOnPath(label, mPath, 0, -8, mSelectedText);
		} else {
			canvas.drawTextOnPath(label, mPath, 0, -8, mPaintText);
		}
	}

	/**
	 * For thumbnails, scales arrow length, text height and line widths by thumbScale and rebuilds
	 * the line paints; the changed widths stay until initPaint rebuilds them. Text size is set
	 * from sp to pixels for every call.
	 */
	private void setPaintParameter(boolean bDrawToThumb, boolean isSelected, boolean isOnlyShow) {
		float _TextDrawHeight = TextDrawHeight;
		if (bDrawToThumb) {
			arrowScale=  20f;
			arrowScale *= thumbScale;
			_TextDrawHeight *= thumbScale;
			
			mPaint = CloudLibUtil.createLinePaint(FunctionLibrary.sp2px(mContext, 1.5f * thumbScale) + 0.5f, Color.YELLOW);
			mPaintBack = CloudLibUtil.createLinePaint(FunctionLibrary.sp2px(mContext, 2.5f * thumbScale) + 0.5f, Color.BLACK);
			mSelectedFocus = CloudLibUtil.createLinePaint(FunctionLibrary.sp2px(mContext, 3f * thumbScale) + 0.5f, Color.RED);
			float bak = mTuPaint.getStrokeWidth();
			mTuPaint.setStrokeWidth(bak * thumbScale);
		}
		_TextDrawHeight =  FunctionLibrary.sp2px(mContext, _TextDrawHeight);
		mPaintText.setTextSize(_TextDrawHeight);
		mPaintTextBack.setTextSize(_TextDrawHeight);
	}

	/**
	 * Draws an extension label: a line from start to end with an arrowhead only at the start, and
	 * the text at the end point, moved down by its height when the end lies below the start.
	 */
	private void DrawExtText(Canvas canvas, PathMaps pDim, float arrowLen, boolean bOnlyShow, boolean bDrawToThumb) {
		mPath.reset();
		float x1 = pDim.ptStart.x;
		float y1 = pDim.ptStart.y;
		float x2 = pDim.ptEnd.x;
		float y2 = pDim.ptEnd.y;
		if(bOnlyShow) {
			Point pt1 = getZoomPoint(pDim.ptStart);
			Point pt2 = getZoomPoint(pDim.ptEnd);
			x1 = pt1.x;
			y1 = pt1.y;
			x2 = pt2.x;
			y2 = pt2.y;
		}
		if (x1 == x2) {
			if (y1 < y2) {
				mPath.moveTo(x2, y2);
				mPath.lineTo(x1, y1);
			} else {
				mPath.moveTo(x1, y1);
				mPath.lineTo(x2, y2);
			}
		} else if (x1 < x2) {
			mPath.moveTo(x1, y1);
			mPath.lineTo(x2, y2);
		} else {
			mPath.moveTo(x2, y2);
			mPath.lineTo(x1, y1);
		}
		Vector3d vDir = new Vector3d(x2 - x1, y2 - y1, 0);
		Vector3d vDir1 = vDir.normalize(); // 主方向
		vDir = vDir1.perpVector(); // 垂直方向
		float sxx = (float) (x1 + vDir1.x * arrowScale);
		float syy = (float) (y1 + vDir1.y * arrowScale);
		float slaX = (int) (sxx + vDir.x * arrowScale * arrowAngle);
		float slaY = (int) (syy + vDir.y * arrowScale * arrowAngle);
		float sraX = (int) (sxx - vDir.x * arrowScale * arrowAngle);
		float sraY = (int) (syy - vDir.y * arrowScale * arrowAngle);
		// 边缘线
		canvas.drawLine(x1, y1, x2, y2, mPaintBack);
		canvas.drawLine(x1, y1, slaX, slaY, mPaintBack);
		canvas.drawLine(x1, y1, sraX, sraY, mPaintBack);
		if (pDim.m_bCurrent) {
			// 线
			canvas.drawPath(mPath, mSelectedPaint);
			// 箭头
			canvas.drawLine(x1, y1, slaX, slaY, mSelectedPaint);
			canvas.drawLine(x1, y1, sraX, sraY, mSelectedPaint);
		} else {
			// 线
			canvas.drawPath(mPath, mPaint);
			// 箭头
			canvas.drawLine(x1, y1, slaX, slaY, mPaint);
			canvas.drawLine(x1, y1, sraX, sraY, mPaint);
		}
		if (y2 > y1) {
			Rect textDims = new Rect();
			mPaintText.getTextBounds(pDim.label, 0, pDim.label.length(),
					textDims);
			y2 += textDims.height();
		}
		DrawSelectedLabel(canvas, x2, y2, pDim.label, pDim.m_bCurrent, bOnlyShow, bDrawToThumb);
	}

	/**
	 * 
	 * @Title: DrawSelectedLabel
	 * @Description: 画文本
	 * @param @param canvas
	 * @param @param x
	 * @param @param y
	 * @param @param label
	 * @param @param bCurrent
	 * @param @param bDrawToThumb
	 * @return void
	 */
	private void DrawSelectedLabel(Canvas canvas, float x, float y,
			String label, boolean bCurrent, boolean bOnlyShow, boolean bDrawToThumb) {
		float fmX = x;
		float fmY = y;
		Rect textDims = new Rect();
		mPaintText.getTextBounds(label, 0, label.length(), textDims);
		int width = textDims.width() / 2;
		int height = textDims.height();
		String[] labels;
		// 如果字体长度过长要换行

		if (fmX - width < m_displayImage.left || width + fmX > m_displayImage.right) {
			labels = new String[] { label.substring(0, label.length() / 2),
					label.substring(label.length() / 2, label.length()) };

			fmY -= height;
		} else {
			labels = new String[] { label };
		}
		if (fmX - width < 0) {
			fmX = width / 2 + 10*thumbScale;
		}
		if (width + fmX > m_displayImage.right) {
			fmX = m_displayImage.right - width / 2 - 10*thumbScale;
		}

		for (int i = 0; i < labels.length; i++) {
			canvas.drawText(labels[i], fmX + 2 , i * height + fmY, mPaintTextBack);
			canvas.drawText(labels[i], fmX+1, fmY+1 + i * height, mPaintTextBack);
			canvas.drawText(labels[i], fmX, 2+fmY + i * height, mPaintTextBack);
			canvas.drawText(labels[i], fmX - 1, fmY+1 + i * height, mPaintTextBack);
			canvas.drawText(labels[i], fmX - 2, i * height + fmY, mPaintTextBack);
			canvas.drawText(labels[i], fmX - 1, fmY - 1 + i * height, mPaintTextBack);
			canvas.drawText(labels[i], fmX, fmY - 2 + i * height, mPaintTextBack);
			canvas.drawText(labels[i], fmX + 1, fmY - 1 + i * height, mPaintTextBack);
			if (!bCurrent) {
				canvas.drawText(labels[i], fmX, i * height + fmY, mPaintText);
				pageIndicator.callback();
			} else {
				canvas.drawText(labels[i], fmX,  i * height+fmY, mSelectedText);
				pageIndicator.callback();
			}
		}
	}

	/**
	 * Asks for the size of the line just dragged. With SETTING_KEYBOARD off it shows a numeric
	 * dialog whose checkbox switches to text input and sets isExtText; OK (the negative button)
	 * passes the text to drawLine. Otherwise it shows the custom keyboard.
	 */
	@SuppressWarnings("deprecation")
	public void inputSize() { // 输入尺寸
		String username = YFConfig.instance().getString("userName", "00");
		boolean customer_keyboard = YFConfig.instance().getBoolean("SETTING_KEYBOARD", true);
		if(!customer_keyboard) {
			StatService.onEvent(mContext, "systemKeyboard", username, 1);
			mLabel = "";
			LayoutInflater li = LayoutInflater.from(mContext);
			final View v = li.inflate(R.layout.view_input_size, null);
			sizeInputDlg = (EditText) v.findViewById(R.id.modifyview_dialog_input);
			CheckBox check = (CheckBox) v.findViewById(R.id.modifyview_dialog_check);
			isExtText = false;
			sizeInputDlg.setInputType(InputType.TYPE_CLASS_NUMBER);
			sizeInputDlg.setFocusable(true);
			sizeInputDlg.setFocusableInTouchMode(true);
			sizeInputDlg.requestFocus();
			sizeInputDlg.setHint(mContext.getString(R.string.ModifyPhotoView_2));
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						isExtText = true;
						if (sizeInputDlg != null) {
							sizeInputDlg.setInputType(InputType.TYPE_CLASS_TEXT);
						}
					} else {
						isExtText = false;
						if (sizeInputDlg != null) {
							sizeInputDlg.setInputType(InputType.TYPE_CLASS_NUMBER);
							sizeInputDlg.setText("");
						}
					}
				}
			});
			
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					InputMethodManager inputManager =
			                (InputMethodManager)sizeInputDlg.getContext().
			                      getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(sizeInputDlg, 0);
				}
				
			}, 300);
			
			sizeDialog = new AlertDialog.Builder(mContext)

			.setTitle(mContext.getString(R.string.ModifyPhotoView_3))
					.setView(v)
					.setPositiveButton(mContext.getString(R.string.ModifyPhotoView_4), new DialogInterface.OnClickListener() {
						// The positive button cancels: the dragged line and start point are
						// cleared.
						public void onClick(DialogInterface dialog, int which) {
							mDragPath.reset();
							mStartX = mStartY = 0;
							isMoving = false;
							isClickLiang =false;
							invalidate();
							sizeInputDlg = null;

						}
					})
					.setNegativeButton(mContext.getString(R.string.ModifyPhotoView_5), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (sizeInputDlg != null) {
								mLabel = sizeInputDlg.getText().toString();
								if (mLabel == null) {
									mLabel = "";
								}
								drawLine(mLabel);
								isClickLiang = false;
								sizeInputDlg = null;
							}
						}
					}).setCancelable(false).create();
			sizeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						mDragPath.reset();
						mStartX = mStartY = 0;
						isMoving = false;
						isClickLiang =false;
						invalidate();
						sizeInputDlg = null;
						dialog.dismiss();
					}
					return false;
				}
			});
			sizeInputDlg.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					String tmp = s.toString();
					if (tmp.length() == 0) {
						sizeDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
								.setEnabled(false);
					} else {
						sizeDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
								.setEnabled(true);
					}

				}
			});
			sizeDialog.show();
			sizeDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(
					true);
		} else {
			StatService.onEvent(mContext, "customKeyboard", username, 1);
			showCusKeyboard(false);
		}
	}
	
	/**
	 * With rotate true, a visible keyboard is rebuilt and shown again, else it is dropped; with
	 * false, a keyboard is created once, and later calls clear its text and show it again.
	 */
	public void showCusKeyboard(boolean rotate) {
		if(rotate) {
			if(keyboard != null && keyboard.isVisible()) {
				keyboard = new YFAppKeyboard((Activity) mContext);
				keyboard.setDrawCallback(new YFAppKeyboard.DrawCallback() {
					@Override
					public void drawText(String text) {
						drawLine(text);
					}

					@Override
					public void changeExtText(boolean isExtText_) {
						// 标注延长线：选中 or 取消选中
						isExtText = isExtText_;
					}

					@Override
					public void cancel() {
						mDragPath.reset();
						isMoving = false;
						mStartX = mStartY = 0;
						invalidate();
					}
				});	
				keyboard.showKeyboard();
			} else {
				keyboard = null;
				isMoving = false;
				invalidate();
			}
		} else {
			if(keyboard == null) {
				keyboard = new YFAppKeyboard((Activity) mContext);
				keyboard.setDrawCallback(new YFAppKeyboard.DrawCallback() {
					@Override
					public void drawText(String text) {
						drawLine(text);
					}

					@Override
					public void changeExtText(boolean isExtText_) {
						// 标注延长线：选中 or 取消选中
						isExtText = isExtText_;
					}

					@Override
					public void cancel() {
						mDragPath.reset();
						isMoving = false;
						mStartX = mStartY = 0;
						invalidate();
					}
				});
				keyboard.showKeyboard();
			} else {
				keyboard.setEditNull();
				if(!keyboard.isVisible()) {
					keyboard.showKeyboard();
				}
			}
		}
		
	}

	/**
	 * Routes text such as a measured length: with the custom keyboard setting, to the visible
	 * keyboard, the open size dialog, the label dialog, or the selected annotation's label in that
	 * order; without it the same choice is made through mHandler.
	 */
	public void insertEdData(String des) {
		boolean customer_keyboard = YFConfig.instance().getBoolean("SETTING_KEYBOARD", true);
		if(customer_keyboard) {
			if(keyboard != null && keyboard.isVisible()) {
				keyboard.inputDataToET(des);
			} else if(sizeDialog != null && sizeInputDlg != null && sizeDialog.isShowing()){
				yfbdttsSpeak(des);
				sizeInputDlg.setText(des);
			}else if(inputDlg != null&&(inputDlg.hasFocus()||isDialogShow)){
				yfbdttsSpeak(des);
				setValueforEditText(dialog, inputDlg, des);
			}else if(currentSelected >= 0 && currentSelected < mPathMap.size()){
				mPathMap.get(currentSelected).label = des;
				yfbdttsSpeak(des);
				continueLabel();
			}
		} else {
			Message msg = new Message();
			msg.what = 7;
			msg.obj = des;
			mHandler.sendMessage(msg);
		}
		
	}

	/**
	 * Needs sizeInputDlg to be set.
	 */
	public boolean isDialogShow() {
		return sizeInputDlg.hasFocus();
	}

	/**
	 * Turns the dragged line into an annotation in picture coordinates, typed 4 when automatic, 2
	 * with isExtText, else 0. An automatic line is selected at once so the next label goes to it;
	 * the drag state is then cleared.
	 */
	private void drawLine(String label) {
		String username = YFConfig.instance().get("userName", "");
		StatService.onEvent(mContext, "mark", username, 1);
		mLabel = label;
		isModified = true;
		Point pt = getPicturePoint(mStartX, mStartY);
		Point ptE = getPicturePoint(mX, mY);
		PathMaps points = new PathMaps(pt, ptE);
		if(isUnMark){
			points.isOnlyLabel = 4;
		}else{
			points.isOnlyLabel = isExtText == true ? 2 : 0;
		}
		points.label = mLabel;
		mPathMap.add(points);
		if(isUnMark){
			points.m_bCurrent = true;
			currentSelected = mPathMap.indexOf(points);
			modeSelected = 1;
			pageIndicator.callback();
		}
		isModified = true;
		isMoving=false;
		mY =0;
		mX=0;
		mStartY = 0;
		mStartX = 0;
		mDragPath.reset();
		invalidate();// 刷新画板
	}
	// 功能描述：标注量测的尺寸
	public void fillMeasureSize(String label) {
		boolean customer_keyboard = YFConfig.instance().getBoolean("SETTING_KEYBOARD", true);
		if(customer_keyboard) {
			if(keyboard != null && keyboard.isVisible()) {
				keyboard.insertMSize(label);
			}
		} else {
			if(sizeDialog != null && sizeDialog.isShowing() && sizeInputDlg != null) {
				int start = sizeInputDlg.getSelectionStart();
				Editable editable = sizeInputDlg.getText();
				editable.insert(start, label);
			}
		}
	}
	// 功能描述：无尺寸标注的文本
	private void inputText() {
		if(keyboard != null && keyboard.isVisible()) {
			keyboard.hideKeyboard();
		}
		mLabel = "";
		LayoutInflater li = LayoutInflater.from(mContext);
		final View v = li.inflate(R.layout.dialog_input_edittext, null);
		inputDlg = (EditText) v.findViewById(R.id.keyboard_input);
		KeyListener keyListener = new KeyListener(inputDlg);
		// 初始化XML文件自定义键盘
		final KeyboardView keyboardView = (KeyboardView) v
				.findViewById(R.id.keyboard_view);
		final Keyboard k1 = new Keyboard(mContext,
				R.xml.yfqwerty_dialog);
		keyboardView.setKeyboard(k1);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(true);
		keyboardView.setOnKeyboardActionListener(keyListener);

		dialog = new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.ModifyPhotoView_21))
				.setView(v)
				.setPositiveButton(mContext.getString(R.string.ModifyPhotoView_22),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								inputDlg = null;
								mDragPath.reset();
								mStartX = mStartY = 0;
								isMoving = false;
								isClickLiang =false;
								invalidate();

							}
						})
				.setNegativeButton(mContext.getString(R.string.ModifyPhotoView_23),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mLabel = inputDlg.getText().toString();
								inputDlg = null;
								isModified = true;
								Point pt = getPicturePoint(mX, mY);
								// A text label uses the same point for start and end.
								Point pt1 = getPicturePoint(mX, mY);
								PathMaps points = new PathMaps(pt, pt1);
								points.isOnlyLabel = 1;
								points.label = mLabel;
								mPathMap.add(points);
								isClickLiang= false;
								if (highQuality) {
									savePhotoXML(mPathMap, tuyaPaths);
								}
								invalidate();// 刷新画板
							}
						}).setCancelable(false).create();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					inputDlg = null;
					mDragPath.reset();
					mStartX = mStartY = 0;
					isMoving = false;
					isClickLiang = false;
					invalidate();
					dialog.dismiss();
				}
				return false;
			}
		});
		inputDlg.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String tmp = s.toString();
				if (tmp.length() == 0) {
					dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
							.setEnabled(false);
				} else {
					dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
							.setEnabled(true);
				}

			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
	}

	public List<File> getmFiles() {
		return mFiles;
	}

	public void setmFiles(List<File> mFiles) {
		this.mFiles = mFiles;
	}

	/**
	 * Program A's callbacks of the photo editor, the same events as PNumber's.
	 */
	public interface PhotoListener {
		void onPageChanged(int position, int totalSize);

		void onSelectionChanged(int selectCount);

		void onDrawingChanged(boolean hasStroke);

		void onMeasureRequested();

		void onPageSwitched();
	}

	/**
	 * Adapts a PhotoListener to PNumber: onSelectionChanged receives modeSelected (0 none, 1 body,
	 * 2 or 3 an endpoint), and onDrawingChanged whether a stroke is selected.
	 */
	public void setPNumber(final PhotoListener listener) {
		setPNumber(new PNumber() {
			public void show(int index, int total) {
				listener.onPageChanged(index, total);
			}

			public void callback() {
				listener.onSelectionChanged(modeSelected);
			}

			public void tyCallback() {
				listener.onDrawingChanged(currentSelectedTuya.intValue() >= 0);
			}

			public void resetTsq() {
				listener.onPageSwitched();
			}

			public void tsqCallback() {
				listener.onMeasureRequested();
			}
		});
	}

	/**
	 * Opens filePath among the room's photos (absolute paths) that the editor pages through.
	 */
	public void openPhotos(List<String> paths, String filePath, String roomId, String cid, boolean isTemp) {
		InitEnlarge();
		setPhoto(filePath, roomId, cid, isTemp, false);
		if (paths != null) {
			List<File> files = new ArrayList<File>();
			for (String path : paths) {
				files.add(new File(path));
			}
			setmFiles(files);
		}
	}

	public void save(boolean bNeedFree) {
		savePhoto(bNeedFree);
	}

	public void markModified() {
		setModified();
	}

	/** A measured length from the laser meter, as program B's editor takes it. */
	public void setMeasureText(String text) {
		insertEdData(text);
	}

	public void deleteSelected() {
		delDrawing();
	}

	public void showTextDialog() {
		modifyInputText();
	}

	/**
	 * True while an annotation is selected.
	 */
	public boolean hasSelection() {
		return currentSelected.intValue() >= 0;
	}

	/**
	 * Leaves label editing: the chosen label is let go and the edits are saved.
	 */
	public void cancelEdit() {
		if (hasSelection()) {
			mPathMap.get(currentSelected).m_bCurrent = false;
		}
		modeSelected = 0;
		currentSelected = -1;
		if (isModified()) {
			savePhoto(false);
		}
		setViewMode(0);
		invalidate();
	}

	public void clearStrokes() {
		clearImage();
	}

	/**
	 * Leaves doodling: the chosen stroke is let go.
	 */
	public void cancelStroke() {
		if (currentSelectedTuya.intValue() >= 0) {
			tuyaPaths.get(currentSelectedTuya).m_bCurrent = false;
			currentSelectedTuya = -1;
			invalidate();
		}
		setViewMode(0);
	}

	public void deleteStroke() {
		delTuya();
	}

	public void setTuyamode(int mode) {
		tuyamode = mode;
	}

	/**
	 * True only when the page list holds exactly one file.
	 */
	public boolean isSingleFile() {
		return mFiles != null && mFiles.size() == 1;
	}

	public void deleteCurrentPage() {
		refreshAfterDel();
	}

	public void showKeyboard(boolean rotate) {
		showCusKeyboard(rotate);
	}

	/**
	 * Builds the save model: isOnlyLabel 0 is "dimension", 1 "text", 4 "unmark", any other value
	 * "exttext"; strokes are always attached, even when empty.
	 */
	private void savePhotoXML(List<PathMaps> pms, List<TuyaPath> tt) {

		PathMaps.Paths paths = new PathMaps.Paths();
		// 1 写标注线
		List<PathMaps.Item> is = new ArrayList<PathMaps.Item>();
		if (pms != null && pms.size() > 0) {
			for (PathMaps p : pms) {
				PathMaps.Item item = new PathMaps.Item();
				if (p.isOnlyLabel == 0) {
					item.type = "dimension";
				} else if (p.isOnlyLabel == 1) {
					item.type = "text";
				} else if(p.isOnlyLabel == 4){
					item.type = "unmark";
				}else {
					item.type = "exttext";
				}
				item.startX = p.ptStart.x;
				item.startY = p.ptStart.y;
				item.endX = p.ptEnd.x;
				item.endY = p.ptEnd.y;
				item.text = p.label;
				is.add(item);
			}
			paths.items = is;
		}
		// 2.写涂鸦
		paths.graffiti = new PathMaps.Graffiti();
		paths.graffiti.tt = tt;
		saveALl(paths);
	}

	// 功能描述：保存标注与涂鸦
	private void saveALl(PathMaps.Paths paths) {
		try {
			File tyFile = new File(this.mXMLFile);
			FileOutputStream outStream;
			outStream = new FileOutputStream(tyFile);
			OutputStreamWriter outStreamWriter = new OutputStreamWriter(outStream, "UTF-8");
			BufferedWriter writer = new BufferedWriter(outStreamWriter);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "room");
			serializer.startTag(null, "version");
			serializer.text("2");
			serializer.endTag(null, "version");
			// 文本
			if (paths.items != null) {
				for (PathMaps.Item item : paths.items) {
					serializer.startTag(null, "item");
					serializer.attribute(null, "start_x",
							String.valueOf(item.startX));
					serializer.attribute(null, "start_y",
							String.valueOf(item.startY));
					serializer.attribute(null, "end_x", String.valueOf(item.endX));
					serializer.attribute(null, "end_y", String.valueOf(item.endY));
					serializer.attribute(null, "text", item.text);
					serializer.attribute(null, "type", item.type);
					serializer.endTag(null, "item");
				}
			}

			// 涂鸦
			if (paths.graffiti != null) {
				if (paths.graffiti.tt != null) {
					for (TuyaPath tp : paths.graffiti.tt) {
						serializer.startTag(null, "item");
						serializer.attribute(null, "type", "graffiti");

						serializer.attribute(null, "r", String.valueOf(Color
								.red(tp.paint.getColor())));
						serializer.attribute(null, "g", String.valueOf(Color
								.green(tp.paint.getColor())));
						serializer.attribute(null, "b", String.valueOf(Color
								.blue(tp.paint.getColor())));
						if (tp.ps != null && tp.ps.size() > 0) {
							for (Point p : tp.ps) {
								serializer.startTag(null, "pt");
								serializer.attribute(null, "x",
										String.valueOf(p.x));
								serializer.attribute(null, "y",
										String.valueOf(p.y));
								// 线粗
								serializer.attribute(null, "w",
										String.valueOf(tp.paint.getStrokeWidth()));
								serializer.endTag(null, "pt");
							}
						}
						serializer.endTag(null, "item");
					}
				}
			}
			serializer.endTag(null, "room");
			serializer.endDocument();
			writer.flush();
			writer.close();
		} catch (Exception e) {
			System.out.println("保存标注涂鸦xml异常" + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	/**
	 * A doodle stroke: points in picture coordinates, their bounding extents for a quick hit test,
	 * and its own paint.
	 */
	public static class TuyaPath {
		public Paint paint;
		public List<Point> ps = new ArrayList<Point>();
		GExtents ext = new GExtents();
		public boolean m_bCurrent = false;

		public void addPoint(Point pt) {

			ps.add(pt);
			ext.addPoint(pt);
		}

		/**
		 * Straight-line mode keeps two points: the second is added once, then replaced on each
		 * call, and the extents rebuilt.
		 */
		public void lineTo(Point pt) {
			if (ps.size() == 1) {
				ps.add(pt);
				ext.addPoint(pt);
			} else if (ps.size() == 2) {
				ps.get(1).set(pt.x, pt.y);
				// Resetting to +1e20 and -1e20 empties the extents so addPoint grows them again
				// from the real points.
				ext.m_ptMin.set(1e20, 1e20, 1e20);
				ext.m_ptMax.set(-1e20, -1e20, -1e20);
				ext.addPoint(ps.get(0));
				ext.addPoint(ps.get(1));
			}
		}

		public void calExtent() {
			ext.m_ptMin.set(1e20, 1e20, 1e20);
			ext.m_ptMax.set(-1e20, -1e20, -1e20);
			for (int i = 0; i < ps.size(); i++) {
				ext.addPoint(ps.get(i));
			}
		}

		/**
		 * Rejects points outside the extents grown by dTol, then returns the first segment within
		 * dTol, not the nearest, as mode 1 with its projected distance; a one-point stroke never
		 * hits.
		 */
		PathMaps.SelectNode hitTest(Point3d ptCoord, double dTol) {
			GExtents ext1 = new GExtents(ext.m_ptMin, ext.m_ptMax);
			ext1.enlarge(dTol, dTol, 0);
			if (!ext1.isPointIn(ptCoord)) {
				return (null);
			}
			if (ps != null && ps.size() > 0) {
				for (int i = 0; i < ps.size() - 1; i++) {
					Point3d pts = new Point3d(ps.get(i).x, ps.get(i).y, 0);
					Point3d pte = new Point3d(ps.get(i + 1).x,
							ps.get(i + 1).y, 0);
					if (GGeFunc.IsPointOnLineSeg(ptCoord, pts, pte, dTol)) {
						Point3d ptPrj = new Point3d();
						double dDist = GGeFunc.ProjectToLine(ptCoord, pts, pte,
								ptPrj);
						return (new PathMaps.SelectNode(1, dDist));
					}

				}
			}
			return null;
		}

		/**
		 * Shifts every point and the extents in place by (dx, dy).
		 */
		public void move(int dx, int dy) {
			for (int i = 0; i < ps.size(); i++) {
				Point pt = ps.get(i);
				ps.get(i).set(pt.x + dx, pt.y + dy);
			}
			ext.m_ptMin.set(ext.m_ptMin.getX() + dx, ext.m_ptMin.getY() + dy, 0);
			ext.m_ptMax.set(ext.m_ptMax.getX() + dx, ext.m_ptMax.getY() + dy, 0);
		}

		/**
		 * Closed rectangle of five points: (10, 10) to (50, 30) gives (10, 10), (50, 10), (50,
		 * 30), (10, 30), (10, 10).
		 */
		public void makeRect(Point ptStart, Point ptEnd) {
			ps.clear();
			ps.add(ptStart);
			Point ptTemp = new Point(ptEnd.x, ptStart.y);
			ps.add(ptTemp);
			ps.add(ptEnd);
			Point ptTemp1 = new Point(ptStart.x, ptEnd.y);

			ps.add(ptTemp1);
			ps.add(new Point(ptStart.x, ptStart.y));
			calExtent();
		}
	}

	/**
	 * Reloads annotations and strokes from the XML file, mapping item types back to isOnlyLabel
	 * values.
	 */
	private void getPathMapsFromXML() {
		mPathMap.clear();
		tuyaPaths.clear();
		String xml = FileUtil.getFromLocal(mXMLFile);
		if (TextUtils.isEmpty(xml)) {
			return;
		}
		PathMaps.Paths paths = new PathMaps.Paths();
		getALL(paths);
		if (paths.items == null || paths.items.size() <= 0) {
			return;
		}
		for (PathMaps.Item it : paths.items) {
			PathMaps p = new PathMaps(it.startX, it.startY, it.endX, it.endY);
			p.label = it.text;
			if (it.type.equals("text")) {
				p.isOnlyLabel = 1;
			} else if (it.type.equals("dimension")) {
				p.isOnlyLabel = 0;
			} else if(it.type.equals("unmark")){
				p.isOnlyLabel = 4;
				String text = it.text;
				// For automatic lines, the digits after the searched character are parsed, and the
				// largest number is kept so new names continue from it.
				if(text != null && text.contains(mContext.getString(R.string.ModifyPhotoView_24))){
					//取无标注序列数
					text = text.trim();
					try{
						int index = Integer.parseInt(text.substring(text.indexOf('测')+1));
						if(index > unMarkMaxIndex){
							unMarkMaxIndex = index;
						}
					}catch(NumberFormatException e){
						System.out.println(e.getMessage());
					}
				}
			}else {
				p.isOnlyLabel = 2;
			}
			mPathMap.add(p);
		}
	}

	/**
	 * Doodle strokes in picture coordinates; currentSelectedTuya indexes into it.
	 */
	List<TuyaPath> tuyaPaths = new ArrayList<TuyaPath>();

	/**
	 * Pull-parses the XML: a graffiti item starts a stroke whose pt children add points and set
	 * its width (the last w wins), other items become annotations, and each item end tag commits
	 * one. A parse error leaves paths.items null while strokes read so far stay.
	 */
	private void getALL(PathMaps.Paths paths) {
		// 清掉原有线，因刷新了图片
		tuyaPaths.clear();
		List<PathMaps.Item> items = null;
		PathMaps.Item item = null;
		TuyaPath tp = null;
		List<Point> ps = null;
		String tyXml = FileUtil.getFromLocal(mXMLFile);
		if (TextUtils.isEmpty(tyXml)) {
			return;
		}
		try {
			XmlPullParserFactory factory = XmlPullParserFactory
					.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(tyXml));
			// 开始
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					items = new ArrayList<PathMaps.Item>();
				} else if (eventType == XmlPullParser.START_TAG) {
					if ("item".equals(xpp.getName())) {
						if ("graffiti".equals(xpp
								.getAttributeValue(null, "type"))) {
							tp = new TuyaPath();
							tp.paint = new Paint(mTuPaint);
							tp.paint.setColor(Color.rgb(
									Integer.parseInt(xpp.getAttributeValue(null,
											"r")),
									Integer.parseInt(xpp.getAttributeValue(null,
											"g")),
									Integer.parseInt(xpp.getAttributeValue(null,
											"b"))));
							ps = new ArrayList<Point>();
						} else {

							item = new PathMaps.Item();
							item.startX = Integer.parseInt(xpp.getAttributeValue(
									null, "start_x"));
							item.startY = Integer.parseInt(xpp.getAttributeValue(
									null, "start_y"));
							item.endX = Integer.parseInt(xpp.getAttributeValue(null,
									"end_x"));
							item.endY = Integer.parseInt(xpp.getAttributeValue(null,
									"end_y"));
							item.text = xpp.getAttributeValue(null, "text");
							item.type = xpp.getAttributeValue(null, "type");
						}
					} else if ("pt".equals(xpp.getName())) {
						Point p = new Point();
						p.x = Integer.parseInt(xpp.getAttributeValue(null, "x"));
						p.y = Integer.parseInt(xpp.getAttributeValue(null, "y"));
						// 线粗
						tp.paint.setStrokeWidth(Float.parseFloat(xpp
								.getAttributeValue(null, "w")));
						ps.add(p);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if ("item".equals(xpp.getName())) {
						if (tp != null) {
							tp.ps = ps;
							tp.calExtent();
							tuyaPaths.add(tp);
							tp = null;
						} else {
							items.add(item);
						}
					}
				}
				eventType = xpp.next();
			}
			paths.items = items;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes all strokes and rewrites the XML.
	 */
	public void clearImage() {
		tuyaPaths.clear();
		isModified = true;
		savePhotoXML(mPathMap, tuyaPaths);
		invalidate();
	}

	/**
	 * Deletes the selected stroke only in doodle mode.
	 */
	public void delTuya() {

		if (workMode == 2
				&& currentSelectedTuya >= 0) {
			TuyaPath tu = tuyaPaths.get(currentSelectedTuya);
			if (tu != null) {
				tuyaPaths.remove(tu);
			}
		} else {
			return;
		}
		modeSelected = 0;
		currentSelectedTuya = -1;
		isModified = true;
		savePhotoXML(mPathMap, tuyaPaths);
		invalidate();
	}
	
	/**
	 * Needs a valid currentSelected. Turns an automatic line into a plain dimension, then in
	 * continuous mode with dragMode idle selects the next automatic line, searching cyclically:
	 * with 5 items from index 3 it tries 4, 0, 1, 2. If none is found the current one stays
	 * selected; the XML is then rewritten.
	 */
	private void continueLabel() {
		if(mPathMap.get(currentSelected) == null) {
			return;
		}
		if(mPathMap.get(currentSelected).isOnlyLabel == 4){
			mPathMap.get(currentSelected).isOnlyLabel = 0;
		}
		boolean is_continuous_label = YFConfig.instance().getBoolean("CONTINUOUS_LABEL_MODE", false);
		if(is_continuous_label && dragMode == DRAG_LEFT){
			PathMaps currentPathMaps = mPathMap.get(currentSelected);
			currentPathMaps.m_bCurrent = false;
			int i = currentSelected+1;
			boolean bFind = false;
			while(i < mPathMap.size() + currentSelected){
				PathMaps nextPathMaps = mPathMap.get(i%mPathMap.size());
				if(nextPathMaps.isOnlyLabel == 4){
					nextPathMaps.m_bCurrent = true;
					currentSelected = i%mPathMap.size();
					modeSelected = 1;
					pageIndicator.callback();
					bFind = true;
					break;
				}
				i++;
			}
			if(!bFind){
				currentPathMaps.m_bCurrent = true;
			}
		}
		invalidate();
		savePhotoXML(mPathMap, tuyaPaths);
	}

	public Paint getTuPaint() {
		return mTuPaint;
	}
	
	/**
	 * 功能描述：语音播放
	 * @param text
	 */
	private void yfbdttsSpeak(String text) {
		if (yfbdtts != null) {
			yfbdtts.speak(text);
		}
	}
	private YfbdTTS yfbdtts;
	
	public void setYfbdtts(YfbdTTS yfbdtts) {
		this.yfbdtts = yfbdtts;
	}

	public boolean isModified() {
		return isModified;
	}

	public void setModified() {
		this.isModified = true;
	}

	public int getMode() {
		return workMode;
	}
	
	/**
	 * True when the file name after the last '/' contains roomId + ".xtd".
	 */
	private boolean drawOrigine() {
		return mFile.substring(mFile.lastIndexOf("/") + 1, mFile.length())
				.contains(mRoomId + ".xtd");
	}

	public String getLatestFilePath() {
		return mFile;
	}

	public void setPointText() {
		inputText();
	}
	
	boolean isExtText = false;//标注是否延长（false不延长，true延长）
	YFAppKeyboard keyboard;
	// 功能描述：自定义键盘的按键监听
	class KeyListener implements KeyboardView.OnKeyboardActionListener {
		private EditText et;

		public KeyListener(EditText et) {
			this.et = et;
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			System.out.println("primaryCode = " + primaryCode);
			Editable editable = et.getText();
			int start = et.getSelectionStart();
			switch (primaryCode) {
			case -1109:
				editable.insert(start, mContext.getString(R.string.ModifyPhotoView_20));
				break;
			case -1108:
				editable.insert(start, mContext.getString(R.string.ModifyPhotoView_19));
				break;
			case -1107:
				editable.insert(start, mContext.getString(R.string.ModifyPhotoView_18));
				break;
			case -1106:
				editable.insert(start, mContext.getString(R.string.ModifyPhotoView_17));
				break;
			case -1105:
				editable.insert(start, mContext.getString(R.string.ModifyPhotoView_16));
				break;
			case -1104:
				editable.insert(start, mContext.getString(R.string.ModifyPhotoView_15));
				break;
			case -1103:
				editable.insert(start, mContext.getString(R.string.ModifyPhotoView_14));
				break;
			case -1102:
				editable.insert(start, mContext.getString(R.string.ModifyPhotoView_13));
				break;
			case -1101:// 梁
				isClickLiang = true;// 作用是防止弹出框没有关闭时，启动语音功能
				// The beam code opens a three-field dialog; OK inserts a text made of string
				// resources, the first field and the second field minus the third, e.g. 500 and
				// 120 give 380.
				AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.ModifyPhotoView_7)).create();
				View v = LayoutInflater.from(mContext).inflate(
						R.layout.dialog_beam_column, null);
				final EditText et1 = (EditText) v.findViewById(R.id.liang_et_h1);
				final EditText et2 = (EditText) v.findViewById(R.id.liang_et_h2);
				final EditText et3 = (EditText) v.findViewById(R.id.liang_et_h3);
				Button ok = (Button) v.findViewById(R.id.liang_btn_ok);

				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String h1 = et1.getText().toString();
						String h2 = et2.getText().toString();
						String h3 = et3.getText().toString();
						if (TextUtils.isEmpty(h1)) {
							et1.requestFocus();
							Toast.makeText(mContext, mContext.getString(R.string.ModifyPhotoView_8), Toast.LENGTH_SHORT)
									.show();
						} else if (TextUtils.isEmpty(h2)) {
							et2.requestFocus();
							Toast.makeText(mContext, mContext.getString(R.string.ModifyPhotoView_9), Toast.LENGTH_SHORT)
									.show();
						} else if (TextUtils.isEmpty(h3)) {
							et3.requestFocus();
							Toast.makeText(mContext, mContext.getString(R.string.ModifyPhotoView_10), Toast.LENGTH_SHORT)
									.show();
						} else {
							StringBuffer sb = new StringBuffer(mContext.getString(R.string.ModifyPhotoView_11));
							int hou = Integer.parseInt(h2)
									- Integer.parseInt(h3);
							sb.append(h1).append(mContext.getString(R.string.ModifyPhotoView_12)).append(hou);
							Editable editable = et.getText();
							int start = et.getSelectionStart();
							editable.insert(start, sb.toString());
							dialog.dismiss();
							isClickLiang = false;
						}

					}
				});
				dialog.setView(v);
				
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							dialog.dismiss();
							isClickLiang = false;
						}

						return false;
					}
				});
				dialog.show();

				break;
			case -1100:
				editable.insert(start, mContext.getString(R.string.ModifyPhotoView_6));
				break;
			case -1010:// X
				editable.insert(start, "x");
				break;
			case -1009:// 除以
				editable.insert(start, "/");
				break;
			default:
				editable.insert(start, Character.toString((char) primaryCode));
				break;
			}

		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	}
}
