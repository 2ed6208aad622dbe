package org.gardefen.app.action;

import java.net.URI;
import java.util.concurrent.Callable;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.gardefen.app.Application;
import org.gardefen.app.View;
import org.gardefen.gui.Worker;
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

    /**
     * Reads or writes the view off the event dispatch thread; the view is disabled meanwhile. On
     * success the view gets the URI and has no unsaved changes; on failure the message under
     * failureKey is shown.
     */
    protected static void transfer(final View view, final URI uri, final String failureKey, final Callable<Object> io) {
        view.setEnabled(false);
        new Worker<Object>() {

            @Override
            protected Object construct() throws Exception {
                return io.call();
            }

            @Override
            protected void done(Object value) {
                view.setURI(uri);
                view.markChangesAsSaved();
            }

            @Override
            protected void failed(Throwable error) {
                error.printStackTrace();
                JOptionPane.showMessageDialog(view.getComponent(),
                        ResourceBundleUtil.getBundle("org.gardefen.app.Labels").getFormatted(failureKey, uri, error),
                        null, JOptionPane.ERROR_MESSAGE);
            }

            @Override
            protected void finished() {
                view.setEnabled(true);
            }
        }.start();
    }
}
