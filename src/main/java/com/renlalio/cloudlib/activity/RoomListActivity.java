/*
 * Lists a customer's rooms with their photo counts, opens a room's photo list, adds rooms through
 * a type picker and links to the customer detail, measure report and registration screens. The
 * room list is rebuilt from RoomController on every resume and whenever a broadcast with action
 * TAG arrives; the receiver is registered in onCreate and removed in onDestroy. Customer fields
 * are read from intent extras once and forwarded to the screens opened from here. currentRoom is a
 * static shared with other screens and is set before a room is opened.
 */
package com.renlalio.cloudlib.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.RoomHandler;
import com.renlalio.cloudlib.view.Header;

import java.util.List;

/**
 * 客户的房间列表: 点房间进入它的照片列表；可加房间，进入客户详情、量房报告、量房登记。
 * 照片上传成功时（广播 TAG）刷新各房间的照片数
 */
public class RoomListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Also used as the broadcast action, so senders must use this exact class name string.
	 */
	public static final String TAG = RoomListActivity.class.getName();

	/** 正在查看的房间（绘图界面也读它） */
	public static RoomController.Rooms.NRoom currentRoom;

	/**
	 * Read once in onCreate; missing extras stay null and are forwarded as null.
	 */
	private String cid, cname, addr, loupan, mobile, state;
	private boolean isTemp;
	private LinearLayout roomContainer;
	private TextView txtNoData;

	/**
	 * Runs on the main thread, so it can rebuild the views directly.
	 */
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showRooms();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_list);
		Intent in = getIntent();
		cid = in.getStringExtra("cid");
		cname = in.getStringExtra("cname");
		isTemp = in.getBooleanExtra("isTemp", false);
		addr = in.getStringExtra("addr");
		loupan = in.getStringExtra("loupan");
		mobile = in.getStringExtra("mobile");
		state = in.getStringExtra("state");

		Header header = (Header) findViewById(R.id.header);
		header.setTitle(cname);
		header.setRightText(getString(R.string.roomlist_add_room));
		header.setRightVisible(View.VISIBLE);
		header.setRightListener(this);
		((TextView) findViewById(R.id.roomlist_customer_addr)).setText(addr);
		((TextView) findViewById(R.id.roomlist_customer_state)).setText(state);
		roomContainer = (LinearLayout) findViewById(R.id.roomlist_container);
		txtNoData = (TextView) findViewById(R.id.txt_no_data);
		findViewById(R.id.roomlist_customer_detail).setOnClickListener(this);
		findViewById(R.id.roomlist_measure_report).setOnClickListener(this);
		findViewById(R.id.roomlist_scale_registration).setOnClickListener(this);

		// From API 33 an export flag can be passed; not exported means only this app's broadcasts
		// reach the receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(uploadReceiver, new IntentFilter(TAG), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(uploadReceiver, new IntentFilter(TAG));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt here so rooms added and photos taken in screens opened from this one show up on
		// return.
		showRooms();
	}

	@Override
	protected void onDestroy() {
		// Paired with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(uploadReceiver);
		super.onDestroy();
	}

	private void showRooms() {
		// Removes old rows first, because every call inflates the whole list again.
		roomContainer.removeAllViews();
		// A new controller each refresh; nothing from an earlier call is kept in this activity.
		RoomController controller = new RoomController(cid, isTemp);
		RoomController.Rooms rooms = controller.getRoomList();
		List<RoomController.Rooms.NRoom> nRooms = rooms == null ? null : rooms.nRooms;
		// A null rooms object, a null list and an empty list all show the no-data text.
		boolean empty = nRooms == null || nRooms.size() == 0;
		txtNoData.setVisibility(empty ? View.VISIBLE : View.GONE);
		if (empty)
			return;
		LayoutInflater inflater = LayoutInflater.from(this);
		for (final RoomController.Rooms.NRoom nr : nRooms) {
			View row = inflater.inflate(R.layout.item_room, roomContainer, false);
			((TextView) row.findViewById(R.id.item_room_name)).setText(nr.room_name);
			// Shown as element 1 over element 0; e.g. {5, 3} reads 3/5.
			int[] pp = controller.getPhotoSummary(nr);
			((TextView) row.findViewById(R.id.item_room_photo)).setText(pp[1] + "/" + pp[0]);
			// nr is final per iteration, so each row's listener opens its own room.
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openRoom(nr);
				}
			});
			roomContainer.addView(row);
		}
	}

	private void openRoom(RoomController.Rooms.NRoom nr) {
		// Set before starting the photo list so that screen can read it.
		currentRoom = nr;
		Intent intent = new Intent(this, PhotoListActivity.class);
		intent.putExtra("cid", cid);
		intent.putExtra("roomId", nr.room_id);
		intent.putExtra("roomName", nr.room_name);
		intent.putExtra("roomType", nr.room_type);
		intent.putExtra("roomStyle", nr.room_style);
		intent.putExtra("temp", isTemp);
		startActivity(intent);
	}

	/** 选房间类型，新建一个该类型的房间并打开它 */
	private void addRoom() {
		// Parallel arrays: the picked index selects both the type name and its id.
		final String[] types = RoomHandler.getRoomArrayName();
		final String[] ids = RoomHandler.getRoomArrayId();
		new AlertDialog.Builder(this).setTitle(getString(R.string.roomlist_add_room))
				.setItems(types, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RoomController controller = new RoomController(cid, isTemp);
						// The new room gets a fresh id, a name the controller derives from the
						// chosen type, the type name and the matching type id.
						RoomController.Rooms.NRoom nr = new RoomController.Rooms.NRoom(
								RoomHandler.createRoomID(), controller.getRoomName(types[which]),
								types[which], ids[which]);
						// Saved before opening, so the room exists when its photo list loads and
						// appears in showRooms on return.
						controller.addRoom(nr);
						openRoom(nr);
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent;
		// Each screen gets only the extras passed here; registration receives the address under
		// caddr, not addr.
		if (id == R.id.roomlist_customer_detail) {
			intent = new Intent(this, CustomerDetailActivity.class);
			intent.putExtra("cid", cid);
			intent.putExtra("isTemp", isTemp);
		} else if (id == R.id.roomlist_measure_report) {
			intent = new Intent(this, MeasureReportActivity.class);
			intent.putExtra("cid", cid);
			intent.putExtra("cname", cname);
			intent.putExtra("addr", addr);
			intent.putExtra("loupan", loupan);
			intent.putExtra("mobile", mobile);
			intent.putExtra("isTemp", isTemp);
		} else if (id == R.id.roomlist_scale_registration) {
			intent = new Intent(this, ScaleRegistrationActivity.class);
			intent.putExtra("cid", cid);
			intent.putExtra("caddr", addr);
		} else {
			// Every other click, such as from the header's right control registered in onCreate,
			// adds a room.
			addRoom();
			return;
		}
		startActivity(intent);
	}
}
