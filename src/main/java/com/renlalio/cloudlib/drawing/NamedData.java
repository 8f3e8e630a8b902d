/*
 * Wraps an IDataContext tree built from an XML stream behind IApp.INamedData. getArray reads one
 * named value from each direct child. find and search build data[@attr="value"] path expressions
 * to locate nodes, and search wraps the match through the private constructor so lookups can be
 * chained. createAdapter shows the children as key and label pairs for a spinner-style list.
 */
package com.renlalio.cloudlib.drawing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlalio.common.DataContextBuilder;
import com.renlalio.common.IDataContext;

import java.io.InputStream;

public class NamedData implements IApp.INamedData {	
	private IDataContext dc_ = null;
	
	private NamedData(IDataContext dc) {
		dc_ = dc;
	}
	
	public NamedData(InputStream is) {
		dc_ = DataContextBuilder.newXmlDomDC(is);	
	}
	
	@Override
	public String[] getArray(String name) {
		int n = dc_.getChildCount();
		String[] res = null;
		
		// With no children the result is null, not an empty array.
		if (n == 0) {
			res = null;
		}
		else {
			res = new String[n];
			
			for (int i = 0; i < n; i++) {
				IDataContext child = dc_.getChild(i);
				res[i] = child.getValue(name);
			}
		}
		
		return res;
	}

	@Override
	public String find(String key, String name) {
		// The key is inserted as-is; for example a1 becomes data[@key="a1"]. With no match the
		// result is "", otherwise the named value of the found node's first child.
		String s = "data[@key=\"";
		s += key;
		s += "\"]";
		
		IDataContext found = dc_.search(s);		
		return found == null ? "" : found.getChild(0).getValue(name);
	}

	@Override
	public IApp.INamedData search(String name, String val) {	
		String s = "data[@";
		s += name;
		s += "=\"";
		s += val;
		s += "\"]";
		
		IDataContext found = dc_.search(s);		
		return found == null ? null : new NamedData(found);
	}
	
	@Override
	public IApp.INamedData.IAdapter createAdapter(Context context) {
		return new NamedDataAdapter(context, this);
	}

	class NamedDataAdapter implements IApp.INamedData.IAdapter {
		private Context context_ = null;
		private NamedData namedData_ = null;
		private InternalAdapter internalAdapter_ = null;
		private String[] keys_ = null;
		private String[] values_ = null;
		
		public NamedDataAdapter(Context context, NamedData namedData) {
			context_ = context;
			namedData_ = namedData;
			// Keys come from "key" and labels from "locale", and a null becomes an empty array.
			// The two are treated as parallel: getCount uses keys_ while getItem and getView index
			// values_.
			keys_ = namedData_.getArray("key");
			values_ = namedData_.getArray("locale");
			if (keys_ == null) {
				keys_ = new String[0];
			}
			if (values_ == null) {
				values_ = new String[0];
			}
		}

		@Override
		public BaseAdapter getBase() {
			if (internalAdapter_ == null) {
				internalAdapter_ = new InternalAdapter();
			}
			
			return internalAdapter_;
		}

		@Override
		public String getKey(int pos) {
			return keys_[pos];
		}
		
		@Override
		public int findKey(String key) {
			for (int i = 0, n = keys_.length; i < n; i++) {
				if (keys_[i].equalsIgnoreCase(key)) {
					return i;
				}
			}
			
			// A missing key returns 0, the same as the first entry, whereas findValue returns -1.
			return 0;
		}

		@Override
		public String getValue(int pos) {
			return values_[pos];
		}
		
		@Override
		public int findValue(String value) {
			for (int i = 0, n = values_.length; i < n; i++) {
				if (values_[i].equalsIgnoreCase(value)) {
					return i;
				}
			}
			
			return -1;
		}
		
		class InternalAdapter extends BaseAdapter {
			@Override
			public int getCount() {			
				return keys_.length;
			}

			@Override
			public Object getItem(int position) {	
				return values_[position];
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				String s = values_[position];
				TextView tv;
				
				// The convertView is never reused: a fresh view is always inflated, using the
				// dropdown layout whenever one is passed in.
				if (convertView == null) {		
					tv = (TextView)LayoutInflater.from(context_).inflate(android.R.layout.simple_spinner_item, parent, false);
				}
				else {
					tv = (TextView) LayoutInflater.from(context_).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
				}
				
				tv.setText(s);
				return tv;
			}
		}
	}
}
