package snaq.games.sudoku;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Receives focus events, and ensures that anytime the focus changes, the selected cell
 * is redrawn.
 */
final class BoardFocusListener implements FocusListener {
    /** The BoardView instance to listen to */
    final BoardView boardView;

    /**
     * Instantiate a new focus listener for the specified BoardView instance.
     * @param boardView the board to manage focus changes
     */
    BoardFocusListener(final BoardView boardView) {
        this.boardView = boardView;
    }

    /**
     * Refreshes the currently selected element.
     * @param e The focus event to handle.
     */
    @Override
    public void focusGained(FocusEvent e) {
        if (boardView.selectedCell != null) {
            // Only the selected cell is repainted, because its mark colour depends on focus
            // (cSelected or cSelectedNoFocus).
            boardView.repaint(boardView.cellRect(boardView.selectedCell));
        }
    }

    /**
     * Refreshes the currently selected element.
     * @param e The focus event to handle.
     */
    @Override
    public void focusLost(FocusEvent e) {
        // Same as focusGained: the mark switches to the unfocused colour.
        if (boardView.selectedCell != null) {
            boardView.repaint(boardView.cellRect(boardView.selectedCell));
        }
    }
}
