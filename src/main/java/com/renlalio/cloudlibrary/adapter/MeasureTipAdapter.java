/*
 * Shows each tip's catalog as a padded text row in a RecyclerView and highlights the row at the
 * selected index. A tap stores its position, redraws all rows so the highlight moves, then calls
 * the listener. getSelectedItem reads the same index, which starts at the first tip.
 */
package com.renlalio.cloudlibrary.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlalio.cloudlibrary.entity.MeasureTipContent;

import java.util.List;

/**
 * The measuring tips by catalog; a tap selects one and tells the listener.
 */
public class MeasureTipAdapter extends RecyclerView.Adapter<MeasureTipAdapter.TipHolder> {

	public interface OnTipClickListener {
		void onTipClick(MeasureTipContent content, int position);
	}

	static class TipHolder extends RecyclerView.ViewHolder {
		TipHolder(TextView view) {
			super(view);
		}
	}

	private List<MeasureTipContent> contents;
	/**
	 * An index into contents, not a tip. It is not reset when the list shrinks, so getSelectedItem
	 * returns null when the index is out of range.
	 */
	private int selected = 0;
	private OnTipClickListener listener;

	public MeasureTipAdapter(List<MeasureTipContent> contents) {
		this.contents = contents;
	}

	public void setOnTipClickListener(OnTipClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Call after changing the contents list, which the adapter holds by reference and does not
	 * copy.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	public MeasureTipContent getSelectedItem() {
		return selected < contents.size() ? contents.get(selected) : null;
	}

	@Override
	public TipHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		TextView view = new TextView(parent.getContext());
		view.setPadding(24, 24, 24, 24);
		view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new TipHolder(view);
	}

	@Override
	public void onBindViewHolder(TipHolder holder, final int position) {
		TextView view = (TextView) holder.itemView;
		view.setText(contents.get(position).getCatalog());
		view.setBackgroundColor(position == selected ? Color.rgb(0xbb, 0xde, 0xfb) : Color.TRANSPARENT);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position was captured at bind time. Every row is rebound after
				// notifyDataSetChanged, so each row's captured position stays current.
				selected = position;
				notifyDataSetChanged();
				// The listener is optional. Without it, a tap only moves the highlight.
				if (listener != null) {
					listener.onTipClick(contents.get(position), position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return contents.size();
	}
}
