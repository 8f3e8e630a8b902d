/*
 * Provides a preference dialog with a grid of image and label items read from the "data_furs"
 * named data, group "grp1", in which the user toggles several items. The selected row indexes live
 * in selecteditem, which is recreated each time the dialog view is bound, so selections start
 * empty on each opening. generateDataList fills the parallel names and images arrays that getValue
 * and getEntry map the indexes back to. OK only increments a persisted int.
 */
package com.renlalio.cloudlib.drawing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalio.cloudlib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewFurPreference extends DialogPreference
{
	private GridViewAdapter	sca ;
	private View baseview ;
	private List<Integer> selecteditem = null ;
	private String[] names, images ;
	
	public NewFurPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Set own preferenceview
		setLayoutResource(R.layout.iconpreference);
		setDialogLayoutResource(R.layout.furgridview);
	}
	
	public List<Integer> getSelectedItems()
	{
		return selecteditem;
	}
	
	public List<String> getValue()
	{
		List<String> r = null;
		// Returns null, not an empty list, when nothing is selected. Indexes outside images are
		// skipped, and images is set only by generateDataList.
		if((selecteditem != null) && !selecteditem.isEmpty())
		{
			r = new ArrayList<String>();
			for(int i = 0; i < selecteditem.size(); i++)
			{
				Integer id = selecteditem.get(i);
				if((id >= 0) && (id < images.length))
					r.add(images[id]);
			}
		}
		return r;
	}
	
	public List<String> getEntry()
	{
		List<String> r = null;
		if((selecteditem != null) && !selecteditem.isEmpty())
		{
			r = new ArrayList<String>();
			for(int i = 0; i < selecteditem.size(); i++)
			{
				Integer id = selecteditem.get(i);
				if((id >= 0) && (id < names.length))
					r.add(names[id]);
			}
		}
		return r;
	}
	
	public List<? extends Map<String, ?>> generateDataList(View view)
	{
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Drawables are looked up by name, each row's key, within the package named by this string
		// resource.
		String pName = view.getContext().getString(R.string.packagename);
				
		try{
			IApp app = GC.me(getContext()).getApp();
			IApp.INamedData nd = null;
			nd = app.getNamedData("data_furs");
			
			nd = nd.search("group", "grp1");
			
			names = nd.getArray("locale");
			images = nd.getArray("key");
			
			int counter = names.length;
			for (int i = 0; i < counter; i++)
			{
				Drawable dd = null;
				HashMap<String, Object> hmap = new HashMap<String, Object>();			
				try {
					// An unknown name gives id 0, which makes getDrawable throw. The catch leaves
					// dd null, so that row shows no image.
					int id = view.getResources().getIdentifier(images[i],  "drawable", pName);
					dd = view.getResources().getDrawable(id);
				}
				catch (Exception e) {
				}
				
				hmap.put("col1", dd);
				hmap.put("col2", names[i]);
				list.add(hmap);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Toggles the tapped row. Removing rebuilds the text from the remaining names; adding appends
	 * the tapped row's own label, read from child 1 of its LinearLayout, after the earlier names.
	 */
	private void selectItem(View view, int item)
	{
		// display selected item
		TextView tv = (TextView) baseview.findViewById(R.id.TextView01);
		if(selecteditem.contains(item))
		{
			// Boxing makes remove(Object) delete this value rather than the element at index item.
			Integer obj = new Integer(item);
			selecteditem.remove(obj);
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < selecteditem.size(); i++) {
				Integer id = selecteditem.get(i);
				if((id >= 0) && (id < names.length))
				{
					sb.append(names[id]);
					sb.append(" ");
				}
			}
			tv.setText(sb.toString());
		}
		else
		{
			// Get text from view
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < selecteditem.size(); i++)
			{
				Integer id = selecteditem.get(i);
				if((id >= 0) && (id < names.length))
				{
					sb.append(names[id]);
					sb.append(" ");
				}
			}
			
			LinearLayout rl = (LinearLayout) view;
			TextView tvn = (TextView) rl.getChildAt(1);
			sb.append(tvn.getText());
			tv.setText(sb.toString());
			Integer obj = new Integer(item);
			selecteditem.add(obj);
		}
		sca.notifyDataSetInvalidated();
	}
	
	@Override
	protected void onBindDialogView(View view)
	{
		super.onBindDialogView(view);
		baseview = view;
		// A fresh list on each bind discards the previous session's choices.
		selecteditem = new ArrayList<Integer>();
		
		try
		{
			GridView gv = (GridView)view.findViewById(R.id.GridView01);
			sca = new GridViewAdapter(
								this.getContext(),
								this,
								this.generateDataList(view),
								R.layout.grid_row,
								new String[] {"col1","col2"},
								new int[] {R.id.ImageView01,R.id.TextView02}
								);
			gv.setAdapter(sca);
			gv.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						selectItem(view, position);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				}
			);
			gv.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						selectItem(view, position);
					}
				}
			);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		
		try
		{
			// Only when the OK button was clicked
			if(positiveResult)
			{
				// Increment the persisted counter
				this.persistInt(this.getPersistedInt(0)+1);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
