package snaq.games.sudoku;

/**
 * A MoveTask encapsulates a single player's action during game play.
 */
public class MoveTask {
    /** Board action represented by this task. */
    private BoardAction type;
    /** Board representing the current state of game play. */
    private SudokuBoard board;
    /** Copy of the board, set when the task is constructed. */
    private SudokuBoard boardCopy;
    /** Position of the cell being selected. */
    private Position location;

    /** Construct a new MoveTask for the given board and action type. */
    public MoveTask(SudokuBoard board, BoardAction type) {
        this.board = board;
        this.type = type;
        // getBoard returns the copy taken here, or by a later setBoard, not the board field, so
        // later changes to that board do not show in it.
        setBoard(board);
    }

    /** Construct a new MoveTask for the given board and action. */
    public MoveTask(SudokuBoard board, BoardAction type, Position location) {
        this(board, type);
        // The location is assigned after the copy. With the two-argument constructor it stays null
        // and toString prints "loc=null".
        this.location = location;
    }

    /** Return the action type set for this move task. */
    public BoardAction getType() {
        return type;
    }

    /**
     * Set (copy) the current state of the game board into this move task.
     * @param board SudokuBoard to copy
     */
    void setBoard(SudokuBoard board) {
        boardCopy = new SudokuBoard(board);
    }

    /**
     * Return this MoveTask's copy of the board.
     * @return a SudokuBoard representing the last state of the MoveTask's SudokuBoard.
     */
    public SudokuBoard getBoard() {
        return boardCopy;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(getClass().getName());
        buf.append('[');
        // type must be non-null, because name() is called on it.
        buf.append("type=").append(type.name());
        buf.append(',');
        buf.append("loc=").append(location);
        buf.append(']');
        return buf.toString();
    }
}
