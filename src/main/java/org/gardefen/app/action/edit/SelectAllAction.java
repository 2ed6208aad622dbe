/*
 * Selects all content of the focused component: selectAll on a text component, or the
 * EditableComponent's own selectAll.
 */
package org.gardefen.app.action.edit;

import javax.swing.text.JTextComponent;

import org.gardefen.gui.EditableComponent;

/**
 * Selects everything.
 */
public class SelectAllAction extends AbstractFocusedAction {

    public static final String ID = "edit.selectAll";

    public SelectAllAction() {
        super(ID);
    }

    protected void perform(JTextComponent c) {
        c.selectAll();
    }

    @Override
    protected void perform(EditableComponent c) {
        c.selectAll();
    }
}
