package snaq.games.sudoku;

/**
 * Defines the kinds of move recorded for undo and redo.
 */
public enum BoardAction {
    /** Entries fixed as givens */
    FIX_NUMBERS,
    /** Candidates filled in for a cell */
    POSSIBLES,
    /** Candidates filled in for the board */
    POSSIBLES_ALL,
    /** Candidates eliminated for a cell */
    ELIMINATE,
    /** Candidates eliminated for the board */
    ELIMINATE_ALL,
    /** Value of a cell cleared */
    CLEAR_SQUARE,
    /** Candidates of a cell cleared */
    CLEAR_CANDIDATES,
    /** Entries of the board cleared */
    CLEAR_ALL,
    /** Candidates of the board cleared */
    CLEAR_ALL_CANDIDATES,
    /** Board solved */
    SOLVE,
    /** Value entered in a cell */
    NUMBER
} // end BoardAction enum
