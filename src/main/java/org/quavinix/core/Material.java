package org.quavinix.core;

/**
 * A material gives the BSDF (and BSSRDF) at a surface point.
 */
public abstract class Material {

    /**
     * @param dgGeom the true geometry at the point
     * @param dgShading the shading geometry, which may have an interpolated normal
     */
    public abstract BSDF getBSDF(DifferentialGeometry dgGeom, DifferentialGeometry dgShading);

    /**
     * No subsurface scattering by default.
     */
    public BSSRDF getBSSRDF(DifferentialGeometry dgGeom, DifferentialGeometry dgShading) {
        return null;
    }

    /**
     * Fills dgBump with dgShading displaced along its normal by the texture d: the displacement's
     * finite differences in u and v perturb dpdu and dpdv, and the normal follows them, turned to
     * the side of the geometric normal.
     */
    public static void bump(Texture<Float> d, DifferentialGeometry dgGeom,
            DifferentialGeometry dgs, DifferentialGeometry dgBump) {
        // Compute offset positions and evaluate displacement texture
        DifferentialGeometry dgEval = new DifferentialGeometry().setTo(dgs);
        // Shift dgEval du in the u direction
        float du = .5f * (Math.abs(dgs.dudx) + Math.abs(dgs.dudy));
        if (du == 0.f) {
            du = .01f;
        }
        dgEval.p = dgs.p.add(dgs.dpdu.mul(du));
        dgEval.u = dgs.u + du;
        dgEval.nn = new Normal(Functions.Cross(dgs.dpdu, dgs.dpdv)).add(dgs.dndu.mul(du)).normalize();
        float uDisplace = d.evaluate(dgEval);
        // Shift dgEval dv in the v direction
        float dv = .5f * (Math.abs(dgs.dvdx) + Math.abs(dgs.dvdy));
        if (dv == 0.f) {
            dv = .01f;
        }
        dgEval.p = dgs.p.add(dgs.dpdv.mul(dv));
        dgEval.u = dgs.u;
        dgEval.v = dgs.v + dv;
        dgEval.nn = new Normal(Functions.Cross(dgs.dpdu, dgs.dpdv)).add(dgs.dndv.mul(dv)).normalize();
        float vDisplace = d.evaluate(dgEval);
        float displace = d.evaluate(dgs);
        // Compute bump-mapped differential geometry
        dgBump.setTo(dgs);
        dgBump.dpdu = dgs.dpdu.add(new Vector(dgs.nn).mul((uDisplace - displace) / du))
                .add(new Vector(dgs.dndu).mul(displace));
        dgBump.dpdv = dgs.dpdv.add(new Vector(dgs.nn).mul((vDisplace - displace) / dv))
                .add(new Vector(dgs.dndv).mul(displace));
        dgBump.nn = new Normal(Functions.Cross(dgBump.dpdu, dgBump.dpdv).normalize());
        if (dgs.shape.reverseOrientation ^ dgs.shape.transformSwapsHandedness) {
            dgBump.nn = dgBump.nn.neg();
        }
        // Orient shading normal to match geometric normal
        dgBump.nn = Functions.FaceForward(dgBump.nn, new Vector(dgGeom.nn));
    }
}
