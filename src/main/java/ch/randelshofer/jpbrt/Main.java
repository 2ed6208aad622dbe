package ch.randelshofer.jpbrt;

import org.gardefen.app.Application;
import org.gardefen.app.DefaultApplicationModel;

/**
 * Starts the application with a QUAVINIXApplicationModel whose views are
 * QUAVINIXViews; the arguments name files to open.
 */
public class Main {

    public static void main(String[] args) {
        DefaultApplicationModel model = new QUAVINIXApplicationModel();
        model.setName("quaviNix");
        model.setViewClassName("ch.randelshofer.jpbrt.QUAVINIXView");
        Application app = new Application();
        app.setModel(model);
        app.launch(args);
    }
}
