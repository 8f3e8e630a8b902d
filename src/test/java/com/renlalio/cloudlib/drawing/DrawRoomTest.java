/*
 * Tests Program B's room-drawing screen and the geometry engine beneath it. start() opens DrawRoom
 * with the extras it reads: room, customer, save folder and file to open. The gesture helpers turn
 * model coordinates into screen points through the screen's transform and feed MotionEvents to the
 * drawing view. Other tests use a ModelManager alone on a 1080x1920 rect. setUp marks external
 * storage as mounted and sets Global.currentRoom before any DrawRoom starts, and tearDown restores
 * the default Locale that one test changes.
 */
package com.renlalio.cloudlib.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renlalio.cloudappyf.MainApp;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.common.YFConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

/**
 * Program B's drawing screen, started as PhotoListActivity.jumpToDrawRoom starts it, and the
 * engine rules the drawing rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApp.class)
public class DrawRoomTest {
	/**
	 * The folder where the drawing file and its thumbnail are written; start() passes it, and the
	 * file checks read it.
	 */
	private String savePath;
	// Event time of the next gesture; a second again so that no two taps count as a double tap.
	private static long clock = 100000;
	/**
	 * Kept so that tearDown can undo a Locale change, since Locale.setDefault applies to the whole
	 * JVM.
	 */
	private final Locale locale = Locale.getDefault();

	@Before
	public void setUp() {
		// External storage is marked mounted so that saving and the app folder paths under it can
		// be used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		savePath = FileUtil.getCuurentUserRoomPath() + "/c1/r1";
		// The current room is set before DrawRoom starts.
		Global.currentRoom = new RoomController.Rooms.NRoom("r1", "主卧", "", "65");
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	private DrawRoom start() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName("com.renlalio.cloudlibrary", DrawRoom.class.getName());
		intent.putExtra("RoomType", 65);
		intent.putExtra("RoomName", "主卧");
		intent.putExtra("roomId", "r1");
		intent.putExtra("cid", "c1");
		intent.putExtra("isTemp", false);
		intent.putExtra("RoomKey", "a0");
		intent.putExtra("CallDraw", 1);
		intent.putExtra("SavePath", savePath);
		// OpenFile names the file to load, so a second start() reads back what the first one
		// saved.
		intent.putExtra("OpenFile", "r1.xtd");
		return Robolectric.buildActivity(DrawRoom.class, intent).setup().get();
	}

	// The engine alone, on a phone-sized screen.
	private static ModelManager model() {
		// TransformCoord maps model points into this rect; no view is passed.
		return new ModelManager(new TransformCoord(new Rect(0, 0, 1080, 1920)), null);
	}

	private static void touch(DrawRoom d, long t, int action, Point pt) {
		// downTime is 0 for every event, and only the event time t changes.
		MotionEvent e = MotionEvent.obtain(0, t, action, pt.x, pt.y, 0);
		d.mDRVP.onTouchEvent(e);
		e.recycle();
	}

	// A finger stroke on the drawing from a to b (screen points).
	private static void stroke(DrawRoom d, Point a, Point b) {
		long t = clock += 1000;
		touch(d, t, MotionEvent.ACTION_DOWN, a);
		// Ten moves 20 ms apart at even fractions of the way from a to b; integer division rounds
		// each point, so from x 200 to 800 the first move lands at 260.
		for (int i = 1; i <= 10; i++)
			touch(d, t + 20 * i, MotionEvent.ACTION_MOVE, new Point(a.x + (b.x - a.x) * i / 10, a.y + (b.y - a.y) * i / 10));
		touch(d, t + 240, MotionEvent.ACTION_UP, b);
	}

	private static Point screen(DrawRoom d, double x, double y) {
		Point pt = new Point();
		// TransformPt fills pt with the screen point of the model point (x, y) under the current
		// view.
		d.m_Trans.TransformPt(x, y, pt);
		return pt;
	}

	private static void tap(DrawRoom d, double x, double y) {
		Point pt = screen(d, x, y);
		long t = clock += 1000;
		// Down and then up 50 ms later at the same point, with no move in between.
		touch(d, t, MotionEvent.ACTION_DOWN, pt);
		touch(d, t + 50, MotionEvent.ACTION_UP, pt);
	}

	private static void click(DrawRoom d, int id) {
		d.findViewById(id).performClick();
		// Runs the work the click posted, such as showing a dialog, before the test goes on.
		ShadowLooper.idleMainLooper();
	}

	private static void typeAndOk(String text) {
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.name)).setText(text);
		// OK is pressed on the latest dialog after its name field is filled, and the main looper
		// is idled after it.
		dlg.findViewById(R.id.btnOK).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static GMWall wallAt(ModelManager m, double x, double y) {
		for (GMWall w : m.m_lstWall) {
			// Returns the first wall in list order whose IsPointOn check holds for (x, y), or null
			// if none does.
			if (w.IsPointOn(new Point3d(x, y, 0), new Point3d(), 100))
				return w;
		}
		return null;
	}

	@Test
	public void drawsMeasuresSavesAndReopensARoom() {
		// on a phone whose numbers have a decimal comma
		Locale.setDefault(Locale.GERMANY);
		// Started after the Locale change, so the length read back from the reopened drawing at
		// the end also covers number formatting.
		DrawRoom d = start();
		// Work mode is 0 while walls are drawn; btn_room_structure moves it to 1 once the walls
		// close.
		assertEquals(0, d.m_Man.m_nWorkMode);
		// Four strokes round a rectangle; the corners need not meet exactly.
		Point p0 = new Point(200, 400), p1 = new Point(800, 400), p2 = new Point(800, 1200), p3 = new Point(200, 1200);
		stroke(d, p0, p1);
		// The second stroke starts 5 px off the first one's end, and the last ends 5 px off p0, so
		// ends that are close must still join.
		stroke(d, new Point(805, 395), p2);
		stroke(d, p2, p3);
		stroke(d, p3, new Point(205, 405));
		assertEquals(4, d.m_Man.m_lstWall.size());
		click(d, R.id.btn_room_structure);
		assertNotNull("the walls close into a room", d.m_Man.m_pCurRoom);
		assertEquals(1, d.m_Man.m_nWorkMode);

		// Measure the bottom wall: tap it, "change length", type 4000.
		GMWall bottom = wallAt(d.m_Man, d.m_Man.m_lstWall.get(0).m_ptStart.x + 10, d.m_Man.m_lstWall.get(0).m_ptStart.y);
		Point3d mid = GGeFunc.MidPoint(bottom.m_ptStart, bottom.m_ptEnd);
		tap(d, mid.x, mid.y);
		// The tap must register as a wall hit before button3 can act on that wall.
		assertEquals(ModelManager.HIT_WALL, d.m_Man.m_nHitType);
		click(d, R.id.button3);
		typeAndOk("4000");
		// The typed value becomes the wall's inner length, within 1 mm, and marks the wall as
		// sure.
		assertEquals(4000.0, d.m_Man.getWallInnerLen(bottom), 1.0);
		assertTrue(bottom.m_bSure);
		// The next wall by the laser meter: its reading arrives as message 7.
		GMWall side = bottom.m_pEndNode.getOtherWall(bottom);
		mid = GGeFunc.MidPoint(side.m_ptStart, side.m_ptEnd);
		tap(d, mid.x, mid.y);
		// The message is handled only when idleMainLooper runs the handler.
		d.mHandler.obtainMessage(7, "3000").sendToTarget();
		ShadowLooper.idleMainLooper();
		assertEquals(3000.0, d.m_Man.getWallInnerLen(side), 1.0);

		// A door on that wall.
		mid = GGeFunc.MidPoint(bottom.m_ptStart, bottom.m_ptEnd);
		tap(d, mid.x, mid.y);
		// button1, after a wall hit, adds a door at the tapped point.
		click(d, R.id.button1);
		assertEquals(1, bottom.m_lstDWin.size());
		GMDWin door = bottom.m_lstDWin.get(0);
		assertTrue(door.isDoor());

		// Exit saves the drawing and hands the file back to the photo list.
		click(d, R.id.btn_exit);
		// Exit sets RESULT_OK with result hasNew and writes r1.xtd and a non-empty thumbnail
		// beside it.
		Intent result = Shadows.shadowOf(d).getResultIntent();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(d).getResultCode());
		assertEquals("hasNew", result.getStringExtra("result"));
		assertTrue(new File(savePath, "r1.xtd").isFile());
		assertTrue("the thumbnail", new File(savePath, "r1.xtd.jpg").length() > 0);

		// Reopening builds new wall objects, so the measured wall is found again by the door's
		// position.
		DrawRoom again = start();
		assertEquals(4, again.m_Man.m_lstWall.size());
		assertNotNull(again.m_Man.m_pCurRoom);
		assertEquals(1, again.m_Man.m_lstDWin.size());
		GMWall reread = wallAt(again.m_Man, door.m_ptPosition.x, door.m_ptPosition.y);
		assertEquals(4000.0, again.m_Man.getWallInnerLen(reread), 1.0);
	}

	@Test
	public void strokeEndsSnapToTheWallsAlreadyDrawn() {
		DrawRoom d = start();
		stroke(d, new Point(200, 400), new Point(800, 400));
		// The second stroke starts at (830, 420), 30 px right of and 20 px below the first one's
		// end.
		stroke(d, new Point(830, 420), new Point(830, 1200));
		GMWall first = d.m_Man.m_lstWall.get(0), second = d.m_Man.m_lstWall.get(1);
		// Its start is moved exactly onto the first wall's end.
		assertEquals(0.0, first.m_ptEnd.distanceTo(second.m_ptStart), 1e-6);
		// The second stroke is straightened to the vertical through the snapped corner.
		assertEquals(second.m_ptStart.x, second.m_ptEnd.x, 1e-6);
	}

	@Test
	public void roomSearchClosesGapsAndRefusesAnOpenOutline() {
		ModelManager m = model();
		// The last wall stops 300 short of the first corner; the search extends it.
		m.m_lstWall.add(new GMWall(new Point3d(0, 0, 0), new Point3d(4000, 0, 0)));
		m.m_lstWall.add(new GMWall(new Point3d(4000, 0, 0), new Point3d(4000, 3000, 0)));
		m.m_lstWall.add(new GMWall(new Point3d(4000, 3000, 0), new Point3d(0, 3000, 0)));
		m.m_lstWall.add(new GMWall(new Point3d(0, 3000, 0), new Point3d(0, 300, 0)));
		// dealRoom returns true once the gap is closed and a room is found.
		assertTrue(m.dealRoom());
		// Inner faces: (4000 - 120) x (3000 - 120) mm.
		assertEquals(3880 * 2880 / 1e6, m.m_pCurRoom.GetArea(false), 0.01);
		// One point inside and one outside the 4000 by 3000 outline.
		assertTrue(m.m_pCurRoom.IsPointInCell(new Point3d(2000, 1500, 0), 1));
		assertFalse(m.m_pCurRoom.IsPointInCell(new Point3d(5000, 1500, 0), 1));

		// reset clears the engine for reuse, and two walls alone cannot close a room.
		m.reset();
		m.m_lstWall.add(new GMWall(new Point3d(0, 0, 0), new Point3d(4000, 0, 0)));
		m.m_lstWall.add(new GMWall(new Point3d(4000, 0, 0), new Point3d(4000, 3000, 0)));
		assertFalse(m.dealRoom());
	}

	@Test
	public void lShapedRoomHasTheNotchOutside() {
		ModelManager m = model();
		// The L template has six segments; its area is the 3500 by 5400 box less the 2300 by 1000
		// notch, 18,900,000 - 2,300,000 = 16,600,000.
		m.createRoom(1);
		assertEquals(6, m.m_pCurRoom.m_lstSeg.size());
		assertEquals(3500 * 5400 - 2300 * 1000, m.m_pCurRoom.CellArea(), 1.0);
		// (1000, 500) lies in the notch and is outside the room, while (3000, 500) is inside.
		assertFalse(m.m_pCurRoom.IsPointInCell(new Point3d(1000, 500, 0), 1));
		assertTrue(m.m_pCurRoom.IsPointInCell(new Point3d(3000, 500, 0), 1));
	}

	@Test
	public void aDoorIsPlacedWithinItsWallSegment() {
		DrawRoom d = start();
		// The rectangle template has walls through (1600, 0) and (1600, 3800), which the later
		// lookups use.
		d.m_Man.createRoom(0);
		GMWall wall = wallAt(d.m_Man, 1600, 0);
		// 100 from the inner corner a 900 door would stick out; it is moved along the wall.
		GMDWin door = d.AddDWin(wall, null, 1, new Point3d(160, 0, 0));
		Point3d pt1 = new Point3d(), pt2 = new Point3d();
		// Both ends of the door on side 0 must lie between 60 and 3140.
		door.GetSidePoint(0, pt1, pt2);
		assertTrue(pt1.x >= 60 && pt2.x <= 3140);
		assertEquals(900, door.m_dWidth, 1e-6);
		// The wall is split into plain wall, door, plain wall.
		assertEquals(3, wall.m_lstInnerSeg.size());
		// The middle segment carries type 1, the door's type, and the door's 900 length.
		assertEquals(1, wall.m_lstInnerSeg.get(1).m_nType);
		assertEquals(900, wall.m_lstInnerSeg.get(1).length(), 1e-6);
		// A 2400 balcony door does not fit beside it: it is cut to 100 less than the free segment
		// and moved back onto it.
		double free = wall.m_lstInnerSeg.get(2).length();
		GMDWin wide = d.AddDWin(wall, null, 5, new Point3d(2500, 0, 0));
		assertEquals(free - 100, wide.m_dWidth, 1e-6);
		wide.GetSidePoint(0, pt1, pt2);
		// The wide door's near end must lie at least half the first door's 900 width past its
		// centre, so the two do not overlap.
		assertTrue(pt1.x >= door.m_ptPosition.x + 450 && pt2.x <= 3140);
		assertEquals(2, wall.m_lstDWin.size());
		// Type 0 on the opposite wall gives a window, not a door.
		assertFalse(d.AddDWin(wallAt(d.m_Man, 1600, 3800), null, 0, new Point3d(1600, 3800, 0)).isDoor());
	}

	@Test
	public void theWindowDialogKeepsSillAndCoverApart() {
		DrawRoom d = start();
		d.m_Man.createRoom(0);
		GMDWin win = d.AddDWin(wallAt(d.m_Man, 1600, 3800), null, 0, new Point3d(1600, 3800, 0));
		// modifyDWin works on m_pCurDWin, so that field is set first.
		d.m_Man.m_pCurDWin = win;
		d.modifyDWin(0);
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.editWidth)).setText("1200");
		((CheckBox) dlg.findViewById(R.id.addCover)).setChecked(false);
		((CheckBox) dlg.findViewById(R.id.addSill)).setChecked(true);
		dlg.findViewById(R.id.btnOK).performClick();
		// Ticking sill and unticking cover must land on m_nHasDoorStone and m_nHasCover
		// separately.
		assertEquals(1, win.m_nHasDoorStone);
		assertEquals(0, win.m_nHasCover);
	}

	@Test
	public void photosDeletedInTheEditorOfTheStructureStageLeaveTheDrawing() {
		DrawRoom d = start();
		d.m_Man.createRoom(0);
		click(d, R.id.btn_room_structure);
		GMWall wall = wallAt(d.m_Man, 1600, 0);
		GInfo photo = wall.addHitInfo("p1.jpg", 1, new Point3d(1600, 0, 0));
		d.m_Man.addInfoNode(photo);
		// Making the info the current hit lets button2 open the photo editor for it.
		d.m_Man.m_nHitType = ModelManager.HIT_INFO;
		d.m_Man.m_pCurInfo = photo;
		click(d, R.id.button2);
		Intent editor = Shadows.shadowOf(d).getNextStartedActivity();
		// The editor's result sets DEL and lists p1.jpg as deleted, which must remove the info
		// from the wall.
		Shadows.shadowOf(d).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("DEL", true)
				.putStringArrayListExtra("deletePhotos", new java.util.ArrayList<String>(java.util.Arrays.asList("p1.jpg"))));
		assertTrue(wall.m_lstInfo.isEmpty());
	}

	@Test
	public void theDrawingDataLiesUnderTheAppsFolder() throws Exception {
		DrawRoom d = start();
		// The app folder must sit under external storage in a folder named after the package; the
		// GC app and a separate AppData instance must give the same path, and a .root file must
		// exist there.
		String root = new File(Environment.getExternalStorageDirectory(), d.getPackageName()).getPath();
		assertEquals(root + "/app", ((AppData) GC.me(d).getApp()).findPath("app", true));
		assertTrue(new File(root, ".root").isFile());
		assertEquals(root + "/app", new com.renlalio.cloudlibrary.drawing.AppData(d).findPath("app", true));
	}

	@Test
	public void aLengthOutOfRangeIsRefusedWithItsMessage() {
		DrawRoom d = start();
		click(d, R.id.button2);
		GMWall wall = wallAt(d.m_Man, 1600, 0);
		double before = d.m_Man.getWallInnerLen(wall);
		tap(d, 1600, 0);
		click(d, R.id.button3);
		// 50 is below the range 100 to 30000, so the toast appends the range to the message, and
		// the wall keeps its length and stays not sure.
		typeAndOk("50");
		assertEquals(d.getString(R.string.draw_room_msg58) + " (100 - 30000)", ShadowToast.getTextOfLatestToast());
		assertEquals(before, d.m_Man.getWallInnerLen(wall), 1e-6);
		assertFalse(wall.m_bSure);
	}

	@Test
	public void anEncodedDrawingFileReadsBack() {
		// With MD5FILE set the saved file has no XML header, yet reopening it still gives four
		// walls and a room.
		YFConfig.instance().putBoolean("MD5FILE", true);
		DrawRoom d = start();
		click(d, R.id.button2);
		click(d, R.id.btn_exit);
		String text = FileUtil.getFromLocal(savePath, "r1.xtd");
		assertFalse(text.contains("<?xml"));
		DrawRoom again = start();
		assertEquals(4, again.m_Man.m_lstWall.size());
		assertNotNull(again.m_Man.m_pCurRoom);
	}

	@Test
	public void matricesTurnMirrorAndUndoAndPolylinesKeepTheirBulge() {
		// A quarter turn about (1000, 0) takes (2000, 0) to (1000, 1000), and the inverse brings
		// it back.
		Matrix3d turn = new Matrix3d().setToRotation(Math.PI / 2, new Point3d(1000, 0, 0), Vector3d.kZAxis);
		Point3d pt = new Point3d(2000, 0, 0);
		pt.transformBy(turn);
		assertEquals(0.0, pt.distanceTo(new Point3d(1000, 1000, 0)), 1e-9);
		pt.transformBy(turn.inverse());
		assertEquals(0.0, pt.distanceTo(new Point3d(2000, 0, 0)), 1e-9);
		// Door symbols: mirror, then scale, rotate and move, applied right to left.
		Matrix3d mirror = new Matrix3d().setToReflection(Vector3d.kYAxis);
		assertTrue(GGeFunc.IsMatrixMirror(mirror));
		// Applied right to left, (100, 5) mirrors to (-100, 5), scales to (-200, 5) and moves to
		// (-190, 5).
		Matrix3d all = new Matrix3d().setToTranslation(new Vector3d(10, 0, 0))
				.postMultBy(new Matrix3d().setToScaling(2, 1, 1, Point3d.kOrigin).postMultBy(mirror));
		pt.set(100, 5, 0);
		pt.transformBy(all);
		assertEquals(0.0, pt.distanceTo(new Point3d(-190, 5, 0)), 1e-9);
		// A polyline hands back the bulge of its arc.
		GPolyline pl = new GPolyline(0);
		pl.appendVertex(new Point2d(0, 0), 0.5);
		double[] bulge = new double[1];
		// getBulgeAt returns true for vertex 0 and fills bulge[0] with the 0.5 it was appended
		// with.
		assertTrue(pl.getBulgeAt(0, bulge));
		assertEquals(0.5, bulge[0], 0);
	}
}
