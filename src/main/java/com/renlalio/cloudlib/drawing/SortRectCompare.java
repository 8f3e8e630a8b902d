/*
 * Orders GPolyline items by the value getArea returns, largest first unless flag bit 2 is set; any
 * other element type fails the cast.
 */
package com.renlalio.cloudlib.drawing;

import java.util.Comparator;

class SortRectCompare implements Comparator<Object> {//继承的接口类
	int m_bSmall;//排序标志：位2升序
	SortRectCompare(int bSmall)
	{
		m_bSmall = bSmall;
	}
	@Override
	public int compare(Object obj1, Object obj2)
	{
		GPolyline As1 = (GPolyline)obj1;
		GPolyline As2 = (GPolyline)obj2;
		double dVal1;
		double dVal2;
		dVal1 = As1.getArea();
		dVal2 = As2.getArea();
		
		//先判断是否是从小到大排序
		return ((m_bSmall & 2) == 2) ? Double.compare(dVal1, dVal2) : Double.compare(dVal2, dVal1);
	}
}
