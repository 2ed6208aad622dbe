package org.gardefen.app;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.filechooser.FileFilter;
import javax.swing.undo.UndoManager;

import org.gardefen.annotations.NotNull;
import org.gardefen.gui.URIChooser;

/**
 * A view shows one document in a window of the {@link Application}.
 * <p>
 * The application creates a view through the model, then calls
 * setApplication, init, and sets the action map the model made for it.
 * Then it either calls clear (for a new document) or read (to load a file);
 * both are called off the event dispatch thread.
 * {@link AbstractView} implements the bookkeeping methods.
 */
@NotNull
public interface View extends Disposable {

    /** Name of the bound property fired by setURI. */
    public static final String URI_PROPERTY = "uri";

    /**
     * Builds the components of the view. Called once, on the event dispatch
     * thread, after setApplication.
     */
    public void init();

    /**
     * Sets the view to a new, untitled document. Called off the event
     * dispatch thread.
     */
    public void clear();

    /**
     * Returns true if the view shows nothing the user would lose; the Open
     * action loads a file into an empty view instead of opening a new one.
     */
    public boolean isEmpty();

    /**
     * Returns the URI of the document, or null if it has not been saved yet.
     */
    public URI getURI();

    /**
     * Sets the URI of the document and fires URI_PROPERTY.
     */
    public void setURI(URI newValue);

    /**
     * Reads the document from the URI. Called off the event dispatch thread.
     *
     * @param chooser the chooser the user picked the URI with (e.g. for the
     * character set in its accessory), or null
     */
    public void read(URI uri, URIChooser chooser) throws IOException;

    /**
     * Writes the document to the URI. Called off the event dispatch thread.
     *
     * @param chooser the chooser the user picked the URI with, or null
     */
    public void write(URI uri, URIChooser chooser) throws IOException;

    /**
     * Exports the document to the file in the format of the filter. Called by
     * the export action after the user chose a file in the model's export
     * chooser; accessory is the chooser's accessory. Called off the event
     * dispatch thread.
     */
    public void export(File f, FileFilter filter, Component accessory) throws IOException;

    /**
     * Returns true if the document has changed since it was last read,
     * written or cleared.
     */
    public boolean hasUnsavedChanges();

    /**
     * Marks the document as having no unsaved changes. Called by the
     * application after clear, read and write.
     */
    public void markChangesAsSaved();

    /**
     * Returns the undo manager that the Undo and Redo actions work on.
     */
    public UndoManager getUndoManager();

    /**
     * Returns the component that the application puts in the window.
     */
    public JComponent getComponent();

    public Application getApplication();

    public void setApplication(Application newValue);

    /** The actions run only while the view is enabled; it is disabled
     * while a file is being read or written. */
    public boolean isEnabled();

    public void setEnabled(boolean newValue);

    /**
     * Returns the action map that the model created for this view (see
     * {@link DefaultApplicationModel#createActionMap}).
     */
    public ActionMap getActionMap();

    public void setActionMap(ActionMap newValue);

    public void addPropertyChangeListener(PropertyChangeListener l);
}
