/*
 * Runs one session through the File menu: New opens a template window, Open reads an ISO-8859-1
 * file into a new window, Save As writes UTF-16 and Save keeps it, Close disposes that window, a
 * dropped file loads into the second window, and Exit asks before quitting. A window snapshot
 * taken before each action lets newView pick out the frame that action opens. A security manager
 * turns System.exit into a counted exception so the test JVM keeps running.
 */
package ch.randelshofer.jpbrt;

import static ch.randelshofer.jpbrt.GuiFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File menu: New, Open and Save As with a character set, Save, Close, Exit, and a dropped file.
 */
public class FileMenuTest {

    @Test
    public void newOpenSaveCloseDropAndExit(@TempDir Path dir) throws Exception {
        QUAVINIXView first = start();
        String template = new String(QUAVINIXView.class.getResourceAsStream("template.pbrt").readAllBytes(), StandardCharsets.UTF_8).trim();
        // The first view is ready only once the template text has been loaded.
        waitFor(() -> template.equals(first.getEditor().getText().trim()));

        Set<Window> before = windows();
        click(first, "file.new");
        QUAVINIXView created = newView(before);
        assertEquals(template, onEdt(() -> created.getEditor().getText().trim()));
        assertEquals("Untitled - quaviNix", title(created));

        // Open a file written in ISO-8859-1, read with that character set: the first view is not
        // empty, so the file opens in a new window.
        String text = "# Grüße aus Zürich\nWorldBegin\nWorldEnd";
        Path latin = dir.resolve("latin.pbrt");
        // The umlauts and ß become single Latin-1 bytes, so reading them in another character set
        // such as UTF-8 would not give back the text.
        Files.write(latin, text.getBytes(StandardCharsets.ISO_8859_1));
        before = windows();
        click(first, "file.open");
        choose(dialog(), latin, "ISO-8859-1", "Open");
        QUAVINIXView opened = newView(before);
        assertEquals(text, onEdt(() -> opened.getEditor().getText()));
        assertEquals("latin.pbrt - quaviNix", title(opened));

        // Save As in UTF-16; Save then keeps that character set.
        Path wide = dir.resolve("wide.pbrt");
        click(opened, "file.saveAs");
        choose(dialog(), wide, "UTF-16", "Save");
        waitFor(() -> frame(opened).getTitle().equals("wide.pbrt - quaviNix") && opened.isEnabled());
        // Reading the file back as UTF-16 shows that Save As used the chosen character set.
        assertEquals(text, Files.readString(wide, StandardCharsets.UTF_16));
        onEdt(() -> {
            opened.getEditor().getDocument().insertString(0, "# ß\n", null);
            return null;
        });
        assertTrue(opened.hasUnsavedChanges());
        click(opened, "file.save");
        waitFor(() -> !opened.hasUnsavedChanges() && opened.isEnabled());
        // Save rewrote the file, inserted line included, in the UTF-16 chosen earlier.
        assertEquals("# ß\n" + text, Files.readString(wide, StandardCharsets.UTF_16));

        click(opened, "file.close");
        waitFor(() -> !frame(opened).isDisplayable());
        // Closing one window leaves the first one showing.
        assertTrue(onEdt(() -> frame(first).isShowing()));

        // A file dropped on the editor of the second window is loaded into it.
        Path dropped = dir.resolve("dropped.pbrt");
        // Files.writeString writes UTF-8, and the editor must show é unchanged after the drop.
        Files.writeString(dropped, "WorldBegin # é\nWorldEnd");
        onEdt(() -> drop(created.getEditor(), dropped));
        waitFor(() -> frame(created).getTitle().equals("dropped.pbrt - quaviNix") && created.isEnabled());
        assertEquals("WorldBegin # é\nWorldEnd", onEdt(() -> created.getEditor().getText()));

        // Exit asks because the first view has unsaved changes: Cancel keeps the program, OK exits.
        onEdt(() -> {
            // Typing into the first view gives it unsaved changes, so Exit must ask first.
            first.getEditor().replaceSelection("x");
            return null;
        });
        AtomicInteger exits = new AtomicInteger();
        // checkPermission allows everything so the program runs normally, while checkExit counts
        // the call and throws, so System.exit never stops the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.incrementAndGet();
                throw new SecurityException("exit in a test");
            }
        });
        try {
            click(first, "application.exit");
            press(dialog(), "Cancel");
            click(first, "application.exit");
            JDialog ask = dialog();
            // Cancel left the program running, so no exit was attempted before OK.
            assertEquals(0, exits.get());
            press(ask, "OK");
            waitFor(() -> exits.get() == 1);
        } finally {
            // Removing the manager restores normal exits for later tests.
            System.setSecurityManager(null);
        }
    }

    static String title(QUAVINIXView view) throws Exception {
        return onEdt(() -> frame(view).getTitle());
    }

    /** Picks the file and the character set in the chooser dialog and approves it. */
    static void choose(JDialog dialog, Path file, String charset, String approve) throws Exception {
        onEdt(() -> {
            JFileChooser chooser = find(dialog, JFileChooser.class);
            // The chooser's accessory is a CharacterSetAccessory, and the character set is picked
            // by name in its combo box.
            find((CharacterSetAccessory) chooser.getAccessory(), JComboBox.class).setSelectedItem(charset);
            chooser.setSelectedFile(file.toFile());
            return null;
        });
        press(dialog, approve);
    }

    /** Drops the file on the component through its drop target, as a drag from a file manager. */
    static Object drop(Component target, Path file) {
        // Offers only the Java file-list flavor, holding the single file.
        Transferable files = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return List.of(file.toFile());
            }
        };
        DropTarget dt = target.getDropTarget();
        // The overridden event hands out the transferable directly; acceptDrop does nothing, and
        // rejectDrop fails the test if the editor refuses the file.
        dt.drop(new DropTargetDropEvent(dt.getDropTargetContext(), new Point(5, 5), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return files.isDataFlavorSupported(flavor);
            }

            @Override
            public Transferable getTransferable() {
                return files;
            }

            @Override
            public void acceptDrop(int dropAction) {
            }

            @Override
            public void rejectDrop() {
                throw new AssertionError("drop rejected");
            }
        });
        // Returns null so the call fits the Callable that onEdt expects.
        return null;
    }
}
