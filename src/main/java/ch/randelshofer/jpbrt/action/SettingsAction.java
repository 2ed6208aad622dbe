/*
 * Edits the editor preferences in a modal OK/Cancel dialog: the controls are filled from the user
 * Preferences node of QUAVINIXView's package and laid out in a two-column grid, and only OK writes
 * the four keys back; Cancel or closing the dialog stores nothing.
 */
package ch.randelshofer.jpbrt.action;

import ch.randelshofer.jpbrt.QUAVINIXView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.gardefen.app.Application;
import org.gardefen.app.action.AbstractViewAction;
import org.gardefen.util.ResourceBundleUtil;

/**
 * Shows a dialog for the preferences of QUAVINIXView: the editor font and the text a new
 * document starts with (empty, the sample scene or a template file). OK stores them.
 */
public class SettingsAction extends AbstractViewAction {

    public static final String ID = "application.preferences";

    public SettingsAction(Application app) {
        // The action is made with a null view; the dialog needs only the application.
        super(app, null);
        ResourceBundleUtil.getBundle("ch.randelshofer.jpbrt.Labels").configureAction(this, ID);
    }

    public void actionPerformed(ActionEvent evt) {
        ResourceBundleUtil labels = ResourceBundleUtil.getBundle("ch.randelshofer.jpbrt.Labels");
        Preferences prefs = Preferences.userNodeForPackage(QUAVINIXView.class);

        JComboBox<String> fontFamily = new JComboBox<String>(
                GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        // The defaults apply when a key has never been stored: font family Dialog, size 13,
        // template choice sample and an empty file path.
        fontFamily.setSelectedItem(prefs.get("editorFontFamily", "Dialog"));
        // The spinner allows sizes 6 to 72 in steps of 1; its values are Integers, which the cast
        // when storing relies on.
        JSpinner fontSize = new JSpinner(new SpinnerNumberModel(prefs.getInt("editorFontSize", 13), 6, 72, 1));
        JRadioButton empty = new JRadioButton(labels.getString("settings.templateEmpty.text"));
        JRadioButton sample = new JRadioButton(labels.getString("settings.templateSample.text"));
        JRadioButton file = new JRadioButton(labels.getString("settings.templateFile.text"));
        ButtonGroup group = new ButtonGroup();
        group.add(empty);
        group.add(sample);
        group.add(file);
        // A stored choice that matches none of the three names leaves every button unselected.
        String templateChoice = prefs.get("templateChoice", "sample");
        empty.setSelected(templateChoice.equals("empty"));
        sample.setSelected(templateChoice.equals("sample"));
        file.setSelected(templateChoice.equals("file"));
        final JTextField templateFile = new JTextField(prefs.get("templateFile", ""), 20);
        JButton choose = new JButton(labels.getString("settings.chooseFile.text"));
        choose.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The chooser opens at the path in the text field, and on approval the chosen
                // file's path replaces the field's text.
                JFileChooser c = new JFileChooser(templateFile.getText());
                if (c.showOpenDialog(templateFile) == JFileChooser.APPROVE_OPTION) {
                    templateFile.setText(c.getSelectedFile().getPath());
                }
            }
        });
        JPanel filePanel = new JPanel(new BorderLayout());
        filePanel.add(templateFile, BorderLayout.CENTER);
        filePanel.add(choose, BorderLayout.EAST);

        JPanel p = new JPanel(new GridLayout(0, 2, 6, 6));
        p.add(new JLabel(labels.getString("settings.fontFamily.text")));
        p.add(fontFamily);
        p.add(new JLabel(labels.getString("settings.fontSize.text")));
        p.add(fontSize);
        p.add(new JLabel(labels.getString("settings.template.text")));
        p.add(empty);
        // Empty labels fill the left column so the three radio buttons and the file row line up
        // under the right column.
        p.add(new JLabel());
        p.add(sample);
        p.add(new JLabel());
        p.add(file);
        p.add(new JLabel());
        p.add(filePanel);

        // With no active view the dialog gets a null parent.
        Component parent = app.getActiveView() == null ? null : app.getActiveView().getComponent();
        if (JOptionPane.showConfirmDialog(parent, p, labels.getString("settings.title"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            prefs.put("editorFontFamily", (String) fontFamily.getSelectedItem());
            prefs.putInt("editorFontSize", (Integer) fontSize.getValue());
            // Only empty and file are tested; anything else, including no selection at all, stores
            // sample.
            prefs.put("templateChoice", empty.isSelected() ? "empty" : file.isSelected() ? "file" : "sample");
            // The path is stored even when the file choice is not selected, so it is kept for
            // later.
            prefs.put("templateFile", templateFile.getText());
        }
    }
}
