/*
 * Creates and shows a new view. The view is cleared on a Worker thread and kept disabled until the
 * clearing ends.
 */
package org.gardefen.app.action.file;

import java.awt.event.ActionEvent;

import org.gardefen.app.Application;
import org.gardefen.app.View;
import org.gardefen.app.action.AbstractViewAction;
import org.gardefen.gui.Worker;

/**
 * Opens a new window with a new, cleared view.
 */
public class NewFileAction extends AbstractViewAction {

    public static final String ID = "file.new";

    public NewFileAction(Application app) {
        super(app, null, ID);
    }

    public void actionPerformed(ActionEvent evt) {
        final View v = app.createView();
        app.show(v);
        // The view is disabled before clearing starts, so actions that check isEnabled ignore it
        // meanwhile.
        v.setEnabled(false);
        new Worker<Object>() {

            @Override
            protected Object construct() {
                // Runs off the event dispatch thread.
                v.clear();
                return null;
            }

            @Override
            protected void done(Object value) {
                // Only after a successful clear is the view marked as saved, so a new view does
                // not count as having unsaved changes.
                v.markChangesAsSaved();
            }

            @Override
            protected void finished() {
                v.setEnabled(true);
            }
        }.start();
    }
}
