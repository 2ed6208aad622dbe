/*
 * Toggles a QUAVINIXView's update-while-rendering setting. A listener on
 * UPDATE_WHILE_RENDERING_PROPERTY keeps the action's SELECTED_KEY value equal to
 * isUpdateWhileRendering.
 */
package ch.randelshofer.jpbrt.action;

import ch.randelshofer.jpbrt.QUAVINIXView;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.gardefen.app.Application;
import org.gardefen.app.View;
import org.gardefen.app.action.AbstractViewAction;
import org.gardefen.util.ResourceBundleUtil;

/**
 * Switches on and off whether the view shows the image while it is being rendered. The view
 * keeps the setting in its preferences.
 */
public class UpdateWhileRenderingAction extends AbstractViewAction {

    public static final String ID = "renderer.updateWhileRendering";

    public UpdateWhileRenderingAction(Application app, View view) {
        super(app, view);
        // Labels are read from the application's bundle under ID, not the framework's.
        ResourceBundleUtil.getBundle("ch.randelshofer.jpbrt.Labels").configureAction(this, ID);
        final QUAVINIXView v = (QUAVINIXView) view;
        // Starting state; the listener covers only changes made after construction, whether made
        // here or elsewhere.
        putValue(SELECTED_KEY, v.isUpdateWhileRendering());
        v.addPropertyChangeListener(QUAVINIXView.UPDATE_WHILE_RENDERING_PROPERTY, new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                putValue(SELECTED_KEY, v.isUpdateWhileRendering());
            }
        });
    }

    public void actionPerformed(ActionEvent evt) {
        QUAVINIXView v = (QUAVINIXView) view;
        // The action only asks the view to flip; SELECTED_KEY changes when the view reports the
        // new value through the property.
        v.setUpdateWhileRendering(!v.isUpdateWhileRendering());
    }
}
