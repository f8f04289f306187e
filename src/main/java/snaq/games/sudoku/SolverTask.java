package snaq.games.sudoku;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class <code>SolverTask</code> represents a task to solve the given
 * Sudoku board by backtracking.  It may be run in its own thread or called directly.
 */
public class SolverTask implements Runnable {

    private static Logger logger = LoggerFactory.getLogger(SolverTask.class);

    private SudokuBoard board;
    private volatile boolean cancelled = false;
    private volatile boolean solved = false;
    private volatile boolean failed = false;
    /**
     * Filled only by a successful run, and cleared by setBoard.
     */
    private List filled = new ArrayList();

    /**
     * Constructor
     */
    public SolverTask() {
        super();
        setBoard(null);
    }

    /**
     * Constructor
     *
     * @param board board to solve
     */
    public SolverTask(SudokuBoard board) {
        super();
        setBoard(board);
    }

    /**
     * Set the board to calculate.  Will reset all settings, ready for new processing.
     *
     * @param board
     */
    public final void setBoard(SudokuBoard board) {
        this.board = board;
        this.filled.clear();
        this.cancelled = false;
        this.solved = false;
        this.failed = false;
    }

    /**
     * Marks the task as cancelled, after which {@link #isSolved()} reports
     * <code>false</code>. This can be called from another thread.
     */
    public void cancel() {
        this.cancelled = true;
    }

    /**
     * Get <code>solved</code> property.
     *
     * @return <code>true</code> if the board has been solved and the task was not
     * cancelled, <code>false</code> otherwise
     */
    public boolean isSolved() {
        return !cancelled && solved;
    }

    /**
     * Get a list of all cells that were empty at start and have been filled by the
     * calculation. The list is only filled if the board has been solved.
     *
     * @return a list of <code>CellValue</code> objects
     */
    public List getFilledCells() {
        return Collections.unmodifiableList(this.filled);
    }

    @Override
    public void run() {
        try {
            if (board == null) {
                throw new RuntimeException("No board to solve!");
            }
            // The board is 1-based and this array is 0-based, so board cell (1,1) maps to b[0][0].
            // Empty cells become 0.
            final int[][] b = new int[9][9]; // [row][col]
            Integer value = null;
            for (int row = 1; row <= 9; row++) {
                for (int col = 1; col <= 9; col++) {
                    value = board.getValue(row, col);
                    b[row-1][col-1] = (value == null) ? 0 : value.intValue();
                }
            }
            solved = solveFrom(0, 0, b);
            if (solved) {
                // Only cells that were null at start are written back and recorded. Given cells
                // are left untouched.
                for (int row = 1; row <= 9; row++) {
                    for (int col = 1; col <= 9; col++) {
                        if (board.getValue(row, col) == null) {
                            board.setValue(row, col, Integer.valueOf(b[row - 1][col - 1]));
                            filled.add( new CellValue(row, col, Integer.valueOf(b[row - 1][col - 1])) );
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            logger.warn(e.getLocalizedMessage(), e);
            failed = true;
        }
    }

    /**
     * @return <code>true</code> if board has solved successfully; <code>false</code> as soon
     * as the task is cancelled
     */
    private boolean solveFrom(final int row, final int col, final int[][] b) {
        if (cancelled) {
            return false;
        }
        // Cells are visited column by column: the row advances first, so (8,2) is followed by
        // (0,3). Reaching column 9 means all 81 cells are filled.
        int r = row;
        int c = col;
        if (r == 9) {
            r = 0;
            if (++c == 9) {
                return true;  // done!
            }
        }
        if (b[r][c] != 0) {
            return solveFrom(r + 1, c, b); // skip already filled cells
        }

        for (int k = 1; k <= 9; k++) {
            if (isValidPlacement(r, c, k, b)) {
                b[r][c] = k;
                if (solveFrom(r + 1, c, b)) {
                    return true;
                }
            }
        }

        // Clearing the cell is required so the validity checks for earlier cells no longer see the
        // rejected value.
        b[r][c] = 0; // reset on backtrack
        return false;
    }

    /**
     * Check if placing <code>k</code> at row <code>r</code> and column <code>c</code> is OK,
     * i.e. no cell in the same row, column or 3x3 box holds <code>k</code>.
     *
     * @param r row
     * @param c column
     * @param k value
     * @param b the board
     * @return <code>true</code> if current move is valid, <code>false</code> otherwise
     */
    private static boolean isValidPlacement(final int r, final int c, final int k, final int[][] b) {
        // Cell (r,c) itself is 0 while being tested, so it never matches k.
        for (int row = 0; row < 9; row++) {
            if (k == b[row][c]) {
                return false;
            }
        }

        for (int col = 0; col < 9; col++) {
            if (k == b[r][col]) {
                return false;
            }
        }

        final int BoxSize = 3;
        // Rounds down to the box origin, for example r=7 gives 6, so the box spans rows 6 to 8.
        final int o_r = (r / BoxSize) * BoxSize;
        final int o_c = (c / BoxSize) * BoxSize;
        for (int j = 0; j < BoxSize; j++) {
            for (int i = 0; i < BoxSize; i++) {
                if (k == b[o_r + j][o_c + i]) {
                    return false;
                }
            }
        }

        return true;
    }

}
