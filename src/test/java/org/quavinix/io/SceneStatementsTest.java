/*
 * Drives the PBRT scene reader through the whole read-and-render path of TestScenes and checks the
 * results by pixel brightness. seenAt places a small sphere after the statements under test, so
 * where the sphere lands in the 32x32 image shows the transform those statements left current.
 * Parse failures are checked by their message text and by their start and end positions, which
 * select the offending token in the source text.
 */
package org.quavinix.io;

import static org.junit.jupiter.api.Assertions.*;
import static org.quavinix.io.TestScenes.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Transform statements, attribute blocks, Include and parse errors.
 */
public class SceneStatementsTest {

    /**
     * Radius 0.3 keeps the sphere to a few pixels, so a one-unit world shift moves it well clear
     * of the image centre at 16, 16.
     */
    private static final String SMALL = "Shape \"sphere\" \"float radius\" [0.3]\n";

    /** Renders a small sphere after the given statements and tells whether pixel x, y shows it. */
    private static boolean seenAt(String statements, int x, int y) throws Exception {
        // The sphere comes after the statements so it picks up whatever transform they leave
        // current; a gray above 20 counts as lit.
        return gray(render(scene("", LIGHT + statements + SMALL)), x, y) > 20;
    }

    @Test
    public void transformStatementsPlaceTheShape() throws Exception {
        assertTrue(seenAt("", 16, 16));
        // World +x is image left for this camera (the left-handed convention).
        assertTrue(seenAt("Translate 1 0 0\n", 7, 16));
        assertFalse(seenAt("Translate 1 0 0\n", 16, 16));
        assertTrue(seenAt("Translate 0 1 0\n", 16, 7));
        // Rotate turns the following Translate, so its +x step becomes a +y step and the sphere
        // appears above centre.
        assertTrue(seenAt("Rotate 90 0 0 1 Translate 1 0 0\n", 16, 7));
        // Scale 2 doubles the later 0.5 step into one unit, matching a plain Translate 1 0 0.
        assertTrue(seenAt("Scale 2 2 2 Translate 0.5 0 0\n", 7, 16));
        assertTrue(seenAt("Transform [1 0 0 0  0 1 0 0  0 0 1 0  1 0 0 1]\n", 7, 16));
        // ConcatTransform multiplies onto the earlier upward Translate instead of replacing it, so
        // the sphere moves in both x and y.
        assertTrue(seenAt("Translate 0 1 0 ConcatTransform [1 0 0 0  0 1 0 0  0 0 1 0  1 0 0 1]\n", 7, 7));
        // Identity drops the earlier upward step, leaving only the x move.
        assertTrue(seenAt("Translate 0 1 0 Identity Translate 1 0 0\n", 7, 16));
        assertTrue(seenAt("LookAt 0 0 0  1 0 0  0 1 0 Translate 0 0 -1\n", 7, 16));
        // Back in camera space: the sphere 5 units down the view axis sits at the world origin.
        assertTrue(seenAt("Translate 1 1 0 CoordSysTransform \"camera\" Translate 0 0 5\n", 16, 16));
        // Each Begin/End pair restores the transform saved at Begin, so moves inside the block do
        // not reach the sphere after it, while moves made before the block still do.
        assertTrue(seenAt("AttributeBegin Translate 1 0 0 AttributeEnd\n", 16, 16));
        assertTrue(seenAt("Translate 1 0 0 AttributeBegin Translate 0 1 0 AttributeEnd\n", 7, 16));
        assertTrue(seenAt("TransformBegin Translate 1 0 0 TransformEnd\n", 16, 16));
    }

    @Test
    public void includeReadsAFileBesideTheScene(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("part.pbrt"), "Translate 1 0 0\n" + SMALL);
        // The scene's directory is passed to the reader, and the relative Include path is resolved
        // against it.
        BufferedImage img = image(renderer(scene("", LIGHT + "Include \"part.pbrt\"\n"), dir.toFile()));
        assertTrue(gray(img, 7, 16) > 20);
        // A missing include file makes renderer fail with IOException.
        assertThrows(IOException.class, () -> renderer(scene("", "Include \"missing.pbrt\"\n"), dir.toFile()));
    }

    @Test
    public void errorsNameWhatWasExpectedAndWhere() throws Exception {
        String text = "Film \"image\"\nShape \"sphere\" \"float radius\" [ x ]\n";
        ParseException e = assertThrows(ParseException.class,
                () -> new PBRTSceneReader().read(new StringReader(text), new File(".")));
        assertTrue(e.getMessage().contains("expected:number"), e.getMessage());
        assertTrue(e.getMessage().contains("found:x"), e.getMessage());
        assertTrue(e.getMessage().contains("line:2"), e.getMessage());
        // End positions are inclusive, hence the +1 to select exactly the bad token x.
        assertEquals("x", text.substring(e.getStartPosition(), e.getEndPosition() + 1));

        String unsupported = "Frobnicate \"x\"\n";
        ParseException u = assertThrows(ParseException.class,
                () -> new PBRTSceneReader().read(new StringReader(unsupported), new File(".")));
        assertTrue(u.getMessage().contains("Unsupported statement"), u.getMessage());
        // The error points at the first character of the unknown statement word.
        assertEquals(0, u.getStartPosition());

        for (String block : new String[]{"Attribute", "Transform"}) {
            String unmatched = "WorldBegin\n" + block + "Begin " + block + "End\n" + block + "End\nWorldEnd\n";
            ParseException b = assertThrows(ParseException.class,
                    () -> new PBRTSceneReader().read(new StringReader(unmatched), new File(".")));
            assertEquals(block + "End without " + block + "Begin, line:3", b.getMessage());
            assertEquals(block + "End", unmatched.substring(b.getStartPosition(), b.getEndPosition() + 1));
        }

        // A bare hyperboloid's default points lie on a line through the origin.
        ParseException h = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(ParseException.class,
                () -> new PBRTSceneReader().read(new StringReader("WorldBegin\nShape \"hyperboloid\"\nWorldEnd\n"), new File("."))));
        // The preemptive timeout fails the test if reading the bare shape does not finish within
        // ten seconds.
        assertTrue(h.getMessage().startsWith("No hyperboloid passes through p1"), h.getMessage());
        assertTrue(h.getMessage().endsWith(", line:2"), h.getMessage());
    }
}
