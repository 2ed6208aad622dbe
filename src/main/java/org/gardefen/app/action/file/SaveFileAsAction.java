package org.gardefen.app.action.file;

import org.gardefen.app.Application;
import org.gardefen.app.View;

/**
 * Lets the user choose a URI in the model's save chooser and writes the
 * view to it.
 */
public class SaveFileAsAction extends SaveFileAction {

    public static final String ID = "file.saveAs";

    public SaveFileAsAction(Application app, View view) {
        super(app, view, ID, true);
    }
}
