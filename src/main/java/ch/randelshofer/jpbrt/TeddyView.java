package ch.randelshofer.jpbrt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;
import javax.swing.undo.UndoManager;

import org.gardefen.app.AbstractView;
import org.gardefen.gui.URIChooser;

/**
 * A view that edits a text file: an editor in a scroll pane with a status bar below it.
 * Line wrap and line numbers can be switched on and off.
 */
public class TeddyView extends AbstractView {

    public static final String LINE_WRAP_PROPERTY = "lineWrap";
    public static final String LINE_NUMBERS_VISIBLE_PROPERTY = "lineNumbersVisible";
    public static final String STATUS_BAR_VISIBLE_PROPERTY = "statusBarVisible";

    protected JTextPane editor;
    protected JScrollPane scrollPane;
    protected JLabel statusLabel;
    /** Records the edits of the user; loading a document records none. */
    protected UndoManager undoManager = new UndoManager();
    /** The character set the file was read with, and is written with when no chooser gives one. */
    private String characterSet = "UTF-8";
    private boolean lineWrap = true;
    /** Holds the editor when line wrap is off: it then gets its preferred, unwrapped width. */
    private JPanel noWrapPanel;
    private LineNumbers lineNumbers;

    /** Marks the view as changed and moves with the document when the editor gets a new one. */
    private DocumentListener documentListener = new DocumentListener() {

        public void insertUpdate(DocumentEvent e) {
            changed();
        }

        public void removeUpdate(DocumentEvent e) {
            changed();
        }

        public void changedUpdate(DocumentEvent e) {
        }

        private void changed() {
            setHasUnsavedChanges(true);
            lineNumbers.repaint();
        }
    };

    /**
     * Called by init before the editor is created.
     */
    protected void init0() {
    }

    public void init() {
        init0();
        setLayout(new BorderLayout());
        editor = createEditor();
        StyledDocument doc = createDocument();
        editor.setDocument(doc);
        doc.addUndoableEditListener(undoManager);
        doc.addDocumentListener(documentListener);
        editor.addPropertyChangeListener("document", new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                ((Document) evt.getOldValue()).removeDocumentListener(documentListener);
                ((Document) evt.getNewValue()).addDocumentListener(documentListener);
                lineNumbers.revalidate();
                lineNumbers.repaint();
            }
        });
        lineNumbers = new LineNumbers();
        editor.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
                lineNumbers.revalidate();
                lineNumbers.repaint();
            }
        });
        noWrapPanel = new JPanel(new BorderLayout());
        scrollPane = new JScrollPane(editor);
        // Without a scrollable view (line wrap off) the scroll bars would move by one pixel.
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(16);
        add(scrollPane, BorderLayout.CENTER);
        statusLabel = new JLabel(" ");
        statusLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        statusLabel.setVisible(false);
        add(statusLabel, BorderLayout.SOUTH);
    }

    protected JTextPane createEditor() {
        return new JTextPane();
    }

    protected StyledDocument createDocument() {
        return new DefaultStyledDocument();
    }

    /** Gives the editor an empty document. Called off the event dispatch thread. */
    public void clear() {
        try {
            setDocument(createDocument());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isEmpty() {
        return editor.getDocument().getLength() == 0;
    }

    public JTextPane getEditor() {
        return editor;
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }

    /**
     * Reads the file with the character set chosen in the chooser's accessory, or with UTF-8.
     * Called off the event dispatch thread.
     */
    public void read(URI uri, URIChooser chooser) throws IOException {
        String cs = getCharacterSet(chooser);
        StyledDocument doc = createDocument();
        Reader in = new InputStreamReader(new FileInputStream(new File(uri)), cs);
        try {
            editor.getEditorKit().read(in, doc, 0);
        } catch (BadLocationException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
        characterSet = cs;
        setDocument(doc);
    }

    /**
     * Writes the file with the character set chosen in the chooser's accessory, or with the one
     * the file was read with. Called off the event dispatch thread.
     */
    public void write(URI uri, URIChooser chooser) throws IOException {
        String cs = getCharacterSet(chooser);
        Writer out = new OutputStreamWriter(new FileOutputStream(new File(uri)), cs);
        try {
            Document doc = editor.getDocument();
            editor.getEditorKit().write(out, doc, 0, doc.getLength());
        } catch (BadLocationException e) {
            throw new IOException(e);
        } finally {
            out.close();
        }
        characterSet = cs;
    }

    private String getCharacterSet(URIChooser chooser) {
        if (chooser != null && chooser.getAccessory() instanceof CharacterSetAccessory) {
            return ((CharacterSetAccessory) chooser.getAccessory()).getCharset();
        }
        return characterSet;
    }

    /**
     * Swaps the document in on the event dispatch thread; the undo manager starts afresh with it.
     */
    private void setDocument(final StyledDocument doc) throws IOException {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {

                public void run() {
                    editor.setDocument(doc);
                    undoManager.discardAllEdits();
                    doc.addUndoableEditListener(undoManager);
                }
            });
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public boolean isStatusBarVisible() {
        return statusLabel.isVisible();
    }

    public void setStatusBarVisible(boolean newValue) {
        boolean oldValue = statusLabel.isVisible();
        statusLabel.setVisible(newValue);
        firePropertyChange(STATUS_BAR_VISIBLE_PROPERTY, oldValue, newValue);
    }

    public boolean isLineWrap() {
        return lineWrap;
    }

    public void setLineWrap(boolean newValue) {
        boolean oldValue = lineWrap;
        lineWrap = newValue;
        if (newValue) {
            scrollPane.setViewportView(editor);
        } else {
            noWrapPanel.add(editor, BorderLayout.CENTER);
            scrollPane.setViewportView(noWrapPanel);
        }
        firePropertyChange(LINE_WRAP_PROPERTY, oldValue, newValue);
    }

    public boolean isLineNumbersVisible() {
        return scrollPane.getRowHeader() != null && scrollPane.getRowHeader().getView() != null;
    }

    public void setLineNumbersVisible(boolean newValue) {
        boolean oldValue = isLineNumbersVisible();
        scrollPane.setRowHeaderView(newValue ? lineNumbers : null);
        firePropertyChange(LINE_NUMBERS_VISIBLE_PROPERTY, oldValue, newValue);
    }

    /**
     * Shows the number of each line of the editor beside its first row.
     */
    private class LineNumbers extends JComponent {

        LineNumbers() {
            setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));
        }

        @Override
        public Dimension getPreferredSize() {
            FontMetrics fm = getFontMetrics(editor.getFont());
            int lines = editor.getDocument().getDefaultRootElement().getElementCount();
            return new Dimension(fm.stringWidth(Integer.toString(lines)) + 12, editor.getHeight());
        }

        @Override
        protected void paintComponent(Graphics g) {
            g.setFont(editor.getFont());
            FontMetrics fm = g.getFontMetrics();
            Rectangle clip = g.getClipBounds();
            Element root = editor.getDocument().getDefaultRootElement();
            int first = root.getElementIndex(editor.viewToModel2D(new Point(0, clip.y)));
            for (int i = first; i < root.getElementCount(); i++) {
                Rectangle r;
                try {
                    r = editor.modelToView2D(root.getElement(i).getStartOffset()).getBounds();
                } catch (BadLocationException e) {
                    break;
                }
                if (r.y > clip.y + clip.height) {
                    break;
                }
                String s = Integer.toString(i + 1);
                g.drawString(s, getWidth() - 6 - fm.stringWidth(s), r.y + r.height - fm.getDescent());
            }
        }
    }
}
