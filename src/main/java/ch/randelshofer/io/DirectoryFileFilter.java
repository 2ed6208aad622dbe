package ch.randelshofer.io;

import java.io.File;
import java.util.HashMap;

import javax.swing.JComponent;

/**
 * Accepts directories only.
 */
public class DirectoryFileFilter extends ConfigurableFileFilter {

    private String description;
    private JComponent accessory;
    private HashMap<Object, Object> clientProperties = new HashMap<Object, Object>();

    public DirectoryFileFilter(String description) {
        this.description = description;
    }

    @Override
    public boolean accept(File f) {
        return f.isDirectory();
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
