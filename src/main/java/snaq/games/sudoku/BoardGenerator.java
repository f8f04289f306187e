package snaq.games.sudoku;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Class <code>BoardGenerator</code> builds new puzzles: a complete grid filled by a
 * {@link SolverTask}, from which givens are taken away while a {@link Deducer} can still solve
 * what is left, so every puzzle has one solution. The puzzle is rated by its number of givens.
 */
public class BoardGenerator {

    /** Fewest givens a puzzle is reduced to */
    private static final int MIN_GIVENS = 22;
    /** Most givens a puzzle may keep */
    private static final int MAX_GIVENS = 39;
    /** Fewest givens of a simple puzzle */
    private static final int SIMPLE_GIVENS = 36;
    /** Fewest givens of an easy puzzle */
    private static final int EASY_GIVENS = 32;
    /** Fewest givens of an intermediate puzzle; fewer make an expert one */
    private static final int INTERMEDIATE_GIVENS = 28;

    /** Source of the random choices; a fixed seed repeats the same puzzle. */
    private Random random = new Random(0);
    /** The grid, complete after generate and reduced by reduce */
    private SudokuBoard board;
    /** The number of values on the board */
    private int givens;

    /**
     * Set whether each generated puzzle differs, or the same calls give the same puzzle.
     * @param randomized true for a different puzzle each time
     */
    public void setRandomized(boolean randomized) {
        random = randomized ? new Random() : new Random(0);
    }

    /**
     * Build a complete valid grid. The three boxes on the diagonal share no row or column, so
     * they take any digits, and the backtracking fills in the rest.
     * @return true if the grid was completed
     */
    public boolean generate() {
        board = new SudokuBoard();
        for (int box = 0; box < 3; box++) {
            List digits = new ArrayList();
            for (int i = 1; i <= 9; i++) {
                digits.add(Integer.valueOf(i));
            }
            Collections.shuffle(digits, random);
            for (int i = 0; i < 9; i++) {
                board.setValue(3 * box + i / 3 + 1, 3 * box + i % 3 + 1, (Integer) digits.get(i));
            }
        }
        SolverTask task = new SolverTask(board);
        task.run();
        givens = 81;
        return task.isSolved();
    }

    /**
     * Take givens away in random order, keeping each removal only if the deducer still solves
     * the puzzle. It stops at a number of givens drawn between MIN_GIVENS and MAX_GIVENS, or when
     * no further given can go, so that every level comes out.
     */
    public void reduce() {
        int target = MIN_GIVENS + random.nextInt(MAX_GIVENS - MIN_GIVENS + 1);
        List cells = new ArrayList();
        for (int i = 0; i < 81; i++) {
            cells.add(Integer.valueOf(i));
        }
        Collections.shuffle(cells, random);
        for (Iterator it = cells.iterator(); it.hasNext() && givens > target;) {
            int cell = ((Integer) it.next()).intValue();
            int row = cell / 9 + 1;
            int col = cell % 9 + 1;
            Integer value = board.getValue(row, col);
            board.setValue(row, col, null);
            Deducer deducer = new Deducer(new SudokuBoard(board));
            deducer.run();
            if (deducer.isSolved()) {
                givens--;
            } else {
                board.setValue(row, col, value);
            }
        }
    }

    /**
     * Rate the puzzle by its number of givens.
     * @return the difficulty level of the puzzle
     */
    public Difficulty getDifficulty() {
        if (givens >= SIMPLE_GIVENS) {
            return Difficulty.SIMPLE;
        } else if (givens >= EASY_GIVENS) {
            return Difficulty.EASY;
        } else if (givens >= INTERMEDIATE_GIVENS) {
            return Difficulty.INTERMEDIATE;
        }
        return Difficulty.EXPERT;
    }

    /**
     * Return the cells of the puzzle row by row, 0 for an empty one.
     * @return an array of 81 values
     */
    public int[] getValues() {
        int[] values = new int[81];
        for (int row = 1; row <= 9; row++) {
            for (int col = 1; col <= 9; col++) {
                Integer value = board.getValue(row, col);
                values[(row - 1) * 9 + col - 1] = (value == null) ? 0 : value.intValue();
            }
        }
        return values;
    }

} // end BoardGenerator class
