package org.gardefen.app.action.file;

import java.awt.event.ActionEvent;
import java.net.URI;

import javax.swing.JFileChooser;

import org.gardefen.app.Application;
import org.gardefen.app.View;
import org.gardefen.app.action.AbstractViewAction;
import org.gardefen.gui.URIChooser;

/**
 * Lets the user choose a file in the model's open chooser and loads it into
 * the view.
 */
public class LoadFileAction extends AbstractViewAction {

    public static final String ID = "file.load";
    private URIChooser chooser;

    public LoadFileAction(Application app, View view) {
        this(app, view, ID);
    }

    protected LoadFileAction(Application app, View view, String id) {
        super(app, view, id);
    }

    public void actionPerformed(ActionEvent evt) {
        if (chooser == null) {
            chooser = app.getModel().createOpenChooser(app, view);
        }
        if (chooser.showOpenDialog(view.getComponent()) == JFileChooser.APPROVE_OPTION) {
            loadViewFromURI(getTargetView(), chooser.getSelectedURI(), chooser);
        }
    }

    /** Returns the view that the chosen file is loaded into: this action's view. */
    protected View getTargetView() {
        return view;
    }

    /**
     * Reads the URI into the view off the event dispatch thread, as transfer describes.
     *
     * @param chooser the chooser the URI was chosen with, or null
     */
    public void loadViewFromURI(final View view, final URI uri, final URIChooser chooser) {
        transfer(view, uri, "file.load.couldntLoad.message", () -> {
            view.read(uri, chooser);
            return null;
        });
    }
}
