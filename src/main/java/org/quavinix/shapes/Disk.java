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

    @Override
    public boolean intersect(Ray r, float[] tHit, float[] rayEpsilon, DifferentialGeometry dg) {
        // Transform ray to object space
        Ray ray = worldToObject.transform(r);

        // Compute plane intersection for disk
        if (Math.abs(ray.d.z) < 1e-7f) {
            return false;
        }
        float thit = (height - ray.o.z) / ray.d.z;
        if (thit < ray.mint || thit > ray.maxt) {
            return false;
        }

        // See if hit point is inside disk radii and phiMax
        Point phit = ray.transform(thit);
        float dist2 = phit.x * phit.x + phit.y * phit.y;
        if (dist2 > radius * radius || dist2 < innerRadius * innerRadius) {
            return false;
        }

        // Test disk phi value against phiMax
        float phi = (float) Math.atan2(phit.y, phit.x);
        if (phi < 0) {
            phi += 2.f * Functions.PI;
        }
        if (phi > phiMax) {
            return false;
        }

        // Find parametric representation of disk hit
        float dist = (float) Math.sqrt(dist2);
        float u = phi / phiMax;
        float v = 1.f - ((dist - innerRadius) / (radius - innerRadius));
        float invDist = (dist > 0.f) ? (1.f / dist) : 0.f;
        Vector dpdu = new Vector(-phiMax * phit.y, phiMax * phit.x, 0.f);
        Vector dpdv = new Vector(phit.x, phit.y, 0.f).mul((innerRadius - radius) * invDist);
        Normal dndu = new Normal(0, 0, 0);
        Normal dndv = new Normal(0, 0, 0);

        // Initialize DifferentialGeometry from parametric information
        dg.setTo(new DifferentialGeometry(objectToWorld.transform(phit), objectToWorld.transform(dpdu),
                objectToWorld.transform(dpdv), objectToWorld.transform(dndu), objectToWorld.transform(dndv),
                u, v, this));

        // Update tHit for quadric intersection
        tHit[0] = thit;

        // Compute rayEpsilon for quadric intersection
        rayEpsilon[0] = 5e-4f * thit;
        return true;
    }

    @Override
    public boolean intersectP(Ray r) {
        // Transform ray to object space
        Ray ray = worldToObject.transform(r);

        // Compute plane intersection for disk
        if (Math.abs(ray.d.z) < 1e-7f) {
            return false;
        }
        float thit = (height - ray.o.z) / ray.d.z;
        if (thit < ray.mint || thit > ray.maxt) {
            return false;
        }

        // See if hit point is inside disk radii and phiMax
        Point phit = ray.transform(thit);
        float dist2 = phit.x * phit.x + phit.y * phit.y;
        if (dist2 > radius * radius || dist2 < innerRadius * innerRadius) {
            return false;
        }

        // Test disk phi value against phiMax
        float phi = (float) Math.atan2(phit.y, phit.x);
        if (phi < 0) {
            phi += 2.f * Functions.PI;
        }
        return phi <= phiMax;
    }

    @Override
    public float getArea() {
        return phiMax * 0.5f * (radius * radius - innerRadius * innerRadius);
    }
}
