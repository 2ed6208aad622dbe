package ch.randelshofer.gui.highlight;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * A text pane that colours the tokens its scanner finds and gives all text the font of the pane.
 * After each edit the whole text is scanned again, and only tokens that differ from the last scan
 * get their style set; the positions of the old tokens follow the edits.
 */
public class SyntaxHighlighter extends JTextPane {

    private Scanner scanner;
    private int rows, columns;
    /** The colour of each token type; other types get the foreground colour. */
    private HashMap<Integer, Color> colors = new HashMap<Integer, Color>();
    /** The tokens coloured so far, three ints each: type, start, length; -1 start if invalid. */
    private int[] colored = new int[0];
    private boolean isUpdatePending;

    private DocumentListener documentListener = new DocumentListener() {

        public void insertUpdate(DocumentEvent e) {
            moveTokens(e.getOffset(), e.getOffset(), e.getLength());
        }

        public void removeUpdate(DocumentEvent e) {
            moveTokens(e.getOffset(), e.getOffset() + e.getLength(), -e.getLength());
        }

        public void changedUpdate(DocumentEvent e) {
        }
    };

    public SyntaxHighlighter(int rows, int columns, Scanner scanner) {
        this.rows = rows;
        this.columns = columns;
        this.scanner = scanner;
        changeStyle(Scanner.KEYWORD, new Color(0x0000b0));
        changeStyle(Scanner.COMMENT, new Color(0x808080));
        changeStyle(Scanner.NUMBER, new Color(0x008000));
        changeStyle(Scanner.BRACKET, new Color(0x800080));
        changeStyle(Scanner.STRING, new Color(0xb00000));
        getDocument().addDocumentListener(documentListener);
        addPropertyChangeListener("document", new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                ((Document) evt.getOldValue()).removeDocumentListener(documentListener);
                ((Document) evt.getNewValue()).addDocumentListener(documentListener);
                colored = new int[0];
                highlightLater();
            }
        });
    }

    public Scanner getScanner() {
        return scanner;
    }

    /**
     * Sets the colour of a token type.
     */
    public void changeStyle(int type, Color color) {
        colors.put(type, color);
        colored = new int[0];
        highlightLater();
    }

    /**
     * Sets the font of all text.
     */
    @Override
    public void setFont(Font f) {
        super.setFont(f);
        // Null while the super constructor sets the first font.
        if (colors != null) {
            colored = new int[0];
            highlightLater();
        }
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        FontMetrics fm = getFontMetrics(getFont());
        return new Dimension(columns * fm.charWidth('m'), rows * fm.getHeight());
    }

    /**
     * Old tokens before from keep their place, those from to on move by delta, and those in
     * between are dropped.
     */
    private void moveTokens(int from, int to, int delta) {
        for (int i = 0; i < colored.length; i += 3) {
            if (colored[i + 1] >= to) {
                colored[i + 1] += delta;
            } else if (colored[i + 1] + colored[i + 2] > from) {
                colored[i + 1] = -1;
            }
        }
        highlightLater();
    }

    /** Highlights once after the current event, however many edits it made. */
    private void highlightLater() {
        if (!isUpdatePending) {
            isUpdatePending = true;
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    isUpdatePending = false;
                    highlight();
                }
            });
        }
    }

    private void highlight() {
        if (!(getDocument() instanceof StyledDocument)) {
            return;
        }
        StyledDocument doc = (StyledDocument) getDocument();
        String text;
        try {
            text = doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
            return;
        }
        scanner.scan(text.toCharArray(), text.length());
        HashMap<Integer, SimpleAttributeSet> styles = new HashMap<Integer, SimpleAttributeSet>();
        int[] tokens = new int[scanner.size() * 3];
        int j = 0;
        for (int i = 0; i < scanner.size(); i++) {
            int type = scanner.getType(i), start = scanner.getStart(i), length = scanner.getLength(i);
            tokens[i * 3] = type;
            tokens[i * 3 + 1] = start;
            tokens[i * 3 + 2] = length;
            // The old tokens are in text order, so a walk along them finds an equal one.
            while (j < colored.length && (colored[j + 1] < start)) {
                j += 3;
            }
            if (j < colored.length && colored[j] == type && colored[j + 1] == start && colored[j + 2] == length) {
                continue;
            }
            SimpleAttributeSet style = styles.get(type);
            if (style == null) {
                style = new SimpleAttributeSet();
                StyleConstants.setFontFamily(style, getFont().getFamily());
                StyleConstants.setFontSize(style, getFont().getSize());
                StyleConstants.setForeground(style, colors.containsKey(type) ? colors.get(type) : getForeground());
                styles.put(type, style);
            }
            doc.setCharacterAttributes(start, length, style, false);
        }
        colored = tokens;
    }
}
