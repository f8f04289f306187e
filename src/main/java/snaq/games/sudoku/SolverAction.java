package snaq.games.sudoku;

/**
 * Defines supported actions for the solver.
 */
public enum SolverAction {
    /**
     * No action currently running.
     */
    NONE,
    /**
     * Generate a puzzle.
     */
    GENERATE,
    /**
     * Solve the existing puzzle.
     */
    SOLVE
} // end SolverAction enum
