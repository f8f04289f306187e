package snaq.games.sudoku;

import javax.swing.JOptionPane;

import snaq.platform.PlatformResources;

/**
 * Simple class to notify the user when the board is completed, and to mark the game changed.
 */
class SolverDialogListener implements SolverListener {
    /** The parent component used to popup dialogs */
    private SudokuWindow dialogParent;
    /** The primary window to instrument */
    final SudokuWindow owner;

    /**
     * Instantiate a new listener for the solver.
     * @param sw The primary window to instrument
     * @param parent The dialog parent
     */
    SolverDialogListener(SudokuWindow sw, SudokuWindow parent) {
        this.owner = sw;
        this.dialogParent = parent;
    }

    /**
     * Marks the document as changed.
     * @param e The event to handle.
     */
    @Override
    public void onCellChanged(CellEvent e) {
        // Any cell change marks the document as changed.
        owner.setDocumentChanged(true);
    } // end onCellChanged(CellEvent)

    /**
     * Marks the document as changed.
     * @param e The event that was created.
     */
    @Override
    public void onBoardChanged(CellEvent e) {
        owner.setDocumentChanged(true);
    }

    /**
     * Alert the user with an error message if no solver is active and the
     * board is not valid.
     * @param e The event that was created.
     */
    @Override
    public void onBoardFull(CellEvent e) {
        // Shows the error only when no solver is active and the board is invalid; otherwise
        // the full board passes silently.
        if (owner.solver != null || e.getBoard().isValid()) return;

        try {
            String title = PlatformResources.getPlatformResourceString(owner.bundle, "dialog.solved.title");
            String message = PlatformResources.getPlatformResourceString(owner.bundle, "dialog.solvedErr.message");
            JOptionPane.showMessageDialog(dialogParent, message, title, JOptionPane.INFORMATION_MESSAGE);
        } catch (RuntimeException rte) {
            SudokuWindow.log.warn(rte.getLocalizedMessage(), rte);
        }
    }

    @Override
    public void onBoardSolved(CellEvent e) {
        // Shows the solved message, but only while owner.solver is null.
        if (owner.solver != null) {
            return; // only respond when no solver is running
        }
        try {
            String title = PlatformResources.getPlatformResourceString(owner.bundle, "dialog.solved.title");
            String message = PlatformResources.getPlatformResourceString(owner.bundle, "dialog.solved.message");
            JOptionPane.showMessageDialog(dialogParent, message, title, JOptionPane.INFORMATION_MESSAGE);
        } catch (RuntimeException rte) {
            SudokuWindow.log.warn(rte.getLocalizedMessage(), rte);
        }
    }

} // end SolverDialogListener class
