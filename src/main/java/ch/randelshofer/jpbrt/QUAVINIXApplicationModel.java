/*
 * Sets up the application's actions, menus, toolbars and file choosers. createActionMap registers
 * the quaviNix actions under string keys. The menu builders then fetch those actions by key
 * through app.getActionMap(view), so a key renamed in one place must be renamed in the other.
 * createMenus assembles the edit, renderer, view and debug menus in that order, and no toolbars
 * are made. The open and save choosers each get a character-set accessory, and the export chooser
 * restores its last filter and file from user preferences.
 */
package ch.randelshofer.jpbrt;

import ch.randelshofer.io.ConfigurableFileFilter;
import ch.randelshofer.io.ConfigurableFileFilterAccessory;
import ch.randelshofer.io.DirectoryFileFilter;
import ch.randelshofer.io.ExtensionFileFilter;
import ch.randelshofer.jpbrt.action.DumpScannerAction;
import ch.randelshofer.jpbrt.action.FindAction;
import ch.randelshofer.jpbrt.action.SettingsAction;
import ch.randelshofer.jpbrt.action.StartRendererAction;
import ch.randelshofer.jpbrt.action.StopRendererAction;
import ch.randelshofer.jpbrt.action.ToggleLineNumbersAction;
import ch.randelshofer.jpbrt.action.ToggleLineWrapAction;
import ch.randelshofer.jpbrt.action.ToggleStatusBarAction;
import ch.randelshofer.jpbrt.action.UpdateWhileRenderingAction;
import ch.randelshofer.jpbrt.action.VerifySyntaxAction;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.ActionMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileFilter;

import org.gardefen.app.Application;
import org.gardefen.app.DefaultApplicationModel;
import org.gardefen.app.View;
import org.gardefen.app.action.file.ExportFileAction;
import org.gardefen.gui.JFileURIChooser;
import org.gardefen.gui.URIChooser;
import org.gardefen.util.ResourceBundleUtil;

/**
 * QUAVINIXApplicationModel.
 *
 */
public class QUAVINIXApplicationModel extends DefaultApplicationModel {

    @Override
    public ActionMap createActionMap(Application app, View view) {
        // Adds the quaviNix actions to the inherited map under the keys the menu builders look up.
        ActionMap m = super.createActionMap(app, view);
        m.put("edit.find", new FindAction(app, view));
        m.put("view.toggleLineWrap", new ToggleLineWrapAction(app, view));
        m.put("view.toggleStatusBar", new ToggleStatusBarAction(app, view));
        m.put("view.toggleLineNumbers", new ToggleLineNumbersAction(app, view));
        m.put("application.preferences", new SettingsAction(app));
        m.put("file.export", new ExportFileAction(app, view));
        m.put("renderer.start", new StartRendererAction(app, view));
        m.put("renderer.stop", new StopRendererAction(app, view));
        m.put("debug.dumpScanner", new DumpScannerAction(app, view));
        // Drops a duplicate action, should the inherited map have one, so no menu offers it.
        m.remove("edit.duplicate");
        
        m.put("renderer.updateWhileRendering", new UpdateWhileRenderingAction(app, view));
        m.put("verifySyntax", new VerifySyntaxAction(app, view));

        return m;
    }

    @Override
    public List<JMenu> createMenus(Application app, View view) {
        List<JMenu> menus = new LinkedList<JMenu>();

        menus.add(createEditMenu(app, view));
        menus.add(createRendererMenu(app, view));
        menus.add(createViewMenu(app, view));
        menus.add(createDebugMenu(app, view));

        return menus;
    }
    
    
    @Override
    protected JMenu createEditMenu(Application app, View view) {
        // Starts from the application's standard edit menu and appends the syntax check after a
        // separator.
        JMenu m = app.createEditMenu(view);
        m.addSeparator();
        
        // ActionMap.get returns null if "verifySyntax" was not registered by createActionMap.
        m.add(app.getActionMap(view).get("verifySyntax"));
        return m;
    }
    
    protected JMenu createRendererMenu(Application app, View view) {
        // The menu's text is configured from the jpbrt Labels bundle under the "renderer" key.
        ResourceBundleUtil labels = ResourceBundleUtil.getBundle("ch.randelshofer.jpbrt.Labels");
        JMenu m = new JMenu();
        labels.configureMenu(m, "renderer");
        ActionMap am = app.getActionMap(view);
         
        m.add(am.get("renderer.start"));
        m.add(am.get("renderer.stop"));
        
        m.addSeparator();
        // Wrapped in a check box item rather than added as a plain menu item.
        m.add(new JCheckBoxMenuItem(am.get("renderer.updateWhileRendering")));
        return m;
    }
    
    protected JMenu createDebugMenu(Application app, View view) {
        ResourceBundleUtil labels = ResourceBundleUtil.getBundle("ch.randelshofer.jpbrt.Labels");
        JMenu m = new JMenu();
        labels.configureMenu(m, "debug");
        ActionMap am = app.getActionMap(view);
        
        m.add(am.get("debug.dumpScanner"));
        return m;
    }

    @Override
    protected JMenu createViewMenu(Application app, View view) {
        JMenu m;
        ResourceBundleUtil labels = ResourceBundleUtil.getBundle("ch.randelshofer.jpbrt.Labels");

        ActionMap am = app.getActionMap(view);
        // The inherited view menu is reused when one exists, with a separator before the added
        // items. Otherwise a new menu is labelled from the bundle.
        m = super.createViewMenu(app, view);
        if (m == null) {
            m = new JMenu();
            labels.configureMenu(m, "view");
        } else {
            m.addSeparator();
        }
        JCheckBoxMenuItem cbmi;

        cbmi = new JCheckBoxMenuItem(am.get("view.toggleLineWrap"));
        cbmi.setAction(am.get("view.toggleLineWrap"));
        m.add(cbmi);

        cbmi = new JCheckBoxMenuItem(am.get("view.toggleLineNumbers"));
        cbmi.setAction(am.get("view.toggleLineNumbers"));
        m.add(cbmi);

        cbmi = new JCheckBoxMenuItem(am.get("view.toggleStatusBar"));
        cbmi.setAction(am.get("view.toggleStatusBar"));
        m.add(cbmi);

        return m;
    }

    @Override
    public List<JToolBar> createToolBars(Application a, View v) {
        // Returning an empty list gives views no toolbars.
        return Collections.emptyList();
    }

    public JFileURIChooser createOpenChooser(Application a, View v) {
        JFileURIChooser chooser = new JFileURIChooser();

        // Open and save choosers are built the same way, each with its own new
        // CharacterSetAccessory.
        chooser.setAccessory(new CharacterSetAccessory());

        return chooser;
    }

    public JFileURIChooser createSaveChooser(Application a, View v) {
        JFileURIChooser chooser = new JFileURIChooser();

        chooser.setAccessory(new CharacterSetAccessory());

        return chooser;
    }
    
    /**
     * Override createExportChooser. Sets the default directory to the user home
     * directory. Sets the default filter.
     */
    @Override
    public URIChooser createExportChooser(Application a, View v) {
        // Export labels come from a different bundle than the menu labels.
        ResourceBundleUtil labels = ResourceBundleUtil.getBundle(
                "ch/randelshofer/simplequestion/Labels");
        // Export settings live in the preferences node of QUAVINIXView's package.
        final Preferences prefs = Preferences.userNodeForPackage(QUAVINIXView.class);

        JFileURIChooser c = new JFileURIChooser();

        List<ConfigurableFileFilter> list = new LinkedList<ConfigurableFileFilter>();
        // Both ZIP formats share one extension, so these filters differ only by description, which
        // is also what the saved preference is compared against.
        list.add(new ExtensionFileFilter(labels.getString("exportformat.ilias.questionpool"), "zip"));
        list.add(new ExtensionFileFilter(labels.getString("exportformat.scorm.pif"), "zip"));
        list.add(new DirectoryFileFilter(labels.getString("exportformat.scorm.content_package")));

        for (FileFilter f : list) {
            c.addChoosableFileFilter(f);
        }
        // Selects the filter whose description equals the stored name, defaulting to the ILIAS
        // question pool label. If nothing matches, the chooser keeps its current filter; if
        // several match, the last one wins.
        String filterName = prefs.get(
                "projectExportFilter",
                labels.getString("exportformat.ilias.questionpool"));
        for (FileFilter f : list) {
            if (filterName.equals(f.getDescription())) {
                c.setFileFilter(f);
            }
        }
        c.setAccessory(new ConfigurableFileFilterAccessory(c));
        // A save dialog; its type is set first, since setting it clears the approve button text.
        c.setDialogType(JFileChooser.SAVE_DIALOG);
        c.setApproveButtonText(labels.getString("filechooser.exportApprove.text"));
        // Directories must be selectable because the content package format exports to a directory
        // filter.
        c.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        // Preselects the stored export path, or the user's home directory when none is stored.
        c.setSelectedFile(new File(prefs.get(
                "projectExportFile",
                System.getProperty("user.home"))));
        return c;
    }
    
}
