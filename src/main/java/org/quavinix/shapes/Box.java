package org.quavinix.shapes;

import org.quavinix.core.BBox;
import org.quavinix.core.DifferentialGeometry;
import org.quavinix.core.Normal;
import org.quavinix.core.Point;
import org.quavinix.core.Ray;
import org.quavinix.core.Shape;
import org.quavinix.core.Transform;
import org.quavinix.core.Vector;

/**
 * An axis-aligned box in object space spanned by the corners p1 and p2. Each face is
 * parameterized by the two other axes, so that dpdu x dpdv points out of the box.
 */
public class Box extends Shape {

    private final Point pMin, pMax;

    public Box(Transform o2w, Transform w2o, boolean ro, Point p1, Point p2) {
        super(o2w, w2o, ro);
        pMin = new Point(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y), Math.min(p1.z, p2.z));
        pMax = new Point(Math.max(p1.x, p2.x), Math.max(p1.y, p2.y), Math.max(p1.z, p2.z));
    }

    @Override
    public BBox getObjectBounds() {
        return new BBox(new Point(pMin), new Point(pMax));
    }

    /**
     * Slab test in object space.
     *
     * @param ray ray in object space
     * @param hit receives the parametric distance and the face: hit[1] is the axis, hit[2] the
     * outward direction (-1 or +1) along that axis
     * @return true on a hit between ray.mint and ray.maxt
     */
    private boolean intersectSlabs(Ray ray, float[] hit) {
        float t0 = Float.NEGATIVE_INFINITY, t1 = Float.POSITIVE_INFINITY;
        int axis0 = -1, axis1 = -1;
        for (int i = 0; i < 3; ++i) {
            // Update interval for the i-th slab
            float invRayDir = 1.f / ray.d.get(i);
            float tNear = (pMin.get(i) - ray.o.get(i)) * invRayDir;
            float tFar = (pMax.get(i) - ray.o.get(i)) * invRayDir;
            if (tNear > tFar) {
                float tmp = tNear;
                tNear = tFar;
                tFar = tmp;
            }
            if (tNear > t0) {
                t0 = tNear;
                axis0 = i;
            }
            if (tFar < t1) {
                t1 = tFar;
                axis1 = i;
            }
            if (t0 > t1) {
                return false;
            }
        }

        // The near face when the ray starts outside the box, else the far face
        if (t0 > ray.maxt || t1 < ray.mint) {
            return false;
        }
        if (t0 >= ray.mint) {
            hit[0] = t0;
            hit[1] = axis0;
            hit[2] = ray.d.get(axis0) > 0 ? -1 : 1;
        } else if (t1 <= ray.maxt) {
            hit[0] = t1;
            hit[1] = axis1;
            hit[2] = ray.d.get(axis1) > 0 ? 1 : -1;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean intersect(Ray r, float[] tHit, float[] rayEpsilon, DifferentialGeometry dg) {
        // Transform ray to object space
        Ray ray = worldToObject.transform(r);

        float[] hit = new float[3];
        if (!intersectSlabs(ray, hit)) {
            return false;
        }
        float thit = hit[0];
        int axis = (int) hit[1];
        Point phit = ray.getPoint(thit);
        // Put the hit point exactly onto the face
        phit.set(axis, hit[2] > 0 ? pMax.get(axis) : pMin.get(axis));

        // Find parametric representation of the face hit
        int b = (axis + 1) % 3, c = (axis + 2) % 3;
        float eb = pMax.get(b) - pMin.get(b), ec = pMax.get(c) - pMin.get(c);
        float sb = (phit.get(b) - pMin.get(b)) / eb;
        float sc = (phit.get(c) - pMin.get(c)) / ec;
        Vector db = new Vector(), dc = new Vector();
        db.set(b, eb);
        dc.set(c, ec);
        float u, v;
        Vector dpdu, dpdv;
        if (hit[2] > 0) {
            u = sb;
            v = sc;
            dpdu = db;
            dpdv = dc;
        } else {
            u = sc;
            v = sb;
            dpdu = dc;
            dpdv = db;
        }
        Quadric.SetHit(this, dg, tHit, rayEpsilon, thit, phit, u, v, dpdu, dpdv, new Normal(0, 0, 0),
                new Normal(0, 0, 0));
        return true;
    }

    @Override
    public boolean intersectP(Ray r) {
        // Transform ray to object space
        return intersectSlabs(worldToObject.transform(r), new float[3]);
    }

    @Override
    public float getArea() {
        float dx = pMax.x - pMin.x, dy = pMax.y - pMin.y, dz = pMax.z - pMin.z;
        return 2.f * (dx * dy + dy * dz + dz * dx);
    }
}
