package org.quavinix.shapes;

import org.quavinix.core.BBox;
import org.quavinix.core.DifferentialGeometry;
import org.quavinix.core.Functions;
import org.quavinix.core.Point;
import org.quavinix.core.Ray;
import org.quavinix.core.Transform;
import org.quavinix.core.Vector;

/**
 * A cone around the object space z axis with its base of the given radius at z = 0 and its tip
 * at z = height, swept up to phiMax.
 */
public class Cone extends Quadric {

    private final float radius, height, phiMax;

    public Cone(Transform o2w, Transform w2o, boolean ro, float ht, float rad, float tm) {
        super(o2w, w2o, ro);
        radius = rad;
        height = ht;
        phiMax = Functions.Radians(Functions.Clamp(tm, 0.f, 360.f));
    }

    @Override
    public BBox getObjectBounds() {
        return new BBox(new Point(-radius, -radius, 0), new Point(radius, radius, height));
    }

    @Override
    float[] coefficients(Ray ray) {
        // Compute quadratic cone coefficients
        float k = radius / height;
        k = k * k;
        float A = ray.d.x * ray.d.x + ray.d.y * ray.d.y - k * ray.d.z * ray.d.z;
        float B = 2 * (ray.d.x * ray.o.x + ray.d.y * ray.o.y - k * ray.d.z * (ray.o.z - height));
        float C = ray.o.x * ray.o.x + ray.o.y * ray.o.y - k * (ray.o.z - height) * (ray.o.z - height);
        return new float[]{A, B, C};
    }

    @Override
    boolean clipped(Point phit, float phi) {
        // Test cone intersection against clipping parameters
        return phit.z < 0 || phit.z > height || phi > phiMax;
    }

    @Override
    public boolean intersect(Ray r, float[] tHit, float[] rayEpsilon, DifferentialGeometry dg) {
        // Transform ray to object space and find the hit
        float[] tphi = new float[2];
        Point phit = hit(worldToObject.transform(r), tphi);
        if (phit == null) {
            return false;
        }

        // Find parametric representation of cone hit
        float u = tphi[1] / phiMax;
        float v = phit.z / height;

        // Compute cone dpdu and dpdv
        Vector dpdu = new Vector(-phiMax * phit.y, phiMax * phit.x, 0);
        Vector dpdv = new Vector(-phit.x / (1.f - v), -phit.y / (1.f - v), height);

        // Compute cone dndu and dndv
        Vector d2Pduu = new Vector(phit.x, phit.y, 0.f).mul(-phiMax * phiMax);
        Vector d2Pduv = new Vector(phit.y, -phit.x, 0.f).mul(phiMax / (1.f - v));
        Vector d2Pdvv = new Vector(0, 0, 0);
        setHit(dg, tHit, rayEpsilon, tphi[0], phit, u, v, dpdu, dpdv, d2Pduu, d2Pduv, d2Pdvv);
        return true;
    }

    @Override
    public float getArea() {
        return radius * (float) Math.sqrt((height * height) + (radius * radius)) * phiMax / 2.f;
    }
}
