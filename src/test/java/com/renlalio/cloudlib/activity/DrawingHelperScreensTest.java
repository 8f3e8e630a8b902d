/*
 * Exercises four screens that hand back a result. The match screen converts furniture XML through
 * its web page, the picker returns a room photo, the measuring form posts to the stub backend, and
 * the info screen returns a typed note or a camera photo. Each test logs in, builds the activity
 * with Robolectric, then reads the result code and extras through shadowOf. fetch() reads a whole
 * URL into a string and serves both the page loaded in the web view and the xml extra the match
 * screen returns.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.renlalio.cloudappyf.MainApp;
import com.renlalio.Screens;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.RoomFixture;
import com.renlalio.cloudlib.drawing.Dr_Info;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.stub.Backend;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The screens that the drawing screen and the room list open for a result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApp.class)
public class DrawingHelperScreensTest {

	@Test
	public void cloudArrangeHandsTheFurnitureXmlBackToTheDrawing() throws Exception {
		RoomFixture.login();
		// One model with id 12, autonear 1 and an insert point; the returned XML must carry these
		// as a Furn element.
		String xtd = "<MData version=\"2\"><EFurns><Model><id>12</id><name>bed</name>"
				+ "<inspt x=\"100.0\" y=\"200.0\" z=\"0.0\"/><size x=\"1800.0\" y=\"2000.0\" z=\"450.0\"/>"
				+ "<autonear>1</autonear></Model></EFurns></MData>";
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MatchActivity.class).putExtra("xtd", xtd)
				.putExtra("type", "arrange");
		final MatchActivity match = Robolectric.buildActivity(MatchActivity.class, i).setup().get();
		final WebView web = (WebView) match.findViewById(R.id.webview_focus);
		// Waits until the web view has been given a URL, then downloads that page directly,
		// because the shadow web view renders nothing.
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getLastLoadedUrl() != null;
			}
		}));
		String page = fetch(shadowOf(web).getLastLoadedUrl());
		// Takes the text from the first wb:xform up to the first quote-and-bracket in the page,
		// which is the link value.
		String link = page.substring(page.indexOf("wb:xform"), page.indexOf("\">"));
		// Passing the link to the web view client as a navigation is what makes the screen finish
		// with RESULT_OK.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);

		assertEquals(Activity.RESULT_OK, shadowOf(match).getResultCode());
		// The xml extra is itself a URL, fetched here to get the converted furniture.
		String furniture = fetch(shadowOf(match).getResultIntent().getStringExtra("xml"));
		assertTrue(furniture, furniture.contains("<Furn autonear=\"1\" id=\"12\">"));
		assertTrue(furniture, furniture.contains("<inspt x=\"100.0\" y=\"200.0\" z=\"0.0\"/>"));
	}

	@Test
	public void thePickedRoomPhotoIsReturnedToTheDrawing() throws Exception {
		RoomFixture.login();
		String photo = RoomFixture.room(RoomController.PS_FIRST).resource.get(0).getPath();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectPhotoActivity.class)
				.putExtra("cid", RoomFixture.CID).putExtra("roomId", RoomFixture.ROOM);
		SelectPhotoActivity select = Robolectric.buildActivity(SelectPhotoActivity.class, i).setup().get();
		ViewGroup grid = (ViewGroup) select.findViewById(R.id.custome_gridview);
		// With one photo on disk the grid has two children, and the photo's thumbnail is child 1.
		assertEquals(2, grid.getChildCount());
		grid.getChildAt(1).findViewById(R.id.item_room_thumbnail_image).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals(photo, shadowOf(select).getResultIntent().getStringExtra("InfoFile"));
		// InfoType 1 marks a photo, as in the camera case below, where a typed note gives 0.
		assertEquals(1, shadowOf(select).getResultIntent().getIntExtra("InfoType", 0));
	}

	@Test
	public void theMeasuringRegistrationIsSentToTheBackend() throws Exception {
		RoomFixture.login();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ScaleRegistrationActivity.class)
				.putExtra("cid", RoomFixture.CID).putExtra("caddr", "长江路8号");
		final ScaleRegistrationActivity form = Robolectric.buildActivity(ScaleRegistrationActivity.class, i).setup().get();
		((EditText) form.findViewById(R.id.et_room_style)).setText("3");
		((EditText) form.findViewById(R.id.et_area)).setText("120");
		// The form finishes only after its post returns, so the test waits for that before reading
		// the backend table.
		form.findViewById(R.id.commit_lcdj_btn).performClick();
		assertTrue(Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return form.isFinishing();
			}
		}));

		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// The first scale_registers row holds what was posted: the cid from the intent, the two
		// typed fields, and an lcxz value the test never types.
		Map<String, String> sent = Backend.table("scale_registers").get(0);
		assertEquals(RoomFixture.CID, sent.get("cid"));
		assertEquals("3", sent.get("hxf"));
		assertEquals("120", sent.get("area"));
		assertEquals("免费量尺", sent.get("lcxz"));
	}

	@Test
	public void theInfoScreenReturnsATypedNoteOrAPhotoFromTheCamera() throws Exception {
		RoomFixture.login();
		// The same intent serves all three screens; BeCalled is echoed back in the note's result.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Dr_Info.class).putExtra("BeCalled", 1)
				.putExtra("SavePath", RoomFixture.roomDir());
		Dr_Info note = Robolectric.buildActivity(Dr_Info.class, i).setup().get();
		((EditText) note.findViewById(R.id.editText1)).setText("窗台高900");
		note.findViewById(R.id.btnOK).performClick();
		assertEquals("窗台高900", shadowOf(note).getResultIntent().getStringExtra("InfoFile"));
		assertEquals(0, shadowOf(note).getResultIntent().getIntExtra("InfoType", -1));
		assertEquals(1, shadowOf(note).getResultIntent().getIntExtra("BeCalled", 0));

		Dr_Info photo = Robolectric.buildActivity(Dr_Info.class, i).setup().get();
		photo.findViewById(R.id.button1).performClick();
		Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
		// The camera intent's EXTRA_OUTPUT names the file the screen will read; writing bytes
		// there before the result arrives gives it a saved picture.
		File shot = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileUtil.save2Local("jpeg", shot.getPath(), false);
		// The result intent is empty, so the screen must find the photo through the output file,
		// not through the intent's data.
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals(shot.getPath(), shadowOf(photo).getResultIntent().getStringExtra("InfoFile"));
		assertEquals(1, shadowOf(photo).getResultIntent().getIntExtra("InfoType", -1));

		// a camera that saved nothing, with no picture in the gallery either, gives no photo
		Dr_Info none = Robolectric.buildActivity(Dr_Info.class, i).setup().get();
		none.findViewById(R.id.button1).performClick();
		shadowOf(none).receiveResult(shadowOf(none).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		// No file at EXTRA_OUTPUT and nothing in the gallery, so the screen ends with
		// RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
	}

	public static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// The \A delimiter makes next() return the whole stream as one token; an empty stream has
		// no token, so the result is then the empty string.
		Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A");
		String text = s.hasNext() ? s.next() : "";
		in.close();
		return text;
	}
}
