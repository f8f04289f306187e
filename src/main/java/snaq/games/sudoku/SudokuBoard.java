package snaq.games.sudoku;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * This class represents a sudoku grid and its values. The dimensions are fixed to 9x9.
 * Uses matrix-like parameters for the rows and columns (in range 1..9). Values can be set
 * and get and the class supports listeners (to fire if the grid has been solved or changed
 * by the user for example).
 * <br>Additionally, it provides support for maintaining <em>candidates</em>.
 */
public final class SudokuBoard implements Serializable {

    /**
     * Fixed stream identifier; changing it makes previously serialized boards unreadable.
     */
    static final long serialVersionUID = 8123930175873148136L;
    /** Plain format: 81 int numbers */
    public static final String BOARD_PATTERN1 = "^[1-9 .]{81}$";
    /** Sections format: sections seperated by a comma consisting of 9 int numbers */
    public static final String BOARD_PATTERN2 = "^(?:[1-9 .]{9},?){8}[1-9 .]{9}$";
    /** Triplet format 1: (row)(col)(value) tripplets separated by spaces with row and col in range 1..9 */
    public static final String BOARD_PATTERN3A = "^\\s*+(?:[1-9]{3}\\s++)*+[1-9]{3}$";
    /** Triplet format 2: (row)(col)(value) tripplets seperated by spaces with row and col in range 0..8 */
    public static final String BOARD_PATTERN3B = "^\\s*+(?:[0-8]{2}[1-9]\\s++)*+[0-8]{2}[1-9]$";
    /** 1..9 */
    private static final Integer[] DIGITS = new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9};

    /**
     * Transient fields are not serialized and their initializers do not run on deserialization, so
     * readObject restores both.
     */
    private transient List listeners = new CopyOnWriteArrayList();
    /**
     * While false, every fire method returns at once; bulk operations clear it and send one board
     * event at the end.
     */
    private transient boolean notifying = true;
    /** The values of the cells in range (0..8,0..8) */
    private Integer[][] values;
    /** Possible values of the cells in range (0..8,0..8) */
    private Integer[][][] candidates;
    /** true if value is a give number, fixed and cannot be changed */
    private boolean fixed[][];
    /** Sudoku level difficulty */
    private SolverDifficulty level = SolverDifficulty.UNKNOWN;

    /**
     * Every cell starts with a non-null, zero-length candidate array, so getCandidates, isBlank
     * and sameCandidates never see null for a cell.
     */
    public SudokuBoard() {
        values = new Integer[9][9];
        fixed = new boolean[9][9];
        candidates = new Integer[9][9][];
        // Need consistent candidates for all cells
        Integer[] empty = new Integer[0];
        for (int row = 1; row <= 9; row++)
            for (int col = 1; col <= 9; col++)
                setCandidates(row, col, empty);
    }

    /**
     * Copies another board.
     * @param board contains the copied state
     */
    public SudokuBoard(SudokuBoard board) {
        // this() first builds the arrays that setBoard copies into.
        this();
        setBoard(board);
    }

    /**
     * Create a new sudoku board with the given representation. The init string
     * can be either of the patterns (@see Pattern): pattern1, pattern2 or tripplet pattern.
     * @param init string
     */
    public SudokuBoard(String init) {
        this();
        loadFromString(init);
    }

    /**
     * Imports the representation of of the sudoku board with the given init.
     * @param init contains the values in one of the supported board patterns
     */
    public void loadFromString(String init) {
        // Patterns are tried in this order and the first match wins. A triplet string using no 0
        // and no 9, such as "123 456", matches both triplet patterns and is read as 1-based.
        if (Pattern.matches(BOARD_PATTERN1, init)) {
            loadPlainBoard(init);
        } else if (Pattern.matches(BOARD_PATTERN2, init)) {
            loadSectionBoard(init);
        } else if (Pattern.matches(BOARD_PATTERN3A, init)) {
            loadTriplets(init, false);
        } else if (Pattern.matches(BOARD_PATTERN3B, init)) {
            loadTriplets(init, true);
        } else {
            throw new IllegalArgumentException("Invalid init string");
        }
    }

    /**
     * Loads the representation from a plain 81 character init string (pattern 1).
     * @param init of 81 numbers
     * @see #BOARD_PATTERN1
     */
    private synchronized void loadPlainBoard(String init) {
        // Loaders are private and reached only after loadFromString matched their pattern; the
        // assert restates that precondition when assertions are enabled.
        assert Pattern.matches(BOARD_PATTERN1, init);
        notifying = false;
        // Fixed flags are cleared before any value is written because setValue throws on a fixed
        // cell. The loaders leave every cell unfixed; fixGivens marks the givens afterwards.
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++)
                this.fixed[r][c] = false;
        // Need consistent candidates for all cells
        Integer[] empty = new Integer[0];
        for (int row = 1; row <= 9; row++) {
            for (int col = 1; col <= 9; col++) {
                setCandidates(row, col, empty);
                // Row-major index into the 81 characters, e.g. row 2, col 1 gives 9.
                int ix = (row - 1) * 9 + col - 1;
                char c = init.charAt(ix);
                if (c != ' ' && c != '.')
                    setValue(row, col, Integer.parseInt(init.substring(ix, ix + 1)));
                else
                    setValue(row, col, null);
            }
        }
        notifying = true;
        fireBoardChanged();
    }

    /**
     * Loads the representation from 9 integer numbers (separated by a comma).
     * @param init in plain text
     * @see #BOARD_PATTERN2
     */
    private synchronized void loadSectionBoard(String init) {
        assert Pattern.matches(BOARD_PATTERN2, init);
        // Line breaks are listed as delimiters, but BOARD_PATTERN2 admits none, so only commas
        // split here.
        Scanner scan = new Scanner(init).useDelimiter("[,\r\n]");
        // Scan for elements
        List sections = new ArrayList();
        while (scan.hasNext()) {
            String e = scan.next();
            // A section merged with its neighbour by a missing comma is 18 or more characters and
            // is rejected here.
            if (e.length() != 9) {
                throw new IllegalArgumentException("Invalid init section specified: " + e);
            }
            sections.add(e);
        }
        if (sections.size() != 9) {
            throw new IllegalArgumentException("Invalid init string specified");
        }
        notifying = false;
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++)
                this.fixed[r][c] = false;
        // Need consistent candidates for all cells
        Integer[] empty = new Integer[0];
        int row = 1;
        for (Iterator iter = sections.iterator(); iter.hasNext();) {
            String section = (String) iter.next();
            for (int col = 1; col <= 9; col++) {
                setCandidates(row, col, empty);
                char c = section.charAt(col - 1);
                if (c == ' ' || c == '.') {
                    setValue(row, col, null);
                } else {
                    setValue(row, col, Integer.parseInt(section.substring(col - 1, col)));
                }
            }
            row++;
        }
        notifying = true;
        fireBoardChanged();
    }

    /**
     * Parses tripplets in format (row)(col)(value)
     * where row and col are in range 0..8 or 1..9,
     * tripplets separated by spaces
     * @param init string
     * @param zeroBased true if row and col are in range 0..8, false for 1..9
     */
    private synchronized void loadTriplets(String init, boolean zeroBased) {
        assert zeroBased ? Pattern.matches(BOARD_PATTERN3B, init): Pattern.matches(BOARD_PATTERN3A, init);
        notifying = false;
        // Initialize the values
        // Need consistent candidates for all cells
        Integer[] empty = new Integer[0];
        for (int row = 1; row <= 9; row++) {
            for (int col = 1; col <= 9; col++) {
                // Every cell is emptied first, so cells named by no triplet stay empty.
                setValue(row, col, null);
                setCandidates(row, col, empty);
                this.fixed[row - 1][col - 1] = false;
            }
        }
        // Scan for elements
        Scanner scan = new Scanner(init).useDelimiter("\\s+");
        while (scan.hasNext()) {
            String e = scan.next();
            if (e.length() != 3) {
                throw new IllegalArgumentException("Invalid init section specified: " + e);
            }
            int row = Integer.parseInt(e.substring(0, 1));
            int col = Integer.parseInt(e.substring(1, 2));
            int value = Integer.parseInt(e.substring(2, 3));
            // 0-based coordinates are shifted by one, e.g. "005" sets row 1, col 1 to 5. A later
            // triplet for the same cell overwrites an earlier one.
            if (zeroBased) {
                setValue(row + 1, col + 1, value);
            } else {
                setValue(row, col, value);
            }
        }
        notifying = true;
        fireBoardChanged();
    }

    /**
     * Default deserialization leaves listeners null and notifying false; both are restored so the
     * copy can fire events. Listeners are never carried over.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList();
        }
        notifying = true;
    }

    /**
     * Set the possible values of the cell at (row, col). The available list of values will
     * be overwritten with the passed array val.
     * <br>Does not fire cellChange on listeners if values are the same.
     * <br>Memory management: all values in the val array will be set in the inner
     * candidates array only if no value is out of range 1..9 and there are no
     * more than 9 values. Duplicated values will still remain in the array.
     * @param row (1..9)
     * @param col (1..9)
     * @param val contains the available values to set, other values are illegal
     */
    public synchronized void setCandidates(int row, int col, Integer[] val) {
        // Throws on a null array, more than nine entries or an entry outside 1..9; a null entry
        // fails with NullPointerException on intValue. Duplicates within the limit are kept.
        if (row < 1 || row > 9 || col < 1 || col > 9) {
            throw new IllegalArgumentException("Invalid position specified");
        }
        if (val == null || val.length > 9) {
            throw new IllegalArgumentException("Invalid numbers specified");
        }
        for (int i = 0; i < val.length; i++) {
            if (val[i].intValue() < 1 || val[i].intValue() > 9) {
                throw new IllegalArgumentException("Invalid numbers specified");
            }
        }
        // Only set if values changed
        if (!sameCandidates(val, candidates[row - 1][col - 1])) {
            // A copy is stored, so the caller may reuse val afterwards.
            candidates[row - 1][col - 1] = new Integer[val.length];
            System.arraycopy(val, 0, candidates[row - 1][col - 1], 0, val.length);
            fireCellChanged(row, col);
        }
    }

    /**
     * Get the current (possibly empty-length array) of all candidate values
     * of cell (row, col).
     * @param row (1..9)
     * @param col (1..9)
     * @return Integer[] of all candidates
     */
    public synchronized Integer[] getCandidates(int row, int col) {
        if (row < 1 || row > 9 || col < 1 || col > 9) {
            throw new IllegalArgumentException("Invalid position specified");
        }
        // Returns the stored array, not a copy; callers must treat it as read-only, since writing
        // to it changes the board without an event.
        return candidates[row - 1][col - 1];
    }

    /**
     * Get a sorted set of all candidate values of cell (row, col).
     * @param row (1..9)
     * @param col (1..9)
     * @return SortedSet contains all candidtes
     */
    public synchronized SortedSet getCandidateSet(int row, int col) {
        SortedSet sset = new TreeSet();
        // Duplicate candidates collapse into one set entry.
        sset.addAll(Arrays.asList(getCandidates(row, col)));
        return sset;
    }

    /**
     * Set the value of the cell at (row, col) to val.
     * Val must be within 1..9. If it is outside, an
     * <code>IllegalArgumentException</code> will be thrown.
     * A fullValue event will be fired if the grid is full. If
     * the grid is valid then a solved event will be fired too.
     * @param row (1..9)
     * @param col (1..9)
     * @param val the value to set
     */
    public synchronized void setValue(int row, int col, Integer val) {
        if (row < 1 || row > 9 || col < 1 || col > 9) {
            throw new IllegalArgumentException("Invalid position specified: " + "row=" + row + ",col=" + col);
        }
        if (val != null && (val.intValue() < 1 || val.intValue() > 9)) {
            throw new IllegalArgumentException("Invalid value specified: " + "val=" + val);
        }
        // Checked before comparing, so writing even the current value to a fixed cell throws.
        if (fixed[row - 1][col - 1]) {
            throw new RuntimeException("Value at specified position is fixed");
        }
        Integer oldVal = values[row - 1][col - 1];
        // A change when exactly one side is null or both are set and differ; null to null is no
        // change.
        boolean changed = ((oldVal != null && !oldVal.equals(val)) || (val != null && !val.equals(oldVal)));
        if (changed) {
            values[row - 1][col - 1] = val;
            fireCellChanged(row, col);
        }
        // Runs even when nothing changed, so rewriting a value on a full board fires the full (and
        // solved) events again.
        if (isFull()) {
            fireFull();
            if (isValid()) {
                fireSolved();
            }
        }
    }

    /**
     * Set the value at the Position pos. Does not check if the
     * position is <code>null</code>!
     * @param pos is not null
     * @param val value to set
     */
    public synchronized void setValue(Position pos, Integer val) {
        setValue(pos.getRow(), pos.getCol(), val);
    }

    /**
     * Get the value previously set at the specified position.
     * @param row (1..9)
     * @param col (1..9)
     * @return the value of the cell at (row, col)
     */
    public synchronized Integer getValue(int row, int col) {
        if (row < 1 || row > 9 || col < 1 || col > 9) {
            throw new IllegalArgumentException("Invalid position specified");
        }
        return values[row - 1][col - 1];
    }

    /**
     * Get the value previously set at the specified position.
     * @param pos is not null
     * @return value of the cell at pos
     */
    public synchronized Integer getValue(Position pos) {
        return getValue(pos.getRow(), pos.getCol());
    }

    /**
     * Get the state fixed-state of the cell at position (row, col). True if the number
     * at a cell is fixed and cannot be changed.
     * @param row (1..9)
     * @param col (1..9)
     * @return if cell is fixed
     */
    public synchronized boolean isFixed(int row, int col) {
        if (row < 1 || row > 9 || col < 1 || col > 9) {
            throw new IllegalArgumentException("Invalid position specified");
        }
        return fixed[row - 1][col - 1];
    }

    public boolean isFixed(Position pos) {
        return isFixed(pos.getRow(), pos.getCol());
    }

    /**
     * Set the fixed state of the cell at position (row, col). True prevents that this cell
     * can be set (changed) afterwards.
     * If the fixed state is set, the possible values of the cell
     * are set to the current value, which must exist.
     * <br>Does fire cell change if the state of the cell has changed or the candidates that
     * have been set.
     * @param row (1..9)
     * @param col (1..9)
     * @param fix if cell is fixed
     */
    public synchronized void setFixed(int row, int col, boolean fix) {
        if (row < 1 || row > 9 || col < 1 || col > 9) {
            throw new IllegalArgumentException("Invalid position specified");
        }
        // Old flag and candidates are captured first so a single event can report the combined
        // change.
        Integer val = getValue(row, col);
        boolean previous = this.fixed[row - 1][col - 1];
        Integer[] oldCands = getCandidates(row, col);
        boolean wasNotifying = notifying;
        if (fix) {
            if (val == null) {
                throw new IllegalArgumentException("Invalid value at position specified");
            }
            // Mutes the event from setCandidates so a change produces only the one event sent
            // below; a bulk operation that muted events keeps them muted.
            notifying = false;
            // Fixing narrows the candidates to the cell's value; unfixing leaves the candidates as
            // they are.
            setCandidates(row, col, new Integer[]{val});
        }
        this.fixed[row - 1][col - 1] = fix;
        notifying = wasNotifying;
        if (fix != previous || !sameCandidates(oldCands, getCandidates(row, col))) {
            fireCellChanged(row, col);
        }
    }

    /**
     * Does <code>setFixed(row,col,(getValue!=null))</code> for all cells
     * of the board, firing cell change events where cells changed.
     */
    public synchronized void fixGivens() {
        // Cells holding a value become fixed, empty cells unfixed.
        for (int row = 1; row <= 9; row++)
            for (int col = 1; col <= 9; col++)
                setFixed(row, col, getValue(row, col) != null);
    }

    /**
     * Clears all candidates except from cells containing a given number.
     * Fires a board change event.
     */
    public synchronized void clearCandidatesOfFixed() {
        notifying = false;
        Integer[] empty = new Integer[0];
        for (int row = 1; row <= 9; row++) {
            for (int col = 1; col <= 9; col++) {
                if (isFixed(row, col)) {
                    setCandidates(row, col, new Integer[]{getValue(row, col)});
                } else {
                    setCandidates(row, col, empty);
                }
            }
        }
        notifying = true;
        fireBoardChanged();
    }

    /**
     * Clears all candidates and values except from cells containing a given number.
     * Fires a board change event.
     */
    public synchronized void clearUnfixed() {
        notifying = false;
        Integer[] empty = new Integer[0];
        for (int row = 1; row <= 9; row++) {
            for (int col = 1; col <= 9; col++) {
                if (isFixed(row, col)) {
                    setCandidates(row, col, new Integer[]{getValue(row, col)});
                } else {
                    // Only unfixed cells reach here, so setValue cannot throw.
                    setValue(row, col, null);
                    setCandidates(row, col, empty);
                }
            }
        }
        notifying = true;
        fireBoardChanged();
    }

    /**
     * Copy and sets the state of another SudokuBoard.
     * @param board to copy
     */
    public synchronized void setBoard(SudokuBoard board) {
        notifying = false;
        for (int row = 1; row <= 9; row++)
            for (int col = 1; col <= 9; col++)
                setFixed(row, col, false); // Allows override of non-fixed
        // Without the unfixing pass above, setValue would throw on cells fixed in this board.
        for (int row = 1; row <= 9; row++) {
            for (int col = 1; col <= 9; col++) {
                setValue(row, col, board.getValue(row, col));
                setCandidates(row, col, board.getCandidates(row, col));
                // Copied last because setFixed(true) needs the value already present and resets
                // the candidates to that single value.
                setFixed(row, col, board.isFixed(row, col));
            }
        }
        notifying = true;
        fireBoardChanged();
    }

    /**
     * Returns if the sudoku grid contains no values and no candidates.
     * @return true if grid is blank
     */
    public synchronized boolean isBlank() {
        for (int row = 1; row <= 9; row++) {
            for (int col = 1; col <= 9; col++) {
                // A zero-length candidate array counts as blank.
                if (getValue(row, col) != null || getCandidates(row, col).length > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns if the board contains any givens (currently set	values) which is the case only
     * after at least one value was set and fixgivens was called.
     * @return true if contains fixed values
     */
    public synchronized boolean hasGivens() {
        for (int row = 1; row <= 9; row++)
            for (int col = 1; col <= 9; col++)
                if (isFixed(row, col) && getValue(row, col) != null) {
                    return true;
                }
        return false;
    }

    /**
     * Returns if the  board contains any user entries, currently set values
     * not fixed.
     * @return true if contains non-fixed entries other than fixed ones
     */
    public synchronized boolean hasUserEntries() {
        for (int row = 1; row <= 9; row++)
            for (int col = 1; col <= 9; col++)
                if (getValue(row, col) != null && !isFixed(row, col)) {
                    return true;
                }
        return false;
    }

    /**
     * Returns if the sudoku grid is full, this means there are no more empty cells.
     * @return true if full (not valid)
     */
    public synchronized boolean isFull() {
        for (int row = 1; row <= 9; row++)
            for (int col = 1; col <= 9; col++)
                if (getValue(row, col) == null) {
                    return false;
                }
        return true;
    }

    /**
     * Returns if the grid is valid. This is the case if all is consistent, and
     * if the grid is full. Does not evaluate the grid.
     * @return true if valid (sudoku is correctly solved)
     */
    public synchronized boolean isValid() {
        boolean valid = true;
        int row = 1;
        while (valid && row <= 9) {
            // The row counter doubles as the column index, so nine rows and nine columns are
            // checked; the loop stops at the first failing unit.
            valid = valid && isUnitValid(getRow(row));
            valid = valid && isUnitValid(getColumn(row));
            row++;
        }
        row = 1;
        while (valid && row <= 3) {
            int col = 1;
            while (valid && col <= 3) {
                valid = valid && isUnitValid(getBox(row, col));
                col++;
            }
            row++;
        }
        return valid;
    }

    /**
     * Two nulls count as equal, one null as different. The length check runs before the loop so
     * indexing a2 cannot overrun.
     */
    protected static boolean sameCandidates(Integer[] a1, Integer[] a2) {
        if (a1 == null && a2 == null) {
            return true;
        } else if (a1 == null && a2 != null) {
            return false;
        } else if (a1 != null && a2 == null) {
            return false;
        } else if (a1.length != a2.length) {
            return false;
        }
        // Sorts both arrays in place
        Arrays.sort(a1);
        Arrays.sort(a2);
        for (int i = 0; i < a1.length; i++) {
            if (!a1[i].equals(a2[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check if a unit contains all the numbers 1-9. Thus if a row, column or box is valid.
     * @param ia contains the numbers/values to be checked
     * @return true if array of numbers is valid
     */
    private synchronized boolean isUnitValid(Integer[] ia) {
        if ((ia == null) || (ia.length != 9)) {
            throw new IllegalArgumentException("Invalid values specified");
        }
        // setValue keeps values in 1..9, so value - 1 indexes marks. An empty cell or a repeated
        // digit fails, so a passing unit holds each digit exactly once.
        boolean[] marks = new boolean[9];
        for (int i = 0; i < ia.length; i++) {
            if (ia[i] == null || marks[ia[i].intValue() - 1]) {
                return false;
            }
            marks[ia[i].intValue() - 1] = true;
        }
        return true;
    }

    /**
     * Get the values of the row. row and col
     * start counting with '1' and end with 9.
     * @param row (1..9)
     * @return row values
     */
    public synchronized Integer[] getRow(int row) {
        if (row < 1 || row > 9) {
            throw new IllegalArgumentException("Invalid row specified");
        }
        Integer[] result = new Integer[9];
        for (int col = 1; col <= 9; col++) {
            result[col - 1] = getValue(row, col);
        }
        return result;
    }

    /**
     * Get the values of the column. row and col
     * start counting with '1' and end with 9.
     * @param col (1..9)
     * @return column values
     */
    public synchronized Integer[] getColumn(int col) {
        if (col < 1 || col > 9) {
            throw new IllegalArgumentException("Invalid column specified");
        }
        Integer[] result = new Integer[9];
        for (int row = 1; row <= 9; row++) {
            result[row - 1] = getValue(row, col);
        }
        return result;
    }

    /**
     * Get the values of the box (linear walk through). row and col
     * start counting with '1' and end with 3.
     * You can see the numbering of the boxes in the follwing example:
     * <br>[1][1]-[1][2]-[1][3]
     * <br>[2][1]-[2][2]-[2][3]
     * <br>[3][1]-[3][2]-[3][3]
     * <br>The sequence of values within each box is numbered linearily in the
     * way:<br>[0 1 2]
     * <br>[3 4 5]
     * <br>[6 7 8]
     * @param row (1..3)
     * @param col (1..3)
     * @return box cell values
     */
    public synchronized Integer[] getBox(int row, int col) {
        if (row < 1 || row > 3) {
            throw new IllegalArgumentException("Invalid row specified");
        }
        if (col < 1 || col > 3) {
            throw new IllegalArgumentException("Invalid column specified");
        }
        Integer[] result = new Integer[9];
        // Box (2,3) starts at row 4, col 7.
        int startRow = (row - 1) * 3 + 1;
        int startCol = (col - 1) * 3 + 1;
        for (int i = 0; i < 9; i++) {
            // i / 3 picks the row inside the box and i % 3 the column, e.g. i = 5 in box (2,3)
            // gives row 5, col 9.
            result[i] = getValue(startRow + i / 3, startCol + (i % 3));
        }
        return result;
    }

    /**
     * Get the candidates values of the box (linear walk through).
     * @param row (1..3)
     * @param col (1..3)
     * @return box cell candidate values
     * @see #getBox(int,int)
     */
    synchronized Integer[][] getBoxCandidates(int row, int col) {
        if (row < 1 || row > 3) {
            throw new IllegalArgumentException("Invalid row specified");
        }
        if (col < 1 || col > 3) {
            throw new IllegalArgumentException("Invalid column specified");
        }
        Integer[][] result = new Integer[9][];
        int startRow = (row - 1) * 3 + 1;
        int startCol = (col - 1) * 3 + 1;
        for (int i = 0; i < 9; i++) {
            // Holds the stored candidate arrays, not copies.
            result[i] = getCandidates(startRow + i / 3, startCol + (i % 3));
        }
        return result;
    }

    /**
     * Get the representation of this sudoku grid as a text, includes the missing cells indicated by '.'.
     */
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        // Each box in a printed row takes seven characters (" 1 2 3 "), so seven-dash runs put the
        // rule's '|' under the column separators.
        int cn = 7;
        // Same dash string of length cn
        for (int i = 0; i < cn; i++)
            sb.append('-');
        String sdash = sb.toString();
        sb.append('|').append(sdash).append('|').append(sdash).append('\n');
        String hr = sb.toString();
        sb.setLength(0);
        Integer val = null;
        for (int row = 1; row <= 9; row++) {
            sb.append(" ");
            for (int col = 1; col <= 9; col++) {
                val = getValue(row, col);
                // Empty cells print as '.'.
                sb.append(val == null ? '.' : val.toString()).append(' ');
                if (col == 3 || col == 6) {
                    sb.append("| ");
                }
            }
            sb.append('\n');
            if (row == 3 || row == 6) {
                sb.append(hr);
            }
        }
        return sb.toString();
    }

    /** Add a board change listener. */
    public synchronized void addListener(SolverListener listener) {
        listeners.add(listener);
    }

    /** Remove a board change listener. */
    public synchronized void removeListener(SolverListener listener) {
        listeners.remove(listener);
    }

    /** Triggered when the specified cell changed. */
    protected void fireCellChanged(final int i, final int j) {
        // Flag and list are read under the lock. CopyOnWriteArrayList iterates over a snapshot, so
        // a listener may add or remove listeners during dispatch without disturbing the loop.
        synchronized (this) {
            if (!notifying || listeners.isEmpty()) {
                return;
            }
        }
        CellEvent evt = new CellEvent(this, i, j);
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            SolverListener l = (SolverListener) it.next();
            l.onCellChanged(evt);
        }
    }

    /** Triggered when the whole board changed. */
    protected void fireBoardChanged() {
        synchronized (this) {
            if (!notifying || listeners.isEmpty()) {
                return;
            }
        }
        CellEvent evt = new CellEvent(this);
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            SolverListener l = (SolverListener) it.next();
            l.onBoardChanged(evt);
        }
    }

    /** Triggered when the board is full (valid or invalid). */
    protected void fireFull() {
        synchronized (this) {
            if (!notifying || listeners.isEmpty()) {
                return;
            }
        }
        CellEvent evt = new CellEvent(this);
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            SolverListener l = (SolverListener) it.next();
            l.onBoardFull(evt);
        }
    }

    /** Triggered when the full board is found to be valid. */
    protected void fireSolved() {
        synchronized (this) {
            if (!notifying || listeners.isEmpty()) {
                return;
            }
        }
        CellEvent evt = new CellEvent(this);
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            SolverListener l = (SolverListener) it.next();
            l.onBoardSolved(evt);
        }
    }

    /**
     * Re-init candidates of a cell with the value of the cell
     * of no value is set then the candidates are initialized
     * with all digits 1..9.
     * @param row cell to re-init
     * @param col cell to re-init
     */
    public synchronized void resetCell(int row, int col) {
        if (row < 1 || row > 9 || col < 1 || col > 9) {
            throw new IllegalArgumentException("Invalid position specified");
        }
        // Fixed cells keep their single candidate.
        if (isFixed(row, col)) {
            return;
        }
        if (getValue(row, col) != null) {
            setCandidates(row, col, new Integer[]{getValue(row, col)});
        } else {
            // Seeds all nine digits first because computeCandidates only removes from the existing
            // candidates.
            setCandidates(row, col, DIGITS);
            computeCandidates(row, col);
        }
    }

    /**
     * Re-init all candidates for all cells
     */
    public synchronized void resetAllCandidates() {
        // Reseeding sends no events; computeAllCandidates then runs with events on and reports
        // each cell whose candidates change.
        notifying = false;
        for (int row = 1; row <= 9; row++)
            for (int col = 1; col <= 9; col++)
                if (!isFixed(row, col)) {
                    if (getValue(row, col) != null) {
                        setCandidates(row, col, new Integer[]{getValue(row, col)});
                    } else {
                        setCandidates(row, col, DIGITS);
                    }
                }
        notifying = true;
        computeAllCandidates();
    }

    /**
     * Computes the values left for a cell at position (row, col)
     * based on the values set a the row, column and box. If a value
     * exists at the passed position, the candidate array is set to
     * the existing value.
     * @param row (1..9)
     * @param col (1..9)
     */
    public synchronized void computeCandidates(int row, int col) {
        if (row < 1 || row > 9 || col < 1 || col > 9) {
            throw new IllegalArgumentException("Invalid position specified");
        }
        // Fixed cells are left unchanged.
        if (isFixed(row, col)) {
            // Do nothing
        } else if (getValue(row, col) != null) {
            setCandidates(row, col, new Integer[]{getValue(row, col)});
            return;
        } else {
            // Minimize constructor methods by using tree set
            SortedSet cans = new TreeSet();
            // Starts from the current candidates and only removes, so a candidate dropped earlier
            // never returns here; resetCell and resetAllCandidates reseed before recomputing.
            cans.addAll(getCandidateSet(row, col));
            for (Integer val : getRow(row)) {
                if (val != null) {
                    cans.remove(val);
                }
            }
            for (Integer val : getColumn(col)) {
                if (val != null) {
                    cans.remove(val);
                }
            }
            // Box index from the cell, e.g. row 5, col 8 gives box (2,3).
            for (Integer val : getBox(1 + (row - 1) / 3, 1 + (col - 1) / 3)) {
                if (val != null) {
                    cans.remove(val);
                }
            }
            // The set yields ascending order without duplicates.
            setCandidates(row, col, (Integer[]) cans.toArray(new Integer[0]));
        }
    }

    /**
     * Computes the values left for all cells
     * based on the values set a the row, column and box.
     */
    public synchronized void computeAllCandidates() {
        for (int row = 1; row <= 9; row++)
            for (int col = 1; col <= 9; col++)
                computeCandidates(row, col);
    }
}
