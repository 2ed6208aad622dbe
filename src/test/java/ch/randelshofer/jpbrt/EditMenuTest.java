/*
 * Drives the Edit menu on a freshly started view whose editor holds the template: undo and redo of
 * typing, then cut, copy, paste, delete and select all, then Find with wrap-around and a miss,
 * then Verify Syntax on a valid and an invalid scene. Each menu click runs later on the event
 * thread, so every check reads the editor through onEdt or waits for the result.
 */
package ch.randelshofer.jpbrt;

import static ch.randelshofer.jpbrt.GuiFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.KeyboardFocusManager;
import java.nio.charset.StandardCharsets;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;

/**
 * Edit menu: Undo, Redo, the clipboard, Delete, Select All, Find and Verify Syntax.
 */
public class EditMenuTest {

    @Test
    public void undoClipboardFindAndVerifySyntax() throws Exception {
        QUAVINIXView view = start();
        JTextPane editor = view.getEditor();
        String template = new String(QUAVINIXView.class.getResourceAsStream("template.pbrt").readAllBytes(), StandardCharsets.UTF_8).trim();
        waitFor(() -> template.equals(editor.getText().trim()));
        String start = text(view);
        // The clipboard actions work on the focused text.
        onEdt(() -> {
            frame(view).toFront();
            editor.requestFocus();
            return null;
        });
        // Cut, copy and paste act on the focused text, so the test waits until the editor owns
        // permanent focus.
        waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == editor);

        // Loading the template is not undoable; typing is.
        click(view, "edit.undo");
        // Nothing is undoable yet, so Undo leaves the loaded template unchanged.
        assertEquals(start, text(view));
        type(view, 0, "abc ");
        click(view, "edit.undo");
        assertEquals(start, text(view));
        click(view, "edit.redo");
        assertEquals("abc " + start, text(view));

        select(view, 0, 3);
        click(view, "edit.cut");
        // Cutting "abc" from 0 to 3 leaves the space that followed it.
        assertEquals(" " + start, text(view));
        select(view, 0, 0);
        click(view, "edit.paste");
        assertEquals("abc " + start, text(view));
        select(view, 0, 4);
        click(view, "edit.copy");
        // The text is now "abc " plus start, so its end lies four characters past start's length.
        int end = start.length() + 4;
        select(view, end, end);
        click(view, "edit.paste");
        assertEquals("abc " + start + "abc ", text(view));
        select(view, 0, 4);
        click(view, "edit.delete");
        assertEquals(start + "abc ", text(view));
        click(view, "edit.selectAll");
        // The text is start plus one trailing "abc ", so the selection covers start.length() + 4
        // characters.
        assertEquals(start.length() + 4, onEdt(() -> editor.getSelectionEnd() - editor.getSelectionStart()));

        // Find selects the next occurrence after the selection, then wraps to the start.
        int first = start.indexOf("AttributeBegin"), second = start.indexOf("AttributeBegin", first + 1);
        select(view, 0, 0);
        findText(view, "AttributeBegin", first);
        findText(view, "AttributeBegin", second);
        // The third search wraps to the first occurrence, so the test holds only while the
        // template contains just two.
        findText(view, "AttributeBegin", first);
        click(view, "edit.find");
        JDialog ask = dialog();
        onEdt(() -> {
            find(ask, JTextField.class).setText("nowhere");
            return null;
        });
        press(ask, "OK");
        waitFor(() -> !ask.isShowing());
        JDialog message = dialog();
        assertTrue(onEdt(() -> findAll(message, JLabel.class).stream().anyMatch(l -> "\"nowhere\" was not found.".equals(l.getText()))));
        press(message, "OK");
        waitFor(() -> !message.isShowing());
        // A search that finds nothing shows a message and keeps the previous selection at the
        // first occurrence.
        assertEquals(first, onEdt(editor::getSelectionStart));

        onEdt(() -> {
            editor.setText(template);
            return null;
        });
        click(view, "verifySyntax");
        waitFor(() -> view.isStatusBarVisible() && view.statusLabel.getText().equals("Syntax is correct."));
        onEdt(() -> {
            editor.setText("Translate [1 2 oops]\nWorldBegin\nWorldEnd");
            return null;
        });
        click(view, "verifySyntax");
        waitFor(() -> view.statusLabel.getText().startsWith("<html><font color=\"red\">Parsing failed"));
        // The failed parse selects the offending token in the editor.
        assertEquals("oops", onEdt(editor::getSelectedText));
    }

    static String text(QUAVINIXView view) throws Exception {
        return onEdt(() -> view.getEditor().getDocument().getText(0, view.getEditor().getDocument().getLength()));
    }

    /** Types the text at the offset as the editor's key bindings do: one replaceSelection. */
    static void type(QUAVINIXView view, int at, String s) throws Exception {
        // Collapsing the selection at the offset first makes replaceSelection insert rather than
        // overwrite.
        select(view, at, at);
        onEdt(() -> {
            view.getEditor().replaceSelection(s);
            return null;
        });
    }

    static void select(QUAVINIXView view, int start, int end) throws Exception {
        onEdt(() -> {
            // setCaretPosition puts both mark and dot at start, and moveCaretPosition moves only
            // the dot, so start to end ends up selected.
            view.getEditor().setCaretPosition(start);
            view.getEditor().moveCaretPosition(end);
            return null;
        });
    }

    /** Finds the text and waits until its occurrence at that offset is selected. */
    static void findText(QUAVINIXView view, String text, int at) throws Exception {
        click(view, "edit.find");
        JDialog ask = dialog();
        onEdt(() -> {
            find(ask, JTextField.class).setText(text);
            return null;
        });
        press(ask, "OK");
        JTextPane editor = view.getEditor();
        // The dialog closes and the selection changes after press returns, so both are polled
        // together.
        waitFor(() -> !ask.isShowing() && editor.getSelectionStart() == at && editor.getSelectionEnd() == at + text.length());
    }
}
