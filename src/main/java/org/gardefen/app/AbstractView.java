package org.gardefen.app;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.URI;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * A base for views: a JPanel that keeps the application, the URI and the
 * unsaved-changes flag. Subclasses implement init, clear, isEmpty, read,
 * write and getUndoManager, and call setHasUnsavedChanges(true) when the
 * document changes.
 */
public abstract class AbstractView extends JPanel implements View {

    private Application application;
    private URI uri;
    private boolean hasUnsavedChanges;

    public URI getURI() {
        return uri;
    }

    public void setURI(URI newValue) {
        URI oldValue = uri;
        uri = newValue;
        firePropertyChange(URI_PROPERTY, oldValue, newValue);
    }

    public boolean hasUnsavedChanges() {
        return hasUnsavedChanges;
    }

    /** Sets the unsaved-changes flag. */
    protected void setHasUnsavedChanges(boolean newValue) {
        hasUnsavedChanges = newValue;
    }

    public void markChangesAsSaved() {
        setHasUnsavedChanges(false);
    }

    /**
     * Does nothing: a view that can export overrides this; the default model
     * registers no export action.
     */
    public void export(File f, FileFilter filter, Component accessory) throws IOException {
    }

    /** Returns this panel. */
    public JComponent getComponent() {
        return this;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application newValue) {
        application = newValue;
    }

    /** Does nothing. */
    public void dispose() {
    }
}
