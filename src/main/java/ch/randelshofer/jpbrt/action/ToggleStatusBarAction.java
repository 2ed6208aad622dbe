/*
 * Shows or hides the status bar of a TeddyView. A listener on the view keeps the action's
 * SELECTED_KEY value equal to isStatusBarVisible.
 */
package ch.randelshofer.jpbrt.action;

import ch.randelshofer.jpbrt.TeddyView;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.gardefen.app.Application;
import org.gardefen.app.View;
import org.gardefen.app.action.AbstractViewAction;
import org.gardefen.util.ResourceBundleUtil;

/**
 * Shows and hides the status bar of the view.
 */
public class ToggleStatusBarAction extends AbstractViewAction {

    public static final String ID = "view.toggleStatusBar";

    public ToggleStatusBarAction(Application app, View view) {
        super(app, view);
        // Labels come from the application's bundle rather than the framework's.
        ResourceBundleUtil.getBundle("ch.randelshofer.jpbrt.Labels").configureAction(this, ID);
        final TeddyView v = (TeddyView) view;
        putValue(SELECTED_KEY, v.isStatusBarVisible());
        v.addPropertyChangeListener(TeddyView.STATUS_BAR_VISIBLE_PROPERTY, new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                // Re-reads the view instead of using the event's new value.
                putValue(SELECTED_KEY, v.isStatusBarVisible());
            }
        });
    }

    public void actionPerformed(ActionEvent evt) {
        TeddyView v = (TeddyView) view;
        // Flips the current value; the listener then updates SELECTED_KEY when the view fires the
        // property.
        v.setStatusBarVisible(!v.isStatusBarVisible());
    }
}
