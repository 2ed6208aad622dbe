/*
 * Keeps an action's enabled state in step with a QUAVINIXView's rendering state, and starts the
 * view's renderer when performed.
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
 * Starts the renderer of the view; enabled while the view is not rendering.
 */
public class StartRendererAction extends AbstractViewAction {

    public static final String ID = "renderer.start";

    public StartRendererAction(Application app, View view) {
        super(app, view);
        ResourceBundleUtil.getBundle("ch.randelshofer.jpbrt.Labels").configureAction(this, ID);
        // The view must be a QUAVINIXView; the cast fails otherwise.
        final QUAVINIXView v = (QUAVINIXView) view;
        // Sets the state once right away, because the listener below reacts only to later changes
        // of the rendering state.
        updateEnabled(v);
        v.addPropertyChangeListener(QUAVINIXView.RENDERING_STATE_PROPERTY, new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                updateEnabled(v);
            }
        });
    }

    private void updateEnabled(QUAVINIXView v) {
        QUAVINIXView.ViewState s = v.getRenderingState();
        // Disabled while STARTED or STOPPING; any other state, or a null one, enables it.
        setEnabled(s != QUAVINIXView.ViewState.STARTED && s != QUAVINIXView.ViewState.STOPPING);
    }

    public void actionPerformed(ActionEvent evt) {
        ((QUAVINIXView) view).startRenderer();
    }
}
