/*
 * Stops rendering in a QUAVINIXView, and is enabled only while the view's rendering state is
 * STARTED. A property change listener on the view keeps the enabled state in step with that
 * rendering state.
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
 * Stops the renderer of the view; enabled while the view is rendering.
 */
public class StopRendererAction extends AbstractViewAction {

    public static final String ID = "renderer.stop";

    public StopRendererAction(Application app, View view) {
        super(app, view);
        // Labels come from the application's bundle, not the framework's, so the two-argument
        // super constructor is used.
        ResourceBundleUtil.getBundle("ch.randelshofer.jpbrt.Labels").configureAction(this, ID);
        final QUAVINIXView v = (QUAVINIXView) view;
        // Sets the starting state, since the listener only reacts to later changes.
        setEnabled(v.getRenderingState() == QUAVINIXView.ViewState.STARTED);
        v.addPropertyChangeListener(QUAVINIXView.RENDERING_STATE_PROPERTY, new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                setEnabled(v.getRenderingState() == QUAVINIXView.ViewState.STARTED);
            }
        });
    }

    public void actionPerformed(ActionEvent evt) {
        ((QUAVINIXView) view).stopRenderer();
    }
}
