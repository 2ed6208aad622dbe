/*
 * Adapts JFileChooser to URIChooser by turning the selected file into a file URI, or null when
 * none is selected.
 */
package org.gardefen.gui;

import java.io.File;
import java.net.URI;

import javax.swing.JFileChooser;

/**
 * A JFileChooser that is a URIChooser.
 */
public class JFileURIChooser extends JFileChooser implements URIChooser {

    public URI getSelectedURI() {
        File f = getSelectedFile();
        return f == null ? null : f.toURI();
    }
}
