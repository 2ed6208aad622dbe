/*
 * A three-component surface normal with per-axis access, arithmetic that always returns a new
 * Normal, and length helpers; only setTo, set and normalizeAssign change the object itself, and
 * setTo and normalizeAssign return it for chaining.
 */
package org.quavinix.core;

/**
 * A surface normal. Transforms differently from a Vector (by the inverse transpose).
 */
public class Normal {

    public float x, y, z;

    public Normal() {
    }

    public Normal(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Normal(Normal n) {
        this(n.x, n.y, n.z);
    }

    /**
     * Copies the vector's components as they are, without normalizing them.
     */
    public Normal(Vector v) {
        this(v.x, v.y, v.z);
    }

    public float get(int axis) {
        // Any axis other than 0 or 1 reads z, so an out-of-range index gives z instead of failing.
        return axis == 0 ? x : (axis == 1 ? y : z);
    }

    public void set(int axis, float v) {
        if (axis == 0) {
            x = v;
        } else if (axis == 1) {
            y = v;
        } else {
            z = v;
        }
    }

    public Normal setTo(Normal n) {
        x = n.x;
        y = n.y;
        z = n.z;
        return this;
    }

    public boolean hasNaNs() {
        return Float.isNaN(x) || Float.isNaN(y) || Float.isNaN(z);
    }

    public Normal add(Normal n) {
        return new Normal(x + n.x, y + n.y, z + n.z);
    }

    public Normal sub(Normal n) {
        return new Normal(x - n.x, y - n.y, z - n.z);
    }

    public Normal mul(float f) {
        return new Normal(x * f, y * f, z * f);
    }

    public Normal div(float f) {
        // Multiplies by one reciprocal instead of dividing three times; f = 0 gives infinite or
        // NaN components, not an exception.
        float inv = 1.f / f;
        return new Normal(x * inv, y * inv, z * inv);
    }

    public Normal neg() {
        return new Normal(-x, -y, -z);
    }

    public float lengthSquared() {
        return x * x + y * y + z * z;
    }

    public float length() {
        return (float) Math.sqrt(lengthSquared());
    }

    /**
     * @return a new normal of unit length
     */
    public Normal normalize() {
        // A zero-length normal gives 0 times infinity, so every component becomes NaN, which
        // hasNaNs detects.
        return div(length());
    }

    /**
     * Scales this normal to unit length.
     *
     * @return this
     */
    public Normal normalizeAssign() {
        float inv = 1.f / length();
        x *= inv;
        y *= inv;
        z *= inv;
        return this;
    }

    @Override
    public String toString() {
        return "Normal{" + x + "," + y + "," + z + "}";
    }
}
