/*
 * Solves or narrows a 9x9 sudoku board by deduction alone, writing values and candidate lists
 * straight into the board and recording each placed value as a CellValue move. run first gives
 * every non-fixed cell a candidate list built from the digits already placed in its box, row and
 * column, holding the board's lock for that pass. It then repeats rounds of single-placement,
 * pointing, subset and propagation passes until a round changes nothing or cancel has been seen.
 * Every pass shares the progress flag and sets it on any change, which is what forces another
 * round. Contradictions are thrown as RuntimeExceptions, which run turns into the failed state;
 * callers read isSolved, isFailed and getMoves afterwards and call reset before reusing an
 * instance.
 */
package snaq.games.sudoku;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The <code>Deducer</code> applies deductive techniques to a board, filling in values and reducing candidates.
 * The initial candidate pass is synchronized on the board being processed.
 */
public final class Deducer implements Runnable {
    /**
     * Receives a trace line per completed round and per row or column pointing elimination, plus a
     * warning carrying the exception that failed a run.
     */
    private static Logger log = LoggerFactory.getLogger(Deducer.class);

    /** The board passed for processing. */
    private SudokuBoard board;
    /** Whether the last deduction round made progress. */
    private volatile boolean progress = false;
    /** The state of a terminated processing run. */
    private volatile boolean cancelled = false;
    /** The state of a completed processing run. */
    private volatile boolean solved = false;
    /** The state of an outright failed processing run. */
    private volatile boolean failed = false;

    /** A set used to consolidate selection candidates. */
    private SortedSet candidates = new TreeSet();
    /** A list of moves executed during deduction within this processor instance's lifetime. */
    private List moves = new ArrayList();

    /**
     * Construct a new Deducer with no board yet.
     */
    public Deducer() {
        // With no board, a run on this instance throws at once inside run and ends with failed
        // set, unless reset is first called with a board.
        reset(null);
    }

    /**
     * Construct a new Deducer for the supplied board.
     * @param board SudokuBoard to be processed
     */
    public Deducer(SudokuBoard board) {
        reset(board);
    }

    /**
     * Reset this Deducer to its initial state, ready to process a supplied board.
     * This is only needed to be called if you use the same Deducer instance to process multiple boards.
     * @param board SudokuBoard to be processed
     */
    public void reset(SudokuBoard board) {
        // The board is held by reference rather than copied, so every value and candidate change
        // made by deduction lands directly in the caller's board.
        this.board = board;
        // Moves from an earlier board are dropped; lists handed out earlier by getMoves are
        // read-only views of this same list and show the clearing too.
        moves.clear();
        // Working storage shared by run and propagateCandidates, cleared before each cell it is
        // used for.
        candidates.clear();

        // All four flags start false; reset is the only place that clears cancelled, so a
        // cancelled instance stays cancelled until it is reset.
        progress = false;
        cancelled = false;
        solved = false;
        failed = false;
    }

    /**
     * Cancel a running processing thread.
     */
    public void cancel() {
        // run checks this flag only after a whole deduction round, so the round in progress always
        // finishes before the loop stops.
        cancelled = true;
    }

    /**
     * Return whether the deduction was completed.
     * @return true if deduction was successful, false otherwise
     */
    public boolean isSolved() {
        // run can still set solved after a cancel, because it tests the board's validity once the
        // loop exits; the cancelled check keeps such a run from reporting success.
        return (!cancelled) && (solved);
    }

    /**
     * Return whether the deduction failed, as it does on a contradiction in the board.
     * @return true if the run failed, false otherwise
     */
    public boolean isFailed() {
        // Set only when run catches a RuntimeException; a run that ends normally leaves it false,
        // whatever state the board is in.
        return failed;
    }

    /**
     * Return an UNMODIFIABLE List of the moves made so far.
     * @return an unmodifiable List of CellValue objects
     */
    public List getMoves() {
        // A read-only view over the live list, so CellValue entries added by a run after this call
        // still show through, in the order the values were placed.
        return Collections.unmodifiableList(moves);
    }

    /**
     * Implement the logic for processing of our board.
     */
    @Override
    public void run() {
        try {
            // Thrown inside the try, so a missing board ends in the failed state instead of
            // reaching the caller.
            if (board == null)
                throw new RuntimeException("No board to deduce!");

            // The full digit range each empty cell starts from before box and peer digits are
            // removed.
            final Set values = new TreeSet(); // "possibles" applied to each cell
            for (int i = 1; i <= 9; i++)
                values.add(Integer.valueOf(i));

            // Counts rounds only for the trace log.
            int count = 0;
            // Only this initial pass holds the board's monitor; the deduction rounds below run
            // without it.
            synchronized (board) {
                for (int row = 1; row <= 9; row++) {
                    for (int col = 1; col <= 9; col++) {
                        // Values are read live, so a value placed earlier in this row-major scan
                        // already constrains every later cell of the same scan.
                        Integer value = board.getValue(row, col);
                        // Fixed cells are skipped, so this pass leaves their candidate lists as
                        // they were.
                        if (!board.isFixed(row, col)) {
                            if (value == null) {
                                // Cleared first so no digits carry over from the previous cell.
                                candidates.clear();
                                candidates.addAll(values);

                                final SortedSet boxValues = getBoxValues(row, col);
                                // After this the set holds only digits not yet placed anywhere in
                                // the cell's box.
                                candidates.retainAll(boxValues);

                                final SortedSet peerValues = getPeerValues(row, col);
                                // Worked example: with 1 and 2 in the row, 3 in the column and 4
                                // and 5 in the box, the candidates left are 6, 7, 8 and 9.
                                candidates.retainAll(peerValues);

                                // Taken before the size check; when every digit was ruled out this
                                // stores an empty list, which propagateCandidates rejects by
                                // throwing when it reaches that cell.
                                final Integer[] prefilled = (Integer[]) candidates.toArray(new Integer[0]);
                                // A single remaining digit is placed at once, the cell's list
                                // narrowed to that digit and the placement recorded as a move.
                                if (candidates.size() == 1) {
                                    board.setValue(row, col, (Integer) candidates.first());
                                    board.setCandidates(row, col, new Integer[] {(Integer) candidates.first()});
                                    moves.add(new CellValue(row, col, (Integer) candidates.first()));
                                } else {
                                    board.setCandidates(row, col, prefilled);
                                }
                            } else {
                                // A non-fixed cell that already holds a value gets that value as
                                // its only candidate, so the single-counting passes count the cell
                                // once for its own digit.
                                board.setCandidates(row, col, new Integer[] {value.intValue()});
                            }
                        }
                    }
                }
            }

            // Each pass reads the candidate lists left by the passes before it. The body runs at
            // least once and repeats only while the round just finished set progress and no cancel
            // has been seen.
            do {
                // Cleared per round; any pass that changes a value or a candidate list sets it
                // again, and a round with no change ends the loop.
                progress = false;

                // These place a digit that only one cell of a box, row or column can hold; they do
                // not prune that digit from the cell's neighbours, which propagateCandidates does
                // at the end of the round.
                applyBoxSingles();
                applyRowSingles();
                applyColumnSingles();

                // These remove a digit from cells outside the one box or line it is confined to,
                // and throw when a removal would leave a cell with no candidates.
                applyBoxPointing();
                applyRowPointing();
                applyColumnPointing();

                // These prune digits claimed by a group of cells sharing an identical candidate
                // list.
                applyRowSubsets();
                applyColumnSubsets();
                applyBoxSubsets();

                // Runs last so values placed by the earlier passes of this round are removed from
                // their peers' candidates before the next round starts.
                propagateCandidates();
                // The pre-increment makes the first round log as round 1.
                log.trace("Completed deduction round " + (++count));
            } while ((!cancelled) && progress);

            // solved depends only on board.isValid() after the loop, not on whether the loop
            // stopped for lack of progress or for a cancel.
            if (board.isValid())
                solved = true;
        } catch (RuntimeException e) {
            // Every RuntimeException ends here, including the deliberate contradiction errors and
            // an index error from a candidate outside 1 to 9; solved stays false.
            log.warn(e.getLocalizedMessage(), e);
            failed = true;
        }
    }

    /**
     * Propagate (eliminate) known values throughout the board.
     */
    private void propagateCandidates() {
        // One pass over all 81 cells in row-major order; values placed in this pass are read live,
        // so they already constrain later cells of the same pass.
        for (int row = 1; row <= 9; row++) {
            for (int col = 1; col <= 9; col++) {
                candidates.clear();

                Integer value = board.getValue(row, col);
                Integer[] add = board.getCandidates(row, col);
                // An empty list means an earlier step ruled out every digit for this cell;
                // throwing ends the run in the failed state.
                if (add.length == 0)
                    throw new RuntimeException("Invalid game state - square [" + row + "," + col + "] contains no candidate values");

                // Starting from the cell's current list, not from all nine digits, keeps
                // eliminations made by the other passes.
                candidates.addAll(Arrays.asList(add));
                if (value == null) {
                    final SortedSet boxValues = getBoxValues(row, col);
                    candidates.retainAll(boxValues);

                    final SortedSet peerValues = getPeerValues(row, col);
                    // Example: a cell listing 2, 6 and 9 whose column now holds 6 is reduced to 2
                    // and 9.
                    candidates.retainAll(peerValues);

                    Integer[] reduced = (Integer[]) candidates.toArray(new Integer[0]);
                    // When the reduction is empty, the next branch stores the empty list, since it
                    // differs from the non-empty original, and the check above throws on it at a
                    // later visit.
                    if (candidates.size() == 1) {
                        board.setValue(row, col, (Integer) candidates.first());
                        board.setCandidates(row, col, new Integer[] {(Integer) candidates.first()});
                        moves.add(new CellValue(row, col, (Integer) candidates.first()));
                        progress = true;
                    } else if (!SudokuBoard.sameCandidates(reduced, add)) {
                        board.setCandidates(row, col, reduced);
                        progress = true;
                    }
                } else if (!board.isFixed(row, col)) {
                    Integer[] fixed = new Integer[] {value.intValue()};
                    // Rewritten only when different, so a settled cell does not set progress every
                    // round.
                    if (!SudokuBoard.sameCandidates(add, fixed)) {
                        board.setCandidates(row, col, fixed);
                        progress = true;
                    }
                }
            }
        }
    }

    /**
     * "Claiming" single instances within a box. Safe.
     */
    private void applyBoxSingles() {
        // Visits the nine boxes, three box rows by three box columns.
        for (int boxrow = 1; boxrow <= 3; boxrow++)
            for (int boxcol = 1; boxcol <= 3; boxcol++) {
                // Maps a box index to its first cell: boxrow 2 gives startRow 4 and endRow 6.
                int startRow = 1 + 3 * (boxrow - 1);
                int startCol = 1 + 3 * (boxcol - 1);
                int endRow = startRow + 3 - 1;
                int endCol = startCol + 3 - 1;

                // counts[d-1] ends as the number of cells in the box listing digit d, filled cells
                // included through their single candidate.
                int[] counts = new int[9];
                for (int row = startRow; row <= endRow; row++) {
                    for (int col = startCol; col <= endCol; col++) {
                        Integer[] candidates = board.getCandidates(row, col);
                        for (int c = 0, len = candidates.length; c < len; c++)
                            counts[candidates[c].intValue() - 1]++;
                    }
                }

                // A count of exactly one means only one cell in the box can hold that digit.
                for (int c = 0; c < counts.length; c++) {
                    if (counts[c] == 1) {
                        // Counts are taken once before any placement while the search reads live
                        // lists: if one cell was the only home for both 3 and 5, it gets 3 first,
                        // its list becomes just 3, no cell then lists 5, and 5 is skipped.
                        for (int row = startRow; row <= endRow; row++)
                            for (int col = startCol; col <= endCol; col++)
                                if (contains(board.getCandidates(row, col), Integer.valueOf(c + 1))) {
                                    // If the only cell listing the digit already holds a value,
                                    // nothing is written and no progress is recorded.
                                    if (board.getValue(row, col) == null) {
                                        board.setValue(row, col, Integer.valueOf(c + 1));
                                        board.setCandidates(row, col, new Integer[] {Integer.valueOf(c + 1)});
                                        moves.add(new CellValue(row, col, Integer.valueOf(c + 1)));
                                        progress = true;
                                    }
                                }
                    }
                }
            }
    }

    /**
     * "Claiming" single instances within a row. Safe.
     */
    private void applyRowSingles() {
        // Same counting and placement as the box pass, over the nine cells of each row.
        for (int row = 1; row <= 9; row++) {
            int[] counts = new int[9];

            for (int col = 1; col <= 9; col++) {
                Integer[] candidates = board.getCandidates(row, col);
                for (int c = 0, len = candidates.length; c < len; c++)
                    counts[candidates[c].intValue() - 1]++;
            }

            for (int c = 0; c < counts.length; c++) {
                // Example: if 7 is listed only in column 4 of this row, and that cell is empty, it
                // becomes 7.
                if (counts[c] == 1) {
                    for (int col = 1; col <= 9; col++)
                        if (contains(board.getCandidates(row, col), Integer.valueOf(c + 1))) {
                            if (board.getValue(row, col) == null) {
                                board.setValue(row, col, Integer.valueOf(c + 1));
                                board.setCandidates(row, col, new Integer[] {Integer.valueOf(c + 1)});
                                moves.add(new CellValue(row, col, Integer.valueOf(c + 1)));
                                progress = true;
                            }
                        }
                }
            }
        }
    }

    /**
     * "Claiming" single instances within a column. Safe.
     */
    private void applyColumnSingles() {
        // Same counting and placement as the box pass, over the nine cells of each column.
        for (int col = 1; col <= 9; col++) {
            int[] counts = new int[9];

            for (int row = 1; row <= 9; row++) {
                Integer[] candidates = board.getCandidates(row, col);
                for (int c = 0, len = candidates.length; c < len; c++)
                    counts[candidates[c].intValue() - 1]++;
            }

            for (int c = 0; c < counts.length; c++) {
                if (counts[c] == 1) {
                    for (int row = 1; row <= 9; row++)
                        if (contains(board.getCandidates(row, col), Integer.valueOf(c + 1))) {
                            if (board.getValue(row, col) == null) {
                                board.setValue(row, col, Integer.valueOf(c + 1));
                                board.setCandidates(row, col, new Integer[] {Integer.valueOf(c + 1)});
                                moves.add(new CellValue(row, col, Integer.valueOf(c + 1)));
                                progress = true;
                            }
                        }
                }
            }
        }
    }

    /**
     * "Claiming" instances within a row. Safe.
     */
    private void applyRowPointing() {
        for (int row = 1; row <= 9; row++) {
            // scratch[d-1] stays true while digit d can still be confined to one box of this row;
            // it is cleared once d is placed in the row or seen in two different boxes.
            boolean[] scratch = new boolean[9];
            for (int c = 0; c < 9; c++)
                scratch[c] = true;

            // points[d-1] holds the box column, 1 to 3, of the first empty cell listing d; null
            // means no empty cell in the row lists d.
            Integer[] points = new Integer[9];
            for (int col = 1; col <= 9; col++) {
                Integer value = board.getValue(row, col);
                if (value != null) {      // value set, can't assist
                    // A digit already placed in the row needs no elimination.
                    scratch[value.intValue() - 1] = false;
                } else {
                    Integer[] candidates = board.getCandidates(row, col);
                    for (Integer candidate : candidates)
                        if (scratch[candidate.intValue() - 1]) {
                            // Columns 1-3 give box column 1, 4-6 give 2, and 7-9 give 3.
                            int boxcol = 1 + (col - 1) / 3;
                            if (points[candidate.intValue() - 1] == null) {
                                points[candidate.intValue() - 1] = Integer.valueOf(boxcol);
                            } else if (boxcol != points[candidate.intValue() - 1].intValue()) {
                                scratch[candidate.intValue() - 1] = false;
                            }
                        }
                }
            }

            // A surviving digit is listed only inside one box of this row, so it must go in this
            // row there and can be removed from that box's other rows.
            for (int c = 1; c <= 9; c++)
                if (scratch[c - 1] && (points[c - 1] != null)) {
                    // Example: row 4 with 7 listed only in columns 4 and 6 gives box column 2,
                    // startRow 4 and startCol 4, so 7 is removed from rows 5 and 6 of columns 4 to
                    // 6.
                    int startRow = 1 + 3 * ((row - 1) / 3);
                    int startCol = 1 + 3 * (points[c - 1].intValue() - 1);
                    int endRow = startRow + 2;
                    int endCol = startCol + 2;

                    for (int i = startRow; i <= endRow; i++) {
                        for (int j = startCol; j <= endCol; j++) {
                            Integer value = board.getValue(i, j);
                            // The row that confines the digit, and cells that already hold a
                            // value, are left alone.
                            if ((i != row) && (value == null)) {
                                Integer[] candidates = board.getCandidates(i, j);
                                // Removing the digit would leave this cell with no candidates, so
                                // the board is contradictory and the run fails.
                                if ((candidates.length == 1) && contains(candidates, Integer.valueOf(c))) {
                                    throw new RuntimeException("ERROR: Want to eliminate " + c + " from row " + i + " col " + j);
                                }
                                if ((candidates.length > 1) && contains(candidates, Integer.valueOf(c))) {
                                    if (log.isDebugEnabled()) {
                                        log.trace("Filter " + c + " from row " + i + " col " + j
                                                + " [row " + row + "] " + format(candidates));
                                    }
                                    // When only one candidate remains it is placed straight away
                                    // and recorded as a move.
                                    Integer[] reduced = subtract(candidates, Integer.valueOf(c));
                                    board.setCandidates(i, j, reduced);
                                    if (reduced.length == 1) {
                                        board.setValue(i, j, reduced[0]);
                                        moves.add(new CellValue(i, j, reduced[0]));
                                    }
                                    progress = true;
                                }
                            }
                        }
                    }
                }
        }
    }

    /**
     * "Claiming" instances within a column. Safe.
     */
    private void applyColumnPointing() {
        // Mirror of the row pass: a digit listed only inside one box of this column is removed
        // from that box's other columns.
        for (int col = 1; col <= 9; col++) {
            boolean[] scratch = new boolean[9];
            for (int c = 0; c < 9; c++)
                scratch[c] = true;

            Integer[] points = new Integer[9];
            for (int row = 1; row <= 9; row++) {
                Integer value = board.getValue(row, col);
                if (value != null) {      // value set, can't assist
                    scratch[value.intValue() - 1] = false;
                } else {
                    Integer[] candidates = board.getCandidates(row, col);
                    for (Integer candidate : candidates)
                        if (scratch[candidate.intValue() - 1]) {
                            // Rows 1-3 give box row 1, 4-6 give 2, and 7-9 give 3.
                            int boxrow = 1 + (row - 1) / 3;
                            if (points[candidate.intValue() - 1] == null) {
                                points[candidate.intValue() - 1] = Integer.valueOf(boxrow);
                            } else if (boxrow != points[candidate.intValue() - 1].intValue()) {
                                scratch[candidate.intValue() - 1] = false;
                            }
                        }
                }
            }

            for (int c = 1; c <= 9; c++)
                if (scratch[c - 1] && (points[c - 1] != null)) {
                    // Example: column 5 with 2 listed only in rows 7 and 9 gives box row 3,
                    // startRow 7 and startCol 4, so 2 is removed from columns 4 and 6 of rows 7 to
                    // 9.
                    int startRow = 1 + 3 * (points[c - 1].intValue() - 1);
                    int startCol = 1 + 3 * ((col - 1) / 3);
                    int endRow = startRow + 2;
                    int endCol = startCol + 2;

                    for (int i = startRow; i <= endRow; i++) {
                        for (int j = startCol; j <= endCol; j++) {
                            Integer value = board.getValue(i, j);
                            // The column that confines the digit, and cells that already hold a
                            // value, are left alone.
                            if ((j != col) && (value == null)) {
                                Integer[] candidates = board.getCandidates(i, j);
                                if ((candidates.length == 1) && contains(candidates, Integer.valueOf(c))) {
                                    throw new RuntimeException("ERROR: Want to eliminate " + c + " from row " + i + " col " + j);
                                }
                                if ((candidates.length > 1) && contains(candidates, Integer.valueOf(c))) {
                                    if (log.isDebugEnabled()) {
                                        log.trace("Filter " + c + " from row " + i + " col " + j
                                                + " [col " + col + "] " + format(candidates));
                                    }
                                    Integer[] reduced = subtract(candidates, Integer.valueOf(c));
                                    board.setCandidates(i, j, reduced);
                                    if (reduced.length == 1) {
                                        board.setValue(i, j, reduced[0]);
                                        moves.add(new CellValue(i, j, reduced[0]));
                                    }
                                    progress = true;
                                }
                            }
                        }
                    }
                }
        }
    }

    /**
     * "Claiming" instances within a box. Safe.
     */
    private void applyBoxPointing() {
        for (int boxrow = 1; boxrow <= 3; boxrow++)
            for (int boxcol = 1; boxcol <= 3; boxcol++) {
                int startRow = 1 + 3 * (boxrow - 1);
                int startCol = 1 + 3 * (boxcol - 1);
                int endRow = startRow + 2;
                int endCol = startCol + 2;

                // Per digit, these track whether its empty-cell occurrences in the box still lie
                // on one row and on one column respectively.
                boolean[] rowscratch = new boolean[9];
                boolean[] colscratch = new boolean[9];
                for (int c = 0; c < 9; c++) {
                    colscratch[c] = true;
                    rowscratch[c] = true;
                }

                // These hold absolute board row and column numbers, not positions inside the box;
                // a digit listed in only one cell sets both.
                Integer[] rowpoints = new Integer[9];
                Integer[] colpoints = new Integer[9];
                for (int row = startRow; row <= endRow; row++) {
                    for (int col = startCol; col <= endCol; col++) {
                        Integer value = board.getValue(row, col);
                        // A digit placed in the box is ruled out of both eliminations.
                        if (value != null) {      // value set, can't assist
                            int c = value.intValue() - 1;
                            colscratch[c] = false;
                            rowscratch[c] = false;
                        } else {
                            Integer[] candidates = board.getCandidates(row, col);
                            for (Integer candidate : candidates) {
                                if (rowscratch[candidate.intValue() - 1]) {
                                    if (rowpoints[candidate.intValue() - 1] == null) {
                                        rowpoints[candidate.intValue() - 1] = Integer.valueOf(row);
                                    } else if (row != rowpoints[candidate.intValue() - 1].intValue()) {
                                        rowscratch[candidate.intValue() - 1] = false;
                                    }
                                }
                                if (colscratch[candidate.intValue() - 1]) {
                                    if (colpoints[candidate.intValue() - 1] == null) {
                                        colpoints[candidate.intValue() - 1] = Integer.valueOf(col);
                                    } else if (col != colpoints[candidate.intValue() - 1].intValue()) {
                                        colscratch[candidate.intValue() - 1] = false;
                                    }
                                }
                            }
                        }
                    }
                }

                for (int c = 1; c <= 9; c++) {
                    if (rowscratch[c - 1] && (rowpoints[c - 1] != null)) {
                        // Example: in the centre box, rows and columns 4 to 6, if 3 is listed only
                        // in row 5, it is removed from row 5 in columns 1-3 and 7-9.
                        int row = rowpoints[c - 1].intValue();
                        for (int col = 1; col <= 9; col++)
                            if ((col < startCol) || (col > endCol)) {
                                // Target cells are not filtered on having a value here, so a
                                // filled cell whose only candidate is the digit also throws.
                                Integer[] candidates = board.getCandidates(row, col);
                                if ((candidates.length == 1) && contains(candidates, Integer.valueOf(c))) {
                                    // boxcol + (boxrow - 1) * 3 numbers boxes 1 to 9 row by row;
                                    // boxrow 2 and boxcol 2 give box 5.
                                    throw new RuntimeException("ERROR: Want to eliminate " + c + " from row " + row
                                            + " col " + col + " because of box " + (boxcol + ((boxrow - 1) * 3)));
                                }
                                if ((candidates.length > 1) && contains(candidates, Integer.valueOf(c))) {
                                    Integer[] reduced = subtract(candidates, Integer.valueOf(c));
                                    board.setCandidates(row, col, reduced);
                                    if (reduced.length == 1) {
                                        board.setValue(row, col, reduced[0]);
                                        moves.add(new CellValue(row, col, reduced[0]));
                                    }
                                    progress = true;
                                }
                            }
                    }
                    // Column counterpart: a digit confined to one column of the box is removed
                    // from that column in the other six rows.
                    if (colscratch[c - 1] && (colpoints[c - 1] != null)) {
                        int col = colpoints[c - 1].intValue();
                        for (int row = 1; row <= 9; row++)
                            if ((row < startRow) || (row > endRow)) {
                                Integer[] candidates = board.getCandidates(row, col);
                                if ((candidates.length == 1) && contains(candidates, Integer.valueOf(c))) {
                                    throw new RuntimeException("ERROR: Want to eliminate " + c + " from row " + row
                                            + " col " + col + " because of box " + (boxcol + ((boxrow - 1) * 3)));
                                }
                                if ((candidates.length > 1) && contains(candidates, Integer.valueOf(c))) {
                                    Integer[] reduced = subtract(candidates, Integer.valueOf(c));
                                    board.setCandidates(row, col, reduced);
                                    if (reduced.length == 1) {
                                        board.setValue(row, col, reduced[0]);
                                        moves.add(new CellValue(row, col, reduced[0]));
                                    }
                                    progress = true;
                                }
                            }
                    }
                }
            }
    }

    /**
     * Eliminate naked subsets within each row.
     */
    private void applyRowSubsets() {
        for (int row = 1; row <= 9; row++) {
            // Bounds the subset sizes tried; computed once per row before any pruning.
            int maxlen = 0;
            for (int col = 1; col <= 9; col++)
                maxlen = Math.max(maxlen, board.getCandidates(row, col).length);

            // Sizes are tried from pairs upward, each over every cell of the row.
            for (int cnt = 2; cnt <= maxlen; cnt++) {
                for (int col = 1; col <= 9; col++) {
                    Integer[] subset = board.getCandidates(row, col);
                    if (subset.length == cnt) {
                        int matches = 0;
                        // The count includes the cell the subset was taken from, as judged by
                        // SudokuBoard.sameCandidates.
                        for (int i = 1; i <= 9; i++)
                            if (SudokuBoard.sameCandidates(board.getCandidates(row, i), subset))
                                matches++;

                        // cnt cells sharing the same cnt digits must take all of them, so no other
                        // cell in the row can; two cells both listing 2 and 8 remove 2 and 8
                        // elsewhere. Only matching lists count, so 1-2, 2-3 and 1-3 are not
                        // treated as a group.
                        if (matches == cnt) {
                            for (int i = 1; i <= 9; i++) {
                                Integer[] candidates = board.getCandidates(row, i);
                                // Single-candidate cells and the subset's own cells are left
                                // untouched.
                                if ((candidates.length != 1) && !SudokuBoard.sameCandidates(candidates, subset)) {
                                    // A cell listing only digits of the subset, such as 2 and 8
                                    // against a triple 2, 5, 8, ends with an empty list, which
                                    // propagateCandidates later throws on.
                                    Integer[] reduced = subtract(candidates, subset);
                                    // Progress is set only when the subtraction removed something.
                                    if (!SudokuBoard.sameCandidates(candidates, reduced)) {
                                        board.setCandidates(row, i, reduced);
                                        progress = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Eliminate naked subsets within each column.
     */
    private void applyColumnSubsets() {
        // Same subset pruning as the row pass, over the nine cells of each column.
        for (int col = 1; col <= 9; col++) {
            int maxlen = 0;
            for (int row = 1; row <= 9; row++)
                maxlen = Math.max(maxlen, board.getCandidates(row, col).length);

            for (int cnt = 2; cnt <= maxlen; cnt++) {
                for (int row = 1; row <= 9; row++) {
                    Integer[] subset = board.getCandidates(row, col);
                    if (subset.length == cnt) {
                        int matches = 0;
                        for (int i = 1; i <= 9; i++)
                            if (SudokuBoard.sameCandidates(board.getCandidates(i, col), subset))
                                matches++;

                        if (matches == cnt) {
                            for (int i = 1; i <= 9; i++) {
                                Integer[] candidates = board.getCandidates(i, col);
                                if ((candidates.length != 1) && !SudokuBoard.sameCandidates(candidates, subset)) {
                                    Integer[] reduced = subtract(candidates, subset);
                                    if (!SudokuBoard.sameCandidates(candidates, reduced)) {
                                        board.setCandidates(i, col, reduced);
                                        progress = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Eliminate naked subsets within each box.
     */
    private void applyBoxSubsets() {
        // Same subset pruning, over the nine cells of each box.
        for (int boxrow = 1; boxrow <= 3; boxrow++)
            for (int boxcol = 1; boxcol <= 3; boxcol++) {
                int startRow = 1 + 3 * (boxrow - 1);
                int startCol = 1 + 3 * (boxcol - 1);
                int endRow = startRow + 2;
                int endCol = startCol + 2;

                int maxlen = 0;
                for (int row = startRow; row <= endRow; row++)
                    for (int col = startCol; col <= endCol; col++)
                        maxlen = Math.max(maxlen, board.getCandidates(row, col).length);

                for (int cnt = 2; cnt <= maxlen; cnt++) {
                    for (int row = startRow; row <= endRow; row++) {
                        for (int col = startCol; col <= endCol; col++) {
                            Integer[] subset = board.getCandidates(row, col);
                            if (subset.length == cnt) {
                                // Matches are counted over the nine entries getBoxCandidates
                                // returns for this box, fetched again for each subset tried.
                                Integer[][] selections = board.getBoxCandidates(boxrow, boxcol);
                                int matches = 0;
                                for (int i = 1; i <= 9; i++)
                                    if (SudokuBoard.sameCandidates(selections[i - 1], subset))
                                        matches++;

                                if (matches == cnt) {
                                    // Pruning walks the box's cells directly by row and column.
                                    for (int i = startRow; i <= endRow; i++) {
                                        for (int j = startCol; j <= endCol; j++) {
                                            Integer[] candidates = board.getCandidates(i, j);
                                            if ((candidates.length != 1) && !SudokuBoard.sameCandidates(candidates, subset)) {
                                                Integer[] reduced = subtract(candidates, subset);
                                                if (!SudokuBoard.sameCandidates(candidates, reduced)) {
                                                    board.setCandidates(i, j, reduced);
                                                    progress = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
    }

    /**
     * Subtract (remove) one set of values from another.
     * @param set values selected for subtraction from
     * @param subtrahend values to remove from the target
     * @return resulting values in the original set that are NOT in the provided subtrahend.
     */
    private static Integer[] subtract(Integer[] set, Integer[] subtrahend) {
        // TreeSets sort and drop duplicates, so the result is ascending with each digit once; 2,
        // 5, 8 minus 5 gives 2, 8.
        SortedSet reduced = new TreeSet();
        SortedSet subtract = new TreeSet();

        reduced.addAll(Arrays.asList(set));
        subtract.addAll(Arrays.asList(subtrahend));

        reduced.removeAll(subtract);
        return (Integer[]) reduced.toArray(new Integer[0]);
    }

    /**
     * Subtract (remove) a value from a set of values.
     * @param set values selected for subtraction from
     * @param subtrahend value to remove from the target
     * @return resulting values in the original set that are NOT in the provided subtrahend.
     */
    private static Integer[] subtract(Integer[] set, Integer subtrahend) {
        // Wraps the single value so both overloads share one subtraction.
        return subtract(set, new Integer[] {subtrahend});
    }

    /**
     * Return those values NOT found in a given box.
     * @param row row, 1-based
     * @param col column, 1-based
     * @return SortedSet of values not in a given box
     */
    private SortedSet getBoxValues(int row, int col) {
        assert (row >= 1) && (row <= 9);
        assert (col >= 1) && (col <= 9);
        // values[d-1] is set when digit d is placed somewhere in the box.
        boolean[] values = new boolean[9];

        // Finds the box's first cell from any cell in it: row 5 gives 4 and column 9 gives 7.
        int startRow = 1 + 3 * ((row - 1) / 3);
        int startCol = 1 + 3 * ((col - 1) / 3);
        int endRow = startRow + 2;
        int endCol = startCol + 2;

        for (int i = startRow; i <= endRow; i++) {
            for (int j = startCol; j <= endCol; j++) {
                Integer value = board.getValue(i, j);
                if (value != null)
                    values[value.intValue() - 1] = true;
            }
        }
        // false selects digits not placed; a box holding 1, 5 and 9 yields 2, 3, 4, 6, 7 and 8.
        return toValueSet(values, false);
    }

    /**
     * Return values NOT found in the same row or column as the specified position.
     * @param row row, 1-based
     * @param col column, 1-based
     * @return SortedSet of values
     */
    private SortedSet getPeerValues(int row, int col) {
        assert (row >= 1) && (row <= 9);
        assert (col >= 1) && (col <= 9);
        boolean[] values = new boolean[9];

        // Row and column both mark one array, so the result excludes digits placed in either; the
        // cell's own value is seen too, which only matters for filled cells.
        Integer value = null;
        for (int i = 1; i <= 9; i++) {
            value = board.getValue(row, i);
            if (value != null)
                values[value.intValue() - 1] = true;
        }
        for (int i = 1; i <= 9; i++) {
            value = board.getValue(i, col);
            if (value != null)
                values[value.intValue() - 1] = true;
        }
        return toValueSet(values, false);
    }

    /**
     * Return a Set that matches the provided array.
     * @param values array of values to translate
     * @param matchState determine what this returned Set should contain; false = "free" or unused, true = "occupied" or used
     * @return Set equivalent to the supplied array
     */
    private static SortedSet toValueSet(boolean[] values, boolean matchState) {
        SortedSet contained = new TreeSet();
        // Index i stands for digit i + 1, so values[0] maps to 1.
        for (int i = 0; i < values.length; i++)
            if (values[i] == matchState)
                contained.add(Integer.valueOf(i + 1));
        return contained;
    }

    /**
     * Check whether a given set of values contains a value.
     * @param values candidate set of values
     * @param value value to check
     * @return true if contained, false otherwise
     */
    private static boolean contains(Integer[] values, Integer value) {
        // equals compares by value, so any Integer instances holding the same digit match.
        for (Integer candidate : values)
            if (candidate.equals(value))
                return true;
        return false;
    }

    /**
     * Provide a pretty-printed format of the given values.
     * Should only be invoked for debugging purposes, for performance reasons.
     * @param values array of values to format into a string representation
     * @return formatted set of values
     */
    static String format(Integer[] values) {
        // Example: 3 and 7 format as "{ 3, 7 }", and an empty array gives "{  }".
        StringBuilder buf = new StringBuilder();
        buf.append("{ ");
        for (int i = 0; i < values.length; i++) {
            buf.append(values[i]);
            // The separator goes after every value but the last.
            if (i < (values.length - 1))
                buf.append(", ");
        }
        buf.append(" }");
        return buf.toString();
    }
}
