/*
 * Callbacks for solver progress: start, updates, solved or failed outcome, and finish.
 */
package snaq.games.sudoku;

public interface GridListener {

    void onStart(SolverEvent evt);

    void onUpdate(SolverEvent evt);

    void onSolved(SolverEvent evt);

    void onFailed(SolverEvent evt);

    void onFinish(SolverEvent evt);

}
