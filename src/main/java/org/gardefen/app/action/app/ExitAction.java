/*
 * Exits the application, asking for confirmation once, at the first view with unsaved changes.
 * Cancelling stops the exit; confirming exits without asking about further views.
 */
package org.gardefen.app.action.app;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.gardefen.app.Application;
import org.gardefen.app.View;
import org.gardefen.app.action.AbstractViewAction;
import org.gardefen.util.ResourceBundleUtil;

/**
 * Exits the application, after asking when a view has unsaved changes.
 */
public class ExitAction extends AbstractViewAction {

    public static final String ID = "application.exit";

    public ExitAction(Application app) {
        // The null view makes this an application-wide action; its labels come from the framework
        // bundle under ID.
        super(app, null, ID);
    }

    public void actionPerformed(ActionEvent evt) {
        for (View v : app.getViews()) {
            if (v.hasUnsavedChanges()) {
                // Any answer but OK, including closing the dialog, counts as cancel.
                if (JOptionPane.showConfirmDialog(v.getComponent(),
                        ResourceBundleUtil.getBundle("org.gardefen.app.Labels").getString("application.exit.unsavedChanges.message"),
                        null, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                    return;
                }
                break;
            }
        }
        app.exit();
    }
}
