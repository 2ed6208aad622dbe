/*
 * Copies the focused text component's selection to the clipboard; a focused EditableComponent gets
 * the inherited no-op.
 */
package org.gardefen.app.action.edit;

import javax.swing.text.JTextComponent;

/**
 * Copies the selected text.
 */
public class CopyAction extends AbstractFocusedAction {

    public static final String ID = "edit.copy";

    public CopyAction() {
        super(ID);
    }

    protected void perform(JTextComponent c) {
        c.copy();
    }
}
