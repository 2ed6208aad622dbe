package org.quavinix.core;

/**
 * A point in 3D space.
 */
public class Point {

    public float x, y, z;

    public Point() {
    }

    public Point(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Point(Point p) {
        this(p.x, p.y, p.z);
    }

    public float get(int axis) {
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

    public Point setTo(Point p) {
        x = p.x;
        y = p.y;
        z = p.z;
        return this;
    }

    public Point setTo(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public boolean hasNaNs() {
        return Float.isNaN(x) || Float.isNaN(y) || Float.isNaN(z);
    }

    public Point add(Vector v) {
        return new Point(x + v.x, y + v.y, z + v.z);
    }

    /**
     * Sum of two points, used for weighted sums of points.
     */
    public Point add(Point p) {
        return new Point(x + p.x, y + p.y, z + p.z);
    }

    public Point addAssign(Vector v) {
        x += v.x;
        y += v.y;
        z += v.z;
        return this;
    }

    public Point sub(Vector v) {
        return new Point(x - v.x, y - v.y, z - v.z);
    }

    /**
     * Component-wise difference as a point; subV gives the same difference as a Vector.
     */
    public Point sub(Point p) {
        return new Point(x - p.x, y - p.y, z - p.z);
    }

    public Vector subV(Point p) {
        return new Vector(x - p.x, y - p.y, z - p.z);
    }

    public Point mul(float f) {
        return new Point(x * f, y * f, z * f);
    }

    /**
     * The point taken as a vector from the origin, scaled to unit length.
     */
    public Vector normalize() {
        return new Vector(x, y, z).normalizeAssign();
    }

    @Override
    public String toString() {
        return "Point{" + x + "," + y + "," + z + "}";
    }
}
