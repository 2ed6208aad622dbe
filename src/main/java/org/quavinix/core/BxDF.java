package org.quavinix.core;

/**
 * One scattering function (reflection or transmission) of a BSDF. Directions are given in the
 * local shading frame, where the shading normal is +z.
 */
public abstract class BxDF {

    public static final int BSDF_REFLECTION = 1 << 0;
    public static final int BSDF_TRANSMISSION = 1 << 1;
    public static final int BSDF_DIFFUSE = 1 << 2;
    public static final int BSDF_GLOSSY = 1 << 3;
    public static final int BSDF_SPECULAR = 1 << 4;
    public static final int BSDF_ALL_TYPES = BSDF_DIFFUSE | BSDF_GLOSSY | BSDF_SPECULAR;
    public static final int BSDF_ALL_REFLECTION = BSDF_REFLECTION | BSDF_ALL_TYPES;
    public static final int BSDF_ALL_TRANSMISSION = BSDF_TRANSMISSION | BSDF_ALL_TYPES;
    public static final int BSDF_ALL = BSDF_ALL_REFLECTION | BSDF_ALL_TRANSMISSION;

    /**
     * The BSDF_* flags of this function.
     */
    public final int type;

    public BxDF(int type) {
        this.type = type;
    }

    /**
     * True when every flag of this function's type is among flags.
     */
    public boolean matchesFlags(int flags) {
        return (type & flags) == type;
    }

    /**
     * The value of the function for the pair of directions.
     */
    public abstract Spectrum f(Vector wo, Vector wi);

    /**
     * Samples wi for wo, by default with a cosine distribution on the hemisphere of wo.
     *
     * @param wi filled with the sampled direction
     * @param pdf pdf[0] is filled with the pdf of wi
     * @return the value of the function for wo and wi
     */
    public Spectrum sample_f(Vector wo, Vector wi, float u1, float u2, float[] pdf) {
        // Cosine-sample the hemisphere, flipping the direction if necessary
        wi.setTo(MonteCarlo.CosineSampleHemisphere(u1, u2));
        if (wo.z < 0.f) {
            wi.z *= -1.f;
        }
        pdf[0] = pdf(wo, wi);
        return f(wo, wi);
    }

    /**
     * The pdf with which the default sample_f picks wi.
     */
    public float pdf(Vector wo, Vector wi) {
        return SameHemisphere(wo, wi) ? AbsCosTheta(wi) * Functions.INV_PI : 0.f;
    }

    // Trigonometry of directions in the shading frame
    public static float CosTheta(Vector w) {
        return w.z;
    }

    public static float AbsCosTheta(Vector w) {
        return Math.abs(w.z);
    }

    public static float SinTheta2(Vector w) {
        return Math.max(0.f, 1.f - CosTheta(w) * CosTheta(w));
    }

    public static float SinTheta(Vector w) {
        return (float) Math.sqrt(SinTheta2(w));
    }

    public static float CosPhi(Vector w) {
        float sintheta = SinTheta(w);
        if (sintheta == 0.f) {
            return 1.f;
        }
        return Functions.Clamp(w.x / sintheta, -1.f, 1.f);
    }

    public static float SinPhi(Vector w) {
        float sintheta = SinTheta(w);
        if (sintheta == 0.f) {
            return 0.f;
        }
        return Functions.Clamp(w.y / sintheta, -1.f, 1.f);
    }

    public static boolean SameHemisphere(Vector w, Vector wp) {
        return w.z * wp.z > 0.f;
    }
}
