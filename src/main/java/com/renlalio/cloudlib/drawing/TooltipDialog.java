/*
 * A paged tip dialog: a Gallery of images with a DotPager marking the current page, a checkbox,
 * and an OK button that dismisses it. Images and the setting key must be supplied through
 * putImages and setSetName before the dialog is first shown, because onCreate reads both once. The
 * checkbox stores its state as a boolean in YFConfig under that key and is visible only while the
 * last image is on screen. With no images the gallery shows a single default picture.
 */
package com.renlalio.cloudlib.drawing;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageView;

import com.renlalio.cloudlib.R;
import com.renlalio.common.YFConfig;

import java.util.Vector;

/// 动态--提示对话框
public class TooltipDialog extends Dialog
{
	private Button ok_ = null;
	private CheckBox showme_ = null;
	private DotPager pager_ = null;
	private int[] image_arr_ = null;
	private String setName;//设置

	public TooltipDialog(Context context)
	{
		this(context, 0);
	}

	public TooltipDialog(Context context, int theme)
	{
		super(context, R.style.YfTheme6);
		this.setContentView(R.layout.common_tooltip);
	}

	///
	/// 给提示窗口填充图片。依赖于一些约定。
	/// @param prefix 图片的前缀名。依赖约定有：
	/// (1)在res/drawable/目录中，前缀为给定名称。
	/// (2)如果有多个图片，就起编号，比如第一个图片为:drawroom_tip1.jpg,第二个为:drawroom_tip2.jpg,以此类推，最多8个。
	///
	public void putImages(String prefix)
	{
		Vector<Integer> list = new Vector<Integer>();
		int i = 1;
		// Looks up R.drawable fields named prefix1, prefix2 and so on by reflection, stopping at
		// the first missing one or after 8: with only tip1 and tip2 present, prefix "tip" yields
		// two IDs.
		while(i < 9)
		{
			try
			{
				Class c = R.drawable.class;
				list.add(c.getField(prefix+i).getInt(null));
				i += 1;
			}
			catch (Exception e)
			{
				break;
			}
		}
		int size = list.size();
		// When nothing matched, image_arr_ keeps its old value, so a dialog that never received
		// images falls back to one default picture.
		if(size == 0)
			return;
		int[] resIDs = new int[size];
		for(i=0; i<size; ++i)
			resIDs[i] = list.get(i);
		this.putImages(resIDs);
	}

	///
	/// 给提示窗口填充图片的URI，目前不做任何处理。
	///
	public void putImages(String[] uri)
	{
	}

	private void putImages(int[] resIDs)
	{
		this.image_arr_ = resIDs;
	}

	public String getSetName()
	{
		return this.setName;
	}

	public void setSetName(String setName)
	{
		this.setName = setName;
	}
	
	protected void onCreate(Bundle savedInstanceState) 
	{  
		super.onCreate(savedInstanceState);  

		this.showme_ = (CheckBox)this.findViewById(R.id.showme);
		// With nothing stored under the key yet, the box starts checked.
		this.showme_.setChecked(YFConfig.instance().getBoolean(this.setName, true));
		this.showme_.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				YFConfig.instance().putBoolean(setName, isChecked);
			}
		});

		this.pager_ = (DotPager)this.findViewById(R.id.pager);
		// The dot count matches the adapter's getCount, including the single dot used when there
		// are no images.
		this.pager_.init(this.image_arr_ == null ? 1 : this.image_arr_.length);

		Gallery g = (Gallery) findViewById(R.id.gallery);
		g.setCallbackDuringFling(false);
        g.setAdapter(new ImageAdapter(this.getContext()));

		// The modulo check below shows the checkbox whenever the position lands on the last image:
		// with 3 images, at positions 2, 5 and so on.
		g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				//仅在最后一张图片时显示勾选框
				if(image_arr_!=null && position%image_arr_.length==image_arr_.length-1)
					showme_.setVisibility(View.VISIBLE);
				else
					showme_.setVisibility(View.GONE);
				pager_.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{}
		});

		this.ok_ = (Button)this.findViewById(R.id.ok);
		this.ok_.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				dismiss();
			}
		});
    }  

	public class ImageAdapter extends BaseAdapter 
	{
      
		private Context mContext = null;
		private LayoutInflater inflater_ = null;

        public ImageAdapter(Context c) 
        {
        	this.inflater_ = LayoutInflater.from(c);
            this.mContext = c;
            DisplayMetrics metric = new DisplayMetrics();  
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);  
        }

        @Override
        public int getCount() 
        {
            // Always at least one item, so the gallery is never empty.
            return image_arr_ == null ? 1 : image_arr_.length;
        }
     
        @Override
        public Object getItem(int position) 
        {
            return position;
        }
     
        @Override
        public long getItemId(int position) 
        {
            return position;
        }
     
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	if(convertView == null)
        	{
        		// The image resource is set only while inflating a new item view; with no images
        		// the cloudapp drawable is used.
        		convertView = inflater_.inflate(R.layout.common_tooltipitem, null);
        		convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
        		ViewHolder holder = new ViewHolder();
        		holder.image_ = (ImageView)convertView.findViewById(R.id.image);
        		convertView.setTag(holder);

				try 
				{
					if (image_arr_ == null)
					{
						holder.image_
								.setImageResource(R.drawable.cloudapp);
					} 
					else
					{
						holder.image_.setImageResource(image_arr_[position]);
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
        	}
        	else
        	{
        		ViewHolder holder = (ViewHolder)convertView.getTag();
        	}
        	
            return convertView;
        }

        class ViewHolder
        {
        	public ImageView image_ = null;
        }
    }
}
