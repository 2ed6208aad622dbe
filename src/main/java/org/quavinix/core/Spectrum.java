/*
 * Arithmetic and conversion contract for spectra. It is generic in the implementing type T so that
 * most operations return that type. RGBSpectrum, through CoefficientSpectrum, is one
 * implementation, and its convert relies on the argument's toXYZ filling a three-element xyz
 * array.
 */
package org.quavinix.core;

public interface Spectrum<T extends Spectrum> extends Cloneable, Arithmetic<Spectrum> {

    public Spectrum setTo(Spectrum s);
    
    public Spectrum setTo(float v);

    public boolean hasNaNs();

    /**
     * Checks if the spectrum is black
     *
     * @return true is spectrum has only black values
     */
    public boolean isBlack();

    /**
     * Writes into the caller's array, which must hold three values.
     */
    public void toXYZ(float[] xyz);

    public float y();

    public boolean isDarkerThan(CoefficientSpectrum cs2);

    public Spectrum add(Spectrum s2);
    
    public T addAssign(Spectrum s2);
    
    public T sub(Spectrum s2);
    
    public T subAssign(Spectrum s2);

    public T mul(Spectrum s2);
    
    public T mulAssign(Spectrum s2);
    
    public T div(Spectrum s2);
    
    public T divAssign(Spectrum s2);

    public T mul(float s);
    
    public T mulAssign(float s);

    public T div(float s);
    
    public T divAssign(float s);

    public T neg();

    public T clamp();
    
    public T clamp(float low, float high);
    
    public T sqrt();

    public T pow(float p);
    
    public T pow(Spectrum p);

    public T exp();

    public T expAssign();
    
    public Spectrum clone();
    
    /**
     * Turns s into this implementation's representation; RGBSpectrum returns an RGBSpectrum
     * argument unchanged and converts anything else through XYZ.
     */
    public Spectrum convert(Spectrum s);
    
    public RGBSpectrum toRGBSpectrum();
}
