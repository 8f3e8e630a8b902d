/*
 * Holds an index and five doubles (an angle, two lengths, two further angles), which the
 * constructor stores as given in package-private, mutable fields.
 */
package com.renlalio.cloudlib.drawing;

class AngleStruct {
	int m_nIndex;
	double m_dAngle;
	double m_dLen1;
	double m_dLen2;
	double m_dAngle1;
	double m_dAngle2;

	AngleStruct(int nIndex, double dAng, double dLen1, double dLen2, double angle1, double angle2) {
		m_nIndex = nIndex;
		m_dAngle = dAng;
		m_dLen1 = dLen1;
		m_dLen2 = dLen2;
		m_dAngle1 = angle1;
		m_dAngle2 = angle2;
	}
}
