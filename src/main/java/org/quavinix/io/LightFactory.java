/*
 * Builds a light chosen by "name". It may be a distant light aimed along the line between "from"
 * and "to", a point light placed at "from", or an infinite area light with an optional map name.
 * Each kind multiplies its radiance or intensity spectrum by "scale", and each takes its
 * light-to-world transform from "transform".
 */
package org.quavinix.io;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.quavinix.core.Light;
import org.quavinix.core.Point;
import org.quavinix.core.RGBSpectrum;
import org.quavinix.core.Spectrum;
import org.quavinix.core.Transform;
import org.quavinix.core.Vector;
import org.quavinix.lights.DistantLight;
import org.quavinix.lights.InfiniteAreaLight;
import org.quavinix.lights.PointLight;

public class LightFactory extends AbstractFactory<Light> {

    public LightFactory(HashMap<String, Object> params) {
        super(params);
    }

    public Light create(FactoryContext context) {

        // A missing name gives a point light, and an unknown name prints a warning and also gives
        // a point light.
        String t = getString("name", "point");

        if (t.equals("distant")) {
            Transform l2w = get("transform", new Transform(), Transform.class);
            Point from = get("from", new Point(0.f, 0.f, 0.f), Point.class);
            Point to = get("to", new Point(0.f, 0.f, 1.f), Point.class);
            Spectrum scale = get("scale", new RGBSpectrum(1.f), Spectrum.class);
            Spectrum L = get("L", new RGBSpectrum(1f), Spectrum.class);

            // The direction runs from "to" back toward "from". With the defaults (0,0,0) and
            // (0,0,1) it is (0,0,-1).
            Vector dir = from.subV(to);
            return (new DistantLight(l2w, L.mul(scale), dir));
        } else if (t.equals("point")) {
            Point p = get("from", new Point(0.f, 0.f, 0.f), Point.class);
            // The light stands where the "transform" parameter takes "from": the translation by
            // "from" comes first, then the transform.
            Transform l2w = get("transform", new Transform(), Transform.class).mul(Transform.Translate(new Vector(p.x, p.y, p.z)));

            Spectrum scale = get("scale", new RGBSpectrum(1.f), Spectrum.class);
            Spectrum I = get("I", new RGBSpectrum(1f), Spectrum.class);

            return (new PointLight(l2w, I.mul(scale)));
        } else if (t.equals("infinite") || t.equals("exinfinite")) {
            Transform l2w = get("transform", new Transform(), Transform.class);
            Spectrum L = get("L", new RGBSpectrum(1.f), Spectrum.class);
            Spectrum scale = get("scale", new RGBSpectrum(1.f), Spectrum.class);
            // An absent map name becomes the empty string, and nsamples defaults to 1.
            String mapname = get("mapname", "", String.class);
            int nsamples = getInt("nsamples", 1);
            return (new InfiniteAreaLight(l2w, L.mul(scale), nsamples, mapname));
        }

        // Repeats the point-light construction, using Point() when "from" is absent.
        System.err.println("Warning: LightFactory. unknown type:" + t + ". Creating point light.");
        Point p = get("from", new Point(), Point.class);
        Transform l2w = get("transform", new Transform(), Transform.class).mul(Transform.Translate(new Vector(p.x, p.y, p.z)));
        Spectrum scale = get("scale", new RGBSpectrum(1.f), Spectrum.class);
        Spectrum I = get("I", new RGBSpectrum(1f), Spectrum.class);

        return new PointLight(l2w, I.mul(scale));
    }

    /**
     * Accepted names are distant, point and infinite. I, scale, from, to, L, mapname and nsamples
     * are optional single values.
     */
    private static final Object[][] verify = {
        {"name", String.class, 1, 1, new HashSet(Arrays.asList(new String[]{"distant", "point", "infinite"}))},
        {"I", Spectrum.class, 0, 1},
        {"scale", Spectrum.class, 0, 1},
        {"from", Point.class, 0, 1},
        {"to", Point.class, 0, 1},
        {"transform", Transform.class, 0, 0},
        {"L", Spectrum.class, 0, 1},
        {"mapname", String.class, 0, 1},
        {"nsamples", Integer.class, 0, 1}};

    @Override
    public void verifyParameters() throws IOException {
        verifyParameters(verify);
    }

}
