package org.quavinix.core;

/**
 * Axis-aligned bounding box.
 */
public class BBox {

    public Point pMin, pMax;

    /**
     * An empty box: pMin is +infinity and pMax is -infinity, so any union replaces them.
     */
    public BBox() {
        pMin = new Point(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        pMax = new Point(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
    }

    public BBox(Point p) {
        pMin = new Point(p);
        pMax = new Point(p);
    }

    public BBox(Point p1, Point p2) {
        pMin = new Point(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y), Math.min(p1.z, p2.z));
        pMax = new Point(Math.max(p1.x, p2.x), Math.max(p1.y, p2.y), Math.max(p1.z, p2.z));
    }

    public static BBox Union(BBox b, Point p) {
        BBox ret = new BBox();
        ret.pMin.setTo(Math.min(b.pMin.x, p.x), Math.min(b.pMin.y, p.y), Math.min(b.pMin.z, p.z));
        ret.pMax.setTo(Math.max(b.pMax.x, p.x), Math.max(b.pMax.y, p.y), Math.max(b.pMax.z, p.z));
        return ret;
    }

    public static BBox Union(BBox b, BBox b2) {
        BBox ret = new BBox();
        ret.pMin.setTo(Math.min(b.pMin.x, b2.pMin.x), Math.min(b.pMin.y, b2.pMin.y), Math.min(b.pMin.z, b2.pMin.z));
        ret.pMax.setTo(Math.max(b.pMax.x, b2.pMax.x), Math.max(b.pMax.y, b2.pMax.y), Math.max(b.pMax.z, b2.pMax.z));
        return ret;
    }

    public boolean inside(Point pt) {
        return (pt.x >= pMin.x && pt.x <= pMax.x
                && pt.y >= pMin.y && pt.y <= pMax.y
                && pt.z >= pMin.z && pt.z <= pMax.z);
    }

    /**
     * @return the axis (0, 1 or 2) along which the box is longest
     */
    public int maximumExtent() {
        Vector diag = pMax.subV(pMin);
        if (diag.x > diag.y && diag.x > diag.z) {
            return 0;
        } else if (diag.y > diag.z) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Slab test against the ray's [mint, maxt] range. On a hit, hitt[0] and hitt[1] receive the
     * parametric entry and exit distances.
     */
    public boolean intersectP(Ray ray, float[] hitt) {
        float t0 = ray.mint, t1 = ray.maxt;
        for (int i = 0; i < 3; ++i) {
            // Update interval for i'th bounding box slab
            float invRayDir = 1.f / ray.d.get(i);
            float tNear = (pMin.get(i) - ray.o.get(i)) * invRayDir;
            float tFar = (pMax.get(i) - ray.o.get(i)) * invRayDir;
            // Update parametric interval from slab intersection t's
            if (tNear > tFar) {
                float tmp = tNear;
                tNear = tFar;
                tFar = tmp;
            }
            t0 = tNear > t0 ? tNear : t0;
            t1 = tFar < t1 ? tFar : t1;
            if (t0 > t1) {
                return false;
            }
        }
        hitt[0] = t0;
        hitt[1] = t1;
        return true;
    }

    @Override
    public String toString() {
        return "BBox{" + pMin + ", " + pMax + "}";
    }
}
