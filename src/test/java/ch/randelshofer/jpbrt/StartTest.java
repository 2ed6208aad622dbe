/*
 * Starts the program once without a file and once with a scene file. It checks that the editor
 * shows the bundled template.pbrt or the file's text, and that the window title and menu bar
 * match.
 */
package ch.randelshofer.jpbrt;

import static ch.randelshofer.jpbrt.GuiFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starting the program with and without a scene file.
 */
public class StartTest {

    @Test
    public void startsWithTheTemplateOrTheFileGiven(@TempDir Path dir) throws Exception {
        QUAVINIXView untitled = start();
        String template = new String(QUAVINIXView.class.getResourceAsStream("template.pbrt").readAllBytes(), StandardCharsets.UTF_8);
        // Both sides are trimmed, so leading or trailing whitespace differences between the
        // resource and the editor text are ignored.
        waitFor(() -> template.trim().equals(untitled.getEditor().getText().trim()));
        assertEquals("Untitled - quaviNix", onEdt(() -> frame(untitled).getTitle()));
        // The untitled window's menu bar holds five menus.
        assertEquals(5, onEdt(() -> frame(untitled).getJMenuBar().getMenuCount()));

        Path scene = dir.resolve("ball.pbrt");
        Files.writeString(scene, "WorldBegin\nShape \"sphere\"\nWorldEnd\n");
        QUAVINIXView view = start(scene.toString());
        waitFor(() -> view.getEditor().getText().startsWith("WorldBegin"));
        // The title is built from the file name alone, not its directory.
        assertEquals("ball.pbrt - quaviNix", onEdt(() -> frame(view).getTitle()));
    }
}
