/*
 * Mirrors the current filter of a file chooser: the constructor and a listener on the chooser's
 * filter property both call showAccessoryOf, which rebuilds the panel's content.
 */
package ch.randelshofer.io;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * A chooser accessory that shows the accessory of the chooser's current filter, when that filter
 * is a ConfigurableFileFilter that has one.
 */
public class ConfigurableFileFilterAccessory extends JPanel {

    public ConfigurableFileFilterAccessory(final JFileChooser chooser) {
        super(new BorderLayout());
        chooser.addPropertyChangeListener(JFileChooser.FILE_FILTER_CHANGED_PROPERTY, new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                showAccessoryOf(chooser);
            }
        });
        // Shows the accessory of the starting filter, since the listener fires only on later
        // changes.
        showAccessoryOf(chooser);
    }

    private void showAccessoryOf(JFileChooser chooser) {
        // Emptied first, so a plain filter or a null accessory leaves the panel empty.
        removeAll();
        if (chooser.getFileFilter() instanceof ConfigurableFileFilter) {
            JComponent a = ((ConfigurableFileFilter) chooser.getFileFilter()).getAccessory();
            if (a != null) {
                add(a, BorderLayout.CENTER);
            }
        }
        revalidate();
        repaint();
    }
}
