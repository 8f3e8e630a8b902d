package com.renlalio.cloudlib.drawing;

class TempInsert//临时插入
{
	int	m_nInsertType;//插入类型的数值
	int m_nSubType;//线条，弧线类型
	TempInsert(int InsertType, int subType)//构造线条，弧线类型
	{
		m_nInsertType = InsertType;
		m_nSubType = subType;
	}
}
