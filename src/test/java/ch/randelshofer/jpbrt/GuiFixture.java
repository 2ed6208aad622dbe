package ch.randelshofer.jpbrt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.gardefen.app.View;

/**
 * Starts the program as QUAVINIX.main does and drives its windows, menus and dialogs.
 */
public class GuiFixture {

    /** Starts the program with the arguments and returns the view of the window it opens. */
    public static QUAVINIXView start(String... args) throws Exception {
        Set<Window> before = windows();
        Main.main(args);
        return newView(before);
    }

    public static Set<Window> windows() {
        return new HashSet<>(Arrays.asList(Window.getWindows()));
    }

    /** Waits for a window that is not in before and returns its view, once the view is ready. */
    public static QUAVINIXView newView(Set<Window> before) throws Exception {
        AtomicReference<QUAVINIXView> view = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JFrame && w.isShowing() && !before.contains(w)) {
                    view.set(find((JFrame) w, QUAVINIXView.class));
                }
            }
            return view.get() != null && view.get().isEnabled();
        });
        return view.get();
    }

    public static JFrame frame(View view) {
        return (JFrame) SwingUtilities.getWindowAncestor(view.getComponent());
    }

    public static <T> T onEdt(Callable<T> c) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(c.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /** Clicks the menu item with the action of that id, later on the event thread, as a user does. */
    public static void click(View view, String actionId) throws Exception {
        AbstractButton item = menuItem(view, actionId);
        SwingUtilities.invokeLater(() -> item.doClick(0));
    }

    /** The menu item of that action id, found in the window's menus. */
    public static AbstractButton menuItem(View view, String actionId) throws Exception {
        return onEdt(() -> {
            for (int i = 0; i < frame(view).getJMenuBar().getMenuCount(); i++) {
                for (Component c : frame(view).getJMenuBar().getMenu(i).getMenuComponents()) {
                    if (c instanceof AbstractButton && ((AbstractButton) c).getAction() == view.getActionMap().get(actionId)) {
                        return (AbstractButton) c;
                    }
                }
            }
            throw new AssertionError("no menu item for " + actionId);
        });
    }

    /** Waits for a modal dialog to show and returns it. */
    public static JDialog dialog() throws Exception {
        AtomicReference<JDialog> dialog = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    dialog.set((JDialog) w);
                }
            }
            return dialog.get() != null;
        });
        return dialog.get();
    }

    /** Presses the button with that text in the container, on the event thread. */
    public static void press(Container c, String text) throws Exception {
        AbstractButton b = onEdt(() -> {
            for (AbstractButton button : findAll(c, AbstractButton.class)) {
                if (text.equals(button.getText())) {
                    return button;
                }
            }
            throw new AssertionError("no button " + text);
        });
        SwingUtilities.invokeLater(() -> b.doClick(0));
    }

    public static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!onEdt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static <T extends Component> T find(Container c, Class<T> type) {
        Set<T> all = findAll(c, type);
        return all.isEmpty() ? null : all.iterator().next();
    }

    public static <T extends Component> Set<T> findAll(Container c, Class<T> type) {
        Set<T> found = new LinkedHashSet<>();
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
        for (Component child : children) {
            if (child instanceof Container) {
                found.addAll(findAll((Container) child, type));
            }
        }
        return found;
    }
}
