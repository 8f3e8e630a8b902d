/*
 * Callback interface; show receives the current page index and the total.
 */
package com.renlalio.cloudlib;

/**
 * 修改照片界面的回调：页码显示与各编辑模式的状态变化
 */
public interface PNumber {
	void show(int index, int total);

	void callback();

	void tyCallback();

	void resetTsq();

	void tsqCallback();
}
