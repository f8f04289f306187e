/*
 * Waits up to three seconds for the owner's solver thread to end, then terminates the solver if it
 * is still alive.
 */
package snaq.games.sudoku;

class SolverQuickStopTask implements Runnable {

    final SudokuWindow owner;

    SolverQuickStopTask(SudokuWindow owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            // Give the solver up to three seconds to finish before stopping it
            if (owner.solver != null) {
                owner.solver.join(3000);
            }
        } catch (InterruptedException e) {
            SudokuWindow.log.warn(e.getLocalizedMessage(), e);
        }
        if (owner.solver != null && owner.solver.isAlive()) {
            owner.solver.terminate();
        }
    }

}
