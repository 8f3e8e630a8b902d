/*
 * Robolectric tests for two screens that read a room's files. The tag screen saves the user's
 * choices to the room's tag file, which CloudLibUtil.getTag reads and the reopened screen shows
 * again. The measure report builds its text from the room list and each room's tag file. It leaves
 * out deleted rooms and keeps the user's edits from one activity instance to the next.
 */
package com.renlalio.cloudlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renlalio.cloudappyf.MainApp;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.RoomFixture;
import com.renlalio.cloudlib.bean.RoomLabel;
import com.renlalio.cloudlib.utils.CloudLibUtil;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApp.class)
public class RoomTagAndReportTest {

	@Test
	public void theTagsChosenForARoomAreSavedAndReadBack() throws Exception {
		RoomFixture.login();
		RoomFixture.room();
		Intent tag = new Intent(RuntimeEnvironment.getApplication(), RoomTagActivity.class).putExtra("cid", RoomFixture.CID)
				.putExtra("roomId", RoomFixture.ROOM).putExtra("roomType", "65").putExtra("roomName", "主卧房");
		// tag_container_r holds CheckBoxes and tag_container_p holds RadioButtons, which is why
		// the casts differ.
		RoomTagActivity screen = Robolectric.buildActivity(RoomTagActivity.class, tag).setup().get();
		((CheckBox) ((RadioGroup) screen.findViewById(R.id.tag_container_r)).getChildAt(1)).setChecked(true);
		// base tags are several choices: a second one keeps the first
		((CheckBox) ((RadioGroup) screen.findViewById(R.id.tag_container_r)).getChildAt(2)).setChecked(true);
		((RadioButton) ((RadioGroup) screen.findViewById(R.id.tag_container_p)).getChildAt(2)).setChecked(true);
		((EditText) screen.findViewById(R.id.et_comment)).setText("南向");
		// The right header button saves the tags and ends the screen with RESULT_OK.
		screen.findViewById(R.id.header_rightButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		// The tag file name is the room id followed directly by "tag.xml", with no separator,
		// inside the room folder.
		RoomLabel saved = CloudLibUtil.getTag(RoomFixture.roomDir() + "/" + RoomFixture.ROOM + "tag.xml");
		// Base child 1 is saved as the first entry, and the count of 2 shows the second checked
		// box was stored as well.
		assertEquals("衣柜", saved.getTag_r().get(0));
		assertEquals(2, saved.getTag_r().size());
		// Radio child 2 is stored as "3", so the saved value is the child index plus one.
		assertEquals("3", saved.getTag_p());
		assertEquals("南向", saved.getTag_comment());
		// reopened, the screen shows the saved choice
		RoomTagActivity again = Robolectric.buildActivity(RoomTagActivity.class, tag).setup().get();
		assertTrue(((RadioButton) ((RadioGroup) again.findViewById(R.id.tag_container_p)).getChildAt(2)).isChecked());
	}

	@Test
	public void theMeasureReportListsEachRoomWithItsTagsAndKeepsEdits() throws Exception {
		RoomFixture.login();
		RoomFixture.room();
		// The room is added and then deleted, so the report has a deleted room it must skip.
		RoomController.Rooms.NRoom gone = new RoomController.Rooms.NRoom("20260101130000", "书房", "书房", "68");
		RoomController controller = new RoomController(RoomFixture.CID, false);
		controller.addRoom(gone);
		controller.deleteRoom(gone);
		// The tag file is written by hand in the form getTag reads: a comment, then groups of
		// items.
		FileUtil.save2Local("<query><comment>南向</comment><label><group name=\"基本\"><item>衣柜</item></group>"
				+ "<group name=\"风格\"><item>2</item></group></label></query>",
				RoomFixture.roomDir() + "/" + RoomFixture.ROOM + "tag.xml", false);
		Intent report = new Intent(RuntimeEnvironment.getApplication(), MeasureReportActivity.class)
				.putExtra("cid", RoomFixture.CID).putExtra("cname", "王先生").putExtra("loupan", "无")
				.putExtra("addr", "长江路8号").putExtra("mobile", "13800000000");
		ActivityController<MeasureReportActivity> c = Robolectric.buildActivity(MeasureReportActivity.class, report).setup();
		EditText content = (EditText) c.get().findViewById(R.id.et_content);
		String text = content.getText().toString();
		assertTrue(text, text.contains("客户地址：长江路8号"));
		// Each room line is two spaces, the name, " : ", the comment, and then each tag followed
		// by a comma. The style value "2" from the file is shown as 欧式.
		assertTrue(text, text.contains("  主卧房 : 南向,衣柜,欧式,"));
		assertTrue(text, !text.contains("书房"));

		content.setText("改过的报告");
		// The first instance is taken down completely before the second is built, so the edit must
		// have been stored outside the activity.
		c.pause().stop().destroy();
		EditText reopened = (EditText) Robolectric.buildActivity(MeasureReportActivity.class, report).setup().get()
				.findViewById(R.id.et_content);
		assertEquals("改过的报告", reopened.getText().toString());
	}
}
