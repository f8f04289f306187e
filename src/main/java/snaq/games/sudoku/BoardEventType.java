package snaq.games.sudoku;

/**
 * Defines supported event types for SudokuBoard events.
 */
public enum BoardEventType {
    /** Board selection changed event */
    SELECTION_CHANGED,
    /** Cell value changed event */
    SQUARE_VALUE_CHANGED,
    /** Cell clicked event */
    SQUARE_CLICKED,
    /** Popup menu trigger received */
    SQUARE_POPUP_TRIGGER,
} // end BoardEventType enum
