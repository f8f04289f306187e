package snaq.games.sudoku;

import java.util.EventListener;

/**
 * <code>SolverListener</code> is an event listener interface that defines
 * methods for threaded calculations.
 */
public interface SolverListener extends EventListener {

    /**
     * Handles completion of the solving process, when it finishes without interruptions.
     *
     * @param evt the event object
     */
    void onSolved(CellEvent evt);

    /**
     * Handles completion of the solving process, when it finishes without interruptions,
     * but unable to solve now.
     *
     * @param evt the event object
     */
    void onFailed(CellEvent evt);

    /**
     * Handles cancellation of the solving process, when it has not finished due to user's
     * interaction.
     *
     * @param evt the event object
     */
    void onCancelled(CellEvent evt);

    /**
     * Handles update notification for the solving process, that occurred during the calculation.
     *
     * @param evt the event object
     */
    void onProgress(CellEvent evt);

}
