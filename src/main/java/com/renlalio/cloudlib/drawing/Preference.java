/*
 * Holds app-wide drawing settings as statics, tied to the private "DrawRoom.pre" preferences file.
 * The touch tolerance is a pixel distance, and doFetch derives it from the screen width only when
 * it is zero.
 */
package com.renlalio.cloudlib.drawing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class Preference
{
	public static final String PREFERENCES_NAME = "DrawRoom.pre";
	public static	int g_iTouchTolerence = 50;
	static public void doStore(Activity v)
	{
		SharedPreferences sp = v.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.commit();
	}
	static public void doFetch(Context context)
	{
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		try
		{
			// The field starts at 50, so this branch runs only after something sets it to 0; a
			// 1080-pixel-wide screen then gives 54.
			if(g_iTouchTolerence == 0)
			{
        		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        		Display display = windowManager.getDefaultDisplay();
        		int screenWidth = display.getWidth();            
        		DisplayMetrics metric = new DisplayMetrics();
        		display.getMetrics(metric);
        		g_iTouchTolerence = screenWidth / 20;
			}			
		}
		catch(Exception ex)
		{
			
		}
	}
}
