/*
 * Builds its whole panel in code, once, in the constructor. The first showKeyboard attaches the
 * panel at the bottom of the activity's content frame; after that, hiding and showing only toggle
 * visibility. Key taps edit the EditText at its cursor. The checkbox, cancel and confirm buttons
 * report to the DrawCallback set with setDrawCallback. While no callback is set, those events are
 * dropped.
 */
package com.renlalio.cloudlib.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 标注尺寸用的数字键盘: 显示在界面底部，含输入框、数字键、“延长线”选项、确定和取消
 */
public class YFAppKeyboard {

	/**
	 * Three rows of four keys; "←" deletes the character before the cursor, and every other key is
	 * inserted as text.
	 */
	private static final String[][] KEYS = { { "1", "2", "3", "←" }, { "4", "5", "6", "." },
			{ "7", "8", "9", "0" } };

	private Activity activity;
	private LinearLayout panel;
	private EditText edit;
	private DrawCallback callback;

	public YFAppKeyboard(Activity activity) {
		this.activity = activity;
		panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.LTGRAY);

		LinearLayout top = new LinearLayout(activity);
		edit = new EditText(activity);
		// Keeps the system soft keyboard from opening when the field gets focus, so input comes
		// only from this panel's keys.
		edit.setShowSoftInputOnFocus(false);
		top.addView(edit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		CheckBox ext = new CheckBox(activity);
		ext.setText("延长线");
		ext.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (callback != null)
					callback.changeExtText(isChecked);
			}
		});
		top.addView(ext);
		panel.addView(top);

		for (String[] row : KEYS) {
			LinearLayout line = new LinearLayout(activity);
			for (final String key : row) {
				line.addView(makeButton(key, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Editable text = edit.getText();
						// getSelectionStart gives -1 when there is no cursor; clamping to 0 makes
						// the key act at the start of the text.
						int start = Math.max(edit.getSelectionStart(), 0);
						if ("←".equals(key)) {
							// At the start of the text there is nothing before the cursor, so the
							// key does nothing.
							if (start > 0)
								text.delete(start - 1, start);
						} else {
							text.insert(start, key);
						}
					}
				}), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			panel.addView(line);
		}

		LinearLayout bottom = new LinearLayout(activity);
		bottom.addView(makeButton(activity.getString(android.R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel hides the panel but keeps the typed text for the next show.
				hideKeyboard();
				if (callback != null)
					callback.cancel();
			}
		}), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bottom.addView(makeButton(activity.getString(android.R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read before the panel hides and the field clears, so the callback
				// gets what was typed; setEditNull afterwards empties the field for the next
				// entry.
				String text = edit.getText().toString();
				hideKeyboard();
				if (callback != null)
					callback.drawText(text);
				setEditNull();
			}
		}), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		panel.addView(bottom);
	}

	private Button makeButton(String text, View.OnClickListener listener) {
		Button b = new Button(activity);
		b.setText(text);
		b.setOnClickListener(listener);
		return b;
	}

	public boolean isVisible() {
		// False both before the first show, when the panel has no parent yet, and after
		// hideKeyboard.
		return panel.getParent() != null && panel.getVisibility() == View.VISIBLE;
	}

	public void showKeyboard() {
		// Attached only once, because adding a view that already has a parent throws.
		if (panel.getParent() == null) {
			FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
			// Gravity.BOTTOM with full width and wrapped height pins the panel along the bottom
			// edge, over the screen's content.
			content.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		panel.setVisibility(View.VISIBLE);
		edit.requestFocus();
	}

	public void hideKeyboard() {
		panel.setVisibility(View.GONE);
	}

	public void setEditNull() {
		edit.setText("");
	}

	/** 用测距仪的读数替换输入 */
	public void inputDataToET(String data) {
		edit.setText(data);
		// Moves the cursor to the end so that later key taps append after the reading.
		edit.setSelection(edit.getText().length());
	}

	/** 在光标处插入量得的尺寸 */
	public void insertMSize(String size) {
		// Inserts at the cursor, or at the start when there is none, and keeps the rest of the
		// text.
		edit.getText().insert(Math.max(edit.getSelectionStart(), 0), size);
	}

	public void setDrawCallback(DrawCallback callback) {
		this.callback = callback;
	}

	public interface DrawCallback {
		void drawText(String text);

		void changeExtText(boolean isExtText);

		void cancel();
	}
}
