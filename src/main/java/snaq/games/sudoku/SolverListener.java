package snaq.games.sudoku;

import java.util.EventListener;

/**
 * <code>SolverListener</code> is an event listener interface that defines
 * methods for the changes of a {@link SudokuBoard}.
 */
public interface SolverListener extends EventListener {

    /**
     * Handles a change of one cell, its value or its candidates.
     *
     * @param evt the event object
     */
    void onCellChanged(CellEvent evt);

    /**
     * Handles a change of the whole board, made by one bulk operation.
     *
     * @param evt the event object
     */
    void onBoardChanged(CellEvent evt);

    /**
     * Handles a board that has a value in every cell, whether correct or not.
     *
     * @param evt the event object
     */
    void onBoardFull(CellEvent evt);

    /**
     * Handles a full board that is correctly solved.
     *
     * @param evt the event object
     */
    void onBoardSolved(CellEvent evt);

}
