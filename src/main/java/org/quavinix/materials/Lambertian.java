package org.quavinix.materials;

import org.quavinix.core.BxDF;
import org.quavinix.core.Functions;
import org.quavinix.core.Spectrum;
import org.quavinix.core.Vector;

/**
 * Perfectly diffuse reflection: f = R / pi in every pair of directions.
 */
public class Lambertian extends BxDF {

    private final Spectrum R;

    public Lambertian(Spectrum reflectance) {
        super(BSDF_REFLECTION | BSDF_DIFFUSE);
        R = reflectance;
    }

    @Override
    public Spectrum f(Vector wo, Vector wi) {
        return R.mul(Functions.INV_PI);
    }
}
