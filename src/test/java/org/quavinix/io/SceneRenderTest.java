/*
 * Renders small scenes through PBRTSceneReader via the TestScenes helpers and checks the gray
 * values or colour channels at chosen pixels. Lit areas must pass a threshold and background
 * corners must be black. The tests cover shading and shadows, every shape, both cameras, film size
 * and crop window, the light types with an image map, matte colour and roughness, samplers,
 * filters, surface integrators and the grid accelerator.
 */
package org.quavinix.io;

import static org.junit.jupiter.api.Assertions.*;
import static org.quavinix.io.TestScenes.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quavinix.core.Renderer;

/**
 * The renderer's jobs, each through PBRTSceneReader as the view runs it.
 */
public class SceneRenderTest {

    private static final String SPHERE = "Shape \"sphere\" \"float radius\" [1]\n";

    @Test
    public void smallSceneIsLitOnBlackAndCastsShadows() throws Exception {
        // renderer runs the whole render and returns the renderer, so its state must already be
        // DONE.
        Renderer r = renderer(scene("", LIGHT + "Material \"matte\"\n" + SPHERE), new File("."));
        assertEquals(Renderer.RendererState.DONE, r.getRendererState());
        BufferedImage img = image(r);
        assertTrue(gray(img, 16, 16) > 60, "lit sphere");
        assertEquals(0, gray(img, 1, 1), "background");

        // A wall at z=-2, lit along -z, seen from the side: the sphere at the origin shades its centre.
        String opts = OPTIONS + "LookAt 3 0 5  0 0 -2  0 1 0\nCamera \"perspective\" \"float fov\" [40]\nWorldBegin\n"
                + "LightSource \"distant\" \"point from\" [0 0 1] \"point to\" [0 0 0]\n"
                + "Shape \"box\" \"point p1\" [-5 -5 -3] \"point p2\" [5 5 -2]\n";
        BufferedImage lit = render(opts + "WorldEnd\n");
        BufferedImage shadowed = render(opts + "Shape \"sphere\" \"float radius\" [0.5]\nWorldEnd\n");
        assertTrue(gray(lit, 16, 16) > 40, "wall is lit");
        // The sphere blocks the distant light, so the wall pixel drops below 5.
        assertTrue(gray(shadowed, 16, 16) < 5, "shadow on the wall");
    }

    @Test
    public void everyShapeAppears() throws Exception {
        // The hyperboloid needs its two points, and the last two entries give the same square as a
        // trianglemesh with indices and as a mesh with triindices.
        String[] shapes = {
            SPHERE, "Shape \"box\"\n", "Shape \"cylinder\"\n", "Shape \"cone\"\n", "Shape \"disk\"\n",
            "Shape \"paraboloid\"\n", "Shape \"hyperboloid\" \"point p1\" [1 0 -1] \"point p2\" [1 0 1]\n",
            "Shape \"trianglemesh\" \"integer indices\" [0 1 2 0 2 3] \"point P\" [-1 -1 0 1 -1 0 1 1 0 -1 1 0]\n",
            "Shape \"mesh\" \"integer triindices\" [0 1 2 0 2 3] \"point P\" [-1 -1 0 1 -1 0 1 1 0 -1 1 0]\n"};
        for (String shape : shapes) {
            // Each shape is tilted 60 degrees about x; it must light more than 30 pixels and leave
            // the corner black.
            BufferedImage img = render(scene("", LIGHT + "Rotate 60 1 0 0\n" + shape));
            assertTrue(brightPixels(img) > 30, shape);
            assertEquals(0, gray(img, 0, 0), shape);
        }
    }

    @Test
    public void camerasAndFilmResolutionAndCropWindow() throws Exception {
        String world = LIGHT + SPHERE;
        BufferedImage persp = render(scene("", world));
        BufferedImage ortho = render(OPTIONS + "LookAt 0 0 5  0 0 0  0 1 0\nCamera \"orthographic\"\nWorldBegin\n" + world + "WorldEnd\n");
        // The sphere fills the orthographic window from -1 to 1, and about half the width of the perspective one.
        assertTrue(gray(ortho, 3, 16) > 20);
        // At (3,16) only the orthographic sphere reaches; the perspective one leaves it black.
        assertEquals(0, gray(persp, 3, 16));
        assertEquals(0, gray(ortho, 0, 0));

        BufferedImage wide = render("Film \"image\" \"integer xresolution\" [24] \"integer yresolution\" [12]\n" + CAMERA
                + "WorldBegin\n" + world + "WorldEnd\n");
        // The film resolution sets the image size directly, here 24 by 12.
        assertEquals(24, wide.getWidth());
        assertEquals(12, wide.getHeight());
        BufferedImage crop = render("Film \"image\" \"integer xresolution\" [32] \"integer yresolution\" [32] \"float cropWindow\" [0 0.5 0 1]\n"
                + CAMERA + "WorldBegin\n" + world + "WorldEnd\n");
        // The crop window 0 to 0.5 in x keeps half of 32, so 16 wide, and 0 to 1 in y keeps all 32
        // rows.
        assertEquals(16, crop.getWidth());
        assertEquals(32, crop.getHeight());
    }

    @Test
    public void pointDistantAndInfiniteLights(@TempDir Path dir) throws Exception {
        assertTrue(gray(render(scene("", LIGHT + SPHERE)), 16, 16) > 40);
        // The rotation turns "from" (3 0 3) to (-3 0 3): the -x side, image right, is lit.
        BufferedImage turned = render(scene("", "AttributeBegin Rotate 180 0 0 1\n"
                + "LightSource \"point\" \"point from\" [3 0 3] \"color I\" [30 30 30]\nAttributeEnd\n" + SPHERE));
        // Pixel (22,16) on the right must be lit and (10,16) on the left dark.
        assertTrue(gray(turned, 22, 16) > 40 && gray(turned, 10, 16) < 10, "rotated point light");
        // A distant light shining from +z toward the origin lights the sphere's centre.
        assertTrue(gray(render(scene("", "LightSource \"distant\" \"point from\" [0 0 5] \"point to\" [0 0 0]\n" + SPHERE)), 16, 16) > 40);
        BufferedImage sky = render(scene("", "LightSource \"infinite\" \"color L\" [1 1 1]\n" + SPHERE));
        assertTrue(gray(sky, 16, 16) > 40, "sphere lit by the sky");
        // With an infinite light, a corner that misses the sphere shows the sky itself.
        assertTrue(gray(sky, 0, 0) > 200, "the sky itself is seen");
        // Only the shape inside the block glows (world +x is image left); nothing else lights.
        BufferedImage glow = render(scene("", "AttributeBegin AreaLightSource \"area\" \"color L\" [1 1 1]\n"
                + "Translate 1 0 0 Shape \"sphere\" \"float radius\" [0.5]\nAttributeEnd\n"
                + "Translate -1 0 0 Shape \"sphere\" \"float radius\" [0.5]\n"));
        // The glowing sphere at world +x shows near (7,16); the other sphere, with no light in the
        // scene, stays 0 at (25,16).
        assertTrue(gray(glow, 7, 16) > 200 && gray(glow, 25, 16) == 0, "area light");

        // An 8x4 pure red image, written as PNG, serves as the infinite light's map.
        BufferedImage red = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 8; x++) {
                red.setRGB(x, y, 0xff0000);
            }
        }
        File map = dir.resolve("red.png").toFile();
        ImageIO.write(red, "png", map);
        BufferedImage img = render(scene("", "LightSource \"infinite\" \"string mapname\" [\"" + map.getPath() + "\"]\n" + SPHERE));
        int rgb = img.getRGB(16, 16);
        assertTrue(((rgb >> 16) & 255) > 40, "red light");
        // The red channel is above 40 and blue is zero, so the light takes its colour from the
        // map.
        assertEquals(0, rgb & 255, "no blue in a red map");
    }

    @Test
    public void matteColourAndRoughness() throws Exception {
        BufferedImage red = render(scene("", LIGHT + "Material \"matte\" \"color Kd\" [0.8 0 0]\n" + SPHERE));
        int rgb = red.getRGB(16, 16);
        assertTrue(((rgb >> 16) & 255) > 60);
        // Kd has no green, so the green channel stays exactly 0.
        assertEquals(0, (rgb >> 8) & 255);
        BufferedImage rough = render(scene("", LIGHT + "Material \"matte\" \"float sigma\" [30]\n" + SPHERE));
        BufferedImage smooth = render(scene("", LIGHT + "Material \"matte\" \"float sigma\" [0]\n" + SPHERE));
        assertTrue(gray(rough, 16, 16) > 40);
        assertTrue(gray(smooth, 16, 16) > 40);
        // Both roughness values light the sphere, but their images must differ.
        assertFalse(sameImage(rough, smooth));
    }

    @Test
    public void samplersAndFilters() throws Exception {
        String world = "WorldBegin\n" + LIGHT + SPHERE + "WorldEnd\n";
        String film = "Film \"image\" \"integer xresolution\" [32] \"integer yresolution\" [32]\n" + CAMERA;
        // One best-candidate sampler and two stratified ones, with jitter on and off.
        String[] samplers = {"Sampler \"bestcandidate\" \"integer pixelsamples\" [4]\n",
            "Sampler \"stratified\" \"integer xsamples\" [2] \"integer ysamples\" [2] \"bool jitter\" [\"true\"]\n",
            "Sampler \"stratified\" \"integer xsamples\" [2] \"integer ysamples\" [2] \"bool jitter\" [\"false\"]\n"};
        for (String s : samplers) {
            BufferedImage img = render(s + film + world);
            assertTrue(gray(img, 16, 16) > 40, s);
            assertEquals(0, gray(img, 0, 0), s);
        }
        // Each pixel filter must give a lit centre and a black corner.
        for (String f : new String[]{"box", "gaussian", "sinc", "triangle", "mitchell"}) {
            BufferedImage img = render(OPTIONS + "PixelFilter \"" + f + "\"\n" + film + world);
            assertTrue(gray(img, 16, 16) > 40, f);
            assertEquals(0, gray(img, 0, 0), f);
        }
    }

    @Test
    public void surfaceIntegrators() throws Exception {
        String[] integrators = {"SurfaceIntegrator \"directlighting\" \"string strategy\" [\"all\"]\n",
            "SurfaceIntegrator \"directlighting\" \"string strategy\" [\"one\"]\n",
            "SurfaceIntegrator \"whitted\"\n"};
        BufferedImage first = null;
        for (String i : integrators) {
            // Each integrator renders the same lit sphere, and each must light the centre above
            // 40.
            BufferedImage img = render(scene(i, LIGHT + SPHERE));
            assertTrue(gray(img, 16, 16) > 40, i);
            if (first == null) {
                first = img;
            } else {
                // One light, one sample: every strategy sees the same radiance.
                assertTrue(Math.abs(gray(img, 16, 16) - gray(first, 16, 16)) < 3, i);
            }
        }
    }

    @Test
    public void gridAndNoAcceleratorAgree() throws Exception {
        String world = LIGHT + SPHERE + "Translate 1.5 0 0\n" + SPHERE + "Shape \"box\" \"point p1\" [-3 -3 -3] \"point p2\" [3 3 -2]\n";
        // Two spheres and a box wall must render identically with the grid and with no
        // accelerator.
        assertTrue(sameImage(render(scene("Accelerator \"grid\"\n", world)), render(scene("Accelerator \"none\"\n", world))));
    }
}
