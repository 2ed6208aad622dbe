package org.gardefen.app.action.edit;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import org.gardefen.app.action.AbstractViewAction;
import org.gardefen.gui.EditableComponent;

/**
 * An edit action that works on the component that has the focus: a text
 * component or an {@link EditableComponent}.
 */
public abstract class AbstractFocusedAction extends AbstractViewAction {

    protected AbstractFocusedAction(String id) {
        super(null, null, id);
    }

    public void actionPerformed(ActionEvent evt) {
        Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        if (c instanceof JTextComponent) {
            perform((JTextComponent) c);
        } else if (c instanceof EditableComponent) {
            perform((EditableComponent) c);
        }
    }

    protected abstract void perform(JTextComponent c);

    /** Does nothing; Delete and Select All override it. */
    protected void perform(EditableComponent c) {
    }
}
