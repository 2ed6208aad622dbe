package org.gardefen.app.action.file;

import java.awt.event.ActionEvent;
import java.net.URI;

import javax.swing.JFileChooser;

import org.gardefen.app.Application;
import org.gardefen.app.View;
import org.gardefen.app.action.AbstractViewAction;
import org.gardefen.gui.URIChooser;

/**
 * Writes the view to its URI; when it has none, lets the user choose one
 * in the model's save chooser first.
 */
public class SaveFileAction extends AbstractViewAction {

    public static final String ID = "file.save";
    private final boolean saveAs;
    private URIChooser chooser;

    public SaveFileAction(Application app, View view) {
        this(app, view, ID, false);
    }

    /**
     * @param saveAs true to always ask for the URI
     */
    protected SaveFileAction(Application app, View view, String id, boolean saveAs) {
        super(app, view, id);
        this.saveAs = saveAs;
    }

    public void actionPerformed(ActionEvent evt) {
        if (!view.isEnabled()) {
            return;
        }
        if (!saveAs && view.getURI() != null) {
            saveViewToURI(view.getURI(), null);
            return;
        }
        if (chooser == null) {
            chooser = app.getModel().createSaveChooser(app, view);
        }
        if (chooser.showSaveDialog(view.getComponent()) == JFileChooser.APPROVE_OPTION) {
            saveViewToURI(chooser.getSelectedURI(), chooser);
        }
    }

    /**
     * Writes the view to the URI off the event dispatch thread, as transfer describes.
     */
    protected void saveViewToURI(final URI uri, final URIChooser chooser) {
        transfer(view, uri, "file.save.couldntSave.message", () -> {
            view.write(uri, chooser);
            return null;
        });
    }
}
