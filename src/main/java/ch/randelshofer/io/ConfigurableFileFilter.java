/*
 * A Swing file chooser filter that must also supply a settable accessory component and hold client
 * properties by key.
 */
package ch.randelshofer.io;

import javax.swing.JComponent;
import javax.swing.filechooser.FileFilter;

public abstract class ConfigurableFileFilter extends FileFilter {

    public abstract JComponent getAccessory();

    public abstract void setAccessory(JComponent accessory);

    public abstract Object getClientProperty(Object key);

    public abstract void putClientProperty(Object key, Object value);
}
