package org.gardefen.gui;

import java.awt.Component;
import java.net.URI;

import javax.swing.JComponent;
import javax.swing.filechooser.FileFilter;

import org.gardefen.annotations.NotNull;

/**
 * A chooser for URIs. The methods other than getSelectedURI have the meaning
 * they have in JFileChooser, and return its option constants.
 */
@NotNull
public interface URIChooser {

    /**
     * Returns the URI the user chose, or null if none is chosen.
     */
    public URI getSelectedURI();

    /**
     * Shows a modal dialog for opening a URI.
     */
    public int showOpenDialog(Component parent);

    /**
     * Shows a modal dialog for saving to a URI.
     */
    public int showSaveDialog(Component parent);

    /**
     * Shows a modal dialog with the given approve button text (null keeps
     * the text set on the chooser).
     */
    public int showDialog(Component parent, String approveButtonText);

    /**
     * Returns the accessory component of the chooser, or null.
     */
    public JComponent getAccessory();

    /**
     * Returns the file filter the user chose.
     */
    public FileFilter getFileFilter();
}
