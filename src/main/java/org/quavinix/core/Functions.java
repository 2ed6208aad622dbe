/*
 * Collects the static numeric and vector helpers the renderer shares: clamping, interpolation,
 * cross products, distances, rounding, root finding and spherical angles.
 */
package org.quavinix.core;

/**
 * Static math helpers.
 */
public class Functions {

    public static final float PI = (float) Math.PI;
    public static final float INV_PI = (float) (1.0 / Math.PI);
    public static final float INV_TWOPI = (float) (0.5 / Math.PI);

    private Functions() {
    }

    public static int Clamp(int val, int low, int high) {
        return val < low ? low : (val > high ? high : val);
    }

    public static float Clamp(float val, float low, float high) {
        // NaN passes through unchanged because both comparisons are false for it.
        return val < low ? low : (val > high ? high : val);
    }

    public static double Clamp(double val, double low, double high) {
        return val < low ? low : (val > high ? high : val);
    }

    public static float Lerp(float t, float v1, float v2) {
        return (1.f - t) * v1 + t * v2;
    }

    public static Vector Cross(Vector v1, Vector v2) {
        return Cross(v1.x, v1.y, v1.z, v2.x, v2.y, v2.z);
    }

    public static Vector Cross(Vector v1, Normal v2) {
        return Cross(v1.x, v1.y, v1.z, v2.x, v2.y, v2.z);
    }

    public static Vector Cross(Normal v1, Vector v2) {
        return Cross(v1.x, v1.y, v1.z, v2.x, v2.y, v2.z);
    }

    /**
     * Cross product of two point differences (Point.sub(Point) yields a Point).
     */
    public static Vector Cross(Point v1, Point v2) {
        return Cross(v1.x, v1.y, v1.z, v2.x, v2.y, v2.z);
    }

    private static Vector Cross(double x1, double y1, double z1, double x2, double y2, double z2) {
        // Works in double and rounds to float only at the end, which keeps the differences of
        // products more precise.
        return new Vector((float) ((y1 * z2) - (z1 * y2)),
                (float) ((z1 * x2) - (x1 * z2)),
                (float) ((x1 * y2) - (y1 * x2)));
    }

    public static float Distance(Point p1, Point p2) {
        return (float) Math.sqrt(DistanceSquared(p1, p2));
    }

    public static float DistanceSquared(Point p1, Point p2) {
        float dx = p1.x - p2.x, dy = p1.y - p2.y, dz = p1.z - p2.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public static float Radians(float deg) {
        return (PI / 180.f) * deg;
    }

    public static float Log2(float x) {
        return (float) (Math.log(x) / Math.log(2));
    }

    public static int Floor2Int(float val) {
        // Math.floor before the cast makes negative values round down: -1.5 gives -2, where a bare
        // cast would give -1.
        return (int) Math.floor(val);
    }

    public static int Ceil2Int(float val) {
        return (int) Math.ceil(val);
    }

    /**
     * Smallest power of 2 that is at least v (for v &gt; 0).
     */
    public static int RoundUpPow2(int v) {
        // Decrementing first keeps an exact power of 2 unchanged, and the shifts then set every
        // bit below the highest one. For 5: 4 is 100, filled to 111 is 7, and 7 + 1 is 8. For 8: 7
        // stays 7, giving 8.
        v--;
        v |= v >>> 1;
        v |= v >>> 2;
        v |= v >>> 4;
        v |= v >>> 8;
        v |= v >>> 16;
        return v + 1;
    }

    /**
     * Solves A t^2 + B t + C = 0. On success t0[0] &lt;= t1[0] hold the roots.
     */
    public static boolean Quadratic(float A, float B, float C, float[] t0, float[] t1) {
        double discrim = (double) B * B - 4. * A * C;
        if (discrim < 0.) {
            return false;
        }
        double rootDiscrim = Math.sqrt(discrim);
        // Choosing the sign that matches B makes q a sum of same-signed terms, so neither root
        // comes from subtracting nearly equal values. For A=1, B=-3, C=2: discrim is 1 and q is 2,
        // so r0 = 2 and r1 = 1, which are swapped below to t0 = 1, t1 = 2.
        double q = (B < 0) ? -.5 * (B - rootDiscrim) : -.5 * (B + rootDiscrim);
        float r0 = (float) (q / A);
        float r1 = (float) (C / q);
        if (r0 > r1) {
            float tmp = r0;
            r0 = r1;
            r1 = tmp;
        }
        t0[0] = r0;
        t1[0] = r1;
        return true;
    }

    /**
     * @return n, or -n when n points away from v
     */
    public static Normal FaceForward(Normal n, Vector v) {
        return (Vector.Dot(n, v) < 0.f) ? n.neg() : n;
    }

    /**
     * Fills v2 and v3 so that v1 (unit length), v2 and v3 are orthonormal.
     */
    public static void CoordinateSystem(Vector v1, Vector v2, Vector v3) {
        // Using the larger of x and y keeps the square root's argument away from zero; (-z, 0, x)
        // and (0, z, -y) are each perpendicular to v1 by construction.
        if (Math.abs(v1.x) > Math.abs(v1.y)) {
            float invLen = 1.f / (float) Math.sqrt(v1.x * v1.x + v1.z * v1.z);
            v2.setTo(-v1.z * invLen, 0.f, v1.x * invLen);
        } else {
            float invLen = 1.f / (float) Math.sqrt(v1.y * v1.y + v1.z * v1.z);
            v2.setTo(0.f, v1.z * invLen, -v1.y * invLen);
        }
        // v1 and v2 are perpendicular unit vectors, so their cross product already has unit
        // length.
        v3.setTo(Cross(v1, v2));
    }

    public static float SphericalTheta(Vector v) {
        // The clamp keeps acos from returning NaN when rounding pushes z just past 1 or -1.
        return (float) Math.acos(Clamp(v.z, -1.f, 1.f));
    }

    public static float SphericalPhi(Vector v) {
        float p = (float) Math.atan2(v.y, v.x);
        // Moves atan2's negative half into [0, 2π): the direction (0, -1, 0) gives -π/2 and so
        // 3π/2.
        return (p < 0.f) ? p + 2.f * PI : p;
    }
}
