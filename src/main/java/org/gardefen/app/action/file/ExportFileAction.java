/*
 * Exports a view to a file the user picks. The file is written on a Worker thread while the view
 * is disabled. Failures are reported in a dialog, and the view is enabled again whether the export
 * succeeds or fails.
 */
package org.gardefen.app.action.file;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.gardefen.app.Application;
import org.gardefen.app.View;
import org.gardefen.app.action.AbstractViewAction;
import org.gardefen.gui.URIChooser;
import org.gardefen.gui.Worker;
import org.gardefen.util.ResourceBundleUtil;

/**
 * Lets the user choose a file in the model's export chooser and exports the
 * view to it with the chosen filter.
 */
public class ExportFileAction extends AbstractViewAction {

    public static final String ID = "file.export";
    /**
     * Created on first use and then reused, so each later export shows the same chooser object
     * with its state intact.
     */
    private URIChooser chooser;

    public ExportFileAction(Application app, View view) {
        super(app, view, ID);
    }

    public void actionPerformed(ActionEvent evt) {
        // A disabled view is skipped, which also keeps a second export from starting while one is
        // still running.
        if (!view.isEnabled()) {
            return;
        }
        if (chooser == null) {
            chooser = app.getModel().createExportChooser(app, view);
        }
        if (chooser.showSaveDialog(view.getComponent()) == JFileChooser.APPROVE_OPTION) {
            final File f = new File(chooser.getSelectedURI());
            // Disabling the view makes actions that check isEnabled, such as close and export,
            // ignore it until finished re-enables it.
            view.setEnabled(false);
            new Worker<Object>() {

                @Override
                protected Object construct() throws Exception {
                    // Runs off the event dispatch thread and reads the filter and accessory from
                    // the shared chooser at that moment.
                    view.export(f, chooser.getFileFilter(), chooser.getAccessory());
                    return null;
                }

                @Override
                protected void failed(Throwable error) {
                    // Runs on the event dispatch thread; the message is formatted with the target
                    // file and the error.
                    error.printStackTrace();
                    JOptionPane.showMessageDialog(view.getComponent(),
                            ResourceBundleUtil.getBundle("org.gardefen.app.Labels").getFormatted("file.export.couldntExport.message", f, error),
                            null, JOptionPane.ERROR_MESSAGE);
                }

                @Override
                protected void finished() {
                    // Runs after both success and failure, so the view is never left disabled.
                    view.setEnabled(true);
                }
            }.start();
        }
    }
}
