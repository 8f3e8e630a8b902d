package com.renlalio.cloudlib.drawing;

public class TempInsert//临时插入
{
	public int	m_nInsertType;//插入类型的数值
	public int m_nSubType;//线条，弧线类型
	public TempInsert(int InsertType, int subType)//构造线条，弧线类型
	{
		m_nInsertType = InsertType;
		m_nSubType = subType;
	}
}
