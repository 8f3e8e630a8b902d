/*
 * Gives the engine resources, messages to the user, button refreshes, the dragged insert, the sure
 * state and three marker bitmaps, without depending on either screen class.
 */
package com.renlalio.cloudlib.drawing;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * The drawing screen as the engine sees it: program B's DrawRoom and program A's
 * DrawRoomActivity both implement it.
 */
public interface IDrawer {
	Resources getResources();

	String getString(int resId);

	void doNotify(String msg, boolean bLong);

	void setBtnState();

	boolean isSearchOK();

	String getPath();

	TempInsert getDragInsert();

	int getIsSure();

	void setIsSure(int nIsSure);

	Bitmap getSureBitmap();

	Bitmap getNoSureBitmap();

	Bitmap getHandBitmap();
}
