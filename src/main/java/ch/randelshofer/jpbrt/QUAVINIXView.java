/*
 * Edits PBRT scene text in a syntax-highlighting editor and renders it. The editor font, the
 * template used by clear and the live-update flag come from package preferences, and a preference
 * listener keeps the font current. startRenderer parses the editor text in a Worker, builds a
 * scene and a renderer, and moves the editor scroll pane into a tabbed pane beside a RendererPanel
 * that shows the in-progress image. A Swing timer polls progress once a second while rendering.
 * viewState starts at UNREALIZED, goes to STARTED (and to STOPPING through stopRenderer), then
 * ends at DONE or FAILED, and each change is announced as a renderingState property change.
 */
package ch.randelshofer.jpbrt;

import ch.randelshofer.gui.highlight.Scanner;
import ch.randelshofer.gui.highlight.SyntaxHighlighter;
import ch.randelshofer.jpbrt.highlight.PBRTScanner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.List;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

import org.gardefen.app.action.file.LoadFileAction;
import org.gardefen.gui.Worker;
import org.gardefen.util.ResourceBundleUtil;
import org.quavinix.core.ProgressReporter;
import org.quavinix.core.Renderer;
import org.quavinix.core.Scene;
import org.quavinix.film.ImageFilm;
import org.quavinix.io.PBRTSceneReader;
import org.quavinix.io.ParseException;
import org.quavinix.io.SceneReader;

/**
 * The QUAVINIXView.
 */
public class QUAVINIXView extends TeddyView {
    /**
     * Null until the first render creates it together with tabbedPane; startRenderer uses that
     * null to decide whether the tabbed layout still has to be built.
     */
    private RendererPanel rendererPanel;
    /**
     * Holds the editor scroll pane at index 0 and rendererPanel at index 1; showParseException and
     * startRenderer select tabs by these indexes.
     */
    private JTabbedPane tabbedPane;

    /**
     * The current status of the view.
     */
    public enum ViewState {
        /**
         * The view is unrealized. An unrealized view is opened, but not rendered
         * yet.
         */
        UNREALIZED,
        /**
         * The renderer for this view is started.
         */
        STARTED,
        /**
         * The renderer for this view is being stopped.
         */
        STOPPING,
        /**
         * The renderer for this view failed.
         */
        FAILED,
        /**
         * The renderer for this view is done.
         */
        DONE
    }
    /**
     * The ResourceBundle used to localize messages and labels.
     */
    private ResourceBundleUtil labels;
    /**
     * The preferences of the application.
     */
    private Preferences prefs;
    private JFileChooser exportChooser;
    /**
     * Set by createEditor and returned by getScanner; it is the same scanner instance the
     * SyntaxHighlighter uses.
     */
    private Scanner scanner;

    /**
     * The cast requires editor to be the SyntaxHighlighter built by createEditor.
     */
    public void dumpScanner() {
        System.out.println(((SyntaxHighlighter) editor).getScanner().dump());
    }
    /**
     * Non-null from its creation in construct until done or failed disposes it; stopRenderer and
     * setUpdateWhileRendering test for null so they act only while a renderer exists.
     */
    private Renderer renderer;
    /**
     * This constant is used to inform that the rendering state has changed.
     */
    public static final String RENDERING_STATE_PROPERTY = "renderingState";
    /**
     * This constant is used to inform the rendering if it should update
     * the displayed image while it is rendering.
     */
    public static final String UPDATE_WHILE_RENDERING_PROPERTY = "updateWhileRendering";
    /**
     * The current status of the renderer of this view.
     */
    private ViewState viewState = ViewState.UNREALIZED;
    /**
     * If this field is set to true, the view is updated while it is rendering.
     */
    private boolean updateWhileRendering;
    /**
     * Shared by the two DropTargets made in init, so the view and its editor accept the same
     * drops: file lists only, as a copy.
     */
    private DropTargetListener dropTargetListener = new DropTargetListener() {

        // Accepting again on each drag-over keeps the copy action while the pointer moves; any
        // transfer without the file-list flavor is refused.
        public void dragEnter(DropTargetDragEvent event) {
            if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                event.acceptDrag(DnDConstants.ACTION_COPY);
            } else {
                event.rejectDrag();
            }
        }

        public void dragOver(DropTargetDragEvent event) {
            if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                event.acceptDrag(DnDConstants.ACTION_COPY);
            } else {
                event.rejectDrag();
            }
        }

        public void dropActionChanged(DropTargetDragEvent dtde) {
        }

        public void dragExit(DropTargetEvent dte) {
        }

        // Loads only when exactly one file is dropped; a drop of several files is accepted but
        // loads nothing, and a failed transfer leaves the view unchanged.
        public void drop(DropTargetDropEvent event) {
            if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                event.acceptDrop(DnDConstants.ACTION_COPY);
                try {
                    // javaFileListFlavor delivers a java.util.List of File, which is why the cast
                    // matches the flavor checked above.
                    List<File> files = (List<File>) event.getTransferable().
                            getTransferData(DataFlavor.javaFileListFlavor);
                    if (files.size() == 1) {
                        // The dropped file is loaded into this same view by the application's load
                        // action, identified by its URI.
                        LoadFileAction action = new LoadFileAction(getApplication(), QUAVINIXView.this);
                        action.loadViewFromURI(QUAVINIXView.this, files.get(0).toURI(), null);
                    }
                } catch (UnsupportedFlavorException ex) {
                } catch (IOException ex) {
                }
            } else {
                event.rejectDrop();
            }
        }
    };

    public QUAVINIXView() {
    }

    /**
     * prefs must be set here before createEditor runs, because that method reads the editor font
     * from it.
     */
    @Override
    protected void init0() {
        labels = ResourceBundleUtil.getBundle("ch/randelshofer/jpbrt/Labels");
        prefs = Preferences.userNodeForPackage(QUAVINIXView.class);
        prefs.addPreferenceChangeListener(new PreferenceChangeListener() {

            public void preferenceChange(PreferenceChangeEvent evt) {
                // Either font key reapplies both settings, with the same defaults as createEditor.
                // The editor may not exist yet when a preference changes.
                if (evt.getKey().equals("editorFontFamily") ||
                        evt.getKey().equals("editorFontSize")) {
                    if (editor != null) {
                        editor.setFont(new Font(prefs.get("editorFontFamily", "Dialog"), Font.PLAIN, prefs.getInt("editorFontSize", 13)));
                    }
                }
            }
        });
        // Defaults to true when the key was never written; setUpdateWhileRendering stores each
        // later change under the same key.
        updateWhileRendering = prefs.getBoolean("updateWhileRendering", true);
    }

    @Override
    public void init() {
        super.init();
        new DropTarget(this, dropTargetListener);
        // The second target needs editor to be non-null by this point, so it is registered after
        // super.init.
        new DropTarget(editor, dropTargetListener);
    }

    /**
     * Each call makes a fresh PBRTScanner, stores it in scanner, and applies the preferred font,
     * Dialog at 13 points unless the preferences say otherwise, plus a separate color for string
     * tokens.
     */
    @Override
    protected JTextPane createEditor() {
        scanner = new PBRTScanner();
        SyntaxHighlighter sh = new SyntaxHighlighter(60, 40, scanner);
        sh.setFont(new Font(prefs.get("editorFontFamily", "Dialog"), Font.PLAIN, prefs.getInt("editorFontSize", 13)));
        sh.changeStyle(Scanner.STRING, new Color(0xce7b00));
        return sh;
    }

    /**
     * Returns a DefaultStyledDocument with its own setCharacterAttributes, then gives the first
     * paragraph the editor kit's input attributes.
     */
    @Override
    protected StyledDocument createDocument() {
        final StyledDocument doc = new DefaultStyledDocument() {

            @Override
            public void setCharacterAttributes(int offset, int length, AttributeSet s, boolean replace) {
                // A zero length returns before taking the lock, so no empty change event is fired.
                if (length == 0) {
                    return;
                }
                try {
                    writeLock();
                    DefaultDocumentEvent changes =
                            new DefaultDocumentEvent(offset, length, DocumentEvent.EventType.CHANGE);

                    // split elements that need it
                    buffer.change(offset, length, changes);

                    // The undo edits keep this copy, so what undo restores does not depend on s
                    // after the call; s itself is what gets added to each run below.
                    AttributeSet sCopy = s == null ? null : s.copyAttributes();

                    int lastEnd;
                    // Each pass jumps to the end of the character run holding pos. For example,
                    // offset 5 and length 10 over runs [0,8) and [8,20) visit pos 5 and then 8,
                    // and stop when pos reaches 20.
                    for (int pos = offset; pos < (offset + length); pos = lastEnd) {
                        Element run = getCharacterElement(pos);
                        lastEnd = run.getEndOffset();
                        // A run ending exactly at pos would never advance the loop, so the loop
                        // stops here.
                        if (pos == lastEnd) {
                            // can't make any progress
                            break;
                        }
                        MutableAttributeSet attr = (MutableAttributeSet) run.getAttributes();
                        changes.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, sCopy, replace));
                        // In replace mode the run's old attributes are all removed first, so only
                        // those of s remain.
                        if (replace) {
                            attr.removeAttributes(attr);
                        }
                        attr.addAttributes(s);
                    }
                    // The compound edit is closed before the event is fired, so listeners receive
                    // the finished set of per-run edits.
                    changes.end();
                    fireChangedUpdate(changes);
                } finally {
                    // Unlocking in finally keeps the document usable even when an attribute change
                    // throws.
                    writeUnlock();
                }
            }
        };
        // Covering offset 0 with length 1 reaches the first paragraph of the still-empty document;
        // editor must already exist for its kit to be read.
        doc.setParagraphAttributes(0, 1, ((StyledEditorKit) editor.getEditorKit()).getInputAttributes(), true);

        return doc;
    }

    @Override
    public void clear() {
        // The value sample reads the bundled template.pbrt, file reads the path stored in
        // templateFile, and empty keeps the current editor content untouched.
        String templateChoice = prefs.get("templateChoice", "sample");
        if (!templateChoice.equals("empty")) {
            InputStream in = null;
            try {
                if (templateChoice.equals("sample")) {
                    in = getClass().getResourceAsStream("/ch/randelshofer/jpbrt/template.pbrt");
                } else if (templateChoice.equals("file")) {
                    in = new FileInputStream(prefs.get("templateFile", ""));
                }
                // Any failure, including one while opening the stream, is caught below and
                // printed, and the editor keeps its old document.
                final StyledDocument doc = readDocument(in, "UTF8");

                // invokeAndWait does the swap on the event thread and blocks until it finishes, so
                // the stream is closed only after the editor holds the new text. The undo manager
                // is attached after the text was inserted, so loading the template cannot be
                // undone.
                SwingUtilities.invokeAndWait(
                        new Runnable() {

                            public void run() {
                                editor.setDocument(doc);
                                doc.addUndoableEditListener(undoManager);
                            }
                        });

            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whichever branch opened it, and also after a failure.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * No state change ever sets UNREALIZED again, so a view that has once started a render is
     * never empty, even with blank text.
     */
    @Override
    public boolean isEmpty() {
        return super.isEmpty()
                && viewState == ViewState.UNREALIZED;
    }

    public Scanner getScanner() {
        return scanner;
    }

    /**
     * Builds a new document from createDocument and inserts it line by line with the editor's
     * input attributes, joining lines with a single newline. readLine accepts \r\n, \r and \n
     * alike, so "a\r\nb\n" yields "a\nb" with the final line break dropped.
     */
    private StyledDocument readDocument(InputStream input, String characterSet)
            throws IOException {
        BufferedReader in = new BufferedReader(
                new InputStreamReader(input, characterSet));

        try {
            StyledDocument doc = createDocument();
            MutableAttributeSet attrs = ((StyledEditorKit) editor.getEditorKit()).getInputAttributes();

            boolean isFirst = true;
            for (String line; (line = in.readLine()) != null;) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    doc.insertString(doc.getLength(), "\n", attrs);
                }
                doc.insertString(doc.getLength(), line, attrs);
            }

            // BadLocationException and OutOfMemoryError are both rethrown as IOException, and
            // closing the reader in finally also closes the input stream.
            return doc;
        } catch (BadLocationException e) {
            throw new IOException(e.getMessage());
        } catch (OutOfMemoryError e) {
            System.err.println("out of memory!");
            throw new IOException("Out of memory.");
        } finally {
            in.close();
        }
    }

    /**
     * Stores the export path and the filter's description in preferences.
     */
    public void export(File f, FileFilter filter, Component accessory) throws IOException {
        prefs.put("projectExportFile", f.getPath());
        prefs.put("projectExportFilter", filter.getDescription());
    }

    public void verifySyntax() {
        // Reads the scene as startRenderer does, but creates neither scene nor renderer.
        File homeDir = (getURI() == null) ? new File(System.getProperty("user.home")) : new File(getURI()).getParentFile();
        try {
            // homeDir is the folder of the view's file, or the user home directory when the view
            // has no URI.
            new PBRTSceneReader().read(new StringReader(editor.getText()), homeDir);
            statusLabel.setText("Syntax is correct.");
            setStatusBarVisible(true);
        } catch (ParseException e) {
            // A ParseException carries the position of the bad token, so it also selects that
            // text; other I/O errors only show their message.
            showParseException(e);
        } catch (IOException e) {
            statusLabel.setText("<html><font color=\"red\">Parsing failed: " + e.getMessage());
            setStatusBarVisible(true);
        }
    }

    /**
     * Shows the message in red in the status bar and selects the bad token in the source tab.
     */
    private void showParseException(ParseException pe) {
        statusLabel.setText("<html><font color=\"red\">Parsing failed: " + pe.getMessage());
        setStatusBarVisible(true);
        // tabbedPane is null until the first render, so no tab is selected before then.
        if (tabbedPane != null) {
            tabbedPane.setSelectedIndex(0);
        }
        editor.requestFocusInWindow();
        // The end position is inclusive, hence the +1: a token from 10 to 14 selects offsets 10 up
        // to 15.
        editor.select(pe.getStartPosition(), pe.getEndPosition() + 1);
        try {
            // If the offset cannot be mapped to view coordinates, the selection stays and the view
            // just does not scroll.
            editor.scrollRectToVisible(editor.modelToView(pe.getStartPosition()));
        } catch (BadLocationException ex) {
        }
    }

    private void initComponents() {

        setLayout(new java.awt.FlowLayout());
    }

    public void startRenderer() {
        // Only UNREALIZED, FAILED or DONE lets a render start; while STARTED or STOPPING the call
        // does nothing, so at most one render runs per view.
        if (viewState.equals(ViewState.UNREALIZED)
                || viewState.equals(ViewState.FAILED)
                || viewState.equals(ViewState.DONE)) {
            setViewState(ViewState.STARTED);
            statusLabel.setText("Starting renderer...");
            // The text and homeDir are captured on the calling thread, before the Worker reads
            // them.
            final String src = editor.getText();
            final File homeDir;
            if (getURI() == null) {
                homeDir = new File(System.getProperty("user.home"));
            } else {
                homeDir = new File(getURI()).getParentFile();
            }
            // construct does the parsing and rendering; done handles a normal return and failed
            // handles a thrown error.
            new Worker() {

                // Posts the label change with invokeLater, so it happens on the event thread
                // whichever thread calls it.
                private void updateStatus(final String text) {
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            statusLabel.setText(text);
                        }
                    });
                }

                @Override
                protected Object construct() throws Exception {
                    updateStatus("Parsing scene...");
                    SceneReader sreader = new PBRTSceneReader();
                    // read must succeed before createScene and createRenderer; a ParseException
                    // thrown here reaches failed, which selects the bad token.
                    sreader.read(new StringReader(src), homeDir);

                    updateStatus("Creating scene...");
                    Scene sc = sreader.createScene();

                    updateStatus("Creating renderer...");
                    // Kept in the field so stopRenderer and setUpdateWhileRendering can reach the
                    // renderer while render runs.
                    renderer = sreader.createRenderer();
                    renderer.setMultithreaded(true);
                    renderer.setUpdateDisplay(updateWhileRendering);
                    updateStatus("Rendering scene...");

                    // Blocking here makes sure the panel exists and shows the film's in-progress
                    // image before rendering starts.
                    SwingUtilities.invokeAndWait(new Runnable() {

                        public void run() {
                            // Only on the first render does scrollPane move into tab 0 with
                            // rendererPanel as tab 1; later renders reuse both and just select tab
                            // 1.
                            if (rendererPanel == null) {
                                // replace main panel by tabbed pane with
                                // source text pane and rendererPanel
                                tabbedPane = new JTabbedPane();
                                tabbedPane.add(scrollPane, labels.getString("scene.text"));
                                rendererPanel = new RendererPanel();
                                tabbedPane.add(rendererPanel, labels.getString("rendered.text"));
                                tabbedPane.putClientProperty("Quaqua.Component.visualMargin", new Insets(3, -3, -3, -3));
                                add(tabbedPane, BorderLayout.CENTER);
                                revalidate();
                            }
                            setStatusBarVisible(true);
                            tabbedPane.setSelectedIndex(1);
                            rendererPanel.setImage(((ImageFilm) renderer.getFilm()).getInProgressImage());
                        }
                    });

                    final ProgressReporter reporter = renderer.getProgressReporter();
                    // Fires every 1000 ms; while STARTED it shows the percent done, and once the
                    // state has left STARTED it shows the stopping message instead.
                    Timer t = new Timer(1000, new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            if (viewState.equals(ViewState.STARTED)) {
                                int done = reporter.getWorkDone();
                                int total = reporter.getTotalWork();
                                long elapsed = reporter.getElapsed();
                                float fraction = (float) done / total;
                                // Linear estimate: with 25 of 100 units done after 30000 ms,
                                // fraction is 0.25 and remaining is 30000 / 0.25 - 30000 = 90000
                                // ms.
                                long remaining = (long) ((elapsed / fraction) - elapsed);

                                // Nothing is shown while total is 0; at fraction 0 only the
                                // elapsed seconds appear, since no estimate can be made.
                                if (total != 0) {
                                    if (fraction == 0f) {
                                        updateStatus("Rendering scene... " + ((done * 100 / total)) + " %, " + elapsed / 1000 + " sec.");
                                    } else {
                                        updateStatus("Rendering scene... " + ((done * 100 / total)) + " %" + " in " + formatTime(elapsed) + ", remaining " + formatTime(remaining));
                                    }
                                }
                            } else {
                                updateStatus("Stopping renderer...");
                            }
                        }
                    });
                    t.setRepeats(true);
                    t.start();
                    try {
                        renderer.render(sc);
                    } finally {
                        // Stopping the timer in finally ends the polling whether render returns or
                        // throws.
                        t.stop();
                    }

                    System.gc();
                    return null;
                }

                @Override
                protected void failed(Throwable error) {
                    setViewState(ViewState.FAILED);
                    // A renderer created before the failure is released as in done.
                    if (renderer != null) {
                        renderer.dispose();
                        renderer = null;
                    }
                    // Parse errors select the token in the editor; any other error only sets the
                    // status text. Both print the stack trace.
                    if (error instanceof ParseException) {
                        showParseException((ParseException) error);
                        error.printStackTrace();
                    } else {
                        statusLabel.setText("Rendering failed: " + error.getMessage());
                        error.printStackTrace();
                    }
                }

                @Override
                protected void done(Object value) {
                    // ABORTED and FAILED map to the FAILED view state and DONE maps to DONE, each
                    // with the elapsed time; any other state marks the view FAILED and throws
                    // InternalError.
                    final Renderer.RendererState rstate = renderer.getRendererState();
                    switch (rstate) {
                        case ABORTED:
                            setViewState(ViewState.FAILED);
                            statusLabel.setText("Rendering stopped after " + formatTime(renderer.getProgressReporter().getElapsed()) + ".");
                            break;
                        case DONE:
                            setViewState(ViewState.DONE);
                            statusLabel.setText("Rendering done in " + formatTime(renderer.getProgressReporter().getElapsed()) + ".");
                            break;
                        case FAILED:
                            setViewState(ViewState.FAILED);
                            statusLabel.setText("Rendering failed after " + formatTime(renderer.getProgressReporter().getElapsed()) + ".");
                            break;
                        default:
                            setViewState(ViewState.FAILED);
                            throw new InternalError("Illegal renderer state:" + rstate);
                    }
                    // Disposing and clearing the field lets stopRenderer and
                    // setUpdateWhileRendering see that no render is running.
                    renderer.dispose();
                    renderer = null;
                }
            }.start();
        }
    }

    /**
     * Asks the renderer to stop without waiting for it; the Worker's done sets the final state
     * later. The state changes to STOPPING only from STARTED, so repeated calls fire a single
     * change.
     */
    public void stopRenderer() {
        if (renderer != null) {
            renderer.stopRenderer();
        }
        if (viewState == ViewState.STARTED) {
            setViewState(ViewState.STOPPING);
            statusLabel.setText("Stopping renderer...");
        }
    }

    /**
     * Returns the rendering state of this QUAVINIXView.
     */
    public ViewState getRenderingState() {
        return viewState;
    }

    private void setViewState(ViewState newValue) {
        // Every view-state change goes through here, so listeners always get a renderingState
        // event with the old and new values.
        ViewState oldValue = viewState;
        viewState = newValue;
        firePropertyChange(RENDERING_STATE_PROPERTY, oldValue, newValue);
    }

    /** If this property is set to true, the view is updated while a
     * rendering is being performed.
     */
    public boolean isUpdateWhileRendering() {
        return updateWhileRendering;
    }

    private String formatTime(long time) {
        // Under a minute gives whole seconds; otherwise h:mm:ss with unbounded hours. For example,
        // 45999 ms gives "45 seconds" and 3725000 ms gives "1:02:05".
        if (time < 60000) {
            return "" + (time / 1000) + " seconds";
        } else {
            long hours = time / 3600000;
            long minutes = (time / 60000) % 60;
            long seconds = (time / 1000) % 60;
            return "" + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
        }
    }

    /** If this property is set to true, the view is updated while a
     * rendering is being performed.
     */
    public void setUpdateWhileRendering(boolean newValue) {
        boolean oldValue = updateWhileRendering;
        updateWhileRendering = newValue;
        // Persisting the flag means init0 of a view created later starts with this value.
        prefs.putBoolean("updateWhileRendering", newValue);
        if (renderer != null) {
            renderer.setUpdateDisplay(newValue);
            // Turning live updates on during a render calls the film's writeImage at once, without
            // waiting for the renderer's next update.
            if (newValue) {
                renderer.getFilm().writeImage();
            }
        }
        firePropertyChange(UPDATE_WHILE_RENDERING_PROPERTY, oldValue, newValue);
    }
}
