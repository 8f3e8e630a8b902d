/*
 * Gives access to one application-wide GC object, which owns the app's data. The instance and a
 * reference count live on the GCApp application object, reached through any Context's application
 * context, so every component sees the same GC. create builds the object and loads its AppData,
 * intialize bumps the application's count, and use reports whether that count has reached 1.
 */
package com.renlalio.cloudlib.drawing;

import android.content.Context;
import android.util.Log;

/**
 * 全局配置使用的对象
 * 用于维护全局唯一出现的对象
 */
public final class GC {
	/**
	 * 应用程序数据，全局唯一
	 */
	private IApp app_ = null;
	/**
	 * Separate from the GCApp count that intialize and use read.
	 */
	private int ref_ = 0;
	
	private GC( Context rootContext )
		throws Exception
	{
		AppData appData = new AppData( rootContext );
		app_ = appData;
	}
	
	/**
	 * Requires the application object to be a GCApp, otherwise the cast throws ClassCastException.
	 */
	public static boolean intialize( Context context )
	{
		GCApp app = (GCApp) context.getApplicationContext();
		app.addRef();
		
		return true;
	}
	
	public static boolean use( Context context )
	{
		GCApp app = (GCApp) context.getApplicationContext();
		return app.getRefCount() >= 1;
	}
	
	/**
	 * Returns whatever GC the application currently holds, or null for a null context.
	 */
	public static GC me( Context context )
	{
		if(context == null){
			return null;
		}
		GCApp app = (GCApp) context.getApplicationContext();
		return app.getGC();
	}
	
	public static GC create( Context rootContext )
		throws Exception
	{
		Log.i( "yf-mobile-design", "creating GlobalConfig(GC)" );
		
		return new GC( rootContext );
	}
	
	public IApp getApp()
	{
		return app_;
	}

	/**
	 * Post-increment: returns the count before this call, so the first call returns 0.
	 */
	public int addRef()
	{
		return ref_ ++;
	}
}
