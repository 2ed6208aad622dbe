/*
 * Redoes through the undo manager of the view passed at construction, not through the focused
 * component.
 */
package org.gardefen.app.action.edit;

import java.awt.event.ActionEvent;

import javax.swing.undo.CannotRedoException;

import org.gardefen.app.Application;
import org.gardefen.app.View;
import org.gardefen.app.action.AbstractViewAction;

/**
 * Redoes the last undone edit of the view's undo manager.
 */
public class RedoAction extends AbstractViewAction {

    public static final String ID = "edit.redo";

    public RedoAction(Application app, View view) {
        super(app, view, ID);
    }

    public void actionPerformed(ActionEvent evt) {
        // With nothing to redo the manager throws CannotRedoException, which is swallowed so the
        // action does nothing.
        try {
            view.getUndoManager().redo();
        } catch (CannotRedoException e) {
        }
    }
}
