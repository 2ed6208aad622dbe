/*
 * Undoes through the undo manager of the view passed at construction, not through the focused
 * component.
 */
package org.gardefen.app.action.edit;

import java.awt.event.ActionEvent;

import javax.swing.undo.CannotUndoException;

import org.gardefen.app.Application;
import org.gardefen.app.View;
import org.gardefen.app.action.AbstractViewAction;

/**
 * Undoes the last edit of the view's undo manager.
 */
public class UndoAction extends AbstractViewAction {

    public static final String ID = "edit.undo";

    public UndoAction(Application app, View view) {
        super(app, view, ID);
    }

    public void actionPerformed(ActionEvent evt) {
        // With nothing to undo the manager throws CannotUndoException, which is swallowed so the
        // action does nothing.
        try {
            view.getUndoManager().undo();
        } catch (CannotUndoException e) {
        }
    }
}
