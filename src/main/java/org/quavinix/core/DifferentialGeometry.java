package org.quavinix.core;

/**
 * The local geometry at a point on a surface: position, normal, (u,v) parameterization with its
 * partial derivatives, and the screen-space derivatives that computeDifferentials estimates.
 */
public class DifferentialGeometry {

    public Point p;
    public Normal nn;
    public float u, v;
    public Shape shape;
    public Vector dpdu, dpdv;
    public Normal dndu, dndv;
    public Vector dpdx, dpdy;
    public float dudx, dvdx, dudy, dvdy;

    public DifferentialGeometry() {
        p = new Point();
        nn = new Normal();
        dpdu = new Vector();
        dpdv = new Vector();
        dndu = new Normal();
        dndv = new Normal();
        dpdx = new Vector();
        dpdy = new Vector();
    }

    /**
     * The normal is the normalized cross product of dpdu and dpdv, flipped when the shape reverses
     * its orientation or its transformation swaps handedness (but not both).
     */
    public DifferentialGeometry(Point P, Vector DPDU, Vector DPDV,
            Normal DNDU, Normal DNDV, float uu, float vv, Shape sh) {
        p = new Point(P);
        dpdu = new Vector(DPDU);
        dpdv = new Vector(DPDV);
        dndu = new Normal(DNDU);
        dndv = new Normal(DNDV);
        u = uu;
        v = vv;
        shape = sh;
        nn = new Normal(Functions.Cross(dpdu, dpdv).normalize());
        // Adjust normal based on orientation and handedness
        if (shape != null && (shape.reverseOrientation ^ shape.transformSwapsHandedness)) {
            nn = nn.neg();
        }
        dpdx = new Vector();
        dpdy = new Vector();
    }

    /**
     * Copies every field of dg into this one; the points, vectors and normals are copied, not
     * shared.
     */
    public DifferentialGeometry setTo(DifferentialGeometry dg) {
        p = new Point(dg.p);
        nn = new Normal(dg.nn);
        u = dg.u;
        v = dg.v;
        shape = dg.shape;
        dpdu = new Vector(dg.dpdu);
        dpdv = new Vector(dg.dpdv);
        dndu = new Normal(dg.dndu);
        dndv = new Normal(dg.dndv);
        dpdx = new Vector(dg.dpdx);
        dpdy = new Vector(dg.dpdy);
        dudx = dg.dudx;
        dvdx = dg.dvdx;
        dudy = dg.dudy;
        dvdy = dg.dvdy;
        return this;
    }

    /**
     * Estimates dpdx, dpdy and the (u,v) derivatives from where the ray's offset rays meet the
     * tangent plane at p. Without differentials all of them are zero.
     */
    public void computeDifferentials(RayDifferential ray) {
        if (ray.hasDifferentials) {
            // Estimate screen-space change in p and (u,v)
            // Compute auxiliary intersection points with plane
            float d = -Vector.Dot(nn, new Vector(p.x, p.y, p.z));
            Vector rxv = new Vector(ray.rxOrigin.x, ray.rxOrigin.y, ray.rxOrigin.z);
            float tx = -(Vector.Dot(nn, rxv) + d) / Vector.Dot(nn, ray.rxDirection);
            Vector ryv = new Vector(ray.ryOrigin.x, ray.ryOrigin.y, ray.ryOrigin.z);
            float ty = -(Vector.Dot(nn, ryv) + d) / Vector.Dot(nn, ray.ryDirection);
            if (!Float.isNaN(tx) && !Float.isNaN(ty)) {
                Point px = ray.rxOrigin.add(ray.rxDirection.mul(tx));
                Point py = ray.ryOrigin.add(ray.ryDirection.mul(ty));
                dpdx = px.subV(p);
                dpdy = py.subV(p);
                // Compute (u,v) offsets at auxiliary points
                // Initialize A, Bx and By matrices for offset computation, projecting onto the
                // two axes in which the normal is smallest
                int axis0, axis1;
                if (Math.abs(nn.x) > Math.abs(nn.y) && Math.abs(nn.x) > Math.abs(nn.z)) {
                    axis0 = 1;
                    axis1 = 2;
                } else if (Math.abs(nn.y) > Math.abs(nn.z)) {
                    axis0 = 0;
                    axis1 = 2;
                } else {
                    axis0 = 0;
                    axis1 = 1;
                }
                float[][] A = {{dpdu.get(axis0), dpdv.get(axis0)},
                               {dpdu.get(axis1), dpdv.get(axis1)}};
                float[] Bx = {px.get(axis0) - p.get(axis0), px.get(axis1) - p.get(axis1)};
                float[] By = {py.get(axis0) - p.get(axis0), py.get(axis1) - p.get(axis1)};
                float[] x = new float[2];
                if (SolveLinearSystem2x2(A, Bx, x)) {
                    dudx = x[0];
                    dvdx = x[1];
                } else {
                    dudx = 0.f;
                    dvdx = 0.f;
                }
                if (SolveLinearSystem2x2(A, By, x)) {
                    dudy = x[0];
                    dvdy = x[1];
                } else {
                    dudy = 0.f;
                    dvdy = 0.f;
                }
                return;
            }
        }
        dudx = dvdx = 0.f;
        dudy = dvdy = 0.f;
        dpdx = new Vector(0, 0, 0);
        dpdy = new Vector(0, 0, 0);
    }

    /**
     * Solves A x = B for the 2x2 matrix A. Returns false when A is (nearly) singular.
     */
    private static boolean SolveLinearSystem2x2(float[][] A, float[] B, float[] x) {
        float det = A[0][0] * A[1][1] - A[0][1] * A[1][0];
        if (Math.abs(det) < 1e-10f) {
            return false;
        }
        x[0] = (A[1][1] * B[0] - A[0][1] * B[1]) / det;
        x[1] = (A[0][0] * B[1] - A[1][0] * B[0]) / det;
        return !Float.isNaN(x[0]) && !Float.isNaN(x[1]);
    }
}
