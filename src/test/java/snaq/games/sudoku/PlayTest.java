/*
 * These tests play puzzles the way a player does: key, mouse and focus events are dispatched
 * straight to the board view, and menu or popup items are clicked with doClick, all on the event
 * thread. windowWith loads a layout into a fresh window with its givens fixed. The tests then read
 * values, candidates and fixed flags back from the board, where rows and columns count from 1.
 * Dialogs the program opens are answered by GuiSupport, and their messages are checked in order
 * through GuiSupport.messages.
 */
package snaq.games.sudoku;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** Playing cells and the board: keys, mouse, popup, edits, undo and the game info fields. */
class PlayTest {
    /**
     * The layout lists 81 cells row by row, with '.' for an empty cell. SOLUTION keeps every
     * given: the first row "53..7...." becomes "534678912".
     */
    static final String PUZZLE = "53..7....6..195....98....6.8...6...34..8.3..17...2...6.6....28....419..5....8..79";
    static final String SOLUTION = "534678912672195348198342567859761423426853791713924856961537284287419635345286179";

    /** Opens a window holding the puzzle with its givens fixed. */
    static SudokuWindow windowWith(final String layout) throws Exception {
        final SudokuWindow w = GuiSupport.newWindow();
        GuiSupport.onEdt(new Callable<Object>() {
            public Object call() {
                SudokuBoard board = new SudokuBoard(layout);
                // Givens are fixed before the board goes into the window, and the menus are
                // refreshed afterwards, so item states match the new puzzle before any test checks
                // or clicks them.
                board.fixGivens();
                w.setPuzzle(board);
                w.updateMenuState();
                return null;
            }
        });
        return w;
    }

    static void key(final SudokuWindow w, final int code, final int modifiers) throws Exception {
        GuiSupport.onEdt(new Callable<Object>() {
            public Object call() {
                // The event carries CHAR_UNDEFINED, so the view must act on the key code and
                // modifiers alone. It goes straight to the view, with no need for focus.
                w.gameComp.dispatchEvent(new KeyEvent(w.gameComp, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
                return null;
            }
        });
    }

    static Integer value(final SudokuWindow w, final int row, final int col) throws Exception {
        return GuiSupport.onEdt(new Callable<Integer>() {
            public Integer call() { return w.gameComp.getBoard().getValue(row, col); }
        });
    }

    static void select(final SudokuWindow w, final int row, final int col) throws Exception {
        GuiSupport.onEdt(new Callable<Object>() {
            public Object call() {
                // The field is set directly and the change is fired, so listeners learn of the
                // pick as they would of a player's.
                w.gameComp.selectedCell = new Position(row, col);
                w.gameComp.fireSelectionChanged(w.gameComp.selectedCell);
                return null;
            }
        });
    }

    @Test
    void keysMoveSelectionFillCellsAndUndoRedoThem() throws Exception {
        final SudokuWindow w = windowWith(PUZZLE);
        key(w, KeyEvent.VK_LEFT, 0);          // no selection: the first key selects (1,1)
        key(w, KeyEvent.VK_LEFT, 0);          // wraps to (1,9)
        key(w, KeyEvent.VK_UP, 0);            // wraps to (9,9)
        assertEquals(new Position(9, 9), w.selectedSquare);
        key(w, KeyEvent.VK_LEFT, 0);
        key(w, KeyEvent.VK_LEFT, 0);
        key(w, KeyEvent.VK_LEFT, 0);          // (9,6), empty
        // Each digit key is its own undo step. Typing 1 then 5 leaves 5, and the undos further
        // down step back to 1 and then to empty.
        key(w, KeyEvent.VK_1, 0);
        key(w, KeyEvent.VK_5, 0);
        assertEquals(Integer.valueOf(5), value(w, 9, 6));
        key(w, KeyEvent.VK_DOWN, 0);          // wraps to (1,6), empty
        key(w, KeyEvent.VK_6, 0);
        key(w, KeyEvent.VK_LEFT, 0);          // (1,5), the given 7
        key(w, KeyEvent.VK_3, 0);
        key(w, KeyEvent.VK_DELETE, 0);
        // Neither the digit nor Delete changes the given 7, and neither records an undo step,
        // since the first undo takes back the 6.
        assertEquals(Integer.valueOf(7), value(w, 1, 5));
        GuiSupport.click(w, "undo");          // takes back the 6
        assertNull(value(w, 1, 6));
        GuiSupport.click(w, "undo");
        assertEquals(Integer.valueOf(1), value(w, 9, 6));
        GuiSupport.click(w, "undo");
        assertNull(value(w, 9, 6));
        GuiSupport.click(w, "redo");
        assertEquals(Integer.valueOf(1), value(w, 9, 6));
        // Redo restored the 1, and Space empties the cell again.
        select(w, 9, 6);
        key(w, KeyEvent.VK_SPACE, 0);
        assertNull(value(w, 9, 6));
        // Ctrl with a digit toggles a candidate. 4 on, 8 on, then 4 off leaves {8}, and the cell's
        // value stays empty.
        key(w, KeyEvent.VK_4, InputEvent.CTRL_DOWN_MASK);
        key(w, KeyEvent.VK_8, InputEvent.CTRL_DOWN_MASK);
        key(w, KeyEvent.VK_4, InputEvent.CTRL_DOWN_MASK);
        assertArrayEquals(new Integer[] {8}, w.gameComp.getBoard().getCandidates(9, 6));
        assertNull(value(w, 9, 6));
        // Only a highlight paints red here, so the count is zero until Alt+8 turns it on and zero
        // again after the second Alt+8.
        assertEquals(0, redPixels(w));
        key(w, KeyEvent.VK_8, InputEvent.ALT_DOWN_MASK);   // highlights the candidate 8
        assertTrue(redPixels(w) > 0);
        key(w, KeyEvent.VK_8, InputEvent.ALT_DOWN_MASK);
        assertEquals(0, redPixels(w));
    }

    /** Prints the board, which hides the selection, and counts the pixels painted in red. */
    static int redPixels(final SudokuWindow w) throws Exception {
        return GuiSupport.onEdt(new Callable<Integer>() {
            public Integer call() {
                // The image has the view's own size, and TYPE_INT_RGB means getRGB returns plain
                // packed red, green and blue.
                BufferedImage image = new BufferedImage(w.gameComp.getWidth(), w.gameComp.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics g = image.createGraphics();
                g.setClip(0, 0, image.getWidth(), image.getHeight());
                w.gameComp.print(g);
                int red = 0;
                // Shift binds tighter than &, so "rgb >> 16 & 0xff" is the red channel. A pixel
                // like 0xE03030 (224, 48, 48) counts; grey 0xA0A0A0 fails on green.
                for (int rgb : image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()))
                    if ((rgb >> 16 & 0xff) > 160 && (rgb >> 8 & 0xff) < 100 && (rgb & 0xff) < 100) red++;
                return red;
            }
        });
    }

    @Test
    void completingTheBoardReportsSolvedOrWrong() throws Exception {
        // Every cell but the last is taken from SOLUTION, and that last cell, (9,9), must hold 9.
        final SudokuWindow w = windowWith(SOLUTION.substring(0, 80) + ".");
        select(w, 9, 9);
        // The count is recorded first, so only messages from this test are indexed. With no answer
        // queued, both panes are closed.
        int before = GuiSupport.messages.size();
        // The digit 8 fills the board wrongly. The digit 9 then replaces it and completes the
        // solution.
        key(w, KeyEvent.VK_8, 0);
        key(w, KeyEvent.VK_9, 0);
        assertEquals("The board is full, but not every row, column and box is correct.", GuiSupport.messages.get(before));
        assertEquals("Well done: the puzzle is solved.", GuiSupport.messages.get(before + 1));
    }

    @Test
    void mouseDragPicksDigitAndReleaseRecordsUndo() throws Exception {
        final SudokuWindow w = windowWith(PUZZLE);
        GuiSupport.onEdt(new Callable<Object>() {
            public Object call() {
                BoardView v = w.gameComp;
                // Cell (1,3) is empty in PUZZLE. The mouse moves over it before focus is
                // requested, and the test waits for focus, because the press depends on both.
                java.awt.Rectangle r = v.cellRect(1, 3);
                v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 5, r.y + 5, 0, false));
                v.requestFocusInWindow();
                return null;
            }
        });
        GuiSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() { return w.gameComp.hasFocus(); }
        });
        GuiSupport.onEdt(new Callable<Object>() {
            public Object call() {
                BoardView v = w.gameComp;
                java.awt.Rectangle r = v.cellRect(1, 3);
                // The cell height is split into nine bands by integer division. For a height of
                // 54, 54 / 9 = 6, and 6 * 5 + 1 = 31, which lies just inside the band starting at
                // 30.
                int y = r.y + r.height / 9 * 5 + 1;  // the band of digit 4
                v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, r.x + 5, y, 1, false, MouseEvent.BUTTON1));
                v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_RELEASED, 0, 0, r.x + 5, y, 1, false, MouseEvent.BUTTON1));
                // A click on a given starts no choice, and its release records nothing.
                java.awt.Rectangle g = v.cellRect(1, 1);
                v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_MOVED, 0, 0, g.x + 5, g.y + 5, 0, false));
                v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, g.x + 5, g.y + 5, 1, false, MouseEvent.BUTTON1));
                v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_RELEASED, 0, 0, g.x + 5, g.y + 5, 1, false, MouseEvent.BUTTON1));
                return null;
            }
        });
        // The press and release on (1,3) make one undo step, so a single undo empties the cell.
        // The undo item is then disabled, which shows the click on the given recorded nothing.
        assertEquals(Integer.valueOf(4), value(w, 1, 3));
        GuiSupport.click(w, "undo");
        assertNull(value(w, 1, 3));
        assertFalse(GuiSupport.onEdt(new Callable<Boolean>() {
            public Boolean call() { return w.hostApp.findMenuItemByName(w.getJMenuBar(), "undo").isEnabled(); }
        }));
    }

    /** Opens the cell popup on the cell, as a popup trigger does, and clicks the item with the command. */
    static void popupClick(final SudokuWindow w, int row, int col, final String command) throws Exception {
        select(w, row, col);
        GuiSupport.onEdt(new Callable<Object>() {
            public Object call() {
                // The press carries the popup-trigger flag with button 3, and the test then looks
                // up whichever popup is showing in any window.
                w.gameComp.dispatchEvent(new MouseEvent(w.gameComp, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 40, 40, 1, true, MouseEvent.BUTTON3));
                JPopupMenu popup = (JPopupMenu) GuiSupport.findShowing(JPopupMenu.class, null);
                JMenuItem item = findItem(popup.getComponents(), command);
                // findShowing returns the first showing popup, so this one is hidden before its
                // item runs, so that a later lookup cannot find it.
                popup.setVisible(false);
                item.doClick(0);
                return null;
            }
        });
    }

    /**
     * The search goes depth first through nested submenus by action command and returns null when
     * no item matches.
     */
    static JMenuItem findItem(Component[] items, String command) {
        for (Component c : items) {
            if (c instanceof JMenu) {
                JMenuItem found = findItem(((JMenu) c).getMenuComponents(), command);
                if (found != null) return found;
            } else if (c instanceof JMenuItem && command.equals(((JMenuItem) c).getActionCommand())) {
                return (JMenuItem) c;
            }
        }
        return null;
    }

    @Test
    void popupSetsNumberAndTogglesCandidate() throws Exception {
        final SudokuWindow w = windowWith(PUZZLE);
        popupClick(w, 1, 3, "action_popup.number4");
        popupClick(w, 1, 1, "action_popup.number4");   // a given stays
        popupClick(w, 1, 4, "action_popup.candidate2");
        assertEquals(Integer.valueOf(4), value(w, 1, 3));
        assertEquals(Integer.valueOf(5), value(w, 1, 1));
        // Toggling candidate 2 on a cell with none leaves exactly {2}.
        assertArrayEquals(new Integer[] {2}, w.gameComp.getBoard().getCandidates(1, 4));
    }

    @Test
    void cellAndBoardEditsAreUndoable() throws Exception {
        final SudokuWindow w = windowWith(PUZZLE);
        select(w, 1, 3);
        GuiSupport.click(w, "candidates");
        // Row 1 holds 5, 3 and 7; column 3 holds 8; and the top-left box holds 5, 3, 6, 9 and 8.
        // That leaves {1, 2, 4} for (1,3).
        assertArrayEquals(new Integer[] {1, 2, 4}, w.gameComp.getBoard().getCandidates(1, 3));
        GuiSupport.click(w, "clearCandidates");
        assertEquals(0, w.gameComp.getBoard().getCandidates(1, 3).length);
        GuiSupport.click(w, "undo");
        assertArrayEquals(new Integer[] {1, 2, 4}, w.gameComp.getBoard().getCandidates(1, 3));
        key(w, KeyEvent.VK_2, InputEvent.CTRL_DOWN_MASK);   // drop 2
        // Eliminate only removes candidates, so the 2 dropped by hand stays gone.
        GuiSupport.click(w, "eliminate");                   // never brings 2 back
        assertArrayEquals(new Integer[] {1, 4}, w.gameComp.getBoard().getCandidates(1, 3));
        key(w, KeyEvent.VK_4, 0);
        GuiSupport.click(w, "clear");
        assertNull(value(w, 1, 3));

        GuiSupport.click(w, "candidatesAll");
        assertArrayEquals(new Integer[] {1, 2, 4}, w.gameComp.getBoard().getCandidates(1, 3));
        // Filling all candidates gives a given cell its own value, so (1,1) gets {5}.
        assertArrayEquals(new Integer[] {5}, w.gameComp.getBoard().getCandidates(1, 1));
        GuiSupport.click(w, "clearAllCandidates");
        assertEquals(0, w.gameComp.getBoard().getCandidates(1, 3).length);
        key(w, KeyEvent.VK_4, 0);
        GuiSupport.click(w, "eliminateAll");
        assertArrayEquals(new Integer[] {4}, w.gameComp.getBoard().getCandidates(1, 3));
        GuiSupport.click(w, "fix");
        assertTrue(w.gameComp.getBoard().isFixed(1, 3));
        GuiSupport.click(w, "undo");
        assertFalse(w.gameComp.getBoard().isFixed(1, 3));
        // The answer is queued before the click, because the prompt opens during the click and the
        // background thread answers it from the queue.
        GuiSupport.answer(Integer.valueOf(JOptionPane.NO_OPTION));   // do not save first
        GuiSupport.click(w, "clearAll");
        assertNull(value(w, 1, 3));
        // Clear All empties placed values but keeps the givens.
        assertEquals(Integer.valueOf(5), value(w, 1, 1));
        GuiSupport.click(w, "undo");
        assertEquals(Integer.valueOf(4), value(w, 1, 3));
    }

    @Test
    void focusedWindowSetsSharedMenusAndEditedInfoMarksModified() throws Exception {
        final SudokuWindow game = windowWith(PUZZLE);
        final SudokuWindow blank = GuiSupport.newWindow();
        // A single item object is read once and checked after each activation, which shows that
        // both windows share the item and that its state follows the active window.
        final JMenuItem hint = GuiSupport.onEdt(new Callable<JMenuItem>() {
            public JMenuItem call() { return game.hostApp.findMenuItemByName(game.getJMenuBar(), "hint"); }
        });
        assertFalse(hint.isEnabled());
        GuiSupport.activate(game);
        assertTrue(hint.isEnabled());
        GuiSupport.activate(blank);
        assertFalse(hint.isEnabled());
        GuiSupport.onEdt(new Callable<Object>() {
            public Object call() {
                // The description field is reached through the label that names it.
                JTextField description = (JTextField) ((JLabel) GuiSupport.findShowing(game, JLabel.class, "Description:")).getLabelFor();
                assertFalse(game.getTitle().contains("*"));
                description.dispatchEvent(new FocusEvent(description, FocusEvent.FOCUS_GAINED));
                description.dispatchEvent(new FocusEvent(description, FocusEvent.FOCUS_LOST));
                // Focus gained and then lost with no edit leaves the title unmarked. Only changed
                // text marks it with "*".
                assertFalse(game.getTitle().contains("*"));
                description.dispatchEvent(new FocusEvent(description, FocusEvent.FOCUS_GAINED));
                description.setText("Morning puzzle");
                description.dispatchEvent(new FocusEvent(description, FocusEvent.FOCUS_LOST));
                assertTrue(game.getTitle().contains("*"));
                return null;
            }
        });
    }
}
