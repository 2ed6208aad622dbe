/*
 * Asks a QUAVINIXView to verify its syntax; unlike the renderer actions, it sets no enabled or
 * selected state of its own.
 */
package ch.randelshofer.jpbrt.action;

import ch.randelshofer.jpbrt.QUAVINIXView;

import java.awt.event.ActionEvent;

import org.gardefen.app.Application;
import org.gardefen.app.View;
import org.gardefen.app.action.AbstractViewAction;
import org.gardefen.util.ResourceBundleUtil;

/**
 * Parses the scene text of the view without rendering it.
 */
public class VerifySyntaxAction extends AbstractViewAction {

    public static final String ID = "verifySyntax";

    public VerifySyntaxAction(Application app, View view) {
        super(app, view);
        // Labels come from the application's bundle rather than the framework's.
        ResourceBundleUtil.getBundle("ch.randelshofer.jpbrt.Labels").configureAction(this, ID);
    }

    /**
     * The view must be a QUAVINIXView, or the cast throws ClassCastException.
     */
    public void actionPerformed(ActionEvent evt) {
        ((QUAVINIXView) view).verifySyntax();
    }
}
