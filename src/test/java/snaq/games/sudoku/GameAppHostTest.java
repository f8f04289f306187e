package snaq.games.sudoku;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/** Start, windows, titles, the Window menu, new games, look and feel and closing. */
class GameAppHostTest {

    @Test
    void startOpensBlankUntitledWindowWithEveryMenu() throws Exception {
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
                    assertTrue(bar.getMenu(i).getItemCount() > 0, bar.getMenu(i).getText());
                }
                return names;
            }
        });
        assertEquals("[File, Edit, Tools, View, Window, Help]", menus.toString());
    }

    @Test
    void newWindowIsNumberedAndListedInEveryWindowMenu() throws Exception {
        final SudokuWindow first = GuiSupport.newWindow();
        GuiSupport.click(first, "new");
        final GameAppHost host = GuiSupport.host();
        GuiSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() { return host.getActiveDocument() != first; }
        });
        final SudokuWindow second = (SudokuWindow) host.getActiveDocument();
        GuiSupport.onEdt(new Callable<Object>() {
            public Object call() {
                int n = Integer.parseInt(first.getDocumentTitle().substring("Untitled ".length()));
                assertEquals("Untitled " + (n + 1) + " - Sudoku", second.getTitle());
                JMenu windowMenu = (JMenu) host.findMenuItemByName(first.getJMenuBar(), "menu.window");
                // Minimize, Minimize All, Maximize, a separator, then one item per open window.
                assertEquals(4 + host.getDocumentCount(), windowMenu.getMenuComponentCount());
                assertEquals(second.getDocumentTitle(), windowMenu.getItem(windowMenu.getItemCount() - 1).getText());
                // A change marks the title; the Window menu keeps the plain title.
                second.setDocumentChanged(true);
                assertEquals("Untitled " + (n + 1) + " * - Sudoku", second.getTitle());
                return null;
            }
        });
    }
}
