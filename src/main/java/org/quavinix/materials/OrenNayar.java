/*
 * The constructor computes A and B from the roughness once. f then combines them with the cosine
 * of the azimuth difference and the polar angles of wo and wi, read through the inherited
 * SinTheta, SinPhi, CosPhi and AbsCosTheta helpers.
 */
package org.quavinix.materials;

import org.quavinix.core.BxDF;
import org.quavinix.core.Functions;
import org.quavinix.core.Spectrum;
import org.quavinix.core.Vector;

/**
 * Oren-Nayar diffuse reflection from rough surfaces whose microfacet orientations have the
 * standard deviation sigma (degrees).
 */
public class OrenNayar extends BxDF {

    private final Spectrum R;
    private final float A, B;

    public OrenNayar(Spectrum reflectance, float sig) {
        super(BSDF_REFLECTION | BSDF_DIFFUSE);
        R = reflectance;
        // Sigma arrives in degrees but A and B use radians. Sigma 0 gives A = 1 and B = 0, so f
        // reduces to R / pi.
        float sigma = Functions.Radians(sig);
        float sigma2 = sigma * sigma;
        A = 1.f - (sigma2 / (2.f * (sigma2 + 0.33f)));
        B = 0.45f * sigma2 / (sigma2 + 0.09f);
    }

    @Override
    public Spectrum f(Vector wo, Vector wi) {
        float sinthetai = SinTheta(wi);
        float sinthetao = SinTheta(wo);
        // Compute cosine term of Oren-Nayar model
        float maxcos = 0.f;
        // Azimuth is undefined at the pole, so the cosine term stays 0 when either sine is at most
        // 1e-4.
        if (sinthetai > 1e-4f && sinthetao > 1e-4f) {
            float sinphii = SinPhi(wi), cosphii = CosPhi(wi);
            float sinphio = SinPhi(wo), cosphio = CosPhi(wo);
            float dcos = cosphii * cosphio + sinphii * sinphio;
            maxcos = Math.max(0.f, dcos);
        }
        // Compute sine and tangent terms of Oren-Nayar model
        float sinalpha, tanbeta;
        // sinalpha takes the sine of the larger polar angle, and tanbeta the tangent of the
        // smaller one.
        if (AbsCosTheta(wi) > AbsCosTheta(wo)) {
            sinalpha = sinthetao;
            tanbeta = sinthetai / AbsCosTheta(wi);
        } else {
            sinalpha = sinthetai;
            tanbeta = sinthetao / AbsCosTheta(wo);
        }
        return R.mul(Functions.INV_PI * (A + B * maxcos * sinalpha * tanbeta));
    }
}
