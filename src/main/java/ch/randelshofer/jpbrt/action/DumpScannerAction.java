/*
 * Ties a menu action, set up from the Labels bundle under ID, to the dumpScanner method of a
 * QUAVINIXView.
 */
package ch.randelshofer.jpbrt.action;

import ch.randelshofer.jpbrt.QUAVINIXView;

import java.awt.event.ActionEvent;

import org.gardefen.app.Application;
import org.gardefen.app.View;
import org.gardefen.app.action.AbstractViewAction;
import org.gardefen.util.ResourceBundleUtil;

/**
 * Prints the tokens of the view's editor to standard output.
 */
public class DumpScannerAction extends AbstractViewAction {

    public static final String ID = "debug.dumpScanner";

    public DumpScannerAction(Application app, View view) {
        super(app, view);
        ResourceBundleUtil.getBundle("ch.randelshofer.jpbrt.Labels").configureAction(this, ID);
    }

    /**
     * The view must be a QUAVINIXView, or the cast throws a ClassCastException.
     */
    public void actionPerformed(ActionEvent evt) {
        ((QUAVINIXView) view).dumpScanner();
    }
}
