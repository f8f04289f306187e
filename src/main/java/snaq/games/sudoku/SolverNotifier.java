package snaq.games.sudoku;

/**
 * Delivers one notification of a {@link Solver} to its listeners; the solver queues it on the
 * event thread.
 */
final class SolverNotifier implements Runnable {
    final Solver solver;
    final int kind;

    SolverNotifier(Solver solver, int kind) {
        this.solver = solver;
        this.kind = kind;
    }

    @Override
    public void run() {
        solver.notifyListeners(kind);
    }
}
