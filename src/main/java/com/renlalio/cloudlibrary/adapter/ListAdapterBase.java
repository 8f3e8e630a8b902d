/*
 * Base for list adapters over a caller's list. It passes layout id 0 to ArrayAdapter, so
 * subclasses must override getView and build rows with the shared context and inflater.
 */
package com.renlalio.cloudlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter over the caller's list (add and clear change that list); subclasses build the
 * rows.
 */
public abstract class ListAdapterBase<T> extends ArrayAdapter<T> {
	protected Context context;
	protected LayoutInflater inflater;

	public ListAdapterBase(Context context, List<T> list) {
		super(context, 0, list);
		this.context = context;
		// Looked up once here, so subclasses need not fetch it for every row.
		this.inflater = LayoutInflater.from(context);
	}
}
