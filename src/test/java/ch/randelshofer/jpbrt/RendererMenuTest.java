/*
 * Drives the Renderer menu of a view and checks the result. One test loads a small scene file and
 * starts a render. It checks the ordered status messages, the size of the shown image and the
 * Start/Stop enabled states. It then renders a larger scene and stops it midway. Another test
 * checks that the Update While Rendering checkbox writes its state to the preferences and that a
 * new view reads it back. A last test checks that a parse error selects the offending token in the
 * editor.
 */
package ch.randelshofer.jpbrt;

import static ch.randelshofer.jpbrt.GuiFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Renderer menu: Start, Stop, Update While Rendering, and a scene that does not parse.
 */
public class RendererMenuTest {

    /**
     * Builds a scene with the given film size and pixel samples: a point light and a sphere moved
     * 5 units along z.
     */
    private static String scene(int width, int height, int samples) {
        return "Film \"image\" \"integer xresolution\" [" + width + "] \"integer yresolution\" [" + height + "]\n"
                + "Sampler \"bestcandidate\" \"integer pixelsamples\" [" + samples + "]\n"
                + "WorldBegin\nLightSource \"point\" \"color I\" [10 10 10]\n"
                + "Translate 0 0 5\nShape \"sphere\"\nWorldEnd\n";
    }

    private static String status(QUAVINIXView view) {
        return view.statusLabel.getText();
    }

    /**
     * Start and Stop are checked as opposites, so exactly one of them is enabled.
     */
    private static void assertMenuState(QUAVINIXView view, boolean startEnabled) throws Exception {
        assertEquals(startEnabled, menuItem(view, "renderer.start").isEnabled());
        assertEquals(!startEnabled, menuItem(view, "renderer.stop").isEnabled());
    }

    /**
     * Also requires that the Rendered Image tab is the selected one, and returns the icon of the
     * panel's first JLabel.
     */
    private static Icon shownImage(QUAVINIXView view) throws Exception {
        return onEdt(() -> {
            JTabbedPane tabs = find(view, JTabbedPane.class);
            RendererPanel panel = find(view, RendererPanel.class);
            assertSame(panel, tabs.getSelectedComponent());
            assertEquals("Rendered Image", tabs.getTitleAt(tabs.getSelectedIndex()));
            return find(panel, JLabel.class).getIcon();
        });
    }

    @Test
    public void startRendersAndStopEndsARunningRender(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("small.pbrt");
        Files.writeString(file, scene(60, 40, 1));
        QUAVINIXView view = start(file.toString());
        waitFor(() -> view.getEditor().getText().startsWith("Film"));
        List<String> texts = new CopyOnWriteArrayList<>();
        onEdt(() -> {
            // Every text the status label takes is recorded, so steps that flash by between polls
            // still get caught. A CopyOnWriteArrayList is used because the listener adds from the
            // Swing thread while the test thread reads.
            view.statusLabel.addPropertyChangeListener("text", e -> texts.add((String) e.getNewValue()));
            return null;
        });
        assertMenuState(view, true);

        click(view, "renderer.start");
        waitFor(() -> status(view).startsWith("Rendering done in "));
        List<String> steps = List.of("Parsing scene...", "Creating scene...", "Rendering scene...");
        // Progress and other messages are filtered out; the three steps must appear in this order.
        assertEquals(steps, texts.stream().filter(steps::contains).toList());
        assertTrue(onEdt(() -> view.statusLabel.isShowing()));
        Icon image = shownImage(view);
        // The 60x40 film is shown at 120x80, twice its size, while the 400-wide one below is shown
        // at 400.
        assertEquals(120, image.getIconWidth());
        assertEquals(80, image.getIconHeight());
        assertMenuState(view, true);

        // A larger image shows at its own size; the render runs until Stop ends it.
        onEdt(() -> {
            // 1024 samples per pixel keeps this render running long enough to be stopped.
            view.getEditor().setText(scene(400, 300, 1024));
            return null;
        });
        click(view, "renderer.start");
        // Stop is pressed once the status shows the render's progress, as a user sees it.
        waitFor(() -> status(view).matches("Rendering scene\\.\\.\\. \\d+ %.*"));
        assertMenuState(view, false);
        assertEquals(400, shownImage(view).getIconWidth());
        click(view, "renderer.stop");
        waitFor(() -> status(view).startsWith("Rendering stopped after "));
        assertMenuState(view, true);
        onEdt(() -> {
            frame(view).dispose();
            return null;
        });
    }

    @Test
    public void updateWhileRenderingShowsAndPersistsItsState() throws Exception {
        Preferences prefs = Preferences.userNodeForPackage(QUAVINIXView.class);
        // Removing the key makes the view use its default, under which the checkbox starts
        // selected.
        prefs.remove("updateWhileRendering");
        try {
            QUAVINIXView view = start();
            AbstractButton box = menuItem(view, "renderer.updateWhileRendering");
            assertTrue(box instanceof JCheckBoxMenuItem && box.isSelected());
            click(view, "renderer.updateWhileRendering");
            waitFor(() -> !box.isSelected());
            assertFalse(view.isUpdateWhileRendering());
            // The preference is read with a default of true, so false here proves the click stored
            // it.
            assertFalse(prefs.getBoolean("updateWhileRendering", true));

            // A view started afterwards reads the stored false into both its property and its menu
            // checkbox.
            QUAVINIXView next = start();
            assertFalse(next.isUpdateWhileRendering());
            assertFalse(menuItem(next, "renderer.updateWhileRendering").isSelected());
            onEdt(() -> {
                frame(view).dispose();
                frame(next).dispose();
                return null;
            });
        } finally {
            prefs.remove("updateWhileRendering");
        }
    }

    @Test
    public void aSceneWithAnErrorSelectsTheBadToken() throws Exception {
        QUAVINIXView view = start();
        onEdt(() -> {
            // The lone "42" between WorldBegin and WorldEnd is not a statement, so parsing fails
            // there and the editor selects just that token.
            view.getEditor().setText("WorldBegin\n42\nWorldEnd\n");
            return null;
        });
        click(view, "renderer.start");
        waitFor(() -> status(view).contains("Parsing failed: "));
        assertEquals("42", onEdt(() -> view.getEditor().getSelectedText()));
        assertMenuState(view, true);
        onEdt(() -> {
            frame(view).dispose();
            return null;
        });
    }
}
