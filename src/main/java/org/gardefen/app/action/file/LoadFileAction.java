package org.gardefen.app.action.file;

import java.awt.event.ActionEvent;
import java.net.URI;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.gardefen.app.Application;
import org.gardefen.app.View;
import org.gardefen.app.action.AbstractViewAction;
import org.gardefen.gui.URIChooser;
import org.gardefen.gui.Worker;
import org.gardefen.util.ResourceBundleUtil;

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
     * Reads the URI into the view off the event dispatch thread; the view is
     * disabled meanwhile. On success the view gets the URI and has no unsaved
     * changes; on failure a message is shown.
     *
     * @param chooser the chooser the URI was chosen with, or null
     */
    public void loadViewFromURI(final View view, final URI uri, final URIChooser chooser) {
        view.setEnabled(false);
        new Worker<Object>() {

            @Override
            protected Object construct() throws Exception {
                view.read(uri, chooser);
                return null;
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
                        ResourceBundleUtil.getBundle("org.gardefen.app.Labels").getFormatted("file.load.couldntLoad.message", uri, error),
                        null, JOptionPane.ERROR_MESSAGE);
            }

            @Override
            protected void finished() {
                view.setEnabled(true);
            }
        }.start();
    }
}
