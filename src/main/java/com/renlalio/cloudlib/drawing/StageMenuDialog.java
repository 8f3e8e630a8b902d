/*
 * Shows a grid menu that lets the user jump to another stage or exit. The grid lists each
 * available stage except the current one, taking labels from a string-array resource, and ends
 * with an exit row. Selecting or clicking a row posts a Message to the caller's Handler, with what
 * 1 for a stage and 2 for exit, the grid position in arg1 and the label under the "stage" key,
 * then dismisses the dialog.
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

public class StageMenuDialog extends AlertDialog
{
	private Context context=null;
	private int selected=0;
	private int mstageRes=0;
	private String[] names;
	private int curStage=0;
	private int avaiStage=0;
	
	private GridView gv=null;
	private GridViewAdapter sca=null;
	private int itemcounts=0;
	
	private Handler mHandler;
  
	public StageMenuDialog(Context context,Handler h,int stageRes,int currentStage,int availableStage)
	{
		super(context);
		this.context=context;
		mHandler=h;
		mstageRes=stageRes;
		curStage=currentStage;
		avaiStage=availableStage;
	}
	
	public void updateData(int stageRes,int currentStage,int availableStage)
	{
		// The adapter exists only after onCreate has run, so calls made before the dialog is first
		// shown change nothing, not even the stored stage values.
		if(sca!=null)
		{
			mstageRes=stageRes;
			curStage=currentStage;
			avaiStage=availableStage;
			List<? extends Map<String, ?>> data=generateDataList();
			sca.updateData(data);
		}
	}
	
	public List<? extends Map<String, ?>> generateDataList()
	{
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try 
		{  
			// Reset here because the listeners and stageName recognise the exit row as position
			// itemcounts - 1.
			itemcounts=0;
		    names =  getContext().getResources().getStringArray(mstageRes);
		    
		    int len=names.length;
		    
		    // Stages at or beyond avaiStage are left out, and names must hold at least avaiStage
		    // entries; otherwise the exception is caught and the list comes back without its exit
		    // row.
		    for(int i=0;i<avaiStage;i++)
		    {
		    	if(i!=curStage)
		    	{
					HashMap<String, Object> hmap = new HashMap<String, Object>();
					Drawable dd=context.getResources().getDrawable(R.drawable.next);
					hmap.put("col1", dd);
					hmap.put("col2", names[i]);
					list.add(hmap);
					
					itemcounts++;
		    	}
				
			}
			HashMap<String, Object> hmap = new HashMap<String, Object>();
			Drawable dd=context.getResources().getDrawable(R.drawable.exit);
			hmap.put("col1", dd);
			hmap.put("col2", context.getResources().getString(R.string.draw_room_exit));
			list.add(hmap);		
				
			itemcounts++;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return list;
	}

	private String stageName(int pos)
	{
		if(pos==itemcounts-1)
		{
			return context.getResources().getString(R.string.draw_room_exit);
		}
		// Rows after the skipped current stage sit one position early: with curStage 1 and
		// avaiStage 3 the rows are stage 0, stage 2, exit, so position 1 maps to names[2].
		int idx=(curStage>=0 && curStage<avaiStage && pos>=curStage)?pos+1:pos;
		return names[idx];
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    LayoutInflater inflater = LayoutInflater.from(context);   
		View customerLayout = inflater.inflate(R.layout.draw_stages_view , null);   
		// The custom view must be set before super.onCreate, which is when AlertDialog builds its
		// content.
		setView(customerLayout);
		super.onCreate(savedInstanceState);
		
		
		try 
		{  
			gv=(GridView)findViewById(R.id.GridView01);

			sca = new GridViewAdapter(getContext(), null, generateDataList(), R.layout.grid_row1, 
	  				new String[] {"col1","col2"},			
	  				new int[] {R.id.ImageView01,R.id.TextView02});
			
			gv.setAdapter(sca);
 			
			gv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					selected=arg2;
					Message msg=mHandler.obtainMessage();
					//最后一项为退出
					if(arg2==itemcounts-1)
					{
						msg.what=2;
					}
					else
					{
						msg.what=1;
					}
					msg.arg1 =arg2;
					Bundle bundle=new Bundle();
					// names is indexed by stage, so the grid position is mapped back past the
					// skipped current stage; the exit row gets the exit label.
					bundle.putString("stage", stageName(selected));
					msg.setData(bundle);
					
					mHandler.sendMessage(msg);	
					dismiss();
				}
	
				public void onNothingSelected(AdapterView<?> arg0) {
				}
	
			});
			
			
			// Clicks take the same path as keyboard selection, so both send identical messages.
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					selected=arg2;
					Message msg=mHandler.obtainMessage();
					if(arg2==itemcounts-1)
					{
						msg.what=2;
					}
					else
					{
						msg.what=1;
					}
					msg.arg1 =arg2;
					Bundle bundle=new Bundle();
					bundle.putString("stage", stageName(selected));
					msg.setData(bundle);
					
					mHandler.sendMessage(msg);	
					dismiss();
				}
				
			});
			
			
		    
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
}
