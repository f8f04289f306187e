package snaq.games.sudoku;

import java.util.EventObject;

/**
 * Represents a change raised by a board, optionally at one cell.
 * @see SolverListener
 */
public class CellEvent extends EventObject {
    static final long serialVersionUID = 1L;

    /** The cell concerned, or null for the whole board */
    private Position location;

    /**
     * Instantiate an event for the whole board.
     * @param board The board that changed.
     */
    public CellEvent(SudokuBoard board) {
        super(board);
    }

    /**
     * Instantiate an event for one cell.
     * @param board The board that changed.
     * @param row The row of the cell (1..9).
     * @param col The column of the cell (1..9).
     */
    public CellEvent(SudokuBoard board, int row, int col) {
        this(board);
        this.location = new Position(row, col);
    }

    /**
     * Returns the board that raised the event.
     */
    public SudokuBoard getBoard() {
        return (SudokuBoard) getSource();
    }

    /**
     * Returns the cell concerned, or null for a whole-board event.
     */
    public Position getLocation() {
        return location;
    }

} // end CellEvent class
