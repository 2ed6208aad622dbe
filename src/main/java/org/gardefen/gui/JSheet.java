package org.gardefen.gui;

import javax.swing.JDialog;

/**
 * A modal dialog attached to a window; the source of a SheetEvent.
 */
public class JSheet extends JDialog {
}
