/*
 * Puts a one-line scene in the editor, waits for its seven scanned tokens, then captures standard
 * output while Debug > Dump Scanner prints them.
 */
package ch.randelshofer.jpbrt;

import static ch.randelshofer.jpbrt.GuiFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * Debug > Dump Scanner prints the tokens of the editor's current text.
 */
public class DumpScannerTest {

    @Test
    public void dumpScannerPrintsTheCurrentTokens() throws Exception {
        QUAVINIXView view = start();
        onEdt(() -> {
            view.getEditor().setText("Shape \"sphere\" [1.5]");
            return null;
        });
        waitFor(() -> view.getScanner().size() == 7);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            click(view, "debug.dumpScanner");
            // The click runs later on the event thread, so the test waits for the blank line that
            // ends the dump.
            waitFor(() -> out.toString().endsWith("\n\n"));
        } finally {
            System.setOut(stdout);
        }
        // Each line holds a number, the token's offset and length, and its quoted text; the quoted
        // sphere token starts at 6 and is 8 characters long.
        assertEquals("5 0 5 \"Shape\"\n0 5 1 \" \"\n17 6 8 \"\"sphere\"\"\n0 14 1 \" \"\n"
                + "7 15 1 \"[\"\n3 16 3 \"1.5\"\n7 19 1 \"]\"\n\n", out.toString());
        onEdt(() -> {
            frame(view).dispose();
            return null;
        });
    }
}
