package org.quavinix.core;

/**
 * Supported arithmetic: add, addAssign, mul, div, clone, clamp.
 */
public interface Arithmetic<T extends Arithmetic> extends Cloneable {

    /**
     * Every operation returns T, so calls chain without casts.
     */
    public T add(T a);

    public T addAssign(T a);

    public T mul(float k);

    public T div(float k);

    public T clone();

    public T clamp();
}
