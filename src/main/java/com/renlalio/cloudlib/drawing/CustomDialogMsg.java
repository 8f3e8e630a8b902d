/*
 * Holds a debug flag, two Handler message codes and a Bundle key name.
 */
package com.renlalio.cloudlib.drawing;

public class CustomDialogMsg {
	public static final boolean DEBUG = false;
	public static final int ADAPTER_ITEM_CLICK_MSG = 0x1, ADAPTER_ITEM_CLICK_EXIT = 0x2;
	public static final String BUNDLE_CLICK_POSITION = "bundle_click_position";
}
