/*
 * Orders AngleStruct items by one of their two lengths, with the flag choosing both the length and
 * the sort direction.
 */
package com.renlalio.cloudlib.drawing;

import java.util.Comparator;

class SortCompare implements Comparator<Object> {//继承的接口类
	int m_bSmall;//排序标志：位1取较长边，位2升序
	SortCompare(int bSmall)
	{
		m_bSmall = bSmall;
	}
	@Override
	public int compare(Object obj1, Object obj2)
	{
		AngleStruct As1 = (AngleStruct)obj1;
		AngleStruct As2 = (AngleStruct)obj2;
		double dVal1;
		double dVal2;
		// Flag 3, for example, sorts by the longer length, smallest first; flag 0 sorts by the
		// shorter length, largest first.
		if( (m_bSmall&1) == 1 )
		{
			dVal1 = Math.max(As1.m_dLen1, As1.m_dLen2);
			dVal2 = Math.max(As2.m_dLen1, As2.m_dLen2);
		}
		else
		{
			dVal1 = Math.min(As1.m_dLen1, As1.m_dLen2);
			dVal2 = Math.min(As2.m_dLen1, As2.m_dLen2);
		}
		if( (m_bSmall & 2) == 2 )
		{
			// Bit 2 set sorts ascending. Equal values return 0.
			return Double.compare(dVal1, dVal2);
		}
		else
		{
			return Double.compare(dVal2, dVal1);
		}
	}
}
