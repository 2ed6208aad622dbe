/*
 * Toggles Line Wrap, Line Numbers and Status Bar in one view, then toggles them back. After each
 * round it checks what that view shows, and checks that a second view with the same long line
 * stays unchanged. shown condenses the view's state into four words for one-line comparisons.
 */
package ch.randelshofer.jpbrt;

import static ch.randelshofer.jpbrt.GuiFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;

import org.junit.jupiter.api.Test;

/**
 * The View menu: Line Wrap, Line Numbers and Status Bar toggle what they name in their own window.
 */
public class ViewMenuTest {

    /** Whether the editor shows, a long line is wrapped, and line numbers and the status bar show. */
    private static String shown(QUAVINIXView view) throws Exception {
        // The result reads, for example, "true true false false": the editor shows, the long line
        // wraps, no line numbers, no status bar.
        return onEdt(() -> {
            // Lays out the view first so the widths measured below reflect the latest toggle.
            view.validate();
            // Counted as wrapped when the editor is no wider than the viewport; an unwrapped long
            // line makes the editor wider.
            boolean wrapped = view.editor.getWidth() <= view.scrollPane.getViewport().getWidth();
            // Line numbers count as shown only if a row header exists, has a view, is showing and
            // has a width above zero.
            boolean numbers = view.scrollPane.getRowHeader() != null && view.scrollPane.getRowHeader().getView() != null
                    && view.scrollPane.getRowHeader().getView().isShowing() && view.scrollPane.getRowHeader().getWidth() > 0;
            return view.editor.isShowing() + " " + wrapped + " " + numbers + " " + view.statusLabel.isShowing();
        });
    }

    private static void toggle(QUAVINIXView view, String actionId, boolean selected) throws Exception {
        AbstractButton item = menuItem(view, actionId);
        assertTrue(item instanceof JCheckBoxMenuItem);
        // Requires the item to start in the opposite state, so a click that does nothing is
        // caught.
        assertEquals(!selected, item.isSelected());
        click(view, actionId);
        waitFor(() -> item.isSelected() == selected);
    }

    @Test
    public void checkBoxesToggleWrapNumbersAndStatusBar() throws Exception {
        // The other view gets the same text but no toggles, to prove the settings belong to one
        // window.
        QUAVINIXView other = start();
        QUAVINIXView view = start();
        // 100 repeats give a line of about 1900 characters, far wider than the viewport.
        String longLine = "Shape \"sphere\"" + " \"float radius\" [1]".repeat(100);
        onEdt(() -> {
            view.getEditor().setText(longLine);
            other.getEditor().setText(longLine);
            return null;
        });
        assertEquals("true true false false", shown(view));

        toggle(view, "view.toggleLineWrap", false);
        toggle(view, "view.toggleLineNumbers", true);
        toggle(view, "view.toggleStatusBar", true);
        waitFor(() -> !view.isLineWrap() && view.isLineNumbersVisible() && view.isStatusBarVisible());
        assertEquals("true false true true", shown(view));
        assertEquals("true true false false", shown(other));

        toggle(view, "view.toggleLineWrap", true);
        toggle(view, "view.toggleLineNumbers", false);
        toggle(view, "view.toggleStatusBar", false);
        waitFor(() -> view.isLineWrap() && !view.isLineNumbersVisible() && !view.isStatusBarVisible());
        assertEquals("true true false false", shown(view));
        onEdt(() -> {
            frame(view).dispose();
            frame(other).dispose();
            return null;
        });
    }
}
