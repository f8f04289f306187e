package snaq.games.sudoku;

import javax.swing.JOptionPane;

import snaq.platform.PlatformResources;

/**
 * Tell the user when the board being solved has no solution, and release the solver when it
 * finishes. The solution itself is written into the board by the solver.
 */
class SolveListener implements GridListener {
    /** The parent component used to popup dialogs */
    private SudokuWindow dialogParent;
    /** The primary window to instrument */
    final SudokuWindow owner;

    /**
     * Instantiate a new listener for when the board is solved.
     * @param sw The primary window to instrument
     * @param parent The dialog parent
     */
    SolveListener(SudokuWindow sw, SudokuWindow parent) {
        this.owner = sw;
        this.dialogParent = parent;
    }

    @Override
    public void onStart(SolverEvent e) {
        // do nothing
    }

    @Override
    public void onUpdate(SolverEvent e) {
        // do nothing
    }

    @Override
    public void onSolved(SolverEvent e) {
        // do nothing: the solved board is already shown
    }

    /**
     * Tell the user the board could not be solved.
     * @param e The event to process.
     */
    @Override
    public void onFailed(SolverEvent e) {
        String title = PlatformResources.getPlatformResourceString(owner.bundle, "dialog.solve.error.title");
        String message = PlatformResources.getPlatformResourceString(owner.bundle, "dialog.solve.error.message");
        JOptionPane.showMessageDialog(dialogParent, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Detach from the solver and refresh the menu state.
     * @param e The event to process.
     */
    @Override
    public void onFinish(SolverEvent e) {
        owner.solver.removeListener(this);
        owner.solver = null;
        owner.updateMenuState();
    }

} // end SolveListener class
