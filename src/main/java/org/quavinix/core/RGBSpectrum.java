/*
 * Stores a colour as three coefficients in the inherited array c and converts between those
 * coefficients and XYZ values. toXYZ and y weight the coefficients with the three weight rows
 * below. fromXYZ and both XYZToRGB variants apply one shared 3x3 matrix in the other direction.
 * convert joins these paths for any spectrum that is not RGB: it asks that spectrum for XYZ, maps
 * the result to RGB and wraps it in a new RGBSpectrum.
 */
package org.quavinix.core;

/**
 * A simple RGB spectrum.
 */
public class RGBSpectrum extends CoefficientSpectrum<RGBSpectrum> {

    /**
     * Rows of the RGB-to-XYZ matrix, the same coefficients RGBToXYZ writes inline; with c =
     * (1,1,1) the Y row sums to 1.0 and the X row to 0.950456.
     */
    private final static float XWeight[] = { 0.412453F, 0.35758F, 0.180423F };
    private final static float YWeight[] = { 0.212671F, 0.71516F, 0.072169F };
    private final static float ZWeight[] = { 0.019334F, 0.119193F, 0.950227F };
    
    /**
     * Defaults to REFLECTANCE; only the constructor that takes a SpectrumType changes it.
     */
    private SpectrumType type = SpectrumType.REFLECTANCE;
    
    public RGBSpectrum() {
        super(3);
    }

    public RGBSpectrum(float r, float g, float b) {
        super(new float[]{r, g, b});
    }

    public RGBSpectrum(float v) {
        super(3, v);
    }

    public RGBSpectrum(float[] c2) {
        super(c2);
    }

    public RGBSpectrum(RGBSpectrum that, SpectrumType type) {
        super(that.c);
        this.type = type;
    }
    
    @Override
    public void toXYZ(float xyz[]) {
        // The output is zeroed first because the loop below only accumulates into it; the caller's
        // array must hold at least three values.
        xyz[2] = xyz[1] = xyz[0] = 0;
        for (int i = 0; i < c.length; ++i) {
            xyz[0] += XWeight[i] * c[i];
            xyz[1] += YWeight[i] * c[i];
            xyz[2] += ZWeight[i] * c[i];
        }
    }

    @Override
    public float y() {
        float v = 0.0f;
        for (int i = 0; i < c.length; ++i) {
            v+= YWeight[i] * c[i];
        }
        return v;
    }
    
    public static RGBSpectrum fromXYZ(float[] xyz) {
        return fromXYZ(xyz[0], xyz[1], xyz[2]);
    }

    public static RGBSpectrum fromXYZ(float x, float y, float z) {
        float[] c = new float[3];
        // Same matrix as XYZToRGB, but the result comes back as a new spectrum instead of being
        // written into a caller's array.
        c[0] = 3.240479F * x + -1.537150F * y + -0.498535F * z;
        c[1] = -0.969256F * x + 1.875991F * y + 0.041556F * z;
        c[2] = 0.055648F * x + -0.204043F * y + 1.057311F * z;
        return new RGBSpectrum(c);
    }

    public static void XYZToRGB(float[] xyz, float[] rgb) {
        rgb[0] = 3.240479f * xyz[0] - 1.537150f * xyz[1] - 0.498535f * xyz[2];
        rgb[1] = -0.969256f * xyz[0] + 1.875991f * xyz[1] + 0.041556f * xyz[2];
        rgb[2] = 0.055648f * xyz[0] - 0.204043f * xyz[1] + 1.057311f * xyz[2];
    }
    
    /**
     * Writes three floats starting at rgbOffset, so several RGB triples can be packed into one
     * array; rgb needs length of at least rgbOffset + 3.
     */
    public static void XYZToRGB(float[] xyz, float[] rgb, int rgbOffset) {
        rgb[rgbOffset + 0] = 3.240479f * xyz[0] - 1.537150f * xyz[1] - 0.498535f * xyz[2];
        rgb[rgbOffset + 1] = -0.969256f * xyz[0] + 1.875991f * xyz[1] + 0.041556f * xyz[2];
        rgb[rgbOffset + 2] = 0.055648f * xyz[0] - 0.204043f * xyz[1] + 1.057311f * xyz[2];
    }
    
    public static void RGBToXYZ(float[] rgb, float[] xyz) {
        xyz[0] = 0.412453f * rgb[0] + 0.357580f * rgb[1] + 0.180423f * rgb[2];
        xyz[1] = 0.212671f * rgb[0] + 0.715160f * rgb[1] + 0.072169f * rgb[2];
        xyz[2] = 0.019334f * rgb[0] + 0.119193f * rgb[1] + 0.950227f * rgb[2];        
    }

    @Override
    public RGBSpectrum convert(Spectrum s2) {
        // An RGBSpectrum argument comes back as the same instance, not a new one.
        if (s2 instanceof RGBSpectrum)
            return (RGBSpectrum) s2;
        float xyz[] = new float[3];
        float rgb[] = new float[3];
        // Other spectra go through XYZ: the argument fills xyz, which XYZToRGB then maps to RGB.
        s2.toXYZ(xyz);
         
        XYZToRGB(xyz, rgb);
        
        return new RGBSpectrum(rgb);
    }

    @Override
    public String toString() {
        return "RGBSpectrum{" + c[0] + "," + c[1] + "," + c[2] + "}";
    }

    @Override
    public RGBSpectrum toRGBSpectrum() {
        // Already RGB, so the receiver itself is returned.
        return this;
    }
    
}
