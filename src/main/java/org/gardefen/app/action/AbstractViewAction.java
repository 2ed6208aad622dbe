package org.gardefen.app.action;

import javax.swing.AbstractAction;

import org.gardefen.app.Application;
import org.gardefen.app.View;
import org.gardefen.util.ResourceBundleUtil;

/**
 * An action of the application that works on one view (view may be null for
 * actions of the whole application). When an id is given, the name,
 * mnemonic and accelerator come from the framework's labels
 * (org.gardefen.app.Labels) under that id.
 */
public abstract class AbstractViewAction extends AbstractAction {

    protected final Application app;
    protected final View view;

    public AbstractViewAction(Application app, View view) {
        this.app = app;
        this.view = view;
    }

    protected AbstractViewAction(Application app, View view, String id) {
        this(app, view);
        ResourceBundleUtil.getBundle("org.gardefen.app.Labels").configureAction(this, id);
    }
}
