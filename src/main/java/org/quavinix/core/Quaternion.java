/*
 * Holds a rotation as a vector part v and a scalar w. A quaternion can be built as the identity,
 * from given parts, or from a matrix's rotation block. Arithmetic returns new quaternions, Slerp
 * blends two orientations, and toTransform turns the result back into a Transform. The two-part
 * constructor stores the given Vector itself, while setTo copies it.
 */
package org.quavinix.core;

/**
 * A rotation quaternion (v, w).
 */
public class Quaternion {

    public Vector v;
    public float w;

    /**
     * The identity rotation.
     */
    public Quaternion() {
        v = new Vector(0, 0, 0);
        w = 1.f;
    }

    public Quaternion(Vector v, float w) {
        this.v = v;
        this.w = w;
    }

    /**
     * The rotation held in the upper-left 3x3 part of mat.
     */
    public Quaternion(Matrix4x4 mat) {
        float[][] m = mat.m;
        float trace = m[0][0] + m[1][1] + m[2][2];
        // With a positive trace, 4w² = trace + 1 > 1, so w is at least 0.5 and the later division
        // by 4w stays well conditioned; for the identity matrix, s = 2, w = 1 and v = (0,0,0).
        if (trace > 0.f) {
            // Compute w from matrix trace, then xyz
            float s = (float) Math.sqrt(trace + 1.f);
            w = s / 2.f;
            s = 0.5f / s;
            v = new Vector((m[2][1] - m[1][2]) * s,
                    (m[0][2] - m[2][0]) * s,
                    (m[1][0] - m[0][1]) * s);
        } else {
            // Compute largest of x, y, or z, then remaining components
            final int[] nxt = {1, 2, 0};
            float[] q = new float[3];
            int i = 0;
            // Picks i as the largest diagonal entry, which belongs to the largest vector
            // component, so s below is as large as possible.
            if (m[1][1] > m[0][0]) {
                i = 1;
            }
            if (m[2][2] > m[i][i]) {
                i = 2;
            }
            // nxt makes i, j, k a cyclic order, so the same sign pattern in the formulas holds for
            // every choice of i.
            int j = nxt[i];
            int k = nxt[j];
            // Here 4q_i² = m_ii - m_jj - m_kk + 1; a 180° turn about x (diagonal 1, -1, -1) gives
            // s = 2, q[0] = 1, w = 0, v = (1,0,0).
            float s = (float) Math.sqrt((m[i][i] - (m[j][j] + m[k][k])) + 1.f);
            q[i] = s * 0.5f;
            // s is zero only when that sum is zero; skipping the reciprocal keeps the other
            // components at 0 instead of infinity.
            if (s != 0.f) {
                s = 0.5f / s;
            }
            w = (m[k][j] - m[j][k]) * s;
            q[j] = (m[j][i] + m[i][j]) * s;
            q[k] = (m[k][i] + m[i][k]) * s;
            v = new Vector(q[0], q[1], q[2]);
        }
    }

    public Quaternion setTo(Quaternion q) {
        v = new Vector(q.v);
        w = q.w;
        return this;
    }

    public Quaternion add(Quaternion q) {
        return new Quaternion(v.add(q.v), w + q.w);
    }

    public Quaternion sub(Quaternion q) {
        return new Quaternion(v.sub(q.v), w - q.w);
    }

    public Quaternion mul(float f) {
        return new Quaternion(v.mul(f), w * f);
    }

    public static float Dot(Quaternion q1, Quaternion q2) {
        return Vector.Dot(q1.v, q2.v) + q1.w * q2.w;
    }

    public Quaternion normalize() {
        // A zero quaternion divides by a zero length and gives NaN parts.
        return mul(1.f / (float) Math.sqrt(Dot(this, this)));
    }

    /**
     * Spherical linear interpolation from q1 (t = 0) to q2 (t = 1).
     */
    public static Quaternion Slerp(float t, Quaternion q1, Quaternion q2) {
        float cosTheta = Dot(q1, q2);
        // When the quaternions are almost parallel, sin(theta) is tiny, so a normalized linear
        // blend replaces the arc formula.
        if (cosTheta > .9995f) {
            return q1.mul(1.f - t).add(q2.mul(t)).normalize();
        } else {
            // The clamp keeps rounding that pushes the dot product past ±1 inside the domain of
            // acos.
            float theta = (float) Math.acos(Functions.Clamp(cosTheta, -1.f, 1.f));
            float thetap = theta * t;
            // qperp is the normalized part of q2 orthogonal to q1; rotating q1 by thetap in that
            // plane gives q1 at t = 0 and q2 at t = 1.
            Quaternion qperp = q2.sub(q1.mul(cosTheta)).normalize();
            return q1.mul((float) Math.cos(thetap)).add(qperp.mul((float) Math.sin(thetap)));
        }
    }

    public Transform toTransform() {
        float xx = v.x * v.x, yy = v.y * v.y, zz = v.z * v.z;
        float xy = v.x * v.y, xz = v.x * v.z, yz = v.y * v.z;
        float wx = v.x * w, wy = v.y * w, wz = v.z * w;
        // The 1 - 2(...) diagonal terms are valid only for a unit quaternion; the identity
        // quaternion (0,0,0,1) yields the identity matrix.
        Matrix4x4 m = new Matrix4x4(
                1.f - 2.f * (yy + zz), 2.f * (xy + wz), 2.f * (xz - wy), 0,
                2.f * (xy - wz), 1.f - 2.f * (xx + zz), 2.f * (yz + wx), 0,
                2.f * (xz + wy), 2.f * (yz - wx), 1.f - 2.f * (xx + yy), 0,
                0, 0, 0, 1);
        // The rows above form the inverse (transposed) rotation
        return new Transform(m.transpose(), m);
    }

    @Override
    public String toString() {
        return "Quaternion{" + v + "," + w + "}";
    }
}
