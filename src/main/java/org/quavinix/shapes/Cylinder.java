package org.quavinix.shapes;

import org.quavinix.core.BBox;
import org.quavinix.core.DifferentialGeometry;
import org.quavinix.core.Functions;
import org.quavinix.core.Point;
import org.quavinix.core.Ray;
import org.quavinix.core.Transform;
import org.quavinix.core.Vector;

/**
 * A cylinder around the object space z axis from zmin to zmax, swept up to phiMax.
 */
public class Cylinder extends Quadric {

    private final float radius;
    private final float zmin, zmax;
    private final float phiMax;

    public Cylinder(Transform o2w, Transform w2o, boolean ro, float rad, float z0, float z1, float pm) {
        super(o2w, w2o, ro);
        radius = rad;
        zmin = Math.min(z0, z1);
        zmax = Math.max(z0, z1);
        phiMax = Functions.Radians(Functions.Clamp(pm, 0.f, 360.f));
    }

    @Override
    public BBox getObjectBounds() {
        return new BBox(new Point(-radius, -radius, zmin), new Point(radius, radius, zmax));
    }

    @Override
    float[] coefficients(Ray ray) {
        // Compute quadratic cylinder coefficients
        float A = ray.d.x * ray.d.x + ray.d.y * ray.d.y;
        float B = 2 * (ray.d.x * ray.o.x + ray.d.y * ray.o.y);
        float C = ray.o.x * ray.o.x + ray.o.y * ray.o.y - radius * radius;
        return new float[]{A, B, C};
    }

    @Override
    boolean clipped(Point phit, float phi) {
        // Test cylinder intersection against clipping parameters
        return phit.z < zmin || phit.z > zmax || phi > phiMax;
    }

    @Override
    public boolean intersect(Ray r, float[] tHit, float[] rayEpsilon, DifferentialGeometry dg) {
        // Transform ray to object space and find the hit
        float[] tphi = new float[2];
        Point phit = hit(worldToObject.transform(r), tphi);
        if (phit == null) {
            return false;
        }

        // Find parametric representation of cylinder hit
        float u = tphi[1] / phiMax;
        float v = (phit.z - zmin) / (zmax - zmin);

        // Compute cylinder dpdu and dpdv
        Vector dpdu = new Vector(-phiMax * phit.y, phiMax * phit.x, 0);
        Vector dpdv = new Vector(0, 0, zmax - zmin);

        // Compute cylinder dndu and dndv
        Vector d2Pduu = new Vector(phit.x, phit.y, 0).mul(-phiMax * phiMax);
        Vector d2Pduv = new Vector(0, 0, 0);
        Vector d2Pdvv = new Vector(0, 0, 0);
        setHit(dg, tHit, rayEpsilon, tphi[0], phit, u, v, dpdu, dpdv, d2Pduu, d2Pduv, d2Pdvv);
        return true;
    }

    @Override
    public float getArea() {
        return (zmax - zmin) * radius * phiMax;
    }
}
