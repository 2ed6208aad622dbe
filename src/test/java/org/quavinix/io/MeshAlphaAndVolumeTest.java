/*
 * Renders a lit square mesh and reads the pixel at (16,16) to check what the alpha settings do. A
 * zero float texture or float alpha removes the mesh and leaves black, a one keeps it lit, and a
 * missing texture name is a ParseException. The VolumeIntegrator statement and the
 * discarddegenerateUVs parameter are only checked to be accepted without changing the lit result.
 */
package org.quavinix.io;

import static org.junit.jupiter.api.Assertions.*;
import static org.quavinix.io.TestScenes.*;

import org.junit.jupiter.api.Test;

/**
 * VolumeIntegrator and Texture statements, numeric alpha and discarddegenerateUVs.
 */
public class MeshAlphaAndVolumeTest {

    /**
     * Two triangles cover the square from -1 to 1 in the z = 0 plane, with uv corners from 0 to 1.
     */
    private static final String QUAD = "Shape \"trianglemesh\" \"integer indices\" [0 1 2 0 2 3]"
            + " \"point P\" [-1 -1 0 1 -1 0 1 1 0 -1 1 0] \"float uv\" [0 0 1 0 1 1 0 1]";

    private static int centre(String world) throws Exception {
        return gray(render(scene("", LIGHT + world)), 16, 16);
    }

    @Test
    public void volumeIntegratorStatementIsAccepted() throws Exception {
        String world = LIGHT + "Shape \"sphere\"\n";
        assertTrue(sameImage(render(scene("", world)),
                render(scene("VolumeIntegrator \"single\" \"float stepsize\" [0.5]\n", world))));
    }

    @Test
    public void namedFloatTextureCutsTheMesh() throws Exception {
        // A texture of 0 cuts the whole quad away, so the pixel is black; a texture of 1 leaves it
        // lit.
        assertEquals(0, centre("Texture \"cut\" \"float\" \"constant\" \"float value\" [0]\n" + QUAD + " \"string alpha\" \"cut\"\n"));
        assertTrue(centre("Texture \"cut\" \"float\" \"constant\" \"float value\" [1]\n" + QUAD + " \"string alpha\" \"cut\"\n") > 40);
        // Naming an undefined texture fails while the scene is read, not as an empty image.
        ParseException e = assertThrows(ParseException.class, () -> centre(QUAD + " \"string alpha\" \"nothing\"\n"));
        assertTrue(e.getMessage().contains("Couldn't find float texture"), e.getMessage());
    }

    @Test
    public void numericAlpha() throws Exception {
        assertEquals(0, centre(QUAD + " \"float alpha\" [0]\n"));
        assertTrue(centre(QUAD + " \"float alpha\" [1]\n") > 40);
    }

    @Test
    public void discardDegenerateUVsIsAccepted() throws Exception {
        assertTrue(centre(QUAD + " \"bool discarddegenerateUVs\" [\"true\"]\n") > 40);
    }
}
