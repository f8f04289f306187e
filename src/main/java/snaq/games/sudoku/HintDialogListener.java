package snaq.games.sudoku;

import java.util.List;

import javax.swing.JOptionPane;

import snaq.platform.PlatformResources;

/**
 * Notify the user of errors encountered during the hint process, and add the
 * hint to the undo stack if one was generated.
 */
class HintDialogListener implements GridListener {
    /** The parent component used to popup dialogs */
    private SudokuWindow dialogParent;
    /** The primary window to instrument */
    final SudokuWindow owner;

    /**
     * Instantiate a new listener for when hints are requested.
     * @param sw The primary window to instrument
     * @param parent The dialog parent
     */
    HintDialogListener(SudokuWindow sw, SudokuWindow parent) {
        this.owner = sw;
        this.dialogParent = parent;
    }

    /**
     * Stub method to do nothing.
     * @param e The event to process.
     */
    @Override
    public void onStart(SolverEvent e) {
        // do nothing
    } // end onStart(SolverEvent)

    /**
     * Stub method to do nothing.
     * @param e The event to process.
     */
    @Override
    public void onUpdate(SolverEvent e) {
        // do nothing...
    } // end onUpdate(SolverEvent)

    /**
     * Take the hint and add it to the board.  If there is no hint available,
     * alert the user.
     * @param e The event to process.
     */
    @Override
    public void onSolved(SolverEvent e) {
        // Only the first hint is applied. A null or empty list shows an error instead.
        List hints = e.getSolver().getHints();
        if (hints == null || hints.isEmpty()) {
            String title = PlatformResources.getPlatformResourceString(owner.bundle, "hint.error.title");
            String message = PlatformResources.getPlatformResourceString(owner.bundle, "hint.error.message");
            JOptionPane.showMessageDialog(dialogParent, message, title, JOptionPane.ERROR_MESSAGE);
        } else {
            CellValue hint = (CellValue) hints.get(0);
            SudokuWindow.log.trace("hint=" + hint);
            // record the move so it can be undone
            MoveTask undoMove = new MoveTask(this.dialogParent.gameComp.getBoard(), BoardAction.NUMBER);
            this.dialogParent.gameComp.getBoard().setValue(hint.getLocation(), hint.getDigit());
            owner.recordUndo(undoMove);
        }
    } // end onSolved(SolverEvent)

    /**
     * Tell the user no hint could be produced.
     * @param e The event to process.
     */
    @Override
    public void onFailed(SolverEvent e) {
        // Shows the same error as an empty hint list.
        String title = PlatformResources.getPlatformResourceString(owner.bundle, "hint.error.title");
        String message = PlatformResources.getPlatformResourceString(owner.bundle, "hint.error.message");
        JOptionPane.showMessageDialog(dialogParent, message, title, JOptionPane.ERROR_MESSAGE);
    } // end onFailed(SolverEvent)

    /**
     * Detach from the solver and refresh the menu state.
     * @param e The event to process.
     */
    @Override
    public void onFinish(SolverEvent e) {
        // owner.solver must still be set here. The listener is removed before the field is
        // cleared, because removal goes through it.
        owner.solver.removeListener(this);
        // A null solver is what SolverDialogListener treats as no solver running.
        owner.solver = null;
        // The menu is refreshed after the solver is cleared so it reflects that state.
        owner.updateMenuState();
    }

} // end HintDialogListener class
