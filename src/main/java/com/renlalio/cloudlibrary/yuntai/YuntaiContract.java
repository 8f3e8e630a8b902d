/*
 * Gives the screen a YuntaiCallback name of its own that adds nothing to YuntaiController2's.
 */
package com.renlalio.cloudlibrary.yuntai;

/**
 * The pan-tilt head screen's side of the controller.
 */
public class YuntaiContract {

	public interface YuntaiCallback extends YuntaiController2.YuntaiCallback {
	}
}
