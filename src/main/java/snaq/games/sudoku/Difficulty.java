package snaq.games.sudoku;

/**
 * Defines the difficulty levels of generated puzzles. The ordinal of each level is the index of
 * its puzzle queue in the host.
 */
public enum Difficulty {
    /** Many givens */
    SIMPLE,
    /** Fewer givens */
    EASY,
    /** Fewer still */
    INTERMEDIATE,
    /** As few givens as the generator can leave */
    EXPERT
} // end Difficulty enum
