/*
 * Fires axis-aligned rays at spheres, disks, cylinders, boxes and a one-triangle mesh, all built
 * directly with transforms, and checks hit distances, misses and clipping. The hit helper also
 * requires intersect and intersectP to agree and the normal to have unit length, so every case
 * checks both calls.
 */
package org.quavinix.shapes;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.quavinix.core.DifferentialGeometry;
import org.quavinix.core.Point;
import org.quavinix.core.Ray;
import org.quavinix.core.Shape;
import org.quavinix.core.Transform;
import org.quavinix.core.Vector;
import org.quavinix.textures.ConstantTexture;

/**
 * Ray-shape hits and misses: distances, normals, clipping and the mesh's alpha.
 */
public class ShapeHitsTest {

    private static final Transform ID = new Transform();

    /** A ray from (x, y, 5) down the -z axis. */
    private static Ray down(float x, float y) {
        return new Ray(new Point(x, y, 5), new Vector(0, 0, -1), 0);
    }

    /**
     * Returns the ray parameter of the nearest hit, or -1 when intersect reports none.
     */
    private static float hit(Shape s, Ray r) {
        float[] t = new float[1];
        float[] eps = new float[1];
        DifferentialGeometry dg = new DifferentialGeometry();
        if (!s.intersect(r, t, eps, dg)) {
            assertFalse(s.intersectP(r));
            return -1;
        }
        assertTrue(s.intersectP(r));
        assertEquals(1, dg.nn.length(), 1e-4f);
        return t[0];
    }

    @Test
    public void quadricsHitTheNearSideAndClip() {
        Transform up = Transform.Translate(0, 0, 1);
        // A unit sphere lifted to centre z = 1: the ray from z = 5 meets its top at z = 2, so t =
        // 3.
        Sphere sphere = new Sphere(up, up.inverse(), false, 1, -1, 1, 360);
        assertEquals(3, hit(sphere, down(0, 0)), 1e-4f);
        assertEquals(-1, hit(sphere, down(1.1f, 0)), 0);
        DifferentialGeometry dg = new DifferentialGeometry();
        sphere.intersect(down(0, 0), new float[1], new float[1], dg);
        assertEquals(2, dg.p.z, 1e-4f);
        // Only the normal's axis is checked, not which way it faces.
        assertEquals(1, Math.abs(dg.nn.z), 1e-4f);
        // Cut at z = 0.5 the ray passes the open top and meets the inside of the far wall.
        Sphere cut = new Sphere(ID, ID, false, 1, -1, 0.5f, 360);
        // From z = 5, the inside hit at z = -1 is 6 units away.
        assertEquals(6, hit(cut, down(0, 0)), 1e-4f);
        // Half a sphere (phi up to 180 degrees) has no surface at negative y.
        Sphere half = new Sphere(ID, ID, false, 1, -1, 1, 180);
        assertTrue(hit(half, down(0, 0.5f)) > 0);
        assertEquals(-1, hit(half, down(0, -0.5f)), 0);
        Disk ring = new Disk(ID, ID, false, 0, 1, 0.5f, 360);
        // The ring spans radii 0.5 to 1 in the z = 0 plane: x = 0.75 hits at t = 5, and x = 0.25
        // falls through the hole.
        assertEquals(5, hit(ring, down(0.75f, 0)), 1e-4f);
        assertEquals(-1, hit(ring, down(0.25f, 0)), 0);
        // Rotating 90 degrees about x lays the cylinder's axis along y, so the down ray meets its
        // side at z = 1 with t = 4, and y = 1.5 lies past its clipped end.
        Cylinder tube = new Cylinder(Transform.Rotate(90, new Vector(1, 0, 0)), Transform.Rotate(90, new Vector(1, 0, 0)).inverse(), false, 1, -1, 1, 360);
        assertEquals(4, hit(tube, down(0, 0)), 1e-4f);
        assertEquals(-1, hit(tube, down(0, 1.5f)), 0);
        Box box = new Box(ID, ID, false, new Point(-1, -1, -1), new Point(1, 1, 1));
        assertEquals(4, hit(box, down(0.5f, 0.5f)), 1e-4f);
        // Starting inside the box at the origin, the ray still hits, at the y = 1 face one unit
        // away.
        assertEquals(1, hit(box, new Ray(new Point(), new Vector(0, 1, 0), 0)), 1e-4f);
        assertEquals(-1, hit(box, down(2, 0)), 0);
    }

    @Test
    public void meshRefinesIntoTrianglesThatAlphaCanHide() {
        int[] vi = {0, 1, 2};
        Point[] p = {new Point(-1, -1, 0), new Point(1, -1, 0), new Point(0, 1, 0)};
        for (float alpha : new float[]{1, 0}) {
            TriangleMesh mesh = new TriangleMesh(ID, ID, false, 1, 3, vi, p, null, null, null, new ConstantTexture<Float>(alpha));
            // The mesh cannot be hit directly; refine turns it into triangles.
            assertFalse(mesh.canIntersect());
            List<Shape> triangles = new ArrayList<>();
            mesh.refine(triangles);
            assertEquals(1, triangles.size());
            Shape triangle = triangles.get(0);
            // Alpha 0 hides the triangle from both intersect and intersectP, so the centre ray
            // misses.
            assertEquals(alpha == 1 ? 5 : -1, hit(triangle, down(0, 0)), 1e-4f);
            // The point 0.9, 0.9 lies outside the edge from (1, -1) to (0, 1).
            assertEquals(-1, hit(triangle, down(0.9f, 0.9f)), 0);
            // Base 2 and height 2 give an area of 2 * 2 / 2 = 2.
            assertEquals(2, triangle.getArea(), 1e-5f);
        }
    }
}
