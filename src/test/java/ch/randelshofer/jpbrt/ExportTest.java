/*
 * Starts a view and exports through the File > Export chooser with the package interchange filter
 * and a temporary target. It then checks that the file path and the filter description land in the
 * user preferences of the view's package, and that a second view's export chooser opens preset
 * with both. The finally block removes both keys so later runs start without them.
 */
package ch.randelshofer.jpbrt;

import static ch.randelshofer.jpbrt.GuiFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import ch.randelshofer.io.ConfigurableFileFilterAccessory;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Export: the chooser offers the export formats; the view records the file and the format,
 * and the next export chooser starts with them.
 */
public class ExportTest {

    private static final String PIF = "SCORM Package Interchange Format (.zip)";

    private static JFileChooser openChooser(QUAVINIXView view) throws Exception {
        click(view, "file.export");
        JDialog d = dialog();
        return onEdt(() -> find(d, JFileChooser.class));
    }

    @Test
    public void exportRecordsFileAndFilterForTheNextChooser(@TempDir Path dir) throws Exception {
        Preferences prefs = Preferences.userNodeForPackage(QUAVINIXView.class);
        File target = dir.resolve("out.zip").toFile();
        try {
            QUAVINIXView view = start();
            JFileChooser chooser = openChooser(view);
            assertEquals(JFileChooser.SAVE_DIALOG, chooser.getDialogType());
            // With the accept-all filter dropped, the three export formats must appear in exactly
            // this order.
            assertEquals(List.of("ILIAS Question Pool (.zip)", PIF, "SCORM Content Package (folder)"),
                    onEdt(() -> Arrays.stream(chooser.getChoosableFileFilters())
                            .filter(f -> f != chooser.getAcceptAllFileFilter()).map(FileFilter::getDescription).toList()));
            assertTrue(chooser.getAccessory() instanceof ConfigurableFileFilterAccessory);
            onEdt(() -> {
                chooser.setFileFilter(Arrays.stream(chooser.getChoosableFileFilters())
                        .filter(f -> f.getDescription().equals(PIF)).findFirst().get());
                chooser.setSelectedFile(target);
                return null;
            });
            press(chooser, "Export");
            // Export finishes later, so the test polls until the preference holds the target path
            // and the view is enabled.
            waitFor(() -> target.getPath().equals(prefs.get("projectExportFile", null)) && view.isEnabled());
            assertEquals(PIF, prefs.get("projectExportFilter", null));

            // The second view's chooser must start from the stored file and filter.
            QUAVINIXView next = start();
            JFileChooser nextChooser = openChooser(next);
            assertEquals(target, nextChooser.getSelectedFile());
            assertEquals(PIF, nextChooser.getFileFilter().getDescription());
            // Cancel closes the chooser without exporting, and the test waits for it to hide
            // before disposing both frames.
            press(nextChooser, "Cancel");
            waitFor(() -> !nextChooser.isShowing());
            onEdt(() -> {
                frame(view).dispose();
                frame(next).dispose();
                return null;
            });
        } finally {
            prefs.remove("projectExportFile");
            prefs.remove("projectExportFilter");
        }
    }
}
