/*
 * Checks that the editor colours statements, quoted strings, numbers and comments in four places:
 * the starting text, the text after an insertion, the window File > New opens, and a file loaded
 * from a temporary directory. Each check goes through waitForColors. It reads the whole document
 * and tests the foreground colour of every character at a token's first occurrence. It keeps
 * polling until all pairs match, so highlighting that lags behind a text change does not fail the
 * test.
 */
package ch.randelshofer.jpbrt;

import static ch.randelshofer.jpbrt.GuiFixture.*;

import java.awt.Color;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Statements, quoted strings, numbers and comments in their colours, in the template, after
 * edits, in File > New's window and in a loaded file.
 */
public class HighlightTest {

    /**
     * Compared with equals against the foreground attribute of each character, so these must match
     * the highlighter's colours exactly.
     */
    static final Color STATEMENT = new Color(0x0000b0), STRING = new Color(0xce7b00),
            NUMBER = new Color(0x008000), COMMENT = new Color(0x808080);

    @Test
    public void colorsFollowEditsNewDocumentsAndLoadedFiles(@TempDir Path dir) throws Exception {
        QUAVINIXView view = start();
        waitForColors(view, "LookAt", STATEMENT, "\"perspective\"", STRING, "40", NUMBER, "# A sample", COMMENT);

        onEdt(() -> {
            StyledDocument doc = (StyledDocument) view.getEditor().getDocument();
            // The insertion goes just before "Camera" and ends with "# ", so the existing Camera
            // line becomes a comment; that is why the check below expects the whole "# Camera ..."
            // line in the comment colour.
            doc.insertString(doc.getText(0, doc.getLength()).indexOf("Camera"), "Translate 77 0 0 \"here\"\n# ", null);
            return null;
        });
        waitForColors(view, "Translate", STATEMENT, "77", NUMBER, "\"here\"", STRING,
                "# Camera \"perspective\" \"float fov\" [40]", COMMENT);

        // The window set is taken before the click so newView can tell which window File > New
        // added.
        Set<Window> before = windows();
        click(view, "file.new");
        QUAVINIXView created = newView(before);
        waitForColors(created, "LookAt", STATEMENT, "\"perspective\"", STRING, "40", NUMBER, "# A sample", COMMENT);

        Path scene = dir.resolve("loaded.pbrt");
        // "# w" follows WorldBegin on the same line, so the comment must stop colouring at the
        // newline and leave Shape a statement.
        Files.writeString(scene, "WorldBegin # w\nShape \"sphere\" \"float radius\" [2.5]\nWorldEnd\n");
        QUAVINIXView loaded = start(scene.toString());
        waitForColors(loaded, "WorldBegin", STATEMENT, "\"sphere\"", STRING, "2.5", NUMBER, "# w", COMMENT);
    }

    /** Waits until each text (followed by its colour) shows in that colour where it first occurs. */
    static void waitForColors(QUAVINIXView view, Object... textsAndColors) throws Exception {
        waitFor(() -> {
            StyledDocument doc = (StyledDocument) view.getEditor().getDocument();
            String text;
            try {
                text = doc.getText(0, doc.getLength());
            } catch (Exception e) {
                // A failing getText ends the wait with an assertion error instead of being
                // retried.
                throw new AssertionError(e);
            }
            // Arguments come in text/colour pairs; an odd count makes textsAndColors[i + 1] run
            // past the end of the array.
            for (int i = 0; i < textsAndColors.length; i += 2) {
                String token = (String) textsAndColors[i];
                // Only the first occurrence is checked, so each token must first appear where the
                // expected colour applies.
                int at = text.indexOf(token);
                // Returning false instead of failing lets the wait retry while the text or its
                // colours are still being updated.
                if (at < 0) {
                    return false;
                }
                for (int k = at; k < at + token.length(); k++) {
                    if (!textsAndColors[i + 1].equals(StyleConstants.getForeground(doc.getCharacterElement(k).getAttributes()))) {
                        return false;
                    }
                }
            }
            return true;
        });
    }
}
