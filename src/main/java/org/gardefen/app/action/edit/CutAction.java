/*
 * Cuts the focused text component's selection to the clipboard; any other focused component is
 * left unchanged.
 */
package org.gardefen.app.action.edit;

import javax.swing.text.JTextComponent;

/**
 * Cuts the selected text.
 */
public class CutAction extends AbstractFocusedAction {

    public static final String ID = "edit.cut";

    public CutAction() {
        super(ID);
    }

    protected void perform(JTextComponent c) {
        c.cut();
    }
}
