package com.renlalio.cloudlib.drawing;

class SegPair {//单独的线条或弧线
	int type;//线条类型
	int length;//线条长度
	/**
	 * Stores the given type and length as they are, without checking them.
	 */
	SegPair(int _t, int _l)//构造各种墙的类型函数
	{
		type = _t;
		length = _l;
	}
}
