/*
 * Toggles the line numbers of a TeddyView and keeps the action's SELECTED_KEY value equal to the
 * view's isLineNumbersVisible through a property change listener.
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
 * Shows and hides the line numbers beside the view's editor.
 */
public class ToggleLineNumbersAction extends AbstractViewAction {

    public static final String ID = "view.toggleLineNumbers";

    public ToggleLineNumbersAction(Application app, View view) {
        super(app, view);
        // Labels are read from the application's bundle, not the framework's, so the two-argument
        // super constructor is used.
        ResourceBundleUtil.getBundle("ch.randelshofer.jpbrt.Labels").configureAction(this, ID);
        final TeddyView v = (TeddyView) view;
        putValue(SELECTED_KEY, v.isLineNumbersVisible());
        v.addPropertyChangeListener(TeddyView.LINE_NUMBERS_VISIBLE_PROPERTY, new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                // Reads the getter rather than the event value, so the selected state mirrors the
                // view's current setting.
                putValue(SELECTED_KEY, v.isLineNumbersVisible());
            }
        });
    }

    public void actionPerformed(ActionEvent evt) {
        TeddyView v = (TeddyView) view;
        // Only flips the view; SELECTED_KEY follows when the view fires the property.
        v.setLineNumbersVisible(!v.isLineNumbersVisible());
    }
}
