/*
 * Pairs a GMSegOnPt node with an offset vector stored as a new Vector3d.
 */
package com.renlalio.cloudlib.drawing;

class ChangeNode
{
	GMSegOnPt m_pRefNode = null;
	Vector3d m_vOffset;

	ChangeNode(GMSegOnPt pNode, Vector3d vOffset)
	{
		m_pRefNode = pNode;
		m_vOffset = new Vector3d(vOffset);
	}
}
