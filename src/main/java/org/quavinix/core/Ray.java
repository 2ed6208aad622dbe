/*
 * Holds a ray's origin, direction, parametric range [mint, maxt], time and recursion depth.
 * Constructors build new Point and Vector objects from their arguments. The setTo overloads
 * instead pass the values to the existing o and d objects, so one Ray can be refilled. The forms
 * that take a parent ray copy its time and set depth to the parent's depth plus one.
 */
package org.quavinix.core;

/**
 * A Simple ray.
 */
public class Ray {

    /**
     * Used as a start offset for new rays, as Shape.pdf does with new Ray(p, wi, RAY_EPSILON).
     */
    public static final float RAY_EPSILON = 1e-3f;

    /**
     * Ray starting point.
     */
    public Point o;

    /**
     * Ray direction.
     */
    public Vector d;

    /**
     * Bounded light distance.
     */
    public float mint, maxt;

    /**
     * Random sample time.
     */
    public float time;

    /**
     * Recursion depth.
     */
    public int depth;

    public Ray() {
        // The default ray starts at new Point(), points along +z and is unbounded from mint = 0.
        this(new Point(), new Vector(0, 0, 1), 0f, Float.POSITIVE_INFINITY);
    }

    public Ray(Point origin, Vector direction, float start) {
        // With only a start given, maxt is unbounded and both time and depth are zero.
        this(origin, direction, start, Float.POSITIVE_INFINITY, 0f, 0);
    }

    public Ray(Point origin, Vector direction, float start, float end) {
        this(origin, direction, start, end, 0f, 0);
    }

    public Ray(Point origin, Vector direction, float start, float end, float time) {
        this(origin, direction, start, end, time, 0);
    }

    public Ray(Point origin, Vector direction, float start, float end, float time, int depth) {
        o = new Point(origin);
        d = new Vector(direction);
        mint = start;
        maxt = end;
        this.time = time;
        this.depth = depth;
    }

    /**
     * Child ray: time comes from the parent and depth is one more than the parent's, so a parent
     * at depth 2 gives 3.
     */
    public Ray(Point origin, Vector direction, Ray parent, float start, float end, float t) {
        o = new Point(origin);
        d = new Vector(direction);
        mint = start;
        maxt = end;
        time = parent.time;
        depth = parent.depth + 1;
        // Only runs with assertions enabled and expects d to be a unit vector.
        assert (d.lengthSquared() == 1.0f) : d + " isNormalized";
    }
    
    public Ray(Ray that) {
        o = new Point(that.o);
        d = new Vector(that.d);
        mint = that.mint;
        maxt = that.maxt;
        time = that.time;
        depth = that.depth;
    }
    
    /**
     * In-place form of the child constructor, taking time and depth plus one from the parent.
     */
    public void setTo(Point origin, Vector direction, Ray parent, float start, float end, float t) {
        o.setTo(origin);
        d.setTo(direction);
        mint = start;
        maxt = end;
        time = parent.time;
        depth = parent.depth + 1;
    }
    
    public void setTo(Point origin, Vector direction, float start, float end) {
        // Resets time and depth to zero, unlike the overload that takes a parent.
        setTo(origin, direction, start, end, 0.0f, 0);
    }
    
    public void setTo(Point origin, Vector direction, float start, float end, float time) {
        setTo(origin, direction, start, end, time, 0);
    }

    public void setTo(Point origin, Vector direction, float start, float end, float time, int depth) {
        o.setTo(origin);
        d.setTo(direction);
        mint = start;
        maxt = end;
        this.time = time;
        this.depth = depth;
    }

    
    
    /**
     * Get point in ray.
     *
     * @param t parametric distance
     * @return Point at parametric distance t
     */
    public Point getPoint(float t) {
        // Point at o + t·d; for example o = (0,0,0), d = (0,0,1) and t = 2 give (0,0,2).
        return o.add(d.mul(t));
    }

    public boolean hasNaNs() {
        // Time and depth are not part of this check.
        return (o.hasNaNs() || d.hasNaNs() || Float.isNaN(mint) || Float.isNaN(maxt));
    }

    @Override
    public String toString() {
        return "Ray{o:" + o + ", d:" + d + "}";
    }

}
