/*
 * Builds the camera chosen by "name" from a camera-to-world transform, a screen window, a shutter
 * interval, lens settings and a film passed as a parameter. Perspective and orthographic cameras
 * take the same arguments, except that perspective adds a field of view.
 */
package org.quavinix.io;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.quavinix.cameras.OrthoCamera;
import org.quavinix.cameras.PerspectiveCamera;
import org.quavinix.core.AnimatedTransform;
import org.quavinix.core.Camera;
import org.quavinix.core.Film;

public class CameraFactory extends AbstractFactory<Camera> {

    public CameraFactory(HashMap<String, Object> params) {
        super(params);
    }

    public Camera create(FactoryContext context) {

        String t = getString("name", "perspective");
        if (t.equals("perspective")) {
            // A positive "halffov" is doubled; otherwise "fov" is used, defaulting to 90. For
            // example, halffov 30 gives 60, while an absent halffov reads as -1 and so selects
            // fov. Screen window defaults to [-1, 1, -1, 1] and focal distance to 1e30.
            return new PerspectiveCamera(get("cam2world", new AnimatedTransform(), AnimatedTransform.class), getFloatArray("screenwindow", new float[]{-1f, 1f, -1f, 1.f}),
                    getFloat("shutteropen", 0f), getFloat("shutterclose", 1f), getFloat("lensradius", 0f),
                    getFloat("focaldistance", 1e30f), getFloat("halffov", -1f) > 0.0f ? getFloat("halffov", 45.f) * 2.f : getFloat("fov", 90.f),
                    get("film", null, Film.class));
        } else if (t.equals("orthographic")) {
            return new OrthoCamera(get("cam2world", new AnimatedTransform(), AnimatedTransform.class), getFloatArray("screenwindow", new float[]{-1f, 1f, -1f, 1.f}),
                    getFloat("shutteropen", 0f), getFloat("shutterclose", 1f), getFloat("lensradius", 0f),
                    getFloat("focaldistance", 1e30f), get("film", null, Film.class));
        } else if (t.equals("environment")) {
            // The spec's allowed names exclude "environment", so verifyParameters rejects it.
            throw new UnsupportedOperationException("CameraFactory: environment camera not yet implemented.");
        }

        // An unknown name falls back to the same perspective camera as the first branch.
        System.err.println("Warning: CameraFactory. unknown type:" + t + ". Creating PerspectiveCamera.");
        return new PerspectiveCamera(get("cam2world", new AnimatedTransform(), AnimatedTransform.class), getFloatArray("screenwindow", new float[]{-1f, 1f, -1f, 1.f}),
                getFloat("shutteropen", 0f), getFloat("shutterclose", 1f), getFloat("lensradius", 0f),
                getFloat("focaldistance", 1e30f), getFloat("halffov", -1f) > 0.0f ? getFloat("halffov", 45.f) * 2.f : getFloat("fov", 90.f),
                get("film", null, Film.class));
    }

    /**
     * When present, "screenwindow" must be a List of exactly four floats, because both its min of
     * -4 and its max of 4 apply.
     */
    private static final Object[][] verify = {
        {"name", String.class, 1, 1, new HashSet(Arrays.asList(new String[]{"perspective", "orthographic"}))},
        {"shutteropen", Float.class, 0, 1},
        {"shutterclose", Float.class, 0, 1},
        {"lensradius", Float.class, 0, 1},
        {"focaldistance", Float.class, 0, 1},
        {"fov", Float.class, 0, 1},
        {"halffov", Float.class, 0, 1},
        {"frameaspectratio", Float.class, 0, 1},
        {"screenwindow", Float.class, -4, 4},
        {"film", Film.class, 0, 0}
    };

    @Override
    public void verifyParameters() throws IOException {
        verifyParameters(verify);
    }

}
