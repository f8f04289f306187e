/*
 * Tests for Tools > Hint and Tools > Solve, driving a SudokuWindow opened on an 81-character
 * puzzle string. Each test clicks a Tools action by its key, waits for the background Solver to
 * finish, then reads the board back into the same string form and compares it with PlayTest's
 * puzzle and solution. GuiSupport.messages holds the messages shown so far, in order. The last
 * test skips the window and runs a Solver straight on a board to check what its listeners hear.
 */
package snaq.games.sudoku;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/** Tools > Hint and Tools > Solve, and the solver behind them. */
class SolverTest {

    /**
     * Reads the board on the event thread in row-major order, with '.' for an empty cell, so cell
     * (row, col) sits at index (row-1)*9+(col-1), e.g. (1,3) at index 2, matching the puzzle
     * strings.
     */
    static String layout(final SudokuWindow w) throws Exception {
        return GuiSupport.onEdt(new Callable<String>() {
            public String call() {
                StringBuilder sb = new StringBuilder();
                for (int row = 1; row <= 9; row++)
                    for (int col = 1; col <= 9; col++) {
                        Integer v = w.gameComp.getBoard().getValue(row, col);
                        sb.append(v == null ? "." : v.toString());
                    }
                return sb.toString();
            }
        });
    }

    /** Clicks the Tools item and waits until its solver has finished and its dialog is answered. */
    static void runTool(final SudokuWindow w, String key) throws Exception {
        GuiSupport.click(w, key);
        GuiSupport.waitFor(new Callable<Boolean>() {
            // Both must hold at once: the window has cleared its solver and no option pane is
            // still showing.
            public Boolean call() { return w.solver == null && GuiSupport.findShowing(JOptionPane.class, null) == null; }
        });
    }

    static boolean enabled(final SudokuWindow w, final String key) throws Exception {
        return GuiSupport.onEdt(new Callable<Boolean>() {
            public Boolean call() { return w.hostApp.getResourceAction(key).isEnabled(); }
        });
    }

    @Test
    void hintFillsOneCorrectCellAndUndoTakesItBack() throws Exception {
        SudokuWindow w = PlayTest.windowWith(PlayTest.PUZZLE);
        runTool(w, "hint");
        String after = layout(w);
        // Counts cells that differ from the puzzle; each one must hold the solution's digit, and
        // exactly one may differ.
        int changed = 0;
        for (int i = 0; i < 81; i++) {
            if (after.charAt(i) != PlayTest.PUZZLE.charAt(i)) {
                changed++;
                assertEquals(PlayTest.SOLUTION.charAt(i), after.charAt(i));
            }
        }
        assertEquals(1, changed);
        // As after a save, the game is unchanged; undo and redo each change it again.
        markSaved(w);
        GuiSupport.click(w, "undo");
        assertEquals(PlayTest.PUZZLE, layout(w));
        assertTrue(w.getTitle().contains("*"));
        markSaved(w);
        GuiSupport.click(w, "redo");
        assertTrue(w.getTitle().contains("*"));
    }

    static void markSaved(final SudokuWindow w) throws Exception {
        GuiSupport.onEdt(new Callable<Object>() {
            public Object call() {
                w.setDocumentChanged(false);
                return null;
            }
        });
    }

    @Test
    void solveFillsTheBoardMarkedModifiedAndUndoBringsPuzzleBack() throws Exception {
        SudokuWindow w = PlayTest.windowWith(PlayTest.PUZZLE);
        // The message list grows across tests, so only entries from this count onward belong to
        // this test.
        int before = GuiSupport.messages.size();
        runTool(w, "solve");
        assertEquals(PlayTest.SOLUTION, layout(w));
        assertTrue(w.getTitle().contains("*"));
        assertEquals(before, GuiSupport.messages.size());   // no solved message follows a Solve
        GuiSupport.click(w, "undo");
        assertEquals(PlayTest.PUZZLE, layout(w));
    }

    @Test
    void contradictionGivesNoHintAndNoSolution() throws Exception {
        // The given 5 also stands in (1,3), so row 1 holds two.
        String clash = "535.7....6..195....98....6.8...6...34..8.3..17...2...6.6....28....419..5....8..79";
        SudokuWindow w = PlayTest.windowWith(clash);
        int before = GuiSupport.messages.size();
        runTool(w, "hint");
        runTool(w, "solve");
        // The hint message comes first, then the solve message, because runTool waits for each
        // tool to finish before the next starts.
        assertEquals("This puzzle has no solution, so no hint can be given.", GuiSupport.messages.get(before));
        assertEquals("The puzzle could not be solved.", GuiSupport.messages.get(before + 1));
        assertEquals(clash, layout(w));
        // A failed run must leave both tools enabled again.
        assertTrue(enabled(w, "hint") && enabled(w, "solve"));
    }

    @Test
    void hintThatRunsOutOfTimeSaysSoAndStopsTheSearch() throws Exception {
        // No deduction sees that this has no solution; only the backtracking, far too slowly.
        String slow = ".......8.......6.9.......5........2.........1........5.......1.......8.2.......6.";
        final SudokuWindow w = PlayTest.windowWith(slow);
        int before = GuiSupport.messages.size();
        GuiSupport.click(w, "hint");
        // The solver is taken right after the click because the window sets its field to null once
        // the solver finishes; the join below needs it.
        Solver solver = w.solver;
        GuiSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() { return w.solver == null && GuiSupport.messages.size() > before; }
        });
        assertEquals("This puzzle has no solution, so no hint can be given.", GuiSupport.messages.get(before));
        assertEquals(slow, layout(w));
        // Waits at most two seconds for the search thread to stop.
        solver.join(2000);
        assertFalse(solver.isAlive());
    }

    @Test
    void terminatedSolverKeepsItsResultOffTheBoard() throws Exception {
        final SudokuBoard board = new SudokuBoard(PlayTest.PUZZLE);
        final List<String> heard = new ArrayList<String>();
        final Solver solver = new Solver(board);
        solver.addListener(new GridListener() {
            public void onStart(SolverEvent evt) { heard.add("start"); }
            public void onUpdate(SolverEvent evt) { heard.add("update"); }
            public void onSolved(SolverEvent evt) { heard.add("solved"); }
            public void onFailed(SolverEvent evt) { heard.add("failed"); }
            public void onFinish(SolverEvent evt) { heard.add("finish"); }
        });
        GuiSupport.onEdt(new Callable<Object>() {
            public Object call() throws Exception {
                // Start, terminate and join all run inside one event-thread call, so the listener
                // notifications queued for that thread wait until it returns.
                solver.start();
                solver.terminate();
                solver.join(10000);
                return null;
            }
        });
        GuiSupport.onEdt(new Callable<Object>() {
            public Object call() { return null; }   // lets the queued notifications run
        });
        // A terminated run reports only failure and finish: no start, update or solved events.
        assertEquals("[failed, finish]", heard.toString());
        // The terminated solver writes nothing into the board.
        assertNull(board.getValue(1, 3));
        // Hints gathered before termination stay readable.
        assertTrue(solver.getHints().size() > 0);
    }
}
