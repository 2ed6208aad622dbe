/*
 * Builds complete scene texts from fixed film, sampler and camera options, runs them through the
 * PBRT reader and renderer, and reads the result back as a BufferedImage for pixel checks. The
 * steps run in a set order: read, createScene, createRenderer, then render, after which the
 * renderer's film holds the image.
 */
package org.quavinix.io;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import org.quavinix.core.Renderer;
import org.quavinix.core.Scene;
import org.quavinix.film.ImageFilm;

/**
 * Reads and renders scene texts the way QUAVINIXView does.
 */
public class TestScenes {

    /** A 32x32 image seen from (0,0,5) towards the origin, one sample per pixel. */
    public static final String OPTIONS = "Film \"image\" \"integer xresolution\" [32] \"integer yresolution\" [32]\n"
            + "Sampler \"stratified\" \"integer xsamples\" [1] \"integer ysamples\" [1] \"bool jitter\" [\"false\"]\n";
    /**
     * The camera looks from z = 5 at the origin with y up, so the origin lands at the image
     * centre.
     */
    public static final String CAMERA = "LookAt 0 0 5  0 0 0  0 1 0\nCamera \"perspective\" \"float fov\" [40]\n";
    /** A point light at the camera. */
    public static final String LIGHT = "LightSource \"point\" \"point from\" [0 0 5] \"color I\" [30 30 30]\n";

    /**
     * Options come before the camera, and the world text is wrapped in WorldBegin and WorldEnd.
     */
    public static String scene(String options, String world) {
        return OPTIONS + options + CAMERA + "WorldBegin\n" + world + "WorldEnd\n";
    }

    /**
     * dir is where relative Include paths are looked up; the returned renderer has already
     * rendered the scene.
     */
    public static Renderer renderer(String text, File dir) throws IOException {
        SceneReader reader = new PBRTSceneReader();
        reader.read(new StringReader(text), dir);
        Scene scene = reader.createScene();
        Renderer renderer = reader.createRenderer();
        renderer.render(scene);
        return renderer;
    }

    public static BufferedImage render(String text) throws IOException {
        return image(renderer(text, new File(".")));
    }

    public static BufferedImage image(Renderer renderer) {
        // The cast relies on the image film chosen in OPTIONS.
        return ((ImageFilm) renderer.getFilm()).getBufferedImage();
    }

    /** Mean of the red, green and blue values at x, y (0 to 255). */
    public static int gray(BufferedImage img, int x, int y) {
        int rgb = img.getRGB(x, y);
        // For example, rgb 0xFF8000 gives (255 + 128 + 0) / 3 = 127.
        return (((rgb >> 16) & 255) + ((rgb >> 8) & 255) + (rgb & 255)) / 3;
    }

    public static int brightPixels(BufferedImage img) {
        int n = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                // Uses the same brightness cut-off of 20 that the scene tests use for a lit pixel.
                if (gray(img, x, y) > 20) {
                    n++;
                }
            }
        }
        return n;
    }

    public static boolean sameImage(BufferedImage a, BufferedImage b) {
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getRGB(x, y) != b.getRGB(x, y)) {
                    return false;
                }
            }
        }
        // The pixel loops walk a's size, so this size check still returns false when b is larger
        // but matches over a's region.
        return a.getWidth() == b.getWidth() && a.getHeight() == b.getHeight();
    }
}
