package org.quavinix.lights;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

import org.quavinix.core.Functions;
import org.quavinix.core.Light;
import org.quavinix.core.LightSample;
import org.quavinix.core.MonteCarlo;
import org.quavinix.core.Point;
import org.quavinix.core.RGBSpectrum;
import org.quavinix.core.RayDifferential;
import org.quavinix.core.Scene;
import org.quavinix.core.Spectrum;
import org.quavinix.core.Transform;
import org.quavinix.core.VisibilityTester;
import org.quavinix.core.Vector;

/**
 * Environment light that surrounds the whole scene. The radiance comes from a lat-long image in
 * light space (phi along the image width, theta from +z down the image height), each texel scaled
 * by L; without an image it is the constant L.
 */
public class InfiniteAreaLight extends Light {

    private final int width, height;
    /**
     * RGB triples, row by row from the top of the image.
     */
    private final float[] texels;

    public InfiniteAreaLight(Transform light2world, Spectrum L, int ns, String texmap) {
        super(light2world, ns);
        float[] rgbL = L.toRGBSpectrum().c;
        // Read texel data from texmap into texels
        BufferedImage img = null;
        if (!texmap.equals("")) {
            try {
                img = ImageIO.read(new File(texmap));
            } catch (IOException e) {
                img = null;
            }
            if (img == null) {
                System.err.println("Warning: InfiniteAreaLight. Unable to read image " + texmap + ". Using constant L.");
            }
        }
        if (img != null) {
            width = img.getWidth();
            height = img.getHeight();
            texels = new float[3 * width * height];
            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    int argb = img.getRGB(x, y);
                    int i = 3 * (y * width + x);
                    texels[i] = ((argb >> 16) & 0xff) / 255.f * rgbL[0];
                    texels[i + 1] = ((argb >> 8) & 0xff) / 255.f * rgbL[1];
                    texels[i + 2] = (argb & 0xff) / 255.f * rgbL[2];
                }
            }
        } else {
            width = height = 1;
            texels = new float[]{rgbL[0], rgbL[1], rgbL[2]};
        }
    }

    /**
     * Bilinear lookup at (s, t) in [0,1]^2, repeating at the borders.
     */
    private Spectrum lookup(float s, float t) {
        s = s * width - 0.5f;
        t = t * height - 0.5f;
        int s0 = Functions.Floor2Int(s), t0 = Functions.Floor2Int(t);
        float ds = s - s0, dt = t - t0;
        float[] rgb = new float[3];
        addTexel(rgb, s0, t0, (1 - ds) * (1 - dt));
        addTexel(rgb, s0, t0 + 1, (1 - ds) * dt);
        addTexel(rgb, s0 + 1, t0, ds * (1 - dt));
        addTexel(rgb, s0 + 1, t0 + 1, ds * dt);
        return new RGBSpectrum(rgb);
    }

    private void addTexel(float[] rgb, int s, int t, float weight) {
        s = ((s % width) + width) % width;
        t = ((t % height) + height) % height;
        int i = 3 * (t * width + s);
        rgb[0] += weight * texels[i];
        rgb[1] += weight * texels[i + 1];
        rgb[2] += weight * texels[i + 2];
    }

    /**
     * Radiance arriving from the light-space unit direction w.
     */
    private Spectrum lookup(Vector w) {
        float s = Functions.SphericalPhi(w) * Functions.INV_TWOPI;
        float t = Functions.SphericalTheta(w) * Functions.INV_PI;
        return lookup(s, t);
    }

    /**
     * Radiance along a ray that leaves the scene.
     */
    @Override
    public Spectrum Le(RayDifferential r) {
        return lookup(worldToLight.transform(r.d).normalize());
    }

    /**
     * Samples a direction uniformly over the sphere of directions.
     */
    @Override
    public Spectrum sampleL(Point p, float pEpsilon, LightSample ls, float time, Vector wi, float[] pdf, VisibilityTester vis) {
        Vector wl = MonteCarlo.UniformSampleSphere(ls.uPos[0], ls.uPos[1]);
        wi.setTo(lightToWorld.transform(wl));
        pdf[0] = MonteCarlo.UniformSpherePdf();
        vis.setRay(p, pEpsilon, wi, time);
        return lookup(wl);
    }

    /**
     * The average radiance through a disk as large as the scene's bounding sphere.
     */
    @Override
    public Spectrum power(Scene scene) {
        float worldRadius = DistantLight.WorldRadius(scene.getWorldBounds());
        float[] avg = new float[3];
        for (int i = 0; i < texels.length; i += 3) {
            avg[0] += texels[i];
            avg[1] += texels[i + 1];
            avg[2] += texels[i + 2];
        }
        int n = width * height;
        return new RGBSpectrum(avg[0] / n, avg[1] / n, avg[2] / n).mul(Functions.PI * worldRadius * worldRadius);
    }

    @Override
    public boolean isDeltaLight() {
        return false;
    }

    @Override
    public float pdf(Point p, Vector wi) {
        return MonteCarlo.UniformSpherePdf();
    }
}
