/*
 * Switches line wrap of a TeddyView, with the action's SELECTED_KEY value mirroring isLineWrap
 * through a listener on LINE_WRAP_PROPERTY.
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
 * Switches line wrap of the view's editor on and off.
 */
public class ToggleLineWrapAction extends AbstractViewAction {

    public static final String ID = "view.toggleLineWrap";

    public ToggleLineWrapAction(Application app, View view) {
        super(app, view);
        // The id is looked up in the application's bundle, so the framework's id-taking
        // constructor is not used.
        ResourceBundleUtil.getBundle("ch.randelshofer.jpbrt.Labels").configureAction(this, ID);
        final TeddyView v = (TeddyView) view;
        // Starting selected state; later changes arrive only through the listener.
        putValue(SELECTED_KEY, v.isLineWrap());
        v.addPropertyChangeListener(TeddyView.LINE_WRAP_PROPERTY, new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                putValue(SELECTED_KEY, v.isLineWrap());
            }
        });
    }

    public void actionPerformed(ActionEvent evt) {
        TeddyView v = (TeddyView) view;
        // SELECTED_KEY is not set here; it follows once the view fires LINE_WRAP_PROPERTY.
        v.setLineWrap(!v.isLineWrap());
    }
}
