package org.quavinix.materials;

import org.quavinix.core.BSDF;
import org.quavinix.core.DifferentialGeometry;
import org.quavinix.core.Functions;
import org.quavinix.core.Material;
import org.quavinix.core.Spectrum;
import org.quavinix.core.Texture;

/**
 * Diffuse material: Lambertian when sigma is 0, else Oren-Nayar with roughness sigma (degrees,
 * clamped to [0, 90]). The bump texture, when not null, perturbs the shading geometry.
 */
public class MatteMaterial extends Material {

    private final Texture<Spectrum> Kd;
    private final Texture<Float> sigma;
    private final Texture<Float> bumpMap;

    public MatteMaterial(Texture<Spectrum> kd, Texture<Float> sig, Texture<Float> bump) {
        Kd = kd;
        sigma = sig;
        bumpMap = bump;
    }

    @Override
    public BSDF getBSDF(DifferentialGeometry dgGeom, DifferentialGeometry dgShading) {
        // Allocate BSDF, possibly doing bump mapping with bumpMap
        DifferentialGeometry dgs;
        if (bumpMap != null) {
            dgs = new DifferentialGeometry();
            bump(bumpMap, dgGeom, dgShading, dgs);
        } else {
            dgs = dgShading;
        }
        BSDF bsdf = new BSDF(dgs, dgGeom.nn, 1.f);
        // Evaluate textures for MatteMaterial and allocate BRDF
        Spectrum r = Kd.evaluate(dgs).clamp();
        float sig = Functions.Clamp(sigma.evaluate(dgs), 0.f, 90.f);
        if (sig == 0.f) {
            bsdf.add(new Lambertian(r));
        } else {
            bsdf.add(new OrenNayar(r, sig));
        }
        return bsdf;
    }
}
