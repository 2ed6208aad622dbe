/*
 * Sets the editor font and the File > New template through the Preferences dialog, then checks
 * that both take effect. setPreferences opens the dialog, runs the given edits on the Swing
 * thread, presses OK and waits until the dialog hides. The test then reopens the dialog to confirm
 * the saved values and switches to an empty new document. It finally removes the four preference
 * keys it touched, because the user preferences node outlives the test.
 */
package ch.randelshofer.jpbrt;

import static ch.randelshofer.jpbrt.GuiFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Preferences: the editor font, and the text that File > New starts with.
 */
public class PreferencesTest {

    /** Opens the dialog from the view's File menu, lets edit change its fields, and presses OK. */
    private static void setPreferences(QUAVINIXView view, EdtTask edit) throws Exception {
        click(view, "application.preferences");
        JDialog d = dialog();
        // The dialog's components are changed on the Swing event thread, as Swing requires.
        onEdt(() -> {
            edit.run(d);
            return null;
        });
        press(d, "OK");
        // Waiting for the dialog to hide keeps a later dialog() call from finding this dialog
        // again.
        waitFor(() -> !d.isShowing());
    }

    /**
     * Lets the edit lambda call methods that throw checked exceptions; setPreferences runs it
     * inside onEdt.
     */
    private interface EdtTask {
        void run(JDialog d) throws Exception;
    }

    private static JRadioButton radio(JDialog d, String text) {
        // Matches the exact button label; get() throws NoSuchElementException when no radio button
        // has that text.
        return findAll(d, JRadioButton.class).stream().filter(b -> b.getText().equals(text)).findFirst().get();
    }

    private static JTextField templateField(JDialog d) {
        // JFormattedTextField is a JTextField subclass (a JSpinner's default editor uses one), so
        // it is filtered out to reach the template path field.
        return findAll(d, JTextField.class).stream().filter(f -> !(f instanceof JFormattedTextField)).findFirst().get();
    }

    /** Clicks File > New and returns the text of the new window once it is ready. */
    private static String newDocument(QUAVINIXView view) throws Exception {
        Set<Window> before = windows();
        click(view, "file.new");
        QUAVINIXView created = newView(before);
        return onEdt(() -> {
            // The new window is disposed in the same Swing task that reads its text, so it does
            // not stay open for later tests.
            frame(created).dispose();
            return created.getEditor().getText();
        });
    }

    @Test
    public void fontAndTemplateAreAppliedAndUsed(@TempDir Path dir) throws Exception {
        Preferences prefs = Preferences.userNodeForPackage(QUAVINIXView.class);
        Path template = dir.resolve("template.pbrt");
        Files.writeString(template, "# my template\nWorldBegin\nWorldEnd");
        try {
            QUAVINIXView view = start();
            setPreferences(view, d -> {
                find(d, JComboBox.class).setSelectedItem("Monospaced");
                find(d, JSpinner.class).setValue(20);
                radio(d, "with the template file:").setSelected(true);
                templateField(d).setText(template.toString());
            });
            // Both the editor's own font and the family stored on the document's first character
            // must change, so setting only one of them fails.
            waitFor(() -> view.getEditor().getFont().getName().equals("Monospaced")
                    && view.getEditor().getFont().getSize() == 20
                    && "Monospaced".equals(StyleConstants.getFontFamily(view.getEditor().getStyledDocument().getCharacterElement(0).getAttributes())));
            // The new document holds the file's exact content, here with no trailing newline
            // added.
            assertEquals("# my template\nWorldBegin\nWorldEnd", newDocument(view));

            setPreferences(view, d -> {
                // Reopening the dialog shows the values saved by the previous OK.
                assertEquals("Monospaced", find(d, JComboBox.class).getSelectedItem());
                assertEquals(template.toString(), templateField(d).getText());
                assertTrue(radio(d, "with the template file:").isSelected());
                radio(d, "empty").setSelected(true);
            });
            // With "empty" chosen, File > New starts with an empty string, not the template.
            assertEquals("", newDocument(view));
            onEdt(() -> {
                frame(view).dispose();
                return null;
            });
        } finally {
            // Runs even when an assertion fails, so later runs start from the default preferences.
            for (String key : new String[]{"editorFontFamily", "editorFontSize", "templateChoice", "templateFile"}) {
                prefs.remove(key);
            }
        }
    }
}
