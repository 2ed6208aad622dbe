package org.gardefen.app;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.gardefen.app.action.app.ExitAction;
import org.gardefen.app.action.edit.CopyAction;
import org.gardefen.app.action.edit.CutAction;
import org.gardefen.app.action.edit.DeleteAction;
import org.gardefen.app.action.edit.PasteAction;
import org.gardefen.app.action.edit.RedoAction;
import org.gardefen.app.action.edit.SelectAllAction;
import org.gardefen.app.action.edit.UndoAction;
import org.gardefen.app.action.file.CloseFileAction;
import org.gardefen.app.action.file.ExportFileAction;
import org.gardefen.app.action.file.LoadFileAction;
import org.gardefen.app.action.file.NewFileAction;
import org.gardefen.app.action.file.OpenFileAction;
import org.gardefen.app.action.file.SaveFileAction;
import org.gardefen.app.action.file.SaveFileAsAction;
import org.gardefen.util.ResourceBundleUtil;

/**
 * An application that shows each view in a window of its own. The menu bar of
 * a window holds the File menu and then the menus the model creates for the
 * view. Closing the last window exits the application.
 */
public class Application {

    private DefaultApplicationModel model;
    private final List<View> views = new LinkedList<View>();
    private View activeView;

    public void setModel(DefaultApplicationModel newValue) {
        model = newValue;
    }

    public DefaultApplicationModel getModel() {
        return model;
    }

    /**
     * Starts the application on the event dispatch thread: with no argument
     * it opens one new view, otherwise one view for each file argument.
     */
    public void launch(final String[] args) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                if (args.length == 0) {
                    new NewFileAction(Application.this).actionPerformed(null);
                } else {
                    for (String arg : args) {
                        View v = createView();
                        show(v);
                        new LoadFileAction(Application.this, v).loadViewFromURI(v, new File(arg).toURI(), null);
                    }
                }
            }
        });
    }

    /**
     * Creates a view through the model, sets its application, initializes it
     * and gives it the action map of the model.
     */
    public View createView() {
        View v = model.createView(this);
        v.setApplication(this);
        v.init();
        v.setActionMap(model.createActionMap(this, v));
        return v;
    }

    /** Shows the view in a new window. */
    public void show(final View v) {
        final JFrame f = new JFrame();
        f.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        JMenuBar mb = new JMenuBar();
        mb.add(createFileMenu(v));
        for (JMenu m : model.createMenus(this, v)) {
            mb.add(m);
        }
        f.setJMenuBar(mb);
        for (JToolBar tb : model.createToolBars(this, v)) {
            f.getContentPane().add(tb, BorderLayout.NORTH);
        }
        f.getContentPane().add(v.getComponent(), BorderLayout.CENTER);
        updateTitle(f, v);
        v.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if (View.URI_PROPERTY.equals(evt.getPropertyName())) {
                    updateTitle(f, v);
                }
            }
        });
        f.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                getActionMap(v).get(CloseFileAction.ID).actionPerformed(
                        new ActionEvent(f, ActionEvent.ACTION_PERFORMED, CloseFileAction.ID));
            }

            @Override
            public void windowActivated(WindowEvent e) {
                activeView = v;
            }
        });
        f.setSize(700, 600);
        f.setLocation(40 + 22 * (views.size() % 10), 40 + 22 * (views.size() % 10));
        views.add(v);
        activeView = v;
        f.setVisible(true);
    }

    private void updateTitle(JFrame f, View v) {
        URI uri = v.getURI();
        String title = uri == null
                ? ResourceBundleUtil.getBundle("org.gardefen.app.Labels").getString("unnamedFile")
                : new File(uri).getName();
        f.setTitle(model.getName() == null ? title : title + " - " + model.getName());
    }

    /**
     * Closes the window of the view and disposes the view. Exits when no
     * view is left.
     */
    public void dispose(View v) {
        SwingUtilities.getWindowAncestor(v.getComponent()).dispose();
        views.remove(v);
        if (activeView == v) {
            activeView = null;
        }
        v.dispose();
        if (views.isEmpty()) {
            exit();
        }
    }

    /** Returns the views that are shown. */
    public List<View> getViews() {
        return views;
    }

    /** Returns the view whose window was activated last, or null. */
    public View getActiveView() {
        return activeView;
    }

    /** Exits the program. */
    public void exit() {
        System.exit(0);
    }

    /** Returns the action map that the model created for the view. */
    public ActionMap getActionMap(View v) {
        return v.getActionMap();
    }

    /**
     * Creates the File menu from the action map of the view: new, open,
     * save, save as, export, preferences, close, exit (export and
     * preferences only when the map has them).
     */
    protected JMenu createFileMenu(View v) {
        ResourceBundleUtil labels = ResourceBundleUtil.getBundle("org.gardefen.app.Labels");
        ActionMap am = getActionMap(v);
        JMenu m = new JMenu();
        labels.configureMenu(m, "file");
        m.add(am.get(NewFileAction.ID));
        m.add(am.get(OpenFileAction.ID));
        m.addSeparator();
        m.add(am.get(SaveFileAction.ID));
        m.add(am.get(SaveFileAsAction.ID));
        addIfPresent(m, am.get(ExportFileAction.ID));
        m.addSeparator();
        if (addIfPresent(m, am.get("application.preferences"))) {
            m.addSeparator();
        }
        m.add(am.get(CloseFileAction.ID));
        m.add(am.get(ExitAction.ID));
        return m;
    }

    /**
     * Creates the Edit menu from the action map of the view: undo, redo,
     * cut, copy, paste, delete, select all, and find when the map has it.
     */
    public JMenu createEditMenu(View v) {
        ResourceBundleUtil labels = ResourceBundleUtil.getBundle("org.gardefen.app.Labels");
        ActionMap am = getActionMap(v);
        JMenu m = new JMenu();
        labels.configureMenu(m, "edit");
        m.add(am.get(UndoAction.ID));
        m.add(am.get(RedoAction.ID));
        m.addSeparator();
        m.add(am.get(CutAction.ID));
        m.add(am.get(CopyAction.ID));
        m.add(am.get(PasteAction.ID));
        m.add(am.get(DeleteAction.ID));
        m.add(am.get(SelectAllAction.ID));
        if (am.get("edit.find") != null) {
            m.addSeparator();
            m.add(am.get("edit.find"));
        }
        return m;
    }

    private boolean addIfPresent(JMenu m, Action a) {
        if (a != null) {
            m.add(a);
        }
        return a != null;
    }
}
