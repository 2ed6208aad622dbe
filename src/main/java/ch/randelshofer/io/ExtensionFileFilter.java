/*
 * Filters files by one extension and also keeps, for each filter, an optional accessory component
 * and a map of client properties, both stored and returned as given.
 */
package ch.randelshofer.io;

import java.io.File;
import java.util.HashMap;

import javax.swing.JComponent;

/**
 * Accepts directories and the files whose name ends with "." and the extension, in any case.
 */
public class ExtensionFileFilter extends ConfigurableFileFilter {

    private String description;
    private String extension;
    private JComponent accessory;
    private HashMap<Object, Object> clientProperties = new HashMap<Object, Object>();

    public ExtensionFileFilter(String description, String extension) {
        this.description = description;
        this.extension = extension;
    }

    @Override
    public boolean accept(File f) {
        // Directories always pass so the user can move through them; name and extension are
        // lowercased and the dot is required, so with extension "txt" the name "NOTES.TXT" passes
        // but a file named just "txt" does not.
        return f.isDirectory() || f.getName().toLowerCase().endsWith("." + extension.toLowerCase());
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public JComponent getAccessory() {
        return accessory;
    }

    @Override
    public void setAccessory(JComponent accessory) {
        this.accessory = accessory;
    }

    @Override
    public Object getClientProperty(Object key) {
        return clientProperties.get(key);
    }

    @Override
    public void putClientProperty(Object key, Object value) {
        clientProperties.put(key, value);
    }
}
