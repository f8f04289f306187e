package snaq.games.sudoku;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Starts the program once as its main method does, and drives it on the event thread. Modal
 * option panes and file choosers are answered from a queue by a background thread, so no test
 * waits on one; a dialog with no answer queued is closed.
 */
final class GuiSupport {
    private static final LinkedList<Object> answers = new LinkedList<Object>();
    /** The message of every option pane answered, in order */
    static final List<String> messages = new CopyOnWriteArrayList<String>();

    private GuiSupport() {}

    /** Returns the host, starting the program through its main method on first use. */
    static synchronized GameAppHost host() throws Exception {
        if (GameAppHost.instance == null) {
            Thread answerer = new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(50);
                            EventQueue.invokeAndWait(new Runnable() {
                                public void run() { answerDialogs(); }
                            });
                        } catch (Exception e) {
                            return;
                        }
                    }
                }
            });
            answerer.setDaemon(true);
            answerer.start();
            GameAppHost.main(new String[0]);
            waitFor(new Callable<Boolean>() {
                public Boolean call() { return GameAppHost.instance != null && GameAppHost.instance.getActiveDocument() != null; }
            });
        }
        return GameAppHost.instance;
    }

    /** Queues the answer for the next dialog: an option, an input text, or a File to choose. */
    static synchronized void answer(Object a) {
        answers.add(a);
    }

    private static synchronized Object nextAnswer() {
        return answers.isEmpty() ? null : answers.removeFirst();
    }

    private static void answerDialogs() {
        for (Window w : Window.getWindows()) {
            if (!(w instanceof JDialog) || !w.isShowing()) continue;
            JOptionPane pane = (JOptionPane) findShowing(w, JOptionPane.class, null);
            JFileChooser chooser = (JFileChooser) findShowing(w, JFileChooser.class, null);
            if (pane != null) {
                messages.add(String.valueOf(pane.getMessage()));
                Object a = nextAnswer();
                if (pane.getWantsInput()) {
                    pane.setInputValue(a);
                    pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
                } else {
                    pane.setValue(a != null ? a : Integer.valueOf(JOptionPane.CLOSED_OPTION));
                }
            } else if (chooser != null) {
                Object a = nextAnswer();
                if (a instanceof File) {
                    chooser.setSelectedFile((File) a);
                    chooser.approveSelection();
                } else {
                    chooser.cancelSelection();
                }
            }
        }
    }

    /** Returns a showing component of the type, with the text if one is given, in any window. */
    static Component findShowing(Class<?> type, String text) {
        for (Window w : Window.getWindows()) {
            Component c = findShowing(w, type, text);
            if (c != null) return c;
        }
        return null;
    }

    /** Returns a showing component of the type, with the text if one is given, within c. */
    static Component findShowing(Component c, Class<?> type, String text) {
        if (type.isInstance(c) && c.isShowing() && (text == null || text.equals(((JLabel) c).getText()))) return c;
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                Component found = findShowing(child, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the call on the event thread and returns its result. */
    static <T> T onEdt(final Callable<T> call) throws Exception {
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Exception> failure = new AtomicReference<Exception>();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result.set(call.call());
                } catch (Exception e) {
                    failure.set(e);
                }
            }
        });
        if (failure.get() != null) throw failure.get();
        return result.get();
    }

    /** Waits up to 20 seconds for the condition, checked on the event thread. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!onEdt(condition).booleanValue()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            Thread.sleep(50);
        }
    }

    /** Opens a new window through the host, as the program opens its first, and waits until it is active. */
    static SudokuWindow newWindow() throws Exception {
        final GameAppHost host = host();
        final SudokuWindow w = onEdt(new Callable<SudokuWindow>() {
            public SudokuWindow call() {
                host.actionPerformed_new(null);
                return (SudokuWindow) host.getDocuments().get(host.getDocumentCount() - 1);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return w.openChooser != null; }
        });
        activate(w);
        return w;
    }

    /**
     * Brings the window to the front and waits until it has focus. The request is repeated, since
     * without a window manager a dialog closed just before may hand the focus back to its owner
     * after it.
     */
    static void activate(final SudokuWindow w) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                if (w.isFocused() && w.hostApp.getActiveDocument() == w) return true;
                w.toFront();
                w.requestFocus();
                return false;
            }
        });
    }

    /** Clicks the window's menu item for the action key, as the player does. */
    static void click(final SudokuWindow w, final String key) throws Exception {
        // Only the active window handles an action; a closed dialog may leave it inactive.
        if (w.hostApp.getActiveDocument() != w) activate(w);
        onEdt(new Callable<Object>() {
            public Object call() {
                JMenuItem item = w.hostApp.findMenuItemByName(w.getJMenuBar(), key);
                if (!item.isEnabled()) throw new AssertionError(key + " is disabled");
                item.doClick(0);
                return null;
            }
        });
    }
}
