/*
 * These tests drive the running Sudoku program through GuiSupport, which starts it once and hands
 * every test the same GameAppHost, so windows opened by one test stay open for later ones. Each
 * test touches Swing state only inside GuiSupport.onEdt. It uses waitFor whenever a click's effect
 * arrives later, such as a new active window or a refilled puzzle queue. The checks cover window
 * titles, the menu bar, the Window menu items, new-game ratings read through FileTest.info, and
 * the installed look and feel.
 */
package snaq.games.sudoku;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import snaq.app.DocumentFrame;

/** Start, windows, titles, the Window menu, new games, look and feel and closing. */
class GameAppHostTest {

    @Test
    void startOpensBlankUntitledWindowWithEveryMenu() throws Exception {
        // host() starts the program on first use and returns only once some document is active.
        // Document 0 is the first window in the host's list.
        final GameAppHost host = GuiSupport.host();
        List<String> menus = GuiSupport.onEdt(new Callable<List<String>>() {
            public List<String> call() {
                SudokuWindow w = (SudokuWindow) host.getDocuments().get(0);
                assertTrue(w.gameComp.getBoard().isBlank());
                assertEquals("Untitled 1 - Sudoku", w.getTitle());
                JMenuBar bar = w.getJMenuBar();
                List<String> names = new ArrayList<String>();
                for (int i = 0; i < bar.getMenuCount(); i++) {
                    names.add(bar.getMenu(i).getText());
                    // The menu's own text is the failure message, so an empty menu is named in the
                    // report.
                    assertTrue(bar.getMenu(i).getItemCount() > 0, bar.getMenu(i).getText());
                }
                return names;
            }
        });
        // List.toString gives the menu names in bar order, joined with ", " inside brackets.
        assertEquals("[File, Edit, Tools, View, Window, Help]", menus.toString());
    }

    @Test
    void newWindowIsNumberedAndListedInEveryWindowMenu() throws Exception {
        final SudokuWindow first = GuiSupport.newWindow();
        GuiSupport.click(first, "new");
        final GameAppHost host = GuiSupport.host();
        // The window from "new" appears later on the event queue, so the test waits until the
        // active document is no longer the first window.
        GuiSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() { return host.getActiveDocument() != first; }
        });
        final SudokuWindow second = (SudokuWindow) host.getActiveDocument();
        GuiSupport.onEdt(new Callable<Object>() {
            public Object call() {
                // The number is parsed from the first window's title. For "Untitled 3", n is 3, so
                // the second window must be titled "Untitled 4 - Sudoku".
                int n = Integer.parseInt(first.getDocumentTitle().substring("Untitled ".length()));
                assertEquals("Untitled " + (n + 1) + " - Sudoku", second.getTitle());
                JMenu windowMenu = (JMenu) host.findMenuItemByName(first.getJMenuBar(), "menu.window");
                // Minimize, Minimize All, Maximize, a separator, then one item per open window.
                assertEquals(4 + host.getDocumentCount(), windowMenu.getMenuComponentCount());
                // The newest window is the last item of the Window menu.
                assertEquals(second.getDocumentTitle(), windowMenu.getItem(windowMenu.getItemCount() - 1).getText());
                // A change marks the title; the Window menu keeps the plain title.
                second.setDocumentChanged(true);
                assertEquals("Untitled " + (n + 1) + " * - Sudoku", second.getTitle());
                return null;
            }
        });
    }

    @Test
    void newGameFillsBlankWindowOrOpensAnother() throws Exception {
        final GameAppHost host = GuiSupport.host();
        // This condition is true only when every difficulty's queue holds at least two boards.
        // Waiting on it before the clicks means each new-game item can take a puzzle that is
        // already prepared.
        Callable<Boolean> queuesFull = new Callable<Boolean>() {
            public Boolean call() {
                for (List<SudokuBoard> queue : host.puzzleQueues)
                    if (queue.size() < 2) return false;
                return true;
            }
        };
        GuiSupport.waitFor(queuesFull);
        final SudokuWindow w = GuiSupport.newWindow();
        // The window is still blank, so Simple fills it in place: its rating becomes "Simple" and
        // its board gets givens.
        GuiSupport.click(w, "newGameSimple");
        assertEquals("Simple#Sudoku#", FileTest.info(w));
        assertTrue(GuiSupport.onEdt(new Callable<Boolean>() {
            public Boolean call() { return w.gameComp.getBoard().hasGivens(); }
        }));
        String[] keys = {"newGameEasy", "newGameMedium", "newGameExpert", "newGameRandom"};
        String[] ratings = {"Easy", "Medium", "Expert", "Random"};
        for (int i = 0; i < keys.length; i++) {
            // The count is taken before each click. Since w now holds a game, every later level
            // opens a window, which is expected at index count.
            final int count = host.getDocumentCount();
            GuiSupport.click(w, keys[i]);
            GuiSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() { return host.getDocumentCount() == count + 1; }
            });
            SudokuWindow opened = (SudokuWindow) host.getDocuments().get(count);
            assertEquals(ratings[i] + "#Sudoku#", FileTest.info(opened));
            assertNotSame(w, opened);
        }
        // The puzzle has one solution, and Solve completes it.
        SolverTest.runTool(w, "solve");
        assertTrue(GuiSupport.onEdt(new Callable<Boolean>() {
            public Boolean call() { return w.gameComp.getBoard().isValid(); }
        }));
        // Taking a level's last puzzle disables its item until the generator queues another.
        GuiSupport.waitFor(queuesFull);
        // The loop's clicks leave another window active, and only the active window handles an
        // action.
        GuiSupport.activate(w);
        assertTrue(GuiSupport.onEdt(new Callable<Boolean>() {
            public Boolean call() {
                List<SudokuBoard> expert = host.puzzleQueues.get(Difficulty.EXPERT.ordinal());
                // Clearing all but the first element leaves the Expert queue with exactly one
                // puzzle; for example, a queue of 3 drops to 1. The click takes that puzzle, so
                // the queue must end empty with the item disabled.
                expert.subList(1, expert.size()).clear();
                JMenuItem item = host.findMenuItemByName(w.getJMenuBar(), "newGameExpert");
                item.doClick(0);
                return expert.isEmpty() && !item.isEnabled();
            }
        }));
        // Waiting here also leaves full queues for the tests that follow.
        GuiSupport.waitFor(queuesFull);   // the generator refills it, and then rests
    }

    @Test
    void windowMenuMinimizesAndMaximizes() throws Exception {
        final SudokuWindow first = GuiSupport.newWindow();
        final SudokuWindow second = GuiSupport.newWindow();
        // After Maximize, the Window menu item at index 2 reads "Restore".
        GuiSupport.click(second, "maximize");
        GuiSupport.onEdt(new Callable<Object>() {
            public Object call() {
                assertEquals("Restore", ((JMenu) second.hostApp.findMenuItemByName(second.getJMenuBar(), "menu.window")).getItem(2).getText());
                // The window manager restores the window: Maximize comes back.
                second.dispatchEvent(new WindowEvent(second, WindowEvent.WINDOW_STATE_CHANGED, Frame.MAXIMIZED_BOTH, Frame.NORMAL));
                // The synthetic state change from MAXIMIZED_BOTH to NORMAL is all it takes to turn
                // the item back into "Maximize".
                assertEquals("Maximize", ((JMenu) second.hostApp.findMenuItemByName(second.getJMenuBar(), "menu.window")).getItem(2).getText());
                return null;
            }
        });
        // Minimize All is clicked in the first window, yet it must iconify both windows. The state
        // change may lag, so the test waits for it.
        GuiSupport.click(first, "minimizeAll");
        GuiSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() { return first.getExtendedState() == Frame.ICONIFIED && second.getExtendedState() == Frame.ICONIFIED; }
        });
        GuiSupport.onEdt(new Callable<Object>() {
            public Object call() {
                // Every document is restored to NORMAL, so later tests can bring their windows to
                // the front and focus them.
                for (DocumentFrame f : first.hostApp.getDocuments()) f.setExtendedState(Frame.NORMAL);
                return null;
            }
        });
    }

    @Test
    void lookAndFeelItemSwitchesTheLookAndFeel() throws Exception {
        final SudokuWindow w = GuiSupport.newWindow();
        GuiSupport.onEdt(new Callable<Object>() {
            public Object call() {
                // The items of the look-and-feel submenu are cast to radio items and picked by
                // their display text.
                JMenu lnf = (JMenu) w.hostApp.findMenuItemByName(w.getJMenuBar(), "menu.view.lnf");
                JRadioButtonMenuItem nimbus = null, metal = null;
                for (int i = 0; i < lnf.getItemCount(); i++) {
                    JRadioButtonMenuItem item = (JRadioButtonMenuItem) lnf.getItem(i);
                    if (item.getText().equals("Nimbus")) nimbus = item;
                    if (item.getText().equals("Metal")) metal = item;
                }
                // doClick(0) runs the switch at once on the event thread. Ending on Metal leaves
                // that look and feel installed for later tests.
                nimbus.doClick(0);
                assertEquals("NimbusLookAndFeel", UIManager.getLookAndFeel().getClass().getSimpleName());
                metal.doClick(0);
                assertEquals("MetalLookAndFeel", UIManager.getLookAndFeel().getClass().getSimpleName());
                return null;
            }
        });
    }
}
