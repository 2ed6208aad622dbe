/*
 * Holds a spectrum as an array of float coefficients and does its arithmetic one coefficient at a
 * time. Each binary operation reads the other spectrum's array through coeffs and walks this
 * spectrum's length, so the operand must be a CoefficientSpectrum with at least as many
 * coefficients, or a ClassCastException or ArrayIndexOutOfBoundsException follows. Operations such
 * as add, mul or exp clone this spectrum and run the matching Assign method on the copy, which
 * leaves this spectrum unchanged. The Assign methods change this spectrum in place and return it,
 * so calls can chain.
 */
package org.quavinix.core;

import java.util.Arrays;

/**
 * A spectrum held as a fixed number of coefficients in c. The arithmetic works coefficient by
 * coefficient; the other spectrum of a binary operation must be a CoefficientSpectrum with as
 * many coefficients.
 *
 * @param <T> the concrete subclass, which the arithmetic methods return
 */
public abstract class CoefficientSpectrum<T extends CoefficientSpectrum<T>> implements Spectrum<T> {

    /**
     * Its length sets how many coefficients every loop below visits; with zero samples every
     * operation does nothing and isBlack returns true.
     */
    public float[] c;

    /**
     * nSamples coefficients, all 0.
     */
    public CoefficientSpectrum(int nSamples) {
        c = new float[nSamples];
    }

    public CoefficientSpectrum(int nSamples, float v) {
        c = new float[nSamples];
        Arrays.fill(c, v);
    }

    /**
     * Copies the given coefficients.
     */
    public CoefficientSpectrum(float[] c) {
        // Cloned so later changes to the caller's array do not reach this spectrum.
        this.c = c.clone();
    }

    private static float[] coeffs(Spectrum s) {
        // The cast is unchecked, so any other Spectrum implementation throws ClassCastException
        // here.
        return ((CoefficientSpectrum<?>) s).c;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T clone() {
        try {
            // super.clone copies only the fields, so the next line gives the copy its own array;
            // without it both spectra would share and change the same coefficients.
            CoefficientSpectrum<T> that = (CoefficientSpectrum<T>) super.clone();
            that.c = c.clone();
            return (T) that;
        } catch (CloneNotSupportedException ex) {
            throw new InternalError("Clone not supported");
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T setTo(Spectrum s) {
        // Copies exactly c.length values, so s must have at least that many; this spectrum's array
        // is refilled, not replaced.
        System.arraycopy(coeffs(s), 0, c, 0, c.length);
        return (T) this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T setTo(float v) {
        Arrays.fill(c, v);
        return (T) this;
    }

    @Override
    public boolean hasNaNs() {
        for (float v : c) {
            if (Float.isNaN(v)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isBlack() {
        for (float v : c) {
            // The comparison is exact, so a tiny value such as 1e-30 counts as not black, and so
            // does NaN.
            if (v != 0.f) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares the luminance y().
     */
    @Override
    public boolean isDarkerThan(CoefficientSpectrum cs2) {
        return y() < cs2.y();
    }

    @Override
    public T add(Spectrum s2) {
        return clone().addAssign(s2);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T addAssign(Spectrum s2) {
        float[] c2 = coeffs(s2);
        for (int i = 0; i < c.length; ++i) {
            c[i] += c2[i];
        }
        return (T) this;
    }

    @Override
    public T sub(Spectrum s2) {
        return clone().subAssign(s2);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T subAssign(Spectrum s2) {
        float[] c2 = coeffs(s2);
        for (int i = 0; i < c.length; ++i) {
            c[i] -= c2[i];
        }
        return (T) this;
    }

    @Override
    public T mul(Spectrum s2) {
        return clone().mulAssign(s2);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T mulAssign(Spectrum s2) {
        float[] c2 = coeffs(s2);
        for (int i = 0; i < c.length; ++i) {
            c[i] *= c2[i];
        }
        return (T) this;
    }

    @Override
    public T div(Spectrum s2) {
        return clone().divAssign(s2);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T divAssign(Spectrum s2) {
        float[] c2 = coeffs(s2);
        for (int i = 0; i < c.length; ++i) {
            c[i] /= c2[i];
        }
        return (T) this;
    }

    @Override
    public T mul(float s) {
        return clone().mulAssign(s);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T mulAssign(float s) {
        for (int i = 0; i < c.length; ++i) {
            c[i] *= s;
        }
        return (T) this;
    }

    @Override
    public T div(float s) {
        return clone().divAssign(s);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T divAssign(float s) {
        for (int i = 0; i < c.length; ++i) {
            c[i] /= s;
        }
        return (T) this;
    }

    @Override
    public T neg() {
        // Multiplying by -1 flips each sign, so a coefficient of 0 becomes -0.
        return clone().mulAssign(-1.f);
    }

    /**
     * Clamps to [0, infinity).
     */
    @Override
    public T clamp() {
        return clamp(0.f, Float.POSITIVE_INFINITY);
    }

    @Override
    public T clamp(float low, float high) {
        T ret = clone();
        for (int i = 0; i < c.length; ++i) {
            // Functions.Clamp returns NaN unchanged because both of its comparisons are false for
            // NaN; with the default range -2 becomes 0 and 5 stays 5.
            ret.c[i] = Functions.Clamp(c[i], low, high);
        }
        return ret;
    }

    @Override
    public T sqrt() {
        T ret = clone();
        for (int i = 0; i < c.length; ++i) {
            // A negative coefficient gives NaN, as Math.sqrt does for any negative input.
            ret.c[i] = (float) Math.sqrt(c[i]);
        }
        return ret;
    }

    @Override
    public T pow(float p) {
        T ret = clone();
        for (int i = 0; i < c.length; ++i) {
            ret.c[i] = (float) Math.pow(c[i], p);
        }
        return ret;
    }

    @Override
    public T pow(Spectrum p) {
        float[] e = coeffs(p);
        T ret = clone();
        for (int i = 0; i < c.length; ++i) {
            // Each coefficient is raised to the matching exponent of p: c = {4, 9} with p = {0.5,
            // 2} gives {2, 81}.
            ret.c[i] = (float) Math.pow(c[i], e[i]);
        }
        return ret;
    }

    @Override
    public T exp() {
        return clone().expAssign();
    }

    @Override
    @SuppressWarnings("unchecked")
    public T expAssign() {
        for (int i = 0; i < c.length; ++i) {
            // Each coefficient is replaced in place; a value such as 100 overflows to positive
            // infinity once cast to float.
            c[i] = (float) Math.exp(c[i]);
        }
        return (T) this;
    }

    /**
     * @return a new spectrum holding e raised to each coefficient of s
     */
    public static CoefficientSpectrum Exp(CoefficientSpectrum s) {
        return s.exp();
    }
}
