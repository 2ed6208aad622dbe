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
 * One triangle of a TriangleMesh, intersected in world space with the barycentric test.
 */
public class Triangle extends Shape {

    private final TriangleMesh mesh;
    /**
     * Offset of this triangle's first vertex index in mesh.vertexIndex.
     */
    private final int v;

    public Triangle(Transform o2w, Transform w2o, boolean ro, TriangleMesh m, int n) {
        super(o2w, w2o, ro);
        mesh = m;
        v = 3 * n;
    }

    @Override
    public BBox getObjectBounds() {
        // Transform the world space vertices back to object space
        Point p1 = mesh.p[mesh.vertexIndex[v]];
        Point p2 = mesh.p[mesh.vertexIndex[v + 1]];
        Point p3 = mesh.p[mesh.vertexIndex[v + 2]];
        return BBox.Union(new BBox(worldToObject.transform(p1), worldToObject.transform(p2)),
                worldToObject.transform(p3));
    }

    @Override
    public BBox getWorldBounds() {
        Point p1 = mesh.p[mesh.vertexIndex[v]];
        Point p2 = mesh.p[mesh.vertexIndex[v + 1]];
        Point p3 = mesh.p[mesh.vertexIndex[v + 2]];
        return BBox.Union(new BBox(p1, p2), p3);
    }

    /**
     * Barycentric test of the world space ray.
     *
     * @return the barycentric coordinates b1, b2 and the parametric distance t of the hit, or null
     * on a miss
     */
    private float[] hit(Ray ray) {
        // Get triangle vertices in p1, p2 and p3
        Point p1 = mesh.p[mesh.vertexIndex[v]];
        Point p2 = mesh.p[mesh.vertexIndex[v + 1]];
        Point p3 = mesh.p[mesh.vertexIndex[v + 2]];
        // Compute s1
        Vector e1 = p2.subV(p1);
        Vector e2 = p3.subV(p1);
        Vector s1 = Functions.Cross(ray.d, e2);
        float divisor = Vector.Dot(s1, e1);
        if (divisor == 0.f) {
            return null;
        }
        float invDivisor = 1.f / divisor;

        // Compute first barycentric coordinate
        Vector d = ray.o.subV(p1);
        float b1 = Vector.Dot(d, s1) * invDivisor;
        if (b1 < 0.f || b1 > 1.f) {
            return null;
        }

        // Compute second barycentric coordinate
        Vector s2 = Functions.Cross(d, e1);
        float b2 = Vector.Dot(ray.d, s2) * invDivisor;
        if (b2 < 0.f || b1 + b2 > 1.f) {
            return null;
        }

        // Compute t to intersection point
        float t = Vector.Dot(e2, s2) * invDivisor;
        if (t < ray.mint || t > ray.maxt) {
            return null;
        }
        return new float[]{b1, b2, t};
    }

    /**
     * The DifferentialGeometry of the hit {b1, b2, t}, with zero dndu and dndv.
     */
    private DifferentialGeometry getDG(Ray ray, float[] hit) {
        // Get triangle vertices in p1, p2 and p3
        Point p1 = mesh.p[mesh.vertexIndex[v]];
        Point p2 = mesh.p[mesh.vertexIndex[v + 1]];
        Point p3 = mesh.p[mesh.vertexIndex[v + 2]];

        // Compute triangle partial derivatives
        Vector dpdu = new Vector(), dpdv = new Vector();
        float[][] uvs = getUVs();

        // Compute deltas for triangle partial derivatives
        float du1 = uvs[0][0] - uvs[2][0];
        float du2 = uvs[1][0] - uvs[2][0];
        float dv1 = uvs[0][1] - uvs[2][1];
        float dv2 = uvs[1][1] - uvs[2][1];
        Vector dp1 = p1.subV(p3), dp2 = p2.subV(p3);
        float determinant = du1 * dv2 - dv1 * du2;
        if (determinant == 0.f) {
            // Handle zero determinant for triangle partial derivative matrix
            Functions.CoordinateSystem(Functions.Cross(p3.subV(p1), p2.subV(p1)).normalize(), dpdu, dpdv);
        } else {
            float invdet = 1.f / determinant;
            dpdu = dp1.mul(dv2).sub(dp2.mul(dv1)).mul(invdet);
            dpdv = dp1.mul(-du2).add(dp2.mul(du1)).mul(invdet);
        }

        // Interpolate (u,v) triangle parametric coordinates
        float b0 = 1 - hit[0] - hit[1];
        float tu = b0 * uvs[0][0] + hit[0] * uvs[1][0] + hit[1] * uvs[2][0];
        float tv = b0 * uvs[0][1] + hit[0] * uvs[1][1] + hit[1] * uvs[2][1];
        return new DifferentialGeometry(ray.getPoint(hit[2]), dpdu, dpdv,
                new Normal(0, 0, 0), new Normal(0, 0, 0), tu, tv, this);
    }

    @Override
    public boolean intersect(Ray ray, float[] tHit, float[] rayEpsilon, DifferentialGeometry dg) {
        float[] hit = hit(ray);
        if (hit == null) {
            return false;
        }
        DifferentialGeometry dgLocal = getDG(ray, hit);

        // Test intersection against alpha texture, if present
        // (rays with depth -1 come from Shape.pdf and ignore the alpha mask)
        if (ray.depth != -1 && mesh.alphaTexture != null && mesh.alphaTexture.evaluate(dgLocal) == 0.f) {
            return false;
        }

        // Fill in DifferentialGeometry from triangle hit
        dg.setTo(dgLocal);
        tHit[0] = hit[2];
        rayEpsilon[0] = 1e-3f * hit[2];
        return true;
    }

    @Override
    public boolean intersectP(Ray ray) {
        float[] hit = hit(ray);
        if (hit == null) {
            return false;
        }
        // Test shadow ray intersection against alpha texture, if present
        return ray.depth == -1 || mesh.alphaTexture == null || mesh.alphaTexture.evaluate(getDG(ray, hit)) != 0.f;
    }

    @Override
    public float getArea() {
        // Get triangle vertices in p1, p2 and p3
        Point p1 = mesh.p[mesh.vertexIndex[v]];
        Point p2 = mesh.p[mesh.vertexIndex[v + 1]];
        Point p3 = mesh.p[mesh.vertexIndex[v + 2]];
        return 0.5f * Functions.Cross(p2.subV(p1), p3.subV(p1)).length();
    }

    /**
     * The per-vertex (u,v) of the mesh, or (0,0), (1,0), (1,1) when it has none.
     */
    private float[][] getUVs() {
        if (mesh.uvs != null) {
            return new float[][]{
                {mesh.uvs[2 * mesh.vertexIndex[v]], mesh.uvs[2 * mesh.vertexIndex[v] + 1]},
                {mesh.uvs[2 * mesh.vertexIndex[v + 1]], mesh.uvs[2 * mesh.vertexIndex[v + 1] + 1]},
                {mesh.uvs[2 * mesh.vertexIndex[v + 2]], mesh.uvs[2 * mesh.vertexIndex[v + 2] + 1]}};
        }
        return new float[][]{{0.f, 0.f}, {1.f, 0.f}, {1.f, 1.f}};
    }

    /**
     * Shading geometry from the mesh's per-vertex normals and tangents, interpolated at the hit.
     * Without either the geometric dg is used as is.
     */
    @Override
    public DifferentialGeometry getShadingGeometry(Transform obj2world, DifferentialGeometry dg) {
        if (mesh.n == null && mesh.s == null) {
            return dg;
        }
        // Initialize Triangle shading geometry with n and s

        // Compute barycentric coordinates for point
        float[] b = new float[3];

        // Initialize A and C matrices for barycentrics
        float[][] uv = getUVs();
        float[][] A = {{uv[1][0] - uv[0][0], uv[2][0] - uv[0][0]},
            {uv[1][1] - uv[0][1], uv[2][1] - uv[0][1]}};
        float[] C = {dg.u - uv[0][0], dg.v - uv[0][1]};
        if (!SolveLinearSystem2x2(A, C, b)) {
            // Handle degenerate parametric mapping
            b[0] = b[1] = b[2] = 1.f / 3.f;
        } else {
            b[0] = 1.f - b[1] - b[2];
        }

        int i0 = mesh.vertexIndex[v], i1 = mesh.vertexIndex[v + 1], i2 = mesh.vertexIndex[v + 2];

        // Use n and s to compute shading tangents for triangle, ss and ts
        Normal ns;
        Vector ss, ts;
        if (mesh.n != null) {
            ns = obj2world.transform(mesh.n[i0].mul(b[0]).add(mesh.n[i1].mul(b[1])).add(mesh.n[i2].mul(b[2]))).normalize();
        } else {
            ns = dg.nn;
        }
        if (mesh.s != null) {
            ss = obj2world.transform(mesh.s[i0].mul(b[0]).add(mesh.s[i1].mul(b[1])).add(mesh.s[i2].mul(b[2]))).normalize();
        } else {
            ss = dg.dpdu.normalize();
        }

        ts = Functions.Cross(ss, ns);
        if (ts.lengthSquared() > 0.f) {
            ts.normalizeAssign();
            ss = Functions.Cross(ts, ns);
        } else {
            ss = new Vector();
            ts = new Vector();
            Functions.CoordinateSystem(new Vector(ns), ss, ts);
        }

        // Compute dndu and dndv for triangle shading geometry
        Normal dndu, dndv;
        if (mesh.n != null) {
            // Compute deltas for triangle partial derivatives of normal
            float du1 = uv[0][0] - uv[2][0];
            float du2 = uv[1][0] - uv[2][0];
            float dv1 = uv[0][1] - uv[2][1];
            float dv2 = uv[1][1] - uv[2][1];
            Normal dn1 = mesh.n[i0].sub(mesh.n[i2]);
            Normal dn2 = mesh.n[i1].sub(mesh.n[i2]);
            float determinant = du1 * dv2 - dv1 * du2;
            if (determinant == 0.f) {
                dndu = new Normal(0, 0, 0);
                dndv = new Normal(0, 0, 0);
            } else {
                float invdet = 1.f / determinant;
                dndu = dn1.mul(dv2).sub(dn2.mul(dv1)).mul(invdet);
                dndv = dn1.mul(-du2).add(dn2.mul(du1)).mul(invdet);
            }
        } else {
            dndu = new Normal(0, 0, 0);
            dndv = new Normal(0, 0, 0);
        }

        DifferentialGeometry dgShading = new DifferentialGeometry(dg.p, ss, ts,
                obj2world.transform(dndu), obj2world.transform(dndv), dg.u, dg.v, dg.shape);
        dgShading.dudx = dg.dudx;
        dgShading.dvdx = dg.dvdx;
        dgShading.dudy = dg.dudy;
        dgShading.dvdy = dg.dvdy;
        dgShading.dpdx = new Vector(dg.dpdx);
        dgShading.dpdy = new Vector(dg.dpdy);
        return dgShading;
    }

    /**
     * Solves A x = B for the 2x2 matrix A into x[1], x[2].
     *
     * @return false when A is (nearly) singular
     */
    private static boolean SolveLinearSystem2x2(float[][] A, float[] B, float[] x) {
        float det = A[0][0] * A[1][1] - A[0][1] * A[1][0];
        if (Math.abs(det) < 1e-10f) {
            return false;
        }
        x[1] = (A[1][1] * B[0] - A[0][1] * B[1]) / det;
        x[2] = (A[0][0] * B[1] - A[1][0] * B[0]) / det;
        return !(Float.isNaN(x[1]) || Float.isNaN(x[2]));
    }
}
