package org.quavinix.core;

import java.util.ArrayList;

/**
 * The scattering at a surface point: a set of BxDFs in the local frame of the shading geometry.
 * The frame has the shading normal nn as z axis, the normalized dpdu as x axis and
 * tn = cross(nn, sn) as y axis.
 */
public class BSDF {

    public final DifferentialGeometry dgShading;
    /**
     * Relative index of refraction over the surface boundary.
     */
    public final float eta;
    private final Normal nn, ng;
    private final Vector sn, tn;
    private final ArrayList<BxDF> bxdfs = new ArrayList<>(2);

    public BSDF(DifferentialGeometry dgs, Normal ngeom, float eta) {
        dgShading = dgs;
        this.eta = eta;
        ng = ngeom;
        nn = dgShading.nn;
        sn = dgShading.dpdu.normalize();
        tn = Functions.Cross(nn, sn);
    }

    public void add(BxDF b) {
        bxdfs.add(b);
    }

    public int numComponents() {
        return bxdfs.size();
    }

    public int numComponents(int flags) {
        int num = 0;
        for (int i = 0; i < bxdfs.size(); ++i) {
            if (bxdfs.get(i).matchesFlags(flags)) {
                ++num;
            }
        }
        return num;
    }

    public Vector worldToLocal(Vector v) {
        return new Vector(Vector.Dot(v, sn), Vector.Dot(v, tn), Vector.Dot(v, nn));
    }

    public Vector localToWorld(Vector v) {
        return new Vector(sn.x * v.x + tn.x * v.y + nn.x * v.z,
                sn.y * v.x + tn.y * v.y + nn.y * v.z,
                sn.z * v.x + tn.z * v.y + nn.z * v.z);
    }

    public Spectrum f(Vector woW, Vector wiW) {
        return f(woW, wiW, BxDF.BSDF_ALL);
    }

    /**
     * Sums the matching BxDFs. Whether the reflecting or the transmitting ones count is decided by
     * the geometric normal: both directions on one side of it means reflection.
     */
    public Spectrum f(Vector woW, Vector wiW, int flags) {
        Vector wi = worldToLocal(wiW), wo = worldToLocal(woW);
        if (Vector.Dot(wiW, ng) * Vector.Dot(woW, ng) > 0) {
            // ignore BTDFs
            flags &= ~BxDF.BSDF_TRANSMISSION;
        } else {
            // ignore BRDFs
            flags &= ~BxDF.BSDF_REFLECTION;
        }
        Spectrum f = new RGBSpectrum();
        for (int i = 0; i < bxdfs.size(); ++i) {
            if (bxdfs.get(i).matchesFlags(flags)) {
                f.addAssign(bxdfs.get(i).f(wo, wi));
            }
        }
        return f;
    }

    /**
     * Samples one of the BxDFs that match flags, chosen by bsdfSample.uComponent.
     *
     * @param wiW filled with the sampled world-space direction
     * @param pdf pdf[0] is filled with the pdf of the direction averaged over the matching BxDFs
     * @param sampledType when not null, sampledType[0] is filled with the type of the sampled
     * BxDF, or 0 when nothing was sampled
     * @return the value of the BSDF for woW and wiW
     */
    public Spectrum sample_f(Vector woW, Vector wiW, BSDFSample bsdfSample,
            float[] pdf, int flags, int[] sampledType) {
        // Choose which BxDF to sample
        int matchingComps = numComponents(flags);
        if (matchingComps == 0) {
            pdf[0] = 0.f;
            if (sampledType != null) {
                sampledType[0] = 0;
            }
            return new RGBSpectrum();
        }
        int which = Math.min((int) Math.floor(bsdfSample.uComponent * matchingComps),
                matchingComps - 1);
        BxDF bxdf = null;
        int count = which;
        for (int i = 0; i < bxdfs.size(); ++i) {
            if (bxdfs.get(i).matchesFlags(flags) && count-- == 0) {
                bxdf = bxdfs.get(i);
                break;
            }
        }
        // Sample chosen BxDF
        Vector wo = worldToLocal(woW);
        Vector wi = new Vector();
        pdf[0] = 0.f;
        Spectrum f = bxdf.sample_f(wo, wi, bsdfSample.uDir[0], bsdfSample.uDir[1], pdf);
        if (pdf[0] == 0.f) {
            if (sampledType != null) {
                sampledType[0] = 0;
            }
            return new RGBSpectrum();
        }
        if (sampledType != null) {
            sampledType[0] = bxdf.type;
        }
        wiW.setTo(localToWorld(wi));
        // Compute overall PDF with all matching BxDFs
        if ((bxdf.type & BxDF.BSDF_SPECULAR) == 0 && matchingComps > 1) {
            for (int i = 0; i < bxdfs.size(); ++i) {
                if (bxdfs.get(i) != bxdf && bxdfs.get(i).matchesFlags(flags)) {
                    pdf[0] += bxdfs.get(i).pdf(wo, wi);
                }
            }
        }
        if (matchingComps > 1) {
            pdf[0] /= matchingComps;
        }
        // Compute value of BSDF for sampled direction
        if ((bxdf.type & BxDF.BSDF_SPECULAR) == 0) {
            f = new RGBSpectrum();
            if (Vector.Dot(wiW, ng) * Vector.Dot(woW, ng) > 0) {
                // ignore BTDFs
                flags &= ~BxDF.BSDF_TRANSMISSION;
            } else {
                // ignore BRDFs
                flags &= ~BxDF.BSDF_REFLECTION;
            }
            for (int i = 0; i < bxdfs.size(); ++i) {
                if (bxdfs.get(i).matchesFlags(flags)) {
                    f.addAssign(bxdfs.get(i).f(wo, wi));
                }
            }
        }
        return f;
    }

    /**
     * The pdf with which sample_f picks wiW for woW, averaged over the BxDFs that match flags.
     */
    public float pdf(Vector woW, Vector wiW, int flags) {
        if (bxdfs.isEmpty()) {
            return 0.f;
        }
        Vector wo = worldToLocal(woW), wi = worldToLocal(wiW);
        float pdf = 0.f;
        int matchingComps = 0;
        for (int i = 0; i < bxdfs.size(); ++i) {
            if (bxdfs.get(i).matchesFlags(flags)) {
                ++matchingComps;
                pdf += bxdfs.get(i).pdf(wo, wi);
            }
        }
        return matchingComps > 0 ? pdf / matchingComps : 0.f;
    }
}
