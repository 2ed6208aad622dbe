/*
 * Closes a view through the application, first asking for confirmation when it has unsaved
 * changes; the confirmation text comes from the Labels bundle.
 */
package org.gardefen.app.action.file;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.gardefen.app.Application;
import org.gardefen.app.View;
import org.gardefen.app.action.AbstractViewAction;
import org.gardefen.util.ResourceBundleUtil;

/**
 * Closes the window of the view, after asking when the view has unsaved
 * changes.
 */
public class CloseFileAction extends AbstractViewAction {

    public static final String ID = "file.close";

    public CloseFileAction(Application app, View view) {
        super(app, view, ID);
    }

    public void actionPerformed(ActionEvent evt) {
        // A disabled view is ignored, such as one that the export or new-file workers have
        // disabled while they run.
        if (!view.isEnabled()) {
            return;
        }
        // Only a view with unsaved changes asks; any answer other than OK, including closing the
        // dialog, cancels the close.
        if (view.hasUnsavedChanges()
                && JOptionPane.showConfirmDialog(view.getComponent(),
                ResourceBundleUtil.getBundle("org.gardefen.app.Labels").getString("file.close.unsavedChanges.message"),
                null, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return;
        }
        app.dispose(view);
    }
}
