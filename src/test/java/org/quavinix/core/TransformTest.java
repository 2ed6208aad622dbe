/*
 * Checks Transform composition, inverse, point/vector/normal mapping, handedness, the
 * sixteen-value matrix form and LookAt. It also checks BBox ray intersection and largest-axis
 * selection, comparing points with a small tolerance.
 */
package org.quavinix.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Transform composition and inverse, and the ray-box test the accelerators rest on.
 */
public class TransformTest {

    /**
     * Each coordinate is allowed 1e-4 of error; the point's toString is the failure message.
     */
    private static void assertPoint(float x, float y, float z, Point p) {
        assertEquals(x, p.x, 1e-4f, p.toString());
        assertEquals(y, p.y, 1e-4f, p.toString());
        assertEquals(z, p.z, 1e-4f, p.toString());
    }

    @Test
    public void compositionAppliesTheRightOperandFirstAndInverseUndoesIt() {
        // Traced from the right: (1,0,0) scaled by 2 becomes (2,0,0), rotated 90 degrees about z
        // becomes (0,2,0), translated becomes (1,4,3).
        Transform t = Transform.Translate(1, 2, 3).mul(Transform.Rotate(90, new Vector(0, 0, 1))).mul(Transform.Scale(2, 2, 2));
        Point p = t.transform(new Point(1, 0, 0));
        assertPoint(1, 4, 3, p);
        assertPoint(1, 0, 0, t.inverse().transform(p));
        // t times its inverse must leave any point in place.
        assertPoint(5, -6, 7, t.mul(t.inverse()).transform(new Point(5, -6, 7)));
        // Vectors ignore the translation; normals stay perpendicular under non-uniform scale.
        Vector v = Transform.Translate(5, 5, 5).transform(new Vector(1, 0, 0));
        assertEquals(1, v.x, 1e-6f);
        Transform s = Transform.Scale(1, 4, 1);
        // The tangent (1,-1,0) maps to (1,-4,0). A normal transformed by the inverse transpose
        // maps (1,1,0) to (1,0.25,0), and their dot product 1 - 1 = 0 shows they stay
        // perpendicular.
        Normal n = s.transform(new Normal(1, 1, 0));
        Vector tangent = s.transform(new Vector(1, -1, 0));
        assertEquals(0, Vector.Dot(n, tangent), 1e-5f);
        assertTrue(s.hasScale());
        // A negative scale on one axis flips the handedness; a positive non-uniform scale does
        // not.
        assertTrue(Transform.Scale(-1, 1, 1).swapsHandedness());
        assertFalse(s.swapsHandedness());
    }

    @Test
    public void matrixStatementsAndLookAt() {
        // Sixteen values as a scene file writes them: the translation comes last.
        Transform t = new Transform(new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 4, 5, 6, 1});
        // The origin lands on the last row's translation (4,5,6).
        assertPoint(4, 5, 6, t.transform(new Point()));
        // The eye at (0,0,5) maps to the camera origin, and the look-at point maps to z = 5 in
        // front of it.
        Transform w2c = Transform.LookAt(new Point(0, 0, 5), new Point(0, 0, 0), new Vector(0, 1, 0));
        // The camera looks down its +z axis.
        assertPoint(0, 0, 5, w2c.transform(new Point()));
        assertPoint(0, 0, 0, w2c.transform(new Point(0, 0, 5)));
        assertPoint(0, 1, 5, w2c.transform(new Point(0, 1, 0)));
    }

    @Test
    public void boxHitsAndMisses() {
        // Unites a degenerate box at (-1,-1,-1) with (1,1,1) to get the cube from -1 to 1.
        BBox b = BBox.Union(new BBox(new Point(-1, -1, -1)), new Point(1, 1, 1));
        float[] hitt = new float[2];
        assertTrue(b.intersectP(new Ray(new Point(0, 0, 5), new Vector(0, 0, -1), 0), hitt));
        // From z = 5 heading down -z, the ray enters the cube at t = 4 and leaves at t = 6.
        assertEquals(4, hitt[0], 1e-5f);
        assertEquals(6, hitt[1], 1e-5f);
        // A ray starting inside the cube still hits, and it leaves at y = 1, so t = 1.
        assertTrue(b.intersectP(new Ray(new Point(0, 0, 0), new Vector(0, 1, 0), 0), hitt));
        assertEquals(1, hitt[1], 1e-5f);
        // A ray at y = 2 passes outside the cube.
        assertFalse(b.intersectP(new Ray(new Point(0, 2, 5), new Vector(0, 0, -1), 0), hitt));
        // The extra argument 3 bounds the ray short of the entry at t = 4, so the box counts as
        // missed.
        assertFalse(b.intersectP(new Ray(new Point(0, 0, 5), new Vector(0, 0, -1), 0, 3), hitt));
        // The extent grows to 4 along x, giving axis 0, and to 5 along z, giving axis 2.
        assertEquals(0, BBox.Union(b, new Point(3, 0, 0)).maximumExtent());
        assertEquals(2, BBox.Union(b, new Point(0, 0, 4)).maximumExtent());
    }
}
