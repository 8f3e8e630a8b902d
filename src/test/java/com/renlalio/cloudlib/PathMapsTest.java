/*
 * Checks PathMaps.hitTest on a 100-unit horizontal line with tolerance 10. Touches near either end
 * report modes 2 and 3, a touch beside the middle reports mode 1 with its distance, and a touch 30
 * away misses. A zero-length text-only label takes touches only within the tolerance of its point.
 */
package com.renlalio.cloudlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renlalio.cloudlib.drawing.Point3d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which part of a label a touch takes: an end (to move it), the line, or a text's anchor. */
@RunWith(RobolectricTestRunner.class)
public class PathMapsTest {

	@Test
	public void aTouchTakesTheNearerEndThenTheLineThenNothing() {
		PathMaps line = new PathMaps(0, 0, 100, 0);
		assertEquals(2, line.hitTest(new Point3d(3, 2, 0), 10).m_nMode);
		assertEquals(3, line.hitTest(new Point3d(96, 1, 0), 10).m_nMode);
		PathMaps.SelectNode middle = line.hitTest(new Point3d(50, 4, 0), 10);
		assertEquals(1, middle.m_nMode);
		// The distance is the perpendicular offset from (50,4) to the line y=0, which is 4.
		assertEquals(4, middle.m_dDist, 0.01);
		assertNull(line.hitTest(new Point3d(50, 30, 0), 10));

		PathMaps text = new PathMaps(40, 40, 40, 40);
		text.isOnlyLabel = 1;
		assertEquals(1, text.hitTest(new Point3d(45, 40, 0), 10).m_nMode);
		assertNull(text.hitTest(new Point3d(70, 40, 0), 10));
	}
}
