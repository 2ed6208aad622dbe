package ch.randelshofer.jpbrt;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.nio.charset.Charset;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.gardefen.util.ResourceBundleUtil;

/**
 * An accessory for the open and save choosers, with a combo box for the character set of the
 * text file.
 */
public class CharacterSetAccessory extends JComponent {

    private JComboBox<String> charsetBox;

    public CharacterSetAccessory() {
        ResourceBundleUtil labels = ResourceBundleUtil.getBundle("ch.randelshofer.jpbrt.Labels");
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
        charsetBox = new JComboBox<String>(Charset.availableCharsets().keySet().toArray(new String[0]));
        charsetBox.setSelectedItem("UTF-8");
        // At the top, so the combo box keeps its own height instead of filling the chooser's.
        JPanel p = new JPanel(new GridLayout(2, 1));
        p.add(new JLabel(labels.getString("characterSet.text")));
        p.add(charsetBox);
        add(p, BorderLayout.NORTH);
    }

    /** Returns the name of the chosen character set. */
    public String getCharset() {
        return (String) charsetBox.getSelectedItem();
    }
}
