/*
 * Shows a grid of icon-and-label items in an AlertDialog and reports the chosen one through a
 * Handler. Labels and image names come from two string-array resources; generateDataList turns
 * them into maps keyed col1 and col2, which the adapter binds to an ImageView and a TextView.
 * Selecting or clicking an item sends ADAPTER_ITEM_CLICK_MSG with the position in arg1 and the
 * image name and label under "item", then dismisses the dialog. updateData does nothing until
 * onCreate has built the adapter.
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

public class CustomMenuDialog extends AlertDialog {
	private Context context = null;
	private int selected = 0;
	private int mNamesRes = 0, mImagesRes = 0;
	private String[] names, images;
	private GridView gv = null;
	private GridViewAdapter sca = null;
	private Handler mHandler;

	public CustomMenuDialog(Context context, Handler handler, int namesRes,
			int imagesRes) {
		super(context);
		this.context = context;
		mHandler = handler;
		mNamesRes = namesRes;
		mImagesRes = imagesRes;
	}

	public void updateData(int namesRes, int imagesRes) {
		if (sca != null) {
			mNamesRes = namesRes;
			mImagesRes = imagesRes;
			List<? extends Map<String, ?>> data = generateDataList();

			sca.updateData(data);
		}
	}

	public List<? extends Map<String, ?>> generateDataList() {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String pName = context.getString(R.string.packagename);

		try {
			names = getContext().getResources().getStringArray(mNamesRes);
			images = getContext().getResources().getStringArray(mImagesRes);
			int counter = names.length;
			for (int i = 0; i < counter; i++) {
				HashMap<String, Object> hmap = new HashMap<String, Object>();
				Drawable dd = null;
				try {
					// getIdentifier looks up the image name as a drawable in the package named by
					// R.string.packagename. A lookup or load failure is caught below and leaves
					// col1 null, while the item is still listed.
					int imageId = getContext().getResources().getIdentifier(
							images[i], "drawable", pName);
					dd = getContext().getResources().getDrawable(imageId);
				} catch (Exception e) {
				}
				hmap.put("col1", dd);
				hmap.put("col2", names[i]);
				list.add(hmap);
			}

		} catch (Exception e) {
			// A failure here, such as a bad array resource, returns whatever items were built so
			// far.
			e.printStackTrace();
		}

		return list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View customerLayout = inflater.inflate(
				R.layout.roomgridview, null);
		// The view is set before super.onCreate so that it is in place when the dialog builds its
		// content.
		this.setView(customerLayout);
		super.onCreate(savedInstanceState);
		try {
			gv = (GridView) findViewById(R.id.GridView01);
			sca = new GridViewAdapter(this.getContext(), null,
					generateDataList(), R.layout.grid_row, new String[] {
							"col1", "col2" }, new int[] {
							R.id.ImageView01, R.id.TextView02 });
			gv.setAdapter(sca);
			gv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					selected = arg2;
					Message msg = mHandler.obtainMessage();
					msg.what = CustomDialogMsg.ADAPTER_ITEM_CLICK_MSG;
					msg.arg1 = arg2;
					Bundle bundle = new Bundle();
					// names and images were filled by generateDataList, so the position indexes
					// both arrays in the same order as the grid.
					String[] data = {images[selected], names[selected]};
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
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					selected = position;
					Message msg = mHandler.obtainMessage();
					msg.what = CustomDialogMsg.ADAPTER_ITEM_CLICK_MSG;
					msg.arg1 = position;
					Bundle bundle = new Bundle();
					String[] data = {images[selected], names[selected]};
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
