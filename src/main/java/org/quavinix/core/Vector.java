/*
 * Represents a 3D direction as three public, mutable float components. Methods ending in Assign
 * change this vector and return it so calls can be chained, while the others leave it untouched
 * and return a new Vector. The static Dot and AbsDot overloads accept any mix of Vector and
 * Normal.
 */
package org.quavinix.core;

/**
 * A direction in 3D space.
 */
public class Vector {

    public float x, y, z;

    public Vector() {
    }

    public Vector(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector(Vector v) {
        this(v.x, v.y, v.z);
    }

    public Vector(Point p) {
        this(p.x, p.y, p.z);
    }

    public Vector(Normal n) {
        this(n.x, n.y, n.z);
    }

    /**
     * Any axis other than 0 or 1 selects z, so get(2) and get(5) both return z.
     */
    public float get(int axis) {
        return axis == 0 ? x : (axis == 1 ? y : z);
    }

    /**
     * Uses the same axis rule as get: any value besides 0 and 1 writes z.
     */
    public void set(int axis, float v) {
        if (axis == 0) {
            x = v;
        } else if (axis == 1) {
            y = v;
        } else {
            z = v;
        }
    }

    public Vector setTo(Vector v) {
        x = v.x;
        y = v.y;
        z = v.z;
        return this;
    }

    public Vector setTo(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public boolean hasNaNs() {
        return Float.isNaN(x) || Float.isNaN(y) || Float.isNaN(z);
    }

    public Vector add(Vector v) {
        return new Vector(x + v.x, y + v.y, z + v.z);
    }

    public Vector addAssign(Vector v) {
        x += v.x;
        y += v.y;
        z += v.z;
        return this;
    }

    public Vector sub(Vector v) {
        return new Vector(x - v.x, y - v.y, z - v.z);
    }

    public Vector mul(float f) {
        return new Vector(x * f, y * f, z * f);
    }

    public Vector mulAssign(float f) {
        x *= f;
        y *= f;
        z *= f;
        return this;
    }

    /**
     * Computes one reciprocal and multiplies by it; dividing by 0 gives infinite components, or
     * NaN where a component is 0.
     */
    public Vector div(float f) {
        float inv = 1.f / f;
        return new Vector(x * inv, y * inv, z * inv);
    }

    public Vector divAssign(float f) {
        float inv = 1.f / f;
        x *= inv;
        y *= inv;
        z *= inv;
        return this;
    }

    public Vector neg() {
        return new Vector(-x, -y, -z);
    }

    /**
     * Avoids the square root; for example, (1, 2, 2) gives 9 here and 3 from length.
     */
    public float lengthSquared() {
        return x * x + y * y + z * z;
    }

    public float length() {
        return (float) Math.sqrt(lengthSquared());
    }

    /**
     * @return a new vector of unit length
     */
    public Vector normalize() {
        // A zero vector has length 0, so div multiplies each component by infinity and every
        // component becomes NaN, which hasNaNs reports.
        return div(length());
    }

    /**
     * Scales this vector to unit length.
     *
     * @return this
     */
    public Vector normalizeAssign() {
        // The zero-length case works as in normalize, but the NaN values overwrite this vector in
        // place.
        return divAssign(length());
    }

    public static float Dot(Vector v1, Vector v2) {
        return v1.x * v2.x + v1.y * v2.y + v1.z * v2.z;
    }

    public static float Dot(Vector v, Normal n) {
        return v.x * n.x + v.y * n.y + v.z * n.z;
    }

    public static float Dot(Normal n, Vector v) {
        return n.x * v.x + n.y * v.y + n.z * v.z;
    }

    public static float Dot(Normal n1, Normal n2) {
        return n1.x * n2.x + n1.y * n2.y + n1.z * n2.z;
    }

    public static float AbsDot(Vector v1, Vector v2) {
        return Math.abs(Dot(v1, v2));
    }

    public static float AbsDot(Vector v, Normal n) {
        return Math.abs(Dot(v, n));
    }

    public static float AbsDot(Normal n, Vector v) {
        return Math.abs(Dot(n, v));
    }

    public static float AbsDot(Normal n1, Normal n2) {
        return Math.abs(Dot(n1, n2));
    }

    @Override
    public String toString() {
        return "Vector{" + x + "," + y + "," + z + "}";
    }
}
