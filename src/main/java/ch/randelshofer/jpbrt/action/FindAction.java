/*
 * Finds text in a TeddyView's editor: each run asks for the text, searches a copy of the whole
 * document from the end of the selection and selects the match, so repeated runs step through
 * every occurrence.
 */
package ch.randelshofer.jpbrt.action;

import ch.randelshofer.jpbrt.TeddyView;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.gardefen.app.Application;
import org.gardefen.app.View;
import org.gardefen.app.action.AbstractViewAction;
import org.gardefen.util.ResourceBundleUtil;

/**
 * Asks for a text and selects its next occurrence after the caret, going on from the start of
 * the document when there is none after it.
 */
public class FindAction extends AbstractViewAction {

    public static final String ID = "edit.find";
    /** The text searched last, offered again. */
    private String findText = "";

    public FindAction(Application app, View view) {
        super(app, view);
        ResourceBundleUtil.getBundle("ch.randelshofer.jpbrt.Labels").configureAction(this, ID);
    }

    public void actionPerformed(ActionEvent evt) {
        ResourceBundleUtil labels = ResourceBundleUtil.getBundle("ch.randelshofer.jpbrt.Labels");
        JTextPane editor = ((TeddyView) view).getEditor();
        String s = JOptionPane.showInputDialog(view.getComponent(), labels.getString("edit.find.message"), findText);
        // Cancel gives null and an empty entry is ignored; both return without changing the
        // remembered text.
        if (s == null || s.length() == 0) {
            return;
        }
        findText = s;
        Document doc = editor.getDocument();
        String text;
        try {
            text = doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
            return;
        }
        // Starting at the selection end skips the current match: in "abcabc" with "bc" selected at
        // 1 to 3 the search finds 4, and the next run finds nothing after 6 and wraps to 1.
        int i = text.indexOf(s, editor.getSelectionEnd());
        if (i == -1) {
            i = text.indexOf(s);
        }
        if (i == -1) {
            JOptionPane.showMessageDialog(view.getComponent(), labels.getFormatted("edit.find.notFound.message", s));
        } else {
            editor.requestFocusInWindow();
            editor.select(i, i + s.length());
        }
    }
}
