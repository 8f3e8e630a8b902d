/*
 * Records one pending wall-segment change, made of a change type and an offset vector, and replays
 * it on the segment through applyModify.
 */
package com.renlalio.cloudlib.drawing;

class SegChangeNode//位墙改变的节点
{
	GMWallInnerSeg	m_seg;
	int				m_nChangeType;
	
	int				m_nSureIdle = 0;
	
	Vector3d		m_vOffset;
	public SegChangeNode(GMWallInnerSeg seg, int nType, Vector3d vOffset, int nSure)
	{
		m_seg = seg;
		m_nChangeType = nType;
		m_vOffset = new Vector3d(vOffset);
		m_nSureIdle = nSure;
	}
	public SegChangeNode(SegChangeNode pCopy)
	{
		m_seg = pCopy.m_seg;
		m_nChangeType = pCopy.m_nChangeType;
		m_nSureIdle = pCopy.m_nSureIdle;
		// Unlike the main constructor, this shares the source's offset vector object instead of
		// creating a new one.
		m_vOffset = pCopy.m_vOffset;
	}
	public void applyModify()
	{
		if( m_nChangeType == 3 )//修改一个墙的各种属性
		{
			m_seg.offset(m_vOffset, 3);
		}
		else if( m_nChangeType == 1 )//修改开始位置点
		{
			m_seg.offset(m_vOffset, 1);
		}
		else if( m_nChangeType == 2 )//修改结束位置点
		{
			m_seg.offset(m_vOffset, 2);
		}
	}
	
}
