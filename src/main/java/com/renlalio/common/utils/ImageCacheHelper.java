/*
 * A LpfImageLoader under another name, adding nothing but the constructor that passes the Context
 * up.
 */
package com.renlalio.common.utils;

import android.content.Context;

/**
 * The image loader with a memory cache, under the name the room list uses.
 */
public class ImageCacheHelper extends LpfImageLoader {

	public ImageCacheHelper(Context context) {
		super(context);
	}
}
