package org.quavinix.core;

/**
 * A transformation, kept together with its inverse.
 */
public class Transform implements Cloneable {

    public Matrix4x4 m, mInv;

    /**
     * The identity transform.
     */
    public Transform() {
        m = new Matrix4x4();
        mInv = new Matrix4x4();
    }

    /**
     * Reads the 16 values the way a PBRT scene file lists a matrix ("Transform" and
     * "ConcatTransform"): column by column, so values 12, 13 and 14 hold the translation.
     */
    public Transform(float[] mat) {
        this(new Matrix4x4(
                mat[0], mat[4], mat[8], mat[12],
                mat[1], mat[5], mat[9], mat[13],
                mat[2], mat[6], mat[10], mat[14],
                mat[3], mat[7], mat[11], mat[15]));
    }

    public Transform(Matrix4x4 m) {
        this.m = m;
        this.mInv = m.inverse();
    }

    public Transform(Matrix4x4 m, Matrix4x4 mInv) {
        this.m = m;
        this.mInv = mInv;
    }

    public Transform(Transform that) {
        this.m = that.m.clone();
        this.mInv = that.mInv.clone();
    }

    public Transform setTo(Transform that) {
        this.m = that.m.clone();
        this.mInv = that.mInv.clone();
        return this;
    }

    @Override
    public Transform clone() {
        return new Transform(this);
    }

    public Transform inverse() {
        return new Transform(mInv, m);
    }

    /**
     * @return the composition this * t2, which applies t2 first
     */
    public Transform mul(Transform t2) {
        return new Transform(Matrix4x4.Mul(m, t2.m), Matrix4x4.Mul(t2.mInv, mInv));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Transform)) {
            return false;
        }
        Transform that = (Transform) obj;
        return m.equals(that.m) && mInv.equals(that.mInv);
    }

    @Override
    public int hashCode() {
        return m.hashCode();
    }

    /**
     * True when one of the transformed unit axes has a length noticeably different from 1.
     */
    public boolean hasScale() {
        float la2 = transform(new Vector(1, 0, 0)).lengthSquared();
        float lb2 = transform(new Vector(0, 1, 0)).lengthSquared();
        float lc2 = transform(new Vector(0, 0, 1)).lengthSquared();
        return notOne(la2) || notOne(lb2) || notOne(lc2);
    }

    private static boolean notOne(float x) {
        return x < .999f || x > 1.001f;
    }

    /**
     * True when the determinant of the upper-left 3x3 part is negative.
     */
    public boolean swapsHandedness() {
        float[][] a = m.m;
        float det = ((a[0][0] * (a[1][1] * a[2][2] - a[1][2] * a[2][1]))
                - (a[0][1] * (a[1][0] * a[2][2] - a[1][2] * a[2][0]))
                + (a[0][2] * (a[1][0] * a[2][1] - a[1][1] * a[2][0])));
        return det < 0.f;
    }

    public Point transform(Point pt) {
        Point ret = new Point();
        transform(pt, ret);
        return ret;
    }

    /**
     * Writes the transformed point into ret, which may be pt itself. Includes the homogeneous
     * divide.
     */
    public void transform(Point pt, Point ret) {
        float[][] a = m.m;
        float x = pt.x, y = pt.y, z = pt.z;
        float xp = a[0][0] * x + a[0][1] * y + a[0][2] * z + a[0][3];
        float yp = a[1][0] * x + a[1][1] * y + a[1][2] * z + a[1][3];
        float zp = a[2][0] * x + a[2][1] * y + a[2][2] * z + a[2][3];
        float wp = a[3][0] * x + a[3][1] * y + a[3][2] * z + a[3][3];
        if (wp == 1.f) {
            ret.setTo(xp, yp, zp);
        } else {
            ret.setTo(xp / wp, yp / wp, zp / wp);
        }
    }

    public Vector transform(Vector v) {
        float[][] a = m.m;
        float x = v.x, y = v.y, z = v.z;
        return new Vector(a[0][0] * x + a[0][1] * y + a[0][2] * z,
                a[1][0] * x + a[1][1] * y + a[1][2] * z,
                a[2][0] * x + a[2][1] * y + a[2][2] * z);
    }

    /**
     * Normals are transformed by the transpose of the inverse matrix.
     */
    public Normal transform(Normal n) {
        float[][] a = mInv.m;
        float x = n.x, y = n.y, z = n.z;
        return new Normal(a[0][0] * x + a[1][0] * y + a[2][0] * z,
                a[0][1] * x + a[1][1] * y + a[2][1] * z,
                a[0][2] * x + a[1][2] * y + a[2][2] * z);
    }

    /**
     * @return the box that holds the eight transformed corners of b
     */
    public BBox transform(BBox b) {
        BBox ret = new BBox(transform(new Point(b.pMin.x, b.pMin.y, b.pMin.z)));
        ret = BBox.Union(ret, transform(new Point(b.pMax.x, b.pMin.y, b.pMin.z)));
        ret = BBox.Union(ret, transform(new Point(b.pMin.x, b.pMax.y, b.pMin.z)));
        ret = BBox.Union(ret, transform(new Point(b.pMin.x, b.pMin.y, b.pMax.z)));
        ret = BBox.Union(ret, transform(new Point(b.pMin.x, b.pMax.y, b.pMax.z)));
        ret = BBox.Union(ret, transform(new Point(b.pMax.x, b.pMax.y, b.pMin.z)));
        ret = BBox.Union(ret, transform(new Point(b.pMax.x, b.pMin.y, b.pMax.z)));
        ret = BBox.Union(ret, transform(new Point(b.pMax.x, b.pMax.y, b.pMax.z)));
        return ret;
    }

    public Ray transform(Ray r) {
        Ray ret = new Ray(r);
        transform(r, ret);
        return ret;
    }

    /**
     * Writes the transformed ray into ret, which may be r itself. ret gets new o and d objects;
     * mint, maxt, time and depth are copied.
     */
    public void transform(Ray r, Ray ret) {
        Point o = transform(r.o);
        Vector d = transform(r.d);
        ret.o = o;
        ret.d = d;
        ret.mint = r.mint;
        ret.maxt = r.maxt;
        ret.time = r.time;
        ret.depth = r.depth;
    }

    public RayDifferential transform(RayDifferential r) {
        RayDifferential ret = new RayDifferential();
        transform(r, ret);
        return ret;
    }

    /**
     * Like transform(Ray, Ray), and also transforms the differential rays (new objects each, so
     * differentials that share an object with the main ray are transformed once).
     */
    public void transform(RayDifferential r, RayDifferential ret) {
        Point rxo = transform(r.rxOrigin);
        Point ryo = transform(r.ryOrigin);
        Vector rxd = (r.rxDirection == null) ? null : transform(r.rxDirection);
        Vector ryd = (r.ryDirection == null) ? null : transform(r.ryDirection);
        transform((Ray) r, (Ray) ret);
        ret.hasDifferentials = r.hasDifferentials;
        ret.rxOrigin = rxo;
        ret.ryOrigin = ryo;
        ret.rxDirection = rxd;
        ret.ryDirection = ryd;
    }

    public static Transform Translate(Vector delta) {
        return Translate(delta.x, delta.y, delta.z);
    }

    public static Transform Translate(float x, float y, float z) {
        Matrix4x4 m = new Matrix4x4(1, 0, 0, x,
                0, 1, 0, y,
                0, 0, 1, z,
                0, 0, 0, 1);
        Matrix4x4 minv = new Matrix4x4(1, 0, 0, -x,
                0, 1, 0, -y,
                0, 0, 1, -z,
                0, 0, 0, 1);
        return new Transform(m, minv);
    }

    public static Transform Scale(float x, float y, float z) {
        Matrix4x4 m = new Matrix4x4(x, 0, 0, 0,
                0, y, 0, 0,
                0, 0, z, 0,
                0, 0, 0, 1);
        Matrix4x4 minv = new Matrix4x4(1.f / x, 0, 0, 0,
                0, 1.f / y, 0, 0,
                0, 0, 1.f / z, 0,
                0, 0, 0, 1);
        return new Transform(m, minv);
    }

    /**
     * Rotation by angle degrees about axis.
     */
    public static Transform Rotate(float angle, Vector axis) {
        Vector a = axis.normalize();
        float s = (float) Math.sin(Functions.Radians(angle));
        float c = (float) Math.cos(Functions.Radians(angle));
        Matrix4x4 m = new Matrix4x4(
                a.x * a.x + (1.f - a.x * a.x) * c,
                a.x * a.y * (1.f - c) - a.z * s,
                a.x * a.z * (1.f - c) + a.y * s,
                0,
                a.x * a.y * (1.f - c) + a.z * s,
                a.y * a.y + (1.f - a.y * a.y) * c,
                a.y * a.z * (1.f - c) - a.x * s,
                0,
                a.x * a.z * (1.f - c) - a.y * s,
                a.y * a.z * (1.f - c) + a.x * s,
                a.z * a.z + (1.f - a.z * a.z) * c,
                0,
                0, 0, 0, 1);
        return new Transform(m, m.transpose());
    }

    /**
     * The world-to-camera transform of a camera at pos looking at look.
     */
    public static Transform LookAt(Point pos, Point look, Vector up) {
        // Initialize first three columns of viewing matrix
        Vector dir = look.subV(pos).normalize();
        Vector left = Functions.Cross(up.normalize(), dir).normalize();
        Vector newUp = Functions.Cross(dir, left);
        Matrix4x4 camToWorld = new Matrix4x4(
                left.x, newUp.x, dir.x, pos.x,
                left.y, newUp.y, dir.y, pos.y,
                left.z, newUp.z, dir.z, pos.z,
                0, 0, 0, 1);
        return new Transform(camToWorld.inverse(), camToWorld);
    }

    /**
     * Maps z from [znear, zfar] to [0, 1]; x and y are unchanged.
     */
    public static Transform Orthographic(float znear, float zfar) {
        return Scale(1.f, 1.f, 1.f / (zfar - znear)).mul(Translate(0.f, 0.f, -znear));
    }

    /**
     * Perspective projection with a field of view of fov degrees. Transforming a point performs
     * the divide by z.
     */
    public static Transform Perspective(float fov, float n, float f) {
        // Perform projective divide
        Matrix4x4 persp = new Matrix4x4(1, 0, 0, 0,
                0, 1, 0, 0,
                0, 0, f / (f - n), -f * n / (f - n),
                0, 0, 1, 0);
        // Scale to canonical viewing volume
        float invTanAng = 1.f / (float) Math.tan(Functions.Radians(fov) / 2.f);
        return Scale(invTanAng, invTanAng, 1).mul(new Transform(persp));
    }

    @Override
    public String toString() {
        return "Transform{" + m + "}";
    }
}
