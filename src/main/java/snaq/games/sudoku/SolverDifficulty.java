package snaq.games.sudoku;

/**
 * Defines the difficulty recorded with a board by the solver.
 */
public enum SolverDifficulty {
    /** The board has not been rated. */
    UNKNOWN
} // end SolverDifficulty enum
