package org.gardefen.app.action.file;

import org.gardefen.app.Application;
import org.gardefen.app.View;

/**
 * Lets the user choose a file and opens it: in this view when the view is
 * empty and untitled, otherwise in a new window.
 */
public class OpenFileAction extends LoadFileAction {

    public static final String ID = "file.open";

    public OpenFileAction(Application app, View view) {
        super(app, view, ID);
    }

    @Override
    protected View getTargetView() {
        if (view.isEmpty() && view.getURI() == null) {
            return view;
        }
        View v = app.createView();
        app.show(v);
        return v;
    }
}
