/*
 * Plain holder of three values with getters and setters. Nothing here converts, clamps or links
 * them, so setting the lock does not stop setDegree from changing the degree.
 */
package com.renlalio.cloudlib.drawing;

/**
 * The compass of a drawing: the direction the orientation sensor reports (degrees), whether the
 * user has locked it, and the angle the compass needle was last turned to.
 */
public class Rotation {
	private float m_fDegree = 0;
	private float m_fLastDegree = 0;
	private boolean m_bLocked = false;

	public float getDegree() {
		return m_fDegree;
	}

	public void setDegree(float fDegree) {
		m_fDegree = fDegree;
	}

	public float getLastDegree() {
		return m_fLastDegree;
	}

	public void setLastDegree(float fDegree) {
		m_fLastDegree = fDegree;
	}

	public boolean isLocked() {
		return m_bLocked;
	}

	public void setLocked(boolean bLocked) {
		m_bLocked = bLocked;
	}
}
