/*
 * Shows a dialog with a grid of items for one room type, each with an image and a caption.
 * generateDataList looks up the "data_furs" named data filtered by the room type and turns its
 * "locale" and "key" arrays into adapter rows. Selecting or clicking an item posts message 1 to
 * the caller's Handler, carrying the item's position and its key and caption, then closes the
 * dialog.
 */
package com.renlalio.cloudlib.drawing;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renlalio.cloudlib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FurMenuDialog extends AlertDialog {
	private Context context = null;

	private int selected = 0;

	private GridView gv = null;

	private GridViewAdapter sca = null;

	/**
	 * Filled by generateDataList and read by the listeners; names[i] and images[i] describe the
	 * same grid position i.
	 */
	private String names[];

	private String images[];
	private String roomtype = null;

	private Handler mHandler;

	public FurMenuDialog(Context context, Handler handler, String roomtype) {
		super(context);
		this.context = context;
		this.mHandler = handler;
		this.roomtype = roomtype;
	}

	/**
	 * Each row maps "col1" to the item's drawable and "col2" to its caption. Any failure in the
	 * lookup is printed and returns the rows built so far, possibly none.
	 */
	public List<? extends Map<String, ?>> generateDataList() {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		// Drawable names from "key" are resolved as resources of this package name, not of the
		// context's own package.
		String pName = context.getString(R.string.packagename);
		try {

			// search(roomtype, "1") selects the entries for the room type this dialog was opened
			// with.
			IApp.INamedData data = GC.me(getContext()).getApp()
					.getNamedData("data_furs")
					.search(this.roomtype, "1");
			names = data.getArray("locale");
			images = data.getArray("key");

			int i, counter = names.length;

			for (i = 0; i < counter; i++) {
				HashMap<String, Object> hmap = new HashMap<String, Object>();

				int imageId;
				Drawable dd = null;

				// A key with no matching drawable leaves dd null, so the item still appears with
				// its caption but no image.
				try {
					imageId = getContext().getResources().getIdentifier(
							images[i], "drawable", pName);
					dd = getContext().getResources().getDrawable(imageId);

				} catch (Exception e) {

				}

				hmap.put("col1", dd);
				hmap.put("col2", names[i]);

				list.add(hmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View customerLayout = inflater.inflate(R.layout.roomgridview, null);

		// The custom view is set before super.onCreate, since AlertDialog builds its content from
		// the view already set when it is created.
		setView(customerLayout);
		super.onCreate(savedInstanceState);

		try {
			gv = (GridView) findViewById(R.id.GridView01);
			sca = new GridViewAdapter(getContext(), null,
					generateDataList(), R.layout.grid_row, new String[] {
							"col1", "col2" }, new int[] { R.id.ImageView01,
							R.id.TextView02 });

			gv.setAdapter(sca);
			// Both selection (e.g. keyboard or trackball focus) and touch clicks report the item
			// the same way, so either input picks it.
			gv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					selected = arg2;

					// The receiver gets what 1, arg1 as the grid position, and an "item" array of
					// {drawable key, caption}.
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.arg1 = arg2;

					Bundle bundle = new Bundle();
					String[] data = { images[selected], names[selected] };
					bundle.putStringArray("item", data);
					msg.setData(bundle);

					mHandler.sendMessage(msg);

					dismiss();
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					selected = arg2;

					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.arg1 = arg2;

					Bundle bundle = new Bundle();
					String[] data = { images[selected], names[selected] };
					bundle.putStringArray("item", data);
					msg.setData(bundle);

					mHandler.sendMessage(msg);

					dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
