/*
 * Inserts the clipboard contents into the focused text component, replacing its selection;
 * EditableComponents are ignored.
 */
package org.gardefen.app.action.edit;

import javax.swing.text.JTextComponent;

/**
 * Pastes the clipboard into the text.
 */
public class PasteAction extends AbstractFocusedAction {

    public static final String ID = "edit.paste";

    public PasteAction() {
        super(ID);
    }

    protected void perform(JTextComponent c) {
        c.paste();
    }
}
