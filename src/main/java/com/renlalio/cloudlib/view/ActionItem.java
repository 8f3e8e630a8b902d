/*
 * One entry of the title popup: its text and an optional icon, loaded once from a resource id,
 * with 0 meaning no icon.
 */
package com.renlalio.cloudlib.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 弹出菜单（TitlePopup）的一项: 文字和图标
 */
public class ActionItem {

	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(Context context, String title, int drawableId) {
		this.mTitle = title;
		this.mDrawable = drawableId == 0 ? null : context.getResources().getDrawable(drawableId);
	}
}
