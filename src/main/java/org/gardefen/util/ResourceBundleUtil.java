package org.gardefen.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.KeyStroke;

/**
 * A resource bundle with helpers that configure actions and menus from the
 * keys "id.text", "id.mnemonic" (a letter) and "id.accelerator" (a key
 * stroke in the form of KeyStroke.getKeyStroke(String), e.g. "ctrl S").
 */
public class ResourceBundleUtil {

    private final ResourceBundle resource;

    private ResourceBundleUtil(ResourceBundle r) {
        resource = r;
    }

    /**
     * Returns the bundle with the base name; the parts of the name may be
     * separated by '.' or '/'.
     */
    public static ResourceBundleUtil getBundle(String baseName) {
        return new ResourceBundleUtil(ResourceBundle.getBundle(baseName.replace('/', '.')));
    }

    public String getString(String key) {
        return resource.getString(key);
    }

    /** Formats the string of the key with MessageFormat. */
    public String getFormatted(String key, Object... arguments) {
        return MessageFormat.format(getString(key), arguments);
    }

    /**
     * Sets the name, mnemonic and accelerator of the action from the keys
     * "id.text", "id.mnemonic" and "id.accelerator"; the last two are
     * optional.
     */
    public void configureAction(Action action, String id) {
        action.putValue(Action.NAME, getString(id + ".text"));
        if (resource.containsKey(id + ".mnemonic")) {
            action.putValue(Action.MNEMONIC_KEY, KeyStroke.getKeyStroke(getString(id + ".mnemonic")).getKeyCode());
        }
        if (resource.containsKey(id + ".accelerator")) {
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(getString(id + ".accelerator")));
        }
    }

    /**
     * Sets the text and mnemonic of the menu from the keys "id.text" and
     * "id.mnemonic" (optional).
     */
    public void configureMenu(JMenu menu, String id) {
        menu.setText(getString(id + ".text"));
        if (resource.containsKey(id + ".mnemonic")) {
            menu.setMnemonic(KeyStroke.getKeyStroke(getString(id + ".mnemonic")).getKeyCode());
        }
    }
}
