package snaq.games.sudoku;

class SolverStopTask implements Runnable {

    final SudokuWindow owner;

    SolverStopTask(SudokuWindow owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        // Waits up to 5000 ms for the solver thread to end, then terminates it if it is still
        // alive. After an interrupt, it skips the rest of the wait and goes straight to that
        // check.
        try {
            // Give the solver up to five seconds to finish before stopping it
            if (owner.solver != null) {
                owner.solver.join(5000);
            }
        } catch (InterruptedException e) {
            SudokuWindow.log.warn(e.getLocalizedMessage(), e);
        }
        if (owner.solver != null && owner.solver.isAlive()) {
            owner.solver.terminate();
        }
    }

}
