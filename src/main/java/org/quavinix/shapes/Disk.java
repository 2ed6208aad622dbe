package org.quavinix.shapes;

import org.quavinix.core.BBox;
import org.quavinix.core.DifferentialGeometry;
import org.quavinix.core.Functions;
import org.quavinix.core.Normal;
import org.quavinix.core.Point;
import org.quavinix.core.Ray;
import org.quavinix.core.Shape;
import org.quavinix.core.Transform;
import org.quavinix.core.Vector;

/**
 * A disk (or annulus, with an inner radius) in the plane z = height of object space, facing +z,
 * swept up to phiMax.
 */
public class Disk extends Shape {

    private final float height, radius, innerRadius, phiMax;

    public Disk(Transform o2w, Transform w2o, boolean ro, float ht, float r, float ri, float tmax) {
        super(o2w, w2o, ro);
        height = ht;
        radius = r;
        innerRadius = ri;
        phiMax = Functions.Radians(Functions.Clamp(tmax, 0.f, 360.f));
    }

    @Override
    public BBox getObjectBounds() {
        return new BBox(new Point(-radius, -radius, height), new Point(radius, radius, height));
    }

    /**
     * Finds the hit of the object space ray.
     *
     * @param hit receives the parametric distance, phi and the squared distance from the z axis
     * @return the hit point, or null on a miss
     */
    private Point hit(Ray ray, float[] hit) {
        // Compute plane intersection for disk
        if (Math.abs(ray.d.z) < 1e-7f) {
            return null;
        }
        float thit = (height - ray.o.z) / ray.d.z;
        if (thit < ray.mint || thit > ray.maxt) {
            return null;
        }

        // See if hit point is inside disk radii and phiMax
        Point phit = ray.getPoint(thit);
        float dist2 = phit.x * phit.x + phit.y * phit.y;
        if (dist2 > radius * radius || dist2 < innerRadius * innerRadius) {
            return null;
        }

        // Test disk phi value against phiMax
        float phi = (float) Math.atan2(phit.y, phit.x);
        if (phi < 0) {
            phi += 2.f * Functions.PI;
        }
        if (phi > phiMax) {
            return null;
        }
        hit[0] = thit;
        hit[1] = phi;
        hit[2] = dist2;
        return phit;
    }

    @Override
    public boolean intersect(Ray r, float[] tHit, float[] rayEpsilon, DifferentialGeometry dg) {
        // Transform ray to object space and find the hit
        float[] hit = new float[3];
        Point phit = hit(worldToObject.transform(r), hit);
        if (phit == null) {
            return false;
        }

        // Find parametric representation of disk hit
        float dist = (float) Math.sqrt(hit[2]);
        float u = hit[1] / phiMax;
        float v = 1.f - ((dist - innerRadius) / (radius - innerRadius));
        float invDist = (dist > 0.f) ? (1.f / dist) : 0.f;
        Vector dpdu = new Vector(-phiMax * phit.y, phiMax * phit.x, 0.f);
        Vector dpdv = new Vector(phit.x, phit.y, 0.f).mul((innerRadius - radius) * invDist);
        Quadric.SetHit(this, dg, tHit, rayEpsilon, hit[0], phit, u, v, dpdu, dpdv, new Normal(0, 0, 0),
                new Normal(0, 0, 0));
        return true;
    }

    @Override
    public boolean intersectP(Ray r) {
        // Transform ray to object space
        return hit(worldToObject.transform(r), new float[3]) != null;
    }

    @Override
    public float getArea() {
        return phiMax * 0.5f * (radius * radius - innerRadius * innerRadius);
    }
}
