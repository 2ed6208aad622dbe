/*
 * Removes the selection from the permanently focused component, a text component or an
 * EditableComponent, without touching the clipboard.
 */
package org.gardefen.app.action.edit;

import javax.swing.text.JTextComponent;

import org.gardefen.gui.EditableComponent;

/**
 * Deletes the selection.
 */
public class DeleteAction extends AbstractFocusedAction {

    public static final String ID = "edit.delete";

    public DeleteAction() {
        super(ID);
    }

    protected void perform(JTextComponent c) {
        // Replacing the selection with an empty string removes it; with no selection nothing
        // changes.
        c.replaceSelection("");
    }

    @Override
    protected void perform(EditableComponent c) {
        c.delete();
    }
}
