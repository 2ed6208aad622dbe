/*
 * Reads one large scene twice, with display updates on and off. It starts a multithreaded render
 * and waits until some work is done. Meanwhile it counts the threads running in the renderers
 * package and checks whether the display image already holds pixels. It then stops the render and
 * requires the renderer to end as ABORTED, partway through its work. A small render run to
 * completion must report all of its work done.
 */
package org.quavinix.io;

import static org.junit.jupiter.api.Assertions.*;
import static org.quavinix.io.TestScenes.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.quavinix.core.ProgressReporter;
import org.quavinix.core.Renderer;
import org.quavinix.core.Scene;

/**
 * Threads, stopping, progress and the display updates while rendering.
 */
public class RendererControlTest {

    /**
     * 200x200 pixels at 16 samples each keep the render running long enough to be stopped partway.
     */
    private static final String BIG = "Film \"image\" \"integer xresolution\" [200] \"integer yresolution\" [200]\n"
            + "Sampler \"stratified\" \"integer xsamples\" [4] \"integer ysamples\" [4]\n" + CAMERA
            + "WorldBegin\n" + LIGHT + "Shape \"sphere\" \"float radius\" [2]\nWorldEnd\n";

    /** Starts a multithreaded render of BIG and returns once some tasks are done. */
    private static Thread start(Renderer r, Scene scene) throws Exception {
        r.setMultithreaded(true);
        Thread t = new Thread(() -> r.render(scene));
        t.start();
        // Waits for four units of work; the isAlive check ends the wait if the render finishes or
        // fails early.
        while (r.getProgressReporter().getWorkDone() < 4 && t.isAlive()) {
            Thread.sleep(2);
        }
        return t;
    }

    private static boolean anyPixel(BufferedImage img) {
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                if ((img.getRGB(x, y) & 0xffffff) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void severalThreadsProgressStopAndDisplayUpdates() throws Exception {
        for (boolean update : new boolean[]{true, false}) {
            PBRTSceneReader reader = new PBRTSceneReader();
            reader.read(new StringReader(BIG), new File("."));
            Scene scene = reader.createScene();
            Renderer r = reader.createRenderer();
            r.setUpdateDisplay(update);
            Thread t = start(r, scene);
            Set<Thread> workers = new HashSet<>();
            // Stack traces are a snapshot, so this counts the threads that had a renderers frame
            // at that instant.
            for (Thread w : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement e : w.getStackTrace()) {
                    if (e.getClassName().startsWith("org.quavinix.renderers")) {
                        workers.add(w);
                    }
                }
            }
            // With updates on, the display image holds a non-black pixel mid-render; with updates
            // off, it must still be all black.
            assertEquals(update, anyPixel(image(r)), "display filled while rendering");
            r.stopRenderer();
            // The join is bounded at 20 seconds, and the isAlive check turns a hung render into a
            // failure.
            t.join(20000);
            assertFalse(t.isAlive());
            assertEquals(Renderer.RendererState.ABORTED, r.getRendererState());
            ProgressReporter p = r.getProgressReporter();
            // Work done between zero and the total shows the stop cut the render short.
            assertTrue(p.getWorkDone() > 0 && p.getWorkDone() < p.getTotalWork());
            if (update) {
                // The thread count is asserted only in the run with display updates on.
                assertTrue(workers.size() > 1, "threads: " + workers);
            }
        }
        // A render that runs to the end reports all of its work done.
        Renderer done = renderer(scene("", LIGHT + "Shape \"sphere\"\n"), new File("."));
        assertEquals(done.getProgressReporter().getTotalWork(), done.getProgressReporter().getWorkDone());
    }
}
