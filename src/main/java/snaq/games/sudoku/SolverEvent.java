package snaq.games.sudoku;

import java.util.EventObject;

/**
 * Represents a stage in the work of a {@link Solver}.
 * @see GridListener
 */
public class SolverEvent extends EventObject {
    static final long serialVersionUID = 1L;

    /**
     * Instantiate a new solver event.
     * @param solver The solver concerned.
     */
    public SolverEvent(Solver solver) {
        super(solver);
    }

    /**
     * Returns the solver concerned.
     */
    public Solver getSolver() {
        return (Solver) getSource();
    }

} // end SolverEvent class
