package org.gardefen.app;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.JMenu;
import javax.swing.JToolBar;

import org.gardefen.app.action.app.ExitAction;
import org.gardefen.app.action.edit.CopyAction;
import org.gardefen.app.action.edit.CutAction;
import org.gardefen.app.action.edit.DeleteAction;
import org.gardefen.app.action.edit.PasteAction;
import org.gardefen.app.action.edit.RedoAction;
import org.gardefen.app.action.edit.SelectAllAction;
import org.gardefen.app.action.edit.UndoAction;
import org.gardefen.app.action.file.CloseFileAction;
import org.gardefen.app.action.file.NewFileAction;
import org.gardefen.app.action.file.OpenFileAction;
import org.gardefen.app.action.file.SaveFileAction;
import org.gardefen.app.action.file.SaveFileAsAction;
import org.gardefen.gui.JFileURIChooser;
import org.gardefen.gui.URIChooser;

/**
 * The model of an {@link Application}: it names the application, creates its
 * views, and the actions, menus, tool bars and choosers of each view.
 * Subclasses override the create methods.
 */
public class DefaultApplicationModel {

    private String name;
    private String viewClassName;

    /** The name of the application, shown in the window titles. */
    public void setName(String newValue) {
        name = newValue;
    }

    public String getName() {
        return name;
    }

    /** The class that createView instantiates; it needs a public no-argument constructor. */
    public void setViewClassName(String newValue) {
        viewClassName = newValue;
    }

    /**
     * Creates a new view of the class named by setViewClassName.
     */
    public View createView(Application app) {
        try {
            return (View) Class.forName(viewClassName).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new InternalError("Can't create view " + viewClassName, e);
        }
    }

    /**
     * Creates the actions of a view, keyed by their ids: "file.new",
     * "file.open", "file.save", "file.saveAs", "file.close",
     * "application.exit", "edit.undo", "edit.redo", "edit.cut", "edit.copy",
     * "edit.paste", "edit.delete", "edit.selectAll". The File and Edit menus
     * also show "file.export", "application.preferences" and "edit.find"
     * when a subclass adds them.
     */
    public ActionMap createActionMap(Application app, View view) {
        ActionMap m = new ActionMap();
        m.put(NewFileAction.ID, new NewFileAction(app));
        m.put(OpenFileAction.ID, new OpenFileAction(app, view));
        m.put(SaveFileAction.ID, new SaveFileAction(app, view));
        m.put(SaveFileAsAction.ID, new SaveFileAsAction(app, view));
        m.put(CloseFileAction.ID, new CloseFileAction(app, view));
        m.put(ExitAction.ID, new ExitAction(app));
        m.put(UndoAction.ID, new UndoAction(app, view));
        m.put(RedoAction.ID, new RedoAction(app, view));
        m.put(CutAction.ID, new CutAction());
        m.put(CopyAction.ID, new CopyAction());
        m.put(PasteAction.ID, new PasteAction());
        m.put(DeleteAction.ID, new DeleteAction());
        m.put(SelectAllAction.ID, new SelectAllAction());
        return m;
    }

    /**
     * Creates the menus that follow the File menu: the Edit menu and the
     * View menu, if there is one.
     */
    public List<JMenu> createMenus(Application app, View view) {
        List<JMenu> menus = new LinkedList<JMenu>();
        menus.add(createEditMenu(app, view));
        JMenu m = createViewMenu(app, view);
        if (m != null) {
            menus.add(m);
        }
        return menus;
    }

    /** Returns the application's Edit menu for the view. */
    protected JMenu createEditMenu(Application app, View view) {
        return app.createEditMenu(view);
    }

    /** Returns null: there is no View menu by default. */
    protected JMenu createViewMenu(Application app, View view) {
        return null;
    }

    /** Returns no tool bars. */
    public List<JToolBar> createToolBars(Application app, View view) {
        return Collections.emptyList();
    }

    /** Creates the chooser of the Open action of a view. */
    public URIChooser createOpenChooser(Application app, View view) {
        return new JFileURIChooser();
    }

    /** Creates the chooser of the Save As action of a view. */
    public URIChooser createSaveChooser(Application app, View view) {
        return new JFileURIChooser();
    }

    /** Creates the chooser of the Export action of a view. */
    public URIChooser createExportChooser(Application app, View view) {
        return new JFileURIChooser();
    }
}
