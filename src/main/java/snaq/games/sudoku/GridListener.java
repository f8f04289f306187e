package snaq.games.sudoku;

/**
 * Callbacks for solver lifecycle events, each receiving a SolverEvent.
 */
public interface GridListener {

    void onStart(SolverEvent evt);

    void onUpdate(SolverEvent evt);

    void onPause(SolverEvent evt);

    void onResume(SolverEvent evt);

    void onFinish(SolverEvent evt);

}
